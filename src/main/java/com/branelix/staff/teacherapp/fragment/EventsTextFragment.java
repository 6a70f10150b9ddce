/*
 * Shows a list of text events that is cached in a local SQLite table, and fetches a fresh copy
 * from a web service only when the cache is empty or the user taps refresh. onCreateView opens the
 * database, reads the school code, loads the table rows into modelvalue, and either binds
 * EventsTextAdapter or starts GetEventsTextDetails. The task posts the school code in the
 * background and returns the raw response text. Its onPostExecute parses that text as a JSON
 * array, rewrites both the table and modelvalue, and then rebinds the list or shows a "No Events"
 * dialog. The fields sql, schoolcode, modelvalue and recyclerView are shared by the fragment and
 * the task, so the task depends on onCreateView having set them first.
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
import com.branelix.staff.teacherapp.adapter.EventsTextAdapter;
import com.branelix.staff.teacherapp.model.EventsTextModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventsTextFragment extends Fragment {

    Toolbar mTopToolbar;
    RecyclerView recyclerView;
    EventsTextModel eventsList;
    RecyclerView.Adapter madapter;

    /**
     * Stays empty when the registration table has no row or the query fails; that empty value is
     * still sent to the server.
     */
    String schoolcode = "";
    /**
     * The cache load and the network task both fill this list, and each clears it first so entries
     * are not appended twice.
     */
    ArrayList<EventsTextModel> modelvalue = new ArrayList<EventsTextModel>();
    /**
     * Opened in onCreateView and reused by GetEventsTextDetails to rewrite the cached events.
     */
    SQLiteDatabase sql;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.activity_events_text, container, false);
        setHasOptionsMenu(true);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mTopToolbar = (Toolbar) view.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
        mTopToolbar.setNavigationIcon(R.drawable.quantum_ic_arrow_back_white_24);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Text Events");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
        }
        // The back arrow finishes this activity and opens MainActivity with no transition
        // animation, while the home menu item opens MenuActivity.
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent nextScreen = new Intent(getActivity(), MainActivity.class);
                startActivity(nextScreen);
                getActivity().overridePendingTransition(0, 0);
            }
        });

        try {
            // Opens or creates the app-private database. If this fails, sql stays null, the two
            // try blocks below end in their catch blocks, and the list stays empty.
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        } catch (Exception exception) {
        }

        try {
            // Only the first row's code is used, even if the table holds more than one.
            Cursor get = sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if (get.moveToFirst()) {
                schoolcode = get.getString(0);
            }
            get.close();
        } catch (Exception exception) {
        }


        try {
            // Cleared so that recreating the view does not add the same rows to items left over
            // from an earlier load.
            modelvalue.clear();
            // The columns are read back by index, so positions 0, 1 and 2 must stay title,
            // description and date in this order.
            Cursor getData = sql.rawQuery("SELECT EventTitle,EventDescription,EventDate FROM TableEventTextMessage", null);
            if (getData.moveToFirst()) {
                do {
                    eventsList = new EventsTextModel();
                    eventsList.setEventTitle(getData.getString(0));
                    eventsList.setEventDescription(getData.getString(1));
                    eventsList.setEventDate(getData.getString(2));
                    modelvalue.add(eventsList);
                } while (getData.moveToNext());
            }
            getData.close();
            // Cached rows take priority: the network is contacted here only when the table is
            // empty, so newer events appear only after a refresh.
            if (modelvalue.size() > 0) {
                madapter = new EventsTextAdapter(getActivity(), modelvalue);
                recyclerView.setAdapter(madapter);
                // populateList supplies the layout manager; RecyclerView lays out no items until
                // it has one.
                populateList();
            } else {
                new GetEventsTextDetails().execute(schoolcode);
            }
        } catch (Exception exception) {
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu, menu);
        // Index 1 is the second item inflated from fragmentmenu. mutate() gives this drawable its
        // own state, so the white filter does not tint other users of the same icon.
        MenuItem menuItem = menu.getItem(1);
        Drawable drawable = menuItem.getIcon();

        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh fetches only when isConnectingToInternet returns true; when offline, nothing
        // happens and no message is shown.
        if (item.getItemId() == R.id.actionRefresh) {
            try {
                CheckForSDCard cd = new CheckForSDCard();
                Boolean isConnected = cd.isConnectingToInternet(getContext());
                if (isConnected == true) {
                    new GetEventsTextDetails().execute(schoolcode);
                }
            } catch (Exception exception) {
            }
        }
        if (item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0,0);
            Intent nextScreen = new Intent(getActivity(), MenuActivity.class);
            startActivity(nextScreen);
            getActivity().overridePendingTransition(0,0);
        }
        return super.onOptionsItemSelected(item);
    }

    public void populateList() {
        // A span count of 1 turns the grid into a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen item views bound, so scrolling back to them does not rebind
        // them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }


    /**
     * A non-static inner class, so it reads and writes the fragment's sql, modelvalue and
     * recyclerView directly.
     */
    class GetEventsTextDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity(),ProgressDialog.THEME_HOLO_LIGHT);
            // The dialog cannot be cancelled, so it stays until one of the pd.dismiss() calls in
            // onPostExecute runs.
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Showing Events...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            BufferedReader reader = null;
            try {
                URL url = new URL("https://mobileapi.schoolportal.example/SchoolApps/ParentApp.asmx/ParentAppEventTextMessage?");
                URLConnection con = url.openConnection();
                // Enabling output makes the connection send a request body; for HTTP this makes
                // the request a POST.
                con.setDoOutput(true);

                OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
                // A form-style body holding the school code exactly as stored, with no URL
                // encoding.
                String data = "SchoolCode=" + strings[0];
                writer.write(data);
                writer.flush();

                reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line);
                }

                // Lines are joined without separators, which leaves a JSON body intact.
                return sb.toString();

            } catch (Exception ex) {
                // On failure the exception message becomes the result. A null message takes the
                // retry-toast branch below, while a non-null one is passed to JSON parsing.
                return ex.getMessage();
            } finally {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && result.length() > 0) {
                    JSONArray jsonArray = new JSONArray(result);
                    // The old list and the cached table are cleared only after the response parses
                    // as a JSON array, so a response that is not an array leaves the cache
                    // untouched.
                    modelvalue.clear();
                    sql.execSQL("delete from TableEventTextMessage");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        try {
                            // Entries whose title has fewer than two characters are skipped; for
                            // example, "A" is dropped. A missing key throws, which shows a toast
                            // for that entry and lets the loop continue with the next one.
                            if (json.getString("EventTitle").length() > 1) {
                                try {
                                    // The values are bound as parameters. An insert failure is
                                    // ignored, but the entry is still added to the list, so what
                                    // is shown and what is cached can differ.
                                    sql.execSQL("insert into TableEventTextMessage(EventTitle,EventDescription,EventDate) values(?,?,?)",
                                            new Object[]{json.getString("EventTitle"), json.getString("EventDescription"), json.getString("EventDate")});
                                } catch (Exception exception) {
                                }
                                eventsList = new EventsTextModel();
                                eventsList.setEventTitle(json.getString("EventTitle"));
                                eventsList.setEventDescription(json.getString("EventDescription"));
                                eventsList.setEventDate(json.getString("EventDate"));
                                modelvalue.add(eventsList);
                            }
                        } catch (Exception exception) {
                            Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                        }
                    }
                    // An empty array, or one where every entry was skipped, leaves the table
                    // cleared and shows the dialog below instead of a list.
                    if (modelvalue.size() > 0) {
                        madapter = new EventsTextAdapter(getActivity(), modelvalue);
                        recyclerView.setAdapter(madapter);
                        populateList();
                    } else {
                        // The ProgressDialog theme constant is reused as the theme id for this
                        // alert dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
                        builder.setMessage("No Events Available.");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                    pd.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                    pd.dismiss();
                }
            } catch (Exception ex) {
                pd.dismiss();
                Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
