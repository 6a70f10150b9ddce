/*
 * Hosts a marking screen where pen strokes and text stickers are placed over a bitmap passed in
 * through the fragment arguments. onCreateView builds the views once, sets the bitmap as the
 * background of motionView, and wires the toolbar and text-panel buttons. Most handlers first
 * clear the selected and pressed states of the other buttons, then switch mode. The ZoomLayout's
 * allow-zoom flag, drawView's attachment to motionView and the startDraw/stopDraw calls together
 * hold the current mode: pen, done, zoom-off and a non-text selection attach and start drawView,
 * while freetext and zoom-on stop it. The size, color, font and text edits look up the selected
 * entity through currentTextEntity and do nothing when no TextEntity is selected.
 */
package com.branelix.staff.teacherapp.correctionpentool.fragment;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.Fragment;

import com.branelix.staff.teacherapp.R;
import com.branelix.staff.teacherapp.correctionpentool.DrawView;
import com.branelix.staff.teacherapp.correctionpentool.MotionView;
import com.branelix.staff.teacherapp.correctionpentool.TextEditorDialogFragment;
import com.branelix.staff.teacherapp.correctionpentool.adapter.FontsAdapter;
import com.branelix.staff.teacherapp.correctionpentool.entity.MotionEntity;
import com.branelix.staff.teacherapp.correctionpentool.entity.TextEntity;
import com.branelix.staff.teacherapp.correctionpentool.utils.FontProvider;
import com.branelix.staff.teacherapp.correctionpentool.viewmodel.Font;
import com.branelix.staff.teacherapp.correctionpentool.viewmodel.TextLayer;
import com.shopgun.android.zoomlayout.ZoomLayout;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.util.List;

public class PdfFragment extends Fragment {

    /**
     * Cached root view. onCreateView inflates the layout and wires listeners only while this is
     * null, so a second call returns the same view with the same listeners instead of building a
     * new one.
     */
    View rootView;
    /**
     * Holds the text entities and, while drawing, drawView as its child. Its background is the
     * bitmap, and its child count is used as the test for whether drawView is attached.
     */
    MotionView motionView;

    /**
     * Text panel that is shown in freetext mode or when a TextEntity is selected. The pen and done
     * paths and a non-text selection hide it.
     */
    LinearLayout textEntityEditPanel;
    /**
     * A single DrawView instance is used for the whole life of the fragment. It is removed from
     * motionView and added back again rather than being recreated, so the same object, with
     * whatever it holds, returns each time.
     */
    DrawView drawView;
    /**
     * Supplies the font names for the font dialog and the default typeface for new stickers. It is
     * created in onCreateView, so changeTextEntityFont and createTextLayer need the view to exist
     * first.
     */
    FontProvider fontProvider;
    /**
     * Page image taken from the arguments. It is used as motionView's background and is also
     * handed to drawView.updateBitmap every time drawView is attached.
     */
    Bitmap bitmap;


    /**
     * Public no-argument constructor, required because the Fragment framework re-creates fragments
     * through it. Data therefore travels through the arguments set in addfrag, not through
     * constructor parameters.
     */
    public PdfFragment() {

    }

    /**
     * Builds and wires the screen on the first call only. The display width and height are
     * captured once and reused by every attach path, so a later rotation or resize does not change
     * the size given to drawView.updateBitmap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (rootView == null) {
            // attachToRoot is false: the container only supplies layout params here, and the
            // framework attaches the returned view itself.
            rootView = inflater.inflate(R.layout.fragment_pdf_renderer, container, false);

            // Created before any listener that can reach changeTextEntityFont or createTextLayer,
            // both of which dereference fontProvider.
            fontProvider = new FontProvider(getResources());

            // Precondition: the arguments must exist and carry the key noteContent, as addfrag
            // puts them. A fragment built with the bare constructor has null arguments and fails
            // on the next line.
            Bundle bundle = getArguments();
            // A missing key yields null, and that null then reaches both the BitmapDrawable
            // background and every drawView.updateBitmap call.
            bitmap = bundle.getParcelable("noteContent");

            motionView = rootView.findViewById(R.id.main_motion_view);

            // The default display size is read in pixels and stored as float, and the attach paths
            // cast it back with (int). For example, a 1080 by 2340 display gives
            // updateBitmap(bitmap, 1080, 2340). This is the display size, not motionView's own
            // size.
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            float width = display.getWidth();
            float height = display.getHeight();


            // drawView is created here but not attached. It joins motionView only in the entity
            // callback, the done touch handler, the pen touch handler or on leaving zoom, so
            // drawing starts only after one of those runs.
            drawView = new DrawView(getActivity());



            textEntityEditPanel = rootView.findViewById(R.id.main_motion_text_entity_edit_panel);


            // The ZoomLayout's allow-zoom flag serves as the zoom-mode flag. Zoom starts off here,
            // and every handler other than the zoom button turns it off before acting.
            ZoomLayout zoomnotesContent = rootView.findViewById(R.id.ll_Notes_Contents);
            zoomnotesContent.setAllowZoom(false);


            // Callbacks from motionView on entity selection and single tap. They keep the text
            // panel and the toolbar in step with what is selected.
            MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {

                @Override
                public void onEntitySelected(MotionEntity entity) {

                    // A TextEntity shows the text panel and leaves every other mode as it was. Any
                    // other entity, and a null argument (since null fails instanceof), takes the
                    // else branch and switches back to pen mode.
                    if (entity instanceof TextEntity) {
                        textEntityEditPanel.setVisibility(View.VISIBLE);
                    } else {
                        textEntityEditPanel.setVisibility(View.GONE);

                        //---------------------------Zoom Logic------------------------------------
                        if (zoomnotesContent.isAllowZoom()) {
                            zoomnotesContent.setAllowZoom(false);
                        }

                        //Text Edit DecreaseBtn
                        final AppCompatImageButton decreaseBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                        decreaseBtn.setSelected(false);
                        decreaseBtn.setPressed(false);

                        //Text Edit IncreaseBtn
                        final AppCompatImageButton increaseBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                        increaseBtn.setSelected(false);
                        increaseBtn.setPressed(false);

                        final AppCompatImageButton changeColorBtn = rootView.findViewById(R.id.text_entity_color_change);
                        changeColorBtn.setSelected(false);
                        changeColorBtn.setPressed(false);

                        final AppCompatImageButton changeFontBtn = rootView.findViewById(R.id.text_entity_font_change);
                        changeFontBtn.setSelected(false);
                        changeFontBtn.setPressed(false);

                        final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                        editBtn.setSelected(false);
                        editBtn.setPressed(false);

                        final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
                        deleteBtn.setSelected(false);
                        deleteBtn.setPressed(false);

                        //Redo
                        final AppCompatImageButton redoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                        redoBtn.setSelected(false);
                        redoBtn.setPressed(false);

                        //Undo
                        final AppCompatImageButton undoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                        undoBtn.setSelected(false);
                        undoBtn.setPressed(false);

                        //Eraser
                        final AppCompatImageButton eraserBtn = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                        eraserBtn.setSelected(false);
                        eraserBtn.setPressed(false);

                        //pen
                        final AppCompatImageButton PenBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);

                        //ColorPicker
                        final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                        ColorPickerBtn.setSelected(false);
                        ColorPickerBtn.setPressed(false);


                        //Zoom Btn
                        final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);
                        zoomBtn.setSelected(false);
                        zoomBtn.setPressed(false);

                        //FreetextBtn
                        final AppCompatImageButton freeTextBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                        freeTextBtn.setSelected(false);
                        freeTextBtn.setPressed(false);


                        //Selecting PenBtn
                        PenBtn.setSelected(true);
                        PenBtn.setPressed(false);

                        // startDraw runs on every non-text selection, but the bitmap and size are
                        // passed to drawView only when it is being attached. A drawView that is
                        // already attached is left as it is.
                        drawView.startDraw();
                        // Guards against attaching twice: Android's addView throws
                        // IllegalStateException for a view that already has a parent. An empty
                        // motionView is taken to mean that drawView was removed.
                        if (motionView.getChildCount() == 0) {
                            drawView.updateBitmap(bitmap, (int) width, (int) height);
                            motionView.addView(drawView);
                        }
                        //----------------------------------------------------------

                    }
                }

                @Override
                public void onEntitySingleTap(MotionEntity entity) {
                    // A single tap opens the text editor. startTextEntityEditing does nothing
                    // unless the selection is a TextEntity, so taps on other entity types have no
                    // effect here.
                    startTextEntityEditing();
                }

            };
            // The callback uses rootView, drawView, bitmap, width and height, all of which are
            // assigned above, so it sees them initialised whenever motionView fires it.
            motionView.setMotionViewCallback(motionViewCallback);
            // Keeps a drawing cache for motionView, so its rendered content (the background bitmap
            // plus children) can be read back through getDrawingCache.
            motionView.setDrawingCacheEnabled(true);

            //----------------------Zoom---------------------------
            final AppCompatImageButton zoomButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);
            // Toggles zoom. The ZoomLayout flag decides which branch runs and each click flips it,
            // so the zoom and pen buttons always end up with opposite selected states.
            zoomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;

                    final AppCompatImageButton redoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                    final AppCompatImageButton undoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                    final AppCompatImageButton eraserButton = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                    final AppCompatImageButton penButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                    final AppCompatImageButton colorPickerButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton freeTextButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);

                    // Entering zoom sets the flag and stops drawView, but leaves drawView attached
                    // to motionView. The pen is deselected to show that drawing is off.
                    if (!zoomnotesContent.isAllowZoom()) {
                        //zoom btn
                        clickedButton.setSelected(true);
                        clickedButton.setPressed(false);
                        zoomnotesContent.setAllowZoom(true);

                        drawView.stopDraw();

                        penButton.setSelected(false);
                        penButton.setPressed(false);

                    } else {
                        // The zoom button is cleared together with the flag, so its highlight
                        // matches the mode.
                        clickedButton.setSelected(false);
                        clickedButton.setPressed(false);
                        zoomnotesContent.setAllowZoom(false);

                        // Turning zoom off returns to drawing. After the freetext tool drawView is
                        // detached, so it is attached again here, as the pen handler does.
                        drawView.startDraw();
                        if (motionView.getChildCount() == 0) {
                            drawView.updateBitmap(bitmap, (int) width, (int) height);
                            motionView.addView(drawView);
                        }
                        penButton.setSelected(true);
                        penButton.setPressed(false);
                    }

                    // These buttons are cleared in both branches. The text panel's visibility is
                    // not touched, so it survives a zoom toggle unchanged.
                    redoButton.setSelected(false);
                    redoButton.setPressed(false);

                    undoButton.setSelected(false);
                    undoButton.setPressed(false);

                    eraserButton.setSelected(false);
                    eraserButton.setPressed(false);

                    colorPickerButton.setSelected(false);
                    colorPickerButton.setPressed(false);

                    freeTextButton.setSelected(false);
                    freeTextButton.setPressed(false);
                }
            });

            //----------------Text---------------------------------
            final AppCompatImageButton freeTextButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
            // Text mode stops drawing and detaches drawView so touches reach the text entities in
            // motionView. The pen, done, zoom-off and entity-selected paths attach it again.
            freeTextButton.setOnClickListener(v -> {

                AppCompatImageButton clickedButton = (AppCompatImageButton) v;

                // Text mode and zoom mode exclude each other, so zoom is switched off before the
                // text mode is set up.
                if (zoomnotesContent.isAllowZoom()) {
                    zoomnotesContent.setAllowZoom(false);
                }

                final AppCompatImageButton redoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                final AppCompatImageButton undoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                final AppCompatImageButton eraserButton = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                final AppCompatImageButton penButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                final AppCompatImageButton colorPickerButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                redoButton.setSelected(false);
                redoButton.setPressed(false);

                undoButton.setSelected(false);
                undoButton.setPressed(false);

                eraserButton.setSelected(false);
                eraserButton.setPressed(false);

                penButton.setSelected(false);
                penButton.setPressed(false);

                colorPickerButton.setSelected(false);
                colorPickerButton.setPressed(false);

                zoomBtn.setSelected(false);
                zoomBtn.setPressed(false);

                // Freetext is the only toolbar button left selected. The zoom button is cleared
                // because zoom was just turned off.
                clickedButton.setSelected(true);
                clickedButton.setPressed(false);


                // The panel is shown even when no TextEntity is selected. Its size, color and font
                // actions then find no entity and do nothing, while its edit button adds a new
                // sticker.
                textEntityEditPanel.setVisibility(View.VISIBLE);
                drawView.stopDraw();

                // Android's removeView does nothing for a view that is not a child, so a second
                // freetext press makes no change. Any exception is caught here, and the click
                // still ends in text mode.
                try {
                    motionView.removeView(drawView);
                } catch (Exception ignored) {
                }
            });

            //----------------Done---------------------------------
            final AppCompatImageButton doneButton = rootView.findViewById(R.id.text_entity_done);
            // This is a touch listener, not a click listener, so the body runs for every
            // MotionEvent of a touch (down, any moves and up). All the resets and startDraw
            // therefore repeat once per event.
            doneButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {


                    // Each event is passed to motionView.resetTouch before the mode changes below.
                    // Its coordinates are relative to the done button, not to motionView.
                    motionView.resetTouch(event);

                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton decreaseTxtButton = rootView.findViewById(R.id.text_entity_font_size_decrease);
                    final AppCompatImageButton increaseTxtButton = rootView.findViewById(R.id.text_entity_font_size_increase);
                    final AppCompatImageButton ColorChangeButton = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton fontChangeButton = rootView.findViewById(R.id.text_entity_font_change);
                    final AppCompatImageButton editButton = rootView.findViewById(R.id.text_entity_edit);
                    final AppCompatImageButton deleteButton = rootView.findViewById(R.id.text_entity_delete);

                    decreaseTxtButton.setSelected(false);
                    decreaseTxtButton.setPressed(false);

                    increaseTxtButton.setSelected(false);
                    increaseTxtButton.setPressed(false);

                    ColorChangeButton.setSelected(false);
                    ColorChangeButton.setPressed(false);

                    fontChangeButton.setSelected(false);
                    fontChangeButton.setPressed(false);

                    editButton.setSelected(false);
                    editButton.setPressed(false);

                    deleteButton.setSelected(false);
                    deleteButton.setPressed(false);


                    // Done leaves itself unselected: it ends text mode rather than starting a mode
                    // of its own.
                    clickedButton.setSelected(false);
                    clickedButton.setPressed(false);

                    final AppCompatImageButton redoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                    final AppCompatImageButton undoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                    final AppCompatImageButton eraserButton = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                    final AppCompatImageButton freeTextButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                    final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                    redoButton.setSelected(false);
                    redoButton.setPressed(false);

                    undoButton.setSelected(false);
                    undoButton.setPressed(false);

                    eraserButton.setSelected(false);
                    eraserButton.setPressed(false);

                    freeTextButton.setSelected(false);
                    freeTextButton.setPressed(false);

                    ColorPickerBtn.setSelected(false);
                    ColorPickerBtn.setPressed(false);



                    zoomBtn.setSelected(false);
                    zoomBtn.setPressed(false);


                    // Pen becomes the selected tool, as in the pen handler. The done path differs
                    // from the pen path only in that it also clears the text-panel buttons and
                    // itself.
                    final AppCompatImageButton penButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                    penButton.setSelected(true);
                    penButton.setPressed(false);


                    textEntityEditPanel.setVisibility(View.GONE);
                    drawView.startDraw();


                    // Same attach guard as the other paths. Because the listener runs once per
                    // event, the guard also stops the several events of one touch from adding
                    // drawView more than once.
                    if (motionView.getChildCount() == 0) {
                        drawView.updateBitmap(bitmap, (int) width, (int) height);
                        motionView.addView(drawView);
                    }

                    // Returning false leaves the event unconsumed, so the button's own
                    // onTouchEvent still handles its pressed state and clicks.
                    return false;
                }
            });

            //---------------------Pen------------------------------
            final AppCompatImageButton penButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
            // Touch-based like done, so the body repeats for each event of a touch. It follows the
            // done handler's steps, except that it selects itself and leaves the text-panel
            // buttons alone.
            penButton.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {


                    motionView.resetTouch(event);

                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton redoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                    final AppCompatImageButton undoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                    final AppCompatImageButton eraserButton = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                    final AppCompatImageButton freeTextButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                    final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                    redoButton.setSelected(false);
                    redoButton.setPressed(false);

                    undoButton.setSelected(false);
                    undoButton.setPressed(false);

                    eraserButton.setSelected(false);
                    eraserButton.setPressed(false);

                    freeTextButton.setSelected(false);
                    freeTextButton.setPressed(false);

                    ColorPickerBtn.setSelected(false);
                    ColorPickerBtn.setPressed(false);



                    zoomBtn.setSelected(false);
                    zoomBtn.setPressed(false);


                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);


                    textEntityEditPanel.setVisibility(View.GONE);
                    drawView.startDraw();


                    if (motionView.getChildCount() == 0) {
                        drawView.updateBitmap(bitmap, (int) width, (int) height);
                        motionView.addView(drawView);
                    }

                    return false;
                }
            });

            //-------------------------Delete TextEntity---------------------------------
            final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
            // Unlike the size and color actions, no TextEntity check is made here. The call goes
            // to motionView whatever kind of entity is selected.
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton decreaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                    final AppCompatImageButton increaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                    final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton fontChangeBtn = rootView.findViewById(R.id.text_entity_font_change);
                    final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                    final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                    decreaseTextBtn.setSelected(false);
                    decreaseTextBtn.setPressed(false);

                    increaseTextBtn.setSelected(false);
                    increaseTextBtn.setPressed(false);

                    colorChangeBtn.setSelected(false);
                    colorChangeBtn.setPressed(false);

                    fontChangeBtn.setSelected(false);
                    fontChangeBtn.setPressed(false);

                    editBtn.setSelected(false);
                    editBtn.setPressed(false);

                    doneBtn.setSelected(false);
                    doneBtn.setPressed(false);


                    // Delete stays shown as selected after the click until another text-panel
                    // action clears it.
                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    motionView.deletedSelectedEntity();
                }
            });

            //-------------------------Redo---------------------------------
            final AppCompatImageButton redoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
            // Redo and undo act only on drawView's history. The highlight moves to the clicked
            // button and the pen is deselected, but no startDraw or stopDraw call is made, so the
            // drawing state is left as it was.
            redoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton undoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                    final AppCompatImageButton eraserBtn = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                    final AppCompatImageButton freetextBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                    final AppCompatImageButton PenBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                    final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                    undoBtn.setSelected(false);
                    undoBtn.setPressed(false);

                    eraserBtn.setSelected(false);
                    eraserBtn.setPressed(false);

                    freetextBtn.setSelected(false);
                    freetextBtn.setPressed(false);

                    PenBtn.setSelected(false);
                    PenBtn.setPressed(false);

                    ColorPickerBtn.setSelected(false);
                    ColorPickerBtn.setPressed(false);

                    zoomBtn.setSelected(false);
                    zoomBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    drawView.redo();
                }
            });

            //-------------------------Undo---------------------------------
            final AppCompatImageButton undoButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirror of the redo handler with the roles swapped. drawView.undo runs even
                    // while drawView is detached in text mode, because nothing here checks
                    // attachment.
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton redoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                    final AppCompatImageButton eraserBtn = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                    final AppCompatImageButton freetextBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                    final AppCompatImageButton PenBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                    final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                    redoBtn.setSelected(false);
                    redoBtn.setPressed(false);

                    eraserBtn.setSelected(false);
                    eraserBtn.setPressed(false);

                    freetextBtn.setSelected(false);
                    freetextBtn.setPressed(false);

                    PenBtn.setSelected(false);
                    PenBtn.setPressed(false);

                    ColorPickerBtn.setSelected(false);
                    ColorPickerBtn.setPressed(false);

                    zoomBtn.setSelected(false);
                    zoomBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    drawView.undo();
                }
            });

            //-----------------------Eraser---------------------------------
            final AppCompatImageButton eraserButton = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The eraser asks for confirmation and then clears everything rather than part
                    // of the drawing. The eraser button is selected before the dialog opens,
                    // whatever the answer turns out to be.
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton redoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                    final AppCompatImageButton undoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                    final AppCompatImageButton freetextBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                    final AppCompatImageButton PenBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);
                    final AppCompatImageButton ColorPickerBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
                    final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);

                    redoBtn.setSelected(false);
                    redoBtn.setPressed(false);

                    undoBtn.setSelected(false);
                    undoBtn.setPressed(false);

                    freetextBtn.setSelected(false);
                    freetextBtn.setPressed(false);

                    PenBtn.setSelected(false);
                    PenBtn.setPressed(false);

                    ColorPickerBtn.setSelected(false);
                    ColorPickerBtn.setPressed(false);

                    zoomBtn.setSelected(false);
                    zoomBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);


                    // A new dialog is built on each click. setCancelable(false) means the back
                    // press and outside taps do not close it, so it ends only through Yes or No.
                    AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
                    adb.setTitle("WARNING");
                    adb.setMessage("Do you want to clear all?");
                    adb.setIcon(android.R.drawable.ic_dialog_alert);
                    adb.setCancelable(false);
                    // After clearing, stopDraw leaves drawView not drawing while the eraser stays
                    // selected. Drawing resumes only when pen, done, zoom-off or a non-text
                    // selection calls startDraw again.
                    adb.setPositiveButton("Yes", (dialog, which) -> {
                        dialog.dismiss();
                        drawView.clear();
                        drawView.stopDraw();
                        motionView.clearAll();
                    });
                    // No only dismisses the dialog; the eraser button stays selected even though
                    // nothing was cleared.
                    adb.setNegativeButton("No", (dialog, which) -> {
                        dialog.dismiss();
                    });
                    adb.show();
                }
            });


            //----------------------Change Text Entity Color--------------------
            final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
            // The clicked button stays selected while the picker is open. The chosen color goes to
            // the entity that is selected when Select is pressed, not when this button was
            // clicked.
            colorChangeBtn.setOnClickListener(v -> {
                AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                if (zoomnotesContent.isAllowZoom()) {
                    zoomnotesContent.setAllowZoom(false);
                }

                final AppCompatImageButton decreaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                final AppCompatImageButton increaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                final AppCompatImageButton fontChangeBtn = rootView.findViewById(R.id.text_entity_font_change);
                final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                final AppCompatImageButton deleteTextBtn = rootView.findViewById(R.id.text_entity_delete);
                final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                decreaseTextBtn.setSelected(false);
                decreaseTextBtn.setPressed(false);

                increaseTextBtn.setSelected(false);
                increaseTextBtn.setPressed(false);

                fontChangeBtn.setSelected(false);
                fontChangeBtn.setPressed(false);

                editBtn.setSelected(false);
                editBtn.setPressed(false);


                deleteTextBtn.setSelected(false);
                deleteTextBtn.setPressed(false);

                doneBtn.setSelected(false);
                doneBtn.setPressed(false);

                clickedButton.setSelected(true);
                clickedButton.setPressed(false);

                changeTextEntityColor();
            });

            //-----------------------Color picker----------------------------
            final AppCompatImageButton colorPickerButton = rootView.findViewById(R.id.controls_annotation_toolbar_tool_color_picker);
            // Moves the highlight to the pen button and clears its own, so the toolbar shows pen
            // mode as the picker opens. drawView's attachment and drawing state are not changed
            // here.
            colorPickerButton.setOnClickListener(v -> {
                AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                if (zoomnotesContent.isAllowZoom()) {
                    zoomnotesContent.setAllowZoom(false);
                }

                final AppCompatImageButton zoomBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_zoom_in);
                final AppCompatImageButton redoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_redo);
                final AppCompatImageButton undoBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_undo);
                final AppCompatImageButton eraserBtn = rootView.findViewById(R.id.controls_annotation_toolbar_btn_eraser);
                final AppCompatImageButton freeTextBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_freetext);
                final AppCompatImageButton penBtn = rootView.findViewById(R.id.controls_annotation_toolbar_tool_pen);


                freeTextBtn.setSelected(false);
                freeTextBtn.setPressed(false);

                undoBtn.setSelected(false);
                undoBtn.setPressed(false);

                eraserBtn.setSelected(false);
                eraserBtn.setPressed(false);

                penBtn.setSelected(true);
                penBtn.setPressed(false);

                redoBtn.setSelected(false);
                redoBtn.setPressed(false);


                zoomBtn.setSelected(false);
                zoomBtn.setPressed(false);

                clickedButton.setSelected(false);
                clickedButton.setPressed(false);

                // Select passes the envelope's ARGB int to drawView.setColor; with the alpha
                // slider attached, that value can include transparency. changeTextEntityColor uses
                // the same preference name, so both dialogs share the library's saved picker
                // state.
                new ColorPickerDialog.Builder(getActivity())
                        .setTitle("ColorPicker Dialog")
                        .setPreferenceName("MyColorPickerDialog")
                        .setPositiveButton("Select",
                                (ColorEnvelopeListener) (envelope, fromUser) -> drawView.setColor(envelope.getColor()))
                        .setNegativeButton("Cancel",
                                (dialogInterface, i) -> dialogInterface.dismiss())
                        .attachAlphaSlideBar(true)
                        .attachBrightnessSlideBar(true)
                        .setBottomSpace(12)
                        .show();
            });


            //----------
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
            // The page image becomes motionView's background and is drawn beneath its children, so
            // drawView's strokes and the entities appear over it.
            motionView.setBackground(bitmapDrawable);
            //----------

            //-----------------------------Text Entity decrease font size-----------------
            final AppCompatImageButton decreaseTxtButton = rootView.findViewById(R.id.text_entity_font_size_decrease);
            // Size changes apply only to the selected TextEntity. The clicked button stays
            // highlighted afterwards, and the other text-panel buttons are cleared.
            decreaseTxtButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton increaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                    final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton fontChangeBtn = rootView.findViewById(R.id.text_entity_font_change);
                    final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                    final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
                    final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                    colorChangeBtn.setSelected(false);
                    colorChangeBtn.setPressed(false);

                    increaseTextBtn.setSelected(false);
                    increaseTextBtn.setPressed(false);

                    deleteBtn.setSelected(false);
                    deleteBtn.setPressed(false);

                    fontChangeBtn.setSelected(false);
                    fontChangeBtn.setPressed(false);

                    editBtn.setSelected(false);
                    editBtn.setPressed(false);


                    doneBtn.setSelected(false);
                    doneBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    decreaseTextEntitySize();
                }
            });

            //-----------------------------Text Entity increase font size---------
            final AppCompatImageButton increaseTextButton = rootView.findViewById(R.id.text_entity_font_size_increase);
            // Same reset pattern as the decrease handler, with the two size buttons swapped.
            increaseTextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton decreaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                    final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
                    final AppCompatImageButton fontChangeBtn = rootView.findViewById(R.id.text_entity_font_change);
                    final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                    final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                    colorChangeBtn.setSelected(false);
                    colorChangeBtn.setPressed(false);

                    decreaseTextBtn.setSelected(false);
                    decreaseTextBtn.setPressed(false);

                    deleteBtn.setSelected(false);
                    deleteBtn.setPressed(false);

                    fontChangeBtn.setSelected(false);
                    fontChangeBtn.setPressed(false);

                    editBtn.setSelected(false);
                    editBtn.setPressed(false);


                    doneBtn.setSelected(false);
                    doneBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    increaseTextEntitySize();
                }
            });

            //-------------------Text Entity font change-----------------------------------
            final AppCompatImageButton fontChangeButton = rootView.findViewById(R.id.text_entity_font_change);
            // Opens a list dialog of font names. The choice applies to whichever TextEntity is
            // selected when an item is tapped.
            fontChangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton increaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                    final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
                    final AppCompatImageButton decreaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                    final AppCompatImageButton editBtn = rootView.findViewById(R.id.text_entity_edit);
                    final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                    colorChangeBtn.setSelected(false);
                    colorChangeBtn.setPressed(false);

                    increaseTextBtn.setSelected(false);
                    increaseTextBtn.setPressed(false);

                    deleteBtn.setSelected(false);
                    deleteBtn.setPressed(false);

                    decreaseTextBtn.setSelected(false);
                    decreaseTextBtn.setPressed(false);

                    editBtn.setSelected(false);
                    editBtn.setPressed(false);


                    doneBtn.setSelected(false);
                    doneBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    changeTextEntityFont();
                }
            });

            //-------------------Text Entity edit-----------------------------

            final AppCompatImageButton editButton = rootView.findViewById(R.id.text_entity_edit);
            // Despite its id, this button creates a new sticker rather than editing the selection.
            // addTextSticker then calls startTextEntityEditing, which edits whatever is selected
            // at that point.
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatImageButton clickedButton = (AppCompatImageButton) v;
                    if (zoomnotesContent.isAllowZoom()) {
                        zoomnotesContent.setAllowZoom(false);
                    }

                    final AppCompatImageButton colorChangeBtn = rootView.findViewById(R.id.text_entity_color_change);
                    final AppCompatImageButton fontChangeBtn = rootView.findViewById(R.id.text_entity_font_change);
                    final AppCompatImageButton increaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_increase);
                    final AppCompatImageButton deleteBtn = rootView.findViewById(R.id.text_entity_delete);
                    final AppCompatImageButton decreaseTextBtn = rootView.findViewById(R.id.text_entity_font_size_decrease);
                    final AppCompatImageButton doneBtn = rootView.findViewById(R.id.text_entity_done);

                    colorChangeBtn.setSelected(false);
                    colorChangeBtn.setPressed(false);

                    fontChangeBtn.setSelected(false);
                    fontChangeBtn.setPressed(false);

                    increaseTextBtn.setSelected(false);
                    increaseTextBtn.setPressed(false);

                    deleteBtn.setSelected(false);
                    deleteBtn.setPressed(false);

                    decreaseTextBtn.setSelected(false);
                    decreaseTextBtn.setPressed(false);


                    doneBtn.setSelected(false);
                    doneBtn.setPressed(false);

                    clickedButton.setSelected(true);
                    clickedButton.setPressed(false);

                    addTextSticker();
                }
            });
        }
        return rootView;
    }

    /**
     * Opens the text dialog filled with the selected entity's text; with no TextEntity selected,
     * nothing opens. The callback re-reads the selection when the text comes back instead of
     * holding textEntity, so if the selection changed meanwhile, the new text goes to the newly
     * selected entity.
     */
    private void startTextEntityEditing() {
        TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            TextLayer textLayer = textEntity.getLayer();
            final TextEditorDialogFragment fragment = TextEditorDialogFragment.getInstance(textLayer.getText());
            fragment.setOnTextLayerCallback(text -> {
                final TextEntity selectedEntity = currentTextEntity();
                if (selectedEntity != null) {
                    TextLayer selectedLayer = selectedEntity.getLayer();
                    // Unchanged text skips the update and the redraw. Changed text is written to
                    // the layer, and updateEntity is called before invalidate, so the redraw uses
                    // the updated entity.
                    if (!text.equals(selectedLayer.getText())) {
                        selectedLayer.setText(text);
                        selectedEntity.updateEntity();
                        motionView.invalidate();
                    }
                }
            });
            // The dialog is shown through the activity's framework FragmentManager from
            // getFragmentManager, not through this fragment's own child manager.
            fragment.show(getActivity().getFragmentManager(), TextEditorDialogFragment.class.getName());
        }
    }

    @Nullable
    private TextEntity currentTextEntity() {
        // getSelectedEntity is read twice, so the cast depends on the selection not changing
        // between the check and the return.
        if (motionView != null && motionView.getSelectedEntity() instanceof TextEntity) {
            return (TextEntity) motionView.getSelectedEntity();
        } else {
            return null;
        }
    }

    /**
     * Grows the selected text by a fixed step of 0.008, about a ninth of the 0.075 starting size
     * that createTextLayer gives new stickers. updateEntity runs before invalidate so the redraw
     * sees the new size.
     */
    private void increaseTextEntitySize() {
        final TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            Font textLayerFont = textEntity.getLayer().getFont();
            textLayerFont.increaseSize(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Uses the same 0.008 step as increaseTextEntitySize, so the decrease and increase buttons
     * move the size by equal amounts in opposite directions.
     */
    private void decreaseTextEntitySize() {
        final TextEntity textEntity = currentTextEntity();
        if (textEntity != null) {
            Font textLayerFont = textEntity.getLayer().getFont();
            textLayerFont.decreaseSize(0.008F);
            textEntity.updateEntity();
            motionView.invalidate();
        }
    }

    /**
     * Opens a color picker and, on Select, applies the chosen ARGB color to the font of the
     * selected TextEntity. Cancel only dismisses. If no TextEntity is selected when Select is
     * pressed, the color is not applied.
     */
    private void changeTextEntityColor() {
        new ColorPickerDialog.Builder(getActivity())
                .setTitle("ColorPicker Dialog")
                .setPreferenceName("MyColorPickerDialog")
                .setPositiveButton("Select",
                        (ColorEnvelopeListener) (envelope, fromUser) -> {
                            final TextEntity textEntity = currentTextEntity();
                            if (textEntity != null) {
                                textEntity.getLayer().getFont().setColor(envelope.getColor());
                                textEntity.updateEntity();
                                motionView.invalidate();
                            }
                        })
                .setNegativeButton("Cancel",
                        (dialogInterface, i) -> dialogInterface.dismiss())
                .attachAlphaSlideBar(true)
                .attachBrightnessSlideBar(true)
                .setBottomSpace(12)
                .show();
    }

    /**
     * The adapter and the click handler share one fonts list. The handler maps the tapped position
     * with fonts.get(which), which relies on the adapter listing the names in that same order.
     */
    private void changeTextEntityFont() {
        final List<String> fonts = fontProvider.getFontNames();
        FontsAdapter fontsAdapter = new FontsAdapter(getActivity(), fonts, fontProvider);
        new AlertDialog.Builder(getActivity())
                .setTitle("Select Font")
                .setAdapter(fontsAdapter, (dialog, which) -> {
                    final TextEntity textEntity = currentTextEntity();
                    if (textEntity != null) {
                        // setTypeface receives a font name string from the list, not a Typeface
                        // object.
                        textEntity.getLayer().getFont().setTypeface(fonts.get(which));
                        textEntity.updateEntity();
                        motionView.invalidate();
                    }
                })
                .show();
    }

    //----------------Text Sticker-----------------------------
    protected void addTextSticker() {
        // The new sticker is sized against motionView's current width and height. This method is
        // reached from a button click, by which time the view has been laid out.
        TextLayer textLayer = createTextLayer();
        TextEntity textEntity = new TextEntity(textLayer, motionView.getWidth(), motionView.getHeight(), fontProvider);
        motionView.addEntityAndPosition(textEntity);

        // move text sticker up
        PointF center = textEntity.absoluteCenter();
        // Halving y moves the center to half its distance from the top edge, for example from
        // y=800 to y=400, while x stays the same.
        center.y = center.y * 0.5F;
        textEntity.moveCenterTo(center);

        // redraw
        motionView.invalidate();

        // The editor opens on whatever TextEntity motionView reports as selected after the add.
        startTextEntityEditing();
    }

    // creates the text layer for a new text sticker: red, default font
    private TextLayer createTextLayer() {
        // No text is set on the layer here, so the sticker starts with the TextLayer default until
        // the editor returns text.
        TextLayer textLayer = new TextLayer();
        Font font = new Font();

        // -65536 as a signed int is 0xFFFF0000: alpha FF, red FF, green 00 and blue 00.
        font.setColor(-65536);
        // A size of 0.075 uses the same scale as the 0.008 step applied by the size buttons.
        font.setSize(0.075F);
        // Reads the default font name from fontProvider, so onCreateView must have run before the
        // first sticker is created.
        font.setTypeface(fontProvider.getDefaultFontName());

        textLayer.setFont(font);

        return textLayer;
    }

    // New Instance of Fragment------------------------
    public static PdfFragment addfrag(Bitmap value) {
        // Factory that stores the bitmap in the arguments under noteContent, the key onCreateView
        // reads. Arguments are kept by the framework when the fragment is re-created, unlike plain
        // fields.
        PdfFragment fragment = new PdfFragment();

        Bundle args = new Bundle();
        args.putParcelable("noteContent", value);
        fragment.setArguments(args);
        return fragment;
    }


    // Fragment State---------------------------------
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Empties the saved-state Bundle handed to this call. Nothing in this class reads saved
        // state.
        if (savedInstanceState != null)
            savedInstanceState.clear();
    }
}
