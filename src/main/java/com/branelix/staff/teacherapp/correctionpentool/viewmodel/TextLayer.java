package com.branelix.staff.teacherapp.correctionpentool.viewmodel;

/** The text of a text entity and its font. */
public class TextLayer {

    private String text;
    private Font font;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }
}
