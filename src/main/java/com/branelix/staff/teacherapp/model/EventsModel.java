/*
 * A mutable bean: each field is null until its setter runs, and the getters return the stored
 * value unchanged.
 */
package com.branelix.staff.teacherapp.model;

/** One school event: its image URL, text and title. */
public class EventsModel {
    private String img, text, title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
