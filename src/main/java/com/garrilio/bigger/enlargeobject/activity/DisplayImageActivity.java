/*
 * Shows one saved picture full screen, taking its path from the "ImagePath" intent extra, and lets
 * the user delete or share it. onCreate decodes the file into the image view and sends both
 * buttons through one PushDownAnim click listener to deleteDialog or onShare. Each onResume reruns
 * the ad decision in AdMobConsent. That step either hides the ad container or calls LoadAd to put
 * a fresh banner into it. The current banner is kept in mAdView so the next LoadAd or onDestroy
 * can release it. Deleting asks for confirmation in a dialog, removes the file and closes the
 * screen.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;

public class DisplayImageActivity extends AppCompatActivity {

    ImageView imageView;
    /**
     * Path read once from the intent; decoding, deleting and sharing all act on this same file.
     */
    String imagePath;
    /**
     * Kept as a field so the Yes and No listeners can dismiss the dialog they belong to; each
     * deleteDialog call replaces it.
     */
    Dialog localDialog;
    LinearLayout img_delete, img_share;

    /**
     * Set in onResume and passed to the consent flow; holds the last resumed instance until
     * another one replaces it or it is destroyed.
     */
    public static Activity activity = null;
    AdRequest banner_adRequest;
    RelativeLayout rel_ad_layout;
    /**
     * The banner currently in the ad container, or null before the first LoadAd; kept so it can be
     * destroyed when it is replaced or when the screen is destroyed.
     */
    AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Make it full screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // requestWindowFeature above has to run before setContentView, because Android rejects
            // window features once content is set; the fullscreen flag hides the status bar.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Set Layout view
            setContentView(R.layout.activity_display_image);

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

            // Get Intent data
            imagePath = getIntent().getStringExtra("ImagePath");

            imageView = findViewById(R.id.squreImageView);
            // decodeFile returns null for a missing or undecodable file, which leaves the view
            // empty instead of failing.
            imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

            img_delete = findViewById(R.id.img_delete);
            img_share = findViewById(R.id.img_share);

            // Buttons push animation
            PushDownAnim.setPushDownAnimTo(img_delete, img_share)
                    .setScale(1, 10f)
                    .setDurationPush(50)
                    .setDurationRelease(125)
                    .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One listener serves both buttons, and the view id tells them apart.
                            if (v.getId() == R.id.img_delete) {
                                deleteDialog();
                            } else if (v.getId() == R.id.img_share) {
                                onShare();
                            }
                        }
                    });

        } catch (Exception error) {
            error.toString();
        }
    }


    // Delete Dialog To delete Current Enhanced Image
    public void deleteDialog() {
        // Builds a new confirmation dialog on each call; only the Yes button touches the file.
        try {
            localDialog = new Dialog(this, R.style.TransparentBackground);
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            localDialog.setContentView(R.layout.dialog_delete);

            TextView btnYes = localDialog.findViewById(R.id.btyess);
            TextView btnNo = localDialog.findViewById(R.id.btnoo);

            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localDialog.dismiss();
                    try {
                        File file = new File(imagePath);
                        // The screen closes whatever delete returns. FolderActivity rebuilds its
                        // grid from disk in onResume, so the picture leaves the grid only if the
                        // file is really gone.
                        file.delete();
                        finish();
                    } catch (Exception e2) {
                        e2.toString();
                    }
                }
            });

            btnNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    localDialog.dismiss();
                }
            });

            Window dialogWindow = localDialog.getWindow();
            dialogWindow.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(Gravity.CENTER);
            // A dialog is not attached to a screen that is already closing, so nothing is shown in
            // that case.
            if (!isFinishing()) {
                localDialog.show();
            }
        } catch (Exception e3) {
            e3.toString();
        }
    }

    public void onShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
        startActivity(Intent.createChooser(share, "My Photo"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded before AdMobConsent because the consent flow is given this reference.
        activity = this;
        AdMobConsent();
    }

    /**
     * A banner loads only when all of these hold: no REMOVE_ADS purchase, a connection, and
     * GOOGLE_PLAY_STORE_USERS_ONLY true, with ADS_CONSENT_SET also needed for an EEA user. Each
     * flag reads as false when unsaved. For example, EEA_USER true with ADS_CONSENT_SET false
     * hands off to DoConsentProcess and leaves the container as it is. EEA_USER false with
     * GOOGLE_PLAY_STORE_USERS_ONLY true loads a banner.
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
        // Looked up on each call because rel_ad_layout is still unset when no ad has been loaded
        // yet.
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * Builds the request, replaces any previous banner with a new SMART_BANNER view and makes it
     * the only child of the ad container.
     */
    private void LoadAd() {
        Bundle extras = new Bundle();
        // "npa" set to "1" is the AdMob network extra that asks for non-personalized ads; the
        // bundle is attached only when SHOW_NON_PERSONALIZE_ADS is true.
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
        mAdView.loadAd(banner_adRequest);

        RelativeLayout.LayoutParams adParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        rel_ad_layout = findViewById(R.id.ad_layout);
        // Clearing the container first keeps a single banner in it across repeated resumes, and
        // making it visible undoes an earlier Hide_Ad_Layout.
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
        // Cleared only if no later instance has taken the static slot, so another screen's
        // reference is not wiped.
        if (activity == this) {
            activity = null;
        }
    }
}
