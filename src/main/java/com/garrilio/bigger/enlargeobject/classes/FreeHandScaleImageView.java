package com.garrilio.bigger.enlargeobject.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/** SHELL: to be finished by the freehand issue. */
public class FreeHandScaleImageView extends ImageView {
    public boolean isMarking;
    public FreeHandScaleImageView(Context context, AttributeSet attrs) { super(context, attrs); }
    public void setdrawing(boolean drawing) { }
    public void Undo() { }
    public void onRedo() { }
    public void set_Undo_Redo_Views(View undo, View redo) { }
    public Bitmap doCrop() { return null; }
    public void onPause() { }
    public void onResume() { }
}
