/*
 * Robolectric tests for the profile screen, the timetable, adding a period, and the actions on a
 * period row. Each test signs in through the real login screen with a staff id. The screen
 * qualifier makes the display tall enough for every period row to be laid out, which matters
 * because shown() reads only laid-out rows. Expected timetable rows are built from
 * stubs/school-data.json and compared with what the RecyclerView shows, together with the header
 * date and the timetable table's row count.
 */
package com.branelix.staff.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.apiinterface.ApiClient;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertNull;
import android.content.Context;
import android.net.ConnectivityManager;
import com.branelix.staff.teacherapp.adapter.TimeTableAdapter;
import com.branelix.staff.teacherapp.model.TimeTableModel;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class ProfileTimetableTest {
    /**
     * Dates on the timetable header and the edit screen use this day-month-year form.
     */
    static final SimpleDateFormat DATE = new SimpleDateFormat("dd-MM-yyyy");

    /**
     * Types the school code and the staff id into LoginActivity and taps login. Sign-in counts as
     * done once a registration row is stored.
     */
    static void signIn(String staff) throws Exception {
        TestSupport.waitForServer();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtSchoolCode)).setText(TestSupport.SCHOOL);
        ((EditText) login.findViewById(R.id.edtStaffId)).setText(staff);
        login.findViewById(R.id.btnLogin).performClick();
        TestSupport.await(() -> TestSupport.count("SELECT * FROM Registration_Details_New") > 0);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click so that work posted by the positive button runs before
     * the next assertion.
     */
    static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Profile details and photo are fetched once, later screens read the cache, and the sync
     * icon's Yes fetches them again.
     */
    @Test
    public void profileIsFetchedOnceWithThePhotoAndSyncFetchesItAgain() throws Exception {
        signIn("501");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        TestSupport.await(() -> text(profile, R.id.designation).equals("PG Assistant"));
        assertEquals("Anitha Raman", text(profile, R.id.std_name));
        assertEquals("10 - A", text(profile, R.id.txtClassName));
        assertEquals("4 Temple Street, Chennai", text(profile, R.id.address));
        assertEquals("M.Sc., B.Ed.", text(profile, R.id.qualification));
        // Exactly one staff row is stored, and its PAddress differs from the address on screen, so
        // the shown address is not PAddress.
        assertEquals(1, TestSupport.count("SELECT * FROM Staff_Details_New WHERE Staff_Code = '501' AND PAddress = '22 River View, Madurai'"));
        ImageView photo = profile.findViewById(R.id.profilePic);
        // The stand-in's photo of 501 is 96 px wide.
        TestSupport.await(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);
        // The photo is kept in the "StaffPic" preferences as a string; more than 100 characters
        // shows an actual image was stored.
        assertTrue(profile.getSharedPreferences("StaffPic", Context.MODE_PRIVATE).getString("StaffPic", "").length() > 100);

        // Cached details are shown as stored; the sync icon's Yes fetches them again.
        TestSupport.db().execSQL("UPDATE Staff_Details_New SET Designation = 'Old post'");
        ProfileActivity later = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A new screen shows the edited value, so it reads the database and does not fetch on
        // open.
        assertEquals("Old post", text(later, R.id.designation));
        later.findViewById(R.id.ic_popup_sync_1).performClick();
        yes();
        TestSupport.await(() -> text(later, R.id.designation).equals("PG Assistant"));
        // The new fetch replaces the stored row instead of adding a second one.
        assertEquals(1, TestSupport.count("SELECT * FROM Staff_Details_New WHERE Designation = 'PG Assistant'"));
    }

    /**
     * For staff 502 the photo answer is too short to be an image, so nothing is stored and the
     * default drawable stays.
     */
    @Test
    public void aPhotoAnswerTooShortToBeAPhotoIsNeitherKeptNorShown() throws Exception {
        signIn("502");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The photo task runs before the profile task.
        TestSupport.await(() -> text(profile, R.id.designation).equals("BT Assistant"));
        assertEquals("", profile.getSharedPreferences("StaffPic", Context.MODE_PRIVATE).getString("StaffPic", ""));
        // The image view still holds ic_recycle1, so no bitmap replaced it.
        assertEquals(R.drawable.ic_recycle1, shadowOf(((ImageView) profile.findViewById(R.id.profilePic)).getDrawable()).getCreatedFromResId());
    }

    /** The staff member's periods in the data file for that day, as the rows show them: "P1|10 - A - Maths|09:00 AM - 09:45 AM". */
    static List<String> expected(String staff, Calendar day) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/school-data.json"))));
        JSONArray staffs = data.getJSONArray("staff"), classes = data.getJSONArray("classes"), subjects = data.getJSONArray("subjects");
        List<String> rows = new ArrayList<>();
        for (int s = 0; s < staffs.length(); s++) {
            JSONObject tt = staffs.getJSONObject(s).getJSONObject("timetable");
            // Timetable keys in the data file are English weekday names such as "Monday", so the
            // lookup ignores the device locale.
            String weekday = day.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH);
            if (!staffs.getJSONObject(s).getString("staff_id").equals(staff) || !tt.has(weekday)) {
                continue;
            }
            for (int p = 0; p < tt.getJSONArray(weekday).length(); p++) {
                JSONObject period = tt.getJSONArray(weekday).getJSONObject(p);
                String label = "";
                for (int c = 0; c < classes.length(); c++) {
                    JSONArray sections = classes.getJSONObject(c).getJSONArray("sections");
                    for (int i = 0; i < sections.length(); i++) {
                        // The label becomes "class - section" for the section whose id matches; if
                        // several sections match, the last one wins.
                        if (sections.getJSONObject(i).getInt("section_id") == period.getInt("section_id")) {
                            label = classes.getJSONObject(c).getString("class_name") + " - " + sections.getJSONObject(i).getString("section");
                        }
                    }
                }
                for (int j = 0; j < subjects.length(); j++) {
                    if (subjects.getJSONObject(j).getInt("subject_id") == period.getInt("subject_id")) {
                        // The subject is appended, so "10 - A" becomes "10 - A - Maths".
                        label += " - " + subjects.getJSONObject(j).getString("subject_name");
                    }
                }
                rows.add("P" + period.getInt("period_no") + "|" + label + "|" + period.getString("time"));
            }
        }
        return rows;
    }

    static List<String> shown(StaffTimeTableNew tt) {
        RecyclerView list = tt.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        // Only children already attached are read, which is why the test screen is sized to hold
        // every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.periodtext)).getText() + "|" + ((TextView) row.findViewById(R.id.createClassName)).getText()
                    + "|" + ((TextView) row.findViewById(R.id.createDateTime)).getText());
        }
        return rows;
    }

    static void showsDay(StaffTimeTableNew tt, String staff, Calendar day) throws Exception {
        List<String> rows = expected(staff, day);
        // Waits because the day's periods arrive asynchronously.
        TestSupport.await(() -> shown(tt).equals(rows));
        // The header shows the date, a line break, then the full weekday name in the default
        // locale.
        assertEquals(DATE.format(day.getTime()) + "\n" + new SimpleDateFormat("EEEE").format(day.getTime()), text(tt, R.id.timetable_date_textview));
        // The timetable table holds exactly the shown day's periods, so a new day replaces the
        // rows of the previous one.
        assertEquals(rows.size(), TestSupport.count("SELECT * FROM TableTimetableMasterNewUpdate"));
    }

    @Test
    public void timetableShowsTheDaysPeriodsAndTheArrowsMoveADay() throws Exception {
        signIn("501");
        StaffTimeTableNew tt = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
        Calendar day = Calendar.getInstance();
        showsDay(tt, "501", day);
        tt.findViewById(R.id.timetable_back_arrow_imageview).performClick();
        // Back moves to yesterday; forward then returns to today. A further day.add of 2 from
        // yesterday gives tomorrow.
        day.add(Calendar.DATE, -1);
        showsDay(tt, "501", day);
        tt.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        showsDay(tt, "501", Calendar.getInstance());
        tt.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        day.add(Calendar.DATE, 2);
        showsDay(tt, "501", day);
    }

    @Test
    public void aDayWithoutPeriodsOffersToAddOneWhichTheTimetableThenShows() throws Exception {
        signIn("502");
        // 502 has no periods on Saturday and Sunday: the next such day from today.
        Calendar free = Calendar.getInstance();
        // Counts forward taps to the next Saturday, or none on Sunday, which is already free. For
        // example, Wednesday (4) gives 7 - 4 = 3 taps.
        int dow = free.get(Calendar.DAY_OF_WEEK), taps = dow == Calendar.SUNDAY ? 0 : Calendar.SATURDAY - dow;
        free.add(Calendar.DATE, taps);
        StaffTimeTableNew tt = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
        // Each day passed on the way is checked with its own periods before moving forward.
        for (int i = 0; i < taps; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DATE, i);
            showsDay(tt, "502", day);
            tt.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        }
        // Reaching a day with no periods brings up the offer to add one.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Today you have no classes. Do you want to add new class?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(0, ((RecyclerView) tt.findViewById(R.id.recycler_view)).getChildCount());
        yes();
        // Yes starts EditStaffTimeTable.
        assertEquals(EditStaffTimeTable.class.getName(), shadowOf(tt).getNextStartedActivity().getComponent().getClassName());

        // This screen is built without the started intent, yet shows the free day's date, so the
        // date reaches it some other way.
        EditStaffTimeTable edit = Robolectric.buildActivity(EditStaffTimeTable.class).setup().get();
        assertEquals("Date: " + DATE.format(free.getTime()), text(edit, R.id.txtDate));
        // Each class-subject the teacher teaches, fetched from the server on a fresh sign-in.
        Spinner classes = edit.findViewById(R.id.classList);
        List<String> offered = new ArrayList<>();
        TestSupport.await(() -> classes.getAdapter() != null && classes.getAdapter().getCount() > 1);
        for (int i = 0; i < classes.getAdapter().getCount(); i++) offered.add(String.valueOf(classes.getAdapter().getItem(i)));
        assertEquals(List.of("Select Class", "9 - A - English", "9 - A - Maths", "10 - B - Science"), offered);
        // Index 1 is "9 - A - English", the first real class after the placeholder.
        classes.setSelection(1);
        ((EditText) edit.findViewById(R.id.edtPeriodNo)).setText("2");
        ((EditText) edit.findViewById(R.id.edtPeriodTime)).setText("09:50 AM - 10:35 AM");
        edit.findViewById(R.id.btnSave).performClick();
        TestSupport.await(() -> "Successfully Updated!!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save shows a toast and returns to the timetable.
        assertEquals(StaffTimeTableNew.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // A new timetable starts on today, so the same number of forward taps reaches the free
        // day. That day must now show only the added period.
        StaffTimeTableNew again = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
        for (int i = 0; i < taps; i++) {
            again.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        }
        TestSupport.await(() -> shown(again).equals(List.of("P2|9 - A - English|09:50 AM - 10:35 AM")));
    }

    static ListView popupList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // Searches depth first and returns the first ListView found in the popup's content, or
        // null if there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = popupList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    /** Taps the row's popup icon and the popup item at that position. */
    static void popup(View row, int item) {
        row.findViewById(R.id.btnNext).performClick();
        // Idling lets the popup from btnNext show before its content view is read.
        ShadowLooper.idleMainLooper();
        ListView l = popupList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        l.performItemClick(null, item, l.getAdapter().getItemId(item));
    }

    /** FileProvider keeps the roots of the first test that used it (a static cache); each test has new directories. */
    static void forgetFileProviderRoots() throws Exception {
        // Clears the static sCache through reflection. It is cleared both before and after the
        // test so that neither this test nor later ones see stale roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Today's period with a link opens it and records staff attendance; popup item 0 downloads and
     * opens the report, and item 1 opens attendance.
     */
    @Test
    public void aTodaysPeriodOpensItsLinkMarksStaffAttendanceDownloadsTheReportAndOpensAttendance() throws Exception {
        forgetFileProviderRoots();
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        // Replaces the Retrofit instance with one whose OkHttp client records every request, and
        // sets it back to null in finally.
        Field client = ApiClient.class.getDeclaredField("retrofit");
        client.setAccessible(true);
        client.set(null, ApiClient.getClient().newBuilder().client(new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            chain.request().body().writeTo(body);
            // Each entry is the path, "?" and the decoded form body, such as
            // "/StaffMobile/insertStaffAttendance?schoolcode=GVS001&staff_id=501…".
            sent.add(chain.request().url().encodedPath() + "?" + URLDecoder.decode(body.readUtf8(), "UTF-8"));
            // The request is passed on unchanged, so the server still answers it.
            return chain.proceed(chain.request());
        }).build()).build());
        try {
            signIn("501");
            StaffTimeTableNew tt = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
            Calendar today = Calendar.getInstance();
            String date = DATE.format(today.getTime());
            showsDay(tt, "501", today);
            RecyclerView list = tt.findViewById(R.id.recycler_view);
            View row = null;
            // Keeps the last row whose link button is visible.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).findViewById(R.id.action_button_1).getVisibility() == View.VISIBLE) {
                    row = list.getChildAt(i);
                }
            }
            // Splits a shown row into period, class label and time, for example "P1", "10 - A -
            // Maths", "09:00 AM - 09:45 AM".
            String[] period = shown(tt).get(list.indexOfChild(row)).split("\\|");

            row.findViewById(R.id.action_button_1).performClick();
            Intent link = shadowOf(tt).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().startsWith("https://www.schoolportal.example/live/"));
            // Opening the link also posts staff attendance with that period, time and today's
            // date.
            TestSupport.await(() -> sent.contains("/StaffMobile/insertStaffAttendance?schoolcode=GVS001&staff_id=501&period=" + period[0]
                    + "&period_time=" + period[2] + "&date=" + date));

            popup(row, 0);
            // The report is saved in the app's external files as staffId_period.pdf.
            File pdf = new File(tt.getExternalFilesDir("BraneLixTeacherApp"), "501_" + period[0] + ".pdf");
            // Peeks rather than takes, so that the viewer intent is still queued for the checks
            // below.
            TestSupport.await(() -> shadowOf(tt).peekNextStartedActivity().getType() != null);
            assertTrue(sent.contains("/StaffMobile/downloadAttendanceReport?schoolcode=GVS001&staff_id=501&period=" + period[0]
                    + "&date=" + date + "&TypeOfAttendance=Period&class_id=0&section_id=0"));
            String report = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
            assertTrue(report.startsWith("%PDF"));
            // The report names the class without its subject: the text before the last " - " turns
            // "10 - A - Maths" into "10 - A".
            assertTrue(report, report.contains("(Class " + period[1].substring(0, period[1].lastIndexOf(" - ")) + ")"));
            Intent viewer = shadowOf(tt).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, viewer.getAction());
            assertEquals("application/pdf", viewer.getType());
            // The viewer receives a FileProvider URI under the external-files root, with read
            // permission granted.
            assertEquals("content://com.branelix.staff.teacherapp.provider/app_external_files/BraneLixTeacherApp/" + pdf.getName(), viewer.getDataString());
            assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

            // Popup item 1 opens attendance and finishes the timetable.
            popup(row, 1);
            assertEquals(AttendanceActivity.class.getName(), shadowOf(tt).getNextStartedActivity().getComponent().getClassName());
            assertTrue(tt.isFinishing());
        } finally {
            client.set(null, null);
            forgetFileProviderRoots();
        }
    }

    @Test
    public void aFailedFetchAfterAnArrowSaysSoAndLeavesNoOtherDaysPeriods() throws Exception {
        signIn("501");
        StaffTimeTableNew tt = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
        showsDay(tt, "501", Calendar.getInstance());
        // The fetch for the next day fails once.
        TestSupport.failNext("Mobile_Staff_getStaffTimeTableByDate", 1);
        tt.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Please check your internet connection".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        // The header still moves to tomorrow after the failure.
        assertEquals(DATE.format(next.getTime()) + "\n" + new SimpleDateFormat("EEEE").format(next.getTime()), text(tt, R.id.timetable_date_textview));
        // No rows from today are left on the screen.
        assertEquals(0, ((RecyclerView) tt.findViewById(R.id.recycler_view)).getChildCount());
    }

    /**
     * A missing report gives a toast and opens no viewer. Offline, a holder rebound to a period
     * without a link hides the link button.
     */
    @Test
    public void aFailedReportDownloadIsToldAndOfflineARecycledRowOffersNoOtherPeriodsLink() throws Exception {
        signIn("501");
        StaffTimeTableNew tt = Robolectric.buildActivity(StaffTimeTableNew.class).setup().get();
        String today = DATE.format(Calendar.getInstance().getTime());
        // Two periods for today are built directly: P1 has a link, and P3 has an empty one.
        TimeTableAdapter adapter = new TimeTableAdapter(tt, new ArrayList<>(List.of(
                new TimeTableModel("10 - A - Maths", "P1", "https://www.schoolportal.example/live/10A-maths", "09:00 AM - 09:45 AM", today, "501", "GVS001"),
                new TimeTableModel("10 - B - Maths", "P3", "", "10:45 AM - 11:30 AM", today, "501", "GVS001"))));
        // Drains activities already started, so the null check below sees only what the download
        // starts.
        while (shadowOf(tt).getNextStartedActivity() != null) { }
        adapter.new DownloadAndEncryptFileTask().execute("501", "P3", "https://www.schoolportal.example/files/reports/missing.pdf");
        TestSupport.await(() -> "Report download failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(tt).getNextStartedActivity());

        // The holder is created with the RecyclerView as parent and is first bound to the period
        // that has a link.
        TimeTableAdapter.MyViewHolder holder = adapter.onCreateViewHolder(tt.findViewById(R.id.recycler_view), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.action_button_1.getVisibility());
        shadowOf((ConnectivityManager) tt.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the holder is bound to the period without a link, as when the list scrolls.
        adapter.onBindViewHolder(holder, 1);
        // Rebinding to the period without a link hides the button, so a recycled holder does not
        // keep the previous period's link.
        assertEquals(View.GONE, holder.action_button_1.getVisibility());
    }
}
