package com.branelix.staff.teacherapp.model;

/** One school photo: its image URL and title. */
public class PhotosModel {
    private String img, title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
