/*
 * Robolectric tests of the onboarding screen: the three slides and their buttons on first launch,
 * and going straight home once a registration row exists. Each test launches a fresh
 * WelcomeActivity. next takes the next started intent off the queue, or returns null when there is
 * none.
 */
package com.branelix.staff.teacherapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WelcomeActivity launch() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static String next(WelcomeActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsSlidesAndNextWalksToGetStartedThenLogin() {
        WelcomeActivity a = launch();
        ViewPager pager = a.findViewById(R.id.view_pager);
        // One dot is created for each of the three slides.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.layoutDots)).getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.get_started).getVisibility());
        SQLiteDatabase db = a.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        // rawQuery throws if a table or column is missing, so these lines prove that onCreate made
        // the tables with these columns.
        db.rawQuery("SELECT Name, StaffId, FCMKEY FROM Registration_Details_New", null).close();
        db.rawQuery("SELECT points FROM ClassActivityPostsNew", null).close();

        // Each Next click moves the pager one slide and updates the buttons for that slide.
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_skip).getVisibility());
        a.findViewById(R.id.btn_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        // On the last slide, Next and Skip hide and Get Started shows.
        assertEquals(View.GONE, a.findViewById(R.id.btn_next).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_skip).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.get_started).getVisibility());
        // Moving through the slides starts no screen; only Get Started does.
        assertEquals(null, next(a));

        a.findViewById(R.id.get_started).performClick();
        // With no registration row, Get Started leads to login and closes the welcome screen.
        assertEquals(LoginActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void skipWithARegistrationRowGoesHomeAndLaterLaunchesSkipTheSlides() {
        WelcomeActivity first = launch();
        SQLiteDatabase db = first.openOrCreateDatabase("HiFiStaffDB", Context.MODE_PRIVATE, null);
        // With a registration row present, Skip leads home instead of to login.
        db.execSQL("INSERT INTO Registration_Details_New (Name, StaffId, Schoolcode) VALUES ('Anita Rao', 'ST001', 'SCH100')");
        first.findViewById(R.id.btn_skip).performClick();
        assertEquals(MainActivity.class.getName(), next(first));

        WelcomeActivity later = launch();
        // A later launch, with the row still there, goes home at once and finishes.
        assertEquals(MainActivity.class.getName(), next(later));
        assertTrue(later.isFinishing());
        // The stored WelcomeFlag value "1" is what marks the slides as already seen.
        assertEquals("1", RuntimeEnvironment.getApplication()
                .getSharedPreferences("TeacherAppPreferences", Context.MODE_PRIVATE).getString("WelcomeFlag", null));
        // The layout is still inflated even though the screen finishes straight away.
        assertNotNull(later.findViewById(R.id.view_pager));
    }
}
