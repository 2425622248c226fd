/*
 * Holds static state shared between screens, such as the chosen background bitmap and its position
 * (-1 until one is picked) and a chosen sticker drawable.
 */
package com.garrilio.bigger.enlargeobject.classes;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class AppHelper {
    public static Bitmap background;
    public static Bitmap bg;
    public static Drawable dra;
    public static int position = -1;
    public static boolean gallerycheck=false;

    public static final String APP_DIRECTORY = "FreehandCropper";
    public static String savedPath;

}
