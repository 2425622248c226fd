/*
 * Drives the freehand cut-out screen under Robolectric with native graphics so that real bitmaps
 * are drawn and read back. Each test starts by writing a two-colour photo to the cache folder,
 * pointing NavigationController.CropFreeHandPath at it and building FreeHandCroppingActivity. It
 * then feeds hand-built MotionEvents into the image view or the press-and-draw handle. Strokes are
 * given in photo pixels and mapped through the view's current image matrix, so the same pixels are
 * hit after a zoom or pan. Outcomes are checked through doCrop(), the saved file, the undo/redo
 * buttons and the next activity started. The main looper is paused, so posted and timed work runs
 * only when idle() advances the clock.
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garrilio.bigger.enlargeobject.activity.ChooseBackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.FreeHandCroppingActivity;
import com.garrilio.bigger.enlargeobject.classes.FreeHandScaleImageView;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The freehand cut-out screen of the main flow and its FreeHandScaleImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeHandCropTest {

    /** A diamond inside the photo's red left half (photo pixels). */
    private static final float[][] DIAMOND = {{50, 4}, {96, 50}, {50, 96}, {4, 50}};

    /**
     * Set by start() and read by every helper, so each test must call start() before anything
     * else.
     */
    private ActivityController<FreeHandCroppingActivity> controller;
    private FreeHandCroppingActivity activity;
    private FreeHandScaleImageView view;

    /** Opens the screen on a 200x100 photo, left half red, right half blue; 3 s later it is in draw mode. */
    private void start() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // Columns 0 to 99 turn red, which makes the red area a 100x100 square. The diamond's
        // extreme points at 4 and 96 therefore lie wholly in red, and columns 100 to 199 stay
        // blue.
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) photo.setPixel(x, y, Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality value, so the pure red and blue survive the
        // round trip exactly.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Set before the activity is built so that the screen opens this photo.
        NavigationController.CropFreeHandPath = file.getAbsolutePath();
        // setup() runs the activity through create, start, resume and visible.
        controller = Robolectric.buildActivity(FreeHandCroppingActivity.class).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.image);
        // Runs the tasks that are already due, such as the first layout; the width check below
        // confirms that the view has been measured.
        idle(0);
        assertTrue(view.getWidth() > 0);
    }

    /**
     * Moves the paused main looper's clock forward by millis and runs every task that falls due.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A photo pixel's place in the view, through the image matrix. */
    private float[] toView(float[] photoPoint) {
        Drawable d = view.getDrawable();
        Bitmap photo = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        // Scales bitmap pixels to the drawable's intrinsic size, which can differ from the bitmap
        // size under density scaling; for a 200-wide bitmap drawn 200 wide the factor is 1. The
        // image matrix then maps drawable space to view space.
        float[] p = {photoPoint[0] * d.getIntrinsicWidth() / photo.getWidth(),
                photoPoint[1] * d.getIntrinsicHeight() / photo.getHeight()};
        view.getImageMatrix().mapPoints(p);
        return p;
    }

    /**
     * Builds one event with a pointer per given point, with ids 0 to n-1. The action may carry a
     * pointer index in its high bits. Down time and event time are equal, and meta state, buttons,
     * device, edge flags, source and flags are all 0, with precision 1.
     */
    private static void touch(View target, int action, float[]... points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger drag through the given photo points. */
    private void drag(float[]... photoPoints) {
        // A move is sent at every point, including the first, so even a one-point list yields a
        // full down-move-up gesture.
        touch(view, MotionEvent.ACTION_DOWN, toView(photoPoints[0]));
        for (float[] p : photoPoints) touch(view, MotionEvent.ACTION_MOVE, toView(p));
        touch(view, MotionEvent.ACTION_UP, toView(photoPoints[photoPoints.length - 1]));
    }

    /**
     * The diamond spans photo x and y from 4 to 96, so its bounding box is 92 pixels, with 1 pixel
     * of slack for rounding. Cut pixel (46,46) is photo pixel (50,50), the centre, which is red.
     * Pixels near the box corners lie outside the diamond and must be transparent. No pixel may
     * have any blue component, so nothing from the right half leaked in.
     */
    private static void assertRedDiamondCut(Bitmap cut) {
        assertEquals(92, cut.getWidth(), 1);
        assertEquals(92, cut.getHeight(), 1);
        assertEquals(Color.RED, cut.getPixel(46, 46));
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 3, cut.getHeight() - 3)));
        for (int x = 0; x < cut.getWidth(); x++)
            for (int y = 0; y < cut.getHeight(); y++) assertEquals(0, Color.blue(cut.getPixel(x, y)));
    }

    @Test
    public void outlineAroundTheRedHalfIsCutToTest1AndOpensChooseBackground() throws Exception {
        start();
        // Waits long enough for the screen's delayed switch into draw mode.
        idle(3000);
        drag(DIAMOND);
        // Makes AsyncTask work run on the calling thread, so the save finishes inside the click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.img_crop).performClick();
        idle(0);

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "FreehandCropper/Temp/test1.png");
        assertRedDiamondCut(BitmapFactory.decodeFile(saved.getAbsolutePath()));
        assertEquals(ChooseBackgroundActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved path is handed to the next screen through this static field.
        assertEquals(saved.getAbsolutePath(), NavigationController.CropEditActivityPath);
    }

    @Test
    public void leavingBeforeTheDelayedClicksIsQuiet() throws Exception {
        start();
        View handle = activity.findViewById(R.id.pressAndDraw);
        touch(handle, MotionEvent.ACTION_DOWN, new float[]{5, 5});
        touch(handle, MotionEvent.ACTION_UP, new float[]{5, 5});
        controller.pause().stop().destroy(); // before the handle's reset and the auto Draw click
        // The handle reset and the Draw click fall due only after destroy; the test passes as long
        // as running them throws nothing.
        idle(3000);
    }

    @Test
    public void dragsDrawOnlyInDrawModeAndUndoRedoFollowTheButtons() throws Exception {
        start();
        View undo = activity.findViewById(R.id.img_undo), redo = activity.findViewById(R.id.img_redo);
        drag(new float[]{10, 10}, new float[]{90, 90}); // adjust mode until the auto Draw click: pans
        // With no stroke yet, both buttons are disabled and undo is dimmed.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());
        assertTrue(undo.getAlpha() < 1f);
        idle(3000);

        drag(DIAMOND);
        // A second, short stroke at photo x 150, on the blue half.
        drag(new float[]{150, 50}, new float[]{150, 60});
        undo.performClick();
        assertTrue(undo.isEnabled());
        assertTrue(redo.isEnabled());
        assertEquals(1f, redo.getAlpha(), 0f);
        assertRedDiamondCut(view.doCrop()); // the first stroke alone

        redo.performClick();
        assertFalse(redo.isEnabled());
        assertTrue(view.doCrop().getWidth() > 140); // the stroke on the blue side is back

        undo.performClick();
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(undo.getAlpha() < 1f);
        assertEquals(200, view.doCrop().getWidth()); // no outline: the whole photo
        drag(DIAMOND);
        assertFalse(redo.isEnabled()); // a new stroke empties the redo list
        assertTrue(redo.getAlpha() < 1f);
    }

    @Test
    public void pinchAndPanInAdjustModeKeepTheOutlineOnTheSamePhotoPixels() throws Exception {
        start();
        idle(3000);
        drag(DIAMOND[0], DIAMOND[1]); // half the outline before the pinch, half after
        activity.findViewById(R.id.ll_adjust).performClick();
        // The radius that a unit length maps to gives the current zoom factor.
        float before = view.getImageMatrix().mapRadius(1f);

        float[] a = toView(new float[]{80, 40}), b = toView(new float[]{120, 60});
        touch(view, MotionEvent.ACTION_DOWN, a);
        // The second finger goes down; index 1 is encoded in the action's pointer index bits.
        touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), a, b);
        // Both fingers move apart along the line between them, which widens the pinch and so zooms
        // in.
        touch(view, MotionEvent.ACTION_MOVE, new float[]{a[0] - 40, a[1] - 20}, new float[]{b[0] + 40, b[1] + 20});
        touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{a[0] - 40, a[1] - 20}, new float[]{b[0] + 40, b[1] + 20});
        // After the second finger lifts, the remaining finger moves 10 view pixels left, which is
        // a pan.
        touch(view, MotionEvent.ACTION_MOVE, new float[]{a[0] - 10, a[1]});
        touch(view, MotionEvent.ACTION_UP, new float[]{a[0] - 10, a[1]});

        assertTrue(view.getImageMatrix().mapRadius(1f) > before * 1.5f);
        activity.findViewById(R.id.ll_draw).performClick();
        // The outline is finished at the new zoom. The cut still matches the diamond only if the
        // first half stayed on the same photo pixels through the pinch and pan.
        drag(DIAMOND[2], DIAMOND[3]);
        assertRedDiamondCut(view.doCrop());
    }

    @Test
    public void draggingThePressAndDrawHandleKeepsTouchesFromTheViewAndAPauseDropsTheStrokeInProgress() throws Exception {
        start();
        idle(3000);
        View handle = activity.findViewById(R.id.pressAndDraw), undo = activity.findViewById(R.id.img_undo);
        touch(handle, MotionEvent.ACTION_DOWN, new float[]{5, 5});
        // Pressing the handle puts the view into marking at once.
        assertTrue(view.isMarking);
        drag(DIAMOND);
        // While the handle is held, the drag on the view did not become an undoable stroke.
        assertFalse(undo.isEnabled());
        touch(handle, MotionEvent.ACTION_UP, new float[]{5, 5});
        // 150 ms lets the posted handle reset run, after which marking is off.
        idle(150);
        assertFalse(view.isMarking);

        touch(view, MotionEvent.ACTION_DOWN, toView(DIAMOND[0]));
        touch(view, MotionEvent.ACTION_MOVE, toView(DIAMOND[1]));
        // A pause and resume in the middle of a stroke; the stroke's up arrives only after the
        // resume.
        controller.pause().resume();
        touch(view, MotionEvent.ACTION_UP, toView(DIAMOND[2]));
        // The interrupted stroke was dropped rather than recorded, while the full drag that
        // follows is recorded.
        assertFalse(undo.isEnabled());
        drag(DIAMOND);
        assertTrue(undo.isEnabled());
    }
}
