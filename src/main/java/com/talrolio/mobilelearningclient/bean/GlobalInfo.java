/*
 * Serializable server settings: API host, several service URLs, phone numbers, a time interval,
 * image host and download link; Global caches and stores it.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class GlobalInfo implements Serializable {

    public String Host;
    public String TestURL;
    public String TimeURL;
    public String WIFIURL;
    public String Feedback;
    public String ServicePhone1;
    public String ServicePhone2;
    public int TimeInterval;
    public String ImageHost;
    public String ComplaintPhone;
    public String AndroidDown;

}
