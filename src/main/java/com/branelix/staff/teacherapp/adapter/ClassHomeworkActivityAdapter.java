/*
 * Lists a staff member's class activities (shares and assignments) in a RecyclerView, lets the
 * user open an activity's student posts, and deletes an activity on the server and then locally.
 * The adapter opens the local SQLite database once, and each view holder reads the staff name, id
 * and school code from it into fields shared by the whole adapter. Tapping a row's post count or
 * choosing "View Post" finishes the host activity and opens the post screen with the row's tag as
 * the "activityid" extra. Delete asks for confirmation, looks up class, section and subject
 * locally, and hands them to DeleteActivityTask. That task posts the request off the UI thread;
 * only a non-"404" result removes the local rows and the list row.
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
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkAssignmentActivity;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkShareTextActivity;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkStudentPostActivity;
import com.branelix.staff.teacherapp.model.ClassHomeworkActivityModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Each row's tags carry "type~id" or "type~id~position", so click handlers can act on a row
 * without holding its model.
 */
public class ClassHomeworkActivityAdapter extends RecyclerView.Adapter<ClassHomeworkActivityAdapter.MyViewHolder> {
    
    Activity context;
    /**
     * Backing list owned by the caller and changed in place by removeItem; its indexes must match
     * the adapter positions stored in row tags.
     */
    private ArrayList<ClassHomeworkActivityModel> datesList;
    /**
     * Opened in the constructor and shared by view holders, the delete click and
     * DeleteActivityTask; it stays null if opening failed, and every use of it sits in a try
     * block.
     */
    SQLiteDatabase sql;
    /**
     * Filled by each new view holder. staff_id is sent to the server on delete, and schoolcode
     * starts as "" so the request body has a value even if no registration row was read.
     */
    String staff_name,staff_id,schoolcode="";
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTopic, tvComments, tvCreatedTime, tvExpiredTime;
        public ImageView imgEdit,imgType;
        
        public MyViewHolder(View view) {
            super(view);
            tvTopic = (TextView) view.findViewById(R.id.streamtxtTitle);
            tvComments = (TextView) view.findViewById(R.id.streamtxtComment);
            tvCreatedTime = (TextView) view.findViewById(R.id.streamtxtDate);
            tvExpiredTime = (TextView) view.findViewById(R.id.expiretxtDate);
            imgEdit = (ImageView)view.findViewById(R.id.btnNext);
            imgType = (ImageView)view.findViewById(R.id.streamImageView);
            // Runs once per created holder, after the adapter constructor has opened sql. If the
            // table is empty the fields keep their earlier values, and any failure, such as a null
            // sql, is ignored.
            try {
                Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
                if (c.moveToFirst()) {
                    staff_name = c.getString(0);
                    staff_id = c.getString(1);
                    schoolcode = c.getString(2);
                }
                c.close();
            } catch (Exception e) {
            }
        }
    }
    
    
    /**
     * The list is kept by reference, not copied, so removeItem also shrinks the caller's list.
     */
    public ClassHomeworkActivityAdapter(Activity context, ArrayList<ClassHomeworkActivityModel> detailsList) {
        this.context = context;
        this.datesList = detailsList;
        try{
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch(Exception e){}
        
    }
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_list_activity_stream, parent, false);
        
        return new MyViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Runs on every rebind, so tags and listeners are refreshed for the row's current
        // position.
        final ClassHomeworkActivityModel model = datesList.get(position);
        holder.tvTopic.setText(model.getActivity_topic());
        holder.tvCreatedTime.setText("Created Time:\t"+model.getActivity_createdtime());
        holder.tvExpiredTime.setText("Due Time:\t"+model.getActivity_duedate());
        // The menu tag includes the position because the delete flow needs it to remove the right
        // row. For example, "Assignment~57~3" names activity 57 shown at index 3.
        holder.imgEdit.setTag(model.getActivity_type()+"~"+model.getActivity_id()+"~"+position);
        
        holder.tvComments.setText(model.getPosts()+" Post(s)");
        // This tag has no position and is what the post-count click passes as "activityid".
        holder.tvComments.setTag(model.getActivity_type()+"~"+model.getActivity_id());
        
        holder.imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the clicked view rather than from model, so the value is the tag set
                // at the last bind.
                final  String tag  = view.getTag().toString();
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                // Only ids 0 and 2 are added, so only "View Post" and "Delete" can reach the
                // switch below.
                popup.getMenu().add(Menu.NONE, 0,0, "View Post");
                popup.getMenu().add(Menu.NONE, 2,0, "Delete");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case 0:
                                // The host activity is closed before the post screen starts, and
                                // the zero transitions turn off both animations. The "activityid"
                                // extra here carries the three-part tag, position included.
                                context.finish();
                                context.overridePendingTransition(0, 0);
                                
                                
                                Intent nextIntent = new Intent(context, ClassHomeworkStudentPostActivity.class);
                                nextIntent.putExtra("activityid",tag);
                                context.startActivity(nextIntent);
                                
                                context.overridePendingTransition(0, 0);
                                break;
                            case 1:
                                context.finish();
                                context.overridePendingTransition(0, 0);
                                
                                if(tag.contains("Share~")){
                                    Intent nextIntent_next = new Intent(context, ClassHomeworkShareTextActivity.class);
                                    nextIntent_next.putExtra("activityid",tag);
                                    context.startActivity(nextIntent_next);
                                }else if(tag.contains("Assignment~")){
                                    Intent nextIntent_next = new Intent(context, ClassHomeworkAssignmentActivity.class);
                                    nextIntent_next.putExtra("activityid",tag);
                                    context.startActivity(nextIntent_next);
                                }
                                context.overridePendingTransition(0, 0);
                                break;
                            case 2:
                                // The confirmation dialog cannot be dismissed by back or an
                                // outside touch, so the user must answer Yes or No.
                                AlertDialog.Builder dbAlertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                dbAlertBuilder.setMessage("Do you want to delete the activity?.");
                                dbAlertBuilder.setCancelable(false);
                                dbAlertBuilder.setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                                try{
                                                    // Splitting "Assignment~57~3" gives ["Assignment",
                                                    // "57", "3"]: index 1 is the activity id used in the
                                                    // query and the request, and index 2 is the list
                                                    // position. A tag without a position throws here and
                                                    // the whole delete is skipped silently.
                                                    String []tag_arr = tag.split("~");
                                                    int class_id = 0,section_id = 0,subject_id = 0;
                                                    
                                                    try {
                                                        // This must run before onPostExecute deletes the
                                                        // row. If nothing matches, the server is sent class,
                                                        // section and subject as 0.
                                                        Cursor cur = sql.rawQuery("SELECT class_id,section_id,subject_id FROM ClassActivityMaster where activity_id=?", new String[]{tag_arr[1]});
                                                        if (cur.moveToFirst()) {
                                                            class_id = cur.getInt(0);
                                                            section_id = cur.getInt(1);
                                                            subject_id = cur.getInt(2);
                                                        }
                                                        cur.close();
                                                    } catch (Exception e) {
                                                    }
                                                    
                                                    
                                                    // Argument order must match doInBackground: staff
                                                    // id, class, section, subject, activity id, then the
                                                    // list index that onPostExecute removes.
                                                    new DeleteActivityTask().execute(staff_id,String.valueOf(class_id),String.valueOf(section_id),String.valueOf(subject_id),tag_arr[1],tag_arr[2]);
                                                }catch(Exception e){}
                                            }
                                        });
                                dbAlertBuilder.setNegativeButton("No",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
                                                dialog.cancel();
                                            }
                                        });
                                AlertDialog deleteDialog = dbAlertBuilder.create();
                                deleteDialog.show();
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        
        holder.tvComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.finish();
                context.overridePendingTransition(0, 0);
                
                Intent nextIntent = new Intent(context, ClassHomeworkStudentPostActivity.class);
                nextIntent.putExtra("activityid",view.getTag().toString());
                context.startActivity(nextIntent);
                context.overridePendingTransition(0, 0);
            }
        });
        
        // Only these two types set an icon. A row of any other type keeps whatever image its
        // reused view already showed.
        if(model.getActivity_type().equals("Share") || model.getActivity_type().equals("Assignment")){
            if(model.getActivity_type().equals("Share")){
                holder.imgType.setImageResource(R.drawable.ic_homework_blue);
            }else if(model.getActivity_type().equals("Assignment")){
                holder.imgType.setImageResource(R.drawable.quantum_gm_ic_assignment_gm_blue_24);
            }
        }
        
    }
    
    /**
     * Called from onPostExecute with the position captured when the delete began.
     */
    public void removeItem(int position) {
        datesList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their position tags shift down. For example,
        // removing index 3 from five items rebinds from 3 onward, and the old item 4 gets tag
        // position 3.
        notifyItemRangeChanged(position, datesList.size());
    }
    
    @Override
    public int getItemCount() {
        return datesList.size();
    }
    
    /**
     * Each delete runs its own task. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground on a worker thread, so the progress dialog stays up for the whole request.
     */
    class DeleteActivityTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        /**
         * Keeps doInBackground's params so onPostExecute can reach the activity id (index 4) and
         * the list position (index 5).
         */
        String[] args;
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                // The "404" value set in doInBackground, also after a failed request, shows the
                // connection message and keeps the activity. Any other result is the server's answer.
                if(result.equals("404")){
                    pd.dismiss();
                    AlertDialog.Builder dbAlertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    dbAlertBuilder.setMessage("Please check your internet connection");
                    dbAlertBuilder.setCancelable(false);
                    dbAlertBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = dbAlertBuilder.create();
                    alert11.show();
                }else{
                    pd.dismiss();
                    // Only now that the server has answered do the local rows and the list row go.
                    sql.execSQL("delete from ClassActivityMaster where activity_id=?", new Object[]{args[4]});
                    sql.execSQL("delete from ClassActivityHistory where activity_id=?", new Object[]{args[4]});
                    // If args[5] is not a number, parseInt throws, the catch only dismisses the
                    // dialog, and the success message is not shown.
                    removeItem(Integer.parseInt(args[5]));
                    AlertDialog.Builder dbAlertBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    dbAlertBuilder.setMessage("Successfully Deleted..");
                    dbAlertBuilder.setCancelable(false);
                    dbAlertBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = dbAlertBuilder.create();
                    alert11.show();
                }
            }catch(Exception e){
                pd.dismiss();
            }
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it blocks input until onPostExecute dismisses it
            // on each path.
            pd = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }
        
        @SuppressWarnings("resource")
        @Override
        protected String doInBackground(String... params) {
            // Stored before any network work, so args is set even when the request fails.
            args = params;
            String result = "";
            BufferedReader reader = null;
            try {
                URL url_Server = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_Delete_ActivityByAssessment?");
                // Reading a header opens a first connection just to test that the server is
                // reachable. A missing Server header counts as offline and sends no delete
                // request.
                String server = url_Server.openConnection().getHeaderField("Server");
                // This test uses == to compare with "", so only a null header or that very
                // empty-string literal counts as missing; any other String, even an empty one,
                // goes on to the request.
                if(server == null || server == ""){
                    result = "404";
                }else{
                    // Defined URL  where to send data
                    URL url = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_Delete_ActivityByAssessment?");
                    // Send POST data request
                    URLConnection conn = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // Enabling output makes the connection send the body written below as the
                    // request body, which a URLConnection on an https URL sends as a POST.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(
                            conn.getOutputStream());
                    // Form body values are appended as given. params indexes follow the order passed
                    // to execute().
                    StringBuilder request = new StringBuilder()
                            .append("staff_id=").append(params[0]).append("&schoolcode=")
                            .append(schoolcode).append("&class_id=").append(params[1])
                            .append("&section_id=").append(params[2])
                            .append("&subject_id=").append(params[3])
                            .append("&activity_id=").append(params[4]);
                    // flush pushes the form body out before the response stream is opened below.
                    wr.write(request.toString());
                    wr.flush();
                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream()));
                    // Lines are joined without separators, so a multi-line answer becomes one
                    // string.
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    try {
                        // Read Server Response
                        while ((line = reader.readLine()) != null) {
                            // Append server response in string
                            sb.append(line);
                        }
                        reader.close();
                        // Only a fully read response replaces result. A read failure turns it into
                        // "404" instead of a partial answer.
                        result = sb.toString();
                    } catch (Exception ex) {
                        result = "404";
                    }
                }
            }catch (Exception e){
                result = "404";
            }finally {
                // When the first connection check fails, reader is still null; the exception this
                // close throws is swallowed, so the finally block never masks the result.
                try{reader.close();}catch(Exception ignored){}
            }
            // This value becomes onPostExecute's argument: "404" for every failure path, and
            // otherwise the server's text.
            return result;
        }
    }
    
}
