package schoolserver;

import java.time.LocalDate;
import java.util.*;

import static schoolserver.Store.*;

/** Student attendance: a staff member's classes for a date, the roster with marks, posted marks, the report PDF. */
public class AttendanceHandlers {
    /** "date|mode|period|student_id" → "P" or "A", from Mobile_Staff_Make_Student_Attendance. */
    static final Map<String, String> marked = new HashMap<>();

    static String key(String date, String mode, String period, int studentId) {
        return date.trim() + "|" + mode.trim() + "|" + period.trim() + "|" + studentId;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        h.put("Mobile_Staff_Class_Subjects", r -> {
            List<Object> l = new ArrayList<>();
            LocalDate day = date(r.f("date"));
            for (Period p : periods(r.f("schoolcode"), r.f("staff_id"), r.f("date"))) {
                Section s = section(p.section_id);
                l.add(m("class_id", s.cls.class_id, "class_name", s.cls.class_name, "section_id", s.section_id, "section", s.section,
                        "subject_id", p.subject_id, "subject_name", subject(p.subject_id).subject_name,
                        "period_id", day.getDayOfWeek().getValue() * 10 + p.period_no, "period_no", p.period_no));
            }
            return l;
        });
        // Retrofit: plain text "period", "fullday", "mn" or anything else.
        h.put("UpdateAttendanceMode", r -> d.school.attendance_mode);
        // Not an app call: the school office's setting (schoolcode, mode), kept until set again; tests change it.
        h.put("SetAttendanceMode", r -> {
            if (school(r.u("schoolcode"))) d.school.attendance_mode = r.u("mode");
            return "1";
        });
        // The field "status" carries the attendance mode (SpecialClassAttendanceActivity: "Special", period 0);
        // a student's status is true (present) unless marked "A".
        h.put("Mobile_Staff_getStudentforAttendanceNew", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("schoolcode")))
                for (Student s : students(r.i("section_id")))
                    l.add(m("student_id", s.student_id, "student_name", s.name, "rollno", s.rollno,
                            "status", !"A".equals(marked.get(key(r.f("attendance_date"), r.f("status"), r.f("period_id"), s.student_id)))));
            return l;
        });
        h.put("Mobile_Staff_Make_Student_Attendance", r -> {
            marked.put(key(r.f("date"), r.f("TypeOfAttendance"), r.f("period_id"), r.i("student_id")), r.f("status").trim());
            return "1";
        });
        // Retrofit: the plain-text URL of a PDF. TimeTableAdapter sends period "P3" and section "0": the section
        // is then the one of that period in the staff member's timetable.
        h.put("downloadAttendanceReport", r -> {
            String date = r.u("date"), mode = r.u("TypeOfAttendance"), period = r.u("period").replaceFirst("^P", "");
            int sectionId = r.i("section_id");
            if (sectionId == 0)
                for (Period p : periods(r.u("schoolcode"), r.u("staff_id"), date))
                    if (String.valueOf(p.period_no).equals(period)) sectionId = p.section_id;
            Section sec = section(sectionId);
            List<String> lines = new ArrayList<>(List.of(d.school.name, "Attendance report " + date, "Mode: " + mode + ", period " + period));
            if (sec != null) {
                lines.add("Class " + sec.cls.class_name + " - " + sec.section);
                for (Student s : students(sectionId))
                    lines.add(s.rollno + "  " + s.name + "  " + marked.getOrDefault(key(date, mode, period, s.student_id), "P"));
            }
            return keep("reports/attendance_" + (sectionId + "_" + date + "_" + mode + "_" + period).replaceAll("[^A-Za-z0-9_-]", "") + ".pdf", pdf(lines));
        });
    }
}
