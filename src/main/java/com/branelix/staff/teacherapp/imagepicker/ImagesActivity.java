/*
 * Lists the file paths of the device's images from MediaStore, newest first, in a three-column
 * grid where each tap toggles a path in selected. goBack builds the return intent:
 * GeneralNotificationImageActivity when the page extra is "GNI", otherwise
 * ClassHomeworkAssignmentActivity. It carries the incoming extras without page, and adds the paths
 * when a list is given. The ticked set survives a refresh, because loadImages clears only images.
 */
package com.branelix.staff.teacherapp.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkAssignmentActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationImageActivity;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks several of the device's pictures. The caller finished itself; Done (or Back, without a
 * choice) starts it again with the extras it passed (CHAtxt* for page "CHA", sendimagetext for
 * page "GNI") and the chosen file paths under "key".
 */
public class ImagesActivity extends AppCompatActivity {
    /**
     * Paths from MediaStore, newest first; rebuilt on every load.
     */
    ArrayList<String> images = new ArrayList<>();
    /**
     * Paths in tap order; a tap on a ticked picture removes it, so no path appears twice.
     */
    ArrayList<String> selected = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Select Images");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        toolbar.setNavigationOnClickListener(v -> goBack(null));
        recyclerView = findViewById(R.id.rv_images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        loadImages();
    }

    /**
     * A failing query keeps whatever rows were read before it; the adapter is set again either
     * way, so the grid matches images.
     */
    void loadImages() {
        images.clear();
        try {
            Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            while (c.moveToNext()) {
                images.add(c.getString(0));
            }
            c.close();
        } catch (Exception e) {
        }
        recyclerView.setAdapter(new ImageAdapter());
        if (images.size() == 0) {
            Toast.makeText(this, "No images found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Back passes null, so no "key" extra is sent; Done passes selected even when it is empty.
     */
    void goBack(ArrayList<String> paths) {
        Intent intent = new Intent(this, "GNI".equals(getIntent().getStringExtra("page"))
                ? GeneralNotificationImageActivity.class : ClassHomeworkAssignmentActivity.class);
        // All extras the caller sent are copied back unchanged.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // page only chooses the target here and is removed before the restart.
        intent.removeExtra("page");
        if (paths != null) {
            intent.putExtra("key", paths);
        }
        // This screen finishes before the target starts, both without animation.
        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            goBack(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.markmenu, menu);
        // Tints the second item of markmenu white; this depends on that menu's item order.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDone) {
            goBack(selected);
        }
        if (item.getItemId() == R.id.actionRefresh) {
            loadImages();
        }
        return super.onOptionsItemSelected(item);
    }

    /** One square per picture; a tap ticks or unticks it. */
    class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {
        class Holder extends RecyclerView.ViewHolder {
            ImageView image, check;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.image);
                check = view.findViewById(R.id.imgCheck);
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(getLayoutInflater().inflate(R.layout.item_picker_image, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            String path = images.get(position);
            Glide.with(ImagesActivity.this).load(new File(path)).centerCrop().into(holder.image);
            // The tick follows selected, so recycled views show the right state.
            holder.check.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> {
                // remove returns false when the path was not ticked, so the same tap either
                // unticks it or adds it at the end.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // The holder's current position is used, because the bound position can be stale
                // once the view is reused.
                notifyItemChanged(holder.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
