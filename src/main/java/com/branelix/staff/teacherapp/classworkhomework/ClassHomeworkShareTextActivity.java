/*
 * Builds a form whose due date and time fields are filled only from picker dialogs that write into
 * one shared Calendar. Class ids and names come from a ~-separated class string, taken from the
 * extra or else the saved preference, and the staff id and school code come from the local
 * registration table. On send, the form is checked, written locally by update or insert, and the
 * same values plus the joined due date and time go to the upload task. The Back key, Home key and
 * toolbar arrow return to ShowClassworkActivity with the class string; the Home menu item goes to
 * MenuActivity instead.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.task.UploadNewHomeWorkActivityTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Creates a "Share" homework item (topic, title, description, due date and time) for one class,
 * as ClassHomeworkAssignmentActivity creates an "Assignment": a ClassActivityMaster row, then
 * UploadNewHomeWorkActivityTask posts it and returns to ShowClassworkActivity. The extra
 * "activityid" = "Share~<id>~<position>" edits that item instead.
 */
public class ClassHomeworkShareTextActivity extends AppCompatActivity {
    EditText txtTopic, txtTitle, txtDescription, txtDueDate, txtDueTime;
    TextView txtClassName;
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Seconds in the shown time come from when the activity was created, since the time picker
     * sets only hour and minute on myCalendar.
     */
    SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Shared by both pickers, so picking a date keeps the chosen time and the reverse; each dialog
     * opens on the last picked value, or on the current moment at first.
     */
    Calendar myCalendar = Calendar.getInstance();
    int section_id = 0, subject_id = 0, class_id = 0;
    String class_name, section, subject_name, classDetails = "", activityiddetails = "";
    String staff_id = "", schoolcode = "";
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_homework_share_text);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
            Cursor c = sql.rawQuery("SELECT StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_id = c.getString(0);
                schoolcode = c.getString(1);
            }
            c.close();
        } catch (Exception e) {
        }
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Homework");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        toolbar.setNavigationOnClickListener(v -> goBack());
        txtClassName = findViewById(R.id.className);
        txtTopic = findViewById(R.id.txtTopic);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        txtDueDate = findViewById(R.id.txtDueDate);
        txtDueTime = findViewById(R.id.txtDueTime);
        // With no key listener the fields cannot be typed into; a tap opens the matching picker
        // instead.
        txtDueDate.setKeyListener(null);
        txtDueTime.setKeyListener(null);
        txtDueDate.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            myCalendar.set(year, month, day);
            txtDueDate.setText(datesdf.format(myCalendar.getTime()));
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show());
        txtDueTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            myCalendar.set(Calendar.HOUR_OF_DAY, hour);
            myCalendar.set(Calendar.MINUTE, minute);
            txtDueTime.setText(timesdf.format(myCalendar.getTime()));
        }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show());
        findViewById(R.id.btnSend).setOnClickListener(v -> sendActivity());

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classDetails = extras.getString("classValue");
            activityiddetails = extras.getString("activityid");
        }
        // The edit path passes no classValue: the class last opened is in the preference.
        if (classDetails == null || classDetails.length() == 0) {
            // Falls back to an empty string, in which case the parse below fails and the ids stay
            // 0.
            classDetails = getSharedPreferences("ClassDetails", Context.MODE_PRIVATE).getString("ClassDetails", "");
        }
        try {
            // section_id~subject_id~subject_name~section~class_name~class_id
            String[] classval = classDetails.split("~");
            // For "3~7~Maths~A~Grade 5~12" this gives section_id 3, subject_id 7 and class_id 12;
            // a shorter or non-numeric string stops at the first failing field and leaves the
            // later ones at their defaults.
            section_id = Integer.parseInt(classval[0]);
            subject_id = Integer.parseInt(classval[1]);
            subject_name = classval[2];
            section = classval[3];
            class_name = classval[4];
            class_id = Integer.parseInt(classval[5]);
            txtClassName.setText(class_name + " - " + section + " - " + subject_name);
        } catch (Exception e) {
        }
        // Only Activity_Id, the second ~ field of the extra, is used to find the row; the due time
        // field is not filled here, so it must be picked again before sending.
        if (activityiddetails != null && activityiddetails.length() > 0) {
            try {
                Cursor c = sql.rawQuery("SELECT Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate FROM ClassActivityMaster where Activity_Id=?",
                        new String[]{activityiddetails.split("~")[1]});
                if (c.moveToFirst()) {
                    txtTopic.setText(c.getString(0));
                    txtTitle.setText(c.getString(1));
                    txtDescription.setText(c.getString(2));
                    txtDueDate.setText(c.getString(3));
                }
                c.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Checks run in the order topic, due date, due time, and only the first empty one is reported;
     * title and description may be left empty.
     */
    private void sendActivity() {
        if (txtTopic.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Topic should not be empty", Toast.LENGTH_LONG).show();
        } else if (txtDueDate.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Due Date should not be empty", Toast.LENGTH_LONG).show();
        } else if (txtDueTime.getText().length() == 0) {
            Toast.makeText(getApplicationContext(), "Due Time should not be empty", Toast.LENGTH_LONG).show();
        } else {
            // For example "R&D" becomes "R and D" in both the stored row and the uploaded values.
            String topic = txtTopic.getText().toString().replace("&", " and ");
            String title = txtTitle.getText().toString().replace("&", " and ");
            String description = txtDescription.getText().toString().replace("&", " and ");
            String dueDate = txtDueDate.getText().toString();
            String activityid;
            try {
                if (activityiddetails != null && activityiddetails.length() > 0) {
                    activityid = activityiddetails.split("~")[1];
                    sql.execSQL("update ClassActivityMaster set Activity_Topic=?,Activity_Title=?,Activity_Description=?,Activity_DueDate=? where Activity_Id=?",
                            new Object[]{topic, title, description, dueDate, activityid});
                } else {
                    Calendar c = Calendar.getInstance();
                    // The new id is class name, section and subject followed by the 14 digits of
                    // the creation time, with all non-alphanumeric characters removed, so "Grade
                    // 5", "A" and "Maths" give "Grade5AMaths" plus those digits.
                    activityid = (class_name + section + subject_name + new SimpleDateFormat("ddMMyyyyHHmmss").format(c.getTime())).replaceAll("[^a-zA-Z0-9]", "");
                    // Fixed values in the insert are total points '0', type Share, message type
                    // Message, an empty download URL and post count '0'; only the date, not the
                    // due time, is stored in Activity_DueDate.
                    sql.execSQL("insert into ClassActivityMaster (Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount) "
                                    + "values(?,?,?,?,?,?,?,?,?,?,?,'0','Share','Message','',?,?,'0')",
                            new Object[]{activityid, class_id, class_name, section_id, section, subject_id, subject_name, topic, title, description, dueDate,
                                    new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(c.getTime()), datesdf.format(c.getTime())});
                }
            } catch (Exception e) {
                // If the local write fails nothing is uploaded and the form stays open with no
                // message.
                return;
            }
            // Passes an empty first argument and an empty attachment list; the due date and time
            // are joined with one space, as "<dd-MM-yyyy> <HH:mm:ss>".
            new UploadNewHomeWorkActivityTask(this, classDetails, new ArrayList<>(), schoolcode).execute("", staff_id,
                    String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityid, topic, title, description,
                    "Share", "Message", dueDate + " " + txtDueTime.getText().toString(), "0");
        }
    }

    void goBack() {
        finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent(getApplicationContext(), ShowClassworkActivity.class);
        intent.putExtra("classValue", classDetails);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack();
            // Returning true keeps the key from the default handling after goBack has already
            // finished this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // The second menu item's icon is mutated before the white tint so that the tint stays on
        // this copy of the drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh restarts this activity with both extras, so anything typed but not sent is lost.
        if (item.getItemId() == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), ClassHomeworkShareTextActivity.class);
            intent.putExtra("classValue", classDetails);
            intent.putExtra("activityid", activityiddetails);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (item.getItemId() == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }
}
