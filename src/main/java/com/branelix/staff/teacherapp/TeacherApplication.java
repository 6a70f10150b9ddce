package com.branelix.staff.teacherapp;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

/**
 * Registers the crash handler: an uncaught exception opens AnotherActivity with its message in
 * the "error" extra, then the process ends.
 */
public class TeacherApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Intent intent = new Intent(getApplicationContext(), AnotherActivity.class);
            intent.putExtra("error", e.getMessage());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            Process.killProcess(Process.myPid());
        });
    }
}
