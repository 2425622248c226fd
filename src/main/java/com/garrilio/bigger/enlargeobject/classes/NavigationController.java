/*
 * Static fields shared by any code that reads or writes them: six path strings, all empty at
 * start, and a Class value that starts as FreeHandCroppingActivity.
 */
package com.garrilio.bigger.enlargeobject.classes;

import com.garrilio.bigger.enlargeobject.activity.FreeHandCroppingActivity;

public class NavigationController {
    public static String CropMenuPath = "";
    public static String CropActivityPath = "";
    public static String CropEditActivityPath = "";
    public static String CropEditStickerActivityPath = "";
    public static String CropFreeHandPath = "";
    public static String CropManualHandPath = "";
    public static Class comingFrom = FreeHandCroppingActivity.class;
}
