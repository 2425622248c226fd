/*
 * Drives the real screen chain from HomeActivity to EditActivity, then works with the stickers the
 * editor keeps in the static EditActivity.frame_output. Each test starts with one image sticker,
 * the red cut-out, at index 0. Helpers send touches through the editor's window, click views and
 * then idle the main looper, and write solid-colour PNG squares. NATIVE graphics mode gives
 * bitmaps real pixels, which lets the save test read colours back from the written JPEG. Sticker
 * children are used by index: 1 is the text view, 3 deletes, 4 edits and 5 is the handle.
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.activity.ChooseBackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.activity.FinalActivity;
import com.garrilio.bigger.enlargeobject.activity.FolderActivity;
import com.garrilio.bigger.enlargeobject.activity.FreeHandCropActivity;
import com.garrilio.bigger.enlargeobject.activity.FreeHandCroppingActivity;
import com.garrilio.bigger.enlargeobject.activity.GalleryCameraActivity;
import com.garrilio.bigger.enlargeobject.activity.HomeActivity;
import com.garrilio.bigger.enlargeobject.activity.RegularCropActivity;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;
import com.garrilio.bigger.enlargeobject.stickerview.AutofitCusTextView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Stickers on the editor, and the editor's save and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditStickerTest {
    /**
     * Each screen of the flow is kept so the back test can check which of them are finishing.
     */
    private Activity home, gallery, regular, freehand, choose;
    private EditActivity edit;
    private AutofitCusTextView cutout;

    /** The photo flow up to the editor: a blue 240 px photo as background, a red 80 px cut-out. */
    @Before
    public void openEditorAfterCutOut() throws Exception {
        // External storage is reported as mounted, because saving writes under the external
        // storage directory and the crop writes under Pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String photo = png("photo.png", 240, Color.BLUE);
        // Both paths are set before any screen is built; the 240 px blue photo becomes the
        // background and the 80 px red square becomes the cut-out.
        NavigationController.CropFreeHandPath = photo;
        NavigationController.CropEditActivityPath = png("cut.png", 80, Color.RED);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        gallery = Robolectric.buildActivity(GalleryCameraActivity.class).setup().get();
        regular = Robolectric.buildActivity(RegularCropActivity.class,
                new Intent().putExtra("filePath", photo)).setup().get();
        freehand = Robolectric.buildActivity(FreeHandCroppingActivity.class).setup().get();
        choose = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        // Done on the choose screen starts the editor, and the editor is built from that started
        // intent, so it receives whatever extras the choose screen put in.
        choose.findViewById(R.id.lay_done).performClick();
        edit = Robolectric.buildActivity(EditActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        // Idling runs the work that adds the cut-out to frame_output before sticker(0) reads it.
        idle();
        cutout = sticker(0);
    }

    @Test
    public void cutOutIsAnImageStickerThatDragsResizesTurnsAndIsDeleted() {
        assertEquals(1, EditActivity.frame_output.getChildCount());
        assertEquals(80, ((BitmapDrawable) cutout.getbgimg()).getBitmap().getWidth());
        assertNull(AppHelper.dra);
        // A new sticker starts unselected, with its handle (child 5) gone.
        assertFalse(cutout.getBorderVisibility());
        assertEquals(View.GONE, cutout.getChildAt(5).getVisibility());

        touch(cutout, 100, 120);
        assertTrue(cutout.getBorderVisibility());
        assertEquals(100f, cutout.getX(), 0.5f);
        assertEquals(120f, cutout.getY(), 0.5f);

        // The handle's centre is (+38, +38) from the sticker's: moved to (0, +80) it turns the
        // sticker by 45 degrees and makes it 80 / 53.7 times as large, about its centre.
        touch(cutout.getChildAt(5), -38, 42);
        // The worked numbers: the handle vector turns from 45° to 90°, giving a rotation of 45.
        // The scale is 80 / 53.7 ≈ 1.49, so a width of 149 means the box was 100 wide. Its centre
        // at 100 + 100 / 2 = 150 must stay at 150.
        assertEquals(45f, cutout.getRotation(), 1f);
        assertEquals(149, cutout.getWidth(), 1);
        assertEquals(150f, cutout.getX() + cutout.getWidth() / 2f, 1f);

        // Child 3 removes the sticker from frame_output, leaving it empty.
        cutout.getChildAt(3).performClick();
        assertEquals(0, EditActivity.frame_output.getChildCount());
    }

    @Test
    public void presetAndTextStickersAndTheSelectedOneTakesColourFontAndNewText() {
        addPreset();
        AutofitCusTextView preset = sticker(1);
        // The preset gets its own drawable and does not share the cut-out's.
        assertNotSame(cutout.getbgimg(), preset.getbgimg());

        click(R.id.img_text_sticker);
        click(R.id.img_add_text);
        enterText("Hello");
        assertEquals(3, EditActivity.frame_output.getChildCount());
        AutofitCusTextView hello = sticker(2);
        assertEquals("Hello", text(hello).getText().toString());
        // A text sticker has no bgimg, which is what tells it apart from the image stickers.
        assertNull(hello.getbgimg());
        click(R.id.img_add_text);
        // Empty text is refused: the dialog stays open, a toast explains why and no sticker is
        // added. The dialog is then dismissed so it does not stay open over the later steps.
        Dialog refused = enterText("");
        assertTrue(refused.isShowing());
        assertEquals("Please enter text to add text.", ShadowToast.getTextOfLatestToast());
        assertEquals(3, EditActivity.frame_output.getChildCount());
        refused.dismiss();

        // The preset's colour is recorded first, so the test can show that only the selected
        // sticker changes.
        int otherColour = text(preset).getCurrentTextColor();
        // A touch with no movement selects hello and clears the preset's border, so only one
        // sticker is selected at a time.
        touch(hello, 0, 0);
        assertTrue(hello.getBorderVisibility());
        assertFalse(preset.getBorderVisibility());

        click(R.id.img_text_color);
        // The picker is found by its fragment tag. The third swatch is clicked and OK pressed, and
        // the adapter's item 2 is the colour that hello must now have.
        ColorPickerDialog picker = (ColorPickerDialog) edit.getFragmentManager().findFragmentByTag("default_color");
        AlertDialog pickerDialog = (AlertDialog) picker.getDialog();
        GridView presets = pickerDialog.findViewById(com.jaredrummler.android.colorpicker.R.id.gridView);
        presets.getAdapter().getView(2, null, presets)
                .findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view).performClick();
        pickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals((int) (Integer) presets.getAdapter().getItem(2), text(hello).getCurrentTextColor());
        assertEquals(otherColour, text(preset).getCurrentTextColor());

        // The typefaces are kept as objects so the check after the second font row is clicked can
        // compare identity: only hello's changes.
        Object otherFont = text(preset).getTypeface();
        Object font = text(hello).getTypeface();
        click(R.id.img_fonts);
        ((RecyclerView) edit.findViewById(R.id.recyclerview_fonts)).getChildAt(1).performClick();
        assertNotSame(font, text(hello).getTypeface());
        assertSame(otherFont, text(preset).getTypeface());

        // Child 4 on a text sticker opens the text dialog filled with the current text. The new
        // text replaces only hello's, and the preset keeps an empty string.
        hello.getChildAt(4).performClick();
        Dialog editDialog = ShadowDialog.getLatestDialog();
        assertEquals("Hello", ((EditText) editDialog.findViewById(R.id.dialogNameEt)).getText().toString());
        enterText("World");
        assertEquals("World", hello.getText());
        assertEquals("", preset.getText());

        float size = text(hello).getTextSize(); // the text fits the box, so it grows with it
        // Dragging the handle by (30, 30) enlarges the box, and the text size grows with it.
        touch(hello.getChildAt(5), 30, 30);
        assertTrue(text(hello).getTextSize() > size);
    }

    @Test
    public void imageStickersEditControlReplacesItsImageThroughTheCropAndAddImageAddsOne() {
        addPreset();
        AutofitCusTextView preset = sticker(1);
        Object presetImage = preset.getbgimg();
        touch(cutout, 0, 0);
        // Child 4 on an image sticker leaves gallerycheck false, and pick expects BooleanValue
        // true, which marks a replacement. img_add_image instead sets gallerycheck true and
        // expects false.
        cutout.getChildAt(4).performClick();
        assertFalse(AppHelper.gallerycheck);
        cropWithoutOutline(pick("picked.png", true));
        // The crop keeps the whole 60 px photo, so the cut-out's new bitmap is 60 wide, while the
        // preset's image and the sticker count stay the same.
        assertEquals(60, ((BitmapDrawable) cutout.getbgimg()).getBitmap().getWidth());
        assertSame(presetImage, preset.getbgimg());
        assertEquals(2, EditActivity.frame_output.getChildCount());

        Object cutImage = cutout.getbgimg();
        click(R.id.img_add_image);
        assertTrue(AppHelper.gallerycheck);
        cropWithoutOutline(pick("added.png", false));
        assertEquals(3, EditActivity.frame_output.getChildCount());
        // Adding an image makes a third sticker from the 60 px crop and leaves the cut-out's image
        // object as it was.
        assertEquals(60, ((BitmapDrawable) sticker(2).getbgimg()).getBitmap().getWidth());
        assertSame(cutImage, cutout.getbgimg());
    }

    @Test
    public void aCropThatCannotBeWrittenAddsNoStickerAndLeavingTheCropEarlyIsQuiet() {
        click(R.id.img_add_image);
        ActivityController<FreeHandCropActivity> crop =
                Robolectric.buildActivity(FreeHandCropActivity.class, pick("added.png", false)).setup();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "FreehandCropper/Temp/test2.png/taken").mkdirs()); // test2.png can't be written
        // Running AsyncTask work inline makes the failed write happen during the click, and the
        // idle that follows delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        crop.get().findViewById(R.id.img_crop).performClick();
        idle();
        // After the failure no sticker is added; only the cut-out remains, and the toast reports
        // the failure.
        assertEquals(1, EditActivity.frame_output.getChildCount());
        assertEquals("Can't save the image.", ShadowToast.getTextOfLatestToast());

        crop.pause().stop().destroy(); // before the auto Draw click
        // Advancing the looper by three seconds runs any delayed posts after the crop is
        // destroyed; the test passes only if none of them throws.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    }

    /** FreeHandCropActivity as the editor opened it; a crop with no outline keeps the whole photo. */
    private void cropWithoutOutline(Intent opened) {
        Activity crop = Robolectric.buildActivity(FreeHandCropActivity.class, opened).setup().get();
        // The inline executor lets the crop's background work finish before the idle, so the
        // editor has its result when this helper returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        crop.findViewById(R.id.img_crop).performClick();
        idle();
        assertTrue(crop.isFinishing());
    }

    @Test
    public void saveWritesThePictureWithStickersWhereTheyStandAndTheFinalScreenSharesAndListsIt() {
        // The cut-out is moved so its 100 px box covers x 100 to 200 and y 120 to 220 before
        // saving; btyess confirms the save dialog.
        touch(cutout, 100, 120);
        click(R.id.img_save);
        ShadowDialog.getLatestDialog().findViewById(R.id.btyess).performClick();

        File saved = new File(AppHelper.savedPath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Object Enlarger"), saved.getParentFile());
        // The file name must be exactly 13 digits followed by .jpg.
        assertTrue(saved.getName().matches("\\d{13}\\.jpg"));
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The picture is 240 wide, the size of the photo. (50, 50) lies outside the sticker and
        // must be blue, and the box's centre (150, 170) must be red.
        assertEquals(240, picture.getWidth());
        assertColour(Color.BLUE, picture.getPixel(50, 50));
        assertColour(Color.RED, picture.getPixel(150, 170));
        // (101, 170) is one pixel inside the box's left edge and (193, 213) is near its
        // bottom-right corner. Both must be red, so neither the border nor the handle is drawn
        // into the saved picture.
        assertColour(Color.RED, picture.getPixel(101, 170)); // no border
        assertColour(Color.RED, picture.getPixel(193, 213)); // no handle
        assertTrue(edit.isFinishing());

        Activity last = Robolectric.buildActivity(FinalActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        HomeAndFolderTest.assertPictureAboveBottomBar(last, R.id.img_main);
        ImageView shown = last.findViewById(R.id.img_main);
        assertEquals(240, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        last.findViewById(R.id.img_share).performClick();
        // The share intent is wrapped in a chooser under EXTRA_INTENT, and its stream must be the
        // file Uri of the saved picture.
        Intent share = shadowOf(last).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(saved), share.getParcelableExtra(Intent.EXTRA_STREAM));
        last.findViewById(R.id.img_folder).performClick();
        Activity folder = Robolectric.buildActivity(FolderActivity.class, shadowOf(last).getNextStartedActivity()).setup().get();
        // The folder screen must list exactly one item, the picture just saved.
        assertEquals(1, ((RecyclerView) folder.findViewById(R.id.folderRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void backAfterItsDialogClosesTheEditingScreensLeavingHome() {
        edit.onBackPressed();
        // Confirming the back dialog must finish every screen after HomeActivity and start
        // nothing, so home is left on top.
        ShadowDialog.getLatestDialog().findViewById(R.id.btyess).performClick();
        for (Activity a : new Activity[]{gallery, regular, freehand, choose, edit}) {
            assertTrue(a.isFinishing());
        }
        assertFalse(home.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    private void addPreset() {
        click(R.id.img_stickers);
        ((RecyclerView) edit.findViewById(R.id.recyclerview_stickers)).getChildAt(0).performClick();
        assertEquals(2, EditActivity.frame_output.getChildCount());
    }

    /** Hands the picker's answer to the editor, which must open the freehand crop as given. */
    private Intent pick(String name, boolean replace) {
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(png(name, 60, Color.GREEN)));
        // This sends the picker result to the editor with request code 100. getBooleanExtra
        // defaults to !replace, so a missing BooleanValue extra fails the check.
        shadowOf(edit).callOnActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("ImagePickerImages", picked));
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(FreeHandCropActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(replace, next.getBooleanExtra("BooleanValue", !replace));
        assertEquals(picked.get(0).getPath(), next.getStringExtra("ImagePath"));
        return next;
    }

    /** Down on the view's centre, a move by (dx, dy) and up, through the editor's window. */
    private void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The touch starts at the view's centre in window coordinates. All three events share the
        // down time t, and they go through the activity, so the editor's normal touch routing
        // handles them.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        edit.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private Dialog enterText(String text) {
        // The latest dialog is used, so the caller must have just opened the text dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogNameEt)).setText(text);
        dialog.findViewById(R.id.textview_add).performClick();
        idle();
        return dialog;
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        idle();
    }

    private static AutofitCusTextView sticker(int i) {
        // The cast fails with a ClassCastException if the child at that index is not an
        // AutofitCusTextView.
        return (AutofitCusTextView) EditActivity.frame_output.getChildAt(i);
    }

    private static TextView text(AutofitCusTextView sticker) {
        // The text view is child 1 of the sticker; the colour, font and size checks all read it.
        return (TextView) sticker.getChildAt(1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertColour(int expected, int actual) {
        // The sum of the channel differences must be under 60, which allows for JPEG changes. For
        // expected red (255, 0, 0), an actual value of (250, 10, 5) sums to 20 and passes.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual))
                + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
    }

    private static String png(String name, int size, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Write errors are rethrown unchecked, so the helper can be called inline without a
            // throws clause and any failure still fails the test.
            throw new RuntimeException(e);
        }
        return file.getPath();
    }
}
