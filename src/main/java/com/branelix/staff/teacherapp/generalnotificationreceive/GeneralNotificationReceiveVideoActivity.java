/*
 * Lists the video entries stored on the device for one date, covering both local videos and
 * YouTube links. onCreate reads SEL_DATE from the intent and opens the shared database. It flags
 * the DownloadMediaFiles rows whose type is 'Video' or 'Youtube', loads them into MessageModel
 * objects, and hands them to VideoCircularAdapter in a RecyclerView. The back arrow, Back and Home
 * keys, refresh and home menu items each finish this screen and start another without animation.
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
import com.branelix.staff.teacherapp.adapter.VideoCircularAdapter;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class GeneralNotificationReceiveVideoActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    /**
     * Date from the intent, forwarded unchanged when the screen refreshes itself.
     */
    String selDate;
    private RecyclerView.Adapter mAdapter;
    SQLiteDatabase sql;
    private List<MessageModel> messageList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_circular);

        try {
            // Errors from these window calls are ignored so the rest of onCreate still runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }catch(Exception e){}
        try {
            // Opens, or creates, the app-private database that the PDF and text screens also use.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        }catch(Exception e){}

        Toolbar mToolBar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setTitle("List Of Video");
        mToolBar.setTitleTextColor(Color.WHITE);
        // Guarded because setTint is only available from API 21.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mToolBar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // Goes to the receive menu explicitly, with no close or open animation.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), GeneralNotificationReceiveMenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });
        // Requires extras on the launching intent; if SEL_DATE is absent an empty string is used
        // as the date.
        selDate = getIntent().getExtras().getString("SEL_DATE", "");
        messageList = new ArrayList<>();
        try {
            // The IN list matches two exact, case-sensitive values, so 'Video' and 'Youtube' rows
            // are flagged but a row typed 'youtube' is not. The same filter is repeated in the
            // query, so the flagged rows and the listed rows are the same set.
            sql.execSQL("update DownloadMediaFiles set flag=1 where CreatedDate=? and TypeOfMedia in('Video','Youtube')", new Object[]{selDate});
            // Highest Id first: Ids 4, 10 and 6 come out as 10, 6, 4.
            Cursor c1 = sql.rawQuery("SELECT Id,DownloadURL,Description FROM DownloadMediaFiles where CreatedDate=? and TypeOfMedia in('Video','Youtube') order by Id desc", new String[]{selDate});
            // An empty result skips the loop, leaving messageList empty but still attached to the
            // adapter.
            if (c1.moveToFirst()) {
                do {
                    String file_id   = c1.getString(0).toString();
                    String file_name = c1.getString(1).toString();
                    String desc      = c1.getString(2).toString();
                    // DownloadURL fills both the third and the seventh argument.
                    MessageModel listdata = new MessageModel(file_id, desc,file_name,"1",selDate,"",file_name);
                    messageList.add(listdata);
                } while (c1.moveToNext());
            }
            c1.close();
            // Uses the same view id, voice_rvCircularList, as the text screen, inside this
            // screen's own layout.
            mRecyclerView = (RecyclerView) findViewById(R.id.voice_rvCircularList);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // This adapter takes the list first and the activity second.
            mAdapter = new VideoCircularAdapter(messageList,this);
            mRecyclerView.setAdapter(mAdapter);
        }catch(Exception e){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both lead to the receive menu; super still receives the key afterwards.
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
        // Colors the second menu item's icon white; the menu must contain at least two items, and
        // mutate() stops the filter from affecting the shared drawable.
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
        // Refresh restarts this activity with the same SEL_DATE, repeating the flag update and the
        // query.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), GeneralNotificationReceiveVideoActivity.class);
            intent.putExtra("SEL_DATE", selDate);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }

        // Home returns to MenuActivity instead of the receive menu.
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }

}
