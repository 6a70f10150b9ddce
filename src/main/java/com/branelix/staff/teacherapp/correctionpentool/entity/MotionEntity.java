package com.branelix.staff.teacherapp.correctionpentool.entity;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/** Something placed on a MotionView: drawn around its centre at its own scale, moved and scaled by touch. */
public abstract class MotionEntity {

    private static final float MIN_SCALE = 0.2F, MAX_SCALE = 10F;

    private final PointF center = new PointF();
    private float scale = 1F;

    /** Unscaled width of the content. */
    protected abstract float getWidth();

    protected abstract float getHeight();

    /** Draws the unscaled content with its top left corner at (0, 0). */
    protected abstract void drawContent(Canvas canvas);

    public void draw(Canvas canvas) {
        RectF bounds = getBounds();
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.scale(scale, scale);
        drawContent(canvas);
        canvas.restore();
    }

    public RectF getBounds() {
        float halfWidth = getWidth() * scale / 2, halfHeight = getHeight() * scale / 2;
        return new RectF(center.x - halfWidth, center.y - halfHeight, center.x + halfWidth, center.y + halfHeight);
    }

    public boolean contains(float x, float y) {
        return getBounds().contains(x, y);
    }

    public void moveBy(float dx, float dy) {
        center.offset(dx, dy);
    }

    public void scaleBy(float factor) {
        scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
    }

    /** A copy of the centre in the view's coordinates. */
    public PointF absoluteCenter() {
        return new PointF(center.x, center.y);
    }

    public void moveCenterTo(PointF point) {
        center.set(point.x, point.y);
    }
}
