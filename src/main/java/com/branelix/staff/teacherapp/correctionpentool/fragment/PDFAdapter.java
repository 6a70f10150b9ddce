package com.branelix.staff.teacherapp.correctionpentool.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/** One PdfFragment per rendered page. The page count comes from the caller; pages must hold at least that many. */
public class PDFAdapter extends FragmentStatePagerAdapter {

    private final int count;
    private final ArrayList<PdfModel> pages;

    public PDFAdapter(FragmentManager fm, int count, ArrayList<PdfModel> pages) {
        super(fm);
        this.count = count;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return PdfFragment.addfrag(pages.get(position).getBitmap());
    }

    @Override
    public int getCount() {
        return count;
    }
}
