/*
 * Shows one staff member's periods for a single day and lets the user step a day back or forward.
 * onCreate reads the staff name, id and school code from the first row of a local registration
 * table, shows today's date and weekday, and starts GetClassTimetable for that date. Each arrow
 * tap moves a day offset from today, recomputes currentDate and starts another fetch. The task
 * posts staff id, date and school code. In onPostExecute it replaces the local timetable table and
 * dataModels with the returned JSON periods and binds them through TimeTableAdapter, or shows a
 * dialog when the fetch fails or returns no periods.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.adapter.TimeTableAdapter;
import com.branelix.staff.teacherapp.model.TimeTableModel;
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

public class StaffTimeTableNew extends AppCompatActivity
{
    RecyclerView recyclerView;
    SQLiteDatabase sql;
    String staff_name, staff_id;
    /**
     * Backing list handed to TimeTableAdapter; onPostExecute clears it before each refill, so it
     * holds the periods of one date only.
     */
    ArrayList<TimeTableModel> dataModels = new ArrayList<TimeTableModel>();
    ImageView backdate, forwarddate;
    TextView txtDateTitle;
    /**
     * Day offset from today shared by both arrows, so taps add up instead of each resetting to
     * today.
     */
    int countdays = 0;
    /**
     * Last requested date in dd-MM-yyyy form; being static it is shared by every instance, and
     * Refresh reuses it, as does onPostExecute to stamp each model.
     */
    static String currentDate = "";
    /**
     * Full weekday name in the default locale, shown on the second line of the title.
     */
    SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Stays empty when no registration row is read, and is then posted as an empty value.
     */
    String schoolcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_time_table_new);

        try
        {
            // If opening fails, sql stays null, the query below throws into its empty catch, and
            // staff_id is left null for every fetch.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e)
        {

        }

        try
        {
            // Only the first row is read; with no rows the three staff values keep their defaults.
            Cursor cursor = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst())
            {
                staff_name = cursor.getString(0);
                staff_id = cursor.getString(1);
                schoolcode = cursor.getString(2);
            }
            cursor.close();
        } catch (Exception e)
        {

        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        backdate = (ImageView) findViewById(R.id.timetable_back_arrow_imageview);
        forwarddate = (ImageView) findViewById(R.id.timetable_forward_arrow_imageview);
        txtDateTitle = (TextView) findViewById(R.id.timetable_date_textview);

        // The first date shown is the device's current day; countdays starts at 0 to match it.
        Date objDate = new Date();
        String day = weekdaysdf.format(objDate);
        String date = datesdf.format(objDate);
        txtDateTitle.setText(date + "\n" + day);
        currentDate = date;

        // Only the first load depends on this check; the arrow taps fetch without it and rely on
        // the "404" handling in onPostExecute.
        CheckForSDCard objConn = new CheckForSDCard();
        if (objConn.isConnectingToInternet(getApplicationContext()))
        {
            new GetClassTimetable().execute(staff_id, currentDate);
        }

        backdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The offset is applied to a fresh Calendar for now, not to the shown date: from
                // 0, two back taps give -2, showing two days before today, and one forward tap
                // then gives -1.
                countdays--;
                Calendar aCalendar = Calendar.getInstance();
                aCalendar.add(Calendar.DATE, countdays);
                currentDate = datesdf.format(aCalendar.getTime());
                txtDateTitle.setText(datesdf.format(aCalendar.getTime()) + "\n" + weekdaysdf.format(aCalendar.getTime()));
                new GetClassTimetable().execute(staff_id, currentDate);
            }
        });

        forwarddate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirrors the back arrow with a positive step; from -1 one tap returns to offset
                // 0, today.
                countdays++;
                Calendar aCalendar = Calendar.getInstance();
                aCalendar.add(Calendar.DATE, countdays);
                currentDate = datesdf.format(aCalendar.getTime());
                txtDateTitle.setText(datesdf.format(aCalendar.getTime()) + "\n" + weekdaysdf.format(aCalendar.getTime()));
                new GetClassTimetable().execute(staff_id, currentDate);
            }
        });

        Toolbar objToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(objToolbar);
        getSupportActionBar().setTitle("Time Table");
        objToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint exists from API 21, so older devices keep the default overflow icon
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable dr = objToolbar.getOverflowIcon();
            dr.setTint(getResources().getColor(R.color.google_white));
        }
        // Leaves for MenuActivity by finishing this screen and starting the menu with both
        // transitions turned off.
        objToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                overridePendingTransition(0, 0);
                Intent go = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(go);
                overridePendingTransition(0, 0);
            }
        });

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the slide-right animation after the default back handling has finished the
        // activity.
        StaffTimeTableNew.this.overridePendingTransition(R.animator.trans_right_in,
                R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back or Home finishes this screen and opens MenuActivity; the key is still passed on to
        // the default handling through the return below.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME))
        {
            finish();
            overridePendingTransition(0, 0);
            Intent go = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(go);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Configures only the layout of the RecyclerView; the adapter is set by the caller just
     * before, and a new layout manager is attached on every call.
     */
    public void populateList()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menutimetable, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case R.id.actionEdit:
                // Asks for confirmation before leaving; Yes finishes this screen and opens
                // EditStaffTimeTable, No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(StaffTimeTableNew.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Do you want to update time table?.");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        Intent intent = new Intent(getApplicationContext(), EditStaffTimeTable.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
            // Reloads the date currently in the title, not today, and does nothing when the
            // connectivity check fails.
            case R.id.actionRefresh:
                CheckForSDCard objConn = new CheckForSDCard();
                if (objConn.isConnectingToInternet(getApplicationContext()))
                {
                    new GetClassTimetable().execute(staff_id, currentDate);
                }
                break;
        }
        // Both handled items still fall through to the default handling, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs with params[0] as the staff id and params[1] as the date; its result is the raw
     * response body or the marker "404".
     */
    class GetClassTimetable extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // Non-cancelable, so the user waits until onPostExecute dismisses it; each branch
            // there dismisses it.
            pd = new ProgressDialog(StaffTimeTableNew.this);
            pd.setMessage("Please wait fetching time table...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // Any exception is reported as "404", the same as a failed probe.
            String responseString = "";
            BufferedReader reader = null;
            try
            {
                // A first connection is opened only to read the Server response header as a probe
                // before the real request.
                URL url2 = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_getStaffTimeTableByDate" + "?");
                // A missing Server header is reported as "404" (no connectivity)
                String server = url2.openConnection().getHeaderField("Server");
                if (server == null || server == "")
                {
                    responseString = "404";
                }
                else
                {
                    // A second, separate connection carries the actual request, since the probe
                    // connection is not reused.
                    URL url = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_getStaffTimeTableByDate" + "?");
                    URLConnection conn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter objStreamWriter = new OutputStreamWriter(conn.getOutputStream());
                    // Sent as a form-style request body with the values joined as they stand, in
                    // the order staff id, date, school code.
                    objStreamWriter.write("staff_id=" + params[0] + "&date=" + params[1] + "&schoolcode=" + schoolcode);
                    objStreamWriter.flush();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined with no separator; this is harmless for JSON, where line
                    // breaks are not significant.
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line);
                    }
                    reader.close();
                    responseString = sb.toString();
                }
            }
            catch (Exception e)
            {
                responseString = "404";
            }
            finally
            {
                try
                {

                    reader.close();
                }
                catch (Exception ex)
                {
                }
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
                // The marker covers both a failed probe and any exception during the request, so
                // both show the same connection message.
                if (result.equals("404"))
                {
                    pd.dismiss();
                    // The title already shows the requested date, so no other date's periods stay
                    // under it.
                    recyclerView.setAdapter(null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(StaffTimeTableNew.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                else
                {
                    if (result.length() > 0)
                    {
                        // The old periods and the local table are cleared before parsing, so a
                        // date with no classes does not keep the previous date's rows.
                        dataModels.clear();
                        try
                        {
                            sql.execSQL("delete from TableTimetableMasterNewUpdate");
                            // Moves the AUTOINCREMENT counter to the highest ID still in the
                            // table; the empty catch lets a missing table or sequence row pass
                            // without stopping the refill.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM TableTimetableMasterNewUpdate) WHERE name='TableTimetableMasterNewUpdate'");
                        } catch (Exception e)
                        {

                        }
                        // A body that is not a JSON array throws here and lands in the outer
                        // catch, which only dismisses the dialog.
                        JSONArray arr = new JSONArray(result);
                        for (int y = 0; y < arr.length(); y++)
                        {
                            JSONObject obj = arr.getJSONObject(y);
                            try
                            {
                                // The numeric period gets a P prefix, so period_no 3 is stored and
                                // shown as "P3".
                                String period_no = "P" + String.valueOf(obj.getInt("period_no"));
                                sql.execSQL("insert into TableTimetableMasterNewUpdate(Name,URL,PeriodNo,PeriodTime) values(?,?,?,?)",
                                        new Object[]{obj.getString("Name"), obj.getString("Activity_URL"), period_no, obj.getString("Period_Time")});
                                // Each model also carries the date, staff id and school code, so
                                // the adapter has what it needs per row; an object missing any
                                // field is skipped alone by the empty catch.
                                dataModels.add(new TimeTableModel(obj.getString("Name"), period_no, obj.getString("Activity_URL"), obj.getString("Period_Time"), currentDate, staff_id, schoolcode));
                            } catch (Exception e)
                            {

                            }
                        }
                        pd.dismiss();
                        // Reached with an empty array or when every object failed to parse; either
                        // case offers a jump to EditStaffTimeTable.
                        if (dataModels.size() == 0)
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(StaffTimeTableNew.this, AlertDialog.THEME_HOLO_LIGHT);
                            builder.setMessage("Today you have no classes. Do you want to add new class?");
                            builder.setCancelable(false);
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    Intent intent = new Intent(getApplicationContext(), EditStaffTimeTable.class);
                                    startActivity(intent);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                            // Detaching the adapter removes the previous date's rows from the
                            // screen.
                            recyclerView.setAdapter(null);
                            populateList();
                        }
                        else
                        {
                            TimeTableAdapter adapter = new TimeTableAdapter(StaffTimeTableNew.this, dataModels);
                            // A new adapter is made over the same list each time rather than
                            // notifying the old one.
                            recyclerView.setAdapter(adapter);
                            populateList();
                        }
                    }
                    else
                    {
                        // An empty body changes nothing on screen: the list, table and previous
                        // periods stay as they were.
                        pd.dismiss();
                    }
                }
            }
            catch (Exception ex)
            {
                // Any failure while handling the result only closes the progress dialog, so the
                // screen is not left blocked.
                pd.dismiss();
            }
        }
    }
}
