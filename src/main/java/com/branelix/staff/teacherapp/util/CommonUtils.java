/*
 * Keeps at most one upload progress dialog in a static field, which other code updates by message
 * and then hides.
 */
package com.branelix.staff.teacherapp.util;

import android.app.ProgressDialog;
import android.content.Context;

/** The one loading dialog shown while a file upload runs. */
public class CommonUtils {
    /**
     * Static, so it holds the context it was built with until hideLoading clears it.
     */
    private static ProgressDialog progressDialog;

    public static void showLoadingDialog(Context context) {
        // Any earlier dialog is dismissed first, so two calls never leave two dialogs open.
        hideLoading();
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("0% Uploading ...");
        // Indeterminate, so progress is shown only through the message text set by setMessage.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void setMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    public static void hideLoading() {
        if (progressDialog != null) {
            try {
                // Errors from dismiss are ignored, and the field is still cleared afterwards.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
    }
}
