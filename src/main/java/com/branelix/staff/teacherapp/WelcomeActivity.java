/*
 * Runs the app's start-up screen. It opens the private SQLite database, creates any missing tables
 * and adds newer columns, then either forwards at once or shows a three-page swipeable intro. The
 * database handle opened in onCreate is kept in a field and read again by launchHomeScreen, which
 * picks the next screen by whether any registration row exists. The slide array drives the pager
 * adapter, the dot indicator and the Next/Skip/Get Started buttons. The page-change listener keeps
 * the dots and button visibility in step with the current page. Every exit from the intro goes
 * through launchHomeScreen, which also clears the first-launch flag so the slides are skipped next
 * time.
 */
package com.branelix.staff.teacherapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.javiersantos.appupdater.AppUpdater;
import com.branelix.staff.teacherapp.util.AppSharedPreferences;
import com.branelix.staff.teacherapp.util.prefManager;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Database handle shared by onCreate, which creates and alters tables through it, and
     * launchHomeScreen, which counts registration rows with it.
     */
    SQLiteDatabase sql;
    private ViewPager viewPager;
    private MyViewPagerAdapter myViewPagerAdapter;
    private LinearLayout dotsLayout;
    /**
     * One dot view per slide, thrown away and rebuilt on every page selection.
     */
    private TextView[] dots;
    /**
     * Slide layout ids. Its length sets the page count used by the adapter, the number of dots,
     * and the last-page checks in the Next button and the page listener.
     */
    private int[] layouts;
    private Button btnSkip, btnNext,btnGetStarted;

    /**
     * The field has the same name as its type. Inside this class the bare name refers to the
     * field, while new prefManager(...) still names the class.
     */
    private prefManager prefManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Database Create Commands
        setContentView(R.layout.activity_welcome);
        try{
            // If opening fails, sql stays null: each ALTER below then throws and is swallowed, and
            // launchHomeScreen falls back to the login screen.
            sql =  openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
            // Every statement uses IF NOT EXISTS, so rerunning it on each launch leaves existing
            // tables and their rows untouched. All creates share one try block, so an exception at
            // any statement skips every create after it.
            String CREATE_ACTIVITYTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ClassActivityMaster (ACTIVITYID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Activity_Id text,Class_Id INTEGER,Class_Name text,Section_Id INTEGER,Section text,Subject_Id INTEGER,Subject_Name text,Activity_Topic text,Activity_Title text,Activity_Description text,Activity_DueDate text,Activity_TotalPoints text,Activity_Type text,MsgType text,DownloadUrl text,Activity_CreatedTime text,Activity_CreatedDate text,PostCount text,TotalQuestion text);";
            sql.execSQL(CREATE_ACTIVITYTABLE_COMMAND);
            String CREATE_POSTSTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ClassActivityPostsNew (PostId INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,activity_id text,student_id text,student_name text,regno text,msgtype text,comments text,downloadurl text,updateddatetime text,assessmenttype text,points text);";
            sql.execSQL(CREATE_POSTSTABLE_COMMAND);
            String CREATE_POSTLOGSTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ClassActivityReplyPostLogs (PostId INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,activity_id text,student_id text,comments text,points text,updateddatetime text);";
            sql.execSQL(CREATE_POSTLOGSTABLE_COMMAND);
            String CREATE_POSTLOGSVIEWTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ClassActivityViewPostLogs (PostId INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,activity_id text,student_id text);";
            sql.execSQL(CREATE_POSTLOGSVIEWTABLE_COMMAND);
            String CREATE_HOMEACTIVITYTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ClassActivityHistory (Id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Activity_Id text,Topic_Name text,MsgType text,Activity_Type text,PostedDate text,DueDate text,TotalPoints text,DownloadUrl text,Activity_CreatedDate text);";
            sql.execSQL(CREATE_HOMEACTIVITYTABLE_COMMAND);
           //Time Table
            String CREATE_TIMETABLE_COMMAND = "CREATE TABLE IF NOT EXISTS TableTimetableMasterNewUpdate (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Name text,URL text,PeriodNo text,PeriodTime text);";
            sql.execSQL(CREATE_TIMETABLE_COMMAND);
            String  CREATE_HISTORYTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS TableHistoryMasterNew (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,MsgType text,MsgDate text,MsgTo text,DownloadUrl text,Description text);";
            sql.execSQL(CREATE_HISTORYTABLE_COMMAND);

            String CREATE_YOUTUBEVIDEOTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS TableYoutubeVideo (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,YoutubeId text);";
            sql.execSQL(CREATE_YOUTUBEVIDEOTABLE_COMMAND);
            String CREATE_EVENTLISTTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS TableEventList (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,EventTitle text,EventDescription text,Event_Image_URL text);";
            sql.execSQL(CREATE_EVENTLISTTABLE_COMMAND);
            String CREATE_EVENTTEXTLISTTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS TableEventTextMessage (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,EventTitle text,EventDescription text,EventDate text);";
            sql.execSQL(CREATE_EVENTTEXTLISTTABLE_COMMAND);

            String CREATE_REGISTRATIONTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Registration_Details_New (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Name VARCHAR,StaffId VARCHAR,Schoolname VARCHAR,Schoolcode VARCHAR,Schoollogourl VARCHAR,MainPageUrl VARCHAR,ContactPerson VARCHAR,ContactMobile VARCHAR,ContactPhone VARCHAR, ContactEmail VARCHAR,ContactAddress VARCHAR,WebsiteUrl VARCHAR,FCMKEY VARCHAR);";
            sql.execSQL(CREATE_REGISTRATIONTABLE_COMMAND);
            String CREATE_CLASS_TEACHER_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Class_Teacher_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,class_name VARCHAR,section VARCHAR,class_id int,section_id int);";
            sql.execSQL(CREATE_CLASS_TEACHER_DETAILS_TABLE_COMMAND);
            String CREATE_EXAM_TYPE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Exam_Type_New (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,exam_type_id int,exam_type VARCHAR,exam_type_flag VARCHAR,class_id int);";
            sql.execSQL(CREATE_EXAM_TYPE_TABLE_COMMAND);

            //Staff Details New Table
            String STAFF_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Staff_Details_New (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Staff_Name VARCHAR,Staff_Code VARCHAR,Father_Name VARCHAR,Email VARCHAR,DOB VARCHAR,PAddress VARCHAR,CAddress VARCHAR,MobileNo VARCHAR,BloodGroup VARCHAR,Religion VARCHAR,Community VARCHAR,Caste VARCHAR,Nationality VARCHAR,Gender VARCHAR,MartialStatus VARCHAR,Designation VARCHAR,Category VARCHAR,BioRefNo VARCHAR,AadharNo VARCHAR,EmisNo VARCHAR, PFNo VARCHAR,DateOfJoining VARCHAR,PanNo VARCHAR,Qualification VARCHAR);";
            sql.execSQL(STAFF_DETAILS_TABLE_COMMAND);

            String CREATE_MARKS_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Marks_Details_New (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Class_Id int,Section_Id int,Subject_Id int,ExamType_Id int,Student_id int,Student_Name VARCHAR,RollNo VARCHAR,TotalMarks VARCHAR,TotalMaxMark VARCHAR,InternalMarks VARCHAR,ExternalMarks VARCHAR,PracticalMarks VARCHAR,ExternalMaxMark VARCHAR,InternalMaxMark VARCHAR,PracticalMaxMark VARCHAR,InternalName VARCHAR,ExternalName VARCHAR,PracticalName VARCHAR,IsInternal int,IsPractical int,IsExternal int);";
            sql.execSQL(CREATE_MARKS_DETAILS_TABLE_COMMAND);

            String CREATE_ATTENDANCE_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Attendance_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Class_Id int,Section_Id int,Student_id int,Student_Name VARCHAR,RollNo VARCHAR,AttendanceDate VARCHAR,Status VARCHAR,Period_Id int);";
            sql.execSQL(CREATE_ATTENDANCE_DETAILS_TABLE_COMMAND);

            String CREATE_SPECIALCLASS_ATTENDANCE_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Special_Class_Attendance_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Class_Id int,Section_Id int,Student_id int,Student_Name VARCHAR,RollNo VARCHAR,AttendanceDate VARCHAR,Status VARCHAR);";
            sql.execSQL(CREATE_SPECIALCLASS_ATTENDANCE_DETAILS_TABLE_COMMAND);

            String CREATE_HOMEWORK_DETAILS_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS HomeWork_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,class_id int,section_id int,subject_id int,homeworkdate VARCHAR,MSGCONTENT VARCHAR);";
            sql.execSQL(CREATE_HOMEWORK_DETAILS_TABLE_COMMAND);

            String CREATE_SPECIALCLASS_SUBJECT_DETAILS_COMMAND = "CREATE TABLE IF NOT EXISTS Special_Class_Subject_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,class_id int,class_name VARCHAR,section_id int,section_name VARCHAR,subject_id int,subject_name VARCHAR);";
            sql.execSQL(CREATE_SPECIALCLASS_SUBJECT_DETAILS_COMMAND);

            String CREATE_CLASS_SUBJECT_DETAILS_COMMAND = "CREATE TABLE IF NOT EXISTS Class_Subject_Details (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,class_id int,class_name VARCHAR,section_id int,section_name VARCHAR,subject_id int,subject_name VARCHAR,DATEVAL VARCHAR,Period_Id int,Period_No int);";
            sql.execSQL(CREATE_CLASS_SUBJECT_DETAILS_COMMAND);

            String DOWNLOADMEDIAFILES_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS DownloadMediaFiles (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,RefId int,FileName VARCHAR,Description VARCHAR,DownloadURL VARCHAR,LocalPath VARCHAR,TypeOfMedia VARCHAR, CreatedDate VARCHAR,Flag int,Staff_id VARCHAR);";
            sql.execSQL(DOWNLOADMEDIAFILES_TABLE_COMMAND);

            String CREATE_SUBCATEGORYTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS SubCategory_Videos_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Cate_Id int,SubCate_Id int,SubCategory_Name varchar,ServerFileName VARCHAR,LocalFileName varchar);";
            sql.execSQL(CREATE_SUBCATEGORYTABLE_COMMAND);

            String CREATE_MASTERTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Chapter_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Category_Id int,Category_Name varchar,ClassName VARCHAR,SubjectName varchar);";
            sql.execSQL(CREATE_MASTERTABLE_COMMAND);

            String CREATE_CURRENTDATE_COMMAND = "CREATE TABLE IF NOT EXISTS CurrentDate_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,CurrentDate VARCHAR);";
            sql.execSQL(CREATE_CURRENTDATE_COMMAND);

            String  CREATE_SUB_MASTERTABLE_COMMAND = "CREATE TABLE IF NOT EXISTS Subject_Master (ID INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,Subject_Id int,Subject_Name VARCHAR,Category_Id int,Category_Name VARCHAR,QuestionsFlag int,NotesFlag int,VideosFlag int);";
            sql.execSQL(CREATE_SUB_MASTERTABLE_COMMAND);


            }catch(Exception E1){}
        // Schema upgrades for databases created by older versions; failures mean the column already exists
        try{
            // Each table's ALTER sits in its own try block, so one failing ALTER does not stop the
            // ALTERs for the other tables.
            String ALTER_REGISTRATIONTABLE_COMMAND = "Alter table Registration_Details_New add column FCMKEY VARCHAR";
            sql.execSQL(ALTER_REGISTRATIONTABLE_COMMAND);
        }catch(Exception E1){}
        try{
            String ALTER_ATTENDANCE_DETAILS_TABLE_COMMAND = "Alter table Attendance_Details add column Period_Id int";
            sql.execSQL(ALTER_ATTENDANCE_DETAILS_TABLE_COMMAND);
        }catch(Exception E1){}
        try{
            // These three ALTERs run in order inside one try block, and the first failure skips
            // the rest. IsPractical and IsExternal are therefore added here only when IsInternal
            // was added in the same run.
            String ALTER_MARKS_DETAILS_TABLE_COMMAND = "Alter table Marks_Details_New add column IsInternal int";
            sql.execSQL(ALTER_MARKS_DETAILS_TABLE_COMMAND);
            ALTER_MARKS_DETAILS_TABLE_COMMAND = "Alter table Marks_Details_New add column IsPractical int";
            sql.execSQL(ALTER_MARKS_DETAILS_TABLE_COMMAND);
            ALTER_MARKS_DETAILS_TABLE_COMMAND = "Alter table Marks_Details_New add column IsExternal int";
            sql.execSQL(ALTER_MARKS_DETAILS_TABLE_COMMAND);
        }catch(Exception E1){}
        try{
            // As with the marks columns, Period_No is only reached when adding Period_Id in this
            // same block succeeded.
            String ALTER_CLASS_SUBJECT_DETAILS_COMMAND = "Alter table Class_Subject_Details add column Period_Id int";
            sql.execSQL(ALTER_CLASS_SUBJECT_DETAILS_COMMAND);
            ALTER_CLASS_SUBJECT_DETAILS_COMMAND = "Alter table Class_Subject_Details add column Period_No int";
            sql.execSQL(ALTER_CLASS_SUBJECT_DETAILS_COMMAND);
        }catch(Exception E1){}
        try{
            String ALTER_ACTIVITYTABLE_COMMAND = "Alter table ClassActivityMaster add column TotalQuestion text";
            sql.execSQL(ALTER_ACTIVITYTABLE_COMMAND);
        }catch(Exception E1){}
        try{
            String ALTER_POSTSTABLE_COMMAND = "Alter table ClassActivityPostsNew add column points text";
            sql.execSQL(ALTER_POSTSTABLE_COMMAND);
        }catch(Exception E1){}
        //checking if first time launch
        prefManager = new prefManager(this);
        // launchHomeScreen clears this flag, so from the second start onward this branch forwards
        // straight away. finish() does not return from onCreate, so the setup below still runs
        // before the activity is torn down.
        if (!prefManager.isFirstTimeLaunch()) {

            launchHomeScreen();
        }
        try{
            // Any exception from building or starting the update check is shown as a short toast
            // with its message, and start-up continues.
            new AppUpdater(this)
                    .setButtonDoNotShowAgain(null)
                    .start();
           }
        catch(Exception ed){
            Toast.makeText(getApplicationContext(), ed.getMessage(), Toast.LENGTH_SHORT).show();
        }

        AppSharedPreferences as = new AppSharedPreferences(this);
        // Written on every creation of this activity, whether or not the intro slides end up being
        // shown.
        as.setWelcomeFlag("1");

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnNext = (Button) findViewById(R.id.btn_next);
        btnGetStarted = (Button) findViewById(R.id.get_started);

        // layouts of all welcome sliders
        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3};

        // adding bottom dots
        try{
            // Draws the dots with page 0 active, because the page listener only fires on later
            // changes. An exception here or in changeStatusBarColor is swallowed, so the intro
            // still works without dots or a transparent bar.
            addBottomDots(0);

            // making notification bar transparent
            changeStatusBarColor();
        }catch(Exception what){}

        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        // Registered after the adapter is set, so the button visibility on the first page comes
        // from the layout, not from onPageSelected.
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        // Skip and Get Started both leave through launchHomeScreen, so either one clears the
        // first-launch flag and picks the next screen.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });

        btnGetStarted.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchHomeScreen();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checking for last page
                // if last page home screen will be launched
                int current = getItem(1);
                // getItem(1) is the index after the current page. With three slides, pressing Next
                // on index 1 gives 2, which is below 3, so the pager moves. On index 2 it gives 3,
                // so the home screen is launched instead.
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Replaces the whole indicator. Every dot gets the inactive colour for this page, then the dot
     * at currentPage gets the active colour. Both colour arrays are indexed by page number, so
     * each needs at least layouts.length entries, and currentPage must be a valid slide index.
     */
    private void addBottomDots(int currentPage) {
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clearing first keeps the dot count equal to the slide count instead of adding three more
        // dots on each page change.
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            // Html.fromHtml turns the numeric character entity into a single bullet character.
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the active-dot lookup when there are no slides. With an empty layouts array no
        // dot exists to index.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    /**
     * Offsets the pager's current index by i without clamping, so on the last slide getItem(1)
     * equals layouts.length.
     */
    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }
    /**
     * Clears the first-launch flag, then opens MainActivity when Registration_Details_New has at
     * least one row and LoginActivity otherwise. Any exception while querying leaves dataFlag at 0
     * and so picks LoginActivity. The activity is finished before the next one starts, and the two
     * overridePendingTransition(0, 0) calls switch off the exit and enter animations.
     */
    private void launchHomeScreen() {
        prefManager.setFirstTimeLaunch(false);
        int dataFlag = 0;
        try{
             // Only the number of rows matters here; no column value is read.
             Cursor c_rel = sql.rawQuery("SELECT * FROM Registration_Details_New",null);
             dataFlag = c_rel.getCount();
             c_rel.close();
        }catch(Exception ex){}

        if(dataFlag > 0){
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            overridePendingTransition(0, 0);
        }else{
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            overridePendingTransition(0, 0);
        }


    }

    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Rebuilds the dots for the newly selected page before the buttons are updated.
            addBottomDots(position);
            // On the last slide (index 2 with three slides), Next and Skip are hidden and Get
            // Started is shown. Any other page restores Next and Skip and hides Get Started.
            if (position == layouts.length - 1) {
                btnNext.setVisibility(View.GONE);
                btnSkip.setVisibility(View.GONE);
                btnGetStarted.setVisibility(View.VISIBLE);
            } else {
                // still pages are left
                btnNext.setText(getString(R.string.next));
                btnNext.setVisibility(View.VISIBLE);
                btnGetStarted.setVisibility(View.GONE);
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };
    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21 on. The window must also draw system bar
        // backgrounds for the transparent colour to take effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Inflates a slide's layout when the pager asks for that page. The inflated view itself is
     * used as the page key, so isViewFromObject can compare by identity and destroyItem can remove
     * that same view.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with attachToRoot false and then added by hand, since the pager expects
            // instantiateItem to put the page view into the container itself.
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes only the view that instantiateItem returned for this position; the pager may
            // later recreate it by calling instantiateItem again.
            container.removeView(view);
        }
    }
}
