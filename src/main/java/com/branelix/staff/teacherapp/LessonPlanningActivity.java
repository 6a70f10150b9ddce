/*
 * Shows an empty screen whose toolbar reads "Lesson Planning"; the arrow and the back key both run
 * onBackPressed, so they behave the same.
 */
package com.branelix.staff.teacherapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Named by MenuAdapter (no tile opens it); only a titled toolbar. Back returns to MenuActivity.
 */
public class LessonPlanningActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Lesson Planning");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        // Routing the arrow through onBackPressed keeps one exit path.
        myToolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero animations on the finish and on the start below make the switch to MenuActivity
        // instant.
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), MenuActivity.class));
        overridePendingTransition(0, 0);
    }
}
