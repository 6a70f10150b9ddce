/*
 * Shows the subjects that have notes, read from the local Subject_Master table (rows with
 * NotesFlag=1), in an expandable list. onCreate opens the app's private SQLite database and reads
 * the staff name, staff id and school code from Registration_Details_New. When the stored welcome
 * flag is "1", it clears the flag, checks the school's license online, and loads the list only if
 * the server answers "1". If that list is empty, getClassSubjectDetails refills
 * Special_Class_Subject_Details from the server and hands the joined class names to
 * UpdateSubjectMaster, which refills Subject_Master and loads the list again. Otherwise the list
 * is loaded straight from the local table. The database handle, the subject list, the adapter and
 * schoolcode are shared by the UI thread, the Retrofit callbacks and the AsyncTask, so the
 * database must be opened and the staff fields read before any request is sent.
 */
package com.branelix.staff.teacherapp.notesactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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

public class NotesSubjectList extends AppCompatActivity {
    /**
     * Backing list for the adapter. Every load path clears it and refills it in place before
     * building a new adapter over it.
     */
    private ArrayList<QuestionnaireSubjectListModal> classSubjectModelList;
    private RecyclerView mRecyclerView;
    /**
     * Opened once in onCreate and used by every query and write below, including those in the
     * network callbacks. If opening fails it stays null, and each later query throws inside its
     * own try block.
     */
    SQLiteDatabase sql;
    /**
     * Only schoolcode starts as "". staff_id and staff_name stay null when the registration table
     * has no rows. schoolcode is sent with every request from this screen.
     */
    String staff_id,staff_name,schoolcode="";
    private Toolbar mTopToolbar;
    private RecyclerView.Adapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes_subject_list);
        try {
            // Failures here are ignored, so the screen still opens in normal mode.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {

        }
        try {
            // MODE_PRIVATE keeps the database file inside this app's storage.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {
            // Only the first row is read. With an empty table the three fields keep their initial
            // values.
            Cursor cursor = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst()) {
                staff_name = cursor.getString(0);
                staff_id = cursor.getString(1);
                schoolcode = cursor.getString(2);
            }
            cursor.close();
        } catch (Exception e) {

        }
        // Created before any load path runs, because every path calls clear() on it first.
        classSubjectModelList = new ArrayList<QuestionnaireSubjectListModal>();
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_subject);
        mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        setTitle("List Of Subject");
        mTopToolbar.setTitleTextColor(0xFFFFFFFF);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawable.setTint exists only from API 21 (Lollipop), hence the version check. Older
            // devices keep the default overflow icon colour.
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // Leaving by the toolbar arrow finishes this screen and starts MenuActivity with both
        // transitions disabled. The back key, the home menu item and several dialogs repeat the
        // same steps.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                Intent in = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(in);
                overridePendingTransition(0, 0);
            }
        });

        AppSharedPreferences AppPref=new AppSharedPreferences(this);
        // A flag of "1" sends this opening through the online license check. The flag is set to
        // "0" before the request, so the next opening takes the local-only branch unless the flag
        // is set to "1" again.
        if(AppPref.getWelcomeFlag().equals("1"))
        {
            try
            {
                AppPref.setWelcomeFlag("0");
                CheckForSDCard obj=new CheckForSDCard();
                // Without a connection no license call is made and no list is loaded.
                if(obj.isConnectingToInternet(getApplicationContext()))
                {
                    TeacherApiInterface apiService =
                            ApiClient.getClient().create(TeacherApiInterface.class);

                    // The license endpoint answers with a raw body. Only the exact text "1" counts
                    // as a valid license.
                    Call<ResponseBody> call = apiService.ValidateLicense(schoolcode);
                    // The dialog cannot be cancelled, so the screen stays blocked until one of the
                    // callbacks dismisses it.
                    final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
                    pd.setCancelable(false);
                    pd.setMessage("Please wait...");
                    pd.show();
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Status_Id stays "" when the response is not successful or its body
                            // cannot be read. For example, an HTTP 500 leaves it as "", and the
                            // else branch shows the license-expired dialog.
                            String Status_Id="";
                            try {
                                if (response.isSuccessful()) {
                                    Status_Id=response.body().string();
                                }
                            }catch (Exception e)
                            {
                                pd.dismiss();
                            }
                            pd.dismiss();
                            if(Status_Id.equals("1"))
                            {
                                try
                                {
                                    classSubjectModelList.clear();
                                    // Selects notes-enabled subjects, with GROUP BY dropping
                                    // duplicate id/name pairs. The sort key is the text before the
                                    // first " - ": instr gives its 1-based position, and substr
                                    // from 0 returns one character fewer. For "10 - Science",
                                    // instr is 3, so the key is "10". A key made only of digits is
                                    // cast to INT, so "2 - Maths" sorts before "10 - Science". Any
                                    // other key stays text, and SQLite orders all integers before
                                    // text. A name without " - " gets instr 0 and an empty text
                                    // key.
                                    Cursor cursor1 = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where NotesFlag=1 group by Subject_Id,Subject_Name order by " +
                                            "CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) " +
                                            "THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                                    if (cursor1.moveToFirst()) {
                                        do {
                                            // Each row becomes one list item from its id and name.
                                            // The third argument is false for every row.
                                            classSubjectModelList.add(new QuestionnaireSubjectListModal(cursor1.getInt(0), cursor1.getString(1), false));
                                        } while (cursor1.moveToNext());
                                    }
                                    cursor1.close();
                                    // The adapter is created with the mode string "Notes" and
                                    // given the same list object that was just filled.
                                    mAdapter = new ExpendableRecyclerViewAdapter(NotesSubjectList.this, classSubjectModelList,"Notes");
                                    mRecyclerView.setAdapter(mAdapter);

                                    // Sets the layout manager and cache options. The list draws
                                    // nothing until a layout manager is attached.
                                    populateList();
                                    ((ExpendableRecyclerViewAdapter) mAdapter).notifyDataSetChanged();

                                }catch (Exception e){

                                }
                                // Also reached when the query above threw after clear(). For
                                // example, on a fresh install with no notes subjects the size is
                                // 0, and the sync starts with staff_id and schoolcode.
                                if(classSubjectModelList.size()==0)
                                {
                                    new getClassSubjectDetails().execute(staff_id,schoolcode);
                                }
                            }
                            else
                            {
                                // Any status other than "1", including "" from a failed read, ends
                                // here. Pressing OK leaves for MenuActivity.
                                AlertDialog.Builder builder = new AlertDialog.Builder(NotesSubjectList.this);
                                builder.setTitle("WARNING");
                                builder.setMessage("Sorry!!!..License is expired");
                                builder.setCancelable(false);
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.setPositiveButton("OK", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(0, 0);
                                    Intent in = new Intent(getApplicationContext(), MenuActivity.class);
                                    startActivity(in);
                                    overridePendingTransition(0, 0);
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            pd.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(NotesSubjectList.this);
                            builder.setTitle("WARNING");
                            builder.setMessage("Please try again!!");
                            builder.setCancelable(false);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setPositiveButton("OK", (dialog, which) -> {
                                dialog.dismiss();
                                finish();
                                overridePendingTransition(0, 0);
                                Intent in = new Intent(getApplicationContext(), MenuActivity.class);
                                startActivity(in);
                                overridePendingTransition(0, 0);
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });
                }
                else
                {
                    // On this path the activity stays open with an empty list, because the OK
                    // button only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("WARNING");
                    builder.setMessage("Please check your internet connectivity");
                    builder.setCancelable(false);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        // Do nothing, but close the dialog
                        dialog.dismiss();
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }catch (Exception e) {

            }
        }
        else
        {
            // Local-only path with no license check and no network use.
            try
            {
                classSubjectModelList.clear();
                // Uses the same subject query and ordering as the license-success path.
                Cursor cursor = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where NotesFlag=1 group by Subject_Id,Subject_Name order by " +
                        "CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) " +
                        "THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                if (cursor.moveToFirst()) {
                    do {
                        classSubjectModelList.add(new QuestionnaireSubjectListModal(cursor.getInt(0), cursor.getString(1), false));
                    } while (cursor.moveToNext());
                }
                cursor.close();
                mAdapter = new ExpendableRecyclerViewAdapter(this, classSubjectModelList,"Notes");
                mRecyclerView.setAdapter(mAdapter);

                populateList();
                mAdapter.notifyDataSetChanged();

            }catch (Exception E) {
                // Any database or view error is shown as a short toast with the exception message.
                Toast.makeText(getApplicationContext(), "" + E.getMessage(), Toast.LENGTH_SHORT).show();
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
        // The slide-out animation replaces the default one for the plain back press.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back or Home finishes this screen and opens MenuActivity, then still passes the key to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            Intent in = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(in);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.fragmentmenu, menu);
        // The icon is taken by position: the second item of fragmentmenu is the one tinted white.
        MenuItem refresh = menu.getItem(1);
        Drawable drawableRefresh = refresh.getIcon();
        if (drawableRefresh != null) {
            // mutate() gives this item its own drawable state, so the colour filter does not reach
            // other users of the same icon resource.
            drawableRefresh.mutate();
            drawableRefresh.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.actionRefresh:
                // Refresh restarts this activity, so onCreate runs again and checks the welcome
                // flag as it is at that moment.
                finish();
                overridePendingTransition(0, 0);
                Intent in = new Intent(getApplicationContext(), NotesSubjectList.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                break;
            case R.id.btnhome:
                finish();
                overridePendingTransition(0, 0);
                Intent home = new Intent(getApplicationContext(), MenuActivity.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the "~"-joined class names built by getClassSubjectDetails and asks the server for
     * the subject and category details of those classes for the current school. A non-empty reply
     * replaces Subject_Master. In every successful callback the list is then reloaded from the
     * table.
     */
    private void UpdateSubjectMaster(String class_name)
    {
        TeacherApiInterface apiService =
                ApiClient.getClient().create(TeacherApiInterface.class);

        Call<List<SubjectModel>> call = apiService.GetAllCategoryDetailsBySubjectForTeacherApp(schoolcode, class_name);
        final ProgressDialog pd = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        pd.setCancelable(false);
        pd.setMessage("Please wait...");
        pd.show();
        call.enqueue(new Callback<List<SubjectModel>>() {
            @Override
            public void onResponse(Call<List<SubjectModel>> call, Response<List<SubjectModel>> response) {
                try {
                    // Subject_Master is replaced only when the server returns at least one
                    // subject. An empty reply keeps the stored rows. The re-query below runs in
                    // either case.
                    if (response.isSuccessful() && response.body().size()>0) {

                        try {
                            // After the delete, MAX(ID) of the empty table is NULL, so the stored
                            // AUTOINCREMENT counter no longer holds the old highest ID. Errors are
                            // ignored so the inserts still run.
                            sql.execSQL("delete from Subject_Master");
                            sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Subject_Master) WHERE name='Subject_Master'");
                        } catch (Exception e) {
                        }
                        // One row per returned subject. Numeric fields are bound as strings
                        // through the ? placeholders, in the same order as the column list.
                        for(int i=0;i<response.body().size();i++)
                        {
                            sql.execSQL("insert into Subject_Master(Subject_Id,Subject_Name," +
                                    "Category_Id,Category_Name," +
                                    "QuestionsFlag,NotesFlag,VideosFlag) values" +
                                    " (?,?,?,?,?,?,?)",
                                    new Object[]{
                                            String.valueOf(response.body().get(i).getSubjectId()),
                                            response.body().get(i).getSubjectName().toString(),
                                            String.valueOf(response.body().get(i).getCate_Id()),
                                            response.body().get(i).getCate_Name().toString(),
                                            String.valueOf(response.body().get(i).getQuestionsFlag()),
                                            String.valueOf(response.body().get(i).getNotesFlag()),
                                            String.valueOf(response.body().get(i).getVideosFlag())});

                        }
                    }
                    try
                    {
                        // Runs whether or not the table was replaced, so an empty server reply
                        // still redisplays the existing rows.
                        classSubjectModelList.clear();
                        // Uses the same subject query and ordering as the license-success path.
                        Cursor cursor = sql.rawQuery("SELECT Subject_Id,Subject_Name FROM Subject_Master where NotesFlag=1 group by Subject_Id,Subject_Name order by " +
                                "CASE WHEN (NOT TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) GLOB '*[^0-9]*') AND (LENGTH(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - ')))) > 0) " +
                                "THEN CAST(TRIM(substr(Subject_Name, 0, instr(Subject_Name,' - '))) AS INT) ELSE substr(Subject_Name, 0, instr(Subject_Name,' - ')) END", null);
                        if (cursor.moveToFirst()) {
                            do {
                                classSubjectModelList.add(new QuestionnaireSubjectListModal(cursor.getInt(0), cursor.getString(1), false));
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        mAdapter = new ExpendableRecyclerViewAdapter(NotesSubjectList.this, classSubjectModelList,"Notes");
                        mRecyclerView.setAdapter(mAdapter);

                        populateList();
                        mAdapter.notifyDataSetChanged();

                    }catch (Exception e){

                    }

                    // The progress dialog is dismissed on the normal path, on an outer exception,
                    // and again after both.
                    pd.dismiss();
                }catch (Exception e)
                {
                    pd.dismiss();
                }

                pd.dismiss();
            }

            @Override
            public void onFailure(Call<List<SubjectModel>> call, Throwable t) {
                // On failure the screen keeps whatever list it already shows.
                pd.dismiss();
            }
        });
    }

    /**
     * Called after each setAdapter. setHasFixedSize(true) declares that item changes do not resize
     * the RecyclerView, and up to 20 off-screen item views are kept for reuse.
     */
    public void populateList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setItemViewCacheSize(20);
        mRecyclerView.setDrawingCacheEnabled(true);
        mRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
     * It is started with (staff_id, schoolcode), but only arg[0] is read; the body takes
     * schoolcode from the field.
     */
    class getClassSubjectDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(NotesSubjectList.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg) {
            BufferedReader reader = null;

            try {
                String server_name="https://www.school-server.example/StaffMobile/Mobile_Staff_SpecialClass_Subjects?";

                // A probe connection reads the "Server" response header. A missing header returns
                // the "404" marker, and any exception here is caught below and returns "".
                String CheckServerIsAlive = new URL(server_name).openConnection().getHeaderField("Server");

                if (CheckServerIsAlive == null || CheckServerIsAlive == "") {
                    return "404";
                }

                // Defined URL  where to send data
                URL url = new URL(server_name);

                // Send POST data request
                URLConnection conn = url.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Enabling output makes this URL connection send the form body as a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                // Form body with the staff id and school code. It is written and flushed before
                // the response is read.
                wr.write("staff_id=" + arg[0] + "&schoolcode=" +schoolcode);
                wr.flush();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }
                reader.close();
                return sb.toString();
            } catch (Exception ex) {
                // Any failure returns "", which onPostExecute treats as having no classes.
                return "";
            }
            finally {
                try {
                    reader.close();
                }
                catch (Exception ex){}
            }

        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // There are three outcomes: "404" shows a connection dialog and stops; a non-empty
                // result refills Special_Class_Subject_Details; "" shows the no-classes dialog and
                // returns to the menu.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            NotesSubjectList.this, ProgressDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Please check your internet connection");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }
                else if (result .length()> 0)
                {
                    try {
                        // Clears the table and its AUTOINCREMENT counter, as Subject_Master is
                        // cleared in UpdateSubjectMaster.
                        sql.execSQL("delete from Special_Class_Subject_Details");
                        sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Special_Class_Subject_Details) WHERE name='Special_Class_Subject_Details'");
                    } catch (Exception e) {
                    }
                    // The result must parse as a JSON array. If it does not, the outer catch
                    // dismisses the dialog and returns, so UpdateSubjectMaster is never called.
                    JSONArray jsonArr = new JSONArray(result);
                    for (int i = 0; i < jsonArr.length(); i++)
                    {
                        JSONObject jsonObj = jsonArr.getJSONObject(i);
                        // A row missing any of the six keys, or with a non-integer id, is skipped
                        // alone and the loop continues.
                        try {
                            sql.execSQL("insert into Special_Class_Subject_Details(class_id,class_name,section_id,section_name,subject_id,subject_name) values(?,?,?,?,?,?)",
                                    new Object[]{
                                            jsonObj.getInt("Class_Id"),
                                            jsonObj.getString("Class_Name"),
                                            jsonObj.getInt("Section_Id"),
                                            jsonObj.getString("Section"),
                                            jsonObj.getInt("Subject_Id"),
                                            jsonObj.getString("Subject_Name")});
                        }catch (Exception e) {

                        }
                    }
                    pd.dismiss();
                }
                else
                {
                    pd.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            NotesSubjectList.this, ProgressDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Sorry!!!You have no classes.");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            Intent in = new Intent(getApplicationContext(), MenuActivity.class);
                            startActivity(in);
                            overridePendingTransition(0, 0);
                        }
                    });
                    alertDialogBuilder.show();
                    return;
                }

            }
            catch (Exception ex)
            {
                pd.dismiss();
                return;
            }
            try
            {
                // Collects each distinct class name followed by "~". For example, rows for classes
                // "V" and "VI" give a string made of "V~" and "VI~" in the cursor's order. An
                // empty table gives "".
                String ClassName="";
                Cursor cursor = sql.rawQuery("SELECT class_name FROM Special_Class_Subject_Details group by class_name", null);
                if(cursor.moveToFirst())
                {
                    do
                    {
                        ClassName+=cursor.getString(0)+"~";
                    }while (cursor.moveToNext());
                }
                cursor.close();
                // Chains the second sync, so Subject_Master is refreshed only after the class list
                // has been stored.
                UpdateSubjectMaster(ClassName);
            }catch (Exception e)
            {

            }
        }
    }


}
