/*
 * Shows the picture last saved by the enhancement flow, read from the shared static
 * AppHelper.savedPath, and offers three actions. Home closes this screen, share sends the file
 * through the system chooser, and folder opens FolderActivity while closing this one. Ad handling
 * follows the same pattern as the other screens. Each onResume runs AdMobConsent, which either
 * hides the ad container or has LoadAd replace the banner held in mAdView. onDestroy releases that
 * banner.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.AppHelper;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;

public class FinalActivity extends Activity {

    ImageView img_main, img_folder, img_home, img_share;

    /**
     * Set on each resume and handed to the consent flow; onDestroy clears it only while it still
     * points at this instance.
     */
    public static Activity activity = null;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_final);

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            img_main = findViewById(R.id.img_main);
            // Whatever path AppHelper.savedPath holds at creation is decoded once; a null or
            // undecodable file leaves the image empty.
            img_main.setImageBitmap(BitmapFactory.decodeFile(AppHelper.savedPath));

            // Buttons Push Animation
            img_home = findViewById(R.id.img_home);
            img_share = findViewById(R.id.img_share);
            img_folder = findViewById(R.id.img_folder);

            PushDownAnim.setPushDownAnimTo(img_home, img_share, img_folder)
                    .setScale(1, 10f)
                    .setDurationPush(50)
                    .setDurationRelease(125)
                    .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.img_home) {
                                finish();
                            } else if (v.getId() == R.id.img_share) {
                                onShare();
                            }else if (v.getId() == R.id.img_folder) {
                                // The folder screen is started before this one finishes, so
                                // pressing back in the folder skips this screen.
                                Intent locInten = new Intent(FinalActivity.this,
                                        FolderActivity.class);
                                startActivity(locInten);
                                finish();
                            }
                        }
                    });
        } catch (Exception e) {
            e.toString();
        }
    }

    // Share Enhanced Image
    public void onShare() {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            // Reads AppHelper.savedPath again at share time, so it shares whatever path that
            // static field holds then, which can differ from the picture decoded in onCreate.
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(AppHelper.savedPath)));
            startActivity(Intent.createChooser(share, "My Photo"));
        }catch (Exception e){
            e.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        activity = this;
        AdMobConsent();
    }

    /**
     * Loads a banner only when there is no purchase, the device is online and
     * GOOGLE_PLAY_STORE_USERS_ONLY is true; an EEA user also needs ADS_CONSENT_SET. An EEA user
     * without saved consent goes to DoConsentProcess and the container is left untouched. Being
     * offline, for example, hides the container whatever the other flags say.
     */
    private void AdMobConsent() {
        // Check for Remove Ads Subscribtion (Purchase)
        boolean iapRemoveAdsPurchase = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!iapRemoveAdsPurchase) {
            // Get User Internet Connection
            boolean isOnline = eu_consent_Class.isOnline(this);
            if (isOnline) {
                boolean isEEAUser = FastSave.getInstance().getBoolean("EEA_USER", false);
                if (isEEAUser) {
                    boolean is_CONSENT_SET = FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false);
                    if (is_CONSENT_SET) {
                        boolean google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                        if (google_play_store_user) {
                            LoadAd();
                        } else {
                            Hide_Ad_Layout();
                        }
                    } else {
                        eu_consent_Class.DoConsentProcess(this, activity);
                    }
                } else {
                    boolean google_play_store_user = FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false);
                    if (google_play_store_user) {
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

    // Method to hide Ad Layout
    private void Hide_Ad_Layout() {
        // GONE, unlike INVISIBLE, takes the container out of the layout.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    private void LoadAd() {
        Bundle extras = new Bundle();
        // The npa extra of "1" asks for non-personalized ads and goes on the request only when
        // SHOW_NON_PERSONALIZE_ADS is saved as true.
        extras.putString("npa", "1");

        // Check for SHOW_NON_PERSONALIZE_ADS (NON-Personalize banner Ads)
        boolean showNonPersonalizeAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (showNonPersonalizeAds) {
            // Request for NON-Personalize Ads
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            // Request for Personalize Ads
            banner_adRequest = new AdRequest.Builder().build();
        }

        // Show Banner
        // The banner of an earlier resume is released before this one replaces it.
        if (mAdView != null) {
            mAdView.destroy();
        }
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
        // The ad unit id comes from eu_consent_Helper; loading starts before the view is attached,
        // and the view appears once it is added below.
        mAdView.loadAd(banner_adRequest);

        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_ad_layout = findViewById(R.id.ad_layout);
        // Removing old children keeps one banner in the container, and setting VISIBLE reverses
        // any earlier hide.
        rel_ad_layout.removeAllViews();
        rel_ad_layout.setVisibility(View.VISIBLE);
        rel_ad_layout.addView(mAdView, adParams);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Only this instance clears the static slot, so a newer resumed FinalActivity keeps its
        // reference.
        if (activity == this) {
            activity = null;
        }
    }
}
