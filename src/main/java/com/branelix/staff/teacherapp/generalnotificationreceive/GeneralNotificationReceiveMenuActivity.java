/*
 * Shows the media notifications received by the signed-in staff member, grouped by creation date,
 * in a RecyclerView. onCreate reads the staff id and school code from the local registration table
 * and, when online, starts getMediaDetails. That task posts both values to the server, replaces
 * the DownloadMediaFiles rows with the returned JSON array, joins the stored RefIds with "~" and
 * hands them to updateFlag. updateFlag posts those ids, then ignores the reply and builds per-date
 * counts of each media type from the local table for CardViewDataAdapterFour. Both tasks share the
 * sql handle and the staff_id and schoolcode fields, so onCreate must set those before either task
 * runs.
 */
package com.branelix.staff.teacherapp.generalnotificationreceive;

import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.CardViewDataAdapterFour;
import com.branelix.staff.teacherapp.model.CircularDates;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralNotificationReceiveMenuActivity extends AppCompatActivity {
    SQLiteDatabase sql;
    /**
     * staff_id stays null and schoolcode stays empty when no registration row exists; the tasks
     * then send those values unchanged.
     */
    String staff_id, staff_name,schoolcode = "";
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Backing list for the adapter, filled only inside updateFlag.onPostExecute.
     */
    private List<CircularDates> datesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_menu);

        try {
            // Window tweaks are optional, so a failure here is ignored and layout setup continues.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {

        }
        try {
            // If opening the private database fails, sql stays null and the next block throws into
            // its catch, so no sync starts.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception ex) {

        }
        try {
            // Only the first registration row is read; column 1 supplies the staff id and column 2
            // the school code.
            Cursor cursor = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst()) {
                staff_id = cursor.getString(1);
                schoolcode = cursor.getString(2);


            }
            cursor.close();
            // Without a connection no task runs, and the list, which only the tasks fill, stays
            // empty.
            if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                // The tasks read these as strings[0] and strings[1].
                new getMediaDetails().execute(staff_id,schoolcode);
            }
        } catch (Exception e) {

        }

        // The view lookup can follow the task start because onPostExecute runs on the main thread
        // only after onCreate has returned, so mRecyclerView is set by then.
        mRecyclerView = (RecyclerView) findViewById(R.id.datesList_rvDateList);
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("General Notification");
        // -1 is the ARGB int with every bit set, which is opaque white.
        mTopToolbar.setTitleTextColor(-1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawable.setTint exists only from API 21, hence the version guard.
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        // The toolbar's up arrow finishes this screen and opens MenuActivity, with both
        // transitions suppressed by the zero animations.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or home finishes this screen and opens MenuActivity; the event is still passed to
        // the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The slide-right animation applies only when the system back path reaches this method.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);

    }

    /**
     * Inflates fragmentmenu and tints the icon of the item at index 1, so the menu must hold at
     * least two items or getItem(1) throws; returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // tint the second menu item's icon white
        Drawable drawable = menu.getItem(1).getIcon();

        // mutate gives this icon its own state, so the white filter does not spread to other users
        // of the same drawable resource.
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Refresh restarts this activity, which reruns onCreate and the whole download and count
        // cycle.
        if (id == R.id.actionRefresh) {

            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationReceiveMenuActivity.class));
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }

        // Both handled ids still fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the "~"-joined RefIds as log_id together with the activity's schoolcode and staff_id,
     * then rebuilds the date list from the local table whatever the server returned.
     */
    class updateFlag extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            BufferedReader reader = null;
            String data = "404";
            try {
                String NameURL = "https://www.staffportal.example/StaffMobile/Mobile_Staff_updateVideoMediaFiles?";
                // A separate connection is opened only to read the Server header as a reachability
                // check; a missing header returns "404" before anything is posted.
                String result_FromURL = new URL(NameURL).openConnection().getHeaderField("Server");
                if (result_FromURL == null || result_FromURL == "") {
                    return data;
                }
                URL url = new URL(NameURL);
                URLConnection conn = url.openConnection();
                // Connect and read give up after 15 and 30 seconds.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Enabling output makes the connection send the written form body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // For strings[0] "12~15~" the body is
                // log_id=12~15~&schoolcode=<code>&staff_id=<id>.
                wr.write("log_id=" + strings[0] +
                        "&schoolcode=" + schoolcode +
                        "&staff_id=" + staff_id);
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Response lines are concatenated with no separator, so line breaks in the reply
                // are lost.
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                reader.close();
                data = sb.toString();
            } catch (Exception ex) {
                // On any failure the result becomes the exception message, which can be null.
                data = ex.getMessage();
            } finally {
                try {
                    // If the failure came before the reader was created, reader is null and the
                    // resulting exception is swallowed here.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // Clearing first keeps a rebuild from appending duplicate dates to an earlier
                // list.
                datesList.clear();
                // One row per distinct CreatedDate, newest first by the column's stored ordering.
                Cursor cr = sql.rawQuery("SELECT CreatedDate FROM DownloadMediaFiles group by CreatedDate order by CreatedDate desc", null);
                // With no stored media, a dialog offers a way back to the menu, and a single
                // placeholder card is still bound so the list is not blank.
                if (cr.getCount() == 0) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(GeneralNotificationReceiveMenuActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setMessage("No Records.");
                    adb.setCancelable(false);
                    adb.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                                    overridePendingTransition(0, 0);
                                }
                            });
                    adb.show();
                    // All twelve fields are "0" for the placeholder row.
                    CircularDates dates = new CircularDates("0", "0", "0", "0", "0", "0", "0", "0", "0","0","0","0");
                    datesList.add(dates);
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(GeneralNotificationReceiveMenuActivity.this));
                    mAdapter = new CardViewDataAdapterFour(datesList, GeneralNotificationReceiveMenuActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                    // Returning here skips the normal binding at the end of the method.
                    return;
                }

                // a failure while reading rows still shows the rows read so far
                try {
                    if (cr.moveToFirst()) {
                        do {
                            String date = cr.getString(0).toString();
                            // Types with no rows for this date keep the default "0".
                            String audio = "0";
                            String message = "0";
                            String image = "0";
                            String pdf = "0";
                            String video = "0";
                            String typeofmedia = "";
                            // Counts each TypeOfMedia for this date, matched case-insensitively;
                            // for rows ("Image",3) and ("pdf",1), image becomes "3", pdf "1" and
                            // the rest stay "0".
                            Cursor cr1 = sql.rawQuery("SELECT TypeOfMedia,Count(*) FROM DownloadMediaFiles where CreatedDate=? group by TypeOfMedia", new String[]{date});
                            if (cr1.moveToFirst()) {
                                do {
                                    typeofmedia = cr1.getString(0).toString();
                                    if (typeofmedia.toLowerCase().equals("image")) {
                                        image = cr1.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("msg") || typeofmedia.toLowerCase().equals("message")) {
                                        message = cr1.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("audio")) {
                                        audio = cr1.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("pdf")) {
                                        pdf = cr1.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("video") || typeofmedia.toLowerCase().equals("youtube")) {
                                        video = cr1.getString(1).toString();
                                    }
                                }
                                while (cr1.moveToNext());
                            }
                            cr1.close();
                            String audioNew = "0";
                            String messageNew = "0";
                            String imageNew = "0";
                            String pdfNew = "0";
                            String videoNew = "0";
                            // Same grouping limited to rows with flag=0, giving each type's count
                            // of entries still marked new.
                            Cursor cr2 = sql.rawQuery("SELECT TypeOfMedia,Count(*) FROM DownloadMediaFiles where CreatedDate=? and flag=0 group by TypeOfMedia", new String[]{date});
                            if (cr2.moveToFirst()) {
                                do {
                                    typeofmedia = cr2.getString(0).toString();
                                    if (typeofmedia.toLowerCase().equals("image")) {
                                        imageNew = cr2.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("msg") || typeofmedia.toLowerCase().equals("message")) {
                                        messageNew = cr2.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("audio")) {
                                        audioNew = cr2.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("pdf")) {
                                        pdfNew = cr2.getString(1).toString();
                                    } else if (typeofmedia.toLowerCase().equals("video") || typeofmedia.toLowerCase().equals("youtube")) {
                                        videoNew = cr2.getString(1).toString();
                                    }
                                }
                                while (cr2.moveToNext());
                            }
                            cr2.close();
                            // Arguments are the date, an empty string, then total and flag=0
                            // counts in pairs for audio, message, image, pdf and video.
                            CircularDates dates = new CircularDates(date, "", audio, audioNew, message, messageNew, image, imageNew, pdf, pdfNew,video,videoNew);
                            datesList.add(dates);
                        }
                        while (cr.moveToNext());
                        cr.close();
                    }
                } catch (Exception ex) {

                }
            } catch (Exception ex) {
                // A failure outside the row loop, such as a null database handle, returns without
                // binding any list.
                return;
            }
            try {
                // Binds the rows collected so far, even when the inner loop stopped early.
                mRecyclerView.setHasFixedSize(true);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(GeneralNotificationReceiveMenuActivity.this));
                mAdapter = new CardViewDataAdapterFour(datesList, GeneralNotificationReceiveMenuActivity.this);
                mRecyclerView.setAdapter(mAdapter);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Runs first in the sync: posts staff id and school code, stores the returned media rows
     * locally, then starts updateFlag with their RefIds.
     */
    class getMediaDetails extends AsyncTask<String, String, String> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so both must run on the same
         * instance.
         */
        ProgressDialog pd;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            pd.setMessage(values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GeneralNotificationReceiveMenuActivity.this);
            pd.setMessage("Please wait Sync...");
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            BufferedReader reader = null;
            String data = "404";
            try {
                String NameURL = "https://www.staffportal.example/StaffMobile/Mobile_Staff_getVoiceMediaFiles?";
                // Same Server-header reachability check as in updateFlag; failure yields "404".
                String result_FromURL = new URL(NameURL).openConnection().getHeaderField("Server");
                if (result_FromURL == null || result_FromURL == "") {
                    return data;
                }
                URL url = new URL(NameURL);
                URLConnection conn = url.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Body is staff_id=<id>&schoolcode=<code>, taken from the execute arguments rather
                // than the fields.
                wr.write("staff_id=" + strings[0] + "&schoolcode=" + strings[1]);
                wr.flush();
                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                reader.close();
                data = sb.toString();
            } catch (Exception ex) {
                data = ex.getMessage();
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // "404" means the reachability check failed; a null result makes equals throw,
                // which the catch absorbs before the later block dismisses the dialog.
                if (s.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder adb = new AlertDialog.Builder(GeneralNotificationReceiveMenuActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setMessage("Please check your internet connection");
                    adb.setCancelable(false);
                    adb.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    adb.show();

                } else {
                    // A reply that is not a JSON array throws here, leaving the stored rows
                    // untouched, and the later block works from them.
                    JSONArray jsonarray = new JSONArray(s);
                    if (jsonarray.length() > 0) {
                        try {
                            // Old rows are deleted only when the reply holds at least one item, so
                            // an empty array keeps the previous data.
                            sql.execSQL("delete from DownloadMediaFiles");
                            // Sets the AUTOINCREMENT counter from MAX(ID) of the table after the
                            // delete.
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM DownloadMediaFiles) WHERE name='DownloadMediaFiles'");
                        } catch (Exception ex) {

                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonactual = jsonarray.getJSONObject(i);
                            try {
                                // Each new row starts with Flag 0, which the flag=0 counts in
                                // updateFlag report as new, and is stamped with this staff id; a
                                // row missing a key is skipped alone.
                                sql.execSQL("insert into DownloadMediaFiles(RefId,FileName,Description,DownloadURL,TypeOfMedia, CreatedDate, Flag, staff_id) " +
                                        "values(?,?,?,?,?,?,0,?)", new Object[]{jsonactual.getInt("Id"), jsonactual.getString("FileName"), jsonactual.getString("Description"), jsonactual.getString("DownloadURL"), jsonactual.getString("TypeOfMedia"), jsonactual.getString("CreatedDate"), staff_id});
                            } catch (Exception ex) {

                            }
                        }
                    }
                    pd.dismiss();
                }
            } catch (Exception ex) {

            }
            try {
                // Dismissing again covers the paths where the first block threw before its own
                // dismiss.
                pd.dismiss();
                String refids = "";
                // Limits the ids to rows stamped with the current staff id.
                String strquery = "SELECT RefId FROM DownloadMediaFiles where staff_id=" + staff_id;
                Cursor cr = sql.rawQuery(strquery, null);
                if (cr.moveToFirst()) {
                    do {
                        // For RefIds 12 and 15 this builds "12~15~", with a trailing separator.
                        refids = refids + String.valueOf(cr.getInt(0)) + "~";
                    }
                    while (cr.moveToNext());
                    cr.close();
                }
                // Any stored id hands off to updateFlag, which builds the list; with none, a
                // dialog sends the user back to MenuActivity.
                if (refids.length() > 0) {
                    new updateFlag().execute(refids);
                } else {
                    AlertDialog.Builder adb = new AlertDialog.Builder(GeneralNotificationReceiveMenuActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    adb.setMessage("No Records.");
                    adb.setCancelable(false);
                    adb.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                                    overridePendingTransition(0, 0);
                                }
                            });
                    adb.show();
                }
            } catch (Exception ex) {

            }
        }
    }
}
