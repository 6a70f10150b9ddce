package com.branelix.staff.teacherapp.classworkhomework;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branelix.staff.teacherapp.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * One image, full screen and zoomable. Its URL is the one PopulateMultipleImageActivity saved in
 * the SharedPreferences file "SLIDER_IMG_URL", key "SLIDER_IMG_URL". Back returns to the slider.
 */
public class SliderImageZoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_image_zoom);
        String url = getSharedPreferences(PopulateMultipleImageActivity.SLIDER_IMG_URL, Context.MODE_PRIVATE)
                .getString(PopulateMultipleImageActivity.SLIDER_IMG_URL, "");
        PhotoView photoView = findViewById(R.id.photo_view);
        Glide.with(this).load(url).diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate().into(photoView);
    }
}
