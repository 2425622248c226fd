/*
 * Fluent builder for ImagePickerActivity. Each setter writes one extra into the single Intent made
 * at construction and returns the same builder, so setters may be called in any order, and a
 * repeated setter overwrites its earlier value. start() sends that Intent with
 * startActivityForResult from the given activity. That activity's onActivityResult then gets the
 * request code and, on success, the picked photos.
 */
package com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;

import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Builder that collects the picker's settings and starts ImagePickerActivity for a result; the
 * picked photos come back as an ArrayList of Image under the extra "ImagePickerImages".
 */
public class ImagePicker {
    /**
     * These keys are package-private and are read by ImagePickerActivity. For any setter never
     * called, the extra is absent and the activity uses its own default, e.g. multiple mode true
     * and max size Integer.MAX_VALUE.
     */
    static final String EXTRA_FOLDER_MODE = "FolderMode";
    static final String EXTRA_CAMERA_ONLY = "CameraOnly";
    static final String EXTRA_FOLDER_TITLE = "FolderTitle";
    static final String EXTRA_MULTIPLE_MODE = "MultipleMode";
    static final String EXTRA_MAX_SIZE = "MaxSize";
    static final String EXTRA_BACKGROUND_COLOR = "BackgroundColor";
    static final String EXTRA_ALWAYS_SHOW_DONE = "AlwaysShowDoneButton";
    static final String EXTRA_KEEP_SCREEN_ON = "KeepScreenOn";
    /**
     * Public because the caller reads the result under this same key. When passed in, the list
     * also preselects photos.
     */
    public static final String EXTRA_SELECTED_IMAGES = "ImagePickerImages";

    private final Activity activity;
    private final Intent intent;
    /**
     * Kept outside the Intent because it is an argument to startActivityForResult, not an extra.
     * It stays 100 unless setRequestCode changes it.
     */
    private int requestCode = 100;

    private ImagePicker(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, ImagePickerActivity.class);
    }

    public static ImagePicker with(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker setFolderMode(boolean folderMode) {
        intent.putExtra(EXTRA_FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePicker setCameraOnly(boolean cameraOnly) {
        intent.putExtra(EXTRA_CAMERA_ONLY, cameraOnly);
        return this;
    }

    public ImagePicker setFolderTitle(String folderTitle) {
        intent.putExtra(EXTRA_FOLDER_TITLE, folderTitle);
        return this;
    }

    public ImagePicker setMultipleMode(boolean multipleMode) {
        intent.putExtra(EXTRA_MULTIPLE_MODE, multipleMode);
        return this;
    }

    public ImagePicker setSelectedImages(ArrayList<Image> selectedImages) {
        intent.putParcelableArrayListExtra(EXTRA_SELECTED_IMAGES, selectedImages);
        return this;
    }

    /**
     * The activity applies this only in multiple mode. A value of 1 makes each new tap replace the
     * selection instead of adding to it.
     */
    public ImagePicker setMaxSize(int maxSize) {
        intent.putExtra(EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    /** A colour string as Color.parseColor reads it, e.g. "#272729". */
    public ImagePicker setBackgroundColor(String backgroundColor) {
        intent.putExtra(EXTRA_BACKGROUND_COLOR, backgroundColor);
        return this;
    }

    public ImagePicker setAlwaysShowDoneButton(boolean alwaysShowDoneButton) {
        intent.putExtra(EXTRA_ALWAYS_SHOW_DONE, alwaysShowDoneButton);
        return this;
    }

    public ImagePicker setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePicker setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    /**
     * May be called more than once; each call sends the same Intent with every extra set so far.
     */
    public void start() {
        activity.startActivityForResult(intent, requestCode);
    }
}
