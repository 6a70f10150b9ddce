/*
 * Reads the staff record and the test's own row from local SQLite tables, shows the test's topic,
 * total marks and class, then sends the ids to the server in the GetActivityPost background task.
 * The task returns the raw JSON text or the marker "404"; onPostExecute then either shows a
 * connection alert or turns the array into two-line list rows. The Back key, Home key and toolbar
 * arrow all return to the assessment home on its Objective tab, and the refresh item restarts this
 * activity with the same extra.
 */
package com.branelix.staff.teacherapp.classworkassessment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each student's post and points for one objective test. Extra "activityid" =
 * type~activity_id~class_name~section_id~class_id~subject_name; the posts come from the same call
 * AssessmentStudentPostActivity makes.
 */
public class ViewObjectiveTestStudentList extends AppCompatActivity {
    TextView txtClassName, txtCommentsTopic, txtCommentsPoints;
    ListView listView;
    /**
     * These stay 0 when no ClassActivityMaster row matches, and are then sent to the server as
     * "0".
     */
    int section_id = 0, subject_id = 0, class_id = 0;
    String staff_id, staff_name, activityid, activity_id;
    String schoolcode = "";
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_objective_test_student_list);
        try {
            // If opening fails, sql stays null and each later query throws into its own empty
            // catch, so the fields keep their defaults.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception ex) {
        }
        Toolbar mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Results");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(v -> back());
        txtClassName = findViewById(R.id.className);
        txtCommentsTopic = findViewById(R.id.txtCommentsTopic);
        txtCommentsPoints = findViewById(R.id.txtCommentsPoints);
        listView = findViewById(R.id.list_view);
        listView.setEmptyView(findViewById(R.id.emptyText));
        activityid = getIntent().getStringExtra("activityid");
        try {
            // Only the first row is read; staff_id is passed to the task as a parameter, while
            // schoolcode is read directly from the field by the background task.
            Cursor cursor = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst()) {
                staff_name = cursor.getString(0);
                staff_id = cursor.getString(1);
                schoolcode = cursor.getString(2);
            }
            cursor.close();
        } catch (Exception ex) {
        }
        try {
            // Takes the second ~ field, so "Objective~42~..." gives activity_id "42"; a null or
            // one-field extra throws here and the request is never started.
            activity_id = activityid.split("~")[1];
            try {
                Cursor cursor = sql.rawQuery("SELECT Activity_Topic,Activity_TotalPoints,class_id,section_id,subject_id,class_name,section,subject_name " +
                        "FROM ClassActivityMaster where activity_id=?", new String[]{activity_id});
                if (cursor.moveToFirst()) {
                    txtCommentsTopic.setText(cursor.getString(0));
                    txtCommentsPoints.setText("Total Mark: " + cursor.getString(1));
                    class_id = cursor.getInt(2);
                    section_id = cursor.getInt(3);
                    subject_id = cursor.getInt(4);
                    txtClassName.setText(cursor.getString(5) + " - " + cursor.getString(6) + " - " + cursor.getString(7));
                }
                cursor.close();
            } catch (Exception ex) {
            }
            // Runs even when the lookup found no row, in which case class, section and subject ids
            // all go out as "0".
            new GetActivityPost().execute(staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activity_id);
        } catch (Exception ex) {
        }
    }

    /**
     * Extra tab=1 opens ShowAssessmentExamActivity on its Objective page.
     */
    void back() {
        finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent(getApplicationContext(), ShowAssessmentExamActivity.class);
        intent.putExtra("tab", 1);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Needs fragmentmenu to hold at least two items; the second icon is mutated first so the
        // white tint stays on this copy and does not reach the shared drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh recreates the activity with the same extra, so both database lookups and the
        // request run again.
        if (item.getItemId() == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), ViewObjectiveTestStudentList.class);
            intent.putExtra("activityid", activityid);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (item.getItemId() == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is shown before the request and dismissed in onPostExecute; it cannot be
     * cancelled, so the screen stays blocked until a result arrives, whether data or "404".
     */
    class GetActivityPost extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ViewObjectiveTestStudentList.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String finalResult = "";
            BufferedReader reader = null;
            try {
                String link = "https://www.staffportal.example/StaffMobile/Mobile_Staff_Get_ActivityPostLogsByAssessment?";
                // A first connection is opened only to read the Server response header; a missing
                // header counts as no connectivity and nothing is posted.
                String header = new URL(link).openConnection().getHeaderField("Server");
                if (header == null || header == "") {
                    finalResult = "404";
                } else {
                    URLConnection conn = new URL(link).openConnection();
                    // Allows 15 s to connect and 30 s to read; a timeout throws and ends in the
                    // "404" result.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // The form body sends staff_id, schoolcode, class_id, section_id, subject_id
                    // and activity_id in that order, with values taken from params 0 to 4 and the
                    // schoolcode field.
                    wr.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode + "&class_id=" + params[1]
                            + "&section_id=" + params[2] + "&subject_id=" + params[3] + "&activity_id=" + params[4]);
                    wr.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined with no separator, which leaves the JSON text parsed later
                    // unchanged in meaning.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    finalResult = sb.toString();
                }
            } catch (Exception e) {
                // a failed request is reported like a failed probe
                finalResult = "404";
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return finalResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // On the failure marker no adapter is set, so the list's empty view is what stays
            // visible behind the alert.
            if (result.equals("404")) {
                new AlertDialog.Builder(ViewObjectiveTestStudentList.this, ProgressDialog.THEME_HOLO_LIGHT)
                        .setMessage("Please check your internet connection")
                        .setCancelable(false)
                        .setPositiveButton("Close", (dialog, id) -> dialog.cancel())
                        .show();
                return;
            }
            ArrayList<HashMap<String, String>> rows = new ArrayList<>();
            try {
                JSONArray jArrayres = new JSONArray(result);
                for (int i = 0; i < jArrayres.length(); i++) {
                    try {
                        JSONObject json_data = jArrayres.getJSONObject(i);
                        String type = json_data.getString("assessmenttype");
                        // Only posts of type Assessment or Question become rows; a post with a
                        // missing field or an unparsable date is dropped by the inner catch
                        // without stopping the loop.
                        if (!type.equals("Assessment") && !type.equals("Question")) continue;
                        // Strips the wrapper around the millisecond count, so "/Date(123)/" gives
                        // 123; it is then formatted in the device time zone on a 12-hour clock
                        // with AM/PM.
                        long ms = Long.parseLong(json_data.getString("updateddatetime").replace("/Date(", "").replace(")/", ""));
                        HashMap<String, String> row = new HashMap<>();
                        // A tab separates the student name from the register number on the first
                        // line; the second line holds points and timestamp, with the comments on a
                        // line of their own.
                        row.put("name", json_data.getString("student_name") + "\t" + json_data.getString("regno"));
                        row.put("post", "Points: " + json_data.getString("points") + "   " + new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(new Date(ms))
                                + "\n" + json_data.getString("comments"));
                        rows.add(row);
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
            // Set even when rows is empty or the whole array failed to parse, in which case the
            // empty view shows.
            listView.setAdapter(new SimpleAdapter(ViewObjectiveTestStudentList.this, rows, android.R.layout.simple_list_item_2,
                    new String[]{"name", "post"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
