/*
 * Stand-in for ZoomLayout (com.shopgun.android:zoomlayout), which no registry here serves.
 * A plain FrameLayout that keeps the allow-zoom flag; it never zooms, so touches always reach
 * its children.
 */
package com.shopgun.android.zoomlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ZoomLayout extends FrameLayout {
    private boolean allowZoom = true;

    public ZoomLayout(Context context) {
        super(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowZoom(boolean allowZoom) {
        this.allowZoom = allowZoom;
    }

    public boolean isAllowZoom() {
        return allowZoom;
    }
}
