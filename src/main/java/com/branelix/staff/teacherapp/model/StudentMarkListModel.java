/*
 * Per-student mark entry for one exam type and subject. marks and MaxMarks are Strings, and only
 * marks has a setter, so an entry form can update the score in place.
 */
package com.branelix.staff.teacherapp.model;

public class StudentMarkListModel {
    String rollno, marks,name,MaxMarks;
    int student_id,examtype_id,subject_id;

    /**
     * maxMarks is the last parameter, after the two int ids. Marks are stored as text, so nothing
     * here checks them against MaxMarks.
     */
    public StudentMarkListModel(int student_id,String rollno, String name, String marks,int examtype_id,int subject_id, String maxMarks) {
        this.name = name;
        this.rollno=rollno;
        this.marks=marks;
        this.student_id=student_id;
        this.examtype_id = examtype_id;
        this.subject_id = subject_id;
        this.MaxMarks=maxMarks;
    }

    public int getExamtype_id() {
        return examtype_id;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public int getStudent_id() {
        return student_id;
    }

    public String getRollno() {
        return rollno;
    }

    public String getMarks() {
        return marks;
    }

    public void setMarks(String marks) {
        this.marks = marks;
    }

    public String getMaxMarks() {
        return MaxMarks;
    }

    public String getName() {
        return name;
    }

}
