/*
 * Mutable class-and-section holder built with setters instead of a constructor. Each of the four
 * string fields stays null until its setter is called, and the setters can run in any order
 * because none reads another field.
 */
package com.branelix.staff.teacherapp.model;

public class ClassModel {
    String class_id, class_name, section, section_id;

    public String getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSection() {
        return section;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }



}
