/*
 * Shows a vertical list of school events, each an image URL, description and title held in an
 * EventsModel and cached in TableEventList. onCreateView opens the app database and reads the
 * school code. It then either shows the cached rows through EventsAdapter or, when the table is
 * empty, starts GetEventsDetails. That task posts the school code to the events service, replaces
 * the table and modelvalue with the entries whose title is longer than one character, and attaches
 * a new adapter, or shows a "No Events Available." dialog when none qualify. The refresh item
 * reruns the task when online, and the back arrow and home item finish the host before opening
 * another screen.
 */
package com.branelix.staff.teacherapp.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branelix.staff.teacherapp.MainActivity;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.EventsAdapter;
import com.branelix.staff.teacherapp.model.EventsModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsFragment extends Fragment {
    SQLiteDatabase sql;
    Toolbar mTopToolbar;
    RecyclerView recyclerView;
    String schoolcode="";
  /**
   * The single list behind each EventsAdapter; it is cleared and refilled on every load, and a
   * fresh adapter is built over it each time.
   */
  ArrayList<EventsModel> modelvalue=new ArrayList<EventsModel>();
    /**
     * Reassigned for every row, so each item added to modelvalue is a separate instance.
     */
    EventsModel eventsList;
    RecyclerView.Adapter madapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View vw= inflater.inflate(R.layout.activity_events,container,false);
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView)vw. findViewById(R.id.recycler_view);
        mTopToolbar = (Toolbar) vw.findViewById(R.id.my_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mTopToolbar);
        mTopToolbar.setNavigationIcon(R.drawable.quantum_ic_arrow_back_white_24);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("List Of Events");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint exists only from API 21, so older devices keep the default overflow
        // icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


             // Back finishes the host and opens MainActivity with no transition animation.
             getActivity().finish();
                getActivity().overridePendingTransition(0,0);
                Intent in=new Intent(getActivity(),MainActivity.class);
                startActivity(in);
                getActivity().overridePendingTransition(0,0);



            }
        });

        try{
            // If opening fails, sql stays null and every later query throws into its empty catch,
            // leaving an empty screen.
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }catch(Exception e){}
        try{
            Cursor cur=sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if(cur.moveToFirst())
            {
                // Only the first registration row is read; with no rows the code stays "" and is
                // still sent on fetch.
                schoolcode=cur.getString(0);
            }
            cur.close();
        }catch(Exception e){}
        try{
            modelvalue.clear();
            // Column order is image, description, title, which is the order the setters below read
            // by index 0, 1 and 2.
            Cursor cursor=sql.rawQuery("SELECT Event_Image_URL,EventDescription,EventTitle FROM TableEventList", null);
            if(cursor.moveToFirst())
            {
                do
                {

                    eventsList = new EventsModel();
                    eventsList.setImg(cursor.getString(0));
                    eventsList.setText(cursor.getString(1));
                    eventsList.setTitle(cursor.getString(2));
                    modelvalue.add(eventsList);
                }while(cursor.moveToNext());
            }
            cursor.close();
            // Show cached events, otherwise fetch them from the server
            if(modelvalue.size()>0)
            {
                // populateList adds the layout manager, which the list needs before it can show
                // any rows.
                madapter=new EventsAdapter(getActivity(),modelvalue);
                recyclerView.setAdapter(madapter);
                populateList();
            }
            else
            {
                // Unlike refresh, this first fetch does not check connectivity; without a
                // connection the task returns an exception message, whose parse fails into the
                // retry toast.
                new GetEventsDetails().execute(schoolcode);
            }
        }catch(Exception e){}
        return  vw;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu,menu);
        // Index 1 is the second item of fragmentmenu; mutate() keeps the white filter from tinting
        // other uses of that icon resource.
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
        // Refresh replaces the shown list and TableEventList with the server reply.
        if(item.getItemId()==R.id.actionRefresh){
            try{
            // With no reported connection, refresh does nothing and shows no message.
            if(new CheckForSDCard().isConnectingToInternet(getContext()))
            {
                new GetEventsDetails().execute(schoolcode);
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
    public void populateList() {
        // A grid with a span of 1 places one item per row, so it behaves as a vertical list.
        final GridLayoutManager gridlm=new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(gridlm);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views, so scrolling back to them does not rebind.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

    }

    class GetEventsDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The non-cancelable dialog blocks input until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Showing Events...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            BufferedReader reader = null;
            try {
                String sendsch = "";
                URL url = new URL("https://api.schoolportal.example/Apps/ParentApp.asmx/ParentAppEventsDetails?");
                URLConnection conn = url.openConnection();
                // setDoOutput(true) turns the HTTP request into a POST whose form body
                // SchoolCode=<code> is written before the reply is read.
                conn.setDoOutput(true);
                OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
                sendsch = "SchoolCode=" + strings[0];
                writer.write(sendsch);
                writer.flush();

                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // Lines are concatenated without separators, which is harmless for JSON.
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();
                return result;
            } catch (Exception e) {
                // The exception message stands in for the reply; it does not parse as a JSON
                // array, so onPostExecute falls into its catch.
                result=e.getMessage();
            } finally {
                try {
                    // reader is null if the failure came before the reply was opened; that
                    // exception is swallowed.
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if(result==null && result.length()<=0)
                {
                    Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                } else
                {
                    // Old entries are cleared once the reply parses, so the list holds only this
                    // reply, and a reply that does not parse leaves the list as it was.
                    JSONArray jsonRootObject = new JSONArray(result);
                    // Cleared only after the reply has parsed as an array, so an unparsable reply
                    // keeps the shown events and the cached rows.
                    modelvalue.clear();
                    // The cache table is emptied so that it holds only this reply's events.
                    sql.execSQL("delete from TableEventList");
                    for (int i = 0; i < jsonRootObject.length(); i++) {
                        JSONObject jsonObject = jsonRootObject.getJSONObject(i);
                        try {
                            // The title must be longer than one character: "AB" passes, while "A"
                            // or "" is skipped. A missing key throws, shows the toast, and the
                            // loop moves to the next entry.
                            if(jsonObject.getString("Event_Title").length()>1) {
                                try {
                                    String title = jsonObject.getString("Event_Title");
                                    String text = jsonObject.getString("Event_Description");
                                    String img = jsonObject.getString("Event_Image_URL");
                                    String sqlqry = "insert into TableEventList(EventTitle,EventDescription,Event_Image_URL) values(?,?,?)";
                                    // Values are bound rather than joined into the SQL text. A
                                    // failed insert is ignored and the event is still added to the
                                    // list below.
                                    sql.execSQL(sqlqry, new Object[]{title, text, img});
                                } catch (Exception e) {
                                }
                                eventsList = new EventsModel();
                                eventsList.setImg(jsonObject.getString("Event_Image_URL"));
                                eventsList.setText(jsonObject.getString("Event_Description"));
                                eventsList.setTitle(jsonObject.getString("Event_Title"));
                                modelvalue.add(eventsList);
                            }
                            }
                            catch (Exception e){ Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();}

                        }
                        // A new adapter is made over the refilled list rather than notifying the
                        // old one, and populateList sets the layout again.
                        if(modelvalue.size()>0) {
                            madapter=     new EventsAdapter(getActivity(),modelvalue);
                            recyclerView.setAdapter(madapter);
                            populateList();
                        }
                        else
                        {
                            // When no entry qualified, the table and list are already empty, and
                            // this dialog tells the user so.
                            final AlertDialog.Builder alert=new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            alert.setMessage("No Events Available.");
                            alert.setCancelable(false);
                            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }
                        // The progress dialog is dismissed only after the list or the empty-result
                        // dialog is in place.
                        pd.dismiss();
                    }

                } catch(Exception e)
            {pd.dismiss();   Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();}
            }

        }
    }
