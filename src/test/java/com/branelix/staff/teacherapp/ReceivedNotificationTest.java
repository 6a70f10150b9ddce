/*
 * Robolectric tests for the receiving side: the inbox that syncs notices from the server into date
 * cards, the per-type list each card opens, the empty-inbox reply and the Firebase push
 * notification. Before each test the teacher is signed in and the server is told to forget what
 * was delivered, so every sync sees the same notices as new. The helpers build the menu activity,
 * wait for its adapter, lay the list out and read a type row's counts by walking the view tree
 * with the shared find.
 */
package com.branelix.staff.teacherapp;

import static com.branelix.staff.teacherapp.SendNotificationTest.*;
import static com.branelix.staff.teacherapp.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.Firebase.MyFirebaseMessagingService;
import com.branelix.staff.teacherapp.generalnotificationreceive.*;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The inbox of received notifications and its five lists, against the stand-in; the push notification. */
@RunWith(RobolectricTestRunner.class)
public class ReceivedNotificationTest {

    @Before
    public void signedIn() throws Exception {
        // Both steps run before every test, so each test starts from the same server state
        // whatever order the tests run in.
        signIn();
        // Each test is a new device: nothing has been reported delivered from it yet.
        post("ClearDelivered", "staff_id=" + STAFF + "&schoolcode=" + SCHOOL);
    }

    /** The inbox after its sync, laid out. */
    static RecyclerView inbox() throws Exception {
        // setup() runs create, start and resume. The sync finishes later, so await polls until the
        // adapter is set. lay then sizes the list so that every card is bound to a view that find
        // can reach.
        GeneralNotificationReceiveMenuActivity inbox = Robolectric.buildActivity(GeneralNotificationReceiveMenuActivity.class).setup().get();
        RecyclerView cards = inbox.findViewById(R.id.datesList_rvDateList);
        await(() -> cards.getAdapter() != null);
        return lay(cards);
    }

    static View card(RecyclerView cards, String date) {
        // Matches the date TextView by id and exact text, then climbs to the item view that holds
        // it; a date with no card makes find return null.
        return cards.findContainingItemView(find(cards, TextView.class, v -> v.getId() == R.id.notification_date && v.getText().toString().equals(date)));
    }

    /** A type's row on a card. */
    static View type(View card, String name) {
        // Relies on the name TextView sitting directly inside the row that also holds the total
        // and new views.
        return (View) find(card, TextView.class, v -> v.getId() == R.id.notification_type_name && v.getText().toString().equals(name)).getParent();
    }

    /** "Total: n", plus " New: n" when some are new. */
    static String counts(View card, String name) {
        View row = type(card, name);
        TextView fresh = row.findViewById(R.id.notification_type_new);
        // The new count is appended only while visible: a visible "New: 1" after "Total: 1" reads
        // "Total: 1 New: 1", and a hidden one reads "Total: 1".
        return ((TextView) row.findViewById(R.id.notification_type_total)).getText() + (fresh.getVisibility() == View.VISIBLE ? " " + fresh.getText() : "");
    }

    @Test
    public void theInboxSyncsShowsACardPerDateWithCountsAndReportsDelivery() throws Exception {
        RecyclerView cards = inbox();
        View july18 = card(cards, "2024-07-18"), july15 = card(cards, "2024-07-15");
        // A lower adapter position means higher in the list, so the newer date's card must come
        // first.
        assertTrue(cards.getChildAdapterPosition(july18) < cards.getChildAdapterPosition(july15));
        String[] names = {"Voice", "Message", "Image", "Pdf", "Video"};
        // Parallel arrays indexed with names: at index 1, Message has one new item on the 18th and
        // none on the 15th.
        String[] on18 = {"Total: 0", "Total: 1 New: 1", "Total: 1 New: 1", "Total: 1 New: 1", "Total: 0"};
        String[] on15 = {"Total: 1 New: 1", "Total: 0", "Total: 0", "Total: 0", "Total: 1 New: 1"};
        for (int i = 0; i < names.length; i++) {
            // The type name is the assert message, so a failure names the row that differs.
            assertEquals(names[i], on18[i], counts(july18, names[i]));
            assertEquals(names[i], on15[i], counts(july15, names[i]));
        }
        // Five synced rows are stored locally with Flag 0, the state that opening a list later
        // turns into Flag 1.
        assertEquals(5, count("SELECT * FROM DownloadMediaFiles WHERE RefId <= 5 AND staff_id = ? AND Flag = 0", STAFF));
        // Every synced item was reported delivered, so the server has nothing new for this teacher.
        assertEquals(0, new JSONArray(post("Mobile_Staff_getVoiceMediaFiles", "staff_id=501&schoolcode=GVS001")).length());
    }

    @Test
    public void eachTypeOnACardOpensThatDatesListWhichMarksItSeen() throws Exception {
        // Each row is date, type, list activity, list RecyclerView id, the expected description,
        // the view-button id (0 where no button is checked) and the expected end of that button's
        // URL (null skips the button check).
        Object[][] lists = {
                {"2024-07-15", "Voice", GeneralNotificationReceiveAudioActivity.class, R.id.voice_rvCircularList, "Principal's address", R.id.cardVoice_btnViewnew, "/files/notice_address.mp3"},
                {"2024-07-18", "Message", GeneralNotificationReceiveTextMessageActivity.class, R.id.voice_rvCircularList, "Staff meeting at 3 PM in the library.", 0, null},
                {"2024-07-18", "Image", GeneralNotificationReceiveImageActivity.class, R.id.image_rvCircularList, "Sports day photos", 0, null},
                {"2024-07-18", "Pdf", GeneralNotificationReceivePdfActivity.class, R.id.pdf_rvCircularList, "Exam timetable", R.id.cardPDF_btnView, "/files/notice_exam_timetable.pdf"},
                {"2024-07-15", "Video", GeneralNotificationReceiveVideoActivity.class, R.id.voice_rvCircularList, "Science fair highlights", R.id.cardVoice_btnViewnew, "watch?v=aqz-KE-bpKQ"}};
        for (Object[] l : lists) {
            // A new inbox is built on every pass because the previous pass's click has already
            // started another activity.
            RecyclerView cards = inbox();
            type(card(cards, (String) l[0]), (String) l[1]).performClick();
            Activity inbox = (Activity) cards.getContext();
            // Reads the intent that the card's row click started, without starting it.
            Intent open = shadowOf(inbox).getNextStartedActivity();
            assertEquals(((Class<?>) l[2]).getName(), open.getComponent().getClassName());
            assertEquals(l[0], open.getStringExtra("SEL_DATE"));
            // Builds the list screen from the captured intent, so it receives the same SEL_DATE
            // extra.
            Activity list = Robolectric.buildActivity(((Class<?>) l[2]).asSubclass(Activity.class), open).setup().get();
            RecyclerView items = lay(list.findViewById((Integer) l[3]));
            assertEquals(l[1] + "", 1, items.getAdapter().getItemCount());
            assertNotNull(l[1] + "", find(items, TextView.class, v -> v.getText().toString().equals(l[4])));
            // Only Voice, Pdf and Video check their button, which must fire an ACTION_VIEW whose
            // data ends with the file path or video id.
            if (l[6] != null) {
                items.findViewById((Integer) l[5]).performClick();
                Intent view = shadowOf(list).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertTrue(view.getDataString(), view.getDataString().endsWith((String) l[6]));
            }
            // Opening the list is what sets Flag to 1 for that date and description.
            assertEquals(1, count("SELECT * FROM DownloadMediaFiles WHERE CreatedDate = ? AND Description = ? AND Flag = 1", (String) l[0], (String) l[4]));
        }
        // Seen items stay seen through the inbox's next sync.
        RecyclerView cards = inbox();
        // After the second sync the counts lose their " New:" part, so seen items are not reset by
        // the sync.
        for (String name : new String[]{"Message", "Image", "Pdf"}) assertEquals("Total: 1", counts(card(cards, "2024-07-18"), name));
        for (String name : new String[]{"Voice", "Video"}) assertEquals("Total: 1", counts(card(cards, "2024-07-15"), name));
    }

    @Test
    public void aTeacherWithNoNotificationsIsToldSo() throws Exception {
        // 502's sections (9-A, 10-B) get no notices in the data file, and the tests send to 10-A only.
        db().execSQL("UPDATE Registration_Details_New SET StaffId='502'");
        GeneralNotificationReceiveMenuActivity inbox = Robolectric.buildActivity(GeneralNotificationReceiveMenuActivity.class).setup().get();
        ok(dialog("No Records."));
        // Confirming the dialog sends the teacher back to MenuActivity.
        assertEquals(MenuActivity.class.getName(), started(inbox));
    }

    @Test
    public void aPushMessageShowsANotificationWhoseTapOpensTheInbox() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message carries only a data payload with a body key.
        service.onMessageReceived(new RemoteMessage.Builder("501@fcm.googleapis.com").addData("body", "New circular from the office").build());
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Reads the notification that was posted with id 0.
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("teacherapp_notifications", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("teacherapp_notifications"));
        assertEquals("Teacher App", shadowOf(shown).getContentTitle());
        assertEquals("New circular from the office", shadowOf(shown).getContentText());
        // Firing the tap PendingIntent records the started activity on the application's shadow,
        // where the next line reads it.
        shown.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GeneralNotificationReceiveMenuActivity.class.getName(), tap.getComponent().getClassName());
        // A non-null resolve shows that the target activity is declared in the manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tap, 0));
    }
}
