/*
 * Sends one file-less notification in the background and reports the outcome on the UI thread.
 * onPreExecute shows a blocking progress dialog. doInBackground first probes the endpoint, then
 * posts a form body built from the five execute arguments and the stored school code, and returns
 * the reply text. onPostExecute dismisses the dialog and shows a non-cancelable alert whose OK
 * button may replace the current screen.
 */
package com.branelix.staff.teacherapp.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;

import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationSendMenuActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a general notification that has no file (a text message or a YouTube link) to the chosen
 * sections. execute(link or "", "~"-joined section ids, type "Msg"/"Youtube", message, staff_id).
 * The server answers "1" when it keeps the notification; then the sending screen closes and the send menu
 * opens. Otherwise the screen stays, so the user can send again.
 */
public class UploadGeneralNotificationTask extends AsyncTask<String, String, String> {
    /**
     * Used both as the dialogs' context and as the screen that is finished on success.
     */
    private final Activity activity;
    private final String schoolcode;
    /**
     * Created in onPreExecute and dismissed in onPostExecute. Both run on the UI thread, so it
     * always exists before the dismiss.
     */
    private ProgressDialog pd;

    public UploadGeneralNotificationTask(Activity activity, String schoolcode) {
        this.activity = activity;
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
        // Stays "" if anything throws, and onPostExecute treats that as not sent.
        String data = "";
        BufferedReader reader = null;
        try {
            String base_url = "https://www.schoolportal.example/StaffMobile/Mobile_Staff_Insert_GeneralNotification?";
            // The first connection only probes the Server header; "404" marks no connection.
            String server = new URL(base_url).openConnection().getHeaderField("Server");
            // A missing or empty header returns "404" without posting anything.
            if (server == null || server.equals("")) {
                data = "404";
            } else {
                // setDoOutput(true) makes this connection send the written body as a POST.
                URLConnection conn = new URL(base_url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Argument mapping: params[4] is staff_id, params[1] the section ids, params[2]
                // the type, params[3] the message and params[0] the link. Values are concatenated
                // exactly as passed.
                wr.write("staff_id=" + params[4] + "&schoolcode=" + schoolcode + "&section_ids=" + params[1]
                        + "&msg_type=" + params[2] + "&message=" + params[3] + "&download_url=" + params[0]);
                wr.flush();
                // Reading the input stream completes the request. Lines are joined without
                // separators, so a reply of "1\n" becomes "1".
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
                // The reader is still null when the probe or the post failed before it was made.
                // The inner catch absorbs the exception that close then throws.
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
        // This is an exact comparison, so "404", "" or "1 " all show the failure message.
        if (!result.equals("1")) {
            builder.setMessage("Not sent. Please check your internet connection");
            builder.setPositiveButton("Close", (dialog, which) -> dialog.cancel());
        } else {
            builder.setMessage("Successfully Sent.");
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.cancel();
                // The screen is finished before the menu starts, and overridePendingTransition(0,
                // 0) after each call suppresses both transition animations.
                activity.finish();
                activity.overridePendingTransition(0, 0);
                activity.startActivity(new Intent(activity, GeneralNotificationSendMenuActivity.class));
                activity.overridePendingTransition(0, 0);
            });
        }
        builder.show();
    }
}
