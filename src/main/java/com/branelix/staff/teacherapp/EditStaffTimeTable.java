/*
 * Collects one period (class-subject, number, time, optional link) and posts it with the staff id,
 * school code and day to the server's add-timetable endpoint. onCreate reads the identity from
 * Registration_Details_New, picks the day, and fills the class spinner through refreshClasses and
 * loadClasses. Save checks the inputs and the connection, then runs AddStaffTimeTable. That task
 * probes the server, posts the form and reports the answer. On a "1" it leaves through
 * onBackPressed.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.util.CheckForSDCard;
import com.branelix.staff.teacherapp.util.ClassSubjectDetails;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Adds a period (class-subject, period number, time, optional link) to the timetable of the day
 * StaffTimeTableNew last showed (today when none). Back returns to StaffTimeTableNew.
 */
public class EditStaffTimeTable extends AppCompatActivity {
    /**
     * Local database shared with the other screens. It supplies the identity and the cached
     * class-subject list.
     */
    SQLiteDatabase sql;
    /**
     * schoolcode starts as "" so it is posted empty when no registration row exists. staff_name
     * and staff_id stay null in that case.
     */
    String staff_name, staff_id, schoolcode = "", date;
    Spinner spinner;
    EditText edtPeriodNo, edtPeriodTime, edtLink;
    /**
     * Index 0 is always the "Select Class" placeholder. Other indexes match spinner positions,
     * which is how Save maps the selection back to its text.
     */
    ArrayList<String> classNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_staff_time_table);
        try {
            // Only the first registration row is read. Any database error is swallowed and leaves
            // the identity fields unset.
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
        // StaffTimeTableNew.currentDate wins when it is non-empty. Otherwise today's date is used,
        // formatted dd-MM-yyyy. This value is shown here and posted as the period's date.
        date = StaffTimeTableNew.currentDate.length() > 0 ? StaffTimeTableNew.currentDate : new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Add Period");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.txtDate)).setText("Date: " + date);
        spinner = (Spinner) findViewById(R.id.classList);
        edtPeriodNo = (EditText) findViewById(R.id.edtPeriodNo);
        edtPeriodTime = (EditText) findViewById(R.id.edtPeriodTime);
        edtLink = (EditText) findViewById(R.id.edtLink);
        refreshClasses();
        findViewById(R.id.btnSave).setOnClickListener(v -> {
            String periodNo = edtPeriodNo.getText().toString().trim();
            String periodTime = edtPeriodTime.getText().toString().trim();
            // Position 0 is the placeholder and -1 means nothing is selected, so both are
            // rejected.
            if (spinner.getSelectedItemPosition() <= 0) {
                Toast.makeText(this, "Please select class", Toast.LENGTH_LONG).show();
            } else if (periodNo.length() == 0 || periodTime.length() == 0) {
                Toast.makeText(this, "Period number and time should not be empty", Toast.LENGTH_LONG).show();
            } else if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                // The class is posted as its display text "class - section - subject" taken from
                // classNames, not as ids. The link may be empty.
                new AddStaffTimeTable().execute(periodNo, periodTime, classNames.get(spinner.getSelectedItemPosition()), edtLink.getText().toString().trim());
            } else {
                Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Online the teacher's classes are refreshed from the server; offline the cached ones show. */
    void refreshClasses() {
        if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            // ClassSubjectDetails receives loadClasses as its callback, so the spinner is rebuilt
            // by that task. Offline, only the local table is read.
            new ClassSubjectDetails(this, sql, schoolcode, this::loadClasses).execute(staff_id);
        } else {
            loadClasses();
        }
    }

    /** "class - section - subject" for each class-subject the teacher teaches (Special_Class_Subject_Details). */
    void loadClasses() {
        // Clearing first stops a refresh from appending duplicates. The placeholder is re-added so
        // it stays at index 0.
        classNames.clear();
        classNames.add("Select Class");
        try {
            // Grouping by the three ids turns repeated rows for one class-subject into a single
            // entry. Sorting is by class id, then section and subject name.
            Cursor c = sql.rawQuery("SELECT class_name,section_name,subject_name FROM Special_Class_Subject_Details " +
                    "group by class_id,section_id,subject_id order by class_id,section_name,subject_name", null);
            while (c.moveToNext()) {
                classNames.add(c.getString(0) + " - " + c.getString(1) + " - " + c.getString(2));
            }
            c.close();
        } catch (Exception e) {
        }
        // A new adapter replaces the old one, so any earlier selection is dropped.
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, classNames));
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), StaffTimeTableNew.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionRefresh) {
            // Refresh re-runs the same online-or-cached load as onCreate.
            refreshClasses();
        }
        if (item.getItemId() == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            // Home goes straight to MenuActivity, skipping StaffTimeTableNew.
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * params: period number, period time, class name, link. The server answers 1 when the period
     * is added.
     */
    class AddStaffTimeTable extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(EditStaffTimeTable.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            BufferedReader rd = null;
            try {
                String url = "https://www.school-portal.example/StaffMobile/Mobile_Staff_AddStaffTimeTable?";
                String server = new URL(url).openConnection().getHeaderField("Server");
                if (server == null || server.isEmpty()) {
                    // A missing or empty Server header on a separate probe connection returns the
                    // "404" marker before anything is posted.
                    return "404";
                }
                URLConnection con = new URL(url).openConnection();
                // Connect waits up to 15 s and read waits up to 30 s. A timeout lands in the catch
                // and leaves result "".
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                // Enabling output makes the request carry the form below as its body.
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                wr.write("staff_id=" + staff_id + "&schoolcode=" + schoolcode + "&date=" + date + "&period_no=" + params[0]
                        + "&period_time=" + params[1] + "&name=" + params[2] + "&activity_url=" + params[3]);
                wr.flush();
                rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without separators, so a body of "1" followed by a newline
                // still reads "1".
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception ex) {
            } finally {
                try {
                    // When the request fails before the reader exists, rd is null. The resulting
                    // exception is swallowed here.
                    rd.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // "404" is the probe marker. An empty result from a failed request falls through to
            // "Please try again!!".
            if (result.equals("404")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EditStaffTimeTable.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Please check your internet connection");
                builder.setCancelable(false);
                builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
                builder.show();
            } else if (result.trim().equals("1")) {
                Toast.makeText(EditStaffTimeTable.this, "Successfully Updated!!", Toast.LENGTH_LONG).show();
                onBackPressed();
            } else {
                Toast.makeText(EditStaffTimeTable.this, "Please try again!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
