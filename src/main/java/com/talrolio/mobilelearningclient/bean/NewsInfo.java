/*
 * Serializable news item; the id, view count and publish time are kept as strings, not numbers or
 * dates.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class NewsInfo implements Serializable {
    public String NewsId; //1",//新闻id
    public String Title; //学时、继续教育和无纸化平台怎么用？",//新闻标题
    public String ViewCount; //2524",//浏览量
    public String PublishTime; //2016-10-15 15:22:47",//新闻发表时间
    public String Content;
}
