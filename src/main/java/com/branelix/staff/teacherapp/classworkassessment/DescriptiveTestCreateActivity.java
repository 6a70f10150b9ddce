/*
 * Collects a test's subject, topic, marks, question count, due date and time and one question PDF,
 * records it in the local ClassActivityMaster table and uploads it through FileUploaderPresenter,
 * with this activity as the progress and result view. onCreate reads the staff identity from
 * Registration_Details_New and fills the subject spinner through loadClasses; the attach button
 * copies the chosen PDF into app storage; sendTest validates, builds the activity id, inserts the
 * row and starts the upload. Both upload outcomes hide the loading dialog and end in a dialog
 * whose OK returns to the exam list. Overriding testType() changes the title, the stored and
 * uploaded type, the file name and the return tab together.
 */
package com.branelix.staff.teacherapp.classworkassessment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.common.util.IOUtils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.FileUploaderContract;
import com.branelix.staff.teacherapp.model.FileUploaderModel;
import com.branelix.staff.teacherapp.util.AppConfig;
import com.branelix.staff.teacherapp.util.CheckForSDCard;
import com.branelix.staff.teacherapp.util.ClassSubjectDetails;
import com.branelix.staff.teacherapp.util.CommonUtils;
import com.branelix.staff.teacherapp.util.FileUploaderPresenter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Creates a test (type from testType(): "Descriptive" here, "Objective" in
 * ObjectiveTestCreateActivity) for one of the teacher's class-subjects, with its question PDF,
 * uploaded like ClassHomeworkAssignmentActivity uploads an assignment. Then back to
 * ShowAssessmentExamActivity.
 */
public class DescriptiveTestCreateActivity extends AppCompatActivity implements FileUploaderContract.View {
    /**
     * Request code for the PDF picker, matched in onActivityResult.
     */
    private static final int ATTACH_PDF = 2;
    MaterialSpinner classList;
    EditText txtTopic, txtTitle, txtDescription, txtPoints, txtQuestions, txtDueDate, txtDueTime;
    TextView txtFilePath;
    SQLiteDatabase sql;
    /**
     * Empty rather than null, so the upload parameters and the PDF file name stay non-null when no
     * registration row is found.
     */
    String staff_id = "", staff_name, schoolcode = "";
    /**
     * 0 means no subject chosen; sendTest will not start while class_id is 0.
     */
    int class_id = 0, section_id = 0, subject_id = 0;
    String class_name, section, subject_name;
    /** Rows of Special_Class_Subject_Details shown in classList after its "Select Subject" item. */
    ArrayList<String[]> classRows = new ArrayList<>();
    /**
     * Holds at most one path, since each successful pick clears it first; the upload sends it as
     * the file list.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Shared by both pickers: the date picker sets its day, the time picker its hour and minute
     * with seconds 0, and each dialog opens at the value set last.
     */
    Calendar myCalendar = Calendar.getInstance();
    SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * 24-hour time, e.g. hour 14 and minute 5 give "14:05:00"; the due value stored and sent is
     * the date text, a space and this text.
     */
    SimpleDateFormat timesdf = new SimpleDateFormat("HH:mm:ss");

    String testType() {
        return "Descriptive";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_create);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {
            // Only the first registration row is read; with none, the name stays null and the id
            // and school code stay empty.
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }
        Toolbar mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle(testType() + " Test");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // The overflow icon is tinted with Drawable.setTint, which exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(v -> back());

        classList = findViewById(R.id.classList);
        txtTopic = findViewById(R.id.txtTopic);
        txtTitle = findViewById(R.id.txtTitle);
        txtDescription = findViewById(R.id.txtDescription);
        txtPoints = findViewById(R.id.txtPoints);
        txtQuestions = findViewById(R.id.txtQuestions);
        txtDueDate = findViewById(R.id.txtDueDate);
        txtDueTime = findViewById(R.id.txtDueTime);
        txtFilePath = findViewById(R.id.filePath);
        // Without a key listener these fields cannot be typed into, so only the pickers set their
        // text.
        txtDueDate.setKeyListener(null);
        txtDueTime.setKeyListener(null);
        txtDueDate.setOnClickListener(v -> new DatePickerDialog(this, (view, year, month, day) -> {
            // Calendar takes the picker's zero-based month as it is, so formatting with MM shows
            // the usual month number.
            myCalendar.set(year, month, day);
            txtDueDate.setText(datesdf.format(myCalendar.getTime()));
        }, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show());
        txtDueTime.setOnClickListener(v -> new TimePickerDialog(this, (view, hour, minute) -> {
            myCalendar.set(Calendar.HOUR_OF_DAY, hour);
            myCalendar.set(Calendar.MINUTE, minute);
            myCalendar.set(Calendar.SECOND, 0);
            txtDueTime.setText(timesdf.format(myCalendar.getTime()));
        }, myCalendar.get(Calendar.HOUR_OF_DAY), myCalendar.get(Calendar.MINUTE), true).show());
        // GET_CONTENT with the openable category limits the choice to content that can be opened
        // as a stream, which onActivityResult then copies.
        findViewById(R.id.btnAttach).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, ATTACH_PDF);
        });
        findViewById(R.id.btnUpload).setOnClickListener(v -> sendTest());

        // Online the teacher's classes are refreshed from the server; offline the cached ones show.
        if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            // loadClasses is passed as the callback, so the spinner is filled by the same method
            // online and offline.
            new ClassSubjectDetails(this, sql, schoolcode, this::loadClasses).execute(staff_id);
        } else {
            loadClasses();
        }
    }

    /**
     * Rebuilds the spinner from the table on each call, dropping earlier rows and any chosen
     * subject. group by keeps one row per class, section and subject, and item i+1 shows row i;
     * e.g. row {"3","7","12","VI","A","Maths"} becomes "VI - A - Maths" at index 1.
     */
    void loadClasses() {
        classRows.clear();
        try {
            Cursor c = sql.rawQuery("SELECT class_id,section_id,subject_id,class_name,section_name,subject_name FROM Special_Class_Subject_Details " +
                    "group by class_id,section_id,subject_id order by class_id,section_name,subject_name", null);
            if (c.moveToFirst()) {
                do {
                    classRows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)});
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        String[] items = new String[classRows.size() + 1];
        items[0] = "Select Subject";
        for (int i = 0; i < classRows.size(); i++) {
            String[] r = classRows.get(i);
            items[i + 1] = r[3] + " - " + r[4] + " - " + r[5];
        }
        classList.setItems(items);
        classList.setSelectedIndex(0);
        class_id = section_id = subject_id = 0;
        classList.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                // Reset first, so picking "Select Subject" at position 0 clears a previous choice
                // and keeps sendTest from starting.
                class_id = section_id = subject_id = 0;
                if (position > 0) {
                    // Shifted by one for the placeholder: position 1 reads classRows.get(0),
                    // giving class 3, section 7 and subject 12 in the example above.
                    String[] r = classRows.get(position - 1);
                    class_id = Integer.parseInt(r[0]);
                    section_id = Integer.parseInt(r[1]);
                    subject_id = Integer.parseInt(r[2]);
                    class_name = r[3];
                    section = r[4];
                    subject_name = r[5];
                }
            }
        });
    }

    private void sendTest() {
        // Every & in these three texts becomes " and " before storing and sending, e.g. "Q&A"
        // becomes "Q and A".
        String topic = txtTopic.getText().toString().replace("&", " and ");
        String title = txtTitle.getText().toString().replace("&", " and ");
        String description = txtDescription.getText().toString().replace("&", " and ");
        String message = null;
        // Checks run in this order and only the first failure is shown; title and description may
        // be empty, and marks and question count are only checked for being non-empty.
        if (class_id == 0) message = "Subject should not be empty";
        else if (topic.length() == 0) message = "Topic should not be empty";
        else if (txtPoints.getText().length() == 0) message = "Marks should not be empty";
        else if (txtQuestions.getText().length() == 0) message = "Number of Questions should not be empty";
        else if (txtDueDate.getText().length() == 0) message = "Due Date should not be empty";
        else if (txtDueTime.getText().length() == 0) message = "Due Time should not be empty";
        else if (filePaths.isEmpty()) message = "Please attach the question file";
        if (message != null) {
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            return;
        }
        // c is read for the id, the created time and the created date, so all three come from the
        // same moment. The id keeps only letters and digits, e.g. "VI", "A" and "Maths" plus the
        // time stamp give "VIAMaths" followed by its 14 digits.
        Calendar c = Calendar.getInstance();
        // Same id scheme as ClassHomeworkAssignmentActivity: class, section, subject and time.
        String activityid = (class_name + section + subject_name + new SimpleDateFormat("ddMMyyyyhhmmss").format(c.getTime())).replaceAll("[^a-zA-Z0-9]", "");
        String dueDate = txtDueDate.getText().toString() + " " + txtDueTime.getText().toString();
        // Values are bound to placeholders, with MsgType 'Pdf', an empty DownloadUrl and PostCount
        // '0' fixed in the SQL; a failed insert is caught and the upload still starts.
        try {
            // FileUploaderModel deletes this row again if the upload fails.
            sql.execSQL("insert into ClassActivityMaster (Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount,TotalQuestion) "
                            + "values(?,?,?,?,?,?,?,?,?,?,?,?,?,'Pdf','',?,?,'0',?)",
                    new Object[]{activityid, class_id, class_name, section_id, section, subject_id, subject_name, topic, title, description, dueDate,
                            txtPoints.getText().toString(), testType(), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(c.getTime()),
                            datesdf.format(c.getTime()), txtQuestions.getText().toString()});
        } catch (Exception e) {
        }
        // Passing this activity as the view routes the presenter's results to showErrorMessage,
        // uploadCompleted and setUploadProgress.
        FileUploaderPresenter presenter = new FileUploaderPresenter(this, new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class), this));
        // Shown before the upload starts; both result callbacks hide it.
        CommonUtils.showLoadingDialog(this);
        // As ClassHomeworkAssignmentActivity's call, with the test type for "Assignment" and the
        // number of questions in its last (there empty) argument.
        presenter.uploadHomework(filePaths, staff_id, String.valueOf(class_id), String.valueOf(section_id), String.valueOf(subject_id), activityid,
                topic, title, description, testType(), "Pdf", dueDate, txtPoints.getText().toString(), schoolcode, txtQuestions.getText().toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick or missing data leaves the attachment as it was.
        if (requestCode == ATTACH_PDF && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File root = new File(getFilesDir() + "/Branelix/Pdf");
            root.mkdirs();
            // For example type "Descriptive", staff "S12" and time 123 give
            // "DescriptiveS12123.pdf" under files/Branelix/Pdf; stripping keeps the name to
            // letters and digits.
            File myFile = new File(root, (testType() + staff_id + System.currentTimeMillis()).replaceAll("[^a-zA-Z0-9]", "") + ".pdf");
            try {
                // The true flag closes both streams after the copy; the list is cleared only after
                // the copy succeeds, so a failed copy keeps the earlier attachment.
                IOUtils.copyStream(getContentResolver().openInputStream(data.getData()), new FileOutputStream(myFile), true, 8192);
                filePaths.clear();
                filePaths.add(myFile.toString());
                txtFilePath.setText("File Attached:" + myFile);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Invalid format", Toast.LENGTH_LONG).show();
            }
        }
    }

    void back() {
        finish();
        overridePendingTransition(0, 0);
        Intent i = new Intent(getApplicationContext(), ShowAssessmentExamActivity.class);
        // 1 selects the tab for objective tests and 0 any other type, following testType().
        i.putExtra("tab", testType().equals("Objective") ? 1 : 0);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    void showDialogThenBack(String message) {
        // Not cancelable, so the only way out is OK, which returns to the exam list.
        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.cancel();
                    back();
                })
                .show();
    }

    @Override
    public void showErrorMessage(String message) {
        CommonUtils.hideLoading();
        showDialogThenBack(message);
    }

    @Override
    public void uploadCompleted() {
        CommonUtils.hideLoading();
        showDialogThenBack("File has been uploaded successfully.");
    }

    @Override
    public void setUploadProgress(int progress) {
        // e.g. progress 40 shows "40% Uploading ..." in the loading dialog.
        CommonUtils.setMessage(progress + "%" + " Uploading ...");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys lead to the exam list before the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Only the item at index 1 is tinted; mutate gives the icon its own state, so the white
        // filter leaves other uses of the same drawable unchanged.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionRefresh) {
            // Restarts getClass(), so a subclass restarts itself; anything typed or attached but
            // not sent is lost.
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), getClass()));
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
