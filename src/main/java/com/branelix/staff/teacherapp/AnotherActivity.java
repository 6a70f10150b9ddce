/*
 * Shows the message from the "error" extra in a dialog whose only button restarts the app from
 * WelcomeActivity.
 */
package com.branelix.staff.teacherapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class AnotherActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // With no extras, no dialog appears and the activity stays open with no layout. The extra
        // is cast to String, so a value of any other type throws.
        if (bundle != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
            builder.setMessage((String) bundle.get("error"));
            builder.setCancelable(false);
            builder.setPositiveButton("Restart", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Finishing first takes this screen off the back stack before WelcomeActivity
                    // starts, with transitions disabled.
                    AnotherActivity.this.finish();
                    AnotherActivity.this.overridePendingTransition(0, 0);
                    AnotherActivity.this.startActivity(new Intent(AnotherActivity.this.getApplicationContext(), WelcomeActivity.class));
                    AnotherActivity.this.overridePendingTransition(0, 0);
                }
            });
            builder.show();
        }
    }

    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        // Back and Home also restart from WelcomeActivity, the same as the dialog button.
        if (KeyCode == KeyEvent.KEYCODE_BACK || KeyCode == KeyEvent.KEYCODE_HOME) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(new Intent(getApplicationContext(), WelcomeActivity.class));
            overridePendingTransition(0, 0);
        }
        return super.onKeyDown(KeyCode, event);
    }
}
