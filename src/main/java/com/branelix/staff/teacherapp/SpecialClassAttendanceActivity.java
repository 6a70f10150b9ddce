/*
 * Runs the special-class attendance flow for today's date. onCreate reads the staff identity,
 * shows a placeholder-only spinner, and fetches the special classes. Picking a class loads its
 * roster from the server into Special_Class_Attendance_Details and the list. The list adapter
 * shows the marks, and updateEvent fills the total, present and absent counters. Send reads that
 * table back and posts one request per student. All three network tasks go through post. They
 * share class_id, section_id and subject_id, which the spinner sets and the tasks read when they
 * run.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.adapter.CustomSpecialClassAttendanceStudentListAdapter;
import com.branelix.staff.teacherapp.model.StudentAttendanceListModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AttendanceActivity's roster flow for special classes: the class list comes from
 * Mobile_Staff_SpecialClass_Subjects with status "Special" (kept out of Special_Class_Subject_Details, the
 * other screens' list of all classes), the roster is kept in Special_Class_Attendance_Details, and Send posts
 * every mark with TypeOfAttendance "Special".
 */
public class SpecialClassAttendanceActivity extends AppCompatActivity {
    /**
     * Sent as status when fetching classes and rosters, and as TypeOfAttendance when posting
     * marks.
     */
    static final String TYPE = "Special";
    /**
     * Set in onStart and never cleared, so instance() returns the last started screen, or null
     * before any start.
     */
    static SpecialClassAttendanceActivity inst;
    SQLiteDatabase sql;
    /**
     * sendStatus becomes "Sent" once Send starts, which turns off the unsaved-changes warning on
     * back.
     */
    String staff_name, staff_id, schoolcode = "", sendStatus = "";
    /**
     * Fixed when the activity is built, as dd-MM-yyyy with ASCII digits from Locale.US. The same
     * string is the toolbar title, the request date and the stored AttendanceDate, so the count
     * and send queries match the stored rows.
     */
    final String txtAttendance = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
    Spinner spinner;
    ListView listView;
    TextView txtTotalStudentCount, txtTotalPresentStudentCount, txtTotalAbsentStudentCount;
    /**
     * Parallel lists indexed by spinner position: the display text and its "class~section~subject"
     * key.
     */
    ArrayList<String> classNames = new ArrayList<>(), classIds = new ArrayList<>();
    ArrayList<StudentAttendanceListModel> dataModels = new ArrayList<>();
    /**
     * Zero until a class is picked. A section_id of 0 is what marks "no class" for Send and
     * selection.
     */
    int class_id = 0, section_id = 0, subject_id = 0;

    public static SpecialClassAttendanceActivity instance() {
        return inst;
    }

    @Override
    public void onStart() {
        super.onStart();
        inst = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_class_attendance);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }
        txtTotalStudentCount = (TextView) findViewById(R.id.txtTotalStudentCount);
        txtTotalPresentStudentCount = (TextView) findViewById(R.id.txtTotalPresentStudentCount);
        txtTotalAbsentStudentCount = (TextView) findViewById(R.id.txtTotalAbsentStudentCount);
        listView = (ListView) findViewById(R.id.listView);
        spinner = (Spinner) findViewById(R.id.classList);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle(txtAttendance);
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The spinner shows only the placeholder until the class request answers.
        loadClasses(new JSONArray());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The ids are "class~section~subject"; the placeholder's are "0~0~0".
                String[] ids = classIds.get(position).split("~");
                // The key always has three parts because loadClasses builds every entry from three
                // optInt values.
                class_id = Integer.parseInt(ids[0]);
                section_id = Integer.parseInt(ids[1]);
                subject_id = Integer.parseInt(ids[2]);
                // Covers the placeholder and any class whose Section_Id was missing, since optInt
                // gives 0.
                if (section_id <= 0) {
                    clearList();
                } else if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                    // The task reads class_id and section_id when it runs, so they must be set
                    // above before execute.
                    new getStudentDetails().execute();
                } else {
                    Toast.makeText(SpecialClassAttendanceActivity.this, "Please enable your internet connection", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Classes are fetched only once per screen. Refresh recreates the activity to fetch again.
        if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            new getClassSubjectDetails().execute();
        } else {
            showMessage("Please check your internet connection");
        }
    }

    /**
     * Rebuilds the class spinner: the placeholder, then each special class of the answer.
     */
    void loadClasses(JSONArray ja) {
        // Both lists are cleared together to keep them aligned by position.
        classNames.clear();
        classIds.clear();
        classNames.add("Select Class");
        classIds.add("0~0~0");
        for (int i = 0; i < ja.length(); i++) {
            JSONObject o = ja.optJSONObject(i);
            classNames.add(o.optString("Class_Name") + " - " + o.optString("Section") + " - " + o.optString("Subject_Name"));
            // Missing ids become 0. For example, Class_Id 7, Section_Id 2 and Subject_Id 15 give
            // the key "7~2~15".
            classIds.add(o.optInt("Class_Id") + "~" + o.optInt("Section_Id") + "~" + o.optInt("Subject_Id"));
        }
        // A new adapter over the rebuilt names replaces the placeholder-only one.
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, classNames));
    }

    void clearList() {
        dataModels.clear();
        // A fresh adapter on the emptied list makes the view drop the old rows.
        listView.setAdapter(new CustomSpecialClassAttendanceStudentListAdapter(dataModels, this));
        txtTotalStudentCount.setText("");
        txtTotalPresentStudentCount.setText("");
        txtTotalAbsentStudentCount.setText("");
    }

    /**
     * Recounts the rows of this class and section on the given date.
     */
    public void updateEvent(int class_id, int section_id, String date) {
        try {
            // The ids are concatenated as integers and the date is bound as an argument. Column
            // names match the insert's case-insensitively in SQLite.
            String where = " from Special_Class_Attendance_Details where class_id=" + class_id + " and section_id=" + section_id + " and AttendanceDate=?";
            Cursor c = sql.rawQuery("select count(*)," + "sum(case when status='P' then 1 else 0 end)," + "sum(case when status='A' then 1 else 0 end)" + where, new String[]{date});
            if (c.moveToFirst()) {
                txtTotalStudentCount.setText("" + c.getInt(0));
                txtTotalPresentStudentCount.setText("" + c.getInt(1));
                txtTotalAbsentStudentCount.setText("" + c.getInt(2));
            }
            c.close();
        } catch (Exception e) {
        }
    }

    void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
        // The dialog cannot be dismissed by tapping outside. Only Close removes it.
        builder.show();
    }

    void goToMenu() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // The warning is skipped after Send has started or when no roster is loaded, because then
        // nothing unsent can be lost.
        if (sendStatus.equals("Sent") || dataModels.isEmpty()) {
            goToMenu();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("If you leave before saving, your changes will be lost.");
        builder.setCancelable(false);
        // Yes leaves without posting. No keeps the screen and its unsent marks.
        builder.setPositiveButton("Yes", (dialog, which) -> goToMenu());
        builder.setNegativeButton("No", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.attendance, menu);
        // The attendance menu is shared, and its download item is hidden here.
        menu.findItem(R.id.actionDownload).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSend) {
            // A class must be chosen and its roster loaded. Otherwise Send only shows "Please
            // select class".
            if (section_id > 0 && dataModels.size() > 0) {
                if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                    // The flag is set before the task runs, so the back warning is off even if the
                    // posts fail.
                    sendStatus = "Sent";
                    new insertAttendanceLog().execute();
                } else {
                    showMessage("Please check your internet connection");
                }
            } else {
                showMessage("Please select class");
            }
        }
        // Refresh rebuilds the screen from scratch, dropping the selection and any unsent marks
        // and refetching classes.
        if (item.getItemId() == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), SpecialClassAttendanceActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Form POST of body to url, after a GET probe when probe is set. Returns "404" when the probe
     * gets no Server header, "" on a failure, else the response body.
     */
    static String post(String url, String body, boolean probe) {
        String result = "";
        BufferedReader rd = null;
        try {
            if (probe) {
                String server = new URL(url).openConnection().getHeaderField("Server");
                // A missing or empty Server header returns "404" before the body is sent.
                if (server == null || server.isEmpty()) {
                    return "404";
                }
            }
            URLConnection con = new URL(url).openConnection();
            // Connect waits 15 s and read waits 30 s. A failure returns "".
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(body);
            wr.flush();
            rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                // Lines are joined without separators, so the JSON text arrives as one string.
                sb.append(line);
            }
            result = sb.toString();
        } catch (Exception ex) {
        } finally {
            try {
                // rd is null when the request failed before reading. That exception is swallowed
                // here.
                rd.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Loads the staff member's special classes into the spinner.
     */
    class getClassSubjectDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SpecialClassAttendanceActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The class list is the staff member's special classes only, selected by the status
            // parameter.
            return post("https://www.school-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?",
                    "staff_id=" + staff_id + "&schoolcode=" + schoolcode + "&status=" + TYPE, true);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result.equals("404")) {
                showMessage("Please check your internet connection");
            } else if (result.length() > 0) {
                try {
                    loadClasses(new JSONArray(result));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Loads the chosen class's roster into Special_Class_Attendance_Details and the list.
     */
    class getStudentDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SpecialClassAttendanceActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // period_id 0 and status Special ask for the roster of this class, section and date.
            return post("https://www.edu-portal.example/StaffMobile/Mobile_Staff_getStudentforAttendanceNew?",
                    "class_id=" + class_id + "&section_id=" + section_id + "&schoolcode=" + schoolcode + "&attendance_date=" + txtAttendance + "&status=" + TYPE + "&period_id=0", true);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            if (result.equals("404")) {
                showMessage("Please check your internet connection");
                return;
            }
            // An empty answer from a failed request leaves the current list and table as they
            // were.
            if (result.length() == 0) {
                return;
            }
            try {
                // Parsing comes before clearing, so a malformed body leaves the earlier roster in
                // place.
                JSONArray ja = new JSONArray(result);
                dataModels.clear();
                // The whole table is emptied, not just this class, so it only ever holds the
                // roster last loaded.
                sql.execSQL("delete from Special_Class_Attendance_Details");
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject c = ja.getJSONObject(i);
                    // The server's boolean becomes the 'P' or 'A' code that updateEvent counts and
                    // Send posts.
                    String status = c.getBoolean("status") ? "P" : "A";
                    sql.execSQL("insert into Special_Class_Attendance_Details(Class_Id,Section_Id,Student_id,Student_Name,RollNo,AttendanceDate,Status) values(?,?,?,?,?,?,?)",
                            new Object[]{class_id, section_id, c.getInt("student_id"), c.getString("student_name"), c.getString("rollno"), txtAttendance, status});
                    // The model mirrors the stored row, so the list and the table start out with
                    // the same marks.
                    dataModels.add(new StudentAttendanceListModel(c.getInt("student_id"), c.getString("rollno"), c.getString("student_name"), status, txtAttendance, class_id, section_id, 0));
                }
            } catch (Exception e) {
            }
            // Runs even after an exception, so any rows added before it still show.
            listView.setAdapter(new CustomSpecialClassAttendanceStudentListAdapter(dataModels, SpecialClassAttendanceActivity.this));
            // The counters are recounted from the table, not from the list.
            updateEvent(class_id, section_id, txtAttendance);
        }
    }

    /**
     * Posts every mark of the loaded class, one request per student.
     */
    class insertAttendanceLog extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(SpecialClassAttendanceActivity.this);
            pd.setMessage("Please wait Synchronizing...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Replaces the dialog text with the running count after each student.
            pd.setMessage(progress[0] + " Records Updated");
        }

        @Override
        protected String doInBackground(String... params) {
            // Counts requests made, whatever the server answered to each one.
            int i = 0;
            try {
                // Reads the marks back from the table, so any mark changed there before Send is
                // what gets posted.
                Cursor c = sql.rawQuery("select Student_Id,Status from Special_Class_Attendance_Details where AttendanceDate=? and class_id=" + class_id + " and section_id=" + section_id, new String[]{txtAttendance});
                if (c.moveToFirst()) {
                    do {
                        // No probe per student, so each mark costs one request. The returned body
                        // is discarded.
                        post("https://www.edu-portal.example/StaffMobile/Mobile_Staff_Make_Student_Attendance?",
                                "student_id=" + c.getInt(0) + "&staff_id=" + staff_id + "&status=" + c.getString(1) + "&schoolcode=" + schoolcode + "&date=" + txtAttendance
                                        + "&TypeOfAttendance=" + TYPE + "&period_id=0&class_id=" + class_id + "&subject_id=" + subject_id, false);
                        // Pre-increment makes the first update read 1, matching students already
                        // posted.
                        publishProgress(String.valueOf(++i));
                    } while (c.moveToNext());
                }
                c.close();
            } catch (Exception e) {
            }
            // The count is handed to onPostExecute but not used there.
            return String.valueOf(i);
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // The message is shown once every row has been attempted, or once a database error
            // ended the loop.
            showMessage("Successfully Updated!!");
        }
    }
}
