/*
 * Shows an image, taken from the "filePath" extra or the intent's data string, in a crop view with
 * an oval or rectangle shape, and lets the user rotate and crop it. Cropping or skipping starts
 * SaveImagesTask, whose background step calls onSave to write a PNG and whose result step stores
 * the path in NavigationController. The result step then either shows an interstitial or goes
 * straight to BackScreen. The IsBack flag, set by the back key and cleared after a save, decides
 * whether BackScreen finishes this screen or opens FreeHandCroppingActivity, and the
 * interstitial's close callback leads to BackScreen too. Ads are set up again on each resume, only
 * when the stored flags allow them.
 */
package com.garrilio.bigger.enlargeobject.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.R;
import com.garrilio.bigger.enlargeobject.classes.NavigationController;
import com.garrilio.bigger.enlargeobject.eu_consent_Class;
import com.garrilio.bigger.enlargeobject.eu_consent_Helper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.thekhaeng.pushdownanim.PushDownAnim;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RegularCropActivity extends AppCompatActivity {
	LinearLayout lay_back, lay_rotatLeft, lay_rotatRight, lay_crop;
	CropImageView cropImageView;
	ProgressDialog pd;
	String imgPath;
	final String PREFS_NAME = "BackgroundRemover";
	/**
	 * Defaults are replaced in onCreate by the display metrics.
	 */
	int ScreenHeight = 500, ScreenWidth = 500;
	View topView, bottomView;
	/**
	 * The decoded, downsampled source image, kept so onSkip can save it uncropped.
	 */
	Bitmap bm = null;
	boolean isBrowseAble = false;
	RelativeLayout rel_ad_layout;
	AdView mAdView;
	Activity comingFrom;
	/**
	 * True after the back key, false after a save; BackScreen reads it to choose between finishing
	 * and moving on.
	 */
	boolean IsBack = false;
	AdRequest banner_adRequest;
	AdRequest interstitial_adRequest;

	InterstitialAd admob_interstitial;

	/**
	 * Set on each resume and cleared in onDestroy only if it still points at this instance, so a
	 * newer instance keeps its reference.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regular_crop);
		try {
			imgPath = (getIntent().getStringExtra("filePath"));
			ScreenWidth = getResources().getDisplayMetrics().widthPixels;
			ScreenHeight = getResources().getDisplayMetrics().heightPixels;
			try {
				cropImageView = findViewById(R.id.CropImageView);
			} catch (Exception e) {
				e.toString();
			}

			topView = findViewById(R.id.imgTop);
			bottomView = findViewById(R.id.imgBottom);

			String path = imgPath;

			// A missing or blank extra falls back to the intent's data string, which is then used
			// as a file path in the same way.
			if (path == null || path.trim().length() == 0) {
				path = getIntent().getDataString();
				isBrowseAble = true;
			}

			// The shape chosen here also picks the output file name in onSave and decides what
			// onSkip does.
			boolean isCircle = getIntent().getBooleanExtra("isCIRCLE", false);
			if (isCircle) {
				cropImageView.setCropShape(CropImageView.CropShape.OVAL);
			} else {
				cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
			}

			cropImageView.setGuidelines(CropImageView.Guidelines.ON);
			File imgFile = new File(path);
			// decodeFile returns null when reading or decoding fails, so the view may receive null
			// here.
			cropImageView.setImageBitmap(bm = decodeFile(imgFile));

			//" Back Left top lay click "
			lay_back = findViewById(R.id.lay_back);
			//" Rotat Left middle lay click "
			lay_rotatLeft = findViewById(R.id.lay_rotatLeft);
			//" Rotat Right middle lay click "
			lay_rotatRight = findViewById(R.id.lay_rotatRight);
			//" Crop done right middle lay click "
			lay_crop = findViewById(R.id.lay_crop);
			

			// One listener serves all four buttons and tells them apart by view id.
			PushDownAnim.setPushDownAnimTo(lay_back,lay_rotatLeft,lay_rotatRight,lay_crop)
					.setScale(1,10f)
					.setDurationPush(50L)
					.setDurationRelease(125L)
					.setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
					.setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (view.getId() == lay_back.getId()) {
								RegularCropActivity.this.finish();
							} else if (view.getId() == lay_rotatLeft.getId()) {
								cropImageView.rotateImage(-90);
							} else if (view.getId() == lay_rotatRight.getId()) {
								cropImageView.rotateImage(90);
							} else if (view.getId() == lay_crop.getId()) {

								// The bitmap is taken on the UI thread here, for either shape. Only
								// the file write in onSave runs in the background.
								Bitmap cropped = cropImageView.getCroppedImage();

								new SaveImagesTask(cropped).execute();
							}
						}
					});

		} catch (Exception e) {
			// Any exception during setup is caught and discarded, so the screen may be left partly
			// set up.
			e.toString();
		}
	}

	/**
	 * Runs on the background thread of SaveImagesTask. Writes to Pictures/FreehandCropper/temp
	 * under a fixed name, test.png for a rectangle and test1.png for any other shape, so each save
	 * replaces the previous file of that shape. Returns the absolute path, or null if opening,
	 * compressing or writing throws.
	 */
	public String onSave(Bitmap cropped) {
		String name = "test";
		File myDir = new File(
				Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_PICTURES)
						.getAbsolutePath() + "/FreehandCropper");
		// The results of mkdirs are not checked; if the folder can't be made, opening the stream
		// throws and null is returned.
		myDir.mkdirs();
		File myDir1 = new File(myDir + "/temp");
		myDir1.mkdirs();
		File file = null;
		String fname = myDir1.getAbsolutePath();
		if (cropImageView.getCropShape() == CropImageView.CropShape.RECTANGLE) {
			name = name + ".png";
			file = new File(fname, name);
		} else {
			name = name + "1.png";
			file = new File(fname, name);
		}
		if (file.exists())
			file.delete();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// No path when compressing or writing failed.
			return null;
		}

		String filePath = file.getAbsolutePath();

		return filePath;
	}

	/**
	 * Finishing after starting HomeActivity keeps this screen off the back stack.
	 */
	public void onHome(View v) {

		Intent intent = new Intent(RegularCropActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * For an oval crop, skipping just closes the screen. Otherwise the whole uncropped image goes
	 * through the same save task, so it leads to the same ad and navigation as a crop.
	 */
	public void onSkip(View v) {
		if (cropImageView.getCropShape() == CropImageView.CropShape.OVAL) {
			finish();
		} else {
			try {
				new SaveImagesTask(bm).execute();
			} catch (Exception e) {
			}
		}
	}

	//				 Using For the image crop
	public class SaveImagesTask extends AsyncTask<String, Void, String> {
		/**
		 * Captured when the task is built, so a later rotation of the view does not change what is
		 * saved.
		 */
		Bitmap bitmp;

		SaveImagesTask(Bitmap bit) {
			bitmp = bit;
		}

		@Override
		protected String doInBackground(String... pathss) {

			// The string parameters are ignored; the bitmap comes from the constructor.
			return onSave(bitmp);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept in the activity's pd field and dismissed in onPostExecute.
			pd = ProgressDialog.show(RegularCropActivity.this, "", "");
		}

		@Override
		protected void onPostExecute(String filePath) {
			pd.dismiss();
			// Null means onSave failed; the user stays on this screen with a toast.
			if (filePath == null) {
				Toast.makeText(RegularCropActivity.this, "Can't save the image.", Toast.LENGTH_SHORT).show();
				return;
			}
			// BackScreen later copies this shared static path into CropFreeHandPath for the next
			// screen.
			NavigationController.CropMenuPath = filePath;

			// Cleared so that BackScreen, whether reached here or from the ad's close, opens the
			// free-hand screen instead of finishing.
			IsBack = false;
			if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
				ShowInterstitialAd();
			} else {
				BackScreen();
			}
		}
	}

	/**
	 * Reads the image size first, then decodes with a power-of-two sample size. Example: on a
	 * 1080x1920 display, a 3000x4000 image gives scale 1920/4000 = 0.48, log(0.48)/log(0.5) ≈
	 * 1.06, ceil gives 2, so inSampleSize is 4 and the result is 750x1000. An image that fits
	 * gives scale 1, log 0, so the sample size is 1. Any exception yields null.
	 */
	@SuppressWarnings("deprecation")
	private Bitmap decodeFile(File f) {
		Bitmap bmp = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without loading pixels.
			o.inJustDecodeBounds = true;

			FileInputStream is = new FileInputStream(f);
			BitmapFactory.decodeStream(is, null, o);
			is.close();

			Display popupDisplay = getWindowManager().getDefaultDisplay();
			int popupWidth = popupDisplay.getWidth();
			int popupHeight = popupDisplay.getHeight();

			double scale = 1;
			// Width is checked only when the height fits, and both branches divide by the larger
			// side.
			if (o.outHeight > popupHeight) {
				scale = (double) popupHeight
						/ (double) Math.max(o.outHeight, o.outWidth);
			} else if (o.outWidth > popupWidth) {
				scale = (double) popupWidth
						/ (double) Math.max(o.outHeight, o.outWidth);

			}
			int sc = (int) (Math.pow(2.0, (int) Math.ceil(Math.log(scale)
					/ Math.log(0.5))));
			try {
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = sc;
				is = new FileInputStream(f);
				bmp = BitmapFactory.decodeStream(is, null, o2);
				is.close();

			} catch (Exception e) {

			}
		} catch (Exception e) {

		}
		return bmp;
	}

	private Bitmap decodeFileBitmap(File f) {
		Bitmap bmp = null;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeFile(f.getAbsolutePath(), o);

			double scale = 1;
			if (o.outHeight > ScreenHeight * 2) {
				scale = (double) ScreenHeight * 2
						/ (double) Math.max(o.outHeight, o.outWidth);
			} else if (o.outWidth > ScreenWidth * 2) {
				scale = (double) ScreenWidth * 2
						/ (double) Math.max(o.outHeight, o.outWidth);

			}

			int sc = (int) (Math.pow(2.0, (int) Math.ceil(Math.log(scale)
					/ Math.log(0.5))));
			try {
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = sc;
				bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		return bmp;
	}

	/**
	 * Releases the banner built by LoadAd.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		imgPath = "";
		if (mAdView != null) {
			mAdView.destroy();
		}
		if (activity == this) {
			activity = null;
		}
	}

	/**
	 * Consent and ad setup run again on every resume, after the static reference is set.
	 */
	@Override
	public void onResume() {
		super.onResume();
		activity = this;
		AdMobConsent();
	}

	/**
	 * Ads are hidden when REMOVE_ADS is set or the device is offline. An EEA user without a stored
	 * consent goes through the consent process. In all other cases a banner and interstitial load
	 * only when GOOGLE_PLAY_STORE_USERS_ONLY is true, and otherwise the ad layout is hidden.
	 */
	private void AdMobConsent() {
		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
			boolean bo = eu_consent_Class.isOnline(this);
			if (bo) {
				if (FastSave.getInstance().getBoolean("EEA_USER", false)) {
					if (FastSave.getInstance().getBoolean("ADS_CONSENT_SET", false)) {
						if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
							LoadAd();
						} else {
							Hide_Ad_Layout();
						}
					} else {
						eu_consent_Class.DoConsentProcess(this, activity);
					}
				} else {
					if (FastSave.getInstance().getBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", false)) {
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
		// "npa" set to "1" asks AdMob for non-personalized ads; the extras are attached only when
		// SHOW_NON_PERSONALIZE_ADS is set.
		extras.putString("npa","1");

		if (FastSave.getInstance().getBoolean("SHOW_NON_PERSONALIZE_ADS", false)) {
			//	This call will display non personalize display ads.
			banner_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
			interstitial_adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,extras).build();
		}
		else
		{
			//	This will display personalize display ads.
			banner_adRequest = new AdRequest.Builder().build();
			interstitial_adRequest = new AdRequest.Builder().build();
		}

		// The banner of an earlier resume is released before this one replaces it.
		if (mAdView != null) {
			mAdView.destroy();
		}
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.SMART_BANNER);
		mAdView.setAdUnitId(eu_consent_Helper.admob_banner_ad_unit);
		mAdView.loadAd(banner_adRequest);
		// FILL_PARENT has the same value as MATCH_PARENT.
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The banner goes into the same layout that Hide_Ad_Layout hides, in place of the last one.
		rel_ad_layout = findViewById(R.id.ad_layout);
		rel_ad_layout.removeAllViews();
		rel_ad_layout.setVisibility(View.VISIBLE);
		rel_ad_layout.addView(mAdView, adParams);

		// A new interstitial is built on each call, which drops any one loaded on an earlier
		// resume.
		admob_interstitial = new InterstitialAd(this);
		admob_interstitial.setAdUnitId(eu_consent_Helper.admob_interstial_ad_id);
		admob_interstitial.loadAd(interstitial_adRequest);
		// Only the close callback acts; it resumes navigation through BackScreen once the ad is
		// dismissed.
		admob_interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}

			@Override
			public void onAdLoaded() {

			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				BackScreen();
			}
		});
	}

	/**
	 * The default back action is not called; finishing happens in BackScreen, directly or after
	 * the ad closes.
	 */
	@Override
	public void onBackPressed() {
		IsBack = true;
		if (!FastSave.getInstance().getBoolean("REMOVE_ADS", false)) {
			ShowInterstitialAd();
		} else {
			BackScreen();
		}
	}

	/**
	 * With no interstitial yet, or one not yet loaded, this goes straight to BackScreen so
	 * navigation never waits for an ad.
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
	 * After a back press this finishes with no animation. Otherwise it starts the free-hand screen
	 * without finishing, so this screen stays beneath it.
	 */
	private void BackScreen() {
		if (IsBack) {
			finish();
			overridePendingTransition(0, 0);
		} else {
			Intent intent = new Intent(RegularCropActivity.this, FreeHandCroppingActivity.class);
			NavigationController.CropFreeHandPath = NavigationController.CropMenuPath;
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

}
