package com.branelix.staff.teacherapp.correctionpentool.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.branelix.staff.teacherapp.correctionpentool.utils.FontProvider;
import com.branelix.staff.teacherapp.correctionpentool.viewmodel.Font;
import com.branelix.staff.teacherapp.correctionpentool.viewmodel.TextLayer;

/**
 * The text of a TextLayer in its font, colour and size; the size is a fraction of the canvas width.
 * Lines wrap at the canvas width. It starts at the centre of the canvas; updateEntity applies
 * changes made to the layer.
 */
public class TextEntity extends MotionEntity {

    private final TextLayer layer;
    private final int canvasWidth;
    private final FontProvider fontProvider;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public TextEntity(TextLayer layer, int canvasWidth, int canvasHeight, FontProvider fontProvider) {
        this.layer = layer;
        this.canvasWidth = canvasWidth;
        this.fontProvider = fontProvider;
        moveCenterTo(new PointF(canvasWidth / 2F, canvasHeight / 2F));
        updateEntity();
    }

    public TextLayer getLayer() {
        return layer;
    }

    public void updateEntity() {
        Font font = layer.getFont();
        paint.setColor(font.getColor());
        paint.setTextSize(font.getSize() * canvasWidth);
        paint.setTypeface(fontProvider.getTypeface(font.getTypeface()));
        String text = layer.getText() == null ? "" : layer.getText();
        // An empty text still gets a square of one text size, so that it can be tapped.
        float width = Math.max(Math.min(Layout.getDesiredWidth(text, paint), canvasWidth), paint.getTextSize());
        layout = new StaticLayout(text, paint, Math.max(1, (int) Math.ceil(width)),
                Layout.Alignment.ALIGN_CENTER, 1F, 0F, false);
    }

    @Override
    protected float getWidth() {
        return layout.getWidth();
    }

    @Override
    protected float getHeight() {
        return layout.getHeight();
    }

    @Override
    protected void drawContent(Canvas canvas) {
        layout.draw(canvas);
    }
}
