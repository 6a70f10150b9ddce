/*
 * Posts one assignment without a file upload, following the same flow as the notification task. A
 * progress dialog shows first, then the Server header is probed and a form body is posted from the
 * twelve used execute arguments plus the school code and the "~"-joined path list. On the UI
 * thread the outcome decides between an error alert and a success alert. The success alert's OK
 * button finishes this screen and opens the class stream for classDetails.
 */
package com.branelix.staff.teacherapp.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.branelix.staff.teacherapp.classworkhomework.ShowClassworkActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Posts an assignment that has no file: no attachment, or YouTube links (the file paths list then
 * holds the links, sent "~"-joined). execute("", staff_id, class_id, section_id, subject_id,
 * activity_id, topic, title, description, activity_type, msg_type, due date and time, points).
 * On success the screen closes and the class's stream opens (extra classValue).
 */
public class UploadNewHomeWorkActivityTask extends AsyncTask<String, String, String> {
    private final Activity activity;
    /**
     * Passed unchanged as the classValue extra of the stream screen opened on success.
     */
    private final String classDetails;
    /**
     * Joined with "~" into download_url. An empty list gives an empty value, so no links are sent.
     */
    private final ArrayList<String> filePaths;
    private final String schoolcode;
    private ProgressDialog pd;

    public UploadNewHomeWorkActivityTask(Activity activity, String classDetails, ArrayList<String> filePaths, String schoolcode) {
        this.activity = activity;
        this.classDetails = classDetails;
        this.filePaths = filePaths;
        this.schoolcode = schoolcode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCancelable(false);
        pd.setIndeterminate(true);
        pd.setMessage("Please wait processing...");
        pd.show();
    }

    @Override
    protected String doInBackground(String... params) {
        // Remains "" when the request throws.
        String data = "";
        BufferedReader reader = null;
        try {
            String base_url = "https://www.schoolportal.example/StaffMobile/Mobile_Staff_Insert_ClassActivity?";
            // The first connection only probes the Server header; "404" marks no connection.
            String server = new URL(base_url).openConnection().getHeaderField("Server");
            // A missing or empty Server header makes the task return "404" and skips the post.
            if (server == null || server.equals("")) {
                data = "404";
            } else {
                // setDoOutput(true) makes this second connection send the written body as a POST.
                URLConnection conn = new URL(base_url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // params[1] through params[12] map in order to staff_id … points; params[0] is not
                // part of the body. Values are concatenated as passed.
                wr.write("staff_id=" + params[1] + "&schoolcode=" + schoolcode + "&class_id=" + params[2]
                        + "&section_id=" + params[3] + "&subject_id=" + params[4] + "&activity_id=" + params[5]
                        + "&topic=" + params[6] + "&title=" + params[7] + "&description=" + params[8]
                        + "&activity_type=" + params[9] + "&msg_type=" + params[10] + "&due_date=" + params[11]
                        + "&points=" + params[12] + "&download_url=" + TextUtils.join("~", filePaths));
                wr.flush();
                // Reading the input stream completes the request. The lines are joined with no
                // separator.
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                data = sb.toString();
            }
        } catch (Exception ex) {
        } finally {
            try {
                // The reader is null if the failure came before it was created. The inner catch
                // swallows the resulting exception.
                reader.close();
            } catch (Exception ignore) {
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        // Only the probe's "404" counts as failure. Every other reply, including "" from a request
        // that threw, takes the success path.
        if (result.equals("404")) {
            builder.setMessage("Please check your internet connection");
            builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
        } else {
            builder.setMessage("Successfully Posted.");
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.cancel();
                // Finishing first removes the posting screen from the back stack, so Back from the
                // stream does not return to it.
                activity.finish();
                activity.overridePendingTransition(0, 0);
                Intent i = new Intent(activity, ShowClassworkActivity.class);
                // The stream screen reads the class from this extra.
                i.putExtra("classValue", classDetails);
                activity.startActivity(i);
                activity.overridePendingTransition(0, 0);
            });
        }
        builder.show();
    }
}
