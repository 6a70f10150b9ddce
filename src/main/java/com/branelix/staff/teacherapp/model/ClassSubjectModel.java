/*
 * Pairs a class, its section and a subject, storing the three ids as ints and the three names as
 * Strings, all fixed by the constructor.
 */
package com.branelix.staff.teacherapp.model;

public class ClassSubjectModel {
    String class_name, section, subject_name;
    int subject_id,class_id,section_id;

    /**
     * Arguments alternate id then name for class, section and subject; the section id arrives as
     * sec_id and is stored in section_id.
     */
    public ClassSubjectModel(int class_id, String class_name, int sec_id, String section, int subject_id, String subject_name) {
        this.class_name = class_name;
        this.section = section;
        this.subject_name=subject_name;
        this.subject_id=subject_id;
        this.class_id=class_id;
        this.section_id=sec_id;
    }

    public int getClass_id() {
        return class_id;
    }

    public int getSection_id() {
        return section_id;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getSection() {
        return section;
    }


}
