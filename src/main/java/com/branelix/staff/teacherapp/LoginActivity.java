/*
 * Takes a school code and staff id and posts them to the login endpoint through StaffLogin. The
 * server replies with a JSON object. On status "1", both local tables are emptied and refilled:
 * one registration row with twelve fields, plus one class-teacher row per entry in "classes". Any
 * other status shows the server's message. Malformed or empty answers show "Please try again!!".
 * The screen is replaced by MainActivity only after the inserts succeed.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the teacher: school code and staff id are checked by the server, whose answer fills
 * Registration_Details_New and Class_Teacher_Details. Then MainActivity opens.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Same "HiFiStaffDB" database the other screens read their identity from. It stays null if
     * opening fails, and the inserts then fail into the catch.
     */
    SQLiteDatabase sql;
    EditText edtSchoolCode, edtStaffId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Login");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        edtSchoolCode = (EditText) findViewById(R.id.edtSchoolCode);
        edtStaffId = (EditText) findViewById(R.id.edtStaffId);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(v -> {
            String code = edtSchoolCode.getText().toString().trim();
            String id = edtStaffId.getText().toString().trim();
            // Both fields must be non-empty after trimming before any network check is made.
            if (code.length() == 0 || id.length() == 0) {
                Toast.makeText(LoginActivity.this, "School Code and Staff Id should not be empty", Toast.LENGTH_LONG).show();
            } else if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                // Parameter order matters: index 0 is the school code and index 1 the staff id, as
                // doInBackground reads them.
                new StaffLogin().execute(code, id);
            } else {
                Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * params: school code, staff id. Returns "404" when the probe gets no Server header, "" on a
     * failure, else the response body.
     */
    class StaffLogin extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(LoginActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            BufferedReader rd = null;
            try {
                String url = "https://www.school-portal.example/StaffMobile/Mobile_Staff_Login?";
                // The probe uses its own connection. No Server header means "404" is returned
                // without posting the credentials.
                String server = new URL(url).openConnection().getHeaderField("Server");
                if (server == null || server.isEmpty()) {
                    return "404";
                }
                URLConnection con = new URL(url).openConnection();
                // Connect waits 15 s and read waits 30 s. Failures leave result "", which later
                // fails JSON parsing.
                con.setConnectTimeout(15000);
                con.setReadTimeout(30000);
                con.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
                // The form body uses the keys schoolcode and staff_id.
                wr.write("schoolcode=" + params[0] + "&staff_id=" + params[1]);
                wr.flush();
                rd = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
            } catch (Exception ex) {
            } finally {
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
            // The dialog is dismissed before any outcome so it never blocks the alert or toast.
            pd.dismiss();
            try {
                if (result.equals("404")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
                    builder.show();
                    return;
                }
                // An empty result from a failed request throws here and ends in the "Please try
                // again!!" toast.
                JSONObject o = new JSONObject(result);
                // Any status other than the string "1" shows the server's message and leaves the
                // stored tables untouched.
                if (!o.getString("status").equals("1")) {
                    Toast.makeText(LoginActivity.this, o.getString("message"), Toast.LENGTH_LONG).show();
                    return;
                }
                // Both tables are emptied first so they hold only this login, and other screens
                // reading the first row find this staff member. A missing key in the inserts below
                // throws after these deletes have run.
                sql.execSQL("delete from Registration_Details_New");
                sql.execSQL("delete from Class_Teacher_Details");
                // The twelve values are bound in column order. getString throws on an absent key,
                // sending control to the catch.
                sql.execSQL("insert into Registration_Details_New(Name,StaffId,Schoolname,Schoolcode,Schoollogourl,MainPageUrl,ContactPerson,ContactMobile,ContactPhone,ContactEmail,ContactAddress,WebsiteUrl) values(?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{o.getString("staffname"), o.getString("staffid"), o.getString("schoolname"), o.getString("schoolcode"),
                                o.getString("schoollogourl"), o.getString("mainpageurl"), o.getString("contactperson"), o.getString("contactmobile"),
                                o.getString("contactphone"), o.getString("contactemail"), o.getString("contactaddress"), o.getString("websiteurl")});
                // Each class entry becomes one row. An empty array leaves Class_Teacher_Details
                // empty, but login still succeeds.
                JSONArray classes = o.getJSONArray("classes");
                for (int i = 0; i < classes.length(); i++) {
                    JSONObject c = classes.getJSONObject(i);
                    // class_id and section_id are stored as integers read with getInt.
                    sql.execSQL("insert into Class_Teacher_Details(class_name,section,class_id,section_id) values(?,?,?,?)",
                            new Object[]{c.getString("class_name"), c.getString("section"), c.getInt("class_id"), c.getInt("section_id")});
                }
                finish();
                overridePendingTransition(0, 0);
                // MainActivity starts only after every insert succeeds. Any exception above leaves
                // the user on this screen.
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(0, 0);
            } catch (Exception ex) {
                Toast.makeText(LoginActivity.this, "Please try again!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
