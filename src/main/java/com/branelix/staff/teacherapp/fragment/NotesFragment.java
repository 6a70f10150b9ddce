/*
 * Shows one page of note content: addfrag packs the page index, page count and note markup into
 * the arguments, and onCreateView reads them back to show an "n/total" counter and render the
 * content in a WebView.
 */
package com.branelix.staff.teacherapp.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.branelix.staff.teacherapp.R;

public class NotesFragment extends Fragment {
    TextView pageNo;
    int position;
    int totalPageNo;
    View view;
    WebView Web_Notes_Contents;
    /**
     * Static, so every NotesFragment instance shares it, and each onCreateView overwrites the
     * value left by the last one.
     */
    static String afterDecode = "";
    String noteContent = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_notes, container, false);
        position = getArguments().getInt("position", 0);
        totalPageNo = getArguments().getInt("totalPageNo", 0);
        noteContent = getArguments().getString("noteContent");
        Web_Notes_Contents = (WebView) view.findViewById(R.id.Web_Notes_Contents);
        pageNo = (TextView)view.findViewById(R.id.pageNo);
        // position is zero-based, so index 0 of 5 pages shows "1/5".
        pageNo.setText((position+1)+"/"+totalPageNo);

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
        // fromHtml(...).toString() decodes entities and drops tags, and the result is then loaded
        // as HTML; for example, "&lt;b&gt;hi&lt;/b&gt;" becomes "<b>hi</b>" and renders in bold.
        afterDecode = Html.fromHtml(noteContent, Html.FROM_HTML_MODE_COMPACT).toString();}
        else{
            afterDecode=Html.fromHtml(noteContent).toString();
        }
        Web_Notes_Contents.loadDataWithBaseURL(null, afterDecode, "text/html", "UTF-8", null);
        return view;
    }

    /**
     * Builds a fragment with its arguments set, which onCreateView needs because it reads them
     * without a null check.
     */
    public static NotesFragment addfrag(int position, String noteContent, int totalPageNo) {
        NotesFragment frag = new NotesFragment();
        Bundle arg = new Bundle();
        arg.putInt("position", position);
        arg.putInt("totalPageNo", totalPageNo);
        arg.putString("noteContent", noteContent);
        frag.setArguments(arg);
        return frag;
    }
}
