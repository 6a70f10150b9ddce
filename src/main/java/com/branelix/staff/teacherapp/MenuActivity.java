/*
 * Builds the list of twelve module tiles and hands it to MenuAdapter in a three-column grid. The
 * adapter turns a tap into the matching screen. The toolbar arrow and the back key both call
 * goHome, which finishes this screen and starts MainActivity without animations.
 */
package com.branelix.staff.teacherapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.adapter.MenuAdapter;
import com.branelix.staff.teacherapp.model.MenuModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The module grid. Each MenuAdapter tile (text, drawable name, tag) opens its screen; back and
 * the toolbar arrow return to MainActivity.
 */
public class MenuActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setTitle("Menu");
        myToolbar.setTitleTextColor(0xFFFFFFFF);
        // The arrow is wired to goHome directly, not to onBackPressed, though both end in the same
        // place.
        myToolbar.setNavigationOnClickListener(v -> goHome());
        // List order is grid order. Each tile holds label text, a drawable name and a tag. Twelve
        // tiles in three columns make four rows.
        ArrayList<MenuModel> items = new ArrayList<>(Arrays.asList(
                new MenuModel("Profile", "tile_profile", "profile"),
                new MenuModel("Quiz", "tile_quiz", "quiz"),
                new MenuModel("Video Learning", "tile_video", "video"),
                new MenuModel("Notes", "tile_notes", "notes"),
                new MenuModel("Attendance", "tile_attendance", "attendance"),
                new MenuModel("Special Class Attendance", "tile_splattendance", "splattendance"),
                new MenuModel("Homework", "tile_homework", "homework"),
                new MenuModel("Assessment", "tile_assessment", "assessment"),
                new MenuModel("Marks", "tile_marks", "marks"),
                new MenuModel("Time Table", "tile_online", "online"),
                new MenuModel("Send Notification", "tile_vsend", "vsend"),
                new MenuModel("Notifications", "tile_vreceive", "vreceive")));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The span of 3 sets the column count. Changing it reflows the same list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new MenuAdapter(this, items));
    }

    /**
     * Both zero-animation calls are needed: one suppresses this screen's exit, the other
     * MainActivity's entry.
     */
    void goHome() {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as the arrow.
        goHome();
    }
}
