package com.branelix.staff.teacherapp.correctionpentool.fragment;

import android.graphics.Bitmap;

/** One rendered page of the PDF being corrected. */
public class PdfModel {

    /** The page's index in the PDF, from 0. */
    private final int pageIndex;
    private final Bitmap bitmap;

    public PdfModel(int pageIndex, Bitmap bitmap) {
        this.pageIndex = pageIndex;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
