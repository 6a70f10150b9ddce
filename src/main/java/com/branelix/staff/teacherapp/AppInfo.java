/*
 * Shows app information: a fixed version label, and the school's logo, name and website read from
 * the local Registration_Details_New table. It also runs an AppUpdater update check when the
 * screen opens and again on Refresh. The database is opened in onCreate and closed in onDestroy.
 * Back, Home, the toolbar arrow and the home menu item each finish this screen and start
 * MainActivity.
 */
package com.branelix.staff.teacherapp;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.javiersantos.appupdater.AppUpdater;

public class AppInfo extends AppCompatActivity {
    /**
     * Null if opening fails; onDestroy checks for that before closing.
     */
    SQLiteDatabase sql;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_info);
        try {
            this.sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        TextView headertitle = (TextView) findViewById(R.id.tv2);
        TextView tv_websiteurl = (TextView) findViewById(R.id.tvheader);
        ((TextView) findViewById(R.id.tvversionnumber)).setText("1.18");
        try {
            // Any exception from the update check is swallowed, so the rest of the screen still
            // builds.
            new AppUpdater(this).setButtonDoNotShowAgain(null).start();
        } catch (Exception e2) {
        }
        ImageView headerlogo = (ImageView) findViewById(R.id.imageView1);
        try {
            // Columns are 0 logo URL, 1 website URL and 2 school name, and only the first row is
            // used. A null sql throws straight to the catch, leaving the header views as the
            // layout defines them.
            Cursor c = this.sql.rawQuery("SELECT Schoollogourl,WebsiteUrl,Schoolname FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                try {
                    // The placeholder is ic_recycle1, but a failed load falls back to the logo
                    // drawable instead.
                    Glide.with(getApplicationContext()).load(c.getString(0)).placeholder(R.drawable.ic_recycle1).error(R.drawable.logo).into(headerlogo);
                } catch (Exception e3) {
                }
                // tv_websiteurl (view tvheader) receives WebsiteUrl and headertitle (view tv2)
                // receives Schoolname.
                tv_websiteurl.setText(c.getString(1));
                headertitle.setText(c.getString(2));
            }
            c.close();
        } catch (Exception e4) {
        }
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle("App Info");
        myToolbar.setTitleTextColor(-1);
        // Drawable.setTint exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable differentIcon = myToolbar.getOverflowIcon();
            differentIcon.setTint(getResources().getColor(R.color.google_white));
        }
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppInfo.this.finish();
                AppInfo.this.overridePendingTransition(0, 0);
                AppInfo.this.startActivity(new Intent(AppInfo.this.getApplicationContext(), MainActivity.class));
                AppInfo.this.overridePendingTransition(0, 0);
            }
        });
    }

    protected void onDestroy() {
        super.onDestroy();
        // sql stays null when openOrCreateDatabase failed, so this check avoids a
        // NullPointerException on close.
        if (this.sql != null) {
            this.sql.close();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back and Home both go to MainActivity.
        if (KeyCode == KeyEvent.KEYCODE_BACK || KeyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(KeyCode, event);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // This tints the second menu item's icon white, and getItem(1) throws if the menu has
        // fewer than two items. mutate keeps the colour filter off other uses of the drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh here reruns the update check; it does not reload the school data.
        if (id == R.id.actionRefresh) {
            try {
                new AppUpdater(this).setButtonDoNotShowAgain(null).start();
            } catch (Exception e) {
            }
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }
}
