/*
 * Checks the home screen's four tabs (events, photos, text notices, videos), the about-us screen
 * and the app info screen against data served to the app and the tables it fills. The helper rows
 * polls every attached fragment of a tab's type until exactly the expected number of row views
 * exists, and then returns their texts; tab pages the view pager and returns the first fragment of
 * a type. The tests cover a first fetch, a listing read from the tables, a refresh after a row is
 * deleted, a school with no events, and refreshes that fail once. tapSecondRow sends a raw down
 * and up pair into a list.
 */
package com.branelix.staff.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.fragment.EventVideoFragment;
import com.branelix.staff.teacherapp.fragment.EventsFragment;
import com.branelix.staff.teacherapp.fragment.EventsTextFragment;
import com.branelix.staff.teacherapp.fragment.PhotosFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall 1000 × 3000 dp screen lets every row of each list be laid out, which matters because
 * rows() counts child views and only laid-out rows have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class HomeEventsTest {
    /**
     * The four event titles in the order the lists are expected to show them.
     */
    static final String[] EVENTS = {"Annual Sports Day", "Science Fair", "Annual Day", "Field Trip"};

    /** The tab's list, once its rows are on screen (the rows' texts with the given id). */
    static List<String> rows(MainActivity home, Class<? extends Fragment> tab, int textId, int count) throws Exception {
        // Rebuilt on each poll, so the result holds only the last pass. Texts from every attached
        // fragment of the type are added, and the wait ends when the total equals count; a longer
        // list never matches, so the wait does not succeed.
        List<String> texts = new ArrayList<>();
        TestSupport.await(() -> {
            texts.clear();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    RecyclerView list = f.getView().findViewById(R.id.recycler_view);
                    for (int i = 0; i < list.getChildCount(); i++) {
                        texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
                    }
                }
            }
            return texts.size() == count;
        });
        return texts;
    }

    /**
     * Pages the view pager to the position, idles so the fragment is created, and returns the
     * first fragment of the type. If none exists, it throws an AssertionError naming the type.
     */
    static <T extends Fragment> T tab(MainActivity home, int position, Class<T> type) {
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(position);
        ShadowLooper.idleMainLooper();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void homeTabsShowTheSchoolEventsFetchedOnceThenFromTheirTables() throws Exception {
        TestSupport.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Events and Photos tabs both list the same four titles.
        assertEquals(List.of(EVENTS), rows(home, EventsFragment.class, R.id.tv_events_title, 4));
        assertEquals(List.of(EVENTS), rows(home, PhotosFragment.class, R.id.tv_events_title, 4));
        assertEquals("Track and field events for all classes on the main ground.",
                rows(home, EventsFragment.class, R.id.tv_events_text, 4).get(0));
        RecyclerView events = tab(home, 0, EventsFragment.class).getView().findViewById(R.id.recycler_view);
        // The row image loads asynchronously, so this waits until the first row's ImageView holds
        // a bitmap.
        TestSupport.await(() -> ((ImageView) events.getChildAt(0).findViewById(R.id.iv_events)).getDrawable() instanceof BitmapDrawable);
        // Events and Photos both fetched into TableEventList: each event once.
        assertEquals(4, TestSupport.count("SELECT * FROM TableEventList"));

        // Position 2 holds the text notices; their titles and dates come in the order shown.
        tab(home, 2, EventsTextFragment.class);
        assertEquals(List.of("Parents Meeting", "Holiday"), rows(home, EventsTextFragment.class, R.id.tv_title, 2));
        assertEquals(List.of("20-07-2024", "15-08-2024"), rows(home, EventsTextFragment.class, R.id.tv_date, 2));
        assertEquals(2, TestSupport.count("SELECT * FROM TableEventTextMessage"));

        EventVideoFragment videos = tab(home, 3, EventVideoFragment.class);
        assertEquals(List.of("aqz-KE-bpKQ", "ScMzIvxBSi4"), rows(home, EventVideoFragment.class, R.id.youtube_id, 2));
        assertEquals(2, TestSupport.count("SELECT * FROM TableYoutubeVideo"));
        RecyclerView list = videos.getView().findViewById(R.id.recycler_view);
        // A real down and up pair is dispatched here rather than performClick on the row.
        tapSecondRow(list);
        Intent watch = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, watch.getAction());
        // The tapped row opens the second video's watch URL with ACTION_VIEW.
        assertEquals("https://www.youtube.com/watch?v=ScMzIvxBSi4", watch.getDataString());
        // The Videos tab's arrow opens the homework room, as the fragment sets it.
        Toolbar bar = videos.getView().findViewById(R.id.my_toolbar);
        // Every ImageButton child of the toolbar is clicked, and the navigation arrow is expected
        // to be one of them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        // Each started intent is consumed once, so this reads the one the arrow started after the
        // video intent was taken.
        assertEquals(NewHomeWorkRoom.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A later home screen shows what its table holds.
        TestSupport.db().execSQL("DELETE FROM TableEventList WHERE EventTitle = 'Field Trip'");
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        // subList(0, 3) drops the fourth title, which matches the deleted row.
        assertEquals(List.of(EVENTS).subList(0, 3), rows(later, EventsFragment.class, R.id.tv_events_title, 3));
    }

    @Test
    public void refreshFetchesAgainWithoutListingEventsTwice() throws Exception {
        TestSupport.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the first fetch has filled the Photos list before the table is changed.
        rows(home, PhotosFragment.class, R.id.tv_events_title, 4);
        // After one row is deleted and Refresh is pressed, the table must hold four rows again and
        // the list must show four titles, not five. This shows that the refetch does not duplicate
        // rows.
        TestSupport.db().execSQL("DELETE FROM TableEventList WHERE EventTitle = 'Field Trip'");
        shadowOf(home).clickMenuItem(R.id.actionRefresh);
        TestSupport.await(() -> TestSupport.count("SELECT * FROM TableEventList") == 4);
        assertEquals(List.of(EVENTS), rows(home, EventsFragment.class, R.id.tv_events_title, 4));

        tab(home, 3, EventVideoFragment.class);
        rows(home, EventVideoFragment.class, R.id.youtube_id, 2);
        // The same check for videos: one row is deleted, and Refresh restores the count to two
        // without repeats.
        TestSupport.db().execSQL("DELETE FROM TableYoutubeVideo WHERE YoutubeId = 'aqz-KE-bpKQ'");
        shadowOf(home).clickMenuItem(R.id.actionRefresh);
        TestSupport.await(() -> TestSupport.count("SELECT * FROM TableYoutubeVideo") == 2);
        assertEquals(List.of("aqz-KE-bpKQ", "ScMzIvxBSi4"), rows(home, EventVideoFragment.class, R.id.youtube_id, 2));
    }

    @Test
    public void aSchoolWithoutEventsSeesNoEventsAvailable() throws Exception {
        // No sign-in here. The welcome screen is built, and a registration row is then inserted by
        // hand with a school code whose fetch must end in the no-events dialog.
        TestSupport.waitForServer();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        TestSupport.db().execSQL("INSERT INTO Registration_Details_New (Name, StaffId, Schoolcode) VALUES ('A', 'T1', 'NOEVENTS')");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No Events Available.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Nothing is stored when no events come back.
        assertEquals(0, TestSupport.count("SELECT * FROM TableEventList"));
    }

    @Test
    public void aboutUsAndAppInfoShowTheSchoolAndRefreshUpdatesIt() throws Exception {
        TestSupport.signIn();
        // Overwriting the stored school details lets the first values on screen come from the
        // table and the later ones from the refresh.
        TestSupport.db().execSQL("UPDATE Registration_Details_New SET Schoolname = 'Old name', ContactPerson = 'Nobody'");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        TextView name = about.findViewById(R.id.about_institution_name_textview);
        TextView person = about.findViewById(R.id.about_institution_contact_person_textview);
        assertEquals("Old name", name.getText().toString());
        assertEquals("Nobody", person.getText().toString());
        ImageView logo = about.findViewById(R.id.about_institution_logo_imageview);
        ImageView picture = about.findViewById(R.id.about_institution_vision_imageview);
        TestSupport.await(() -> logo.getDrawable() instanceof BitmapDrawable && picture.getDrawable() instanceof BitmapDrawable);

        shadowOf(about).clickMenuItem(R.id.actionRefresh);
        // Refresh is asynchronous, so this waits for the contact person to change before checking
        // the other fields.
        TestSupport.await(() -> person.getText().toString().equals("Meena Iyer"));
        assertEquals("Green Valley School", name.getText().toString());
        assertEquals("https://www.schoolportal.example/greenvalley",
                ((TextView) about.findViewById(R.id.about_institution_description_textview)).getText().toString());
        assertEquals("044-2345678", ((TextView) about.findViewById(R.id.about_institution_contact_landline_textview)).getText().toString());
        // The refresh writes the new details into exactly one registration row.
        assertEquals(1, TestSupport.count("SELECT * FROM Registration_Details_New WHERE Schoolname = 'Green Valley School' AND ContactPerson = 'Meena Iyer'"));

        AppInfo info = Robolectric.buildActivity(AppInfo.class).setup().get();
        // The shown version must match the package's versionName.
        assertEquals("1.18", ((TextView) info.findViewById(R.id.tvversionnumber)).getText().toString());
        assertEquals("1.18", info.getPackageManager().getPackageInfo(info.getPackageName(), 0).versionName);
        assertEquals("Green Valley School", ((TextView) info.findViewById(R.id.tv2)).getText().toString());
        assertEquals("https://www.schoolportal.example/greenvalley", ((TextView) info.findViewById(R.id.tvheader)).getText().toString());
        ImageView infoLogo = info.findViewById(R.id.imageView1);
        TestSupport.await(() -> infoLogo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFailedRefreshKeepsTheListedEventsAndVideos() throws Exception {
        TestSupport.signIn();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows(home, PhotosFragment.class, R.id.tv_events_title, 4);
        // Fails the events call once, so the refresh shows a retry toast while the four listed
        // events stay in the adapter and on screen.
        TestSupport.failNext("ParentAppEventsDetails", 1);
        shadowOf(home).clickMenuItem(R.id.actionRefresh);
        TestSupport.await(() -> "Please try again!!".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView events = tab(home, 0, EventsFragment.class).getView().findViewById(R.id.recycler_view);
        assertEquals(4, events.getAdapter().getItemCount());
        assertEquals(List.of(EVENTS), rows(home, EventsFragment.class, R.id.tv_events_title, 4));

        EventVideoFragment videos = tab(home, 3, EventVideoFragment.class);
        rows(home, EventVideoFragment.class, R.id.youtube_id, 2);
        // Clears the earlier toast, so the next wait can only succeed on a toast raised by the
        // second refresh.
        ShadowToast.reset();
        TestSupport.failNext("ParentAppYoutubeEvents", 1);
        shadowOf(home).clickMenuItem(R.id.actionRefresh);
        TestSupport.await(() -> "Please try again!!".equals(ShadowToast.getTextOfLatestToast()));
        RecyclerView list = videos.getView().findViewById(R.id.recycler_view);
        // A tap after the failed video refresh still opens the second video, so the list kept its
        // rows.
        tapSecondRow(list);
        assertEquals("https://www.youtube.com/watch?v=ScMzIvxBSi4", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** A finger's tap on the list's second row. */
    private static void tapSecondRow(RecyclerView list) {
        // Coordinates are 10 px inside the second row's top-left corner in the list's own space.
        // The up comes 50 ms after the down, a short press the list treats as a tap.
        View second = list.getChildAt(1);
        float x = second.getLeft() + 10, y = second.getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
