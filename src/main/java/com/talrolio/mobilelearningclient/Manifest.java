/*
 * Holds the package's custom permission name as a string constant under Manifest.permission.
 */
package com.talrolio.mobilelearningclient;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talrolio.mobilelearningclient.permission.C2D_MESSAGE";

  }
}
