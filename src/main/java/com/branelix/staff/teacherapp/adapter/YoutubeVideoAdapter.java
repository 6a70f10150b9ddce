/*
 * Binds each id string to a card showing the id, a Glide thumbnail loaded from an image URL built
 * from that id, and a background that marks the position last passed to setSelectedPosition.
 * Selection lives only in the adapter; the caller decides which position a tap selects.
 */
package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.R;

import java.util.ArrayList;

/**
 * One card per YouTube video id: the video's thumbnail and its id; the tapped card is
 * highlighted. The list is kept by reference, so the fragment's refills show after a refresh.
 */
public class YoutubeVideoAdapter extends RecyclerView.Adapter<YoutubeVideoAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> youtubeIds;
    /**
     * -1 matches no position, so no card is marked until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public YoutubeVideoAdapter(Context context, ArrayList<String> youtubeIds) {
        this.context = context;
        this.youtubeIds = youtubeIds;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind, so the old selected card loses its colour and the new one gains it;
        // moving from 2 to 5 repaints both.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_youtube_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String id = youtubeIds.get(position);
        holder.title.setText(id);
        // The first colour goes to the selected position, the second to every other one; it is set
        // on every bind because a recycled card keeps its last colour.
        holder.card.setCardBackgroundColor(position == selectedPosition ? 0xFFBBDEFB : 0xFFFFFFFF);
        Glide.with(context).load("https://img.youtube.com/vi/" + id + "/0.jpg").into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return youtubeIds.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CardView card;
        final ImageView thumbnail;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.youtube_card);
            thumbnail = view.findViewById(R.id.youtube_thumbnail);
            title = view.findViewById(R.id.youtube_id);
        }
    }
}
