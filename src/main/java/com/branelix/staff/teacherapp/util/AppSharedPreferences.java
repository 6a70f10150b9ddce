/*
 * Reads and writes two string settings in a private preferences file.
 */
package com.branelix.staff.teacherapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's own settings: the welcome flag (set to "1" on every launch) and the school's attendance mode. */
public class AppSharedPreferences {
    private static final String PREFS_NAME = "TeacherAppPreferences";
    private static final String WELCOME_FLAG = "WelcomeFlag";
    private static final String ATTENDANCE_MODE = "AttendanceMode";

    private final SharedPreferences preferences;

    public AppSharedPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setWelcomeFlag(String welcomeFlag) {
        // apply() writes asynchronously, while the in-memory value changes at once.
        preferences.edit().putString(WELCOME_FLAG, welcomeFlag).apply();
    }

    public String getWelcomeFlag() {
        // Returns "" when the flag was never stored.
        return preferences.getString(WELCOME_FLAG, "");
    }

    public void setAttendanceMode(String attendanceMode) {
        preferences.edit().putString(ATTENDANCE_MODE, attendanceMode).apply();
    }
}
