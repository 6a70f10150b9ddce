package schoolserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static schoolserver.Store.*;

/** Sign-in and the licence check. */
public class LoginHandlers {
    static void register(Map<String, SchoolServer.Handler> h) {
        // Probe + POST schoolcode=..&staff_id=.. (LoginActivity).
        h.put("Mobile_Staff_Login", r -> {
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st == null) return m("status", "0", "message", "Invalid school code or staff id");
            List<Object> classes = new ArrayList<>();
            for (int id : st.class_teacher) {
                Section s = section(id);
                classes.add(m("class_name", s.cls.class_name, "section", s.section, "class_id", s.cls.class_id, "section_id", id));
            }
            Map<String, Object> o = m("status", "1", "staffname", st.name, "staffid", st.staff_id, "schoolcode", d.school.code);
            o.putAll(SchoolHandlers.account());
            o.put("classes", classes);
            return o;
        });
        // Retrofit. The stand-in never confirms a licence: the app's licence check stays in force.
        h.put("ValidateLicense", r -> "0");
    }
}
