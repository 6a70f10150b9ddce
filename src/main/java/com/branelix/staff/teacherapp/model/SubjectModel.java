/*
 * Holds a subject with its category and three int content flags; it has no constructor and no
 * setter but the name's, so the other fields stay null or 0 unless set by same-package field
 * access or reflection.
 */
package com.branelix.staff.teacherapp.model;

public class SubjectModel {

    String SubjectId;
    String SubjectName;
    int QuestionsFlag;
    int NotesFlag;
    int VideosFlag;
    String Cate_Id;
    String Cate_Name;

    public int getQuestionsFlag() {
        return QuestionsFlag;
    }

    public int getNotesFlag() {
        return NotesFlag;
    }

    public int getVideosFlag() {
        return VideosFlag;
    }

    public String getSubjectId() {
        return SubjectId;
    }

    public String getSubjectName() {
        return SubjectName;
    }

    public void setSubjectName(String subjectName) {
        SubjectName = subjectName;
    }

    public String getCate_Id() {
        return Cate_Id;
    }

    public String getCate_Name() {
        return Cate_Name;
    }
}
