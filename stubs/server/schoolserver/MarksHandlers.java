package schoolserver;

import java.util.*;

import static schoolserver.Store.*;

/** Marks: a staff member's subject classes, exam types, the students with their marks, posted marks. */
public class MarksHandlers {
    /** "subject_id|exam_type_id|student_id" → {total, internal, external, practical}. */
    static final Map<String, String[]> marks = new HashMap<>();

    /** Regular and special subject classes of a staff member (empty when unknown). */
    static List<Teach> subjectClasses(Staff st) {
        List<Teach> l = new ArrayList<>();
        if (st != null) { l.addAll(st.teaches); l.addAll(st.special); }
        return l;
    }

    /** A posted mark as kept: "" for none (or the text "null"), "999.00" for absent ("A", "a" or 999), else as sent. */
    static String mark(String v) {
        if (v.equals("null")) return "";
        return v.toLowerCase().contains("a") || v.contains("999") ? "999.00" : v;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        // With status=Special (SpecialClassAttendanceActivity) only the special classes.
        h.put("Mobile_Staff_SpecialClass_Subjects", r -> {
            List<Object> l = new ArrayList<>();
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            for (Teach t : r.f("status").equals("Special") ? (st == null ? List.<Teach>of() : st.special) : subjectClasses(st)) {
                Section s = section(t.section_id);
                l.add(m("Class_Id", s.cls.class_id, "Class_Name", s.cls.class_name, "Section_Id", s.section_id, "Section", s.section,
                        "Subject_Id", t.subject_id, "Subject_Name", subject(t.subject_id).subject_name));
            }
            return l;
        });
        h.put("Mobile_Staff_ExamType_Details", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("schoolcode")))
                for (ExamType e : d.exam_types)
                    if (e.class_ids.contains(r.i("class_id"))) l.add(m("Exam_Type_Id", e.exam_type_id, "Exam_Type", e.exam_type, "examflag", e.examflag));
            return l;
        });
        h.put("Mobile_Staff_getStudentforMarks", r -> {
            List<Object> l = new ArrayList<>();
            ExamType e = null;
            for (ExamType x : d.exam_types) if (x.exam_type_id == r.i("exam_type_id")) e = x;
            if (e == null || !school(r.f("schoolcode"))) return l;
            for (Student s : students(r.i("section_id"))) {
                String[] mk = marks.getOrDefault(r.i("subject_id") + "|" + e.exam_type_id + "|" + s.student_id, new String[]{"", "", "", ""});
                l.add(m("student_id", s.student_id, "student_name", s.name, "rollno", s.rollno,
                        "InternalName", e.internal_name, "ExternalName", e.external_name, "PracticalName", e.practical_name,
                        "IsInternal", e.is_internal, "IsPractical", e.is_practical, "IsExternal", e.is_external,
                        "totalmarks", mk[0], "internalmark", mk[1], "externalmark", mk[2], "practicalmark", mk[3],
                        "subtotalmark", e.total_max, "internalmaxmark", e.internal_max, "externalmaxmark", e.external_max,
                        "practicalmaxmark", e.practical_max));
            }
            return l;
        });
        // Values come as the app stored them; absent is kept as the school's server keeps it, "999.00" (the app shows "A").
        h.put("Mobile_Staff_MakeMark", r -> {
            String[] mk = new String[4];
            String[] keys = {"totalmarks", "internalmarks", "externalmarks", "practicalmarks"};
            for (int i = 0; i < 4; i++) mk[i] = mark(r.f(keys[i]).trim());
            marks.put(r.i("subject_id") + "|" + r.i("exam_type_id") + "|" + r.i("student_id"), mk);
            return "1";
        });
    }
}
