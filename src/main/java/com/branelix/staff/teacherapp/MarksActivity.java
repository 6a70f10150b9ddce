/*
 * Lets a staff member pick a class, section and subject, then an exam type, and shows the
 * students' marks for that choice in a list. It also uploads the marks held in the local SQLite
 * tables back to the server. The steps run in a fixed order, each one started by the step before
 * it. Subjects come from the server when connected, or from the local
 * Special_Class_Subject_Details table when not. Picking a subject resolves class_id, section_id
 * and subject_id and then loads exam types. Picking an exam type sets examtype_id and loads marks,
 * either through getStudentMarkDetails online or getLoadingStudentDetails offline. The menu's Done
 * action runs insertStudentMarks for the same four ids, which every task reads from the activity's
 * fields.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.snackbar.Snackbar;
import com.branelix.staff.teacherapp.adapter.CustomTermMarksStudentListAdapter;
import com.branelix.staff.teacherapp.model.StudentMarkListModel;
import com.branelix.staff.teacherapp.model.StudentTermMarkListModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarksActivity extends AppCompatActivity {

    /**
     * Filled from the first row of Registration_Details_New in onCreate. If that table is empty or
     * the query fails, staff_id stays null, and string concatenation then writes "null" into every
     * request body.
     */
    String staff_id, staff_name;

    /**
     * Opened once in onCreate and shared by every task and listener. If opening fails it stays
     * null, and each later query throws into the catch around it.
     */
    SQLiteDatabase sql;
    /**
     * Count of rows posted by insertStudentMarks, kept as a string. Because it is static, it is
     * shared by every instance of this activity.
     */
    static String updatedCount = "";
    ListView listView;
    /**
     * Both lists are cleared before each reload. getStudentMarkDetails shows "No Records
     * Available." only when both are empty, while dataModelsTerm is the list handed to the
     * adapter.
     */
    ArrayList<StudentMarkListModel> dataModels = new ArrayList<StudentMarkListModel>();
    ArrayList<StudentTermMarkListModel> dataModelsTerm = new ArrayList<StudentTermMarkListModel>();
    /**
     * Zero means "not chosen". getStudentDetailsFromDB resets the first three to 0 before looking
     * them up, and the exam listeners reset examtype_id, so every ">0" check below gates on a
     * successful lookup.
     */
    int class_id = 0, section_id = 0, subject_id = 0, examtype_id = 0;

    MaterialSpinner subjectListSpinner, examTypeSpinner;
    /**
     * Index 0 of each array is a placeholder label. subjectList entries are class, section and
     * subject names joined by tabs, and examTypeList entries are exam_type labels.
     */
    String[] subjectList, examTypeList;
    /**
     * Trimmed exam_type_flag of the exam type most recently picked, read together with its id from
     * Exam_Type_New.
     */
    String exam_type_flag = "";
    /**
     * Read from Registration_Details_New and appended to every request body, so it stays "" when
     * that row is missing.
     */
    String schoolcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marks);
        try {
            // Keeps the soft keyboard hidden when the screen opens. Any failure here is ignored.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {

        }
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception ex) {

        }

        try {
            // Only the first row is used. A missing row leaves staff_name, staff_id and schoolcode
            // at their initial values.
            Cursor resultSet = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",
                    null);
            if (resultSet.moveToFirst()) {
                staff_name = resultSet.getString(0);
                staff_id = resultSet.getString(1);
                schoolcode = resultSet.getString(2);
            }
            resultSet.close();
        } catch (Exception e3) {

        }

        examTypeSpinner = (MaterialSpinner) findViewById(R.id.examList);
        subjectListSpinner = (MaterialSpinner) findViewById(R.id.classList);
        listView = (ListView) findViewById(R.id.recycler_view);

        try {
            CheckForSDCard cd = new CheckForSDCard();
            // The online branch leaves spinner setup to getClassSubjectDetails.onPostExecute,
            // which runs after the server list is cached. The offline branch builds the same list
            // straight from the cache.
            if (cd.isConnectingToInternet(getApplicationContext())) {
                new getClassSubjectDetails().execute(staff_id, schoolcode);
            } else {
                //Offline
                try {
                    // GROUP BY removes duplicate name triples. The CASE sorts class names that are
                    // non-empty and all digits as integers, and SQLite places integers before
                    // text. So "10", "2" and "LKG" come out as 2, 10, LKG instead of text order
                    // "10", "2", "LKG".
                    Cursor rsClass = sql.rawQuery("SELECT class_name,section_name,subject_name FROM Special_Class_Subject_Details group by " +
                            "class_name,section_name,subject_name order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM" +
                            "(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                    if (rsClass.getCount() >= 0) {
                        // Sized to row count plus one so slot 0 holds the placeholder. With no
                        // cached rows the array holds only "Select Subject".
                        subjectList = new String[rsClass.getCount() + 1];
                        subjectList[0] = "Select Subject";
                        int iVal = 1;
                        if (rsClass.moveToFirst()) {
                            do {
                                // Tab-joined so the listener can split the entry back into exactly
                                // three names.
                                subjectList[iVal] = rsClass.getString(0) + "\t" + rsClass.getString(1) + "\t" + rsClass.getString(2);
                                iVal++;
                            } while (rsClass.moveToNext());

                        }
                    }

                    rsClass.close();
                } catch (Exception ex) {
                }


                // If the query above threw before assignment, subjectList is null here. The
                // resulting exception is swallowed by the outer catch, and the spinner is left
                // without items.
                if (subjectList.length > 0) {
                    subjectListSpinner.setItems(subjectList);
                    subjectListSpinner.setSelectedIndex(0);
                    subjectListSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                        @Override
                        public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                            // "5\tA\tMaths" splits into three parts and resolves ids. The
                            // placeholder "Select Subject" splits into one part, which takes the
                            // else branch, so the ids reset to 0 and exam handling stays gated
                            // off.
                            String splitData[] = item.split("\t");
                            if (splitData.length == 3) {
                                // Clears the old students before the new subject's exam types are
                                // loaded.
                                listView.setAdapter(null);
                                getStudentDetailsFromDB(splitData[0], splitData[1], splitData[2]);
                            } else {
                                listView.setAdapter(null);
                                class_id = 0;
                                section_id = 0;
                                subject_id = 0;
                                Toast.makeText(MarksActivity.this, "Subject Should not be Empty", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    subjectListSpinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                        @Override
                        public void onNothingSelected(MaterialSpinner spinner) {
                            Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception ex) {

        }

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Marks");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        // Drawable.setTint exists only from API 21, so the overflow icon is tinted white only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // Toolbar navigation asks before leaving. "Yes" closes this screen and opens MenuActivity,
        // and "No" just closes the dialog.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alert.setMessage("If you leave before saving, your changes will be lost.");
                alert.setCancelable(false);
                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                        finish();
                        // Passing 0, 0 turns off the transition animation for both the finish and
                        // the new activity start.
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
                alert.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                alert.show();
            }
        });

        // Registered before examTypeSpinner has any items. getExamTypeDetails later replaces it
        // with its own listener once the exam types are loaded.
        examTypeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                try {
                    examtype_id = 0;
                    // The label is bound as a parameter and class_id is concatenated as an int, so
                    // the same label under another class is not matched.
                    String query = "SELECT exam_type_id,exam_type_flag FROM Exam_Type_New where exam_type=? and class_id=" +
                            "" + class_id;
                    Cursor rsExamTypeId = sql.rawQuery(query, new String[]{item});
                    if (rsExamTypeId.moveToFirst()) {
                        // No match, for example on the "Select ExamType" placeholder, leaves
                        // examtype_id at 0, and the else branch below clears the list.
                        examtype_id = rsExamTypeId.getInt(0);
                        exam_type_flag = rsExamTypeId.getString(1).trim();
                    }

                    rsExamTypeId.close();
                    if ((examtype_id > 0) && (class_id > 0)) {
                        CheckForSDCard cd = new CheckForSDCard();
                        // Online, the server copy is fetched and replaces the cache. Offline,
                        // cached rows are used, but only when some exist for this exact class,
                        // section, subject and exam type.
                        if (cd.isConnectingToInternet(getApplicationContext())) {
                            listView.setAdapter(null);
                            new getStudentMarkDetails().execute(String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), String.valueOf(examtype_id));
                        } else {

                            listView.setAdapter(null);
                            // Used only for its row count. getStudentMarkDetails deletes the whole
                            // table before inserting, so the cache holds rows only for the last
                            // combination fetched online.
                            Cursor rsSMaster = sql.rawQuery("select * from Marks_Details_New where class_id=" + class_id + " and section_id=" + section_id + " and " +
                                    "subject_id=" + subject_id + " and ExamType_Id=" + examtype_id + "", null);
                            int iCnt = rsSMaster.getCount();
                            rsSMaster.close();
                            if (iCnt == 0) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                alert.setMessage("Please check your internet connection");
                                alert.setCancelable(false);
                                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                                alert.show();

                            } else {
                                // At least one cached row exists, so the list is rebuilt from
                                // Marks_Details_New without the network.
                                new getLoadingStudentDetails().execute();
                            }
                        }
                    } else {
                        listView.setAdapter(null);

                    }

                } catch (Exception ex) {

                }
            }
        });

        examTypeSpinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
            @Override
            public void onNothingSelected(MaterialSpinner spinner) {
                Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
            }
        });

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-right transition after the default back handling finishes the activity.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // "Yes" leaves for MenuActivity, as in the toolbar handler. Back and Home are consumed here,
        // so the screen stays under the dialog; other keys are passed to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            alert.setMessage("If you leave before saving, your changes will be lost.");
            alert.setCancelable(false);
            alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                    finish();
                    overridePendingTransition(0, 0);
                    startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                    overridePendingTransition(0, 0);
                }
            });
            alert.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
            alert.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Maps the three names picked in the subject spinner to ids through the cached table, then
     * starts getExamTypeDetails. Ids are reset first, so a name triple with no cached match leaves
     * all three at 0.
     */
    public void getStudentDetailsFromDB(String className, String sectionName, String subjectName) {
        try {
            listView.setAdapter(null);
            class_id = 0;
            section_id = 0;
            subject_id = 0;
            String ctSql = "SELECT class_id,section_id,subject_id FROM Special_Class_Subject_Details where class_name=?" +
                    " and section_name=? and subject_name=? group by class_id,section_id,subject_id";
            Cursor resultSet = sql.rawQuery(ctSql, new String[]{className, sectionName, subjectName});
            if (resultSet.moveToFirst()) {
                class_id = resultSet.getInt(0);
                section_id = resultSet.getInt(1);
                subject_id = resultSet.getInt(2);
            }
            resultSet.close();

            // Runs even when class_id is 0 or there is no connection. In those cases the task's
            // request fails, it gets an empty response, and it only dismisses its dialog, leaving
            // the exam spinner and Exam_Type_New as they were.
            new getExamTypeDetails().execute(String.valueOf(class_id));

        } catch (Exception ex) {

        }
    }

    /**
     * Sets the ListView height from the measured height of every row. It needs an adapter already
     * set, and each caller sets one just before. The count squared is added. Example: 10 rows of
     * 120 px give 1200, plus 10 × 10 = 100 gives a height of 1300 px.
     */
    public void populateList() {
        ListAdapter adapter = listView.getAdapter();
        int totalHeight = 0;
        View mView = null;
        // The list's current width is paired with UNSPECIFIED mode, so each row is measured
        // without a height limit and reports its full wrapped height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The previous row view is passed back in as the convertView, so the adapter may reuse
            // one view for every measurement.
            mView = adapter.getView(i, mView, listView);
            if (i == 0) {
                mView.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            mView.measure(desiredWidth,
                    View.MeasureSpec.UNSPECIFIED);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        totalHeight += (adapter.getCount() * adapter.getCount());
        params.height = totalHeight;
        listView.setLayoutParams(params);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates markmenu, which supplies the actionDone and actionRefresh items handled below.
        getMenuInflater().inflate(R.menu.markmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionDone:
                // Upload needs examtype_id, section_id and subject_id all above 0. When they are
                // set but there is no connection, nothing runs and no message is shown.
                if ((examtype_id > 0) && (section_id > 0) && (subject_id > 0)) {
                    CheckForSDCard cd = new CheckForSDCard();
                    if (cd.isConnectingToInternet(getApplicationContext())) {
                        new insertStudentMarks().execute(staff_id);
                    }
                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Examtype and Section and Subject should not be empty!!");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
                break;

            case R.id.actionRefresh:
                // Refresh finishes and restarts this activity, so onCreate runs again and every
                // spinner and list starts from scratch.
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MarksActivity.class));
                overridePendingTransition(0, 0);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Uploads the locally stored marks for the current selection, one POST per student row, and
     * shows the running count in the dialog. Success is reported only when no POST failed.
     */
    class insertStudentMarks extends AsyncTask<String, String, String> {

        ProgressDialog pd;
        /**
         * Number of rows whose POST threw. onPostExecute reads it to choose between the success
         * and error messages.
         */
        int failed = 0;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the running count from doInBackground, for example "7 Records Updated"
            // after the seventh successful POST.
            pd.setMessage("" + values[0] + " Records Updated");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait Synchronizing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Builds the query from the id fields as they are when the task starts on its
                // worker thread. The rows sent are therefore the ones cached for the current
                // selection.
                String ctSql = "select Student_Id,TotalMarks,InternalMarks,ExternalMarks,PracticalMarks from Marks_Details_New " +
                        "where ExamType_Id=" + examtype_id + " and class_id=" + class_id + " " +
                        "and section_id=" + section_id + " and subject_id=" + subject_id + "";
                Cursor resultSet = sql.rawQuery(ctSql, null);
                if (resultSet.moveToFirst()) {
                    int iVal = 0;
                    do {
                        try {
                            URL url = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_MakeMark?");
                            // Each student row opens its own connection and sends one form-style
                            // POST body.
                            URLConnection conn = url.openConnection();
                            // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                            conn.setConnectTimeout(15000);
                            conn.setReadTimeout(30000);
                            conn.setDoOutput(true);
                            OutputStreamWriter wr = new OutputStreamWriter(
                                    conn.getOutputStream());
                            // For a row with Student_Id 12 and marks "45", "20", "25", "0", the
                            // body carries student_id=12 and those four values, plus staff_id,
                            // schoolcode, subject_id and exam_type_id from the fields.
                            wr.write("student_id=" + resultSet.getInt(0) + "&staff_id=" + staff_id + "&totalmarks=" + resultSet.getString(1) + "&internalmarks=" + resultSet.getString(2) + "&externalmarks=" + resultSet.getString(3) + "&practicalmarks=" + resultSet.getString(4) + "&schoolcode=" + schoolcode + "&subject_id=" + subject_id + "&exam_type_id=" + examtype_id);
                            wr.flush();
                            // getInputStream sends the request and waits for the reply. An HTTP
                            // error status makes it throw, which the inner catch counts as a
                            // failure. The reply text is read to the end but not examined.
                            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String line;
                            StringBuilder sb = new StringBuilder();
                            while ((line = rd.readLine()) != null) {
                                sb.append(line);
                            }
                            rd.close();
                            // Counts only rows whose request completed. A failed row is counted in
                            // failed by the inner catch and the loop moves on to the next one.
                            iVal += 1;
                            updatedCount = String.valueOf(iVal);
                            publishProgress(updatedCount);
                        } catch (Exception ex) {
                            failed++;
                        }
                    } while (resultSet.moveToNext());
                }
                // If the query itself throws, no POST is attempted and failed stays 0, so
                // onPostExecute reports success.
                resultSet.close();
            } catch (Exception ex) {

            }
            // updatedCount is static and is not reset here, so when no row is sent this returns the
            // count from an earlier run.
            return updatedCount;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The message depends only on failed. For example, 30 rows with 2 failed POSTs show
            // "28 Records Updated" at the end of the loop and then "Please check your internet
            // connection".
            pd.dismiss();
            AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            alert.setMessage(failed > 0 ? "Please check your internet connection" : "Successfully Updated!!");
            alert.setCancelable(false);
            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }


    /**
     * Fetches the marks for the chosen class, section, subject and exam type, replaces the
     * Marks_Details_New cache with them, and shows them in the list. It is started only when all
     * four ids are set and a connection is reported.
     */
    class getStudentMarkDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MarksActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            URL url;
            BufferedReader br = null;
            String sResponse = "";
            try {
                url = new URL(
                        "https://staff-portal.example/StaffMobile/Mobile_Staff_getStudentforMarks?");
                URLConnection urlConnection = url.openConnection();
                String headerField = null;
                // Reading a header opens the first connection, so this probe is a full request. If
                // it throws, the catch leaves sResponse as "", and onPostExecute treats that as no
                // records.
                headerField = urlConnection.getHeaderField("Server");
                // A missing Server header is treated as no connection
                if (headerField == null || headerField == "") {
                    // "404" is only a marker string that onPostExecute matches to show the
                    // connection alert. It is not taken from the server's status.
                    sResponse = "404";
                } else {
                    // A second, separate connection carries the real POST, now with timeouts set.
                    url = new URL(
                            "https://staff-portal.example/StaffMobile/Mobile_Staff_getStudentforMarks?");
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // params arrive from execute in the order class, section, subject, exam type,
                    // all as decimal strings of the id fields.
                    wr.write("class_id=" + params[0] + "&section_id=" + params[1] + "&subject_id=" + params[2] + "&exam_type_id=" + params[3] + "&staff_id=" + staff_id + "&schoolcode=" + schoolcode);
                    wr.flush();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    sResponse = sb.toString();
                    br.close();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    // br is still null on the probe path or after an early exception. The inner
                    // catch absorbs the resulting exception.
                    br.close();

                } catch (Exception ex) {
                }
            }
            // The result is "404" when the header is missing, "" after any exception, or otherwise
            // the response body with its line breaks removed.
            return sResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // Three outcomes: "404" shows the connection alert, a non-empty body is parsed and
                // cached, and an empty body shows "No Records Available.".
                if (s.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Please check your internet connection");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                        }
                    });
                    alert.show();
                } else if (s.length() > 0) {

                    // The body must be a JSON array. Anything else throws here before the cache or
                    // the lists are touched, and the outer catch only dismisses the dialog.
                    JSONArray jsonArray = new JSONArray(s);

                    dataModels.clear();
                    dataModelsTerm.clear();
                    try {
                        // Deletes every cached mark, not just this selection's. It then sets the
                        // table's stored AUTOINCREMENT counter to MAX(ID), which is NULL once the
                        // table is empty. Failures of either statement are ignored, and the
                        // inserts still run.
                        sql.execSQL("delete from Marks_Details_New");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Marks_Details_New) WHERE name='Marks_Details_New'");
                    } catch (Exception ex) {

                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            // A missing "totalmarks" key makes getString throw, which gives "".
                            // Every "999.00" substring is replaced by "A", so "999.00" becomes "A"
                            // and "45.00" stays "45.00".
                            String sTotMark = "";
                            try {
                                if (jsonObject.getString("totalmarks") == null) {
                                    sTotMark = "";
                                } else {
                                    try {
                                        sTotMark = jsonObject.getString("totalmarks").replace("999.00", "A");
                                    } catch (Exception ex) {
                                        sTotMark = "";
                                    }
                                }
                            } catch (Exception ex) {
                                sTotMark = "";
                            }

                            String sSubTotMark = "";
                            // From here to the model add, any uncaught exception lands in the
                            // catch below. That student is then neither cached nor listed, while
                            // the other rows go on.
                            try {
                                try {
                                    if (jsonObject.getString("subtotalmark") == null) {
                                        sSubTotMark = "";
                                    } else {
                                        // Stored in the TotalMaxMark column and passed as the
                                        // subtotal argument of the model.
                                        sSubTotMark = jsonObject.getString("subtotalmark");
                                    }
                                } catch (Exception ex) {
                                    sSubTotMark = "";
                                }

                                String sIntMark = "";
                                try {
                                    if (jsonObject.getString("internalmark") == null) {
                                        sIntMark = "";
                                    } else {
                                        try {
                                            // Same rule as the total: a missing key gives "", and
                                            // "999.00" becomes "A".
                                            sIntMark = jsonObject.getString("internalmark").replace("999.00", "A");
                                        } catch (Exception ex) {
                                            sIntMark = "";
                                        }
                                    }
                                } catch (Exception ex) {
                                    sIntMark = "";
                                }

                                String sIntMaxMark = "";
                                try {
                                    if (jsonObject.getString("internalmaxmark") == null) {
                                        sIntMaxMark = "";
                                    } else {
                                        // Maximum marks are stored as received, with no "999.00"
                                        // replacement.
                                        sIntMaxMark = jsonObject.getString("internalmaxmark");
                                    }
                                } catch (Exception ex) {
                                    sIntMaxMark = "";
                                }
                                String sExtMark = "";
                                try {
                                    if (jsonObject.getString("externalmark") == null) {
                                        sExtMark = "";
                                    } else {
                                        try {
                                            // External mark uses the same "999.00" to "A"
                                            // replacement as the internal mark.
                                            sExtMark = jsonObject.getString("externalmark").replace("999.00", "A");
                                        } catch (Exception ex) {
                                            sExtMark = "";
                                        }
                                    }
                                } catch (Exception ex) {
                                    sExtMark = "";
                                }

                                String sExtMaxMark = "";
                                try {
                                    if (jsonObject.getString("externalmaxmark") == null) {
                                        sExtMaxMark = "";
                                    } else {
                                        sExtMaxMark = jsonObject.getString("externalmaxmark");
                                    }
                                } catch (Exception ex) {
                                    sExtMaxMark = "";
                                }

                                String sPracMark = "";
                                try {
                                    if (jsonObject.getString("practicalmark") == null) {
                                        sPracMark = "";
                                    } else {
                                        try {
                                            // Practical mark follows the same replacement rule.
                                            sPracMark = jsonObject.getString("practicalmark").replace("999.00", "A");
                                        } catch (Exception ex) {
                                            sPracMark = "";
                                        }
                                    }
                                } catch (Exception ex) {
                                    sPracMark = "";
                                }

                                String sPracMaxMax = "";
                                try {
                                    if (jsonObject.getString("practicalmaxmark") == null) {
                                        sPracMaxMax = "";
                                    } else {
                                        sPracMaxMax = jsonObject.getString("practicalmaxmark");
                                    }
                                } catch (Exception ex) {
                                    sPracMaxMax = "";
                                }

                                int IsExternal = 0, IsInternal = 0, IsPractical = 0;
                                // The flags are stored as 1 or 0. getBoolean throws when a key is
                                // missing or not a boolean, which skips this student entirely.
                                IsInternal = (jsonObject.getBoolean("IsInternal") == true) ? 1 : 0;
                                IsPractical = (jsonObject.getBoolean("IsPractical") == true) ? 1 : 0;
                                IsExternal = (jsonObject.getBoolean("IsExternal") == true) ? 1 : 0;


                                // The Object[] order must match the 21-column list, including
                                // ExternalMaxMark before InternalMaxMark. The four ids come from
                                // the activity's fields, not from the response.
                                sql.execSQL("insert into Marks_Details_New(class_id,section_id,Student_Id,student_name,rollno,Subject_Id,ExamType_Id,TotalMarks,TotalMaxMark," +
                                        "InternalMarks,ExternalMarks,PracticalMarks,ExternalMaxMark,InternalMaxMark,PracticalMaxMark,InternalName,ExternalName," +
                                        "PracticalName,IsInternal,IsPractical,IsExternal) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                        new Object[]{class_id, section_id, jsonObject.getInt("student_id"), jsonObject.getString("student_name"),
                                                jsonObject.getString("rollno"), subject_id, examtype_id, sTotMark, sSubTotMark, sIntMark,
                                                sExtMark, sPracMark, sExtMaxMark, sIntMaxMark, sPracMaxMax, jsonObject.getString("InternalName"), jsonObject.getString("ExternalName"),
                                                jsonObject.getString("PracticalName"), IsInternal, IsPractical, IsExternal});

                                // The constructor takes roll number before name.
                                // getLoadingStudentDetails keeps the same order by passing column
                                // 2 before column 1.
                                dataModelsTerm.add(new StudentTermMarkListModel(jsonObject.getInt("student_id"), jsonObject.getString("rollno"),
                                        jsonObject.getString("student_name"), sTotMark, sIntMark,
                                        sExtMark, sPracMark, examtype_id, subject_id, sIntMaxMark, sExtMaxMark, sPracMaxMax, sSubTotMark, jsonObject.getString("InternalName"),
                                        jsonObject.getString("ExternalName"), jsonObject.getString("PracticalName"), IsInternal, IsPractical, IsExternal));


                            } catch (Exception ex) {

                            }

                        } catch (Exception ex) {

                        }
                    }
                    try {
                        // The adapter is built on the application context. populateList is called
                        // only after setAdapter, because it reads the adapter just set.
                        CustomTermMarksStudentListAdapter adapter = new CustomTermMarksStudentListAdapter(dataModelsTerm, getApplicationContext());
                        listView.setAdapter(adapter);
                        populateList();
                        pd.dismiss();
                    } catch (Exception ex) {
                        // If building the list or sizing it throws, the progress dialog is still
                        // dismissed.
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("No Records Available.");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            } catch (Exception ex) {
                pd.dismiss();
            }
            // Runs after every branch above, so it can add a second alert to one already shown. It
            // fires whenever both lists are empty, for example when the array was empty or every
            // row was skipped.
            if ((dataModels.size() == 0) && (dataModelsTerm.size() == 0)) {

                AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alert.setMessage("No Records Available.");
                alert.setCancelable(false);
                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();

                    }
                });
                alert.show();

            }
        }
    }


    /**
     * Offline loader: rebuilds dataModelsTerm from the cached Marks_Details_New rows for the
     * current four ids and shows them.
     */
    class getLoadingStudentDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MarksActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // Column indexes used below: 0 id, 1 name, 2 roll number, 3 to 6 total, internal,
                // external and practical marks, 7 to 9 their maximum marks, 10 TotalMaxMark, 11 to
                // 13 component names, 14 to 16 flags.
                String sQuery = "select student_id,student_name,rollno,TotalMarks,InternalMarks,ExternalMarks,PracticalMarks,InternalMaxMark,ExternalMaxMark," +
                        "PracticalMaxMark,TotalMaxMark,InternalName,ExternalName,PracticalName,IsInternal,IsPractical,IsExternal from " +
                        "Marks_Details_New where class_id=" + class_id + " and section_id=" + section_id + "" +
                        " and ExamType_Id=" + examtype_id + " and subject_id=" + subject_id + "";
                Cursor rsList = sql.rawQuery(sQuery, null);
                // The lists are emptied even if the query then returns no rows, which leaves an
                // empty list shown.
                dataModels.clear();
                dataModelsTerm.clear();
                if (rsList.moveToFirst()) {
                    do {
                        // Arguments follow the same order as the online constructor call: index 2
                        // is the roll number before index 1, the name, and index 10 takes the
                        // subtotal slot.
                        dataModelsTerm.add(new StudentTermMarkListModel(rsList.getInt(0), rsList.getString(2), rsList.getString(1),
                                rsList.getString(3), rsList.getString(4), rsList.getString(5),
                                rsList.getString(6), examtype_id, subject_id, rsList.getString(7), rsList.getString(8),
                                rsList.getString(9), rsList.getString(10), rsList.getString(11),
                                rsList.getString(12), rsList.getString(13), rsList.getInt(14), rsList.getInt(15), rsList.getInt(16)));

                    } while (rsList.moveToNext());
                }
                rsList.close();
            } catch (Exception ex) {
            }
            // The return value is not read, because onPostExecute uses the list filled above.
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after loading. With zero rows the adapter is empty, and
            // populateList sets the height to 0.
            CustomTermMarksStudentListAdapter adapter = new CustomTermMarksStudentListAdapter(dataModelsTerm, getApplicationContext());
            listView.setAdapter(adapter);
            populateList();
            pd.dismiss();
        }
    }


    /**
     * Fetches the subjects assigned to staff_id, replaces the Special_Class_Subject_Details cache,
     * and fills the subject spinner from that cache.
     */
    class getClassSubjectDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MarksActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            URL url;
            BufferedReader br = null;
            String sResponse = "";
            try {
                url = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                URLConnection urlConnection = url.openConnection();
                String headerField = null;
                headerField = urlConnection.getHeaderField("Server");
                if (headerField == null || headerField == "") {
                    sResponse = "404";
                } else {
                    url = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // params[0] is the staff_id passed from onCreate, and schoolcode is read from
                    // the field.
                    wr.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode);
                    wr.flush();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    sResponse = sb.toString();
                    br.close();

                }
            } catch (Exception ex) {
            } finally {
                try {
                    br.close();
                } catch (Exception ex) {
                }
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                if (s.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Please check your internet connection");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                } else if (s.length() > 0) {

                    try {
                        // The whole table is cleared before the server list is inserted, so only
                        // the latest fetch is cached.
                        sql.execSQL("delete from Special_Class_Subject_Details");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                    } catch (Exception ex) {

                    }
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            // Maps response keys to columns: Class_Id and Class_Name, Section_Id
                            // and Section, Subject_Id and Subject_Name. A row with a missing key
                            // is skipped by the catch below.
                            sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id," +
                                    "section_name,subject_id,subject_name) values(?,?,?,?,?,?)",
                                    new Object[]{jsonObject.getInt("Class_Id"), jsonObject.getString("Class_Name"),
                                            jsonObject.getInt("Section_Id"), jsonObject.getString("Section"),
                                            jsonObject.getInt("Subject_Id"), jsonObject.getString("Subject_Name")});

                        } catch (Exception ex) {

                        }
                    }

                    // Dismissed before the spinner is rebuilt from the cache.
                    pd.dismiss();
                    try {
                        // Same grouped, class-ordered query as the offline path in onCreate, so
                        // both paths list subjects in the same order.
                        Cursor rsClass = sql.rawQuery("SELECT class_name,section_name,subject_name FROM Special_Class_Subject_Details group by " +
                                "class_name,section_name,subject_name order by CASE WHEN (NOT TRIM(class_name) GLOB '*[^0-9]*') AND (LENGTH(TRIM" +
                                "(class_name)) > 0) THEN CAST(TRIM(class_name) AS INT) ELSE class_name END", null);
                        if (rsClass.getCount() >= 0) {
                            subjectList = new String[rsClass.getCount() + 1];
                            subjectList[0] = "Select Subject";
                            int iVal = 1;
                            if (rsClass.moveToFirst()) {
                                do {
                                    subjectList[iVal] = rsClass.getString(0) + "\t" + rsClass.getString(1) + "\t" + rsClass.getString(2);
                                    iVal++;
                                } while (rsClass.moveToNext());

                            }
                        }

                        rsClass.close();
                    } catch (Exception ex) {
                    }

                    if (subjectList.length > 0) {

                        subjectListSpinner.setItems(subjectList);
                        subjectListSpinner.setSelectedIndex(0);
                        // The offline branch of onCreate registers its own listener, so on the
                        // online path this is the only one. It does not clear the list itself,
                        // because getStudentDetailsFromDB does that first.
                        subjectListSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                                String splitData[] = item.split("\t");
                                if (splitData.length == 3) {
                                    getStudentDetailsFromDB(splitData[0], splitData[1], splitData[2]);
                                } else {
                                    listView.setAdapter(null);
                                    class_id = 0;
                                    section_id = 0;
                                    subject_id = 0;
                                    Toast.makeText(MarksActivity.this, "Subject Should not be Empty", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        subjectListSpinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                            @Override
                            public void onNothingSelected(MaterialSpinner spinner) {
                                Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // An empty response leaves the spinner without items, and only the dialog is
                    // closed.
                    pd.dismiss();
                }

            } catch (Exception ex) {
                pd.dismiss();
            }


        }

    }


    /**
     * Fetches the exam types for one class, replaces the Exam_Type_New cache, and fills the exam
     * spinner. It is started by getStudentDetailsFromDB after each subject pick.
     */
    class getExamTypeDetails extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(MarksActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {

            URL url;
            BufferedReader br = null;
            String sResponse = "";
            try {
                url = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_ExamType_Details?");
                URLConnection urlConnection = url.openConnection();
                String headerField = null;
                headerField = urlConnection.getHeaderField("Server");
                if (headerField == null || headerField == "") {
                    sResponse = "404";
                } else {
                    url = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_ExamType_Details?");
                    URLConnection conn = url.openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // params[0] is class_id as it was when the task started. The inserts below tag
                    // rows with the class_id field as it is when the response arrives.
                    wr.write("class_id=" + params[0] + "&schoolcode=" + schoolcode);
                    wr.flush();
                    br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    sResponse = sb.toString();
                    br.close();
                }
            } catch (Exception ex) {
            } finally {
                try {
                    br.close();

                } catch (Exception ex) {
                }
            }
            return sResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


            try {
                if (s.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Please check your internet connection");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                } else if (s.length() > 0) {

                    try {
                        // Clears the exam types of every class, so after a fetch the table holds
                        // only the current class's types.
                        sql.execSQL("delete from Exam_Type_New");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Exam_Type_New) WHERE name='Exam_Type_New'");
                    } catch (Exception ex) {

                    }
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        try {
                            // The examflag value is trimmed before storing, and each row is tagged
                            // with the current class_id.
                            sql.execSQL("insert into Exam_Type_New(exam_type_id,exam_type,exam_type_flag,class_id) values(?,?,?,?)",
                                    new Object[]{jsonObject.getInt("Exam_Type_Id"), jsonObject.getString("Exam_Type"), jsonObject.getString("examflag").trim(), class_id});
                        } catch (Exception ex) {

                        }
                    }

                    pd.dismiss();
                    try {
                        // GROUP BY lists each label once. If two ids share one label, the
                        // selection query returns only the first row.
                        String query = "SELECT exam_type FROM Exam_Type_New where class_id=" + class_id + " group by exam_type";
                        Cursor rsClass = sql.rawQuery(query, null);
                        if (rsClass.getCount() >= 0) {
                            // Same layout as subjectList: slot 0 is "Select ExamType", then one
                            // label per row.
                            examTypeList = new String[rsClass.getCount() + 1];
                            examTypeList[0] = "Select ExamType";
                            int iVal = 1;
                            if (rsClass.moveToFirst()) {
                                do {
                                    examTypeList[iVal] = rsClass.getString(0);
                                    iVal++;
                                } while (rsClass.moveToNext());

                            }
                        }

                        rsClass.close();
                    } catch (Exception ex) {
                    }

                    // When class_id is 0, the spinner keeps its previous items and listener.
                    if ((examTypeList.length > 0) && (class_id > 0)) {

                        examTypeSpinner.setItems(examTypeList);
                        examTypeSpinner.setSelectedIndex(0);
                        // Replaces the listener set in onCreate. Unlike that one, it does not
                        // clear the list before fetching or loading, so the old rows stay until
                        // the new ones are set.
                        examTypeSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                            @Override
                            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

                                try {
                                    examtype_id = 0;
                                    String query = "SELECT exam_type_id,exam_type_flag FROM Exam_Type_New where exam_type=? and class_id=" +
                                            "" + class_id;
                                    Cursor rsExamTypeId = sql.rawQuery(query, new String[]{item});
                                    if (rsExamTypeId.moveToFirst()) {
                                        examtype_id = rsExamTypeId.getInt(0);
                                        exam_type_flag = rsExamTypeId.getString(1).trim();
                                    }
                                    rsExamTypeId.close();
                                    if ((examtype_id > 0) && (class_id > 0)) {
                                        CheckForSDCard cd = new CheckForSDCard();
                                        if (cd.isConnectingToInternet(getApplicationContext())) {

                                            // Passes the four ids as strings in the order
                                            // getStudentMarkDetails.doInBackground reads them.
                                            new getStudentMarkDetails().execute(String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), String.valueOf(examtype_id));
                                        } else {

                                            Cursor rsSMaster = sql.rawQuery("select * from Marks_Details_New where class_id=" + class_id + " and section_id=" + section_id + " and " +
                                                    "subject_id=" + subject_id + " and ExamType_Id=" + examtype_id + "", null);
                                            int iCnt = rsSMaster.getCount();
                                            rsSMaster.close();
                                            if (iCnt == 0) {
                                                AlertDialog.Builder alert = new AlertDialog.Builder(MarksActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                                alert.setMessage("Please check your internet connection");
                                                alert.setCancelable(false);
                                                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alert.show();

                                            } else {
                                                // Cached rows exist for this exact selection, so
                                                // they are loaded without the network.
                                                new getLoadingStudentDetails().execute();
                                            }
                                        }
                                    } else {
                                        listView.setAdapter(null);

                                    }
                                } catch (Exception ex) {

                                }

                            }
                        });

                        examTypeSpinner.setOnNothingSelectedListener(new MaterialSpinner.OnNothingSelectedListener() {
                            @Override
                            public void onNothingSelected(MaterialSpinner spinner) {
                                Snackbar.make(spinner, "Nothing selected", Snackbar.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    pd.dismiss();
                }

            } catch (Exception ex) {
                // Any failure in parsing or in the spinner rebuild still closes the progress
                // dialog.
                pd.dismiss();
            }


        }
    }


}
