/*
 * Shows one RecyclerView row per student, with the name, the roll number and a present/absent
 * toggle. Each change of a toggle is written at once to the Attendance_Details table through the
 * HiFiStaffDB handle that the constructor opens. Every listener made in onBindViewHolder shares
 * that handle and the dataSet list, and changes the list's models in place. After each write,
 * AttendanceActivity is told through updateEvent with the row's class, section and period ids,
 * unless the constructor's flag is "CL".
 */
package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.AttendanceActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.StudentAttendanceListModel;

import java.util.ArrayList;

public class CustomAttendanceStudentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference: the listeners change its models in place, and its size is the item count.
     */
    private ArrayList<StudentAttendanceListModel> dataSet;
    /**
     * Compared only with "CL". Any other value lets each toggle change call
     * AttendanceActivity.updateEvent after the write.
     */
    String flag="";
    Context mContext;
    /**
     * Set in the constructor. If opening throws, the exception is dropped and this stays null.
     */
    SQLiteDatabase sql;


    /**
     * Both overrides defer to RecyclerView's defaults, so every row has the same view type and no
     * stable id.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public CustomAttendanceStudentListAdapter(ArrayList<StudentAttendanceListModel> data, Context context, String flag){
        try
        {
            // Opens the private app database, creating it if needed. The marks and special-class
            // adapters open it under the same name.
            sql =context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception e)
        {

        }

        this.dataSet = data;
        this.mContext = context;
        this.flag = flag;
    }

    /**
     * Keeps the name view and the toggle found by id, so binding a recycled row needs no lookups.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        final TextView txtStudentName;
        final ToggleButton txtStatus;


        public MyViewHolder(View itemView) {
            super(itemView);

            this.txtStudentName = (TextView) itemView.findViewById(R.id.txtStudentName);
            this.txtStatus = (ToggleButton)  itemView.findViewById(R.id.tButton);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_attendance_studentlist_adapter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int listPosition) {

        // The cast holds because onCreateViewHolder returns only MyViewHolder instances.
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        // The name and the roll number go on two lines of the same view.
        myViewHolder.txtStudentName.setText(dataSet.get(listPosition).getName()+"\n"+dataSet.get(listPosition).getRollno());
        // The student id is stored on the toggle as an Integer. The listener reads it back to pick
        // the row to update.
        myViewHolder.txtStatus.setTag(Integer.valueOf(dataSet.get(listPosition).getStudent_id()));

        // Only "P" and "A" are recognised. Any other status is shown as present, but nothing is
        // written until the toggle is changed. The listener of the row this view showed before is
        // removed first, so setting the state here writes nothing.
        myViewHolder.txtStatus.setOnCheckedChangeListener(null);
        if(dataSet.get(listPosition).getStatus().equals("P")) {
            myViewHolder.txtStatus.setText(dataSet.get(listPosition).getStatus());
            myViewHolder.txtStatus.setChecked(true);
            // Only the label for the current state is set. The other state's label keeps whatever
            // the layout or an earlier binding gave it.
            myViewHolder.txtStatus.setTextOn("P");
            myViewHolder.txtStatus.setButtonDrawable(R.drawable.toggle_state_on);
            myViewHolder.txtStatus.setTextColor(Color.WHITE);
        }
        else if(dataSet.get(listPosition).getStatus().equals("A"))
        {
            myViewHolder.txtStatus.setText(dataSet.get(listPosition).getStatus());
            myViewHolder.txtStatus.setChecked(false);
            myViewHolder.txtStatus.setTextOff("A");
            myViewHolder.txtStatus.setButtonDrawable(R.drawable.toggle_state_off);
            myViewHolder.txtStatus.setTextColor(Color.WHITE);
        }
        else
        {
            myViewHolder.txtStatus.setChecked(true);
            myViewHolder.txtStatus.setTextOn("P");
            myViewHolder.txtStatus.setButtonDrawable(R.drawable.toggle_state_on);
            myViewHolder.txtStatus.setTextColor(Color.WHITE);
        }

        // Each flip updates the row matching this student and the item's date, and the model so
        // the row shows it when bound again, then redraws the toggle to match the new state.
        myViewHolder.txtStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // The model is updated first, so rebinding this position after scrolling shows the
                // new state.
                dataSet.get(listPosition).setStatus(isChecked ? "P" : "A");
                if (isChecked)
                {
                    // The date is bound as a parameter, and the student id comes from the tag.
                    // Only rows matching both are changed.
                    sql.execSQL("update Attendance_Details set status='P' where Student_Id="+buttonView.getTag()+" and AttendanceDate=?", new Object[]{dataSet.get(listPosition).getDate()});
                    buttonView.setButtonDrawable(R.drawable.toggle_state_on);
                    buttonView.setTextColor(Color.WHITE);
                }
                else
                {
                    sql.execSQL("update Attendance_Details set status='A' where Student_Id="+buttonView.getTag()+" and AttendanceDate=?", new Object[]{dataSet.get(listPosition).getDate()});
                    buttonView.setButtonDrawable(R.drawable.toggle_state_off);
                    buttonView.setTextColor(Color.WHITE);
                }

                try
                {
                    // Any exception from this call is caught and ignored, so the database write
                    // and the toggle's new look stay in place.
                    if(!flag.equals("CL"))
                        AttendanceActivity.instance().updateEvent(dataSet.get(listPosition).getClass_id(),dataSet.get(listPosition).getSection_id(),dataSet.get(listPosition).getPeriod_id());
                }
                catch (Exception r)
                {

                }
            }
        });
    }



    @Override
    public int getItemCount() {
        // Taken from the shared list at each call, so changes to the caller's list show up once
        // the adapter is notified.
        return dataSet.size();
    }
}
