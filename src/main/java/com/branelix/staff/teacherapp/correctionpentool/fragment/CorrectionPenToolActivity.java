/*
 * Downloads a PDF from a URL passed in the launching intent, renders each page to a bitmap shown
 * in a tabbed, non-swiping pager where it can be annotated, and on Done draws the page views into
 * a new PDF that is uploaded with a comment and mark. onCreate reads the staff id and school code
 * from the local SQLite database, splits the "classValue" extra into activity, student, URL and
 * return-screen fields, and starts DownloadAndEncryptFileTask. That task's onPostExecute opens a
 * PdfRenderer, adds one tab and one PdfModel bitmap per page and installs PDFAdapter. The Done
 * menu item runs SavePdfDocument, whose dialog logs the reply locally and hands the file to
 * FileUploaderPresenter, which reports back through showErrorMessage, setUploadProgress and
 * uploadCompleted. The renderer, its file descriptor and the open page are shared by the download
 * task, the save task and onStop, and each of them closes them.
 */
package com.branelix.staff.teacherapp.correctionpentool.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.classworkassessment.AssessmentStudentPostActivity;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkStudentPostActivity;
import com.branelix.staff.teacherapp.correctionpentool.CustomViewPager;
import com.branelix.staff.teacherapp.correctionpentool.MotionView;
import com.branelix.staff.teacherapp.model.FileUploaderContract;
import com.branelix.staff.teacherapp.model.FileUploaderModel;
import com.branelix.staff.teacherapp.util.AppConfig;
import com.branelix.staff.teacherapp.util.CommonUtils;
import com.branelix.staff.teacherapp.util.FileUploaderPresenter;
import com.branelix.staff.teacherapp.util.FlatDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Implements FileUploaderContract.View so the presenter created in the reply dialog can report
 * failure, progress and completion back to this screen.
 */
public class CorrectionPenToolActivity extends AppCompatActivity implements FileUploaderContract.View {

    private CustomViewPager viewPager;
    /**
     * Static and public, so its contents outlive any one instance of this activity; this class
     * only clears it, once per onCreate.
     */
    public static ArrayList<View> pagePreviewBitmapList = new ArrayList();
    private TabLayout tab;

    /**
     * The descriptor, renderer and last opened page are kept as fields so that onStop and
     * SavePdfDocument can close them after the download task has opened them.
     */
    private ParcelFileDescriptor parcelFileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;

    private PDFAdapter adapter;
    SQLiteDatabase sql;
    /**
     * schoolcode starts as an empty string, while staff_id stays null if no registration row is
     * found.
     */
    String staff_id,schoolcode="";

    String url;
    String activity_type,activity_id,postactivitydetails;

    String student_id,previouspagename;
    String finalComments="";
    String finalPoints="";
    /**
     * One PdfModel per page, holding the page index and its rendered bitmap, in page order; the
     * list is handed to PDFAdapter.
     */
    ArrayList<PdfModel> notesModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_correction_pen_tool_fragment_activiy);

        try {
            // If opening the database fails, sql stays null; the query below and the inserts in
            // the reply dialog then throw, and their catch blocks swallow the error.
            sql=openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception ex)
        {

        }

        try {
            //getting staff id and school code
            Cursor c = sql.rawQuery("SELECT StaffId,Schoolcode FROM Registration_Details_New", null);

            // Only the first row of the registration table is read.
            if (c.moveToFirst()) {
                staff_id = c.getString(0);
                schoolcode = c.getString(1);
            }
            c.close();
        }
        catch (Exception ex)
        {

        }

        // The permission request is asynchronous, and onCreate continues straight on to start the
        // download without waiting for the user's answer; 7 is the request code.
        if (!CheckingPermissionIsEnabledOrNot()) {
            //Calling method to enable permission.
            RequestMultiplePermission();
        }

        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                postactivitydetails = extras.getString("classValue");
                // The extra is five "~"-separated fields: type, activity id, student id, file URL
                // and the return screen name, e.g. "HW~12~305~<url>~Assessment". Fields are
                // assigned in order, so with only three parts the out-of-bounds exception leaves
                // url and previouspagename null while the first three are set.
                String arr[]=postactivitydetails.split("~");
                activity_type=arr[0];
                activity_id=arr[1];
                student_id=arr[2];
                url=arr[3];
                previouspagename=arr[4];
            }
        } catch (Exception ex) {
        }

        viewPager = findViewById(R.id.viewPager);
        // The static preview list is reset so that views from an earlier instance are not carried
        // into this one.
        pagePreviewBitmapList.clear();
        tab = findViewById(R.id.tabLayout);
        // Raises the tab strip above the pager so its tabs are drawn on top and receive touches.
        tab.bringToFront();

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar); // Attaching the layout to the toolbar object
            setSupportActionBar(toolbar);                   // Setting toolbar as the ActionBar with setSupportActionBar() call
            getSupportActionBar().setTitle("PDF".toUpperCase());

            toolbar.setTitleTextColor(Color.WHITE); // Setting color of title of toolbar

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable overflowIcon = toolbar.getOverflowIcon();
                // getOverflowIcon may return null; any resulting exception is caught by the
                // surrounding try, and the toolbar setup stops there.
                overflowIcon.setTint(getResources().getColor(R.color.white));
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() //to handle back arrow click event
            {
                @Override
                public void onClick(View view) {
                    // The back arrow finishes this screen and starts the return screen with no
                    // transition animation; the pen annotations are not saved.
                    finish();
                    overridePendingTransition( 0, 0);
                    // "Assessment" returns to the assessment screen, any other value to the homework
                    // screen, both with "type~id".
                    if(previouspagename.equals("Assessment"))
                    {
                        Intent intent=new Intent(CorrectionPenToolActivity.this,AssessmentStudentPostActivity.class);
                        intent.putExtra("activityid",activity_type+"~"+activity_id);
                        startActivity(intent);
                    }
                    else
                    {
                        Intent intent=new Intent(CorrectionPenToolActivity.this,ClassHomeworkStudentPostActivity.class);
                        intent.putExtra("activityid",activity_type+"~"+activity_id);
                        startActivity(intent);
                    }


                    overridePendingTransition( 0, 0);
                }
            });
        }catch (Exception ex)
        {

        }

        // On success the task returns the downloaded file path; on failure it returns the
        // exception text instead. onPostExecute then tries to open that text as a file. When no
        // such file exists this throws an IOException, so only the progress dialog is dismissed
        // and the pager stays empty.
        new DownloadAndEncryptFileTask().execute(url);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only delegates, so the back key keeps the default behaviour of finishing the activity
        // without starting the return screen.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void showErrorMessage(String message) {

        // Shown when the presenter reports a failed upload; the OK button is the only way out, and
        // it leaves for the same return screen as the toolbar back arrow.
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(message);
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                        overridePendingTransition( 0, 0);
                        if(previouspagename.equals("Assessment"))
                        {
                            Intent intent=new Intent(CorrectionPenToolActivity.this,AssessmentStudentPostActivity.class);
                            intent.putExtra("activityid",activity_type+"~"+activity_id);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(CorrectionPenToolActivity.this,ClassHomeworkStudentPostActivity.class);
                            intent.putExtra("activityid",activity_type+"~"+activity_id);
                            startActivity(intent);
                        }


                        overridePendingTransition( 0, 0);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void uploadCompleted() {

        // Removes the loading dialog that the Submit button showed before the upload started.
        CommonUtils.hideLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage("File has been uploaded successfully.");
        builder.setCancelable(false);

        builder.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // After a successful upload the user goes back to the assessment or
                        // homework list, keyed by "type~id".
                        finish();
                        overridePendingTransition( 0, 0);
                        if(previouspagename.equals("Assessment"))
                        {
                            Intent intent=new Intent(CorrectionPenToolActivity.this,AssessmentStudentPostActivity.class);
                            intent.putExtra("activityid",activity_type+"~"+activity_id);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent=new Intent(CorrectionPenToolActivity.this,ClassHomeworkStudentPostActivity.class);
                            intent.putExtra("activityid",activity_type+"~"+activity_id);
                            startActivity(intent);
                        }

                        overridePendingTransition( 0, 0);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void setUploadProgress(int progress) {
        // The presenter reports a percentage, e.g. 40, which shows as "40% Uploading ...".
        CommonUtils.setMessage(progress+"% Uploading ...");
    }


    /**
     * Maps the selected tab's position to the pager page. Swiping is turned off after download, so
     * the tabs are the only way to change page.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }


    @Override
    public void onStop() {
        // Each close sits in its own try, so a failure or null field in one step does not skip the
        // rest. Nothing in this class reopens the renderer, so after a stop only the bitmaps and
        // views already built remain.
        super.onStop();
        try {
            if (this.currentPage != null) {
                this.currentPage.close();
            }
        } catch (Exception ex) {

        }
        try {
            this.pdfRenderer.close();
        } catch (Exception ex) {

        }
        try {
            this.parcelFileDescriptor.close();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        //To get menu bar
        getMenuInflater().inflate(R.menu.markmenu, menu);

        // Tints the second item of the menu white; the menu must have at least two items or
        // getItem throws.
        final MenuItem doneItem = menu.getItem(1);
        final Drawable icon = doneItem.getIcon();

        if (icon != null) {
            icon.mutate();
            icon.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.actionDone) {

            // The save task is posted to the main looper, so it starts after this menu callback
            // has returned rather than inside it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    new SavePdfDocument().execute();

                }
            });

        }
        // Refresh restarts this activity with the same extra. This downloads the file again and
        // discards every annotation made so far.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition( 0, 0);
            Intent intent = new Intent(getApplicationContext(),CorrectionPenToolActivity.class);
            intent.putExtra("classValue", postactivitydetails);
            startActivity(intent);
            overridePendingTransition( 0, 0);
        }

        // Both menu branches fall through to the superclass as well.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The bundle is cleared after the superclass fills it, so a recreated activity gets no
            // saved fragment or view state and rebuilds everything from its intent in onCreate.
            outState.clear();
        }
    }



    public boolean CheckingPermissionIsEnabledOrNot() {
        int InternetPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), INTERNET);
        int ReadPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        int WritePermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);

        // True only when all three permissions are granted; a single denial makes onCreate request
        // all three again.
        return InternetPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ReadPermissionResult == PackageManager.PERMISSION_GRANTED &&
                WritePermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    private void RequestMultiplePermission() {

        // Creating String Array with Permissions.
        ActivityCompat.requestPermissions(CorrectionPenToolActivity.this, new String[]
                {
                        INTERNET,
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                }, 7);

    }

    /**
     * Builds a PDF from the on-screen page views, writes it to internal storage, then asks for a
     * comment and mark before uploading it.
     */
    class SavePdfDocument extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        FileOutputStream fos = null;
        /**
         * Holds the exception text returned when doInBackground fails.
         */
        String webResponse = "";

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CorrectionPenToolActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait processing...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            try {

                final PdfDocument document = new PdfDocument();

                // The corrected PDF goes under the app's internal files directory, while the
                // downloaded original is kept in its external files directory.
                File dir = new File(getFilesDir() + "/BraneLixTeacher/Pdf");
                if (!dir.exists()) {
                    dir.mkdirs();
                }


                final File newPdf = new File(dir, "CorrectedPdf.pdf");
                boolean res = false;

                // res means "the file is ready to write". If the file exists and the delete
                // succeeds, res is false and createNewFile makes a fresh file. If the delete
                // fails, res becomes true and the old file is overwritten. If createNewFile
                // throws, res stays false and nothing is written.
                if (newPdf.exists()) {
                    res = !newPdf.delete();
                }

                if (!res) {
                    try {
                        res = newPdf.createNewFile();
                    } catch (Exception ex) {
                    }
                }

                final boolean finalRes = res;
                // The pages are views, so they are drawn into the PDF on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int pageNumber = 0;
                        // Because the offscreen page limit equals the page count, every page's
                        // view stays attached and appears here as a pager child.
                        for (int i = 0; i < viewPager.getChildCount(); i++) {

                            MotionView mainMotionView = viewPager.getChildAt(i).findViewById(R.id.main_motion_view);
                            // Each PDF page takes the view's current pixel size as its size in
                            // points; pageNumber is pre-incremented, so numbering starts at 1.
                            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(mainMotionView.getWidth(), mainMotionView.getHeight(), ++pageNumber).create();
                            PdfDocument.Page page = document.startPage(pageInfo);

                            Canvas pageCanvas = page.getCanvas();
                            int mMeasuredWidth = pageCanvas.getWidth();
                            int mMeasuredHeight = pageCanvas.getHeight();
                            // Measuring and laying out to the page canvas size, which equals the
                            // view size, makes draw fill the whole page with the bitmap and the
                            // pen strokes.
                            mainMotionView.measure(View.MeasureSpec.makeMeasureSpec(mMeasuredWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(mMeasuredHeight, View.MeasureSpec.EXACTLY));
                            mainMotionView.layout(0, 0, mMeasuredWidth, mMeasuredHeight);
                            mainMotionView.draw(pageCanvas);

                            document.finishPage(page);
                        }
                        try {
                            // When the file could not be prepared, the pages are built but never
                            // written, and the document is only closed.
                            if (finalRes) {
                                fos = new FileOutputStream(newPdf);
                                document.writeTo(fos);
                                fos.close();
                                document.close();
                            }
                        } catch (Exception ex) {
                        } finally {
                            try {
                                if (fos != null)
                                    fos.close();
                            } catch (IOException e) {
                            }
                            document.close();
                        }

                    }
                });

                // The path is returned whether or not the write has happened, and whether or not
                // it succeeded.
                return newPdf.toString();

            } catch (Exception ex) {

                webResponse = ex.toString();
                return webResponse;
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

            try {
                // The renderer and descriptor are no longer needed once every page exists as a
                // bitmap; closing them here leaves onStop with nothing open.
                pdfRenderer.close();
            } catch (Exception e1) {

            }
            try {
                parcelFileDescriptor.close();
            } catch (Exception e2) {

            }
            pd.dismiss();

                // file_url is either the corrected PDF path or the text of an exception from
                // doInBackground.
                if(!file_url.equals(""))
                {
                    // The uploader takes a list, so the single file is wrapped in one.
                    final ArrayList<String> fileList=new ArrayList<>();
                    fileList.add(file_url);

                    final FlatDialog dialog=new FlatDialog(CorrectionPenToolActivity.this);
                    // The first field collects the comment and the second the mark; they are
                    // prefilled from finalComments and finalPoints.
                    dialog.setTitle("Reply Post")
                            .setTitleColor(Color.parseColor("#000000"))
                            .setBackgroundColor(Color.parseColor("#f5f0e3"))
                            .setFirstTextFieldHint("Comments")
                            .setFirstTextField(finalComments)
                            .setFirstTextFieldHintColor(Color.parseColor("#000000"))
                            .setFirstTextFieldBorderColor(Color.parseColor("#000000"))
                            .setFirstTextFieldTextColor(Color.parseColor("#000000"))
                            .setSecondTextFieldHint("Marks")
                            .setSecondTextField(finalPoints)
                            .setSecondTextFieldHintColor(Color.parseColor("#000000"))
                            .setSecondTextFieldBorderColor(Color.parseColor("#000000"))
                            .setSecondTextFieldTextColor(Color.parseColor("#000000"))
                            .setFirstButtonColor(Color.parseColor("#fda77f"))
                            .setFirstButtonTextColor(Color.parseColor("#000000"))
                            .setFirstButtonText("Submit")
                            .withFirstButtonListner(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String comment=dialog.getFirstTextField();
                                    String mark=dialog.getSecondTextField();

                                    dialog.dismiss();

                                    try
                                    {
                                        // Records a view and a reply locally with bound arguments.
                                        // A failure here is swallowed, and the upload is still
                                        // attempted.
                                        sql.execSQL("insert into ClassActivityViewPostLogs(activity_id,student_id) values(?,?)", new Object[]{activity_id, student_id});

                                        sql.execSQL("insert into ClassActivityReplyPostLogs(student_id,activity_id,comments,points) values(?,?,?,?)", new Object[]{student_id, activity_id, comment, mark});
                                    }
                                    catch (Exception ex)
                                    {

                                    }

                                    try
                                    {
                                        // The presenter gets a FileUploaderModel built from the
                                        // shared API client, and reports back through this
                                        // activity's FileUploaderContract.View methods.
                                        FileUploaderPresenter presenter = new FileUploaderPresenter(CorrectionPenToolActivity.this, new FileUploaderModel(AppConfig.getClient().create(TeacherApiInterface.class),CorrectionPenToolActivity.this));

                                        CommonUtils.showLoadingDialog(CorrectionPenToolActivity.this);

                                        // Sends the corrected file together with the staff,
                                        // activity and student ids, the original file URL, the
                                        // school code, the mark and the comment.
                                        presenter.updateReplyPost(fileList,staff_id,activity_id,student_id,url,schoolcode,mark,comment);
                                    }
                                    catch (Exception ex)
                                    {

                                    }

                                }
                            })
                            .setSecondButtonText("Cancel")
                            .withSecondButtonListner(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    // The dialog can then be closed only through its Submit or Cancel button.
                    dialog.setCancelable(false);
                }
        }

    }

    /**
     * Downloads the PDF at the given URL to app-specific external storage, showing a percentage
     * while it runs, then opens it and renders every page into the pager.
     */
    public class DownloadAndEncryptFileTask extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // values[0] is the percentage published in doInBackground.
            pd.setMessage("Download " + values[0] + " %");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(CorrectionPenToolActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setIndeterminate(true);
            pd.setMessage("Please wait...");
            pd.show();

        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                // getExternalFilesDir can return null when external storage is unavailable; the
                // null check then throws and the outer catch returns the exception text.
                File root = CorrectionPenToolActivity.this.getExternalFilesDir("BraneLixTeacherApp");
                if (!root.exists()) {
                    root.mkdir();
                }
                try {

                    String fileName = "OriginalFile.pdf";
                    final File downloadFile = new File(root, fileName);
                    // Any earlier download is replaced, so each run starts from an empty file.
                    if (downloadFile.exists()) {
                        downloadFile.delete();
                        downloadFile.createNewFile();
                    }

                    URL downloadUrl = new URL(f_url[0]);
                    HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
                    conn.connect();
                    InputStream inputStream = conn.getInputStream();
                    FileOutputStream outputStream = new FileOutputStream(downloadFile);
                    long lenghtOfFile = conn.getContentLength();
                    long total = 0;
                    int count;
                    // Reads in 1 MiB chunks, writing each chunk to the file as it arrives.
                    byte data[] = new byte[1024 * 1024];
                    while ((count = inputStream.read(data)) != -1) {
                        total += count;
                        // getContentLength returns -1 when the server sends no length, and
                        // progress is then not published. For example, 512000 of 2048000 bytes
                        // gives (512000*100)/2048000 = 25.
                        if (lenghtOfFile > 0) {
                            // total is a long, so total*100 cannot overflow for any realistic file
                            // size.
                            int progress = (int) ((total * 100) / lenghtOfFile);
                            publishProgress(String.valueOf(progress));
                        }
                        outputStream.write(data, 0, count);
                    }
                    inputStream.close();
                    outputStream.close();
                    conn.disconnect();
                    return downloadFile.toString();
                } catch (Exception ex) {
                    return ex.toString();
                }

            } catch (Exception exe) {
                return exe.toString();
            }

        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded

            try {


                File file = new File(file_url);
                // The descriptor stays open in the field for the renderer; it is closed by the
                // save task or by onStop.
                parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                if (parcelFileDescriptor != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        for (int i = 0; i < pdfRenderer.getPageCount(); i++) {

                            try {
                                // Tab labels are one-based page numbers: page index 0 shows "1".
                                tab.addTab(tab.newTab().setText("" + (i + 1)));

                                // The TabLayout's first child is its tab strip, and its i-th child
                                // is the tab just added; each tab gets a 30-pixel right margin.
                                // Any failure here is ignored and the page is still rendered.
                                View v = ((ViewGroup) tab.getChildAt(0)).getChildAt(i);
                                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                                p.setMargins(0, 0, 30, 0);
                                v.requestLayout();
                            } catch (Exception ex) {
                            }

                            // A PdfRenderer allows only one page open at a time, so the previous
                            // page must be closed before the next is opened.
                            if (currentPage != null) {
                                currentPage.close();
                            }

                            currentPage = pdfRenderer.openPage(i);
                            Display mdisp = getWindowManager().getDefaultDisplay();

                            // The bitmap has the display's shape whatever the page's shape. With no
                            // destination rect or matrix, render scales the whole page onto it.
                            // Every page is kept until the save, so beyond eight pages each one is
                            // rendered smaller: all pages together take at most eight full-screen
                            // ARGB_8888 bitmaps (on a 1080x2340 display about 10 MB each).
                            float scale = (float) Math.min(1, Math.sqrt(8.0 / pdfRenderer.getPageCount()));
                            // For example, 16 pages on a 1080x2340 display give scale sqrt(0.5) ≈
                            // 0.707, so each bitmap is 763x1654; eight or fewer pages keep full
                            // display size.
                            int width = (int) (mdisp.getWidth() * scale);
                            int height = (int) (mdisp.getHeight() * scale);
                            Bitmap bitmapPic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                            currentPage.render(bitmapPic, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                            // The bitmap is kept in the list rather than recycled, because the
                            // pager pages are built from it.
                            notesModelArrayList.add(new PdfModel(i, bitmapPic));
                        }
                    }

                    // The tab count equals the page count here, since exactly one tab is added per
                    // page.
                    adapter = new PDFAdapter(getSupportFragmentManager(), tab.getTabCount(), notesModelArrayList);
                    viewPager.setAdapter(adapter);
                    // Keeping every page offscreen-alive is what lets SavePdfDocument find all
                    // page views as pager children.
                    viewPager.setOffscreenPageLimit(tab.getTabCount());
                    // Swiping is turned off so that pen strokes on a page are not taken as
                    // page-change gestures; the tabs switch pages instead.
                    viewPager.setSwippingEnabled(false);
                    viewPager.setDrawingCacheEnabled(true);
                    tab.setOnTabSelectedListener(onTabSelectedListener(viewPager));
                    adapter.notifyDataSetChanged();
                }

                // The dialog is dismissed both on success and when opening the file or renderer
                // throws an IOException.
                pd.dismiss();
            } catch (IOException e) {
                pd.dismiss();
            }
        }
    }

}
