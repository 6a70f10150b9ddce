/*
 * Lists the audio items stored for one date in DownloadMediaFiles, with the date taken from the
 * SEL_DATE extra. onCreate first sets flag=1 on those rows, then reads them newest first into
 * MessageModel objects and binds them to VoiceCircularListAdapterNEW. The toolbar arrow and the
 * back and home keys return to GeneralNotificationReceiveMenuActivity. The refresh item restarts
 * this activity for the same date, and the home item opens MenuActivity.
 */
package com.branelix.staff.teacherapp.generalnotificationreceive;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.branelix.staff.teacherapp.adapter.VoiceCircularListAdapterNEW;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class GeneralNotificationReceiveAudioActivity extends AppCompatActivity
{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private List<MessageModel> messageList = new ArrayList<>();
    SQLiteDatabase sql;
    /**
     * Date key from the SEL_DATE extra; kept so refresh can restart this screen for the same date.
     */
    String selDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_circular);
        try {
            // Full-screen mode hides the status bar, and the soft keyboard is kept hidden when the
            // screen opens.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        catch (Exception ex)
        {

        }
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception ex)
        {

        }
        Toolbar mTopToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("List Of Voice");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // setTint needs API 21, so older devices keep the default overflow icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable drawable = mTopToolbar.getOverflowIcon();
            drawable.setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                overridePendingTransition(0, 0);
                Intent intent = new Intent(getApplicationContext(), GeneralNotificationReceiveMenuActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        // getExtras assumes the launching intent carries extras; a missing SEL_DATE key yields an
        // empty string.
        selDate = getIntent().getExtras().getString("SEL_DATE", "");
        try
        {
            messageList.clear();
            // Every audio row for the date gets flag=1 before it is read, so opening this screen
            // updates those rows even if the list later fails to build.
            String selDownload="update DownloadMediaFiles set flag=1 where CreatedDate=? and TypeOfMedia='Audio'";
            sql.execSQL(selDownload, new Object[]{selDate});

            // Newest first by descending Id, restricted to audio rows of the selected date.
            String selQuery="SELECT Id,DownloadURL,Description FROM DownloadMediaFiles where CreatedDate=? and TypeOfMedia='Audio' order by Id desc";
            Cursor cursor=sql.rawQuery(selQuery,new String[]{selDate});

            if (cursor.moveToFirst()){
                do {
                    // A NULL in any of these columns makes toString throw, which lands in the
                    // catch below and leaves the list unbound.
                    String id = cursor.getString(0).toString();
                    String location = cursor.getString(1).toString();
                    String title = cursor.getString(2).toString();

                    // DownloadURL is passed as both the third and the last argument, with the
                    // fixed values "1" and "" in between.
                    MessageModel sm = new MessageModel(id,title,location,"1",selDate,"",location);
                    messageList.add(sm);

                }while (cursor.moveToNext());
            }
            cursor.close();
            mRecyclerView = (RecyclerView) findViewById(R.id.voice_rvCircularList);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mAdapter = new VoiceCircularListAdapterNEW(this, messageList);
            mRecyclerView.setAdapter(mAdapter);
        } catch (Exception ex) {

        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys leave the same way as the toolbar arrow; the event is still handed to
        // super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(),GeneralNotificationReceiveMenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Tints the second menu item's icon white
        Drawable drawable = menu.getItem(1).getIcon();
        if(drawable != null) {
            // mutate keeps the white filter on this menu's copy of the icon rather than its shared
            // state.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN );
        }


        // Returning true makes the inflated menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh restarts this activity with the same SEL_DATE, which reruns the update and the
        // query in onCreate.
        if(id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(),GeneralNotificationReceiveAudioActivity.class);
            intent.putExtra("SEL_DATE", selDate);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }
        // The home item leaves for MenuActivity instead of the notification menu.
        if(id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(),MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);

        }

        return super.onOptionsItemSelected(item);
    }


}
