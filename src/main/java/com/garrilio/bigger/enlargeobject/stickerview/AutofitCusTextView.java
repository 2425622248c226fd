package com.garrilio.bigger.enlargeobject.stickerview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;
import com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker.ImagePicker;

import java.util.ArrayList;

/**
 * A sticker on the editor: an image (the cut-out, a preset, a picked photo) or a text whose size
 * follows the box. While selected it shows a border and three controls: delete (top left), edit
 * (top right) and a handle (bottom right) that resizes and rotates it about its centre. A drag on
 * the sticker moves it.
 */
public class AutofitCusTextView extends RelativeLayout {

    /** The picker's selection when a sticker's image is replaced; EditActivity fills it. */
    public static ArrayList<Image> images = new ArrayList<>();

    public interface TouchEventListener {
        void onTouchDown(View view);

        void onTouchUp(View view);

        void onDoubleTap();

        void onDelete();

        void onEdit(View view, String text);
    }

    private final ImageView imageView;
    private final AppCompatTextView textView;
    private final View border;
    private final ImageView deleteView, editView, handleView;
    private final GestureDetector gestureDetector;
    private TouchEventListener listener;
    private Drawable bgImage;

    // Drag: the finger's screen point and the sticker's place at touch down.
    private float downRawX, downRawY, downX, downY;
    // Handle: the centre (in the parent and on screen), the finger's distance and angle from it,
    // size and rotation at touch down.
    private float centerX, centerY, centerRawX, centerRawY, startRotation;
    private double startDistance, startAngle;
    private int startWidth, startHeight;

    public AutofitCusTextView(Context context) {
        super(context);
        int controlSize = HelperImgFunctions.dpToPx(context, 24);

        // Children are added bottom to top: image, text, border, controls. The controls come last
        // so they are drawn above and get touches first.
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textView = new AppCompatTextView(context);
        textView.setGravity(Gravity.CENTER);
        // 12dp on each side, half the 24dp control size.
        textView.setPadding(controlSize / 2, controlSize / 2, controlSize / 2, controlSize / 2);
        // Uniform auto size: the text grows and shrinks with the box when the handle resizes it.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        border = new View(context);
        border.setBackgroundResource(R.drawable.sticker_border);
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Delete and edit are as wide as their words need; the handle is a plain shape.
        int wordHeight = HelperImgFunctions.dpToPx(context, 26);
        deleteView = addControl(R.drawable.sticker_delete, HelperImgFunctions.dpToPx(context, 56), wordHeight,
                ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        editView = addControl(R.drawable.sticker_edit, HelperImgFunctions.dpToPx(context, 37), wordHeight,
                ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP);
        handleView = addControl(R.drawable.sticker_handle, controlSize, controlSize, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);

        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(AutofitCusTextView.this);
                // setOnTouchCallbackListener must be called before the sticker takes touches;
                // every control and gesture reports to the listener.
                listener.onDelete();
            }
        });

        editView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onEdit(AutofitCusTextView.this, getText());
                Activity activity = (Activity) getContext();
                // Only image stickers have bgImage; text stickers open the text editor.
                if (bgImage != null) {
                    // The result comes back to EditActivity, which opens the freehand crop with
                    // BooleanValue true; the crop then replaces this (selected) sticker's image.
                    AppHelper.gallerycheck = false;
                    ImagePicker.with(activity)
                            .setFolderMode(true)
                            .setCameraOnly(false)
                            .setFolderTitle("Album")
                            .setMultipleMode(false)
                            .setSelectedImages(images)
                            .setMaxSize(1)
                            .setBackgroundColor("#272729")
                            .setAlwaysShowDoneButton(true)
                            .setRequestCode(100)
                            .setKeepScreenOn(true)
                            .start();
                } else {
                    EditActivity.updateStickerText(activity);
                }
            }
        });

        handleView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    int[] parent = new int[2];
                    ((View) getParent()).getLocationOnScreen(parent);
                    centerX = getX() + getWidth() / 2f;
                    centerY = getY() + getHeight() / 2f;
                    // getX and getY give the unrotated layout position. Rotation turns about the
                    // view's centre, the default pivot, so the centre found here holds.
                    centerRawX = parent[0] + centerX;
                    centerRawY = parent[1] + centerY;
                    startDistance = Math.hypot(event.getRawX() - centerRawX, event.getRawY() - centerRawY);
                    startAngle = Math.atan2(event.getRawY() - centerRawY, event.getRawX() - centerRawX);
                    startWidth = getWidth();
                    startHeight = getHeight();
                    startRotation = getRotation();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    double distance = Math.hypot(event.getRawX() - centerRawX, event.getRawY() - centerRawY);
                    double angle = Math.atan2(event.getRawY() - centerRawY, event.getRawX() - centerRawX);
                    // E.g. a finger 100 px from the centre moved to 150 px and a quarter turn on:
                    // scale 1.5, a 200x100 sticker becomes 300x150 and turns 90 degrees.
                    float scale = (float) (distance / startDistance);
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = Math.round(startWidth * scale);
                    params.height = Math.round(startHeight * scale);
                    // A new size grows from the top left corner, so the position is set again
                    // below.
                    setLayoutParams(params);
                    // The centre stays where it was.
                    setX(centerX - params.width / 2f);
                    setY(centerY - params.height / 2f);
                    setRotation(startRotation + (float) Math.toDegrees(angle - startAngle));
                }
                // Consumes the whole handle gesture, so the sticker's own drag does not run.
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                listener.onDoubleTap();
                return true;
            }
        });
    }

    private ImageView addControl(int drawable, int width, int height, int alignX, int alignY) {
        ImageView control = new ImageView(getContext());
        control.setImageResource(drawable);
        LayoutParams params = new LayoutParams(width, height);
        // alignX and alignY are RelativeLayout rules such as ALIGN_PARENT_LEFT.
        params.addRule(alignX);
        params.addRule(alignY);
        addView(control, params);
        return control;
    }

    /**
     * Places, sizes and turns the sticker and sets its text and colours. A drawable staged in
     * AppHelper.dra becomes the sticker's image. The sticker must already be in its parent.
     */
    public void setTextInfo(TextStickerDetail info) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = info.getWIDTH();
        params.height = info.getHEIGHT();
        setLayoutParams(params);
        setX(info.getPOS_X());
        setY(info.getPOS_Y());
        setRotation(info.getROTATION());

        textView.setText(info.getTEXT());
        textView.setTextColor(info.getTEXT_COLOR());
        // TEXT_ALPHA is 0-100; e.g. 75 gives 0.75.
        textView.setAlpha(info.getTEXT_ALPHA() / 100f);
        // SHADOW_PROG is the shadow radius, with no offset. For the background, e.g. BG_COLOR
        // 0xFF336699 with BG_ALPHA 128 gives 0x80336699.
        textView.setShadowLayer(info.getSHADOW_PROG(), 0, 0, info.getSHADOW_COLOR());
        // A background colour of 0 means none; otherwise BG_ALPHA (0-255) replaces its alpha.
        setBackgroundColor(info.getBG_COLOR() == 0 ? Color.TRANSPARENT
                : (info.getBG_ALPHA() << 24) | (info.getBG_COLOR() & 0xFFFFFF));

        if (AppHelper.dra != null) {
            setbgimg(AppHelper.dra);
        }
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the border and the controls; shown means selected. */
    public void setBorderVisibility(boolean visible) {
        // Selection shows as the border and all three controls together; getBorderVisibility reads
        // the border alone.
        int visibility = visible ? VISIBLE : GONE;
        border.setVisibility(visibility);
        deleteView.setVisibility(visibility);
        editView.setVisibility(visibility);
        handleView.setVisibility(visibility);
    }

    public boolean getBorderVisibility() {
        return border.getVisibility() == VISIBLE;
    }

    public Drawable getbgimg() {
        return bgImage;
    }

    public void setbgimg(Drawable drawable) {
        bgImage = drawable;
        imageView.setImageDrawable(drawable);
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /** font is an asset path such as "fonts/a.ttf". */
    public void setTextFont(String font) {
        // createFromAsset throws if the asset is missing.
        textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), font));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event first, so a double tap is seen even while the sticker is dragged.
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener clears every border first, then this sticker is selected.
                listener.onTouchDown(this);
                setBorderVisibility(true);
                // Raw points again: the sticker moves under the finger, so its own coordinates
                // would shift.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // E.g. down at raw (300, 400) with the sticker at (50, 60), then raw (320, 390):
                // the sticker goes to (70, 50).
                setX(downX + event.getRawX() - downRawX);
                setY(downY + event.getRawY() - downRawY);
                break;
            case MotionEvent.ACTION_UP:
                listener.onTouchUp(this);
                break;
        }
        // True on down keeps the move and up events coming to this sticker.
        return true;
    }
}
