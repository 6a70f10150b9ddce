/*
 * Binds message cards that show a title, a date, a new badge and a zoomable image loaded from the
 * message content URL.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.List;

public class ImageCircularListAdapterNEW extends RecyclerView.Adapter<ImageCircularListAdapterNEW.MyViewHolder> {

    /**
     * Activity used for getWindowManager when sizing images and as the owner passed to Glide.with.
     */
    Activity context;
    private List<MessageModel> datesList;

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        MessageModel data = datesList.get(position);

        holder.tvTitle.setText(data.getMsgTitle());
        holder.tvDate.setText(data.getMsgDate());
        // Only a read status of exactly 1 hides the new badge; any other value, such as 0, shows
        // it.
        if(data.getMsgReadStatus().equals("1")){
            holder.tvStatus.setVisibility(View.GONE);
        }else {
            holder.tvStatus.setVisibility(View.VISIBLE);
        }

        // Any failure while measuring the display or starting the load is swallowed, leaving the
        // image view as it was.
        try {

            String imgURL = data.getMsgContent();

            // Glide is told to size the image to the full display in pixels, for example 1080 by
            // 2340 on such a screen, which keeps detail when the PhotoView is zoomed.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            int width, height;
            context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;

            Glide.with(context).load(imgURL).override(width,height).into(holder.img);
        }
            catch (Exception ex){

        }


    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    public ImageCircularListAdapterNEW(Activity context, List<MessageModel> dates) {
        this.context = context;
        this.datesList = dates;
    }


    /**
     * Holds the card's PhotoView and three text views, looked up once when the row layout is
     * inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        PhotoView img;
        TextView tvTitle,tvDate,tvStatus;

        public MyViewHolder(View itemView) {

            super(itemView);
            img = (PhotoView) itemView.findViewById(R.id.cardImage_ivImage);
            tvTitle = itemView.findViewById(R.id.cardImage_tvTitle);
            tvDate = itemView.findViewById(R.id.cardImage_tvDate);
            tvStatus = itemView.findViewById(R.id.cardImage_tvNew);
        }
    }
}
