/*
 * Record of one class homework activity, filled once through a sixteen-argument constructor and
 * then read back through one getter per field. Every value, including points, dates, question
 * count and ids, is kept as a String exactly as passed, with no parsing or checks.
 */
package com.branelix.staff.teacherapp.model;

public class ClassHomeworkActivityModel {
    /**
     * The fields are package-private, so from outside this package they are reachable only through
     * the getters. Nothing here parses points or totalQuestion, so a value such as "10" stays the
     * text "10".
     */
    String activity_id,activity_topic,activity_title,activity_desc,activity_duedate,activity_createdtime,activity_type,activity_points,posts, class_name, section, subject_name,downloadurl, totalQuestion,section_id,class_id;

    /**
     * All sixteen parameters are Strings, so passing two in the wrong order still compiles.
     * Callers must follow this exact order; for example, section comes before subject_name, and
     * section_id comes before class_id at the very end.
     */
    public ClassHomeworkActivityModel(String activity_id, String activity_topic, String activity_title, String activity_desc, String activity_duedate, String activity_createdtime, String activity_type, String activity_points, String posts, String class_name, String section, String subject_name, String downloadurl, String totalQuestion, String section_id, String class_id) {
        this.activity_id = activity_id;
        this.activity_topic = activity_topic;
        this.activity_title = activity_title;
        this.activity_desc = activity_desc;
        this.activity_duedate = activity_duedate;
        this.activity_createdtime = activity_createdtime;
        this.activity_type = activity_type;
        this.activity_points = activity_points;
        this.posts = posts;
        this.class_name = class_name;
        this.section = section;
        this.subject_name = subject_name;
        this.downloadurl = downloadurl;
        this.totalQuestion = totalQuestion;
        this.section_id = section_id;
        this.class_id = class_id;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public String getActivity_topic() {
        return activity_topic;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public String getActivity_desc() {
        return activity_desc;
    }

    public String getActivity_duedate() {
        return activity_duedate;
    }

    public String getActivity_createdtime() {
        return activity_createdtime;
    }

    public String getActivity_type() {
        return activity_type;
    }

    public String getActivity_points() {
        return activity_points;
    }

    public String getPosts() {
        return posts;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSection() {
        return section;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getClass_id() {
        return class_id;
    }

}
