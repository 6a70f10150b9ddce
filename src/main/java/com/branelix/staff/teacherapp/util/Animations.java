package com.branelix.staff.teacherapp.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/** Expand/collapse animations of the subject list's chapter panel. */
public class Animations {

    /** Turns the arrow to 180 degrees when expanding and back to 0 when collapsing. */
    public static boolean toggleArrow(View arrow, boolean isExpanded) {
        arrow.animate().setDuration(200).rotation(isExpanded ? 180 : 0);
        return isExpanded;
    }

    /** Shows the view and grows it from 0 to its wrapped height. */
    public static void expand(final View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        animateHeight(view, 0, view.getMeasuredHeight(), true);
    }

    /** Shrinks the view to 0 height, then hides it. */
    public static void collapse(final View view) {
        animateHeight(view, view.getHeight(), 0, false);
    }

    private static void animateHeight(final View view, int from, int to, final boolean expanding) {
        view.getLayoutParams().height = from;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            boolean done = a.getAnimatedFraction() >= 1f;
            view.getLayoutParams().height = done ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) a.getAnimatedValue();
            if (done && !expanding) {
                view.setVisibility(View.GONE);
            }
            view.requestLayout();
        });
        animator.start();
    }
}
