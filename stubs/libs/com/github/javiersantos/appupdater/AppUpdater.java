/*
 * Stand-in for AppUpdater (com.github.javiersantos:appupdater), which no registry here serves.
 * Only the members the app calls. There is no store to ask, so the check finds no newer version
 * and shows nothing.
 */
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {
    public AppUpdater(Context context) {
    }

    public AppUpdater setButtonDoNotShowAgain(String text) {
        return this;
    }

    /** Checks for an update: the installed version is the newest one known, so no dialog is shown. */
    public void start() {
    }
}
