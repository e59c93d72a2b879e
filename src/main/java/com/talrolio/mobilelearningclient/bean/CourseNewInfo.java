/*
 * Serializable course summary holding id, name, teacher with photo, course image and description;
 * every field is public and unset by default.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class CourseNewInfo  implements Serializable {

    /**
     * CourseId : 1
     * CourseName : 财金通报解读
     * Teacher : 财金分析师
     * Description : 解析本月最新的财经新闻！
     */

    public int CourseId;
    public String CourseName;
    public String Teacher;
    public String TeacherPhoto;
    public String CourseImage;
    public String Description;
}
