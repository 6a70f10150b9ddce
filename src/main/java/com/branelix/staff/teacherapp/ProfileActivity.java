/*
 * Shows the signed-in staff member's profile, read from the app's private SQLite database, and
 * downloads what is missing from a web service. onCreate first reads the staff id and school code
 * from the registration table, then loads the photo from shared preferences or downloads it, lists
 * the class-teacher classes, and fills the fields from Staff_Details_New or downloads the profile
 * if that table is empty. Each AsyncTask first probes its endpoint's Server header, then POSTs
 * form-style parameters and hands the whole response body to onPostExecute as one string, with
 * "404" meaning no connection. staff_id and schoolcode must be set before any task starts, because
 * they are the tasks' parameters. The sync button runs the profile download again, which replaces
 * the stored row and refreshes the fields.
 */
package com.branelix.staff.teacherapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.branelix.staff.teacherapp.util.CheckForSDCard;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    /**
     * Database handle opened in onCreate and used both by onCreate's queries and by
     * getTeacherProfileDetails.onPostExecute, which rewrites Staff_Details_New. If opening fails
     * it stays null, and each later query throws inside its own try, so the fields stay as the
     * layout left them.
     */
    SQLiteDatabase sql;
    TextView std_name, class_name, staff_code, father_name, mobileno, address, dob, gender, bloodgroup, qualification, category, designation, biono, maritalstatus, nationality, religion, community, caste, aadhar, panno, pfno, emisno, dateofjoining, email;
    /**
     * staff_id and schoolcode start empty and are filled from the first registration row; with no
     * such row the fetch tasks send empty values.
     */
    String staff_id = "", staff_name;
    String schoolcode = "";
    ImageView btnSync, back;
    CircularImageView circularImageView;
    /**
     * Bytes of the last decoded photo, overwritten by both the cached-photo path and the download
     * path.
     */
    byte[] imageBytes;
    /**
     * Names both the preferences file and the key inside it that holds the photo as Base64 text;
     * SaveStaffPhotoPreferences writes it and onCreate reads it.
     */
    public static final String StaffPic = "StaffPic";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);


        try {
            sql = openOrCreateDatabase("HiFiStaffDB", android.content.Context.MODE_PRIVATE, null);
        } catch (Exception ex) {
        }
        std_name = (TextView) findViewById(R.id.std_name);
        class_name = (TextView) findViewById(R.id.txtClassName);
        staff_code = (TextView) findViewById(R.id.staff_code);
        father_name = (TextView) findViewById(R.id.father_name);
        mobileno = (TextView) findViewById(R.id.mobileno);
        address = (TextView) findViewById(R.id.address);
        dob = (TextView) findViewById(R.id.dob);
        bloodgroup = (TextView) findViewById(R.id.bloodgroup);
        qualification = (TextView) findViewById(R.id.qualification);
        category = (TextView) findViewById(R.id.category);
        designation = (TextView) findViewById(R.id.designation);
        biono = (TextView) findViewById(R.id.biorefno);
        gender = (TextView) findViewById(R.id.gender);
        maritalstatus = (TextView) findViewById(R.id.martialstatus);
        nationality = (TextView) findViewById(R.id.nationality);
        religion = (TextView) findViewById(R.id.religion);
        community = (TextView) findViewById(R.id.community);
        caste = (TextView) findViewById(R.id.caste);
        aadhar = (TextView) findViewById(R.id.aadhaar);
        panno = (TextView) findViewById(R.id.panno);
        pfno = (TextView) findViewById(R.id.pfno);
        emisno = (TextView) findViewById(R.id.emisno);
        dateofjoining = (TextView) findViewById(R.id.dateofjoining);
        email = (TextView) findViewById(R.id.email);
        btnSync = (ImageView) findViewById(R.id.ic_popup_sync_1);
        back = (ImageView) findViewById(R.id.back);
        circularImageView = (CircularImageView) findViewById(R.id.profilePic);
        try {
            Cursor cc;
            // Only the first row is read. This query must run before the photo and profile tasks
            // below, since they take staff_id and schoolcode as params[0] and params[1].
            cc = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM " + "Registration_Details_New", null);
            if (cc.moveToFirst()) {
                // This name is shown at once and is replaced by Staff_Name later in onCreate if
                // Staff_Details_New has a row.
                std_name.setText(cc.getString(0));
                staff_id = cc.getString(1);
                schoolcode = cc.getString(2);
            }
            cc.close();

        } catch (Exception ex) {
        }
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(StaffPic, Context.MODE_PRIVATE);
            // A missing key returns the "" default, which falls into the length test below and
            // leads to a download.
            String base64 = sharedPreferences.getString(StaffPic, "");
            if (base64 != null) {
                // Text longer than 100 characters counts as a stored photo; anything shorter, the
                // empty default included, counts as no photo. The download then starts only when
                // isConnectingToInternet reports a connection, otherwise the layout's placeholder
                // stays.
                if (base64.length() > 100) {
                    imageBytes = Base64.decode(base64, Base64.DEFAULT);
                    Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    circularImageView.setImageBitmap(decodedImage);
                } else {
                    CheckForSDCard cd = new CheckForSDCard();
                    if (cd.isConnectingToInternet(getApplicationContext())) {
                        new GetStaffPhoto().execute(staff_id, schoolcode);
                    }
                }

            } else {
                CheckForSDCard cd = new CheckForSDCard();
                if (cd.isConnectingToInternet(getApplicationContext())) {
                    new GetStaffPhoto().execute(staff_id, schoolcode);
                }
            }
        } catch (Exception ex) {
        }
        try {
            Cursor cc1;
            // Every class-teacher row is joined as "class - section,". For example, rows (6, A)
            // and (7, B) build "6 - A,7 - B," and the trailing comma is cut below, giving "6 - A,7
            // - B".
            cc1 = sql.rawQuery("SELECT class_name,section FROM " + "Class_Teacher_Details", null);
            String class_names = "";
            if (cc1.moveToFirst()) {
                do {
                    class_names = class_names + cc1.getString(0) + " - " + cc1.getString(1) + ",";
                } while (cc1.moveToNext());
            }
            cc1.close();
            // With no rows the string is empty and the layout's text is kept; the guard also stops
            // substring being called with an end index of -1.
            if (class_names.length() > 0) {
                class_name.setText(class_names.substring(0, class_names.length() - 1));
            }
        } catch (Exception ex) {
        }
        try {
            Cursor c;
            int rcount;
            // Only the row count is used here. Zero rows means no profile is cached, so it is
            // downloaded when online; otherwise the cached row is shown.
            c = sql.rawQuery("SELECT * FROM " + "Staff_Details_New", null);
            rcount = c.getCount();
            c.close();

            if (rcount == 0) {
                CheckForSDCard cd = new CheckForSDCard();
                if (cd.isConnectingToInternet(getApplicationContext())) {
                    new getTeacherProfileDetails().execute(staff_id, schoolcode);
                }
            } else {
                Cursor cc2;
                // The column order of this SELECT fixes the getString indexes below. Adding or
                // moving a column means shifting every index after it. PAddress is stored by the
                // download but not read here.
                cc2 = sql.rawQuery("SELECT Staff_Name,Staff_Code,Father_Name,MobileNo,Email,DOB,CAddress,BloodGroup,Religion,Community,Caste,Nationality,Gender,MartialStatus,Designation,Category,BioRefNo,AadharNo,EmisNo, PFNo,DateOfJoining,PanNo,Qualification FROM " + "Staff_Details_New", null);
                if (cc2.moveToFirst()) {
                    std_name.setText(cc2.getString(0));
                    staff_code.setText(cc2.getString(1));
                    father_name.setText(cc2.getString(2));
                    mobileno.setText(cc2.getString(3));
                    email.setText(cc2.getString(4));
                    dob.setText(cc2.getString(5));
                    address.setText(cc2.getString(6));
                    bloodgroup.setText(cc2.getString(7));
                    religion.setText(cc2.getString(8));
                    community.setText(cc2.getString(9));
                    caste.setText(cc2.getString(10));
                    nationality.setText(cc2.getString(11));
                    gender.setText(cc2.getString(12));
                    maritalstatus.setText(cc2.getString(13));
                    designation.setText(cc2.getString(14));
                    category.setText(cc2.getString(15));
                    biono.setText(cc2.getString(16));
                    aadhar.setText(cc2.getString(17));
                    emisno.setText(cc2.getString(18));
                    pfno.setText(cc2.getString(19));
                    dateofjoining.setText(cc2.getString(20));
                    panno.setText(cc2.getString(21));
                    qualification.setText(cc2.getString(22));
                }
                cc2.close();
            }
        } catch (Exception ex) {
        }
        // The dialog cannot be dismissed without a choice; "Yes" runs the profile download again,
        // and that download replaces the cached row.
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                alertDialogBuilder.setMessage("Do you want to sync your details?");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                CheckForSDCard cd = new CheckForSDCard();
                                if (cd.isConnectingToInternet(getApplicationContext())) {
                                    new getTeacherProfileDetails().execute(staff_id, schoolcode);
                                }
                            }
                        });
                alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialogBuilder.show();
            }
        });
        // Closes this screen and opens MenuActivity, with overridePendingTransition(0, 0) after
        // both finish and startActivity so neither change is animated.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(new Intent(getApplicationContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
            }
        });


    }

    @Override// Android back button
    public void onBackPressed() {
        super.onBackPressed();
        // Slide-right animations are used when the screen closes through onBackPressed.
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Handle the back button
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MenuActivity.class));
            overridePendingTransition(0, 0);
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * commit writes the value synchronously on the calling thread, which is the UI thread when
     * called from onPostExecute. A failed write is ignored, and the photo is simply downloaded
     * again on a later visit.
     */
    public void SaveStaffPhotoPreferences(String base64) {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences(StaffPic,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(StaffPic, base64);
            editor.commit();
        } catch (Exception ex) {

        }
    }

    /**
     * Downloads the staff photo as Base64 text. The non-cancelable progress dialog opened in
     * onPreExecute stays up until onPostExecute dismisses it.
     */
    class GetStaffPhoto extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please Wait While Showing Staff Photo...");
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            URLConnection connection = null;
            String text = "";
            BufferedReader in = null;
            OutputStreamWriter wr = null;
            StringBuilder sb = new StringBuilder();
            try {
                // A first connection to the same endpoint only reads the Server response header;
                // reading the header makes the request, and a missing header makes the task return
                // "404" without posting.
                URL urlhost = new URL("https://api.staffportal.example/StaffMobile/Mobile_Staff_Get_Photo?");
                URLConnection conn = urlhost.openConnection();
                // A missing Server header is treated as no connection
                String server = conn.getHeaderField("Server");
                // "404" is a marker chosen by this code, not the HTTP status; onPostExecute treats
                // it as "no internet".
                if (server == null || server == "") {
                    text = "404";
                } else {
                    url = new URL("https://api.staffportal.example/StaffMobile/Mobile_Staff_Get_Photo?");
                    connection = url.openConnection();
                    // Turning on output makes the HTTP connection send the form body, which
                    // changes the request to a POST.
                    connection.setDoOutput(true);
                    wr = new OutputStreamWriter(connection.getOutputStream());
                    // The body is key=value pairs joined by "&"; for example, staff_id 12 and
                    // school code S1 give "staff_id=12&schoolcode=S1".
                    String data = "staff_id=" + params[0] + "&schoolcode=" + params[1];
                    wr.write(data);
                    wr.flush();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String DataLine;
                    // readLine removes line breaks, so a body split over several lines becomes one
                    // string; Base64.DEFAULT decoding accepts that.
                    while ((DataLine = in.readLine()) != null) {
                        sb.append(DataLine);
                    }
                    text = sb.toString();
                }
            } catch (Exception e) {

            } finally {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            // The result is "404" when the probe finds no Server header, the body on success, or
            // "" if an exception happened before the body was read.
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                pd.dismiss();
                // Only the probe's marker leads to the connection alert; an empty result skips it.
                if (result.equals("404")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Please check your internet connection");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.show();
                } else {
                    try {
                        // This is the same 100-character test as in onCreate, so short replies
                        // such as an empty body are neither stored nor shown. The text is saved
                        // before decoding, so the next onCreate finds it in preferences and skips
                        // the download.
                        if (result.length() > 100) {
                            SaveStaffPhotoPreferences(result);
                            imageBytes = Base64.decode(result, Base64.DEFAULT);
                            Bitmap decodedImage = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            circularImageView.setImageBitmap(decodedImage);
                        }

                    } catch (Exception ex) {
                    }
                }
            } catch (Exception ex) {
                pd.dismiss();
            }
        }
    }

    /**
     * Posts edited profile fields to the update endpoint. The params are expected in this order:
     * staff id, name, father's name, email, date of birth, current address, mobile number,
     * permanent address.
     */
    class updateTeacherProfileDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProfileActivity.this);
            pd.setMessage("Please wait Loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            URLConnection connection = null;
            String text = "";
            BufferedReader in = null;
            OutputStreamWriter wr = null;
            StringBuilder sb = new StringBuilder();
            try {
                URL urlhost = new URL("https://api.staffportal.example/StaffMobile/Mobile_Update_Staff_Profile?");
                URLConnection conn = urlhost.openConnection();
                String server = conn.getHeaderField("Server");
                if (server == null || server == "") {
                    text = "404";
                } else {
                    url = new URL("https://api.staffportal.example/StaffMobile/Mobile_Update_Staff_Profile?");
                    connection = url.openConnection();
                    // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    wr = new OutputStreamWriter(connection.getOutputStream());
                    // params[1] to params[7] go to the seven profile fields after staff_id.
                    // schoolcode is read from the activity field rather than from params.
                    String data = "staff_id=" + params[0] + "&schoolcode=" + schoolcode + "&staff_name=" + params[1] + "&father_name=" + params[2] + "&email=" + params[3] + "&dob=" + params[4] + "&caddress=" + params[5] + "&mobileno=" + params[6] + "&paddress=" + params[7];
                    wr.write(data);
                    wr.flush();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String DataLine;
                    while ((DataLine = in.readLine()) != null) {
                        sb.append(DataLine);
                    }
                    in.close();
                    text = sb.toString();
                }
            } catch (Exception e) {
                // A failed update is reported as "404", the same as a failed probe.
                text = "404";
            } finally {
                try {
                    if (in != null) in.close();
                } catch (Exception ex) {
                    // Here the result becomes the exception's message instead of the response
                    // text.
                    text = ex.getMessage();
                }
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Any result other than "404", an empty body included, gives the success dialog;
                // the response content itself is not checked.
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Please check your internet connection");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.show();
                } else {
                    pd.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Successfully Updated...");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.show();

                }
            } catch (Exception ex) {
                pd.dismiss();
            }
        }
    }

    /**
     * Downloads the full profile as a JSON array, stores it in Staff_Details_New, and copies it
     * into the fields.
     */
    class getTeacherProfileDetails extends AsyncTask<String, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(ProfileActivity.this);
            pd.setMessage("Please wait loading...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            URL url;
            URLConnection connection = null;
            String text = "";
            BufferedReader in = null;
            OutputStreamWriter wr = null;
            StringBuilder sb = new StringBuilder();
            try {
                URL urlhost = new URL("https://api.staffportal.example/StaffMobile/Mobile_Staff_Profile_Madin?");
                URLConnection conn = urlhost.openConnection();
                String server = conn.getHeaderField("Server");
                if (server == null || server == "") {
                    text = "404";
                } else {
                    // Same probe-then-post pattern as the photo task, but with 15 s connect and 30
                    // s read timeouts on the posting connection.
                    url = new URL("https://api.staffportal.example/StaffMobile/Mobile_Staff_Profile_Madin?");
                    connection = url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    connection.setDoOutput(true);
                    wr = new OutputStreamWriter(connection.getOutputStream());
                    // Only staff_id and schoolcode are sent.
                    String data = "staff_id=" + params[0] + "&schoolcode=" + params[1];
                    wr.write(data);
                    wr.flush();
                    in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String DataLine;
                    while ((DataLine = in.readLine()) != null) {
                        sb.append(DataLine);
                    }
                    in.close();
                    text = sb.toString();
                }
            } catch (Exception e) {
            } finally {
                try {
                    in.close();
                } catch (Exception ex) {
                }
            }
            return text;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result.equals("404")) {
                    pd.dismiss();
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialogBuilder.setMessage("Please check your internet connection");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    alertDialogBuilder.show();
                } else if (result.length() > 10) {
                    JSONArray jsonArray = new JSONArray(result);

                    // Every element first empties Staff_Details_New and then inserts itself, so
                    // after the loop the table holds only the last element, and the fields show
                    // that same element.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject staff_obj = jsonArray.getJSONObject(i);
                        try {
                            // The delete and the counter reset sit in their own try, so a failure
                            // there still lets the insert run.
                            sql.execSQL("delete from Staff_Details_New");
                            try {
                                // Sets the table's AUTOINCREMENT counter in sqlite_sequence to the
                                // largest ID left, the table having just been emptied. Any failure
                                // of this statement is ignored.
                                sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ID) FROM Staff_Details_New) WHERE name='Staff_Details_New'");
                            } catch (Exception e) {
                            }

                        } catch (Exception ex) {
                        }

                        try {
                            // Some JSON keys map to differently named columns: relativename to
                            // Father_Name, presentaddress to CAddress, permanentaddress to
                            // PAddress, martial_status to MartialStatus, Designation_Name to
                            // Designation, Biometric_ReferenceNo to BioRefNo. All values are read
                            // before execSQL, so a missing key throws a JSONException first. The
                            // element is then neither inserted nor shown, and the table stays
                            // empty after the delete above.
                            sql.execSQL("insert into Staff_Details_New(Staff_Name,Staff_Code,Father_Name,Email,DOB,CAddress,PAddress,MobileNo,BloodGroup,Religion,Community,Caste,Nationality,Gender,MartialStatus,Designation,Category,BioRefNo,AadharNo,EmisNo, PFNo,DateOfJoining,PanNo,Qualification) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{staff_obj.getString("Staff_Name"), staff_obj.getString("Staff_Code"), staff_obj.getString("relativename"), staff_obj.getString("email"), staff_obj.getString("dob"), staff_obj.getString("presentaddress"), staff_obj.getString("permanentaddress"), staff_obj.getString("mobileno"), staff_obj.getString("bloodgroup"), staff_obj.getString("religion"), staff_obj.getString("community"), staff_obj.getString("caste"), staff_obj.getString("nationality"), staff_obj.getString("gender"), staff_obj.getString("martial_status"), staff_obj.getString("Designation_Name"), staff_obj.getString("Category"), staff_obj.getString("Biometric_ReferenceNo"), staff_obj.getString("aadhar"), staff_obj.getString("EmisNo"), staff_obj.getString("PFNo"), staff_obj.getString("date_of_joining"), staff_obj.getString("panno"), staff_obj.getString("qualification")});
                            // onPostExecute runs on the UI thread, so the fields can be set
                            // directly here. class_name is not touched, and PAddress is stored but
                            // not shown.
                            std_name.setText(staff_obj.getString("Staff_Name"));
                            staff_code.setText(staff_obj.getString("Staff_Code"));
                            father_name.setText(staff_obj.getString("relativename"));
                            mobileno.setText(staff_obj.getString("mobileno"));
                            address.setText(staff_obj.getString("presentaddress"));
                            dob.setText(staff_obj.getString("dob"));
                            bloodgroup.setText(staff_obj.getString("bloodgroup"));
                            qualification.setText(staff_obj.getString("qualification"));
                            category.setText(staff_obj.getString("Category"));
                            designation.setText(staff_obj.getString("Designation_Name"));
                            biono.setText(staff_obj.getString("Biometric_ReferenceNo"));
                            gender.setText(staff_obj.getString("gender"));
                            maritalstatus.setText(staff_obj.getString("martial_status"));
                            nationality.setText(staff_obj.getString("nationality"));
                            religion.setText(staff_obj.getString("religion"));
                            community.setText(staff_obj.getString("community"));
                            caste.setText(staff_obj.getString("caste"));
                            aadhar.setText(staff_obj.getString("aadhar"));
                            panno.setText(staff_obj.getString("panno"));
                            pfno.setText(staff_obj.getString("PFNo"));
                            emisno.setText(staff_obj.getString("EmisNo"));
                            dateofjoining.setText(staff_obj.getString("date_of_joining"));
                            email.setText(staff_obj.getString("email"));
                        } catch (Exception ex) {
                        }
                    }
                    // The dialog closes only after the whole loop; if the reply is not a JSON
                    // array, the outer catch closes it instead.
                    pd.dismiss();
                } else {
                    pd.dismiss();
                }
            } catch (Exception ex) {
                // Any other failure in this method also lands here, so the progress dialog does
                // not stay open.
                pd.dismiss();
            }
        }
    }
}
