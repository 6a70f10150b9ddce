/*
 * Builds a dialog entirely in code. It has a vertical white panel with a title, three hidden text
 * fields and a right-aligned row of two buttons. Each setter changes one view and returns this, so
 * calls can be chained. The hint and text setters also make their field visible, as does the
 * second button's text setter. The getters read the fields' current text, and the buttons close
 * the dialog only if their listeners do so.
 */
package com.branelix.staff.teacherapp.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A simple dialog: a title, up to three text fields (a large multi-line one and two single-line
 * ones) and up to two buttons. A field or the second button shows only once one of its setters
 * is called. The setters return the dialog so calls can be chained.
 */
public class FlatDialog extends Dialog {
    private final LinearLayout root;
    private final TextView title;
    private final EditText largeField, firstField, secondField;
    private final Button firstButton, secondButton;
    /**
     * The density truncated to a whole number: 2.75 gives 2, so a padding of 16 * dp is 32 px.
     */
    private final int dp;

    public FlatDialog(Context context) {
        super(context);
        // This must come before setContentView, as a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dp = (int) context.getResources().getDisplayMetrics().density;
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(16 * dp, 16 * dp, 16 * dp, 16 * dp);
        root.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setTextSize(20);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        // Views are appended in creation order: title, then the large, first and second fields,
        // then the button row.
        largeField = field(context);
        // Multi-line input with at least three lines and top-start gravity makes this field a
        // message box.
        largeField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        largeField.setMinLines(3);
        largeField.setGravity(Gravity.TOP | Gravity.START);
        firstField = field(context);
        secondField = field(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, 12 * dp, 0, 0);
        // Hidden until setSecondButtonText is called. Added before firstButton, so it sits to the
        // left in the end-aligned row.
        secondButton = new Button(context);
        secondButton.setVisibility(View.GONE);
        firstButton = new Button(context);
        buttons.addView(secondButton);
        buttons.addView(firstButton);
        root.addView(buttons);
        setContentView(root);
    }

    /**
     * Adds a hidden, full-width field with a 12 dp top gap to root and returns it.
     */
    private EditText field(Context context) {
        EditText e = new EditText(context);
        e.setVisibility(View.GONE);
        e.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = 12 * dp;
        root.addView(e, lp);
        return e;
    }

    /**
     * Replaces the field's background with a rounded outline one dp wide and with a 4 dp corner
     * radius.
     */
    private static void border(EditText e, int color, int dp) {
        GradientDrawable d = new GradientDrawable();
        d.setStroke(dp, color);
        d.setCornerRadius(4 * dp);
        e.setBackground(d);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence): calls with a String pick it and get the dialog
     * back for chaining.
     */
    public FlatDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public FlatDialog setTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public FlatDialog setBackgroundColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    public FlatDialog setLargeTextFieldHint(String hint) {
        // Setting a hint also reveals the field.
        largeField.setVisibility(View.VISIBLE);
        largeField.setHint(hint);
        return this;
    }

    public FlatDialog setLargeTextFieldHintColor(int color) {
        largeField.setHintTextColor(color);
        return this;
    }

    public FlatDialog setLargeTextFieldBorderColor(int color) {
        border(largeField, color, dp);
        return this;
    }

    public FlatDialog setLargeTextFieldTextColor(int color) {
        largeField.setTextColor(color);
        return this;
    }

    public String getLargeTextField() {
        return largeField.getText().toString();
    }

    public FlatDialog setFirstTextFieldHint(String hint) {
        firstField.setVisibility(View.VISIBLE);
        firstField.setHint(hint);
        return this;
    }

    /**
     * Setting text also reveals the field, so prefilled values show without a hint call.
     */
    public FlatDialog setFirstTextField(String text) {
        firstField.setVisibility(View.VISIBLE);
        firstField.setText(text);
        return this;
    }

    public FlatDialog setFirstTextFieldHintColor(int color) {
        firstField.setHintTextColor(color);
        return this;
    }

    public FlatDialog setFirstTextFieldBorderColor(int color) {
        border(firstField, color, dp);
        return this;
    }

    public FlatDialog setFirstTextFieldTextColor(int color) {
        firstField.setTextColor(color);
        return this;
    }

    public String getFirstTextField() {
        return firstField.getText().toString();
    }

    public FlatDialog setSecondTextFieldHint(String hint) {
        secondField.setVisibility(View.VISIBLE);
        secondField.setHint(hint);
        return this;
    }

    public FlatDialog setSecondTextField(String text) {
        secondField.setVisibility(View.VISIBLE);
        secondField.setText(text);
        return this;
    }

    public FlatDialog setSecondTextFieldHintColor(int color) {
        secondField.setHintTextColor(color);
        return this;
    }

    public FlatDialog setSecondTextFieldBorderColor(int color) {
        border(secondField, color, dp);
        return this;
    }

    public FlatDialog setSecondTextFieldTextColor(int color) {
        secondField.setTextColor(color);
        return this;
    }

    public String getSecondTextField() {
        return secondField.getText().toString();
    }

    public FlatDialog setFirstButtonColor(int color) {
        firstButton.setBackgroundColor(color);
        return this;
    }

    public FlatDialog setFirstButtonTextColor(int color) {
        firstButton.setTextColor(color);
        return this;
    }

    public FlatDialog setFirstButtonText(String text) {
        firstButton.setText(text);
        return this;
    }

    /**
     * The listener only receives clicks. The dialog stays open unless the listener dismisses it.
     */
    public FlatDialog withFirstButtonListner(View.OnClickListener listener) {
        firstButton.setOnClickListener(listener);
        return this;
    }

    public FlatDialog setSecondButtonText(String text) {
        // The text setter is the only thing that makes this button visible. Setting just a
        // listener leaves it hidden.
        secondButton.setVisibility(View.VISIBLE);
        secondButton.setText(text);
        return this;
    }

    public FlatDialog withSecondButtonListner(View.OnClickListener listener) {
        secondButton.setOnClickListener(listener);
        return this;
    }
}
