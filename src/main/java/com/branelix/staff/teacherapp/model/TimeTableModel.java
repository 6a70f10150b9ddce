/*
 * Holds one timetable period for a staff member at a school as seven Strings, set only by the
 * constructor and never changed afterwards.
 */
package com.branelix.staff.teacherapp.model;

public class TimeTableModel {
    private String text_title;
    private String text_period;
    private String text_url;
    private String period_time;
    private String attendance_date;
    private String staff_id;
    private String schoolcode;

    /**
     * All seven parameters are Strings, so arguments given in the wrong order compile without
     * complaint. Dates and times are kept as text and never parsed here.
     */
    public TimeTableModel(String text_title, String text_period, String text_url, String period_time, String attendance_date, String staff_id, String schoolcode){
        this.text_title = text_title;
        this.text_period = text_period;
        this.text_url = text_url;
        this.period_time = period_time;
        this.attendance_date = attendance_date;
        this.staff_id = staff_id;
        this.schoolcode = schoolcode;
    }
    public String getAttendance_date() {
        return attendance_date;
    }

    public String getPeriod_time() {
        return period_time;
    }

    public String getText_title() {
        return text_title;
    }

    public String getText_period() {
        return text_period;
    }

    public String getText_url() {
        return text_url;
    }

    public String getSchoolcode(){ return schoolcode; }

    public String getStaff_id(){ return staff_id; }
}
