/*
 * Fills a ListView-style list with StudentMarkListModel rows. getView builds each row and hooks a
 * TextWatcher to its mark field. The watcher caps the typed value, then passes the result to the
 * row's model and to the HiFiStaffDB handle opened in the constructor. Nothing is batched: the
 * table follows the field keystroke by keystroke.
 */
package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.StudentMarkListModel;

import java.util.ArrayList;

/**
 * Row adapter for entering marks. Every edit is written at once to Marks_Details_New for the
 * student, subject and exam type of that row, and to the row's model, so a row made again shows it.
 */
public class CustomMarksStudentListAdapter extends ArrayAdapter<StudentMarkListModel>
{
    /**
     * Opened in the constructor and shared by every row's watcher. It is null if opening threw.
     */
    SQLiteDatabase sql;
    private ArrayList<StudentMarkListModel> dataSet;
    Context mContext;

    public CustomMarksStudentListAdapter(ArrayList<StudentMarkListModel> data, Context context)
    {
        // Passing the same list to ArrayAdapter means its count and items follow dataSet.
        super(context, R.layout.activity_marks_studentlist_adapter, data);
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Get the data item for this position
        final StudentMarkListModel dataModel = dataSet.get(position);

        // A fresh row is inflated every time, so no text watcher is ever attached twice
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rowView = inflater.inflate(R.layout.activity_marks_studentlist_adapter, parent, false);
        TextView txtStudentName = (TextView) rowView.findViewById(R.id.txtStudentName);
        TextView txtTotalMark = (TextView) rowView.findViewById(R.id.viewTotalMark);
        final EditText txtMarks = (EditText) rowView.findViewById(R.id.txtMarks);

        // The name is shown with the roll number in brackets after it.
        txtStudentName.setText( dataModel.getName()+"("+dataModel.getRollno()+")".toLowerCase());
        txtStudentName.setTextColor(Color.parseColor("#000000"));
        txtStudentName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // For example, a maximum of "50" shows as "Total Mark:50".
        txtTotalMark.setText("Total Mark:"+dataModel.getMaxMarks());
        txtTotalMark.setTextColor(Color.parseColor("#000000"));

        // The stored mark is filled in before the watcher is added, so this setText writes nothing
        // to the database.
        txtMarks.setText(dataModel.getMarks());
        txtMarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String mark;
                try
                {
                    mark=s.toString();
                    // Marks containing "a"/"A" (absent) are stored as typed, numeric marks are capped at the maximum
                    if(mark.length()!=0&&!mark.contains("a")&&!mark.contains("A"))
                    {
                        try
                        {
                            // Example with a maximum of "50": typing "75" resets the field to
                            // "50". That setText runs this watcher again with "50", which passes
                            // the check and is written. Then the outer call also stores "50". A
                            // value that fails to parse is kept as typed.
                            if(Double.parseDouble(mark)>Double.parseDouble(dataModel.getMaxMarks()))
                            {
                                txtMarks.setText(dataModel.getMaxMarks());
                                mark=dataModel.getMaxMarks();
                            }
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }
                catch (Exception e)
                {
                    txtMarks.setText("0");
                    mark="0";
                }


                 // Clearing the field skips the check, so an empty mark is stored in the model and
                 // in the table.
                 dataModel.setMarks(mark);
                 try
                 {
                     // The mark is bound as a parameter. Failures, including a missing database
                     // handle, are ignored, so the model can hold a value the table lacks.
                     sql.execSQL("update Marks_Details_New set TotalMarks=? where Student_Id="+dataModel.getStudent_id()+" and subject_id="+dataModel.getSubject_id()+" and examtype_id="+dataModel.getExamtype_id(), new Object[]{mark});
                 }
                catch (Exception e)
                {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Return the completed view to render on screen
        return rowView;
    }
}
