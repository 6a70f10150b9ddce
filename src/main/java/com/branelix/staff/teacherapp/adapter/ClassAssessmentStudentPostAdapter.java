/*
 * Shows a list of student submissions for a class assessment and lets the teacher open each one or
 * reply to it with comments and marks. The constructor opens the local staff database. Each new
 * view holder reads the staff id and school code from it into shared adapter fields, which the
 * reply upload later sends. Binding fills each row from its model and stores the post's ids and
 * type in view tags; the click handlers split those tags on '~' to choose a viewer and to log the
 * view locally. A reply is saved to local log tables first and then posted by SendReplyPost, whose
 * result decides between the success alert and the connection alert.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkassessment.AssessmentPopulateMultipleImageActivity;
import com.branelix.staff.teacherapp.correctionpentool.fragment.CorrectionPenToolActivity;
import com.branelix.staff.teacherapp.model.ClassHomeworkStudentPostModel;
import com.branelix.staff.teacherapp.util.FlatDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * One row per model in datesList. The RecyclerView gets holders from onCreateViewHolder and fills
 * them through onBindViewHolder, where every click handler is attached.
 */
public class ClassAssessmentStudentPostAdapter extends RecyclerView.Adapter<ClassAssessmentStudentPostAdapter.MyViewHolder> {
    /**
     * Stored by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is notified. getItemCount and onBindViewHolder index into it directly.
     */
    private ArrayList<ClassHomeworkStudentPostModel> datesList;
    /**
     * Held as an Activity rather than a plain Context because the image branch calls finish and
     * overridePendingTransition on it; the database open, popups and dialogs also use it.
     */
    Activity context;
    /**
     * Opened in the constructor. It stays null if opening fails, and every query in this class
     * then throws and is swallowed by its surrounding catch.
     */
    SQLiteDatabase sql;
    /**
     * Written by MyViewHolder from Registration_Details_New. Until a holder has read that row,
     * schoolcode is an empty string and staff_id is null, and SendReplyPost sends whatever they
     * hold.
     */
    String staff_name,staff_id,schoolcode="";

    /**
     * An inner (non-static) class, so it can assign the adapter's staff fields. In the row layout,
     * the image with id btnNext becomes imgSource and btnPost becomes imgNext.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStudentName, txtDate,txtDescription,txtMark;
        public ImageView imgSource,imgVerified;
        public ImageView imgNext;

        public MyViewHolder(View view) {
            super(view);
            txtStudentName = (TextView) view.findViewById(R.id.createClassName);
            txtDate = (TextView) view.findViewById(R.id.createDateTime);
            txtDescription = (TextView) view.findViewById(R.id.createDescription);
            imgSource = (ImageView) view.findViewById(R.id.btnNext);
            imgNext = (ImageView) view.findViewById(R.id.btnPost);
            imgVerified=(ImageView)view.findViewById(R.id.imgVerified);
            txtMark=(TextView)view.findViewById(R.id.txtMark);

            // Runs for every holder the RecyclerView creates, not once per adapter, so the
            // registration row is read again as holders are added. Only the first row is used, and
            // a failed query leaves the fields as they were.
            try
            {
                Cursor cur=sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",null);
                if(cur.moveToFirst())
                {
                    staff_name=cur.getString(0);
                    staff_id=cur.getString(1);
                    schoolcode=cur.getString(2);
                }
                cur.close();
            }catch (Exception ex){}
        }
    }
    /**
     * Opens or creates the private database file HiFiStaffDB. Any exception is swallowed, which
     * leaves sql null.
     */
    public ClassAssessmentStudentPostAdapter(Activity context, ArrayList<ClassHomeworkStudentPostModel> datesList) {
        this.context=context;
        this.datesList = datesList;
        try
        {
            this.sql=context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception ex){}
    }

    @Override
    public ClassAssessmentStudentPostAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent,
                                                                             int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself;
        // passing the parent still lets the layout's params apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_activity_student_post, parent, false);

        return new ClassAssessmentStudentPostAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClassAssessmentStudentPostAdapter.MyViewHolder holder, int position) {
        ClassHomeworkStudentPostModel data = datesList.get(position);
        // Name and registration number share one line, separated by a tab.
        holder.txtStudentName.setText(data.getStudent_name() + "\t" + data.getRegno());
        holder.txtDate.setText(data.getPosteddate());
        holder.txtDescription.setText(data.getComments());
        holder.txtMark.setText(data.getPoints());
        // A status of "0" hides the marker; any other value, null included, shows it. The reply
        // status then picks the icon: "0" gives the verified icon and anything else the completed
        // icon.
        if("0".equals(data.getStatus()))
        {
            holder.imgVerified.setVisibility(View.GONE);
        }
        else
        {
            holder.imgVerified.setVisibility(View.VISIBLE);
        }

        if("0".equals(data.getReplystatus()))
        {
            holder.imgVerified.setImageResource(R.drawable.ic_verified);
        }
        else
        {
            holder.imgVerified.setImageResource(R.drawable.ic_task_completed);
        }

        // Expects a non-null message type. Text and Message both become Message, so the switch and
        // both tags use one spelling for plain messages. Other values keep their case and are
        // lowercased only for comparison.
        String value=data.getMsgType();
        if (value.equals("Text") || value.equals("Message"))
        {
            value="Message";
        }
        // A type that matches no case sets no icon, so a recycled holder keeps the icon from the
        // row it showed before.
        switch (value.toLowerCase())
        {
            case "pdf":
                holder.imgSource.setImageResource(R.drawable.ic_pdf);
                break;
            case "image":
                holder.imgSource.setImageResource(R.drawable.ic_image);
                break;
            case "audio":
                holder.imgSource.setImageResource(R.drawable.ic_audio);
                break;
            case "video":
                holder.imgSource.setImageResource(R.drawable.ic_video_black);
                break;
            case "youtube":
                holder.imgSource.setImageResource(R.drawable.ic_youtube);
                break;
            case "message":
                holder.imgSource.setImageResource(R.drawable.ic_msgng);
                break;
        }
        // This tag holds activity id, type, student id and activity type in that order, e.g.
        // "A12~pdf~S7~Quiz". The click handler reads it back by position, so a field containing ~
        // would shift the parts.
        holder.imgSource.setTag(data.getActivity_id()+"~"+value+"~"+data.getStudent_id()+"~"+data.getActivity_type());
        // Clicking the type icon opens the submission directly; the View Post menu item below runs
        // the same steps.
        holder.imgSource.setOnClickListener(view->{
            try
            {
                // The row is marked as viewed on screen at once, before the local log insert and
                // whether or not opening succeeds.
                holder.imgVerified.setImageResource(R.drawable.ic_verified);
                holder.imgVerified.setVisibility(View.VISIBLE);

                // split drops trailing empty strings, so an empty activity type leaves only three
                // parts. Reading index 3 then throws, and the outer catch ends the click with
                // nothing opened, though the verified icon is already shown.
                String value_arr[]=view.getTag().toString().split("~");
                String activity_id=value_arr[0];
                String type=value_arr[1];
                String student_id=value_arr[2];
                String activity_type=value_arr[3];

                // Each click adds a new row to the view log; nothing here checks for an existing
                // entry.
                sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)",new Object[]{activity_id,student_id});
                // Images open in the multi-image screen. This activity is finished first, and both
                // transitions are disabled so the switch shows no animation. The extra is activity
                // type, activity id and student id joined by ~.
                if(type.toLowerCase().equals("image"))
                {

                    context.finish();
                    context.overridePendingTransition(0,0);
                    Intent i = new Intent(context, AssessmentPopulateMultipleImageActivity.class);
                    i.putExtra("postactivitydetails",activity_type+"~"+activity_id+"~"+student_id);
                    context.startActivity(i);
                    context.overridePendingTransition(0,0);
                }
                else {
                    String downloadlink="";
                    // The loop overwrites downloadlink on every row, so with several matching rows
                    // the last one returned wins; with no rows it stays empty.
                    Cursor cur=sql.rawQuery("SELECT downloadurl FROM ClassActivityPostsNew where activity_id=? and student_id=?",new String[]{activity_id,student_id});
                    if(cur.moveToFirst())
                    {
                        do
                        {
                            downloadlink=cur.getString(0);
                        }while (cur.moveToNext());
                    }
                    cur.close();
                    // PDFs go to the correction pen tool. The extra is built from the bound model
                    // rather than the tag and ends with the literal Assessment, e.g.
                    // "Quiz~A12~S7~<url>~Assessment".
                    if(type.toLowerCase().equals("pdf"))
                    {
                        context.overridePendingTransition(0, 0);
                        Intent i=new Intent(context, CorrectionPenToolActivity.class);
                        i.putExtra("classValue",data.getActivity_type()+"~"+data.getActivity_id()+"~"+data.getStudent_id()+"~"+downloadlink+"~Assessment");
                        context.startActivity(i);
                        context.overridePendingTransition(0, 0);
                    }
                    else if(type.toLowerCase().equals("audio"))
                    {
                        try {
                            // Giving the MIME type lets the system pick an audio player for the
                            // link. If no app accepts it, startActivity throws and the catch
                            // retries with the bare URI.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setDataAndType(Uri.parse(downloadlink), "audio/*");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);

                        } catch (Exception ex) {
                            try {

                                // The fallback drops the type, so any app that handles the URI,
                                // such as a browser, can open it. A second failure is ignored with
                                // no message.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);

                            } catch (Exception exx) {

                            }
                        }
                    }
                    else if(type.toLowerCase().equals("video"))
                    {
                        try {
                            // Uses the same two attempts as the audio branch, with a video MIME
                            // type.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setDataAndType(Uri.parse(downloadlink), "video/*");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);

                        } catch (Exception ex) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);

                            } catch (Exception exx) {

                            }
                        }
                    }
                    else {
                        try {
                            // Every other type, including Message and YouTube, is sent as a plain
                            // view intent on the stored link. When nothing can handle it, the user
                            // sees an Invalid format toast.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(i);
                        }catch (Exception ex){
                            Toast.makeText(context,"Invalid format",Toast.LENGTH_LONG).show();
                        }

                    }
                }
            }catch (Exception ex){}
        });

        // Unlike imgSource's tag, this one puts the student id before the type, e.g.
        // "A12~S7~pdf~Quiz"; the menu handler below reads it in this order.
        holder.imgNext.setTag(data.getActivity_id()+"~"+data.getStudent_id()+"~"+value+"~"+data.getActivity_type());
        // The action icon opens a popup with two items: view the post, or reply with comments and
        // marks.
        holder.imgNext.setOnClickListener(view->{

            String comments="",points="";
            String value_arr[]=view.getTag().toString().split("~");
            String activity_id=value_arr[0];
            String student_id=value_arr[1];
            String type=value_arr[2];
            String activity_type=value_arr[3];
            // previously saved reply, used to prefill the dialog
            try
            {
                // Only the first row the query returns is used. ClassActivityReplyPostLogs gains a
                // row for each submitted reply, and the query sets no order.
                String qry="SELECT comments,points FROM ClassActivityReplyPostLogs where student_id=? and activity_id=?";
                Cursor cur=sql.rawQuery(qry,new String[]{student_id,activity_id});
                if(cur.moveToFirst())
                {
                    comments=cur.getString(0);
                    points=cur.getString(1);
                }
                cur.close();
            }catch (Exception ex){}

            // The popup is anchored to the tapped icon. Item ids 0 and 1 are the values the switch
            // below dispatches on.
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenu().add(0,0,0,"View Post");
            popup.getMenu().add(0,1,0,"Reply Post");

            // Lambdas can capture only effectively final locals, and comments and points are
            // reassigned above, so the reply dialog reads these copies.
            String savedComments=comments;
            String savedPoints=points;

            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId())
                {
                    // View Post repeats the type icon's handling, but takes its ids and type from
                    // this icon's tag.
                    case 0:
                    {
                        try
                        {
                            holder.imgVerified.setImageResource(R.drawable.ic_verified);
                            holder.imgVerified.setVisibility(View.VISIBLE);
                            sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)",new Object[]{activity_id,student_id});
                            // The branches below match the icon handler step for step: the image
                            // screen, the PDF pen tool, audio and video with a typed and then an
                            // untyped view intent, and any other type as a plain view intent.
                            if(type.toLowerCase().equals("image"))
                            {
                                context.finish();
                                context.overridePendingTransition(0,0);
                                Intent i = new Intent(context, AssessmentPopulateMultipleImageActivity.class);
                                i.putExtra("postactivitydetails",activity_type+"~"+activity_id+"~"+student_id);
                                context.startActivity(i);
                                context.overridePendingTransition(0,0);
                            }
                            else {
                                String downloadlink="";
                                Cursor cur=sql.rawQuery("SELECT downloadurl FROM ClassActivityPostsNew where activity_id=? and student_id=?",new String[]{activity_id,student_id});
                                if(cur.moveToFirst())
                                {
                                    do
                                    {
                                        downloadlink=cur.getString(0);
                                    }while (cur.moveToNext());
                                }
                                cur.close();

                                if(type.toLowerCase().equals("pdf"))
                                {
                                    context.overridePendingTransition(0, 0);
                                    Intent i=new Intent(context, CorrectionPenToolActivity.class);
                                    i.putExtra("classValue",data.getActivity_type()+"~"+data.getActivity_id()+"~"+data.getStudent_id()+"~"+downloadlink+"~Assessment");
                                    context.startActivity(i);
                                    context.overridePendingTransition(0, 0);
                                }
                                else if(type.toLowerCase().equals("audio"))
                                {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.setDataAndType(Uri.parse(downloadlink), "audio/*");
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(i);

                                    } catch (Exception ex) {
                                        try {

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);

                                        } catch (Exception exx) {

                                        }
                                    }
                                }
                                else if(type.toLowerCase().equals("video"))
                                {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.setDataAndType(Uri.parse(downloadlink), "video/*");
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(i);

                                    } catch (Exception ex) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            context.startActivity(intent);

                                        } catch (Exception exx) {

                                        }
                                    }
                                }
                                else {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadlink));
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        context.startActivity(i);
                                    }catch (Exception ex){
                                        Toast.makeText(context,"Invalid format",Toast.LENGTH_LONG).show();
                                    }

                                }
                            }
                        }catch (Exception ex){}
                    }
                    break;
                    case 1:
                    {
                        // The dialog is prefilled with the saved comments and marks, so editing a
                        // reply starts from the last stored values.
                        FlatDialog flatDialog = new FlatDialog(context);
                        flatDialog.setTitle("Reply Post")
                                .setTitleColor(Color.parseColor("#000000"))
                                .setBackgroundColor(Color.parseColor("#f5f0e3"))
                                .setFirstTextFieldHint("Comments")
                                .setFirstTextField(savedComments)
                                .setFirstTextFieldHintColor(Color.parseColor("#000000"))
                                .setFirstTextFieldBorderColor(Color.parseColor("#000000"))
                                .setFirstTextFieldTextColor(Color.parseColor("#000000"))
                                .setSecondTextFieldHint("Marks")
                                .setSecondTextField(savedPoints)
                                .setSecondTextFieldHintColor(Color.parseColor("#000000"))
                                .setSecondTextFieldBorderColor(Color.parseColor("#000000"))
                                .setSecondTextFieldTextColor(Color.parseColor("#000000"))
                                .setFirstButtonColor(Color.parseColor("#fda77f"))
                                .setFirstButtonTextColor(Color.parseColor("#000000"))
                                .setFirstButtonText("Submit")
                                .withFirstButtonListner(v -> {
                                    // Submit shows the completed icon and copies the typed text
                                    // into the row at once. The model in datesList is not updated,
                                    // so rebinding this row shows the model's values again.
                                    holder.imgVerified.setImageResource(R.drawable.ic_task_completed);
                                    holder.imgVerified.setVisibility(View.VISIBLE);

                                    String fetchcomments,fetchpoints;
                                    fetchcomments=flatDialog.getFirstTextField();
                                    fetchpoints=flatDialog.getSecondTextField();

                                    holder.txtDescription.setText(fetchcomments);
                                    holder.txtMark.setText(fetchpoints);
                                    flatDialog.dismiss();
                                    try
                                    {
                                        // Both local inserts run before the upload and do not
                                        // depend on its result, so the reply is kept locally even
                                        // when posting fails. A failed insert is ignored and the
                                        // upload still starts.
                                        sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)",new Object[]{activity_id,student_id});
                                        sql.execSQL("insert into ClassActivityReplyPostLogs(student_id,activity_id,comments,points) values(?,?,?,?)",new Object[]{student_id,activity_id,fetchcomments,fetchpoints});

                                    }catch (Exception ex){}

                                    // Argument order matters: doInBackground reads staff id at 0,
                                    // activity id at 1, student id at 2, comments at 3 and points
                                    // at 4.
                                    new SendReplyPost().execute(staff_id,activity_id,student_id,fetchcomments,fetchpoints);

                                })
                                .setSecondButtonText("Cancel")
                                .withSecondButtonListner(v -> {
                                    flatDialog.dismiss();
                                })
                                .show();
                    }
                    break;
                }
                // Returning true marks the click as handled for both items.
                return true;
            });

            popup.show();
        });
    }
    @Override
    public int getItemCount() {
        // One row per model; an empty list shows no rows.
        return datesList.size();
    }

    /**
     * Posts one reply off the UI thread. The UI-thread hooks show a blocking progress dialog
     * before the request and an alert after it, and doInBackground returns either the server's
     * text or "404".
     */
    class SendReplyPost extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onProgressUpdate(String... text) {
            super.onProgressUpdate(text);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it
            // on either path.
            pd = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();

        }
        @Override
        protected String doInBackground(String... arg0) {
            String result1 = "";
            BufferedReader reader = null;

            try {
                // a missing Server header is treated as no connection
                String server= (new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_Insert_StaffReplyStudentActivityPost?"))
                        .openConnection().getHeaderField("Server");
                // A null or empty header returns "404" before any reply data is written, so the
                // server never receives the post in that case.
                if(server==null || server.isEmpty())
                {
                    result1="404";
                    return result1;
                }
                // A second, new connection to the same address carries the post itself.
                URL urlPath = new URL("https://staff-portal.example/StaffMobile/Mobile_Staff_Insert_StaffReplyStudentActivityPost?");
                URLConnection connection = urlPath.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                // Enabling output makes the HTTP connection send a POST with the body written
                // below.
                connection.setDoOutput(true);

                OutputStreamWriter wr = new OutputStreamWriter(
                        connection.getOutputStream());
                // Form body: the last four arguments are URL-encoded, while staff_id and
                // schoolcode are appended unchanged. Example: staff S1, school SC, student S7,
                // activity A12, comments "Good work", points 8 gives
                // staff_id=S1&schoolcode=SC&student_id=S7&activity_id=A12&comments=Good+work&points=8.
                wr.write("staff_id="+arg0[0]+"&schoolcode="+schoolcode
                        +"&student_id="+URLEncoder.encode(arg0[2],"UTF-8")
                        +"&activity_id="+URLEncoder.encode(arg0[1],"UTF-8")
                        +"&comments="+URLEncoder.encode(arg0[3],"UTF-8")
                        +"&points="+URLEncoder.encode(arg0[4],"UTF-8"));
                // flush sends the body. getInputStream then completes the request and throws for a
                // failed connection or an HTTP error status, which lands in the catch.
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    // Append server response in string
                    sb.append(line);
                }
                // Close BufferedReader
                reader.close();
                // The response lines are joined without separators, and only the "404" check in
                // onPostExecute ever inspects the result. A failed request also gives "404".
                result1 = sb.toString();

            } catch(Exception ex) {
                // Every failure, timeouts and error statuses included, is reported as the same
                // "404" the header check uses.
                result1 = "404";
            } finally {
                try {
                    // reader is still null when the failure happened before it was created; the
                    // resulting exception is swallowed here.
                    reader.close();
                } catch(Exception ex) {}
            }
            return result1;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // If building or showing an alert throws, the catch still dismisses the progress
            // dialog so the screen is not left blocked.
            try
            {
                // Any text other than "404", an empty response body included, counts as success.
                if(result.equals("404"))
                {
                    pd.dismiss();

                    AlertDialog.Builder a_builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    a_builder.setMessage("Please check your internet connection");
                    a_builder.setCancelable(false);
                    a_builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            return;

                        }
                    });
                    AlertDialog alert = a_builder.create();
                    alert.show();
                }
                else
                {
                    pd.dismiss();

                    AlertDialog.Builder a_builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    a_builder.setMessage("Successfully Posted.");
                    a_builder.setCancelable(false);
                    a_builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            return;

                        }
                    });
                    AlertDialog alert = a_builder.create();
                    alert.show();

                }
            }catch (Exception ex){pd.dismiss();}
        }
    }
}
