/*
 * Drives the notes, quiz and video learning screens under Robolectric, first signed in with
 * nothing stored, then with Subject_Master filled from the server's answer by behindTheCheck. The
 * helpers lay each RecyclerView out at a fixed size so that every row has a bound holder, then
 * read row texts from those holders. Background work is awaited through TestSupport.await on a
 * visible result, such as a dialog's message, a table count or a non-empty text. Robolectric
 * records started activities instead of launching them, so each test builds the next screen itself
 * from the intent the previous one recorded.
 */
package com.branelix.staff.teacherapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.encryption.EncryptedFileDataSourceFactory;
import com.branelix.staff.teacherapp.model.SubjectModel;
import com.branelix.staff.teacherapp.model.VideosModel;
import com.branelix.staff.teacherapp.notesactivity.NotesActivity;
import com.branelix.staff.teacherapp.notesactivity.NotesSubjectList;
import com.branelix.staff.teacherapp.quiz.QuizActivity;
import com.branelix.staff.teacherapp.quiz.QuizSubjectList;
import com.branelix.staff.teacherapp.util.AppSharedPreferences;
import com.branelix.staff.teacherapp.videolearning.VideoLearningActivity;
import com.branelix.staff.teacherapp.videolearning.VideoSubjectList;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.branelix.staff.teacherapp.adapter.ExpendableRecyclerViewAdapter;

/** Notes, quiz and video learning: the licence refusal, and each from behind the check. */
@RunWith(RobolectricTestRunner.class)
public class LearningTest {

    /**
     * Robolectric removes the intent from the shadow's queue, so each call yields the next started
     * activity, or null when none is left.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * String.valueOf turns a null message into "null", so the equals checks below cannot throw.
     */
    private static String message(AlertDialog d) {
        return String.valueOf(shadowOf(d).getMessage());
    }

    private static AlertDialog dialogSaying(String text) throws InterruptedException {
        // Only the latest dialog is checked, so an earlier dialog with the same text does not
        // satisfy the wait; the waiting test below instead searches every shown dialog.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message((AlertDialog) ShadowDialog.getLatestDialog()).equals(text));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // A 720 by 4000 exact size makes the list tall enough to bind holders for all of these
        // short lists, because findViewHolderForAdapterPosition returns null for rows that are not
        // laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    private static List<String> texts(RecyclerView rv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // The list is laid out again for each row, so holders exist after nested lists change;
            // a row beyond 4000 pixels would have no holder and this line would throw.
            l.add(((TextView) laidOut(rv).findViewHolderForAdapterPosition(i).itemView.findViewById(id)).getText().toString());
        }
        return l;
    }

    /** Signs in, then stores what the licensed path would have stored (Subject_Master from the server), with the welcome flag "0". */
    private static TeacherApiInterface behindTheCheck() throws Exception {
        TestSupport.signIn();
        // The flags are stored before the api client is created, so every screen built afterwards
        // reads "0".
        new AppSharedPreferences(RuntimeEnvironment.getApplication()).setWelcomeFlag("0");
        TeacherApiInterface api = ApiClient.getClient().create(TeacherApiInterface.class);
        // Each SubjectModel the server returns becomes one row, with its question, notes and video
        // flags copied as sent.
        for (SubjectModel s : api.GetAllCategoryDetailsBySubjectForTeacherApp(TestSupport.SCHOOL, "10~9~").execute().body()) {
            TestSupport.db().execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,QuestionsFlag,NotesFlag,VideosFlag) values (?,?,?,?,?,?,?)",
                    new Object[]{s.getSubjectId(), s.getSubjectName(), s.getCate_Id(), s.getCate_Name(), s.getQuestionsFlag(), s.getNotesFlag(), s.getVideosFlag()});
        }
        // The api is returned so the video test can fetch that category's video list through the
        // same client.
        return api;
    }

    @Test
    public void eachListRefusesOnItsFirstVisitAfterALaunchAndVideoItemsAreNotStored() throws Exception {
        TestSupport.signIn();
        // WelcomeActivity is built again before each list, so each of the three screens is reached
        // as a first visit after a launch.
        for (Class<? extends Activity> screen : List.of(NotesSubjectList.class, QuizSubjectList.class, VideoSubjectList.class)) {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Activity list = Robolectric.buildActivity(screen).setup().get();
            // Clicking the positive button posts work to the main looper, which the next line
            // idles so that MenuActivity is started and the list finishes.
            dialogSaying("Sorry!!!..License is expired").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(MenuActivity.class.getName(), next(list).getComponent().getClassName());
            assertTrue(list.isFinishing());
        }
        // After all three refusals no subject rows have been stored.
        assertEquals(0, TestSupport.count("SELECT * FROM Subject_Master"));

        // The extra carries fields separated by "~"; the title asserted below is the second field
        // upper-cased, "Geometry" becoming "GEOMETRY".
        Intent chapter = new Intent().putExtra("categorydetails", "2~Geometry~10 - Maths~");
        VideoLearningActivity videos = Robolectric.buildActivity(VideoLearningActivity.class, chapter).setup().get();
        dialogSaying("Videos will be available very soon");
        // The latest dialog is the "very soon" one, so the licence message is looked for among all
        // dialogs shown.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && message((AlertDialog) d).equals("Your license is expired.")));
        assertEquals(0, TestSupport.count("SELECT * FROM SubCategory_Videos_Master"));
        assertEquals("GEOMETRY", videos.getSupportActionBar().getTitle());
    }

    @Test
    public void notesListEachSubjectsNoteChaptersAndShowAChaptersPagesInTabs() throws Exception {
        behindTheCheck();
        NotesSubjectList list = Robolectric.buildActivity(NotesSubjectList.class).setup().get();
        RecyclerView subjects = list.findViewById(R.id.rv_subject);
        // Three subjects are shown here, while the quiz and video lists below show two from the
        // same stored rows.
        assertEquals(List.of("9 - Science", "9 - English", "10 - Maths"), texts(subjects, R.id.tv_topic));
        RecyclerView english = laidOut(subjects).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_chapter);
        assertEquals(List.of("Poetry"), texts(english, R.id.tv_topic));

        // The outer list was laid out just above, but the nested chapter list still needs its own
        // layout before its first holder exists.
        RecyclerView maths = subjects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rv_chapter);
        laidOut(maths).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltopic).performClick();
        Intent open = next(list);
        assertEquals(NotesActivity.class.getName(), open.getComponent().getClassName());

        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, open).setup().get();
        ViewPager pager = notes.findViewById(R.id.viewPager);
        // Once the adapter is set, idling the looper lets the pager create its pages before they
        // are counted.
        TestSupport.await(() -> pager.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        assertEquals("ALGEBRA", notes.getSupportActionBar().getTitle());
        assertEquals(2, pager.getAdapter().getCount());
        // The page tabs sit above the pages.
        View root = notes.getWindow().getDecorView();
        // The whole window is laid out at a phone-like 720 by 1280 so that the tab and pager
        // positions are real numbers to compare.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        assertTrue(notes.findViewById(R.id.tabLayout).getBottom() <= pager.getTop());
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        // The second child is taken as page 2, and its "2/2" counter confirms it.
        View page2 = pager.getChildAt(1);
        assertEquals("2/2", ((TextView) page2.findViewById(R.id.pageNo)).getText().toString());
        // The WebView content is read from the shadow's last loadDataWithBaseURL call and trimmed
        // of surrounding whitespace.
        assertEquals("<p>Exercise #1: to solve x + 3 = 5, subtract 3 from both sides: x = 2.</p>",
                shadowOf((WebView) page2.findViewById(R.id.Web_Notes_Contents)).getLastLoadDataWithBaseURL().data.trim());
    }

    @Test
    public void aSubjectsQuizIsAnsweredOneByOneAndScored() throws Exception {
        behindTheCheck();
        QuizSubjectList list = Robolectric.buildActivity(QuizSubjectList.class).setup().get();
        RecyclerView subjects = list.findViewById(R.id.rv_subject);
        assertEquals(List.of("9 - Science", "10 - Maths"), texts(subjects, R.id.tv_topic));
        // Row 1 is "10 - Maths"; the holder already exists because texts laid the list out.
        subjects.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rltopic).performClick();

        QuizActivity quiz = Robolectric.buildActivity(QuizActivity.class, next(list)).setup().get();
        TextView question = quiz.findViewById(R.id.txtQuestion);
        // The question text stays empty until the questions load, so its first non-empty value
        // marks the quiz as ready.
        TestSupport.await(() -> question.getText().length() > 0);
        assertEquals("Question 1 of 2", ((TextView) quiz.findViewById(R.id.txtQuestionNo)).getText().toString());
        assertEquals("Solve x + 3 = 5.", question.getText().toString());
        quiz.findViewById(R.id.rbOption3).performClick();
        assertEquals("Right!", ((TextView) quiz.findViewById(R.id.txtResult)).getText().toString());
        // Answering enables Next, which moves to question 2 and clears the result; the check below
        // shows Next disabled again.
        quiz.findViewById(R.id.btnNext).performClick();

        assertEquals("The angles of a triangle add up to", question.getText().toString());
        assertFalse(quiz.findViewById(R.id.btnNext).isEnabled());
        quiz.findViewById(R.id.rbOption4).performClick();
        assertEquals("Wrong! The right answer is: 180 degrees", ((TextView) quiz.findViewById(R.id.txtResult)).getText().toString());
        quiz.findViewById(R.id.btnNext).performClick();
        // One right answer out of two questions; the score replaces the question text.
        assertEquals("Your score: 1 / 2", question.getText().toString());
    }

    @Test
    public void aStoredVideoIsListedDownloadedEncryptedAndReadBackThroughTheDataSource() throws Exception {
        TeacherApiInterface api = behindTheCheck();
        // Videos for category "1" are stored with an empty LocalFileName, as not yet downloaded.
        for (VideosModel v : api.GetSubCategoryVideoURL("1").execute().body()) {
            TestSupport.db().execSQL("insert into SubCategory_Videos_Master(Cate_Id,SubCate_Id,SubCategory_Name,ServerFileName,LocalFileName) values(?,?,?,?,'')",
                    new Object[]{"1", v.getSubCateId(), v.getSubCategoryName(), v.getVideoURL()});
        }
        VideoSubjectList list = Robolectric.buildActivity(VideoSubjectList.class).setup().get();
        RecyclerView subjects = list.findViewById(R.id.rv_subject);
        assertEquals(List.of("9 - Science", "10 - Maths"), texts(subjects, R.id.tv_topic));
        RecyclerView maths = laidOut(subjects).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_chapter);
        assertEquals(List.of("Algebra", "Geometry"), texts(maths, R.id.tv_topic));
        maths.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rltopic).performClick();

        VideoLearningActivity player = Robolectric.buildActivity(VideoLearningActivity.class, next(list)).setup().get();
        // On this path the licence dialog is dismissed and the topic list is still shown.
        dialogSaying("Your license is expired.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView topics = player.findViewById(R.id.rv_video_item_list);
        assertEquals(List.of("LINEAR EQUATIONS"), texts(topics, R.id.tvtopic_name));

        topics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvtopic_name).performClick();
        // The download is finished when its row's LocalFileName ends with the local file name.
        TestSupport.await(() -> TestSupport.count("SELECT * FROM SubCategory_Videos_Master WHERE LocalFileName LIKE '%501_11.mp4'") == 1);
        File stored = new File(player.getExternalFilesDir("BraneLixTeacherApp"), "501_11.mp4");
        byte[] served = Files.readAllBytes(Paths.get("stubs/files/algebra_linear.mp4"));
        byte[] kept = Files.readAllBytes(stored.toPath());
        // Equal length with the plain marker text absent shows the stored copy is transformed byte
        // for byte; ISO-8859-1 maps each byte to one character so the search cannot fail on
        // decoding.
        assertEquals(served.length, kept.length);
        assertFalse(new String(kept, "ISO-8859-1").contains("Sample video"));
        Player playing = ((PlayerView) player.findViewById(R.id.videoView)).getPlayer();
        assertEquals(Uri.fromFile(stored), playing.getCurrentMediaItem().playbackProperties.uri);

        // The same sixteen bytes serve as both AES key and IV.
        byte[] key = "asdfghjklzxcvbnm".getBytes();
        DataSource source = new EncryptedFileDataSourceFactory(Cipher.getInstance("AES/CTR/NoPadding"),
                new SecretKeySpec(key, "AES"), new IvParameterSpec(key), null).createDataSource();
        // Offset 37 falls inside the third 16-byte block (32 to 47), so the data source must
        // decrypt from the middle of a block and still yield served[37] onwards.
        for (int from : new int[]{0, 37}) {
            source.open(new DataSpec(Uri.fromFile(stored), from, C.LENGTH_UNSET));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A 10-byte buffer makes reads cross block boundaries, for example bytes 30 to 39 span
            // the second and third blocks.
            byte[] buf = new byte[10];
            for (int n; (n = source.read(buf, 0, buf.length)) != C.RESULT_END_OF_INPUT; ) {
                out.write(buf, 0, n);
            }
            // The source is closed before it is reopened at the next offset.
            source.close();
            assertArrayEquals(java.util.Arrays.copyOfRange(served, from, served.length), out.toByteArray());
        }
    }

    @Test
    public void anExpandedSubjectsPanelIsNotShownOpenForTheSubjectItsViewShowsNext() throws Exception {
        behindTheCheck();
        NotesSubjectList list = Robolectric.buildActivity(NotesSubjectList.class).setup().get();
        RecyclerView subjects = laidOut(list.findViewById(R.id.rv_subject));
        RecyclerView.ViewHolder science = subjects.findViewHolderForAdapterPosition(0);
        // Expanding is done through the row's own button, which shows its layoutExpand panel.
        science.itemView.findViewById(R.id.imageExpand).performClick();
        assertEquals(View.VISIBLE, science.itemView.findViewById(R.id.layoutExpand).getVisibility());
        // The holder is bound to the collapsed English row, as when the list scrolls.
        ((ExpendableRecyclerViewAdapter) subjects.getAdapter()).onBindViewHolder((ExpendableRecyclerViewAdapter.MyViewHolder) science, 1);
        assertEquals("9 - English", ((TextView) science.itemView.findViewById(R.id.tv_topic)).getText().toString());
        assertEquals(View.GONE, science.itemView.findViewById(R.id.layoutExpand).getVisibility());
    }
}
