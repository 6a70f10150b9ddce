/*
 * Shows one class's shared homework items for a single day and keeps a local SQLite copy of them
 * in step with a web service. onCreateView reads the staff record, splits the "~"-joined
 * classDetails argument into ids and names, and lists today's stored rows from
 * ClassActivityMaster. Changing the day with the dialog or the arrows updates myCalendar and
 * currentDate and, if the connectivity check passes, starts GetAllActivityListFromDBTask. That
 * task posts the ids and date, rewrites the table from the returned JSON array and lists the rows
 * again. The ids, currentDate and modelvalue are fields shared by the view code and the task, so
 * the task uses whatever date is current when it runs.
 */
package com.branelix.staff.teacherapp.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionMenu;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.ClassHomeworkActivityAdapter;
import com.branelix.staff.teacherapp.classworkhomework.ClassHomeworkShareTextActivity;
import com.branelix.staff.teacherapp.classworkhomework.NewHomeWorkRoom;
import com.branelix.staff.teacherapp.model.ClassHomeworkActivityModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

 /**
  * Must be hosted by an AppCompatActivity, because onCreateView casts the activity to install the
  * toolbar as its action bar.
  */
 public class ClassHomeworkStreamFragment extends Fragment {

     /**
      * The framework re-creates fragments through this public no-argument constructor, so data
      * comes in through getArguments rather than constructor parameters.
      */
     public ClassHomeworkStreamFragment() {}
     RecyclerView.Adapter madapter;
     RecyclerView recyclerView;
     /**
      * Holds the time the fragment was built, but onCreateView resets it to the current time on
      * every view build, including the rebuild done by the refresh action.
      */
     Calendar myCalendar = Calendar.getInstance();
     FloatingActionMenu fm;
     SQLiteDatabase sql;
     TextView txtDateTitle, txtClassName;
     ImageView backdate, forwarddate;
     String staff_name;
     String schoolcode = "";
     /**
      * These stay 0 until classDetails is parsed; if parsing fails they keep 0 or whatever was set
      * before the failure, and the queries filter on those values.
      */
     int section_id = 0, subject_id = 0, class_id = 0;
     String class_name,section,subject_name,currentDate ="";
     /**
      * Formats in the default locale, so the weekday name follows the device language.
      */
     SimpleDateFormat weekdaysdf = new SimpleDateFormat("EEEE");
     /**
      * The same pattern formats both the title and currentDate, and currentDate is stored as
      * Activity_CreatedDate, so stored rows and the list query agree on one text form of a day.
      */
     SimpleDateFormat datesdf = new SimpleDateFormat("dd-MM-yyyy");
     Toolbar mTopToolbar;
     /**
      * Raw "~"-joined argument, kept whole so it can be passed to the share screen and saved in
      * preferences.
      */
     String classDetails = "";
     String staff_id="";
     /**
      * One list is shared by the first load and every task result; each reload clears it and fills
      * it again before a new adapter wraps it.
      */
     ArrayList<ClassHomeworkActivityModel> modelvalue = new ArrayList<ClassHomeworkActivityModel>();
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
     }

     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         View v = inflater.inflate(R.layout.fragment_classwork_stream,
                 container, false);
         // Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for
         // this fragment.
         setHasOptionsMenu(true);
         try {
             // If opening fails, sql stays null; every later query is inside a try block, so the
             // failure just leaves the list empty.
             sql = getActivity().openOrCreateDatabase("HiFiStaffDB", android.content.Context.MODE_PRIVATE, null);
         } catch (Exception ex) {

         }
         recyclerView =  v.findViewById(R.id.recycler_view);
         txtClassName = v.findViewById(R.id.className);
         backdate = v.findViewById(R.id.timetable_back_arrow_imageview);
         forwarddate = v.findViewById(R.id.timetable_forward_arrow_imageview);
         txtDateTitle = v.findViewById(R.id.timetable_date_textview);
         mTopToolbar = v.findViewById(R.id.my_toolbar);
         ((AppCompatActivity) getActivity()).setSupportActionBar(mTopToolbar);
         ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Homework");
         mTopToolbar.setTitleTextColor(Color.WHITE);
         if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
             mTopToolbar.getOverflowIcon().setTint(getResources().getColor(R.color.google_white));
         }
         // Back navigation finishes the host activity and opens NewHomeWorkRoom; the zero
         // transitions switch off the slide animations on both sides.
         mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 getActivity().finish();
                 getActivity().overridePendingTransition(0, 0);
                 startActivity(new Intent(getActivity(), NewHomeWorkRoom.class));
                 getActivity().overridePendingTransition(0, 0);
             }
         });
         try {
             // Only the first row is read; with an empty table staff_id and schoolcode stay "" and
             // are posted as empty values.
             Cursor c = sql.rawQuery("SELECT Name,StaffId,Schoolcode FROM Registration_Details_New", null);
             if (c.moveToFirst()) {
                 staff_name = c.getString(0);
                 staff_id = c.getString(1);
                 schoolcode=c.getString(2);
             }
             c.close();
         } catch (Exception ex) {
         }
         // The menu button leaves this screen for the share screen and passes the raw classDetails
         // under "classValue" so that screen knows the class.
         fm = (FloatingActionMenu) v.findViewById(R.id.menu_yellow);
         fm.setOnMenuButtonClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 getActivity().finish();
                 getActivity().overridePendingTransition(0, 0);
                 Intent sintent = new Intent(getActivity(), ClassHomeworkShareTextActivity.class);
                 sintent.putExtra("classValue", classDetails);
                 getActivity().overridePendingTransition(0, 0);
                 getActivity().startActivity(sintent);
             }
         });
         // The title shows the date on one line and the weekday under it; currentDate is set here,
         // before the arguments are parsed, so the first fetch and the first local query both use
         // today.
         Date newdates = new Date(System.currentTimeMillis());
         myCalendar.setTime(newdates);
         String weekdays = weekdaysdf.format(newdates);
         String dates=datesdf.format(newdates);
         txtDateTitle.setText(dates+"\n"+weekdays);
         currentDate=dates;
         // DatePicker months are zero-based, like Calendar.MONTH, so monthOfYear can be stored
         // without adjustment.
         final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
             @Override
             public void onDateSet(DatePicker view, int year, int monthOfYear,
                                   int dayOfMonth) {
                 // myCalendar holds the shown date: the dialog opens on it and the arrows step
                 // from it.
                 myCalendar.set(Calendar.YEAR, year);
                 myCalendar.set(Calendar.MONTH, monthOfYear);
                 myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                 currentDate=datesdf.format(myCalendar.getTime());
                 txtDateTitle.setText(datesdf.format(myCalendar.getTime())+"\n"+weekdaysdf.format(myCalendar.getTime()));
                 // The fetch only runs when the check returns true; otherwise only the title
                 // changes and the list keeps the rows loaded for the earlier day.
                 CheckForSDCard cd =  new CheckForSDCard();
                 if (cd.isConnectingToInternet(getActivity()) == true) {
                     new GetAllActivityListFromDBTask().execute(staff_id);
                 }
             }

         };
         txtDateTitle.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // The dialog opens on the day already shown, because it reads its start values
                 // from myCalendar.
                 new DatePickerDialog(getActivity(), date, myCalendar
                         .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                         myCalendar.get(Calendar.DAY_OF_MONTH)).show();
             }
         });


         try {
             classDetails = getArguments().getString("classDetails");
             // Field order is section id, subject id, subject name, section, class name, class id;
             // for example "12~7~Maths~A~Grade 5~3" gives section_id 12, subject_id 7, class_id 3
             // and the title "Grade 5 - A - Maths". Fewer than six parts or a non-numeric id
             // throws and skips the rest of this block, including the first fetch.
             String classNameVal[] = classDetails.split("~");
             section_id = Integer.parseInt(classNameVal[0]);
             subject_id = Integer.parseInt(classNameVal[1]);
             class_name=classNameVal[4];
             section=classNameVal[3];
             subject_name=classNameVal[2];
             txtClassName.setText(classNameVal[4] + " - " + classNameVal[3] + " - " + classNameVal[2]);
             class_id = Integer.parseInt(classNameVal[5]);
             try {
                 // Saved in a private preferences file under "ClassDetails"; commit writes the
                 // change before returning.
                 SharedPreferences apps = getActivity().getSharedPreferences("ClassDetails", android.content.Context.MODE_PRIVATE);
                 SharedPreferences.Editor editor = apps.edit();
                 editor.putString("ClassDetails", classDetails);
                 editor.commit();
             } catch (Exception ex) {
             }
             // The first fetch starts only when every field above has parsed.
             CheckForSDCard cd = new CheckForSDCard();
             if (cd.isConnectingToInternet(getActivity()) == true) {
                 new GetAllActivityListFromDBTask().execute(staff_id);
             }
         } catch (Exception ex) {

         }

         backdate.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Steps one day from the shown date, whether it came from the dialog or an arrow.
                 myCalendar.add(Calendar.DAY_OF_MONTH, -1);
                 currentDate=datesdf.format(myCalendar.getTime());
                 txtDateTitle.setText(datesdf.format(myCalendar.getTime())+"\n"+weekdaysdf.format(myCalendar.getTime()));
                 CheckForSDCard cd =  new CheckForSDCard();
                 if (cd.isConnectingToInternet(getActivity()) == true) {
                     new GetAllActivityListFromDBTask().execute(staff_id);
                 }
             }
         });
         forwarddate.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // Calendar.add carries over month and year ends, so stepping forward from the
                 // 31st of a 31-day month shows the 1st of the next month.
                 myCalendar.add(Calendar.DAY_OF_MONTH, 1);
                 currentDate=datesdf.format(myCalendar.getTime());
                 txtDateTitle.setText(datesdf.format(myCalendar.getTime()) + "\n" + weekdaysdf.format(myCalendar.getTime()));
                 CheckForSDCard cd =  new CheckForSDCard();
                 if (cd.isConnectingToInternet(getActivity()) == true) {
                     new GetAllActivityListFromDBTask().execute(staff_id);
                 }
             }
         });

         // Runs right after the fetch was started, so the list first shows stored rows and is
         // rebuilt when the task finishes.
         try{
         modelvalue.clear();
          // Matches rows by section, subject, type 'Share' and a created date equal to
          // currentDate, newest created time first; the selected columns are in the order the
          // model constructor takes them.
          Cursor cj = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section," +
                 "Subject_Name,DownloadUrl FROM ClassActivityMaster where section_id=" + section_id + " and subject_id=" + subject_id + " and Activity_Type='Share' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
         if (cj.moveToFirst()) {
             do {
                 modelvalue.add(new ClassHomeworkActivityModel(cj.getString(0), cj.getString(1), cj.getString(2), cj.getString(3), cj.getString(4),
                         cj.getString(5), cj.getString(6), cj.getString(7), cj.getString(8), cj.getString(9),
                         cj.getString(10), cj.getString(11), cj.getString(12),"0","",""));
             } while (cj.moveToNext());
         }
         cj.close();
         // A new adapter is built over the same list each time.
         madapter=new ClassHomeworkActivityAdapter(getActivity(),modelvalue);
          recyclerView.setAdapter(madapter);
         // Sets the layout manager, which the RecyclerView needs before it can lay out any item.
         populateList();
         madapter.notifyDataSetChanged();
         }catch (Exception ex){

         }
         return v;
     }

     /**
      * Called after each reload, replacing the layout manager with a new vertical
      * LinearLayoutManager each time.
      */
     public void populateList() {
         LinearLayoutManager llm = new LinearLayoutManager(getActivity());
         recyclerView.setLayoutManager(llm);
         recyclerView.setHasFixedSize(true);
         // Keeps up to 20 off-screen item views before they go back to the shared recycle pool.
         recyclerView.setItemViewCacheSize(20);
         recyclerView.setDrawingCacheEnabled(true);
         recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
     }

     @Override
     public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
         // Assumes the inflated menu has at least two items; the second item's icon is tinted
         // white.
         inflater.inflate(R.menu.fragmentmenu, menu);
         Drawable drawable = menu.getItem(1).getIcon();

         if (drawable != null) {
             // mutate gives this icon its own state, so the colour filter does not spread to other
             // users of the same drawable.
             drawable.mutate();
             drawable.setColorFilter(getResources().getColor(R.color.white),
                     PorterDuff.Mode.SRC_IN);
         }
         super.onCreateOptionsMenu(menu, inflater);
     }

     @Override
     public boolean onOptionsItemSelected(MenuItem item) {
         // Refresh rebuilds the whole view instead of starting the task directly, so the date
         // returns to today and a fetch runs only if parsing succeeds again.
         if (item.getItemId() == R.id.actionRefresh) {
             try {
                 if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                     // Detach and attach rebuild the view, so onCreateView runs again. That resets
                     // the shown date, and myCalendar with it, to today.
                     // commitNow needs API 24, so older versions queue a single commit.
                     getFragmentManager().beginTransaction().detach(this).commitNow();
                     getFragmentManager().beginTransaction().attach(this).commitNow();
                 } else {
                     getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                 }
             } catch (Exception ex) {

             }
         }
         // Both ids are checked on each call; the home item finishes this screen and opens
         // MenuActivity without animation.
         if (item.getItemId() == R.id.btnhome) {
             getActivity().finish();
             getActivity().overridePendingTransition(0, 0);
             startActivity(new Intent(getActivity(), MenuActivity.class));
             getActivity().overridePendingTransition(0, 0);
         }

         return super.onOptionsItemSelected(item);
     }

     /**
      * Takes the staff id as its only parameter and yields the response body, "" on failure, or
      * "404" when the service gave no Server header.
      */
     class GetAllActivityListFromDBTask extends AsyncTask<String, String, String> {
         ProgressDialog pd;
         protected void onProgressUpdate(String... progress) {
             super.onProgressUpdate(progress);
         }

         protected void onPreExecute() {
             super.onPreExecute();
             // Not cancelable, so the user waits for the result; each started task shows its own
             // dialog, and every path of onPostExecute dismisses it.
             pd = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
             pd.setCancelable(false);
             pd.setIndeterminate(true);
             pd.setMessage("Please wait processing...");
             pd.show();
         }

         protected String doInBackground(String... str) {
             String tab_date_result = "";
             BufferedReader in = null;
             try {
                 String stf_url = "https://www.schoolportal.example/StaffMobile/Proc_TeacherApp_Get_Homework_Assignment_List_New?";
                 URL url = new URL(stf_url);
                 // getHeaderField makes this first connection send a request and read the response
                 // headers; the data itself comes from a second connection.
                 URLConnection probe = url.openConnection();
                 // a missing Server header means the service could not be reached
                 String server = probe.getHeaderField("Server");
                 if (server != null && server != "") {
                     URL requestUrl = new URL(stf_url);
                     URLConnection connection = requestUrl.openConnection();
                     // Connect and read give up after 15 and 30 seconds, so a stalled network ends the wait.
                     connection.setConnectTimeout(15000);
                     connection.setReadTimeout(30000);
                     // With output enabled the HTTP connection sends the body below as a POST.
                     connection.setDoOutput(true);
                     OutputStreamWriter wr = new OutputStreamWriter(connection.getOutputStream());
                     // Form body, for example
                     // staff_id=45&schoolcode=&date=<currentDate>&class_id=3&section_id=12&subject_id=7;
                     // the date is read here on the background thread.
                     wr.write("staff_id=" + str[0] + "&schoolcode=" + schoolcode+"&date="+currentDate+"&class_id="+class_id+"&section_id="+section_id+"&subject_id="+subject_id);
                     wr.flush();
                     in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                     // Lines are joined without separators, which keeps a JSON body parseable.
                     StringBuilder sb = new StringBuilder();
                     String line = "";
                     while ((line = in.readLine()) != null) {
                         sb.append(line);
                     }
                     in.close();
                     tab_date_result = sb.toString();
                 } else {
                     // A text marker chosen so onPostExecute can tell a missing service apart from
                     // an empty answer.
                     tab_date_result = "404";
                 }
                 return tab_date_result;
             } catch (Exception ex) {
                 return tab_date_result;
             } finally {
                 // in is still null on the "404" path and on early failures; the resulting
                 // exception is caught and ignored.
                 try {
                     in.close();
                 } catch (Exception ex) {

                 }
             }
         }
         /**
          * Runs on the main thread, so it can change views, dialogs and the list.
          */
         protected void onPostExecute(String result) {
             super.onPostExecute(result);
             try {
                 if (result.equals("404")) {
                     pd.dismiss();
                     AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                     builder.setMessage("Please check your internet connection");
                     builder.setCancelable(false);
                     builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             dialog.cancel();
                         }
                     });
                     AlertDialog alert = builder.create();
                     alert.show();
                 } else {
                     if (result.length() > 0) {
                         try {
                             // A body that is not a JSON array throws here, before the table is
                             // cleared.
                             JSONArray jsonArray = new JSONArray(result);

                             try {
                                 // Clears the whole table, not just this class and day, so
                                 // afterwards it holds only the items from this response.
                                 sql.execSQL("delete from ClassActivityMaster");
                                 // If the clear or counter step fails, the error is shown as a
                                 // toast and the inserts still run.
                                 sql.execSQL("UPDATE sqlite_sequence SET seq = (SELECT MAX(ACTIVITYID) FROM ClassActivityMaster) WHERE name='ClassActivityMaster'");
                             } catch (Exception ex) {
                                 Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
                             }

                             // Each item has its own try block, so one bad item is skipped and the
                             // rest are still stored.
                             for (int i = 0; i < jsonArray.length(); i++) {
                                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                                 try {
                                     // Since the table was just cleared, a match means an earlier
                                     // item in this same response had the same Assessment_Id; the
                                     // first copy is inserted and later copies only update
                                     // PostCount.
                                     String query = "SELECT * FROM ClassActivityMaster where Class_Id=" + class_id + " and section_id=" + section_id + " and subject_id=" + subject_id + " and activity_id=?";
                                     Cursor cj = sql.rawQuery(query, new String[]{jsonObject.getString("Assessment_Id")});
                                     int counts = cj.getCount();
                                     cj.close();
                                     if (counts == 0) {
                                         String createdText = jsonObject.getString("CreatedDate");
                                         // Strips the "/Date(" and ")/" wrapper, so "/Date(1234)/"
                                         // becomes 1234 milliseconds after the epoch; a wrapper
                                         // with an offset such as "1234+0530" makes parseLong
                                         // throw and skips the item.
                                         String createdDigits = createdText.replace("/Date(", "").replace(")/", "");
                                         long createdMillis = Long.parseLong(createdDigits);// its need to be in milisecond
                                         Date createdDate = new Date(createdMillis);
                                         String lastText = jsonObject.getString("LastDate");
                                         String lastDigits = lastText.replace("/Date(", "").replace(")/", "");
                                         long lastMillis = Long.parseLong(lastDigits);// its need to be in milisecond
                                         Date lastDate = new Date(lastMillis);
                                         try{
                                         // Due date and created time are written as "dd-MM-yyyy
                                         // hh:mm:ss a", twelve-hour with AM or PM;
                                         // Activity_CreatedDate gets currentDate rather than the
                                         // item's own date, so stored rows are filed under the day
                                         // that was asked for.
                                         sql.execSQL("insert into ClassActivityMaster(Activity_Id,Class_Id,Class_Name,Section_Id,Section,Subject_Id,Subject_Name,Activity_Topic,Activity_Title,Activity_Description," +
                                                 "Activity_DueDate,Activity_TotalPoints,Activity_Type,MsgType,DownloadUrl,Activity_CreatedTime,Activity_CreatedDate,PostCount)" +
                                                 " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                                                 new Object[]{jsonObject.getString("Assessment_Id"), class_id, class_name, section_id, section, subject_id, subject_name, jsonObject.getString("Topic_Name"),
                                                 jsonObject.getString("Topic_Title"), jsonObject.getString("Topic_Description"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(lastDate),
                                                 jsonObject.getString("TotalMarks"), jsonObject.getString("AssessmentType"), jsonObject.getString("TypeOfMedia"),
                                                 jsonObject.getString("DownloadURL"), new SimpleDateFormat("dd-MM-yyyy hh:mm:ss a").format(createdDate), currentDate, jsonObject.getString("PostCount")});
                                         }catch (Exception ex){

                                         }
                                     } else {
                                         // Only PostCount changes for a repeated item; the values
                                         // from its first copy stay.
                                         sql.execSQL("update ClassActivityMaster set PostCount=? where Class_Id=" + class_id + " and section_id=" + section_id + " and subject_id=" + subject_id + " and activity_id=?",
                                                 new Object[]{jsonObject.getString("PostCount"), jsonObject.getString("Assessment_Id")});
                                     }

                                 } catch (Exception ex) {

                                 }
                             }

                             // Same query as the first load, so the list now shows the rows just
                             // written for currentDate.
                             try{
                             modelvalue.clear();
                              Cursor cj = sql.rawQuery("SELECT Activity_Id,Activity_Topic,Activity_Title,Activity_Description,Activity_DueDate,Activity_CreatedTime,Activity_Type,Activity_TotalPoints,PostCount,Class_Name,Section," +
                                     "Subject_Name,DownloadUrl FROM ClassActivityMaster where section_id=" + section_id + " and subject_id=" + subject_id + " and Activity_Type='Share' and Activity_CreatedDate='" + currentDate + "' order by Activity_CreatedTime desc", null);
                             if (cj.moveToFirst()) {
                                 do {
                                     modelvalue.add(new ClassHomeworkActivityModel(cj.getString(0), cj.getString(1), cj.getString(2), cj.getString(3), cj.getString(4),
                                             cj.getString(5), cj.getString(6), cj.getString(7), cj.getString(8), cj.getString(9),
                                             cj.getString(10), cj.getString(11), cj.getString(12),"0","",""));
                                 } while (cj.moveToNext());
                             }
                             cj.close();
                             madapter=new ClassHomeworkActivityAdapter(getActivity(),modelvalue);
                             recyclerView.setAdapter(madapter);
                             populateList();
                             madapter.notifyDataSetChanged();
                             }catch (Exception ex){

                             }

                             // Dismissed here on success and in each catch and else branch below,
                             // so the blocking dialog closes whatever the result.
                             pd.dismiss();
                         } catch (Exception ex) {
                         pd.dismiss();
                         }
                     } else {
                         pd.dismiss();
                     }
                 }
             } catch (Exception ex) {
                 pd.dismiss();
             }
         }
     }
 }
