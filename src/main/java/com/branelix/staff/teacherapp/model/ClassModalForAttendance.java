/*
 * Holds a class name together with a single ids string, both fixed at construction and read
 * through getters; the string is stored as given.
 */
package com.branelix.staff.teacherapp.model;

public class ClassModalForAttendance {

    String class_name, ids;

    public ClassModalForAttendance(String class_name, String ids) {
        this.class_name = class_name;
        this.ids=ids;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getIds() {
        return ids;
    }



}
