/*
 * Lets a staff member pick a PDF, tick one or more class sections, add an optional note and upload
 * them together as a general notification. onCreate reads the staff name, id and school code from
 * the local registration table and fills a two-column grid of sections from
 * Special_Class_Subject_Details. The attach menu item opens a document picker whose result is
 * copied into app storage. The send item joins the checked section ids with "~" and hands them,
 * with the file path and note, to FileUploaderPresenter. The presenter reports back through the
 * FileUploaderContract.View callbacks, which update and close the loading dialog, and every exit
 * path returns to GeneralNotificationSendMenuActivity.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.google.android.gms.common.util.IOUtils;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the view side of the uploader contract: sendActivity starts the upload, and the
 * presenter then calls setUploadProgress, uploadCompleted or showErrorMessage on this activity.
 */
public class GeneralNotificationPdfActivity extends AppCompatActivity implements FileUploaderContract.View{

    RecyclerView recyclerView;
    /**
     * Holds the absolute path of the copied PDF; it stays null until a pick succeeds, and
     * sendActivity refuses to upload while it is null or empty.
     */
    private String fileName = null;
    TextView txtFileName;
    RecyclerView.Adapter madapter;
    /**
     * finaltousers starts as null and is only appended to, so the first append produces a "null~"
     * prefix that sendActivity strips before sending.
     */
    String staff_name, Msg, finaltousers;
    SQLiteDatabase sql;
    HashMap<String,String> selectedHash;
    /**
     * Each entry is a one-pair map of section id to section label, built from the checked sections
     * at send time; msgto then collects just the ids from these maps.
     */
    ArrayList<HashMap<String, String>> selectedClassList = new ArrayList<>();
    ArrayList<String> msgto = new ArrayList<>();
    /**
     * These default to empty strings, so the upload still receives non-null values if the
     * registration query finds no row.
     */
    String staff_id = "", schoolcode = "";
    ArrayList<SectionModel> sectionModel = new ArrayList<>();
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);
        try {
            // The same database handle serves both queries below; if opening fails, sql stays null
            // and both queries end in their empty catch blocks.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception e){}
        try{
            Cursor c=sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            // Only the first registration row is read, even if the table holds more.
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        }catch (Exception e){}

        recyclerView = findViewById(R.id.recyclerview_sec);
        txtFileName = findViewById(R.id.txt_filename);
        editText =  findViewById(R.id.editText);
        InputFilterUtils.setEditTextInhibitInputSpaChat(editText);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Send PDF");
        toolbar.setTitleTextColor(Color.WHITE);
        // Set overflow icon tint programmatically
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable overflowIcon = toolbar.getOverflowIcon();
            overflowIcon.setTint(getResources().getColor(R.color.google_white));
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving asks for confirmation: Yes finishes this screen and opens the send menu
                // with transitions disabled on both sides, while No only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationPdfActivity.this,AlertDialog.THEME_HOLO_DARK);
                builder.setMessage("If you leave before saving, your changes will be lost.");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition( 0, 0);
                        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                        overridePendingTransition( 0, 0);
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        try{
            // Grouping collapses the per-subject rows into one per section; for example, two
            // subjects taught in 5-A give a single "5-A" entry carrying its Section_Id, and each
            // entry starts unselected.
            Cursor c =sql.rawQuery("SELECT class_name,section_name,Section_Id FROM Special_Class_Subject_Details group by class_name,section_name,Section_Id",null);
            if(c.moveToFirst()){
                do {
                    String section = c.getString(0) + "-" + c.getString(1);
                    String section_id = c.getString(2);
                    sectionModel.add(new SectionModel(section, section_id, false));
                }while (c.moveToNext());
            }
            c.close();
            // The adapter is created only after the cursor is drained, and populateList sets the
            // layout manager afterward; an exception earlier in this block leaves the grid without
            // an adapter.
            madapter = new SectionAdapter(this, sectionModel);
            recyclerView.setAdapter(madapter);
            populateList();
            madapter.notifyDataSetChanged();
        }catch (Exception e){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing BACK or HOME opens the confirmation dialog and consumes the key, so the screen
        // stays under the dialog; other keys are passed on to the superclass.
        if((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode==KeyEvent.KEYCODE_HOME))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationPdfActivity.this,AlertDialog.THEME_HOLO_DARK);
            builder.setMessage("If you leave before saving, your changes will be lost.");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                    finish();
                    overridePendingTransition( 0, 0);
                    startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                    overridePendingTransition( 0, 0);
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });

            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Request code 1 is not checked on return, so onActivityResult treats any successful result as
     * the chosen PDF.
     */
    public void getDocument() {
        try{
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1);
        }catch (Exception e){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                Uri uri = data.getData();
                // Copies the chosen content into the app's private files under Branelix/Pdf,
                // creating the folder on first use; naming each copy by the current time in
                // milliseconds keeps repeated picks from overwriting each other.
                File destDirectory = new File(getFilesDir()+"/Branelix/Pdf");
                if (!destDirectory.exists()) {
                    destDirectory.mkdirs();
                }
                File destFile = new File(destDirectory,System.currentTimeMillis()+".pdf");
                InputStream in = null;
                // Each step has its own catch, so a failed open leaves in or out null; the later
                // calls on it then throw into the outer catch, and fileName is not set.
                try {
                    in = getContentResolver().openInputStream(uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(destFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                try {
                    IOUtils.copyStream(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The path shown to the user is the same string that is later uploaded.
                fileName = destFile.toString();
                txtFileName.setText(fileName);
                txtFileName.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        }
    }

    public void populateList(){
        // Lays the sections out in two columns and keeps up to 20 off-screen item views cached.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.classroommenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The three checks are independent, and after any of them the event still goes on to the
        // superclass.
        if (id == R.id.actionAttach) {
            getDocument();
        }

        if (id == R.id.actionSend) {
            sendActivity();
        }

        // Refresh restarts this screen, which drops the picked file, the typed note and the
        // section choices.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition( 0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationPdfActivity.class));
            overridePendingTransition( 0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendActivity() {
        try{
            // Backtick, braces and single quote are removed from the note, and an empty note is
            // sent as the string "0".
            if(editText.getText().length()>0){
                Msg = editText.getText().toString();
                Msg = Msg.replace("`","");
                Msg = Msg.replace("}","");
                Msg = Msg.replace("{","");
                Msg = Msg.replace("'","");
            }
            else{
                Msg="0";
            }

            // Selection state is read from the static SectionAdapter.selectSecOptions list rather
            // than from sectionModel directly.
            if(fileName != null && fileName.length()>=1){
                for (int i = 0; i < SectionAdapter.selectSecOptions.size(); i++) {
                    selectedHash = new HashMap<String, String>();
                    if (SectionAdapter.selectSecOptions.get(i).getSelected()) {
                        String sec = SectionAdapter.selectSecOptions.get(i).getSecName();
                        String secId = SectionAdapter.selectSecOptions.get(i).getSecId();
                        selectedHash.put(secId, sec);
                        selectedClassList.add(selectedHash);
                    }
                }

                if(selectedClassList.size() > 0) {
                    for (int i = 0; i < selectedClassList.size(); i++) {
                        selectedHash = selectedClassList.get(i);
                        for (String uid : selectedHash.keySet()) {
                            msgto.add(uid);
                        }
                    }
                    // Prefixes each id with "~": with ids 12 and 15, finaltousers goes from null
                    // to "null~12~15", and the replace then leaves "12~15".
                    for (int j = 0; j <msgto.size(); j++) {
                        String sectionId = msgto.get(j);
                        finaltousers = finaltousers + "~" + sectionId;
                    }
                    finaltousers = finaltousers.replace("null~", "");
                    ArrayList<String> filePath = new ArrayList<>();
                    filePath.add(fileName);
                    // The loading dialog is shown before the upload starts; setUploadProgress
                    // rewrites its text and uploadCompleted hides it.
                    FileUploaderModel uploaderModel = new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class),this);
                    FileUploaderPresenter presenter = new FileUploaderPresenter(this, uploaderModel);

                    CommonUtils.showLoadingDialog(this);
                    // Passes the type "Pdf", a list holding the one file path, the joined section
                    // ids, the note, the staff id and the school code.
                    presenter.uploadGeneralNotification(filePath, finaltousers, "Pdf",Msg,staff_id,schoolcode,"");
                }
                else{
                    Toast.makeText(GeneralNotificationPdfActivity.this, "Please select any one class", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(GeneralNotificationPdfActivity.this, "Please select valid Pdf file", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e) {}
    }


    /**
     * OK is the only button on this dialog, and it leads back to the send menu.
     */
    @Override
    public void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
                overridePendingTransition( 0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                overridePendingTransition( 0, 0);
            }
        });
        builder.show();

    }

    @Override
    public void uploadCompleted() {
        CommonUtils.hideLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationPdfActivity.this, AlertDialog.THEME_HOLO_DARK);
        builder.setMessage("File has been uploaded successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
                finish();
                overridePendingTransition( 0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                overridePendingTransition( 0, 0);
            }
        });
        builder.show();
    }

    @Override
    public void setUploadProgress(int percentage) {
        // The percentage is shown as given; for example, 40 becomes "40% Uploading ...".
        CommonUtils.setMessage(percentage+"% Uploading ...");
    }
}
