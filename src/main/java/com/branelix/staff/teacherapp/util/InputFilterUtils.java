package com.branelix.staff.teacherapp.util;

import android.text.InputFilter;
import android.widget.EditText;

/** Input rules for the message boxes whose text is sent in a form body that is not URL-encoded. */
public class InputFilterUtils {

    /**
     * Drops the characters that would break that body or its "~" lists (&amp;, =, ~) and emoji
     * (surrogate pairs); letters, digits, spaces and other punctuation are kept.
     */
    public static void setEditTextInhibitInputSpaChat(EditText editText) {
        InputFilter filter = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            boolean changed = false;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c == '&' || c == '=' || c == '~' || Character.isSurrogate(c)) {
                    changed = true;
                } else {
                    kept.append(c);
                }
            }
            return changed ? kept.toString() : null;
        };
        editText.setFilters(new InputFilter[]{filter});
    }
}
