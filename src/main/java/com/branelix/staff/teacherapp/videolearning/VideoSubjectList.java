/*
 * Shows a list of subjects that have videos, read from the local SQLite database, and handles the
 * fetch that fills that table when it is empty. onCreate reads the staff identity from
 * Registration_Details_New. When the welcome flag is "1", it validates the license over Retrofit
 * before loading Subject_Master; otherwise it loads Subject_Master straight away. If the license
 * check passes but no subject rows come back, getClassSubjectDetails posts the staff id and school
 * code, stores the returned class/subject rows, and passes a "~"-joined class list to
 * UpdateSubjectMaster, which rewrites Subject_Master and reloads the list. The database handle,
 * schoolcode, the subject list and the adapter are shared across these callbacks.
 */
package com.branelix.staff.teacherapp.videolearning;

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
import com.branelix.staff.teacherapp.adapter.ExpendableRecyclerViewAdapter;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.QuestionnaireSubjectListModal;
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

/**
 * Most exits from this screen finish it and start MenuActivity with overridePendingTransition(0,
 * 0) on both sides, so the switch shows no animation.
 */
public class VideoSubjectList extends AppCompatActivity {

    /**
     * Opened once in onCreate and used by every query here, including the network callbacks. If
     * opening throws, this stays null and each later query fails inside its own try block.
     */
    SQLiteDatabase sql;
    /**
     * Taken from the first row of Registration_Details_New. If that table has no row, schoolcode
     * stays "" and staff_id stays null, and both are still sent to the server as they are.
     */
    String staff_id, staff_name,schoolcode="";
    private Toolbar mTopToolbar;
    /**
     * A single list instance is cleared and refilled on every load, so each new adapter is built
     * over current contents.
     */
    private ArrayList<QuestionnaireSubjectListModal> classSubjectModelList;
    private RecyclerView mRecyclerView;
    /**
     * Replaced with a new ExpendableRecyclerViewAdapter in "Video" mode each time the subject list
     * is reloaded.
     */
    private RecyclerView.Adapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_subject_list);
        try
        {
            // Runs fullscreen with the soft keyboard hidden; any failure here is ignored and setup
            // continues.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch(Exception e)
        {
        }
        try
        {
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }
        catch(Exception e)
        {
        }
        try
        {
            // Only the first row is read; further rows are ignored.
            Cursor cur = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",null);
            if(cur.moveToFirst())
            {
                staff_name=cur.getString(0);
                staff_id=cur.getString(1);
                schoolcode=cur.getString(2);
            }

            cur.close();
        }
        catch(Exception e)
        {
        }
        classSubjectModelList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.rv_subject);
        mTopToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        setTitle("List Of Subject");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint needs API 21, hence the version guard before tinting the overflow icon
        // white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }

        // The toolbar navigation button returns to MenuActivity instead of popping the back stack.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                Intent home = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(home);
                overridePendingTransition(0, 0);
            }
        });

        AppSharedPreferences ap = new AppSharedPreferences(this);
        // The license is checked only while the welcome flag is "1". The flag is set to "0" before
        // the request, so a later opening of this screen takes the local-only branch while the
        // flag stays "0".
        if(ap.getWelcomeFlag().equals("1"))
        {
            try
            {
                ap.setWelcomeFlag("0");
                // When offline, only a warning is shown and no subjects are loaded from the
                // database in this branch, so the list stays empty.
                if (new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
                    Call<ResponseBody> call2;
                    TeacherApiInterface apiService = ApiClient.getClient().create(TeacherApiInterface.class);
                    call2 = apiService.ValidateLicense(schoolcode);
                    // Non-cancelable, so the user waits until one of the two callbacks dismisses
                    // it.
                    final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    pd.setCancelable(false);
                    pd.setMessage("Please wait...");
                    pd.show();
                    call2.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Stays "" for an unsuccessful response or a failed body read, and
                            // that falls through to the license-expired warning.
                            String result="";
                            try {
                                if (response.isSuccessful()) {
                                    result = response.body().string();
                                }
                            } catch (Exception e) {
                                pd.dismiss();
                            }
                            pd.dismiss();
                            // Only a body of exactly "1" counts as a valid license; for example
                            // "0", "true" or "" all show the expiry dialog.
                            if(result.equals("1"))
                            {
                                try
                                {
                                    classSubjectModelList.clear();
                                    // Picks subjects with VideosFlag=1, and the GROUP BY merges
                                    // duplicate id/name rows. The sort key is the text before " -
                                    // ". If that prefix is non-empty and all digits, it is
                                    // compared as an integer; otherwise it is compared as text.
                                    // For example, "9 - Science" sorts before "10 - Maths" (9 <
                                    // 10), which plain text order would reverse. SQLite orders
                                    // integers before text, so numbered subjects come first. A
                                    // name without " - " gives an empty prefix.
                                    Cursor cur = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where VideosFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) GLOB \'*[^0-9]*\') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,\' - \')) END",null);
                                    if(cur.moveToFirst()) {
                                        do {
                                            classSubjectModelList.add(new QuestionnaireSubjectListModal(cur.getInt(0),cur.getString(1), false));
                                        } while (cur.moveToNext());
                                    }
                                    cur.close();

                                    // The adapter is set before populateList attaches the layout
                                    // manager. notifyDataSetChanged then makes the new adapter
                                    // draw the freshly filled list.
                                    mAdapter = new ExpendableRecyclerViewAdapter(VideoSubjectList.this, classSubjectModelList,"Video");
                                    mRecyclerView.setAdapter(mAdapter);
                                    populateList();
                                    mAdapter.notifyDataSetChanged();
                                }
                                catch (Exception e) {

                                }
                                // A valid license with no video subjects stored triggers the
                                // server fetch. That fetch ends in UpdateSubjectMaster, which
                                // reloads this same list.
                                if(classSubjectModelList.size()==0) {
                                    getClassSubjectDetails d = new getClassSubjectDetails();
                                    d.execute(staff_id, schoolcode);
                                }
                            }
                            else
                            {
                                // An expired or unreadable license result blocks the screen; OK
                                // sends the user back to MenuActivity.
                                AlertDialog.Builder aldb = new AlertDialog.Builder(VideoSubjectList.this);
                                aldb.setTitle("WARNING");
                                aldb.setMessage("Sorry!!!..License is expired");
                                aldb.setCancelable(false);
                                aldb.setIcon(android.R.drawable.ic_dialog_alert);
                                aldb.setPositiveButton("OK", (dialog, arg1) -> {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    Intent home = new Intent(getApplicationContext(), MenuActivity.class);
                                    startActivity(home);
                                    overridePendingTransition(0, 0);
                                });
                                aldb.create();
                                aldb.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            pd.dismiss();
                            AlertDialog.Builder aldb = new AlertDialog.Builder(VideoSubjectList.this);
                            aldb.setTitle("WARNING");
                            aldb.setMessage("Please try again!!");
                            aldb.setCancelable(false);
                            aldb.setIcon(android.R.drawable.ic_dialog_alert);
                            aldb.setPositiveButton("OK", (dialog, arg1) -> {
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(0, 0);
                                Intent home = new Intent(getApplicationContext(), MenuActivity.class);
                                startActivity(home);
                                overridePendingTransition(0, 0);
                            });
                            aldb.create();
                            aldb.show();
                        }
                    });
                }
                else
                {
                    AlertDialog.Builder aldb = new AlertDialog.Builder(this);
                    aldb.setTitle("WARNING");
                    aldb.setMessage("Please check your internet connectivity");
                    aldb.setCancelable(false);
                    aldb.setIcon(android.R.drawable.ic_dialog_alert);
                    aldb.setPositiveButton("OK", (dialog, arg1) -> {
                        dialog.dismiss();
                    });
                    aldb.create();
                    aldb.show();
                }
            }
            catch (Exception e)
            {
            }

        }
        else
        {
            // Without a license check, the list comes straight from Subject_Master. A query error
            // is shown as a toast holding the exception message.
            try
            {
                classSubjectModelList.clear();
                Cursor cur = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where VideosFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) GLOB \'*[^0-9]*\') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,\' - \')) END",null);
                if(cur.moveToFirst()) {
                    do {
                        classSubjectModelList.add(new QuestionnaireSubjectListModal(cur.getInt(0),cur.getString(1), false));
                    } while (cur.moveToNext());
                }
                cur.close();

                mAdapter = new ExpendableRecyclerViewAdapter(VideoSubjectList.this, classSubjectModelList,"Video");
                mRecyclerView.setAdapter(mAdapter);
                populateList();
                mAdapter.notifyDataSetChanged();
            }
            catch (Exception e) {
                Toast.makeText(getApplicationContext(),"" + e.getMessage(),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Plays the right-slide transition pair when the default back handling finishes this
        // activity.
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys finish the screen and open MenuActivity, and the event is still
        // passed to the default handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Tints the second menu item's icon white. mutate() first keeps the tint from affecting
        // other users of the same drawable. fragmentmenu must hold at least two items, or
        // getItem(1) throws.
        MenuItem item = menu.getItem(1);
        Drawable drawable = item.getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh restarts this activity, so onCreate rereads the database. The license check
        // repeats only if the welcome flag is "1" again.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent refresh = new Intent(getApplicationContext(), VideoSubjectList.class);
            startActivity(refresh);
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent home = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(home);
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * classlist is the "~"-terminated list of class names built by getClassSubjectDetails, sent
     * together with schoolcode. The progress dialog is dismissed in both callbacks.
     */
    private void UpdateSubjectMaster(String classlist)
    {
        Call<List<SubjectModel>> call;
        TeacherApiInterface apiService = ApiClient.getClient().create(TeacherApiInterface.class);
        call = apiService.GetAllCategoryDetailsBySubjectForTeacherApp(schoolcode,classlist);
        final ProgressDialog pd=new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
        call.enqueue(new Callback<List<SubjectModel>>() {
            @Override
            public void onResponse(Call<List<SubjectModel>> call, Response<List<SubjectModel>> response) {
                try {
                    // Subject_Master is replaced only when the response holds at least one
                    // subject. An empty response leaves the stored rows untouched.
                    if (response.isSuccessful() && response.body().size()>0) {
                        try
                        {
                            // The sequence update runs after the delete, so MAX(ID) is read from
                            // the just-emptied table. A failure in either statement is ignored,
                            // and the inserts still run.
                            sql.execSQL("delete from Subject_Master");
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Subject_Master) WHERE name='Subject_Master'");
                        }
                        catch(Exception e)
                        {

                        }

                        // Every subject from the response is inserted, with ids and the three
                        // flags passed as strings. Only rows whose VideosFlag is 1 show up in this
                        // screen's query.
                        for (int i = 0; i < response.body().size(); i++) {
                            SubjectModel sm = response.body().get(i);
                            sql.execSQL("insert into Subject_Master(Subject_Id,Subject_Name,Category_Id,Category_Name,QuestionsFlag,NotesFlag,VideosFlag) values (?,?,?,?,?,?,?)",
                                    new Object[]{String.valueOf(sm.getSubjectId()), sm.getSubjectName(),
                                            String.valueOf(sm.getCate_Id()), sm.getCate_Name(), String.valueOf(sm.getQuestionsFlag()),
                                            String.valueOf(sm.getNotesFlag()), String.valueOf(sm.getVideosFlag())});
                        }
                    }
                    // The reload runs whether or not the table was replaced, so the list shows
                    // whatever Subject_Master now holds.
                    try
                    {
                        classSubjectModelList.clear();
                        Cursor cur = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where VideosFlag=1 group by Subject_Id,Subject_Name order by CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) GLOB \'*[^0-9]*\') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \')))) > 0) THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,\' - \'))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,\' - \')) END",null);
                        if(cur.moveToFirst()) {
                            do {
                                classSubjectModelList.add(new QuestionnaireSubjectListModal(cur.getInt(0),cur.getString(1), false));
                            } while (cur.moveToNext());
                        }
                        cur.close();

                        mAdapter = new ExpendableRecyclerViewAdapter(VideoSubjectList.this, classSubjectModelList,"Video");
                        mRecyclerView.setAdapter(mAdapter);
                        populateList();
                        mAdapter.notifyDataSetChanged();
                    }
                    catch (Exception ee) {

                    }
                    // The dialog is dismissed on the success, reload-failure and outer-exception
                    // paths alike.
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                }
                pd.dismiss();
            }

            @Override
            public void onFailure(Call<List<SubjectModel>> call, Throwable t) {
                // On failure the stored subjects and the displayed list are left as they were.
                pd.dismiss();
            }
        });

    }

    /**
     * Only configures the RecyclerView: a vertical linear layout, fixed size, up to 20 off-screen
     * item views kept in cache, and the drawing cache enabled. It does not touch the data.
     */
    public void populateList() {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }
    /**
     * Runs the special-class subject request off the UI thread and stores the result in
     * Special_Class_Subject_Details. params[0] is the staff id; the school code is read from the
     * field. Its own progress dialog is shown in onPreExecute.
     */
    class getClassSubjectDetails extends AsyncTask<String,String,String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(VideoSubjectList.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String data="";
            BufferedReader reader=null;
            try
            {
                // Reading a header makes this first connection perform a request. A response
                // without a Server header returns the "404" sentinel, which onPostExecute reports
                // as a connectivity problem.
                URL probeUrl = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                URLConnection probeConnection = probeUrl.openConnection();

                // Probe the server first; a missing Server header is treated as no connection
                String server = probeConnection.getHeaderField("Server");

                if(server==null || server=="")
                {
                    return "404";
                }
                // A second connection to the same URL carries the real request. setDoOutput makes
                // the body below be sent as a POST.
                URL url = new URL("https://www.school-portal.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?");
                URLConnection conn = url.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Form-encoded body, for example "staff_id=12&schoolcode=ABC". The values are
                // concatenated as they are.
                wr.write("staff_id="+params[0]+"&schoolcode="+schoolcode);
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }

                // Lines are joined without separators. Any exception leaves data as "", which
                // onPostExecute reports as "no classes".
                data = sb.toString();
            }
            catch(Exception ex)
            {

            } finally
            {
                try
                {
                    reader.close();
                }
                catch(Exception ex) {}
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            super.onPostExecute(data);
            try {
                // Matches the sentinel from doInBackground. The user stays on this screen after
                // closing the dialog.
                if (data.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder aldb = new AlertDialog.Builder(VideoSubjectList.this,ProgressDialog.THEME_HOLO_LIGHT);
                    aldb.setMessage("Please check your internet connection");
                    aldb.setCancelable(false);
                    aldb.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    aldb.show();
                    return;
                }
                else if (data.length() <= 0) {
                    pd.dismiss();
                    AlertDialog.Builder aldb = new AlertDialog.Builder(VideoSubjectList.this,ProgressDialog.THEME_HOLO_LIGHT);
                    aldb.setMessage("Sorry!!!You have no classes.");
                    aldb.setCancelable(false);
                    aldb.setPositiveButton("Close",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            Intent home = new Intent(getApplicationContext(), MenuActivity.class);
                            startActivity(home);
                            overridePendingTransition(0, 0);
                        }
                    });
                    aldb.show();
                    return;
                }
                else
                {
                    try
                    {
                        try
                        {
                            // The old rows are cleared before parsing, so if the JSON below fails
                            // to parse, the table is left empty.
                            sql.execSQL("delete from Special_Class_Subject_Details");
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                        }
                        catch(Exception e)
                        {

                        }

                        // Expects a JSON array of objects with Class_Id, Class_Name, Section_Id,
                        // Section, Subject_Id and Subject_Name. An object missing a key is skipped
                        // by its own try block, and the rest are still inserted.
                        JSONArray ja=new JSONArray(data);
                        for(int i=0;i<ja.length();i++)
                        {
                            JSONObject jo=ja.getJSONObject(i);
                            try
                            {
                                sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) " +
                                        "values(?,?,?,?,?,?)",
                                        new Object[]{jo.getInt("Class_Id"), jo.getString("Class_Name"), jo.getInt("Section_Id"),
                                                jo.getString("Section"), jo.getInt("Subject_Id"), jo.getString("Subject_Name")});
                            }
                            catch (Exception e)
                            {

                            }
                        }
                        pd.dismiss();
                    }
                    catch (Exception e) {
                        // A body that is not a JSON array ends here, and UpdateSubjectMaster is
                        // not called.
                        pd.dismiss();
                        return;
                    }
                    try {
                        String classlist = "";
                        // GROUP BY gives each class name once. For example, rows for "6", "6" and
                        // "7" build "6~7~", with a trailing separator.
                        Cursor cur = sql.rawQuery("SELECT class_name FROM Special_Class_Subject_Details group by class_name", null);
                        if (cur.moveToFirst()) {
                            do {
                                classlist += cur.getString(0) + "~";
                            } while (cur.moveToNext());
                        }
                        cur.close();
                        // UpdateSubjectMaster shows its own progress dialog and reloads the
                        // subject list when its response arrives.
                        UpdateSubjectMaster(classlist);
                    } catch (Exception ex) {
                    }
                }

            }
            catch (Exception e)
            {
                pd.dismiss();
            }
        }
    }
}
