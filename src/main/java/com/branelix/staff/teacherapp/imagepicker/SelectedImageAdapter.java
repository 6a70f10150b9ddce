/*
 * Binds each path in the given list to an item_selected_image view, loading the file with Glide
 * against the activity. The list is kept, not copied, so the caller's later changes show once the
 * adapter is notified.
 */
package com.branelix.staff.teacherapp.imagepicker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.R;

import java.io.File;
import java.util.ArrayList;

/** Thumbnails of the chosen local image files, shown in a horizontal list before sending. */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {
    private final Activity activity;
    /**
     * Local file paths; the item count and each position follow this list.
     */
    private final ArrayList<String> paths;

    public SelectedImageAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide loads the file in the background and scales it into the view.
        Glide.with(activity).load(new File(paths.get(position))).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.selected_image);
        }
    }
}
