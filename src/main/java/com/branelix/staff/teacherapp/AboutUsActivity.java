/*
 * Shows the school's profile (name, logo, main-page image, contacts and address) on a full-screen
 * page with a toolbar. onCreate reads the school code and the cached profile from the
 * Registration_Details_New table of the local HiFiStaffDB database and fills the views at once, so
 * the page shows data without a network call. A Refresh from the options menu runs
 * getSchoolAccountDetails, which posts the school code to the server on a background thread,
 * writes the returned fields back into the same table and repaints the views. Back, Home and the
 * toolbar arrow finish this screen and start MainActivity, while the menu's home item starts
 * MenuActivity.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class AboutUsActivity extends AppCompatActivity {
    /**
     * Read from the first row of Registration_Details_New in onCreate. It stays null if the
     * database or the row is missing, and string concatenation then sends it as the text "null".
     */
    String schoolcode;
    /**
     * Opened in onCreate and used both there and from onPostExecute on the UI thread; null if
     * opening failed.
     */
    SQLiteDatabase sql;

    TextView about_institution_address_textview;
    TextView about_institution_contact_email_textview;
    TextView about_institution_contact_landline_textview;
    TextView about_institution_contact_mobile_textview;
    TextView about_institution_contact_person_textview;
    TextView about_institution_description_textview;
    ImageView about_institution_logo_imageview;
    TextView about_institution_name_textview;
    ImageView about_institution_vision_imageview;
    TextView about_institution_website_textview;

    /**
     * onPreExecute blocks the screen with a non-cancelable dialog, and doInBackground returns the
     * raw body or a sentinel. onPostExecute runs back on the UI thread and dismisses the dialog on
     * each of its paths, including the catch.
     */
    class getSchoolAccountDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        getSchoolAccountDetails() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            this.pd = new ProgressDialog(AboutUsActivity.this);
            this.pd.setMessage("Please wait Loading...");
            this.pd.setCancelable(false);
            this.pd.show();
        }

        /**
         * Returns one of three things. It returns "404" when the probe finds no Server header, the
         * response body on success, and an empty string when any exception is thrown, because
         * responseString keeps its initial value. The uri arguments are ignored.
         */
        protected String doInBackground(String... uri) {
            String responseString = "";
            BufferedReader reader = null;
            try {
                String url = "https://www.school-portal.example/StaffMobile/Mobile_getSchoolAccountDetails?";
                // A missing Server header means the host could not be reached
                String server = new URL(url).openConnection().getHeaderField("Server");
                if (server == null || server.isEmpty()) {
                    return "404";
                }
                URL url1 = new URL(url);
                URLConnection conn = url1.openConnection();
                // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // With setDoOutput, writing to the output stream makes the HTTP request a POST
                // whose body is the single pair schoolcode=<code>, sent without URL encoding.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write("schoolcode=" + AboutUsActivity.this.schoolcode);
                wr.flush();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                // readLine strips line breaks, so a multi-line body is joined into one string;
                // JSONArray still parses it, since breaks between JSON tokens are only whitespace.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                reader.close();
                responseString = sb.toString();
            } catch (Exception e) {
                // If the failure comes before reader is assigned, this close throws as well, and
                // the inner catch swallows that.
                try {
                    reader.close();
                } catch (Exception e2) {
                }
            } catch (Throwable th) {
                // Errors that are not Exceptions are rethrown after the same attempt to close the
                // reader.
                try {
                    reader.close();
                } catch (Exception e3) {
                }
                throw th;
            }
            return responseString;
        }

        /**
         * "404" shows an alert asking the user to check the connection. A non-empty body is parsed
         * as a JSON array. An empty body, which is what any failure in doInBackground produces,
         * only dismisses the dialog and leaves the cached values on screen.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                int i;
                if (result.equals("404")) {
                    this.pd.dismiss();
                    AlertDialog.Builder bd = new AlertDialog.Builder(AboutUsActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    bd.setMessage("Please check your internet connection");
                    bd.setCancelable(false);
                    bd.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    bd.show();
                } else if (result.length() > 0) {
                    // A body that is not a JSON array throws to the outer catch, which only
                    // dismisses the dialog.
                    JSONArray ja_accountdetails = new JSONArray(result);
                    for (i = 0; i < ja_accountdetails.length(); i++) {
                        JSONObject jsonObject = ja_accountdetails.getJSONObject(i);
                        try {
                            // The UPDATE has no WHERE clause, so every row takes these values; if
                            // the array holds several objects, the last one wins in both the table
                            // and the views. A missing key skips the update silently here, but the
                            // getString calls below then throw to the outer catch, leaving the
                            // views partly updated.
                            AboutUsActivity.this.sql.execSQL("update Registration_Details_New set Schoolname=?,Schoollogourl=?,MainPageUrl=?,ContactPerson=?,ContactMobile=?,ContactPhone=?,ContactEmail=?,ContactAddress=?,WebsiteUrl=?",
                                    new Object[]{jsonObject.getString("schoolname"), jsonObject.getString("schoollogourl"),
                                            jsonObject.getString("mainpageurl"), jsonObject.getString("contactperson"),
                                            jsonObject.getString("contactmobile"), jsonObject.getString("contactphone"),
                                            jsonObject.getString("contactemail"), jsonObject.getString("contactaddress"),
                                            jsonObject.getString("websiteurl")});
                        } catch (Exception e) {
                        }
                        // The description view gets websiteurl and the website view gets
                        // schoolname. This is the same mapping onCreate uses with cursor columns 3
                        // and 0, so refreshed and cached data land in the same views.
                        AboutUsActivity.this.about_institution_name_textview.setText(jsonObject.getString("schoolname"));
                        AboutUsActivity.this.about_institution_description_textview.setText(jsonObject.getString("websiteurl"));
                        try {
                            // Both images use ic_recycle1 as placeholder and error image, so a
                            // missing or broken URL leaves that drawable shown. Glide is given the
                            // application context, so these loads follow the application's
                            // lifecycle, not this activity's.
                            Glide.with(AboutUsActivity.this.getApplicationContext()).load(jsonObject.getString("schoollogourl")).placeholder(R.drawable.ic_recycle1).error(R.drawable.ic_recycle1).centerCrop().into(AboutUsActivity.this.about_institution_logo_imageview);
                        } catch (Exception e2) {
                        }
                        try {
                            Glide.with(AboutUsActivity.this.getApplicationContext()).load(jsonObject.getString("mainpageurl")).placeholder(R.drawable.ic_recycle1).error(R.drawable.ic_recycle1).centerCrop().into(AboutUsActivity.this.about_institution_vision_imageview);
                        } catch (Exception e3) {
                        }
                        AboutUsActivity.this.about_institution_website_textview.setText(jsonObject.getString("schoolname"));
                        AboutUsActivity.this.about_institution_contact_person_textview.setText(jsonObject.getString("contactperson"));
                        AboutUsActivity.this.about_institution_contact_mobile_textview.setText(jsonObject.getString("contactmobile"));
                        AboutUsActivity.this.about_institution_contact_landline_textview.setText(jsonObject.getString("contactphone"));
                        AboutUsActivity.this.about_institution_contact_email_textview.setText(jsonObject.getString("contactemail"));
                        AboutUsActivity.this.about_institution_address_textview.setText(jsonObject.getString("contactaddress"));
                    }
                    this.pd.dismiss();
                } else {
                    this.pd.dismiss();
                }
            } catch (Exception e4) {
                this.pd.dismiss();
            }
        }
    }

    /**
     * Each database step has its own try, so a failure leaves only the views that depend on it
     * empty.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
        try {
            // If opening fails, sql stays null and the queries below throw into their catch blocks,
            // leaving schoolcode null and the views empty.
            this.sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception e2) {
        }
        try {
            // Only the first row's code is used; with no rows, schoolcode stays null.
            Cursor c = this.sql.rawQuery("SELECT Schoolcode FROM Registration_Details_New", null);
            if (c.moveToFirst()) {
                this.schoolcode = c.getString(0);
            }
            c.close();
        } catch (Exception e3) {
        }
        this.about_institution_name_textview = (TextView) findViewById(R.id.about_institution_name_textview);
        this.about_institution_website_textview = (TextView) findViewById(R.id.about_institution_website_textview);
        this.about_institution_description_textview = (TextView) findViewById(R.id.about_institution_description_textview);
        this.about_institution_contact_person_textview = (TextView) findViewById(R.id.about_institution_contact_person_textview);
        this.about_institution_contact_mobile_textview = (TextView) findViewById(R.id.about_institution_contact_mobile_textview);
        this.about_institution_contact_landline_textview = (TextView) findViewById(R.id.about_institution_contact_landline_textview);
        this.about_institution_contact_email_textview = (TextView) findViewById(R.id.about_institution_contact_email_textview);
        this.about_institution_address_textview = (TextView) findViewById(R.id.about_institution_address_textview);
        this.about_institution_logo_imageview = (ImageView) findViewById(R.id.about_institution_logo_imageview);
        this.about_institution_vision_imageview = (ImageView) findViewById(R.id.about_institution_vision_imageview);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
        getSupportActionBar().setTitle("About Us");
        myToolbar.setTitleTextColor(-1);
        // Drawable.setTint exists from API 21, which is why the version is checked; older devices
        // keep the default overflow icon colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable differentIcon = myToolbar.getOverflowIcon();
            differentIcon.setTint(getResources().getColor(R.color.google_white));
        }
        // The arrow restarts MainActivity instead of popping back; the zero transitions suppress
        // animation on both the finish and the start.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AboutUsActivity.this.finish();
                AboutUsActivity.this.overridePendingTransition(0, 0);
                AboutUsActivity.this.startActivity(new Intent(AboutUsActivity.this.getApplicationContext(), MainActivity.class));
                AboutUsActivity.this.overridePendingTransition(0, 0);
            }
        });
        try {
            // Indexes follow this SELECT, not the UPDATE: 0 Schoolname, 1 Schoollogourl, 2
            // MainPageUrl, 3 WebsiteUrl, 4 ContactPerson, 5 ContactMobile, 6 ContactPhone, 7
            // ContactEmail, 8 ContactAddress.
            Cursor c2 = this.sql.rawQuery("SELECT Schoolname,Schoollogourl,MainPageUrl,WebsiteUrl,ContactPerson,ContactMobile,ContactPhone, ContactEmail,ContactAddress FROM Registration_Details_New", null);
            if (c2.moveToFirst()) {
                this.about_institution_name_textview.setText(c2.getString(0));
                this.about_institution_description_textview.setText(c2.getString(3));
                try {
                    Glide.with(getApplicationContext()).load(c2.getString(1)).placeholder(R.drawable.ic_recycle1).error(R.drawable.ic_recycle1).centerCrop().into(this.about_institution_logo_imageview);
                } catch (Exception e4) {
                }
                try {
                    Glide.with(getApplicationContext()).load(c2.getString(2)).placeholder(R.drawable.ic_recycle1).error(R.drawable.ic_recycle1).centerCrop().into(this.about_institution_vision_imageview);
                } catch (Exception e5) {
                }
                this.about_institution_website_textview.setText(c2.getString(0));
                this.about_institution_contact_person_textview.setText(c2.getString(4));
                this.about_institution_contact_mobile_textview.setText(c2.getString(5));
                this.about_institution_contact_landline_textview.setText(c2.getString(6));
                this.about_institution_contact_email_textview.setText(c2.getString(7));
                this.about_institution_address_textview.setText(c2.getString(8));
            }
            c2.close();
        } catch (Exception e6) {
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back and Home both replace this screen with MainActivity
        // instead of returning to the caller.
        if (KeyCode == KeyEvent.KEYCODE_BACK || KeyCode == KeyEvent.KEYCODE_HOME) {
            // finish runs before startActivity, so this screen leaves the back stack; the key
            // event is still passed on to super.
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(KeyCode, event);
    }

    /**
     * getItem(1) throws unless fragmentmenu has at least two items. mutate gives that icon its own
     * state, so the white filter does not spread to other uses of the same drawable.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The download starts only when isConnectingToInternet returns true; otherwise the tap
        // does nothing and shows no message.
        if (id == R.id.actionRefresh && new CheckForSDCard().isConnectingToInternet(getApplicationContext())) {
            new getSchoolAccountDetails().execute();
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onOptionsItemSelected(item);
    }
}
