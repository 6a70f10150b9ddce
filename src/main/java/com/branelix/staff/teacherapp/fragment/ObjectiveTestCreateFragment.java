/*
 * Shows a teacher's objective tests for one chosen day, kept in a local SQLite table and refreshed
 * from a web service. onCreateView reads the staff id and school code from the registration table
 * and sets today as the shown date. It wires the toolbar, date picker and arrow buttons, then
 * fills the list from rows already stored for that date. Each date change, and the first load when
 * online, runs GetAllActivityListFromDBTask. The task posts staff id, school code and shown date,
 * empties ClassActivityMaster, stores the returned rows under the shown date and rebuilds the
 * list. myCalendar and currentDate hold the shown date and are read by the handlers, the task and
 * both queries, so each handler updates them before starting the task.
 */
package com.branelix.staff.teacherapp.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassAssessmentActivityAdapter;
import com.branelix.staff.teacherapp.classworkassessment.ObjectiveTestCreateActivity;
import com.branelix.staff.teacherapp.model.ClassHomeworkActivityModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObjectiveTestCreateFragment extends Fragment {

    RecyclerView recyclerView;
    Toolbar mTopToolbar;
    FloatingActionMenu fm;
    /**
     * App-private database opened in onCreateView; if opening fails it stays null, and each later
     * query throws and is swallowed by the try around it.
     */
    SQLiteDatabase sql;

    RecyclerView.Adapter madapter;
    /**
     * Taken from the first row of Registration_Details_New; with no row they stay null, and
     * staff_id is still passed to the task.
     */
    String staff_id, staff_name;
    TextView txtClassName, txtDateTitle;
    ImageView backdate, forwarddate;
    String schoolcode = "";

    /**
     * The date on screen; the picker sets it and the arrows move it by whole days.
     */
    Calendar myCalendar = Calendar.getInstance();

    ArrayList<ClassHomeworkActivityModel> modelvalue = new ArrayList<ClassHomeworkActivityModel>();

    /**
     * The shown date as dd-MM-yyyy text, used as the SQL filter, as the posted date and as
     * Activity_CreatedDate for stored rows, so all three always agree.
     */
    String currentDate = "";
    /**
     * "EEEE" gives the full weekday name shown under the date.
     */
    SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu makes the host call onCreateOptionsMenu and onOptionsItemSelected
        // below.
        View v = inflater.inflate(R.layout.fragment_assessment_create, container, false);
        setHasOptionsMenu(true);
        try {
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);

        } catch (Exception ex) {

        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        txtClassName = (TextView) v.findViewById(R.id.className);
        backdate = (ImageView) v.findViewById(R.id.timetable_back_arrow_imageview);
        forwarddate = (ImageView) v.findViewById(R.id.timetable_forward_arrow_imageview);
        txtDateTitle = (TextView) v.findViewById(R.id.timetable_date_textview);

        mTopToolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Objective Test");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint needs API 21, so older devices keep the default overflow icon colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps this screen off the back stack; the two zero transitions
                // suppress both the exit and the enter animation.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent myintent = new Intent(getActivity(), MenuActivity.class);
                startActivity(myintent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        try {
            // Only the first row is read, so a second registration row is ignored.
            Cursor cc = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cc.moveToFirst()) {
                staff_name = cc.getString(0);
                staff_id = cc.getString(1);
                schoolcode = cc.getString(2);
            }
            cc.close();
        } catch (Exception ec) {

        }


        // Both the calendar and currentDate start at today; the title shows the date, a line
        // break, then the weekday name.
        java.util.Date tdate = new java.util.Date();
        myCalendar.setTime(tdate);
        String weekday = weekdaysdf.format(tdate);

        String today = datesdf.format(tdate);
        txtDateTitle.setText(today + "\n" + weekday);
        currentDate = today;


        fm = (FloatingActionMenu) v.findViewById(R.id.menu_yellow);

        fm.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The floating menu button leaves this screen and opens
                // ObjectiveTestCreateActivity with the same no-animation switch as the toolbar.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent myintent = new Intent(getActivity(), ObjectiveTestCreateActivity.class);
                getActivity().startActivity(myintent);
                getActivity().overridePendingTransition(0, 0);
            }
        });


        DatePickerDialog.OnDateSetListener datedialog = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // DatePicker months are zero-based, as Calendar.MONTH is, so the value is set
                // without adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                currentDate = datesdf.format(myCalendar.getTime());

                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));

                // Offline, the title changes but no reload runs, so the list keeps showing the
                // previous date's rows.
                CheckForSDCard cs = new CheckForSDCard();
                if (cs.isConnectingToInternet(getActivity())) { //will check if internet connection is there or not.
                    new GetAllActivityListFromDBTask().execute(staff_id);

                }
            }
        };


        txtDateTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog opens on myCalendar's current date, not always today.
                new DatePickerDialog(getActivity(), datedialog, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        try {
            CheckForSDCard cs = new CheckForSDCard();
            if (cs.isConnectingToInternet(getActivity())) { //will check if internet connection is there or not.
                // onPostExecute is posted to the main thread, so it runs after onCreateView
                // returns; the stored rows loaded below are shown first and then replaced by the
                // fresh list.
                new GetAllActivityListFromDBTask().execute(staff_id);
            }
        } catch (Exception ex) {

        }

        backdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myCalendar holds the shown date, so the arrows step one day from it, whether it
                // was picked in the dialog or reached by an arrow.
                myCalendar.add(Calendar.DATE, -1);
                currentDate = datesdf.format(myCalendar.getTime());

                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));

                CheckForSDCard cs = new CheckForSDCard();
                if (cs.isConnectingToInternet(getActivity())) { //will check if internet connection is there or not.
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });

        forwarddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the back arrow: one day on from the date shown.
                myCalendar.add(Calendar.DATE, 1);
                currentDate = datesdf.format(myCalendar.getTime());

                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));

                CheckForSDCard cs = new CheckForSDCard();
                if (cs.isConnectingToInternet(getActivity())) { //will check if internet connection is there or not.
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });

        try {
            modelvalue.clear();

            // currentDate comes from datesdf, so it matches the dd-MM-yyyy text written to
            // Activity_CreatedDate; newest rows come first by Activity_CreatedTime.
            Cursor cur = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl,TotalQuestion,Class_Id,Section_Id FROM ClassActivityMaster where Activity_Type='Objective' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
            if (cur.moveToFirst()) {
                do {
                    // Columns are passed in query order except the last two: Section_Id (15) goes
                    // before Class_Id (14).
                    modelvalue.add(new ClassHomeworkActivityModel(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12), cur.getString(13), cur.getString(15), cur.getString(14)));
                } while (cur.moveToNext());
            }
            cur.close();

            // A new adapter is built over modelvalue each time; the task below does the same after
            // refilling the list.
            madapter = new ClassAssessmentActivityAdapter(getActivity(), modelvalue, "Objective");
            recyclerView.setAdapter(madapter);
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

        return v;
    }

    public void populateList() {
        // A grid with span count 1 lays items out as a single vertical column.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views bound instead of recycling them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu, menu);
        // Tints the second item of fragmentmenu; mutate gives this menu its own drawable state so
        // the white filter doesn't reach other users of the same icon.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item.getItemId() == R.id.actionRefresh) {
            try {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On N and later, detach and attach are committed in two separate
                    // transactions. Re-attaching runs onCreateView again, which resets the shown
                    // date, and myCalendar with it, to today.
                    getFragmentManager().beginTransaction().detach(this).commitNow();
                    getFragmentManager().beginTransaction().attach(this).commitNow();
                } else {
                    // Before N the detach and attach share one transaction, committed
                    // asynchronously.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }

            } catch (Exception ex) {

            }
        }

        // Same as the toolbar's navigation click: close this screen and open MenuActivity without
        // animation.
        if (item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            Intent myintent = new Intent(getActivity(), MenuActivity.class);
            startActivity(myintent);
            getActivity().overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Inner task, so it reads and writes the fragment's sql, schoolcode, currentDate, modelvalue
     * and recyclerView directly; staff_id arrives as params[0].
     */
    class GetAllActivityListFromDBTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Not cancelable, so the user waits; each return path of onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... params) {

            String urlstring = "https://www.school-portal.example/StaffMobile/Proc_TeacherApp_Get_Objective_Descriptive_Assessment_List?";
            String response = "";
            BufferedReader reader = null;

            try {
                // A first connection only reads the "Server" response header; with none, the task
                // returns the text "404", which onPostExecute shows as a connection message.
                URL probeUrl = new URL(urlstring);
                URLConnection jc = probeUrl.openConnection();
                String header = jc.getHeaderField("Server");
                if (header == null || header == "") {
                    response = "404";
                } else {


                    URL url = new URL(urlstring);
                    URLConnection conn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // With output enabled, the HTTP connection sends the body below as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter writer = null;
                    writer = new OutputStreamWriter(conn.getOutputStream());
                    // Form-encoded body, for example staff_id=12, schoolcode=S1 and the shown date
                    // give "staff_id=12&schoolcode=S1&date=" followed by that dd-MM-yyyy text.
                    writer.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode + "&date=" + currentDate);
                    writer.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // Lines are appended with no separator, so the result is the whole body joined
                    // into one string.
                    StringBuilder sb = new StringBuilder();
                    String line = null;

                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }

                    reader.close();
                    response = sb.toString();


                }
            } catch (Exception ex) {

            } finally {
                try {
                    // If no reader was made, close throws on null and the catch ignores it.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            JSONArray json = null;
            try {

                // "404" is the sentinel from the header probe, not an HTTP status code read from
                // the response.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    dialog.setMessage("Please check your internet connection");
                    dialog.setCancelable(false);
                    dialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                    return;
                } else {

                    // Any exception above leaves response as "", so a failed request only closes
                    // the dialog and keeps the current list.
                    if (result.length() > 0) {

                        // The body must be a JSON array; an object or malformed text throws, and
                        // the catch below dismisses the dialog and keeps the current list.
                        json = new JSONArray(result);
                    } else {
                        pd.dismiss();
                        return;
                    }

                }
            } catch (Exception ex) {
                pd.dismiss();
                return;
            }

            try {
                // Runs only after a parsed array, so an empty reply "[]" still clears every stored
                // activity, not just this date's or objective ones.
                sql.execSQL("delete from ClassActivityMaster");
                // Sets the table's stored sequence to MAX(ACTIVITYID) of the rows left, which is
                // NULL right after the delete.
                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ACTIVITYID) FROM ClassActivityMaster) WHERE name='ClassActivityMaster'");
            } catch (Exception ex) {

            }

            JSONObject c = null;

            // If an element is not an object the task returns here, leaving rows already written
            // but not rebuilding the list.
            for (int i = 0; i < json.length(); i++) {
                try {
                    c = json.getJSONObject(i);
                } catch (Exception ex) {
                    pd.dismiss();
                    return;
                }
                // A missing key or failed statement only skips this element; the loop goes on with
                // the next.
                try {
                    // The Assessment_Id lookup picks the branch: a new id is inserted in full, an
                    // id already in the table only has its PostCount refreshed.
                    String ssql = "SELECT * FROM ClassActivityMaster where activity_id=?";
                    Cursor cur = sql.rawQuery(ssql, new String[]{c.getString("Assessment_Id")});
                    int mcount = cur.getCount();
                    cur.close();
                    if (mcount == 0) {

                        // CreatedDate comes as "/Date(n)/" with n in milliseconds; stripping the
                        // wrapper from "/Date(1500)/" leaves "1500" for the Date constructor.
                        String pdate = c.getString("CreatedDate").replace("/Date(", "").replace(")/", "");
                        java.util.Date dt = new Date(Long.valueOf(pdate));
                        // hh and a give a 12-hour clock with an AM/PM marker in the stored
                        // Activity_CreatedTime.
                        SimpleDateFormat ftime = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a");
                        String createddate = ftime.format(dt);

                        // The row's Activity_CreatedDate is currentDate, not the server's date, so
                        // the reload query for the shown date finds it; only rows whose
                        // AssessmentType is "Objective" reach the list.
                        sql.execSQL("insert into ClassActivityMaster(Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name," +
                                "Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType," +
                                "DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount,TotalQuestion) " +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{c.getString("Assessment_Id"), c.getInt("class_id"), c.getString("class_name"),
                                        c.getInt("section_id"), c.getString("section"),
                                        c.getInt("subject_id"), c.getString("subject_name"),
                                        c.getString("Topic_Name"), c.getString("Topic_Title"),
                                        c.getString("Topic_Description"), c.getString("LastDate"), c.getString("TotalMarks"),
                                        c.getString("AssessmentType"), c.getString("TypeOfMedia"),
                                        c.getString("DownloadURL"), createddate,
                                        currentDate, c.getString("PostCount"),
                                        c.getString("TotalQuestions")});
                    } else {
                        // Matches on class, section, subject and activity ids together, and
                        // changes nothing but PostCount.
                        sql.execSQL("update ClassActivityMaster set PostCount=? where Class_Id=? and section_id=? and subject_id=? and activity_id=?",
                                new Object[]{c.getString("PostCount"), c.getInt("class_id"), c.getInt("section_id"), c.getInt("subject_id"), c.getString("Assessment_Id")});
                    }
                } catch (Exception ex) {

                }
            }

            try {
                modelvalue.clear();
                // Same query and model mapping as in onCreateView, now over the rows just written.
                Cursor cur = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl,TotalQuestion,Class_Id,Section_Id FROM ClassActivityMaster where Activity_Type='Objective' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
                if (cur.moveToFirst()) {
                    do {
                        modelvalue.add(new ClassHomeworkActivityModel(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9), cur.getString(10), cur.getString(11), cur.getString(12), cur.getString(13), cur.getString(15), cur.getString(14)));
                    } while (cur.moveToNext());
                }
                cur.close();

                madapter = new ClassAssessmentActivityAdapter(getActivity(), modelvalue, "Objective");
                recyclerView.setAdapter(madapter);
                populateList();
                madapter.notifyDataSetChanged();

            } catch (Exception ex) {

            }

            try {
                // Reached whether or not the reload succeeded, so the dialog is closed after every
                // completed run.
                pd.dismiss();
            } catch (Exception ex) {
                pd.dismiss();
            }

        }
    }

}
