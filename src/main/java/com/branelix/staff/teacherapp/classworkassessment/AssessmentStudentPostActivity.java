/*
 * Shows the students' posts for one classroom assessment activity. onCreate reads the staff member
 * and school from the local SQLite database, looks up the activity's class, section and subject,
 * and then starts GetActivityPost. That task posts those ids to the staff portal, replaces the
 * cached ClassActivityPostsNew rows with the reply, and fills the RecyclerView from the cache. The
 * task reads the schoolcode field, so onCreate must set it before calling execute. The navigation
 * icon, the back and home keys and the two menu items all finish this screen and start a new
 * activity with its transition animations turned off.
 */
package com.branelix.staff.teacherapp.classworkassessment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassAssessmentStudentPostAdapter;
import com.branelix.staff.teacherapp.model.ClassHomeworkStudentPostModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class AssessmentStudentPostActivity extends AppCompatActivity {
    TextView txtClassName, txtCommentsTopic, txtCommentsPoints;
    /**
     * These stay 0 when no ClassActivityMaster row matches, and the zeros are still sent to the
     * server as class, section and subject ids.
     */
    int section_id = 0, subject_id = 0, class_id = 0;
    /**
     * activityid is the raw intent extra; activity_type and activity_id are its two halves, split
     * in onCreate.
     */
    String staff_id, staff_name, activityid, activity_id, activity_type;
    SQLiteDatabase sql;
    /**
     * Only onPostExecute appends to this list. Refresh starts a new activity instance, so each
     * instance fills the list once.
     */
    ArrayList<ClassHomeworkStudentPostModel> modelvalue = new ArrayList<ClassHomeworkStudentPostModel>();
    RecyclerView.Adapter madapter;
    RecyclerView recyclerView;
    String schoolcode = "";
    private Toolbar mTopToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_student_post);
        try {
            // If opening the database fails, sql stays null. Every later query then throws inside
            // its own try, so the screen stays empty without crashing.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception ex) {
        }
        mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Posts");
        mTopToolbar.setTitleTextColor(Color.WHITE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Drawable.setTint exists only from Lollipop on, so older devices keep the default
            // overflow icon colour.
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        if (!CheckingPermissionIsEnabledOrNot()) {

            // The request is made without waiting for an answer, and loading below carries on
            // whether or not the user grants the permissions.
            RequestMultiplePermission();

        }
        // Rather than only popping the back stack, this opens a fresh ShowAssessmentExamActivity
        // after finishing this screen.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), ShowAssessmentExamActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        txtClassName = (TextView) findViewById(R.id.className);
        txtCommentsTopic = (TextView) findViewById(R.id.txtCommentsTopic);
        txtCommentsPoints = (TextView) findViewById(R.id.txtCommentsPoints);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        try {
            // If there are no extras, activityid stays null. The split further down then throws
            // into the outer catch, so neither the lookup nor the network request happens.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                activityid = bundle.getString("activityid");
            }
        } catch (Exception ex) {
        }

        try {
            Cursor cursor = sql
                    .rawQuery(
                            "SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",
                            null);
            // Only the first row of Registration_Details_New is read. If the table is empty,
            // staff_id stays null and schoolcode keeps its initial value.
            if (cursor.moveToFirst()) {
                staff_name = cursor.getString(0);
                staff_id = cursor.getString(1);
                schoolcode = cursor.getString(2);
            }
            cursor.close();
        } catch (Exception ex) {
        }

        try {
            // activityid has the form "<activity type>~<activity id>"
            String[] activityids = activityid.split("~");
            activity_type = activityids[0];
            activity_id = activityids[1];

            try {
                // The ids read here become the request parameters and label the class, section and
                // subject header.
                Cursor cursor = sql
                        .rawQuery(
                                "SELECT Activity_Topic,Activity_TotalPoints,class_id,section_id,subject_id,class_name,section,subject_name " +
                                        "FROM ClassActivityMaster where activity_id=?",
                                new String[]{activity_id});
                if (cursor.moveToFirst()) {
                    txtCommentsTopic.setText(cursor.getString(0));
                    txtCommentsPoints.setText(cursor.getString(1));
                    class_id = cursor.getInt(2);
                    section_id = cursor.getInt(3);
                    subject_id = cursor.getInt(4);
                    txtClassName.setText(cursor.getString(5) + " - " + cursor.getString(6) + " - " + cursor.getString(7));
                }
                cursor.close();
            } catch (Exception ex) {
            }

            GetActivityPost objGetActivityPost = new AssessmentStudentPostActivity.GetActivityPost();
            // The argument order (staff, class, section, subject, activity) must match the params
            // indexes 0 to 4 that doInBackground reads.
            objGetActivityPost.execute(staff_id,
                    String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id),
                    activity_id);

        } catch (Exception ex) {
        }
    }

    /**
     * This runs from onPostExecute after the adapter is set, so the layout manager is attached
     * last.
     */
    public void populateList() {
        LinearLayoutManager layoutManager = null;

        layoutManager = new LinearLayoutManager(getApplicationContext());

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size tells the RecyclerView that item changes never resize the view itself, so it
        // can skip re-measuring on updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in,
                R.animator.trans_right_out);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled here as well as in onBackPressed. After starting
        // ShowAssessmentExamActivity, the event still goes to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                || (keyCode == KeyEvent.KEYCODE_HOME)) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), ShowAssessmentExamActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);

        // This expects fragmentmenu to have at least two items and tints the second one's icon.
        // mutate() keeps the white filter from reaching other users of the same drawable.
        Drawable mRefreshDrawable = menu.getItem(1).getIcon();
        if (mRefreshDrawable != null) {
            mRefreshDrawable.mutate();
            mRefreshDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
// Handle action bar item clicks here. The action bar will
// automatically handle clicks on the Home/Up button, so long
// as you specify a parent activity in AndroidManifest.xml.

        int id = item.getItemId();

        // Refresh restarts this activity with the same activityid extra. onCreate then repeats the
        // lookup and the fetch with an empty modelvalue.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), AssessmentStudentPostActivity.class);
            intent.putExtra("activityid", activityid);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Home returns to MenuActivity and finishes this screen.
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This returns true only when all three permissions are granted.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {

// Creating integer type variable and calling ContextCompat.checkSelfPermission for regarding permission and return either PERMISSION_GRANTED or PERMISSION_DENIED.
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), INTERNET);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int ForthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

// Returning result here on the basis of FIRST, THIRD and FOURTH permission.
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ForthPermissionResult == PackageManager.PERMISSION_GRANTED;
    }


    private void RequestMultiplePermission() {

// Creating String Array with Permissions.
        ActivityCompat.requestPermissions(AssessmentStudentPostActivity.this, new String[]{
                INTERNET,
                READ_EXTERNAL_STORAGE,
                WRITE_EXTERNAL_STORAGE}, 7);

    }

    /**
     * As an inner class it uses the activity's sql, schoolcode, activity_id, activity_type,
     * modelvalue and recyclerView fields directly. Each onCreate starts one instance.
     */
    class GetActivityPost extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute and dismissed on every branch of onPostExecute, including its
         * outer catch.
         */
        ProgressDialog pd;

        protected void onProgressUpdate(String... s) {

            super.onProgressUpdate(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(AssessmentStudentPostActivity.this,
                    ProgressDialog.THEME_HOLO_LIGHT);
            // Not cancelable, so the user cannot close the spinner while the request is running.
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
                // The first connection is a probe. Reading a header makes it connect and fetch
                // response headers, and if the Server header is missing, the result is "404" and
                // no POST is sent.
                URL urlcon = new URL(
                        "https://www.staffportal.example/StaffMobile/Mobile_Staff_Get_ActivityPostLogsByAssessment?");
                URLConnection ucon = urlcon.openConnection();
                String header = ucon.getHeaderField("Server");
                if (header == null || header == "") {
                    finalResult = "404";
                } else {
                    URL url = new URL(
                            "https://www.staffportal.example/StaffMobile/Mobile_Staff_Get_ActivityPostLogsByAssessment?");


                    URLConnection conn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // With output enabled the request becomes a POST, and the form-style body
                    // below is written as its content.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());

                    // The body looks like
                    // staff_id=S1&schoolcode=X&class_id=3&section_id=2&subject_id=9&activity_id=57,
                    // taking the ids from params and the school code from the activity field.
                    wr.write("staff_id=" + (params[0]) + "&schoolcode="
                            + schoolcode + "&class_id=" + (params[1])
                            + "&section_id=" + (params[2]) + "&subject_id="
                            + (params[3]) + "&activity_id=" + (params[4]));
                    wr.flush();

                    // Asking for the input stream finishes sending the request and starts reading
                    // the response body.
                    reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    reader.close();
                    // Lines are joined without separators, which does not change a JSON array but
                    // does drop any line breaks inside it.
                    finalResult = sb.toString();
                }
            } catch (Exception e) {
                // a failed request is reported like a failed probe
                finalResult = "404";
            } finally {
                try {

                    // This closes the reader a second time. If the connection failed before the
                    // reader was created, reader is null and the resulting exception is swallowed.
                    reader.close();
                } catch (Exception ex) {
                }
            }

            // Passing data to onPostExecute method
            return finalResult;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                // "404" is the sentinel from doInBackground for a missing Server header or any
                // exception, not an HTTP status. A body that is literally "404" takes the same
                // path.
                if (result.equals("404")) {
                    pd.dismiss();

                    // Use the Builder class for convenient dialog construction
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            AssessmentStudentPostActivity.this,
                            ProgressDialog.THEME_HOLO_LIGHT);

                    builder.setMessage("Please check your internet connection")
                            .setCancelable(false)
                            .setPositiveButton("Close",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.cancel();
                                        }
                                    });
                    // Create and show the AlertDialog
                    builder.show();
                } else {
                    // An empty result leaves the cached table untouched and just dismisses the
                    // dialog.
                    if (result.length() > 0) {
                        try {
                            sql.execSQL("delete from ClassActivityPostsNew");
                            // This sets the AUTOINCREMENT counter for ClassActivityPostsNew from
                            // the table's highest PostId after the delete.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(PostId) FROM ClassActivityPostsNew) "
                                    + " WHERE name='ClassActivityPostsNew'");
                        } catch (Exception ex) {
                        }

                        JSONArray jArrayres = new JSONArray(result);

                        // Each element is inserted on its own, and a missing key or bad date only
                        // skips that element.
                        for (int i = 0; i < jArrayres.length(); i++) {
                            JSONObject json_data = jArrayres.getJSONObject(i);
                            try {
                                // updateddatetime comes as "/Date(<millis>)/"
                                String datetimes = json_data.getString("updateddatetime");
                                // For example "/Date(1500000000000)/" becomes "1500000000000"
                                // before parsing. Any other shape makes parseLong throw, and that
                                // one row is skipped.
                                datetimes = datetimes.replace("/Date(", "");
                                datetimes = datetimes.replace(")/", "");
                                Long milliSeconds = Long.parseLong(datetimes);
                                Date dates = new Date(milliSeconds);

                                // Each row is stored under this screen's activity_id, not an id
                                // from the JSON. The date is re-formatted as day-month-year with a
                                // 12-hour clock and AM/PM, in the device's default time zone.
                                sql.execSQL("insert into ClassActivityPostsNew"
                                        + "(activity_id,student_id,student_name,regno,msgtype,comments,"
                                        + "downloadurl,updateddatetime,assessmenttype,points)"
                                        + " values(?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{
                                                activity_id,
                                                json_data.getString("student_id"),
                                                json_data.getString("student_name"),
                                                json_data.getString("regno"),
                                                json_data.getString("typeofmedia"),
                                                json_data.getString("comments"),
                                                json_data.getString("downloadurl"),
                                                new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(dates),
                                                json_data.getString("assessmenttype"),
                                                json_data.getString("points")});
                            } catch (Exception exOrder) {
                            }
                        }

                        try {
                            // Only Assessment and Question rows are listed, sorted by student
                            // name. GROUP BY merges rows whose grouped columns match, and points
                            // and updateddatetime are then taken from one row of each group.
                            Cursor cursor = sql
                                    .rawQuery(
                                            "SELECT activity_id,student_id,student_name,regno,comments,msgtype,points,updateddatetime FROM ClassActivityPostsNew where activity_id=? "
                                                    + "and assessmenttype in('Assessment','Question') "
                                                    + "group by activity_id,student_id,student_name,regno,comments,msgtype  "
                                                    + "order by student_name asc",
                                            new String[]{activity_id});
                            if (cursor.moveToFirst()) {
                                do {
                                    String datetimess = cursor.getString(7);
                                    String comments = cursor.getString(4);
                                    String points = cursor.getString(6);
                                    Cursor cursorpostlog;
                                    int rowCount = 0;
                                    String isaccess = "0";
                                    // Only the row count is used: isaccess becomes "1" when any
                                    // view log exists for this student and activity.
                                    cursorpostlog = sql.rawQuery("SELECT * FROM ClassActivityViewPostLogs where activity_id=? "
                                            + "and student_id=?", new String[]{activity_id, cursor.getString(1)});
                                    rowCount = cursorpostlog.getCount();
                                    cursorpostlog.close();

                                    if (rowCount > 0) {
                                        isaccess = "1";
                                    }

                                    Cursor cursorreplypostlog;
                                    int replyrowCount = 0;
                                    String isreplyaccess = "0";
                                    // Same check against the reply logs, which sets isreplyaccess.
                                    cursorreplypostlog = sql.rawQuery("SELECT * FROM ClassActivityReplyPostLogs where activity_id=? "
                                            + "and student_id=?", new String[]{activity_id, cursor.getString(1)});
                                    replyrowCount = cursorreplypostlog.getCount();
                                    cursorreplypostlog.close();

                                    if (replyrowCount > 0) {
                                        isreplyaccess = "1";
                                    }

                                    // The arguments must follow the model constructor's order.
                                    // activity_type comes from the intent split, not from the
                                    // database.
                                    modelvalue.add(new ClassHomeworkStudentPostModel(cursor.getString(0),
                                            cursor.getString(1), cursor.getString(2), cursor.getString(3), comments,
                                            cursor.getString(5), datetimess, points, isaccess,
                                            activity_type, isreplyaccess));
                                } while (cursor.moveToNext());
                            }
                            cursor.close();
                            // The adapter is rebuilt over the whole modelvalue list and attached
                            // before populateList sets the layout manager.
                            madapter = new ClassAssessmentStudentPostAdapter(AssessmentStudentPostActivity.this, modelvalue);
                            recyclerView.setAdapter(madapter);
                            populateList();
                            madapter.notifyDataSetChanged();
                        } catch (Exception exOrder) {

                        }
                        // The spinner is dismissed even if building the list failed, because that
                        // failure is caught just above.
                        pd.dismiss();
                    } else {
                        pd.dismiss();
                    }
                }
            } catch (Exception ex) {
                // A JSON parse failure on the body lands here, so the spinner closes without any
                // message being shown.
                pd.dismiss();
            }
        }

    }
}
