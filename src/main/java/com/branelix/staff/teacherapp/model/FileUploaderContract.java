/*
 * Groups the three interfaces of the file-upload flow. The Model performs uploads and streams
 * Double progress values; the Presenter exposes the matching user actions plus cancel; the View
 * receives progress, error text and a completion signal. There are three upload kinds: a general
 * notification, a homework activity and a reply to a student's post.
 */
package com.branelix.staff.teacherapp.model;

import io.reactivex.Flowable;

import java.util.ArrayList;

public class FileUploaderContract {
    public interface Model {
        Flowable<Double> uploadFile(ArrayList<String> filepaths, String section_ids, String msg_type, String message, String staff_id, String schoolcode, String remarks);
        Flowable<Double> uploadHomework(ArrayList<String> filepaths,String staff_id,String class_id,String section_id,String subject_id,String activity_id,String topic,String title,String description,String activity_type,String msg_type,String due_date,String points,String schoolcode,String remarks);
        Flowable<Double> updateReplyPost(ArrayList<String> filepaths,String staff_id,String activity_id,String student_id,String url,String schoolcode,String points,String comments);
    }

    public interface View {
        void showErrorMessage(String errorMessage);
        /**
         * Takes an int, whereas the Model streams Double values, so whatever connects them
         * converts the number.
         */
        void setUploadProgress(int progress);
        void uploadCompleted();
    }

    public interface Presenter {
        void uploadGeneralNotification(ArrayList<String> filepaths, String section_ids, String msg_type, String message,String staff_id,String schoolcode,String remarks);
        void uploadHomework(ArrayList<String> filepaths,String staff_id,String class_id,String section_id,String subject_id,String activity_id,String topic,String title,String description,String activity_type,String msg_type,String due_date,String points,String schoolcode,String remarks);
        void cancel();
        void updateReplyPost(ArrayList<String> filepaths,String staff_id,String activity_id,String student_id,String url,String schoolcode,String points,String comments);
    }
}
