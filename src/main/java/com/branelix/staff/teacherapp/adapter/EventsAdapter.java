/*
 * Shows a list of events in a RecyclerView, each row holding a title, text and an image fetched by
 * Glide. Each holder finds its three views once when created, and each bind copies the item at
 * that position into them.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.EventsModel;

import java.util.ArrayList;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> {

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private ArrayList<EventsModel> selectOptions;


    public EventsAdapter(Activity mContext, ArrayList<EventsModel> selectOption) {
        this.mContext = mContext;
        // Keeps the caller's list itself, not a copy, so items added to it later show only after
        // the caller notifies this adapter.
        this.selectOptions = selectOption;
        this.alertDialog = new AlertDialog.Builder(mContext);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_events, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {

        holder.tv_events_text.setText (selectOptions.get(i).getText());
        holder.tv_events_title.setText (selectOptions.get(i).getTitle());
        // Glide loads getImg into the image view asynchronously, scoped to the activity's
        // lifecycle, cancelling any earlier load on the same recycled view.
        Glide.with(mContext).load(selectOptions.get(i).getImg()).into(holder.iv_events);


    }


    @Override
    public int getItemCount() {
        return selectOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_events_text;
        TextView tv_events_title;
        ImageView iv_events;


        public ViewHolder(View view) {
            super(view);
            tv_events_text = (TextView) view.findViewById(R.id.tv_events_text);
            tv_events_title = (TextView) view.findViewById(R.id.tv_events_title);
            iv_events = (ImageView) view.findViewById(R.id.iv_events);
        }
    }

}
