package com.branelix.staff.teacherapp.model;

import io.reactivex.Flowable;

import java.util.ArrayList;

/**
 * Groups the model, view and presenter interfaces used for file uploads.
 */
public class FileUploaderContract {
    public interface Model {
        /**
         * Each Flowable emits upload progress as a fraction and completes once the request
         * returns.
         */
        Flowable<Double> uploadFile(ArrayList<String> filepaths, String class_id, String section_id, String subject_id, String Topic, String Title, String Description);
        Flowable<Double> uploadHomework(ArrayList<String> filepaths,String class_id,String section_id,String subject_id,String activity_id,String Topic,String Title,String Description,String DueDate,String points,String activity_type,String Student_Ids,String Staff_id,String PostDateTime,String School_id);
        Flowable<Double> updateReplyPost(ArrayList<String> filepaths,String staff_id,String Student_Ids,String reply_message,String nid,String activityid,String noticetitle,String activitytype);
    }

    public interface View {
        void showErrorMessage(String errorMessage);
        /**
         * Takes an int, while Model emits Double fractions, so the caller converts between the
         * two.
         */
        void setUploadProgress(int progress);
        void uploadCompleted();
    }

    public interface Presenter {
        void uploadGeneralNotification(ArrayList<String> filepaths, String class_id, String section_id, String subject_id,String Topic,String Title,String Description);
        void uploadHomework(ArrayList<String> filepaths,String class_id,String section_id,String subject_id,String activity_id,String Topic,String Title,String Description,String DueDate,String points,String activity_type,String Student_Ids,String Staff_id,String PostDateTime,String School_id);
        void cancel();
        void updateReplyPost(ArrayList<String> filepaths,String staff_id,String Student_Ids,String reply_message,String nid,String activityid,String noticetitle,String activitytype);
    }
}
