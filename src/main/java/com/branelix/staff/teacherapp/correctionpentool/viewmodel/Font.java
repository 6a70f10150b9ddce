package com.branelix.staff.teacherapp.correctionpentool.viewmodel;

/** The look of a text entity: colour (ARGB), size as a fraction of the canvas width, and a FontProvider font name. */
public class Font {

    private static final float MIN_SIZE = 0.01F;

    private int color;
    private float size;
    private String typeface;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void increaseSize(float diff) {
        size += diff;
    }

    /** Leaves the size as it is when it would fall below the smallest size. */
    public void decreaseSize(float diff) {
        if (size - diff >= MIN_SIZE) {
            size -= diff;
        }
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
