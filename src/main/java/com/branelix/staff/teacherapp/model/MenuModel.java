/*
 * Read-only menu entry with display text, an image reference and a tag, all Strings set once by
 * the constructor.
 */
package com.branelix.staff.teacherapp.model;

public class MenuModel {
    private String text_menu,img,tag;

    public MenuModel(String text_menu, String img, String tag) {
        this.text_menu = text_menu;
        this.img = img;
        this.tag=tag;
    }

    public String getTag() {
        return tag;
    }

    public String getText_menu() {
        return text_menu;
    }

    public String getImg() {
        return img;
    }
}
