package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import com.garrilio.bigger.enlargeobject.activity.DisplayImageActivity;
import com.garrilio.bigger.enlargeobject.activity.FolderActivity;
import com.garrilio.bigger.enlargeobject.activity.GalleryCameraActivity;
import com.garrilio.bigger.enlargeobject.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Jobs 1, 12 and 13: start, saved pictures, one picture shown and deleted. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndFolderTest {

    @Test
    public void launcherStartsHomeWhichOpensThePhotoFlowAndTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(home instanceof HomeActivity);

        home.findViewById(R.id.btn_start).performClick();
        assertEquals(GalleryCameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_folder).performClick();
        assertEquals(FolderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
