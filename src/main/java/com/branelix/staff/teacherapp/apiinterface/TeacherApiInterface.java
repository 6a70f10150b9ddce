/*
 * Declares the Retrofit endpoints the app calls: seven form-encoded calls return Call objects,
 * with plain answers read as ResponseBody and JSON answers as typed lists, and three multipart
 * uploads return RxJava Flowables that a caller subscribes to. Each parameter becomes a form field
 * or part named by its annotation, so renaming a Java parameter leaves the request as it is, but
 * changing an annotation string changes what the server receives.
 */
package com.branelix.staff.teacherapp.apiinterface;

import com.branelix.staff.teacherapp.model.NotesModel;
import com.branelix.staff.teacherapp.model.SubjectModel;
import com.branelix.staff.teacherapp.model.VideosModel;

import java.util.List;

import io.reactivex.Flowable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/** The school server's Retrofit calls, relative to ApiClient.BASE_URL. Path = method name. */
public interface TeacherApiInterface {

    /** Plain-text body: "1" means the licence is valid. */
    @FormUrlEncoded @POST("ValidateLicense")
    Call<ResponseBody> ValidateLicense(@Field("schoolcode") String schoolcode);

    /** Plain-text body: "period", "fullday", "mn" or anything else (all modes). */
    @FormUrlEncoded @POST("UpdateAttendanceMode")
    Call<ResponseBody> UpdateAttendanceMode(@Field("schoolcode") String schoolcode);

    /** Plain-text body: the URL of the report PDF. */
    @FormUrlEncoded @POST("downloadAttendanceReport")
    Call<ResponseBody> downloadAttendanceReport(@Field("schoolcode") String schoolcode, @Field("staff_id") String staff_id,
            @Field("period") String period, @Field("date") String date, @Field("TypeOfAttendance") String typeOfAttendance,
            @Field("class_id") String class_id, @Field("section_id") String section_id);

    /**
     * Sends staff id, period, period time and date as form fields; the answer comes back as a raw
     * body.
     */
    @FormUrlEncoded @POST("insertStaffAttendance")
    Call<ResponseBody> insertStaffAttendance(@Field("schoolcode") String schoolcode, @Field("staff_id") String staff_id,
            @Field("period") String period, @Field("period_time") String period_time, @Field("date") String date);

    /**
     * Producing this list needs a Retrofit with a JSON converter, such as the Gson one ApiClient
     * adds after the scalars converter.
     */
    @FormUrlEncoded @POST("GetAllCategoryDetailsBySubjectForTeacherApp")
    Call<List<SubjectModel>> GetAllCategoryDetailsBySubjectForTeacherApp(@Field("schoolcode") String schoolcode,
            @Field("classnames") String classnames);

    /**
     * category_id is an int here but a String in GetSubCategoryVideoURL; Retrofit writes both as
     * their text, so 7 and "7" send the same field.
     */
    @FormUrlEncoded @POST("Get_Chapterwise_Notes")
    Call<List<NotesModel>> Get_Chapterwise_Notes(@Field("category_id") int category_id);

    /**
     * Same form field as Get_Chapterwise_Notes; the JSON answer becomes a list of VideosModel.
     */
    @FormUrlEncoded @POST("GetSubCategoryVideoURL")
    Call<List<VideosModel>> GetSubCategoryVideoURL(@Field("category_id") String category_id);

    /** General notification with files (every file part is named file_name). */
    @Multipart @POST("uploadFile")
    Flowable<ResponseBody> uploadFile(@Part MultipartBody.Part[] files, @Part("section_ids") String section_ids,
            @Part("msg_type") String msg_type, @Part("message") String message, @Part("staff_id") String staff_id,
            @Part("schoolcode") String schoolcode, @Part("remarks") String remarks);

    /** New or edited assignment with files. */
    @Multipart @POST("uploadHomework")
    Flowable<ResponseBody> uploadHomework(@Part MultipartBody.Part[] files, @Part("staff_id") String staff_id,
            @Part("class_id") String class_id, @Part("section_id") String section_id, @Part("subject_id") String subject_id,
            @Part("activity_id") String activity_id, @Part("topic") String topic, @Part("title") String title,
            @Part("description") String description, @Part("activity_type") String activity_type,
            @Part("msg_type") String msg_type, @Part("due_date") String due_date, @Part("points") String points,
            @Part("schoolcode") String schoolcode, @Part("remarks") String remarks);

    /** Corrected PDF sent back to a student with mark and comment. */
    @Multipart @POST("updateReplyPost")
    Flowable<ResponseBody> updateReplyPost(@Part MultipartBody.Part[] files, @Part("staff_id") String staff_id,
            @Part("activity_id") String activity_id, @Part("student_id") String student_id, @Part("url") String url,
            @Part("schoolcode") String schoolcode, @Part("points") String points, @Part("comments") String comments);
}
