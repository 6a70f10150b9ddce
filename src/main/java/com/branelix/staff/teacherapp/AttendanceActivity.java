/*
 * Lets a staff member load a class roster from the server, mark attendance for the current date
 * and upload it, and download a PDF report for the chosen class. onCreate reads the staff identity
 * from a local SQLite registration table, asks the server for the attendance mode, and downloads
 * the staff's classes into Class_Subject_Details. Checking one of the four mode switches rebuilds
 * the class spinner from that table. Picking a class runs getStudentDetails, which replaces
 * Attendance_Details and the student list. insertAttendanceLog posts those rows back one by one.
 * The fields class_id, section_id, subject_id, period_no, TypeOfAttendance and txtAttendance hold
 * the current selection and feed every request, so send and download first check that a real class
 * is selected (section_id > 0).
 */
package com.branelix.staff.teacherapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.adapter.CustomAttendanceStudentListAdapter;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.ClassModalForAttendance;
import com.branelix.staff.teacherapp.model.StudentAttendanceListModel;
import com.branelix.staff.teacherapp.util.AppSharedPreferences;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceActivity extends AppCompatActivity {
    private Toolbar mTopToolbar;
    Spinner spinner;
    private RecyclerView recyclerView;

    /**
     * staff_name, staff_id and schoolcode are filled from Registration_Details_New in onCreate.
     * TypeOfAttendance is "Morning", "AfterNoon", "FullDay" or "Period", as set by the checked
     * switch, and stays "" until one is checked.
     */
    String staff_name, staff_id, schoolcode = "",TypeOfAttendance = "" ;
    /**
     * Today's date as dd-MM-yyyy, set once in onCreate. It is the toolbar title, the
     * AttendanceDate value of every local row, and the date sent in each request.
     */
    String txtAttendance;
    TextView txtTotalStudentCount,txtTotalPresentStudentCount, txtTotalAbsentStudentCount;
    SwitchCompat txtMorning, txtAfterNoon, txtFull, txtPeriod;
    /**
     * Each checked switch replaces this static list with a new one. Index 0 is always the "Select
     * Class" placeholder with ids "0~0~0", which the spinner listener treats as "no class chosen".
     */
    public static List<ClassModalForAttendance> classModalList;
    /**
     * Backs the student RecyclerView. getStudentDetails clears and refills it, and clearAdapter
     * and the placeholder selection empty it.
     */
    ArrayList<StudentAttendanceListModel> dataModels = new ArrayList<StudentAttendanceListModel>();
    SimpleDateFormat sdf;
    android.database.sqlite.SQLiteDatabase sql;
    /**
     * Captured when the activity is created, so the attendance date stays fixed for the life of
     * this instance even across midnight.
     */
    final Calendar myCalendar = Calendar.getInstance();
    String myFormat = "dd-MM-yyyy";
    static String updatedCount="";
    /**
     * The current selection, parsed from the ids string of the chosen spinner item. section_id > 0
     * is the test that a real class was picked, and period_no stays 0 in the three day modes.
     */
    int class_id = 0, section_id = 0,period_no=0,subject_id=0;
    /**
     * Becomes "Sent" as soon as an upload starts. The toolbar back arrow and the back key skip the
     * unsaved-changes dialog only in that state.
     */
    String sendStatus = "";
    /**
     * Static handle set in onStart and returned by instance(). It points at the most recently
     * started AttendanceActivity.
     */
    public static AttendanceActivity inst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        // Fullscreen is cosmetic, so any failure to set the window flag is ignored.
        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception ex)
        {

        }
        // If opening the database fails, sql stays null and the registration query below throws
        // into its empty catch. staff_id then stays null and schoolcode stays "".
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }
        catch (Exception ex)
        {

        }
        // Only the first row of Registration_Details_New is read. With an empty table the staff
        // fields keep their defaults.
        try {
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception ex) {

        }


        // Two permission paths run. checkPermission/requestPermission cover write storage alone.
        // CheckingPermissionIsEnabledOrNot/RequestMultiplePermission ask for read, write and
        // internet together under request code 7, which onRequestPermissionsResult handles.
        if (!checkPermission()) {

            requestPermission();
        }

        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }

        // These requests use code 100, which onRequestPermissionsResult does not handle, so their
        // results produce no toast.
        try {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.INTERNET)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.INTERNET},
                        100);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
            }
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        100);
            }
        } catch (Exception ex) {

        }

        txtTotalStudentCount = findViewById(R.id.txtTotalStudentCount);
        txtTotalPresentStudentCount = findViewById(R.id.txtTotalPresentStudentCount);
        txtTotalAbsentStudentCount = findViewById(R.id.txtTotalAbsentStudentCount);
        spinner = findViewById(R.id.classList);

        // Until a mode switch is checked, the spinner offers only the placeholder, so no roster
        // can be requested.
        classModalList = new ArrayList<>();
        classModalList.add(new ClassModalForAttendance("Select Class", "0~0~0"));

        MyAdapter dataAdapter = new AttendanceActivity.MyAdapter(classModalList);
        spinner.setAdapter(dataAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // The item is a ClassModalForAttendance whose ids string was built by a switch
                // listener as class~section~subject, with ~period added in Period mode.
                Object item = parent.getItemAtPosition(position);
                if (item != null) {
                    // Choosing the placeholder empties the student list and blanks the three
                    // counters, the same reset clearAdapter performs.
                    if (((ClassModalForAttendance) item).getIds().equals("0~0~0")) {
                        dataModels.clear();
                        CustomAttendanceStudentListAdapter adapter = new CustomAttendanceStudentListAdapter(dataModels, getApplicationContext(), "CA");
                        recyclerView.setAdapter(adapter);
                        txtTotalStudentCount.setText("");
                        txtTotalPresentStudentCount.setText("");
                        txtTotalAbsentStudentCount.setText("");
                    }
                    else {
                        try {
                            // Reset first, so a period from an earlier Period-mode choice does not
                            // carry into a day-mode request.
                            period_no=0;
                            // Day-mode ids have three parts. Example: "5~2~7" gives class 5,
                            // section 2, subject 7 and period 0.
                            if(TypeOfAttendance.equals("Morning") || TypeOfAttendance.equals("AfterNoon") || TypeOfAttendance.equals("FullDay")){
                                String ids[] = ((ClassModalForAttendance) item).getIds().split("~");
                                class_id = Integer.parseInt(ids[0]);
                                section_id = Integer.parseInt(ids[1]);
                                subject_id = Integer.parseInt(ids[2]);
                            }
                            else{
                                try {
                                    // Period-mode ids have four parts. Example: "5~2~7~3" gives
                                    // class 5, section 2, subject 7 and period 3. If the fourth
                                    // part is missing or not a number, period_no falls back to 0
                                    // while class, section and subject keep their parsed values.
                                    String ids[] = ((ClassModalForAttendance) item).getIds().split("~");
                                    class_id = Integer.parseInt(ids[0]);
                                    section_id = Integer.parseInt(ids[1]);
                                    subject_id = Integer.parseInt(ids[2]);
                                     period_no = Integer.parseInt(ids[3]);
                                }
                                catch(Exception ex){
                                    period_no = 0;
                                }
                            }

                            // Connectivity is checked before starting the roster fetch, so an
                            // offline device gets a toast instead of a network error.
                            CheckForSDCard obj = new CheckForSDCard();
                            boolean isgood = obj.isConnectingToInternet(getApplicationContext());
                            if (isgood) {
                                // The task takes four string parameters in a fixed order: class,
                                // section, attendance type and period. getStudentDetails reads
                                // them by index.
                                if(section_id>0)
                                    new getStudentDetails().execute(String.valueOf(class_id), String.valueOf(section_id), TypeOfAttendance, String.valueOf(period_no));
                                else
                                    Toast.makeText(AttendanceActivity.this, "Please select class", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(AttendanceActivity.this, "Please enable your internet connection", Toast.LENGTH_LONG).show();

                        }
                        catch (Exception ex){

                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        recyclerView = findViewById(R.id.recyclerView);
        // Initializing Toolbar and setting it as the actionbar
        mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);

        txtMorning = findViewById(R.id.txtMorning);
        txtAfterNoon = findViewById(R.id.txtAfterNoon);
        txtFull = findViewById(R.id.txtFullDay);
        txtPeriod = findViewById(R.id.txtPeriod);

        // The four switches act as a radio group. Checking one unchecks the others, sets
        // TypeOfAttendance, rebuilds classModalList from Class_Subject_Details and installs a new
        // spinner adapter. Unchecking any switch runs clearAdapter.
        txtMorning.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking the others fires their listeners with isChecked false, so
                    // clearAdapter runs before this listener rebuilds the class list.
                    txtAfterNoon.setChecked(false);
                    txtFull.setChecked(false);
                    txtPeriod.setChecked(false);
                    // This does nothing here, because the switch is already checked and
                    // CompoundButton notifies only on a change of state.
                    txtMorning.setChecked(true);
                    TypeOfAttendance = "Morning";

                    try {
                        // A new list rather than clear(), because MyAdapter keeps a reference to
                        // the list it was given and a new adapter is built below.
                        classModalList = new ArrayList<>();
                        classModalList.add(new ClassModalForAttendance("Select Class", "0~0~0"));

                        // GROUP BY collapses duplicate class/section/subject rows. The ORDER BY
                        // casts class_name to an integer when the trimmed name is all digits, so
                        // numeric names sort by value and before text names. Example: "10", "2",
                        // "LKG" sorts as 2, 10, LKG.
                        Cursor c = sql.rawQuery("SELECT class_name,section_name,subject_name,class_id,section_id,subject_id FROM Class_Subject_Details group by class_name,section_name,subject_name,class_id,section_id,subject_id order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                        if (c.moveToFirst()) {
                            do {
                                // The label is "class - section - subject". The ids string keeps
                                // the numeric keys in the order onItemSelected splits them back
                                // out.
                                String className = c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2);
                                String ids = c.getInt(3) + "~" + c.getInt(4) + "~" + c.getInt(5);
                                classModalList.add(new ClassModalForAttendance(className, ids));
                            } while (c.moveToNext());
                        }
                        // The cursor is closed only when the loop finishes. An exception inside
                        // the loop goes to the empty catch, and the spinner is still reset with
                        // whatever rows were added.
                        c.close();
                    } catch (Exception e) {

                    }
                    AttendanceActivity.MyAdapter dataAdapter = new AttendanceActivity.MyAdapter(classModalList);
                    spinner.setAdapter(dataAdapter);
                }
                else{
                    clearAdapter();
                }
            }
        });

        // Same steps as the Morning switch, with TypeOfAttendance set to "AfterNoon" and the same
        // three-part ids.
        txtAfterNoon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtMorning.setChecked(false);
                    txtFull.setChecked(false);
                    txtPeriod.setChecked(false);
                    txtAfterNoon.setChecked(true);
                    TypeOfAttendance = "AfterNoon";

                    try {
                        classModalList = new ArrayList<>();
                        classModalList.add(new ClassModalForAttendance("Select Class", "0~0~0"));

                        Cursor c = sql.rawQuery("SELECT class_name,section_name,subject_name,class_id,section_id,subject_id FROM Class_Subject_Details group by class_name,section_name,subject_name,class_id,section_id,subject_id order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                        if (c.moveToFirst()) {
                            do {
                                String className = c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2);
                                String ids = c.getInt(3) + "~" + c.getInt(4) + "~" + c.getInt(5);
                                classModalList.add(new ClassModalForAttendance(className, ids));
                            } while (c.moveToNext());
                        }
                        c.close();
                    } catch (Exception e) {

                    }
                    AttendanceActivity.MyAdapter dataAdapter = new AttendanceActivity.MyAdapter(classModalList);
                    spinner.setAdapter(dataAdapter);
                }else{
                    clearAdapter();
                }
            }
        });

        // Same steps as the Morning switch, with TypeOfAttendance set to "FullDay".
        txtFull.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtAfterNoon.setChecked(false);
                    txtMorning.setChecked(false);
                    txtPeriod.setChecked(false);
                    txtFull.setChecked(true);
                    TypeOfAttendance = "FullDay";

                    try {
                        classModalList = new ArrayList<>();
                        classModalList.add(new ClassModalForAttendance("Select Class", "0~0~0"));

                        Cursor c = sql.rawQuery("SELECT class_name,section_name,subject_name,class_id,section_id,subject_id FROM Class_Subject_Details group by class_name,section_name,subject_name,class_id,section_id,subject_id order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                        if (c.moveToFirst()) {
                            do {
                                String className = c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2);
                                String ids = c.getInt(3) + "~" + c.getInt(4) + "~" + c.getInt(5);
                                classModalList.add(new ClassModalForAttendance(className, ids));
                            } while (c.moveToNext());
                        }
                        c.close();
                    } catch (Exception e) {

                    }
                    AttendanceActivity.MyAdapter dataAdapter = new AttendanceActivity.MyAdapter(classModalList);
                    spinner.setAdapter(dataAdapter);
                }else{
                    clearAdapter();
                }
            }
        });


        // Period mode differs from the day modes only in the query and the ids format, which gain
        // the period number.
        txtPeriod.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    txtAfterNoon.setChecked(false);
                    txtMorning.setChecked(false);
                    txtFull.setChecked(false);
                    txtPeriod.setChecked(true);
                    TypeOfAttendance = "Period";
                    try {
                        classModalList = new ArrayList<>();
                        classModalList.add(new ClassModalForAttendance("Select Class", "0~0~0"));

                        // period_no is added to both the select list and the GROUP BY, so each
                        // period of a class gets its own spinner entry. SQLite matches the column
                        // Period_No, inserted by getClassSubjectDetails, without regard to case.
                        Cursor c = sql.rawQuery("SELECT class_name,section_name,subject_name,class_id,section_id,subject_id,period_no FROM Class_Subject_Details group by class_name,section_name,subject_name,class_id,section_id,subject_id,period_no order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                        if (c.moveToFirst()) {
                            do {
                                // Example: class "5", section "A", subject "Maths", ids 5, 2, 7
                                // and period 3 give the label "5 - A - Maths - P3" and ids
                                // "5~2~7~3".
                                String className = c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2)+" - P"+c.getString(6);
                                String ids = c.getInt(3) + "~" + c.getInt(4) + "~" + c.getInt(5)+"~"+c.getString(6);
                                classModalList.add(new ClassModalForAttendance(className, ids));
                            } while (c.moveToNext());
                        }
                        c.close();
                    } catch (Exception e) {

                    }
                    AttendanceActivity.MyAdapter dataAdapter = new AttendanceActivity.MyAdapter(classModalList);
                    spinner.setAdapter(dataAdapter);
                }else{
                    clearAdapter();
                }
            }
        });

        // Locale.US keeps the digits ASCII whatever the device locale, because this string is
        // matched in SQL and sent to the server.
        sdf = new SimpleDateFormat(myFormat, Locale.US);
        txtAttendance = sdf.format(myCalendar.getTime());
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle(txtAttendance);
        mTopToolbar.setTitleTextColor(0xFFFFFFFF);

        // The tint is applied only from API 21 on, where Drawable.setTint is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        //here back button setting effect done
        mTopToolbar.setNavigationOnClickListener(v -> {


            // After an upload has started, leaving needs no confirmation. Otherwise a dialog warns
            // that unsent changes are lost.
            if(sendStatus.equals("Sent"))
            {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("If you leave before saving, your changes will be lost.");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        // The activity is finished and MenuActivity is started explicitly, with
                        // overridePendingTransition(0, 0) turning off both transition animations.
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                        overridePendingTransition(0, 0);
                    }

                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }


        });

        // The class list download runs in parallel with the mode request below. Either can finish
        // first, and getClassSubjectDetails rebuilds the spinner of any checked switch when it
        // ends.
        try {

            CheckForSDCard obj = new CheckForSDCard();
            boolean isgood = obj.isConnectingToInternet(getApplicationContext());
            if (isgood) {
                // Positional parameters: staff_id then schoolcode. If the registration read
                // failed, staff_id is null here.
                new getClassSubjectDetails().execute(staff_id,schoolcode);
            }
            else
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);
                alertDialog.setTitle("WARNING");
                alertDialog.setMessage("Please check your internet connection");
                alertDialog.setCancelable(false);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.create();
                alertDialog.show();
            }
        }
        catch (Exception ex)
        {}

        try {

            CheckForSDCard obj = new CheckForSDCard();
            boolean isgood = obj.isConnectingToInternet(getApplicationContext());
            if (isgood) {
                // Calling the API
                Call<ResponseBody> callviewattendancemode = ApiClient.getClient().create(TeacherApiInterface.class).UpdateAttendanceMode(schoolcode);

                ProgressDialog pdviewattendancemode = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                pdviewattendancemode.setCancelable(false);
                pdviewattendancemode.setMessage("Please wait...");
                pdviewattendancemode.show();

                callviewattendancemode.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        try {

                            // The trimmed reply is saved through AppSharedPreferences before the
                            // switches are set.
                            String attendanceModeRes = response.body().string().trim();

                            new AppSharedPreferences(getApplicationContext()).setAttendanceMode(attendanceModeRes);

                            // The mode names are compared in lower case, so "Period" and "PERIOD"
                            // both match. Any reply other than period, fullday or mn leaves all
                            // four switches visible and unchecked.
                            if(attendanceModeRes.toLowerCase().equals("period")){

                                System.out.println("Dev:\tsc" + attendanceModeRes);

                                // Checking the switch runs its listener, which builds the
                                // spinner from Class_Subject_Details; getClassSubjectDetails
                                // rebuilds it if the classes arrive after this reply.
                                txtPeriod.setChecked(true);
                                txtPeriod.setEnabled(false);

                                txtFull.setVisibility(View.GONE);
                                txtMorning.setVisibility(View.GONE);
                                txtAfterNoon.setVisibility(View.GONE);

                                txtPeriod.setVisibility(View.VISIBLE);

                            }else if(attendanceModeRes.toLowerCase().equals("fullday")){
                                // FullDay mode: the Full switch is checked, which runs its
                                // listener and fills the spinner, then disabled so the mode cannot
                                // change.
                                txtFull.setChecked(true);
                                txtFull.setEnabled(false);

                                txtFull.setVisibility(View.VISIBLE);

                                txtPeriod.setVisibility(View.GONE);
                                txtMorning.setVisibility(View.GONE);
                                txtAfterNoon.setVisibility(View.GONE);

                            }else if(attendanceModeRes.toLowerCase().equals("mn")){

                                // "mn" mode: only Morning and AfterNoon are shown, and neither is
                                // checked, so the user must pick one before any class appears.
                                txtFull.setVisibility(View.GONE);
                                txtPeriod.setVisibility(View.GONE);

                                txtMorning.setVisibility(View.VISIBLE);
                                txtAfterNoon.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            System.out.println("Dev:\tex1" + e.getMessage());
                        }
                        // The dialog is dismissed on every reply, including a reply whose body
                        // could not be read.
                        pdviewattendancemode.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        System.out.println("Dev:\tex" + t.getMessage());
                    }
                });
                pdviewattendancemode.dismiss();
            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(AttendanceActivity.this);
                alertDialog.setTitle("WARNING");
                alertDialog.setMessage("Please enable your internet connection");
                alertDialog.setCancelable(false);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.create();
                alertDialog.show();
            }
        }
        catch (Exception ex)
        {}

    }

    public static AttendanceActivity instance() {
        // Returns the instance stored by onStart. It is null until an AttendanceActivity has
        // started.
        return inst;
    }

    /**
     * Recomputes the three counters from the local Attendance_Details rows for the given class,
     * section and period on today's date. Example: 30 rows, 27 with status 'P' and 3 with 'A' show
     * 30, 27 and 3. The total counts rows of every status.
     */
    public void updateEvent(int class_id,int section_id,int period_no)
    {
        try{

            // Each count is the row count of a full select, and each cursor is closed right after
            // reading it.
            Cursor countCursor = sql.rawQuery("select * from Attendance_Details where class_id=" + class_id + " and AttendanceDate='" + txtAttendance + "' and section_id="+ section_id+" and period_id="+ period_no, null);
            int total = countCursor.getCount();
            countCursor.close();
            txtTotalStudentCount.setText("" + total);

            Cursor presentCursor = sql.rawQuery("select * from Attendance_Details where class_id=" + class_id + " and AttendanceDate='" + txtAttendance + "' and section_id="+ section_id+" and status='P' and period_id="+ period_no, null);
            int present = presentCursor.getCount();
            presentCursor.close();
            txtTotalPresentStudentCount.setText("" + present);

            Cursor absentCursor = sql.rawQuery("select * from Attendance_Details where class_id=" + class_id + " and AttendanceDate='" + txtAttendance + "' and section_id="+ section_id+" and status='A' and period_id="+ period_no, null);
            int absent = absentCursor.getCount();
            absentCursor.close();
            txtTotalAbsentStudentCount.setText("" + absent);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the static handle follows whichever instance became visible
        // last.
        inst = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only the slide animation is added to the default back handling.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back (and Home, when delivered) is consumed here and returns true, so the key never
        // reaches the default handling. The same sent/unsent choice as the toolbar arrow applies.
        if (keyCode == KeyEvent.KEYCODE_BACK  || keyCode == KeyEvent.KEYCODE_HOME ) {

            if(sendStatus.equals("Sent"))
            {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
            }
            else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("If you leave before saving, your changes will be lost.");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                        overridePendingTransition(0, 0);
                    }

                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.attendance, menu);

        // Index 1 is the second item of the attendance menu, so the menu resource must have at
        // least two items. mutate() gives this icon its own drawable state, so the white filter
        // does not change other users of the same drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The three ids are checked independently. Send starts the upload, Refresh restarts this
        // activity (re-fetching classes and mode), and Download requests the report.
        if (id == R.id.actionSend) {

            sendActivity();

        }
        if (id == R.id.actionRefresh) {

            finish();
            overridePendingTransition(0, 0);
            // Restarting discards the current selection and any unsent changes, since a new
            // instance starts from onCreate.
            startActivity(new Intent(getApplicationContext(), AttendanceActivity.class));
            overridePendingTransition(0, 0);

        }

        if (id == R.id.actionDownload) {
            CheckForSDCard obj = new CheckForSDCard();
            boolean isgood = obj.isConnectingToInternet(getApplicationContext());
            if (isgood)
            {
                // The download needs a selected class, because the report request carries class_id
                // and section_id.
                if(section_id>0) {
                    try {
                        // The report request carries school, staff, period, date, attendance type,
                        // class and section, all as strings. In day modes the period is "0".
                        Call<ResponseBody> callback = ApiClient.getClient().create(TeacherApiInterface.class).downloadAttendanceReport(schoolcode, staff_id, String.valueOf(period_no), txtAttendance, TypeOfAttendance, String.valueOf(class_id), String.valueOf(section_id));

                        ProgressDialog progressDialog=new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("Please wait...");
                        progressDialog.show();

                        callback.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                // The reply body is a URL string, which DownloadAndEncryptFileTask
                                // fetches and opens. A non-success code or a failed call does
                                // nothing visible.
                                if (response.isSuccessful()) {
                                    progressDialog.dismiss();
                                    try {
                                        String val = response.body().string();
                                        DownloadAndEncryptFileTask task = new DownloadAndEncryptFileTask();
                                        task.execute(val);
                                    } catch (Exception e) {

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                            }
                        });

                        progressDialog.dismiss();
                    }
                    catch(Exception ex){

                    }
                }else{
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                    alertDialog.setTitle("WARNING");
                    alertDialog.setMessage("Please select class");
                    alertDialog.setCancelable(false);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    alertDialog.create();
                    alertDialog.show();
                }
            }
            else
            {
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                alertDialog.setTitle("WARNING");
                alertDialog.setMessage("Please enable your internet connection");
                alertDialog.setCancelable(false);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.create();
                alertDialog.show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendActivity() {

        try {
            // The upload needs a date, a real section, a non-empty student list and a
            // TypeOfAttendance that differs from the empty literal. Otherwise the user is told to
            // select a class.
            if (txtAttendance.length() > 0 && section_id > 0 && recyclerView.getAdapter().getItemCount()>0 && TypeOfAttendance !="") {
                CheckForSDCard obj = new CheckForSDCard();
                boolean isgood = obj.isConnectingToInternet(getApplicationContext());
                if (isgood) {
                    // The status is set before the upload runs, so back navigation stops asking
                    // for confirmation even if some posts then fail.
                    sendStatus = "Sent";
                    new insertAttendanceLog().execute();
                } else {
                    AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                    alertDialog.setTitle("WARNING");
                    alertDialog.setMessage("Please check your internet connection");
                    alertDialog.setCancelable(false);
                    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialog.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    alertDialog.create();
                    alertDialog.show();
                }
            } else {
                AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
                alertDialog.setTitle("WARNING");
                alertDialog.setMessage("Please select class");
                alertDialog.setCancelable(false);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                });
                alertDialog.create();
                alertDialog.show();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Uploads the current local Attendance_Details rows for the chosen date, class, section and
     * period, one POST per student. A failed post is skipped without retry and counted in failed, and
     * i counts only the posts that got a response. onPostExecute reports success only when none failed.
     */
    class insertAttendanceLog extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and updated from onProgressUpdate, both on the UI thread.
         */
        ProgressDialog pd;
        /**
         * Incremented in doInBackground for each post that throws, and read in onPostExecute to
         * choose the final message.
         */
        int failed = 0;
        private volatile boolean finished = false;

        @Override
        protected void onProgressUpdate(String... progress) {

            super.onProgressUpdate(progress);
            // Example: after the third successful post the dialog reads "3 Records Updated".
            pd.setMessage(progress[0] + " Records Updated");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AttendanceActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait Synchronizing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The rows are selected by date, class, section and period, the same keys
                // getStudentDetails inserted them with. Any status change the list adapter made to
                // those rows is what gets sent.
                String sql_cmd1 = "select Student_Id,Status from Attendance_Details where AttendanceDate='" + txtAttendance + "' and class_id=" + class_id + " and section_id=" + section_id+ " and period_id=" + period_no;
                Cursor c1 = sql.rawQuery(sql_cmd1, null);
                if (c1.moveToFirst()) {
                    int i = 0;
                    do {
                        try {
                            java.net.URL url = new java.net.URL("https://www.edu-portal.example/StaffMobile/Mobile_Staff_Make_Student_Attendance?");
                            // A new connection is opened for each student row. setDoOutput makes
                            // the request a POST with a form-style body.
                            java.net.URLConnection con = url.openConnection();
                            // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                            con.setConnectTimeout(15000);
                            con.setReadTimeout(30000);
                            con.setDoOutput(true);
                            java.io.OutputStreamWriter wr = new java.io.OutputStreamWriter(con.getOutputStream());
                            // Each post carries one student's id and status plus the staff,
                            // school, date, type, period, class and subject of the current
                            // selection.
                            wr.write("student_id=" + c1.getInt(0) + "&staff_id=" + staff_id + "&status=" + c1.getString(1) + "&schoolcode=" + schoolcode + "&date=" + txtAttendance+ "&TypeOfAttendance="+ TypeOfAttendance+ "&period_id=" + period_no+ "&class_id=" + class_id + "&subject_id=" + subject_id);

                            wr.flush();
                            // The whole response is read to complete the exchange. Its content is
                            // collected but not inspected, so any reply counts as success.
                            java.io.BufferedReader stm = new java.io.BufferedReader(new InputStreamReader(con.getInputStream()));
                            StringBuilder bld = new StringBuilder();
                            String _line;
                            while ((_line = stm.readLine()) != null) {
                                bld.append(_line);
                            }
                            stm.close();
                            i++;
                            // updatedCount is static, so it keeps the last count across sends and
                            // activity instances. A send that finds no rows returns the previous
                            // value.
                            updatedCount = String.valueOf(i);
                            publishProgress(updatedCount);
                        } catch (Exception ex) {
                            failed++;
                        }
                    } while (c1.moveToNext());
                }
                c1.close();
            } catch (Exception ex) {

            }

            // The returned count is not used by onPostExecute, which chooses its message from
            // failed alone.
            return updatedCount;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            // Example: 40 rows with 2 failed posts gives the connection warning, even though 38
            // were stored on the server.
            builder.setMessage(failed > 0 ? "Please check your internet connection" : "Successfully Updated!!");
            builder.setCancelable(false);
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        }
    }

    /**
     * Spinner adapter over the list it is given. It keeps that exact list, so replacing
     * classModalList later does not change an existing adapter, which is why each switch builds a
     * new one.
     */
    private class MyAdapter extends BaseAdapter implements SpinnerAdapter {

        private final List<ClassModalForAttendance> data;

        public MyAdapter(List<ClassModalForAttendance> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids. The real keys live in each item's ids string.
            return position;
        }

        /**
         * BaseAdapter's getDropDownView calls getView by default, so the closed spinner and its
         * drop-down rows both use this one-line text view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuse the recycled view when there is one
            TextView view = null;

            if (convertView != null) {
                view = (TextView) convertView;
            } else {
                view = (TextView) getLayoutInflater().inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            // The text is forced to black so it shows regardless of the theme's default text
            // colour.
            view.setTextColor(getResources().getColor(R.color.black));
            view.setText(data.get(position).getClass_name());

            return view;
        }

    }

    /**
     * Downloads the roster for one class, section, type and period, replaces the local
     * Attendance_Details table with it, and shows the students with present and absent counts.
     */
    class getStudentDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AttendanceActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            BufferedReader rd = null;

            try {

                // The first connection only reads the Server response header, which makes it issue
                // a request. A missing header is reported as "404" and shown as a connection
                // problem.
                URL url = new URL("https://www.edu-portal.example/StaffMobile/Mobile_Staff_getStudentforAttendanceNew?");// just to check available respond
                URLConnection tc = url.openConnection();
                String headerfield = tc.getHeaderField("Server");
                if (headerfield != null && headerfield != "") {

                    // A second connection carries the actual POST. Connect and read give up after
                    // 15 and 30 seconds.
                    URLConnection con = new URL("https://www.edu-portal.example/StaffMobile/Mobile_Staff_getStudentforAttendanceNew?").openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(30000);
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    // params[0..3] are class, section, attendance type and period, in the order
                    // onItemSelected passes them. The type goes out under the name status.
                    wr.write("class_id=" + params[0] + "&section_id=" + params[1] + "&schoolcode=" + schoolcode + "&attendance_date=" + txtAttendance + "&status=" + params[2]+"&period_id=" + params[3]);
                    wr.flush();
                    rd = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    //---read each line of text---
                    while ((line = rd.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    rd.close();
                    //---set the retrieved result to String---
                    result = stringBuilder.toString();
                } else {
                    result = "404";
                }

            } catch (Exception ex) {
            } finally {
                try {
                    // rd is still null if the request failed before reading. The resulting
                    // exception is swallowed, and result stays "".
                    rd.close();
                } catch (Exception exx) {
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONArray feedback = null;
            try {
                // "404" is the marker set by the header probe. An empty result (any other failure)
                // just closes the dialog.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                } else if (result.length() > 0) {

                    // The reply is a JSON array with one object per student, each read for status
                    // (boolean), student_id, student_name and rollno.
                    feedback = new JSONArray(result);

                    dataModels.clear();

                    int total = 0;
                    int absent = 0;
                    try {
                        // Every Attendance_Details row is deleted, for every class and date, so
                        // the table only ever holds the roster loaded last. The sequence is then
                        // set to MAX(ID) of the now empty table, which is NULL.
                        sql.execSQL("delete from Attendance_Details");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Attendance_Details) WHERE name='Attendance_Details'");
                    } catch (Exception e) {
                    }
                    for (int i = 0; i < feedback.length(); i++) {
                        JSONObject c = feedback.getJSONObject(i);
                        try {
                            String status= "";
                            // true maps to 'P' and false to 'A'. Only the absences are counted,
                            // and present is derived as total - absent.
                            if (c.getBoolean("status")) {
                                status = "P";
                            }
                            else
                            {
                                status = "A";
                                absent++;
                            }

                            // Bound arguments insert the row under the current class, section,
                            // date and period, which are the keys updateEvent and
                            // insertAttendanceLog later query by.
                            sql.execSQL("insert into Attendance_Details(class_id,section_id,Student_Id,student_name,rollno,AttendanceDate,Status,period_id)"
                                    + " values(?,?,?,?,?,?,?,?)",
                                    new Object[]{class_id, section_id, c.getInt("student_id"), c.getString("student_name"), c.getString("rollno"), txtAttendance, status, period_no});

                            StudentAttendanceListModel model = new StudentAttendanceListModel(c.getInt("student_id"), c.getString("rollno"), c.getString("student_name"), status, txtAttendance,class_id,section_id,period_no);
                            dataModels.add(model);
                            // A student object that throws anywhere in this block is skipped
                            // without stopping the loop. Example: 32 students, 4 with status
                            // false, show 32, 28 and 4.
                            total++;
                        } catch (Exception ex) {

                        }
                    }

                    txtTotalStudentCount.setText("" + total);
                    txtTotalPresentStudentCount.setText("" + (total - absent));
                    txtTotalAbsentStudentCount.setText("" + absent);

                    // The "CA" argument is passed to every CustomAttendanceStudentListAdapter
                    // built in this class.
                    CustomAttendanceStudentListAdapter adapter = new CustomAttendanceStudentListAdapter(dataModels, getApplicationContext(), "CA");
                    recyclerView.setAdapter(adapter);
                    // The layout manager is set after the adapter, then the adapter is told to
                    // redraw with the full list.
                    populateList();
                    adapter.notifyDataSetChanged();
                    pd.dismiss();
                } else {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                pd.dismiss();
            }
        }

    }

    /**
     * Empties the shared student list, installs an empty adapter and blanks the three counters. It
     * runs when a switch is unchecked and after each class download.
     */
    private void clearAdapter() {

        dataModels.clear();
        CustomAttendanceStudentListAdapter adapter = new CustomAttendanceStudentListAdapter(dataModels, getApplicationContext(), "CA");
        recyclerView.setAdapter(adapter);
        txtTotalStudentCount.setText("");
        txtTotalPresentStudentCount.setText("");
        txtTotalAbsentStudentCount.setText("");
    }

    /**
     * Downloads the staff member's classes for today and replaces Class_Subject_Details with them.
     * The mode switches read that table to build the spinner.
     */
    class getClassSubjectDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(AttendanceActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            BufferedReader rd = null;

            try {

                // Same reachability probe as getStudentDetails: no Server header gives "404".
                URL url = new URL("https://www.edu-portal.example/StaffMobile/Mobile_Staff_Class_Subjects?"); // just to check available respond
                URLConnection tc = url.openConnection();
                String headerfield = tc.getHeaderField("Server");
                if (headerfield != null && headerfield != "") {
                    URLConnection con = new URL("https://www.edu-portal.example/StaffMobile/Mobile_Staff_Class_Subjects?").openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(30000);
                    con.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                    // params[0] is staff_id and params[1] is schoolcode, in the order onCreate
                    // passes them, plus today's date.
                    wr.write("staff_id=" + params[0] + "&schoolcode=" + params[1] + "&date=" + txtAttendance);
                    wr.flush();
                    rd = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line = null;
                    //---read each line of text---
                    while ((line = rd.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    rd.close();
                    //---set the retrieved result to String---
                    result = stringBuilder.toString();
                } else {
                    result = "404";
                }

            } catch (Exception ex) {
            } finally {
                try {
                    rd.close();
                } catch (Exception exx) {
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            JSONArray feedback = null;
            try {
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                } else if (result.length() > 0) {

                    try {
                        // The old class list is wiped before parsing, so an unparsable reply
                        // leaves the table empty.
                        sql.execSQL("delete from Class_Subject_Details");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Class_Subject_Details) WHERE name='Class_Subject_Details'");
                    } catch (Exception e) {
                    }



                    feedback = new JSONArray(result);

                    for (int i = 0; i < feedback.length(); i++) {
                        JSONObject c = feedback.getJSONObject(i);
                        try {
                            // Each object gives class, section, subject and period keys and names.
                            // DATEVAL is today's date in dd-MM-yyyy. An object missing a field is
                            // skipped.
                            sql.execSQL("insert into Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name,DATEVAL,Period_Id,Period_No)"
                                    + " values(?,?,?,?,?,?,?,?,?)",
                                    new Object[]{c.getInt("class_id"), c.getString("class_name"), c.getInt("section_id"), c.getString("section"), c.getInt("subject_id"), c.getString("subject_name"), sdf.format(myCalendar.getTime()), c.getInt("period_id"), c.getInt("period_no")});

                        } catch (Exception ex) {

                        }
                    }
                    pd.dismiss();
                } else {
                    pd.dismiss();

                }
            } catch (Exception ex) {
                pd.dismiss();
            }

            // Runs after every outcome, including the "404" dialog, so the student list is cleared
            // whenever the class list is reloaded.
            clearAdapter();
            // A switch checked before the classes came (the mode answer races this task) rebuilt its
            // list from the old table: rebuild it from the new one.
            for (SwitchCompat s : new SwitchCompat[]{txtMorning, txtAfterNoon, txtFull, txtPeriod})
                if (s.isChecked()) { s.setChecked(false); s.setChecked(true); }
        }

    }

    public void populateList() {
        // A vertical LinearLayoutManager is set each time a roster loads. setHasFixedSize tells
        // the RecyclerView that item changes do not change its own size.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    public boolean checkPermission() {
        // Checks write storage only. CheckingPermissionIsEnabledOrNot checks all three
        // permissions.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    public void requestPermission() {

        // When the system says a rationale should be shown, a toast asks the user to grant the
        // permission in settings and no request is made. Otherwise the permission is requested
        // directly on API 23 and above.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        }

        // Read storage is handled the same way, in a separate request with the same code 100.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Read External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    100);
        }
    }

    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(AttendanceActivity.this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET
        }, 7);

    }

    public boolean CheckingPermissionIsEnabledOrNot() {

        // The three results are combined with AND, so a single missing grant makes the method
        // return false.
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 7:
                // Results 0, 1 and 2 correspond to read, write and internet, as requested in
                // RequestMultiplePermission. All three must be granted for the "Granted" toast.
                if (grantResults.length > 0) {
                    boolean ReadAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean internetAccept = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (writeAccepted && ReadAccepted && internetAccept)
                        Toast.makeText(getApplicationContext(), "Permission Granted", Toast.LENGTH_LONG).show();
                    else {
                        Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Streams the report from the URL returned by the server into the app's external files folder,
     * showing percentage progress, then opens the file in a PDF viewer.
     */
    public class DownloadAndEncryptFileTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * A partial wake lock keeps the CPU running during the download. It is acquired in
         * onPreExecute and released in onPostExecute.
         */
        private PowerManager.WakeLock mWakeLock;

        @Override
        protected void onProgressUpdate(String... progress) {

            super.onProgressUpdate(progress);
            // Example: progress "25" shows "Download 25 %". Progress is published only when the
            // server sends a content length.
            pd.setMessage("Download " + progress[0] + " %");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            pd = new ProgressDialog(AttendanceActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                File myFile;

                // getExternalFilesDir returns a folder private to the app on external storage. If
                // storage is unavailable it can return null, and the exception ends up in the
                // outer catch.
                File extStore = getExternalFilesDir("BraneLixTeacherApp");
                if (!extStore.exists())
                    extStore.mkdir();

                try {

                    // The file is named after the class and section, so class 5 section 2 writes
                    // "5_2.pdf", overwriting any earlier report for that class.
                    myFile = new File(extStore, class_id+"_"+section_id+".pdf");
                    // The report URL goes to the server as given, with spaces as %20.
                    URL url = new URL(strings[0].replaceAll(" ", "%20"));
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.connect();

                    // this will be useful so that you can show a typical 0-100% progress bar
                    InputStream inputStream = urlConnection.getInputStream();
                    FileOutputStream fileOutputStream = new FileOutputStream(myFile);
                    // getContentLength returns -1 when the length is unknown, which disables
                    // progress updates below.
                    int totalSize = urlConnection.getContentLength();
                    // A 1 MiB buffer means small reports arrive in very few reads, so progress may
                    // jump straight to 100.
                    byte[] buffer = new byte[1024 * 1024];

                    long total = 0;
                    int  bufferLength = 0;

                    while ((bufferLength = inputStream.read(buffer)) != -1) {
                        total += bufferLength;
                        // publishing the progress....
                        if (totalSize > 0) {
                            // The product is computed in long before dividing. Example: 512,000 of
                            // 2,048,000 bytes gives 25.
                            publishProgress(String.valueOf((int) ((total * 100) / totalSize)));
                        }
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }

                    inputStream.close();
                    fileOutputStream.close();

                    urlConnection.disconnect();
                    // The saved file's path is the success result. On failure the exception
                    // message is returned in its place.
                    return myFile.toString();

                } catch (Exception e) {
                    return e.getMessage();
                }
            } catch (Exception e) {
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // The wake lock is released first, so it is freed even if opening the viewer fails.
            mWakeLock.release();
            pd.dismiss();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // From API 24, the file is shared through the app's FileProvider authority with a
                // read grant. Older versions pass a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(getApplicationContext(), "com.branelix.staff.teacherapp.provider", new File(result));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(contentUri, "application/pdf");
                } else {
                    Uri uri = Uri.fromFile(new File(result));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, "application/pdf");
                }
                // Any exception here, including having no app that opens PDFs, is caught and
                // ignored.
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }
}
