/*
 * Shows the distinct image URLs saved for one homework-history activity as swipeable pages, with a
 * row of dots that marks the current page. onCreate opens the local database, and loadUrls fills
 * array_imgs from the "activity_type~activity_id" extra. The pager adapter, the dots and the zoom
 * button all read that one array afterwards, so it must be loaded before the adapter is set. The
 * zoom button hands the current URL to SliderImageZoomActivity through SharedPreferences.
 */
package com.branelix.staff.teacherapp.classworkhomework;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.branelix.staff.teacherapp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * The images of one activity in the homework history (extra "postactivitydetails" =
 * "activity_type~activity_id"), in a pager with one dot per image, as PopulateMultipleImageActivity
 * shows a student's post. Close and Back return to the history, which stays open underneath.
 */
public class PopulateMultipleImageActivityForHomeworkHistory extends AppCompatActivity {
    ViewPager _pager;
    LinearLayout dotsLayout;
    String[] array_imgs;
    protected SQLiteDatabase sql;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);
        try {
            // If opening fails, sql stays null and the query in loadUrls throws inside its catch,
            // so the screen shows no pages.
            sql = openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        array_imgs = loadUrls(getIntent().getStringExtra("postactivitydetails"));
        _pager = findViewById(R.id.pager);
        dotsLayout = findViewById(R.id.layout_dots);
        _pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return array_imgs.length;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = getLayoutInflater().inflate(R.layout.item_slider_image, container, false);
                // Images are not written to Glide's disk cache, and dontAnimate shows each one
                // without a fade-in.
                Glide.with(PopulateMultipleImageActivityForHomeworkHistory.this).load(array_imgs[position])
                        .diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate()
                        .into((ImageView) view.findViewById(R.id.image));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        // onPageSelected does not fire for the page shown at start, so the dots are drawn once
        // here for page 0.
        addBottomDots(0);
        _pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
            }
        });
        findViewById(R.id.icon_close).setOnClickListener(v -> finish());
        findViewById(R.id.icon_zoom).setOnClickListener(v -> {
            // With no images there is no current URL to pass on, so the button does nothing.
            if (array_imgs.length > 0) {
                // SliderImageZoomActivity reads the URL from this preference.
                getSharedPreferences(PopulateMultipleImageActivity.SLIDER_IMG_URL, Context.MODE_PRIVATE).edit()
                        .putString(PopulateMultipleImageActivity.SLIDER_IMG_URL, array_imgs[_pager.getCurrentItem()]).commit();
                // commit() above writes synchronously, so the zoom screen started here reads this
                // URL and not one saved earlier.
                startActivity(new Intent(this, SliderImageZoomActivity.class));
            }
        });
    }

    /** The image URLs stored by ClassHomeworkHistoryFragment for "activity_type~activity_id". */
    protected String[] loadUrls(String details) {
        ArrayList<String> urls = new ArrayList<>();
        try {
            // A null details string throws here and one without "~" throws at parts[1]; either way
            // the catch leaves the list empty and an empty array is returned.
            String[] parts = details.split("~");
            // group by DownloadUrl keeps one row per URL, so three stored rows holding two
            // different URLs give two pages and two dots.
            Cursor c = sql.rawQuery("SELECT DownloadUrl FROM ClassActivityHistory where Activity_Type=? and Activity_Id=? group by DownloadUrl",
                    new String[]{parts[0], parts[1]});
            while (c.moveToNext()) {
                urls.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
        // The result is never null, so getCount and addBottomDots can use its length directly;
        // zero rows give an empty pager and no dots.
        return urls.toArray(new String[0]);
    }

    /**
     * Rebuilds every dot on each call, so with three images and current 1 the dots are grey, blue,
     * grey. The sizes and margins are raw pixels, not dp.
     */
    private void addBottomDots(int current) {
        dotsLayout.removeAllViews();
        for (int i = 0; i < array_imgs.length; i++) {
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
