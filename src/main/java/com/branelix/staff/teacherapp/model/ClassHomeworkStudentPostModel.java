/*
 * Read-only record of one student's post on a homework activity. It combines who posted (id, name,
 * regno), what was posted (comments, message type, points) and its state (status, replystatus).
 * All eleven values are Strings fixed by the constructor.
 */
package com.branelix.staff.teacherapp.model;

public class ClassHomeworkStudentPostModel {
    String activity_id,student_id,comments,student_name,regno,MsgType,posteddate,points,activity_type,status,replystatus;
    /**
     * The parameter order differs from the field declaration: comments comes after regno, and
     * status comes before activity_type. Callers must follow this signature rather than the field
     * list, and since all values are Strings, a misordering still compiles.
     */
    public ClassHomeworkStudentPostModel(String activity_id, String student_id, String student_name, String regno, String comments, String MsgType, String posteddate, String points, String status, String activity_type,String replystatus) {
        this.comments=comments;
        this.posteddate=posteddate;
        this.MsgType=MsgType;
        this.activity_id = activity_id;
        this.student_id= student_id;
        this.student_name= student_name;
        this.regno= regno;
        this.points= points;
        this.activity_type=activity_type;
        this.status=status;
        this.replystatus=replystatus;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getStatus() {
        return status;
    }

    public String getStudent_id() {
        return student_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getMsgType() {
        return MsgType;
    }

    public String getComments() {
        return comments;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getRegno() {
        return regno;
    }

    public String getPosteddate() {
        return posteddate;
    }

    public String getPoints() {
        return points;
    }

    public String getReplystatus() {
        return replystatus;
    }
}
