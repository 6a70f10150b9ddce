/*
 * Mutable note holder with text contents, a status string and a page number, filled by setters
 * since there is no constructor.
 */
package com.branelix.staff.teacherapp.model;

public class NotesModel {
    String NotesContents;
    String Status;

    public void setStatus(String status) {
        Status = status;
    }

    public String getStatus() {
        return Status;
    }

    public int getPageNo() {
        return PageNo;
    }

    public String getNotesContents() {
        return NotesContents;
    }

    public void setNotesContents(String notesContents) {
        NotesContents = notesContents;
    }

    /**
     * Declared below the methods but still an ordinary field; it reads 0 until setPageNo runs.
     */
    int PageNo;
    public void setPageNo(int pageNo) {
        PageNo = pageNo;
    }
}
