package com.branelix.staff.teacherapp.correctionpentool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The pen layer of a page: the page bitmap with the finger's strokes over it. Each stroke keeps the
 * colour chosen when it began. Strokes can be undone, redone and cleared. While drawing is stopped
 * the view ignores touches, so they reach the text entities of the MotionView below.
 */
public class DrawView extends View {

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Stroke(int color, float width) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }
    }

    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final ArrayList<Stroke> undone = new ArrayList<>();
    private final Rect pageBounds = new Rect();
    private final float strokeWidth;
    private Stroke current;
    private Bitmap page;
    private int pageWidth, pageHeight;
    private int color = Color.RED;
    private boolean drawing;

    public DrawView(Context context) {
        super(context);
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
    }

    public void startDraw() {
        drawing = true;
    }

    public void stopDraw() {
        drawing = false;
        current = null;
    }

    /** The colour of the strokes drawn from now on. */
    public void setColor(int color) {
        this.color = color;
    }

    /** The page shown under the strokes, scaled to this view; width and height are its preferred size. */
    public void updateBitmap(Bitmap bitmap, int width, int height) {
        page = bitmap;
        pageWidth = width;
        pageHeight = height;
        requestLayout();
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            invalidate();
        }
    }

    public void clear() {
        strokes.clear();
        undone.clear();
        current = null;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(pageWidth, widthMeasureSpec), resolveSize(pageHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (page != null) {
            pageBounds.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(page, null, pageBounds, null);
        }
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                current = new Stroke(color, strokeWidth);
                current.path.moveTo(event.getX(), event.getY());
                strokes.add(current);
                undone.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    current.path.lineTo(event.getX(), event.getY());
                }
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
        }
        invalidate();
        return true;
    }
}
