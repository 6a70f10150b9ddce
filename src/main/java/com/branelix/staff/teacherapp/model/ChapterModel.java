/*
 * Mutable holder that pairs a category id with its name as strings; there is no constructor, so
 * both stay null until their setters run.
 */
package com.branelix.staff.teacherapp.model;

public class ChapterModel {
    String Category_Id,Category_Name;

    public void setCategory_Id(String category_Id) {
        Category_Id = category_Id;
    }

    public String getCategory_Id() {
        return Category_Id;
    }

    public String getCategory_Name() {
        return Category_Name;
    }
    public void setCategory_Name(String category_Name) {
        Category_Name = category_Name;
    }
}
