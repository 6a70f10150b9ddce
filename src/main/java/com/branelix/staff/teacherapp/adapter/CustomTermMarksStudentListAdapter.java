/*
 * Builds one editable row per student for a subject's internal, practical, external and total
 * marks, and keeps each row's model and its Marks_Details_New record in step with the typing.
 * getView inflates a row, shows or hides each part by the model's flags, and fills in the stored
 * marks before it attaches a TextWatcher to each field, so filling a row writes nothing. Each
 * part's watcher caps its value at that part's maximum unless the value is blank or holds a, A or
 * 999, saves it to the model and the table, and recomputes the total field. That setText fires the
 * total's own watcher, which caps and saves the total in turn.
 */
package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.StudentTermMarkListModel;

import java.util.ArrayList;

/**
 * Adapter with one row per student for entering term marks. Every edit is written straight to
 * Marks_Details_New in the local database, so there is no separate save step, and to the row's
 * model, so a row made again shows it.
 */
public class CustomTermMarksStudentListAdapter extends ArrayAdapter<StudentTermMarkListModel> {
    /**
     * Shared by every row's watchers; it stays null if opening the database failed, and each later
     * update then throws inside its own try and is ignored.
     */
    SQLiteDatabase sql;
    /**
     * Same list the superclass holds, so the edits the watchers write into its models are what a
     * rebuilt row shows.
     */
    private ArrayList<StudentTermMarkListModel> dataSet;
    Context mContext;

    public CustomTermMarksStudentListAdapter(ArrayList<StudentTermMarkListModel> data, Context context) {
        super(context, R.layout.activity_terms_marks_adapter, data);
        try {
            // A failure here is swallowed with no message, so the adapter still builds rows that
            // can be edited but not saved.
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        this.dataSet = data;
        this.mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the watchers below can capture it; each watcher writes only to this row's
        // model.
        final StudentTermMarkListModel dataModel = dataSet.get(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A fresh view is inflated on every call instead of reusing convertView, so the watchers
        // added below never pile up on a view that already carries another student's watchers.
        convertView = inflater.inflate(R.layout.activity_terms_marks_adapter, parent, false);

        TextView txtName = convertView.findViewById(R.id.txtStudentNameMark);

        TextView viewInternalMark = convertView.findViewById(R.id.viewInternalMark);
        TextView viewPracticalMark = convertView.findViewById(R.id.viewPracticalMark);
        TextView viewExternalMark = convertView.findViewById(R.id.viewExternalMark);
        TextView viewTotalMark = convertView.findViewById(R.id.viewTotalMark);

        // Each label reads as name/max, e.g. a part named Internal with max 20 reads Internal/20.
        viewInternalMark.setText(dataModel.getInternalName() + "/" + dataModel.getInternalmaxmark());
        viewPracticalMark.setText(dataModel.getPracticalName() + "/" + dataModel.getPracticalmaxmark());
        viewExternalMark.setText(dataModel.getExternalName() + "/" + dataModel.getExternalmaxmark());
        // The total label always reads Total/ followed by the total maximum, whatever parts are
        // shown.
        viewTotalMark.setText("Total" + "/" + dataModel.getTotalmarkmax());

        viewInternalMark.setTextColor(Color.parseColor("#000000"));
        viewPracticalMark.setTextColor(Color.parseColor("#000000"));
        viewExternalMark.setTextColor(Color.parseColor("#000000"));
        viewTotalMark.setTextColor(Color.parseColor("#000000"));

        final EditText txtInternalMark = convertView.findViewById(R.id.txtInternalMark);
        final EditText txtPracticalMark = convertView.findViewById(R.id.txtPracticalMark);
        final EditText txtExternalMark = convertView.findViewById(R.id.txtExternalMark);
        final EditText txtTotalMark = convertView.findViewById(R.id.txtTotalMark);

        txtName.setText(dataModel.getName() + "(" + dataModel.getRollno() + ")");

        txtName.setTextColor(Color.parseColor("#000000"));

        // A flag of 0 hides both the label and the field for that part; any other value shows
        // them.
        if (dataModel.getIsInternal() == 0) {
            viewInternalMark.setVisibility(View.GONE);
            txtInternalMark.setVisibility(View.GONE);
        } else {
            viewInternalMark.setVisibility(View.VISIBLE);
            txtInternalMark.setVisibility(View.VISIBLE);
        }
        if (dataModel.getIsPractical() == 0) {
            viewPracticalMark.setVisibility(View.GONE);
            txtPracticalMark.setVisibility(View.GONE);
        } else {
            viewPracticalMark.setVisibility(View.VISIBLE);
            txtPracticalMark.setVisibility(View.VISIBLE);
        }
        if (dataModel.getIsExternal() == 0) {
            viewExternalMark.setVisibility(View.GONE);
            txtExternalMark.setVisibility(View.GONE);
        } else {
            viewExternalMark.setVisibility(View.VISIBLE);
            txtExternalMark.setVisibility(View.VISIBLE);
        }
        // The total can be typed in only when all three parts are hidden; otherwise it is disabled
        // and filled by the part watchers.
        if (dataModel.getIsInternal() == 0 && dataModel.getIsExternal() == 0 && dataModel.getIsPractical() == 0) {
            txtTotalMark.setEnabled(true);
        } else {
            txtTotalMark.setEnabled(false);
        }
        // The stored mark is set before the watcher is attached, so showing the row does not
        // trigger an update.
        txtInternalMark.setText(dataModel.getInternalmark());
        txtInternalMark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence charSequence;
                try {
                    // Empty text and text holding a or A pass through unchecked, so a blank or
                    // absent mark is saved as typed.
                    if (s.toString().length() == 0 || s.toString().contains("a") || s.toString().contains("A")) {
                        charSequence = s;
                    } else {
                        charSequence = s;
                        try {
                            // Caps the value at the part's maximum unless it contains 999: with a
                            // max of 20, typing 25 resets the field to 20. That setText calls this
                            // watcher again with 20, which is not above the max, so it stops
                            // there. Text that is not a number, such as x, throws in parseDouble,
                            // is caught, and is kept as typed.
                            if (!s.toString().contains("999") && Double.parseDouble(s.toString()) > Double.parseDouble(dataModel.getInternalmaxmark())) {
                                txtInternalMark.setText(dataModel.getInternalmaxmark());
                                charSequence = dataModel.getInternalmaxmark();
                            }
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception ex) {
                    // Reached only if something outside the inner parse throws; the mark then
                    // falls back to 0.
                    charSequence = "0";
                    txtInternalMark.setText("0");
                }
                // From here on s is the value actually kept, the capped one if the cap applied,
                // and it goes to both the model and the table.
                s = charSequence;
                dataModel.setInternalmark(s.toString());
                try {
                    double internalmarks = 0;
                    double practicalmarks = 0;
                    double externalmarks = 0;
                    // Blank and a/A/999 parts count as 0 in the sum; since 999 is tested as a
                    // substring, a value such as 1999 also skips the cap above and counts as 0.
                    if (s.toString().length() > 0 && !s.toString().contains("a") && !s.toString().contains("A") && !s.toString().contains("999")) {
                        internalmarks = Double.parseDouble(s.toString());
                    }
                    if (txtPracticalMark.getText().length() > 0 && !txtPracticalMark.getText().toString().contains("a") && !txtPracticalMark.getText().toString().contains("A") && !txtPracticalMark.getText().toString().contains("999")) {
                        practicalmarks = Double.parseDouble(txtPracticalMark.getText().toString());
                    }
                    // An external mark of a/A/999 shows the total as "A"
                    if (txtExternalMark.getText().length() > 0) {
                        if (txtExternalMark.getText().toString().contains("a") || txtExternalMark.getText().toString().contains("A") || txtExternalMark.getText().toString().contains("999")) {
                            externalmarks = 999;
                        } else {
                            externalmarks = Double.parseDouble(txtExternalMark.getText().toString());
                        }
                    }
                    if (externalmarks == 999) {
                        txtTotalMark.setText("A");
                    } else {
                        // The sum is printed as a double: internal 12, practical blank and
                        // external 40 give 52.0. A part that fails to parse throws into the catch
                        // below and the total is left as it was.
                        txtTotalMark.setText(String.valueOf((internalmarks + practicalmarks + externalmarks)));
                    }
                } catch (Exception ex) {

                }
                try {
                    // Updates only the InternalMarks column of the record for this student,
                    // subject and exam type, with the mark bound as a parameter; if no record
                    // matches nothing is written, and any error is dropped.
                    sql.execSQL("update Marks_Details_New set InternalMarks=?" + " where Student_Id=" + dataModel.getStudent_id() + " and subject_id=" + dataModel.getSubject_id() + " and examtype_id=" + dataModel.getExamtype_id(), new Object[]{s.toString()});
                } catch (Exception ex) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same flow as the internal field, applied to the practical part, its maximum and the
        // PracticalMarks column.
        txtPracticalMark.setText(dataModel.getPracticalmark());
        txtPracticalMark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence charSequence;
                try {
                    if (s.toString().length() == 0 || s.toString().contains("a") || s.toString().contains("A")) {
                        charSequence = s;
                    } else {
                        charSequence = s;
                        try {
                            if (!s.toString().contains("999") && Double.parseDouble(s.toString()) > Double.parseDouble(dataModel.getPracticalmaxmark())) {
                                txtPracticalMark.setText(dataModel.getPracticalmaxmark());
                                charSequence = dataModel.getPracticalmaxmark();
                            }
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception ex) {
                    charSequence = "0";
                    txtPracticalMark.setText("0");
                }
                s = charSequence;
                dataModel.setPracticalmark(s.toString());
                try {
                    double internalmarks = 0;
                    double practicalmarks = 0;
                    double externalmarks = 0;
                    if (s.toString().length() > 0 && !s.toString().contains("a") && !s.toString().contains("A") && !s.toString().contains("999")) {
                        practicalmarks = Double.parseDouble(s.toString());
                    }
                    if (txtInternalMark.getText().length() > 0 && !txtInternalMark.getText().toString().contains("a") && !txtInternalMark.getText().toString().contains("A") && !txtInternalMark.getText().toString().contains("999")) {
                        internalmarks = Double.parseDouble(txtInternalMark.getText().toString());
                    }
                    // An absent external mark shows the total as "A", as in the internal and
                    // external watchers.
                    if (txtExternalMark.getText().length() > 0 && !txtExternalMark.getText().toString().contains("a") && !txtExternalMark.getText().toString().contains("A") && !txtExternalMark.getText().toString().contains("999")) {
                        externalmarks = Double.parseDouble(txtExternalMark.getText().toString());
                    } else if (txtExternalMark.getText().length() > 0) {
                        externalmarks = 999;
                    }
                    // An A external wins over the other parts: internal 12 with external A shows
                    // A, not 12.0.
                    txtTotalMark.setText(externalmarks == 999 ? "A" : String.valueOf((internalmarks + practicalmarks + externalmarks)));
                } catch (Exception ex) {

                }
                try {
                    sql.execSQL("update Marks_Details_New set PracticalMarks=?" + " where Student_Id=" + dataModel.getStudent_id() + " and subject_id=" + dataModel.getSubject_id() + " and examtype_id=" + dataModel.getExamtype_id(), new Object[]{s.toString()});
                } catch (Exception ex) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same flow again for the external part, except that its own a/A/999 value turns the total
        // into A.
        txtExternalMark.setText(dataModel.getExternalmark());
        txtExternalMark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence charSequence;
                try {
                    if (s.toString().length() == 0 || s.toString().contains("a") || s.toString().contains("A")) {
                        charSequence = s;
                    } else {
                        charSequence = s;
                        try {
                            if (!s.toString().contains("999") && Double.parseDouble(s.toString()) > Double.parseDouble(dataModel.getExternalmaxmark())) {
                                txtExternalMark.setText(dataModel.getExternalmaxmark());
                                charSequence = dataModel.getExternalmaxmark();
                            }
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception ex) {
                    charSequence = "0";
                    txtExternalMark.setText("0");
                }
                s = charSequence;
                dataModel.setExternalmark(s.toString());
                try {
                    double internalmarks = 0;
                    double practicalmarks = 0;
                    double externalmarks = 0;
                    // The new external value is tested first: a, A or any text containing 999
                    // makes the total A whatever the other parts hold.
                    if (s.toString().length() > 0) {
                        if (s.toString().contains("a") || s.toString().contains("A") || s.toString().contains("999")) {
                            externalmarks = 999;
                        } else {
                            externalmarks = Double.parseDouble(s.toString());
                        }
                    }
                    if (txtInternalMark.getText().length() > 0 && !txtInternalMark.getText().toString().contains("a") && !txtInternalMark.getText().toString().contains("A") && !txtInternalMark.getText().toString().contains("999")) {
                        internalmarks = Double.parseDouble(txtInternalMark.getText().toString());
                    }
                    if (txtPracticalMark.getText().length() > 0 && !txtPracticalMark.getText().toString().contains("a") && !txtPracticalMark.getText().toString().contains("A") && !txtPracticalMark.getText().toString().contains("999")) {
                        practicalmarks = Double.parseDouble(txtPracticalMark.getText().toString());
                    }
                    if (externalmarks == 999) {
                        txtTotalMark.setText("A");
                    } else {
                        if (internalmarks == 0 && practicalmarks == 0 && (s.toString().contains("a") || s.toString().contains("A"))) {
                            txtTotalMark.setText(s.toString());
                        } else {
                            txtTotalMark.setText(String.valueOf((internalmarks + practicalmarks + externalmarks)));
                        }
                    }
                } catch (Exception ex) {

                }
                try {
                    // Writes the kept external value to the ExternalMarks column of the same
                    // record.
                    sql.execSQL("update Marks_Details_New set ExternalMarks=?" + " where Student_Id=" + dataModel.getStudent_id() + " and subject_id=" + dataModel.getSubject_id() + " and examtype_id=" + dataModel.getExamtype_id(), new Object[]{s.toString()});
                } catch (Exception ex) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Set before its watcher so showing the row writes nothing; afterwards every setText the
        // part watchers make on this field runs the watcher below.
        txtTotalMark.setText(dataModel.getTotalmark());
        txtTotalMark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CharSequence charSequence;
                try {
                    if (s.toString().length() == 0 || s.toString().contains("a") || s.toString().contains("A")) {
                        charSequence = s;
                    } else {
                        charSequence = s;
                        try {
                            // Caps the total the same way the parts are capped, so a summed 105.0
                            // with a max of 100 becomes 100; a computed A passes through
                            // unchanged.
                            if (!s.toString().contains("999") && Double.parseDouble(s.toString()) > Double.parseDouble(dataModel.getTotalmarkmax())) {
                                txtTotalMark.setText(dataModel.getTotalmarkmax());
                                charSequence = dataModel.getTotalmarkmax();
                            }
                        } catch (Exception ex) {

                        }
                    }
                } catch (Exception ex) {
                    charSequence = "0";
                    txtTotalMark.setText("0");
                }
                s = charSequence;
                // Totals written by the part watchers reach the model and the TotalMarks column
                // here too, so the stored total follows each part edit.
                dataModel.setTotalmark(s.toString());
                try {
                    sql.execSQL("update Marks_Details_New set TotalMarks=?" + " where Student_Id=" + dataModel.getStudent_id() + " and subject_id=" + dataModel.getSubject_id() + " and examtype_id=" + dataModel.getExamtype_id(), new Object[]{s.toString()});
                } catch (Exception ex) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return convertView;
    }
}
