/*
 * Shows the image at NavigationController.CropFreeHandPath as the starting background, then lets
 * the user reset to it, pick a gallery photo or pick a bundled background in BackgroundActivity.
 * The current choice is held in AppHelper.background and shown in the static img_main, which
 * BackgroundActivity also writes directly. Gallery picks come back through onActivityResult with
 * request code 100 and are downsampled to roughly display size by decodeFile. Done opens
 * EditActivity, and each onResume repeats the same consent check as BackgroundActivity but loads
 * only a banner.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;
import com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker.ImagePicker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ChooseBackgroundActivity extends AppCompatActivity {
  public static Activity activity;

  /**
   * This view is static so that BackgroundActivity can set the preview on Done; it is valid only
   * after this activity's onCreate.
   */
  public static ImageView img_main;
  LinearLayout ll_same_image, ll_gallery, ll_background, lay_back, lay_done;
  RelativeLayout rel_ad_layout;
  AdView adView;
  AdRequest banner_adRequest;

  /**
   * Passed to the picker as the preselected images, then replaced by the list the picker returns.
   */
  private ArrayList<Image> images = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_choose_background);

    activity = this;

    img_main = findViewById(R.id.img_main);
    ll_same_image = findViewById(R.id.ll_same_image);
    ll_gallery = findViewById(R.id.ll_gallery);

    ll_background = findViewById(R.id.ll_background);
    lay_back = findViewById(R.id.lay_back);
    lay_done = findViewById(R.id.lay_done);

    // Decoded once at full size with no sampling; BitmapFactory returns null if the file cannot be
    // read, leaving the preview empty and the background null.
    final Bitmap mainBit = BitmapFactory.decodeFile(NavigationController.CropFreeHandPath);
    img_main.setImageBitmap(mainBit);

    // Seeding AppHelper.background here means that pressing Done without choosing anything uses
    // the cropped image.
    AppHelper.background = mainBit;

    // Push-down animation and click handling for the buttons
    PushDownAnim.setPushDownAnimTo(ll_same_image, ll_gallery, ll_background, lay_back, lay_done)
        .setScale(1, 10.0F)
        .setDurationPush(50L)
        .setDurationRelease(125L)
        .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // This restores the bitmap decoded in onCreate, so the file is not read again.
            if (v.getId() == R.id.ll_same_image) {
              img_main.setImageBitmap(mainBit);
              AppHelper.background = mainBit;
            }

            if (v.getId() == R.id.ll_gallery) {

              // Multiple mode is off and the max size is 1, so the picker returns a single photo;
              // request code 100 must match the check in onActivityResult.
              ImagePicker.with(ChooseBackgroundActivity.this)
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

            // No result comes back from this screen; BackgroundActivity updates img_main and
            // AppHelper.background itself.
            if (v.getId() == R.id.ll_background) {
              Intent in = new Intent(ChooseBackgroundActivity.this, BackgroundActivity.class);
              startActivity(in);
            }

            if (v.getId() == R.id.lay_back) {
              onBackPressed();
            }

            if (v.getId() == R.id.lay_done) {
              Intent in = new Intent(ChooseBackgroundActivity.this, EditActivity.class);
              startActivity(in);
            }
          }
        });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled picks, other request codes and empty intents are ignored, which keeps the current
    // background.
    if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
      images = data.getParcelableArrayListExtra("ImagePickerImages");

      // Takes the first, and with max size 1 the only, entry of the returned list.
      String selected_photo = images.get(0).getPath();

      Bitmap bitmap;

      if ((selected_photo != null)) {
        bitmap = decodeFile(new File(selected_photo));
        if (bitmap != null) {
          img_main.setImageBitmap(bitmap);
          AppHelper.background = bitmap;
        } else {
          Toast.makeText(ChooseBackgroundActivity.this, "Can't get the image. Please pick another image.", Toast.LENGTH_SHORT).show();
        }
      } else {
        Toast.makeText(ChooseBackgroundActivity.this, "Can't get the image. Please pick another image.", Toast.LENGTH_SHORT).show();
      }
    }
  }

  //decodes image and scales it to reduce memory consumption
  private Bitmap decodeFile(File f) {
    // Any exception while opening or decoding either stream ends in the null return below, which
    // the caller reports with a toast.
    try {
      //decode image size
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Bounds-only decoding fills outWidth and outHeight without allocating pixels.
      options.inJustDecodeBounds = true;
      FileInputStream stream1 = new FileInputStream(f);
      BitmapFactory.decodeStream(stream1, null, options);
      stream1.close();

      Display display = getWindowManager().getDefaultDisplay();

      //Find the correct scale value. It should the power of 2.
      final int width_tmp = display.getWidth(), height_tmp = display.getHeight();
      int scale = 1;

      // Example: on a 1080x1920 display, a 3000x4000 image gives 1920/4000 = 0.48, and
      // log(0.48)/log(0.5) is about 1.06, which rounds up to 2, so the scale is 4 and the decoded
      // size is 750x1000. The width branch applies only when the height already fits, and images
      // within both limits keep a scale of 1.
      if (options.outHeight > height_tmp) {
        scale = (int) Math.pow(2, (int) Math.ceil(Math.log((double) height_tmp / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
      } else if (options.outWidth > width_tmp) {
        scale = (int) Math.pow(2, (int) Math.ceil(Math.log((double) width_tmp / Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
      }

      //decode with inSampleSize
      BitmapFactory.Options options2 = new BitmapFactory.Options();
      options2.inSampleSize = scale;
      // A second stream is opened because the first was consumed by the bounds pass.
      FileInputStream stream2 = new FileInputStream(f);
      Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, options2);
      stream2.close();
      return bitmap;

    } catch (Exception e) {
    }
    return null;
  }

  @Override
  public void onResume() {
    super.onResume();
    activity = this;
    // The ad state is re-evaluated on every resume, including a return from the picker or from
    // BackgroundActivity.
    AdMobConsent();
  }

  // Admob
  private void AdMobConsent() {
    // This uses the same flag tree as in BackgroundActivity: the banner loads only when REMOVE_ADS
    // is false, the device is online and GOOGLE_PLAY_STORE_USERS_ONLY is true, with
    // ADS_CONSENT_SET also needed for EEA users.
    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
      // Remove ADS is not purchased so now check for ADS
      if (eu_consent_Class.isOnline(this)) {
        // Internet is available, Now Check for EEA USERS
        if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
          // User is from EEA Region
          if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
            // User select consent
            if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
              // Google Play Stores ADS is allow so show ADS
              LoadAd();
            } else {
              Hide_Ad_Layout();
            }
          } else {
            // First Time User need to update the consent
            eu_consent_Class.DoConsentProcess(this, activity);
          }
        } else {
          // User is not from EEA Region
          if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
            // Google Play Stores ADS is allow so show ADS
            LoadAd();
          } else {
            Hide_Ad_Layout();
          }
        }
      } else {
        Hide_Ad_Layout();
      }
    } else {
      Hide_Ad_Layout();
    }
  }

  private void Hide_Ad_Layout() {
    rel_ad_layout = findViewById(R.id.ad_layout);
    rel_ad_layout.setVisibility(View.GONE);
  }

  private void LoadAd() {
    Bundle extras = new Bundle();
    extras.putString("npa", "1");

    // Check for Non Personalize Ads
    if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
      // Only a banner request is built here, because this screen has no interstitial.
      banner_adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(AdMobAdapter.class, extras)
          .build();
    } else {
      banner_adRequest = new AdRequest.Builder()
          .build();
    }

    // The banner of an earlier resume is released before this one replaces it.
    if (adView != null) {
      adView.destroy();
    }
    adView = new AdView(this);
    adView.setAdSize(AdSize.SMART_BANNER);
    adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
    adView.loadAd(banner_adRequest);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    rel_ad_layout = findViewById(R.id.ad_layout);
    // Old views are removed so that resumes do not add duplicate banners.
    rel_ad_layout.removeAllViews();
    rel_ad_layout.setVisibility(View.VISIBLE);
    rel_ad_layout.addView(adView, layoutParams);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // finish() runs after the default back handling, with no ad shown on this screen.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
    // The guard keeps a newer instance's static reference when an older instance is destroyed
    // later.
    if (activity == this) {
      activity = null;
    }
  }
}
