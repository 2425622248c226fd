package com.garrilio.bigger.enlargeobject.stickerview;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * A second sticker type that EditActivity looks for among frame_output's children. Nothing creates
 * one; it only keeps whether its border is shown.
 */
public class MainStickerView extends RelativeLayout {
    /**
     * Declares nothing, so implementing it adds no methods.
     */
    public interface TouchEventListener { }

    /**
     * Only stored. Nothing in this class reads it or redraws when it changes.
     */
    private boolean borderVisible;

    public MainStickerView(Context context) {
        super(context);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
    }
}
