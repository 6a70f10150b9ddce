package schoolserver;

import java.time.Instant;
import java.time.ZoneId;
import java.util.*;

import static schoolserver.Store.*;

/**
 * General notifications. What a teacher sends (uploadFile in UploadHandlers, and Mobile_Staff_Insert_GeneralNotification
 * here) is kept in Store.notifications; her sent history is computed from it. What she receives is the data file's
 * notices and every kept notification sent to a section she belongs to.
 */
public class NotificationHandlers {
    /** A notice of the data file, sent to sections on a date (yyyy-MM-dd); file is a name under /files/, a full URL or "". */
    public static class Notice { public int id; public String date, msg_type, message, file; public List<Integer> section_ids; }

    /** Received ids reported delivered (Mobile_Staff_updateVideoMediaFiles), by staff id. */
    static final Map<String, Set<Integer>> delivered = new HashMap<>();

    /** The sections a staff member is class teacher of, teaches or takes a special class in. */
    static Set<Integer> sections(Staff s) {
        Set<Integer> l = new HashSet<>(s.class_teacher);
        for (Teach t : s.teaches) l.add(t.section_id);
        for (Teach t : s.special) l.add(t.section_id);
        return l;
    }

    /** Ids posted as "12~15" (or "12~15~"). */
    static List<Integer> ids(Object posted) {
        List<Integer> l = new ArrayList<>();
        for (String p : String.valueOf(posted).split("~")) try { l.add(Integer.parseInt(p.trim())); } catch (NumberFormatException e) { }
        return l;
    }

    /** The recipients as the history shows them, one label per posted id: "10-A, 10-B". */
    static String label(Object posted) {
        List<String> l = new ArrayList<>();
        for (int id : ids(posted)) { Section s = section(id); l.add(s == null ? "" + id : s.cls.class_name + "-" + s.section); }
        return String.join(", ", l);
    }

    /** The app sends "0" for no message. */
    static String text(Object message) { return "0".equals(message) ? "" : String.valueOf(message); }

    /** A kept notification's file URLs, or one "" when it has none (a text message). */
    @SuppressWarnings("unchecked")
    static List<String> files(Map<String, Object> n) {
        List<String> f = (List<String>) n.get("files");
        return f.isEmpty() ? List.of("") : f;
    }

    static Map<String, Object> media(int id, String url, String description, Object type, String date) {
        return m("Id", id, "FileName", url.substring(url.lastIndexOf('/') + 1), "Description", description, "DownloadURL", url,
                "TypeOfMedia", type, "CreatedDate", date);
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        // A text message or a YouTube link: staff_id, schoolcode, section_ids, msg_type (Msg|Youtube), message, download_url.
        h.put("Mobile_Staff_Insert_GeneralNotification", r -> {
            if (staff(r.f("schoolcode"), r.f("staff_id")) == null) return "0";
            Map<String, Object> o = m();
            o.putAll(r.fields);
            o.put("files", r.f("download_url").isEmpty() ? List.of() : List.of(r.f("download_url")));
            o.put("created", System.currentTimeMillis());
            notifications.add(o);
            return "1";
        });
        // What this teacher sent, newest first; one row per file (the app groups an image notification's rows).
        h.put("Mobile_Staff_Get_History", r -> {
            List<Object> l = new ArrayList<>();
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            for (int k = notifications.size() - 1; st != null && k >= 0; k--) {
                Map<String, Object> n = notifications.get(k);
                if (!st.staff_id.equals(String.valueOf(n.get("staff_id")).trim())) continue;
                for (String url : files(n))
                    l.add(m("ReceivedTime", netDate((Long) n.get("created")), "MsgType", n.get("msg_type"),
                            "ClassName", label(n.get("section_ids")), "DownloadUrl", url, "Description", text(n.get("message"))));
            }
            return l;
        });
        // Received and not yet reported delivered to this teacher: the data file's notices, then kept notifications
        // (id 1000*(k+1)+file), for the teacher's sections.
        h.put("Mobile_Staff_getVoiceMediaFiles", r -> {
            List<Object> l = new ArrayList<>();
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st == null) return l;
            Set<Integer> mine = sections(st), seen = delivered.getOrDefault(st.staff_id, Set.of());
            for (Notice n : d.notices)
                if (!Collections.disjoint(mine, n.section_ids) && !seen.contains(n.id))
                    l.add(media(n.id, n.file.isEmpty() || n.file.startsWith("http") ? n.file : url(n.file), n.message, n.msg_type, n.date));
            for (int k = 0; k < notifications.size(); k++) {
                Map<String, Object> n = notifications.get(k);
                if (Collections.disjoint(mine, ids(n.get("section_ids")))) continue;
                String date = Instant.ofEpochMilli((Long) n.get("created")).atZone(ZoneId.systemDefault()).toLocalDate().toString();
                List<String> f = files(n);
                for (int i = 0; i < f.size(); i++)
                    if (!seen.contains(1000 * (k + 1) + i))
                        l.add(media(1000 * (k + 1) + i, f.get(i), text(n.get("message")), n.get("msg_type"), date));
            }
            return l;
        });
        // log_id "12~15~", schoolcode (exactly), staff_id: marks those received ids delivered.
        h.put("Mobile_Staff_updateVideoMediaFiles", r -> {
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st == null || !d.school.code.equals(r.f("schoolcode"))) return "0";
            delivered.computeIfAbsent(st.staff_id, k -> new HashSet<>()).addAll(ids(r.f("log_id")));
            return "1";
        });
        // Not an app call: forgets what was reported delivered to staff_id, so that a test starts from a new device (tests).
        h.put("ClearDelivered", r -> {
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st != null) delivered.remove(st.staff_id);
            return "1";
        });
    }
}
