/*
 * Shows the subjects that have quiz questions, read from the local SQLite table Subject_Master, as
 * a RecyclerView list backed by ChapterAdapter. onCreate first reads the staff name, id and school
 * code from the registration table. If the welcome flag in shared preferences is "1", it clears
 * the flag and checks the license online, loading the list only when the reply is exactly "1";
 * otherwise it loads straight from the table. When that list comes out empty after the license
 * check, getClassSubjectDetails posts the staff id and stores that staff's special-class subjects.
 * It then passes their class names to UpdateSubjectMaster, which reloads Subject_Master from the
 * API and rebuilds the list. Every later step shares the database handle and schoolcode set in
 * onCreate, so that step must come first.
 */
package com.branelix.staff.teacherapp.quiz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ChapterAdapter;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.ChapterModel;
import com.branelix.staff.teacherapp.model.SubjectModel;
import com.branelix.staff.teacherapp.util.AppSharedPreferences;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizSubjectList extends AppCompatActivity{


    private Toolbar mTopToolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Rebuilt by every load: it is cleared, then gets one ChapterModel per subject row, with the
     * subject id stored in Category_Id and the subject name in Category_Name.
     */
    private ArrayList<ChapterModel> classSubjectModelList;
    /**
     * Opened in onCreate. If opening fails it stays null, and each query then throws into the
     * catch around it.
     */
    SQLiteDatabase sql;
    /**
     * Filled from the first registration row and left null when that table is empty. staff_id is
     * the first parameter of the background subject request.
     */
    String staff_name,staff_id;
    /**
     * Starts as an empty string and is replaced by the registration row. It is sent with the
     * license check, with the subject API call and in the POST body.
     */
    String schoolcode="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_subject_list);
        try
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch(Exception ex)
        {}
        try {
            // Failures are swallowed here, so the queries below are the first place a missing
            // database shows up.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }
        catch(Exception ex)
        {}
        try {
            // Only the first row is read. If there are several registration rows, the later ones
            // are ignored.
            Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode=c.getString(2);}
            c.close();
        }
        catch(Exception ex)
        {}
        // Created before any load path runs, because every path calls clear() on it first.
        classSubjectModelList = new ArrayList<>();
        mRecyclerView = (RecyclerView)findViewById(R.id.rv_subject);
        mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        setTitle("List Of Subject");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint exists only from API 21, so older devices keep the default overflow
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable overflowicon=mTopToolbar.getOverflowIcon();
            overflowicon.setTint(getResources().getColor(R.color.google_white));
        }
        // The navigation icon finishes this screen before starting MenuActivity, so this list does
        // not stay in the back stack. Transitions are turned off on both sides of the start.
        mTopToolbar.setNavigationOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                        overridePendingTransition(0, 0);
                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                        overridePendingTransition(0, 0);
                    }
                });
        AppSharedPreferences mAppSharedPreferences = new AppSharedPreferences(this);
        // The flag is cleared before the network call, so the license check runs at most once per
        // set flag. A later launch or refresh reads the local table directly, even if this check
        // fails.
        if(mAppSharedPreferences.getWelcomeFlag().equals("1")) {
            try {
                mAppSharedPreferences.setWelcomeFlag("0");
                // Offline, only a warning is shown. The list stays empty and the flag is already
                // cleared.
                if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                    TeacherApiInterface mApiInterface = ApiClient.getClient().create(TeacherApiInterface.class);
                    Call<ResponseBody> call1 = mApiInterface.ValidateLicense(schoolcode);
                    // The dialog cannot be cancelled, so the screen stays blocked until Retrofit
                    // calls onResponse or onFailure.
                    final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    pd.setCancelable(false);
                    pd.setMessage("Please wait...");
                    pd.show();
                    call1.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call1, Response<ResponseBody> response) {
                            // Stays empty when the response is unsuccessful or the body cannot be
                            // read. Either case goes on to the expired-license dialog.
                            String licenseIsvalid = "";
                            try {
                                if (response.isSuccessful()) {
                                    licenseIsvalid = response.body().string();
                                }
                            } catch (Exception ex) {
                                pd.dismiss();
                            }
                            pd.dismiss();
                            // Only the exact body "1" passes. Any other text, including "1" with
                            // surrounding whitespace, shows the expired-license dialog.
                            if (licenseIsvalid.equals("1")) {
                                try {
                                    classSubjectModelList.clear();
                                    // The query takes subjects flagged for questions and groups
                                    // them so duplicate id and name pairs appear once. It sorts on
                                    // the text before " - ". For "10 - Maths", instr gives 3 and
                                    // substr(name, 0, 3) yields "10". That prefix is all digits,
                                    // so it is cast to the integer 10 and sorts after "9 -
                                    // Science". A prefix containing letters sorts as text. A name
                                    // without " - " gives an empty prefix, so all such names tie.
                                    Cursor c = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where QuestionsFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                                    if (c.moveToFirst()) {
                                        do {
                                            ChapterModel sd = new ChapterModel();
                                            // The adapter is shared with chapter lists, so subject
                                            // fields go into the category setters.
                                            sd.setCategory_Id(String.valueOf(c.getInt(0)));
                                            sd.setCategory_Name(c.getString(1));
                                            classSubjectModelList.add(sd);
                                        } while (c.moveToNext());
                                    }
                                    c.close();
                                    // The adapter is built only after the list is filled. It gets
                                    // "Quiz" and two empty strings as its extra arguments.
                                    mAdapter = new ChapterAdapter(QuizSubjectList.this, classSubjectModelList, "Quiz","","");
                                    mRecyclerView.setAdapter(mAdapter);
                                    // Sets the layout manager the RecyclerView needs before it can
                                    // lay out any rows.
                                    populateList();
                                    mAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                }
                                // An empty list triggers the remote fetch. This also happens when
                                // the query threw before adding any row.
                                if (classSubjectModelList.size() == 0) {
                                    new QuizSubjectList.getClassSubjectDetails().execute(staff_id, schoolcode);
                                }
                            } else {
                                // An expired license ends the screen. The dialog cannot be
                                // dismissed except through OK, which returns to MenuActivity.
                                final android.app.AlertDialog.Builder alertButton = new android.app.AlertDialog.Builder(QuizSubjectList.this);
                                //Setting Dialog Title
                                alertButton.setTitle("WARNING");
                                //Setting Dialog Message
                                alertButton.setMessage("Sorry!!!..License is expired");
                                alertButton.setCancelable(false);
                                alertButton.setIcon(android.R.drawable.ic_dialog_alert);
                                //Setting OK Button
                                alertButton.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        overridePendingTransition(0, 0);
                                        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                //Showing Alert Dialog
                                alertButton.create();
                                alertButton.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure gets the same forced return to MenuActivity as an
                            // expired license, after the progress dialog closes.
                            pd.dismiss();
                            final android.app.AlertDialog.Builder alertButton = new android.app.AlertDialog.Builder(QuizSubjectList.this);
                            //Setting Dialog Title
                            alertButton.setTitle("WARNING");
                            //Setting Dialog Message
                            alertButton.setMessage("Please try again!!");
                            alertButton.setCancelable(false);
                            alertButton.setIcon(android.R.drawable.ic_dialog_alert);
                            //Setting OK Button
                            alertButton.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                                    overridePendingTransition(0, 0);
                                }
                            });
                            //Showing Alert Dialog
                            alertButton.create();
                            alertButton.show();
                        }
                    });
                } else {
                    //Build Information alert dialog
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("WARNING");
                    alertDialogBuilder.setMessage("Please check your internet connectivity");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    //Setting OK Button
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    //showing alert dialog
                    alertDialogBuilder.create();
                    alertDialogBuilder.show();
                }
            }
            catch(Exception ex){}
        }
        else
        {
            try {
                // With the welcome flag not "1", the same subject query runs locally with no
                // license check and no remote fallback.
                classSubjectModelList.clear();
                Cursor c = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where QuestionsFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                if (c.moveToFirst()) {
                    do {
                        ChapterModel sd = new ChapterModel();
                        sd.setCategory_Id(String.valueOf(c.getInt(0)));
                        sd.setCategory_Name(c.getString(1));
                        classSubjectModelList.add(sd);
                    } while (c.moveToNext());
                }
                c.close();
                mAdapter = new ChapterAdapter(QuizSubjectList.this, classSubjectModelList, "Quiz","","");
                mRecyclerView.setAdapter(mAdapter);
                populateList();
                mAdapter.notifyDataSetChanged();
            } catch (Exception ex) {
                // Unlike the license path, a failure here is shown to the user as a toast with the
                // exception message.
                Toast.makeText(getApplicationContext(), "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation after the default back handling finishes the activity.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )  {
        // Finishes this screen and opens MenuActivity. It still returns the result of the default
        // key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
        {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown( keyCode, event );
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.fragmentmenu, menu);
        // Index 1 is the second item of fragmentmenu, so the menu must have at least two items.
        // mutate() keeps the white filter from changing the same icon wherever else it is used.
        Drawable drawable = menu.getItem(1).getIcon();
        if(drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh restarts this activity with no animation. onCreate then reads the welcome flag
        // again, which is normally "0" by now, so the list comes from the local table.
        if(id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), QuizSubjectList.class));
            overridePendingTransition(0, 0);
        }
        if(id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes the class names joined with "~", such as "6~7~", and asks the API for that school's
     * subjects in those classes. It then replaces Subject_Master with the result, re-runs the quiz
     * subject query and rebuilds the adapter.
     */
    private void UpdateSubjectMaster(String classnames)
    {
        TeacherApiInterface mApiInterface = ApiClient.getClient().create(TeacherApiInterface.class);
        Call<List<SubjectModel>> call = mApiInterface.GetAllCategoryDetailsBySubjectForTeacherApp(schoolcode,classnames);
        final ProgressDialog progressDialog = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        call.enqueue(new Callback<List<SubjectModel>>() {
            @Override
            public void onResponse(Call<List<SubjectModel>> call, Response<List<SubjectModel>> response) {
                try {
                    // The table is replaced only when the response holds at least one subject. An
                    // empty list keeps the existing rows. A null body throws into the outer catch,
                    // which only dismisses the dialog.
                    if (response.isSuccessful() && response.body().size() > 0) {
                        try {
                            // The old rows are cleared and the AUTOINCREMENT counter is reset from
                            // the emptied table. Errors are ignored so the inserts still run.
                            sql.execSQL("delete from Subject_Master");
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Subject_Master) WHERE name='Subject_Master'");
                        } catch (Exception ex) {
                        }
                        // Every id and flag is written as a string. Each row repeats
                        // response.body().get(j) rather than holding the element.
                        for (int j = 0; j < response.body().size(); j++) {
                            sql.execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,QuestionsFlag,NotesFlag,VideosFlag) values (?,?,?,?,?,?,?)",
                                    new Object[]{String.valueOf(response.body().get(j).getSubjectId()), response.body().get(j).getSubjectName(), String.valueOf(response.body().get(j).getCate_Id()), response.body().get(j).getCate_Name(), String.valueOf(response.body().get(j).getQuestionsFlag()),
                                    String.valueOf(response.body().get(j).getNotesFlag()), String.valueOf(response.body().get(j).getVideosFlag())});
                        }
                    }
                    // Runs even when the response was unsuccessful or empty, so the list shows
                    // whatever Subject_Master now holds.
                    try {
                        classSubjectModelList.clear();
                        Cursor c = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where QuestionsFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                        if (c.moveToFirst()) {
                            do {
                                ChapterModel sd = new ChapterModel();
                                sd.setCategory_Id(String.valueOf(c.getInt(0)));
                                sd.setCategory_Name(c.getString(1));
                                classSubjectModelList.add(sd);
                            } while (c.moveToNext());
                        }
                        c.close();
                        mAdapter = new ChapterAdapter(QuizSubjectList.this, classSubjectModelList, "Quiz","","");
                        mRecyclerView.setAdapter(mAdapter);
                        populateList();
                        mAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                    }
                    // The dialog can be dismissed up to three times on one path. Extra dismiss
                    // calls on a closed dialog do nothing.
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
            @Override
            public void onFailure(Call<List<SubjectModel>> call, Throwable t) {
                // A failed call only closes the dialog, and the list keeps its earlier, possibly
                // empty, contents.
                progressDialog.dismiss();
            }
        });

    }
    /**
     * Called after each setAdapter, so every load installs a fresh vertical LinearLayoutManager.
     * Up to 20 off-screen item views are kept for reuse.
     */
    public void populateList()
    {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }
    //Get class subject details
    class getClassSubjectDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(QuizSubjectList.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }
        @Override
        protected String doInBackground(String... param) {
            String result="";
            BufferedReader reader=null;
            try{
                // Defined URL  where to send data
                String urlserver = "https://www.school-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?";
                URL urlcheck = new URL(urlserver);
                // The probe connects only to read the Server header. A null header becomes the
                // string "404", which onPostExecute shows as a connectivity alert.
                URLConnection probeConnection = urlcheck.openConnection();
                String server = probeConnection.getHeaderField("Server");
                if(server == null || server == "") {
                    result = "404";
                }else {
                    URL url = new URL(urlserver);
                    URLConnection urlConnection = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    urlConnection.setConnectTimeout(15000);
                    urlConnection.setReadTimeout(30000);
                    // Enabling output makes an HTTP connection send the request as a POST. The
                    // form body is written below.
                    urlConnection.setDoOutput(true);
                    // Send POST data request
                    OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
                    // param[0] is the staff_id passed to execute.
                    wr.write("staff_id="+param[0]+ "&schoolcode="+schoolcode);
                    wr.flush();
                    // Get the server response
                    reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    // Read Server Response
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    // Any exception above leaves result as an empty string, which onPostExecute
                    // reports as having no classes.
                    result = sb.toString();
                }
            }
            catch(Exception ex){}
            finally{
                // reader is still null when the probe returned "404" or an early step threw. The
                // catch absorbs the close failure.
                try{reader.close();}
                catch(Exception ex) {}
            }
            return  result;
        }
        //this method will be running on UI thread
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // The reply takes one of three paths: "404" means no server, an empty string means
                // no classes or a failed request, and anything else is parsed as a JSON array.
                if (result.equals("404")) {
                    pd.dismiss();
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(QuizSubjectList.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Please check your internet connection");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }else if(result.length()<=0){
                    pd.dismiss();
                    android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(QuizSubjectList.this,android.app.AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Sorry!!!You have no classes.");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    });

                    alertDialogBuilder.show();return;
                }else {
                    try {
                        // The table is cleared before parsing. If the reply is not a valid JSON
                        // array, it stays empty and the outer catch returns without calling
                        // UpdateSubjectMaster.
                        sql.execSQL("delete from Special_Class_Subject_Details");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                    }
                    catch (Exception ex) { }
                    JSONArray jArray = new JSONArray(result);
                    for(int i = 0; i < jArray.length(); i++)
                    {
                        // A row with a missing or mistyped key fails its own insert and is
                        // skipped, and the loop goes on.
                        JSONObject jobj = jArray.getJSONObject(i);
                        try {
                            sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) values(?,?,?,?,?,?)",
                                    new Object[]{jobj.getInt("Class_Id"), jobj.getString("Class_Name"), jobj.getInt("Section_Id"), jobj.getString("Section"), jobj.getInt("Subject_Id"), jobj.getString("Subject_Name")});
                        }
                        catch (Exception ex){}
                    }

                    pd.dismiss();
                }
            }
            catch (Exception ex) {
                // Any failure while handling the reply stops the chain here, so Subject_Master is
                // not reloaded.
                pd.dismiss();
                return;
            }
            try {
                String subject_class="";
                // Distinct class names are joined with a trailing "~": rows for classes "6" and
                // "7" give "6~7~". With no rows, UpdateSubjectMaster is still called, with an
                // empty string.
                Cursor c = sql.rawQuery("SELECT class_name FROM Special_Class_Subject_Details group by class_name", null);
                if (c.moveToFirst()) {
                    do {
                        subject_class=subject_class+c.getString(0)+"~";
                    } while (c.moveToNext());
                }
                c.close();
                UpdateSubjectMaster(subject_class);
            }
            catch(Exception ex){}
        }
    }
}
