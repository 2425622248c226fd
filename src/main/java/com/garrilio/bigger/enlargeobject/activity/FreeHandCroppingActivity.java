/*
 * Lets the user trace a freehand outline over the image whose path is held in
 * NavigationController.CropFreeHandPath, crop it, and go on to ChooseBackgroundActivity with the
 * result. onCreate finds the views, wires the Draw/Adjust toggle and the draggable pressAndDraw
 * control, then binds the back, undo, redo and crop buttons. Crop hands the image view's bitmap to
 * SaveImagesTask, which writes test1.png on a background thread and, on success, opens the
 * background chooser and records the saved path and this class in NavigationController. The image
 * view's isMarking flag is shared by the lifecycle callbacks and the touch handler, and delayed
 * runnables check for the null that onDestroy leaves.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.garrilio.bigger.enlargeobject.classes.FreeHandScaleImageView;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileOutputStream;

public class FreeHandCroppingActivity extends Activity {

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
     * Raised when a single drag step moves the control more than 100 px; reset by a tap on the
     * control or 100 ms after the finger lifts.
     */
    boolean isMarkedButtonMoved = false;
    String path = "";
    boolean paused = false;
    /**
     * Distance from the raw touch point to the control's left and top margins, set on ACTION_DOWN
     * so that each ACTION_MOVE keeps the same point of the control under the finger.
     */
    protected int _xDelta;
    protected int _yDelta;
    /**
     * Field rather than local so SaveImagesTask can show it before the save and dismiss it
     * afterwards.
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
                // The path comes from a static set elsewhere, not from the intent; if reading or
                // loading it throws, the error is logged and the rest of onCreate still runs.
                path = NavigationController.CropFreeHandPath;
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
                                // The crop bitmap is produced on the UI thread; the task only
                                // writes it to storage.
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
        // Draw starts highlighted while preView starts as Adjust, so the first Draw click, manual
        // or from the delayed runnable, is not skipped by the preView check.
        this.linearLayoutDraw.setBackgroundResource(R.drawable.button_yellow_bg);
    }

    private void manageRadioButtons() {
        // preView tracks the selected mode; each mode listener skips its work when the clicked
        // view already matches it.
        this.preView = this.linearLayoutAdjust;
        this.linearLayoutDraw.setOnClickListener(new DrawClickListener());
        this.linearLayoutAdjust.setOnClickListener(new AdjustClickListener());
        // Switch to draw mode automatically after a short delay
        // After 2500 ms the Draw button is clicked for the user, which enables drawing mode.
        this.pressAndDraw.postDelayed(new AutoDrawClickRunnable(), 2500);
    }

    public void managePressAndDraw() {
        this.pressAndDraw.setOnTouchListener(new PressAndDrawTouchListener());
        // A tap clears the moved flag; this listener still fires because the touch listener
        // returns false.
        this.pressAndDraw.setOnClickListener(new ResetMarkedButtonListener());
    }

    /**
     * Writes Pictures/FreehandCropper/Temp/test1.png and replaces any earlier file. If the write
     * fails, the error is logged and null is returned. The file name differs from
     * the one used by FreeHandCropActivity, so the two screens do not overwrite each other's
     * output.
     */
    public String onSave(Bitmap bit) {
        File myDir = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                        + "/" + "FreehandCropper");

        myDir.mkdirs();
        File myDir2 = new File(myDir + "/" + "Temp");
        myDir2.mkdirs();
        File file = new File(myDir2, "test1.png");
        if (file.exists()) {
            file.delete();
        }
        // The stream is closed by try-with-resources in every case; any exception while
        // compressing or writing makes the method return null instead of a path.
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
        // Set true for the stretch between onResume and onPostResume only, since onPostResume
        // clears it.
        scaleImageView.isMarking = true;
    }

    protected void onPostResume() {
        scaleImageView.isMarking = false;
        super.onPostResume();
        // paused becomes true on the first onPause and stays true, so every later resume forwards
        // scaleImageView.onResume; the first one after creation does not.
        if (paused) {
            scaleImageView.onResume();
        }
    }

    protected void onPause() {
        super.onPause();
        paused = true;
        // Balanced by the scaleImageView.onResume call in onPostResume once paused is set.
        scaleImageView.onPause();
    }


    protected void onDestroy() {
        super.onDestroy();
        if (scaleImageView != null) {
            // A delayed runnable that fires after this point, the auto Draw click or
            // ResetMarkingRunnable, finds scaleImageView null and does nothing.
            scaleImageView = null;
        }
        // Only clears the static when it still refers to this instance, so a newer instance that
        // has already replaced it is left in place.
        if (activity == this) {
            activity = null;
        }
    }

    /**
     * Wraps onSave so the PNG is written off the UI thread, with a progress dialog shown before
     * and the next screen opened after, both on the UI thread.
     */
    public class SaveImagesTask extends AsyncTask<String, Void, String> {


        Bitmap bitmp;

        SaveImagesTask(Bitmap bitmap) {
            bitmp = bitmap;
        }


        @Override
        protected String doInBackground(String... strings) {

            // Background thread; yields the absolute path of test1.png, or null if the write
            // failed.
            return onSave(bitmp);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Title and message are empty, so the dialog acts only as a busy indicator.
            pd = ProgressDialog.show(FreeHandCroppingActivity.this, "", "");
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            if (s == null) {
                // Nothing else happens on failure: the user stays on this screen and can try the
                // crop again.
                Toast.makeText(FreeHandCroppingActivity.this, "Can't save the image.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike FreeHandCropActivity this screen does not finish after saving, so it stays on
            // the back stack behind the background chooser.
            Intent in = new Intent(FreeHandCroppingActivity.this, ChooseBackgroundActivity.class);
            in.putExtra("SELECT_PHOTO", true);
            startActivity(in);
            // These static fields are set after startActivity but in the same main-thread
            // callback, so they are in place before the started screen's lifecycle callbacks can
            // run on that thread.
            NavigationController.comingFrom = FreeHandCroppingActivity.class;
            NavigationController.CropEditActivityPath = s;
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
            // Raw screen coordinates keep the math stable while the control moves under the
            // finger.
            int X = (int) event.getRawX();
            int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Held true from touch down until ResetMarkingRunnable runs 100 ms after
                    // ACTION_UP.
                    scaleImageView.isMarking = true;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Example: topMargin 400 with the finger at y 450 gives _yDelta 50; moving to
                    // y 520 sets topMargin to 470.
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
                        // Each root of a square is an absolute value, so this compares |dx| + |dy|
                        // for one move step with 100: steps of 70 and 40 px give 110 and set the
                        // flag, but steps of 5 px never do.
                        isMarkedButtonMoved = true;
                    }
                    break;
            }
            // Not consuming the event lets the view finish its own handling, including the tap
            // that reaches ResetMarkedButtonListener.
            return false;
        }

        class ResetMarkingRunnable implements Runnable {
            public void run() {
                if (scaleImageView == null) {
                    return;
                }
                // Clears marking and the moved flag together, then redraws the control.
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
            // Routed through DrawClickListener, which ignores the click if Draw is already the
            // selected mode.
            linearLayoutDraw.performClick();
        }
    }

    class AdjustClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Skips when Adjust is already selected; otherwise swaps the highlight, stores Adjust
            // in preView and turns drawing off.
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
            // Skips when Draw is already selected; otherwise swaps the highlight, stores Draw in
            // preView and turns drawing on.
            if (preView.getId() != v.getId()) {
                linearLayoutAdjust.setBackgroundResource(R.drawable.button_bg);
                linearLayoutDraw.setBackgroundResource(R.drawable.button_yellow_bg);
                preView = linearLayoutDraw;
                scaleImageView.setdrawing(true);
            }
        }
    }

}
