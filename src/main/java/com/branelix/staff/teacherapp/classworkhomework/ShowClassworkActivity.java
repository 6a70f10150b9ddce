/*
 * Hosts three tab pages for one class, gives them all the same class-details string, and keeps the
 * action bar bound to the toolbar inside whichever page is on screen. The string comes from the
 * "classValue" extra or, failing that, from the "ClassDetails" preference. Each page sets up its
 * own toolbar when its view is created, so showToolbar runs both on page selection and after every
 * page view is created, and the visible page wins. Back, from the toolbar or the key, finishes
 * this screen and opens NewHomeWorkRoom.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.fragment.ClassAssignmentStreamFragment;
import com.branelix.staff.teacherapp.fragment.ClassHomeworkHistoryFragment;
import com.branelix.staff.teacherapp.fragment.ClassHomeworkStreamFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * The classwork of one class, section and subject: Homework, Assignment and History tabs. Each
 * page gets the argument "classDetails" (section_id~subject_id~subject~section~class~class_id) and
 * brings its own toolbar and menu (Refresh, Home).
 */
public class ShowClassworkActivity extends AppCompatActivity {
    String classDetails = "";
    String[] titles = {"Homework", "Assignment", "History"};
    /**
     * These are created once with the activity, and the adapter hands back the same instances, so
     * titles[i] and pages[i] must stay in the same order.
     */
    Fragment[] pages = {new ClassHomeworkStreamFragment(), new ClassAssignmentStreamFragment(), new ClassHomeworkHistoryFragment()};
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_classwork);
        Bundle extras = getIntent().getExtras();
        // A present but empty "classValue" leaves classDetails empty, and the preference fallback
        // below then replaces it.
        if (extras != null && extras.getString("classValue") != null) {
            classDetails = extras.getString("classValue");
        }
        // Without the extra, the class last opened (saved by the pages) is shown again.
        if (classDetails.length() == 0) {
            classDetails = getSharedPreferences("ClassDetails", Context.MODE_PRIVATE).getString("ClassDetails", "");
        }
        // Arguments are set before the adapter is attached, so each page finds "classDetails" when
        // it is first created.
        for (Fragment page : pages) {
            Bundle args = new Bundle();
            args.putString("classDetails", classDetails);
            page.setArguments(args);
        }
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showToolbar();
            }
        });
        // Each page makes its toolbar the action bar when its view is built, also the neighbour
        // built off screen; the page on screen takes it back each time.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                showToolbar();
            }
        }, false);
    }

    void showToolbar() {
        View view = pages[viewPager.getCurrentItem()].getView();
        // The current page may have no view yet, or none any more; the view-created callback calls
        // this again once a view exists.
        if (view == null) {
            return;
        }
        Toolbar toolbar = view.findViewById(R.id.my_toolbar);
        // Every call rebinds the action bar and resets its title, so the last call decides which
        // page's toolbar is active.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(titles[viewPager.getCurrentItem()]);
        toolbar.setNavigationOnClickListener(v -> goBack());
    }

    void goBack() {
        finish();
        // Both transitions are set to none, so the swap to NewHomeWorkRoom shows no animation.
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), NewHomeWorkRoom.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack();
            // Returning true consumes the key, so the default Back handling does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
