/*
 * Attendance toggle list for special classes, built on ArrayAdapter. getView makes a fresh row for
 * each student and sets the toggle from the model's status. The toggle's listener writes to
 * Special_Class_Attendance_Details through the HiFiStaffDB handle opened in the constructor. After
 * each write, SpecialClassAttendanceActivity.updateEvent is called with the class, section and
 * date. No flag can suppress that call.
 */
package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.SpecialClassAttendanceActivity;
import com.branelix.staff.teacherapp.model.StudentAttendanceListModel;

import java.util.ArrayList;

public class CustomSpecialClassAttendanceStudentListAdapter extends ArrayAdapter<StudentAttendanceListModel>
{
    /**
     * Shared by every row's listener. It stays null if opening the database threw in the
     * constructor.
     */
    SQLiteDatabase sql;
    private ArrayList<StudentAttendanceListModel> dataSet;
    Context mContext;

    public CustomSpecialClassAttendanceStudentListAdapter(ArrayList<StudentAttendanceListModel> data, Context context)
    {
        // The layout and list given to ArrayAdapter set the item count. getView inflates the same
        // layout itself.
        super(context, R.layout.activity_special_class_attendance_studentlist_adapter, data);
        try
        {
            sql =context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception e)
        {

        }


        this.dataSet = data;
        this.mContext=context;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        final StudentAttendanceListModel dataModel = dataSet.get(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is ignored, so no listener from
        // another student's row can remain on this toggle.
        View rowView = inflater.inflate(R.layout.activity_special_class_attendance_studentlist_adapter, parent, false);
        TextView txtStudentName = (TextView) rowView.findViewById(R.id.txtStudentName);
        ToggleButton txtStatus = (ToggleButton) rowView.findViewById(R.id.tButton);

        txtStudentName.setText( dataModel.getName()+"\n"+dataModel.getRollno());
        // The student id is kept as an Integer tag and read back in the listener to choose the
        // database row.
        txtStatus.setTag(Integer.valueOf(dataModel.getStudent_id()));

        // The listener is added only after this block, so setting the starting state writes
        // nothing. A status other than "P" or "A" shows as present and stays unwritten until the
        // toggle is flipped.
        if(dataModel.getStatus().equals("P"))
        {
            txtStatus.setText(dataModel.getStatus());
            txtStatus.setChecked(true);
            txtStatus.setTextOn("P");
            txtStatus.setButtonDrawable(R.drawable.toggle_state_on);
            txtStatus.setTextColor(Color.WHITE);
        }
        else if(dataModel.getStatus().equals("A"))
        {
            txtStatus.setText(dataModel.getStatus());
            txtStatus.setChecked(false);
            txtStatus.setTextOff("A");
            txtStatus.setButtonDrawable(R.drawable.toggle_state_off);
            txtStatus.setTextColor(Color.WHITE);
        }
        else
        {
            txtStatus.setChecked(true);
            txtStatus.setTextOn("P");
            txtStatus.setButtonDrawable(R.drawable.toggle_state_on);
            txtStatus.setTextColor(Color.WHITE);
        }

        // Each flip updates the row for this student on the model's date, and the model so the row
        // shows it when made again, then redraws the toggle.
        txtStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The model holds the new status, so a row built again for this position shows it.
                dataModel.setStatus(isChecked ? "P" : "A");

                if (isChecked)
                {
                    // The date is a bound parameter, and the student id is taken from the tag.
                    sql.execSQL("update Special_Class_Attendance_Details set status='P' where Student_Id="+buttonView.getTag()+" and AttendanceDate=?", new Object[]{dataModel.getDate()});
                    buttonView.setButtonDrawable(R.drawable.toggle_state_on);
                    buttonView.setTextColor(Color.WHITE);
                }
                else
                {
                    sql.execSQL("update Special_Class_Attendance_Details set status='A' where Student_Id="+buttonView.getTag()+" and AttendanceDate=?", new Object[]{dataModel.getDate()});
                    buttonView.setButtonDrawable(R.drawable.toggle_state_off);
                    buttonView.setTextColor(Color.WHITE);
                }

                // Exceptions from the activity call are caught and ignored, so the write and the
                // redrawn toggle stay in place.
                try
                {
                    // Passes the date where the regular attendance adapter passes a period id.
                    SpecialClassAttendanceActivity.instance().updateEvent(dataModel.getClass_id(),dataModel.getSection_id(),dataModel.getDate());
                }
                catch (Exception e)
                {

                }

            }
        });

        // Return the completed view to render on screen
        return rowView;
    }
}
