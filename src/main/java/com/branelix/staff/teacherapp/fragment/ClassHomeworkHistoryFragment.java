/*
 * Shows the homework activities (shares and assignments) one teacher posted for one class, section
 * and subject on a chosen day. When the view is built, it reads the staff identity from a local
 * SQLite database, parses the class from the fragment arguments, and fills the list from the
 * cached ClassActivityHistory rows for today. If online, it then starts a background request for
 * the same day. The date arrows and the picker move a shared calendar, update currentDate and the
 * header, and repeat the request. On a JSON array reply, the task replaces the whole cache table
 * and rebuilds the list from it, with currentDate keying both the request and the local query.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassHomeworkHistoryAdapter;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.model.ClassHomeworkCommentsModel;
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

public class ClassHomeworkHistoryFragment extends Fragment {

    /**
     * Opened in onCreateView. If opening fails it stays null, and every later query throws into
     * its own empty catch, so the screen shows nothing from the cache.
     */
    SQLiteDatabase sql;
    /**
     * Holds the date on screen. It starts as today each time the view is built, and the arrows and
     * picker change it in place.
     */
    Calendar myCalendar = Calendar.getInstance();
    String schoolcode = "";
    /**
     * These three ids come from the argument string and go out with each request. They are parsed
     * in the order section, subject, class, so a parse failure leaves the later ones at 0.
     */
    int section_id = 0;
    int subject_id = 0;
    int class_id = 0;
    RecyclerView.Adapter madapter;
    RecyclerView recyclerView;
    String subject_name = "";
    String class_name;
    String section;
    TextView txtClassName;
    /**
     * The shown day as dd-MM-yyyy text. It is the date sent to the server, the
     * Activity_CreatedDate stamped on inserted rows, and the filter of the local query, so all
     * three must be set before a request or query runs.
     */
    String currentDate = "";
    /**
     * Gives the full weekday name in the default locale, shown under the date in the header.
     */
    SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
    String staff_name;
    TextView txtDateTitle;
    String classDetails = "";
    ImageView backdate;
    ImageView forwarddate;
    String staff_id = "";
    Toolbar mTopToolbar;

    /**
     * One list shared by the initial load and every task reply. It is cleared and refilled in
     * place, and a new adapter is built over it each time.
     */
    ArrayList<ClassHomeworkCommentsModel> modelvalue = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classwork_history, container, false);
        // Without this call, onCreateOptionsMenu is not called for this fragment and the refresh
        // and home items do not appear.
        setHasOptionsMenu(true);

        try {
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        txtClassName = (TextView) view.findViewById(R.id.className);
        backdate = (ImageView) view.findViewById(R.id.timetable_back_arrow_imageview);
        forwarddate = (ImageView) view.findViewById(R.id.timetable_forward_arrow_imageview);
        txtDateTitle = (TextView) view.findViewById(R.id.timetable_date_textview);

        mTopToolbar = (Toolbar)view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mTopToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("History");
        mTopToolbar.setTitleTextColor(Color.WHITE);

        // Drawable.setTint exists only from API 21, so older devices keep the default overflow
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        // The navigation button leaves by finishing the host activity and opening NewHomeWorkRoom.
        // The zero transitions suppress the animations on both the finish and the start.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getActivity().finish();
                getActivity().overridePendingTransition(0,0);
                Intent intent=new Intent(getActivity(),NewHomeWorkRoom.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0,0);
            }
        });

        try {
            // Only the first registration row is read. If the table is empty, staff_name stays
            // null and the id and school code stay empty.
            Cursor mcur = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (mcur.moveToFirst()) {
                staff_name = mcur.getString(0);
                staff_id = mcur.getString(1);
                schoolcode = mcur.getString(2);
            }
            mcur.close();
        } catch (Exception e) {
        }


        Date now = new Date();
        myCalendar.setTime(now);
        String currentDay = weekdaysdf.format(now);
        String todaydate = datesdf.format(now);
        // The header text is the dd-MM-yyyy date, a newline, then the weekday name. The arrows and
        // picker rebuild it the same way.
        String datewithday = todaydate + "\n" + currentDay;

        txtDateTitle.setText(datewithday);

        currentDate = todaydate;


        final DatePickerDialog.OnDateSetListener datedialog = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // myCalendar keeps the shown date, so reopening the picker and the arrows start
                // from it rather than from today.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The field must change before the task starts, because doInBackground reads
                // currentDate, not a parameter.
                currentDate = datesdf.format(myCalendar.getTime());
                String date = datesdf.format(myCalendar.getTime());
                String dayname = weekdaysdf.format(myCalendar.getTime());
                String datewithday = date + "\n" + dayname;

                txtDateTitle.setText(datewithday);

                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }


            }

        };


        // The picker opens on myCalendar's date, not today, so it reflects earlier arrow steps.
        txtDateTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), datedialog, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Missing arguments or fewer than six '~' parts throw here, which skips the title, the
        // saved preference and the first network request. The cached list below still loads.
        try {
            Bundle extras = getArguments();

            classDetails = extras.getString("classDetails");

            // Format: section_id~subject_id~subject~section~class~class_id
            String ReqDetails[] = classDetails.split("~");

            // For "5~12~Maths~A~Class 7~3" this gives section 5 and subject 12, the title "Class 7
            // - A - Maths", and class_id 3.
            section_id = Integer.parseInt(ReqDetails[0]);
            subject_id = Integer.parseInt(ReqDetails[1]);
            class_name = ReqDetails[4];
            section = ReqDetails[3];
            subject_name = ReqDetails[2];

            String ClassNameTitle = ReqDetails[4] + " - " + ReqDetails[3] + " - " + ReqDetails[2];

            txtClassName.setText(ClassNameTitle);

            class_id = Integer.parseInt(ReqDetails[5]);

            try {
                // The raw argument string is kept under the key "ClassDetails". commit writes it
                // synchronously before the request starts.
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("ClassDetails", Context.MODE_PRIVATE).edit();
                editor.putString("ClassDetails", classDetails);
                editor.commit();
            } catch (Exception e) {
            }

            // The request starts only after all six parts have parsed. staff_id is passed as the
            // task parameter, while the other request values are read from fields.
            if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                new GetAllActivityListFromDBTask().execute(staff_id);
            }
        } catch (Exception e) {
        }

        backdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one day back from the shown date, whether picked or reached by an arrow.
                myCalendar.add(Calendar.DATE, -1);

                currentDate = datesdf.format(myCalendar.getTime());
                String date = datesdf.format(myCalendar.getTime());

                String dayname = weekdaysdf.format(myCalendar.getTime());
                String datewithday = date + "\n" + dayname;

                txtDateTitle.setText(datewithday);

                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }

            }
        });

        // Calendar.add rolls across month and year ends, so a step forward from the last day of a
        // month shows the 1st of the next.
        forwarddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCalendar.add(Calendar.DATE, 1);

                currentDate = datesdf.format(myCalendar.getTime());
                String date = datesdf.format(myCalendar.getTime());

                String dayname = weekdaysdf.format(myCalendar.getTime());
                String datewithday = date + "\n" + dayname;

                txtDateTitle.setText(datewithday);

                if (new CheckForSDCard().isConnectingToInternet(getActivity())) {
                    new GetAllActivityListFromDBTask().execute(staff_id);
                }
            }
        });

        // Shows cached rows for today right away, before any reply. The reply may later replace
        // them.
        try {
            modelvalue.clear();


            // Keeps only rows whose Activity_Type is Share or Assignment and whose
            // Activity_CreatedDate equals the shown day, sorted by the PostedDate text descending.
            // DISTINCT merges identical rows.
            Cursor mcur = sql.rawQuery("SELECT distinct Activity_Id,Topic_Name,DueDate,MsgType,TotalPoints,Activity_Type,PostedDate FROM ClassActivityHistory where Activity_Type in('Share','Assignment') and Activity_CreatedDate='" + currentDate + "'" + " order by PostedDate desc", null);
            if (mcur.moveToFirst()) {
                do {
                    // The model takes the columns in select order: Activity_Id, Topic_Name,
                    // DueDate, MsgType, TotalPoints, Activity_Type, PostedDate.
                    modelvalue.add(new ClassHomeworkCommentsModel(mcur.getString(0), mcur.getString(1), mcur.getString(2), mcur.getString(3), mcur.getString(4), mcur.getString(5), mcur.getString(6)));

                } while (mcur.moveToNext());

            }

            mcur.close();

            madapter = new ClassHomeworkHistoryAdapter(getActivity(), modelvalue);
            recyclerView.setAdapter(madapter);
            // The layout manager is set after the adapter, and the list draws once both are in
            // place.
            populateList();
            madapter.notifyDataSetChanged();

        } catch (Exception e) {
        }

        return view;

    }

    /**
     * Builds a fresh vertical LinearLayoutManager on each call and reapplies the cache settings.
     * It is called after every list rebuild.
     */
    public void populateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views ready for reuse instead of rebinding them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }


    /**
     * The item at index 1 of fragmentmenu has its icon tinted white. mutate gives this drawable
     * its own state, so the tint does not spread to other users of the same resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu, menu);
        // Update the icon color
        MenuItem item = menu.getItem(1);
        Drawable drawable = item.getIcon();
        if(drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Detaching and reattaching rebuilds the view through onCreateView. That resets the date
        // to today, reloads the cache and requests again, so a refresh always returns to today.
        if (item.getItemId() == R.id.actionRefresh) {
            try {
                // commitNow is available from API 24. Older versions do the detach and attach in
                // one transaction instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    getFragmentManager().beginTransaction().detach(this).commitNow();
                    getFragmentManager().beginTransaction().attach(this).commitNow();
                } else {
                    getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                }
            } catch (Exception e) {
            }
        }

        if (item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
            Intent intent=new Intent(getActivity(),MenuActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0,0);
        }

        // The super result is returned even for the handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it reads schoolcode, currentDate and the class ids from the fragment when
     * it runs, not when it is created.
     */
    class GetAllActivityListFromDBTask extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog cannot be cancelled by the user. Every branch of onPostExecute dismisses
            // it.
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }

        /**
         * Returns "404" when the probe finds no Server header, an empty string when any step
         * throws, and otherwise the whole response body.
         */
        protected String doInBackground(String... arg0) {

            String result = "";

            BufferedReader reader = null;

            try {

                String urlServer = "https://www.schoolportal.example/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List_New?";

                // A missing Server header is treated as no connection
                URL url = new URL(urlServer);
                // This first connection only probes. Asking for a header makes the connection
                // perform the request, and nothing is sent or read beyond that.
                URLConnection conn = url.openConnection();
                String server = conn.getHeaderField("Server");

                if (server == null || server == "") {
                    result = "404";
                    return result;
                }

                // A new connection is needed for the real request. setDoOutput makes the HTTP
                // connection send the body below as a POST.
                url = new URL("https://www.schoolportal.example/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List_New?");
                conn = url.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);

                // Send the POST data
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());

                // The form body is staff_id, schoolcode, date, class_id, section_id and
                // subject_id, joined with '&'.
                String data = "staff_id=" + arg0[0];
                data += "&schoolcode=" + schoolcode;
                data += "&date=" + currentDate;
                data += "&class_id=" + class_id;
                data += "&section_id=" + section_id;
                data += "&subject_id=" + subject_id;

                wr.write(data);
                wr.flush();

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));


                String line = null;

                StringBuilder sb = new StringBuilder();

                // readLine drops the line breaks, so a multi-line reply is joined into one string
                // before JSON parsing.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                    // Append server response in string
                }


                result = sb.toString();
            } catch (Exception ex) {
            } finally {
                // If the request failed before reader was assigned, close throws on null and the
                // catch absorbs it.
                try {

                    reader.close();
                } catch (Exception ex) {
                }
            }

            return result;
        }

        /**
         * Chooses between three outcomes. "404" shows a connection alert. Any other non-empty text
         * is treated as a JSON array that replaces the cache. An empty result only closes the
         * progress dialog.
         */
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            try {

                if (result.equals("404")) {
                    pd.dismiss();
                    final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                    dlgAlert.setMessage("Please check your internet connection");
                    dlgAlert.setCancelable(false);
                    dlgAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dlgAlert.show();
                } else if (result.length() > 0) {

                    // A body that is not a JSON array throws here, before the cache is cleared.
                    // The outer catch dismisses the dialog, and the old list and cache stay.
                    JSONArray jsonArray = new JSONArray(result);

                    // Empties the whole table, not just the shown day, so the cache only ever
                    // holds the last reply.
                    try {
                        String deletestatus = "delete from ClassActivityHistory";

                        sql.execSQL(deletestatus);

                        try {

                            // The table has just been emptied, so MAX(ID) is NULL here. Any error,
                            // such as the table lacking a sequence row, is ignored.
                            String updatestatus = "UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM ClassActivityHistory) WHERE name='ClassActivityHistory'";
                            sql.execSQL(updatestatus);

                        } catch (Exception e) {
                        }


                    } catch (Exception ex) {
                    }

                    // Each element is handled on its own. A missing key or an unparsable date
                    // throws into the inner catch and skips only that element.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonobject = jsonArray.getJSONObject(i);

                        try {
                            // Dates arrive as "/Date(millis)/"
                            long postdatemillis = Long.parseLong(jsonobject.getString("CreatedDate").replace("/Date(", "").replace(")/", ""));
                            Date postdate = new Date(postdatemillis);

                            long duedatemillis = Long.parseLong(jsonobject.getString("LastDate").replace("/Date(", "").replace(")/", ""));
                            Date duedate = new Date(duedatemillis);

                            try {
                                String insertstatus = "insert into ClassActivityHistory(Activity_Id,Topic_Name,MsgType,Activity_Type,PostedDate,DueDate,TotalPoints,DownloadUrl,Activity_CreatedDate)" +
                                        " values(?,?,?,?,?,?,?,?,?)";
                                // Server keys map to differently named columns, for example
                                // Assessment_Id to Activity_Id and TypeOfMedia to MsgType. Both
                                // dates are stored as dd-MM-yyyy hh:mm:ss a text. Each row is
                                // stamped with currentDate so the query below finds it.
                                sql.execSQL(insertstatus, new Object[]{jsonobject.getString("Assessment_Id"), jsonobject.getString("Topic_Name"), jsonobject.getString("TypeOfMedia"), jsonobject.getString("AssessmentType"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(postdate),
                                        new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(duedate),
                                        jsonobject.getString("TotalMarks"), jsonobject.getString("DownloadURL"), currentDate});

                            } catch (Exception e) {

                            }


                        } catch (Exception e) {
                        }
                    }

                    try {
                        modelvalue.clear();
                        // The same query as the initial load, now reading the rows just inserted.
                        Cursor mcur = sql.rawQuery("SELECT distinct Activity_Id,Topic_Name,DueDate,MsgType,TotalPoints,Activity_Type,PostedDate FROM ClassActivityHistory where Activity_Type in('Share','Assignment') and Activity_CreatedDate='" + currentDate + "'" + " order by PostedDate desc", null);
                        if (mcur.moveToFirst()) {
                            do {
                                modelvalue.add(new ClassHomeworkCommentsModel(mcur.getString(0), mcur.getString(1), mcur.getString(2), mcur.getString(3), mcur.getString(4), mcur.getString(5), mcur.getString(6)));

                            } while (mcur.moveToNext());

                        }

                        mcur.close();

                        madapter = new ClassHomeworkHistoryAdapter(getActivity(), modelvalue);
                        recyclerView.setAdapter(madapter);
                        populateList();
                        madapter.notifyDataSetChanged();


                        // The alert also appears when the reply has rows, but none of type Share
                        // or Assignment.
                        if (modelvalue.size() == 0) {
                            final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                            dlgAlert.setMessage("Records not found.");
                            dlgAlert.setCancelable(false);
                            dlgAlert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dlgAlert.show();
                        }
                    } catch (Exception e) {
                    }

                    pd.dismiss();
                } else {
                    // Reached when doInBackground threw and returned empty. The old list stays and
                    // no message is shown.
                    pd.dismiss();
                }
            } catch (Exception e) {
                // Any failure in parsing or showing the reply still closes the progress dialog.
                pd.dismiss();
            }
        }
    }
}
