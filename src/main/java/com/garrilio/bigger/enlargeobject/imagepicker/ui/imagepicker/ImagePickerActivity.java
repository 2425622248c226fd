/*
 * Picker screen opened through ImagePicker's Intent. onCreate copies the extras into fields and
 * asks for storage permission, plus camera permission in camera-only mode, when any is missing.
 * goOn then either launches the camera or loads MediaStore photos into albums, albumNames and
 * allImages. One PickerAdapter shows the album list while shownImages is null and a photo list
 * otherwise. Photo taps go through toggle, which edits the shared selected list and the Done
 * button. finishWith is the only place that sets RESULT_OK with an Image list, and finish always
 * follows it; every other way out leaves the result cancelled.
 */
package com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The picker screen that ImagePicker starts. In camera-only mode it hands a new JPEG file in the
 * app's pictures folder to the device camera; otherwise it lists the photos MediaStore holds
 * (albums first in folder mode) and returns the selection when Done is tapped.
 */
public class ImagePickerActivity extends AppCompatActivity {
    /**
     * Request codes for the permission request and for the camera activity; onActivityResult acts
     * only on RC_CAPTURE.
     */
    private static final int RC_PERMISSIONS = 1;
    private static final int RC_CAPTURE = 2;
    /**
     * Bundle key under which captureFile's path survives recreation while the camera app is in
     * front.
     */
    private static final String STATE_CAPTURE_FILE = "CaptureFile";

    private boolean folderMode, cameraOnly, multipleMode, alwaysShowDone;
    private String folderTitle;
    private int maxSize;
    /**
     * The running selection, seeded from the caller's EXTRA_SELECTED_IMAGES list. Photos are
     * matched against it by path, not by object identity.
     */
    private ArrayList<Image> selected;
    /**
     * Where the camera writes its photo. It is set in goOn or restored from saved state, and
     * onActivityResult needs it.
     */
    private File captureFile;

    // Album name to its photos, in MediaStore's order (newest first).
    private final LinkedHashMap<String, ArrayList<Image>> albums = new LinkedHashMap<>();
    /**
     * Album names in the order first seen. In album mode these give the adapter positions, and
     * albums.get(albumNames.get(i)) is that album's photo list.
     */
    private final ArrayList<String> albumNames = new ArrayList<>();
    /**
     * Every queried photo; shown all at once when folder mode is off.
     */
    private final ArrayList<Image> allImages = new ArrayList<>();
    // The photos on screen; null while the albums are shown.
    private ArrayList<Image> shownImages;

    private TextView txt_title, txt_done;
    private PickerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        Intent in = getIntent();
        folderMode = in.getBooleanExtra(ImagePicker.EXTRA_FOLDER_MODE, false);
        cameraOnly = in.getBooleanExtra(ImagePicker.EXTRA_CAMERA_ONLY, false);
        folderTitle = in.getStringExtra(ImagePicker.EXTRA_FOLDER_TITLE);
        // Defaults when the extra is missing: multiple selection on, with no limit on the count.
        multipleMode = in.getBooleanExtra(ImagePicker.EXTRA_MULTIPLE_MODE, true);
        maxSize = in.getIntExtra(ImagePicker.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        alwaysShowDone = in.getBooleanExtra(ImagePicker.EXTRA_ALWAYS_SHOW_DONE, false);
        selected = in.getParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        String backgroundColor = in.getStringExtra(ImagePicker.EXTRA_BACKGROUND_COLOR);
        if (backgroundColor != null) {
            // Color.parseColor throws IllegalArgumentException on a string it cannot read, such as
            // a colour written without its '#'.
            findViewById(R.id.picker_root).setBackgroundColor(Color.parseColor(backgroundColor));
        }
        if (in.getBooleanExtra(ImagePicker.EXTRA_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        txt_title = findViewById(R.id.picker_title);
        txt_done = findViewById(R.id.picker_done);
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the picker closes with RESULT_CANCELED.
                if (!selected.isEmpty()) {
                    // finishWith only sets the result; the finish() call below is what closes the
                    // screen.
                    finishWith(selected);
                }
                finish();
            }
        });
        // Run once here so the Done button starts hidden, unless alwaysShowDone or a preselection
        // makes it visible.
        updateDone();

        RecyclerView recyclerView = findViewById(R.id.picker_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PickerAdapter();
        recyclerView.setAdapter(adapter);

        // Recreated while the camera was open: its result comes to this instance, so the camera
        // is not started again.
        if (savedInstanceState != null && savedInstanceState.getString(STATE_CAPTURE_FILE) != null) {
            captureFile = new File(savedInstanceState.getString(STATE_CAPTURE_FILE));
            return;
        }

        // From API 33 on, reading photos needs READ_MEDIA_IMAGES; below that,
        // READ_EXTERNAL_STORAGE.
        String storage = Build.VERSION.SDK_INT >= 33
                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        String[] permissions = cameraOnly
                ? new String[]{storage, Manifest.permission.CAMERA} : new String[]{storage};
        // If any single permission is missing, the whole array is requested, so
        // onRequestPermissionsResult judges all of them and goOn waits for that answer.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, RC_PERMISSIONS);
                return;
            }
        }
        goOn();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starting from the length check makes an empty grantResults count as refused; with zero
        // results, the loop alone would leave granted true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        // Refused: the picker closes with RESULT_CANCELED.
        if (granted) {
            goOn();
        } else {
            finish();
        }
    }

    private void goOn() {
        if (cameraOnly) {
            // A new file name per capture, built from the current time in milliseconds, in this
            // app's own pictures folder.
            captureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "IMG_" + System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes through a content URI from the FileProvider whose authority is
            // the package name plus ".imagepicker.provider". A provider with that authority must
            // be declared, or getUriForFile throws.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    getPackageName() + ".imagepicker.provider", captureFile));
            startActivityForResult(intent, RC_CAPTURE);
            return;
        }

        // DATA supplies the file path that both Glide and Image use. Sorting by DATE_ADDED DESC
        // puts each album's list and allImages newest first, and orders the albums by their newest
        // photo.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Image image = new Image(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Grouping is by display name only, so two folders with the same name merge into
                // one album.
                if (!albums.containsKey(album)) {
                    albums.put(album, new ArrayList<Image>());
                    albumNames.add(album);
                }
                albums.get(album).add(image);
                allImages.add(image);
            }
            cursor.close();
        }
        // In folder mode, null puts the adapter on the album list; otherwise every photo is shown
        // directly. The title is folderTitle in both cases.
        show(folderTitle, folderMode ? null : allImages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen closes after the camera returns, whether or not a photo was taken.
        if (requestCode == RC_CAPTURE) {
            if (resultCode == RESULT_OK) {
                ArrayList<Image> captured = new ArrayList<>();
                // data is not read. The photo sits at captureFile's path, which is why that path
                // is kept across recreation.
                captured.add(new Image(captureFile.getAbsolutePath()));
                finishWith(captured);
            } else {
                // A cancelled capture may leave an empty file behind.
                captureFile.delete();
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // captureFile is set only in camera-only mode, so other pickers save nothing here.
        if (captureFile != null) {
            outState.putString(STATE_CAPTURE_FILE, captureFile.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        // From an album's photos back to the albums; from the albums the picker closes cancelled.
        if (folderMode && shownImages != null) {
            // Going back to the albums changes only the shown list; the selection stays as it is.
            show(folderTitle, null);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sets RESULT_OK with the list but does not close the screen; each caller calls finish() next.
     */
    private void finishWith(ArrayList<Image> images) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, images);
        setResult(RESULT_OK, data);
    }

    private void show(String title, ArrayList<Image> images) {
        txt_title.setText(title);
        // The adapter switches between album rows and photo rows on this field, so the reload on
        // the next line must come after the assignment.
        shownImages = images;
        adapter.notifyDataSetChanged();
    }

    private void updateDone() {
        // Runs at start and after each toggle. With alwaysShowDone false, the button hides again
        // whenever the selection becomes empty.
        txt_done.setVisibility(alwaysShowDone || !selected.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Index in the selection of the photo with this image's path, or -1. */
    private int selectedIndex(Image image) {
        // Compares by path, so a photo passed in from the caller and the same photo from
        // MediaStore count as one.
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getPath().equals(image.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private void toggle(Image image) {
        // Traced with maxSize 3 and two photos picked: tapping a picked photo removes it, leaving
        // one; tapping a new photo adds it, making three; a fourth new photo is ignored because 3
        // is not below 3. In single mode, or with maxSize 1, a new tap replaces the whole
        // selection.
        int index = selectedIndex(image);
        if (index >= 0) {
            selected.remove(index);
        } else if (!multipleMode || maxSize == 1) {
            selected.clear();
            selected.add(image);
        } else if (selected.size() < maxSize) {
            selected.add(image);
        }
        // The whole grid is rebound so that every cell's selection mark is recomputed, not only
        // the tapped cell's.
        adapter.notifyDataSetChanged();
        updateDone();
    }

    /** Grid cell: a thumbnail, the selection mark for photos, the name and count for albums. */
    static class PickerHolder extends RecyclerView.ViewHolder {
        ImageView img_thumb;
        View view_selected;
        TextView txt_name;

        PickerHolder(View itemView) {
            super(itemView);
            // All three views come from picker_item: album rows use the name, and photo rows use
            // the selection mark.
            img_thumb = itemView.findViewById(R.id.picker_item_image);
            view_selected = itemView.findViewById(R.id.picker_item_selected);
            txt_name = itemView.findViewById(R.id.picker_item_name);
        }
    }

    /** Shows the albums while shownImages is null, otherwise the photos in shownImages. */
    class PickerAdapter extends RecyclerView.Adapter<PickerHolder> {
        @NonNull
        @Override
        public PickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PickerHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.picker_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PickerHolder holder, int position) {
            // Album row. The thumbnail is the album's first and newest photo; every album has at
            // least one photo, because goOn creates a list only when it is about to add to it.
            if (shownImages == null) {
                final String album = albumNames.get(position);
                final ArrayList<Image> images = albums.get(album);
                Glide.with(ImagePickerActivity.this).load(images.get(0).getPath()).into(holder.img_thumb);
                holder.txt_name.setText(album + " (" + images.size() + ")");
                holder.txt_name.setVisibility(View.VISIBLE);
                holder.view_selected.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the album's own photo list. Because the selection is shared,
                        // photos picked in other albums stay picked.
                        show(album, images);
                    }
                });
            } else {
                final Image image = shownImages.get(position);
                Glide.with(ImagePickerActivity.this).load(image.getPath()).into(holder.img_thumb);
                holder.txt_name.setVisibility(View.GONE);
                // Each bind sets both visibilities and a new click listener, because one holder
                // may be reused for album rows and photo rows.
                holder.view_selected.setVisibility(selectedIndex(image) >= 0 ? View.VISIBLE : View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle(image);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Must pick the same list as onBindViewHolder, or positions would index into the wrong
            // list.
            return shownImages == null ? albumNames.size() : shownImages.size();
        }
    }
}
