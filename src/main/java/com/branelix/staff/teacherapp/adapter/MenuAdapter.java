/*
 * Shows a list of menu entries, each with a label, an icon looked up by drawable name, and a
 * string tag. A click compares the entry's tag with a fixed set of keywords. On a match it
 * finishes the current activity and starts the matching feature screen with transition animations
 * suppressed. Tags with no matching keyword do nothing.
 */
package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.AttendanceActivity;
import com.branelix.staff.teacherapp.BookReservationActivity;
import com.branelix.staff.teacherapp.ChatMessangerActivity;
import com.branelix.staff.teacherapp.LeaveRequestActivity;
import com.branelix.staff.teacherapp.LessonPlanningActivity;
import com.branelix.staff.teacherapp.MarksActivity;
import com.branelix.staff.teacherapp.ProfileActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.SpecialClassAttendanceActivity;
import com.branelix.staff.teacherapp.StaffTimeTableNew;
import com.branelix.staff.teacherapp.classworkassessment.ShowAssessmentExamActivity;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.generalnotificationreceive.GeneralNotificationReceiveMenuActivity;
import com.branelix.staff.teacherapp.generalnotificationsend.GeneralNotificationSendMenuActivity;
import com.branelix.staff.teacherapp.model.MenuModel;
import com.branelix.staff.teacherapp.notesactivity.NotesSubjectList;
import com.branelix.staff.teacherapp.quiz.QuizSubjectList;
import com.branelix.staff.teacherapp.videolearning.VideoSubjectList;

import java.util.ArrayList;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    /**
     * Menu entries in display order; each supplies the label text, a drawable name and the routing
     * tag.
     */
    private ArrayList<MenuModel> selectOptions;
    AlertDialog.Builder alertDialog;
    /**
     * Activity that each click finishes and uses to start the next screen; it must be an Activity
     * because finish and overridePendingTransition are Activity methods.
     */
    private Activity mContext;

    public MenuAdapter(Activity mContext, ArrayList<MenuModel> optionsObjects) {
        this.mContext = mContext;
        this.selectOptions = optionsObjects;
        alertDialog = new AlertDialog.Builder(mContext);
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates without attaching because RecyclerView adds the row itself; parent supplies the
        // layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MenuAdapter.ViewHolder holder, final int position) {

        holder.tv_menu.setText(selectOptions.get(position).getText_menu());
        Context c = holder.img_menu.getContext();
        // Resolves the icon by name at runtime, so a model value naming a drawable file maps to
        // its R.drawable id; getIdentifier returns 0 when no drawable has that name.
        int id = c.getResources().getIdentifier(selectOptions.get(position).getImg(), "drawable", c.getPackageName());
        holder.img_menu.setImageResource(id);
        // The tag is stored on the row view so the click logic reads it from the clicked view
        // instead of capturing position.
        holder.itemView.setTag(selectOptions.get(position).getTag());

        // Each branch follows the same order: finish the menu activity, suppress the exit
        // animation, start the target, suppress the entry animation; finishing removes the menu
        // from the back stack, so Back from the target screen does not return here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Tags are compared with String.equals, so only a String tag with the exact
                // lowercase keyword matches; for example Profile with a capital P falls through
                // every branch and the click is ignored.
                if (view.getTag().equals("profile")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, ProfileActivity.class));
                    mContext.overridePendingTransition(0, 0);
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("quiz")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, QuizSubjectList.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("video")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, VideoSubjectList.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("notes")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, NotesSubjectList.class));
                    mContext.overridePendingTransition(0, 0);
                }else if (view.getTag().equals("attendance")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, AttendanceActivity.class));
                    mContext.overridePendingTransition(0, 0);
                }
                else if (view.getTag().equals("splattendance")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, SpecialClassAttendanceActivity.class));
                    mContext.overridePendingTransition(0, 0);
                }
                else if (view.getTag().equals("homework")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, NewHomeWorkRoom.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("assessment")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, ShowAssessmentExamActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("marks")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, MarksActivity.class));
                    mContext.overridePendingTransition(0, 0);
                }  else if (view.getTag().equals("online")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, StaffTimeTableNew.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("vsend")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, GeneralNotificationSendMenuActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("vreceive")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, GeneralNotificationReceiveMenuActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("chat")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, ChatMessangerActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("book")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, BookReservationActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("lesson")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, LessonPlanningActivity.class));
                    mContext.overridePendingTransition(0, 0);
                } else if (view.getTag().equals("leave")) {
                    mContext.finish();
                    mContext.overridePendingTransition(0, 0);
                    mContext.startActivity(new Intent(mContext, LeaveRequestActivity.class));
                    mContext.overridePendingTransition(0, 0);
                }

            }
        });
    }

    /**
     * The count follows the entry list, so a change to that list shows only after the adapter is
     * notified.
     */
    @Override
    public int getItemCount() {
        return selectOptions.size();
    }


    /**
     * Holds the label and icon views, found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_menu;
        ImageView img_menu;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_menu = (TextView) itemView.findViewById(R.id.tv_menu);
            img_menu = (ImageView) itemView.findViewById(R.id.img_menu);
        }
    }
}
