package com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker;

import android.app.Activity;

import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;

import java.util.ArrayList;

/** SHELL: to be finished by the picker issue. */
public class ImagePicker {
    public static ImagePicker with(Activity activity) { return new ImagePicker(); }
    public ImagePicker setFolderMode(boolean v) { return this; }
    public ImagePicker setCameraOnly(boolean v) { return this; }
    public ImagePicker setFolderTitle(String v) { return this; }
    public ImagePicker setMultipleMode(boolean v) { return this; }
    public ImagePicker setSelectedImages(ArrayList<Image> v) { return this; }
    public ImagePicker setMaxSize(int v) { return this; }
    public ImagePicker setBackgroundColor(String v) { return this; }
    public ImagePicker setAlwaysShowDoneButton(boolean v) { return this; }
    public ImagePicker setRequestCode(int v) { return this; }
    public ImagePicker setKeepScreenOn(boolean v) { return this; }
    public void start() { }
}
