package com.garrilio.bigger.enlargeobject.stickerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;

import java.util.ArrayList;

/** SHELL: to be finished by the stickers issue. */
public class AutofitCusTextView extends RelativeLayout {
    public static ArrayList<Image> images = new ArrayList<>();
    public interface TouchEventListener {
        void onTouchDown(View view);
        void onTouchUp(View view);
        void onDoubleTap();
        void onDelete();
        void onEdit(View view, String text);
    }
    public AutofitCusTextView(Context context) { super(context); }
    public void setTextInfo(TextStickerDetail info) { }
    public void setOnTouchCallbackListener(TouchEventListener listener) { }
    public void setBorderVisibility(boolean visible) { }
    public boolean getBorderVisibility() { return false; }
    public Drawable getbgimg() { return null; }
    public void setbgimg(Drawable drawable) { }
    public String getText() { return ""; }
    public void setText(String text) { }
    public void setTextColor(int color) { }
    public void setTextFont(String font) { }
}
