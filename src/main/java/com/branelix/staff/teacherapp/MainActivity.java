package com.branelix.staff.teacherapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.fragment.EventVideoFragment;
import com.branelix.staff.teacherapp.fragment.EventsFragment;
import com.branelix.staff.teacherapp.fragment.EventsTextFragment;
import com.branelix.staff.teacherapp.fragment.PhotosFragment;
import com.google.android.material.tabs.TabLayout;

/**
 * Home screen: the four school-event fragments as tabs, and buttons to the menu, About Us and App
 * Info. Each fragment brings its own my_toolbar; the one on screen is made the action bar so that
 * its fragmentmenu shows there. Back leaves the app.
 */
public class MainActivity extends AppCompatActivity {
    static final String[] TITLES = {"Events", "Photos", "News", "Videos"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                View v = f.getView();
                Toolbar toolbar = v == null ? null : (Toolbar) v.findViewById(R.id.my_toolbar);
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                }
            }
        }, false);
        ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new EventsFragment();
                    case 1:
                        return new PhotosFragment();
                    case 2:
                        return new EventsTextFragment();
                    default:
                        return new EventVideoFragment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        findViewById(R.id.btnMenu).setOnClickListener(v -> open(MenuActivity.class));
        findViewById(R.id.btnAboutUs).setOnClickListener(v -> open(AboutUsActivity.class));
        findViewById(R.id.btnAppInfo).setOnClickListener(v -> open(AppInfo.class));
    }

    void open(Class<?> target) {
        finish();
        overridePendingTransition(0, 0);
        startActivity(new Intent(getApplicationContext(), target));
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Making a tab's toolbar the action bar again replaces its arrow's listener, so the arrow goes where the
        // fragment on screen sent it: the Videos tab to the homework room, the others to a reloaded home screen.
        if (item.getItemId() == android.R.id.home) {
            open(((ViewPager) findViewById(R.id.view_pager)).getCurrentItem() == 3 ? NewHomeWorkRoom.class : MainActivity.class);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
