/*
 * Shows one day's descriptive tests for the staff member in a list, filled from the local SQLite
 * table ClassActivityMaster and, when a connection is available, from a server fetch that rewrites
 * that table. onCreateView reads the staff id and school code from Registration_Details_New, sets
 * the shown date to today and wires the date title, picker and arrow buttons. Each date change
 * moves myCalendar and currentDate together and starts GetAllActivityListFromDBTask. That task
 * posts staff id, school code and currentDate, stores the returned JSON rows, then rereads the
 * Descriptive rows for currentDate into modelvalue and a new adapter. The refresh menu item
 * detaches and reattaches the fragment, which reruns onCreateView.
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
import com.branelix.staff.teacherapp.classworkassessment.DescriptiveTestCreateActivity;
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

/**
 * Fragment whose view state lives in its fields: the shown date in myCalendar and currentDate, and
 * the rows in modelvalue, all shared by the click listeners and the background task.
 */
public class DescriptiveTestCreateFragment extends Fragment {
    RecyclerView recyclerView;
    FloatingActionMenu fm;
    RecyclerView.Adapter madapter;
    TextView txtClassName;
    ImageView backdate;
    ImageView forwarddate;
    Toolbar mTopToolbar;
    /**
     * Stays null if opening the database fails; every later query is wrapped in a try, so the list
     * then just stays empty.
     */
    SQLiteDatabase sql;
    TextView txtDateTitle;
    String staff_name;
    String staff_id;
    /**
     * Starts empty so the post body still carries a schoolcode value when no registration row
     * exists.
     */
    String schoolcode = "";
    /**
     * Holds the date being shown; the picker opens on it and the arrows add or subtract days from
     * it.
     */
    Calendar myCalendar = Calendar.getInstance();
    /**
     * One list object reused across loads: each load clears and refills it, then hands it to a
     * fresh adapter.
     */
    ArrayList<ClassHomeworkActivityModel> modelvalue = new ArrayList<ClassHomeworkActivityModel>();
    /**
     * Date text in dd-MM-yyyy form, used three ways: as the Activity_CreatedDate filter in the
     * list query, as the date parameter sent to the server, and as the Activity_CreatedDate
     * written for every inserted row.
     */
    String currentDate = "";

    /**
     * Full weekday name for the second line of the date title.
     */
    SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
    /**
     * Two-digit day and month, four-digit year; the same pattern must be used wherever currentDate
     * is built so stored and queried dates match as text.
     */
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exam_create, container, false);
        setHasOptionsMenu(true);
        try {
            // Failure here is swallowed; queries on a null sql then throw inside their own try
            // blocks.
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {

        }
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        txtClassName = (TextView) v.findViewById(R.id.className);
        backdate = (ImageView) v.findViewById(R.id.timetable_back_arrow_imageview);
        forwarddate = (ImageView) v.findViewById(R.id.timetable_forward_arrow_imageview);
        txtDateTitle = (TextView) v.findViewById(R.id.timetable_date_textview);

        mTopToolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Descriptive Test");
        // Opaque white in ARGB.
        mTopToolbar.setTitleTextColor(0xFFFFFFFF);
        // Drawable.setTint exists only from API 21, so older devices keep the default overflow
        // icon colour.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        // Back navigation closes this activity and opens MenuActivity;
        // overridePendingTransition(0, 0) after both finish and startActivity suppresses both
        // animations.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent i = new Intent(getActivity(), MenuActivity.class);
                startActivity(i);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        fm = (FloatingActionMenu) v.findViewById(R.id.menu_yellow);
        // Replaces this screen with the creation screen rather than stacking it, so returning from
        // it does not come back here through the back stack.
        fm.setOnMenuButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent a = new Intent(getActivity(), DescriptiveTestCreateActivity.class);
                getActivity().startActivity(a);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        try {
            // Only the first row is read; with no row, staff_id stays null and string
            // concatenation sends the text "null" as staff_id.
            Cursor cur_check_reg_id = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cur_check_reg_id.moveToFirst()) {
                staff_name = cur_check_reg_id.getString(0);
                staff_id = cur_check_reg_id.getString(1);
                schoolcode = cur_check_reg_id.getString(2);
            }
            cur_check_reg_id.close();

        } catch (Exception e) {
        }
        // The title and myCalendar come from one Date, so the shown date and the calendar start in
        // step.
        Date now = new Date();
        myCalendar.setTime(now);
        String datedisplay = weekdaysdf.format(now);
        String datenow = datesdf.format(now);
        txtDateTitle.setText(datenow + "\n" + datedisplay);
        // Reset to today, with myCalendar, on every view creation, including the refresh.
        currentDate = datenow;
        // The picker reports a zero-based month, which matches Calendar.MONTH, so the values are
        // set without adjustment.
        final DatePickerDialog.OnDateSetListener datedialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                currentDate = datesdf.format(myCalendar.getTime());
                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                // Without a connection the title and currentDate still change, but no fetch runs
                // and the list is not reread.
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        };
        txtDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the date currently shown, not on today.
                new DatePickerDialog(getActivity(), datedialog, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        try {
            // Initial fetch for today; it runs alongside the local read below, and whichever
            // result is shown last is the one the user sees.
            if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                new GetAllActivityListFromDBTask().execute(staff_id);
            }
        } catch (Exception e) {
        }
        backdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // myCalendar holds the shown date, so the arrows step one day from it.
                myCalendar.add(Calendar.DATE, -1);
                currentDate = datesdf.format(myCalendar.getTime());
                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });
        forwarddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calendar.add rolls over month and year, so stepping past the last day of a month
                // lands on the first day of the next.
                myCalendar.add(Calendar.DATE, 1);
                currentDate = datesdf.format(myCalendar.getTime());
                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });
        // Shows rows already cached for today before the network result arrives.
        try {
            modelvalue.clear();
            // The date filter is an exact text match against currentDate, so rows stored with any
            // other date format never appear.
            Cursor c = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl,TotalQuestion FROM ClassActivityMaster where Activity_Type='Descriptive' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
            if (c.moveToFirst()) {
                do {
                    // Columns are read by index in SELECT order, 0 to 13; the last two constructor
                    // arguments are always empty strings here.
                    ClassHomeworkActivityModel cm = new ClassHomeworkActivityModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), "", "");
                    modelvalue.add(cm);
                } while (c.moveToNext());
            }
            c.close();
            // A new adapter is built on each load instead of updating the old one.
            madapter = new ClassAssessmentActivityAdapter(getActivity(), modelvalue, "Descriptive");
            recyclerView.setAdapter(madapter);
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        return v;
    }

    /**
     * A one-span GridLayoutManager lays items out as a single vertical column; it is called after
     * every setAdapter, so each load also installs a new layout manager.
     */
    public void populateList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragmentmenu, m);
        // Tints the second menu item white; fragmentmenu must contain at least two items or
        // getItem(1) throws. mutate() keeps the tint from affecting other users of the same
        // drawable.
        Drawable drawable = m.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(m, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Detach then attach destroys and rebuilds the view, so onCreateView runs again: the date
        // resets to today, the cache is reread and a new fetch starts.
        if (item.getItemId() == R.id.actionRefresh) {
            try {
                // Above API 23 each step is committed synchronously with commitNow; otherwise both
                // go into one transaction with commit.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    getFragmentManager().beginTransaction().detach(this).commitNow();
                    getFragmentManager().beginTransaction().attach(this).commitNow();
                } else {
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
            } catch (Exception e) {
            }
        }
        // The home item takes the same route as toolbar navigation: close this screen and open
        // MenuActivity without animation.
        if (item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            Intent q = new Intent(getActivity(), MenuActivity.class);
            startActivity(q);
            getActivity().overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Background fetch whose string result selects the outcome in onPostExecute: "404" when the
     * probe finds no Server header, empty when any exception occurred, otherwise the response body
     * expected to be a JSON array.
     */
    class GetAllActivityListFromDBTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable indeterminate dialog; each branch of onPostExecute dismisses it,
            // including the exception paths.
            pd = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... arg) {
            // s stays empty if anything below throws, which onPostExecute treats as nothing to
            // show.
            String data = "";
            String s = "";
            BufferedReader reader = null;
            try {
                // This first connection is only a probe for the Server header; the real request is
                // made on a second connection.
                URL hp = new URL("https://staffportal.example/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List?");
                // A missing Server header is treated as no connection
                String check = hp.openConnection().getHeaderField("Server");
                if (check == null || check == "") {
                    s = "404";
                } else {
                    String link = "https://staffportal.example/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List?";
                    // Form-style body, e.g. staff_id=<id>&schoolcode=<code>&date=<dd-MM-yyyy>,
                    // using currentDate as it stands when the task runs.
                    data = "staff_id=" + arg[0] + "&schoolcode=" + schoolcode + "&date=" + currentDate;
                    URL url = new URL(link);
                    URLConnection conn = url.openConnection();
                    // Connect timeout of 15 seconds and read timeout of 30 seconds; hitting either
                    // throws and leaves s empty.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // setDoOutput makes the connection send the body written below, which turns
                    // the HTTP request into a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the body is joined into one line; harmless
                    // for JSON parsing.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    s = sb.toString();
                }
            } catch (Exception ex) {

            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            return s;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            try {
                // The probe marker from doInBackground leads to a connection dialog and no
                // database change.
                if (res.equals("404")) {
                    pd.dismiss();
                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    builder1.setMessage("Please check your internet connection");
                    builder1.setCancelable(false);
                    builder1.setPositiveButton(
                            "Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder1.show();
                } else if (res.length() > 0) {
                    try {
                        JSONArray jsonArray = new JSONArray(res);
                        try {
                            // The whole table is cleared before inserting, so after a successful
                            // fetch it holds only what the server returned for this one request.
                            sql.execSQL("delete from ClassActivityMaster");
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ACTIVITYID) FROM ClassActivityMaster) WHERE name='ClassActivityMaster'");
                        } catch (Exception e) {
                        }
                        for (int h = 0; h < jsonArray.length(); h++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(h);
                            try {
                                String searachquery = "SELECT * FROM ClassActivityMaster where activity_id=?";
                                // Since the table was just emptied, the count is zero unless the
                                // array repeats an Assessment_Id; a repeat takes the update branch
                                // and only refreshes PostCount.
                                Cursor cur_check_activity_details = sql.rawQuery(searachquery, new String[]{jsonObject.getString("Assessment_Id")});
                                int activitytotalcount = cur_check_activity_details.getCount();
                                cur_check_activity_details.close();
                                if (activitytotalcount == 0) {
                                    // CreatedDate arrives as "/Date(<ms>)/"; stripping the wrapper
                                    // leaves epoch milliseconds, e.g. "/Date(1234)/" becomes 1234.
                                    String datestringval = jsonObject.getString("CreatedDate").replace("/Date(", "").replace(")/", "");
                                    long milliSeconds = Long.parseLong(datestringval);
                                    Date datetime = new Date(milliSeconds);
                                    // Activity_CreatedDate is written as currentDate rather than
                                    // the server's CreatedDate, so every inserted row matches the
                                    // reread query below; the created time uses a 12-hour clock
                                    // with an AM/PM marker.
                                    sql.execSQL("insert into ClassActivityMaster(Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount,TotalQuestion) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                            new Object[]{jsonObject.getString("Assessment_Id"), jsonObject.getInt("class_id"), jsonObject.getString("class_name"), jsonObject.getInt("section_id"), jsonObject.getString("section"), jsonObject.getInt("subject_id"), jsonObject.getString("subject_name"), jsonObject.getString("Topic_Name"), jsonObject.getString("Topic_Title"), jsonObject.getString("Topic_Description"), jsonObject.getString("LastDate"), jsonObject.getString("TotalMarks"), jsonObject.getString("AssessmentType"), jsonObject.getString("TypeOfMedia"), jsonObject.getString("DownloadURL"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(datetime), currentDate, jsonObject.getString("PostCount"), jsonObject.getString("TotalQuestions")});
                                } else {
                                    sql.execSQL("update ClassActivityMaster set PostCount=? where Class_Id=? and section_id=? and subject_id=? and activity_id=?",
                                            new Object[]{jsonObject.getString("PostCount"), jsonObject.getInt("class_id"), jsonObject.getInt("section_id"), jsonObject.getInt("subject_id"), jsonObject.getString("Assessment_Id")});
                                }
                            } catch (Exception ex) {
                            }
                        }
                        try {
                            // Rereads with the same query as onCreateView, so the list shows the
                            // freshly stored Descriptive rows for currentDate.
                            modelvalue.clear();
                            Cursor c = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl,TotalQuestion FROM ClassActivityMaster where Activity_Type='Descriptive' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
                            if (c.moveToFirst()) {
                                do {
                                    ClassHomeworkActivityModel cm = new ClassHomeworkActivityModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10), c.getString(11), c.getString(12), c.getString(13), "", "");
                                    modelvalue.add(cm);
                                } while (c.moveToNext());
                            }
                            c.close();
                            madapter = new ClassAssessmentActivityAdapter(getActivity(), modelvalue, "Descriptive");
                            recyclerView.setAdapter(madapter);
                            populateList();
                            madapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                        // Reached even if the reread failed, so the dialog always closes after a
                        // parsed response.
                        pd.dismiss();
                    } catch (Exception e) {
                        pd.dismiss();
                    }
                } else {
                    pd.dismiss();
                }

            } catch (Exception e) {
                pd.dismiss();
            }
        }
    }
}
