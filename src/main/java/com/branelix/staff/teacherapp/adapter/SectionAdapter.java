package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.SectionModel;

import java.util.ArrayList;

/*Adapter for selecting sections from a checkable list*/
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private Activity mContext;
    /**
     * The list is static, so it is shared by every instance. Each new adapter replaces it, and
     * code reading SectionAdapter.selectSecOptions sees the latest list together with the selected
     * flags toggled here.
     */
    public static ArrayList<SectionModel> selectSecOptions;
    AlertDialog.Builder alertDialog;

    public SectionAdapter(Activity context, ArrayList<SectionModel> selectOptions) {
        this.mContext = context;
        this.selectSecOptions = selectOptions;
        alertDialog = new AlertDialog.Builder(mContext);
    }

//STRUCTURE CONNECT THE VIEW TO THE XML FILE
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_smssend, parent, false);

        return new ViewHolder(itemView);
    }

    //show the section name and toggle its selection on click
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        holder.tv_menu.setText(selectSecOptions.get(position).getSecName());

        if (holder.tv_menu != null) {

            // Every bind shows the model's selected flag, so a recycled row keeps its tick.
            holder.tv_menu.setChecked(selectSecOptions.get(position).getSelected());
            holder.tv_menu.setCheckMarkDrawable(holder.tv_menu.isChecked() ?
                    android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);

            // The position is stored as the tag so the click handler can find the list index of
            // the row as last bound.
            holder.tv_menu.setTag(position);
            holder.tv_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    /*toggle the check mark of the clicked item */
                    holder.tv_menu.setChecked(!holder.tv_menu.isChecked());
                    holder.tv_menu.setCheckMarkDrawable(holder.tv_menu.isChecked() ?
                            android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);

                    // The tag is an Integer set at bind time. It indexes selectSecOptions, so the
                    // list must not shrink between bind and click.
                    final Integer tag = (Integer) holder.tv_menu.getTag();

                    /*toggle the selected flag of the section in the list*/
                    if (selectSecOptions.get(tag).getSelected()) {
                        selectSecOptions.get(tag).setSelected(false);

                    } else {
                        selectSecOptions.get(tag).setSelected(true);

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return selectSecOptions.size();
    }

    //CREATE THE LIST ITEM ID IN THE CODE WITH TAG TO CALL THE EVENT
    public class ViewHolder extends RecyclerView.ViewHolder {

        CheckedTextView tv_menu;

        public ViewHolder(View view) {
            super(view);
            tv_menu = (CheckedTextView) view.findViewById(R.id.tv_main);
        }
    }


}
