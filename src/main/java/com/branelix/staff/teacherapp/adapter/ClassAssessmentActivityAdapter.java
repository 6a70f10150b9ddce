/*
 * Shows the staff member's class tests in a RecyclerView and lets each be opened or deleted. flag
 * picks the mode: with "Descriptive" each row shows a link to the question PDF and post views go
 * to the student post screen; any other value hides the link and uses the objective test student
 * list. Deleting starts from a popup. It reads the class, section and subject ids from the local
 * ClassActivityMaster table, and DeleteActivityTask posts them with the staff id and school code
 * to the server. Only on a reply other than "404" does it delete the local row and the list entry.
 * The staff id and school code are adapter fields, filled each time a view holder is created,
 * which happens before any row can be tapped.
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
import com.branelix.staff.teacherapp.classworkassessment.AssessmentStudentPostActivity;
import com.branelix.staff.teacherapp.classworkassessment.ViewObjectiveTestStudentList;
import com.branelix.staff.teacherapp.model.ClassHomeworkActivityModel;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ClassAssessmentActivityAdapter extends RecyclerView.Adapter<ClassAssessmentActivityAdapter.MyViewHolder> {

    private ArrayList<ClassHomeworkActivityModel> datesList;
    Activity context;
    SQLiteDatabase sql;
    /**
     * Filled by MyViewHolder from the first Registration_Details_New row. If that read fails,
     * schoolcode stays empty and the other two stay null.
     */
    String staff_name,staff_id,schoolcode="";
    /**
     * The mode selector is compared with "Descriptive" throughout, so it must be non-null.
     */
    String flag;


    /**
     * Inner rather than static, so its constructor can use the adapter's sql and write the staff
     * fields.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView classtext,txtTotalMarks,txtTotalQuestion, tvTopic,tvCreatedTime, tvComments;
        public ImageView imgEdit;
        public TextView txtViewQuestion;
        public MyViewHolder(View view) {

            super(view);
            txtTotalMarks = (TextView) view.findViewById(R.id.txtTotalMarks);
            txtTotalQuestion = (TextView) view.findViewById(R.id.txtTotalQuestion);

            classtext = (TextView) view.findViewById(R.id.classtext);
            tvTopic = (TextView) view.findViewById(R.id.streamtxtTitle);
            tvComments = (TextView) view.findViewById(R.id.streamtxtComment);
            tvCreatedTime= (TextView) view.findViewById(R.id.streamtxtDate);
            imgEdit = (ImageView) view.findViewById(R.id.btnNext);
            txtViewQuestion=(TextView)view.findViewById(R.id.txtViewQuestion);
            // Runs on every holder creation and rereads the same values each time. A null sql or a
            // missing table ends in the empty catch.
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


    public ClassAssessmentActivityAdapter(Activity context, ArrayList<ClassHomeworkActivityModel> detailsList,String flag) {
        this.context = context;
        // The list reference is kept, so removeItem also changes the caller's list.
        datesList = detailsList;
        this.flag=flag;
        // If opening fails, sql stays null and each later query throws into its own catch block.
        try{
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception e)
        {

        }

    }

    @Override
    public ClassAssessmentActivityAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_items_for_descriptive_test, parent, false);

        return new ClassAssessmentActivityAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ClassAssessmentActivityAdapter.MyViewHolder holder, int position) {
        ClassHomeworkActivityModel model = datesList.get(position);
        String classname=model.getClass_name()+" - "+model.getSection();
        holder.classtext.setText(classname);
        String title=model.getSubject_name()+" - "+model.getActivity_topic();
        holder.tvTopic.setText(title);
        holder.tvCreatedTime.setText(model.getActivity_createdtime());
        holder.txtTotalQuestion.setText("Total Question: "+model.getTotalQuestion());
        holder.txtTotalMarks.setText("Total Mark: "+model.getActivity_points());
        // The menu button and the post count carry the same tag: type~activity id~class
        // name~section id~class id~subject name. For activity 45 of class VII, section 3 (class id
        // 7) in Maths, it reads "T~45~VII~3~7~Maths", where T is the type. The handlers take
        // parts[1] as the activity id.
        holder.imgEdit.setTag(model.getActivity_type()+"~"+model.getActivity_id()+"~"+model.getClass_name()+"~"+ model.getSection_id()+"~"+ model.getClass_id()+"~"+ model.getSubject_name());
        holder.tvComments.setText(model.getPosts()+" Post(s)");
        holder.tvComments.setTag(model.getActivity_type()+"~"+model.getActivity_id()+"~"+model.getClass_name()+"~"+ model.getSection_id()+"~"+ model.getClass_id()+"~"+ model.getSubject_name());
        // Visibility is set in both branches because a recycled holder keeps whatever the previous
        // row left on it.
        if(flag.equals("Descriptive")) {
            holder.txtViewQuestion.setVisibility(View.VISIBLE);
            holder.txtViewQuestion.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG );
            // getDownloadurl() must be non-null. An empty URL leaves the link with no listener.
            if(model.getDownloadurl().length()>0) {
                holder.txtViewQuestion.setOnClickListener(view -> {
                    // First asks for a PDF viewer. If starting it throws, for example when no app
                    // handles that type, the bare URL is opened with ACTION_VIEW so another app,
                    // such as a browser, can take it.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse(model.getDownloadurl()), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        Intent t = new Intent(Intent.ACTION_VIEW, Uri.parse(model.getDownloadurl()));
                        t.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(t);
                    }


                });
            }
            else {
                // Clears the listener a recycled holder may still carry from another test.
                holder.txtViewQuestion.setOnClickListener(null);
            }
        }
        else
        {
            holder.txtViewQuestion.setVisibility(View.GONE);
        }
        holder.imgEdit.setOnClickListener(view ->
        {
            // Read from the view at tap time, so it is the tag of the row bound when the menu
            // opens.
            final String tag = view.getTag().toString();
            // The popup carries "View Post" (id 0) and "Delete" (id 1).
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            popup.getMenu()
                    .add(Menu.NONE, 0, 0, "View Post");
            popup.getMenu().add(Menu.NONE, 1, 0, "Delete");
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 0: {
                            // Same target choice as the post count listener below: finish this
                            // screen, then open the posts screen for the current flag with the
                            // whole tag as "activityid".
                            if(flag.equals("Descriptive")) {
                                context.finish();
                                context.overridePendingTransition(0, 0);
                                Intent intent = new Intent(context, AssessmentStudentPostActivity.class);
                                intent.putExtra("activityid", tag);
                                context.startActivity(intent);
                                context.overridePendingTransition(0, 0);
                            }
                            else
                            {
                                context.finish();
                                context.overridePendingTransition(0, 0);
                                Intent intent = new Intent(context, ViewObjectiveTestStudentList.class);
                                intent.putExtra("activityid", tag);
                                context.startActivity(intent);
                                context.overridePendingTransition(0, 0);
                            }
                            break;
                        }
                        case 1: {
                            // Not cancelable, which forces a choice between Yes and No.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                            alertDialog.setMessage("Do you want to delete this activity?.");
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // Task arguments in order: staff id, class id, section
                                            // id, subject id, activity id, row position. Any
                                            // exception from the split or the task start is
                                            // swallowed and the row stays in place.
                                            try{
                                                String[] parts=tag.split("~");
                                                // The ids stay 0 when the activity has no local row
                                                // or the query fails, and the zeros are still sent
                                                // to the server.
                                                int class_id=0,section_id=0,subject_id=0;
                                                try {
                                                    Cursor c = sql.rawQuery("SELECT class_id,section_id,subject_id FROM ClassActivityMaster where activity_id=?", new String[]{parts[1]});
                                                    if (c.moveToFirst()) {
                                                        class_id = c.getInt(0);
                                                        section_id = c.getInt(1);
                                                        subject_id = c.getInt(2);
                                                    }
                                                    try {
                                                        c.close();
                                                    } catch (Exception e) {
                                                    }
                                                } catch (Exception e) {
                                                }
                                                // The local row and the list row are deleted in
                                                // onPostExecute, once the server has answered.
                                                new DeleteActivityTask().execute(staff_id,String.valueOf(class_id),String.valueOf(section_id),String.valueOf(subject_id),parts[1],String.valueOf(holder.getAdapterPosition()));
                                            }
                                            catch (Exception e)
                                            {

                                            }
                                        }
                                    });

                            alertDialog.setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog al = alertDialog.create();
                            al.show();

                            break;
                        }

                    }
                    // Returns true for every item, so the click counts as handled.
                    return true;
                }
            });
            popup.show();

        });

        // Opens the same screens as "View Post" in the popup, taking the tag from the tapped view.
        holder.tvComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(flag.equals("Descriptive")) {
                    context.finish();
                    context.overridePendingTransition(0, 0);
                    Intent intent = new Intent(context, AssessmentStudentPostActivity.class);
                    intent.putExtra("activityid", view.getTag().toString());
                    context.startActivity(intent);
                    context.overridePendingTransition(0, 0);
                }
                else
                {
                    context.finish();
                    context.overridePendingTransition(0, 0);
                    Intent intent = new Intent(context, ViewObjectiveTestStudentList.class);
                    intent.putExtra("activityid", view.getTag().toString());
                    context.startActivity(intent);
                    context.overridePendingTransition(0, 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Tracks removeItem, which shrinks this same list.
        return datesList.size();
    }

    /**
     * position must be a valid index into the list, or remove throws. notifyItemRemoved animates
     * the row out, and the range change then rebinds the rows that moved up by one.
     */
    public void removeItem(int position) {
        datesList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, datesList.size());
    }

    /**
     * Sends the delete request off the UI thread. onPreExecute shows a blocking progress dialog,
     * doInBackground returns the server reply or "404", and onPostExecute closes the dialog and
     * acts on the result. Non-static, so it can read context, sql and schoolcode and call
     * removeItem.
     */
    class DeleteActivityTask extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        /**
         * Keeps the execute arguments for onPostExecute, which needs args[4] (the activity id) and
         * args[5] (the row position).
         */
        String[] args;

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

        }

        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            // Not cancelable, so the user cannot leave the screen before the reply; each branch of
            // onPostExecute dismisses it.
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();


        }

        protected String doInBackground(String... aurl) {
            args = aurl;
            BufferedReader in = null;
            String data = "";
            try {
                String url1 = "https://www.branelix.com/StaffMobile/Mobile_Staff_Delete_ActivityByAssessment?";
                URL url = new URL(url1);
                // Probe connection: reading the Server header checks that the host answers. A
                // missing header is reported as "404" without sending the request.
                URLConnection con = url.openConnection();
                String s = con.getHeaderField("Server");
                if (s == null || s == "") {

                    data = "404";
                } else {

                    // A second connection carries the actual request, separate from the probe.
                    URL url2 = new URL(url1);
                    URLConnection conn = url2.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    // setDoOutput makes the HTTP connection send a POST with the body written
                    // below.
                    conn.setDoOutput(true);
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    // Form body, for example
                    // staff_id=S1&schoolcode=X&class_id=7&section_id=3&subject_id=2&activity_id=45,
                    // with schoolcode taken from the adapter field.
                    wr.write("staff_id="+aurl[0]+"&schoolcode="+schoolcode+"&class_id="+aurl[1]+"&section_id="+aurl[2]+"&subject_id="+aurl[3]+"&activity_id="+aurl[4]);
                    wr.flush();

                    // Get the response
                    in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators, so a multi-line reply becomes one
                    // string.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    in.close();
                    data = sb.toString();
                }
            } catch (Exception e) {
                // Any failure is folded into "404", including timeouts and the IOException that
                // getInputStream throws on an HTTP error status.
                data = "404";

            } finally {
                try {
                    // in is still null on the probe path or when the request failed early; that
                    // close throws and the exception is ignored.
                    in.close();
                } catch (Exception e) {

                }
            }
            return data;
        }

        /**
         * "404", also set when the request fails, counts as failure and keeps the test. Every other
         * result is the server's answer and shows the success message.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Compared by content, so only the literal "404" counts. result is never null,
                // since data is only ever set to a string.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Please check your internet connection");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                } else {
                    pd.dismiss();
                    // The local row goes first, then the list entry at the position captured when
                    // Yes was pressed.
                    sql.execSQL("delete from ClassActivityMaster where activity_id=?", new Object[]{args[4]});
                    removeItem(Integer.parseInt(args[5]));
                    AlertDialog.Builder alert = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    alert.setMessage("Successfully Deleted..");
                    alert.setCancelable(false);
                    alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            } catch (Exception e) {
                // Any exception here only dismisses the progress dialog, so no message is shown.
                pd.dismiss();

            }


        }
    }
}
