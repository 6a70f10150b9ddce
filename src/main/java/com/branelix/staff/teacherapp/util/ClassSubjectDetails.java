/*
 * Refreshes the local table of the teacher's class, section and subject rows from the server, then
 * hands control back to the screen. doInBackground probes the endpoint and posts the staff id with
 * the school code. onPostExecute parses the reply as a JSON array and replaces the table's rows.
 * loadClasses runs at the end whatever happened, so the screen always reads whatever the table now
 * holds.
 */
package com.branelix.staff.teacherapp.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * The teacher's classes, as MarksActivity loads them: Mobile_Staff_SpecialClass_Subjects replaces
 * Special_Class_Subject_Details, then the screen's loader reads the table (also when the call fails).
 * param: staff_id.
 */
public class ClassSubjectDetails extends AsyncTask<String, String, String> {
    private final Context context;
    private final SQLiteDatabase sql;
    private final String schoolcode;
    /**
     * Runs on the UI thread as the last step of onPostExecute, after the table is refreshed or
     * left unchanged.
     */
    private final Runnable loadClasses;
    private ProgressDialog pd;

    public ClassSubjectDetails(Context context, SQLiteDatabase sql, String schoolcode, Runnable loadClasses) {
        this.context = context;
        this.sql = sql;
        this.schoolcode = schoolcode;
        this.loadClasses = loadClasses;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(context);
        pd.setMessage("Please wait loading...");
        pd.setCancelable(false);
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        BufferedReader br = null;
        // Stays "" when the request throws, and onPostExecute then skips the table update.
        String sResponse = "";
        try {
            String link = "https://staff-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?";
            String headerField = new URL(link).openConnection().getHeaderField("Server");
            // A null header makes the task return "404" without posting.
            if (headerField == null || headerField == "") {
                sResponse = "404";
            } else {
                URLConnection conn = new URL(link).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // The only body fields are params[0] as staff_id and the school code.
                wr.write("staff_id=" + params[0] + "&schoolcode=" + schoolcode);
                wr.flush();
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                sResponse = sb.toString();
            }
        } catch (Exception ex) {
        } finally {
            try {
                // br is null when the failure happened before it was made. The surrounding catch
                // swallows that exception.
                br.close();
            } catch (Exception ex) {
            }
        }
        return sResponse;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // On "404" the alert shows and loadClasses still runs, so the screen falls back to the
        // stored rows.
        if (s.equals("404")) {
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage("Please check your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("Close", (dialog, which) -> dialog.cancel())
                    .show();
        } else if (s.length() > 0) {
            try {
                // Parsing happens before the delete. A reply that is not a JSON array throws here,
                // so the old rows are kept.
                JSONArray jsonArray = new JSONArray(s);
                sql.execSQL("delete from Special_Class_Subject_Details");
                // The table is empty after the delete, so MAX(ID) is NULL and the sequence row is
                // set from that.
                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each row has its own try. A row missing a key or holding a non-integer id is
                    // skipped, and the rest are still inserted.
                    try {
                        JSONObject o = jsonArray.getJSONObject(i);
                        // JSON "Section" fills section_name. The id fields are read with getInt,
                        // so they must be numeric.
                        sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) values(?,?,?,?,?,?)",
                                new Object[]{o.getInt("Class_Id"), o.getString("Class_Name"), o.getInt("Section_Id"), o.getString("Section"),
                                        o.getInt("Subject_Id"), o.getString("Subject_Name")});
                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
            }
        }
        loadClasses.run();
    }
}
