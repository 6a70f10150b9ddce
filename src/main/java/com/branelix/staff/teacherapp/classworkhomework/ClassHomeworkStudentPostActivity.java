/*
 * Fetches and lists students' posts for one class activity. onCreate takes a tilde-separated class
 * string from the intent or the "ClassDetails" preferences, and staff details from the local
 * SQLite registration table. It takes an activity type and id from the "activityid" extra and
 * shows that activity's topic and points. It then starts GetActivityPost, which checks the server
 * and posts the identifiers as a form. On the UI thread it replaces the ClassActivityPostsNew rows
 * with the returned JSON, reads them back grouped per student, and fills the RecyclerView. Back,
 * home and the navigation icon close this screen and reopen ShowClassworkActivity with the same
 * class string.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassHomeworkStudentPostAdapter;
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

public class ClassHomeworkStudentPostActivity extends AppCompatActivity {

    private Toolbar mTopToolbar;
    TextView txtClassName, txtCommentsTopic,txtCommentsPoints;
    /**
     * staff_id and schoolcode come from the first Registration_Details_New row; class_name,
     * section and subject_name come from the split class string; activityid is the raw "type~id"
     * extra.
     */
    String staff_name,staff_id,schoolcode,class_name,section,subject_name,activityid;
    /**
     * These stay 0 if parsing stops before reaching them, and the request then sends "0" for them.
     */
    int section_id=0,subject_id=0,class_id=0;
    /**
     * Kept whole so navigation and refresh can hand the same string back to the next screen.
     */
    String classDetails="";
    SQLiteDatabase sql;
    /**
     * Rows are only appended to this list, never cleared; refresh starts a new activity instance,
     * so each fetch begins with an empty list.
     */
    ArrayList<ClassHomeworkStudentPostModel> modelvalue = new ArrayList<ClassHomeworkStudentPostModel>();
    RecyclerView recyclerView;
    RecyclerView.Adapter madapter;
    String activity_id,activity_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homework_student_post);
        try {
            // If opening fails, sql stays null and every later query throws inside its own try
            // block, so the screen shows no data.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }
        catch (Exception ex){}

        mTopToolbar =  findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Posts");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        //pass mobile permissions
        if(!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
                Intent myIntent = new Intent(getApplicationContext(), ShowClassworkActivity.class);
                myIntent.putExtra("classValue", classDetails);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
        });
        txtClassName =  findViewById(R.id.className);
        txtCommentsTopic=findViewById(R.id.txtCommentsTopic);
        txtCommentsPoints=findViewById(R.id.txtCommentsPoints);
        recyclerView = findViewById(R.id.recycler_view);
        // A missing or malformed extra ends this block early; fields not yet assigned keep their
        // defaults.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                classDetails = extras.getString("classValue");
                activityid = extras.getString("activityid");
            } else {
                SharedPreferences prefs = getSharedPreferences("ClassDetails", Context.MODE_PRIVATE);
                classDetails = prefs.getString("ClassDetails", "");
            }
            // Falls back to preferences when the intent carried extras but no "classValue", or an
            // empty one.
            if(classDetails==null || classDetails.length()==0)
            {
                SharedPreferences prefs = getSharedPreferences("ClassDetails", Context.MODE_PRIVATE);
                classDetails = prefs.getString("ClassDetails", "");
            }
            // Fields are, in order, section id, subject id, subject, section, class, class id;
            // e.g. "12~34~Maths~A~Grade 5~7" gives section_id 12, subject_id 34 and class_id 7,
            // with the header "Grade 5 - A - Maths". Fewer than six parts throws, and the catch
            // stops parsing at that index.
            String classDetailsSplit[] = classDetails.split("~");
            section_id = Integer.parseInt(classDetailsSplit[0]);
            subject_id = Integer.parseInt(classDetailsSplit[1]);
            txtClassName.setText(classDetailsSplit[4] + " - " + classDetailsSplit[3] + " - " + classDetailsSplit[2]);
            class_name = classDetailsSplit[4];
            section = classDetailsSplit[3];
            subject_name = classDetailsSplit[2];
            class_id = Integer.parseInt(classDetailsSplit[5]);
        }
        catch (Exception ex){}


        try {
            // Only the first row is used; with no rows the staff fields stay null and the request
            // sends "null".
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        }
        catch (Exception ex){

        }
        try{
            // Expects "type~id", e.g. "Assignment~45" gives activity_type "Assignment" and
            // activity_id "45". If activityid is null or has no "~", the throw skips the fetch
            // entirely.
            String activityidsplit[] = activityid.split("~");
            activity_type = activityidsplit[0];
            activity_id = activityidsplit[1];
            try{
                // Topic and points come from the local master table, so they appear before and
                // regardless of the network result.
                Cursor c = sql.rawQuery("SELECT Activity_Topic,Activity_TotalPoints FROM ClassActivityMaster where activity_id=?", new String[]{activity_id});
                if (c.moveToFirst()) {
                    txtCommentsTopic.setText(c.getString(0));
                    txtCommentsPoints.setText(c.getString(1));
                }
                c.close();
            }
            catch (Exception ex){

            }
            // Argument order matters: doInBackground reads arg0[0] to arg0[4] as staff, class,
            // section, subject and activity ids.
            new GetActivityPost().execute(staff_id,String.valueOf(class_id),String.valueOf(section_id),String.valueOf(subject_id),activity_id);
        }
        catch (Exception ex){}
    }
    /**
     * Only configures the layout; onPostExecute calls it after the adapter is attached.
     */
    public void populateList()
    {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        {
            // Back or home finishes this screen and reopens the classwork list, then the key still
            // goes to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
            {
                finish();
                overridePendingTransition(0, 0);
                Intent myIntent = new Intent(getApplicationContext(), ShowClassworkActivity.class);
                myIntent.putExtra("classValue", classDetails);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fragmentmenu, menu);
        MenuItem menuItem;
        Drawable drawable;
        // Index 1 is the second item in fragmentmenu; mutate() keeps the white tint from reaching
        // other users of the same drawable.
        menuItem = menu.getItem(1);
        drawable = menuItem.getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh restarts this activity with both extras, so onCreate repeats the full load and
        // fetch.
        if (id == R.id.actionRefresh)
        {
            finish();
            overridePendingTransition(0, 0);
            Intent myIntent = new Intent(getApplicationContext(), ClassHomeworkStudentPostActivity.class);
            myIntent.putExtra("classValue", classDetails);
            myIntent.putExtra("activityid", activityid);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
        }
        if (id== R.id.btnhome){
            finish();
            overridePendingTransition(0, 0);
            Intent onepage = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(onepage);
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns true only when all three permissions are granted.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        // INTERNET, READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE are checked together; if any
        // is missing, onCreate requests all three.
        int internet = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int ReadStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int WriteStorage = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return internet == PackageManager.PERMISSION_GRANTED &&
                ReadStorage == PackageManager.PERMISSION_GRANTED &&
                WriteStorage == PackageManager.PERMISSION_GRANTED;
    }
    // Calling method to enable permission if not enabled
    private void RequestMultiplePermission() {
        // Request code 7 identifies this request in the permission result callback.
        ActivityCompat.requestPermissions(ClassHomeworkStudentPostActivity.this, new String[]
                {Manifest.permission.INTERNET,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,

                }, 7);
    }
    /**
     * Runs the network call off the UI thread and does the database and list work in onPostExecute
     * on the UI thread.
     */
    class GetActivityPost extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onProgressUpdate(String... progress){
            super.onProgressUpdate(progress);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until one of
            // onPostExecute's branches dismisses it.
            pd = new ProgressDialog(ClassHomeworkStudentPostActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }
        protected String doInBackground(String... arg0) {
            BufferedReader reader = null;
            String result = "";
            try{
                String inputLine="";
                // The first connection only reads the "Server" response header; if there is none,
                // the request is treated as unreachable and the sentinel "404" is returned without
                // posting.
                URL probeUrl=new URL("https://www.staffportal.example/StaffMobile/Mobile_Staff_Get_ActivityPostLogsByAssessment?");
                URLConnection servercheck = probeUrl.openConnection();
                inputLine = servercheck.getHeaderField("Server");
                if(inputLine==null || inputLine=="") {
                    result="404";
                }
                else {
                    URL url = new URL("https://www.staffportal.example/StaffMobile/Mobile_Staff_Get_ActivityPostLogsByAssessment?");
                    URLConnection conn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // Parameters are written as a form body; schoolcode is read from the activity
                    // field, not from the task arguments.
                    wr.write("staff_id=" + arg0[0]+ "&schoolcode=" + schoolcode + "&class_id=" + arg0[1]+ "&section_id=" + arg0[2]+ "&subject_id=" + arg0[3] + "&activity_id=" + arg0[4]);
                    wr.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    result = sb.toString();
                }
            }
            catch(Exception ex)
            {
                // a failed request is reported like a failed probe
                result="404";
            } finally{
                // Closing again after a normal read, or when the reader was never created, throws,
                // and that is swallowed here.
                try {
                    reader.close();
                    reader=null;
                }
                catch(Exception ex) {
                }
            }
            // An empty string means the body was empty. onPostExecute then only dismisses the
            // dialog.
            return result;
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // "404" is this task's own sentinel for a missing header or any exception, not the
                // HTTP status.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder dlgAlert = new AlertDialog.Builder(ClassHomeworkStudentPostActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
                    dlgAlert.setMessage("Please check your internet connection");
                    dlgAlert.setCancelable(false);
                    dlgAlert.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    dlgAlert.show();
                } else if (result.length() > 0) {
                    try{
                        // The table is cleared so that only this fetch's rows are read back below.
                        // The sequence update resets the autoincrement counter from the table's
                        // remaining PostId values.
                        sql.execSQL("delete from ClassActivityPostsNew");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(PostId) FROM ClassActivityPostsNew) WHERE name='ClassActivityPostsNew'");
                    }
                    catch (Exception ex){}
                    // A body that is not a JSON array throws to the outer catch, which only
                    // dismisses the dialog.
                    JSONArray jArray = new JSONArray(result);
                    for(int i=0;i<jArray.length();i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        try{
                            // The value arrives as "/Date(N)/"; stripping the wrapper leaves N,
                            // e.g. "/Date(1500)/" gives 1500, parsed as epoch milliseconds and
                            // stored as "dd-MM-yyyy hh:mm:ss a" text.
                            String dateStr=json_data.getString("updateddatetime");
                            dateStr=dateStr.replace("/Date(","");
                            dateStr=dateStr.replace(")/","");
                            long offset=Long.parseLong(dateStr);
                            Date dt=new Date(offset);
                            // The JSON field typeofmedia is stored as msgtype. A row with a
                            // missing field shows its exception message as a toast and is skipped,
                            // and the loop goes on to the next row.
                            sql.execSQL("insert into ClassActivityPostsNew(activity_id,student_id,student_name,regno,msgtype,comments,downloadurl,updateddatetime,assessmenttype," +
                                    "points) " +
                                    "values(?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{activity_id, json_data.getString("student_id"), json_data.getString("student_name"), json_data.getString("regno"),
                                    json_data.getString("typeofmedia"), json_data.getString("comments"), json_data.getString("downloadurl"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(dt), json_data.getString("assessmenttype"),
                                    json_data.getString("points")});
                        }
                        catch(Exception ex){
                            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                    try{
                        // Only "Share" and "Assignment" rows are listed. Grouping on student,
                        // comment and message type collapses identical posts into one row, and
                        // rows are sorted by student name.
                        Cursor c = sql.rawQuery("SELECT activity_id,student_id,student_name,regno,comments,msgtype,points,updateddatetime FROM ClassActivityPostsNew where activity_id=? and assessmenttype in('Share','Assignment') group by activity_id,student_id,student_name,regno,comments,msgtype order by student_name asc", new String[]{activity_id});
                        if (c.moveToFirst()) {
                            String getCommentsDatetime="",getComments="",getpoints="",getviewcomments="",getunseen="";
                            do {
                                getCommentsDatetime=c.getString(7);
                                getComments=c.getString(4);
                                getpoints = c.getString(6);
                                // Any matching view-log row sets the view flag to "1", otherwise
                                // "0"; the reply-log count below sets the reply flag the same way.
                                Cursor cviewcomments = sql.rawQuery("SELECT * FROM ClassActivityViewPostLogs "+
                                        "where activity_id=? and "+
                                        "student_id=?", new String[]{activity_id, c.getString(1)});
                                int viewcommentscount=cviewcomments.getCount();
                                cviewcomments.close();
                                if(viewcommentscount>0)
                                {
                                    getviewcomments="1";
                                }
                                else
                                {
                                    getviewcomments="0";
                                }
                                Cursor creplycomments = sql.rawQuery("SELECT * FROM ClassActivityReplyPostLogs "+
                                        "where activity_id=? and "+
                                        "student_id=?", new String[]{activity_id, c.getString(1)});
                                int replycommentscount=creplycomments.getCount();
                                creplycomments.close();

                                // Constructor order is activity id, student id, name, regno,
                                // comments, msgtype, datetime, points, view flag, activity type
                                // and reply flag; changing the SELECT column order changes the
                                // indices used here.
                                modelvalue.add(new ClassHomeworkStudentPostModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), getComments, c.getString(5),
                                        getCommentsDatetime,getpoints,getviewcomments,activity_type,replycommentscount>0?"1":"0"));
                            } while (c.moveToNext());
                        }
                        c.close();
                        // A new adapter is built on every successful fetch from the shared
                        // modelvalue list.
                        madapter = new ClassHomeworkStudentPostAdapter(ClassHomeworkStudentPostActivity.this, modelvalue);
                        recyclerView.setAdapter(madapter);
                        populateList();
                        madapter.notifyDataSetChanged();
                    }
                    catch (Exception ex){}
                    // Reached even when reading back the rows fails, since that failure is caught
                    // just above.
                    pd.dismiss();
                }
                else
                {
                    // An empty body only dismisses the dialog, so the list stays empty and no
                    // message is shown.
                    pd.dismiss();
                }
            }
            catch(Exception ex){
                pd.dismiss();
            }
        }
    }
}
