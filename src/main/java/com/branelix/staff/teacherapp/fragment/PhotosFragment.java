/*
 * Shows event photos in a single-column list, using rows cached in the local SQLite table
 * TableEventList and calling a web service only when that table is empty or the user taps refresh.
 * onCreateView opens the database and reads the school code from Registration_Details_New. It then
 * either binds the cached rows to PhotosAdapter or starts GetEventsDetails with that code.
 * GetEventsDetails posts the code, parses the JSON array reply, rewrites TableEventList and
 * rebuilds the shared modelvalue list before rebinding the adapter. The task uses the sql handle
 * and schoolcode that onCreateView sets.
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
import com.branelix.staff.teacherapp.adapter.PhotosAdapter;
import com.branelix.staff.teacherapp.model.PhotosModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotosFragment extends Fragment {
    Toolbar mTopToolbar;
    /**
     * School code taken from the first row of Registration_Details_New and posted to the web
     * service; it stays empty when that table has no rows or the read fails.
     */
    String schoolcode = "";
    /**
     * Holder reused by both loading paths: each row gets a new PhotosModel assigned here before it
     * is added to modelvalue.
     */
    PhotosModel eventsList;
    SQLiteDatabase sql;
    RecyclerView.Adapter madapter;
    RecyclerView recyclerView;
    /**
     * Backing list handed to PhotosAdapter; both the cache load and the network reply clear it
     * before refilling, so a reload replaces rather than appends.
     */
    ArrayList<PhotosModel> modelvalue = new ArrayList<PhotosModel>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_photos, container, false);
        // Needed for this fragment's onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mTopToolbar = (Toolbar) v.findViewById(R.id.my_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
        mTopToolbar.setNavigationIcon(R.drawable.quantum_ic_arrow_back_white_24);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Photo Events");
        mTopToolbar.setTitleTextColor(Color.WHITE);
        // Drawable.setTint exists only from API 21, hence the version check before tinting the
        // overflow icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Drawable drawable = mTopToolbar.getOverflowIcon();
            drawable.setTint(getResources().getColor(R.color.google_white));
        }
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero-animation overrides around finish and startActivity make the swap back to
                // MainActivity appear instant.
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                Intent intent = new Intent(getActivity(),MainActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
        });
        try
        {
            // Opens or creates the app-private database by name; the same sql handle is later used
            // by GetEventsDetails to rewrite TableEventList.
            sql = getActivity().openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        }
        catch (Exception ex)
        {

        }
        try
        {
            // Only the first row is read, so with several registrations the first one returned
            // wins.
            Cursor cursor = sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if (cursor.moveToFirst()){
                schoolcode = cursor.getString(0);
            }

            cursor.close();
        }
        catch (Exception ex)
        {

        }
        try
        {
            modelvalue.clear();
            // Column 0 is the image URL and column 1 the title, matching the setImg and setTitle
            // calls below.
            Cursor cursor = sql.rawQuery("SELECT Event_Image_URL,EventTitle FROM TableEventList", null);
            if (cursor.moveToFirst()){
                do {
                    eventsList = new PhotosModel();
                    eventsList.setImg(cursor.getString(0));
                    eventsList.setTitle(cursor.getString(1));
                    modelvalue.add(eventsList);
                }while (cursor.moveToNext());
            }

            cursor.close();
            // Cached rows come first: with, say, 4 cached rows the list shows those 4 with no
            // request, and only an empty table triggers a fetch for schoolcode.
            if (modelvalue.size()>0)
            {
                madapter = new PhotosAdapter(getActivity(), modelvalue);
                recyclerView.setAdapter(madapter);
                populateList();
            }
            else
            {
                new GetEventsDetails().execute(schoolcode);
            }
        }
        catch (Exception ex)
        {

        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragmentmenu, menu);
        // Tints the second menu item's icon white
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            // mutate gives this menu its own drawable state so the white filter does not change
            // the same icon where it is shared elsewhere.
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh fetches only when CheckForSDCard reports a connection; otherwise nothing happens
        // and no message is shown.
        if(item.getItemId() == R.id.actionRefresh) {
            try
            {
                CheckForSDCard cd = new CheckForSDCard();
                Boolean isConnected= cd.isConnectingToInternet(getContext());
                if(isConnected== true)
                {
                    new GetEventsDetails().execute(schoolcode);
                }
            }
            catch(Exception ex)
            {

            }
        }
        // Home replaces the host activity with MenuActivity, again with transition animations
        // suppressed.
        if(item.getItemId() == R.id.btnhome) {
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0);
            Intent intent = new Intent(getActivity(), MenuActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(0, 0);
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Configures the RecyclerView after an adapter is set: a grid with span count 1 lays items out
     * as a single column, setHasFixedSize tells it adapter changes won't resize the view, and up
     * to 20 off-screen item views are kept for reuse.
     */
    public void populateList(){
        GridLayoutManager mGridlayoutManager= new GridLayoutManager(getActivity(),1);
        recyclerView.setLayoutManager(mGridlayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Background fetch of the event list: takes the school code as its only parameter and returns
     * the raw response body, or the exception message if the request fails, which onPostExecute
     * then parses on the UI thread.
     */
    class GetEventsDetails extends AsyncTask<String, String, String>
    {
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Non-cancelable, so the user waits until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Showing Photos...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            BufferedReader reader = null;

            String response = "";
            try {
                // Defined URL  where to send data
                URL url = new URL("https://mobileapi.edu-portal.example/Apps/ParentApp.asmx/ParentAppEventsDetails?");

                // Send POST data request

                URLConnection conn = url.openConnection();
                // Enabling output turns the HTTP request into a POST whose body is the form field
                // written next.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write("SchoolCode=" + params[0] );
                // Flushing sends the body before getInputStream waits for the reply.
                wr.flush();

                // Get the server response
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line = null;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in sb
                    sb.append(line);
                }

                response = sb.toString();
            } catch (Exception e) {
                // The error text becomes the result; it then fails JSON parsing, or is null, and
                // either way the user sees the retry toast.
                response = e.getMessage();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (Exception e) {

                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try
            {
                pd.dismiss();
                if (result != null && result.length() > 0) {
                    try {
                        JSONArray jresult = new JSONArray(result);
                        modelvalue.clear();
                        // The table is emptied only after the reply parsed as a JSON array, so a
                        // reply that is not an array leaves the old cache intact.
                        sql.execSQL("delete from TableEventList");
                        for (int i = 0; i < jresult.length(); i++) {
                            JSONObject jsonObject = jresult.getJSONObject(i);
                            try {
                                String strchk = jsonObject.getString("Event_Title");
                                // Entries with titles of 0 or 1 characters are skipped: "A" is
                                // dropped, "AB" is stored and shown.
                                if (strchk.length() > 1) {
                                    try {
                                        String insertQuery = "insert into TableEventList(EventTitle,EventDescription,Event_Image_URL) values(?,?,?)";
                                        // Bound parameters keep quotes in titles or descriptions
                                        // from breaking the SQL; if the insert fails the entry is
                                        // still shown, just not cached.
                                        sql.execSQL(insertQuery, new Object[]{jsonObject.getString("Event_Title"), jsonObject.getString("Event_Description"), jsonObject.getString("Event_Image_URL")});
                                    } catch (Exception ex) {

                                    }
                                    eventsList = new PhotosModel();
                                    eventsList.setImg(jsonObject.getString("Event_Image_URL"));
                                    eventsList.setTitle(jsonObject.getString("Event_Title"));
                                    modelvalue.add(eventsList);
                                }
                            }
                            catch (Exception ex)
                            {
                                // A missing key in one object shows the toast and moves on to the
                                // next object rather than aborting the list.
                                Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                            }
                        }
                        // Same binding as the cache path; an empty result instead shows a dialog
                        // that only its Close button can dismiss.
                        if (modelvalue.size() > 0) {
                            madapter = new PhotosAdapter(getActivity(), modelvalue);
                            recyclerView.setAdapter(madapter);
                            populateList();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                            alert.setMessage("No Events Available.");
                            alert.setCancelable(false);
                            alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            alert.show();
                        }

                    } catch (Exception ex) {
                        pd.dismiss();
                        Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                    }
                } else {
                    pd.dismiss();
                    Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                pd.dismiss();
                Toast.makeText(getActivity(), "Please try again!!", Toast.LENGTH_LONG).show();
            }
        }
    }
}
