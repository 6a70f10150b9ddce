/*
 * Shows a one-field dialog prefilled with the given text and reports the edited text through
 * OnTextLayerCallback when Done is pressed. Create it with getInstance, then set the callback
 * before showing it.
 */
package com.branelix.staff.teacherapp.correctionpentool;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.EditText;

/** Edits the text of a text entity; Done hands the new text to the callback, Cancel drops it. */
public class TextEditorDialogFragment extends DialogFragment {

    public interface OnTextLayerCallback {
        void textChanged(String text);
    }

    private static final String ARG_TEXT = "text";

    private OnTextLayerCallback callback;

    public static TextEditorDialogFragment getInstance(String text) {
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        Bundle args = new Bundle();
        // The text is kept in the arguments so it is restored if the system recreates the dialog;
        // the callback is not kept there.
        args.putString(ARG_TEXT, text);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnTextLayerCallback(OnTextLayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(getActivity());
        editText.setHint("Text");
        editText.setText(getArguments().getString(ARG_TEXT));
        // Cancel has no listener, so it only dismisses the dialog and the callback is not called.
        return new AlertDialog.Builder(getActivity())
                .setTitle("Edit Text")
                .setView(editText)
                .setPositiveButton("Done", (dialog, which) -> {
                    // A dialog recreated by the system has lost its callback.
                    if (callback != null) {
                        callback.textChanged(editText.getText().toString());
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }
}
