package com.garrilio.bigger.enlargeobject.stickerview;

import android.content.Context;
import android.widget.RelativeLayout;

/** SHELL: to be finished by the stickers issue. */
public class MainStickerView extends RelativeLayout {
    public interface TouchEventListener { }
    public MainStickerView(Context context) { super(context); }
    public void setBorderVisibility(boolean visible) { }
    public boolean getBorderVisbilty() { return false; }
}
