package schoolserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.*;

/** The school's data (school-data.json), the files it names, and what every area shares of posted data. */
public class Store {
    public static final String FILES_URL = "https://www.schoolportal.example/files/";
    public static Data d;
    static File filesDir;
    /** Files kept in memory (uploads, reports), by their name under /files/. */
    static final Map<String, byte[]> kept = new HashMap<>();
    /** Posted general notifications; homework, assignments and tests (the data file's, then posted ones; one per
     *  activity_id, see HomeworkHandlers); replies to students' posts by "activity_id|student_id". */
    public static final List<Map<String, Object>> notifications = new ArrayList<>(), activities = new ArrayList<>();
    public static final Map<String, Map<String, Object>> replies = new HashMap<>();

    public static class Data {
        public School school; public List<Cls> classes; public List<Subject> subjects; public List<Staff> staff;
        public List<Student> students; public List<ExamType> exam_types; public List<Event> events;
        public List<TextEvent> text_events; public List<String> youtube_events; public List<Category> categories;
        public List<NotificationHandlers.Notice> notices;
        public List<HomeworkHandlers.Activity> activities; public List<HomeworkHandlers.Post> posts;
    }
    public static class School { public String code, name, logo, mainpage, contactperson, contactmobile, contactphone, contactemail, contactaddress, websiteurl, attendance_mode; }
    public static class Cls { public int class_id; public String class_name; public List<Section> sections; }
    public static class Section { public int section_id; public String section; public transient Cls cls; }
    public static class Subject { public int subject_id; public String subject_name; }
    public static class Staff {
        public String staff_id, name, photo; public List<Integer> class_teacher; public List<Teach> teaches, special;
        public Map<String, List<Period>> timetable; public Map<String, String> profile;
    }
    public static class Teach { public int section_id, subject_id; }
    public static class Period { public int period_no, section_id, subject_id; public String time, url; }
    public static class Student { public int student_id, section_id; public String name, rollno; }
    public static class ExamType {
        public int exam_type_id; public String exam_type, examflag; public List<Integer> class_ids;
        public String internal_name, external_name, practical_name, internal_max, external_max, practical_max, total_max;
        public boolean is_internal, is_external, is_practical;
    }
    public static class Event { public String title, description, image; }
    public static class TextEvent { public String title, description, date; }
    public static class Video { public String id, name, file; }
    public static class Question { public String Question, Option1, Option2, Option3, Option4; public int Answer; }
    public static class Category {
        public String SubjectId, class_name, subject, Cate_Id, Cate_Name; public int QuestionsFlag, NotesFlag, VideosFlag;
        public List<String> notes; public List<Video> videos; public List<Question> questions;
    }

    static void load(File data) throws Exception {
        try (Reader r = new FileReader(data)) { d = new Gson().fromJson(r, Data.class); }
        filesDir = new File(data.getParentFile(), "files");
        for (Cls c : d.classes) for (Section s : c.sections) s.cls = c;
    }

    /** A LinkedHashMap from key, value, key, value ... (a JSON object). */
    public static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    public static boolean school(String code) { return d.school.code.equals(code.trim()); }

    /** The staff member with this id at this school, or null. */
    public static Staff staff(String schoolcode, String staffId) {
        if (school(schoolcode)) for (Staff s : d.staff) if (s.staff_id.equals(staffId.trim())) return s;
        return null;
    }

    public static Section section(int id) {
        for (Cls c : d.classes) for (Section s : c.sections) if (s.section_id == id) return s;
        return null;
    }

    public static Subject subject(int id) {
        for (Subject s : d.subjects) if (s.subject_id == id) return s;
        return null;
    }

    public static List<Student> students(int sectionId) {
        List<Student> l = new ArrayList<>();
        for (Student s : d.students) if (s.section_id == sectionId) l.add(s);
        return l;
    }

    /** A date posted as dd-MM-yyyy, or null. */
    public static LocalDate date(String ddMMyyyy) {
        try { return LocalDate.parse(ddMMyyyy.trim(), DateTimeFormatter.ofPattern("dd-MM-yyyy")); } catch (Exception e) { return null; }
    }

    /** The staff member's periods on that date's weekday (empty for an unknown staff or date). */
    public static List<Period> periods(String schoolcode, String staffId, String ddMMyyyy) {
        Staff s = staff(schoolcode, staffId); LocalDate day = date(ddMMyyyy);
        if (s == null || day == null) return new ArrayList<>();
        return s.timetable.getOrDefault(day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), new ArrayList<>());
    }

    /** "/Date(ms)/", the server's date format in JSON answers. */
    public static String netDate(long ms) { return "/Date(" + ms + ")/"; }

    /** The URL that serves stubs/files/NAME or a kept file. */
    public static String url(String name) { return FILES_URL + name; }

    /** Keeps bytes under /files/NAME and gives their URL. */
    public static String keep(String name, byte[] bytes) { kept.put(name, bytes); return url(name); }

    static byte[] file(String name) throws Exception {
        if (kept.containsKey(name)) return kept.get(name);
        File f = new File(filesDir, name);
        return !name.contains("..") && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** A one-page PDF showing the lines (Latin-1 text). */
    public static byte[] pdf(List<String> lines) {
        StringBuilder t = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String l : lines) t.append(" (").append(l.replaceAll("([()\\\\])", "\\\\$1")).append(") Tj T*");
        t.append(" ET");
        String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + t.length() + ">>\nstream\n" + t + "\nendstream"};
        StringBuilder p = new StringBuilder("%PDF-1.4\n"), x = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < obj.length; i++) {
            x.append(String.format("%010d 00000 n \n", p.length()));
            p.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
        }
        int start = p.length();
        p.append(x).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return p.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
