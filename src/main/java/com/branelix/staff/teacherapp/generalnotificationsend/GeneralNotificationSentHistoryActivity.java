/*
 * Shows the messages the logged-in staff member has sent. onCreate reads the staff id and school
 * code from the local registration table, checks connectivity and starts getHistoryDetails. That
 * task posts both values to the server, replaces the local history table with the returned JSON
 * rows, then reads the distinct rows back into historyList and binds them to a HistoryAdapter in a
 * one-column grid. A failed fetch shows a connection dialog. An empty table shows a "No History."
 * dialog that leads back to the send menu.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.HistoryAdapter;
import com.branelix.staff.teacherapp.model.HistoryModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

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

public class GeneralNotificationSentHistoryActivity extends AppCompatActivity {

    Toolbar mTopToolbar;
    RecyclerView recyclerView;
    RecyclerView.Adapter madapter;
    /**
     * Filled from the first registration row in onCreate; staff_id stays null if the table is
     * empty or the query throws.
     */
    String staff_id, staff_name;
    /**
     * Opened once in onCreate and used again later by the task's onPostExecute; if opening throws
     * it stays null, and each later query falls into its empty catch.
     */
    SQLiteDatabase sql;
    /**
     * Filled only by onPostExecute and never cleared within one activity instance.
     */
    ArrayList<HistoryModel> historyList = new ArrayList<>();
    /**
     * Starts empty so the request body can still be built when no registration row exists.
     */
    String schoolcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_main);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB",
                    android.content.Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Sent History");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // The overflow icon is tinted only from API 21, where Drawable.setTint is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable drawable = mTopToolbar.getOverflowIcon();
            drawable.setTint(getResources().getColor(R.color.google_white));
        }

        // Toolbar navigation closes this screen and opens the send menu; the zero transitions
        // around both calls suppress the switch animation.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });
        try {
            // Only the first row is read; extra rows are ignored.
            Cursor c = sql
                    .rawQuery(
                            "SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",
                            null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }


        try {
            CheckForSDCard isNetwork = new CheckForSDCard();
            boolean net = isNetwork.isConnectingToInternet(getApplicationContext());
            // doInBackground takes the staff id from params[0] but reads schoolcode from the
            // field, not from params[1].
            String[] params = {staff_id, schoolcode};
            // When offline, only the dialog is shown; no fetch runs and the list stays empty.
            if (net == true) {
                new getHistoryDetails().execute(params);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        GeneralNotificationSentHistoryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("Please check your internet connection");
                builder.setCancelable(false);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Called after the adapter is set; a GridLayoutManager with span 1 lays items out as a single
     * vertical column.
     */
    public void populateList() {


        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1);

        recyclerView.setLayoutManager(mLayoutManager);
        // Tells RecyclerView that item changes never resize the view itself, which saves layout
        // passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Unlike the other exits, this path plays the slide-right animation pair.
        overridePendingTransition(R.animator.trans_right_in,
                R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both close this screen and open the send menu, and the key is still passed
        // on to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
            overridePendingTransition(0, 0);
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
            overridePendingTransition(0, 0);
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mnuInflater = getMenuInflater();
        mnuInflater.inflate(R.menu.fragmentmenu, menu);
        // Needs fragmentmenu to have at least two items; only the icon of the second one is tinted
        // white.
        MenuItem homeItem = menu.getItem(1);
        Drawable drawable = homeItem.getIcon();
        if (drawable != null) {
            // If we don't mutate the drawable, then all drawable's with this id will have a color
            // filter applied to it.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {


            case R.id.actionRefresh:
                // Refresh restarts the activity, which runs onCreate and the fetch again with a
                // fresh historyList.
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationSentHistoryActivity.class));
                overridePendingTransition(0, 0);
                break;

            // Home goes to the main MenuActivity rather than to the send menu.
            case R.id.btnhome:
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
                break;
            default:
                break;

        }
        // Each handled item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * onPreExecute blocks the screen with a non-cancelable progress dialog. doInBackground returns
     * the raw response body or the "404" marker. onPostExecute, on the UI thread, must dismiss
     * that dialog on every path.
     */
    class getHistoryDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GeneralNotificationSentHistoryActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {


            // The method name, including its trailing "?", is appended to the base address; the
            // parameters go in the POST body.
            final String METHOD_NAME = "Mobile_Staff_Get_History?";
            String historyUrl = "https://www.schoolportal.example/StaffMobile/" + METHOD_NAME;
            String result = "";
            BufferedReader reader = null;
            try {
                URL url = new URL(historyUrl);
                // This first connection is used only to read the Server header; when the header is
                // missing, the request is never sent and the result is the "404" marker.
                String st = url.openConnection().getHeaderField("Server");
                if (st == null) {
                    st = "";
                    result = "404";
                } else if (st == "") {
                    result = "404";
                } else {
                    // A second connection carries the real request; setDoOutput(true) makes an
                    // HTTP connection send a POST.
                    URLConnection conn = new URL(historyUrl).openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // With staff id "17" and school code "SC1", the body is
                    // "staff_id=17&schoolcode=SC1".
                    wr.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode);
                    wr.flush();
                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    reader.close();
                    result = sb.toString();
                    // Returning here still runs the finally block below.
                    return result;

                }
            } catch (Exception ex) {
                result = "404";
            } finally {
                try {
                    reader.close();
                } catch (Exception ex) {
                }
            }
            // Any exception gives the "404" marker, which onPostExecute shows as a connection
            // error.
            return result;
        }

        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                // Only the exact string "404" counts as a connection failure, whether it comes
                // from the marker or from the server.
                if (response.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            GeneralNotificationSentHistoryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else if (response.length() > 0) {
                    try {
                        sql.execSQL("delete from TableHistoryMasterNew");
                        // After the delete, MAX(ID) finds no row, so this sets the table's
                        // sequence counter from an empty result.
                        String updateQuery = "UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM TableHistoryMasterNew) WHERE name='TableHistoryMasterNew'";
                        sql.execSQL(updateQuery);
                    } catch (Exception e) {
                    }
                    // If the body is not a JSON array, this throws to the outer catch, which only
                    // dismisses the dialog, and the table has already been emptied.
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        // Each row has its own try, so a row with a missing field or a bad time is
                        // skipped and the rest are still stored.
                        try {
                            // "/Date(1500000000000)/" becomes 1500000000000 milliseconds since the
                            // epoch; any extra text, such as a zone offset, makes parseLong throw
                            // and the row is skipped.
                            long receivedMillis = Long.parseLong(json.getString("ReceivedTime").replace("/Date(", "").replace(")/", ""));//its need to be in milisecond
                            Date receivedDate = new Date(receivedMillis);
                            // The time is formatted in 12-hour form with an AM/PM marker, using
                            // the device's default time zone and locale.
                            String msgDate = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(receivedDate);
                            // Values are bound as arguments rather than joined into the SQL;
                            // DownloadUrl is stored but is not read back below.
                            sql.execSQL("insert into TableHistoryMasterNew(MsgType,MsgDate,MsgTo,DownloadUrl,Description) values(?,?,?,?,?)",
                                    new Object[]{
                                            json.getString("MsgType"),
                                            msgDate,
                                            json.getString("ClassName"),
                                            json.getString("DownloadUrl"),
                                            json.getString("Description")});
                        } catch (Exception e) {
                        }
                    }
                    try {
                        // DISTINCT runs over the four shown columns, so rows that differ only in
                        // DownloadUrl appear once.
                        String sqlQquery = "SELECT distinct MsgType,MsgDate,MsgTo,Description FROM TableHistoryMasterNew";
                        Cursor cursor = sql.rawQuery(sqlQquery, null);
                        if (cursor.moveToFirst()) {
                            do {
                                historyList.add(new HistoryModel(cursor.getString(0),
                                        cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        // The adapter is created only when there are rows.
                        if (historyList.size() > 0) {
                            madapter = new HistoryAdapter(GeneralNotificationSentHistoryActivity.this, historyList);
                            recyclerView.setAdapter(madapter);
                            populateList();
                            madapter.notifyDataSetChanged();
                        } else {
                            // This dialog can be dismissed with Back, which leaves the empty
                            // screen open; only OK returns to the send menu.
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    GeneralNotificationSentHistoryActivity.this);
                            builder.setTitle(GeneralNotificationSentHistoryActivity.this.getString(R.string.app_name));
                            builder.setMessage("No History.");
                            builder.setCancelable(true);

                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                                    overridePendingTransition(0, 0);
                                }
                            });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    } catch (Exception e) {
                    }

                    // The inner catch means this dismiss runs even when reading the table fails.
                    pd.dismiss();
                } else {
                    // An empty body dismisses the progress dialog and shows nothing else.
                    pd.dismiss();
                }

            } catch (Exception ex) {
                // Any failure above, including a JSON parse error, ends here with only the
                // progress dialog closed.
                pd.dismiss();
            }


        }
    }

}
