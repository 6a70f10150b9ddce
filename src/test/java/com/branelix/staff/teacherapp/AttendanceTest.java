/*
 * Robolectric tests for the attendance screen and the special-class attendance screen: marking a
 * student absent, sending, seeing the mark again on a later load, the PDF report, the prompts for
 * a missing class or unsent changes, and the school's attendance mode, which decides which
 * switches show and which classes are listed. The school's mode is set through an HTTP post before
 * a screen opens and set back to "all" after each test. The open helper holds the screen's
 * AsyncTasks until the mode preference arrives and then runs them, so the screen has its mode
 * before today's classes load. The other helpers lay views out at a fixed size so list rows exist,
 * and they read counters, dialogs and started intents through Robolectric shadows.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.TestSupport.await;
import static com.branelix.staff.teacherapp.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.model.ClassModalForAttendance;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {
    /** The first student of each section in stubs/school-data.json. */
    private static final Map<Integer, String> FIRST = Map.of(101, "Arun Prakash", 102, "Gayathri Mohan", 91, "Karthik Raja");

    /**
     * Runs before each test, so every test starts signed in.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /**
     * Runs after each test, including a failed one, so a mode set by one test does not carry over
     * into later tests.
     */
    @After
    public void schoolModeBack() throws Exception {
        setMode("all");
    }

    /** The school office's attendance mode on the stand-in (not an app call). */
    private static void setMode(String mode) throws Exception {
        // setDoOutput turns the request into a POST with a form body; reading the response code
        // sends it and checks that the answer is 200.
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.schoolportal.example/StaffMobile/SetAttendanceMode").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("schoolcode=" + TestSupport.SCHOOL + "&mode=" + mode).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /** AttendanceActivity over an old day's class (8-C History, period 9), once the school's mode and then today's
     *  classes have come: the class list is held back until the mode answer is in, the order a slow line gives. */
    private static AttendanceActivity open(String mode) throws Exception {
        // A class 8 row is seeded so the wait below can tell when today's classes have replaced
        // the table.
        TestSupport.db().execSQL("INSERT INTO Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name,period_no) VALUES(8,'8',81,'C',5,'History',9)");
        List<Runnable> held = new ArrayList<>();
        // Each AsyncTask execute is queued in held instead of running, which keeps the class load
        // waiting.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AttendanceActivity a = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
        // The mode arrives in the AttendanceMode preference of TeacherAppPreferences, and the wait
        // ends when it equals the mode asked for.
        await(() -> mode.equals(a.getSharedPreferences("TeacherAppPreferences", Context.MODE_PRIVATE).getString("AttendanceMode", "")));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Each held task then runs on a thread of its own.
        held.forEach(r -> new Thread(r).start());
        // The load is done once the table has rows again and the seeded class 8 row is gone.
        await(() -> count("SELECT * FROM Class_Subject_Details") > 0 && count("SELECT * FROM Class_Subject_Details WHERE class_id=8") == 0);
        return a;
    }

    private static void layout(View v) {
        // An exact 720 by 2400 pixel size gives a list room for all three rows, so getChildAt
        // finds each one.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 2400);
    }

    /** Picks a spinner entry as a user would. */
    private static void pick(Spinner s, int i) {
        // The selection listener is notified during layout, so this layout call is what makes the
        // screen load the chosen class.
        s.setSelection(i);
        layout(s);
    }

    /** A screen started since the last call, past permission requests (null when none). */
    private static Intent started() {
        // Reads every intent started from the application so far, skips permission requests and
        // keeps the last one; a call therefore also clears earlier intents before a step.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) found = i;
        return found;
    }

    private static String dialog() {
        // Returns null unless the latest dialog is an AlertDialog that is still showing, so a
        // dismissed dialog does not count.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Joins the total, present and absent counts with "/", as in 3/2/1 after one absence among
     * three students.
     */
    private static String counters(View root) {
        return text(root, R.id.txtTotalStudentCount) + "/" + text(root, R.id.txtTotalPresentStudentCount) + "/" + text(root, R.id.txtTotalAbsentStudentCount);
    }

    /** The rows the roster shows. */
    private static ViewGroup roster(AttendanceActivity a) throws Exception {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Every roster used here has three students, so three items means the load is done.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        layout(list);
        return list;
    }

    @Test
    public void fullDayAttendanceIsMarkedSentKeptAndReported() throws Exception {
        AttendanceActivity a = open("all");
        // Mode all shows every switch and checks none of them.
        switches(a, "1111", "0000");
        a.findViewById(R.id.txtFullDay).performClick();
        Spinner classes = a.findViewById(R.id.classList);
        assertTrue(classes.getCount() > 1);
        // The class's ids split on "~": the second is the section id used to look up its first
        // student, and the first and second together name the report file.
        String[] ids = ((ClassModalForAttendance) classes.getItemAtPosition(1)).getIds().split("~");
        pick(classes, 1);
        ViewGroup rows = roster(a);
        // The name view holds the student name, a line break and the roll number.
        assertEquals(FIRST.get(Integer.parseInt(ids[1])) + "\n1", text(rows.getChildAt(0), R.id.txtStudentName));
        assertEquals("3/3/0", counters(a.getWindow().getDecorView()));

        // Turning one toggle marks that student absent at once, both in the counters and as an
        // Attendance_Details row with status 'A', before anything is sent.
        rows.getChildAt(1).findViewById(R.id.tButton).performClick();
        assertEquals("3/2/1", counters(a.getWindow().getDecorView()));
        assertEquals(1, count("SELECT * FROM Attendance_Details WHERE Status='A'"));
        shadowOf(a).clickMenuItem(R.id.actionSend);
        await(() -> "Successfully Updated!!".equals(dialog()));
        // Clears the intents started so far, so the back press's screen is the only one read
        // below.
        started();
        // After a successful send, back goes straight to MenuActivity without the leave warning.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MenuActivity.class.getName(), started().getComponent().getClassName());

        // A later load shows the stored mark, and the report holds it.
        AttendanceActivity again = open("all");
        again.findViewById(R.id.txtFullDay).performClick();
        pick(again.findViewById(R.id.classList), 1);
        rows = roster(again);
        // An unchecked toggle means the student is absent.
        assertFalse(((ToggleButton) rows.getChildAt(1).findViewById(R.id.tButton)).isChecked());
        assertEquals("3/2/1", counters(again.getWindow().getDecorView()));
        started();
        shadowOf(again).clickMenuItem(R.id.actionDownload);
        Intent[] view = new Intent[1];
        await(() -> (view[0] = started()) != null);
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        assertEquals("application/pdf", view[0].getType());
        // The report is saved as the first id, an underscore and the second id, with a .pdf
        // suffix, in the app's BraneLixTeacherApp external files folder.
        File pdf = new File(again.getExternalFilesDir("BraneLixTeacherApp"), ids[0] + "_" + ids[1] + ".pdf");
        // ISO_8859_1 maps each byte to one character, so the PDF's text can be searched whatever
        // its other bytes are.
        String report = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        String absent = text(rows.getChildAt(1), R.id.txtStudentName).split("\n")[0];
        // A report line holds the roll number 2, the name and A, separated by two spaces, and the
        // report also states the mode.
        assertTrue(report, report.contains("2  " + absent + "  A") && report.contains("Mode: FullDay"));
    }

    /** The special-class screen with its one special class (10-A Spoken English) picked. */
    private static ListView specialRoster(SpecialClassAttendanceActivity a) throws Exception {
        Spinner classes = a.findViewById(R.id.classList);
        // The spinner holds one entry before the special class, so a count of 2 means the class
        // list has loaded.
        await(() -> classes.getCount() == 2);
        assertEquals("10 - A - Spoken English", classes.getItemAtPosition(1));
        pick(classes, 1);
        ListView list = a.findViewById(R.id.listView);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        layout(list);
        return list;
    }

    @Test
    public void specialClassAttendanceIsMarkedSentAndKept() throws Exception {
        SpecialClassAttendanceActivity a = Robolectric.buildActivity(SpecialClassAttendanceActivity.class).setup().get();
        ListView rows = specialRoster(a);
        // The third row is the student whose toggle is turned off here and checked again after
        // reloading.
        assertEquals("Farhan Ali\n3", text(rows.getChildAt(2), R.id.txtStudentName));
        assertEquals("3/3/0", counters(a.getWindow().getDecorView()));
        rows.getChildAt(2).findViewById(R.id.tButton).performClick();
        assertEquals("3/2/1", counters(a.getWindow().getDecorView()));
        shadowOf(a).clickMenuItem(R.id.actionSend);
        await(() -> "Successfully Updated!!".equals(dialog()));

        SpecialClassAttendanceActivity again = Robolectric.buildActivity(SpecialClassAttendanceActivity.class).setup().get();
        rows = specialRoster(again);
        assertFalse(((ToggleButton) rows.getChildAt(2).findViewById(R.id.tButton)).isChecked());
        assertEquals("3/2/1", counters(again.getWindow().getDecorView()));
    }

    @Test
    public void sendNeedsAClassAndLeavingUnsentAsksFirst() throws Exception {
        AttendanceActivity a = open("all");
        // Send with no class picked only shows a warning.
        shadowOf(a).clickMenuItem(R.id.actionSend);
        assertEquals("Please select class", dialog());
        ShadowDialog.getLatestDialog().dismiss();
        // A full back press, key down then key up, with unsent changes brings up the leave
        // warning, and the activity stays open.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("If you leave before saving, your changes will be lost.", dialog());
        assertFalse(a.isFinishing());

        SpecialClassAttendanceActivity s = Robolectric.buildActivity(SpecialClassAttendanceActivity.class).setup().get();
        shadowOf(s).clickMenuItem(R.id.actionSend);
        assertEquals("Please select class", dialog());
        // Neither screen stored any attendance row.
        assertEquals(0, count("SELECT * FROM Attendance_Details") + count("SELECT * FROM Special_Class_Attendance_Details"));
    }

    /** shown and checked: one digit per switch (Morning, AfterNoon, FullDay, Period); a checked switch is locked. */
    private static void switches(AttendanceActivity a, String shown, String checked) {
        // For example, shown "0001" with checked "0001" means only Period shows, it is switched
        // on, and it cannot be turned off.
        int[] ids = {R.id.txtMorning, R.id.txtAfterNoon, R.id.txtFullDay, R.id.txtPeriod};
        for (int i = 0; i < 4; i++) {
            SwitchCompat s = a.findViewById(ids[i]);
            assertEquals(shown.charAt(i) == '1' ? View.VISIBLE : View.GONE, s.getVisibility());
            assertEquals(checked.charAt(i) == '1', s.isChecked());
            // A switch is enabled only while it is unchecked.
            assertEquals(checked.charAt(i) == '0', s.isEnabled());
        }
    }

    @Test
    public void theSchoolsModeDecidesTheSwitchesAndTheClassList() throws Exception {
        // Each entry gives the mode, the switches shown, and the suffix that class labels must end
        // with: for period, "10 - A - Maths - P1" fits; for mn, null skips the label check and no
        // switch is expected to be checked.
        for (String[] m : new String[][]{{"period", "0001", " - P\\d"}, {"fullday", "0010", ""}, {"mn", "1100", null}}) {
            setMode(m[0]);
            AttendanceActivity a = open(m[0]);
            // When the mode fixes the switches, the shown switches are also checked and locked.
            switches(a, m[1], m[2] == null ? "0000" : m[1]);
            Spinner classes = a.findViewById(R.id.classList);
            if (m[2] != null) {
                await(() -> classes.getCount() > 1);
                for (int i = 1; i < classes.getCount(); i++) {
                    String label = ((ClassModalForAttendance) classes.getItemAtPosition(i)).getClass_name();
                    assertTrue(label, label.matches("(9|10) - [AB] - [A-Za-z ]+" + m[2]));
                }
            }
        }
    }

    @Test
    public void aSendWhosePostsFailIsNotReportedAsSuccess() throws Exception {
        AttendanceActivity a = open("all");
        a.findViewById(R.id.txtFullDay).performClick();
        pick(a.findViewById(R.id.classList), 1);
        roster(a);
        // Only the next attendance post is refused, so the send must report the connection message
        // and not success.
        TestSupport.failNext("Mobile_Staff_Make_Student_Attendance", 1);
        shadowOf(a).clickMenuItem(R.id.actionSend);
        await(() -> "Please check your internet connection".equals(dialog()));
    }
}
