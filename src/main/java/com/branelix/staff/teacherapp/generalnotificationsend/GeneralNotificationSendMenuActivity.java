/*
 * Serves as the hub for sending general notifications, showing six menu entries in a single-column
 * list. When a network connection is reported, it also refreshes the local
 * Special_Class_Subject_Details table from the server in the background. Staff id and school code
 * are read from the local registration table first, since the fetch sends them in its POST body.
 * getClassSubjectDetails shows a blocking progress dialog, posts the request, and in onPostExecute
 * either replaces the table's rows with the returned JSON array or shows a connection message.
 * Back navigation, by the back image or by key, leads to MenuActivity.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.VoiceMenuAdapter;
import com.branelix.staff.teacherapp.model.MenuModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeneralNotificationSendMenuActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<MenuModel> modelvalue;
    SQLiteDatabase sql;
    /**
     * Only schoolcode has a default; staff_id stays null if no registration row exists, and the
     * request body then carries the text "null".
     */
    String staff_name, staff_id, schoolcode = "";
    ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice);
        try{
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception e){}
        try{
            Cursor c=sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        }catch (Exception e){}

        // CHECK INTERNET AND FETCH CLASS SUBJECT DETAILS
        try{
            CheckForSDCard cd = new CheckForSDCard();
            Boolean netAvailable = cd.isConnectingToInternet(getApplicationContext());
            // The fetch starts only when CheckForSDCard reports a connection; otherwise the table
            // keeps whatever rows it already holds.
            if(netAvailable.equals(true)) {
                new getClassSubjectDetails().execute(staff_id, schoolcode);
            }
        }catch (Exception e){}

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        back = findViewById(R.id.back);
        modelvalue = new ArrayList<>();
        // The adapter is bound to an empty list at this point; the six entries are added at the
        // end of onCreate.
        RecyclerView.Adapter mAdapter = new VoiceMenuAdapter(this,modelvalue);
        recyclerView.setAdapter(mAdapter);
        populateList();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(GeneralNotificationSendMenuActivity.this, MenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });
        MenuModel[] MyListData = new MenuModel[]{
                new MenuModel("Text Message", "ic_msgng", "text"),
                new MenuModel("Video Message", "ic_video_black", "video"),
                new MenuModel("Voice Call", "ic_audio", "audio"),
                new MenuModel("Send Images", "ic_image", "image"),
                new MenuModel("Send PDF", "ic_pdf", "pdf"),
                new MenuModel("Sent History", "ic_chat", "chat"),
        };
        // The entries are added after the adapter was attached, so the following
        // notifyDataSetChanged call is what makes them appear.
        modelvalue.addAll(Arrays.asList(MyListData));
        mAdapter.notifyDataSetChanged();
    }

    public void populateList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Back and Home finish this screen and open MenuActivity; because true is returned for every
     * key code, no key event reaches the superclass handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return true;
    }

    // CLASS SUBJECT DETAILS ASYNC TASK
    class getClassSubjectDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it, which every branch there does.
            pd = new ProgressDialog(GeneralNotificationSendMenuActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String line;
            String result="";
            URL url;
            URLConnection urlConn =null;
            BufferedReader rd =null;
            OutputStreamWriter wr;
            try {
                url = new URL("https://www.schoolportal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                // A separate first connection is opened only to read the Server header; when that
                // header is absent the request is skipped and "404" is returned as a sentinel for
                // onPostExecute.
                String headerFeilds=new URL("https://www.schoolportal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?").openConnection().getHeaderField("Server");
                if(headerFeilds==null||headerFeilds==""){
                    result = "404";
                }
                else {
                    urlConn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    urlConn.setConnectTimeout(15000);
                    urlConn.setReadTimeout(30000);
                    // The POST body carries the staff id passed as the first argument together
                    // with the schoolcode field; the second argument is not read.
                    urlConn.setDoOutput(true);
                    wr = new OutputStreamWriter(urlConn.getOutputStream());
                    wr.write("staff_id=" + args[0] +"&schoolcode="+schoolcode);
                    wr.flush();

                    rd = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line breaks, so a multi-line response is joined into one
                    // string before JSON parsing.
                    while ((line = rd.readLine()) != null) {
                        sb.append(line);
                    }
                    rd.close();
                    result = sb.toString();
                }
            } catch (Exception e) {
            }finally {
                // rd is still null when the request was skipped or failed before reading; the
                // close then throws and the exception is swallowed.
                try {
                    rd.close();
                } catch (Exception e) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The sentinel produces a dismissible connection message and leaves the table
                // untouched.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationSendMenuActivity.this, AlertDialog.THEME_HOLO_DARK);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (result.length() > 0) {
                    // The response is parsed before the table is cleared, so a body that is not a
                    // JSON array leaves the stored rows in place.
                    JSONArray jArray = new JSONArray(result);
                    try {
                        sql.execSQL("delete from Special_Class_Subject_Details");
                        // Sets the table's autoincrement counter to its highest ID; because this
                        // runs right after the delete, the subquery finds no rows.
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                    } catch (Exception e) {
                    }
                    // Maps Class_Id, Class_Name, Section_Id, Section, Subject_Id and Subject_Name
                    // to the columns in that order. A failed insert skips only that row, while an
                    // element that is not an object drops to the outer catch, which only dismisses
                    // the dialog.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        try {
                            sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) values(?,?,?,?,?,?)", new Object[]{jsonObject.getInt("Class_Id"), jsonObject.getString("Class_Name"), jsonObject.getInt("Section_Id"), jsonObject.getString("Section"), jsonObject.getInt("Subject_Id"), jsonObject.getString("Subject_Name")});
                        } catch (Exception e) {}
                    }
                    pd.dismiss();
                } else {
                    // An empty result, which is what doInBackground returns after an exception,
                    // simply closes the dialog.
                    pd.dismiss();
                }
            } catch (Exception e) {
                pd.dismiss();
            }
        }
    }
}
