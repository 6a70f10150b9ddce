package schoolserver;

import java.nio.file.Files;
import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static schoolserver.Store.*;

/** The school's account details and the staff profile and photo. */
public class SchoolHandlers {
    /** The school fields the app stores in its registration row. */
    static Map<String, Object> account() {
        School s = d.school;
        return m("schoolname", s.name, "schoollogourl", url(s.logo), "mainpageurl", url(s.mainpage),
                "contactperson", s.contactperson, "contactmobile", s.contactmobile, "contactphone", s.contactphone,
                "contactemail", s.contactemail, "contactaddress", s.contactaddress, "websiteurl", s.websiteurl);
    }

    static void register(Map<String, SchoolServer.Handler> h) {
        h.put("Mobile_getSchoolAccountDetails", r -> {
            List<Object> l = new ArrayList<>();
            if (school(r.f("schoolcode"))) l.add(account());
            return l;
        });
        // Plain Base64 of the photo file; empty when the staff member has none.
        h.put("Mobile_Staff_Get_Photo", r -> {
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            return st == null || st.photo.isEmpty() ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(new File(filesDir, st.photo).toPath()));
        });
        h.put("Mobile_Staff_Profile_Madin", r -> {
            List<Object> l = new ArrayList<>();
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st != null) {
                Map<String, Object> o = m("Staff_Name", st.name, "Staff_Code", st.staff_id);
                o.putAll(st.profile);
                l.add(o);
            }
            return l;
        });
        h.put("Mobile_Update_Staff_Profile", r -> {
            Staff st = staff(r.f("schoolcode"), r.f("staff_id"));
            if (st == null) return "0";
            st.name = r.f("staff_name");
            String[][] keys = {{"father_name", "relativename"}, {"email", "email"}, {"dob", "dob"}, {"caddress", "presentaddress"},
                    {"mobileno", "mobileno"}, {"paddress", "permanentaddress"}};
            for (String[] k : keys) st.profile.put(k[1], r.f(k[0]));
            return "1";
        });
    }
}
