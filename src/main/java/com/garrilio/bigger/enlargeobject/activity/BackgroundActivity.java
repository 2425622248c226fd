/*
 * Lets the user pick one of 25 bundled background drawables from a two-column grid and hand that
 * choice back to ChooseBackgroundActivity. On Done, if AppHelper.position is above -1, the bitmap
 * staged in AppHelper.bg is copied to AppHelper.background and shown in
 * ChooseBackgroundActivity.img_main. That screen must therefore have been created first. Each
 * onResume runs the consent check, which either hides the ad container or loads a banner and an
 * interstitial. Leaving shows the interstitial when one is loaded, and its close listener finishes
 * the screen; otherwise the screen finishes at once.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.adapter.BackgroundDataAdapter;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.classes.GridSpacingItemDecoration;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.util.ArrayList;

public class BackgroundActivity extends AppCompatActivity {
  /**
   * Set in onResume and passed to the consent process; onDestroy clears it only while it still
   * points to this instance, so an older instance's destroy cannot wipe a newer one's reference.
   */
  public static Activity activity;
  LinearLayout lay_back, lay_done;
  BackgroundDataAdapter backgroundDataAdapter;
  RecyclerView recyclerViewBackground;
  ArrayList<Drawable> arrayListBackground;
  /**
   * Stays null until LoadAd runs; ShowInterstitialAd treats null the same as "not loaded" and
   * finishes immediately.
   */
  InterstitialAd admob_interstitial;
  RelativeLayout rel_ad_layout;
  AdView adView;
  AdRequest banner_adRequest, interstitial_adRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_background);

    // The order here fixes the adapter positions: indices 0 to 10 are bg1 to bg11, and 11 to 24
    // are lbg1 to lbg14.
    arrayListBackground = new ArrayList<>();
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg1));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg2));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg3));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg4));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg5));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg6));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg7));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg8));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg9));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg10));
    arrayListBackground.add(getResources().getDrawable(R.drawable.bg11));

    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg1));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg2));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg3));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg4));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg5));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg6));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg7));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg8));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg9));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg10));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg11));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg12));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg13));
    arrayListBackground.add(getResources().getDrawable(R.drawable.lbg14));

    lay_back = findViewById(R.id.lay_back);
    lay_done = findViewById(R.id.lay_done);

    recyclerViewBackground = findViewById(R.id.backgroundRecyclerView);

    // Two columns, so the 25 items fill 13 rows, with a single cell in the last row.
    RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 2);
    recyclerViewBackground.setHasFixedSize(true);
    recyclerViewBackground.setLayoutManager(mLayoutManager);
    // The decoration is given the same span count of 2 as the layout manager above.
    recyclerViewBackground.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));
    backgroundDataAdapter = new BackgroundDataAdapter(this, arrayListBackground);
    recyclerViewBackground.setAdapter(backgroundDataAdapter);

    // Push-down animation and click handling for the buttons
    PushDownAnim.setPushDownAnimTo(lay_back, lay_done)
        .setScale(1, 10.0F)
        .setDurationPush(50L)
        .setDurationRelease(125L)
        .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {

            // Both checks run on every click, but the ids differ, so only one branch matches.
            if (v.getId() == R.id.lay_back) {
              onBackPressed();
            }

            if (v.getId() == R.id.lay_done) {

              // A position of -1 means nothing is selected, so the pending bitmap is dropped.
              // Otherwise it becomes both the preview and AppHelper.background, and bg is
              // cleared so it cannot be applied twice. This happens before the screen closes,
              // with or without an interstitial.
              if (AppHelper.position == -1) {
                AppHelper.bg = null;
              } else if (AppHelper.position > -1) {
                // img_main is the static view that ChooseBackgroundActivity assigns in its
                // onCreate; this line relies on that screen having been created before this one.
                ChooseBackgroundActivity.img_main.setImageBitmap(AppHelper.bg);
                AppHelper.background = AppHelper.bg;
                AppHelper.bg = null;
              }

              // Users who have REMOVE_ADS set skip the interstitial and return at once.
              if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
                ShowInterstitialAd();
              } else {
                BackScreen();
              }
            }
          }
        });
  }

  @Override
  public void onResume() {
    super.onResume();
    // The static reference is refreshed before AdMobConsent because DoConsentProcess receives it.
    activity = this;
    AdMobConsent();
  }

  // Admob
  private void AdMobConsent() {
    // A banner and interstitial load only when REMOVE_ADS is false, the device is online and
    // GOOGLE_PLAY_STORE_USERS_ONLY is true; EEA users also need ADS_CONSENT_SET. An EEA user
    // without consent goes to DoConsentProcess, and the ad layout is left untouched. Every flag
    // defaults to false when unset.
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
    // "npa" = "1" is the AdMob network extra that requests non-personalised ads; the bundle is
    // attached only when SHOW_NON_PERSONALIZE_ADS is set.
    extras.putString("npa", "1");

    // Check for Non Personalize Ads
    if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
      banner_adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(AdMobAdapter.class, extras)
          .build();
      interstitial_adRequest = new AdRequest.Builder()
          .addNetworkExtrasBundle(AdMobAdapter.class, extras)
          .build();
    } else {
      banner_adRequest = new AdRequest.Builder()
          .build();
      interstitial_adRequest = new AdRequest.Builder()
          .build();
    }

    //Load Banner Ad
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
    // Clearing the container first keeps repeated resumes from stacking several banners.
    rel_ad_layout.removeAllViews();
    rel_ad_layout.setVisibility(View.VISIBLE);
    rel_ad_layout.addView(adView, layoutParams);

    //Load Interstitial Ad
    admob_interstitial = new InterstitialAd(this);
    admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
    admob_interstitial.loadAd(interstitial_adRequest);

    admob_interstitial.setAdListener(new AdListener() {
      @Override
      public void onAdFailedToLoad(int i) {
      }

      @Override
      public void onAdLoaded() {
      }

      // When an ad is shown, the screen closes only after the user dismisses it.
      @Override
      public void onAdClosed() {
        super.onAdClosed();
        BackScreen();
      }
    });
  }

  @Override
  public void onBackPressed() {
    // lay_back also routes here. The staged selection is reset so that leaving without Done
    // commits nothing.
    super.onBackPressed();
    // -1 is the same "nothing selected" value that the Done handler tests for.
    AppHelper.position = -1;
    AppHelper.bg = null;

    if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
      // Remove ADS is not purchased so now check for ADS
      ShowInterstitialAd();
    } else {
      BackScreen();
    }
  }

  private void ShowInterstitialAd() {
    // There are three outcomes: show a loaded ad, or finish at once when the ad is missing or
    // still loading.
    if (admob_interstitial != null) {
      if (admob_interstitial.isLoaded()) {
        //Show Admob Interstitial Ad
        admob_interstitial.show();
      } else {
        BackScreen();
      }
    } else {
      BackScreen();
    }
  }

  private void BackScreen() {
    finish();
    // Passing zeros suppresses the exit animation for this finish.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
    // This check keeps a newer instance's reference, set in its own onResume, from being cleared
    // by this older one.
    if (activity == this) {
      activity = null;
    }
  }
}
