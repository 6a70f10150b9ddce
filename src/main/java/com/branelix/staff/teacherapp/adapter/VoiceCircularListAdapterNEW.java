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

public class VoiceCircularListAdapterNEW extends RecyclerView.Adapter<VoiceCircularListAdapterNEW.MyViewHolder>  {

    /**
     * The caller's list is used by reference; item count and binding read it by position.
     */
    private List<MessageModel> datesList;


    Activity context;



    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Button cardVoice_btnViewnew;
        public TextView tvDate, tvTitle, tvDescription;


        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.cardVoice_tvDate);
            tvTitle = view.findViewById(R.id.cardVoice_tvTitle);
            tvDescription = view.findViewById(R.id.tv_description_voice);
            cardVoice_btnViewnew = view.findViewById(R.id.cardVoice_btnViewnew);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_voice_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final MessageModel mesModel = datesList.get(position);
        holder.tvDate.setText(mesModel.getMsgDate());
        holder.tvTitle.setText(mesModel.getMsgTitle());
        holder.tvDescription.setText(mesModel.getMsgdescription());


        // The description is stored as the button tag so the click handler opens the URL of the
        // message this recycled row currently shows.
        holder.cardVoice_btnViewnew.setTag(mesModel.getMsgdescription());
        holder.cardVoice_btnViewnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {
                    String urlString = v.getTag().toString();


                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Setting the data and the type together makes the intent match only
                    // activities that accept audio for that URI. If none is installed,
                    // startActivity throws ActivityNotFoundException.
                    intent.setDataAndType(Uri.parse(urlString), "audio/*");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);


                } catch (Exception ex) {
                    // no audio player available, open the link generically
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    viewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(viewIntent);

                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return datesList.size();
    }

    /**
     * Unlike VideoCircularAdapter, this constructor takes the Activity first and the list second.
     */
    public VoiceCircularListAdapterNEW(Activity context,List<MessageModel> ds){

this.context=context;
        this.datesList=ds;

    }

}
