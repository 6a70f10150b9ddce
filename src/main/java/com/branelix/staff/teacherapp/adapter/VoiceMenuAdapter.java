/*
 * Shows a menu list for sending general notifications. Each row has a label and an icon whose
 * drawable is found by the name stored in its MenuModel. Tapping a row finishes the current
 * Activity and opens one of six screens: text message, video, audio, image, PDF or sent history.
 * The screen is chosen by the row's position, not by the model's content, and the switch runs
 * without transition animations.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationAudioActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationImageActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationPdfActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationSentHistoryActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationTextMessageActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationVideoActivity;
import com.branelix.staff.teacherapp.model.MenuModel;

import java.util.ArrayList;

public class VoiceMenuAdapter extends RecyclerView.Adapter<VoiceMenuAdapter.ViewHolder> {

    /**
     * An Activity is required because the click handler calls finish and overridePendingTransition
     * on it.
     */
    private Activity mContext;
    SQLiteDatabase sql;

    /**
     * The order of this list decides which screen each row opens, since the click handler switches
     * on position. Reordering the entries changes where each label leads.
     */
    private ArrayList<MenuModel> selectOptions;
    AlertDialog.Builder alertDialog;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_menu;
        ImageView img_menu;

        public ViewHolder(View v) {
            super(v);

            this.tv_menu = v.findViewById(R.id.tv_menu);
            this.img_menu = v.findViewById(R.id.img_menu);
        }

    }

    public VoiceMenuAdapter(Activity context, ArrayList<MenuModel> data) {
        this.mContext = context;
        this.selectOptions = data;
        alertDialog = new AlertDialog.Builder(mContext);
    }

    @Override
    public VoiceMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_item_menu, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.tv_menu.setText(selectOptions.get(position).getText_menu());

        Context c = holder.img_menu.getContext();
        // The drawable is looked up by name at runtime, so the name must match a resource in this
        // package. getIdentifier returns 0 when no drawable has that name.
        int id = c.getResources().getIdentifier(selectOptions.get(position).getImg(), "drawable", c.getPackageName());
        holder.img_menu.setImageResource(id);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The position captured when the row was bound is used, not the holder's current
                // adapter position. Positions past 5 match no case, so with seven entries the
                // seventh row does nothing when tapped.
                switch (position) {
                    case 0:
                        // The current screen is finished before the next one starts, so Back does
                        // not return to this menu. Passing zero to overridePendingTransition after
                        // each call turns off both the close and open animations.
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        Intent i = new Intent(mContext, GeneralNotificationTextMessageActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                    case 1:
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        i = new Intent(mContext, GeneralNotificationVideoActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                    case 2:
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        i = new Intent(mContext, GeneralNotificationAudioActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                    case 3:
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        i = new Intent(mContext, GeneralNotificationImageActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                    case 4:
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        i = new Intent(mContext, GeneralNotificationPdfActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                    case 5:
                        mContext.finish();
                        mContext.overridePendingTransition(0, 0);
                        i = new Intent(mContext, GeneralNotificationSentHistoryActivity.class);
                        mContext.startActivity(i);
                        mContext.overridePendingTransition(0, 0);
                        break;

                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size, while only the first six positions have a target
        // screen.
        return selectOptions.size();
    }

}
