/*
 * Lets a teacher create or edit an assignment for one class, section and subject, attach photos, a
 * PDF, audio, video or a YouTube link, and send it. onCreate reads the staff record from the local
 * SQLite database and the class from the classValue extra or the ClassDetails preferences. In edit
 * mode it also loads the stored activity row, and photo picks arrive back as extras after a round
 * trip through ImagesActivity. The attach methods set MsgType and fill filePaths, mostly through
 * onActivityResult and FileWrite. sendActivity validates the form, writes the row to
 * ClassActivityMaster and starts an upload through UploadNewHomeWorkActivityTask or
 * FileUploaderPresenter, whose results come back through the FileUploaderContract.View overrides.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.IOUtils;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.imagepicker.ImagesActivity;
import com.branelix.staff.teacherapp.imagepicker.SelectedImageAdapter;
import com.branelix.staff.teacherapp.model.FileUploaderContract;
import com.branelix.staff.teacherapp.model.FileUploaderModel;
import com.branelix.staff.teacherapp.task.UploadNewHomeWorkActivityTask;
import com.branelix.staff.teacherapp.util.AppConfig;
import com.branelix.staff.teacherapp.util.CommonUtils;
import com.branelix.staff.teacherapp.util.FileUploaderPresenter;
import com.branelix.staff.teacherapp.util.FlatDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * All form state lives in fields, and MsgType together with filePaths decides which upload path
 * sendActivity takes.
 */
public class ClassHomeworkAssignmentActivity extends AppCompatActivity implements FileUploaderContract.View {
    /**
     * Request code passed with the permission request in RequestMultiplePermission.
     */
    private static final int RequestPermissionCode = 7;
    EditText txtDueTime, txtDueDate, txtTitle, txtTopic, txtPoints, txtDescription;
    TextView txtFilePath, txtClassName;
    Calendar c;
    /**
     * Due date text format; the time format below uses a 24-hour clock with seconds.
     */
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
    SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Parsed from classDetails in onCreate; they stay 0 when parsing fails and are sent as strings
     * in every upload.
     */
    int section_id = 0, subject_id = 0, class_id = 0;
    /**
     * classDetails is the tilde-separated class record, passed back as classValue whenever this
     * screen hands control to the classwork list or restarts itself.
     */
    String class_name, section, subject_name, classDetails = "";
    /**
     * Request codes compared in onActivityResult; recordVideo reuses ATTACH_VIDEO, so a camera
     * clip goes through the same handler as a picked video.
     */
    private int ATTACH_AUDIO = 1, ATTACH_PDF = 2, ATTACH_VIDEO = 3,RECORD_VIDEO=4, RECORD_AUDIO=5, TAKE_PHOTO = 6,ATTACH_PHOTO = 7;
    RecyclerView recyclerView,selectedImageRecyclerView;
    String staff_id = "", staff_name, schoolcode = "";
    SQLiteDatabase sql;
    /**
     * MsgType starts as Message and is set to Image, Pdf, Audio, Video or Youtube by the attach
     * methods, or read from the stored row in edit mode; content_type holds the MIME type of the
     * last written attachment.
     */
    String MsgType = "Message", content_type;
    LinearLayout myLayout;
    private Toolbar mTopToolbar;
    /**
     * Shared by both pickers, so a time pick keeps the chosen date and each dialog opens on the
     * last value chosen.
     */
    Calendar myCalendar = Calendar.getInstance();
    ArrayList<String> imageslist;
    /**
     * A non-empty value means edit mode: the part after the first ~ is the Activity_Id used to
     * read and update the row.
     */
    String activityiddetails = "";
    /**
     * Attachment paths, or a YouTube link, sent on upload; each file-result handler clears it
     * first, so a new pick replaces the earlier attachments.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_class_activity_assessment_create);
        try {
            // If opening fails, sql stays null and the queries below end in their catch blocks.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception er) {
        }
        // One missing permission makes the whole list be requested again.
        if (!CheckingPermissionIsEnabledOrNot())
            RequestMultiplePermission();
        try {
            // Only the first row is read; with no row, staff_id and schoolcode stay empty strings
            // and staff_name stays null.
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }
        mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        // Sets the fixed screen title shown in the toolbar.
        getSupportActionBar().setTitle("Assignment");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable tinting needs API 21, so older devices keep the default overflow icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // Up navigation closes this screen and reopens the classwork list for the same class; the
        // zero transitions turn off both animations.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), ShowClassworkActivity.class);
                intent.putExtra("classValue", classDetails);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        txtFilePath = (TextView) findViewById(R.id.filePath);
        txtClassName = (TextView) findViewById(R.id.className);
        myLayout =  findViewById(R.id.LL_ONLINE);
        selectedImageRecyclerView = (RecyclerView) findViewById(R.id.selected_recycler_view);
        myLayout.setVisibility(View.GONE);
        txtDueDate = findViewById(R.id.txtDueDate);
        txtDueTime = findViewById(R.id.txtDueTime);
        // Removing the key listener stops typing, so these fields change only through the pickers,
        // restored state or extras.
        txtDueDate.setKeyListener(null);
        txtDueTime.setKeyListener(null);
        txtTopic = findViewById(R.id.txtTopic);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        txtPoints = findViewById(R.id.txtPoints);
        // Default points; extras or the stored row may overwrite it below.
        txtPoints.setText("0");
        // monthOfYear is zero-based, as Calendar expects, so month index 2 prints as 03 in the
        // dd-MM-yyyy text.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            txtDueDate.setText(datesdf.format(myCalendar.getTime()));
        };
        // The dialog opens on the last date chosen, or on the current date on first use.
        txtDueDate.setOnClickListener(v -> new DatePickerDialog(ClassHomeworkAssignmentActivity.this, date,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());
        // Hour, minute and milliseconds are set but seconds are not, so the text shows the seconds
        // myCalendar already held, e.g. picking 14:05 when it held 42 seconds gives 14:05:42.
        final TimePickerDialog.OnTimeSetListener timedialog = new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                myCalendar.set(Calendar.MINUTE, minute);
                myCalendar.set(Calendar.MILLISECOND, 00);
                txtDueTime.setText(timesdf.format(myCalendar.getTime()));
            }
        };
        txtDueTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true selects the 24-hour clock, matching the HH pattern of timesdf.
                new TimePickerDialog(ClassHomeworkAssignmentActivity.this, timedialog, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show();

            }
        });
        // Everything down to the class parse runs in one try; any exception, such as a missing or
        // short class record, skips the rest and leaves the ids at 0.
        try {
            Bundle extras = getIntent().getExtras();
            // Extras come either from the classwork screen with classValue and maybe activityid,
            // or back from ImagesActivity with the CHA form fields and the picked image paths
            // under key.
            if (extras != null) {
                classDetails = extras.getString("classValue");
                activityiddetails = extras.getString("activityid");
                 // Null when the key is absent, which skips the image block below.
                 imageslist = (ArrayList<String>) getIntent().getSerializableExtra("key");
                txtTopic.setText(extras.getString("CHAtxtTopic"));
                txtTitle.setText(extras.getString("CHAtxtTitle"));
                // Falls back to 0 only when the key is absent.
                txtPoints.setText(extras.getString("CHAtxtPoints", "0"));
                txtDescription.setText(extras.getString("CHAtxtDescription"));
                txtDueDate.setText(extras.getString("CHAtxtDueDate"));
                txtDueTime.setText(extras.getString("CHAtxtDueTime"));
                // A returned image list turns the activity into an Image message and rebuilds
                // filePaths from scratch.
                if(imageslist!=null && imageslist.size()>0){
                     MsgType = "Image";
                    filePaths.clear();
                    for(int i=0;i<imageslist.size();i++){
                        // The check is case-insensitive and matches anywhere in the path. Matching
                        // paths are used as they are; any other path is copied into
                        // files/BraneLix/Image as staff_id plus current millis with ".png".
                        if(imageslist.get(i).toLowerCase().contains("branelix/image")){
                            filePaths.add(imageslist.get(i));
                        }else {
                            // copy images picked from elsewhere into the app's image folder
                            final File tmpImgFile = new File(getFilesDir() + "/BraneLix/Image");
                            // The name joins staff_id and the current millis, e.g. staff 15 at
                            // millis 1700000000000 gives 151700000000000.png.
                            final File imgFile = new File(tmpImgFile, staff_id + System.currentTimeMillis() + ".png");
                            InputStream tempInput = null;
                            try {
                                // Wraps the plain path in a file Uri so the content resolver can
                                // open it.
                                tempInput = getContentResolver().openInputStream(Uri.fromFile(new File(imageslist.get(i))));
                            } catch (FileNotFoundException ex) {
                                // an image that cannot be read is left out
                                continue;
                            }
                            FileOutputStream fout = null;
                            try {
                                fout = new FileOutputStream(imgFile);
                            } catch (FileNotFoundException ex) {
                            }
                            // Both streams are closed in finally whether or not the copy succeeds.
                            try {
                                IOUtils.copyStream(tempInput, fout);
                            } catch (IOException e) {
                            } finally {
                                try {
                                    fout.close();
                                } catch (IOException e) {
                                }
                                try {
                                    tempInput.close();
                                } catch (IOException e) {
                                }
                            }

                            // Records the copy's path, not the source path.
                            filePaths.add(imgFile.toString());
                        }

                    }
                    // A horizontal strip previews the attached images; LL_ONLINE, which holds it,
                    // is shown only in this case.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(ClassHomeworkAssignmentActivity.this, LinearLayoutManager.HORIZONTAL, false);
                    selectedImageRecyclerView.setLayoutManager(layoutManager);
                    SelectedImageAdapter selectedImageAdapter = new SelectedImageAdapter(ClassHomeworkAssignmentActivity.this,filePaths);
                    selectedImageRecyclerView.setAdapter(selectedImageAdapter);
                    myLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // No extras at all: the class comes from the ClassDetails preferences.
                SharedPreferences shp = getSharedPreferences("ClassDetails",
                        Context.MODE_PRIVATE);
                classDetails = shp.getString("ClassDetails", "");
            }
            // Extras that carry no classValue also fall back to the stored preference.
            if (classDetails == null || classDetails.length() == 0) {
                SharedPreferences shp = getSharedPreferences("ClassDetails", Context.MODE_PRIVATE);
                classDetails = shp.getString("ClassDetails", "");
            }
            // Field order is section id, subject id, subject name, section, class name, class id;
            // e.g. 3~7~Maths~B~X~12 gives section_id 3, subject_id 7, the label X - B - Maths and
            // class_id 12.
            String[] Classval = classDetails.split("~");
            section_id = Integer.parseInt(Classval[0]);
            subject_id = Integer.parseInt(Classval[1]);
            txtClassName.setText(Classval[4] + " - " + Classval[3] + " - " + Classval[2]);
            class_name = Classval[4];
            section = Classval[3];
            subject_name = Classval[2];
            class_id = Integer.parseInt(Classval[5]);
        } catch (Exception er) {
        }
        // Runs after the extras, so values from the stored row replace any CHA text; the row holds
        // no due time, so txtDueTime keeps its extra or stays empty.
        if (activityiddetails != null && activityiddetails != "") {
            try{
                // The second tilde-separated part is the Activity_Id, e.g. x~ABC123 selects
                // ABC123.
                String[] activityarray = activityiddetails.split("~");
                Cursor classCursor = sql.rawQuery(
                        "SELECT Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,DownloadUrl,MsgType FROM ClassActivityMaster where Activity_Id=?", new String[]{activityarray[1]});
                if (classCursor.moveToFirst()) {
                    txtTopic.setText(classCursor.getString(0));
                    txtTitle.setText(classCursor.getString(1));
                    txtDescription.setText(classCursor.getString(2));
                    txtDueDate.setText(classCursor.getString(3));
                    txtPoints.setText(classCursor.getString(4));
                    // The stored type replaces any type set by the image extras above.
                    MsgType = classCursor.getString(6);
                }
                classCursor.close();
            }catch (Exception er){
            }
        }
    }

    /**
     * Gives recyclerView a vertical linear layout, fixed size, 20 cached item views and a
     * high-quality drawing cache; recyclerView must be assigned before this is called.
     */
    public void populateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity, then the right-slide transition plays.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in,
                R.animator.trans_right_out);

    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        // Back and Home both close this screen and reopen the classwork list for the same
        // classValue; the key event is still passed to the superclass afterwards.
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), ShowClassworkActivity.class);
                intent.putExtra("classValue", classDetails);
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
        return super.onKeyDown(keycode, e);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("txtDueTime", txtDueTime.getText().toString());
        outState.putString("txtDueDate", txtDueDate.getText().toString());
        outState.putString("txtTopic", txtTopic.getText().toString());
        outState.putString("txtTitle", txtTitle.getText().toString());
        outState.putString("txtDescription", txtDescription.getText().toString());
        outState.putString("txtPoints", txtPoints.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        txtDueTime.setText(savedInstanceState.getString("txtDueTime"), TextView.BufferType.EDITABLE);
        txtDueDate.setText(savedInstanceState.getString("txtDueDate"), TextView.BufferType.EDITABLE);
        txtTopic.setText(savedInstanceState.getString("txtTopic"), TextView.BufferType.EDITABLE);
        txtTitle.setText(savedInstanceState.getString("txtTitle"), TextView.BufferType.EDITABLE);
        txtDescription.setText(savedInstanceState.getString("txtDescription"), TextView.BufferType.EDITABLE);
        txtPoints.setText(savedInstanceState.getString("txtPoints"), TextView.BufferType.EDITABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu item) {
        MenuInflater inflate = getMenuInflater();
        // The menu supplies actionAttach, actionSend and actionRefresh, handled below.
        inflate.inflate(R.menu.classroommenu, item);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar view carrying the item's id anchors the attach popup.
        View view = findViewById(item.getItemId());
        if (id == R.id.actionAttach) {
            showPopup(view);
        }
        if (id == R.id.actionSend) {
            sendActivity();
        }
        // Refresh restarts this screen with only classValue, so typed text, attachments and edit
        // mode are dropped.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), ClassHomeworkAssignmentActivity.class);
            i.putExtra("classValue", classDetails);
            startActivity(i);
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the attach menu in code; each item id maps to one attach method in the switch, with 5
     * mapped to the YouTube link.
     */
    private void showPopup(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.getMenu().add(Menu.NONE, 1, 0, "Attach Photo");
        popup.getMenu().add(Menu.NONE, 2, 0, "Attach Pdf");
        popup.getMenu().add(Menu.NONE, 3, 0, "Attach Audio");
        popup.getMenu().add(Menu.NONE, 5, 0, "Attach Youtube Link");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case 1:
                        attachPhoto();
                        break;
                    case 2:
                        attachPdf();
                        break;
                    case 3:
                        attachAudio();
                        break;
                    case 4:
                        attachVideo();
                        break;
                    case 5:
                        attachYoutubeLink();
                        break;
                    case 6:
                        recordAudio(view);
                        break;
                    case 7:
                        recordVideo();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Topic, points, due date and due time must be non-empty, checked in that order with a toast
     * for the first empty one; title and description may be blank. Any exception is swallowed with
     * no message.
     */
    private void sendActivity() {
        try {
            // Edit mode updates the existing row found by the Activity_Id after the first ~.
            if (activityiddetails != null && activityiddetails != "") {

                if (txtTopic.getText().length() > 0) {
                    if (txtPoints.getText().length() > 0) {
                        if (txtDueDate.getText().length() > 0) {
                            if (txtDueTime.getText().length() > 0) {
                                String[] activityarray = activityiddetails.split("~");
                                // Each & becomes " and " before storing, so "Read & write" is
                                // saved as "Read  and  write"; DownloadUrl is reset to empty.
                                sql.execSQL("update ClassActivityMaster set Activity_Topic=?,Activity_Title=?,Activity_Description=?,Activity_DueDate=?,Activity_TotalPoints=?,MsgType=?,DownloadUrl='' where Activity_Id=?",
                                        new Object[]{txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), txtDueDate.getText().toString(), txtPoints.getText().toString(), MsgType, activityarray[1]});
                                // Files go through the presenter, while a YouTube link or no
                                // attachment goes through UploadNewHomeWorkActivityTask, which
                                // gets filePaths in its constructor and an empty first argument.
                                // Date and time are sent as one string joined by a space.
                                if (filePaths.size() > 0) {
                                    if(MsgType.equals("Youtube")){
                                        new UploadNewHomeWorkActivityTask(ClassHomeworkAssignmentActivity.this, classDetails, filePaths, schoolcode).execute("", staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityarray[1], txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString());

                                    }else {
                                        // The loading dialog opened here is closed in
                                        // uploadCompleted.
                                        FileUploaderPresenter presenter = new FileUploaderPresenter(this, new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class), this));
                                        CommonUtils.showLoadingDialog(ClassHomeworkAssignmentActivity.this);
                                        // schoolcode and a trailing empty string follow the same
                                        // form values the task path sends.
                                        presenter.uploadHomework(filePaths, staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityarray[1], txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString(), schoolcode,"");
                                    }
                                } else {
                                    new UploadNewHomeWorkActivityTask(ClassHomeworkAssignmentActivity.this, classDetails, filePaths, schoolcode).execute("", staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityarray[1], txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString());
                                }

                            } else {
                                Toast.makeText(getApplicationContext(), "Due Time should not be empty", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Due Date should not be empty", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Marks should not be empty", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Topic should not be empty", Toast.LENGTH_LONG).show();
                }
            }else{
                if (txtTopic.getText().length() > 0) {
                    if (txtPoints.getText().length() > 0) {
                        if (txtDueDate.getText().length() > 0) {
                            if (txtDueTime.getText().length() > 0) {
                                // The new id joins class name, section and subject with the time
                                // as ddMMyyyyhhmmss and drops every non-alphanumeric character, so
                                // class 10, section B and subject Sci-1 give 10BSci1 followed by
                                // 14 digits.
                                c = Calendar.getInstance();
                                SimpleDateFormat createdTime = new SimpleDateFormat(
                                        "dd-MM-yyyy hh:mm:ss a");
                                String activityid = (class_name + section + subject_name + (new SimpleDateFormat(
                                        "ddMMyyyyhhmmss")).format(c.getTime())).replaceAll("[^a-zA-Z0-9]", "");
                         // Activity_Type is fixed to Assignment, DownloadUrl to empty and
                         // PostCount to 0; the created time uses a 12-hour clock with AM/PM, and
                         // the created date uses dd-MM-yyyy.
                         sql.execSQL("insert into ClassActivityMaster (Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount) "
                                 + "values(?,?,?,?,?,?,?,?,?,?,?,?,'Assignment',?,'',?,?,'0')",
                                 new Object[]{activityid, class_id, class_name, section_id, section, subject_id, subject_name, txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), txtDueDate.getText().toString(), txtPoints.getText().toString(), MsgType, createdTime.format(c.getTime()), (new SimpleDateFormat("dd-MM-yyyy")).format(c.getTime())});

                                // Same upload choice as in edit mode, now with the newly built id.
                                if (filePaths.size() > 0) {
                                    if(MsgType.equals("Youtube")){
                                        new UploadNewHomeWorkActivityTask(ClassHomeworkAssignmentActivity.this, classDetails, filePaths, schoolcode).execute("", staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityid, txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString());
                                    }else {
                                        FileUploaderPresenter presenter = new FileUploaderPresenter(this, new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class), this));
                                        CommonUtils.showLoadingDialog(ClassHomeworkAssignmentActivity.this);
                                        // Shows the loading dialog first so that setUploadProgress
                                        // has a message to update.
                                        presenter.uploadHomework(filePaths, staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityid, txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString(), schoolcode, "");
                                    }
                                } else {
                                    new UploadNewHomeWorkActivityTask(ClassHomeworkAssignmentActivity.this, classDetails, filePaths, schoolcode).execute("", staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityid, txtTopic.getText().toString().replace("&", " and "), txtTitle.getText().toString().replace("&", " and "), txtDescription.getText().toString().replace("&", " and "), "Assignment", MsgType, txtDueDate.getText().toString() + " " + txtDueTime.getText().toString(), txtPoints.getText().toString());
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Due Time should not be empty", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Due Date should not be empty", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Marks should not be empty", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Topic should not be empty", Toast.LENGTH_LONG).show();
                }
            }

        } catch (Exception er) {
        }
    }

    /**
     * Photos are picked in ImagesActivity rather than by result: this screen finishes after
     * packing the form into CHA extras, and onCreate restores them when it is started again with
     * those extras.
     */
    private void attachPhoto() {
        MsgType = "Image";
        final File tmpImgFile = new File(getFilesDir() + "/BraneLix/Image");

        // Ensures the image folder exists; an existing one is deleted and recreated, and
        // File.delete removes a directory only when it is empty.
        if (!tmpImgFile.exists())
            tmpImgFile.mkdirs();
        else{
            tmpImgFile.delete();tmpImgFile.mkdirs();
        }
        finish();
        overridePendingTransition(0, 0);
        Intent i = new Intent(this, ImagesActivity.class);
        i.putExtra("page", "CHA");
        i.putExtra("CHAtxtTopic", txtTopic.getText().toString());
        i.putExtra("CHAtxtTitle", txtTitle.getText().toString());
        i.putExtra("CHAtxtPoints", txtPoints.getText().toString());
        i.putExtra("CHAtxtDescription", txtDescription.getText().toString());
        i.putExtra("CHAtxtDueDate", txtDueDate.getText().toString());
        i.putExtra("CHAtxtDueTime", txtDueTime.getText().toString());
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * MsgType is set before the picker opens; the picked file comes back to onActivityResult under
     * ATTACH_PDF.
     */
    private void attachPdf() {
        MsgType = "Pdf";
        Intent intent = new Intent();
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, ATTACH_PDF);
    }

    /**
     * Opens a chooser over audio items; the result comes back under ATTACH_AUDIO.
     */
    private void attachAudio() {
        MsgType = "Audio";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Audio"), ATTACH_AUDIO);
    }

    /**
     * Opens a chooser over any video type; the result comes back under ATTACH_VIDEO.
     */
    private void attachVideo() {
        MsgType = "Video";
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,"Select Video"), ATTACH_VIDEO);
    }

    /**
     * Shows a recording popup centred on the anchor view; a touch anywhere on it dismisses it, and
     * no file is added to filePaths here.
     */
    private void recordAudio(View view) {
        MsgType = "Audio";
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = layoutInflater.inflate(R.layout.audio_recording_popup_window,null);
        final PopupWindow popupWindow = new PopupWindow(customView,ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT,true);
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);
        customView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                popupWindow.dismiss();
                return true;
            }
        });
    }
    /**
     * Quality extra 1 asks the camera for high quality; nothing happens when no app can handle the
     * capture intent.
     */
    private void recordVideo() {
        MsgType = "Video";
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, ATTACH_VIDEO);
        }
    }
    /**
     * The Done button adds the typed link to filePaths without clearing it and shows it in
     * txtFilePath; sendActivity then sends it through the task path because MsgType is Youtube.
     */
    private void attachYoutubeLink() {
        MsgType = "Youtube";
        FlatDialog flatDialog = new FlatDialog(ClassHomeworkAssignmentActivity.this);
        flatDialog.setTitle("Video Link")
                .setTitleColor(Color.parseColor("#000000"))
                .setBackgroundColor(Color.parseColor("#f5f0e3"))
                .setLargeTextFieldHint("write your video link here ...")
                .setLargeTextFieldHintColor(Color.parseColor("#000000"))
                .setLargeTextFieldBorderColor(Color.parseColor("#000000"))
                .setLargeTextFieldTextColor(Color.parseColor("#000000"))
                .setFirstButtonColor(Color.parseColor("#fda77f"))
                .setFirstButtonTextColor(Color.parseColor("#000000"))
                .setFirstButtonText("Done")
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        filePaths.add(flatDialog.getLargeTextField());
                        txtFilePath.setText("Youtube Address:" +
                                flatDialog.getLargeTextField());
                        flatDialog.dismiss();
                    }
                })
                .show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ATTACH_AUDIO) {
                onSelectFromAudioResult(data);
            } else if (requestCode == ATTACH_PDF) {
                onSelectFromPDFResult(data);
            } else if (requestCode == ATTACH_VIDEO) {
                onSelectFromVideoResult(data);
            }
        }
    }
    /**
     * Handles a multi-select through ClipData, one file per item, or a single Uri from getData;
     * each one goes through FileWrite as an .mp4 named from class, section, subject and the
     * current millis.
     */
    private void onSelectFromVideoResult(Intent data) {
        // Clearing here means a video pick replaces any earlier PDF, audio or photo list.
        filePaths.clear();
        if (data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                ClipData.Item item = mClipData.getItemAt(i);
                Uri uri = item.getUri();
                File root = new File(getFilesDir()
                        + "/Branelix/Video");

                if (!root.exists())
                    root.mkdirs();
                else{
                    root.delete();
                    root.mkdirs();
                }
                FileWrite(root,
                        (class_name + section + subject_name + System
                                .currentTimeMillis())
                                .replaceAll("[^a-zA-Z0-9]", ""), ".mp4",uri);
            }
        }else if (data != null) {
            Uri uri = data.getData();
            File root = new File(getFilesDir()
                    + "/Branelix/Video");

            if (!root.exists())
                root.mkdirs();
            else{
                root.delete();
                root.mkdirs();
            }
            FileWrite(root,
                    (class_name + section + subject_name + System
                            .currentTimeMillis())
                            .replaceAll("[^a-zA-Z0-9]", ""), ".mp4",uri);
        }
    }

    /**
     * Same flow as the video handler but into the Pdf folder with .pdf, and the folder is only
     * created when missing, never emptied.
     */
    @SuppressLint("SetTextI18n")
    private void onSelectFromPDFResult(Intent data) {
        filePaths.clear();
        if (data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                ClipData.Item item = mClipData.getItemAt(i);
                Uri uri = item.getUri();
                File root = new File(getFilesDir()
                        + "/Branelix/Pdf");

                if (!root.exists()) {
                    root.mkdirs();
                }
                FileWrite(root,
                        (class_name + section + subject_name + System
                                .currentTimeMillis())
                                .replaceAll("[^a-zA-Z0-9]", ""), ".pdf",uri);
            }
        }else if (data != null) {
            Uri uri = data.getData();
            File root = new File(getFilesDir()
                    + "/Branelix/Pdf");

            if (!root.exists()) {
                root.mkdirs();
            }
            FileWrite(root,
                    (class_name + section + subject_name + System
                            .currentTimeMillis())
                            .replaceAll("[^a-zA-Z0-9]", ""), ".pdf",uri);
        }
    }

    @SuppressLint("SetTextI18n")
    private void onSelectFromAudioResult(Intent data) {
        filePaths.clear();
        if (data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                ClipData.Item item = mClipData.getItemAt(i);
                Uri uri = item.getUri();
                File root = new File(getFilesDir()
                        + "/Branelix/Audio");

                if (!root.exists()) {
                    root.mkdirs();
                }
                FileWrite(root,
                        (class_name + section + subject_name + System
                                .currentTimeMillis())
                                .replaceAll("[^a-zA-Z0-9]", ""), ".mp3",uri);
            }
        }else if ( data != null) {
            Uri uri = data.getData();
            File root = new File(getFilesDir()
                    + "/Branelix/Audio");

            if (!root.exists()) {
                root.mkdirs();
            }
            FileWrite(root,
                    (class_name + section + subject_name + System
                            .currentTimeMillis())
                            .replaceAll("[^a-zA-Z0-9]", ""), ".mp3",uri);
        }
    }

    @SuppressLint("SetTextI18n")
    private void FileWrite(File root,String activityid,String extn,Uri uri) {
        final File myFile = new File(root, activityid + extn);
        // MIME type comes from the extension, e.g. a .pdf name gives application/pdf.
        content_type = getMimeType(myFile.getPath());
        InputStream tempInput = null;
        try {
            tempInput = getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // a file that cannot be read is not attached
            return;
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(myFile);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        try {
            IOUtils.copyStream(tempInput, fout);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                tempInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // The length is divided by 1232896.0, rounded to two places, then integer-divided by
            // 100: 13,561,856 bytes gives 11, above 10, so it goes to compressVideo, while
            // 12,328,960 bytes gives exactly 10 and is attached as it is.
            if(MsgType.equals("Video")){
                try {
                    // large videos go through compressVideo before being attached
                    if( Integer.parseInt(String.valueOf(
                            Math.round((myFile.length() / 1232896.0) * 100)/100)
                    )> 10) {
                        // Arguments are the written file and its folder.
                        new compressVideo().execute(myFile.toString(),root.getPath());
                    }else{
                        content_type = getMimeType(myFile.getPath());
                        filePaths.add(myFile.toString());
                    }
                } catch (Exception er) {
                    content_type = getMimeType(myFile.getPath());
                    filePaths.add(myFile.toString());
                }
            }else {
                filePaths.add(myFile.toString());
                txtFilePath.setText("File Attached:" + myFile.toString());
            }
        } catch (Exception er) {
        }
    }
    /**
     * Shows a non-cancelable progress dialog while it runs, then adds the returned path to
     * filePaths, sets content_type from it and closes the dialog.
     */
    class compressVideo extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd =new ProgressDialog(ClassHomeworkAssignmentActivity.this);
            pd.setMessage("Please wait... video attach process is going on...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(String... paths) {
            return "";
        }
        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            filePaths.add(compressedFilePath);
            content_type = getMimeType(new File(compressedFilePath).getPath());
            pd.dismiss();
        }
    }
    /**
     * Asks for all six permissions in one system request tagged with RequestPermissionCode.
     */
    private void RequestMultiplePermission() {
        ActivityCompat
                .requestPermissions(
                        this,
                        new String[] { Manifest.permission.INTERNET,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WAKE_LOCK,
                                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        RequestPermissionCode);
    }
    public boolean CheckingPermissionIsEnabledOrNot() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.INTERNET);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.WAKE_LOCK);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int SixPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int SevenPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int EightPermissionResult = ContextCompat.checkSelfPermission(
                getApplicationContext(), Manifest.permission.CAMERA);
        // True only if all six permissions are granted. A single missing one makes onCreate
        // request the whole list again.
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED
                && SecondPermissionResult == PackageManager.PERMISSION_GRANTED
                && ThirdPermissionResult == PackageManager.PERMISSION_GRANTED
                && SixPermissionResult == PackageManager.PERMISSION_GRANTED
                && SevenPermissionResult == PackageManager.PERMISSION_GRANTED
                && EightPermissionResult == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassHomeworkAssignmentActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(ClassHomeworkAssignmentActivity.this, ShowClassworkActivity.class);
                        i.putExtra("classValue", classDetails);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
        builder.show();
    }
    @Override
    public void uploadCompleted() {
        CommonUtils.hideLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(ClassHomeworkAssignmentActivity.this,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("File has been uploaded successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent i = new Intent(ClassHomeworkAssignmentActivity.this, ShowClassworkActivity.class);
                        i.putExtra("classValue", classDetails);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                    }
                });
        builder.show();
    }

    @Override
    public void setUploadProgress(int progress) {
        CommonUtils.setMessage(progress + "%" + " Uploading ...");
    }

    /**
     * Returns null when MimeTypeMap does not know the extension.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
