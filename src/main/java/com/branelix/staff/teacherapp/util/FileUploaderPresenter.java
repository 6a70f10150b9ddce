/*
 * Adapts the view's three upload requests to the model's Flowable of progress fractions. Each
 * request subscribes on an io thread, and every callback is posted to the main looper so the view
 * is touched only there. Progress is converted to whole percent, and an error hides the shared
 * loading dialog before the message is shown. cancel disposes the current subscription.
 */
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
    /**
     * The subscription's callbacks arrive on io threads, so this handler moves them to the main
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Replaced on every run, so cancel disposes only the most recent upload.
     */
    private Disposable disposable;

    public FileUploaderPresenter(FileUploaderContract.View view, FileUploaderContract.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void uploadGeneralNotification(ArrayList<String> filepaths, String section_ids, String msg_type, String message, String staff_id, String schoolcode, String remarks) {
        // The general notification goes through the model's uploadFile method.
        run(model.uploadFile(filepaths, section_ids, msg_type, message, staff_id, schoolcode, remarks));
    }

    @Override
    public void uploadHomework(ArrayList<String> filepaths, String staff_id, String class_id, String section_id, String subject_id, String activity_id, String topic, String title, String description, String activity_type, String msg_type, String due_date, String points, String schoolcode, String remarks) {
        run(model.uploadHomework(filepaths, staff_id, class_id, section_id, subject_id, activity_id, topic, title, description, activity_type, msg_type, due_date, points, schoolcode, remarks));
    }

    @Override
    public void updateReplyPost(ArrayList<String> filepaths, String staff_id, String activity_id, String student_id, String url, String schoolcode, String points, String comments) {
        run(model.updateReplyPost(filepaths, staff_id, activity_id, student_id, url, schoolcode, points, comments));
    }

    @Override
    public void cancel() {
        // The null check allows cancel to be called before any upload has started.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    private void run(Flowable<Double> upload) {
        // A progress fraction is scaled and truncated: 0.456 becomes 45 percent.
        disposable = upload.subscribeOn(Schedulers.io()).subscribe(
                progress -> mainHandler.post(() -> view.setUploadProgress((int) (100 * progress))),
                error -> mainHandler.post(() -> {
                    // The dialog is hidden first, so the error shows on a bare screen.
                    CommonUtils.hideLoading();
                    view.showErrorMessage(error.getMessage());
                }),
                () -> mainHandler.post(view::uploadCompleted));
    }
}
