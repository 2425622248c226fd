/*
 * Lets the user pick one photo, either by taking it with the camera or by choosing it from the
 * gallery, and opens RegularCropActivity with that photo's path; it also fills the screen's banner
 * and native ad slots. Both click handlers start the same ImagePicker with request code 100, and
 * onActivityResult reads the picked list back and starts the crop screen. Ads follow the
 * lifecycle: each onResume runs AdMobConsent, which hides both ad slots, starts the consent flow,
 * or calls LoadAd, which builds a new banner and then requests a native ad. onPause destroys the
 * native ad and clears its view, and onDestroy releases both ads.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.garrilio.bigger.enlargeobject.imagepicker.model.Image;
import com.garrilio.bigger.enlargeobject.imagepicker.ui.imagepicker.ImagePicker;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;

/**
 * Screen that lets the user choose the camera or the gallery as the source of the image to crop.
 */
public class GalleryCameraActivity extends AppCompatActivity {

    /**
     * Passed to the picker as the current selection and replaced by the list the picker returns,
     * so a second pick starts from the last result.
     */
    private ArrayList<Image> images = new ArrayList<>();
    RelativeLayout rl_camera, rl_gallery;
    /**
     * Static reference to the live instance, handed to the consent flow as its activity; onDestroy
     * clears it only while it still points to this instance.
     */
    public static Activity activity;
    RelativeLayout rel_ad_layout,rel_native_ad;
    AdView adView;
    AdRequest banner_adRequest,native_ad_request;
    UnifiedNativeAd unified_native_ad;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_camera);
        // Set before any ad code runs, because AdMobConsent passes this field to DoConsentProcess
        // from onResume.
        activity = this;

        rl_camera = findViewById(R.id.relativelayout_camera);
        rl_gallery = findViewById(R.id.relativelayout_gallery);

        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Camera-only picker limited to one image; request code 100 is the value
                // onActivityResult checks for.
                ImagePicker.with(GalleryCameraActivity.this)
                        .setFolderMode(true)
                        .setCameraOnly(true)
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
        });


        rl_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same settings as the camera picker except setCameraOnly(false), and the same
                // request code, so results from either source take the same path.
                ImagePicker.with(GalleryCameraActivity.this)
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
        });


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result from the picker's request code 100 with data present is handled;
        // a cancelled pick leaves the screen as it is.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {

            // Replaces the field with the list the picker returns under the "ImagePickerImages"
            // key.
            images = data.getParcelableArrayListExtra("ImagePickerImages");

            // Only the first image is used; the pickers are set to single mode with a maximum of
            // one image.
            String filePath = images.get(0).getPath();

            Intent intent = new Intent(this, RegularCropActivity.class);
            // RegularCropActivity receives the path as a plain string under the "filePath" key.
            intent.putExtra("filePath", filePath);
            startActivity(intent);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate, so ads are requested again
        // after each onPause.
        AdMobConsent();

    }


    /**
     * Decides whether ads are shown, using flags read from FastSave with false as the default.
     * Example: REMOVE_ADS false, online, EEA_USER true and ADS_CONSENT_SET false starts the
     * consent flow and shows no ads yet; the same user with ADS_CONSENT_SET true and
     * GOOGLE_PLAY_STORE_USERS_ONLY true gets LoadAd. A user outside the EEA skips the consent
     * check and depends only on GOOGLE_PLAY_STORE_USERS_ONLY.
     */
    private void AdMobConsent(){

        // check user removed ads and set or not?...
        if(!FastSave.getInstance().getBoolean("REMOVE_ADS",false)){

            // check internet connection is available or not?...
            if(eu_consent_Class.isOnline(GalleryCameraActivity.this)){

                // check user is EEA user or not?...
                if(FastSave.getInstance().getBoolean("EEA_USER",false)){

                    // check admob ads consent are set or not?...
                    if(FastSave.getInstance().getBoolean("ADS_CONSENT_SET",false)){

                        // check target store is google play store and
                        // user has given ( show only non personalize ads to EEA user ) access or not?...
                        if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){

                            // load admob ad as user was installed app from google play store and access was given
                            LoadAd();

                        }
                        else{

                            // hide admob ad space as user was not installed app from google play store or access was not given
                            Hide_Ad_Layout();
                        }

                    }
                    else{

                        // ask user for consent...
                        eu_consent_Class.DoConsentProcess(GalleryCameraActivity.this,activity);
                    }

                }
                else{

                    // check target store is google play store and
                    // user has given ( show only non personalize ads to non EEA user ) access or not?...
                    if(FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY",false)){


                        // load admob ad as user was installed app from google play store and access was given
                        LoadAd();
                    }
                    else{

                        // hide admob ad space as user was not installed app from google play store or access was not given
                        Hide_Ad_Layout();
                    }
                }

            }
            else {

                // No connection: both ad slots are removed from the layout instead of loading.
                Hide_Ad_Layout();
            }

        }
        else{

            // Ads were removed by the user, so both slots stay gone on every resume.
            Hide_Ad_Layout();
        }

    }



    /**
     * Hides the banner container and the native ad container together, so the layout never shows
     * one empty slot.
     */
    private void Hide_Ad_Layout(){

        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);

        rel_native_ad = findViewById(R.id.ad_layout_);
        rel_native_ad.setVisibility(View.GONE);
    }



    /**
     * Builds a fresh banner on each call and then requests the native ad; any exception is printed
     * and the method stops, leaving the ad containers as they were.
     */
    private void LoadAd() {

        try {

            Bundle extras = new Bundle();
            // The "npa" extra, sent through AdMobAdapter, is the AdMob flag for a non-personalized
            // ad request; it is attached only when SHOW_NON_PERSONALIZE_ADS is set.
            extras.putString("npa", "1");

            if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){

                banner_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

            }
            else{

                banner_adRequest = new AdRequest.Builder()
                        .build();

            }

            // The banner of an earlier resume is released before this one replaces it.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this);
            // SMART_BANNER lets the banner's size follow the screen width.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
            adView.loadAd(banner_adRequest);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            rel_ad_layout = findViewById(R.id.ad_layout);
            // Clearing the container first keeps repeated resumes from stacking several banners in
            // it.
            rel_ad_layout.removeAllViews();
            rel_ad_layout.setVisibility(View.VISIBLE);
            rel_ad_layout.addView(adView, params);

            rel_native_ad = findViewById(R.id.ad_layout_);
            // The native container is made visible before the native ad has loaded, so it stays
            // empty until the load listener fills it.
            rel_native_ad.setVisibility(View.VISIBLE);

            LoadUnifiedNativeAd();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Unified Native Ad
    private void LoadUnifiedNativeAd(){

        // The native ad request goes out at the end of this method; the loaded ad arrives later in
        // the listener below.
        AdLoader.Builder nativeAdBuilder = new AdLoader.Builder(GalleryCameraActivity.this, eu_consent_Helper.ad_mob_native_ad_id);

        nativeAdBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                FrameLayout frameLayout =  findViewById(R.id.native_ad_layout);
                // Inflated without a parent and then put into the frame, whose old content is
                // removed first, so only one native ad view is shown.
                UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_unified, null);
                PopulateUnifiedNativeAdView(unifiedNativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);

            }
        });

        // Video in the native ad starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        nativeAdBuilder.withNativeAdOptions(adOptions);

        AdLoader adLoader = nativeAdBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load is only logged; nothing is added to the frame.
                Log.e("Unified Native:", "Failed to load native ad!");
            }

        }).build();

        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // Same personalization choice as the banner, read again from the same flag.
        if(FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS",false)){

            native_ad_request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

        }
        else{

            native_ad_request = new AdRequest.Builder()
                    .build();

        }

        adLoader.loadAd(native_ad_request);

    }

    private void PopulateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Keeps the ad so onPause and onDestroy can destroy it.
        unified_native_ad = nativeAd;

        VideoController vc = nativeAd.getVideoController();

        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        // Find the views in our layout and populate them:
        View adIcon = adView.findViewById(R.id.ad_app_icon);
        View adHeadline = adView.findViewById(R.id.ad_headline);
        View adBody = adView.findViewById(R.id.ad_body);
        View adStars = adView.findViewById(R.id.ad_stars);
        View adPrice = adView.findViewById(R.id.ad_price);
        View adStore = adView.findViewById(R.id.ad_store);
        View adAdvertiser = adView.findViewById(R.id.ad_advertiser);
        View adBtnAction = adView.findViewById(R.id.ad_call_to_action);

        // Register our views with the native ad view:
        adView.setIconView(adIcon);
        adView.setHeadlineView(adHeadline);
        adView.setBodyView(adBody);
        adView.setStarRatingView(adStars);
        adView.setPriceView(adPrice);
        adView.setStoreView(adStore);
        adView.setAdvertiserView(adAdvertiser);
        adView.setCallToActionView(adBtnAction);

        MediaView mediaView = adView.findViewById(R.id.ad_media);

        adView.setMediaView(mediaView);

        ImageView adImageView = adView.findViewById(R.id.ad_image);
        // The picture is shown through the MediaView registered above, so the plain image view is
        // hidden.
        adImageView.setVisibility(View.GONE);


        ((TextView) adHeadline).setText(nativeAd.getHeadline());
        ((TextView) adBody).setText(nativeAd.getBody());
        ((Button) adBtnAction).setText(nativeAd.getCallToAction());


        // Each optional field is checked for null before it is set, and a missing one is hidden.
        if (nativeAd.getIcon() == null) {
            adIcon.setVisibility(View.GONE);
        } else {
            ((ImageView) adIcon).setImageDrawable(nativeAd.getIcon().getDrawable());
            adIcon.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adPrice.setVisibility(View.INVISIBLE);
        } else {
            adPrice.setVisibility(View.VISIBLE);
            ((TextView) adPrice).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adStore.setVisibility(View.INVISIBLE);
        } else {
            adStore.setVisibility(View.VISIBLE);
            ((TextView) adStore).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adStars.setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adStars).setRating(nativeAd.getStarRating().floatValue());
            adStars.setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adAdvertiser.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adAdvertiser).setText(nativeAd.getAdvertiser());
            adAdvertiser.setVisibility(View.VISIBLE);
        }

        // These lines set the final visibility no matter what the null checks above chose: body,
        // stars and advertiser are shown, while store and price are removed from the layout.
        adBody.setVisibility(View.VISIBLE);
        adStars.setVisibility(View.VISIBLE);
        adAdvertiser.setVisibility(View.VISIBLE);

        adStore.setVisibility(View.GONE);
        adPrice.setVisibility(View.GONE);

        // Called last, after every view is registered and filled, to bind the ad to the view.
        adView.setNativeAd(nativeAd);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the native ad if one is still held, and the banner.
        if(unified_native_ad !=null){

            // The native ad may already be null here if onPause released it.
            Log.e("Destroy :", "Native Ad destroyed...");
            unified_native_ad.destroy();
        }
        if (adView != null) {
            // Also releases the banner made by the latest LoadAd.
            adView.destroy();
        }
        // A newer instance may already have replaced the static field; it is cleared only when it
        // still holds this one.
        if (activity == this) {
            activity = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Runs on every pause: destroys the held native ad and takes its view off the screen. The
        // next onResume requests new ads.
        if(unified_native_ad !=null){

            // Setting the field to null afterwards keeps onDestroy from destroying the same ad a
            // second time.
            Log.e("Pause :", "Native Ad paused...");
            unified_native_ad.destroy();
            unified_native_ad = null;
            ((FrameLayout) findViewById(R.id.native_ad_layout)).removeAllViews();
        }
    }
}
