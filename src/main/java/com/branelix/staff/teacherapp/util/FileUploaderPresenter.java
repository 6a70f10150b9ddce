package com.branelix.staff.teacherapp.util;

import android.os.Handler;
import android.os.Looper;

import com.branelix.staff.teacherapp.model.FileUploaderContract;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Runs the model's upload on an io thread and reports to the view on the main thread: progress
 * in percent, then completion, or the error message (after hiding the loading dialog, which the
 * views' showErrorMessage do not hide). Arguments are handed to the model in the order the
 * callers pass them.
 */
public class FileUploaderPresenter implements FileUploaderContract.Presenter {
    private final FileUploaderContract.View view;
    private final FileUploaderContract.Model model;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Disposable disposable;

    public FileUploaderPresenter(FileUploaderContract.View view, FileUploaderContract.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void uploadGeneralNotification(ArrayList<String> filepaths, String class_id, String section_id, String subject_id, String Topic, String Title, String Description) {
        run(model.uploadFile(filepaths, class_id, section_id, subject_id, Topic, Title, Description));
    }

    @Override
    public void uploadHomework(ArrayList<String> filepaths, String class_id, String section_id, String subject_id, String activity_id, String Topic, String Title, String Description, String DueDate, String points, String activity_type, String Student_Ids, String Staff_id, String PostDateTime, String School_id) {
        run(model.uploadHomework(filepaths, class_id, section_id, subject_id, activity_id, Topic, Title, Description, DueDate, points, activity_type, Student_Ids, Staff_id, PostDateTime, School_id));
    }

    @Override
    public void updateReplyPost(ArrayList<String> filepaths, String staff_id, String Student_Ids, String reply_message, String nid, String activityid, String noticetitle, String activitytype) {
        run(model.updateReplyPost(filepaths, staff_id, Student_Ids, reply_message, nid, activityid, noticetitle, activitytype));
    }

    @Override
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void run(Flowable<Double> upload) {
        disposable = upload.subscribeOn(Schedulers.io()).subscribe(
                progress -> mainHandler.post(() -> view.setUploadProgress((int) (100 * progress))),
                error -> mainHandler.post(() -> {
                    CommonUtils.hideLoading();
                    view.showErrorMessage(error.getMessage());
                }),
                () -> mainHandler.post(view::uploadCompleted));
    }
}
