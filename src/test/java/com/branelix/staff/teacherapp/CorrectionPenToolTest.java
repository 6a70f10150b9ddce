/*
 * Drives the correction pen tool end to end under Robolectric, starting from a student's row on a
 * homework's posts list. The setup opens the pen tool from that row and waits until the PDF's
 * pages appear as tabs. The test then draws a stroke and places a text on the first page, saves,
 * renders the saved PDF back with PDFBox and counts coloured pixels in bands of each page. The
 * save and submit helpers handle the rest of the flow: save presses Done and waits for the reply
 * dialog, and submit fills that dialog, confirms the upload, and checks the reply both in the
 * reply table and on the reopened posts list.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.HomeworkTest.open;
import static com.branelix.staff.teacherapp.HomeworkTest.row;
import static com.branelix.staff.teacherapp.HomeworkTest.text;
import static com.branelix.staff.teacherapp.TestSupport.await;
import static com.branelix.staff.teacherapp.TestSupport.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkStudentPostActivity;
import com.branelix.staff.teacherapp.correctionpentool.fragment.CorrectionPenToolActivity;
import com.branelix.staff.teacherapp.util.FlatDialog;
import com.google.android.material.tabs.TabLayout;
import com.skydoves.colorpickerview.ColorPickerView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.IntPredicate;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The correction pen tool on Farhan Ali's two-page PDF answer to 10-A Maths "Fractions practice" (post_1003.pdf). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, ShadowPdfDocument.class})
public class CorrectionPenToolTest {
    // Activity id handed to the posts screen; submit checks that the intent returning from the pen
    // tool carries the same id.
    static final String POSTS = "Share~10AMathsShare1";
    // Colour tests on a packed ARGB pixel as BufferedImage.getRGB returns it: bits 0–7 are blue,
    // 8–15 green and 16–23 red, and alpha is ignored. DARK needs all three channels under 100, so
    // 0xFF202020 passes and 0xFF0000FF fails, because its blue channel is 255.
    static final IntPredicate DARK = c -> (c & 0xff) < 100 && (c >> 8 & 0xff) < 100 && (c >> 16 & 0xff) < 100;
    // Blue above 200 with red and green under 60: 0xFF0000FF passes, while 0xFF4040FF fails
    // because its green channel is 64.
    static final IntPredicate BLUE = c -> (c & 0xff) > 200 && (c >> 8 & 0xff) < 60 && (c >> 16 & 0xff) < 60;
    // The same test as BLUE, applied to the red channel instead of the blue one.
    static final IntPredicate RED = c -> (c >> 16 & 0xff) > 200 && (c >> 8 & 0xff) < 60 && (c & 0xff) < 60;
    // Set by the @Before step and shared by each test and by the save and submit helpers, which
    // read its menu and its started intents.
    CorrectionPenToolActivity pen;

    /** From the homework's posts, Farhan's PDF opens in the pen tool, which downloads it and shows its pages. */
    @Before
    public void openFarhansAnswer() throws Exception {
        TestSupport.signIn();
        ClassHomeworkStudentPostActivity posts = open(ClassHomeworkStudentPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassHomeworkStudentPostActivity.class)
                        .putExtra("classValue", HomeworkTest.CLASS).putExtra("activityid", POSTS));
        // The row is matched on its full name text, which is a name, a tab and a number. Its next
        // button starts the pen tool as a new activity, so the intent is taken from the posts
        // screen's shadow.
        row(posts.findViewById(R.id.recycler_view), R.id.createClassName, "Farhan Ali\t3").findViewById(R.id.btnNext).performClick();
        pen = open(CorrectionPenToolActivity.class, shadowOf(posts).getNextStartedActivity());
        TabLayout tabs = pen.findViewById(R.id.tabLayout);
        // The tabs are filled only after the answer's pages have loaded, so this polls instead of
        // asserting at once.
        await(() -> tabs.getTabCount() > 0);
        assertEquals(2, tabs.getTabCount());
        // One tab per PDF page, labelled from 1.
        assertEquals("2", tabs.getTabAt(1).getText());
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both now. After dispatch, the event is returned to
        // MotionEvent's pool, and idling the main looper runs any work the touch posted before the
        // next call.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        ShadowLooper.idleMainLooper();
    }

    static void tap(View v) {
        // A down and an up at (5, 5) act as a click for the toolbar views that respond to touches
        // rather than to performClick.
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    /** The view of that class whose text or hint is the given one (any, for null). */
    static <T extends View> T find(View v, Class<T> c, String text) {
        // Matches when the view has the type and either no text is asked for or it is a TextView
        // whose text or hint equals the text. String.valueOf turns a missing hint into the word
        // null.
        if (c.isInstance(v) && (text == null || v instanceof TextView
                && (text.equals(((TextView) v).getText().toString()) || text.equals(String.valueOf(((TextView) v).getHint())))))
            return c.cast(v);
        // Depth-first, with children in order and the first match winning. For a view that is not
        // a ViewGroup, the loop condition fails at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c, text);
            if (t != null) return t;
        }
        // Callers use the result at once, so a missing button or field fails the test with a
        // NullPointerException.
        return null;
    }

    static void click(Dialog d, String button) {
        // Dialog buttons are found by their label anywhere in the window's view tree, not by id.
        find(d.getWindow().getDecorView(), TextView.class, button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Save: the pages go into the PDF, then the reply dialog opens. */
    FlatDialog save() throws Exception {
        shadowOf(pen).clickMenuItem(R.id.actionDone);
        // Saving is asynchronous; the wait ends only when the newest dialog is a FlatDialog that
        // is showing, which skips older dialogs such as the colour picker.
        await(() -> ShadowDialog.getLatestDialog() instanceof FlatDialog && ShadowDialog.getLatestDialog().isShowing());
        return (FlatDialog) ShadowDialog.getLatestDialog();
    }

    /** Submit, the upload's success message, OK: back on the posts, where the student's row shows the reply. */
    View submit(FlatDialog reply, String comment, String mark) throws Exception {
        // The comment and mark fields are found by their hints.
        find(reply.getWindow().getDecorView(), EditText.class, "Comments").setText(comment);
        find(reply.getWindow().getDecorView(), EditText.class, "Marks").setText(mark);
        click(reply, "Submit");
        // The upload runs in the background, so this waits for the exact success message before
        // pressing OK.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "File has been uploaded successfully.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing OK starts the posts screen again; that intent is checked and then reused to
        // reopen the screen.
        Intent back = shadowOf(pen).getNextStartedActivity();
        assertEquals(POSTS, back.getStringExtra("activityid"));
        // Exactly one reply row for student 1003 with this comment and mark. With a blank mark,
        // the query binds an empty string, so a reply without marks must be stored with empty
        // points.
        assertEquals(1, count("SELECT * FROM ClassActivityReplyPostLogs WHERE student_id='1003' AND comments=? AND points=?", comment, mark));
        // The student's row is now found by its description, which shows the reply comment.
        View farhan = row(open(ClassHomeworkStudentPostActivity.class, back).findViewById(R.id.recycler_view), R.id.createDescription, comment);
        assertEquals("Farhan Ali\t3", text(farhan, R.id.createClassName));
        assertEquals(View.VISIBLE, farhan.findViewById(R.id.imgVerified).getVisibility());
        return farhan;
    }

    // Scans rows fromY up to, but not including, toY, clamped to the image. For example, fromY -20
    // starts at row 0, and a toY past the height stops at the last row.
    static int pixels(BufferedImage img, int fromY, int toY, IntPredicate colour) {
        int n = 0;
        for (int y = Math.max(0, fromY); y < Math.min(img.getHeight(), toY); y++)
            for (int x = 0; x < img.getWidth(); x++) if (colour.test(img.getRGB(x, y))) n++;
        return n;
    }

    @Test
    public void aBlueStrokeAndAMovedTextGoIntoTheSavedPdfWhichIsSentAsTheReply() throws Exception {
        ViewPager pager = pen.findViewById(R.id.viewPager);
        // The first child of the pager is taken as page 1's view; its drawing surface receives the
        // touches below.
        View page = pager.getChildAt(0);
        View motion = page.findViewById(R.id.main_motion_view);
        // The pen button responds to a touch, while the colour picker button responds to
        // performClick.
        tap(page.findViewById(R.id.controls_annotation_toolbar_tool_pen));
        page.findViewById(R.id.controls_annotation_toolbar_tool_color_picker).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        // With null text, find returns the first ColorPickerView in the picker dialog.
        find(picker.getWindow().getDecorView(), ColorPickerView.class, null).selectByHsvColor(Color.BLUE);
        click(picker, "Select");
        // A horizontal stroke along y = 250 from x = 40 to x = 280; the blue check later counts
        // rows 249 to 251.
        touch(motion, MotionEvent.ACTION_DOWN, 40, 250);
        touch(motion, MotionEvent.ACTION_MOVE, 160, 250);
        touch(motion, MotionEvent.ACTION_UP, 280, 250);

        // A new text, typed in the editor, dragged 100 px down; Done hands back to the pen.
        page.findViewById(R.id.controls_annotation_toolbar_tool_freetext).performClick();
        page.findViewById(R.id.text_entity_edit).performClick();
        ShadowLooper.idleMainLooper();
        Dialog editor = ShadowDialog.getLatestDialog();
        find(editor.getWindow().getDecorView(), EditText.class, null).setText("See Q2");
        click(editor, "Done");
        // The drag starts at half the width and a quarter of the height of the drawing view and
        // ends 100 px lower. The red bands checked after saving are centred on y and y + 100.
        float x = motion.getWidth() / 2f, y = motion.getHeight() / 4f;
        touch(motion, MotionEvent.ACTION_DOWN, x, y);
        touch(motion, MotionEvent.ACTION_MOVE, x, y + 50);
        touch(motion, MotionEvent.ACTION_MOVE, x, y + 100);
        touch(motion, MotionEvent.ACTION_UP, x, y + 100);
        tap(page.findViewById(R.id.text_entity_done));

        ((TabLayout) pen.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());

        FlatDialog reply = save();
        // The save writes the corrected PDF to this path under the app's files directory.
        try (PDDocument pdf = PDDocument.load(new File(pen.getFilesDir(), "BraneLixTeacher/Pdf/CorrectedPdf.pdf"))) {
            assertEquals(2, pdf.getNumberOfPages());
            BufferedImage one = new PDFRenderer(pdf).renderImage(0), two = new PDFRenderer(pdf).renderImage(1);
            // The rendered page is as wide as the drawing view, so view coordinates and image
            // pixels match one to one, which the band checks rely on.
            assertEquals(motion.getWidth(), one.getWidth());
            // Dark pixels near the top of each page show that the page's own content is still
            // there.
            assertTrue(pixels(one, 15, 75, DARK) > 100);
            assertTrue(pixels(one, 249, 252, BLUE) > 400);
            // Red pixels are expected around where the text was dropped, and none around where the
            // drag began.
            assertTrue(pixels(one, (int) y + 80, (int) y + 120, RED) > 50);
            assertEquals(0, pixels(one, (int) y - 20, (int) y + 20, RED));
            assertTrue(pixels(two, 15, 75, DARK) > 100);
            // Page 2 was never marked, so it has no blue or red pixels anywhere.
            assertEquals(0, pixels(two, 0, two.getHeight(), c -> BLUE.test(c) || RED.test(c)));
        }
        // The comment doubles as the text that locates the student's row; the mark 7 must show in
        // the row's mark view.
        assertEquals("7", text(submit(reply, "See Q2", "7"), R.id.txtMark));
    }

    @Test
    public void cancelSendsNothingAndAReplyNeedsNoMark() throws Exception {
        FlatDialog reply = save();
        // The reply dialog opens with an empty Marks field.
        assertEquals("", find(reply.getWindow().getDecorView(), EditText.class, "Marks").getText().toString());
        click(reply, "Cancel");
        assertFalse(reply.isShowing());
        // Cancel closes the dialog and stores no reply in the reply table.
        assertEquals(0, count("SELECT * FROM ClassActivityReplyPostLogs"));
        // Saving again after a cancel still works, and a blank mark is accepted and shown as
        // empty.
        assertEquals("", text(submit(save(), "Redo sum 4", ""), R.id.txtMark));
    }
}
