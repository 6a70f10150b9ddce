/*
 * Robolectric tests that drive the assessment screens as a user would: the day's descriptive and
 * objective test lists, creating an objective test with a question file, deleting a test, the
 * students' posts with replies and marks, and the screens these open. Small static helpers do the
 * plumbing: open builds and sets up an activity, next reads the intent a click started, tab and
 * row find a fragment's view and a laid-out list row by its text, and choose and press drive popup
 * menus and dialogs. Several of these helpers idle the main looper so that work posted by a click
 * runs before the next check. Many checks pair what the screen shows with rows in the local
 * database, read through TestSupport.count and TestSupport.db.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.TestSupport.await;
import static com.branelix.staff.teacherapp.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.classworkassessment.AssessmentPopulateMultipleImageActivity;
import com.branelix.staff.teacherapp.classworkassessment.AssessmentStudentPostActivity;
import com.branelix.staff.teacherapp.classworkassessment.ObjectiveTestCreateActivity;
import com.branelix.staff.teacherapp.classworkassessment.ShowAssessmentExamActivity;
import com.branelix.staff.teacherapp.classworkassessment.ViewObjectiveTestStudentList;
import com.branelix.staff.teacherapp.correctionpentool.fragment.CorrectionPenToolActivity;
import com.branelix.staff.teacherapp.fragment.DescriptiveTestCreateFragment;
import com.branelix.staff.teacherapp.fragment.ObjectiveTestCreateFragment;
import com.branelix.staff.teacherapp.util.FlatDialog;
import com.github.clans.fab.FloatingActionButton;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import com.branelix.staff.teacherapp.adapter.ClassAssessmentActivityAdapter;
import com.branelix.staff.teacherapp.model.ClassHomeworkActivityModel;
import android.app.DatePickerDialog;
import java.util.Calendar;

/** The descriptive and objective tests of a day, creating and deleting one, the students' posts and replies. */
@RunWith(RobolectricTestRunner.class)
public class AssessmentTest {
    /** The data file's tests of today for 501 (10 - A, Maths). */
    static final String DESCRIPTIVE = "10AMathsTest1", OBJECTIVE = "10AMathsQuiz1";

    /**
     * Runs before each test, so every test starts signed in whatever order the tests run in.
     */
    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /**
     * setup takes the activity through create, start, resume and visible, so its views and first
     * loads have started when this returns; a null intent becomes an empty one for screens opened
     * without extras.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().get();
    }

    /**
     * Takes the oldest intent the activity started and removes it from the shadow's queue, so each
     * call moves on and null means nothing more was started.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Searches the activity's attached fragments and returns the root view of the first one of
     * type c; the AssertionError carries the class name, so a missing tab shows in the failure.
     */
    static View tab(ShowAssessmentExamActivity screen, Class<? extends Fragment> c) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError(c.getSimpleName());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row of the list (laid out) whose view `id` shows `value`, or null. */
    static View row(View screen, int id, String value) {
        // The list is sized here because a RecyclerView creates view holders only during layout;
        // without this pass, findViewHolderForAdapterPosition finds no holder.
        RecyclerView rv = screen.findViewById(R.id.recycler_view);
        // No adapter means the fragment's load has not finished; returning null lets waitRow keep
        // waiting instead of failing.
        if (rv.getAdapter() == null) return null;
        // An exact 720 by 6000 pixel size is tall enough for every row these lists load to get a
        // bound holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 6000);
        // Rows are matched by exact equality of the whole text, and the first match wins.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = rv.findViewHolderForAdapterPosition(i).itemView;
            if (text(r, id).equals(value)) return r;
        }
        return null;
    }

    /**
     * The row is looked up again after the wait, so the caller gets the view from the latest
     * layout pass.
     */
    static View waitRow(View screen, int id, String value) throws Exception {
        await(() -> row(screen, id, value) != null);
        return row(screen, id, value);
    }

    /** Chooses `title` in the androidx PopupMenu that the click on `anchor` shows. */
    static void choose(View anchor, String title) {
        // The click makes the PopupMenu show its window, and the looper must idle first so that
        // window is attached before it is searched.
        anchor.performClick();
        ShadowLooper.idleMainLooper();
        // The popup is the most recently added window, so the last root view is the one searched
        // for its ListView.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = find(windows.get(windows.size() - 1), ListView.class);
        // Each entry whose title equals the requested title is clicked, with its position passed
        // as both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((MenuItem) list.getAdapter().getItem(i)).getTitle().equals(title)) list.performItemClick(null, i, i);
        // Idling again lets the menu's click handler run and show any dialog it opens.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order: returns the view itself if it is a c, otherwise the first
     * match among its descendants, otherwise null.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * Casts the latest dialog to AlertDialog, so callers that may still see another kind of dialog
     * check instanceof before calling this.
     */
    static String dialogMessage() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /**
     * Clicks one button of the latest AlertDialog, such as DialogInterface.BUTTON_POSITIVE, then
     * idles the looper so the button handler's follow-up work runs.
     */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theDaysTestsAreListedAndViewQuestionOpensTheQuestionPdf() throws Exception {
        // With no intent the screen shows today's date, and the rows checked below are today's
        // tests.
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        View descriptive = tab(screen, DescriptiveTestCreateFragment.class), objective = tab(screen, ObjectiveTestCreateFragment.class);
        // The title text joins subject and topic, as "Maths - Linear equations"; the class,
        // question count, mark and post count are read from the same row.
        View test = waitRow(descriptive, R.id.streamtxtTitle, "Maths - Linear equations");
        assertEquals("10 - A", text(test, R.id.classtext));
        assertEquals("Total Question: 4", text(test, R.id.txtTotalQuestion));
        assertEquals("Total Mark: 20", text(test, R.id.txtTotalMarks));
        assertEquals("3 Post(s)", text(test, R.id.streamtxtComment));
        // A descriptive test's question link starts a PDF viewer intent for the file's URL rather
        // than an in-app screen.
        test.findViewById(R.id.txtViewQuestion).performClick();
        Intent pdf = next(screen);
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("https://www.schoolportal.example/files/test_linear_questions.pdf", pdf.getDataString());

        View quiz = waitRow(objective, R.id.streamtxtTitle, "Maths - Triangles");
        assertEquals("Total Question: 10", text(quiz, R.id.txtTotalQuestion));
        assertEquals("2 Post(s)", text(quiz, R.id.streamtxtComment));
        // Objective rows hide the question link, and the descriptive test is absent from the
        // objective tab, so each tab lists only its own type.
        assertEquals(View.GONE, quiz.findViewById(R.id.txtViewQuestion).getVisibility());
        assertNull(row(objective, R.id.streamtxtTitle, "Maths - Linear equations"));
        // The objective test's question count is also stored in ClassActivityMaster as the text
        // '10'.
        assertEquals(1, count("SELECT * FROM ClassActivityMaster WHERE Activity_Id=? AND Activity_Type='Objective' AND TotalQuestion='10'", OBJECTIVE));
    }

    @Test
    public void anEmptyDayListsNoTests() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        View descriptive = tab(screen, DescriptiveTestCreateFragment.class);
        // Both tabs are waited on first, so their loads of today have finished before the date
        // changes.
        waitRow(tab(screen, ObjectiveTestCreateFragment.class), R.id.streamtxtTitle, "Maths - Triangles");
        waitRow(descriptive, R.id.streamtxtTitle, "Maths - Linear equations");
        // The forward arrow moves the descriptive tab to the next day, 86400000 ms after now, and
        // reloads the list for that day.
        descriptive.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        // startsWith is used because the label may hold more text after the dd-MM-yyyy date.
        assertTrue(text(descriptive, R.id.timetable_date_textview).startsWith(
                new SimpleDateFormat("dd-MM-yyyy").format(new Date(System.currentTimeMillis() + 86400000L))));
        RecyclerView list = descriptive.findViewById(R.id.recycler_view);
        await(() -> list.getAdapter().getItemCount() == 0);
        // With an empty day the local table holds no rows either, so loading a day replaces the
        // stored tests rather than adding to them.
        assertEquals(0, count("SELECT * FROM ClassActivityMaster"));
    }

    @Test
    public void aCreatedTestWithItsQuestionFileIsListedAndCanBeDeleted() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        // The floating action button sits inside the menu_yellow view, so find searches below it
        // for the first FloatingActionButton.
        find(tab(screen, ObjectiveTestCreateFragment.class).findViewById(R.id.menu_yellow), FloatingActionButton.class).performClick();
        Intent intent = next(screen);
        assertEquals(ObjectiveTestCreateActivity.class.getName(), intent.getComponent().getClassName());
        ObjectiveTestCreateActivity create = open(ObjectiveTestCreateActivity.class, intent);
        MaterialSpinner classes = create.findViewById(R.id.classList);
        // The class names load in the background; the wait ends once the spinner holds the "10 - A
        // - Maths" entry.
        await(() -> classes.getItems() != null && classes.getItems().contains("10 - A - Maths"));
        // The drop-down list leaves out the item currently shown, which is the first one, so a
        // class at index 3 of getItems is position 2 of the list.
        classes.getListView().performItemClick(null, classes.getItems().indexOf("10 - A - Maths") - 1, 0);
        ((EditText) create.findViewById(R.id.txtTopic)).setText("Angles");
        ((EditText) create.findViewById(R.id.txtPoints)).setText("10");
        ((EditText) create.findViewById(R.id.txtQuestions)).setText("5");
        ((EditText) create.findViewById(R.id.txtDueDate)).setText("20-07-2030");
        ((EditText) create.findViewById(R.id.txtDueTime)).setText("10:00:00");
        // Attach starts a file chooser, and that request is answered by the receiveResult call
        // below.
        create.findViewById(R.id.btnAttach).performClick();
        // The question file starts with a PDF header and is read back after the upload to compare
        // its bytes.
        File question = new File(create.getCacheDir(), "angles.pdf");
        try (FileOutputStream out = new FileOutputStream(question)) {
            out.write("%PDF-1.4 angles".getBytes());
        }
        // receiveResult needs the request intent, taken by next, to match its request code; the
        // data URI points at the file just written.
        shadowOf(create).receiveResult(next(create), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(question)));
        create.findViewById(R.id.btnUpload).performClick();
        // The instanceof check comes first because dialogMessage casts, and the latest dialog may
        // not be an AlertDialog yet.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals("File has been uploaded successfully."));
        press(DialogInterface.BUTTON_POSITIVE);
        intent = next(create);
        // Confirming sends the user back to the list screen with tab 1, the objective tab, and
        // that intent is used to reopen the screen below.
        assertEquals(1, intent.getIntExtra("tab", 0));

        screen = open(ShowAssessmentExamActivity.class, intent);
        View objective = tab(screen, ObjectiveTestCreateFragment.class);
        // The new test is listed with its own question count, 5, and zero posts.
        View test = waitRow(objective, R.id.streamtxtTitle, "Maths - Angles");
        assertEquals("Total Question: 5", text(test, R.id.txtTotalQuestion));
        assertEquals("0 Post(s)", text(test, R.id.streamtxtComment));
        // The download URL is waited on because it can be stored after the row is already shown.
        await(() -> count("SELECT * FROM ClassActivityMaster WHERE Activity_Topic='Angles' AND Activity_Type='Objective' AND DownloadUrl<>''") > 0);
        // The cursor and stream close in reverse order; the stream opens the stored URL and must
        // return exactly the bytes written, which shows the upload carried the file's content.
        try (Cursor c = TestSupport.db().rawQuery("SELECT DownloadUrl FROM ClassActivityMaster WHERE Activity_Topic='Angles' AND Activity_Type='Objective'", null);
             InputStream in = c.moveToFirst() ? new URL(c.getString(0)).openStream() : null) {
            assertEquals("%PDF-1.4 angles", new String(in.readAllBytes()));
        }

        // Delete sits in the popup menu of the row's btnNext button.
        choose(test.findViewById(R.id.btnNext), "Delete");
        assertEquals("Do you want to delete this activity?.", dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The confirmation message is waited on because the delete finishes after the click
        // returns.
        await(() -> dialogMessage().equals("Successfully Deleted.."));
        // The deleted row leaves the open list while the other objective test stays.
        assertNull(row(objective, R.id.streamtxtTitle, "Maths - Angles"));
        assertNotNull(row(objective, R.id.streamtxtTitle, "Maths - Triangles"));
        // Reopening with the same intent reloads the list from scratch, so the delete is shown to
        // persist beyond the open screen's adapter.
        screen = open(ShowAssessmentExamActivity.class, intent);
        View reopened = tab(screen, ObjectiveTestCreateFragment.class);
        waitRow(reopened, R.id.streamtxtTitle, "Maths - Triangles");
        assertNull(row(reopened, R.id.streamtxtTitle, "Maths - Angles"));
    }

    /** The descriptive test's posts, opened from its post count in the list. */
    static AssessmentStudentPostActivity posts() throws Exception {
        // The descriptive row's post count, "3 Post(s)", is the link to the students' posts.
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        waitRow(tab(screen, DescriptiveTestCreateFragment.class), R.id.streamtxtTitle, "Maths - Linear equations").findViewById(R.id.streamtxtComment).performClick();
        Intent intent = next(screen);
        assertEquals(AssessmentStudentPostActivity.class.getName(), intent.getComponent().getClassName());
        return open(AssessmentStudentPostActivity.class, intent);
    }

    @Test
    public void aDescriptiveTestsAnswersAreListedAndRepliesWithAndWithoutAMarkAreSent() throws Exception {
        AssessmentStudentPostActivity posts = posts();
        View root = posts.findViewById(android.R.id.content);
        // Student names carry a tab and the roll number, as in "\t1"; the description shows the
        // student's post text until a reply replaces it.
        View arun = waitRow(root, R.id.createClassName, "Arun Prakash\t1");
        assertEquals("My answer sheet", text(arun, R.id.createDescription));
        assertEquals("10 - A - Maths", text(root, R.id.className));
        assertEquals("Linear equations", text(root, R.id.txtCommentsTopic));

        // Each entry holds the student's row name, the reply text and the mark; the second entry's
        // mark is empty, so a reply without a mark is sent.
        for (String[] reply : new String[][]{{"Farhan Ali\t3", "Good, show each step", "18"}, {"Divya Shankar\t2", "Page 2 is unclear", ""}}) {
            View student = row(root, R.id.createClassName, reply[0]);
            choose(student.findViewById(R.id.btnPost), "Reply Post");
            // Reply Post opens a FlatDialog whose first field takes the reply and whose second
            // field takes the mark.
            FlatDialog dialog = (FlatDialog) ShadowDialog.getLatestDialog();
            dialog.setFirstTextField(reply[1]).setSecondTextField(reply[2]);
            clickText(dialog, "Submit");
            await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals("Successfully Posted."));
            press(DialogInterface.BUTTON_POSITIVE);
            // After the success dialog, the same row view shows the reply and the mark, so the
            // list is updated in place.
            assertEquals(reply[1], text(student, R.id.createDescription));
            assertEquals(reply[2], text(student, R.id.txtMark));
        }
        // A reply without a mark is stored with points as the empty string for student 1002, the
        // student at roll 2.
        assertEquals(1, count("SELECT * FROM ClassActivityReplyPostLogs WHERE activity_id=? AND student_id='1002' AND points=''", DESCRIPTIVE));

        // A second visit loads the replies back from the server, matched this time by their reply
        // text.
        AssessmentStudentPostActivity again = posts();
        View root2 = again.findViewById(android.R.id.content);
        assertEquals("18", text(waitRow(root2, R.id.createDescription, "Good, show each step"), R.id.txtMark));
        assertEquals("", text(waitRow(root2, R.id.createDescription, "Page 2 is unclear"), R.id.txtMark));
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches views whose text contains the label,
     * ignoring case, and the first such view in the dialog's window is clicked.
     */
    static void clickText(Dialog dialog, String label) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageAnswersOpenTheirPagesAndPdfAnswersThePenToolWhichReturnsToTheList() throws Exception {
        AssessmentStudentPostActivity posts = posts();
        View root = posts.findViewById(android.R.id.content);
        // The roll 2 student's answer is a set of images, so the row's button opens the image
        // pager.
        waitRow(root, R.id.createClassName, "Divya Shankar\t2").findViewById(R.id.btnNext).performClick();
        Intent intent = next(posts);
        // The extra joins the test type, test id and student id with "~".
        assertEquals("Descriptive~" + DESCRIPTIVE + "~1002", intent.getStringExtra("postactivitydetails"));
        AssessmentPopulateMultipleImageActivity images = open(AssessmentPopulateMultipleImageActivity.class, intent);
        assertEquals(2, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());
        images.findViewById(R.id.icon_close).performClick();
        // Closing the pager goes back with only the type and test id joined by "~", without the
        // student.
        assertEquals("Descriptive~" + DESCRIPTIVE, next(images).getStringExtra("activityid"));

        // The roll 1 student's answer is a PDF, so the same button opens the pen tool instead.
        row(root, R.id.createClassName, "Arun Prakash\t1").findViewById(R.id.btnNext).performClick();
        intent = next(posts);
        assertEquals(CorrectionPenToolActivity.class.getName(), intent.getComponent().getClassName());
        // The pen tool's classValue extends the same "~" list with the answer file's URL and the
        // name of the screen that opened it, Assessment.
        assertEquals("Descriptive~" + DESCRIPTIVE + "~1001~https://www.schoolportal.example/files/test_1001_answers.pdf~Assessment", intent.getStringExtra("classValue"));
        // Only the pen tool's way back is checked here: its download and PdfRenderer pages are held back.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        CorrectionPenToolActivity pen = open(CorrectionPenToolActivity.class, intent);
        // The toolbar's navigation ImageButton is the pen tool's way back.
        find(pen.<Toolbar>findViewById(R.id.my_toolbar), ImageButton.class).performClick();
        // The executor is restored before the post list opens again, so that screen's own loads
        // run.
        ShadowPausedAsyncTask.reset();
        // The pen tool starts the post list again, and the intent it sends is enough to reload the
        // roll 1 row.
        AssessmentStudentPostActivity back = open(AssessmentStudentPostActivity.class, next(pen));
        waitRow(back.findViewById(android.R.id.content), R.id.createClassName, "Arun Prakash\t1");
    }

    @Test
    public void anObjectiveTestsPostsShowEachStudentsPoints() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        // For an objective test, the post count opens a plain list of each student's points
        // instead of post rows.
        waitRow(tab(screen, ObjectiveTestCreateFragment.class), R.id.streamtxtTitle, "Maths - Triangles").findViewById(R.id.streamtxtComment).performClick();
        ViewObjectiveTestStudentList results = open(ViewObjectiveTestStudentList.class, next(screen));
        ListView list = results.findViewById(R.id.list_view);
        await(() -> list.getAdapter() != null);
        assertEquals("10 - A - Maths", text(results.findViewById(android.R.id.content), R.id.className));
        assertEquals(2, list.getAdapter().getCount());
        // Each list item is a map with "name" and "post" keys; post begins with the points, as in
        // "Points: 8 ", and more text follows.
        Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(0), second = (Map<?, ?>) list.getAdapter().getItem(1);
        assertEquals("Arun Prakash\t1", first.get("name"));
        assertTrue(first.get("post").toString().startsWith("Points: 8 "));
        assertEquals("Farhan Ali\t3", second.get("name"));
        assertTrue(second.get("post").toString().startsWith("Points: 9 "));
    }

    @Test
    public void aRefusedDeleteOrReplyIsReportedAndTheTestIsKept() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        View descriptive = tab(screen, DescriptiveTestCreateFragment.class);
        // failNext is given the delete call's name and the count 1, so that one delete request is
        // refused.
        TestSupport.failNext("Mobile_Staff_Delete_ActivityByAssessment", 1);
        choose(waitRow(descriptive, R.id.streamtxtTitle, "Maths - Linear equations").findViewById(R.id.btnNext), "Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        // A refused request shows the connection message instead of the success text.
        await(() -> dialogMessage().equals("Please check your internet connection"));
        assertNotNull(row(descriptive, R.id.streamtxtTitle, "Maths - Linear equations"));
        // The test is kept both in the list and in ClassActivityMaster.
        assertEquals(1, count("SELECT * FROM ClassActivityMaster WHERE Activity_Id=?", DESCRIPTIVE));

        View root = posts().findViewById(android.R.id.content);
        choose(waitRow(root, R.id.createClassName, "Farhan Ali\t3").findViewById(R.id.btnPost), "Reply Post");
        FlatDialog dialog = (FlatDialog) ShadowDialog.getLatestDialog();
        dialog.setFirstTextField("Good").setSecondTextField("15");
        // The failure is armed after the fields are filled and just before Submit, so only the
        // reply request is refused.
        TestSupport.failNext("Mobile_Staff_Insert_StaffReplyStudentActivityPost", 1);
        clickText(dialog, "Submit");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && dialogMessage().equals("Please check your internet connection"));
    }

    @Test
    public void aRecycledRowOfATestWithoutAQuestionFileOpensNoOtherTestsFile() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        View descriptive = tab(screen, DescriptiveTestCreateFragment.class);
        View test = waitRow(descriptive, R.id.streamtxtTitle, "Maths - Linear equations");
        // The row's view is bound to a test without a question file, as when the list scrolls.
        ClassHomeworkActivityModel noFile = new ClassHomeworkActivityModel("10AMathsTest2", "Fractions", "", "", "", "", "Descriptive",
                "10", "0", "10", "A", "Maths", "", "2", "101", "10");
        // The holder of the row already on screen is reused, so the click below can depend only on
        // what the new bind set.
        RecyclerView list = descriptive.findViewById(R.id.recycler_view);
        // A fresh adapter over the one model binds position 0 into that holder, just as a recycled
        // row would be rebound.
        new ClassAssessmentActivityAdapter(screen, new ArrayList<>(List.of(noFile)), "Descriptive")
                .onBindViewHolder((ClassAssessmentActivityAdapter.MyViewHolder) list.getChildViewHolder(test), 0);
        // The new title shows that the rebinding took hold.
        assertEquals("Maths - Fractions", text(test, R.id.streamtxtTitle));
        // Earlier intents are drained, so the check below sees only what the question click
        // starts.
        while (next(screen) != null) { }
        test.findViewById(R.id.txtViewQuestion).performClick();
        // The rebound row starts nothing, so no link is left over from the earlier test's file.
        assertNull(next(screen));
    }

    @Test
    public void theDayArrowsStepFromAPickedDate() throws Exception {
        ShowAssessmentExamActivity screen = open(ShowAssessmentExamActivity.class, null);
        SimpleDateFormat days = new SimpleDateFormat("dd-MM-yyyy");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Map.of gives no fixed order, and each tab is checked on its own, so the order of the
        // loop does not matter.
        Map<Class<? extends Fragment>, String> today = Map.of(DescriptiveTestCreateFragment.class, "Maths - Linear equations",
                ObjectiveTestCreateFragment.class, "Maths - Triangles");
        for (Map.Entry<Class<? extends Fragment>, String> e : today.entrySet()) {
            View fragment = tab(screen, e.getKey());
            waitRow(fragment, R.id.streamtxtTitle, e.getValue());
            // Clicking the date label opens a DatePickerDialog, which is set here to yesterday.
            fragment.findViewById(R.id.timetable_date_textview).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling lets the picker's listener run, so the label and the list follow the picked
            // day.
            ShadowLooper.idleMainLooper();
            assertTrue(text(fragment, R.id.timetable_date_textview).startsWith(days.format(yesterday.getTime())));
            // Forward from the picked day shows the day after it: today, with its test.
            fragment.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
            assertTrue(text(fragment, R.id.timetable_date_textview).startsWith(days.format(new Date())));
            // Today's test row comes back, so the list reloads for the day it moved to and not
            // only the label.
            waitRow(fragment, R.id.streamtxtTitle, e.getValue());
        }
    }
}
