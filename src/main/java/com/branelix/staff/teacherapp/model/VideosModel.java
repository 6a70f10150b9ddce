/*
 * Holds one video entry as four Strings: a subcategory name and id, the video URL and a status. It
 * uses the default constructor, so every field is null until its setter runs, and any field can be
 * replaced later.
 */
package com.branelix.staff.teacherapp.model;

    public class VideosModel {
        String SubCategoryName;
        String SubCateId;
        String VideoURL;
        String Status;

        public String getSubCategoryName() {
            return SubCategoryName;
        }

        public String getSubCateId() {
            return SubCateId;
        }

        public String getVideoURL() {
            return VideoURL;
        }

        public String getStatus() {
            return Status;
        }

        public void setSubCategoryName(String subCategoryName) {
            SubCategoryName = subCategoryName;
        }

        public void setSubCateId(String subCateId) {
            SubCateId = subCateId;
        }

        public void setVideoURL(String videoURL) {
            VideoURL = videoURL;
        }

        public void setStatus(String status) {
            Status = status;
        }
    }
