/*
 * Binds a list of messages to video cards showing date, title and description. A "new" marker
 * appears according to each message's read status. The card's button treats the message
 * description as a URL and opens it with any app that handles ACTION_VIEW for it.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.List;

public class VideoCircularAdapter extends RecyclerView.Adapter<VideoCircularAdapter.MyViewHolder> {

    /**
     * The caller's list is used by reference; both item count and binding read it by position.
     */
    private List<MessageModel> datesList;
    Activity context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Button cardVoice_btnViewnew;
        public TextView tvDate, tvTitle, tvDescription, tvStatus;

        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.cardVoice_tvDate);
            tvTitle = view.findViewById(R.id.cardVoice_tvTitle);
            tvStatus = view.findViewById(R.id.cardVoice_tvNew);
            tvDescription = view.findViewById(R.id.tv_description_voice);
            cardVoice_btnViewnew = view.findViewById(R.id.cardVoice_btnViewnew);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_video, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {


        final MessageModel mesModel = datesList.get(position);
        holder.tvDate.setText(mesModel.getMsgDate());
        holder.tvTitle.setText(mesModel.getMsgTitle());
        holder.tvDescription.setText(mesModel.getMsgdescription());

        if(mesModel.getMsgdescription().equals("")){
            holder.tvDescription.setVisibility(View.VISIBLE);
        }else{
            holder.tvDescription.setVisibility(View.INVISIBLE);
        }


        // Only the exact string "1" counts as read and hides the marker; any other value shows it.
        if (mesModel.getMsgReadStatus().equals("1")) {
            holder.tvStatus.setVisibility(View.GONE);
        } else
         {
             holder.tvStatus.setVisibility(View.VISIBLE);
        }

        // The description is stored as the button tag so a recycled row opens the URL of the
        // message it currently shows.
        holder.cardVoice_btnViewnew.setTag(mesModel.getMsgdescription());
        holder.cardVoice_btnViewnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                String fetchURL = v.getTag().toString();
                // Uri.parse does not validate its input, so a description that is not a link still
                // builds an intent.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fetchURL));
                viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // If no app can handle the URI, startActivity throws ActivityNotFoundException;
                // the catch takes it and the tap does nothing.
                context.startActivity(viewIntent);
                } catch (Exception ex) {

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    public VideoCircularAdapter(List<MessageModel> ds,Activity context) {

        this.context=context;
        this.datesList = ds;

    }


}
