package com.talrolio.mobilelearningclient.bean;

import java.io.Serializable;

public class ClassInfo implements Serializable {

    /**
     * ClassId : 1
     * ClassName : 高级财务
     * Description : null
     * TimeNeeded : 总学时：2
     * BeginTime : 2016-05-20
     * EndTime : 2016-07-21
     * CompletedCount : 0
     * MaxCount : 0
     * SumTime : 总听课时长：0
     * TestScore : 0
     * TestScale : 0.0
     * IsDetail : false
     */

    public int ClassId;
    public String ClassName;
    public String Description;
    public String TimeNeeded;
    public String BeginTime;
    public String EndTime;
    public int CompletedCount;
    public int MaxCount;
    public String SumTime;
    public int TestScore;
    public double TestScale;
    public boolean IsDetail;
}
