/*
 * Hosts a two-page ViewPager whose adapter serves the fragment objects held in the tabs array,
 * with the TabLayout showing one tab per page. When a page is selected, and once more after the
 * first layout pass, showToolbarOf gives the action bar to the toolbar inside that page's view and
 * rebuilds the options menu. The Back and Home keys leave for MenuActivity with no transition
 * animation.
 */
package com.branelix.staff.teacherapp.classworkassessment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.fragment.DescriptiveTestCreateFragment;
import com.branelix.staff.teacherapp.fragment.ObjectiveTestCreateFragment;

/**
 * The assessment home: the Descriptive and Objective test lists as two tabs. Each fragment brings
 * its own toolbar, menu and date bar; extra "tab" (optional, 1 = Objective) picks the first tab.
 */
public class ShowAssessmentExamActivity extends AppCompatActivity {
    /**
     * Made once for each activity instance; the adapter returns these same objects, so index 0 is
     * the Descriptive page and index 1 the Objective page, matching getPageTitle.
     */
    Fragment[] tabs = {new DescriptiveTestCreateFragment(), new ObjectiveTestCreateFragment()};
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_assessment_exam);
        pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs[position];
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Descriptive" : "Objective";
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showToolbarOf(position);
            }
        });
        // Without the extra the Descriptive page (0) shows; ViewObjectiveTestStudentList passes 1
        // to come back to the Objective page.
        pager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        // Both fragments call setSupportActionBar when their views are made; the shown tab's
        // toolbar must hold the action bar (and its menu).
        pager.post(() -> showToolbarOf(pager.getCurrentItem()));
    }

    /**
     * Does nothing while the fragment has no view yet, which is why onCreate also posts a call for
     * after layout; each fragment's layout must hold a Toolbar with id my_toolbar, or the cast or
     * lookup fails.
     */
    void showToolbarOf(int position) {
        View v = tabs[position].getView();
        if (v != null) {
            setSupportActionBar((Toolbar) v.findViewById(R.id.my_toolbar));
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        // The key is still passed to the superclass after finish, so the default handling of the
        // key also runs.
        return super.onKeyDown(keyCode, event);
    }
}
