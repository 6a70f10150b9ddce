package schoolserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static schoolserver.Store.*;

/**
 * Homework ("Share"), assignments and tests: the lists by day, delete, the students' posts (from the data file)
 * and the teacher's replies. Activities are kept in Store.activities as maps with the uploadHomework fields
 * (staff_id, class_id, section_id, subject_id, activity_id, topic, title, description, activity_type, msg_type,
 * due_date "dd-MM-yyyy HH:mm:ss", points, schoolcode, remarks) plus files (URLs) and created (ms).
 */
public class HomeworkHandlers {
    /** An activity of the data file: day and due_day count from today. */
    public static class Activity {
        public String activity_id, staff_id, activity_type, msg_type, topic, title, description, points, time, due_time, remarks;
        public int section_id, subject_id, day, due_day; public List<String> files;
    }
    /** A student's post for an activity (a file of stubs/files per row; assessmenttype defaults by activity). */
    public static class Post {
        public String activity_id, msg_type, comments, points, assessmenttype, time; public int student_id, day; public List<String> files;
    }

    static final DateTimeFormatter DUE = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");

    static long ms(LocalDateTime t) { return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(); }
    static long ms(int day, String time) { return ms(LocalDate.now().plusDays(day).atTime(LocalTime.parse(time))); }
    static String s(Map<String, Object> a, String k) { return String.valueOf(a.getOrDefault(k, "")).trim(); }
    static int n(Map<String, Object> a, String k) { try { return Integer.parseInt(s(a, k)); } catch (Exception e) { return 0; } }
    static long created(Map<String, Object> a) { return ((Number) a.get("created")).longValue(); }

    static long due(Map<String, Object> a) {
        try { return ms(LocalDateTime.parse(s(a, "due_date"), DUE)); } catch (Exception e) { }
        LocalDate d = date(s(a, "due_date"));
        return d == null ? created(a) : ms(d.atStartOfDay());
    }

    /** Keeps a posted activity, replacing one with the same activity_id. */
    public static void keep(Map<String, Object> a) {
        activities.removeIf(o -> s(o, "activity_id").equals(s(a, "activity_id")));
        activities.add(a);
    }

    public static Map<String, Object> activity(String id) {
        for (Map<String, Object> a : activities) if (s(a, "activity_id").equals(id.trim())) return a;
        return null;
    }

    static List<Post> posts(String activityId) {
        List<Post> l = new ArrayList<>();
        for (Post p : d.posts) if (p.activity_id.equals(activityId)) l.add(p);
        return l;
    }

    /** One list item per file of the activity ("" when it has none); withClass adds the class fields of the test lists. */
    static List<Map<String, Object>> items(Map<String, Object> a, boolean withClass) {
        List<Map<String, Object>> l = new ArrayList<>();
        Set<Integer> posted = new HashSet<>();
        for (Post p : posts(s(a, "activity_id"))) posted.add(p.student_id);
        List<?> files = (List<?>) a.get("files");
        for (Object f : files.isEmpty() ? List.of("") : files) {
            Map<String, Object> o = m();
            if (withClass) {
                Section sec = section(n(a, "section_id")); Subject sub = subject(n(a, "subject_id"));
                o.putAll(m("class_id", sec == null ? 0 : sec.cls.class_id, "class_name", sec == null ? "" : sec.cls.class_name,
                        "section_id", n(a, "section_id"), "section", sec == null ? "" : sec.section,
                        "subject_id", n(a, "subject_id"), "subject_name", sub == null ? "" : sub.subject_name, "TotalQuestions", s(a, "remarks")));
            }
            o.putAll(m("Assessment_Id", s(a, "activity_id"), "PostCount", String.valueOf(posted.size()),
                    "CreatedDate", netDate(created(a)), "LastDate", netDate(due(a)), "Topic_Name", s(a, "topic"),
                    "Topic_Title", s(a, "title"), "Topic_Description", s(a, "description"), "TotalMarks", s(a, "points"),
                    "AssessmentType", s(a, "activity_type"), "TypeOfMedia", s(a, "msg_type"), "DownloadURL", f));
            l.add(o);
        }
        return l;
    }

    /** The staff member's activities created on the posted date that pass the filter, as list items. */
    public static List<Object> list(Req r, boolean withClass, Predicate<Map<String, Object>> which) {
        List<Object> l = new ArrayList<>();
        LocalDate day = date(r.f("date"));
        if (staff(r.f("schoolcode"), r.f("staff_id")) == null || day == null) return l;
        for (Map<String, Object> a : activities)
            if (s(a, "staff_id").equals(r.f("staff_id").trim()) && which.test(a)
                    && Instant.ofEpochMilli(created(a)).atZone(ZoneId.systemDefault()).toLocalDate().equals(day))
                l.addAll(items(a, withClass));
        return l;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        for (Activity x : d.activities) {
            Section sec = section(x.section_id);
            Map<String, Object> a = m("staff_id", x.staff_id, "class_id", String.valueOf(sec.cls.class_id), "section_id", String.valueOf(x.section_id),
                    "subject_id", String.valueOf(x.subject_id), "activity_id", x.activity_id, "topic", x.topic, "title", x.title,
                    "description", x.description, "activity_type", x.activity_type, "msg_type", x.msg_type,
                    "due_date", LocalDate.now().plusDays(x.due_day).atTime(LocalTime.parse(x.due_time)).format(DUE), "points", x.points,
                    "schoolcode", d.school.code, "remarks", x.remarks == null ? "" : x.remarks);
            List<String> urls = new ArrayList<>();
            for (String f : x.files) urls.add(url(f));
            a.put("files", urls);
            a.put("created", ms(x.day, x.time));
            activities.add(a);
        }
        // Homework and assignments of one class, section and subject.
        h.put("Proc_TeacherApp_Get_Homework_Assignment_List_New", r -> list(r, false, a -> n(a, "section_id") == r.i("section_id")
                && n(a, "subject_id") == r.i("subject_id") && List.of("Share", "Assignment").contains(s(a, "activity_type"))));
        h.put("Mobile_Staff_Delete_ActivityByAssessment", r ->
                activities.removeIf(a -> s(a, "activity_id").equals(r.f("activity_id").trim()) && s(a, "staff_id").equals(r.f("staff_id").trim())) ? "1" : "0");
        // No attachment, or YouTube links in download_url ("~"-joined).
        h.put("Mobile_Staff_Insert_ClassActivity", r -> {
            Map<String, Object> a = m();
            a.putAll(r.fields);
            List<String> links = new ArrayList<>();
            for (String l : r.f("download_url").split("~")) if (!l.isBlank()) links.add(l);
            a.remove("download_url");
            a.put("remarks", "");
            a.put("files", links);
            a.put("created", System.currentTimeMillis());
            keep(a);
            return "1";
        });
        // Students' posts: one row per file; a reply replaces the student's comments and points.
        h.put("Mobile_Staff_Get_ActivityPostLogsByAssessment", r -> {
            List<Object> l = new ArrayList<>();
            Map<String, Object> a = activity(r.f("activity_id"));
            if (a == null || staff(r.f("schoolcode"), r.f("staff_id")) == null) return l;
            String type = s(a, "activity_type");
            for (Post p : posts(s(a, "activity_id"))) {
                Student st = null;
                for (Student x : d.students) if (x.student_id == p.student_id) st = x;
                Map<String, Object> reply = replies.get(p.activity_id + "|" + p.student_id);
                for (String f : p.files.isEmpty() ? List.of("") : p.files)
                    l.add(m("student_id", String.valueOf(p.student_id), "student_name", st.name, "regno", st.rollno, "typeofmedia", p.msg_type,
                            "comments", reply != null ? reply.get("comments") : p.comments, "downloadurl", f.isEmpty() ? "" : url(f),
                            "updateddatetime", netDate(ms(p.day, p.time)),
                            "assessmenttype", p.assessmenttype != null ? p.assessmenttype : List.of("Share", "Assignment").contains(type) ? type : "Assessment",
                            "points", reply != null ? reply.get("points") : p.points == null ? "" : p.points));
            }
            return l;
        });
        // The teacher's reply (fields sent URL-encoded).
        h.put("Mobile_Staff_Insert_StaffReplyStudentActivityPost", r -> {
            if (staff(r.f("schoolcode"), r.f("staff_id")) == null || activity(r.u("activity_id")) == null) return "0";
            replies.put(r.u("activity_id").trim() + "|" + r.u("student_id").trim(), m("staff_id", r.f("staff_id"), "activity_id", r.u("activity_id"),
                    "student_id", r.u("student_id"), "comments", r.u("comments"), "points", r.u("points"), "url", "",
                    "files", new ArrayList<>(), "created", System.currentTimeMillis()));
            return "1";
        });
    }
}
