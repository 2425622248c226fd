/*
 * Checks the launcher entry point, the folder of saved pictures and the screen that shows and
 * deletes one picture. Screens are built with Robolectric, and the intents they fire are read back
 * from shadowOf(...).getNextStartedActivity(). The folder is prepared on disk under external
 * storage, in a subfolder named after the app_name string, before FolderActivity is built, because
 * each test builds the screen after its files are in place. The listing test goes on to build
 * DisplayImageActivity from the very intent the folder fired and deletes the picture through the
 * confirm dialog.
 */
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

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Start, saved pictures, one picture shown and deleted. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndFolderTest {

    @Test
    public void launcherStartsHomeWhichOpensThePhotoFlowAndTheFolder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher activity comes from the manifest's launch intent rather than a named class,
        // so the manifest entry itself is under test.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(home instanceof HomeActivity);

        home.findViewById(R.id.btn_start).performClick();
        // getNextStartedActivity consumes the intent, so each check sees only the intent from its
        // own click.
        assertEquals(GalleryCameraActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btn_folder).performClick();
        assertEquals(FolderActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Marks external storage as mounted and returns the folder the screens list. It does not
     * create the folder, so callers that need it call mkdirs().
     */
    private static File savedFolder() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at one point make a single quick tap on the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** With the ad space hidden, the picture shows and the bottom bar stays below it. */
    static void assertPictureAboveBottomBar(Activity screen, int picture) {
        View shown = screen.findViewById(picture);
        assertTrue(shown.getHeight() > 0);
        assertTrue(screen.findViewById(R.id.bottom_bar).getTop() >= shown.getBottom());
    }

    @Test
    public void folderShowsItsEmptyTextWithNoSavedPictures() {
        // Storage is mounted, but the folder is never created.
        savedFolder();
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.text_empty).getVisibility());
        assertEquals(View.INVISIBLE, folder.findViewById(R.id.folderRecyclerView).getVisibility());
    }

    @Test
    public void folderLeavesOutFilesItDidNotSave() throws Exception {
        File dir = savedFolder();
        dir.mkdirs();
        // One of the three files is a .jpg, yet the screen still reports that it is empty.
        for (String name : new String[]{".nomedia", "notes", "holiday.jpg"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.text_empty).getVisibility());
    }

    @Test
    public void folderListsSavedPicturesByDateAndATapOpensOneThatDeleteRemoves() throws Exception {
        File dir = savedFolder();
        dir.mkdirs();
        // Two epoch-millisecond times exactly one day, 86,400,000 ms, apart. Each file is named
        // after its time.
        long[] times = {1700000000000L, 1700086400000L};
        for (long time : times) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, time + ".jpg"))) {
                Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class).setup().get();
        // Lets the RecyclerView lay out and bind its two cells.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = folder.findViewById(R.id.folderRecyclerView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getChildCount());
        // Same pattern, default locale and time zone as the titles are expected to use; the titles
        // are compared as a set, so their order is not checked.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_title)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(
                sdf.format(new Date(times[0])), sdf.format(new Date(times[1])))), titles);

        View first = grid.getChildAt(0);
        // The tap goes through the grid at the centre of its first cell.
        tap(grid, first.getLeft() + first.getWidth() / 2f, first.getTop() + first.getHeight() / 2f);
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(DisplayImageActivity.class.getName(), open.getComponent().getClassName());
        // The chosen file's path travels in the "ImagePath" extra.
        File shown = new File(open.getStringExtra("ImagePath"));
        assertTrue(shown.exists());

        DisplayImageActivity display = Robolectric.buildActivity(DisplayImageActivity.class, open).setup().get();
        assertPictureAboveBottomBar(display, R.id.squreImageView);
        display.findViewById(R.id.img_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirms the delete. The file is removed, the screen finishes and one of the two
        // pictures is left in the folder.
        confirm.findViewById(R.id.btyess).performClick();
        assertFalse(shown.exists());
        assertTrue(display.isFinishing());
        assertEquals(1, dir.listFiles().length);
    }
}
