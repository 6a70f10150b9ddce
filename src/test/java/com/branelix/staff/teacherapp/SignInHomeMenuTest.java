/*
 * Robolectric tests of signing in against the local school server, of home and menu navigation,
 * and of the error screen. loginWith types a school code and staff id into LoginActivity, after
 * WelcomeActivity has created the app's tables. started reads which activity was launched next.
 * Stored results are checked with SQL through TestSupport, and background server replies are
 * waited for with TestSupport.await.
 */
package com.branelix.staff.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.classworkassessment.ShowAssessmentExamActivity;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveMenuActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationSendMenuActivity;
import com.branelix.staff.teacherapp.notesactivity.NotesSubjectList;
import com.branelix.staff.teacherapp.quiz.QuizSubjectList;
import com.branelix.staff.teacherapp.videolearning.VideoSubjectList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInHomeMenuTest {

    /**
     * Each call takes one intent off the activity's queue of started intents, so back-to-back
     * calls see back-to-back starts; it returns null when nothing was started.
     */
    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * The server is polled first, because the login click makes a real network call.
     */
    private static LoginActivity loginWith(String school, String staff) throws Exception {
        TestSupport.waitForServer();
        // Building WelcomeActivity first creates the database tables that LoginActivity writes
        // into.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtSchoolCode)).setText(school);
        ((EditText) login.findViewById(R.id.edtStaffId)).setText(staff);
        // The click only starts the request; its reply arrives on another thread, so callers wait
        // before checking its effects.
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void signInStoresTheTeacherAndHerClassesThenOpensHome() throws Exception {
        LoginActivity login = loginWith(TestSupport.SCHOOL, TestSupport.STAFF);
        // The registration row appears only after the server reply has been handled on the main
        // looper, so the test polls instead of checking once.
        TestSupport.await(() -> TestSupport.count("SELECT * FROM Registration_Details_New") > 0);
        try (Cursor c = TestSupport.db().rawQuery("SELECT StaffId, Schoolcode, Schoolname, Name FROM Registration_Details_New", null)) {
            // A single sign-in stores exactly one registration row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("501", c.getString(0));
            assertEquals("GVS001", c.getString(1));
            assertEquals("Green Valley School", c.getString(2));
            assertEquals("Anitha Raman", c.getString(3));
        }
        // The teacher's class rows, here for section 101, are stored as part of the same sign-in.
        assertTrue(TestSupport.count("SELECT * FROM Class_Teacher_Details WHERE section_id = 101") > 0);
        // Home is only launched after the login screen has finished, so the test waits for that
        // first.
        TestSupport.await(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), started(login));
    }

    @Test
    public void emptyFieldsAndAnUnknownStaffIdAreRefused() throws Exception {
        LoginActivity empty = loginWith(TestSupport.SCHOOL, "");
        // Checked without waiting: empty fields are refused before any server call.
        assertEquals("School Code and Staff Id should not be empty", ShadowToast.getTextOfLatestToast());

        LoginActivity unknown = loginWith(TestSupport.SCHOOL, "NOBODY");
        // An unknown id needs the server's reply, so the test waits for the toast.
        TestSupport.await(() -> "Invalid school code or staff id".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in stores no registration row.
        assertEquals(0, TestSupport.count("SELECT * FROM Registration_Details_New"));
        assertFalse(unknown.isFinishing());
        // A refused sign-in opens no screen.
        assertEquals(null, started(unknown));
        assertFalse(empty.isFinishing());
    }

    @Test
    public void homeOpensTheMenuAndEachTileOpensItsScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btnMenu).performClick();
        // started consumes this intent, so the next assert sees only the About Us start.
        assertEquals(MenuActivity.class.getName(), started(home));
        home.findViewById(R.id.btnAboutUs).performClick();
        assertEquals(AboutUsActivity.class.getName(), started(home));

        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        RecyclerView grid = menu.findViewById(R.id.recycler_view);
        // The grid is measured and laid out by hand at 720 × 4000 so that all twelve tiles get
        // view holders. Without that, findViewHolderForAdapterPosition returns null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        // Listed in adapter order: tile i must open expected[i].
        Class<?>[] expected = {ProfileActivity.class, QuizSubjectList.class, VideoSubjectList.class, NotesSubjectList.class,
                AttendanceActivity.class, SpecialClassAttendanceActivity.class, NewHomeWorkRoom.class,
                ShowAssessmentExamActivity.class, MarksActivity.class, StaffTimeTableNew.class,
                GeneralNotificationSendMenuActivity.class, GeneralNotificationReceiveMenuActivity.class};
        assertEquals(expected.length, grid.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            // Each click queues one intent, which started consumes before the next tile is
            // clicked.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(expected[i].getName(), started(menu));
        }
        // Back from the menu starts MainActivity again rather than only closing the menu.
        menu.onBackPressed();
        assertEquals(MainActivity.class.getName(), started(menu));
    }

    @Test
    public void anUncaughtErrorOpensTheErrorScreenWhichRestartsTheApp() {
        // Calls the installed default handler directly with a fake crash, so no thread actually
        // dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("Disk full"));
        // The error screen is started from the application context, so its intent is read from the
        // application's shadow rather than from an activity.
        Intent error = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AnotherActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Disk full", error.getStringExtra("error"));

        // Built with the crash intent so that its "error" extra reaches the screen, which shows it
        // in a dialog.
        AnotherActivity screen = Robolectric.buildActivity(AnotherActivity.class, error).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disk full", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click before checking which screen was started.
        ShadowLooper.idleMainLooper();
        assertEquals(WelcomeActivity.class.getName(), started(screen));
        assertTrue(screen.isFinishing());
    }
}
