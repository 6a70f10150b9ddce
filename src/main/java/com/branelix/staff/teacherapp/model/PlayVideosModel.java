/*
 * Immutable video entry holding a subcategory name, a local path, a server URL and a subcategory
 * id, all final Strings.
 */
package com.branelix.staff.teacherapp.model;

public class PlayVideosModel {

    final String localPathURL,SubCategoryName,ServerURL,SubCateId;

    /**
     * The first parameter is the subcategory name, not the local path, so the argument order
     * differs from the field declaration.
     */
    public PlayVideosModel(String subCategoryName,String localPathURL, String serverURL,String subCateId) {
        this.localPathURL=localPathURL;
        SubCategoryName = subCategoryName;
        ServerURL=serverURL;
        SubCateId=subCateId;
    }

    public String getSubCateId() {
        return SubCateId;
    }

    public String getLocalPathURL() {
        return localPathURL;
    }

    public String getSubCategoryName() {
        return SubCategoryName;
    }

    public String getServerURL() {
        return ServerURL;
    }
}
