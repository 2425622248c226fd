/*
 * Lets the user trace a freehand outline over an image named by the "ImagePath" intent extra, crop
 * it, and hand the result to EditActivity through static fields. onCreate finds the views, wires
 * the Draw/Adjust toggle and the draggable pressAndDraw control, then binds the back, undo, redo
 * and crop buttons. Crop takes a bitmap from the image view, SaveImagesTask writes it to a PNG on
 * a background thread, and onPostExecute passes the saved path and a decoded drawable on before
 * finishing. The image view's isMarking flag is shared by the lifecycle callbacks and the touch
 * handler, and the delayed runnables check for the null that onDestroy leaves.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.FreeHandScaleImageView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileOutputStream;

public class FreeHandCropActivity extends Activity {

    public static Activity activity;
    public static Bitmap tempBitMap;
    private LinearLayout linearLayoutAdjust;
    private LinearLayout linearLayoutDraw;
    View preView;
    LinearLayout pressAndDraw;
    FreeHandScaleImageView scaleImageView;
    private int width;
    private int height;
    ImageView img_back, img_redo, img_undo, img_crop;
    int SELECT_PHOTO = 20;
    /**
     * Set by the drag handler when one move step exceeds 100 px; cleared by a tap on pressAndDraw
     * or by the reset that runs 100 ms after the finger lifts.
     */
    boolean isMarkedButtonMoved = false;
    String path = "";
    boolean paused = false;
    /**
     * Offset between the raw touch point and the control's margins, captured on ACTION_DOWN and
     * reused on every ACTION_MOVE so the control keeps the grab point under the finger.
     */
    protected int _xDelta;
    protected int _yDelta;
    /**
     * Shared with SaveImagesTask: shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.freehand_activity_cropping);
            // Stored in a static field so that other screens can reach this instance until it is
            // replaced or destroyed.
            activity = this;

            this.width = getResources().getDisplayMetrics().widthPixels;
            this.height = getResources().getDisplayMetrics().heightPixels;

            init();
            managePressAndDraw();
            manageRadioButtons();

            try {
                // Any exception from reading the extra or loading the image is logged here, so the
                // buttons below are still set up.
                path = getIntent().getStringExtra("ImagePath");
                scaleImageView.setImageURI(Uri.parse(path));
            } catch (Exception e) {
                e.printStackTrace();
            }

            img_back = findViewById(R.id.img_back);
            img_redo = findViewById(R.id.img_redo);
            img_undo = findViewById(R.id.img_undo);
            img_crop = findViewById(R.id.img_crop);
            PushDownAnim.setPushDownAnimTo(img_back, img_redo, img_undo, img_crop)
                    .setScale(1, 10f).setDurationPush(50)
                    .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.img_back) {
                                finish();
                            } else if (v.getId() == R.id.img_redo) {
                                scaleImageView.onRedo();
                            } else if (v.getId() == R.id.img_undo) {
                                scaleImageView.Undo();
                            } else if (v.getId() == R.id.img_crop) {
                                // doCrop runs on the UI thread; only writing the file happens in
                                // the background task.
                                new SaveImagesTask(scaleImageView.doCrop()).execute();
                            }
                        }
                    });

            scaleImageView.set_Undo_Redo_Views(findViewById(R.id.img_undo), findViewById(R.id.img_redo));

        } catch (Exception ex) {
            ex.toString();
        }

    }


    @Override
    public void onBackPressed() {
        finish();
    }

    public void init() {
        this.pressAndDraw = findViewById(R.id.pressAndDraw);
        this.linearLayoutDraw = findViewById(R.id.ll_draw);
        this.linearLayoutAdjust = findViewById(R.id.ll_adjust);
        this.scaleImageView = findViewById(R.id.image);
        // Draw is highlighted from the start while preView begins as Adjust, so the first Draw
        // click, manual or automatic, still passes the preView check and turns drawing on.
        this.linearLayoutDraw.setBackgroundResource(R.drawable.button_yellow_bg);
    }

    private void manageRadioButtons() {
        // preView holds the selected mode button; both listeners compare the clicked view against
        // it, so clicking the active mode again changes nothing.
        this.preView = this.linearLayoutAdjust;
        this.linearLayoutDraw.setOnClickListener(new DrawClickListener());
        this.linearLayoutAdjust.setOnClickListener(new AdjustClickListener());
        // Switch to draw mode automatically after a short delay
        // After 2500 ms the Draw button is clicked for the user, which turns on drawing mode. If
        // the user has already picked Draw, the preView check makes this click do nothing.
        this.pressAndDraw.postDelayed(new AutoDrawClickRunnable(), 2500);
    }

    public void managePressAndDraw() {
        // The touch listener returns false, so the view still handles the events itself and fires
        // this click listener on a tap.
        this.pressAndDraw.setOnTouchListener(new PressAndDrawTouchListener());
        this.pressAndDraw.setOnClickListener(new ResetMarkedButtonListener());
    }

    /**
     * Writes the bitmap as a lossless PNG to Pictures/FreehandCropper/Temp/test2.png and returns
     * its absolute path. Any earlier file with that name is replaced. If the write fails, the
     * error is logged and null is returned.
     */
    public String onSave(Bitmap bit) {
        File myDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + "FreehandCropper");

        myDir.mkdirs();
        File myDir2 = new File(myDir + "/" + "Temp");
        myDir2.mkdirs();
        File file = new File(myDir2, "test2.png");
        if (file.exists()) {
            file.delete();
        }
        // try-with-resources closes the stream whether or not the write succeeds; a compress or
        // I/O exception returns null, which onPostExecute reports with a toast.
        try (FileOutputStream out = new FileOutputStream(file)) {

            bit.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception Ex) {
            Ex.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();

    }

    protected void onResume() {
        super.onResume();
        // isMarking is raised here and dropped again in onPostResume, so it is true only between
        // the two callbacks.
        scaleImageView.isMarking = true;
    }

    protected void onPostResume() {
        scaleImageView.isMarking = false;
        super.onPostResume();
        // paused is set in onPause and never cleared, so every resume after the first pause calls
        // scaleImageView.onResume, while the first resume after onCreate does not.
        if (paused) {
            scaleImageView.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // Pairs with the scaleImageView.onResume call made in onPostResume.
        scaleImageView.onPause();
    }


    protected void onDestroy() {
        super.onDestroy();
        if (scaleImageView != null) {
            // A delayed runnable that fires later, the auto Draw click or ResetMarkingRunnable,
            // finds the null and does nothing.
            scaleImageView = null;
        }
        // Clears the static only if it still points at this instance, so a newer instance that has
        // already replaced it keeps its reference.
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Saves the cropped bitmap off the UI thread; onPreExecute and onPostExecute run on the UI
     * thread around doInBackground, so the dialog and the hand-off to EditActivity happen there.
     */
    public class SaveImagesTask extends AsyncTask<String, Void, String> {


        Bitmap bitmp;

        SaveImagesTask(Bitmap bitmap) {
            bitmp = bitmap;
        }


        @Override
        protected String doInBackground(String... strings) {

            // Runs on a background thread and returns the saved file's absolute path, or null if
            // the write failed.
            return onSave(bitmp);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Empty title and message: the dialog serves only as a busy indicator while the file
            // is written.
            pd = ProgressDialog.show(FreeHandCropActivity.this, "", "");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            // On failure the screen stays open, so the user can crop again.
            if (s == null) {
                Toast.makeText(FreeHandCropActivity.this, "Can't save the image.", Toast.LENGTH_SHORT).show();
                return;
            }

            // BooleanValue false or absent: the crop is added to EditActivity as a new sticker
            // built from the file just written.
            if (!getIntent().getBooleanExtra("BooleanValue", false)) {
                EditActivity.imagePath = s;

                // Reads the PNG back from disk rather than reusing bitmp, so the drawable is built
                // from the saved file.
                Bitmap bit = BitmapFactory.decodeFile(s);
                AppHelper.dra = new BitmapDrawable(bit);
                EditActivity.AddImage_Sticker();


            } else if (getIntent().getBooleanExtra("BooleanValue", false)) {
                // BooleanValue true: the saved path replaces EditActivity's image; getbitmapimg is
                // called first, and the drawable is swapped and setbitmapimg called only if
                // AppHelper.dra is non-null at that point.
                EditActivity.imagePath = s;

                Bitmap bit = BitmapFactory.decodeFile(s);
                EditActivity.getbitmapimg();
                if (AppHelper.dra != null) {
                    AppHelper.dra = new BitmapDrawable(bit);
                    EditActivity.setbitmapimg();
                }
            }
            // Reached only after a successful save, in either branch.
            finish();
        }
    }

    class ResetMarkedButtonListener implements View.OnClickListener {
        public void onClick(View view) {
            if (isMarkedButtonMoved) {
                isMarkedButtonMoved = false;
            }
        }
    }

    class PressAndDrawTouchListener implements View.OnTouchListener {
        public boolean onTouch(View view, MotionEvent event) {
            // Raw screen coordinates are used because the view itself moves during the drag, so
            // coordinates relative to it would shift under the finger.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Marking stays on for the whole gesture and is cleared 100 ms after ACTION_UP
                    // by ResetMarkingRunnable.
                    scaleImageView.isMarking = true;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Example: leftMargin 200 and the finger at x 300 give _xDelta 100; a later
                    // move to x 350 sets leftMargin to 250.
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_UP:
                    scaleImageView.postDelayed(new ResetMarkingRunnable(), 100);
                    break;
                case MotionEvent.ACTION_MOVE:
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    int oldMarginLeft = layoutParams.leftMargin;
                    int oldMarginTop = layoutParams.topMargin;
                    layoutParams.leftMargin = X - _xDelta;
                    layoutParams.topMargin = Y - _yDelta;
                    layoutParams.rightMargin = -250;
                    layoutParams.bottomMargin = -250;
                    view.setLayoutParams(layoutParams);
                    // Count as moved once the drag distance exceeds 100 px
                    if (((int) Math
                            .sqrt((layoutParams.leftMargin - oldMarginLeft) * (layoutParams.leftMargin - oldMarginLeft))) + ((int) Math.sqrt((layoutParams.topMargin - oldMarginTop) * (layoutParams.topMargin - oldMarginTop))) > 100) {
                        // The square root of a square is the absolute value, so the test is |dx| +
                        // |dy| of this one move step: a jump of 60 px across and 50 px down sums
                        // to 110 and sets the flag, while a drag made of 10 px steps does not.
                        isMarkedButtonMoved = true;
                    }
                    break;
            }
            // Returning false leaves the event to the view, which lets the click listener on
            // pressAndDraw run on a tap.
            return false;
        }

        class ResetMarkingRunnable implements Runnable {
            public void run() {
                if (scaleImageView == null) {
                    return;
                }
                scaleImageView.isMarking = false;
                isMarkedButtonMoved = false;
                pressAndDraw.invalidate();
            }
        }
    }

    class AutoDrawClickRunnable implements Runnable {
        public void run() {
            // Nothing to switch once the screen is destroyed and its image view cleared.
            if (scaleImageView == null) {
                return;
            }
            // performClick goes through DrawClickListener, so it has no effect if Draw is already
            // selected.
            linearLayoutDraw.performClick();
        }
    }

    class AdjustClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Acts only when Adjust is not already selected: swaps the highlights, records Adjust
            // in preView and turns drawing off on the image view.
            if (preView.getId() != v.getId()) {
                linearLayoutDraw.setBackgroundResource(R.drawable.button_bg);
                linearLayoutAdjust.setBackgroundResource(R.drawable.button_yellow_bg);
                preView = linearLayoutAdjust;
                scaleImageView.setdrawing(false);
            }
        }
    }

    class DrawClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Mirror of AdjustClickListener: acts only when Draw is not already selected, then
            // records Draw and turns drawing on.
            if (preView.getId() != v.getId()) {
                linearLayoutAdjust.setBackgroundResource(R.drawable.button_bg);
                linearLayoutDraw.setBackgroundResource(R.drawable.button_yellow_bg);
                preView = linearLayoutDraw;
                scaleImageView.setdrawing(true);
            }
        }
    }

}
