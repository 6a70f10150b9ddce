/*
 * Binds each ClassHomeworkCommentsModel to a row showing its topic, post date, a category icon and
 * a media-type icon. The click listeners read ids back from view tags, which are "~"-joined
 * strings set at bind time. Deleting goes from the popup menu to a confirm dialog and then to
 * DeleteActivityTask, whose onPostExecute deletes the local rows and calls removeItem. Viewing an
 * image starts the image activity; any other media type reads downloadurl from
 * ClassActivityHistory and fires ACTION_VIEW. Everything shares the sql handle opened in the
 * constructor, and the delete request also needs staff_id and schoolcode, which each view holder's
 * constructor loads from the registration table.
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
import android.graphics.Paint;
import android.net.Uri;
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
import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivityForHomeworkHistory;
import com.branelix.staff.teacherapp.model.ClassHomeworkCommentsModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Lists a teacher's posted homework activities. Each row offers deletion, which notifies the server
 * and, once it answers, removes the local rows and the list entry. It also offers viewing the
 * attached media through an external app or the image viewer.
 */
public class ClassHomeworkHistoryAdapter extends RecyclerView.Adapter<ClassHomeworkHistoryAdapter.MyViewHolder>{

    /**
     * Held by reference, not copied, so removeItem shrinks the caller's list as well, and
     * getItemCount follows it.
     */
    private ArrayList<ClassHomeworkCommentsModel> datesList;
    Activity context;
    /**
     * Opened once in the constructor. It stays null if opening fails, and every later use sits
     * inside a try block.
     */
    SQLiteDatabase sql;
    /**
     * Every MyViewHolder constructor overwrites these with the first Registration_Details_New row.
     * staff_id reaches the server through the Yes handler and schoolcode through doInBackground.
     */
    String staff_name,staff_id,schoolcode="";

    @Override
    public ClassHomeworkHistoryAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_class_homework_history_list_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    public ClassHomeworkHistoryAdapter(Activity context, ArrayList<ClassHomeworkCommentsModel> datesList) {
        this.context = context;
        this.datesList = datesList;
        try
        {
            // The same private database serves the registration lookup, the download-URL lookup
            // and both deletes. A failure is swallowed and leaves sql null.
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception ex){

        }
    }

    @Override
    public void onBindViewHolder(ClassHomeworkHistoryAdapter.MyViewHolder holder, final int position) {

        ClassHomeworkCommentsModel model = datesList.get(position);
        holder.tvTopic.setText(model.getTopic_Name());
        holder.tvCreatedTime.setText(model.getPosteddate());

        // Tag format is type~id~position, e.g. "Share~A17~3", from which the delete path takes
        // sa[1] as the activity id and sa[2] as the list index. The position is the one current at
        // bind time.
        holder.imgMore.setTag(model.getActivity_type()+"~"+model.getActivity_id()+"~"+position);
        holder.tvView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        holder.imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag is read when the click happens, so it reflects the row's latest bind
                // rather than the model captured in this closure.
                final String tag=v.getTag().toString();
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                // Item id 0 is the only entry and the id that onMenuItemClick checks for.
                popup.getMenu().add(Menu.NONE, 0, 0, "Delete");

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId()==0){
                            AlertDialog.Builder al=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                            al.setMessage("Do you want to delete the activity?.");
                            // The dialog can't be dismissed by tapping outside, so the user must
                            // pick Yes or No.
                            al.setCancelable(false);
                            al.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    try{
                                        // For "Share~A17~3", sa[1] is "A17" and sa[2] is "3",
                                        // which become the fifth and sixth task arguments.
                                        String []sa=tag.split("~");
                                        // The task arguments are staff_id, class_id, section_id,
                                        // subject_id and activity_id, then the list position that
                                        // onPostExecute removes. Class, section and subject are
                                        // always sent as "0" from this screen.
                                        new DeleteActivityTask().execute(staff_id,"0","0","0",sa[1],sa[2]);

                                    }
                                    catch (Exception ex){

                                    }
                                }
                            });
                            al.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            al.show();
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });

        // Only these two category values change the category icon and the due-date line.
        // Assignment rows also show their points.
        if(model.getActivity_type().equals("Share")){
            holder.imgTypeOfCategory.setImageResource(R.drawable.ic_homework_blue);
            holder.tvComments.setText("Due Date:"+model.getDueDate());
        }
        else if(model.getActivity_type().equals("Assignment")){
            holder.imgTypeOfCategory.setImageResource(R.drawable.quantum_gm_ic_assignment_gm_blue_24);
            holder.tvComments.setText("Due Date:"+model.getDueDate()+"   Points:"+model.getPoints());
        }

        // "text", "message" and "msg", in any case, become "Message", so the switch below
        // lowercases all three to "message". For example, "TEXT" shows the message icon and hides
        // the View link.
        String type=model.getMsgType();
        if(type.toLowerCase().equals("text"))
            type="Message";
        else if(type.toLowerCase().equals("message"))
            type="Message";
        else if(type.toLowerCase().equals("msg"))
            type="Message";
        // Lowercasing lets "PDF" match "pdf". A type with no case leaves imgType and tvView as the
        // holder last had them.
        switch (type.toLowerCase()){
            case "pdf":
                holder.imgType.setImageResource(R.drawable.ic_pdf);
                holder.tvView.setVisibility(View.VISIBLE);
                break;
            case "video":
                holder.imgType.setImageResource(R.drawable.ic_video_black);
                holder.tvView.setVisibility(View.VISIBLE);
                break;
            case "youtube":
                holder.imgType.setImageResource(R.drawable.ic_youtube);
                holder.tvView.setVisibility(View.VISIBLE);
                break;
            case "image":
                holder.imgType.setImageResource(R.drawable.ic_image);
                holder.tvView.setVisibility(View.VISIBLE);
                break;
            case "audio":
                holder.imgType.setImageResource(R.drawable.ic_audio);
                holder.tvView.setVisibility(View.VISIBLE);
                break;
            case "message":
                holder.imgType.setImageResource(R.drawable.ic_msgng);
                holder.tvView.setVisibility(View.GONE);
                break;
        }

        // Tag format is id~type~category, using the normalised type, e.g. "A17~pdf~Assignment".
        // The View listener splits it back in that order.
        holder.tvView.setTag(model.getActivity_id()+"~"+type+"~"+model.getActivity_type());

        holder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    // sa[0] is the activity id, sa[1] the media type and sa[2] the category (Share
                    // or Assignment).
                    String []sa=v.getTag().toString().split("~");
                    String activityId=sa[0];
                    String mediaType=sa[1];
                    String AssignType=sa[2];
                    String DownloadURl="";
                    if (mediaType.toLowerCase().equals("image")){
                        // Calling overridePendingTransition(0, 0) before and after startActivity
                        // suppresses the transition animation.
                        context.overridePendingTransition( 0, 0 );
                        Intent intent = new Intent(context, PopulateMultipleImageActivityForHomeworkHistory.class);
                        // The image screen receives category~id, e.g. "Assignment~A17", and not
                        // the download URL.
                        intent.putExtra("postactivitydetails",AssignType+"~"+activityId);
                        context.startActivity(intent);
                        context.overridePendingTransition( 0, 0 );
                    }
                    else {

                        // Every matching row is visited, and the last one's downloadurl wins. With
                        // no match, the URL keeps its initial value.
                        Cursor cursorMember=sql.rawQuery("SELECT downloadurl FROM ClassActivityHistory where activity_id=?",new String[]{activityId});
                        if (cursorMember.moveToFirst()){
                            do {

                                DownloadURl=cursorMember.getString(0);

                            }while (cursorMember.moveToNext());
                        }
                        // The cursor is closed before any activity is launched, on both the found
                        // and not-found paths.
                        cursorMember.close();

                        if (mediaType.toLowerCase().equals("pdf")) {

                            try{
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse(DownloadURl), "application/pdf");
                                // setFlags replaces the flags added by addFlags, so this intent
                                // carries only FLAG_ACTIVITY_CLEAR_TOP. The same pattern repeats
                                // in every branch below.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                context.startActivity(intent);
                            }
                            catch (Exception ex){
                                // When no app accepts application/pdf, startActivity throws. This
                                // retry drops the MIME type so the system resolves the app from
                                // the URI alone, e.g. a browser for an http link.
                                try{
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DownloadURl));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    context.startActivity(intent);
                                }
                                catch (Exception e){

                                }
                            }
                        }
                        else if (mediaType.toLowerCase().equals("audio")) {

                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse(DownloadURl), "audio/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            catch (Exception ex){
                                // This fallback isn't wrapped in its own try, so if it also fails,
                                // the exception reaches the listener's outer catch and nothing
                                // opens.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DownloadURl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }
                        else if (mediaType.toLowerCase().equals("video")){

                            try{
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(Uri.parse(DownloadURl), "video/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            catch (Exception ex){
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DownloadURl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                        }
                        else {
                            try{
                                // Remaining types, such as youtube, open the URI with no MIME
                                // type, leaving the choice of app to the system.
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DownloadURl));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                context.startActivity(intent);
                            }
                            catch (Exception ex){

                            }
                        }

                    }
                }
                catch (Exception ex){

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes from the list that removeItem mutates, which keeps the notify calls
        // consistent with the data.
        return datesList.size();
    }

    /**
     * Declared as an inner class so its constructor can reach sql and write the staff fields on
     * the adapter.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTopic,tvComments,tvCreatedTime, tvView;
        public ImageView imgMore,imgType,imgTypeOfCategory;

        public MyViewHolder(View view) {
            super(view);
            tvTopic = view.findViewById(R.id.createClassName);
            tvComments = view.findViewById(R.id.createDescription);
            tvCreatedTime = view.findViewById(R.id.createDateTime);
            tvView = view.findViewById(R.id.btnView);
            imgMore = (ImageView)view.findViewById(R.id.btnPost);
            imgType = (ImageView) view.findViewById(R.id.imgTypeOfMedia);
            imgTypeOfCategory = (ImageView) view.findViewById(R.id.imgTypeOfCategory);

            try
            {
                // Only the first row is read. Holders are created before any row can be clicked,
                // so staff_id is filled before a delete is requested whenever the table has a row.
                Cursor cursorSchool=sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",null);
                if (cursorSchool.moveToFirst()){

                    staff_name=cursorSchool.getString(0);
                    staff_id=cursorSchool.getString(1);
                    schoolcode=cursorSchool.getString(2);

                }
                cursorSchool.close();
            }
            catch (Exception ex){

            }
        }
    }

    public void removeItem(int position) {
        // The list entry is removed first, so getItemCount already returns the new size when the
        // removal is announced.
        datesList.remove(position);
        // notify the item removed by position
        // to perform recycler view delete animations
        notifyItemRemoved(position);
        // Rows after the removed one are rebound so their tags carry their new positions. For
        // example, removing index 2 of 5 leaves 4 entries and rebinds from index 2 on. Without
        // this, a later delete would parse a stale index from its tag and remove the wrong entry.
        notifyItemRangeChanged(position, datesList.size());
    }

    /**
     * Posts the delete request to the server with a blocking progress dialog. The local rows and
     * the list row are deleted only once the server has answered.
     */
    class DeleteActivityTask extends AsyncTask<String,String,String> {

        /**
         * Created in onPreExecute and dismissed in every path of onPostExecute, including its
         * catch block.
         */
        ProgressDialog pd;
        /**
         * Saved in doInBackground so onPostExecute can use args[4] (activity id) for the local
         * deletes and args[5] (list position) for removeItem.
         */
        String[] args;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd=new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            args = strings;
            URL url = null;
            String result = "";
            BufferedReader reader=null;
            try {

                //api url
                String link = "https://www.school-portal.example/StaffMobile/Mobile_Staff_Delete_ActivityByAssessment?";
                url = new URL(link);
                // This first connection only reads the Server response header as a reachability
                // probe. A missing header yields "404" without posting anything.
                String serverRes = url.openConnection().getHeaderField("Server");

                if(serverRes==null||serverRes=="") {
                    result = "404";
                }
                else {

                    // A second connection makes the actual request. With setDoOutput(true), an
                    // HTTP URLConnection sends the body as a POST.
                    url = new URL(link);
                    URLConnection conn1 = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn1.setConnectTimeout(15000);
                    conn1.setReadTimeout(30000);
                    conn1.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter((conn1.getOutputStream()));

                    //command to postparameters
                    wr.write("staff_id=" + strings[0] + "&schoolcode=" + schoolcode+ "&class_id=" + strings[1] + "&section_id=" + strings[2]+ "&subject_id=" + strings[3]+ "&activity_id=" + strings[4]);
                    wr.flush();
                    //Get and store input stream
                    reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        // Append server response in string
                        sb.append(line);
                    }
                    reader.close();
                    result = sb.toString();
                }

            } catch (Exception e) {
                // Any failure, including a connect or read timeout, becomes "404", the value
                // onPostExecute treats as no connection.
                result = "404";
            }
            finally {

                // reader is still null when the probe path or an early failure skipped it. The
                // exception from closing it, like the second close on success, is swallowed.
                try{
                    reader.close();
                }
                catch(Exception e){}
            }

            return result;
        }

        @Override
        protected void onPostExecute(String str) {
            super.onPostExecute(str);

            try
            {
                // "404", also set when the request fails, is treated as failure and keeps the
                // activity. Any other result is the server's answer, reported as a successful delete.
                if(str.equals("404")){

                    pd.dismiss();
                    AlertDialog.Builder al=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                    al.setMessage("Please check your internet connection");
                    al.setCancelable(false);
                    al.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    al.show();
                }
                else
                {
                    pd.dismiss();
                    // Both tables are cleared by activity id before the list row is removed. If an
                    // exception is thrown here, the catch only dismisses the dialog and the row
                    // stays.
                    sql.execSQL("delete from ClassActivityMaster where activity_id=?", new Object[]{args[4]});
                    sql.execSQL("delete from ClassActivityHistory where activity_id=?", new Object[]{args[4]});
                    // The position comes from the tag at bind time, which is why removeItem
                    // rebinds the rows that follow.
                    removeItem(Integer.parseInt(args[5]));
                    AlertDialog.Builder al=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                    al.setMessage("Successfully Deleted..");
                    al.setCancelable(false);
                    al.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    al.show();
                }
            }
            catch (Exception ex){
                // On any exception the progress dialog is dismissed and no message is shown.
                pd.dismiss();
            }
        }
    }
}
