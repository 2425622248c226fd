/*
 * Tests ImagePickerActivity as the photo flow, the background chooser and the editor launch it. A
 * fake content provider under the "media" authority answers every query with the static rows,
 * which setUp builds from two small JPEGs in the cache folder. Each test clicks a caller's button,
 * and open() builds the picker from the intent that the caller fired. The test then taps cells in
 * the picker's grid, and returnTo() hands the picker's result back to the caller and reads what
 * the caller starts next. The request and picker fields hold the most recent open() and are read
 * by returnTo(), so every returnTo() must follow an open().
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garrilio.bigger.enlargeobject.activity.ChooseBackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.EditActivity;
import com.garrilio.bigger.enlargeobject.activity.FreeHandCropActivity;
import com.garrilio.bigger.enlargeobject.activity.GalleryCameraActivity;
import com.garrilio.bigger.enlargeobject.activity.RegularCropActivity;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker.ImagePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The app's own photo picker, gallery and camera, as the photo flow, the background chooser and the editor open it. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {
    /**
     * Static so that the provider instance, which Robolectric creates, can read it; setUp refills
     * it before each test.
     */
    private static String[][] rows;
    private Application app;
    private File photoA, photoB;
    private Intent request;
    private ImagePickerActivity picker;

    /** MediaStore as the picker reads it: one photo in "Camera", one in "Downloads". */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and sort and always returns both rows, each holding a
         * file path (DATA) and an album name (BUCKET_DISPLAY_NAME). The picker therefore shows two
         * albums with one photo each.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        photoA = new File(app.getCacheDir(), "a.jpg");
        photoB = new File(app.getCacheDir(), "b.jpg");
        for (File f : new File[]{photoA, photoB}) write(new FileOutputStream(f));
        rows = new String[][]{{photoA.getPath(), "Camera"}, {photoB.getPath(), "Downloads"}};
        // Registered under "media", MediaStore's authority, so the picker's MediaStore queries
        // reach this class.
        Robolectric.setupContentProvider(Media.class, "media");
        // FileProvider caches its roots statically; each test has its own external files folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Both permissions start granted; the permission test denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
    }

    @Test
    public void galleryPicksAPhotoOfAnAlbumForTheCrop() {
        GalleryCameraActivity gallery = Robolectric.buildActivity(GalleryCameraActivity.class).setup().get();
        // The picker opens on its album list, titled "Album", with one cell per album.
        open(gallery, R.id.relativelayout_gallery);
        assertEquals("Album", title(picker));
        assertEquals(2, grid(picker).getAdapter().getItemCount());
        // Opening the second album, "Downloads", changes the title; its only photo is then picked
        // and Done is pressed.
        cell(picker, 1).performClick();
        assertEquals("Downloads", title(picker));
        cell(picker, 0).performClick();
        picker.findViewById(R.id.picker_done).performClick();

        Intent crop = returnTo(gallery);
        assertEquals(RegularCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the pick as "filePath".
        assertEquals(photoB.getPath(), crop.getStringExtra("filePath"));
    }

    @Test
    public void cameraCaptureGoesToTheCrop() throws Exception {
        GalleryCameraActivity gallery = Robolectric.buildActivity(GalleryCameraActivity.class).setup().get();
        open(gallery, R.id.relativelayout_camera);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The device camera writes its JPEG through the given uri.
        write(app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        // A successful capture with no data intent; the photo is already where the given uri
        // pointed.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        File shot = new File(returnTo(gallery).getStringExtra("filePath"));
        // The shot is kept in the app's external Pictures folder.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shot.getParentFile());
        assertTrue(shot.getName().endsWith(".jpg") && shot.length() > 0);
    }

    @Test
    public void pickedPhotoBecomesTheBackgroundAndTheEditorsNewImage() {
        // Static fields outlive a test, so this is cleared before the background screen is built.
        NavigationController.CropFreeHandPath = null;
        ChooseBackgroundActivity choose = Robolectric.buildActivity(ChooseBackgroundActivity.class).setup().get();
        pickFirst(open(choose, R.id.ll_gallery));
        returnTo(choose);
        // Width 4 comes from the 4x3 bitmap that write() stores, which shows that the picked photo
        // became the background.
        assertEquals(4, ((BitmapDrawable) ChooseBackgroundActivity.img_main.getDrawable()).getBitmap().getWidth());

        AppHelper.gallerycheck = false;
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        pickFirst(open(edit, R.id.img_add_image));
        Intent crop = returnTo(edit);
        assertEquals(FreeHandCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photoA.getPath(), crop.getStringExtra("ImagePath"));
        // "BooleanValue" arrives false; the default of true would fail the check if the extra were
        // missing.
        assertFalse(crop.getBooleanExtra("BooleanValue", true));
    }

    @Test
    public void asksForStorageAndCameraAndGoesOnOnceGranted() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        GalleryCameraActivity gallery = Robolectric.buildActivity(GalleryCameraActivity.class).setup().get();
        open(gallery, R.id.relativelayout_gallery);
        ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
        // The gallery asks for READ_MEDIA_IMAGES first and shows an empty grid until that is
        // answered.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, asked.requestedPermissions[0]);
        assertEquals(0, grid(picker).getAdapter().getItemCount());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the grant is reported, both albums load without reopening the picker.
        assertEquals(2, grid(picker).getAdapter().getItemCount());

        open(gallery, R.id.relativelayout_camera);
        asked = shadowOf(picker).getLastRequestedPermission();
        // The camera request asks for CAMERA as its second permission, so two permissions are
        // requested together.
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[1]);
        // Only the permission request is out; the camera waits for the answer.
        assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(shadowOf(picker).getNextStartedActivity().getAction()));
        picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once both are granted, the capture intent is fired.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(picker).getNextStartedActivity().getAction());
    }

    @Test
    public void screenSelectionBackDoneAndCancelRules() {
        GalleryCameraActivity gallery = Robolectric.buildActivity(GalleryCameraActivity.class).setup().get();
        open(gallery, R.id.relativelayout_gallery);
        // The picker's root background colour and keep-screen-on flag are part of its screen
        // rules.
        assertEquals(Color.parseColor("#272729"), ((ColorDrawable) picker.findViewById(R.id.picker_root).getBackground()).getColor());
        assertTrue((picker.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Done with nothing picked cancels, and the gallery screen stays where it was.
        picker.findViewById(R.id.picker_done).performClick();
        assertNull(returnTo(gallery));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        // The first pick selects photo A in the "Camera" album.
        pickFirst(open(gallery, R.id.relativelayout_gallery));
        returnTo(gallery);
        // The last pick comes back selected; in single mode another tap takes its place.
        open(gallery, R.id.relativelayout_gallery);
        // Tapping album 0 opens "Camera", whose photo A is shown still selected.
        cell(picker, 0).performClick();
        assertEquals(View.VISIBLE, cell(picker, 0).findViewById(R.id.picker_item_selected).getVisibility());
        // Back from an album returns to the album list instead of closing the picker.
        picker.onBackPressed();
        assertEquals("Album", title(picker));
        assertFalse(picker.isFinishing());
        // Opening "Downloads" and tapping photo B replaces A, so B is returned.
        cell(picker, 1).performClick();
        cell(picker, 0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(photoB.getPath(), returnTo(gallery).getStringExtra("filePath"));

        open(gallery, R.id.relativelayout_gallery);
        // Back from the album list closes the picker with a cancel result.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

        open(gallery, R.id.relativelayout_camera);
        Intent capture = shadowOf(picker).getNextStartedActivity();
        // A cancelled capture yields no result, so the caller starts nothing.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(returnTo(gallery));
    }

    /** Clicks the caller's picker button and starts the picker screen it asked for. */
    private ImagePickerActivity open(Activity caller, int buttonId) {
        // Stores both the request and the picker built from it, for returnTo().
        caller.findViewById(buttonId).performClick();
        request = shadowOf(caller).getNextStartedActivity();
        return picker = Robolectric.buildActivity(ImagePickerActivity.class, request).setup().get();
    }

    private void pickFirst(ImagePickerActivity picker) {
        // The first tap opens the first album ("Camera"), the second picks its first photo
        // (photoA), then Done returns the pick.
        cell(picker, 0).performClick();
        cell(picker, 0).performClick();
        picker.findViewById(R.id.picker_done).performClick();
    }

    /** Hands the finished picker's result to its caller; returns what the caller started next. */
    private Intent returnTo(Activity caller) {
        // The picker must already have finished before its result is handed back.
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return shadowOf(caller).getNextStartedActivity();
    }

    private static RecyclerView grid(Activity picker) {
        return picker.findViewById(R.id.picker_recycler);
    }

    private static View cell(Activity picker, int position) {
        // Runs pending layout first; findViewHolderForAdapterPosition returns null for a position
        // that is not yet bound.
        shadowOf(Looper.getMainLooper()).idle();
        return grid(picker).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(Activity picker) {
        return ((TextView) picker.findViewById(R.id.picker_title)).getText().toString();
    }

    private static void write(OutputStream out) throws Exception {
        // A 4x3 JPEG; tests check for this width of 4 to recognise the picked photo.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
