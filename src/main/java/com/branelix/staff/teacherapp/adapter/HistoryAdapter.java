/*
 * Shows a list of sent-notification history rows, each with recipient, description, send time, a
 * type icon and, for non-message types, an underlined View link. Binding folds the aliases text,
 * message and msg into Message, picks the icon and link visibility from the type, and packs type,
 * recipient, description and time into a tilde-joined tag on the link. A click on the link splits
 * that tag back apart. Image entries open the multi-image history screen with the whole tag. Pdf,
 * audio, video and youtube entries look up a download URL in the local HiFiStaffDB table and hand
 * it to an outside viewer through ACTION_VIEW.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.generalnotificationsend.PopulateMultipleImageActivityForSendNotificationHistory;
import com.branelix.staff.teacherapp.model.HistoryModel;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    /**
     * Handle to the app's private HiFiStaffDB, opened once per adapter; it stays null if opening
     * throws, and then a non-image click fails inside the click's outer catch and does nothing.
     */
    SQLiteDatabase sql;
    /**
     * Backing rows, held as the caller's own list; position indexes into it and getItemCount
     * returns its size.
     */
    private ArrayList<HistoryModel> selectOptions;
    AlertDialog.Builder alertDialog;
    /**
     * Activity used to start every screen from a click and to call overridePendingTransition,
     * which is an Activity method rather than a Context one.
     */
    private Activity mContext;

    public HistoryAdapter(Activity mContext, ArrayList<HistoryModel> optionsObjects) {
        this.mContext = mContext;
        this.selectOptions = optionsObjects;
        alertDialog = new AlertDialog.Builder(mContext);
        // Any exception here is swallowed, leaving sql null; MODE_PRIVATE creates the database
        // file for this app only if it does not exist yet.
        try {
            sql = mContext.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception e){

        }
    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates without attaching (false) because RecyclerView attaches the row itself; parent
        // is still passed so the layout's own size params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final HistoryAdapter.ViewHolder holder, final int position) {
        holder.txtClassName.setText(selectOptions.get(position).getTo());
        holder.txtDescription.setText(selectOptions.get(position).getDescription());
        holder.txtCreatedDate.setText(selectOptions.get(position).getSend_date_time());

        String msgType = selectOptions.get(position).getMsg_type();

        // Folds the three message aliases into one spelling before the switch so a single case
        // handles them; for example msg becomes Message, and the tag then starts with Message
        // rather than msg.
        if (msgType.toLowerCase().equals("text") || msgType.toLowerCase().equals("message") || msgType.toLowerCase().equals("msg")) {
            msgType = "Message";
        }

        holder.txtView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Matches case-insensitively, so Image and image pick the same icon; message rows hide the
        // View link, while image, video, youtube, audio and pdf show it.
        switch (msgType.toLowerCase()) {
            case "image":
                holder.imgSource.setImageResource(R.drawable.ic_image);
                holder.txtView.setVisibility(View.VISIBLE);
                break;
            case "message":
                holder.imgSource.setImageResource(R.drawable.ic_msgng);
                holder.txtView.setVisibility(View.GONE);
                break;
            case "video":
                holder.imgSource.setImageResource(R.drawable.ic_video_black);
                holder.txtView.setVisibility(View.VISIBLE);
                break;
            case "youtube":
                holder.imgSource.setImageResource(R.drawable.ic_youtube);
                holder.txtView.setVisibility(View.VISIBLE);
                break;
            case "audio":
                holder.imgSource.setImageResource(R.drawable.ic_audio);
                holder.txtView.setVisibility(View.VISIBLE);
                break;
            case "pdf":
                holder.imgSource.setImageResource(R.drawable.ic_pdf);
                holder.txtView.setVisibility(View.VISIBLE);
                break;
        }
        // Tag format: type~to~description~date
        String tag = msgType + "~" + selectOptions.get(position).getTo() + "~" + selectOptions.get(position).getDescription() + "~" + selectOptions.get(position).getSend_date_time();
        // Example: type pdf, recipient 7B, description Notes and send time T give pdf~7B~Notes~T,
        // which onClick splits into indexes 0 to 3; the tag is rebuilt on each bind, so a recycled
        // view carries its current row.
        holder.txtView.setTag(tag);

        // The listener reads only the clicked view's tag, never position, so it stays tied to the
        // row the view currently shows.
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Any exception in the click path, such as fewer than four tag fields or a failed
                // query, is caught by the outer catch and the click has no effect.
                try{
                    String tag_values[] = view.getTag().toString().split("~");
                    String typ = tag_values[0];
                    String clss = tag_values[1];
                    String des = tag_values[2];
                    String dt = tag_values[3];

                    // Image entries skip the database and pass the full tag string as the
                    // postactivitydetails extra.
                    if (typ.toLowerCase().equals("image")) {

                        try {
                            // Zero transitions before and after startActivity suppress the switch
                            // animation.
                            mContext.overridePendingTransition(0, 0);
                            Intent intent = new Intent(mContext, PopulateMultipleImageActivityForSendNotificationHistory.class);
                            intent.putExtra("postactivitydetails", view.getTag().toString());
                            mContext.startActivity(intent);
                            mContext.overridePendingTransition(0, 0);
                        }catch (Exception e){
                            try {
                                Toast.makeText(mContext, "Invalid format", Toast.LENGTH_LONG).show();
                            }catch (Exception er){

                            }
                        }
                    } else {
                        String text_url = "";

                        // Finds the stored download URL by binding all four tag fields as
                        // parameters for MsgType, MsgDate, MsgTo and Description; if several rows
                        // match, the loop leaves the last one's URL, and if none match text_url
                        // stays empty.
                        Cursor c2 = sql.rawQuery("SELECT downloadurl FROM TableHistoryMasterNew where MsgType=? and MsgDate=? and MsgTo=? and Description=?", new String[]{typ, dt, clss, des});
                        if (c2.moveToFirst()) {
                            do {
                                text_url = c2.getString(0);
                            } while (c2.moveToNext());
                        }
                        c2.close();

                        // Each media branch first tries ACTION_VIEW with an explicit MIME type so
                        // a matching viewer handles it, then on failure retries with the bare URL,
                        // letting the system choose from the URI alone.
                        if (typ.toLowerCase().equals("pdf")) {
                            try {
                            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                            pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            pdfIntent.setDataAndType(Uri.parse(text_url), "application/pdf");
                            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.startActivity(pdfIntent);
                            } catch (Exception e) {
                                // Failures of the pdf fallback are swallowed here; the audio and
                                // video fallbacks have no inner catch, so their failures reach the
                                // outer catch.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text_url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mContext.startActivity(intent);
                                }catch (Exception error){

                                }
                            }

                        } else if (typ.toLowerCase().equals("audio")) {
                            try {
                                Intent audioIntent = new Intent(Intent.ACTION_VIEW);
                                audioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                audioIntent.setDataAndType(Uri.parse(text_url), "audio/*");
                                audioIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(audioIntent);
                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text_url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(intent);
                            }
                        } else if (typ.toLowerCase().equals("video")) {
                            try {
                                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                                videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                videoIntent.setDataAndType(Uri.parse(text_url), "video/*");
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(videoIntent);
                            } catch (Exception e) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text_url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(intent);
                            }
                        } else if (typ.toLowerCase().equals("youtube")) {
                            // YouTube links open by URL only, with no MIME type, and a failure
                            // shows the Invalid format toast.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(text_url));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(mContext, "Invalid format", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return selectOptions.size();
    }


    /**
     * Caches the row's views once per inflated layout so binding avoids repeated findViewById
     * lookups; txtView is the View link and imgSource the type icon.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtClassName, txtCreatedDate, txtView, txtDescription;
        ImageView imgSource;

        public ViewHolder(View itemView) {
            super(itemView);
            txtClassName = (TextView) itemView.findViewById(R.id.createClassName);
            txtCreatedDate = (TextView) itemView.findViewById(R.id.createDateTime);
            txtDescription = (TextView) itemView.findViewById(R.id.createDescription);
            txtView = (TextView) itemView.findViewById(R.id.btnView);
            imgSource = (ImageView) itemView.findViewById(R.id.btnNext);

        }
    }
}
