/*
 * Shows a horizontal list of event videos, each stored as a YouTube id, and opens the tapped one
 * in an outside viewer. onCreateView opens the app's SQLite database and reads the school code.
 * loadVideoList then fills youtubeVideoArrayList from TableYoutubeVideo or starts Getyoutubelinks,
 * and only after that are the RecyclerView and its adapter built over that same list.
 * Getyoutubelinks posts the school code to the events service, replaces the table rows and the
 * list contents with the returned Event_URL values, and tells the adapter to redraw. The refresh
 * menu item reruns that task, while the back arrow and the home item finish the host activity and
 * start another screen.
 */
package com.branelix.staff.teacherapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.RecyclerViewOnClickListener;
import com.branelix.staff.teacherapp.adapter.YoutubeVideoAdapter;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventVideoFragment extends Fragment {
    SQLiteDatabase sql;
    Toolbar mTopToolbar;
    String schoolcode="";
    /**
     * Backing list handed to YoutubeVideoAdapter and indexed by the click handler; it is cleared
     * and refilled in place, never reassigned, so both keep seeing the current ids.
     */
    private ArrayList<String> youtubeVideoArrayList = new ArrayList<>();
    /**
     * Staging for ids: ArvideoIDArray collects them one at a time, and videoIDArray is its array
     * form, used to bulk-add into youtubeVideoArrayList.
     */
    String[] videoIDArray=null;
    ArrayList<String> ArvideoIDArray =new ArrayList<>();
    private RecyclerView recyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_eventvideo,container,false);
        setHasOptionsMenu(true);
        mTopToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mTopToolbar);
        mTopToolbar.setNavigationIcon(R.drawable.quantum_ic_arrow_back_white_24);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Video Events");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint exists only from API 21, so older devices keep the default overflow
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


             // The back arrow finishes the host and opens NewHomeWorkRoom, with 0,0 transitions so
             // neither change animates, instead of returning to the previous back stack entry.
             getActivity().finish();
                getActivity().overridePendingTransition(0,0);
                Intent in=new Intent(getActivity(),NewHomeWorkRoom.class);
                startActivity(in);
                getActivity().overridePendingTransition(0,0);



            }
        });
        try{
            // If opening fails, sql stays null, so each later query throws into an empty catch,
            // leaving schoolcode empty and the list empty.
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch(Exception e){}
        try{
            // Only the first row's code is used; with no rows schoolcode stays "" and is still
            // sent to the server.
            Cursor cur=sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if(cur.moveToFirst())
            {
                schoolcode=cur.getString(0);
            }
            cur.close();
        }catch(Exception e){}
        try{
            // Order matters: the list is loaded before the adapter is made from it. A fetch
            // started here delivers onPostExecute on the main thread only after onCreateView
            // returns, and by then populateRecyclerView has set the adapter that onPostExecute
            // reaches through recyclerView.getAdapter().
            loadVideoList();
            setUpRecyclerView(view);
            populateRecyclerView();

        }catch(Exception e){}

        return view;
    }
    private void setUpRecyclerView(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Horizontal and not reversed, so videos scroll sideways from the first id.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(layoutManager);
    }
    private void populateRecyclerView() {

        final YoutubeVideoAdapter adapter = new YoutubeVideoAdapter(getActivity(), youtubeVideoArrayList);
        recyclerView.setAdapter(adapter);

        // Taps are detected by a touch listener on the RecyclerView, and position indexes
        // youtubeVideoArrayList directly, so that list must match what the adapter shows.
        recyclerView.addOnItemTouchListener(
                new RecyclerViewOnClickListener(getActivity(), new RecyclerViewOnClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        adapter.setSelectedPosition(position);
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(Uri.parse("https://www.youtube.com/watch?v="+youtubeVideoArrayList.get(position)),"video/*");
                            // setFlags replaces the whole flag set, so after this call only
                            // FLAG_ACTIVITY_CLEAR_TOP remains on the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }catch (Exception e)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v="+youtubeVideoArrayList.get(position)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }
                })
        );

    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu,menu);
        // Index 1 is the second item of fragmentmenu; mutate() gives its icon its own drawable
        // state, so the white filter does not tint other uses of that icon resource.
        MenuItem menuItem=menu.getItem(1);
        Drawable drawable=menuItem.getIcon();
        if(drawable!=null){
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.actionRefresh){
            try{
                // Refresh starts only when a connection is reported; otherwise nothing happens and
                // no message is shown.
                if(new CheckForSDCard().isConnectingToInternet(getContext()))
                {
                    new Getyoutubelinks().execute(schoolcode);
                }}catch (Exception e){}
        }
        if(item.getItemId()==R.id.btnhome){
            // Home finishes the host and opens MenuActivity without transition animations.
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
            Intent in=new Intent(getActivity(),MenuActivity.class);
            startActivity(in);
            getActivity().overridePendingTransition(0,0);
        }
        return super.onOptionsItemSelected(item);
    }
    // Loads cached video ids from the local table, or fetches them from the server when the cache is too small.
    private void loadVideoList() {
        // All three holders are reset first, so repeated calls do not append duplicates.
        ArvideoIDArray.clear();
        videoIDArray= new String[]{};
        youtubeVideoArrayList.clear();
        try {
            Cursor current = sql.rawQuery("SELECT YoutubeId FROM TableYoutubeVideo", null);
            if (current.moveToFirst()) {
                do {
                    ArvideoIDArray.add(current.getString(0));
                } while (current.moveToNext());
            }
            current.close();
            // At least two cached ids are needed. With exactly one row, size 1 fails this test,
            // the server is asked instead, and the list stays empty until the reply arrives.
            if(ArvideoIDArray.size()>1)
            {

                videoIDArray=ArvideoIDArray.toArray(new String[ArvideoIDArray.size()]);
                Collections.addAll(youtubeVideoArrayList, videoIDArray);

            }
            else
            {if(new CheckForSDCard().isConnectingToInternet(getContext()))
            {
                // The fetch runs on a background thread; this method returns at once with the list
                // still empty.
                new Getyoutubelinks().execute(schoolcode);
            }}
        } catch (Exception e) { }


    }


    /**
     * Background fetch of video ids whose result is applied on the main thread to the table, the
     * shared list and the adapter.
     */
    class Getyoutubelinks extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks the screen until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Collecting Videos ...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            BufferedReader reader = null;
            try {
                String str = "";
                URL url = new URL("https://api.schoolportal.example/Apps/ParentApp.asmx/ParentAppYoutubeEvents?");
                URLConnection URLConnect = url.openConnection();
                // setDoOutput(true) makes the HTTP connection send a POST; the form body
                // SchoolCode=<code> is written and flushed before getInputStream sends it and
                // reads the reply.
                URLConnect.setDoOutput(true);
                OutputStreamWriter OutStream = new OutputStreamWriter(URLConnect.getOutputStream());
                str = "SchoolCode=" + strings[0];
                OutStream.write(str);
                OutStream.flush();
                reader = new BufferedReader(new InputStreamReader(URLConnect.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Lines are joined without separators, which is harmless for JSON because newlines
                // there are only whitespace.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                return result;
            } catch (Exception e) {
                // On failure the exception message becomes the result; that text is not a JSON
                // array, so the parse in onPostExecute fails into the retry toast, and a null
                // message takes the null branch.
                result=e.getMessage();
            } finally {
                try {
                    // reader is still null when the failure came before the reply was opened; the
                    // resulting exception is swallowed here.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {pd.dismiss();
                if (result != null) {
                    if (result.length() > 0) {
                        // Parsing happens before anything is cleared, so a reply that is not a
                        // JSON array throws while the old data is still intact.
                        JSONArray jsonRootObject = new JSONArray(result);
                        // Previous ids are cleared once the reply parses, so a reply that fails to
                        // parse leaves the list and the adapter as they were.
                        ArvideoIDArray.clear();
                        videoIDArray= new String[]{};
                        youtubeVideoArrayList.clear();
                        // The cache table is emptied so that it mirrors only this reply.
                        sql.execSQL("delete from TableYoutubeVideo");
                        for (int i = 0; i < jsonRootObject.length(); i++) {
                            JSONObject jsonObject = jsonRootObject.getJSONObject(i);
                            try {
                                // Entries with an empty Event_URL are skipped. A missing key
                                // throws, which is caught below with a toast, and the loop
                                // continues with the next entry.
                                if(jsonObject.getString("Event_URL").length()>0)
                                {
                                    try {
                                        String videoid = jsonObject.getString("Event_URL");
                                        String insertQuery = "insert into TableYoutubeVideo(YoutubeId) values(?)";

                                        // The bound argument keeps the id out of the SQL text. If
                                        // the insert fails, the id is still added to the list
                                        // below, so the screen can show ids the cache lacks.
                                        sql.execSQL(insertQuery, new Object[]{videoid});

                                    } catch (Exception e) {}
                                    ArvideoIDArray.add(jsonObject.getString("Event_URL"));
                                }
                            }
                            catch (Exception e){ Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();}

                        }
                        videoIDArray=ArvideoIDArray.toArray(new String[ArvideoIDArray.size()]);
                        Collections.addAll(youtubeVideoArrayList, videoIDArray);
                        // The adapter was given youtubeVideoArrayList, which was refilled in place
                        // above, so a redraw is enough and no new adapter is needed.
                        recyclerView.getAdapter().notifyDataSetChanged();

                    } else {
                        Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception e){pd.dismiss();Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();}

        }
    }

}
