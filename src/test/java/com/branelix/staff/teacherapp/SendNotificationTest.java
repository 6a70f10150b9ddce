/*
 * Robolectric tests for the sending side: the send menu, each sender's refusals and successful
 * send, and the sent-history screen. Setup signs in and builds the send menu once, so the
 * teacher's sections are downloaded into Special_Class_Subject_Details before any test runs. Each
 * sender test ticks a section, checks the toast shown when something is missing, sends, confirms
 * the dialog and then reads back what the server recorded through Mobile_Staff_Get_History. The
 * static helpers at the end are shared with ReceivedNotificationTest through a static import. They
 * cover layout, view-tree search, waiting for a dialog and plain HTTP calls.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.generalnotificationsend.*;
import com.branelix.staff.teacherapp.imagepicker.ImagesActivity;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import android.view.KeyEvent;

/** The send menu, each sender against the stand-in (what it sends and keeps), their refusals, the sent history. */
@RunWith(RobolectricTestRunner.class)
public class SendNotificationTest {
    /**
     * Base URL that post, history and the multipart upload append a method name to.
     */
    static final String STAFF_MOBILE = "https://www.schoolportal.example/StaffMobile/";

    @Before
    public void signedInWithSectionsFromTheSendMenu() throws Exception {
        signIn();
        Robolectric.buildActivity(GeneralNotificationSendMenuActivity.class).setup();
        // The menu loads sections in the background, so this polls until the table has rows.
        await(() -> count("SELECT * FROM Special_Class_Subject_Details") > 0);
    }

    @Test
    public void theSendMenuRefreshesTheTeachersSectionsAndOpensEachSender() {
        List<String> sections = new ArrayList<>();
        // Grouping by section_id gives one row per section even if several subjects share it, and
        // ordering by section_id fixes the list as 9-A, 10-A, 10-B.
        try (Cursor c = db().rawQuery("SELECT class_name||'-'||section_name FROM Special_Class_Subject_Details group by section_id order by section_id", null)) {
            while (c.moveToNext()) sections.add(c.getString(0));
        }
        assertEquals(List.of("9-A", "10-A", "10-B"), sections);
        GeneralNotificationSendMenuActivity menu = Robolectric.buildActivity(GeneralNotificationSendMenuActivity.class).setup().get();
        RecyclerView tiles = lay(menu.findViewById(R.id.recycler_view));
        Class<?>[] screens = {GeneralNotificationTextMessageActivity.class, GeneralNotificationVideoActivity.class,
                GeneralNotificationAudioActivity.class, GeneralNotificationImageActivity.class, GeneralNotificationPdfActivity.class,
                GeneralNotificationSentHistoryActivity.class};
        // There are six tiles in the same order as screens. Tile 2 is labelled "Voice Call" yet
        // opens the audio sender.
        assertEquals(screens.length, tiles.getAdapter().getItemCount());
        assertEquals("Voice Call", ((TextView) tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_menu)).getText().toString());
        for (int i = 0; i < screens.length; i++) {
            // started consumes the next started intent, so each pass sees only the screen its own
            // click opened.
            tiles.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(), started(menu));
        }
    }

    @Test
    public void aTextMessageGoesOnceToTheTickedSectionEvenAfterAFailedTry() throws Exception {
        GeneralNotificationTextMessageActivity screen = Robolectric.buildActivity(GeneralNotificationTextMessageActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.actionDone);
        // The text is checked before the section, so the empty-text toast comes first and the
        // section toast only once text is present.
        assertEquals("Please enter at least one line text.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText)).setText("Maths test on Monday");
        shadowOf(screen).clickMenuItem(R.id.actionDone);
        assertEquals("Please select any one class", ShadowToast.getTextOfLatestToast());
        // The text sender labels sections as "10:A" while the other senders use "10-A".
        tick(screen, "10:A");
        // The tick stays when its row is bound again (as when the grid scrolls).
        RecyclerView grid = screen.findViewById(R.id.recyclerview_sec);
        // Rebinding recreates the row views, so box re-finds the checkbox after a fresh layout.
        grid.getAdapter().notifyDataSetChanged();
        assertTrue(box(lay(grid), "10:A").isChecked());

        System.setProperty("https.proxyHost", "127.0.0.1"); // the network is down: nothing answers there
        // HttpURLConnection reads these system properties for https, so the app's request goes to
        // a local port. The finally block clears them so that the retry and later tests connect
        // directly.
        System.setProperty("https.proxyPort", "9");
        try {
            shadowOf(screen).clickMenuItem(R.id.actionDone);
            ok(dialog("Not sent. Please check your internet connection"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // A failed send keeps the screen open, which lets the same screen retry with the same text
        // and tick.
        assertFalse(screen.isFinishing());
        shadowOf(screen).clickMenuItem(R.id.actionDone);
        ok(dialog("Successfully Sent."));
        assertEquals(GeneralNotificationSendMenuActivity.class.getName(), started(screen));
        // Index 0 is this send, since the history lists the newest first.
        JSONObject sent = history(STAFF).getJSONObject(0);
        assertEquals("Msg", sent.getString("MsgType"));
        assertEquals("10-A", sent.getString("ClassName"));
        assertEquals("Maths test on Monday", sent.getString("Description"));
    }

    @Test
    public void imagesPickedInThePickerGoWithTheirTextToTheTickedSection() throws Exception {
        File a = copy("event_sports_day.png", "IMG_1.png"), b = copy("event_science_fair.png", "IMG_2.png");
        // Registers the provider under the "media" authority, so the picker's MediaStore query
        // returns these two files.
        ShadowContentResolver.registerProviderInternal("media", gallery(a, b));
        GeneralNotificationImageActivity screen = Robolectric.buildActivity(GeneralNotificationImageActivity.class).setup().get();
        tick(screen, "10-A");
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        // With a section ticked but no picture attached, the send is refused.
        assertEquals("Please select valid Image file", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.editText)).setText("Science fair photos");
        shadowOf(screen).clickMenuItem(R.id.actionAttach);
        // The attach action opens a popup menu, and this picks its photo item.
        popupItem("Attach Photo");
        Intent toPicker = shadowOf(screen).getNextStartedActivity();
        assertEquals("GNI", toPicker.getStringExtra("page"));

        // The picker is built from the same intent the image screen started, so it gets the "GNI"
        // extra.
        ImagesActivity picker = Robolectric.buildActivity(ImagesActivity.class, toPicker).setup().get();
        RecyclerView gallery = lay(picker.findViewById(R.id.rv_images));
        // Clicks the first two gallery items, in order: a, then b.
        gallery.findViewHolderForAdapterPosition(0).itemView.performClick();
        gallery.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(picker).clickMenuItem(R.id.actionDone);

        // The picker's Done starts the image screen anew. The new instance must still show the
        // typed text and both pictures, but the section is ticked again on it.
        screen = Robolectric.buildActivity(GeneralNotificationImageActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        assertEquals("Science fair photos", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.selected_recycler_view)).getAdapter().getItemCount());
        tick(screen, "10-A");
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        ok(dialog("File has been uploaded successfully."));
        assertEquals(GeneralNotificationSendMenuActivity.class.getName(), started(screen));
        JSONArray sent = history(STAFF);
        for (int i = 0; i < 2; i++) {
            JSONObject row = sent.getJSONObject(i);
            assertEquals("Image", row.getString("MsgType"));
            assertEquals("10-A", row.getString("ClassName"));
            assertEquals("Science fair photos", row.getString("Description"));
            // Row i must hold the file picked i-th: the bytes downloaded from its DownloadUrl are
            // compared with the original file.
            assertArrayEquals(Files.readAllBytes((i == 0 ? a : b).toPath()), fetch(row.getString("DownloadUrl")));
        }
    }

    @Test
    public void aPickedPdfOrAudioFileGoesToTheTickedSection() throws Exception {
        sendFile(GeneralNotificationPdfActivity.class, "notice_exam_timetable.pdf", "Pdf");
        sendFile(GeneralNotificationAudioActivity.class, "notice_address.mp3", "Audio");
    }

    /**
     * Runs one full send for a file sender. It checks the refusal with nothing attached, delivers
     * a file as the picker's result, types a description and checks the stored row and file.
     */
    private void sendFile(Class<? extends Activity> type, String file, String msgType) throws Exception {
        Activity screen = Robolectric.buildActivity(type).setup().get();
        tick(screen, "10-A");
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        assertEquals("Please select valid " + msgType + " file", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.actionAttach);
        // The intent the screen launched for a result; passing it back to receiveResult matches
        // the screen's pending request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Files.copy fails if the target already exists, so each picked file gets its own name.
        File picked = copy(file, "picked_" + file);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ((EditText) screen.findViewById(R.id.editText)).setText(msgType + " for 10-A");
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        ok(dialog("File has been uploaded successfully."));
        assertEquals(GeneralNotificationSendMenuActivity.class.getName(), started(screen));
        JSONObject row = history(STAFF).getJSONObject(0);
        assertEquals(msgType, row.getString("MsgType"));
        assertEquals("10-A", row.getString("ClassName"));
        assertEquals(msgType + " for 10-A", row.getString("Description"));
        assertArrayEquals(Files.readAllBytes(picked.toPath()), fetch(row.getString("DownloadUrl")));
    }

    @Test
    public void aYoutubeLinkEnteredInTheDialogGoesToTheTickedSection() throws Exception {
        String link = "https://www.youtube.com/watch?v=ScMzIvxBSi4";
        GeneralNotificationVideoActivity screen = Robolectric.buildActivity(GeneralNotificationVideoActivity.class).setup().get();
        tick(screen, "10-A");
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        assertEquals("Please select valid Video file", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.actionAttach);
        popupItem("Attach Youtube Link");
        View linkDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first shown EditText in the dialog is taken as the link field.
        find(linkDialog, EditText.class, v -> v.isShown()).setText(link);
        find(linkDialog, Button.class, v -> v.getText().toString().equals("Done")).performClick();
        // The entered link appears as the attached file name.
        assertEquals(link, ((TextView) screen.findViewById(R.id.fileName)).getText().toString());
        shadowOf(screen).clickMenuItem(R.id.actionSend);
        ok(dialog("Successfully Sent."));
        JSONObject row = history(STAFF).getJSONObject(0);
        assertEquals("Youtube", row.getString("MsgType"));
        assertEquals("10-A", row.getString("ClassName"));
        assertEquals(link, row.getString("DownloadUrl"));
    }

    @Test
    public void theSentHistoryListsWhatTheTeacherSentAndOpensItsMedia() throws Exception {
        // Sent earlier, as the senders post them: a text, a YouTube link and two images (all to 10-A only, so that
        // 502 keeps an empty inbox in ReceivedNotificationTest).
        String link = "https://www.youtube.com/watch?v=aqz-KE-bpKQ";
        // Form-encoded bodies with an empty download_url for the text. Both go to section 101,
        // which the checks below expect to show as 10-A.
        post("Mobile_Staff_Insert_GeneralNotification", "staff_id=501&schoolcode=GVS001&section_ids=101&msg_type=Msg&message=History text&download_url=");
        post("Mobile_Staff_Insert_GeneralNotification", "staff_id=501&schoolcode=GVS001&section_ids=101&msg_type=Youtube&message=History link&download_url=" + link);
        RequestBody png = RequestBody.create(MediaType.parse("image/*"), Files.readAllBytes(new File("stubs/files/event_sports_day.png").toPath()));
        MultipartBody.Builder images = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file_name", "h1.png", png).addFormDataPart("file_name", "h2.png", png);
        String[] fields = {"section_ids", "101", "msg_type", "Image", "message", "History images", "staff_id", STAFF, "schoolcode", SCHOOL, "remarks", ""};
        // fields holds name and value pairs, so the loop steps by two.
        for (int i = 0; i < fields.length; i += 2) images.addFormDataPart(fields[i], fields[i + 1]);
        // The response is closed without being checked. The history screen below is what shows
        // whether the upload was stored.
        new OkHttpClient().newCall(new Request.Builder().url(STAFF_MOBILE + "uploadFile").post(images.build()).build()).execute().close();

        GeneralNotificationSentHistoryActivity screen = Robolectric.buildActivity(GeneralNotificationSentHistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview_main);
        await(() -> list.getAdapter() != null);
        // The list is laid out after its adapter arrives, so its rows exist for row() to find.
        lay(list);
        View text = row(list, "History text");
        assertEquals("10-A", ((TextView) text.findViewById(R.id.createClassName)).getText().toString());
        // The time must read as day, month and four-digit year, then a 12-hour time with AM or PM.
        assertTrue(((TextView) text.findViewById(R.id.createDateTime)).getText().toString().matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M"));
        // A text item has no media, so its view button is hidden.
        assertEquals(View.GONE, text.findViewById(R.id.btnView).getVisibility());
        row(list, "History link").findViewById(R.id.btnView).performClick();
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        row(list, "History images").findViewById(R.id.btnView).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        PopulateMultipleImageActivityForSendNotificationHistory viewer =
                Robolectric.buildActivity(PopulateMultipleImageActivityForSendNotificationHistory.class, gallery).setup().get();
        // The viewer's pager has one page per uploaded image.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        // Staff 502 has sent nothing, so the history comes back empty.
        db().execSQL("UPDATE Registration_Details_New SET StaffId='502'"); // a teacher who sent nothing
        GeneralNotificationSentHistoryActivity none = Robolectric.buildActivity(GeneralNotificationSentHistoryActivity.class).setup().get();
        ok(dialog("No History."));
        assertEquals(GeneralNotificationSendMenuActivity.class.getName(), started(none));
    }

    // --- steps ---

    static String started(Activity a) {
        // Consumes the next recorded start; null when the activity started nothing.
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    static RecyclerView lay(RecyclerView v) {
        // Exact 720 by 8000 specs give the RecyclerView enough room to bind every row in these
        // tests. Without a layout it has no children, and find returns null.
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 8000);
        return v;
    }

    static CheckedTextView box(RecyclerView grid, String label) {
        // Matches the checkbox whose label equals the text exactly.
        return find(grid, CheckedTextView.class, v -> v.getText().toString().equals(label));
    }

    static void tick(Activity a, String label) {
        // Lays the grid out before searching, because a screen's grid has no children until
        // measured.
        box(lay(a.findViewById(R.id.recyclerview_sec)), label).performClick();
    }

    /** The item of the history list that shows this description. */
    static View row(RecyclerView list, String description) {
        // findContainingItemView climbs from the description TextView to the root of its list
        // item.
        TextView t = find(list, TextView.class, v -> v.getId() == R.id.createDescription && v.getText().toString().equals(description));
        return list.findContainingItemView(t);
    }

    /** Clicks an item of the popup menu on screen. */
    static void popupItem(String title) {
        // The popup is attached only after the main looper runs, so pending work is drained before
        // the window manager's views are scanned.
        ShadowLooper.idleMainLooper();
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(android.view.WindowManager.class))).getViews()) {
            // Each window root is searched for a ListView; roots with none are skipped by the null
            // check.
            ListView items = find(root, ListView.class, v -> true);
            for (int i = 0; items != null && i < items.getCount(); i++)
                if (title.equals(String.valueOf(items.getItemAtPosition(i)))) { items.performItemClick(null, i, i); ShadowLooper.idleMainLooper(); return; }
        }
        // Reached only when no window shows an item with this title.
        fail("no popup item " + title);
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type, Predicate<T> test) {
        // Depth-first search: the view itself is tested before its children, and the first match
        // is returned. The cast follows the isInstance check, and null comes back when nothing
        // matches.
        if (type.isInstance(v) && test.test((T) v)) return (T) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type, test);
            if (f != null) return f;
        }
        return null;
    }

    static AlertDialog dialog(String message) throws InterruptedException {
        // Polls until the latest alert dialog is showing with exactly this message. String.valueOf
        // turns a null message into "null", so it never matches by accident.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void ok(AlertDialog d) {
        // The looper is idled after the click, so whatever the positive button posts, such as
        // starting the next screen, happens before the caller checks.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A copy of a stand-in file where the app may read it (the device's pictures or a picked file). */
    static File copy(String name, String as) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), as);
        // Copies into the app's external cache directory. Files.copy throws if the target exists,
        // so each test uses each name once.
        Files.copy(new File("stubs/files", name).toPath(), f.toPath());
        return f;
    }

    /** The device's pictures, as MediaStore lists them to the picker. */
    static ContentProvider gallery(File... pictures) {
        return new ContentProvider() {
            public boolean onCreate() { return true; }
            // Ignores the URI, selection and sort. Each picture becomes one row holding its path,
            // so the query must request a single column to match the one-value rows.
            public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(columns);
                for (File p : pictures) c.addRow(new Object[]{p.getPath()});
                return c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
    }

    static String post(String method, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(STAFF_MOBILE + method).openConnection();
        // setDoOutput makes the connection a POST that carries the form-encoded body.
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(UTF_8));
        // Reading the input stream throws on an HTTP error status, so a failed call fails the test
        // here.
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** What the stand-in keeps as sent by this teacher, newest first. */
    static JSONArray history(String staff) throws Exception {
        // Returns the server's JSON array of rows sent by this staff id in this school.
        return new JSONArray(post("Mobile_Staff_Get_History", "staff_id=" + staff + "&schoolcode=" + SCHOOL));
    }

    static byte[] fetch(String url) throws Exception {
        // A plain GET that returns the whole response body.
        return new URL(url).openConnection().getInputStream().readAllBytes();
    }

    @Test
    public void backOnASenderAsksBeforeLeavingAndNoKeepsTheScreen() throws Exception {
        Class<?>[] senders = {GeneralNotificationTextMessageActivity.class, GeneralNotificationImageActivity.class,
                GeneralNotificationPdfActivity.class, GeneralNotificationVideoActivity.class};
        for (Class<?> type : senders) {
            Activity screen = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            // Down and up are both dispatched, as a real back press sends them.
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AlertDialog ask = dialog("If you leave before saving, your changes will be lost.");
            // The negative button answers no, and the screen must not finish.
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(type.getSimpleName(), screen.isFinishing());
        }
    }
}
