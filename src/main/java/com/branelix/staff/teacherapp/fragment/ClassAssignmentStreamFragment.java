/*
 * Shows a teacher's assignment activities for one class, section and subject on one chosen date,
 * read from the local SQLite table ClassActivityMaster. The shown date lives in myCalendar and in
 * currentDate, its "dd-MM-yyyy" text. The arrows and a date picker change both and, when
 * isConnectingToInternet returns true, start GetAllActivityListFromDBTask. That task posts the
 * staff, school, date and ids to a web service, rewrites the table from the returned JSON array
 * and queries the list again. onCreateView must run first: it loads staff_id and schoolcode,
 * parses classDetails and fills the ids that the task and both queries read.
 */
package com.branelix.staff.teacherapp.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassHomeworkActivityAdapter;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkAssignmentActivity;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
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
 * Fields are shared between the view listeners and the inner task, which reads them when it runs,
 * not when it is created.
 */
public class ClassAssignmentStreamFragment extends Fragment {
    RecyclerView recyclerView;
    Toolbar mTopToolbar;
    ImageView backdate, forwarddate;
    FloatingActionMenu fm;
    TextView txtClassName, txtDateTitle;
    SQLiteDatabase sql;
    /**
     * staff_id and staff_name stay null, and schoolcode stays empty, if the registration query
     * finds no row or fails.
     */
    String staff_id, staff_name, schoolcode = "";
    RecyclerView.Adapter madapter;
    Calendar myCalendar = Calendar.getInstance();
    ArrayList<ClassHomeworkActivityModel> modelvalue = new ArrayList<>();
    /**
     * The ids stay 0 until classDetails parses, so the queries match no rows for a missing or
     * short argument.
     */
    int section_id = 0, subject_id = 0, class_id = 0;
    String classDetails = "";
    String subject_name = "";
    String class_name;
    String section;
    String currentDate = "";
    /**
     * "EEEE" gives the full weekday name that is shown under the date.
     */
    SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
    /**
     * This pattern is both the shown date and the key stored in Activity_CreatedDate, so the two
     * must keep matching.
     */
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built in full here, so a detach and attach refresh repeats every step below,
        // including both data loads.
        View view = inflater.inflate(R.layout.fragment_classwork_create, container, false);
        setHasOptionsMenu(true);
        // If opening fails, sql stays null, and every later query throws into its own empty catch,
        // leaving an empty list.
        try { sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null); } catch(Exception e) {  }
        recyclerView = view.findViewById(R.id.recycler_view);
        txtClassName = (TextView) view.findViewById(R.id.className);
        backdate=(ImageView)view.findViewById(R.id.timetable_back_arrow_imageview);
        forwarddate=(ImageView)view.findViewById(R.id.timetable_forward_arrow_imageview);
        txtDateTitle =(TextView)view.findViewById(R.id.timetable_date_textview);
        mTopToolbar = view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Assignment");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // getOverflowIcon().setTint needs API 21, hence the version check.
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // Back navigation finishes this activity and opens NewHomeWorkRoom; both
        // overridePendingTransition(0, 0) calls suppress the exit and enter animations.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent intent = new Intent(getActivity(), NewHomeWorkRoom.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        fm = view.findViewById(R.id.menu_yellow);
        // The floating menu button does not expand a menu here; it opens
        // ClassHomeworkAssignmentActivity for the same class.
        fm.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent intent = new Intent(getActivity(), ClassHomeworkAssignmentActivity.class);
                // The raw "~" string is passed on unchanged under the key "classValue".
                intent.putExtra("classValue", classDetails);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        try {
            // Only the first registration row is read; any further rows are ignored.
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }
        // The screen always opens on today, whatever date was shown before a refresh.
        Date mydate = new java.util.Date();
        myCalendar.setTime(mydate);
        String weekdays = weekdaysdf.format(mydate);
        String dates = datesdf.format(mydate);
        txtDateTitle.setText(dates + "\n" + weekdays);
        currentDate = dates;
        // The picker's monthOfYear is zero-based, the same as Calendar.MONTH, so it is stored
        // without adjustment.
        final DatePickerDialog.OnDateSetListener datedialog = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // currentDate must be updated before the task starts, because doInBackground and
                // onPostExecute both read it.
                currentDate = datesdf.format(myCalendar.getTime());

                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                // With no connection, only the header changes; the list keeps showing the previous
                // date's rows.
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        };

        txtDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date held in myCalendar, so it starts from the date now
                // shown.
                new DatePickerDialog(getActivity(), datedialog,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        try {
            // classDetails is split on "~" into six fields: section id, subject id, subject name,
            // section, class name and class id. For "3~7~Maths~A~Grade 5~12" this gives section_id
            // 3, subject_id 7, the header "Grade 5 - A - Maths" and class_id 12. With fewer
            // fields, the index or parse error skips the rest of this block, including the network
            // fetch.
            classDetails = getArguments().getString("classDetails");
            String classSectionSubject[] = classDetails.split("~");
            section_id = Integer.parseInt(classSectionSubject[0]);
            subject_id = Integer.parseInt(classSectionSubject[1]);
            class_name = classSectionSubject[4];
            section = classSectionSubject[3];
            subject_name = classSectionSubject[2];
            txtClassName.setText(classSectionSubject[4] + " - " + classSectionSubject[3] + " - " + classSectionSubject[2]);
            class_id = Integer.parseInt(classSectionSubject[5]);
            try {
                // The class string is also saved under the "ClassDetails" preference key; commit
                // writes it synchronously before the fetch starts.
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("ClassDetails", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedpreferences.edit();
                editor1.putString("ClassDetails", classDetails);
                editor1.commit();
            } catch (Exception e) {
            }
            if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                // The fetch is started before the local query below, but onPostExecute runs on the
                // main thread, so it can only replace the list after onCreateView returns.
                new GetAllActivityListFromDBTask().execute(staff_id);
            }
        } catch (Exception e) {
        }

        backdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // myCalendar holds the shown date, so each arrow steps one day from it, whether it
                // was picked in the dialog or reached by an arrow.
                myCalendar.add(Calendar.DAY_OF_MONTH, -1);
                currentDate = datesdf.format(myCalendar.getTime());
                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });

        // Calendar.add rolls across month and year ends, so stepping forward from a month's last
        // day shows the first of the next month.
        forwarddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                currentDate = datesdf.format(myCalendar.getTime());
                txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });

        try {
            // This first load shows whatever rows are already stored for today, so a list appears
            // without waiting for the network.
            modelvalue.clear();
            // Only rows of type 'Assignment' for this section, subject and currentDate are listed.
            // The ids are ints and the date comes from datesdf, so the built text has a fixed
            // shape.
            String query = "SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl FROM ClassActivityMaster where section_id="+section_id+" and subject_id="+subject_id+" and Activity_Type='Assignment' and Activity_CreatedDate='"+currentDate+"' order by Activity_CreatedTime desc";
            Cursor c = sql.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    // The thirteen selected columns go to the model in select order, followed by
                    // the constant extras "0", "" and "".
                    ClassHomeworkActivityModel classWorkActivityModel = new ClassHomeworkActivityModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9),c.getString(10),c.getString(11),c.getString(12),"0","","");
                    modelvalue.add(classWorkActivityModel);
                } while (c.moveToNext());
            }
            c.close();
            madapter = new ClassHomeworkActivityAdapter(getActivity(), modelvalue);
            // setAdapter comes before populateList sets the layout manager; the list draws once
            // both are in place.
            recyclerView.setAdapter(madapter);
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        return view;
    }

    public void populateList() {
        // A GridLayoutManager with a span count of 1 lays the items out as a single-column list.
        GridLayoutManager MyLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(MyLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Up to 20 off-screen item views are kept, so scrolling back over them does not bind them
        // again.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu, menu);
        // The refresh icon is taken by position as the second item of fragmentmenu, so reordering
        // that menu changes which icon is tinted.
        MenuItem refreshItem = menu.getItem(1);
        Drawable drawable = refreshItem.getIcon();
        if (drawable != null) {
            // mutate gives this item its own drawable state, so the white filter does not tint
            // other uses of the same icon resource.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionRefresh) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The view is rebuilt with two immediate commits, which reruns onCreateView.
                    // That resets the shown date, and myCalendar with it, to today.
                    getFragmentManager().beginTransaction().detach(this).commitNow();
                    getFragmentManager().beginTransaction().attach(this).commitNow();
                } else {
                    // Below API 24 the detach and attach go in one transaction committed
                    // asynchronously, so the rebuild happens after this call returns.
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
            } catch (Exception e) {
            }
        }
        // Home closes this activity and opens MenuActivity without transition animations.
        if (item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            Intent intent = new Intent(getActivity(), MenuActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }
        // The super result is returned for both handled items, so they are not reported as
        // consumed.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The task's single parameter is the staff id; every other request value is read from the
     * fragment's fields when doInBackground runs.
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
            // The dialog cannot be cancelled by the user. Each path through onPostExecute,
            // including its outer catch, calls dismiss.
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String serverURL = "https://www.branelix.com/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List_New?";
            String readLine = null;
            String result = "";

            BufferedReader in = null;
            try {
                URL url = new URL(serverURL);
                // getHeaderField makes this first connection, and its "Server" header is used only
                // as a reachability probe.
                URLConnection connection = url.openConnection();
                String server = connection.getHeaderField("Server");
                if (server == null || server == "") {
                    // The string "404" is a sentinel that onPostExecute turns into the
                    // internet-connection alert; no request is sent on this path.
                    result = "404";
                    return result;
                }
                URL url1 = new URL(serverURL);
                URLConnection con = url1.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                // setDoOutput makes the HTTP connection send a POST, with the written text as a
                // form body.
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(
                        con.getOutputStream());
                // A body looks like
                // "staff_id=15&schoolcode=S1&date=<currentDate>&class_id=12&section_id=3&subject_id=7",
                // with the values written as they are.
                wr.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode + "&date=" + currentDate + "&class_id=" + class_id + "&section_id=" + section_id + "&subject_id=" + subject_id);
                wr.flush();
                in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();

                while ((readLine = in.readLine()) != null) {
                    // Lines are joined without separators; this does not matter for JSON, where
                    // line breaks are only whitespace.
                    sb.append(readLine);
                }
                in.close();
                // result is set only after a complete read, so any failure before this point
                // returns the empty string, which onPostExecute just dismisses.
                result = sb.toString();
            } catch (Exception e) {
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                JSONArray jsonarray;
                // s is never null, because doInBackground starts from "" and returns either that,
                // the sentinel or the body.
                if (s.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Please check your internet connection");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                } else if (s.length() > 0) {
                    // A body that is not a JSON array throws here, before the table is wiped.
                    jsonarray = new JSONArray(s);
                    try{
                        // Every row in the table is deleted, not only rows for this class and
                        // date; rows for other dates come back only when those dates are fetched
                        // again.
                        sql.execSQL("delete from ClassActivityMaster");
                        // The sqlite_sequence counter for the table is set to its highest
                        // ACTIVITYID, read right after the delete.
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ACTIVITYID) FROM ClassActivityMaster) WHERE name='ClassActivityMaster'");
                    }
                    catch(Exception e){}
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // a malformed entry aborts the whole import without refreshing the list
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        try {
                            // The table was just emptied, so a match here means an earlier entry
                            // in this same array had the same Assessment_Id.
                            Cursor c = sql.rawQuery("SELECT * FROM ClassActivityMaster where Class_Id=" + class_id + " and section_id=" + section_id + " and subject_id=" + subject_id + " and activity_id=?", new String[]{jsonobject.getString("Assessment_Id")});
                            int count = c.getCount();
                            c.close();
                            if (count != 0) {
                                try {
                                    // On a repeated Assessment_Id, only PostCount is updated, so
                                    // the later entry's count wins and its other fields are
                                    // dropped.
                                    sql.execSQL("update ClassActivityMaster set PostCount=? where Class_Id=" + class_id + " and section_id=" + section_id + " and subject_id=" + subject_id + " and activity_id=?", new Object[]{jsonobject.getString("PostCount"), jsonobject.getString("Assessment_Id")});
                                } catch (Exception e) {
                                }
                            } else {
                                // Server dates come as "/Date(millis)/". Stripping the prefix and
                                // the suffix turns "/Date(1000)/" into "1000", parsed as 1000 ms
                                // after the epoch. Any other shape throws, and that entry is
                                // skipped.
                                long createdMillis = Long.parseLong(jsonobject.getString("CreatedDate").replace("/Date(", "").replace(")/", ""));
                                Date date = new Date(createdMillis);
                                long lastMillis = Long.parseLong(jsonobject.getString("LastDate").replace("/Date(", "").replace(")/", ""));
                                Date date1 = new Date(lastMillis);
                                try {
                                    // Class, section and subject names come from the fragment, not
                                    // the JSON. Due date and creation time are formatted in local
                                    // time as "dd-MM-yyyy hh:mm:ss a". Activity_CreatedDate is set
                                    // to currentDate, so every inserted row matches the query
                                    // below for the date now shown.
                                    sql.execSQL("insert into ClassActivityMaster(Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount) values(?,"+class_id+",?,"+section_id+",?,"+subject_id+",?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{jsonobject.getString("Assessment_Id"), String.valueOf(class_name), String.valueOf(section), String.valueOf(subject_name), jsonobject.getString("Topic_Name"), jsonobject.getString("Topic_Title"), jsonobject.getString("Topic_Description"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(date1), jsonobject.getString("TotalMarks"), jsonobject.getString("AssessmentType"), jsonobject.getString("TypeOfMedia"), jsonobject.getString("DownloadURL"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(date), currentDate, jsonobject.getString("PostCount")});
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // The list is rebuilt from the table rather than from the JSON, so it
                        // shows the same filtered, sorted rows as the first load.
                        modelvalue.clear();
                        String queryFromDB = "SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section,Subject_Name,DownloadUrl FROM ClassActivityMaster where section_id="+section_id+" and subject_id="+subject_id+" and Activity_Type='Assignment' and Activity_CreatedDate='"+currentDate+"' order by Activity_CreatedTime desc";
                        Cursor c = sql.rawQuery(queryFromDB, null);
                        if (c.moveToFirst()) {
                            do {
                                ClassHomeworkActivityModel classActivityModel = new ClassHomeworkActivityModel(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),c.getString(5),c.getString(6),c.getString(7),c.getString(8),c.getString(9), c.getString(10), c.getString(11), c.getString(12), "0", "","");
                                modelvalue.add(classActivityModel);
                            } while (c.moveToNext());
                        }
                        c.close();
                        madapter = new ClassHomeworkActivityAdapter(getActivity(), modelvalue);
                        recyclerView.setAdapter(madapter);
                        populateList();
                        madapter.notifyDataSetChanged();
                    } catch (Exception e) {
                    }
                    // Dismissed only after the rows are stored and the list is replaced, so the
                    // wait dialog covers the whole import.
                    pd.dismiss();
                } else {
                    pd.dismiss();
                }
            } catch (Exception e) {
                pd.dismiss();
            }
        }
    }
}
