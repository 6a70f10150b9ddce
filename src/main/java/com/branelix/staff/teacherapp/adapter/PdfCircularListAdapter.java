/*
 * Lists circular messages as cards with a date, a title and a "new" label, and opens each
 * message's content as a document when its view button is pressed. onBindViewHolder fills the row
 * and attaches a click listener that captures that row's model. The listener first asks for an app
 * that opens the URL as "application/pdf". If starting that throws, it retries with a plain view
 * intent that carries only the URL.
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

//pdf list view adapter with list
public class PdfCircularListAdapter extends RecyclerView.Adapter<PdfCircularListAdapter.MyViewHolder> {
/**
 * Used to start the viewer activity from the click handler.
 */
Activity context;
    private List<MessageModel> datesList;
/*  pdf define action object for list data and set data on the list item*/
    public PdfCircularListAdapter(Activity context, List<MessageModel> datesList) {
        this.context=context;
        this.datesList = datesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_pdf, parent, false);

        return new MyViewHolder(itemView);
    }
/*set data on the to list and set data */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final MessageModel circular = datesList.get(position);
        holder.tvDate.setText(circular.getMsgDate());
        holder.tvTitle.setText(circular.getMsgTitle());

        // Only the exact string "1" hides the new label; "0", an empty string or any other value
        // shows it. Both branches set visibility because a recycled row may still hold the
        // previous row's state. getMsgReadStatus must not return null here.
        if(circular.getMsgReadStatus().equals("1")){
            holder.tvStatus.setVisibility(View.GONE);
        }
        else {
            holder.tvStatus.setVisibility(View.VISIBLE);
        }

        holder.btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//open the file url as pdf, or with any viewer if that fails
                String url =circular.getMsgContent();

                try{
                    // Naming the PDF MIME type limits the match to apps that declare they open
                    // PDFs. With none installed, startActivity throws ActivityNotFoundException
                    // and control moves to the catch.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse(url), "application/pdf");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }

                catch (Exception e) {
                    // Without a type, the system picks a handler from the URI alone, for example a
                    // browser for an http link.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }



            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return datesList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

/* pdf list item ui*/
        public TextView tvDate, tvTitle,tvStatus;
        public Button btnView;

//pdf connect the id on list to give action
        public MyViewHolder(View view) {
            super(view);
            tvDate = (TextView) view.findViewById(R.id.cardPDF_tvDate);
            tvTitle = (TextView) view.findViewById(R.id.cardPDF_tvTitle);
            tvStatus = (TextView) view.findViewById(R.id.cardPDF_tvNew);
            btnView = (Button)view.findViewById(R.id.cardPDF_btnView);
        }
    }
}
