/*
 * Binds each CircularDates to a date card whose five type rows are inflated once per holder and
 * cached in parallel arrays, so binding only sets texts, visibility and tap targets. LABELS,
 * SCREENS and the counts table built in onBindViewHolder share one index order. Each row's tap
 * replaces the hosting activity with that type's list screen, without transition animations.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveAudioActivity;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveImageActivity;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceivePdfActivity;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveTextMessageActivity;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveVideoActivity;
import com.branelix.staff.teacherapp.model.CircularDates;

import java.util.List;

/**
 * The received-notification inbox: one card per date with, per type, the total and the new
 * (not yet opened) count. Tapping a type closes the inbox and opens that type's list for the
 * date (extra SEL_DATE, the date as stored).
 */
public class CardViewDataAdapterFour extends RecyclerView.Adapter<CardViewDataAdapterFour.ViewHolder> {
    /**
     * Index i means the same type in LABELS, SCREENS, the holder arrays and the counts table, so
     * reordering one without the others sends a row to another type's screen.
     */
    private static final String[] LABELS = {"Voice", "Message", "Image", "Pdf", "Video"};
    private static final Class<?>[] SCREENS = {GeneralNotificationReceiveAudioActivity.class,
            GeneralNotificationReceiveTextMessageActivity.class, GeneralNotificationReceiveImageActivity.class,
            GeneralNotificationReceivePdfActivity.class, GeneralNotificationReceiveVideoActivity.class};

    /**
     * Held by reference, so getItemCount and binding read the list as it stands at that moment.
     */
    private final List<CircularDates> dates;
    private final Activity activity;

    public CardViewDataAdapterFour(List<CircularDates> dates, Activity activity) {
        this.dates = dates;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View card = inflater.inflate(R.layout.item_notification_date, parent, false);
        ViewHolder holder = new ViewHolder(card);
        LinearLayout rows = card.findViewById(R.id.notification_type_rows);
        // Runs once per holder, not per bind: the rows are appended to notification_type_rows in
        // LABELS order and their views cached, so a recycled card reuses the same rows.
        for (int i = 0; i < LABELS.length; i++) {
            View row = inflater.inflate(R.layout.item_notification_type, rows, false);
            ((TextView) row.findViewById(R.id.notification_type_name)).setText(LABELS[i]);
            holder.rows[i] = row;
            holder.totals[i] = row.findViewById(R.id.notification_type_total);
            holder.news[i] = row.findViewById(R.id.notification_type_new);
            rows.addView(row);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CircularDates d = dates.get(position);
        holder.date.setText(d.getDate());
        // Each pair is {total, new} in LABELS order, shown as the strings the model returns.
        String[][] counts = {{d.getAudioTotal(), d.getAudioNew()}, {d.getMsgTotal(), d.getMsgNew()},
                {d.getImageTotal(), d.getImageNew()}, {d.getPdfTotal(), d.getPdfNew()}, {d.getVideoTotal(), d.getVideoNew()}};
        for (int i = 0; i < LABELS.length; i++) {
            holder.totals[i].setText("Total: " + counts[i][0]);
            holder.news[i].setText("New: " + counts[i][1]);
            // Only the exact string "0" hides the New label, and INVISIBLE keeps its space so rows
            // stay aligned; for example audioNew "0" hides it, "2" shows "New: 2".
            holder.news[i].setVisibility("0".equals(counts[i][1]) ? View.INVISIBLE : View.VISIBLE);
            // Copied into a final local so each row's listener keeps its own screen class.
            final Class<?> screen = SCREENS[i];
            holder.rows[i].setOnClickListener(v -> {
                // The hosting activity finishes before the target starts, and both transitions are
                // 0, 0, so the switch has no animation.
                activity.finish();
                activity.overridePendingTransition(0, 0);
                Intent intent = new Intent(activity, screen);
                intent.putExtra("SEL_DATE", d.getDate());
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            });
        }
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView date;
        final View[] rows = new View[LABELS.length];
        final TextView[] totals = new TextView[LABELS.length];
        final TextView[] news = new TextView[LABELS.length];

        ViewHolder(View view) {
            super(view);
            date = view.findViewById(R.id.notification_date);
        }
    }
}
