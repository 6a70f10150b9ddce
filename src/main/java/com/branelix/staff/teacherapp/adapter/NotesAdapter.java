package com.branelix.staff.teacherapp.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.branelix.staff.teacherapp.fragment.NotesFragment;
import com.branelix.staff.teacherapp.model.NotesModel;

import java.util.ArrayList;

//// page action for display notes fragment
public class NotesAdapter extends FragmentStatePagerAdapter {
        /**
         * The page count comes from the caller, not from the list size. The list needs at least
         * mNumOfTabs entries, or getItem throws IndexOutOfBoundsException.
         */
        int mNumOfTabs;
    ArrayList<NotesModel> notesModelArrayList=new ArrayList<>();
//set data on fragment
    public NotesAdapter(FragmentManager fm, int NumOfTabs,ArrayList<NotesModel> notesModelArrayList) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.notesModelArrayList = notesModelArrayList;
    }
//view fragment data model display
    @Override
    public Fragment getItem(int position) {
        // Each page gets the note content at its own index along with the total page count.
        return NotesFragment.addfrag(position,notesModelArrayList.get(position).getNotesContents(),mNumOfTabs);
    }
// number count data on view fragment
    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
