/*
 * Stores one flag in a private preferences file: whether this is the first launch.
 * isFirstTimeLaunch reads true until setFirstTimeLaunch writes a value, so a fresh install or
 * cleared app data counts as a first launch; apply writes in the background.
 */
package com.branelix.staff.teacherapp.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Remembers whether the intro slides have been shown. */
public class prefManager {
    private static final String PREF_NAME = "TeacherAppWelcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private final SharedPreferences pref;

    public prefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
