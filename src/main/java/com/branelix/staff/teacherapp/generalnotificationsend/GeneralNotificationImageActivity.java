/*
 * Screen for sending an image notification to chosen class sections. onCreate reads the staff
 * name, id and school code from a local SQLite database, takes the message text and image paths
 * from the launching intent, copies images into the app's image folder for a preview strip, and
 * lists sections in a two-column grid. Attach closes this screen and opens the image picker with
 * the typed text, which onCreate reads back from the extras. Send joins the selected section ids
 * with "~" and passes images, message, staff id and school code to a presenter; progress, success
 * and error arrive through the FileUploaderContract.View methods.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.IOUtils;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.SectionAdapter;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.imagepicker.ImagesActivity;
import com.branelix.staff.teacherapp.imagepicker.SelectedImageAdapter;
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

public class GeneralNotificationImageActivity extends AppCompatActivity implements FileUploaderContract.View {
    /**
     * Rows for the section grid, one per distinct class, section and id read from
     * Special_Class_Subject_Details; SectionAdapter shows them and tracks which are ticked.
     */
    ArrayList<SectionModel> sectionModel = new ArrayList<>();
    RecyclerView recyclerView;
    SQLiteDatabase sql;
    RecyclerView.Adapter madapter;
    /**
     * Each entry is a one-key map from section id to "class-section" name, built in sendActivity
     * from the ticked sections.
     */
    ArrayList<HashMap<String, String>> selectedClassList = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> selectedHash;
    /**
     * Paths shown in the preview strip: a picked path already inside the app's image folder,
     * otherwise the path of its copy in that folder.
     */
    ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Section ids taken from selectedClassList, in order, before they are joined into
     * finaltousers.
     */
    ArrayList<String> msgto = new ArrayList<String>();
    /**
     * finaltousers starts as null, so the first join yields "null~id1~id2", and sendActivity then
     * strips the "null~" prefix.
     */
    String finaltousers,staff_id="",schoolcode="";
    EditText editText;
    String Msg;
    LinearLayout myLayout;
    RecyclerView selectedImageRecyclerView;
    /**
     * Paths as received under the "key" extra; these, not the copies in filePaths, are uploaded
     * and used by ConvertToPdf.
     */
    ArrayList<String> imageslist;
    LinearLayout LLMsg;
    String staff_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos_chat);
        try {
            // Failures are swallowed, so sql can stay null, and the later queries then fall into
            // their own catch blocks.
            sql = openOrCreateDatabase("HiFiStaffDB", SQLiteDatabase.OPEN_READWRITE,null);
        }
        catch (Exception e){
        }
        try{
            // Only the first row is read; with an empty table staff_id and schoolcode keep their
            // "" defaults and staff_name stays null.
            Cursor c1=sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",null);
            if(c1.moveToFirst()) {
                staff_name=c1.getString(0);
                staff_id=c1.getString(1);
                schoolcode = c1.getString(2);
            }
            c1.close();
        }
        catch (Exception e){}

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_sec);
        LLMsg=(LinearLayout)findViewById(R.id.LLMsg);
        editText = (EditText) findViewById(R.id.editText);
        // Applies the project's input filter for chat text to the message box before any text is
        // set on it.
        InputFilterUtils.setEditTextInhibitInputSpaChat(editText);
        myLayout = (LinearLayout) findViewById(R.id.LL_ONLINE);
        selectedImageRecyclerView = (RecyclerView) findViewById(R.id.selected_recycler_view);
        // The image preview stays hidden until at least one image path arrives in the intent
        // extras.
        myLayout.setVisibility(View.GONE);
        // Requests all six permissions at once with request code 7 if any one is missing.
        if (!CheckingPermissionIsEnabledOrNot()) {
            RequestMultiplePermission();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because the toolbar was just installed as the
        // action bar on the line above.
        getSupportActionBar().setTitle("Send Image");
        toolbar.setTitleTextColor(Color.WHITE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting a tint on a Drawable requires API 21, so older devices keep the default
            // overflow icon colour.
            toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // The toolbar arrow asks for confirmation instead of leaving at once, since leaving drops
        // the typed text and picked images.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeneralNotificationImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                // set dialog message
                alertDialogBuilder
                        .setMessage("If you leave before saving, your changes will be lost.")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, close
                                // current activity
                                dialog.cancel();
                                // Closes this screen and opens the send menu; each
                                // overridePendingTransition(0, 0) call turns off the switch
                                // animation.
                                finish();
                                overridePendingTransition( 0, 0);
                                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                                overridePendingTransition( 0, 0);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
            }
        });

        try{
            Bundle bundle = getIntent().getExtras();
            if(bundle != null)
            {
                // "sendimagetext" holds the text that attachPhoto passed to the picker, so the
                // message survives the trip through the picker.
                String text=bundle.getString("sendimagetext");
                editText.setText(text);
                imageslist = (ArrayList<String>) getIntent().getSerializableExtra("key");
                if(imageslist != null && imageslist.size()>0) {
                    // The list is cleared and then filled in ascending order, so add(i, ...)
                    // always inserts at the end and filePaths keeps imageslist's order.
                    filePaths.clear();
                    for (int i = 0; i < imageslist.size(); i++) {
                        // The path is lowercased before matching, so ".../BraneLix/Image/..."
                        // counts as already inside the app's image folder and is used as is. Any
                        // other path is copied into that folder first.
                        if (imageslist.get(i).toLowerCase().contains("branelix/image")) {
                            filePaths.add(i, imageslist.get(i));
                        } else {
                            // copy the picked image into the app's image folder
                            File mediaStorageDir = new File(this.getFilesDir() + "/BraneLix/Image");
                            // The name is the staff id followed by the current millisecond, so
                            // staff id "S12" at millisecond 1000 gives "S121000.png".
                            String imageName=staff_id+System.currentTimeMillis()+".png";
                            File mediaFile = new File(mediaStorageDir, imageName);
                            InputStream inputStream = null;
                            try {
                                // The source is opened as a file Uri through the content resolver;
                                // if it cannot be opened, inputStream stays null and the copy
                                // below fails into its catch.
                                inputStream = getContentResolver().openInputStream(Uri.fromFile( new File(imageslist.get(i))));
                            } catch (FileNotFoundException e) {
                            }
                            FileOutputStream outputStream = null;
                            try {
                                outputStream = new FileOutputStream(mediaFile);
                            } catch (FileNotFoundException e) {
                            }
                            try {
                                // Copies every byte from the picked file into the new file; when
                                // either stream is null the exception ends in the outer catch and
                                // later images are skipped.
                                IOUtils.copyStream(inputStream, outputStream);
                            } catch (IOException e) {
                            }
                            try {
                                outputStream.close();
                            } catch (IOException e) {
                            }
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                            }
                            // The preview then shows the copy rather than the picked file, at the
                            // same position as its source.
                            filePaths.add(i, mediaFile.toString());
                        }
                    }
                    // Thumbnails scroll horizontally in one row.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL, false);
                    selectedImageRecyclerView.setLayoutManager(layoutManager);
                    SelectedImageAdapter selectedImageAdapter = new SelectedImageAdapter(this,filePaths);
                    selectedImageRecyclerView.setAdapter(selectedImageAdapter);
                    myLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e){}

        try {
            // Grouping by all three columns gives one row per distinct class, section and id, no
            // matter how many subjects a section has.
            Cursor c4 = sql.rawQuery("SELECT class_name,section_name,Section_Id FROM Special_Class_Subject_Details group by class_name,section_name,Section_Id", null);
            if (c4.moveToFirst()) {
                do {
                    // The label joins class and section with a dash, so class "5" and section "A"
                    // show as "5-A".
                    String class_sec_name = c4.getString(0) + "-" + c4.getString(1);
                    // Every section starts unticked.
                    sectionModel.add(new SectionModel(class_sec_name, c4.getString(2), false));
                } while (c4.moveToNext());
            }
            c4.close();
            final RecyclerView.Adapter sectionAdapter = new SectionAdapter(this, sectionModel);
            madapter = sectionAdapter;
            recyclerView.setAdapter(sectionAdapter);
            // The adapter is set before populateList supplies the grid layout manager; both happen
            // before the first layout pass.
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception e) { }
    }

    public void populateList() {
        // Sections are laid out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        // setHasFixedSize tells RecyclerView the list's size does not change its own size, and up
        // to 20 off-screen item views are cached before any are recycled.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both show the same leave confirmation as the toolbar arrow, and are
        // consumed here so the screen stays under the dialog; other keys are passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeneralNotificationImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            // set dialog message
            alertDialogBuilder
                    .setMessage("If you leave before saving, your changes will be lost.")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close
                            // current activity
                            dialog.cancel();
                            finish();
                            overridePendingTransition( 0, 0);
                            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                            overridePendingTransition( 0, 0);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.cancel();
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.classroommenu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The view whose id matches the menu item serves as the anchor for the attach popup.
        View menuItemView = findViewById(item.getItemId());
        if (id == R.id.actionAttach) {
            showPopup(menuItemView);
        }
        if (id == R.id.actionSend) {
            sendActivity();
        }
        if (id == R.id.actionRefresh) {
            // Restarts this screen with a plain intent and no extras, so the typed text and picked
            // images are not carried over.
            finish();
            overridePendingTransition( 0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationImageActivity.class));
            overridePendingTransition( 0, 0);
        }
        // Passes every item on to the superclass after handling it.
        return super.onOptionsItemSelected(item);
    }

    private void showPopup(View v) {
        PopupMenu popup = new PopupMenu(v.getContext(), v);
        // The single popup entry gets item id 1, which the click listener below matches.
        popup.getMenu().add(Menu.NONE, 1, 0, "Attach Photo");
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == 1) {
                    attachPhoto();

                }
                return true;
            }
        });
        popup.show();
    }

    private void sendActivity(){
        try {
            // Backticks, braces and single quotes are removed, so "Hi {all}'s" becomes "Hi alls";
            // an empty box sends "0" in place of text.
            if (editText.getText().length() > 0) {
                Msg = editText.getText().toString();
                Msg = Msg.replace("`", "");
                Msg = Msg.replace("}", "");
                Msg = Msg.replace("{", "");
                Msg = Msg.replace("'", "");
            }
            else {
                Msg="0";
            }
            // At least one image from the intent is required; the original paths in imageslist are
            // uploaded, not the copies in filePaths.
            if(imageslist != null && imageslist.size()>=1){

                // Selection state is read from the static list SectionAdapter.selectSecOptions;
                // each ticked section is added as its own one-key map.
                for (int i = 0; i < SectionAdapter.selectSecOptions.size(); i++) {
                    selectedHash =  new HashMap<String, String>();
                    if(SectionAdapter.selectSecOptions.get(i).getSelected()){
                        String secName = SectionAdapter.selectSecOptions.get(i).getSecName();
                        String secId = SectionAdapter.selectSecOptions.get(i).getSecId();
                        selectedHash.put(secId,secName);
                        selectedClassList.add(selectedHash);
                    }
                }
                // If no section is ticked nothing is sent and a toast asks for a class.
                if(selectedClassList.size()>0){
                    for(int i=0;i<selectedClassList.size();i++) {
                        selectedHash = selectedClassList.get(i);
                        for (String key:selectedHash.keySet()){
                            msgto.add(key);
                        }
                    }

                    // Ids are joined with "~" onto finaltousers; for ids 11 and 12 the result is
                    // "null~11~12", which the replace below turns into "11~12".
                    for(int i=0;i<msgto.size();i++) {
                        String users_val = msgto.get(i);
                        finaltousers = finaltousers + "~" +users_val;
                    }
                    finaltousers  = finaltousers.replace("null~","");
                    // The presenter gets this activity as its FileUploaderContract.View, along
                    // with a model built on the Retrofit-style API client.
                    final TeacherApiInterface apiService = AppConfig.getClient().create(TeacherApiInterface.class);
                    FileUploaderPresenter presenter = new FileUploaderPresenter(this,
                            new FileUploaderModel(apiService, this));
                    // The loading dialog is shown before the upload starts; setUploadProgress
                    // updates its text and uploadCompleted hides it.
                    CommonUtils.showLoadingDialog(this);
                    // Sends "Image" as the message type, the "~"-joined section ids, the cleaned
                    // message, the staff id, the school code and an empty final argument.
                    presenter.uploadGeneralNotification(imageslist,finaltousers,"Image", Msg, staff_id,schoolcode,"");
                }
                else {
                    Toast.makeText(this, "Please select any one class", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(this, "Please select valid Image file", Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e){}
    }
    private void attachPhoto() {
        // Create the storage directory if it does not exist
        File mediaStorageDir = new File(this.getFilesDir() + "/BraneLix/Image");
        // A missing folder is created; an existing one goes through delete and then mkdirs before
        // the picker opens.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();
        }
        else {
            mediaStorageDir.delete();
            mediaStorageDir.mkdirs();
        }

        // This screen is closed before the picker starts; "page" is "GNI" and the current text
        // goes along as "sendimagetext", which onCreate reads back.
        finish();
        overridePendingTransition(0, 0);
        Intent intent = new Intent(this, ImagesActivity.class);
        intent.putExtra("page", "GNI");
        intent.putExtra("sendimagetext", editText.getText().toString());
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Asks for all six permissions in one system request with request code 7.
     */
    private void RequestMultiplePermission() {
        // Creating string array for Permissions.
        String[] permissionsRequired = {Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.RECEIVE_BOOT_COMPLETED,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        // Requesting the permissions.
        ActivityCompat.requestPermissions(this, permissionsRequired, 7);
    }

    /**
     * Checks each of the six permissions on the application context; the result feeds the request
     * made in onCreate.
     */
    public boolean CheckingPermissionIsEnabledOrNot() {
        // Checking whether all permissions are granted or not.
        int internetpermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.INTERNET);
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WAKE_LOCK);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int FifthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int SixthPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // True only when all six permissions are granted.
        return internetpermission == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FifthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SixthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void showErrorMessage(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeneralNotificationImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // current activity
                        dialog.cancel();
                        finish();
                        overridePendingTransition( 0, 0);
                        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                        overridePendingTransition( 0, 0);
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public void uploadCompleted() {
        // The loading dialog is hidden first, so the success dialog is not covered by it.
        CommonUtils.hideLoading();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GeneralNotificationImageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        // set dialog message
        alertDialogBuilder
                .setMessage("File has been uploaded successfully.")
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, close
                        // current activity
                        dialog.cancel();
                        // After a successful upload OK closes this screen and returns to the send
                        // menu with no animation.
                        finish();
                        overridePendingTransition( 0, 0);
                        startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                        overridePendingTransition( 0, 0);
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    @Override
    public void setUploadProgress(int progress) {
        // Rewrites the loading dialog's text, so progress 40 shows "40% Uploading ...".
        CommonUtils.setMessage(progress + "% Uploading ...");
    }

    /**
     * Builds one PDF from imageslist in the background, with one page per image, while a
     * non-cancellable progress dialog is shown.
     */
    class ConvertToPdf extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(GeneralNotificationImageActivity.this);
            pd.setMessage("Please wait..Convert to Pdf");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The output folder is created when it is missing, and each run writes a new file
            // named by the current millisecond.
            File mediaStorageDir1 = new File(GeneralNotificationImageActivity.this.getFilesDir() + "/Branelix/Pdf");
            if (!mediaStorageDir1.exists()) {
                mediaStorageDir1.mkdirs();
            }
            File file = new File(mediaStorageDir1, System.currentTimeMillis() + ".pdf");
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                PdfDocument document = new PdfDocument();
                // Reads the activity's imageslist.
                for (int i = 0; i < imageslist.size(); i++) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageslist.get(i));
                    // create a page description
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), i + 1).create();
                    PdfDocument.Page page = document.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    // Fills the whole page blue before the image is drawn at the origin; since the
                    // page matches the bitmap, blue shows only where the image is transparent.
                    canvas.drawPaint(paint);
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                    document.finishPage(page);
                    // Each bitmap is recycled as soon as its page is finished, so only one decoded
                    // image is held at a time.
                    bitmap.recycle();
                }
                // The document is written to the stream before it is closed.
                document.writeTo(fOut);
                document.close();
                return "Success";

            } catch (IOException e) {
                // On an I/O failure the exception text becomes the result, which onPostExecute
                // shows in place of "Success".
                return e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread: shows the result string as a toast and then dismisses the
            // progress dialog from onPreExecute.
            Toast.makeText(GeneralNotificationImageActivity.this, result, Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }
    }
}
