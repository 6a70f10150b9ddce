/*
 * Lets a staff member write a text message and send it to chosen class sections. onCreate reads
 * the staff id and school code from the local registration table and lists each distinct class and
 * section pair as an unselected SectionModel in a two-column grid. When the Done action fires,
 * sendActivity strips a few characters from the text, collects the ids of the sections marked
 * selected in SectionAdapter's static selectSecOptions list, joins them with "~" and hands them
 * with the message to UploadGeneralNotificationTask. Leaving by the toolbar, Back or Home first
 * asks for confirmation and then opens the send menu.
 */
package com.branelix.staff.teacherapp.generalnotificationsend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.SectionAdapter;
import com.branelix.staff.teacherapp.model.SectionModel;
import com.branelix.staff.teacherapp.task.UploadGeneralNotificationTask;
import com.branelix.staff.teacherapp.util.InputFilterUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GeneralNotificationTextMessageActivity extends AppCompatActivity {


    SQLiteDatabase sql;
    /**
     * staff_id starts empty, so the upload task gets "" rather than null when no registration row
     * is found.
     */
    String staff_id = "", staff_name;
    EditText txtmsg;
    /**
     * Holds the section ids for the current send only; sendActivity clears it on each attempt.
     */
    ArrayList<String> msgto = new ArrayList<String>();
    String schoolcode = "";
    String Msg;
    RecyclerView recyclerView;
    RecyclerView.Adapter madapter;
    ArrayList<SectionModel> sectionModel = new ArrayList<SectionModel>();
    /**
     * Each entry is a single-key map from a selected section's id to its display name.
     */
    ArrayList<HashMap<String, String>> selectedClassList = new ArrayList<>();
    HashMap<String, String> selectedHash;
    /**
     * Holds the "~"-joined section ids; it is reset to null before each send and built up by
     * concatenation.
     */
    String finaltousers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smssend);

        try {
            sql = openOrCreateDatabase("HiFiStaffDB",
                    android.content.Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }

        try {
            Cursor c = sql
                    .rawQuery(
                            "SELECT Name,StaffId,Schoolcode FROM Registration_Details_New",
                            null);
            if (c.moveToFirst()) {
                staff_name = c.getString(0);
                staff_id = c.getString(1);
                schoolcode = c.getString(2);
            }
            c.close();
        } catch (Exception e) {
        }


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_sec);
        txtmsg = (EditText) findViewById(R.id.editText);
        InputFilterUtils.setEditTextInhibitInputSpaChat(txtmsg);
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Send Message");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Drawable drawable = mTopToolbar.getOverflowIcon();
            drawable.setTint(getResources().getColor(R.color.google_white));
        }

        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog cannot be cancelled, so the user must choose: "Yes" drops the typed
                // text and opens the send menu, "No" keeps editing.
                AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationTextMessageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage("If you leave before saving, your changes will be lost.");
                builder.setCancelable(false);
                builder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                                overridePendingTransition(0, 0);
                            }
                        });
                builder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        try {
            // GROUP BY makes each class, section and section id triple appear once, however many
            // rows share it.
            Cursor c = sql.rawQuery("SELECT class_name,section_name,Section_Id FROM Special_Class_Subject_Details group by class_name,section_name,Section_Id", null);
            if (c.moveToFirst()) {
                do {
                    // The label joins class and section with a colon, so class "5" and section "A"
                    // show as "5:A"; the id is kept separately and each item starts unselected.
                    SectionModel mb = new SectionModel(c.getString(0) + ":" + c.getString(1), c.getString(2), false);
                    sectionModel.add(mb);

                } while (c.moveToNext());
            }
            c.close();
            // The adapter is set even when there are no rows; any query failure leaves the list
            // empty without a message.
            madapter = new SectionAdapter(GeneralNotificationTextMessageActivity.this, sectionModel);
            recyclerView.setAdapter(madapter);
            populateList();
            madapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }


    public void populateList() {

        // Sections are shown two per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 2);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Back and Home get the same confirmation as the toolbar navigation. They are consumed here,
     * so the screen stays under the dialog; other keys are passed on to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationTextMessageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("If you leave before saving, your changes will be lost.");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GeneralNotificationTextMessageActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage("If you leave before saving, your changes will be lost.");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            finish();
                            overridePendingTransition(0, 0);
                            startActivity(new Intent(getApplicationContext(), GeneralNotificationSendMenuActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mnuInflater = getMenuInflater();
        mnuInflater.inflate(R.menu.markmenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {


            case R.id.actionDone:
                sendActivity();


                break;


            // Refresh restarts the activity without asking, which discards the typed text and the
            // current selections.
            case R.id.actionRefresh:
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationTextMessageActivity.class));
                overridePendingTransition(0, 0);
                break;

            default:
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void sendActivity() {
        // The length check runs before stripping, so a message made only of stripped characters is
        // sent as an empty string.
        if (txtmsg.getText().length() >= 1) {
            Msg = txtmsg.getText().toString();
            // Backticks, braces and single quotes are removed, so "It's {ok}" becomes "Its ok".
            Msg = Msg.replace("`", "");
            Msg = Msg.replace("}", "");
            Msg = Msg.replace("{", "");
            Msg = Msg.replace("'", "");
            try {
                // A retry after a failed send starts again from no recipients.
                selectedClassList.clear(); msgto.clear(); finaltousers = null;
                // A map is created for every index, but only those of selected sections are kept.
                for (int i = 0; i < SectionAdapter.selectSecOptions.size(); i++) {
                    selectedHash = new HashMap<>();
                    if (SectionAdapter.selectSecOptions.get(i).getSelected()) {
                        String selopt = SectionAdapter.selectSecOptions.get(i).getSecName();
                        String selsecid = SectionAdapter.selectSecOptions.get(i).getSecId();
                        selectedHash.put(selsecid, selopt);
                        selectedClassList.add(selectedHash);
                    }
                }
                if (selectedClassList.size() > 0) {
                    for (int p = 0; p < selectedClassList.size(); p++) {
                        HashMap<String, String> hm = selectedClassList.get(p);
                        // Each map holds one key, so msgto gets one id per selected section, in
                        // list order.
                        for (String keyValue : hm.keySet()) {
                            msgto.add(keyValue);
                        }
                    }
                    for (int k = 0; k < msgto.size(); k++) {
                        String secId = msgto.get(k);
                        // For ids "3" and "7", this builds "null~3" and then "null~3~7"; the
                        // replace below leaves "3~7".
                        finaltousers += "~" + secId;
                    }
                    // finaltousers starts out null, so drop the leading "null~"
                    finaltousers = finaltousers.replace("null~", "");
                    // The task gets an empty first argument, the recipients, the type "Msg", the
                    // text and the staff id, with the school code passed through its constructor;
                    // it runs asynchronously and this screen stays open.
                    new UploadGeneralNotificationTask(GeneralNotificationTextMessageActivity.this, schoolcode).execute("", finaltousers, "Msg", Msg, staff_id);
                } else {
                    // With no section selected nothing is sent; only the toast is shown.
                    Toast.makeText(GeneralNotificationTextMessageActivity.this, "Please select any one class", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {

            }
        } else {
            // An empty text box blocks sending before any section check.
            Toast.makeText(getApplicationContext(), "Please enter at least one line text.", Toast.LENGTH_LONG).show();
        }
    }

}
