/*
 * Shows the day's timetable periods as list rows, each with its period, class title and period
 * time. When the device is online and a period has a link for today's date, its underlined button
 * records the staff member's attendance through the API and then opens the link. The arrow on
 * every row opens a menu with two choices. Download Report asks the API for a report URL, then
 * DownloadAndEncryptFileTask saves that PDF to app storage and opens it. Update Absent Students
 * leaves this screen for AttendanceActivity. The Activity in mContext hosts every dialog, toast
 * and launched screen.
 */
package com.branelix.staff.teacherapp.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.AttendanceActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.TimeTableModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.MyViewHolder> {

    /**
     * Held as an Activity rather than a plain Context because the menu handler calls finish and
     * overridePendingTransition on it, and the progress dialogs need a window to attach to.
     */
    Activity mContext;
    android.database.sqlite.SQLiteDatabase sql;

    /**
     * The caller's list is stored as given, not copied; getItemCount and onBindViewHolder read it
     * by position.
     */
    private ArrayList<TimeTableModel> dataSet;

    /**
     * Caches the row's views from list_items_for_time_table so binding does not look them up
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView periodtext,title_text,date_text;
        public Button action_button_1;
        public View lnkview;
        public ImageView imgNext;

        public MyViewHolder(View view) {
            super(view);

            this.periodtext = view.findViewById(R.id.periodtext);
            this.title_text = view.findViewById(R.id.createClassName);
            this.date_text = view.findViewById(R.id.createDateTime);
            this.action_button_1 = view.findViewById(R.id.action_button_1);
            this.imgNext = view.findViewById(R.id.btnNext);
            this.lnkview = view.findViewById(R.id.view);
        }

    }

    public TimeTableAdapter(Activity context, ArrayList<TimeTableModel> data)
    {
       this.mContext = context;
       this.dataSet = data;
        try {
            // Opens or creates the app-private database by name; if this throws, sql stays null.
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);

        }catch (Exception ex){

        }

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_items_for_time_table, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final TimeTableModel model = dataSet.get(position);

        holder.periodtext.setText(model.getText_period());
        holder.title_text.setText(model.getText_title());

        // The current date is formatted as two-digit day, two-digit month and four-digit year,
        // joined by dashes. It is later compared as a plain string, so an attendance date stored
        // in any other format never counts as today.
        @SuppressLint("SimpleDateFormat") final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        final String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

        holder.date_text.setText(model.getPeriod_time());

        // The link views are set only when online. Offline, a toast is shown for each bound row
        // and the link is hidden, so a recycled row offers no other period's link.
        if (new CheckForSDCard().isConnectingToInternet(mContext)) {
            // Both tests must pass: the period has a non-empty link and its attendance date equals
            // today's formatted string. Otherwise the else branch hides the button.
            if ((model.getText_url().length() > 0) && (currentDateandTime.equals(model.getAttendance_date()))) {
                holder.lnkview.setVisibility(View.VISIBLE);
                holder.imgNext.setVisibility(View.VISIBLE);
                holder.action_button_1.setVisibility(View.VISIBLE);
                holder.action_button_1.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
                // Six fields are packed into the tag, joined by "~~", so the click handler reads
                // them from the tapped view and not from a captured model. A field that itself
                // contains "~~" would shift every later index.
                holder.action_button_1.setTag(model.getText_url() + "~~" + model.getStaff_id() + "~~" + model.getSchoolcode() + "~~"+ model.getAttendance_date()+ "~~"+ model.getText_period()+ "~~"+ model.getPeriod_time());
                holder.action_button_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String tag = view.getTag().toString();
                        // String.split drops trailing empty strings. If the last fields are empty,
                        // a later index read throws, the catch below takes it, and the tap does
                        // nothing.
                        String[] ary = tag.split("~~");
                        String fetchUrl = ary[0];
                        String staff_id = ary[1];
                        String school_Code = ary[2];
                        String txtAttendance_date = ary[3];
                        String text_period = ary[4];
                        String text_period_time = ary[5];

                        try {

                            TeacherApiInterface apiService = ApiClient.getClient().create(TeacherApiInterface.class);
                            // The call is queued on a background thread and its callbacks are
                            // empty. enqueue returns at once, so the dialog is dismissed straight
                            // away and the link opens without waiting for the attendance result.
                            Call<ResponseBody> call1 = apiService.insertStaffAttendance(school_Code, staff_id, text_period, text_period_time, txtAttendance_date);
                            final ProgressDialog dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
                            dialog.setCancelable(false);
                            dialog.setMessage("Please wait...");
                            dialog.show();
                            call1.enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {

                                }
                            });
                            dialog.dismiss();

                            // NEW_TASK is added so the viewer app starts in its own task.
                            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fetchUrl));
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(viewIntent);

                        } catch (Exception ex) {

                        }
                    }
                });
            } else {
                // Resets rows that were recycled from a linked period, so they show no stale
                // button or divider.
                holder.action_button_1.setText("");
                holder.action_button_1.setVisibility(View.GONE);
                holder.lnkview.setVisibility(View.GONE);

            }
        } else {
            Toast.makeText(mContext, "Please enable your internet connection!!", Toast.LENGTH_LONG).show();
            holder.action_button_1.setVisibility(View.GONE);
            holder.lnkview.setVisibility(View.GONE);
        }
        // This tag is set whatever the connectivity, so the row menu still appears offline. Its
        // four fields are staff id, school code, attendance date and period, split again on "~~"
        // when an item is chosen.
        holder.imgNext.setTag(model.getStaff_id()+"~~"+model.getSchoolcode()+"~~"+model.getAttendance_date()+"~~"+model.getText_period());
        holder.imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Two items are added with ids 0 and 1, and the switch below matches on those ids.
                PopupMenu popupMenu = new PopupMenu(mContext, view);
                popupMenu.getMenu().add(Menu.NONE, 0, 0, "Download Report");
                popupMenu.getMenu().add(1, 1, 0, "Update Absent Students");
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                try {
                                    String tag = view.getTag().toString();
                                    String[] ary = tag.split("~~");
                                    String staff_id = ary[0];
                                    String schoolcode = ary[1];
                                    String attendance_date = ary[2];
                                    String period = ary[3];
                                    TeacherApiInterface apiService = ApiClient.getClient().create(TeacherApiInterface.class);
                                    // On success the body text is used as the report URL. It is
                                    // passed as the third parameter of the task, after staff id
                                    // and period, which name the saved file.
                                    Call<ResponseBody> call = apiService.downloadAttendanceReport(schoolcode,staff_id,period,attendance_date,"Period","0","0");
                                    final ProgressDialog dialog = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
                                    dialog.setCancelable(false);
                                    dialog.setMessage("Please wait...");
                                    dialog.show();
                                    call.enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                            if(response.isSuccessful()){
                                                try {
                                                    // body().string() reads the whole response into
                                                    // memory. The task is started from the Retrofit
                                                    // callback, which runs on the main thread on
                                                    // Android, as AsyncTask.execute requires.
                                                    new DownloadAndEncryptFileTask().execute(staff_id,period, response.body().string());
                                                }catch (Exception ex){

                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {

                                        }
                                    });
                                    dialog.dismiss();
                                }catch (Exception e){

                                }
                                break;
                            case 1:
                                // This repeats the row's link test, using the date string captured
                                // when the row was bound.
                                if ((model.getText_url().length() > 0) && (currentDateandTime.equals(model.getAttendance_date()))) {
                                    // The current screen is finished before AttendanceActivity
                                    // starts. Passing zero to overridePendingTransition both times
                                    // turns off the close and open animations.
                                    mContext.finish();
                                    mContext.overridePendingTransition(0, 0);
                                    Intent i = new Intent(mContext, AttendanceActivity.class);
                                    mContext.startActivity(i);
                                    mContext.overridePendingTransition(0, 0);
                                }else{
                                    Toast.makeText(mContext, "Sorry!! You can update current date only", Toast.LENGTH_SHORT).show();
                                }
                                break;

                        }
                        return true;
                    }
                });

                popupMenu.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Downloads the report PDF into app-specific external storage and opens it in a PDF viewer.
     * Params are staff id, period and URL. The result is the saved file path, or null if the
     * download fails.
     */
    public class DownloadAndEncryptFileTask extends AsyncTask<String, String, String> {

        /**
         * Created in onPreExecute, updated by onProgressUpdate and dismissed in onPostExecute, all
         * on the main thread.
         */
        ProgressDialog pd;

        /**
         * Acquired in onPreExecute and released in onPostExecute, so it is held for the whole
         * download.
         */
        private PowerManager.WakeLock mWakeLock;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the whole-number percentage sent by publishProgress.
            pd.setMessage("Download " + values[0] + " %");
        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();

            pd = new ProgressDialog(mContext, ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... paths) {

            try {
                // getExternalFilesDir returns null when shared storage is unavailable. The exists
                // call then throws, and the outer catch returns null.
                File mFile = mContext.getExternalFilesDir("BraneLixTeacherApp");

                if (!mFile.exists()) {
                    mFile.mkdir();
                }

                try {

                    // The file is named staff id, underscore, period, then ".pdf". A second
                    // download for the same pair overwrites it, because FileOutputStream truncates
                    // an existing file.
                    File newFile = new File(mFile,paths[0]+"_"+paths[1]+".pdf");
                    // The URL is requested as given, only spaces becoming %20. For example,
                    // "a b&c" becomes "a%20b&c".
                    URL url = new URL(paths[2].replaceAll(" ", "%20"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                    connection.connect();

                    InputStream in = connection.getInputStream();

                    FileOutputStream out = new FileOutputStream(newFile);

                    // getContentLength returns -1 when the server sends no length. In that case
                    // the check below skips every progress update.
                    int fileLength = connection.getContentLength();
                    int count;
                    byte[] buffer = new byte[1024 * 1024];
                    long total=0;

                    while ((count = in.read(buffer)) != -1) {
                        total = total + count;
                        if (fileLength > 0) {
                            // Multiplying by 100 as a long avoids int overflow. For example,
                            // 1048576 bytes read of a 4194304-byte file gives 104857600 / 4194304
                            // = 25.
                            int progress = (int)((total * 100L) / fileLength);
                            publishProgress(String.valueOf(progress));
                        }
                        out.write(buffer, 0, count);
                    }

                    in.close();
                    out.close();
                    connection.disconnect();

                    // The path is returned only after the whole stream is copied and both streams
                    // are closed. Any exception before that returns null.
                    return newFile.toString();
                } catch (Exception ex) {
                    return null;
                }
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String filePath) {
            // The wake lock is released and the dialog dismissed before the null check, so both
            // happen on success and on failure alike.
            mWakeLock.release();
            pd.dismiss();
            if (filePath == null) {
                Toast.makeText(mContext, "Report download failed", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uri = FileProvider.getUriForFile(mContext, "com.branelix.staff.teacherapp.provider", new File(filePath));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.setDataAndType(uri, "application/pdf");
                } else {
                    Uri uri = Uri.fromFile(new File(filePath));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(uri, "application/pdf");
                }
                // If no installed app handles PDFs, startActivity throws
                // ActivityNotFoundException, which is caught here, and nothing is shown.
                mContext.startActivity(i);
            } catch (Exception ex) {

            }
        }
    }
}
