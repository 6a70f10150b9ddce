package com.branelix.staff.teacherapp.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.MessageModel;

import java.util.List;

/*Adapter class for message to text adapter service function for list and data display on phone message*/
    public class TextMessageAdapter extends RecyclerView.Adapter<TextMessageAdapter.MyViewHolder> {

        Context context;
        MediaPlayer player;
        private List<MessageModel> datesList;
/*Adapter service fucntion with data model for service adapter and map information */
        public TextMessageAdapter(List<MessageModel> datesList) {
            this.datesList = datesList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_text_message, parent, false);

            return new MyViewHolder(itemView);
        }
//map information to data model tp vire model data
        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final MessageModel model = datesList.get(position);

            holder.tvDate.setText(model.getMsgDate());
            holder.tvTitle.setText(model.getMsgTitle());
            // getMsgdescription must be non-null because equals is called on it below.
            holder.tvDescription.setText(model.getMsgdescription());

            if(model.getMsgdescription().equals("")){
                holder.tvDescription.setVisibility(View.VISIBLE);
            }
            else {
                // INVISIBLE still reserves the view's space, unlike the GONE used for tvStatus.
                holder.tvDescription.setVisibility(View.INVISIBLE);
            }

            // Only exactly "0" shows the "new" label. Unlike the circular list, any other value
            // hides it.
            if(model.getMsgReadStatus().equals("0")){
                holder.tvStatus.setVisibility(View.VISIBLE);
            }
            else {
                holder.tvStatus.setVisibility(View.GONE);
            }
            // tvMsg shows the same description text as tvDescription.
            holder.tvMsg.setText(model.getMsgdescription());


        }
// the view item model and data count
        @Override
        public int getItemCount() {
            return datesList.size();
        }
/*define the message adapter service for tv boject list id */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tvDate, tvTitle,tvStatus,tvDescription,tvMsg;

            public MyViewHolder(View view) {
                super(view);
                tvDate = (TextView) view.findViewById(R.id.cardVoice_tvDate);
                tvTitle = (TextView) view.findViewById(R.id.cardVoice_tvTitle);
                tvStatus = (TextView) view.findViewById(R.id.cardVoice_tvNew);
                tvDescription = (TextView)view.findViewById(R.id.tv_description_voice);
                tvMsg = (TextView)view.findViewById(R.id.cardVoice_tvMsg);
            }
        }
    }
