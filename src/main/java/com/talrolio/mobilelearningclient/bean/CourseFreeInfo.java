/*
 * Serializable courseware record with name, length, video URL, teacher and GUID, plus a question
 * list and an isPlaying flag that start unset and false.
 */
package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;
import java.util.List;

public class CourseFreeInfo implements Serializable {

    /**
     * CoursewareId : 1
     * CoursewareName : 从业人员继续教育（一）
     * TimeLength : 16分钟
     * IsBig : 0
     * GUID :
     */

    public int CoursewareId;
    public String CoursewareName;
    public String TimeLength;
    public boolean IsBig;
    public String VideoUrl;
    public String Teacher;
    public String GUID;

    public List<QuestionInfo> questionInfoList;
    public boolean isPlaying = false;
}
