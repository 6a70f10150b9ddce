/*
 * Shows one card per class-subject pair. A tap on the card or on its next button opens a screen
 * chosen by menuflag and passes the row's identifiers as one tilde-joined string under the extra
 * "classValue". onBindViewHolder writes that string into the tags of both views, and the click
 * listeners read it back from the clicked view, so both views open the same screen with the same
 * data. The list and the hosting activity come from the caller and are held for the adapter's
 * lifetime.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.classworkhomework.ShowClassworkActivity;
import com.branelix.staff.teacherapp.model.ClassSubjectModel;
import com.branelix.staff.teacherapp.notesactivity.NotesSubjectList;
import com.branelix.staff.teacherapp.quiz.QuizActivity;
import com.branelix.staff.teacherapp.videolearning.VideoSubjectList;

import java.util.ArrayList;

//list item for subject list  under class name
public class NewClassActivityAdapter extends RecyclerView.Adapter<NewClassActivityAdapter.MyViewHolder> {
   /**
    * Held as an Activity rather than a plain Context because the click handlers call
    * overridePendingTransition, which only an Activity has, and start the next screen from it.
    */
   Activity context;
    /**
     * Kept by reference as passed in. Row count and contents follow this list, so changes to it
     * appear only after the usual RecyclerView notify calls.
     */
    private ArrayList<ClassSubjectModel> datesList;//data list
    /**
     * Chooses the target screen on click: "Video", "Notes" or "Quiz", matched exactly and
     * case-sensitively, and any other value opens the classwork screen. It must not be null,
     * because equals is called on it in every click.
     */
    private String menuflag;

    public NewClassActivityAdapter(ArrayList<ClassSubjectModel> datesList,Activity context, String menuflag) {
        this.context=context;
        this.datesList = datesList;
        this.menuflag=menuflag;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_for_class_activity_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // RecyclerView passes a position from 0 to getItemCount() - 1, so get stays in range while
        // the list is unchanged between notify calls.
        final ClassSubjectModel model = datesList.get(position);
       //setting information to the list item
        holder.tvclassName.setText(model.getClass_name()+" - "+model.getSection());
        holder.tvsubjectName.setText(model.getSubject_name());
        // Joins six fields with "~" in a fixed order: section id, subject id, subject name,
        // section, class name, class id. For example, section id 12, subject id 5, "Maths", "A",
        // "Grade 7" and class id 3 give "12~5~Maths~A~Grade 7~3". The receiving screens get this
        // string whole, so the order must match the button tag below.
        holder.classActivity.setTag(model.getSection_id()+"~"+model.getSubject_id()+"~"+model.getSubject_name()+"~"+model.getSection()+"~"+model.getClass_name()+"~"+model.getClass_id());
        // Builds the same string as the card tag, so a tap on the button and a tap on the card
        // pass identical data.
        holder.btnNext.setTag(model.getSection_id()+"~"+model.getSubject_id()+"~"+model.getSubject_name()+"~"+model.getSection()+"~"+model.getClass_name()+"~"+model.getClass_id());

  /*onclick the list item button*/
        holder.btnNext.setOnClickListener(v -> {
                // Reads menuflag at click time, not at bind time. The four branches differ only in
                // the target activity class.
                if (menuflag.equals("Video")){

                    try {
                        // Takes the string from the clicked view's tag rather than from model, so
                        // the value is the one written at this row's latest bind.
                        String idForPass= v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, VideoSubjectList.class);
                        intent.putExtra("classValue",idForPass);
                        context.startActivity(intent);
                        // Passing zero for both animation ids right after startActivity turns off
                        // the transition between this screen and the opened one.
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }


                }else if (menuflag.equals("Notes")){
                    try {
                        String idForPass= v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, NotesSubjectList.class);
                        intent.putExtra("classValue",idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);

                    }catch (Exception e)
                    {

                    }

                }else if (menuflag.equals("Quiz")){

                    try {
                        String idForPass = v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, QuizActivity.class);
                        intent.putExtra("classValue", idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }

                }else {

                    try {
                        String idForPass = v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, ShowClassworkActivity.class);
                        intent.putExtra("classValue", idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }

                }


                });
/* list item click opens the same screen as the button*/

        holder.classActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same dispatch as the button listener. A change to a target screen or to
                // the extra must be made in both listeners to keep card and button consistent.
                if (menuflag.equals("Video")){

                    try {
                        String idForPass= v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, VideoSubjectList.class);
                        intent.putExtra("classValue",idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }


                }else if (menuflag.equals("Notes")){
                    try {
                        String idForPass= v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, NotesSubjectList.class);
                        intent.putExtra("classValue",idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }

                }else if (menuflag.equals("Quiz")){

                    try {
                        String idForPass = v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, QuizActivity.class);
                        intent.putExtra("classValue", idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }

                }else {

                    try {
                        String idForPass = v.getTag().toString();
                        context.overridePendingTransition(0,0);
                        Intent intent = new Intent(context, ShowClassworkActivity.class);
                        intent.putExtra("classValue", idForPass);
                        context.startActivity(intent);
                        context.overridePendingTransition(0, 0);
                    }catch (Exception e)
                    {

                    }

                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // The row count is the list's current size, so an empty list shows no cards.
        return datesList.size();
    }

    /**
     * Holds the four views found once per inflated row, so binding a recycled row does not search
     * the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

//the views of the list item

        public TextView tvclassName,tvsubjectName;
        public ImageButton btnNext;
        public CardView classActivity;

/*connecting the views of the list item by id */

        public MyViewHolder(View view) {
            super(view);
            // These ids must exist in list_item_for_class_activity_layout. A missing id leaves the
            // field null, and setting text or tags on it during binding then throws.
            tvclassName = (TextView) view.findViewById(R.id.className);
            btnNext =(ImageButton)view.findViewById(R.id.btnNext);
            tvsubjectName=(TextView)view.findViewById(R.id.subjectName);
            classActivity=(CardView)view.findViewById(R.id.classActivity);


        }
    }
}
