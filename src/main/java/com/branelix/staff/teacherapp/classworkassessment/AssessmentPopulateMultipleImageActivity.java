/*
 * Reads one student's post URLs for an activity from the local ClassActivityPostsNew table, shows
 * them one per page in a ViewPager with a row of position dots, and lets the current picture open
 * full-screen. selectedPic, updated by the page listener, ties the pager to the zoom button. The
 * close icon and the back and home keys all return to AssessmentStudentPostActivity for the same
 * activity.
 */
package com.branelix.staff.teacherapp.classworkassessment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkhomework.PopulateMultipleImageActivity;
import com.branelix.staff.teacherapp.classworkhomework.SliderImageZoomActivity;

import java.util.ArrayList;

/**
 * The images one student posted for an assessment, in a pager with one dot per image (as
 * classworkhomework.PopulateMultipleImageActivity). Extra "postactivitydetails" =
 * type~activity_id~student_id; back goes to AssessmentStudentPostActivity.
 */
public class AssessmentPopulateMultipleImageActivity extends AppCompatActivity {
    ViewPager _pager;
    LinearLayout dotsLayout;
    /**
     * Filled only in onCreate, before the adapter is set; the pager and the dots both read its
     * size.
     */
    ArrayList<String> strURLs = new ArrayList<>();
    /**
     * Index of the page on screen; starts at 0 to match the first page, and is the image the zoom
     * button sends.
     */
    int selectedPic = 0;
    String activity_type, activity_id, student_id;
    SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_image_slider);
        try {
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        try {
            // With an extra such as "Pdf~A1", reading the third part throws, the catch stops there
            // and student_id stays null; a missing extra leaves all three null.
            String[] details = getIntent().getStringExtra("postactivitydetails").split("~");
            activity_type = details[0];
            activity_id = details[1];
            student_id = details[2];
        } catch (Exception e) {
        }
        try {
            // group by downloadurl collapses repeated rows for the same file, so each URL gets one
            // page and one dot. If the database did not open, the call throws and the catch leaves
            // the list empty.
            Cursor activity = sql.rawQuery("SELECT downloadurl FROM ClassActivityPostsNew where activity_id=? and student_id=? group by downloadurl",
                    new String[]{String.valueOf(activity_id), String.valueOf(student_id)});
            if (activity.moveToFirst()) {
                do {
                    strURLs.add(activity.getString(0));
                } while (activity.moveToNext());
            }
            activity.close();
        } catch (Exception e) {
        }

        _pager = findViewById(R.id.pager);
        dotsLayout = findViewById(R.id.layout_dots);
        _pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return strURLs.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new ImageView for each page; Glide loads the URL into it asynchronously, so
                // the page can look empty until the image arrives.
                ImageView imageview = new ImageView(AssessmentPopulateMultipleImageActivity.this);
                Glide.with(AssessmentPopulateMultipleImageActivity.this).load(strURLs.get(position)).into(imageview);
                container.addView(imageview);
                return imageview;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The page object is the view itself, which is why isViewFromObject compares by
                // identity.
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // Draws the dots for page 0 before any page-change event arrives; with no URLs no dots are
        // drawn.
        addBottomDots(0);
        _pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPic = position;
                addBottomDots(position);
            }
        });
        findViewById(R.id.icon_close).setOnClickListener(v -> back());
        findViewById(R.id.icon_zoom).setOnClickListener(v -> {
            // Nothing to zoom when the query found no images.
            if (strURLs.isEmpty()) return;
            // SliderImageZoomActivity reads the image from this preference.
            getSharedPreferences(PopulateMultipleImageActivity.SLIDER_IMG_URL, Context.MODE_PRIVATE).edit()
                    .putString(PopulateMultipleImageActivity.SLIDER_IMG_URL, strURLs.get(selectedPic)).commit();
            startActivity(new Intent(this, SliderImageZoomActivity.class));
        });
    }

    void back() {
        finish();
        overridePendingTransition(0, 0);
        Intent i = new Intent(this, AssessmentStudentPostActivity.class);
        // Rebuilds the type~activity_id extra without the student id.
        i.putExtra("activityid", activity_type + "~" + activity_id);
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void addBottomDots(int current) {
        // Every dot is removed and recreated on each page change; for example 4 images on page 2
        // give four 25-pixel dots with only the third tinted navi_blue.
        dotsLayout.removeAllViews();
        for (int i = 0; i < strURLs.size(); i++) {
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            params.setMargins(10, 10, 10, 10);
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.shape_circle);
            dot.setColorFilter(ContextCompat.getColor(this, i == current ? R.color.navi_blue : R.color.clr_grey), PorterDuff.Mode.SRC_ATOP);
            dotsLayout.addView(dot);
        }
    }
}
