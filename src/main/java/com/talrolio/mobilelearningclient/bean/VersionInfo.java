/*
 * Serializable update notice: a version string, a release memo, and an IsForce flag.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class VersionInfo  implements Serializable {


    /**
     * IsForce : false
     * Version : 1.3.0
     * Memo : 版本更新说明版本更新说明版本更新说明
     */

    public boolean IsForce;
    public String Version;
    public String Memo;
}
