/*
 * Read-only record of one homework comment entry, holding seven strings set by the constructor and
 * exposed through getters.
 */
package com.branelix.staff.teacherapp.model;

public class ClassHomeworkCommentsModel {
    String activity_id,Topic_Name,DueDate,MsgType,points, activity_type,posteddate;

    /**
     * The parameters come in the order id, topic, due date, message type, points, activity type,
     * posted date. The body assigns them in a different order, which changes nothing. Because all
     * are Strings, swapping two arguments gives no compile error.
     */
    public ClassHomeworkCommentsModel(String activity_id, String topic_Name, String dueDate, String msgType, String points, String activity_type, String posteddate) {
        MsgType=msgType;
        this.activity_id = activity_id;
        this.points= points;
        this.activity_type=activity_type;
        Topic_Name=topic_Name;
        DueDate=dueDate;
        this.posteddate=posteddate;
    }

    public String getPosteddate() {
        return posteddate;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getActivity_id() {
        return activity_id;
    }
    public String getMsgType() {
        return MsgType;
    }

    public String getDueDate() {
        return DueDate;
    }

    public String getTopic_Name() {
        return Topic_Name;
    }

    public String getPoints() {
        return points;
    }
}
