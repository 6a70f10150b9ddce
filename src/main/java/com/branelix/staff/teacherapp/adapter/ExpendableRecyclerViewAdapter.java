/*
 * Shows subjects as rows that expand to reveal a nested list of their chapter categories for
 * either the Notes or the Videos menu. Each bind sets the row's title and open state from the
 * subject's model, wires the arrow and the header to toggle it, then queries Subject_Master
 * through the shared database handle and gives the nested RecyclerView a new ChapterAdapter over
 * the result. The open state lives in each model, so rows recycled while scrolling come back as
 * they were left.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.ChapterModel;
import com.branelix.staff.teacherapp.model.QuestionnaireSubjectListModal;
import com.branelix.staff.teacherapp.util.Animations;

import java.util.ArrayList;
import java.util.List;

public class ExpendableRecyclerViewAdapter extends RecyclerView.Adapter<ExpendableRecyclerViewAdapter.MyViewHolder> {

    /**
     * Overwritten on every bind, so this and mAdapter only hold the last bound subject's chapters
     * and adapter; each holder keeps its own adapter through setAdapter.
     */
    ArrayList<ChapterModel> chapterModal;
    /**
     * Any value other than Notes selects the VideosFlag column in the query.
     */
    String menu;
    SQLiteDatabase sql;
    List<QuestionnaireSubjectListModal> subjectList;
    Activity context;
    RecyclerView.Adapter mAdapter;

    public ExpendableRecyclerViewAdapter(Activity con, List<QuestionnaireSubjectListModal> subjectList, String menu) {
        try {
            // A failure to open the database is swallowed, leaving sql null; the query in each
            // bind then throws into its catch.
            sql = con.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception e) {
        }
        this.context = con;
        this.subjectList = subjectList;
        this.menu = menu;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subject, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        final QuestionnaireSubjectListModal dataModel = subjectList.get(i);
        holder.textView.setText(dataModel.getSubject_name());
        // The panel and the arrow show this subject's flag, not the state a recycled holder kept.
        holder.layoutExpand.setVisibility(dataModel.isExpanded() ? View.VISIBLE : View.GONE);
        holder.imageExpand.setRotation(dataModel.isExpanded() ? 180 : 0);

        holder.imageExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean expanded = dataModel.isExpanded();
                // The arrow passes itself as the view to rotate, while the header below passes the
                // same arrow, so both turn it.
                expanded = toggleLayout(!expanded, view, holder.layoutExpand);
                dataModel.setExpanded(expanded);
            }
        });
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean expanded = dataModel.isExpanded();
                expanded = toggleLayout(!expanded, holder.imageExpand, holder.layoutExpand);
                dataModel.setExpanded(expanded);

            }
        });
        // If the query or anything after it throws, the catch leaves the holder with whatever
        // nested adapter it had from its previous bind.
        try {
            // A new list per bind, so each holder's ChapterAdapter gets its own list rather than
            // sharing one with other rows.
            chapterModal = new ArrayList<>();
            // The GROUP BY returns each category once, limited to this subject's categories flagged
            // for the menu (NotesFlag=1 under Notes, else VideosFlag=1). No match leaves an empty chapter list.
            Cursor c = sql.rawQuery("SELECT Category_Id,Category_Name FROM Subject_Master where " + (menu.equals("Notes") ? "NotesFlag" : "VideosFlag") + "=1 and Subject_Id=" + dataModel.getSubject_id() + " group by Category_Id,Category_Name", null);
            if (c.moveToFirst()) {
                do {
                    ChapterModel ls = new ChapterModel();
                    // Category_Id is read as an int and stored as its decimal string.
                    ls.setCategory_Id(String.valueOf(c.getInt(0)));
                    ls.setCategory_Name(c.getString(1));
                    chapterModal.add(ls);
                } while (c.moveToNext());
            }
            c.close();

            mAdapter = new ChapterAdapter(context, chapterModal, menu, dataModel.getSubject_name(), "");
            holder.recyclerView.setAdapter(mAdapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            holder.recyclerView.setLayoutManager(layoutManager);
            holder.recyclerView.setHasFixedSize(true);

            holder.recyclerView.setItemViewCacheSize(20);
            holder.recyclerView.setDrawingCacheEnabled(true);
            holder.recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return subjectList.size();
    }

    /**
     * Calls Animations.toggleArrow on the view and expand or collapse on the panel by the
     * requested state, then returns that state unchanged so the caller can store it in the model.
     */
    private boolean toggleLayout(boolean isExpanded, View v, LinearLayout layoutExpand) {
        Animations.toggleArrow(v, isExpanded);
        if (isExpanded) {
            Animations.expand(layoutExpand);
        } else {
            Animations.collapse(layoutExpand);
        }
        return isExpanded;
    }

    /**
     * Static, so holders keep no link to the adapter; each looks up its five views once.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final RecyclerView recyclerView;
        public final LinearLayout layoutExpand;
        public final RelativeLayout relativeLayout;
        public final ImageView imageExpand;

        public MyViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_topic);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rltopic);
            imageExpand = (ImageView) itemView.findViewById(R.id.imageExpand);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_chapter);
            layoutExpand = (LinearLayout) itemView.findViewById(R.id.layoutExpand);

        }
    }

}
