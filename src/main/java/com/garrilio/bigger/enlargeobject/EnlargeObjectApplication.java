package com.garrilio.bigger.enlargeobject;

import android.app.Application;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Starts FastSave before any screen reads its flags.
 */
public class EnlargeObjectApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so every screen finds FastSave ready.
        FastSave.init(getApplicationContext());
    }
}
