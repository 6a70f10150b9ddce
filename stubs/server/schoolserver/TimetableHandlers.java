package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static schoolserver.Store.*;

/** A staff member's periods for a date, and the periods they marked as taken. */
public class TimetableHandlers {
    /** insertStaffAttendance posts, in order. */
    public static final List<Map<String, Object>> taken = new ArrayList<>();

    /** "10 - A - Maths" */
    static String label(int sectionId, int subjectId) {
        Section s = section(sectionId);
        return s.cls.class_name + " - " + s.section + " - " + subject(subjectId).subject_name;
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        h.put("Mobile_Staff_getStaffTimeTableByDate", r -> {
            List<Object> l = new ArrayList<>();
            for (Period p : periods(r.f("schoolcode"), r.f("staff_id"), r.f("date")))
                l.add(m("period_no", p.period_no, "Name", label(p.section_id, p.subject_id), "Activity_URL", p.url, "Period_Time", p.time));
            return l;
        });
        // Retrofit (TimeTableAdapter): the answer is ignored.
        h.put("insertStaffAttendance", r -> {
            taken.add(m("schoolcode", r.u("schoolcode"), "staff_id", r.u("staff_id"), "period", r.u("period"),
                    "period_time", r.u("period_time"), "date", r.u("date")));
            return "1";
        });
    }
}
