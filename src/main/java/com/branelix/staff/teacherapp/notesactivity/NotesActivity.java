/*
 * Shows a category's notes chapter by chapter. onCreate splits the "~"-joined category details
 * from the launching intent, then, when online, GetDownloadNotes fetches the notes list through
 * Retrofit. On success it adds one numbered tab per note and a ViewPager backed by NotesAdapter,
 * and two listeners keep tab and page in step. An empty list ends in a dialog that returns to
 * NotesSubjectList, as do the back key, home key and toolbar navigation. The refresh item restarts
 * this activity with the same details rebuilt into the format onCreate expects.
 */
package com.branelix.staff.teacherapp.notesactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.branelix.staff.teacherapp.MenuActivity;
import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.adapter.NotesAdapter;
import com.branelix.staff.teacherapp.apiinterface.ApiClient;
import com.branelix.staff.teacherapp.apiinterface.TeacherApiInterface;
import com.branelix.staff.teacherapp.model.NotesModel;
import com.branelix.staff.teacherapp.util.CheckForSDCard;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotesActivity extends AppCompatActivity {


    private TabLayout tab;
    private ViewPager viewPager;
    private NotesAdapter adapter;
    /**
     * Filled from the intent in onCreate and joined again with "~" by the refresh item; they stay
     * null when no extras arrive.
     */
    String SubjectName, Category_Name, Category_Id, ClassName;
    SQLiteDatabase sql;
    /**
     * Responses are appended, not replaced, so tab i and page i match element i while one response
     * has been loaded per instance. Refresh restarts the activity, which begins with a new empty
     * list.
     */
    ArrayList<NotesModel> notesModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception ex) {
        }
        try {
            // Opened here and closed in onDestroy; a failure leaves sql null, which onDestroy
            // checks for.
            sql = openOrCreateDatabase("HiFiStaffDB", MODE_PRIVATE, null);
        } catch (Exception ex) {
        }
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String categorydetails = bundle.getString("categorydetails");
                // Expects four parts, id~name~subject~class: "12~Algebra~Maths~VIII" gives
                // Category_Id "12" and ClassName "VIII". With fewer parts the index throws, the
                // catch swallows it, and fields from the missing part onward stay null.
                String[] catdetails = categorydetails.split("~");
                Category_Id = catdetails[0]; // Category Id
                Category_Name = catdetails[1]; // Category Name
                SubjectName = catdetails[2]; // Subject Name
                ClassName = catdetails[3]; // Class Name
            }
        } catch (Exception ex) {
        }
        try {
            final Toolbar toolbar = findViewById(R.id.my_toolbar);
            setSupportActionBar(toolbar);
            // If Category_Name is null this throws and the catch skips the rest of the block, so
            // the toolbar also gets no navigation listener.
            getSupportActionBar().setTitle(Category_Name.toUpperCase());
            toolbar.setTitleTextColor(Color.WHITE);
            // setTint exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.getOverflowIcon().setTint(getResources().getColor(R.color.white));
            }
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishes and starts NotesSubjectList explicitly instead of relying on the
                    // back stack; the (0, 0) transitions suppress both exit and enter animations.
                    NotesActivity.this.finish();
                    overridePendingTransition(0, 0);
                    Intent intent = new Intent(getApplicationContext(), NotesSubjectList.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });
        } catch (Exception ex) {
        }
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tab = (TabLayout) findViewById(R.id.tabLayout);
        tab.bringToFront();
        // Internet connectivity
        CheckForSDCard cd = new CheckForSDCard();
        // Connectivity is checked here for a blocking dialog and again inside GetDownloadNotes,
        // which shows a toast instead. Dismissing this dialog leaves an empty screen.
        if (cd.isConnectingToInternet(getApplicationContext())) {
            // Get Chapterwise Download Notes
            GetDownloadNotes();
        } else {
            // Alert Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("WARNING");
            builder.setMessage("Please check your internet connectivity");
            builder.setCancelable(false);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sql != null) {
            sql.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.animator.trans_right_in, R.animator.trans_right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both keys finish this screen and open NotesSubjectList, then the event still goes to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            NotesActivity.this.finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), NotesSubjectList.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    // Get Chapterwise Download Notes
    private void GetDownloadNotes() {
        CheckForSDCard cd = new CheckForSDCard();
        if (cd.isConnectingToInternet(getApplicationContext())) {
            TeacherApiInterface apiInterface = ApiClient.getClient().create(TeacherApiInterface.class);
            // Category_Id must be a decimal integer string. parseInt throws NumberFormatException
            // on null or other text, and this line is outside any try block.
            Call<List<NotesModel>> call = apiInterface.Get_Chapterwise_Notes(Integer.parseInt(Category_Id));
            // The user cannot cancel this dialog, so both onResponse and onFailure dismiss it.
            final ProgressDialog pd = new ProgressDialog(NotesActivity.this, AlertDialog.THEME_HOLO_LIGHT);
            pd.setCancelable(false);
            pd.setMessage("Please wait...");
            pd.show();
            call.enqueue(new Callback<List<NotesModel>>() {
                @Override
                public void onResponse(Call<List<NotesModel>> call, Response<List<NotesModel>> response) {
                    // Dismissed before any parsing, so the dialog goes even when the body handling
                    // below throws.
                    pd.dismiss();
                    try {
                        // A non-2xx response only removes the dialog: no tabs, no adapter and no
                        // message.
                        if (response.isSuccessful()) {
                            notesModelArrayList.addAll(response.body());
                            // Make one tab per chapter
                            for (int i = 0; i < response.body().size(); i++) {
                                try {
                                    // Labels are one-based while positions are zero-based; three
                                    // notes give tabs "1", "2" and "3" at positions 0 to 2.
                                    int tabNo = i + 1;
                                    tab.addTab(tab.newTab().setText("" + tabNo));
                                    // Child 0 of the TabLayout is taken as the container of tab
                                    // views, and its child i as the view for tab i; a 30-pixel
                                    // right margin spaces the tabs. Failures are caught per tab,
                                    // so the tab stays even when spacing fails.
                                    View tabView = ((ViewGroup) tab.getChildAt(0)).getChildAt(i);
                                    ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams());
                                    layoutParams.setMargins(0, 0, 30, 0);
                                    tabView.requestLayout();
                                } catch (Exception ex) {
                                }
                            }
                            // An empty list gets no adapter; closing the dialog finishes this
                            // screen and goes back to NotesSubjectList.
                            if(response.body().size()==0)
                            {
                                AlertDialog alertDialog = new AlertDialog.Builder(NotesActivity.this).create();
                                alertDialog.setTitle("WARNING");
                                alertDialog.setMessage("Notes will be available very soon.");
                                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                                alertDialog.setCancelable(false);
                                alertDialog.setButton("Close", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        NotesActivity.this.finish();
                                        NotesActivity.this.overridePendingTransition(0, 0);
                                        Intent intent = new Intent(getApplicationContext(), NotesSubjectList.class);
                                        startActivity(intent);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                alertDialog.show();
                            }
                            else
                            {
                                // Notes Adapter
                                adapter = new NotesAdapter(getSupportFragmentManager(), tab.getTabCount(), notesModelArrayList);
                                viewPager.setAdapter(adapter);
                                viewPager.setOffscreenPageLimit(1);
                                // Syncing runs both ways: swipes update the selected tab through
                                // this listener, and tab taps move the pager through
                                // onTabSelectedListener.
                                viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tab));
                                tab.setOnTabSelectedListener(onTabSelectedListener(viewPager));
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailure(Call<List<NotesModel>> call, Throwable t) {
                    pd.dismiss();
                    // A network or conversion failure only shows a toast; the screen stays empty
                    // until the refresh item restarts it.
                    Toast.makeText(getApplicationContext(), " Failed", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }

    }

    // Switches the view pager page when a tab is selected
    private TabLayout.OnTabSelectedListener onTabSelectedListener(final ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position equals page index because tabs and pages are both built from
                // notesModelArrayList in order.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
    }

    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.fragmentmenu, menu);
        // Needs the inflated menu to have at least two items and tints the second one's icon
        // white. mutate gives this icon its own state, so the filter does not tint other users of
        // the same drawable.
        Drawable drawable = menu.getItem(1).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Finishes and restarts this activity with the four fields rejoined as
        // id~name~subject~class, so the new instance parses them in onCreate and fetches again.
        if (id == R.id.actionRefresh) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), NotesActivity.class);
            intent.putExtra("categorydetails", Category_Id + "~" + Category_Name + "~" + SubjectName + "~" + ClassName);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        if (id == R.id.btnhome) {
            finish();
            overridePendingTransition(0, 0);
            Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
        // Both ids are checked independently, and the item still goes to the superclass after
        // being handled.
        return super.onOptionsItemSelected(item);
    }
}
