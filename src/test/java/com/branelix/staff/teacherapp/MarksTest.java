/*
 * Robolectric tests that drive MarksActivity through its subject spinner and then its exam-type
 * spinner, type marks into the list rows, and check the rows, the Marks_Details_New table, dialogs
 * and toasts. open() waits until subjects have loaded, and marks() then picks 10-A Maths and an
 * exam and forces a layout so the rows exist. row() turns a laid-out row into one comparable
 * string. Every test signs in first, because the activity loads its subjects only after that.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.branelix.staff.teacherapp.adapter.CustomMarksStudentListAdapter;
import com.branelix.staff.teacherapp.model.StudentMarkListModel;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MarksTest {
    /**
     * Subject entries join class, section and subject with tabs, so this must match the spinner
     * item exactly, as the first test's list assertion shows.
     */
    private static final String MATHS_10A = "10\tA\tMaths";

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /** Taps an entry of a MaterialSpinner's drop-down (which leaves out the selected entry). */
    private static void pick(MaterialSpinner s, String item) {
        // Entries after the selected index shift up by one in the drop-down. For example, with
        // "Select Subject" (index 0) selected, picking MATHS_10A at index 2 taps position 1.
        int i = s.getItems().indexOf(item), p = i > s.getSelectedIndex() ? i - 1 : i;
        s.getListView().performItemClick(null, p, p);
    }

    private static String dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when no alert is showing, so await loops can poll until the expected
        // message appears.
        return d instanceof AlertDialog && d.isShowing() ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
    }

    /** MarksActivity with its subjects loaded. */
    private static MarksActivity open() throws Exception {
        MarksActivity a = Robolectric.buildActivity(MarksActivity.class).setup().get();
        MaterialSpinner subjects = a.findViewById(R.id.classList);
        // More than one item is needed because "Select Subject" is always the first entry; a
        // single item means the load has not finished.
        await(() -> subjects.getItems() != null && subjects.getItems().size() > 1);
        return a;
    }

    /** Picks 10-A Maths, then the exam type, and lays the screen out: the list's rows. */
    private static ListView marks(MarksActivity a, String exam) throws Exception {
        MaterialSpinner subjects = a.findViewById(R.id.classList), exams = a.findViewById(R.id.examList);
        // Picks only while the placeholder is selected, so a second call on the same activity
        // keeps the subject. Picking the already selected entry would tap a different row, because
        // the drop-down leaves it out.
        if (subjects.getSelectedIndex() == 0) pick(subjects, MATHS_10A);
        await(() -> exams.getItems() != null && exams.getItems().contains(exam));
        pick(exams, exam);
        ListView list = a.findViewById(R.id.recycler_view);
        // 10-A Maths has three students in the test data, so a count of 3 means the list for the
        // chosen exam has been filled.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View root = a.getWindow().getDecorView();
        // A ListView creates its child rows only during layout. Without an explicit measure and
        // layout, getChildCount stays 0 and getChildAt has nothing to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1600);
        assertEquals("every student's row is shown", 3, list.getChildCount());
        return list;
    }

    /** Name, then each shown field as label=value (internal, external, practical, total). */
    private static String row(ListView list, int i) {
        View r = list.getChildAt(i);
        StringBuilder b = new StringBuilder(((TextView) r.findViewById(R.id.txtStudentNameMark)).getText());
        int[][] ids = {{R.id.viewInternalMark, R.id.txtInternalMark}, {R.id.viewExternalMark, R.id.txtExternalMark},
                {R.id.viewPracticalMark, R.id.txtPracticalMark}, {R.id.viewTotalMark, R.id.txtTotalMark}};
        // Only visible value fields are added, so a hidden field drops out of the string. With all
        // four fields visible, the result is the name followed by four label=value pairs.
        for (int[] f : ids)
            if (r.findViewById(f[1]).getVisibility() == View.VISIBLE)
                b.append(" ").append(((TextView) r.findViewById(f[0])).getText()).append("=").append(((TextView) r.findViewById(f[1])).getText());
        return b.toString();
    }

    /**
     * Writes into the row's own view so that any text listeners on it run, as a user's typing
     * would.
     */
    private static void type(ListView list, int i, int id, String text) {
        ((TextView) list.getChildAt(i).findViewById(id)).setText(text);
    }

    /**
     * Covers the full round: enter marks, total them, mark an absentee, upload, reload online,
     * then reload offline.
     */
    @Test
    public void marksAreEnteredUploadedAndShownAgainAbsentAsA() throws Exception {
        MarksActivity a = open();
        assertEquals(List.of("Select Subject", "9\tA\tScience", MATHS_10A, "10\tA\tSpoken English", "10\tB\tMaths"),
                ((MaterialSpinner) a.findViewById(R.id.classList)).getItems());
        ListView list = marks(a, "Annual");
        // A new row has empty values, and its labels carry the maximum for each part.
        assertEquals("Arun Prakash(1) Internal/20= Theory/60= Practical/20= Total/100=", row(list, 0));

        type(list, 0, R.id.txtInternalMark, "18");
        type(list, 0, R.id.txtExternalMark, "50");
        type(list, 0, R.id.txtPracticalMark, "15");
        type(list, 1, R.id.txtInternalMark, "10");
        type(list, 1, R.id.txtExternalMark, "A");
        type(list, 1, R.id.txtPracticalMark, "12");
        // 18 + 50 + 15 = 83, shown as "83.0".
        assertEquals("Arun Prakash(1) Internal/20=18 Theory/60=50 Practical/20=15 Total/100=83.0", row(list, 0));
        // A single "A" in any part makes the total "A" as well.
        assertEquals("Divya Shankar(2) Internal/20=10 Theory/60=A Practical/20=12 Total/100=A", row(list, 1));
        // Typed marks are stored at once, before any upload. Student 1002 is the second row.
        try (Cursor c = TestSupport.db().rawQuery("SELECT TotalMarks, InternalMarks, ExternalMarks, PracticalMarks FROM Marks_Details_New WHERE Student_Id=1002", null)) {
            c.moveToFirst();
            // The stored row keeps "A" both in the total and in the external column.
            assertEquals("A 10 A 12", c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3));
        }
        // The done menu item uploads the stored marks. Success is shown as a dialog, so the test
        // waits for it.
        shadowOf(a).clickMenuItem(R.id.actionDone);
        await(() -> "Successfully Updated!!".equals(dialog()));

        // The next load comes from the stand-in, which keeps absent as "999.00".
        list = marks(open(), "Annual");
        // Divya's total is "A" again, so a loaded "999.00" is shown as absent.
        assertEquals("Arun Prakash(1) Internal/20=18 Theory/60=50 Practical/20=15 Total/100=83.0", row(list, 0));
        assertEquals("Divya Shankar(2) Internal/20=10 Theory/60=A Practical/20=12 Total/100=A", row(list, 1));
        // Farhan was never typed into, so his row stays empty after the upload.
        assertEquals("Farhan Ali(3) Internal/20= Theory/60= Practical/20= Total/100=", row(list, 2));

        // Offline, the stored marks are shown.
        MarksActivity offline = open();
        marks(offline, "Annual");
        // The network is removed only after an online load, so the next load has to come from the
        // stored rows.
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Going back to the placeholder exam first makes picking "Annual" again start a fresh
        // load.
        pick(offline.findViewById(R.id.examList), "Select ExamType");
        list = marks(offline, "Annual");
        assertEquals("Divya Shankar(2) Internal/20=10 Theory/60=A Practical/20=12 Total/100=A", row(list, 1));
    }

    /**
     * Done is refused with no exam chosen and again after the subject goes back to the
     * placeholder; back asks before leaving.
     */
    @Test
    public void doneWithoutAnExamTypeAndThePlaceholderSubjectAreRefusedAndBackAsksFirst() throws Exception {
        MarksActivity a = open();
        MaterialSpinner subjects = a.findViewById(R.id.classList), exams = a.findViewById(R.id.examList);
        pick(subjects, MATHS_10A);
        // The exam list has loaded but nothing is picked, so done must refuse.
        await(() -> exams.getItems() != null && exams.getItems().size() > 1);
        shadowOf(a).clickMenuItem(R.id.actionDone);
        assertEquals("Examtype and Section and Subject should not be empty!!", dialog());

        marks(a, "Unit Test 1");
        // Choosing the placeholder subject after a list has loaded is refused with a toast.
        pick(subjects, "Select Subject");
        assertEquals("Subject Should not be Empty", ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.actionDone);
        assertEquals("Examtype and Section and Subject should not be empty!!", dialog());

        // Back asks before leaving; No stays on the screen.
        ShadowDialog.getLatestDialog().dismiss();
        // Back is dispatched as a down and an up event, as a real key press is.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("If you leave before saving, your changes will be lost.", dialog());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button dismisses the dialog and keeps the activity open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void anUploadWhosePostsFailIsNotReportedAsSuccess() throws Exception {
        MarksActivity a = open();
        marks(a, "Annual");
        // Makes the next Mobile_Staff_MakeMark request fail. The upload must then report a
        // connection problem instead of the success dialog.
        TestSupport.failNext("Mobile_Staff_MakeMark", 1);
        shadowOf(a).clickMenuItem(R.id.actionDone);
        await(() -> "Please check your internet connection".equals(dialog()));
    }

    /**
     * A row made again from the adapter must show marks typed earlier and work out the total from
     * them.
     */
    @Test
    public void typedMarksAreShownAndTotalledWhenTheRowIsMadeAgain() throws Exception {
        MarksActivity a = open();
        ListView list = marks(a, "Annual");
        type(list, 0, R.id.txtInternalMark, "18");
        type(list, 0, R.id.txtExternalMark, "50");
        // The list makes a row again when it scrolls back into view.
        View again = list.getAdapter().getView(0, null, list);
        ((TextView) again.findViewById(R.id.txtPracticalMark)).setText("15");
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.txtInternalMark, R.id.txtExternalMark, R.id.txtPracticalMark, R.id.txtTotalMark})
            shown.append(((TextView) again.findViewById(id)).getText()).append(" ");
        // Two marks typed on the old row plus 15 on the new one give 18 + 50 + 15 = 83.0.
        assertEquals("18 50 15 83.0 ", shown.toString());
        try (Cursor c = TestSupport.db().rawQuery("SELECT TotalMarks FROM Marks_Details_New WHERE Student_Id=1001", null)) {
            c.moveToFirst();
            // The total is stored as soon as the third mark is typed on the remade row.
            assertEquals("83.0", c.getString(0));
        }

        // The one-mark list keeps a typed mark the same way.
        ArrayList<StudentMarkListModel> one = new ArrayList<>(List.of(new StudentMarkListModel(1001, "1", "Arun Prakash", "", 0, 0, "50")));
        CustomMarksStudentListAdapter marks = new CustomMarksStudentListAdapter(one, a);
        ((TextView) marks.getView(0, null, list).findViewById(R.id.txtMarks)).setText("42");
        // A second getView inflates another new row, so "42" must have been kept in the model.
        assertEquals("42", ((TextView) marks.getView(0, null, list).findViewById(R.id.txtMarks)).getText().toString());
    }
}
