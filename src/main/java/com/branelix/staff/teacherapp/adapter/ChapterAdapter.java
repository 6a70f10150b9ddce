/*
 * Binds a list of chapter models to rows that show the category name. A tap on a row closes the
 * current activity and opens the video, notes or quiz screen chosen by menuflag. The chosen screen
 * receives the chapter plus the subject and class names given to the constructor, joined by tildes
 * into one string in the "categorydetails" extra.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.ChapterModel;
import com.branelix.staff.teacherapp.notesactivity.NotesActivity;
import com.branelix.staff.teacherapp.quiz.QuizActivity;
import com.branelix.staff.teacherapp.videolearning.VideoLearningActivity;

import java.util.ArrayList;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.MyViewHolder> {

    final Activity context;
    private final ArrayList<ChapterModel> datesList;
    String SubjectName, ClassName, menuflag;
    SQLiteDatabase sql;


    /**
     * Opening HiFiStaffDB is tried first; a failure is swallowed and leaves sql null.
     */
    public ChapterAdapter(Activity context, ArrayList<ChapterModel> detailsList, String menuflag, String SubjectName, String ClassName) {
        try{
            sql = context.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch (Exception e)
        {

        }
        this.context = context;
        this.datesList = detailsList;
        this.menuflag=menuflag;
        this.SubjectName=SubjectName;
        this.ClassName=ClassName;

    }



    /**
     * Static, so it holds only the two row views and reads no adapter state.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final RelativeLayout relativeLayout;

        public MyViewHolder(View view) {

            super(view);
            textView = (TextView) view.findViewById(R.id.tv_topic);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rltopic);

        }
    }

    @Override
    public ChapterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chapter, parent, false);

        return new ChapterAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChapterAdapter.MyViewHolder holder, int position) {
        ChapterModel model = datesList.get(position);
        holder.textView.setText(model.getCategory_Name());

        // menuflag must be non-null. Any value other than "Video", "Notes" or "Quiz" makes the tap
        // do nothing.
        holder.relativeLayout.setOnClickListener(view -> {
            if(menuflag.equals("Video")) {

                // Finishing first drops the chapter list from the back stack, and the zero
                // transitions suppress the close and open animations around the switch.
                context.finish();
                context.overridePendingTransition(0, 0);

                Intent intent = new Intent(context, VideoLearningActivity.class);

                // The extra reads id~name~subject~class. For example, chapter 12 named Algebra in
                // subject Maths, class VII gives "12~Algebra~Maths~VII".
                intent.putExtra("categorydetails", model.getCategory_Id() + "~" + model.getCategory_Name()+"~"+SubjectName+"~"+ClassName);
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);

            }
            else if(menuflag.equals("Notes")) {

                context.finish();
                context.overridePendingTransition(0, 0);

                Intent intent = new Intent(context, NotesActivity.class);
                intent.putExtra("categorydetails", model.getCategory_Id() + "~" + model.getCategory_Name()+"~"+SubjectName+"~"+ClassName);
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);

            }
            else if(menuflag.equals("Quiz")) {

                context.finish();
                context.overridePendingTransition(0, 0);

                Intent intent = new Intent(context, QuizActivity.class);
                intent.putExtra("categorydetails", model.getCategory_Id() + "~" + model.getCategory_Name()+"~"+SubjectName+"~"+ClassName);
                context.startActivity(intent);
                context.overridePendingTransition(0, 0);


            }
        });

    }


    @Override
    public int getItemCount() {
        // The row count follows the list passed in. The adapter keeps that list reference, so
        // changes made to it show after a notify call.
        return datesList.size();
    }




}
