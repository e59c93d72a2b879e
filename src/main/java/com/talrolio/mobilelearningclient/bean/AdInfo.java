/*
 * Serializable record of a news id, its image URL and column.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class AdInfo implements Serializable {
    public String NewsId;
    public String ImageUrl;
    public String Column;//"国家政策",
}
