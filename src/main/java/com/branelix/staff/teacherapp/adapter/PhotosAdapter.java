package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.PhotosModel;

import java.util.ArrayList;

/*photos list adapter with list*/
/*list data and set data with adapter*/
public class PhotosAdapter extends RecyclerView.Adapter<PhotosAdapter.ViewHolder> {

    /**
     * Glide loads are tied to this Activity's lifecycle.
     */
    private Activity mContext;
    private ArrayList<PhotosModel> selectOptions;
    AlertDialog.Builder alertDialog;

    public PhotosAdapter(Activity context, ArrayList<PhotosModel> selectOptions) {
        this.mContext = context;
        this.selectOptions = selectOptions;
        alertDialog = new AlertDialog.Builder(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /*list connect to the view with list item for photos*/
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_photos, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        /*Information set on list for photos model give name title name and photos path add on list item to view the photos on the list*/
        holder.tv_events_title.setText(selectOptions.get(position).getTitle());
        // Loading into a recycled ImageView cancels that view's earlier request, so a reused row
        // does not show the previous row's image.
        Glide.with(mContext).load((selectOptions.get(position).getImg())).into(holder.iv_events);
    }

    @Override
    public int getItemCount() {
        // selectOptions must be non-null; its size is the row count.
        return selectOptions.size();
    }

    /*define the data for the list viwe*/
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_events_title;
        ImageView iv_events;

/*connect the list to view and id to show information to phone screen*/
        public ViewHolder(View view) {
            super(view);
            tv_events_title = view.findViewById(R.id.tv_events_title);
            iv_events = view.findViewById(R.id.iv_events);
        }
    }


}
