/*
 * Builds the final composed picture. The background bitmap from AppHelper.background is shown in
 * img_main, and sticker views (AutofitCusTextView) for the cropped object, typed text or picked
 * images are stacked inside frame_output. The static fields frame_output, edit_activity, rl and
 * sticker_value are shared, so the static helpers can act on whichever sticker currently shows its
 * border, which is the selected one. Because those helpers read frame_output and edit_activity,
 * onCreate must run before any of them. Saving hides every border, renders lay_main to a bitmap,
 * writes it as a JPEG and asks the media scanner to index it. It may then show an interstitial ad
 * before BackScreen finishes the earlier screens; the back button takes the same path with IsBack
 * set.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.adapter.FontDataAdapter;
import com.garrilio.bigger.enlargeobject.adapter.StickerDataAdapter;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;
import com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker.ImagePicker;
import com.garrilio.bigger.enlargeobject.stickerview.AutofitCusTextView;
import com.garrilio.bigger.enlargeobject.stickerview.HelperImgFunctions;
import com.garrilio.bigger.enlargeobject.stickerview.MainStickerView;
import com.garrilio.bigger.enlargeobject.stickerview.TextStickerDetail;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Both touch listener interfaces are implemented so that sticker views can report touches here. Of
 * those callbacks, only onTouchDown does any work: it clears every sticker border.
 */
public class EditActivity extends Activity implements AutofitCusTextView.TouchEventListener, MainStickerView.TouchEventListener {

    /**
     * The request is built in LoadAd and carries the non-personalized flag when the
     * SHOW_NON_PERSONALIZE_ADS preference is set.
     */
    AdRequest interstitial_adRequest;
    /**
     * Stays null until LoadAd runs. ShowInterstitialAd treats null the same as an ad that has not
     * loaded and goes straight to BackScreen.
     */
    InterstitialAd admob_interstitial;
    /**
     * Read by BackScreen to choose its exit. False, set after a save, opens FinalActivity; true,
     * set from the back dialog, only finishes. It is set before ShowInterstitialAd because the
     * ad's close callback also calls BackScreen.
     */
    boolean IsBack = false;
    /**
     * Assigned first thing in onCreate. The static sticker methods use it as their Context and as
     * the touch listener, so they fail if called before this activity is created.
     */
    public static Activity edit_activity;
    private boolean lockAspectRatio = false;
    private boolean setBitmapMaxWidthHeight = false;
    private int ASPECT_RATIO_X = 16;
    private int ASPECT_RATIO_Y = 9;
    private int bitmapMaxWidth = 1000;
    private int bitmapMaxHeight = 1000;
    private int IMAGE_COMPRESSION = 80;
    String fileName;
    /**
     * Set in onCreate to the external app folder or to a private app directory. saveImg writes
     * every output file into it.
     */
    File destination;
    /**
     * True only when external storage reports MEDIA_MOUNTED, which means it can be read and
     * written.
     */
    boolean isPresent;
    /**
     * Shared by saveDialog and backDialog; each call replaces the previous dialog object, and the
     * button handlers dismiss whichever one is current.
     */
    Dialog localDialog;
    public static ImageView img_main;
    public static RelativeLayout frame_output, lay_main;
    ImageView img_add_text, img_back, img_add_image;
    /**
     * The last colour picked. It seeds the colour picker the next time it opens and starts as red.
     */
    int select_color = Color.RED;
    public static String imagePath;
    ImageView img_save, img_fonts;
    public static final int REQUEST_GALLERY_IMAGE = 1;
    /**
     * Reassigned on every onResume and passed to the consent flow as its activity argument.
     */
    public static Activity activity;
    ImageView img_stickers, img_text_color, img_text_sticker;
    RelativeLayout relativeLayoutStickers, relativeLayoutText, relativeLayoutFonts;
    RecyclerView recyclerViewStickers, recyclerViewFonts;
    StickerDataAdapter stickerDataAdapter;
    /**
     * The order of this list sets the positions shown by StickerDataAdapter.
     */
    ArrayList<Drawable> arrayListStickers;
    /**
     * Works as a one-shot switch. When it is 1, the next Add*Sticker call reconfigures the last
     * child of frame_output instead of adding a new view, and then resets the switch to 0.
     */
    static int sticker_value = 0;
    /**
     * Holds the sticker view most recently created by one of the Add*Sticker methods.
     */
    static AutofitCusTextView rl;
    FontDataAdapter fontDataAdapter;
    /**
     * Each entry is an asset path such as "fonts/a.ttf", built in onCreate from the assets "fonts"
     * folder.
     */
    ArrayList<String> arrayListFonts;

    /**
     * Sent to FreeHandCropActivity as the "BooleanValue" extra. It is true on the branch of
     * onActivityResult taken when AppHelper.gallerycheck is false.
     */
    boolean check=false;

    /**
     * Setup runs in this order: load the 44 sticker drawables, list the fonts, pick the save
     * folder, bind the views and adapters, size the output layers on the first draw, attach a
     * single click handler, then turn the cropped image into the first sticker. The whole body is
     * inside a try whose catch does nothing, so an exception stops the remaining setup with no
     * message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        try {
            // Set before any sticker is added, because AddImageSticker at the end of this method
            // reaches code that may read the static reference.
            edit_activity = this;

            arrayListStickers = new ArrayList<>();
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker1));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker2));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker3));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker4));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker5));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker6));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker7));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker8));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker9));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker10));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker11));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker12));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker13));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker14));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker15));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker16));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker17));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker18));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker19));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker20));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker21));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker22));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker23));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker24));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker25));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker26));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker27));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker28));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker29));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker30));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker31));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker32));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker33));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker34));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker35));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker36));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker37));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker38));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker39));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker40));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker41));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker42));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker43));
            arrayListStickers.add(getResources().getDrawable(R.drawable.sticker44));

            String[] temp = new String[8];
            AssetManager assetManager = getAssets();
            try {
                // list returns only the file names under the assets "fonts" folder, without the
                // folder prefix, which is why the loop below adds it back.
                temp = assetManager.list("fonts");
            } catch (IOException e) {
                e.printStackTrace();
            }

            arrayListFonts = new ArrayList<>();
            // An empty fonts folder yields an empty list; the fonts button then shows a "No fonts
            // available" toast instead of the panel.
            for (int i = 0; i < temp.length; i++) {
                arrayListFonts.add("fonts/" + temp[i]);
            }

            isPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            if (isPresent) {
                // The folder is named after the app_name string resource and is created if it is
                // missing. saveImg checks for it again before each write.
                destination = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name));
                if (!destination.exists()) {
                    destination.mkdirs();
                }
            } else {
                // getDir creates the directory inside the app's private data area if needed, so a
                // save still has somewhere to go when no external storage is mounted.
                destination = this.getDir(getString(R.string.app_name), Context.MODE_PRIVATE);
            }

            lay_main = findViewById(R.id.lay_main);
            img_main = findViewById(R.id.img_main);
            frame_output = findViewById(R.id.frame_output);
            relativeLayoutStickers = findViewById(R.id.relativelayout_stickers);
            recyclerViewStickers = findViewById(R.id.recyclerview_stickers);

            relativeLayoutText = findViewById(R.id.relativelayout_text);
            relativeLayoutFonts = findViewById(R.id.relativelayout_fonts);
            recyclerViewFonts = findViewById(R.id.recyclerview_fonts);

            // Each RecyclerView needs its own LayoutManager instance; both strips scroll
            // horizontally.
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewStickers.setLayoutManager(manager);
            recyclerViewStickers.setHasFixedSize(true);

            LinearLayoutManager manager1 = new LinearLayoutManager(this);
            manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerViewFonts.setLayoutManager(manager1);
            recyclerViewFonts.setHasFixedSize(true);

            // The background bitmap is handed over through the static AppHelper.background. The
            // save and back handlers clear it to null.
            img_main.setImageBitmap(AppHelper.background);

            // Size the output layers to the measured background image once, before the first draw
            img_main.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                // Runs on the first pre-draw, after img_main has been measured, and copies its
                // measured size onto both frame_output and lay_main. This keeps stickers and the
                // saved capture the same size as the background.
                @Override
                public boolean onPreDraw() {
                    // Removing the listener on its first call keeps the resize from running again
                    // on every frame.
                    img_main.getViewTreeObserver().removeOnPreDrawListener(this);

                    int finalHeight = img_main.getMeasuredHeight();
                    int finalWidth = img_main.getMeasuredWidth();
                    ViewGroup.LayoutParams linearParams = frame_output.getLayoutParams();
                    linearParams.height = finalHeight;
                    linearParams.width = finalWidth;

                    ViewGroup.LayoutParams temp = lay_main.getLayoutParams();
                    temp.height = finalHeight;
                    temp.width = finalWidth;
                    // Returning true lets the pending draw go ahead.
                    return true;
                }
            });

            img_save = findViewById(R.id.img_save);
            img_stickers = findViewById(R.id.img_stickers);
            img_text_sticker = findViewById(R.id.img_text_sticker);
            img_add_text = findViewById(R.id.img_add_text);
            img_text_color = findViewById(R.id.img_text_color);
            img_fonts = findViewById(R.id.img_fonts);
            img_back = findViewById(R.id.img_back);
            img_add_image = findViewById(R.id.img_add_image);

            // The adapters receive the activity and the data lists; what a tap on a sticker or
            // font item does is decided inside the adapters.
            stickerDataAdapter = new StickerDataAdapter(this, arrayListStickers);
            recyclerViewStickers.setAdapter(stickerDataAdapter);

            fontDataAdapter = new FontDataAdapter(this, arrayListFonts);
            recyclerViewFonts.setAdapter(fontDataAdapter);

            // One listener serves all nine views and branches on the view id; because every branch
            // is an independent if, each id matches exactly one of them. Press and release animate
            // over 50 ms and 125 ms.
            PushDownAnim.setPushDownAnimTo(img_save, img_stickers, img_text_sticker, img_add_text, img_text_color, img_fonts, relativeLayoutText, img_back, img_add_image)
                    .setScale(1, 10)
                    .setDurationPush(50)
                    .setDurationRelease(125)
                    .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The three bottom panels are hidden before the save dialog opens so
                            // that none of them covers it.
                            if (v.getId() == R.id.img_save) {
                                relativeLayoutFonts.setVisibility(View.GONE);
                                relativeLayoutStickers.setVisibility(View.GONE);
                                relativeLayoutText.setVisibility(View.GONE);
                                saveDialog();
                            }
                            // Toggles the sticker strip and hides the other two panels, so at most
                            // one of these panels is open at a time.
                            if (v.getId() == R.id.img_stickers) {
                                relativeLayoutFonts.setVisibility(View.GONE);
                                relativeLayoutText.setVisibility(View.GONE);
                                if (relativeLayoutStickers.getVisibility() == View.GONE) {
                                    relativeLayoutStickers.setVisibility(View.VISIBLE);
                                } else if (relativeLayoutStickers.getVisibility() == View.VISIBLE) {
                                    relativeLayoutStickers.setVisibility(View.GONE);
                                }
                            }

                            // Toggles the text panel with the same rule: the other two panels are
                            // always hidden first.
                            if (v.getId() == R.id.img_text_sticker) {
                                relativeLayoutFonts.setVisibility(View.GONE);
                                relativeLayoutStickers.setVisibility(View.GONE);
                                if (relativeLayoutText.getVisibility() == View.GONE) {
                                    relativeLayoutText.setVisibility(View.VISIBLE);
                                } else if (relativeLayoutText.getVisibility() == View.VISIBLE) {
                                    relativeLayoutText.setVisibility(View.GONE);
                                }
                            }

                            // The text entry dialog cannot be cancelled with Back or an outside
                            // tap, so it closes only through its add or cancel buttons.
                            if (v.getId() == R.id.img_add_text) {
                                LayoutInflater inflater = LayoutInflater.from(EditActivity.this);
                                View subView = inflater.inflate(R.layout.add_text_sticker_dialog, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(EditActivity.this).setCancelable(false).setView(subView);
                                final EditText editText = subView.findViewById(R.id.dialogNameEt);
                                final TextView add_text = subView.findViewById(R.id.textview_add);
                                final TextView cancel_text = subView.findViewById(R.id.textview_cancel);
                                editText.setTypeface(Typeface.createFromAsset(getAssets(), "arial.ttf"));
                                final AlertDialog mAlertDialog = builder.show();
                                add_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Rejects only empty input; text made of spaces passes the
                                        // checks and becomes a sticker.
                                        if (!editText.getText().toString().equals(null) && !editText.getText().toString().isEmpty() && !editText.getText().toString().equals("")) {
                                            mAlertDialog.dismiss();
                                            AddSticker(editText.getText().toString());
                                            // Resets the switch after AddSticker, which already
                                            // resets it when it was 1, so the next add always
                                            // creates a new view.
                                            sticker_value = 0;
                                        } else {
                                            Toast.makeText(EditActivity.this, "Please enter text to add text.", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                cancel_text.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mAlertDialog.dismiss();
                                    }
                                });
                            }

                            // Opens on the presets page at the last chosen colour. A chosen colour
                            // is stored and applied only to the stickers whose border is visible.
                            if (v.getId() == R.id.img_text_color) {
                                ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                                        .setDialogTitle(0)
                                        .setAllowPresets(true)
                                        .setAllowCustom(true)
                                        .setShowAlphaSlider(true)
                                        .setShowColorShades(true)
                                        .setColor(select_color)
                                        .create();

                                dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
                                    @Override
                                    public void onColorSelected(int dialogId, int color) {
                                        select_color = color;
                                        updateTextColor(select_color);
                                    }

                                    @Override
                                    public void onDialogDismissed(int dialogId) {

                                    }
                                });
                                // Uses the framework FragmentManager because this class extends
                                // Activity, not a support activity.
                                dialog.show(getFragmentManager(), "default_color");
                            }

                            // The panel is raised with bringToFront so that it draws above the
                            // other children of its parent.
                            if (v.getId() == R.id.img_fonts) {
                                if (arrayListFonts.size() > 0) {
                                    relativeLayoutFonts.setVisibility(View.VISIBLE);
                                    relativeLayoutFonts.bringToFront();
                                } else {
                                    Toast.makeText(EditActivity.this, "No fonts available", Toast.LENGTH_SHORT).show();
                                }
                            }

                            // This button only closes the fonts panel; the system back key goes
                            // through onBackPressed instead.
                            if (v.getId() == R.id.img_back) {
                                relativeLayoutFonts.setVisibility(View.GONE);
                            }

                            // Sets AppHelper.gallerycheck to true so that onActivityResult takes
                            // the branch that stores the result in the local images list. Request
                            // code 100 must match the check in onActivityResult, and the earlier
                            // pick is passed back in as the preselection, limited to one image.
                            if(v.getId() == R.id.img_add_image) {
                                relativeLayoutFonts.setVisibility(View.GONE);
                                relativeLayoutStickers.setVisibility(View.GONE);
                                relativeLayoutText.setVisibility(View.GONE);

                                AppHelper.gallerycheck = true;

                                ImagePicker.with(EditActivity.this)
                                        .setFolderMode(true)
                                        .setCameraOnly(false)
                                        .setFolderTitle("Album")
                                        .setMultipleMode(false)
                                        .setSelectedImages(images)
                                        .setMaxSize(1)
                                        .setBackgroundColor("#272729")
                                        .setAlwaysShowDoneButton(true)
                                        .setRequestCode(100)
                                        .setKeepScreenOn(true)
                                        .start();
                            }
                        }
                    });

            // Decodes the image at the path stored in NavigationController.CropEditActivityPath
            // and wraps it as a drawable in AppHelper.dra. AddImageSticker then creates the first
            // sticker and clears AppHelper.dra when it finishes.
            Bitmap preImg = BitmapFactory.decodeFile(NavigationController.CropEditActivityPath);
            AppHelper.dra = new BitmapDrawable(preImg);

            AddImageSticker();
        } catch (Exception ex) {
        }
    }

    /**
     * Copies the background drawable of the bordered sticker into AppHelper.dra. If several
     * stickers have borders, the last one in child order wins; if none does, AppHelper.dra keeps
     * its old value.
     */
    public static void getbitmapimg() {
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    AppHelper.dra = rl.getbgimg();
                }
            }
        }
    }

    /**
     * The reverse of getbitmapimg: gives AppHelper.dra to every bordered sticker. If AppHelper.dra
     * is null, null is what gets passed in.
     */
    public static void setbitmapimg() {
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    rl.setbgimg(AppHelper.dra);
                }
            }
        }
    }

    /**
     * Static variant of AddImageSticker for callers outside this instance. It makes a 200 dp
     * square sticker with a single-space text and registers edit_activity as the listener, a cast
     * that succeeds because this class implements the interface.
     */
    public static void AddImage_Sticker() {
        try {
            // All borders are cleared first so that no earlier sticker stays selected while the
            // new one is added.
            removeImageViewControll();
            TextStickerDetail info = new TextStickerDetail(1, "", "",
                    Color.parseColor("#4149b6"), 100, Color.parseColor("#7641b6"),
                    5, "0", 0, 255, 0, 0, 200, 200, 0, "", 1);
            // The setters below overwrite the position, size, text, background and rotation,
            // whatever the constructor arguments set for those properties.
            info.setPOS_X(0);
            info.setPOS_Y(0);
            info.setWIDTH(HelperImgFunctions.dpToPx(edit_activity, 200));
            info.setHEIGHT(HelperImgFunctions.dpToPx(edit_activity, 200));
            info.setTEXT(" ");
            info.setBG_COLOR(0);
            info.setBG_DRAWABLE("0");
            info.setBG_ALPHA(255);
            info.setROTATION(0);

            // Reuses the top child only when sticker_value is 1. The cast assumes that child is an
            // AutofitCusTextView; if it is not, the exception is caught below and nothing changes.
            if (sticker_value == 1) {
                ((AutofitCusTextView) frame_output.getChildAt(frame_output.getChildCount() - 1)).setTextInfo(info);
                sticker_value = 0;
            } else {
                rl = new AutofitCusTextView(edit_activity);
                // addView appends, so the new sticker becomes the last child: it is drawn on top
                // and is the view the sticker_value branch targets next time.
                frame_output.addView(rl);
                rl.setTextInfo(info);
                rl.setOnTouchCallbackListener((AutofitCusTextView.TouchEventListener) edit_activity);
                // A new sticker starts without a border, so the text, colour and font helpers skip
                // it until its border is shown.
                rl.setBorderVisibility(false);
            }
        } catch (Exception e) {

        }
        // This line sits outside the try, so AppHelper.dra is cleared after either branch and also
        // after a caught exception.
        AppHelper.dra = null;
    }

    /**
     * The last picker result from this screen; it is passed back to the picker as the
     * preselection.
     */
    private ArrayList<Image> images = new ArrayList<>();

    /**
     * Acts only on request 100 with RESULT_OK and data present. Both branches open
     * FreeHandCropActivity with the first picked image's path. They differ in where the list is
     * stored (AutofitCusTextView.images or the local images) and in the flag sent along (true or
     * false).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            if(AppHelper.gallerycheck==false) {
                AutofitCusTextView.images = data.getParcelableArrayListExtra("ImagePickerImages");
                // Takes index 0, so the picker must return at least one image; the picker is
                // started with a maximum of one.
                String path = AutofitCusTextView.images.get(0).getPath();
                check = true;
                Intent intent = new Intent(EditActivity.this, FreeHandCropActivity.class);
                intent.putExtra("ImagePath", path);
                intent.putExtra("BooleanValue", check);
                startActivity(intent);
            } else if (AppHelper.gallerycheck==true) {
                images = data.getParcelableArrayListExtra("ImagePickerImages");
                String path = images.get(0).getPath();
                check = false;
                Intent intent = new Intent(EditActivity.this, FreeHandCropActivity.class);
                intent.putExtra("ImagePath", path);
                intent.putExtra("BooleanValue", check);
                startActivity(intent);
            }
        }
    }

    /**
     * Instance version used by onCreate for the cropped image: a 100 dp square with empty text,
     * and this activity as the touch listener.
     */
    public void AddImageSticker() {
        try {
            removeImageViewControll();
            TextStickerDetail info = new TextStickerDetail(1, "", "",
                    Color.parseColor("#4149b6"), 100, Color.parseColor("#7641b6"),
                    5, "0", 0, 255, 0, 0, 200, 200, 0, "", 1);
            info.setPOS_X(0);
            info.setPOS_Y(0);
            info.setWIDTH(HelperImgFunctions.dpToPx(this, 100));
            info.setHEIGHT(HelperImgFunctions.dpToPx(this, 100));
            info.setTEXT("");
            info.setBG_COLOR(0);
            info.setBG_DRAWABLE("0");
            info.setBG_ALPHA(255);
            info.setROTATION(0);

            if (sticker_value == 1) {
                ((AutofitCusTextView) frame_output.getChildAt(frame_output.getChildCount() - 1)).setTextInfo(info);
                sticker_value = 0;
            } else {
                rl = new AutofitCusTextView(this);
                frame_output.addView(rl);
                rl.setTextInfo(info);
                rl.setOnTouchCallbackListener(this);
                rl.setBorderVisibility(false);
            }
        } catch (Exception e) {

        }
        AppHelper.dra = null;
    }

    /**
     * Opens the same entry dialog as the add-text button, prefilled with the bordered sticker's
     * text; confirming sends the new text to updateText. ctx supplies the inflater, the dialog
     * context, the assets and the toast context.
     */
    public static void updateStickerText(Activity ctx) {
        String text = getText();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View subView = inflater.inflate(R.layout.add_text_sticker_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setCancelable(false).setView(subView);
        final EditText editText = subView.findViewById(R.id.dialogNameEt);
        final TextView add_text = subView.findViewById(R.id.textview_add);
        final TextView cancel_text = subView.findViewById(R.id.textview_cancel);
        editText.setTypeface(Typeface.createFromAsset(ctx.getAssets(), "arial.ttf"));

        // getText returns "" when no sticker has a border, and in that case the field stays empty.
        // Otherwise the cursor is placed after the last character.
        if (!text.equals("")) {
            editText.setText(text);
            editText.setSelection(editText.getText().length());
        }
        final AlertDialog mAlertDialog = builder.show();
        add_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!editText.getText().toString().equals(null) && !editText.getText().toString().isEmpty() && !editText.getText().toString().equals("")) {
                    mAlertDialog.dismiss();
                    updateText(editText.getText().toString());
                } else {
                    Toast.makeText(ctx, "Please enter text to add text.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Returns the text of the last bordered sticker in child order, or "" when no sticker has its
     * border shown.
     */
    public static String getText() {
        String str = "";
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    str = rl.getText();
                }
            }
        }
        return str;
    }

    /**
     * Only AutofitCusTextView children with a visible border are changed.
     */
    public static void updateText(String text) {
        // With no bordered sticker this does nothing; with several, every one of them receives the
        // same text.
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    rl.setText(text);
                }
            }
        }
    }

    /**
     * Called only from the colour picker callback and follows the same scan of bordered stickers
     * as updateText.
     */
    private void updateTextColor(int textcolor) {
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    rl.setTextColor(textcolor);
                }
            }
        }
    }

    /**
     * Makes a 150 dp text sticker in silver (#C0C0C0) with a silver shadow and a text alpha of
     * 100. Unlike the image variants, it clears AppHelper.dra before building the sticker rather
     * than after.
     */
    public void AddSticker(String text) {
        try {
            removeImageViewControll();
            AppHelper.dra = null;
            TextStickerDetail info = new TextStickerDetail(1, "", "",
                    Color.parseColor("#4149b6"), 100, Color.parseColor("#7641b6"),
                    5, "0", 0, 255, 0, 0, 200, 200, 0, "", 1);
            info.setPOS_X(0);
            info.setPOS_Y(0);
            info.setWIDTH(HelperImgFunctions.dpToPx(this, 150));
            info.setHEIGHT(HelperImgFunctions.dpToPx(this, 150));
            info.setTEXT(text);
            info.setTEXT_COLOR(Color.parseColor("#C0C0C0"));
            info.setTEXT_ALPHA(100);
            info.setSHADOW_COLOR(Color.parseColor("#C0C0C0"));
            info.setSHADOW_PROG(1);
            info.setBG_COLOR(0);
            info.setBG_DRAWABLE("0");
            info.setBG_ALPHA(255);
            info.setROTATION(0);

            if (sticker_value == 1) {
                ((AutofitCusTextView) frame_output.getChildAt(frame_output.getChildCount() - 1)).setTextInfo(info);
                sticker_value = 0;
            } else {
                rl = new AutofitCusTextView(this);
                frame_output.addView(rl);
                rl.setTextInfo(info);
                rl.setOnTouchCallbackListener(this);
                rl.setBorderVisibility(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Same as AddImage_Sticker, but the sticker is 150 dp with empty text. It uses edit_activity,
     * so the activity must already exist.
     */
    public static void AddImageStickerServer() {
        try {
            removeImageViewControll();
            TextStickerDetail info = new TextStickerDetail(1, "", "",
                    Color.parseColor("#4149b6"), 100, Color.parseColor("#7641b6"),
                    5, "0", 0, 255, 0, 0, 200, 200, 0, "", 1);
            info.setPOS_X(0);
            info.setPOS_Y(0);
            info.setWIDTH(HelperImgFunctions.dpToPx(edit_activity, 150));
            info.setHEIGHT(HelperImgFunctions.dpToPx(edit_activity, 150));
            info.setTEXT("");
            info.setBG_COLOR(0);
            info.setBG_DRAWABLE("0");
            info.setBG_ALPHA(255);
            info.setROTATION(0);

            if (sticker_value == 1) {
                ((AutofitCusTextView) frame_output.getChildAt(frame_output.getChildCount() - 1)).setTextInfo(info);
                sticker_value = 0;
            } else {
                rl = new AutofitCusTextView(edit_activity);
                frame_output.addView(rl);
                rl.setTextInfo(info);
                rl.setOnTouchCallbackListener((AutofitCusTextView.TouchEventListener) edit_activity);
                rl.setBorderVisibility(false);
            }
        } catch (Exception e) {

        }
        AppHelper.dra = null;
    }

    /**
     * Applies a font asset path, in the same form as the arrayListFonts entries, to each bordered
     * sticker.
     */
    public static void updateTextFonts(String font) {
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);
            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                boolean visiblity = rl.getBorderVisibility();
                if (visiblity) {
                    rl.setTextFont(font);
                }
            }
        }
    }

    /**
     * Builds a borderless confirmation dialog. Its yes button clears AppHelper.background, renders
     * lay_main, writes a JPEG named with the current time in milliseconds plus ".jpg", then leaves
     * through the ad or straight through BackScreen with IsBack false.
     */
    private void saveDialog() {
        try {
            localDialog = new Dialog(this, R.style.TransparentBackground);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_save);

            TextView btnyes = localDialog.findViewById(R.id.btyess);
            TextView btnno = localDialog.findViewById(R.id.btnoo);

            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.background = null;
                    localDialog.dismiss();
                    try {
                        // Borders must be hidden before the capture; otherwise a selected
                        // sticker's frame would be drawn into the saved picture.
                        removeImageViewControll();
                        Bitmap image = loadBitmapFromView(lay_main);
                        String imgSaved = String.valueOf(Calendar.getInstance().getTimeInMillis()) + ".jpg";
                        // On a failed write the user gets a toast and stays on this screen.
                        if (!saveImg(image, imgSaved)) {
                            Toast.makeText(EditActivity.this, "Can't save the image.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Setting IsBack to false makes BackScreen open FinalActivity. If ads are
                        // removed through the REMOVE_ADS preference, the ad step is skipped
                        // entirely.
                        IsBack = false;
                        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
                            ShowInterstitialAd();
                        } else {
                            BackScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    localDialog.dismiss();
                }
            });

            Window window = localDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // The dialog is shown only while the activity is not finishing, because showing a
            // dialog over a finishing activity can fail with a bad window token error.
            if (!this.isFinishing()) {
                localDialog.show();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Draws a view into a new bitmap. A view that has not been measured (height 0 or less) is
     * measured and laid out at the origin first; otherwise its current size is used. With
     * ARGB_8888 at 4 bytes per pixel, a 1080 x 1080 view needs 1080 × 1080 × 4 = 4,665,600 bytes.
     * Any exception, such as a zero width rejected by createBitmap, yields null.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = null;
        try {
            if (v.getMeasuredHeight() <= 0) {
                v.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
                v.draw(c);
                return b;
            } else {
                b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                // Re-laying out at the view's current bounds keeps its position unchanged before
                // drawing.
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                v.draw(c);
                return b;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Recreates the folder if it was removed, and records the full path in AppHelper.savedPath for
     * later screens. Try-with-resources closes the buffered stream and then the file stream. It
     * returns false on an open or write error and true after the media scan request.
     */
    public boolean saveImg(Bitmap image, String fileName) {
        if (!destination.exists()) {
            destination.mkdirs();
        }
        AppHelper.savedPath = destination.toString() + "/" + fileName;
        String strMyImagePath = destination.toString() + "/" + fileName;
        try (FileOutputStream fos = new FileOutputStream(strMyImagePath);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            // Quality 100 is the highest JPEG setting, so this path ignores the IMAGE_COMPRESSION
            // field.
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (FileNotFoundException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        } catch (IOException e) {
            Log.w("TAG", "Error saving image file: " + e.getMessage());
            return false;
        }
        // The media scan request is sent only for a written file.
        RefreshGallery(AppHelper.savedPath);
        return true;
    }

    /**
     * On KitKat and later, the system is asked to scan just this one file. Older versions get a
     * media-mounted broadcast carrying the file's URI.
     */
    public void RefreshGallery(String t) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(new File(t));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            File temp = new File(t);
            Intent intent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(temp));
            sendBroadcast(intent);
        }
    }

    /**
     * Hides the border on every sticker of both kinds, leaving none selected. It is called before
     * each sticker is added, on every touch down and before a save.
     */
    public static void removeImageViewControll() {
        int textCount = frame_output.getChildCount();
        for (int i = 0; i < textCount; ++i) {
            View nextChild = frame_output.getChildAt(i);

            if (nextChild instanceof AutofitCusTextView) {
                AutofitCusTextView rl = (AutofitCusTextView) nextChild;
                rl.setBorderVisibility(false);
            }

            if (nextChild instanceof MainStickerView) {
                MainStickerView rl = (MainStickerView) nextChild;
                rl.setBorderVisibility(false);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        try {
            // Runs on every focus change, gained or lost, and resizes lay_main to the drawable's
            // bounds, replacing the size set in onPreDraw. If img_main has no drawable, the
            // exception is caught and the layout keeps its old size.
            int height = img_main.getDrawable().getBounds().height();
            int width = img_main.getDrawable().getBounds().width();
            ViewGroup.LayoutParams mParams = lay_main.getLayoutParams();
            mParams.height = height;
            mParams.width = width;
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Same dialog pattern as saveDialog, but yes sets IsBack to true, so BackScreen only finishes
     * the screens and opens nothing new.
     */
    private void backDialog() {
        try {
            localDialog = new Dialog(this, R.style.TransparentBackground);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_back);
            TextView btnyes = localDialog.findViewById(R.id.btyess);
            TextView btnno = localDialog.findViewById(R.id.btnoo);

            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper.background = null;
                    localDialog.dismiss();
                    try {
                        IsBack = true;
                        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
                            ShowInterstitialAd();
                        } else {
                            BackScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    localDialog.dismiss();
                }
            });
            Window window = localDialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            if (!this.isFinishing()) {
                localDialog.show();
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Refreshes the static activity reference and re-runs the consent and ad logic, so an
     * interstitial can be loaded again each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        activity = this;
        AdMobConsent();
    }

    /**
     * Any touch on a sticker first clears all borders through removeImageViewControll.
     */
    @Override
    public void onTouchDown(View view) {
        removeImageViewControll();
    }

    @Override
    public void onTouchUp(View view) {

    }

    @Override
    public void onDoubleTap() {

    }

    @Override
    public void onDelete() {

    }

    @Override
    public void onEdit(View v, String text) {

    }

    /**
     * Without REMOVE_ADS and with a connection, an ad is loaded only when
     * GOOGLE_PLAY_STORE_USERS_ONLY is true. For an EEA user, stored consent must also exist;
     * without it, the consent process runs instead. Offline, nothing happens.
     */
    private void AdMobConsent() {
        if (FastSave.getInstance().getBoolean("REMOVE_ADS", false) == false) {
            if (eu_consent_Class.isOnline(this)) {
                if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
                    if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
                        if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                            LoadAd();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
                        LoadAd();
                    }
                }
            }
        }
    }

    /**
     * A new interstitial is created and requested on every call. The "npa" = "1" extra asks AdMob
     * for non-personalized ads. Closing the ad calls BackScreen, so leaving the screen waits until
     * the ad is dismissed.
     */
    private void LoadAd() {
        try {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
                interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            } else {
                interstitial_adRequest = new AdRequest.Builder().build();
            }
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
            admob_interstitial.loadAd(interstitial_adRequest);
            admob_interstitial.setAdListener(new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdFailedToLoad(int i) {
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    BackScreen();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super is not called, so the back key alone never leaves the screen; only the dialog's yes
     * button does.
     */
    @Override
    public void onBackPressed() {
        backDialog();
    }

    /**
     * There are three outcomes: no ad object, or an ad not yet loaded, goes straight to
     * BackScreen; a loaded ad is shown and its onAdClosed callback calls BackScreen.
     */
    private void ShowInterstitialAd() {
        if (admob_interstitial != null) {
            if (admob_interstitial.isLoaded()) {
                admob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Finishes each earlier screen through its static activity reference when that reference is
     * set. With IsBack true it only finishes this screen; otherwise it first starts FinalActivity.
     * overridePendingTransition(0, 0) removes the exit animation in both cases.
     */
    private void BackScreen() {
        if (IsBack) {
            if (GalleryCameraActivity.activity != null)
                GalleryCameraActivity.activity.finish();

            if (RegularCropActivity.activity != null)
                RegularCropActivity.activity.finish();

            if (FreeHandCroppingActivity.activity != null)
                FreeHandCroppingActivity.activity.finish();

            if (ChooseBackgroundActivity.activity != null)
                ChooseBackgroundActivity.activity.finish();

            finish();
            overridePendingTransition(0, 0);
        } else {
            if (GalleryCameraActivity.activity != null)
                GalleryCameraActivity.activity.finish();

            if (RegularCropActivity.activity != null)
                RegularCropActivity.activity.finish();

            if (FreeHandCroppingActivity.activity != null)
                FreeHandCroppingActivity.activity.finish();

            if (ChooseBackgroundActivity.activity != null)
                ChooseBackgroundActivity.activity.finish();

            startActivity(new Intent(EditActivity.this, FinalActivity.class));
            finish();
            overridePendingTransition(0, 0);
        }
    }
}
