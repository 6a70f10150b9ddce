/*
 * Shows a teacher the list of student homework posts passed in, one row each with name, date,
 * comment, mark, a status badge and an icon for the post's file type. Tapping the icon, or
 * choosing "View Post" from the row's popup, logs a view row in the local SQLite database and
 * opens the post. Images open in a separate activity after the current one is finished, PDFs open
 * in a correction tool, and other types open through a view intent on the download URL read from
 * the database. "Reply Post" shows a two-field dialog, saves the comments and mark locally, and
 * then starts an AsyncTask that posts them to the server behind a blocking progress dialog. The
 * staff id and school code sent in that request are read from the registration table when a view
 * holder is created, so they are set only after at least one row has been laid out.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivity;
import com.branelix.staff.teacherapp.correctionpentool.fragment.CorrectionPenToolActivity;
import com.branelix.staff.teacherapp.model.ClassHomeworkStudentPostModel;
import com.branelix.staff.teacherapp.util.FlatDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * The list is stored as given rather than copied, so changes the caller makes to it show only
 * after the adapter is notified. The Activity serves as the context for dialogs and intents, and
 * it is also the screen that gets finished before an image post opens.
 */
public class ClassHomeworkStudentPostAdapter extends RecyclerView.Adapter<ClassHomeworkStudentPostAdapter.MyViewHolder> {

    /**
     * The rows to show, indexed by adapter position; getItemCount reports its size.
     */
    private ArrayList<ClassHomeworkStudentPostModel> datesList;

    /**
     * This must be an Activity and not a plain Context, because the image path calls finish and
     * overridePendingTransition on it.
     */
    Activity context;

    /**
     * Opened once in the constructor and shared by every holder and click handler; it stays null
     * if opening throws, since that exception is ignored.
     */
    SQLiteDatabase sql;

    /**
     * Only schoolcode has an initial value; staff_id stays null until a holder has read the
     * registration row. staff_id is sent as the first task parameter, while schoolcode is read
     * directly by the background task.
     */
    String staff_id, staff_name, schoolcode = "";

    /**
     * Each holder keeps references to one row's views. imgSource is the view with id btnNext and
     * imgNext is the one with id btnPost, and the click handlers below use the field names.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStudentName, txtDate, txtDescription, txtMark;
        public ImageView imgSource, imgNext, imgVerified;

        public MyViewHolder(View view) {
            super(view);
            txtStudentName = (TextView) view.findViewById(R.id.createClassName);
            txtDate = (TextView) view.findViewById(R.id.createDateTime);
            txtDescription = (TextView) view.findViewById(R.id.createDescription);
            imgSource = (ImageView) view.findViewById(R.id.btnNext);
            imgNext = (ImageView) view.findViewById(R.id.btnPost);
            imgVerified = (ImageView) view.findViewById(R.id.imgVerified);
            txtMark = (TextView) view.findViewById(R.id.txtMark);
            // Every holder creation reads the first row of Registration_Details_New again into the
            // adapter-wide fields. An empty table leaves the earlier values in place, and any
            // failure, such as a missing table, is ignored.
            try {
                Cursor cur = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
                if (cur.moveToFirst()) {
                    staff_name = cur.getString(0);
                    staff_id = cur.getString(1);
                    schoolcode = cur.getString(2);
                }
                cur.close();
            } catch (Exception ex) {

            }
        }
    }


    public ClassHomeworkStudentPostAdapter(Activity context, ArrayList<ClassHomeworkStudentPostModel> datesList) {
        this.context = context;
        this.datesList = datesList;
        try {
            // The database is private to the app and is created on first use. A failure here is
            // swallowed, which leaves sql null for every later query.
            this.sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch(Exception ex){}
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_activity_student_post, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final ClassHomeworkStudentPostModel post = datesList.get(position);
        // Name and registration number are shown on one line, separated by a tab.
        holder.txtStudentName.setText(post.getStudent_name() +"\t"+ post.getRegno());
        holder.txtDate.setText(post.getPosteddate());
        holder.txtDescription.setText(post.getComments());
        holder.txtMark.setText(post.getPoints());
        // A status of "0" hides the badge; any other value, including null, shows it, because
        // "0".equals is safe on null.
        if("0".equals(post.getStatus())){
            holder.imgVerified.setVisibility(View.GONE);
        }
        else {
            holder.imgVerified.setVisibility(View.VISIBLE);
        }
        // The icon is chosen separately from visibility, so it is set even while the badge is
        // hidden. A reply status of "0" gets the verified icon, and anything else gets the
        // completed icon.
        if("0".equals(post.getReplystatus())){
            holder.imgVerified.setImageResource(R.drawable.ic_verified);
        }
        else{
            holder.imgVerified.setImageResource(R.drawable.ic_task_completed);
        }
        // getMsgType must not be null here, because equals is called on it directly.
        String str_fileType = post.getMsgType();

        // The match is case-sensitive before lower-casing, so "Text" becomes "Message", then
        // "message", and shows the message icon. A value such as "text" is not remapped and
        // matches no case below.
        if(str_fileType.equals("Text") || str_fileType.equals("Message")){
            str_fileType = "Message";
        }
        // A final copy is needed because the click lambdas below capture it.
        final String finalStr_fileType = str_fileType;
        // A type not listed here sets no image, so the view keeps whatever drawable it already
        // has.
        switch (str_fileType.toLowerCase()) {
            case "image":
                holder.imgSource.setImageResource(R.drawable.ic_image);
                break;
            case "audio":
                holder.imgSource.setImageResource(R.drawable.ic_audio);
                break;
            case "video":
                holder.imgSource.setImageResource(R.drawable.ic_video_black);
                break;
            case "pdf":
                holder.imgSource.setImageResource(R.drawable.ic_pdf);
                break;
            case "youtube":
                holder.imgSource.setImageResource(R.drawable.ic_youtube);
                break;
            case "message":
                holder.imgSource.setImageResource(R.drawable.ic_msgng);
                break;
        }
        holder.imgSource.setOnClickListener(v -> {
            // Each tap inserts a new view-log row; nothing here checks for an existing one.
            sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)", new Object[]{post.getActivity_id(), post.getStudent_id()});

            // Only the view changes, not the model, so the next bind restores the badge from the
            // post's own status.
            holder.imgVerified.setImageResource(R.drawable.ic_verified);
            holder.imgVerified.setVisibility(View.VISIBLE);
            // For images the current activity is finished before the viewer starts. The extra is
            // activity type, activity id and student id joined by "~", for example "A~12~34". Both
            // transitions use 0, 0 so the screen swaps without animation.
            if (finalStr_fileType.toLowerCase().equals("image")) {
                try {
                    context.finish();
                    context.overridePendingTransition(0, 0);
                    Intent goPrevious = new Intent(context, PopulateMultipleImageActivity.class);
                    goPrevious.putExtra("postactivitydetails", post.getActivity_type() + "~" + post.getActivity_id() + "~" + post.getStudent_id());
                    context.startActivity(goPrevious);
                    context.overridePendingTransition(0, 0);
                } catch (Exception ex) {

                }
            } else {
                // If several rows match, the loop keeps overwriting, so the last row's URL wins;
                // with no match the value stays empty.
                String fileName_temp = "";
                Cursor cur = sql.rawQuery("SELECT downloadurl FROM ClassActivityPostsNew where activity_id=? and student_id=?", new String[]{post.getActivity_id(), post.getStudent_id()});
                if (cur.moveToFirst()) {
                    do {
                        fileName_temp = cur.getString(0);
                    } while (cur.moveToNext());
                }
                cur.close();

                // The PDF extra has five "~"-separated fields ending in the literal "Homework".
                // Unlike images, the current activity is not finished here, so the tool opens on
                // top of it.
                if (finalStr_fileType.toLowerCase().equals("pdf")) {
                    try {
                        context.overridePendingTransition(0, 0);
                        Intent goPrevious = new Intent(context, CorrectionPenToolActivity.class);
                        goPrevious.putExtra("classValue", post.getActivity_type() + "~" + post.getActivity_id() + "~" + post.getStudent_id() + "~" + fileName_temp + "~Homework");
                        context.startActivity(goPrevious);
                        context.overridePendingTransition(0, 0);
                    } catch (Exception ex) {

                    }
                } else if (finalStr_fileType.toLowerCase().equals("audio")) {
                    try {
                        Intent goPrevious = new Intent(Intent.ACTION_VIEW);
                        goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goPrevious.setDataAndType(Uri.parse(fileName_temp), "audio/*");
                        goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(goPrevious);
                    } catch (Exception ex) {
                        // The fallback has no catch of its own, so an exception here leaves the
                        // click handler.
                        Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                        goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(goPrevious);
                    }
                } else if (finalStr_fileType.toLowerCase().equals("video")) {
                    try {
                        Intent goPrevious = new Intent(Intent.ACTION_VIEW);
                        goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goPrevious.setDataAndType(Uri.parse(fileName_temp), "video/*");
                        goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(goPrevious);
                    } catch (Exception ex) {
                        Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                        goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(goPrevious);
                    }
                } else {
                    // Message, YouTube and any unmatched type all open the stored URL directly; if
                    // no activity can start, a toast says "Invalid format".
                    try {
                        Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                        goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(goPrevious);
                    } catch (Exception ex) {
                        Toast.makeText(context, "Invalid format", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        holder.imgNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These prefill the reply dialog. Only the first row the query returns is used,
                // and it has no ORDER BY. Both values stay empty when there is no saved reply or
                // the query fails.
                String comments_temp = "";
                String points_temp="";
                try{
                    String selectQuery_temp = "SELECT comments,points FROM ClassActivityReplyPostLogs where student_id=? and activity_id=?";
                    Cursor cur2 = sql.rawQuery(selectQuery_temp, new String[]{post.getStudent_id(), post.getActivity_id()});
                    if (cur2.moveToFirst()) {
                        comments_temp = cur2.getString(0);
                        points_temp = cur2.getString(1);
                    }
                    cur2.close();

                }catch(Exception e){}


                // The popup is anchored on the tapped icon, and the switch below matches its item
                // ids 0 and 1.
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                popup.getMenu().add(0,0,0,"View Post");
                popup.getMenu().add(0,1,0,"Reply Post");
                // Copied into finals when the menu opens, so the dialog shows the values read at
                // that moment.
                final String finalComments_temp = comments_temp;
                final String finalPoints_temp = points_temp;
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Case 0 repeats the icon-tap flow, but the whole branch sits in one try.
                        // Here any failure, including a fallback intent that throws, is silently
                        // ignored, and the badge is updated before the insert.
                        switch (item.getItemId()) {
                            case 0:
                                try {
                                    holder.imgVerified.setImageResource(R.drawable.ic_verified);
                                    holder.imgVerified.setVisibility(View.VISIBLE);
                                    sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)", new Object[]{post.getActivity_id(), post.getStudent_id()});
                                    if(finalStr_fileType.toLowerCase().equals("image")){
                                        context.finish();
                                        context.overridePendingTransition(0, 0);
                                        Intent goPrevious = new Intent(context, PopulateMultipleImageActivity.class);
                                        goPrevious.putExtra("postactivitydetails",post.getActivity_type() + "~" + post.getActivity_id() + "~" + post.getStudent_id());
                                        context.startActivity(goPrevious);
                                        context.overridePendingTransition(0, 0);
                                    }
                                    else {
                                        // The last matching row's URL is used; it is empty when no
                                        // row matches.
                                        String fileName_temp = "";
                                        Cursor cur = sql.rawQuery("SELECT downloadurl FROM ClassActivityPostsNew where activity_id=? and student_id=?", new String[]{post.getActivity_id(), post.getStudent_id()});
                                        if (cur.moveToFirst()) {
                                            do {
                                                fileName_temp = cur.getString(0);
                                            } while (cur.moveToNext());
                                        }
                                        cur.close();

                                        // This PDF launch has no try of its own and relies on the
                                        // enclosing catch.
                                        if (finalStr_fileType.toLowerCase().equals("pdf")) {
                                            context.overridePendingTransition(0, 0);
                                            Intent goPrevious = new Intent(context, CorrectionPenToolActivity.class);
                                            goPrevious.putExtra("classValue", post.getActivity_type() + "~" + post.getActivity_id() + "~" + post.getStudent_id() + "~" + fileName_temp + "~Homework");
                                            context.startActivity(goPrevious);
                                            context.overridePendingTransition(0, 0);
                                        } else if (finalStr_fileType.toLowerCase().equals("audio")) {
                                            try {
                                                Intent goPrevious = new Intent(Intent.ACTION_VIEW);
                                                goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                goPrevious.setDataAndType(Uri.parse(fileName_temp), "audio/*");
                                                goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(goPrevious);
                                            } catch (Exception ex) {
                                                // Unlike the icon handler, an exception from this
                                                // fallback is caught by the outer try.
                                                Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                                                goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(goPrevious);
                                            }
                                        } else if (finalStr_fileType.toLowerCase().equals("video")) {
                                            try {
                                                Intent goPrevious = new Intent(Intent.ACTION_VIEW);
                                                goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                goPrevious.setDataAndType(Uri.parse(fileName_temp), "video/*");
                                                goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(goPrevious);
                                            } catch (Exception ex) {
                                                Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                                                goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(goPrevious);
                                            }
                                        } else {
                                            try {
                                                Intent goPrevious = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName_temp));
                                                goPrevious.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                goPrevious.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(goPrevious);
                                            } catch (Exception ex) {
                                                Toast.makeText(context, "Invalid format", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                }
                                catch(Exception ex){}
                                // The break prevents falling through into the reply dialog.
                                break;
                            // The reply dialog starts with the comments and marks found when the
                            // menu opened, so the teacher edits the saved reply rather than
                            // starting blank.
                            case 1:
                                FlatDialog flatDialog = new FlatDialog(context);
                                flatDialog.setTitle("Reply Post")
                                        .setTitleColor(Color.parseColor("#000000"))
                                        .setBackgroundColor(Color.parseColor("#f5f0e3"))
                                        .setFirstTextFieldHint("Comments")
                                        .setFirstTextField(finalComments_temp)
                                        .setFirstTextFieldHintColor(Color.parseColor("#000000"))
                                        .setFirstTextFieldBorderColor(Color.parseColor("#000000"))
                                        .setFirstTextFieldTextColor(Color.parseColor("#000000"))
                                        .setSecondTextFieldHint("Marks")
                                        .setSecondTextField(finalPoints_temp)
                                        .setSecondTextFieldHintColor(Color.parseColor("#000000"))
                                        .setSecondTextFieldBorderColor(Color.parseColor("#000000"))
                                        .setSecondTextFieldTextColor(Color.parseColor("#000000"))
                                        .setFirstButtonColor(Color.parseColor("#fda77f"))
                                        .setFirstButtonTextColor(Color.parseColor("#000000"))
                                        .setFirstButtonText("Submit")
                                        .withFirstButtonListner(v -> {
                                            // The row is updated on screen before the local save
                                            // and the network call. It therefore shows the new
                                            // reply and the completed badge even if the post later
                                            // fails.
                                            holder.imgVerified.setImageResource(R.drawable.ic_task_completed);
                                            holder.imgVerified.setVisibility(View.VISIBLE);

                                            // Both fields are read before dismiss, while the
                                            // dialog still holds the text.
                                            String str_comments = flatDialog.getFirstTextField();
                                            String str_mark = flatDialog.getSecondTextField();
                                            holder.txtDescription.setText(str_comments);
                                            holder.txtMark.setText(str_mark);
                                            flatDialog.dismiss();

                                            // Each submit appends a view-log row and a new reply
                                            // row; nothing is updated in place. If either insert
                                            // fails, the network post still runs.
                                            try{
                                                sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)", new Object[]{post.getActivity_id(), post.getStudent_id()});
                                                sql.execSQL("insert into ClassActivityReplyPostLogs(student_id,activity_id,comments,points) values(?,?,?,?)", new Object[]{post.getStudent_id(), post.getActivity_id(), str_comments, str_mark});
                                            }
                                            catch(Exception ex){

                                            }

                                            // The parameter order is staff id, activity id,
                                            // student id, comments, mark, which is the order
                                            // doInBackground indexes as 0 to 4. A new task is
                                            // created per submit because an AsyncTask instance can
                                            // run only once.
                                            new SendReplyPost().execute(staff_id,post.getActivity_id(),post.getStudent_id(),str_comments,str_mark);


                                        })
                                        .setSecondButtonText("Cancel")
                                        .withSecondButtonListner(v -> flatDialog.dismiss()).show();
                        }

                        // Returns true for every item, so the click counts as handled.
                        return true;
                    }


                });

                popup.show();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so it must match the list at each bind.
        return datesList.size();
    }

    /**
     * Posts one reply to the server with a blocking progress dialog shown. Returns "404" when the
     * probe request gets no Server header or the request fails, otherwise the response body.
     */
    class SendReplyPost extends AsyncTask<String, String, String> {

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Created on the UI thread in onPreExecute, and dismissed on every path of onPostExecute.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            // The dialog cannot be cancelled, so the teacher waits until a result arrives.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // A response with an empty body leaves data as "", which onPostExecute reports as
            // success because only "404" counts as failure.
            String data = "";
            BufferedReader reader = null;
            try {
                String base_url = "https://www.school-portal.example" + "/StaffMobile/Mobile_Staff_Insert_StaffReplyStudentActivityPost?";
                URL url = new URL(base_url);
                // Reading a header makes the connection send a request first. This probe only
                // checks that a Server header comes back; if it is missing, nothing is posted and
                // the task reports "404".
                URLConnection server_temp = url.openConnection();
                String str_servertemp = server_temp.getHeaderField("Server");
                if (str_servertemp == null || str_servertemp == "") {
                    data = "404";
                } else {
                    // A second connection carries the real request. setDoOutput makes an HTTP
                    // connection send it as a POST with the body written below.
                    URL url1 = new URL(base_url);
                    URLConnection conn = url1.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setDoOutput(true);
                    // Only comments and mark are URL-encoded; the ids and school code are inserted
                    // as they are, and a null staff_id becomes the text "null". For example,
                    // comments "Good work" and mark "8" end the body with
                    // "&comments=Good+work&points=8".
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // The body is form-style key=value pairs, the teacher's text URL-encoded. schoolcode
                    // comes from the adapter field loaded by the holder, not from params.
                    wr.write("staff_id=" +params[0]+"&schoolcode="+schoolcode+ "&student_id=" +params[2]+"&activity_id="+params[1]+"&comments=" + java.net.URLEncoder.encode(params[3], "UTF-8") +"&points=" + java.net.URLEncoder.encode(params[4], "UTF-8"));
                    wr.flush();

                    // Getting the input stream completes the request. An HTTP error status makes
                    // it throw, which the catch turns into "404".
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // readLine drops line endings, so a multi-line response is joined without
                    // newlines.
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                    data = sb.toString();
                    reader.close();
                }
            } catch (Exception ex) {
                data = "404";
            } finally {
                // The close is attempted again here; any exception from it is ignored.
                try {
                    reader.close();
                } catch (Exception ignore) {
                }
            }
            // A failed request returns "404", like the probe.
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Only the exact string "404" counts as failure; any other response body,
                // including a server error message, shows "Successfully Posted.".
                if (result.equals("404")) {
                    pd.dismiss();
                    // Both dialogs cannot be cancelled and close only through their button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, ProgressDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Please check your internet connection");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    pd.dismiss();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, ProgressDialog.THEME_HOLO_LIGHT);
                    builder.setMessage("Successfully Posted.");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            } catch (Exception ex) {
                // If showing a dialog throws, only the progress dialog is removed and no message
                // is shown.
                pd.dismiss();
            }
        }
    }
}
