/*
 * Per-student attendance row for one class, section and period on a date. The student, class,
 * section and period ids are ints; the roll number, name, status and date are Strings.
 */
package com.branelix.staff.teacherapp.model;

/**
 * Only period_id and status can change after construction.
 */
public class StudentAttendanceListModel {

    int student_id,class_id,section_id,period_id;
    String rollno, status, name,date;

    /**
     * The Strings come in the order rollno, name, status, date, which differs from the field list,
     * and the three ids follow. Status and date are stored as given, without checks.
     */
    public StudentAttendanceListModel(int student_id, String rollno, String name, String status, String date, int class_id, int section_id, int period_id) {
        this.name = name;
        this.rollno=rollno;
        this.status=status;
        this.student_id=student_id;
        this.date=date;
        this.class_id=class_id;
        this.section_id=section_id;
        this.period_id =period_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getSection_id() {
        return section_id;
    }

    public String getDate() {
        return date;
    }

    public int getStudent_id() {
        return student_id;
    }

    public String getRollno() {
        return rollno;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getPeriod_id() {
        return period_id;
    }

    public void setPeriod_id(int period_id) {
        this.period_id = period_id;
    }
}
