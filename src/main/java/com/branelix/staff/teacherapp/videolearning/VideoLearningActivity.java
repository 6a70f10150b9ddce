/*
 * Lists the video topics of one category and plays them, keeping each downloaded video on the
 * device as an AES/CTR-encrypted file. On start it reads the staff row and the category passed in
 * the intent. When online, it syncs the server's topic list into SubCategory_Videos_Master; online
 * or offline, it always builds the list from that table. Tapping a topic plays its local file
 * through a decrypting data source. If there is no local file, DownloadAndEncryptFileTask fetches
 * it, encrypts it to disk, records its path and plays it, or streams the URL directly if the
 * download failed. The ciphers, the database handle, the shared dataModels list and the single
 * player field link these steps, and stopPlayer must run before a new player is assigned.
 */
package com.branelix.staff.teacherapp.videolearning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.encryption.EncryptedFileDataSourceFactory;
import com.branelix.staff.teacherapp.model.PlayVideosModel;
import com.branelix.staff.teacherapp.model.VideosModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoLearningActivity extends AppCompatActivity {

    /**
     * The one active player, or null when none exists; stopPlayer releases it and clears it, so
     * every place that creates a player calls stopPlayer first.
     */
    SimpleExoPlayer player;
    /**
     * Handle to the app's private SQLite database, opened once in onCreate and used by the sync,
     * the list reloads and the download task.
     */
    SQLiteDatabase sql;

    /**
     * Taken from the first row of Registration_Details_New; staff_id becomes part of each
     * downloaded file's name.
     */
    String staff_name, staff_id, schoolcode = "";
    String ClassName, SubjectName;
    /**
     * Filled from the intent's "categorydetails" extra; Category_Id is the key for every query
     * against SubCategory_Videos_Master in this class.
     */
    String Category_Id, Category_Name;

    /**
     * encryptCipher is used only by the download task to write files, and decryptCipher only by
     * the playback data source to read them. Both are built from the same key and IV, so what one
     * writes the other can read.
     */
    private Cipher decryptCipher, encryptCipher;
    private SecretKeySpec mSecretKeySpec;
    private IvParameterSpec mIvParameterSpec;

    ImageView fullscreenButton;
    private SimpleExoPlayerView mExoPlayerView;

    private MediaSource mVideoSource;
    /**
     * CTR mode with no padding keeps ciphertext the same length as plaintext, so an encrypted file
     * is exactly as large as the video it holds.
     */
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String AES_ALGORITHM = "AES";
    /**
     * Server URL of the most recent download, kept so onPostExecute can stream it when the
     * download fails.
     */
    String videofileURL = "";
    /**
     * True while the player is expanded to landscape with system bars and toolbar hidden; read by
     * the fullscreen button and by onKeyDown.
     */
    boolean fullscreen = false;

    /**
     * One list shared by every adapter created here; each reload clears it and refills it from the
     * database, so any adapter holding it sees the new rows.
     */
    private final ArrayList<PlayVideosModel> dataModels = new ArrayList<>();
    private RecyclerView recyclerView;
    private RecyclerView.Adapter madapter;
    /**
     * Normal, non-fullscreen player height in dp, converted to pixels wherever it is applied.
     */
    int partheight = 250;

    /**
     * Sets up the window, database, category, toolbar, player view and ciphers, in that order,
     * then fills the topic list from the server or from the local table. Each block has its own
     * try/catch, so a failure in one leaves its fields unset and the later blocks still run.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_learning);

        try {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } catch (Exception e) {
        }

        try {
            // Opens the database by name, creating it if absent, in private mode.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);

        } catch (Exception e) {
        }

        try {

            Bundle b9 = getIntent().getExtras();

            if (b9 != null) {
                String category = b9.getString("categorydetails");
                // The extra is split on "~" into id, name, subject and class; for example
                // "12~Algebra~Maths~VIII" gives Category_Id "12" and Category_Name "Algebra".
                String[] words = category.split("~");
                Category_Id = words[0];
                Category_Name = words[1];
                SubjectName = words[2];
                ClassName = words[3];
            }
        } catch (Exception e) {

        }

        // Load the staff details
        try {
            // Only the first row is read; if the table is empty, the staff fields stay null, so
            // download file names would start with "null_".
            Cursor c2 = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c2.moveToFirst()) {
                staff_name = c2.getString(0);
                staff_id = c2.getString(1);
                schoolcode = c2.getString(2);
            }
            c2.close();

        } catch (Exception e) {

        }

        try {

            Toolbar myToolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(myToolbar);
            // Upper-cases Category_Name; if it is null, the exception skips the rest of the
            // toolbar setup, including the navigation listener.
            getSupportActionBar().setTitle(Category_Name.toUpperCase());
            myToolbar.setTitleTextColor(Color.WHITE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }

            // The toolbar's up button closes this screen and opens VideoSubjectList with no
            // transition animation.
            myToolbar.setNavigationOnClickListener(view -> {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), VideoSubjectList.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            });
        } catch (Exception e) {

        }

        mExoPlayerView = findViewById(R.id.videoView);
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        // Converts dp to pixels; at a density of 2.0, 250 dp becomes 500 px.
        params.height = (int) (partheight * this.getApplicationContext().getResources().getDisplayMetrics().density);
        mExoPlayerView.setLayoutParams(params);
        recyclerView = findViewById(R.id.rv_video_item_list);

        try {
            fullscreenButton = mExoPlayerView.findViewById(R.id.exo_fullscreen_icon);
            fullscreenButton.setOnClickListener(view -> {

                // Leaving fullscreen restores the open icon, visible system bars, toolbar,
                // portrait orientation, the 250 dp height and the topic layout.
                if (fullscreen) {

                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_open));
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    if (getSupportActionBar() != null) {
                        getSupportActionBar().show();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                    params1.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    params1.height = (int) (partheight * this.getApplicationContext().getResources().getDisplayMetrics().density);
                    mExoPlayerView.setLayoutParams(params1);
                    LinearLayout topLayout = findViewById(R.id.topicLayout);
                    topLayout.setVisibility(View.VISIBLE);

                    fullscreen = false;

                } else {
                    // Entering fullscreen hides navigation and status bars in sticky immersive
                    // mode, hides the toolbar, forces landscape and hides the topic layout.
                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_close));
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

                    if (getSupportActionBar() != null) {
                        getSupportActionBar().hide();
                    }
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                    params1.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    // The fullscreen height is a fixed 400 dp, so 800 px at density 2.0, fitted to
                    // the video's aspect ratio.
                    params1.height = (int) (400 * this.getApplicationContext().getResources().getDisplayMetrics().density);
                    mExoPlayerView.setLayoutParams(params1);
                    mExoPlayerView.setFocusable(true);
                    mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                    LinearLayout topLayout = findViewById(R.id.topicLayout);
                    topLayout.setVisibility(View.GONE);

                    fullscreen = true;
                }
            });
        } catch (Exception e) {

        }

        // Ciphers for encrypting downloads and decrypting local files
        try {
            // Both arrays are 16 bytes: the IV size AES requires, and for the key, AES-128.
            byte[] key = "asdfghjklzxcvbnm".getBytes();
            byte[] iv = "asdfghjklzxcvbnm".getBytes();

            //wrap key data in Key/IV specs to pass to cipher
            mSecretKeySpec = new SecretKeySpec(key, AES_ALGORITHM);
            mIvParameterSpec = new IvParameterSpec(iv);

            //create the cipher with transformation AES/CTR/NoPadding
            decryptCipher = Cipher.getInstance(AES_TRANSFORMATION);
            // Each cipher is initialised once here and reused by every download and every playback
            // for the life of the activity.
            decryptCipher.init(Cipher.DECRYPT_MODE, mSecretKeySpec, mIvParameterSpec);

            encryptCipher = Cipher.getInstance(AES_TRANSFORMATION);
            encryptCipher.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mIvParameterSpec);
        } catch (Exception e) {

        }

        CheckForSDCard cd = new CheckForSDCard();
        // Connectivity decides between syncing with the server first and showing only what the
        // local table already holds.
        boolean check = cd.isConnectingToInternet(getApplicationContext());
        try {
            if (check) {

                TeacherApiInterface apiService =
                        ApiClient.getClient().create(TeacherApiInterface.class);

                // Asks the server for the category's topic videos; the reply is handled
                // asynchronously in onResponse or onFailure.
                Call<List<VideosModel>> call = apiService.GetSubCategoryVideoURL(String.valueOf(Category_Id));

                // Non-cancelable, so the user cannot act until the callback dismisses it.
                ProgressDialog pd = new ProgressDialog(VideoLearningActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                pd.setCancelable(false);
                pd.setMessage("Please wait...");
                pd.show();

                call.enqueue(new Callback<List<VideosModel>>() {
                    @Override
                    public void onResponse(Call<List<VideosModel>> call, Response<List<VideosModel>> response) {

                        try {
                            if (response.isSuccessful()) {
                                dataModels.clear();

                                for (int i = 0; i < response.body().size(); i++) {


                                    // A status of "0" shows a license dialog and skips storing
                                    // that item; both buttons only close the dialog, and one
                                    // dialog appears for each such item.
                                    if (response.body().get(i).getStatus().equals("0")) {

                                        AlertDialog.Builder builder1 = new AlertDialog.Builder(VideoLearningActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                        builder1.setMessage("Your license is expired.");
                                        builder1.setCancelable(false);

                                        builder1.setPositiveButton(
                                                "Yes",
                                                (dialog, id) -> dialog.cancel());

                                        builder1.setNegativeButton(
                                                "No",
                                                (dialog, id) -> dialog.cancel());

                                        AlertDialog alert11 = builder1.create();
                                        alert11.show();
                                    } else {
                                        String subCateId = String.valueOf(response.body().get(i).getSubCateId());
                                        // Counts existing rows for this category and topic, to
                                        // decide between an insert and an update.
                                        Cursor count = sql.rawQuery("select SubCategory_Name,LocalFileName from SubCategory_Videos_Master where Cate_Id=? and SubCate_Id=?", new String[]{String.valueOf(Category_Id), subCateId});
                                        int Rowcount1 = count.getCount();
                                        count.close();

                                        if (Rowcount1 == 0) {
                                            // New topics are stored with an empty LocalFileName;
                                            // that makes the tag's path field empty, so the first
                                            // tap on the topic downloads it.
                                            sql.execSQL("insert into SubCategory_Videos_Master(Cate_Id,SubCate_Id,SubCategory_Name,ServerFileName,LocalFileName) values(?,?,?,?,'')", new Object[]{String.valueOf(Category_Id), subCateId, response.body().get(i).getSubCategoryName(), response.body().get(i).getVideoURL()});
                                        } else {
                                            // The update changes only the name and server URL, so
                                            // a previously downloaded LocalFileName is kept after
                                            // every sync.
                                            sql.execSQL("update SubCategory_Videos_Master set SubCategory_Name=?,ServerFileName=? where Cate_Id=? and SubCate_Id=?", new Object[]{response.body().get(i).getSubCategoryName(), response.body().get(i).getVideoURL(), String.valueOf(Category_Id), subCateId});
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        // The list is always rebuilt from the table, including when the response
                        // was unsuccessful or parsing threw, so topics already stored still
                        // appear.
                        dataModels.clear();
                        Cursor cc = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                        if (cc.moveToFirst()) {
                            do {
                                dataModels.add(new PlayVideosModel(cc.getString(0), cc.getString(1), cc.getString(2), cc.getString(3)));
                            } while (cc.moveToNext());
                        }
                        cc.close();
                        // Rebuilding the adapter over dataModels, then configuring the layout
                        // manager, shows the fresh rows.
                        madapter = new VideoLearningActivity.VideoAdapter(VideoLearningActivity.this, dataModels);
                        recyclerView.setAdapter(madapter);
                        populateList();
                        madapter.notifyDataSetChanged();
                        pd.dismiss();

                        // With no topics, the user can only acknowledge; OK returns to
                        // VideoSubjectList.
                        if (dataModels.size() == 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Videos will be available very soon");
                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK",
                                    (dialog, which) -> {
                                        dialog.dismiss();
                                        finish();
                                        overridePendingTransition(0, 0);
                                        Intent intent = new Intent(getApplicationContext(), VideoSubjectList.class);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<List<VideosModel>> call, Throwable t) {
                        pd.dismiss();
                        Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                    }
                });
            } else {

                // Offline path: shows only topics stored by earlier syncs, with the same columns
                // in the same order as the online reload.
                dataModels.clear();
                Cursor cc = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                if (cc.moveToFirst()) {
                    do {
                        dataModels.add(new PlayVideosModel(cc.getString(0), cc.getString(1), cc.getString(2), cc.getString(3)));
                    } while (cc.moveToNext());
                }
                cc.close();

                madapter = new VideoLearningActivity.VideoAdapter(VideoLearningActivity.this, dataModels);
                recyclerView.setAdapter(madapter);
                populateList();
                madapter.notifyDataSetChanged();

                // Here the empty-list dialog only closes and the user stays on this screen.
                if (dataModels.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                    builder.setTitle("WARNING");
                    builder.setMessage("Please check your internet connectivity");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK",
                            (dialog, which) -> {
                                // Do nothing, but close the dialog
                                dialog.dismiss();
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases the player so its decoder and file handles do not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayer();
    }

    /**
     * Slides out with the right-hand transition animations instead of the default ones.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    /**
     * Back or Home always stops playback first. In fullscreen, the key only restores the normal
     * layout; otherwise the screen is replaced by VideoSubjectList.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            stopPlayer();
            if (fullscreen) {

                fullscreenButton.setImageDrawable(ContextCompat.getDrawable(VideoLearningActivity.this, R.drawable.ic_fullscreen_open));
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                if (getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) mExoPlayerView.getLayoutParams();
                params1.width = FrameLayout.LayoutParams.MATCH_PARENT;
                params1.height = (int) (partheight * this.getApplicationContext().getResources().getDisplayMetrics().density);
                mExoPlayerView.setLayoutParams(params1);
                LinearLayout topLayout = findViewById(R.id.topicLayout);
                topLayout.setVisibility(View.VISIBLE);

                fullscreen = false;
                // Returning before super.onKeyDown skips the default back handling, so the
                // activity stays open after leaving fullscreen.
                return false;
            } else {
                // Closes this screen and opens the subject list, with no animation on either side.
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), VideoSubjectList.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Inflates fragmentmenu and tints the second item's icon white; getItem(1) needs the menu to
     * have at least two items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.fragmentmenu, menu);

        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            // mutate() gives this menu its own copy of the drawable, so the tint does not spread
            // to other users of the same resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh stops playback and restarts this activity with the category extra, so onCreate
        // runs the sync again.
        if(id == R.id.actionRefresh){
            stopPlayer();
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), VideoLearningActivity.class);
            intent.putExtra("categorydetails", Category_Id + "~" + Category_Name);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Home closes this screen and opens MenuActivity without animation.
        if (item.getItemId() == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one row per topic and, on a tap, either plays the local encrypted file or starts a
     * download.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder> {
        private final ArrayList<PlayVideosModel> videosList;
        final Activity context;

        /**
         * Keeps the caller's list rather than a copy, so changes to dataModels show after
         * notifyDataSetChanged.
         */
        public VideoAdapter(Activity context, ArrayList<PlayVideosModel> data) {

            this.context = context;
            this.videosList = data;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.textView = itemView.findViewById(R.id.tvtopic_name);
            }
        }

        @Override
        public VideoAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_video_topic, parent, false);

            return new VideoAdapter.MyViewHolder(itemView);

        }

        /**
         * Binds the upper-cased topic name and packs id, local path and server URL into the view's
         * tag for the click handler.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(VideoAdapter.MyViewHolder holder, int position) {

            final PlayVideosModel playVideosModel = videosList.get(position);
            holder.textView.setText(playVideosModel.getSubCategoryName().toUpperCase());
            holder.textView.setTag(playVideosModel.getSubCateId() + "~" + playVideosModel.getLocalPathURL() + "~" + playVideosModel.getServerURL());

            holder.textView.setOnClickListener(view -> {
                try {
                    // Releases any current player so a new one can take the field and the view.
                    stopPlayer();
                } catch (Exception e) {

                }

                String tagdata = view.getTag().toString();
                String[] words = tagdata.split("~");

                // A path of five characters or fewer, including the empty one from a fresh insert,
                // counts as having no local file.
                if (words[1].length() > 5) {
                    File file = new File(words[1]);
                    if (file.exists()) {
                        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                        TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                        DefaultLoadControl loadControl = new DefaultLoadControl();
                        // A fresh player is built for every tap; its bandwidth meter is also
                        // passed to the decrypting data source.
                        player = ExoPlayerFactory.newSimpleInstance(VideoLearningActivity.this, trackSelector, loadControl);
                        mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

                        // Reads the file through EncryptedFileDataSourceFactory with the decrypt
                        // cipher, key and IV, matching how the download task encrypted it.
                        DataSource.Factory encryptedDataSourceFactory =
                                new EncryptedFileDataSourceFactory(
                                        decryptCipher,
                                        mSecretKeySpec,
                                        mIvParameterSpec,
                                        bandwidthMeter);
                        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

                        Uri mp4VideoUri;
                        try {
                            mp4VideoUri = Uri.fromFile(new File(words[1]));
                            mVideoSource = new ExtractorMediaSource(
                                    mp4VideoUri, encryptedDataSourceFactory, extractorsFactory, null, null);
                            mExoPlayerView.setPlayer(player);
                            player.prepare(mVideoSource);
                            player.setPlayWhenReady(true);
                            // The mode is switched to FIXED_HEIGHT before the player is prepared,
                            // then to FILL once playback starts.
                            mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                        } catch (Exception e) {
                        }
                    } else {

                        // The recorded file is missing from disk, so it is downloaded again; the
                        // task writes to the same staff_id and topic file name.
                        CheckForSDCard cd = new CheckForSDCard();
                        boolean checkinternet = cd.isConnectingToInternet(getApplicationContext());
                        if (checkinternet) {
                            new DownloadAndEncryptFileTask().execute(words[0], words[2]);
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Please check your internet connectivity");
                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK",
                                    (dialog, which) -> {
                                        // Do nothing, but close the dialog
                                        dialog.dismiss();
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                } else {
                    // No local path is recorded, so online the video is downloaded; offline only a
                    // warning appears.
                    CheckForSDCard cd = new CheckForSDCard();
                    boolean checkinternet = cd.isConnectingToInternet(getApplicationContext());
                    if (checkinternet) {
                        new DownloadAndEncryptFileTask().execute(words[0], words[2]);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(VideoLearningActivity.this);
                        builder.setTitle("WARNING");
                        builder.setMessage("Please check your internet connectivity");
                        builder.setCancelable(false);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setPositiveButton("OK",
                                (dialog, which) -> {
                                    // Do nothing, but close the dialog
                                    dialog.dismiss();
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return videosList.size();
        }
    }

    /**
     * Runs with params[0] as the topic id and params[1] as the server URL. The body downloads into
     * an encrypted file and records its path; the UI thread then reloads the list and plays the
     * result.
     */
    public class DownloadAndEncryptFileTask extends AsyncTask<String, String, String> {
        private PowerManager.WakeLock mWakeLock;
        ProgressDialog pd;

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            pd.setMessage("Download " + progress[0] + " %");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);

            pd = new ProgressDialog(VideoLearningActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                videofileURL = params[1];
                File file;
                // App-specific external storage; the folder is created if it is absent.
                File root = getExternalFilesDir("BraneLixTeacherApp");
                if (!root.exists()) {
                    root.mkdirs();
                }

                // For example, staff "17" and topic "5" give "17_5.mp4".
                file = new File(root, staff_id + "_" + params[0] + ".mp4");

                // Spaces are escaped before connecting, so "a b.mp4" is requested as "a%20b.mp4".
                URL url = new URL(params[1].replaceAll(" ", "%20"));
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.connect();
                InputStream myInput = c.getInputStream();
                FileOutputStream fos = new FileOutputStream(file);
                CipherOutputStream cipherStream = new CipherOutputStream(fos, encryptCipher);
                long total = 0;
                // getContentLength returns -1 when the server sends no length; then no progress is
                // published and the dialog keeps "Please wait...".
                int contentLength = c.getContentLength();
                // Reads up to 1 MiB (1048576 bytes) at a time.
                byte[] buffer = new byte[1024 * 1024];
                int length;

                while ((length = myInput.read(buffer)) != -1) {
                    total += length;
                    if (contentLength > 0) {
                        // Multiplying by 100 before dividing keeps the integer result exact;
                        // 524288 of 2097152 bytes gives 25, shown as "Download 25 %".
                        publishProgress("" + (int) ((total * 100) / contentLength));
                    }
                    cipherStream.write(buffer, 0, length);
                }

                myInput.close();
                // Closing the cipher stream flushes the last encrypted bytes and closes the file.
                cipherStream.close();
                c.disconnect();
                // Records the encrypted file's path, so later taps play it from disk and later
                // syncs keep it.
                sql.execSQL("update SubCategory_Videos_Master set LocalFileName=? where SubCate_Id=?", new Object[]{file.toString(), params[0]});

                return file.toString();
            } catch (Exception e) {
                // "X" has no ".mp4" in it, which sends onPostExecute to the streaming fallback.
                return "X";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            mWakeLock.release();
            pd.dismiss();

            try {
                dataModels.clear();
                Cursor cc = sql.rawQuery("select SubCategory_Name,LocalFileName,ServerFileName,SubCate_Id from SubCategory_Videos_Master where Cate_Id=?", new String[]{String.valueOf(Category_Id)});
                if (cc.moveToFirst()) {
                    do {
                        dataModels.add(new PlayVideosModel(cc.getString(0), cc.getString(1), cc.getString(2), cc.getString(3)));
                    } while (cc.moveToNext());
                }
                cc.close();
                madapter = new VideoLearningActivity.VideoAdapter(VideoLearningActivity.this, dataModels);
                recyclerView.setAdapter(madapter);
                populateList();
                madapter.notifyDataSetChanged();
            } catch (Exception e) {

            }

            // A path containing ".mp4" means the download succeeded, so the encrypted file is
            // played through the decrypting source.
            if (result.contains(".mp4")) {

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                TrackSelector trackSelector = new DefaultTrackSelector(trackSelectionFactory);
                DefaultLoadControl loadControl = new DefaultLoadControl();
                player = ExoPlayerFactory.newSimpleInstance(VideoLearningActivity.this, trackSelector, loadControl);
                mExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);

                DataSource.Factory encryptedDataSourceFactory =
                        new EncryptedFileDataSourceFactory(
                                decryptCipher,
                                mSecretKeySpec,
                                mIvParameterSpec,
                                bandwidthMeter);
                DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                Uri mp4VideoUri;
                try {
                    mp4VideoUri = Uri.fromFile(new File(result));
                    mVideoSource = new ExtractorMediaSource(
                            mp4VideoUri, encryptedDataSourceFactory, extractorsFactory, null, null);
                    mExoPlayerView.setPlayer(player);
                    player.prepare(mVideoSource);
                    player.setPlayWhenReady(true);

                } catch (Exception e) {

                }

            } else {
                // After a failed download, the server URL is streamed over HTTP without
                // decryption; any error appears as a toast.
                try {
                    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                    AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
                    TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                    player = ExoPlayerFactory.newSimpleInstance(getApplicationContext(), trackSelector);
                    Uri uri = Uri.parse(videofileURL);
                    DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("exoplayer_video");
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
                    mExoPlayerView.setPlayer(player);
                    player.prepare(mediaSource);
                    player.setPlayWhenReady(true);
                } catch (Exception e) {
                    Toast.makeText(VideoLearningActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Attaches a vertical linear layout manager and cache settings; called after each new adapter
     * is set.
     */
    public void populateList() {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

    /**
     * Detaches the view before releasing the player, then clears the field so a second call does
     * nothing.
     */
    private void stopPlayer() {

        if (player != null) {
            mExoPlayerView.setPlayer(null);
            player.release();
            player = null;
        }
    }

}
