/*
 * Subject entry with an int id, a name and an expanded flag. Only the flag has a setter, so a list
 * can toggle expansion while the id and name keep their constructed values.
 */
package com.branelix.staff.teacherapp.model;

public class QuestionnaireSubjectListModal {

    int  subject_id;
    String   subject_name;
    boolean IsExpanded;

    public QuestionnaireSubjectListModal(int subject_id, String subject_name, boolean isExpanded) {
        this.subject_id = subject_id;
        this.subject_name = subject_name;
        IsExpanded=isExpanded;
    }

    public int getSubject_id() {
        return subject_id;
    }

    public boolean isExpanded() {
        return IsExpanded;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setExpanded(boolean isExpanded) {
        IsExpanded = isExpanded;
    }

}
