/*
 * Drives RegularCropActivity under Robolectric with a 300x200 PNG split into four solid quarters,
 * so each crop can be checked by exact pixel colours. Each test clicks buttons or sends touches to
 * the crop view, then idles the main looper so posted work finishes before the asserts run. Every
 * path that goes on must start FreeHandCroppingActivity and leave the written file's path in
 * NavigationController.CropFreeHandPath. Native graphics gives real pixel reads and PNG coding,
 * and the fixed 360x640 dp screen keeps the layout steady between runs.
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garrilio.bigger.enlargeobject.activity.FreeHandCroppingActivity;
import com.garrilio.bigger.enlargeobject.activity.HomeActivity;
import com.garrilio.bigger.enlargeobject.activity.RegularCropActivity;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

/** Rectangle crop of a photo of four coloured quarters; rotate, skip, home and back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegularCropTest {
    // Top left, top right, bottom left, bottom right.
    private static final int[] QUARTERS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /**
     * The rectangle crop is expected here. The oval test expects test1.png in the same folder, and
     * the failed-write case blocks this path by making it a directory.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "FreehandCropper/temp/test.png");
    private Intent intent;
    private RegularCropActivity activity;

    @Before
    public void openPhoto() throws Exception {
        // Any AsyncTask does its background work at once on the calling thread, so a save finishes
        // inside the click and only its main-thread part waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 300; x++) {
                // The index comes from the row half and the column half. For x=200, y=150 it is
                // 150/100*2 + 200/150 = 2 + 1 = 3, which is yellow; (149, 99) gives 0, which is
                // red.
                photo.setPixel(x, y, QUARTERS[y / 100 * 2 + x / 150]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        intent = new Intent(RuntimeEnvironment.getApplication(), RegularCropActivity.class)
                .putExtra("filePath", file.getPath());
        activity = Robolectric.buildActivity(RegularCropActivity.class, intent).setup().get();
        // Runs the work posted while the activity was set up, so the photo is in the crop view
        // before a test touches it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void windowMovedOntoAQuarterIsCroppedAndRotationTurnsThePhoto() {
        drag(300, 200, 150, 100);   // bottom right corner to the middle: the top left quarter
        // The press at (75, 50) is the middle of the (0, 0, 150, 100) window, away from its edges,
        // so it moves the window. The move of (525, 350) is cut to (150, 100), the room left to
        // the photo's right and bottom, which gives (150, 100, 300, 200).
        drag(75, 50, 600, 400);     // dragged inside, far past the photo: stops on the bottom right quarter
        click(R.id.lay_crop);
        assertOpensFreehandOnSaved();
        Bitmap crop = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(150, crop.getWidth());
        assertEquals(100, crop.getHeight());
        int[] pixels = new int[150 * 100];
        crop.getPixels(pixels, 0, 150, 0, 0, 150, 100);
        for (int pixel : pixels) {
            assertEquals(Color.YELLOW, pixel);
        }

        click(R.id.lay_rotatRight);  // the window is the whole photo again
        click(R.id.lay_crop);
        assertOpensFreehandOnSaved();
        // A clockwise quarter turn sends (x, y) of the 300x200 photo to (199 - y, x) in a 200x300
        // one. So blue becomes the top left, red the top right, yellow the bottom left and green
        // the bottom right.
        Bitmap turned = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(200, turned.getWidth());
        assertEquals(300, turned.getHeight());
        assertEquals(Color.BLUE, turned.getPixel(50, 75));
        assertEquals(Color.RED, turned.getPixel(150, 75));
        assertEquals(Color.YELLOW, turned.getPixel(50, 225));
        assertEquals(Color.GREEN, turned.getPixel(150, 225));
    }

    @Test
    public void skipGoesOnWithTheWholePhotoHomeOpensHomeAndBackCloses() {
        ViewGroup bar = activity.findViewById(R.id.imgTop);
        bar.getChildAt(2).performClick();  // Skip
        assertOpensFreehandOnSaved();
        // The whole photo must come out: 300x200, with red in the top left corner and yellow in
        // the bottom right.
        Bitmap whole = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(300, whole.getWidth());
        assertEquals(200, whole.getHeight());
        assertEquals(Color.RED, whole.getPixel(0, 0));
        assertEquals(Color.YELLOW, whole.getPixel(299, 199));

        bar.getChildAt(1).performClick();  // Home
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first is already finishing after Home; Back must
        // close it without starting any screen.
        RegularCropActivity other = Robolectric.buildActivity(RegularCropActivity.class, intent).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void ovalCropGoesOnWithItsWindowAndAFailedWriteStaysOnTheScreen() {
        RegularCropActivity oval = Robolectric.buildActivity(RegularCropActivity.class,
                new Intent(intent).putExtra("isCIRCLE", true)).setup().get();
        oval.findViewById(R.id.lay_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File ovalSaved = new File(saved.getParentFile(), "test1.png");
        assertEquals(FreeHandCroppingActivity.class.getName(),
                shadowOf(oval).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ovalSaved.getAbsolutePath(), NavigationController.CropFreeHandPath);
        assertEquals(300, BitmapFactory.decodeFile(ovalSaved.getPath()).getWidth());

        assertTrue(new File(saved, "taken").mkdirs()); // test.png can't be written
        click(R.id.lay_crop);
        // While the write fails, no screen may start, and the latest toast must carry the save
        // error.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Can't save the image.", ShadowToast.getTextOfLatestToast());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertOpensFreehandOnSaved() {
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes each start off Robolectric's queue, so a second call checks
        // the second start, not the first again.
        assertEquals(FreeHandCroppingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), NavigationController.CropFreeHandPath);
    }

    /** Drags on the crop view from one point of the (300x200) photo to another. */
    private void drag(float fromX, float fromY, float toX, float toY) {
        View view = activity.findViewById(R.id.CropImageView);
        // Maps photo pixels to view pixels the way the crop view fits the photo: scaled by the
        // smaller ratio and centred. For a 360x400 view, scale = 1.2, left = 0 and top = 80, so
        // photo point (150, 100) lands at (180, 200).
        float scale = Math.min(view.getWidth() / 300f, view.getHeight() / 200f);
        float left = (view.getWidth() - 300 * scale) / 2, top = (view.getHeight() - 200 * scale) / 2;
        long time = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            float x = i == 0 ? fromX : toX, y = i == 0 ? fromY : toY;
            MotionEvent event = MotionEvent.obtain(time, time, actions[i], left + x * scale, top + y * scale, 0);
            // Each event must be consumed. A press that misses every edge and the window's inside
            // is refused, which fails the test instead of dragging nothing.
            assertTrue(view.dispatchTouchEvent(event));
            event.recycle();
        }
    }
}
