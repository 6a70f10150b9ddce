/*
 * Exercises the homework room and a class's screens: the class list, the stream, assignment and
 * history tabs, forms for homework and assignments, picked images and PDFs, students' posts, image
 * slides and replies. Requests that fail once are set through TestSupport. Several static helpers
 * are shared with other tests: open builds an activity (checking that an intent targets it),
 * started consumes the next started intent, and rows lays a RecyclerView out at a fixed size and
 * returns its bound rows. row and find locate a row by a view's text, popup clicks a popup menu
 * item by title, and answer waits for an alert with a given message and presses its positive
 * button. Each test runs after a sign-in, and most walk one flow from screen to screen by taking
 * each started intent.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.TestSupport.await;
import static com.branelix.staff.teacherapp.TestSupport.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkAssignmentActivity;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkShareTextActivity;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkStudentPostActivity;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivity;
import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivityForHomeworkHistory;
import com.branelix.staff.teacherapp.classworkhomework.ShowClassworkActivity;
import com.branelix.staff.teacherapp.classworkhomework.SliderImageZoomActivity;
import com.branelix.staff.teacherapp.correctionpentool.fragment.CorrectionPenToolActivity;
import com.branelix.staff.teacherapp.fragment.ClassAssignmentStreamFragment;
import com.branelix.staff.teacherapp.fragment.ClassHomeworkHistoryFragment;
import com.branelix.staff.teacherapp.fragment.ClassHomeworkStreamFragment;
import com.branelix.staff.teacherapp.imagepicker.ImagesActivity;
import com.branelix.staff.teacherapp.util.FlatDialog;
import com.github.clans.fab.FloatingActionButton;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import android.app.DatePickerDialog;

/** Homework room, creating homework and assignments, students' posts and replies (data: 10-A Maths of 501). */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {
    /**
     * The class value passed as the classValue extra; the room test expects the same string back
     * from the Maths row.
     */
    static final String CLASS = "101~1~Maths~A~10~10";
    /**
     * Prefix of the URLs under which the served homework and post files are expected.
     */
    static final String FILES = "https://www.schoolportal.example/files/";

    @Before
    public void signIn() throws Exception {
        TestSupport.signIn();
    }

    /**
     * Today plus offset days in dd-MM-yyyy in the default zone. Calendar.add rolls over month
     * ends, so day(1) on the 31st of a month gives the 1st of the next month.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    static <T extends Activity> T open(Class<T> c, String key, String value) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value)).setup().get();
    }

    /**
     * Asserting the target class first makes a wrong screen fail here rather than at a later,
     * unclear step.
     */
    static <T extends Activity> T open(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Each call consumes one intent from the shadow's queue and returns null when none is left.
     */
    static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns the view of the first attached fragment of that class, or throws when none exists.
     */
    static View tab(ShowClassworkActivity a, Class<? extends Fragment> c) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        throw new AssertionError("no " + c);
    }

    static RecyclerView page(ShowClassworkActivity a, Class<? extends Fragment> c) {
        return tab(a, c).findViewById(R.id.recycler_view);
    }

    /** The rows of a list, laid out. */
    static List<View> rows(RecyclerView rv) {
        // Measured and laid out at exactly 720 × 6000 px, so every row of a short list is bound.
        // If a list did not fit, findViewHolderForAdapterPosition would return null, and the line
        // below would throw. A list without an adapter gives an empty list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 6000);
        List<View> l = new ArrayList<>();
        for (int i = 0; rv.getAdapter() != null && i < rv.getAdapter().getItemCount(); i++) l.add(rv.findViewHolderForAdapterPosition(i).itemView);
        return l;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row whose view id shows the text, waiting for it to be listed. */
    static View row(RecyclerView rv, int id, String text) throws InterruptedException {
        // The lambda can only report whether the row exists, so the row is looked up once more
        // after the wait.
        await(() -> find(rv, id, text) != null);
        return find(rv, id, text);
    }

    static View find(RecyclerView rv, int id, String text) {
        // Compares the whole text, so a partial match is not found; null is how tests assert that
        // a row has gone.
        for (View r : rows(rv)) if (text(r, id).equals(text)) return r;
        return null;
    }

    /** Clicks an item of the popup menu on screen. */
    static void popup(String title) {
        // Takes the first ListView inside the newest popup window and clicks every item whose
        // title equals the given one. Nothing is clicked if no item matches.
        ListView list = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first ListView; null when the tree has none.
     */
    static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    /** Waits for the dialog with this message and presses its first button. */
    static void answer(String message) throws InterruptedException {
        // A dialog matches only while it is showing and its message equals the text.
        // String.valueOf makes a missing message compare as the word null.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The toast is read right after the menu click, so the form's checks must run synchronously.
     */
    static void send(Activity a, String toast) {
        shadowOf(a).clickMenuItem(R.id.actionSend);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void set(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    static int icon(View row, int id) {
        // Compares icons by the drawable resource they were created from, not by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the class's tabs from its screen's FAB (Assignment tab): the assignment form. */
    static ClassHomeworkAssignmentActivity assignmentForm(String classValue) {
        // Clicks every FloatingActionButton child of the FAB menu; open then asserts that the
        // started intent targets the assignment form.
        ShowClassworkActivity show = open(ShowClassworkActivity.class, "classValue", classValue);
        ViewGroup fab = tab(show, ClassAssignmentStreamFragment.class).findViewById(R.id.menu_yellow);
        for (int i = 0; i < fab.getChildCount(); i++) if (fab.getChildAt(i) instanceof FloatingActionButton) fab.getChildAt(i).performClick();
        return open(ClassHomeworkAssignmentActivity.class, started(show));
    }

    /**
     * Downloads the whole body of a URL, so stored download links can be compared byte for byte.
     */
    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void theRoomListsTheClassesAndTheTabsListTheDaysItems() throws Exception {
        NewHomeWorkRoom room = Robolectric.buildActivity(NewHomeWorkRoom.class).setup().get();
        RecyclerView classes = room.findViewById(R.id.rv_subject);
        // Waits until all four classes are listed.
        await(() -> rows(classes).size() == 4);
        View maths = null;
        // If no row shows this class and subject together, maths stays null and the click fails.
        for (View r : rows(classes)) if (text(r, R.id.className).equals("10 - A") && text(r, R.id.subjectName).equals("Maths")) maths = r;
        maths.findViewById(R.id.classActivity).performClick();
        Intent tabs = started(room);
        assertEquals(CLASS, tabs.getStringExtra("classValue"));

        ShowClassworkActivity show = open(ShowClassworkActivity.class, tabs);
        View share = row(page(show, ClassHomeworkStreamFragment.class), R.id.streamtxtTitle, "Fractions practice");
        assertEquals("3 Post(s)", text(share, R.id.streamtxtComment));
        // The due time is shown in 12-hour form after a tab.
        assertEquals("Due Time:\t" + day(1) + " 05:00:00 PM", text(share, R.id.expiretxtDate));
        assertEquals("1 Post(s)", text(row(page(show, ClassAssignmentStreamFragment.class), R.id.streamtxtTitle, "Draw a number line"), R.id.streamtxtComment));

        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView history = page(show, ClassHomeworkHistoryFragment.class);
        View assignment = row(history, R.id.createClassName, "Draw a number line");
        assertEquals("Due Date:" + day(2) + " 05:00:00 PM   Points:10", text(assignment, R.id.createDescription));
        // A text-only homework has no attachment, so its View button is hidden.
        assertEquals(View.GONE, row(history, R.id.createClassName, "Fractions practice").findViewById(R.id.btnView).getVisibility());
        assignment.findViewById(R.id.btnView).performClick();
        PopulateMultipleImageActivityForHomeworkHistory images = open(PopulateMultipleImageActivityForHomeworkHistory.class, started(show));
        assertEquals(2, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());

        // The day bar: yesterday's worksheet opens as a PDF; tomorrow has nothing.
        View fragment = tab(show, ClassHomeworkHistoryFragment.class);
        // The back arrow moves the history to yesterday, where the worksheet is listed.
        fragment.findViewById(R.id.timetable_back_arrow_imageview).performClick();
        row(history, R.id.createClassName, "Decimals worksheet").findViewById(R.id.btnView).performClick();
        Intent pdf = started(show);
        assertEquals("application/pdf", pdf.getType());
        assertEquals(FILES + "hw_decimals.pdf", pdf.getData().toString());
        // Two steps forward go from yesterday to today and then to tomorrow, which has no records
        // and raises the not-found dialog.
        fragment.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        fragment.findViewById(R.id.timetable_forward_arrow_imageview).performClick();
        answer("Records not found.");
        assertEquals(0, rows(history).size());
    }

    @Test
    public void aHomeworkItemIsSharedListedAndDeleted() throws Exception {
        ClassHomeworkShareTextActivity form = open(ClassHomeworkShareTextActivity.class, "classValue", CLASS);
        // An empty form fails first on the topic. With a topic and date set, the next failure is
        // the due time.
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("Topic should not be empty", ShadowToast.getTextOfLatestToast());
        set(form, R.id.txtTopic, "Learn the 7 times table");
        set(form, R.id.txtDueDate, day(1));
        form.findViewById(R.id.btnSend).performClick();
        assertEquals("Due Time should not be empty", ShadowToast.getTextOfLatestToast());
        set(form, R.id.txtDueTime, "18:00:00");
        form.findViewById(R.id.btnSend).performClick();
        answer("Successfully Posted.");

        ShowClassworkActivity show = open(ShowClassworkActivity.class, started(form));
        RecyclerView list = page(show, ClassHomeworkStreamFragment.class);
        View item = row(list, R.id.streamtxtTitle, "Learn the 7 times table");
        assertEquals("Due Time:\t" + day(1) + " 06:00:00 PM", text(item, R.id.expiretxtDate));
        item.findViewById(R.id.btnNext).performClick();
        popup("Delete");
        // Delete first asks for confirmation, then reports success, and the row leaves the open
        // list.
        answer("Do you want to delete the activity?.");
        answer("Successfully Deleted..");
        assertEquals(null, find(list, R.id.streamtxtTitle, "Learn the 7 times table"));

        // A freshly opened screen must also lack the item, so the deletion is not only local to
        // the list.
        RecyclerView again = page(open(ShowClassworkActivity.class, "classValue", CLASS), ClassHomeworkStreamFragment.class);
        row(again, R.id.streamtxtTitle, "Fractions practice");
        assertEquals(null, find(again, R.id.streamtxtTitle, "Learn the 7 times table"));
    }

    @Test
    public void anAssignmentWithPickedImagesIsUploadedWithProgress() throws Exception {
        ClassHomeworkAssignmentActivity form = assignmentForm(CLASS);
        assertEquals("10 - A - Maths", text(form.getWindow().getDecorView(), R.id.className));
        send(form, "Topic should not be empty");
        set(form, R.id.txtTopic, "Plot the points");
        // Points start at 0; clearing the field triggers the marks check.
        assertEquals("0", ((EditText) form.findViewById(R.id.txtPoints)).getText().toString());
        set(form, R.id.txtPoints, "");
        send(form, "Marks should not be empty");
        set(form, R.id.txtPoints, "15");
        send(form, "Due Date should not be empty");
        set(form, R.id.txtDueDate, day(3));
        send(form, "Due Time should not be empty");
        set(form, R.id.txtDueTime, "09:30:00");

        // Two images with distinct contents are added to MediaStore with dates 0 and 1. The bytes
        // are written at each image's DATA path so the picker and the upload can read them.
        String[] pictures = {"first picture", "second picture"};
        for (int i = 0; i < 2; i++) {
            ContentValues picture = new ContentValues();
            picture.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".png");
            picture.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            picture.put(MediaStore.Images.Media.DATE_ADDED, i);
            Uri stored = form.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture);
            try (android.database.Cursor c = form.getContentResolver().query(stored, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
                c.moveToFirst();
                File f = new File(c.getString(0));
                f.getParentFile().mkdirs();
                Files.write(f.toPath(), pictures[i].getBytes());
            }
        }
        shadowOf(form).clickMenuItem(R.id.actionAttach);
        popup("Attach Photo");
        ImagesActivity picker = open(ImagesActivity.class, started(form));
        // Clicking every listed image selects both before Done returns to the form.
        for (View r : rows(picker.findViewById(R.id.rv_images))) r.performClick();
        shadowOf(picker).clickMenuItem(R.id.actionDone);

        // The picker starts a new form that still holds the topic and shows two selected images.
        form = open(ClassHomeworkAssignmentActivity.class, started(picker));
        assertEquals("Plot the points", text(form.getWindow().getDecorView(), R.id.txtTopic));
        assertEquals(2, rows(form.findViewById(R.id.selected_recycler_view)).size());
        shadowOf(form).clickMenuItem(R.id.actionSend);
        answer("File has been uploaded successfully.");
        boolean progress = false;
        // Any progress dialog shown during the upload that reached the 100% message is enough.
        for (Dialog d : ShadowDialog.getShownDialogs())
            progress |= d instanceof android.app.ProgressDialog && "100% Uploading ...".equals(String.valueOf(shadowOf((android.app.ProgressDialog) d).getMessage()));
        assertTrue(progress);

        ShowClassworkActivity show = open(ShowClassworkActivity.class, started(form));
        assertEquals("0 Post(s)", text(row(page(show, ClassAssignmentStreamFragment.class), R.id.streamtxtTitle, "Plot the points"), R.id.streamtxtComment));
        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(2);
        row(page(show, ClassHomeworkHistoryFragment.class), R.id.createClassName, "Plot the points");
        List<String> served = new ArrayList<>();
        // Every stored download link for the topic is fetched. Sorting makes the comparison
        // independent of upload order.
        try (android.database.Cursor c = TestSupport.db().rawQuery("SELECT DownloadUrl FROM ClassActivityHistory where Topic_Name='Plot the points'", null)) {
            while (c.moveToNext()) served.add(new String(get(c.getString(0))));
        }
        Collections.sort(served);
        assertEquals(Arrays.asList(pictures), served);
    }

    @Test
    public void aPdfAssignmentIsUploaded() throws Exception {
        // The same PDF that the server serves for the worksheet is read from disk as the file to
        // attach.
        byte[] pdf = Files.readAllBytes(new File("stubs/files/hw_decimals.pdf").toPath());
        ClassHomeworkAssignmentActivity form = assignmentForm(CLASS);
        set(form, R.id.txtTopic, "Worksheet 3");
        set(form, R.id.txtPoints, "5");
        set(form, R.id.txtDueDate, day(2));
        set(form, R.id.txtDueTime, "08:00:00");
        shadowOf(form).clickMenuItem(R.id.actionAttach);
        popup("Attach Pdf");
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals("application/pdf", pick.getType());
        Uri doc = Uri.parse("content://documents/Worksheet_3");
        // The bytes are registered under a content URI so the form can read the picked document.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(doc, new ByteArrayInputStream(pdf));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        // After the pick, the form shows a path ending in .pdf.
        assertTrue(text(form.getWindow().getDecorView(), R.id.filePath).endsWith(".pdf"));
        shadowOf(form).clickMenuItem(R.id.actionSend);
        answer("File has been uploaded successfully.");
        ShowClassworkActivity show = open(ShowClassworkActivity.class, "classValue", CLASS);
        row(page(show, ClassAssignmentStreamFragment.class), R.id.streamtxtTitle, "Worksheet 3");
        try (android.database.Cursor c = TestSupport.db().rawQuery("SELECT DownloadUrl FROM ClassActivityMaster where Activity_Topic='Worksheet 3'", null)) {
            c.moveToFirst();
            // The uploaded file must come back byte for byte equal to the picked PDF.
            assertArrayEquals(pdf, get(c.getString(0)));
        }
    }

    @Test
    public void studentsPostsAreListedOpenedAndRepliedTo() throws Exception {
        ShowClassworkActivity show = open(ShowClassworkActivity.class, "classValue", CLASS);
        // Clicking the post count on a stream row opens that activity's students' posts.
        row(page(show, ClassHomeworkStreamFragment.class), R.id.streamtxtTitle, "Fractions practice").findViewById(R.id.streamtxtComment).performClick();
        Intent postsIntent = started(show);
        assertEquals("Share~10AMathsShare1", postsIntent.getStringExtra("activityid"));
        ClassHomeworkStudentPostActivity posts = open(ClassHomeworkStudentPostActivity.class, postsIntent);
        RecyclerView list = posts.findViewById(R.id.recycler_view);
        View arun = row(list, R.id.createClassName, "Arun Prakash\t1");
        assertEquals(3, rows(list).size());
        assertEquals(day(0) + " 11:00:00 AM", text(arun, R.id.createDateTime));
        assertEquals("I solved all ten sums.", text(arun, R.id.createDescription));
        // A post with no reply shows no verified icon.
        assertEquals(View.GONE, arun.findViewById(R.id.imgVerified).getVisibility());

        // Images open in the slider; zoom shows the page on screen, also in a slider opened again.
        row(list, R.id.createClassName, "Divya Shankar\t2").findViewById(R.id.btnNext).performClick();
        Intent slides = started(posts);
        assertEquals("Share~10AMathsShare1~1002", slides.getStringExtra("postactivitydetails"));
        PopulateMultipleImageActivity slider = open(PopulateMultipleImageActivity.class, slides);
        ((ViewPager) slider.findViewById(R.id.pager)).setCurrentItem(1);
        slider.findViewById(R.id.icon_zoom).performClick();
        open(SliderImageZoomActivity.class, started(slider));
        String zoomed = PopulateMultipleImageActivity.SLIDER_IMG_URL;
        assertEquals(FILES + "post_1002_2.png", slider.getSharedPreferences(zoomed, Context.MODE_PRIVATE).getString(zoomed, ""));
        // A slider opened again starts at its first slide, so zoom then stores the first image's
        // URL.
        slider = open(PopulateMultipleImageActivity.class, slides);
        slider.findViewById(R.id.icon_zoom).performClick();
        assertEquals(FILES + "post_1002_1.png", slider.getSharedPreferences(zoomed, Context.MODE_PRIVATE).getString(zoomed, ""));

        row(list, R.id.createClassName, "Farhan Ali\t3").findViewById(R.id.btnNext).performClick();
        Intent pen = started(posts);
        assertEquals(CorrectionPenToolActivity.class.getName(), pen.getComponent().getClassName());
        // A PDF post opens the pen tool with a class value that joins the post's details, the file
        // URL and Homework.
        assertEquals("Share~10AMathsShare1~1003~" + FILES + "post_1003.pdf~Homework", pen.getStringExtra("classValue"));

        arun.findViewById(R.id.btnPost).performClick();
        popup("Reply Post");
        FlatDialog reply = (FlatDialog) ShadowDialog.getLatestDialog();
        List<EditText> fields = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        // Fields and buttons are gathered in view-tree order. The reply uses the second and third
        // fields and the second button, so a change to the dialog layout shifts these indexes.
        collect(reply.getWindow().getDecorView(), fields, buttons);
        fields.get(1).setText("Well done & neat = 10/10");
        fields.get(2).setText("9");
        buttons.get(1).performClick();
        answer("Successfully Posted.");

        // Refresh restarts the posts screen, which is then opened from its intent.
        shadowOf(posts).clickMenuItem(R.id.actionRefresh);
        posts = open(ClassHomeworkStudentPostActivity.class, started(posts));
        list = posts.findViewById(R.id.recycler_view);
        arun = row(list, R.id.createClassName, "Arun Prakash\t1");
        assertEquals("Well done & neat = 10/10", text(arun, R.id.createDescription));
        assertEquals("9", text(arun, R.id.txtMark));
        // The replied post shows its mark and the completed icon, while the other student's post
        // shows the verified icon.
        assertEquals(R.drawable.ic_task_completed, icon(arun, R.id.imgVerified));
        View divya = find(list, R.id.createClassName, "Divya Shankar\t2");
        assertEquals(View.VISIBLE, divya.findViewById(R.id.imgVerified).getVisibility());
        assertEquals(R.drawable.ic_verified, icon(divya, R.id.imgVerified));
    }

    /**
     * EditText is tested first; an EditText is not a Button, so each view goes into at most one
     * list. The walk then recurses into every child.
     */
    static void collect(View v, List<EditText> fields, List<View> buttons) {
        if (v instanceof EditText) fields.add((EditText) v);
        else if (v instanceof android.widget.Button) buttons.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), fields, buttons);
    }

    @Test
    public void aRefusedDeleteOrReplyIsReportedAndTheActivityIsKept() throws Exception {
        ShowClassworkActivity show = open(ShowClassworkActivity.class, "classValue", CLASS);
        RecyclerView stream = page(show, ClassHomeworkStreamFragment.class);
        refusedDelete(stream, R.id.streamtxtTitle, "Fractions practice", R.id.btnNext);
        // The refused delete leaves the activity's master row in place.
        assertEquals(1, count("SELECT * FROM ClassActivityMaster WHERE activity_id='10AMathsShare1'"));

        ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        RecyclerView history = page(show, ClassHomeworkHistoryFragment.class);
        // History rows open their menu from btnPost rather than btnNext.
        refusedDelete(history, R.id.createClassName, "Draw a number line", R.id.btnPost);
        assertTrue(count("SELECT * FROM ClassActivityHistory WHERE Topic_Name='Draw a number line'") > 0);

        ClassHomeworkStudentPostActivity posts = open(ClassHomeworkStudentPostActivity.class, "activityid", "Share~10AMathsShare1");
        row(posts.findViewById(R.id.recycler_view), R.id.createClassName, "Arun Prakash\t1").findViewById(R.id.btnPost).performClick();
        popup("Reply Post");
        List<EditText> fields = new ArrayList<>();
        List<View> buttons = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), fields, buttons);
        fields.get(1).setText("Good");
        fields.get(2).setText("8");
        // The reply insert fails once, so sending reports no connection.
        TestSupport.failNext("Mobile_Staff_Insert_StaffReplyStudentActivityPost", 1);
        buttons.get(1).performClick();
        answer("Please check your internet connection");
    }

    @Test
    public void theDayArrowsStepFromAPickedDate() throws Exception {
        ShowClassworkActivity show = open(ShowClassworkActivity.class, "classValue", CLASS);
        List<Class<? extends Fragment>> tabs = List.of(ClassHomeworkStreamFragment.class, ClassAssignmentStreamFragment.class);
        String[] today = {"Fractions practice", "Draw a number line"};
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < tabs.size(); i++) {
            ((ViewPager) show.findViewById(R.id.viewPager)).setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            View fragment = tab(show, tabs.get(i));
            row(page(show, tabs.get(i)), R.id.streamtxtTitle, today[i]);
            fragment.findViewById(R.id.timetable_date_textview).performClick();
            // The picker is set to tomorrow. Calendar months and DatePickerDialog months both
            // count from 0, so the month is passed through as is.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(text(fragment, R.id.timetable_date_textview).startsWith(day(1)));
            // Back from the picked day shows the day before it: today.
            fragment.findViewById(R.id.timetable_back_arrow_imageview).performClick();
            // Back steps one day from the picked date, not from today, and today's item is listed
            // again.
            assertTrue(text(fragment, R.id.timetable_date_textview).startsWith(day(0)));
            row(page(show, tabs.get(i)), R.id.streamtxtTitle, today[i]);
        }
    }

    @Test
    public void aFailedClassListIsReportedAsNoConnection() throws Exception {
        // A failed class list raises the no-connection dialog, and the room stays open.
        TestSupport.failNext("Mobile_Staff_SpecialClass_Subjects", 1);
        NewHomeWorkRoom room = Robolectric.buildActivity(NewHomeWorkRoom.class).setup().get();
        answer("Please check your internet connection");
        assertTrue(!room.isFinishing());
    }

    @Test
    public void thePassedClassIsShownAndUnreadablePicksAreLeftOut() throws Exception {
        // A different class is stored in preferences, so the screen must show the class passed in
        // its intent instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("ClassDetails", Context.MODE_PRIVATE).edit().putString("ClassDetails", "102~2~Science~B~9~9").commit();
        ClassHomeworkStudentPostActivity posts = open(ClassHomeworkStudentPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassHomeworkStudentPostActivity.class).putExtra("classValue", CLASS).putExtra("activityid", "Share~10AMathsShare1"));
        assertEquals("10 - A - Maths", text(posts.getWindow().getDecorView(), R.id.className));
        row(posts.findViewById(R.id.recycler_view), R.id.createClassName, "Arun Prakash\t1");

        Intent picked = new Intent(RuntimeEnvironment.getApplication(), ClassHomeworkAssignmentActivity.class).putExtra("classValue", CLASS)
                .putExtra("key", new ArrayList<>(Arrays.asList("/storage/emulated/0/DCIM/IMG_gone.png")));
        ClassHomeworkAssignmentActivity form = open(ClassHomeworkAssignmentActivity.class, picked);
        assertEquals("10 - A - Maths", text(form.getWindow().getDecorView(), R.id.className));
        assertEquals(0, rows(form.findViewById(R.id.selected_recycler_view)).size());
        shadowOf(form).clickMenuItem(R.id.actionAttach);
        popup("Attach Pdf");
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // A file URI for a missing PDF leaves the path view empty.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/storage/emulated/0/Download/gone.pdf"))));
        assertEquals("", text(form.getWindow().getDecorView(), R.id.filePath));
    }

    @Test
    public void zoomOnASliderWithNoImagesOpensNothing() throws Exception {
        // This post has no images; zoom stores nothing, and the preference stays at its empty
        // default.
        PopulateMultipleImageActivity slider = open(PopulateMultipleImageActivity.class, "postactivitydetails", "Share~10AMathsShare1~1001");
        slider.findViewById(R.id.icon_zoom).performClick();
        String zoomed = PopulateMultipleImageActivity.SLIDER_IMG_URL;
        assertEquals("", slider.getSharedPreferences(zoomed, Context.MODE_PRIVATE).getString(zoomed, ""));
    }

    /** Deletes the titled row through its menu while the server refuses: the failure is told and the row stays. */
    private static void refusedDelete(RecyclerView list, int titleId, String title, int menuButton) throws Exception {
        // Fails the delete call once; the row must still be listed after both dialogs.
        TestSupport.failNext("Mobile_Staff_Delete_ActivityByAssessment", 1);
        row(list, titleId, title).findViewById(menuButton).performClick();
        popup("Delete");
        answer("Do you want to delete the activity?.");
        answer("Please check your internet connection");
        row(list, titleId, title);
    }
}
