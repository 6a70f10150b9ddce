package schoolserver;

import java.util.*;

import static schoolserver.Store.*;

/** A staff member's periods for a date, the periods they added, and the periods they marked as taken. */
public class TimetableHandlers {
    /** insertStaffAttendance posts, in order. */
    public static final List<Map<String, Object>> taken = new ArrayList<>();

    /** "10 - A - Maths" */
    static String label(int sectionId, int subjectId) {
        Section s = section(sectionId);
        return s.cls.class_name + " - " + s.section + " - " + subject(subjectId).subject_name;
    }

    /** Periods added with Mobile_Staff_AddStaffTimeTable, by "schoolcode|staff_id|date". */
    static final Map<String, List<Map<String, Object>>> added = new HashMap<>();

    static String day(Req r) {
        return r.f("schoolcode").trim() + "|" + r.f("staff_id").trim() + "|" + r.f("date").trim();
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        // That weekday's periods of the data file, then the periods added for that date, by period number.
        h.put("Mobile_Staff_getStaffTimeTableByDate", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Period p : periods(r.f("schoolcode"), r.f("staff_id"), r.f("date")))
                l.add(m("period_no", p.period_no, "Name", label(p.section_id, p.subject_id), "Activity_URL", p.url, "Period_Time", p.time));
            l.addAll(added.getOrDefault(day(r), List.of()));
            l.sort(Comparator.comparingInt(o -> (Integer) o.get("period_no")));
            return l;
        });
        // EditStaffTimeTable: 1 when added, 0 for an unknown staff member, date or period number.
        h.put("Mobile_Staff_AddStaffTimeTable", r -> {
            if (staff(r.f("schoolcode"), r.f("staff_id")) == null || date(r.f("date")) == null || r.i("period_no") == 0) return "0";
            added.computeIfAbsent(day(r), k -> new ArrayList<>()).add(m("period_no", r.i("period_no"), "Name", r.f("name"),
                    "Activity_URL", r.f("activity_url"), "Period_Time", r.f("period_time")));
            return "1";
        });
        // Retrofit (TimeTableAdapter): the answer is ignored.
        h.put("insertStaffAttendance", r -> {
            taken.add(m("schoolcode", r.u("schoolcode"), "staff_id", r.u("staff_id"), "period", r.u("period"),
                    "period_time", r.u("period_time"), "date", r.u("date")));
            return "1";
        });
    }
}
