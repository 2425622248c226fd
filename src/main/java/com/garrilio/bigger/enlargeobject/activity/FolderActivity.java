/*
 * Lists the saved pictures from the app's folder in a two-column grid and opens a tapped one in
 * DisplayImageActivity. onCreate picks the folder and sets up the grid. Each onResume calls
 * BindData to rebuild imageList from disk, so pictures deleted elsewhere drop out, and then runs
 * AdMobConsent. When ads apply, LoadAd also loads an interstitial. A tap or back press records its
 * intent in action and pos and shows the interstitial if it is ready, letting onAdClosed finish
 * the same navigation. Otherwise it navigates at once.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.adapter.FolderDataAdapter;
import com.garrilio.bigger.enlargeobject.classes.GridSpacingItemDecoration;
import com.garrilio.bigger.enlargeobject.classes.ImageItem;
import com.garrilio.bigger.enlargeobject.classes.RecyclerItemClickListener;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FolderActivity extends Activity {

    RecyclerView folderRecyclerView;
    FolderDataAdapter folderAdapter;
    ImageView bt_back;

    // Folder Name
    File destination;
    boolean isPresent;

    // Help To Read Date From File Name
    private static final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd hh:mm aaa");

    TextView textViewEmpty;
    public static Activity activity = null;
    AdRequest banner_adRequest, interstitial_adRequest;
    RelativeLayout rel_ad_layout;
    AdView mAdView;
    /**
     * Recreated by each LoadAd; it stays null while ads are not loaded, which sends taps and back
     * presses straight to navigation.
     */
    InterstitialAd ad_mob_interstitial;
    /**
     * Holds "NEXT" or "BACK", set just before an interstitial may be shown so onAdClosed knows
     * which navigation to finish; pos holds the tapped index for "NEXT".
     */
    String action;
    int pos;

    /**
     * Replaced by a fresh list on each BindData, so click positions index into the latest list.
     */
    private ArrayList<ImageItem> imageList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // Make it full screen
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Set Layout view
            setContentView(R.layout.activity_folder);

            //method to get Directory Of Enhanced Images
            isPresent = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            // With mounted external storage, the folder is the app name under the storage root,
            // created if absent; otherwise a private app directory of the same name is used.
            if (isPresent) {
                destination = new File(Environment.getExternalStorageDirectory()
                        + "/" + getString(R.string.app_name));
                if (!destination.exists()) {
                    destination.mkdirs();
                }
            } else {
                destination = getDir(getString(R.string.app_name),
                        MODE_PRIVATE);
            }

            folderRecyclerView = findViewById(R.id.folderRecyclerView);
            textViewEmpty = findViewById(R.id.text_empty);
            folderRecyclerView.setHasFixedSize(true);

            // use a grid manager
            GridLayoutManager gridManager = new GridLayoutManager(this, 2);
            folderRecyclerView.setHasFixedSize(true);
            folderRecyclerView.setLayoutManager(gridManager);
            folderRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 10, true));

            // Open the clicked image
            folderRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                    folderRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {

                    // Stored before the ad check so onAdClosed can open the same picture if the
                    // interstitial is shown.
                    action = "NEXT";
                    pos = position;
                    // A REMOVE_ADS purchase, a missing interstitial or one not yet loaded each
                    // open the picture immediately; only a loaded ad defers it to onAdClosed.
                    boolean iapRemoveAdsPurchase = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
                    if (!iapRemoveAdsPurchase) {
                        // Show admob Interstitial ad
                        if (ad_mob_interstitial != null) {
                            if (ad_mob_interstitial.isLoaded()) {
                                ad_mob_interstitial.show();
                            } else {
                                NextScreen(imageList.get(position).getImagePath());
                            }
                        } else {
                            NextScreen(imageList.get(position).getImagePath());
                        }
                    } else {
                        NextScreen(imageList.get(position).getImagePath());
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Runs on every resume and needs onCreate to have set destination and the views. It keeps only
     * files whose name before the last dot parses as a millisecond timestamp and labels each one
     * with that time. The grid follows the order listFiles returns, with no sorting.
     */
    private void BindData() {
        // Get All Enhanced Image In Folder
        imageList = new ArrayList<>();
        File[] fileList = null;

        if (destination.exists()) {
            fileList = destination.listFiles();
        }

        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                // Strip File Extention
                String name = fileList[i].getName();
                // A saved picture is named by its millisecond time, such as 1500000000000.jpg;
                // any other file, such as a hidden dot-file, is left out of the grid.
                try {
                    // "1500000000000.jpg" becomes 1500000000000 and is shown with sdf, a
                    // twelve-hour month-day-AM/PM pattern with no year, in local time. A name with
                    // no dot gives lastIndexOf -1, and substring throws
                    // StringIndexOutOfBoundsException. "photo.jpg" reaches parseLong("photo") and
                    // throws NumberFormatException.
                    name = name.substring(0, name.lastIndexOf("."));

                    // use Date from File Name
                    // Then Date Format
                    name = sdf.format(new Date(Long.parseLong(name)));
                } catch (StringIndexOutOfBoundsException | NumberFormatException e) {
                    continue;
                }

                // add in model
                imageList.add(new ImageItem(name, fileList[i].getAbsolutePath()));
            }
        }

        // An empty folder shows the empty text; INVISIBLE keeps the grid's space, and an earlier
        // adapter, if any, stays attached but unseen.
        if (imageList.size() == 0) {
            textViewEmpty.setVisibility(View.VISIBLE);
            folderRecyclerView.setVisibility(View.INVISIBLE);
        } else if (imageList.size() > 0) {
            textViewEmpty.setVisibility(View.INVISIBLE);
            folderRecyclerView.setVisibility(View.VISIBLE);
            folderAdapter = new FolderDataAdapter(this, imageList);
            folderRecyclerView.setAdapter(folderAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding before the ad step rebuilds the grid each time the screen returns, such as after
        // DisplayImageActivity deletes a file.
        BindData();
        activity = this;
        AdMobConsent();
    }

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
        rel_ad_layout = findViewById(R.id.ad_layout);
        rel_ad_layout.setVisibility(View.GONE);
    }

    /**
     * The same personalized or non-personalized choice is applied to a second request for the
     * interstitial, so both ads follow SHOW_NON_PERSONALIZE_ADS.
     */
    private void LoadAd() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");

        // Check for SHOW_NON_PERSONALIZE_ADS (NON-Personalize Ads)
        boolean showNonPersonalizeAds = FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false);
        if (showNonPersonalizeAds) {
            // Request for NON-Personalize Ads
            banner_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
            interstitial_adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        } else {
            // Request for Personalize Ads
            banner_adRequest = new AdRequest.Builder().build();
            interstitial_adRequest = new AdRequest.Builder().build();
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
        rel_ad_layout.removeAllViews();
        rel_ad_layout.setVisibility(View.VISIBLE);
        rel_ad_layout.addView(mAdView, adParams);

        // Load the Interstitial Ad
        ad_mob_interstitial = new InterstitialAd(this);
        ad_mob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
        // A new interstitial replaces the previous one on each call, so one is loaded again every
        // time the screen resumes with ads enabled.
        ad_mob_interstitial.loadAd(interstitial_adRequest);

        ad_mob_interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            // Navigation held back by a shown ad resumes here, driven by the action and pos stored
            // before the ad was shown.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // "BACK" closes the screen, and "NEXT" opens the picture at pos in imageList.
                if (action.equals("BACK")) {
                    BackScreen();
                } else if (action.equals("NEXT")) {
                    NextScreen(imageList.get(pos).getImagePath());
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before the ad check so onAdClosed closes the screen if the interstitial is shown.
        action = "BACK";
        // Check for Remove Ads Subscribtion (Purchase)
        boolean iapRemoveAdsPurchase = FastSave.getInstance().getBoolean("REMOVE_ADS", false);
        if (!iapRemoveAdsPurchase) {
            ShowInterstitialAd();
        } else {
            BackScreen();
        }
    }

    // To show AdMob interstitial Ad
    private void ShowInterstitialAd() {
        // Without a loaded interstitial, back closes the screen at once.
        if (ad_mob_interstitial != null) {
            if (ad_mob_interstitial.isLoaded()) {
                ad_mob_interstitial.show();
            } else {
                BackScreen();
            }
        } else {
            BackScreen();
        }
    }

    /**
     * Passes the absolute path under the "ImagePath" key that DisplayImageActivity reads.
     */
    private void NextScreen(String path) {
        Intent i = new Intent(FolderActivity.this,
                DisplayImageActivity.class);
        i.putExtra("ImagePath", path);
        startActivity(i);
    }

    private void BackScreen() {
// Close current activity
        finish();
// Calling pending transition to hide transition effect of activity
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Cleared only while it still refers to this instance, so a newer FolderActivity keeps its
        // reference.
        if (activity == this) {
            activity = null;
        }
    }
}
