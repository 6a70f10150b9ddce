/*
 * Shows the signed-in staff member's classes and subjects for homework. onCreate reads the name,
 * staff id and school code from the first row of Registration_Details_New in the local HiFiStaffDB
 * database and sets up the toolbar. When a connection is present, it starts
 * getClassSubjectDetails. That task posts the staff id and school code to the portal and replaces
 * the Special_Class_Subject_Details table with the returned JSON rows. It then reads the table
 * back, grouped, into ClassSubjectModel items for the RecyclerView. Back, home and the toolbar's
 * navigation icon close this screen and reopen MenuActivity; refresh restarts this screen, which
 * repeats the download.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.NewClassActivityAdapter;
import com.branelix.staff.teacherapp.model.ClassSubjectModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHomeWorkRoom extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private Toolbar mTopToolbar;
    /**
     * Rebuilt from the local table after each successful download and then handed to the adapter.
     */
    private ArrayList<ClassSubjectModel> classSubjectModelList;
    /**
     * Filled from the first registration row in onCreate. Without a row, staff_name and staff_id
     * stay null, while schoolcode keeps its empty-string start value.
     */
    String staff_name, staff_id;
    SQLiteDatabase sql;
    String schoolcode = "";

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_home_work_room);

        //****Full Screen*****//
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ignored) {
        }

        //******Create Database*****//
        try {
            // PopulateMultipleImageActivity opens the same database by name. If opening fails, sql
            // stays null and the query below fails inside its own catch.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception ignored) {
        }

        try {
            // Only the first row is read. With no row, the fields keep their defaults and the
            // request further down still goes out with them.
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {

                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);

            }
            c.close();

        } catch (Exception ignored) {
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_subject);

        mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        setTitle("Homework/Assignment");
        mTopToolbar.setTitleTextColor(Color.WHITE);

        // Drawable.setTint needs API 21, hence the version check. Below it, the overflow icon
        // keeps its theme colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish runs before MenuActivity starts, so this screen is not left on the back
                // stack. The zero transitions suppress the animation on leaving and on entering.
                finish();
                overridePendingTransition(0, 0);
                Intent i = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(i);
                overridePendingTransition(0, 0);

            }
        });

        //***********Load Class/Subject Details*********//
        try {
            CheckForSDCard cd = new CheckForSDCard();
            boolean isNetPresent = cd.isConnectingToInternet(getApplicationContext());
            // Without a connection, no task runs and no dialog is shown, so the list stays empty.
            if (isNetPresent) {

                // doInBackground reads only param[0]; the school code in the request body comes
                // from the schoolcode field.
                new getClassSubjectDetails().execute(staff_id, schoolcode);

            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home both route to MenuActivity, and super.onKeyDown still runs afterwards with
        // the same key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {

            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);

        }
        return super.onKeyDown(keyCode, event);
    }

    ///////////////////////////////////Actionbar Menu/////////////////////////////////////////////////
    //Actionbar Options Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fragmentmenu, menu);

        // Index 1 is the second item of the inflated menu. mutate gives this drawable its own
        // state, so the white filter does not change other users of the same icon resource.
        Drawable mDrawable = menu.getItem(1).getIcon();
        if (mDrawable != null) {
            mDrawable.mutate();
            mDrawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Restarting the activity reruns onCreate and with it the whole download.
        if (id == R.id.actionRefresh) {

            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), NewHomeWorkRoom.class);
            startActivity(i);
            overridePendingTransition(0, 0);

        }

        if (id == R.id.btnhome) {

            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);

        }

        return super.onOptionsItemSelected(item);
    }
    ///////////////////////////////////Actionbar Menu/////////////////////////////////////////////////

    /////////////Service Method for Class/Subject Details/////////////////////
    ///Service Call For Subject Details
    @SuppressWarnings("deprecation")
    class getClassSubjectDetails extends AsyncTask<String, String, String> {

        /**
         * Non-cancelable, so the user waits until onPostExecute dismisses it, which each of its
         * branches does.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new ProgressDialog(NewHomeWorkRoom.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();

        }

        @Override
        protected String doInBackground(String... param) {

            String result = "";
            BufferedReader reader = null;

            try {

                // This first connection is only a probe. Reading a header forces a request, and a
                // missing Server header is treated as no connectivity: the task returns "404"
                // without sending the form.
                URL website = new URL("https://www.schoolportal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                URLConnection connection = website.openConnection();
                String response = connection.getHeaderField("Server");
                if ((response == null) || (response == "")) {
                    return "404";
                } else {
                    URL url = new URL("https://www.schoolportal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                    connection = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);

                    // setDoOutput makes the connection send the form as a request body. flush
                    // pushes it out before the response stream is opened.
                    connection.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                    // For example, staff id "S1" and school code "X" produce the body
                    // staff_id=S1&schoolcode=X.
                    wr.write("staff_id=" + param[0] + "&schoolcode=" + schoolcode);

                    wr.flush();

                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();

                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string
                    // before JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }

                    reader.close();
                    result = sb.toString();
                }

            } catch (Exception e) {
                // A failed request (server error, refused connection, timeout) is reported like a
                // failed probe, not as an empty list of classes.
                result = "404";
            } finally {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // "404" marks both a failed probe and a failed request. The dialog only closes,
                // and the method returns before the list is built, so the screen stays empty.
                if (result.equals("404")) {

                    pd.dismiss();
                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewHomeWorkRoom.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialog.setMessage("Please check your internet connection");
                    alertDialog.setCancelable(false);
                    alertDialog.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {

                                    dialog.cancel();

                                }
                            });

                    alertDialog.show();
                    return;

                } else {

                    // An empty body means the staff member has no classes. Closing this dialog
                    // leaves for MenuActivity.
                    if (result.length() <= 0) {

                        pd.dismiss();

                        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NewHomeWorkRoom.this, AlertDialog.THEME_HOLO_LIGHT);
                        alertDialog.setMessage("Sorry!!!You have no classes.");
                        alertDialog.setCancelable(false);
                        alertDialog.setPositiveButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        dialog.cancel();

                                        finish();
                                        overridePendingTransition(0, 0);
                                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                                        overridePendingTransition(0, 0);
                                    }
                                });

                        alertDialog.show();
                        return;

                    } else {

                        // Parsed first, so a body that is not JSON leaves the stored rows in place.
                        JSONArray jr = new JSONArray(result);
                        // Clearing the table before inserting makes the stored rows match this
                        // response exactly, with nothing left over from earlier downloads.
                        try {
                            //Delete All Data from Table
                            sql.execSQL("delete from Special_Class_Subject_Details");
                            // Right after the delete, MAX(ID) is NULL, so the table's
                            // AUTOINCREMENT counter is set to NULL and new rows are numbered from
                            // the start again.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                        } catch (Exception ignored) {
                        }

                        //Insert json response in table One by one
                        for (int i = 0; i < jr.length(); i++) {
                            // This call sits outside the inner try. An element that is not an
                            // object jumps to the outer catch, which dismisses the dialog and
                            // returns, keeping only the rows inserted so far.
                            JSONObject objJson = jr.getJSONObject(i);

                            try {

                                // Bound arguments keep quotes in names from breaking the SQL. A
                                // row missing any of the six keys, or with a non-integer id, is
                                // skipped and the loop moves on.
                                sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) values(?,?,?,?,?,?)",
                                        new Object[]{objJson.getInt("Class_Id"), objJson.getString("Class_Name"), objJson.getInt("Section_Id"), objJson.getString("Section"), objJson.getInt("Subject_Id"), objJson.getString("Subject_Name")});

                            } catch (Exception ignored) {
                            }
                        }

                        pd.dismiss();

                    }
                }

            } catch (Exception ignored) {
                // Any parse or database error ends the task here without building the list.
                pd.dismiss();
                return;
            }

            try {

                classSubjectModelList = new ArrayList<>();
                // Grouping by the three names shows each class, section and subject once, even if
                // the response repeated it. SQLite takes the id columns from one row of each
                // group.
                String selectQuery = "SELECT class_id,class_name,section_id,section_name,subject_id,subject_name FROM Special_Class_Subject_Details group by class_name,section_name,subject_name";
                Cursor c = sql.rawQuery(selectQuery, null);
                if (c.moveToFirst()) {
                    do {

                        ClassSubjectModel classSubjectModel = new ClassSubjectModel(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getInt(4), c.getString(5));

                        classSubjectModelList.add(classSubjectModel);

                    } while (c.moveToNext());
                }
                c.close();

                // The layout manager and adapter are set only after a download reaches this point.
                // Otherwise the RecyclerView has no adapter.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(NewHomeWorkRoom.this));
                mAdapter = new NewClassActivityAdapter(classSubjectModelList, NewHomeWorkRoom.this, "");
                mRecyclerView.setAdapter(mAdapter);

            } catch (Exception ignored) {
            }

        }
    }
    /////////////Service Method for Class/Subject Details/////////////////////
}
