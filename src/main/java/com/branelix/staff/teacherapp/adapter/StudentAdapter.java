package com.branelix.staff.teacherapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.model.StaffModel;

import java.util.ArrayList;

//list adapter for display staffmodel db on the list and display on view on phone
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.ViewHolder> {

    private Activity mContext;
    private ArrayList<StaffModel> selectOptions;
    AlertDialog.Builder alertDialog;
/*Event Services for the class adapter and give information of data to list */
    public StudentAdapter(Activity context, ArrayList<StaffModel> selectOptions) {
        this.mContext = context;
        this.selectOptions = selectOptions;
        alertDialog = new AlertDialog.Builder(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // define the list item and inflater give information to view of list items
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_student, parent, false);

        return new ViewHolder(itemView);
    }
/* bind the information to the view from the staff model define the staff name and designation and staff code and staff mobile number*/
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // String concatenation turns a null field into the text "null" after the label.
        holder.tv_student_name.setText("Name : "+(selectOptions.get(position).getStaff_Name()));
//connect view text with staff model info and inflate name ph number designatin
        holder.tv_designation.setText("Designation : "+(selectOptions.get(position).getDesignation()));
        holder.tv_reg_no.setText("Staff Code : "+(selectOptions.get(position).getStaff_Code()));
        holder.tv_roll_no.setText("Mobile No : "+(selectOptions.get(position).getMobileNo()));
        holder.tv_class_name.setText("Class Name : "+(selectOptions.get(position).getClassName()));
        // Every row gets the same border and green tint. These are set on each bind, so recycled
        // rows stay uniform.
        holder.student_card.setBackgroundResource(R.drawable.cardview_border_present);
        holder.exchange.setColorFilter(ContextCompat.getColor(mContext,R.color.green));
    }

    @Override
    public int getItemCount() {
        // selectOptions must be non-null; its size is the row count.
        return selectOptions.size();
    }

    /*view hloder id to view data on list and tag  id to inflater on list for data view*/
    public class ViewHolder extends RecyclerView.ViewHolder {


        TextView tv_student_name,tv_designation,tv_roll_no,tv_reg_no,tv_class_name;
        ImageView exchange;
        CardView student_card;

/* connect the data to id  */
        public ViewHolder(View view) {
            super(view);
            tv_student_name=view.findViewById(R.id.tv_student_name);
            tv_designation=view.findViewById(R.id.tv_designation);
            tv_roll_no=view.findViewById(R.id.tv_roll_no);
            tv_reg_no=view.findViewById(R.id.tv_reg_no);
            tv_class_name=view.findViewById(R.id.tv_class_name);
            exchange=view.findViewById(R.id.exchange);
            student_card=view.findViewById(R.id.student_card);
        }
    }


}
