/*
 * Lets a teacher pick one audio file, tick sections and upload both through FileUploaderPresenter.
 * onCreate reads the staff id and school code from the local registration table and fills a
 * two-column grid of sections. The attach item opens a content chooser; its result is copied to a
 * local .mp3 whose path is kept in fileName. Send checks the file and the selection, then hands
 * the path, the joined section ids and the message to the presenter, which reports back through
 * the FileUploaderContract.View methods at the end.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.SectionAdapter;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.FileUploaderContract;
import com.branelix.staff.teacherapp.model.FileUploaderModel;
import com.branelix.staff.teacherapp.model.SectionModel;
import com.branelix.staff.teacherapp.util.AppConfig;
import com.branelix.staff.teacherapp.util.CommonUtils;
import com.branelix.staff.teacherapp.util.FileUploaderPresenter;
import com.branelix.staff.teacherapp.util.InputFilterUtils;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sends an audio file with an optional message to the chosen sections, as
 * GeneralNotificationPdfActivity sends a PDF (type "Audio"). Every exit returns to the send menu.
 */
public class GeneralNotificationAudioActivity extends AppCompatActivity implements FileUploaderContract.View {
    /**
     * staff_id and schoolcode stay empty when the registration table has no row or cannot be read;
     * both go into every upload.
     */
    RecyclerView recyclerView;
    /**
     * Path of the local copy of the chosen audio; null until a pick succeeds, which send checks
     * for.
     */
    private String fileName = null;
    TextView txtFileName;
    EditText editText;
    SQLiteDatabase sql;
    String staff_id = "", schoolcode = "";
    ArrayList<SectionModel> sectionModel = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        try {
            // Only the first registration row is used.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
            Cursor c = sql.rawQuery("SELECT StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_id = c.getString(0);
                schoolcode = c.getString(1);
            }
            c.close();
        } catch (Exception e) {
        }
        recyclerView = findViewById(R.id.recyclerview_sec);
        txtFileName = findViewById(R.id.txt_filename);
        editText = findViewById(R.id.editText);
        InputFilterUtils.setEditTextInhibitInputSpaChat(editText);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Send Audio");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        // The toolbar's up arrow asks before leaving, as Back does.
        toolbar.setNavigationOnClickListener(v -> confirmLeave());
        try {
            // One entry per class and section, e.g. "5-A", sent as its Section_Id.
            Cursor c = sql.rawQuery("SELECT class_name,section_name,Section_Id FROM Special_Class_Subject_Details group by class_name,section_name,Section_Id", null);
            // If the query fails, the grid stays empty and no message is shown, because the
            // exception is caught and ignored.
            while (c.moveToNext()) {
                sectionModel.add(new SectionModel(c.getString(0) + "-" + c.getString(1), c.getString(2), false));
            }
            c.close();
            // Two sections per row.
            recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            recyclerView.setAdapter(new SectionAdapter(this, sectionModel));
        } catch (Exception e) {
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside; only Yes leaves, and No keeps the screen
     * with its choices.
     */
    private void confirmLeave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setMessage("If you leave before saving, your changes will be lost.");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", (dialog, id) -> {
            dialog.cancel();
            toSendMenu();
        });
        builder.setNegativeButton("No", (dialog, id) -> dialog.cancel());
        builder.show();
    }

    /**
     * Finishes this screen and opens the send menu, both without animation.
     */
    private void toSendMenu() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also close the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            confirmLeave();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves fileName as it was, so an earlier choice still stands.
        if (resultCode == RESULT_OK) {
            try {
                // Copied into app storage so the uploader gets a plain file path.
                File destDirectory = new File(getFilesDir() + "/Branelix/Audio");
                destDirectory.mkdirs();
                // The time in milliseconds names the copy, so each pick makes a new file and
                // earlier copies remain in the folder.
                File destFile = new File(destDirectory, System.currentTimeMillis() + ".mp3");
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileOutputStream out = new FileOutputStream(destFile);
                IOUtils.copyStream(in, out);
                out.close();
                in.close();
                // Set only after the copy has finished; a failure part way keeps the previous
                // value.
                fileName = destFile.toString();
                txtFileName.setText(fileName);
                txtFileName.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.classroommenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionAttach) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Request code 1; onActivityResult handles any OK result without checking the code.
            startActivityForResult(Intent.createChooser(intent, "Select Audio"), 1);
        }
        if (id == R.id.actionSend) {
            sendActivity();
        }
        // Refresh restarts this screen, which drops the chosen file and the message and reloads
        // the sections.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationAudioActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendActivity() {
        // As in the Pdf sender: an empty message is sent as "0"; quotes and braces are removed.
        String Msg = editText.getText().length() > 0
                ? editText.getText().toString().replace("`", "").replace("}", "").replace("{", "").replace("'", "") : "0";
        // The file is checked before the sections, so with neither chosen only the file message
        // shows.
        if (fileName == null || fileName.length() == 0) {
            Toast.makeText(this, "Please select valid Audio file", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> msgto = new ArrayList<>();
        // The selection is read from the adapter's static selectSecOptions list, not from
        // sectionModel.
        for (SectionModel section : SectionAdapter.selectSecOptions) {
            if (section.getSelected()) {
                msgto.add(section.getSecId());
            }
        }
        if (msgto.size() == 0) {
            Toast.makeText(this, "Please select any one class", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<String> filePath = new ArrayList<>();
        filePath.add(fileName);
        // A new presenter is built for each send on the API client from AppConfig; this activity
        // receives its callbacks.
        FileUploaderPresenter presenter = new FileUploaderPresenter(this,
                new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class), this));
        // The loading dialog then shows percentages from setUploadProgress and is hidden in
        // uploadCompleted.
        CommonUtils.showLoadingDialog(this);
        // The section ids go as "12~15".
        presenter.uploadGeneralNotification(filePath, TextUtils.join("~", msgto), "Audio", Msg, staff_id, schoolcode, "");
    }

    /**
     * Result dialogs cannot be cancelled; OK always leads to the send menu, after success and
     * after an error alike.
     */
    private void showResult(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
            toSendMenu();
        });
        builder.show();
    }

    @Override
    public void showErrorMessage(String message) {
        showResult(message);
    }

    @Override
    public void uploadCompleted() {
        CommonUtils.hideLoading();
        showResult("File has been uploaded successfully.");
    }

    /**
     * Updates the loading dialog's text; for example, 40 gives "40% Uploading ...".
     */
    @Override
    public void setUploadProgress(int percentage) {
        CommonUtils.setMessage(percentage + "% Uploading ...");
    }
}
