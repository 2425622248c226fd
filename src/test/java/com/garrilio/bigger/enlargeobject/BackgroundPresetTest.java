/*
 * Walks through choosing a preset background. Setup writes a 40 × 30 PNG to the cache, points
 * NavigationController.CropFreeHandPath at it and opens ChooseBackgroundActivity. The helper then
 * opens BackgroundActivity through ll_background and taps the third grid item. State passes
 * between the screens through static fields (AppHelper.position, AppHelper.bg,
 * AppHelper.background and ChooseBackgroundActivity.img_main). The tests compare bitmaps by
 * identity to check which object each screen keeps after Done or back.
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.activity.BackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.ChooseBackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Choosing a preset background; Done applies it with ads on, back keeps the old one. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPresetTest {

    private ChooseBackgroundActivity choose;
    private Bitmap cutOut;

    @Before
    public void startChooseBackground() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path must be set before the activity is built, because the width check below shows
        // the screen loads this file into AppHelper.background during setup.
        NavigationController.CropFreeHandPath = file.getAbsolutePath();
        // Static fields can keep values from an earlier test, so position and bg are reset before
        // the screen reads them.
        AppHelper.position = -1;
        AppHelper.bg = null;
        choose = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        // The loaded cut-out is kept so the back test can check, by identity, that the same object
        // is still in use.
        cutOut = AppHelper.background;
        assertEquals(40, cutOut.getWidth());
    }

    private BackgroundActivity openPresetsAndTapThird() {
        choose.findViewById(R.id.ll_background).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        assertEquals(BackgroundActivity.class.getName(), next.getComponent().getClassName());
        BackgroundActivity presets = Robolectric.buildActivity(BackgroundActivity.class, next).setup().get();
        RecyclerView grid = presets.findViewById(R.id.backgroundRecyclerView);
        // The first idle lets the RecyclerView lay out its rows, so a view holder exists for
        // adapter position 2. The second idle, after the tap, lets the row updates run.
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every laid-out row is checked: the tick must be visible only on position 2, so a tap
        // marks exactly one preset.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            int ticked = grid.getChildAdapterPosition(row) == 2 ? View.VISIBLE : View.GONE;
            assertEquals(ticked, row.findViewById(R.id.image_tick).getVisibility());
        }
        return presets;
    }

    private static Bitmap shown(ImageView view) {
        // The cast assumes a BitmapDrawable; any other drawable makes the test fail with a
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void doneAppliesTheTappedPresetWithAdsOnAndTheEditorUsesIt() {
        HomeAndFolderTest.assertPictureAboveBottomBar(choose, R.id.img_main);
        BackgroundActivity presets = openPresetsAndTapThird();
        // The bitmap held after the tap is captured here so that each later step can be checked
        // against this same object.
        Bitmap third = AppHelper.bg;
        presets.findViewById(R.id.lay_done).performClick();

        // Done must finish the preset screen and put that same bitmap both in the static img_main
        // and in AppHelper.background, then clear bg to null.
        assertTrue(presets.isFinishing());
        assertSame(third, shown(ChooseBackgroundActivity.img_main));
        assertSame(third, AppHelper.background);
        assertNull(AppHelper.bg);

        // Done on the choose screen must start EditActivity. assertSame then requires the editor's
        // img_main to hold the very bitmap that was chosen, not a decoded copy.
        choose.findViewById(R.id.lay_done).performClick();
        Intent edit = shadowOf(choose).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        assertSame(third, shown((ImageView) editor.findViewById(R.id.img_main)));
    }

    @Test
    public void backDropsTheTappedPresetAndKeepsThePreviousBackground() {
        BackgroundActivity presets = openPresetsAndTapThird();
        // Back must undo the tap: the cut-out stays shown and stays the background, position
        // returns to the -1 set in setup, and bg is null.
        presets.onBackPressed();

        assertTrue(presets.isFinishing());
        assertSame(cutOut, shown(ChooseBackgroundActivity.img_main));
        assertSame(cutOut, AppHelper.background);
        assertEquals(-1, AppHelper.position);
        assertNull(AppHelper.bg);
    }
}
