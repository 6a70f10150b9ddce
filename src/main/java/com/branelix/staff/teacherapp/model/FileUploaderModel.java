/*
 * Implements the upload Model by building multipart parts from local file paths, sending them
 * through the API service, and streaming write progress as Double fractions. Each public method
 * wraps the work in Flowable.create. It builds one counting part per path, blocks on the service
 * call, then completes, or passes any exception to onError. Progress and completion share one
 * emitter.
 */
package com.branelix.staff.teacherapp.model;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.util.CountingRequestBody;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FileUploaderModel implements FileUploaderContract.Model {
    private final TeacherApiInterface service;
    /**
     * Used by getMimeType to reach the ContentResolver and by uploadHomework to open the local
     * database.
     */
    private Context context;


    public FileUploaderModel( TeacherApiInterface service,Context context) {
        this.service = service;
        this.context=context;
    }

    /**
     * Every part uses the form field "file_name" with the file's own name, so several files go up
     * under the same field.
     */
    private MultipartBody.Part createMultipartBody(String filePath, FlowableEmitter<Double> emitter) {

        File file = new File(filePath);
        return MultipartBody.Part.createFormData("file_name", file.getName(), createCountingRequestBody(file, emitter));
    }
    private RequestBody createCountingRequestBody(File file, FlowableEmitter<Double> emitter){
        RequestBody requestBody = RequestBody.create(MediaType.parse(getMimeType(file.getPath())), file);
        return new CountingRequestBody(requestBody, (bytesWritten, contentLength) -> {
            // This is the fraction of this one file written so far; for example, 512 of 2048 bytes
            // gives 0.25. Each file has its own counter, so values restart per file. A
            // contentLength of 0 gives NaN or Infinity rather than an exception.
            double progress = (1.0 * bytesWritten) / contentLength;
            emitter.onNext(progress);
        });
    }

    @Override
    public Flowable<Double> uploadFile(ArrayList<String> filepaths, String section_ids, String msg_type, String message,String staff_id,String schoolcode,String remarks) {


        // LATEST keeps only the newest progress value when the subscriber lags, so intermediate
        // fractions can be dropped.
        return Flowable.create(emitter -> {

            try {

                // An empty path list yields an empty array, so the request goes out with no file
                // parts and no progress values.
                MultipartBody.Part[] fileparts = new MultipartBody.Part[filepaths.size()];
                for (int i = 0; i < filepaths.size(); i++) {
                    fileparts[i] = createMultipartBody((new File(filepaths.get(i))).toString(), emitter);
                }
                // blockingFirst holds the subscribing thread until the service emits its first
                // item, so onComplete comes after the reply; the reply value is discarded.
                service.uploadFile(fileparts,section_ids,msg_type, message,staff_id,schoolcode,remarks).blockingFirst();
                emitter.onComplete();

            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<Double> uploadHomework(ArrayList<String> filepaths, String staff_id, String class_id, String section_id, String subject_id, String activity_id, String topic, String title, String description,String activity_type,String msg_type,String due_date,String points,String schoolcode,String remarks) {
        return Flowable.create(emitter -> {

            try {

                MultipartBody.Part[] fileparts = new MultipartBody.Part[filepaths.size()];
                for (int i = 0; i < filepaths.size(); i++) {
                    fileparts[i] = createMultipartBody((new File(filepaths.get(i))).toString(), emitter);
                }
                service.uploadHomework(fileparts,staff_id,class_id, section_id, subject_id,activity_id,topic,title,description,activity_type,msg_type,due_date,points,schoolcode,remarks).blockingFirst();
                emitter.onComplete();

            } catch (Exception e) {
             // Upload failed: drop the locally stored activity.
             try
             {
                 // Any database error is swallowed so the upload failure below still reaches
                 // onError.
                 context.openOrCreateDatabase("HiFiStaffDB",Context.MODE_PRIVATE,null).execSQL("delete from ClassActivityMaster where Activity_Id=?", new Object[]{activity_id});
             }catch (Exception E){

             }
                // The error is signalled only after the cleanup attempt, so the local row is
                // already removed when subscribers see the failure.
                emitter.onError(e);
            }
        }, BackpressureStrategy.LATEST);
    }

    @Override
    public Flowable<Double> updateReplyPost(ArrayList<String> filepaths, String staff_id, String activity_id,String student_id,String url,String schoolcode,String points,String comments) {
        return Flowable.create(emitter -> {

            try {

                MultipartBody.Part[] fileparts = new MultipartBody.Part[filepaths.size()];
                for (int i = 0; i < filepaths.size(); i++) {
                    fileparts[i] = createMultipartBody((new File(filepaths.get(i))).toString(), emitter);
                }
                service.updateReplyPost(fileparts,staff_id,activity_id,student_id,url,schoolcode,points,comments).blockingFirst();
                emitter.onComplete();

            } catch (Exception e) {
                emitter.onError(e);
            }
        }, BackpressureStrategy.LATEST);
    }

    /**
     * Finds the MIME type from the text after the last dot anywhere in the path; for example,
     * "notes.pdf" gives "pdf" and then "application/pdf" from MimeTypeMap. A path with no dot, or
     * an extension MimeTypeMap does not know, falls through to the default below.
     */
    private String getMimeType(String path) {

        Uri uri = Uri.fromFile(new File(path));
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            //If scheme is a content
            ContentResolver cr = context.getContentResolver();
            String type = cr.getType(uri);
            if (type != null) return type;
        } else {
            //If scheme is a File
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(path.substring(dotIndex + 1));
                if (type != null) return type;
            }
        }

        // Files of an unknown type are sent as images
        return "image/*";
    }
}
