package com.branelix.staff.teacherapp.correctionpentool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

import com.branelix.staff.teacherapp.correctionpentool.entity.MotionEntity;

import java.util.ArrayList;

/**
 * One page of the correction pen tool. It paints its background (the page), then its children (the
 * pen layer, DrawView) and then the entities on top, so drawing it renders the whole corrected page.
 * Touches that no child takes select the entity under the finger (or none), drag it, pinch it to scale
 * it, and a single tap on it is reported to the callback.
 */
public class MotionView extends FrameLayout {

    public interface MotionViewCallback {
        /** entity is null when the touch hit no entity. */
        void onEntitySelected(MotionEntity entity);

        void onEntitySingleTap(MotionEntity entity);
    }

    private final ArrayList<MotionEntity> entities = new ArrayList<>();
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private MotionEntity selectedEntity;
    private MotionViewCallback motionViewCallback;

    public MotionView(Context context) {
        this(context, null);
    }

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        selectionPaint.setColor(Color.BLUE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                selectEntity(findEntityAt(e.getX(), e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (selectedEntity != null) {
                    selectedEntity.moveBy(-distanceX, -distanceY);
                    invalidate();
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (selectedEntity != null && motionViewCallback != null) {
                    motionViewCallback.onEntitySingleTap(selectedEntity);
                }
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (selectedEntity != null) {
                    selectedEntity.scaleBy(detector.getScaleFactor());
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        motionViewCallback = callback;
    }

    public MotionEntity getSelectedEntity() {
        return selectedEntity;
    }

    /** Adds the entity at the centre of this view and selects it. */
    public void addEntityAndPosition(MotionEntity entity) {
        entity.moveCenterTo(new PointF(getWidth() / 2F, getHeight() / 2F));
        entities.add(entity);
        selectEntity(entity);
    }

    public void deletedSelectedEntity() {
        if (selectedEntity != null) {
            entities.remove(selectedEntity);
            selectedEntity = null;
            invalidate();
        }
    }

    public void clearAll() {
        entities.clear();
        selectedEntity = null;
        invalidate();
    }

    /** Ends the gesture in progress and drops the selection, so that another tool takes over. */
    public void resetTouch(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        gestureDetector.onTouchEvent(cancel);
        scaleGestureDetector.onTouchEvent(cancel);
        cancel.recycle();
        selectedEntity = null;
        invalidate();
    }

    private MotionEntity findEntityAt(float x, float y) {
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i).contains(x, y)) {
                return entities.get(i);
            }
        }
        return null;
    }

    private void selectEntity(MotionEntity entity) {
        selectedEntity = entity;
        invalidate();
        if (motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (MotionEntity entity : entities) {
            entity.draw(canvas);
        }
        if (selectedEntity != null) {
            canvas.drawRect(selectedEntity.getBounds(), selectionPaint);
        }
    }
}
