/*
 * Lists events as text only, one row per item with its title, date and description. Each holder
 * finds its three text views once, and each bind copies the strings of the item at that position
 * into them.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.EventsTextModel;

import java.util.ArrayList;

public class EventsTextAdapter extends RecyclerView.Adapter<EventsTextAdapter.ViewHolder> {

    AlertDialog.Builder alertDialog;
    private Activity mContext;
    private ArrayList<EventsTextModel> selectOptions;


    public EventsTextAdapter(Activity mContext, ArrayList<EventsTextModel> selectOption) {
        this.mContext = mContext;
        // Keeps the caller's list, not a copy; changes to it show once the caller notifies this
        // adapter.
        this.selectOptions = selectOption;
        this.alertDialog = new AlertDialog.Builder(mContext);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_eventstext, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int i) {
        holder.tv_title.setText(selectOptions.get(i).getEventTitle());
        // The date is shown as the model gives it, with no formatting here.
        holder.tv_date.setText(selectOptions.get(i).getEventDate());
        holder.tv_event_disc.setText(selectOptions.get(i).getEventDescription());

    }


    @Override
    public int getItemCount() {
        // Row count follows the list at each call, so an empty list shows no rows.
        return selectOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title  , tv_date , tv_event_disc;



        public ViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_title);
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            tv_event_disc = (TextView) view.findViewById(R.id.tv_event_disc);

        }
    }

}
