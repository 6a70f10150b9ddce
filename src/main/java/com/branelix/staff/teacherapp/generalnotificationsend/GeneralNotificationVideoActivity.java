/*
 * Lets staff send a video file or a YouTube link as a general notification to chosen class
 * sections. onCreate reads the staff name, id and school code, plus the section list, from a local
 * SQLite database and shows the sections as a two-column grid. The attach paths set the shared
 * fields MsgType and fileName: a picked video is copied into app storage and compressed in the
 * background when large, and a link is typed into a dialog. sendActivity then gathers the ticked
 * sections, joins their ids with "~", and either uploads the file through FileUploaderPresenter or
 * hands the link to UploadGeneralNotificationTask. The contract's view methods at the end report
 * upload progress, success or error.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.IOUtils;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.SectionAdapter;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.FileUploaderContract;
import com.branelix.staff.teacherapp.model.FileUploaderModel;
import com.branelix.staff.teacherapp.model.SectionModel;
import com.branelix.staff.teacherapp.task.UploadGeneralNotificationTask;
import com.branelix.staff.teacherapp.util.AppConfig;
import com.branelix.staff.teacherapp.util.CommonUtils;
import com.branelix.staff.teacherapp.util.FileUploaderPresenter;
import com.branelix.staff.teacherapp.util.FlatDialog;
import com.branelix.staff.teacherapp.util.InputFilterUtils;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class GeneralNotificationVideoActivity extends AppCompatActivity implements FileUploaderContract.View {
    /**
     * Adapter over sectionModel; it is set up in onCreate once the section rows are loaded.
     */
    RecyclerView.Adapter madapter;
    private TextView txtFileName;
    /**
     * Null until something is attached; then it holds the local video path or the typed link text,
     * and sendActivity refuses to send while it is null or empty.
     */
    private String fileName=null;
    private static final int ATTACH_VIDEO = 1;
    /**
     * Each entry is a one-entry map from a selected section's id to its name; it is rebuilt on
     * every send.
     */
    ArrayList<HashMap<String, String>> selectedClassList = new ArrayList<>();
    ArrayList<String> msgto = new ArrayList<>();
    /**
     * MsgType is "" until an attach path sets it to "Video" or "Youtube", and it picks the upload
     * route in sendActivity; finaltousers is the "~"-joined list of section ids.
     */
    String Msg,staff_name,content_type,MsgType,finaltousers,staff_id="";
    EditText editText;
    LinearLayout LLMsg;
    RecyclerView recyclerView;
    HashMap<String, String> selectedHash;
    SQLiteDatabase sql;
    String schoolcode="";
    ArrayList<SectionModel> sectionModel=new ArrayList<SectionModel>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_send);
        MsgType="";
        try{
            // If the database cannot be opened, sql stays null, the queries below throw into their
            // empty catches, and the screen opens with staff_id and schoolcode as "" and no
            // sections.
            sql = this.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception e)
        {

        }
        // If any one of the six permissions is missing, all of them are requested together.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }
        try {
            // Only the first row is read, so the first registration row supplies the sender
            // identity.
            Cursor cursor = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst()) {
                staff_name = cursor.getString(0);
                staff_id = cursor.getString(1);
                schoolcode=cursor.getString(2);
              }
            cursor.close();
        } catch (Exception e) {
        }
        recyclerView=findViewById(R.id.recyclerview_sec);
        txtFileName = (TextView) findViewById(R.id.fileName);
        LLMsg=findViewById(R.id.LLMsg);
        editText=findViewById(R.id.editText);
        InputFilterUtils.setEditTextInhibitInputSpaChat(editText);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Send Video");
        toolbar.setTitleTextColor(Color.WHITE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationVideoActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("If you leave before saving, your changes will be lost.");
                builder.setCancelable(false);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                                overridePendingTransition(0, 0);
                            }
                        });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.show();
             }
        });
        try {
            // Grouping removes duplicate class/section rows. Each row becomes an unselected item
            // labelled "class-section", so class "5" section "A" with id "12" shows as "5-A" and
            // carries id "12".
            Cursor c = sql.rawQuery("SELECT class_name,section_name,Section_Id FROM Special_Class_Subject_Details group by class_name,section_name,Section_Id", null);
            if (c.moveToFirst()) {
                do {
                    sectionModel.add(new SectionModel(c.getString(0)+"-"+c.getString(1),c.getString(2),false));
                } while (c.moveToNext());
            }
            c.close();
             madapter = new SectionAdapter(this, sectionModel);
            recyclerView.setAdapter(madapter);
            // The adapter is attached before populateList sets the layout manager; the grid lays
            // out once both are in place.
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
    public void populateList() {
        GridLayoutManager gridLayoutManager;
        // Two sections per row.
        gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager); // set LayoutManager to RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home show the same discard-changes dialog as the toolbar navigation button and
        // are consumed here, so the screen stays under the dialog; other keys go to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationVideoActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("If you leave before saving, your changes will be lost.");
            builder.setCancelable(false);
            builder.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.classroommenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // One handler serves attach, send and refresh, matched by menu item id.
        int id = item.getItemId();
        // The item's own toolbar view is the anchor for the attach popup.
        View menuItemView = findViewById(item.getItemId());
        if(id == R.id.actionAttach)
        {
            showPopup(menuItemView);
        }
        if(id == R.id.actionSend)
        {
            sendActivity();
        }
        if(id == R.id.actionRefresh)
        {
            // Refresh restarts this screen with no animation, which drops the attachment and the
            // section ticks.
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationVideoActivity.class));
            overridePendingTransition(0, 0);
        }
        // The chosen action has already run, so the base result is returned as is.
        return super.onOptionsItemSelected(item);
    }
    private void showPopup(View v) {
        // The popup offers one item, id 1, which the switch below maps to attachYoutubeLink.
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        popup.getMenu().add(Menu.NONE, 1, 0, "Attach Youtube Link");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case 0:
                        attachVideo();
                        break;
                    case 1:
                        attachYoutubeLink();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void sendActivity() {
        try {
            // Backticks, braces and single quotes are stripped from the text. An empty box sends
            // the message "0".
            if(editText.getText().length()>0) {
                Msg = editText.getText().toString();
                Msg = Msg.replace("`", "");
                Msg = Msg.replace("}", "");
                Msg = Msg.replace("{", "");
                Msg = Msg.replace("'", "");
            }
            else
            {
                Msg="0";
            }
            // For a link, fileName is the typed text, so this check only requires something to
            // have been entered.
            if(fileName != null && fileName.length()>=1) {
                // A retry after a failed send starts again from no recipients.
                selectedClassList.clear(); msgto.clear(); finaltousers = null;
                // Selections are read from the static list on SectionAdapter, not from
                // sectionModel. A fresh map is made on each pass but kept only for ticked
                // sections.
                for (int i = 0; i < SectionAdapter.selectSecOptions.size(); i++) {
                    selectedHash = new HashMap<String, String>();
                    if (SectionAdapter.selectSecOptions.get(i).getSelected()) {
                        String secName = SectionAdapter.selectSecOptions.get(i).getSecName();
                        String secId = SectionAdapter.selectSecOptions.get(i).getSecId();
                        selectedHash.put(secId, secName);
                        selectedClassList.add(selectedHash);
                    }
                }
                if (selectedClassList.size() > 0) {
                    HashMap<String, String> map;
                    for (int i = 0; i < selectedClassList.size(); i++) {
                        map = selectedClassList.get(i);
                        // Each map holds one key, the section id, so msgto gets one id per ticked
                        // section in list order.
                        for (String key : map.keySet()) {
                            msgto.add(key);
                        }
                    }
                    for (int i = 0; i < msgto.size(); i++) {
                        String secId = msgto.get(i);
                        // finaltousers starts as null, so string concatenation yields "null~"
                        // first. For ids "12" and "15" it becomes "null~12", then "null~12~15",
                        // and the replace below leaves "12~15".
                        finaltousers = finaltousers + "~" + secId;
                    }
                    finaltousers = finaltousers.replace("null~", "");
                    // MsgType chooses the route: a video file goes through the multipart
                    // presenter, and a link goes through the task.
                    if(MsgType.equals("Video")) {
                        ArrayList<String> filePath = new ArrayList<>();
                        filePath.add(fileName);
                        // A new presenter is built on every send, with this activity as its view,
                        // so the callbacks at the end of the class apply to this send.
                        FileUploaderPresenter mPresenter = new FileUploaderPresenter(this, new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class), this));
                        // The loading dialog shown here is hidden in uploadCompleted, and
                        // setUploadProgress updates its text meanwhile.
                        CommonUtils.showLoadingDialog(this);
                        mPresenter.uploadGeneralNotification(filePath, finaltousers, MsgType, Msg, staff_id,schoolcode,"");
                    }
                    else
                    {
                        // For a link the text in fileName goes in the first argument and the
                        // school code goes through the constructor.
                        new UploadGeneralNotificationTask(this,schoolcode).execute(fileName, finaltousers,MsgType,Msg,staff_id);
                    }
                } else {
                    Toast.makeText(GeneralNotificationVideoActivity.this, "Please select any one class", Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                Toast.makeText(GeneralNotificationVideoActivity.this, "Please select valid Video file", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
        }
    }
    private void attachVideo()
    {
        // MsgType is set before the picker opens, so it says "Video" even if the pick is
        // cancelled.
        MsgType="Video";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        // The result returns to onActivityResult under ATTACH_VIDEO.
        startActivityForResult(Intent.createChooser(intent, "Select Video"), ATTACH_VIDEO);
    }
    /**
     * Records with the camera app at the high-quality setting and reuses ATTACH_VIDEO, so a
     * recording goes through the same copy and size check as a picked file. Nothing starts if no
     * camera app resolves the intent.
     */
    private void recordVideo()
    {
        MsgType="Video";
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivityForResult(takeVideoIntent, ATTACH_VIDEO);
        }
    }
    private void attachYoutubeLink()
    {
        MsgType="Youtube";
        final FlatDialog flatDialog = new FlatDialog(GeneralNotificationVideoActivity.this);
        flatDialog.setTitle("Video Link")
                .setTitleColor(Color.parseColor("#000000"))
                .setBackgroundColor(Color.parseColor("#f5f0e3"))
                .setLargeTextFieldHint("write your video link here ...")
                .setLargeTextFieldHintColor(Color.parseColor("#000000"))
                .setLargeTextFieldBorderColor(Color.parseColor("#000000"))
                .setLargeTextFieldTextColor(Color.parseColor("#000000"))
                .setFirstButtonColor(Color.parseColor("#fda77f"))
                .setFirstButtonTextColor(Color.parseColor("#000000"))
                .setFirstButtonText("Done")
                .withFirstButtonListner(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link text is taken as typed, with no format check, and shown in
                        // place of a file name.
                        fileName=flatDialog.getLargeTextField();
                        txtFileName.setText(fileName);
                        flatDialog.dismiss();
                    }
                })
                .show();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. The null check in onSelectFromVideoResult covers a cancelled
        // pick that returns no data.
        switch (requestCode) {
            case ATTACH_VIDEO:
                onSelectFromVideoResult(data);
                break;
        }
    }
    @SuppressWarnings("deprecation")
    private void onSelectFromVideoResult(Intent data) {
        if (data != null) {
            Uri selectedVideoUri = data.getData();
            // The copy goes under the app's internal files directory, in Branelix/Video, which is
            // created on first use.
            File dir = new File(getFilesDir() +"/"+"Branelix" +"/" + "Video");
            if(!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the current time in milliseconds with a fixed ".mp4" extension, whatever
            // the source format, so getMimeType later reports the mp4 type.
            FileWrite(dir,String.valueOf(System.currentTimeMillis()) ,".mp4" , selectedVideoUri);
        }
    }
    private void FileWrite(File directory,String fname,String extention,Uri selectedVideoUri) {
        // Copies the picked content into the local file, then either attaches it or hands it to
        // compressVideo.
        File file = new File(directory, fname + extention);

        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(selectedVideoUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // The content is copied byte for byte into the new file, and both streams are closed
            // afterwards.
            IOUtils.copyStream(inputStream,outputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        long fileLength = 0;
        try {
            fileLength = file.length();
            Double sizeInBytes = new Double(fileLength);
            // The size is scaled by 1232896, kept to two decimals, then cut to a whole number by
            // long division. 24,657,920 bytes gives 20.0, then 2000, then 20, which is over 10 and
            // gets compressed. 13,000,000 bytes gives 1054, then 10, which is attached directly.
            Double b=(sizeInBytes/1232896)*100;
            long files=Math.round(b)/100;
            long MaxSpace=10;
            // large files are compressed before being attached
            if(files>MaxSpace)
            {
                // The source path and output directory go to the task; fileName keeps its old
                // value until onPostExecute replaces it.
                new compressVideo().execute(file.toString(), directory.getPath());
            }
            else {
                content_type = getMimeType(file.getPath());
                fileName = file.toString();
                txtFileName.setText(fileName);
            }
        } catch (Exception e) {
            // If the size step throws, the copied file is attached uncompressed.
            content_type = getMimeType(file.getPath());

            fileName = file.toString();
            txtFileName.setText(fileName);
        }
    }
    private void RequestMultiplePermission() {

        // Creating string array for requesting permission.
        ActivityCompat.requestPermissions(GeneralNotificationVideoActivity.this, new String[]{
                Manifest.permission.INTERNET,Manifest.permission.CAMERA,Manifest.permission.WAKE_LOCK,Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);

    }
    public boolean CheckingPermissionIsEnabledOrNot() {

        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int FourthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK);
        int FifthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int EighthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int NinethPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Returns true only when every one of the six permissions is granted.
        return  SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FourthPermissionResult == PackageManager.PERMISSION_GRANTED && FifthPermissionResult == PackageManager.PERMISSION_GRANTED&&
                EighthPermissionResult == PackageManager.PERMISSION_GRANTED && NinethPermissionResult == PackageManager.PERMISSION_GRANTED && ThirdPermissionResult== PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Runs SiliCompressor off the main thread behind a dialog that cannot be cancelled, so the
     * screen stays blocked until the compressed path is set as the attachment.
     */
    class compressVideo extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GeneralNotificationVideoActivity.this);
            pd.setMessage("Please wait.. video attach processing is going on...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // The compressor writes its output into the directory in paths[1] and returns the
                // new file's path.
                filePath = SiliCompressor.with(GeneralNotificationVideoActivity.this).compressVideo(paths[0], paths[1]);
            } catch (Exception e) {
                // A failed compression attaches the copied file uncompressed, as FileWrite does
                // when its size check throws.
                filePath = paths[0];
            }
            return filePath;
        }
        @Override
        protected void onPostExecute(String compressedFilePath) {
            super.onPostExecute(compressedFilePath);
            try {
                // The compressed path replaces the attachment and is shown to the user. The dialog
                // is dismissed even if this step throws.
                fileName = compressedFilePath;
                content_type = getMimeType(new File(fileName).getPath());
                txtFileName.setText(fileName);
            } catch (Exception e) {
            }
            pd.dismiss();
        }
    }
    /**
     * The extension is taken from the path and mapped to a MIME type, so "/x/12345.mp4" gives
     * "mp4" and then "video/mp4". A path without an extension gives "", and the lookup returns
     * null.
     */
    private String getMimeType(String path)
    {
        String extension= MimeTypeMap.getFileExtensionFromUrl(path);
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    @Override
    public void showErrorMessage(String error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationVideoActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(error);
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
        builder.show();
    }

    @Override
    public void uploadCompleted() {
        CommonUtils.hideLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationVideoActivity.this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("File has been uploaded successfully.");
        builder.setCancelable(false);
        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
        builder.show();
    }

    @Override
    public void setUploadProgress(int progress) {
        // The percentage becomes the loading text, so 40 shows as "40% Uploading ...".
        CommonUtils.setMessage(progress+"% Uploading ...");
    }
}
