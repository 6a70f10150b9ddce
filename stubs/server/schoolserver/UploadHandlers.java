package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static schoolserver.Store.*;

/** Multipart uploads (Retrofit, AppConfig): files are kept and served back under /files/uploads/. */
public class UploadHandlers {
    static int count;

    /** The posted text fields plus "files" (the URLs of the kept files) and "created" (ms). */
    static Map<String, Object> keepAll(Req r) {
        List<String> urls = new ArrayList<>();
        for (Req.Upload u : r.files) urls.add(keep("uploads/" + (++count) + "_" + u.filename.replaceAll("[^A-Za-z0-9._-]", "_"), u.bytes));
        Map<String, Object> o = m();
        o.putAll(r.fields);
        o.put("files", urls);
        o.put("created", System.currentTimeMillis());
        return o;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        // General notification: section_ids ("12~15"), msg_type, message, staff_id, schoolcode, remarks.
        h.put("uploadFile", r -> { notifications.add(keepAll(r)); return "1"; });
        // Assignment: staff_id, class_id, section_id, subject_id, activity_id, topic, title, description,
        // activity_type, msg_type, due_date, points, schoolcode, remarks. A repeated activity_id replaces the old one.
        // Tests (Descriptive, Objective) carry the number of questions in remarks.
        h.put("uploadHomework", r -> { HomeworkHandlers.keep(keepAll(r)); return "1"; });
        // Reply to a student's post: staff_id, activity_id, student_id, url, schoolcode, points, comments.
        h.put("updateReplyPost", r -> { replies.put(r.f("activity_id") + "|" + r.f("student_id"), keepAll(r)); return "1"; });
    }
}
