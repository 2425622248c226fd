package com.garrilio.bigger.enlargeobject.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo view of the freehand cut-out screens. In draw mode each finger drag adds a stroke to the
 * outline; in adjust mode a drag pans and a two-finger pinch zooms the photo. The outline is kept
 * in the photo's own pixels, so doCrop cuts the same pixels whatever the zoom.
 */
public class FreeHandScaleImageView extends ImageView {
    /** While true (the press-and-draw handle is dragged) the view takes no touch. */
    public boolean isMarking;

    /**
     * True: touches add outline strokes. False: they pan and zoom the photo.
     */
    private boolean drawing;
    /** Maps photo pixels to view coordinates. */
    private final Matrix matrix = new Matrix();
    /**
     * Finished strokes in drawing order, each a list of {x, y} points in photo pixels.
     */
    private final List<List<float[]>> strokes = new ArrayList<>();
    /**
     * Undone strokes; the last one here is the next to be redone. A new stroke empties it.
     */
    private final List<List<float[]>> redoStrokes = new ArrayList<>();
    /**
     * The stroke under the finger; null between strokes.
     */
    private List<float[]> current;
    private View undoView, redoView;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float lastX, lastY, lastDistance;

    public FreeHandScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.YELLOW);
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setdrawing(boolean drawing) {
        this.drawing = drawing;
        current = null;
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitPhoto();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitPhoto();
    }

    private Bitmap photo() {
        // Null when no bitmap is shown; touches are then ignored.
        return getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) getDrawable()).getBitmap() : null;
    }

    /** Fits the whole photo in the view, centred. */
    private void fitPhoto() {
        Bitmap photo = photo();
        if (photo == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // E.g. a 4000x3000 photo in a 1080x1920 view: scale 0.27, shown 1080x810, moved 555 down.
        float scale = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
        applyMatrix();
    }

    /** The drawable may report a density-scaled size: draw it so its bitmap's pixels follow matrix. */
    private void applyMatrix() {
        Bitmap photo = photo();
        Matrix imageMatrix = new Matrix(matrix);
        // E.g. a 1000 px wide bitmap reported as 2000 wide gives 0.5, so the drawable spans
        // exactly the pixels matrix maps.
        imageMatrix.preScale((float) photo.getWidth() / getDrawable().getIntrinsicWidth(),
                (float) photo.getHeight() / getDrawable().getIntrinsicHeight());
        setImageMatrix(imageMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isMarking || photo() == null) {
            return false;
        }
        if (drawing) {
            // Stored through the inverse matrix, so the points stay in photo pixels after later
            // zooms.
            float[] p = {event.getX(), event.getY()};
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapPoints(p);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    current = new ArrayList<>();
                    current.add(p);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move without a down, as after a cancel or a mode switch, is ignored.
                    if (current != null) {
                        current.add(p);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Only a lifted finger commits a stroke; a cancel discards it.
                    if (current != null) {
                        current.add(p);
                        strokes.add(current);
                        redoStrokes.clear();
                        current = null;
                        updateUndoRedoViews();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    current = null;
                    break;
            }
        } else {
            // Focus and spread are taken from the fingers that stay down (a lifted one is left out).
            int lifted = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            int staying = lifted < 0 ? event.getPointerCount() : event.getPointerCount() - 1;
            float x = 0, y = 0, distance = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != lifted) {
                    x += event.getX(i) / staying;
                    y += event.getY(i) / staying;
                }
            }
            for (int i = 0; staying >= 2 && i < event.getPointerCount(); i++) {
                if (i != lifted) {
                    distance += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y) / staying;
                }
            }
            // lastX, lastY and lastDistance are set on every event, so a finger going down or up
            // only resets the reference and never makes the photo jump.
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                matrix.postTranslate(x - lastX, y - lastY);
                // E.g. a mean spread growing from 100 to 150 px zooms by 1.5 about the fingers'
                // centre. A single finger has spread 0 and only pans.
                if (staying >= 2 && lastDistance > 0 && distance > 0) {
                    matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                }
                applyMatrix();
            }
            lastX = x;
            lastY = y;
            lastDistance = distance;
        }
        invalidate();
        // True keeps the rest of the gesture coming to this view.
        return true;
    }

    /** The outline in photo pixels: all strokes joined in order. */
    private Path outline() {
        Path path = new Path();
        List<List<float[]>> all = new ArrayList<>(strokes);
        if (current != null) {
            all.add(current);
        }
        // Strokes are not separate: each continues from the end of the one before with a straight
        // segment.
        for (List<float[]> stroke : all) {
            for (float[] p : stroke) {
                if (path.isEmpty()) {
                    path.moveTo(p[0], p[1]);
                } else {
                    path.lineTo(p[0], p[1]);
                }
            }
        }
        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = outline();
        // Photo pixels to view coordinates; the stroke still being drawn is shown too.
        path.transform(matrix);
        canvas.drawPath(path, linePaint);
    }

    public void Undo() {
        if (!strokes.isEmpty()) {
            // The undone stroke is the first to come back on redo.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            updateUndoRedoViews();
            invalidate();
        }
    }

    public void onRedo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            updateUndoRedoViews();
            invalidate();
        }
    }

    public void set_Undo_Redo_Views(View undo, View redo) {
        undoView = undo;
        redoView = redo;
        updateUndoRedoViews();
    }

    private void updateUndoRedoViews() {
        if (undoView != null) {
            undoView.setEnabled(!strokes.isEmpty());
            undoView.setAlpha(strokes.isEmpty() ? 0.3f : 1f);
        }
        if (redoView != null) {
            redoView.setEnabled(!redoStrokes.isEmpty());
            redoView.setAlpha(redoStrokes.isEmpty() ? 0.3f : 1f);
        }
    }

    /**
     * Returns the part of the photo inside the outline (closed from its last point to its first),
     * cut to the outline's bounds within the photo and transparent elsewhere; the whole photo if
     * there is no outline.
     */
    public Bitmap doCrop() {
        Bitmap photo = photo();
        Path path = outline();
        path.close();
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Rect box = new Rect();
        // Round to whole pixels; intersect also trims the box to the photo.
        bounds.round(box);
        // No outline, or one that encloses no photo pixel (a tap): the whole photo.
        if (!box.intersect(0, 0, photo.getWidth(), photo.getHeight()) || box.isEmpty()) {
            // A copy, so the caller owns a bitmap separate from the one on screen.
            return photo.copy(Bitmap.Config.ARGB_8888, false);
        }
        Bitmap result = Bitmap.createBitmap(box.width(), box.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // E.g. box (100,50)-(400,250) gives a 300x200 result whose (0,0) is photo pixel (100,50).
        canvas.translate(-box.left, -box.top);
        canvas.clipPath(path);
        canvas.drawBitmap(photo, 0, 0, null);
        return result;
    }

    public void onPause() {
        // A stroke cut off by the pause is dropped rather than kept half drawn.
        current = null;
    }

    public void onResume() {
        invalidate();
    }
}
