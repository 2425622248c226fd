package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Replacement for the cropper library's CropImageView (not served by any registry here), own code
 * written from the app's calls. It shows the photo fitted in the view with a crop window over it,
 * a rectangle or an oval, with guidelines while they are ON. Dragging a corner or an edge resizes
 * the window, dragging inside moves it; both keep it within the photo. The window starts as the
 * whole photo, and again after each rotation; the cropped image is the photo's own pixels under it.
 */
public class CropImageView extends View {

    public enum CropShape { RECTANGLE, OVAL }

    public enum Guidelines { OFF, ON }

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8, MOVE = 16;

    private CropShape cropShape = CropShape.RECTANGLE;
    /**
     * Starts OFF; the library defaults to ON_TOUCH, a value this enum lacks.
     */
    private Guidelines guidelines = Guidelines.OFF;
    private Bitmap bitmap;
    /** The crop window, in the photo's pixels. */
    private final RectF window = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dragging;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
    }

    public void setCropShape(CropShape shape) {
        cropShape = shape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetWindow();
    }

    /** Turns the photo by the given degrees, clockwise for positive ones. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetWindow();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int x = Math.round(window.left), y = Math.round(window.top);
        return Bitmap.createBitmap(bitmap, x, y, Math.round(window.right) - x, Math.round(window.bottom) - y);
    }

    private void resetWindow() {
        if (bitmap != null) {
            // The window covers the whole photo; the library starts it inset by a tenth of the
            // photo on each side.
            window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    /** View pixels per photo pixel, with the photo fitted and centred in the view. */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private RectF toView(RectF r) {
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2, dy = (getHeight() - bitmap.getHeight() * s) / 2;
        return new RectF(dx + r.left * s, dy + r.top * s, dx + r.right * s, dy + r.bottom * s);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, toView(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight())), null);
        RectF w = toView(window);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(w, paint);
        } else {
            canvas.drawRect(w, paint);
        }
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(getResources().getDisplayMetrics().density);
            for (int i = 1; i < 3; i++) {
                float x = w.left + w.width() * i / 3, y = w.top + w.height() * i / 3;
                canvas.drawLine(x, w.top, x, w.bottom, paint);
                canvas.drawLine(w.left, y, w.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF w = toView(window);
                // Edges are grabbed within 24dp, less on a small window so its middle still moves it.
                float reach = Math.min(24 * getResources().getDisplayMetrics().density,
                        Math.min(w.width(), w.height()) / 4);
                dragging = 0;
                if (y > w.top - reach && y < w.bottom + reach) {
                    if (Math.abs(x - w.left) < reach) dragging |= LEFT;
                    else if (Math.abs(x - w.right) < reach) dragging |= RIGHT;
                }
                if (x > w.left - reach && x < w.right + reach) {
                    if (Math.abs(y - w.top) < reach) dragging |= TOP;
                    else if (Math.abs(y - w.bottom) < reach) dragging |= BOTTOM;
                }
                if (dragging == 0 && w.contains(x, y)) {
                    dragging = MOVE;
                }
                lastX = x;
                lastY = y;
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                drag((x - lastX) / scale(), (y - lastY) / scale());
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                return true;
        }
        return false;
    }

    /** Moves the dragged edges (or the whole window) by dx, dy photo pixels, within the photo. */
    private void drag(float dx, float dy) {
        float bw = bitmap.getWidth(), bh = bitmap.getHeight();
        if (dragging == MOVE) {
            dx = Math.max(-window.left, Math.min(bw - window.right, dx));
            dy = Math.max(-window.top, Math.min(bh - window.bottom, dy));
            window.offset(dx, dy);
            return;
        }
        float min = Math.min(Math.min(bw, bh), 32 * getResources().getDisplayMetrics().density / scale());
        if ((dragging & LEFT) != 0) window.left = Math.max(0, Math.min(window.right - min, window.left + dx));
        if ((dragging & RIGHT) != 0) window.right = Math.min(bw, Math.max(window.left + min, window.right + dx));
        if ((dragging & TOP) != 0) window.top = Math.max(0, Math.min(window.bottom - min, window.top + dy));
        if ((dragging & BOTTOM) != 0) window.bottom = Math.min(bh, Math.max(window.top + min, window.bottom + dy));
    }
}
