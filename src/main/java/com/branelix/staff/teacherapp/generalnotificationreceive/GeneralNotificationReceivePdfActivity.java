/*
 * Shows the PDF entries stored on the device for one date, and lets the user move from that list
 * to other screens. onCreate reads the date passed as SEL_DATE and opens the app's private SQLite
 * database. It marks the matching DownloadMediaFiles rows, then reads them into MessageModel
 * objects that PdfCircularListAdapter shows in a vertical RecyclerView. The back arrow, the Back
 * and Home keys and the toolbar menu each finish this screen and start another, with transition
 * animations turned off.
 */
package com.branelix.staff.teacherapp.generalnotificationreceive;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.PdfCircularListAdapter;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class GeneralNotificationReceivePdfActivity  extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    /**
     * Date taken from the launching intent; refresh forwards it so the restarted screen queries
     * the same rows.
     */
    String selDate;
    private RecyclerView.Adapter mAdapter;
    SQLiteDatabase sql;
    private List<MessageModel> messageList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_circular);

        try {
            // Each setup step sits in its own try, so a failure in these window tweaks does not
            // stop the database open or the list setup.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){}
        try {
            // Opens the app-private database, creating it if absent; the text and video screens
            // open the same name.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }catch(Exception e){}

        Toolbar mToolBar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setTitle("List Of PDF");
        mToolBar.setTitleTextColor(Color.WHITE);
        // setTint exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mToolBar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // The arrow starts GeneralNotificationReceiveMenuActivity explicitly instead of relying on
        // the back stack. Calling overridePendingTransition(0, 0) after both finish and start
        // suppresses the close and open animations.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationReceiveMenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });
        // getExtras() must return a bundle, so the launching intent has to carry extras; a missing
        // SEL_DATE key yields an empty string.
        selDate = getIntent().getExtras().getString("SEL_DATE", "");
        messageList = new ArrayList<>();
        try {
            // Sets flag=1 on exactly the rows the query below returns, before they are read.
            // lower() makes the type test case-insensitive, so 'PDF' and 'Pdf' both match.
            sql.execSQL("update DownloadMediaFiles set flag=1 where CreatedDate=? and lower(TypeOfMedia)='pdf'", new Object[]{selDate});
            // Sorted by Id descending: rows with Id 3, 7 and 5 are listed as 7, 5, 3.
            Cursor c1 = sql.rawQuery("SELECT Id,DownloadURL,Description FROM DownloadMediaFiles where CreatedDate=? and lower(TypeOfMedia)='pdf' order by Id desc", new String[]{selDate});
            // moveToFirst returns false on an empty result, so the loop is skipped and the adapter
            // gets an empty list.
            if (c1.moveToFirst()) {
                do {
                    String file_id   = c1.getString(0).toString();
                    String file_name = c1.getString(1).toString();
                    String desc      = c1.getString(2).toString();
                    // DownloadURL is passed twice, as the third and the last argument; the
                    // constant "1", the date and an empty string fill the other places.
                    MessageModel listdata = new MessageModel(file_id, desc,file_name,"1",selDate,"",file_name);
                    messageList.add(listdata);
                } while (c1.moveToNext());
            }
            c1.close();
            mRecyclerView = (RecyclerView) findViewById(R.id.pdf_rvCircularList);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new PdfCircularListAdapter(this, messageList);
            mRecyclerView.setAdapter(mAdapter);
        }catch(Exception e){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both lead to the receive menu, and the event is still handed to super
        // afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), GeneralNotificationReceiveMenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Tints the icon of the second menu item white, so the menu resource must hold at least
        // two items. mutate() keeps the tint from reaching other users of the same drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh finishes and restarts this activity with the same SEL_DATE, so onCreate runs the
        // update and the query again.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), GeneralNotificationReceivePdfActivity.class);
            intent.putExtra("SEL_DATE", selDate);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Home leads to MenuActivity, not to the receive menu.
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }

        // Both branches still fall through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }


}
