/*
 * Checks how each of seven screens shows or hides its ad_layout container under Robolectric. The
 * container's state depends on FastSave flags and on whether the ConnectivityManager reports an
 * active network. Every check builds a fresh activity after the flags are changed, so each screen
 * reads the current values at setup. The consent tests read the shown AlertDialog from
 * ShadowAlertDialog, answer it, and then check which flags the answer wrote back.
 */
package com.garrilio.bigger.enlargeobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.appizona.yehiahd.fastsave.FastSave;
import com.garrilio.bigger.enlargeobject.activity.BackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.ChooseBackgroundActivity;
import com.garrilio.bigger.enlargeobject.activity.DisplayImageActivity;
import com.garrilio.bigger.enlargeobject.activity.FinalActivity;
import com.garrilio.bigger.enlargeobject.activity.FolderActivity;
import com.garrilio.bigger.enlargeobject.activity.GalleryCameraActivity;
import com.garrilio.bigger.enlargeobject.activity.RegularCropActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/** Every screen's ad gate, through the ad stand-in and the consent question. */
@RunWith(RobolectricTestRunner.class)
public class AdGateTest {

    /**
     * All four tests loop over these seven activities, so adding a screen here puts it under every
     * rule below.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            GalleryCameraActivity.class, RegularCropActivity.class, ChooseBackgroundActivity.class,
            BackgroundActivity.class, FinalActivity.class, FolderActivity.class, DisplayImageActivity.class);

    /**
     * Flags go through the shared FastSave instance, so a value saved here is what the activities
     * read when they are built afterwards.
     */
    private static FastSave flags() {
        return FastSave.getInstance();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the offline case does anything: passing true leaves the network as it is. Going
        // back online is done by restoring a saved NetworkInfo, as the resume test does.
        if (!online) {
            shadowOf(cm).setActiveNetworkInfo(null);
        }
    }

    private static ViewGroup adLayoutOf(Class<? extends Activity> screen) {
        // setup() takes the activity through create, start and resume. Idling the main looper then
        // runs any work those steps posted, so the container's visibility is final when it is
        // read.
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.ad_layout);
    }

    @Test
    public void storeUsersOnlineGetABannerThatOfflineOrRemovedAdsHide() {
        flags().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        for (Class<? extends Activity> screen : SCREENS) {
            ViewGroup ads = adLayoutOf(screen);
            assertEquals(screen.getSimpleName(), View.VISIBLE, ads.getVisibility());
            // Only the last child has to be the AdView, so other children may come before it.
            assertTrue(screen.getSimpleName(), ads.getChildAt(ads.getChildCount() - 1) instanceof AdView);
        }
        flags().saveBoolean("REMOVE_ADS", true);
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(screen.getSimpleName(), View.GONE, adLayoutOf(screen).getVisibility());
        }
        // With REMOVE_ADS cleared again, the network being offline is the only remaining reason
        // for the container to be hidden in this loop.
        flags().saveBoolean("REMOVE_ADS", false);
        setOnline(false);
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(screen.getSimpleName(), View.GONE, adLayoutOf(screen).getVisibility());
        }
    }

    @Test
    public void eachResumeShowsOneBannerAgainOnceBackOnline() {
        flags().saveBoolean("GOOGLE_PLAY_STORE_USERS_ONLY", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The default active network is captured before anything is changed, because
        // setOnline(true) cannot put it back.
        NetworkInfo network = cm.getActiveNetworkInfo();
        for (Class<? extends Activity> screen : SCREENS) {
            setOnline(false);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            ViewGroup ads = controller.get().findViewById(R.id.ad_layout);
            assertEquals(screen.getSimpleName(), View.GONE, ads.getVisibility());
            shadowOf(cm).setActiveNetworkInfo(network);
            // Two pause and resume cycles are run, so a resume that added a banner each time would
            // leave two children and fail the count of 1 below.
            controller.pause().resume().pause().resume();
            assertEquals(screen.getSimpleName(), View.VISIBLE, ads.getVisibility());
            assertEquals(screen.getSimpleName(), 1, ads.getChildCount());
            assertTrue(screen.getSimpleName(), ads.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void withoutStoreAnswerTheAdSpaceIsHidden() {
        // GOOGLE_PLAY_STORE_USERS_ONLY is never saved in this test, so every screen must keep the
        // ad space gone.
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(screen.getSimpleName(), View.GONE, adLayoutOf(screen).getVisibility());
        }
    }

    @Test
    public void eeaUsersWithoutConsentAreAskedAndTheAnswerIsStored() {
        flags().saveBoolean("EEA_USER", true);
        for (Class<? extends Activity> screen : SCREENS) {
            // The last shown dialog is reset before each screen, so a dialog left from the
            // previous screen cannot satisfy this screen's check.
            ShadowAlertDialog.reset();
            adLayoutOf(screen);
            AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(screen.getSimpleName(), question != null && question.isShowing());
        }
        // After the loop, the latest dialog belongs to DisplayImageActivity, the last screen in
        // SCREENS. Its negative answer must store consent and turn on non-personalised ads.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each getBoolean default is the opposite of the expected value (false here, true at 318),
        // so a key that was never written fails the check.
        assertTrue(flags().getBoolean("ADS_CONSENT_SET", false));
        assertTrue(flags().getBoolean("SHOW_NON_PERSONALIZE_ADS", false));

        ShadowAlertDialog.reset();
        // Consent is cleared so that FinalActivity asks again. The positive answer must then store
        // consent with non-personalised ads off.
        flags().saveBoolean("ADS_CONSENT_SET", false);
        adLayoutOf(FinalActivity.class);
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(flags().getBoolean("ADS_CONSENT_SET", false));
        assertFalse(flags().getBoolean("SHOW_NON_PERSONALIZE_ADS", true));

        ShadowAlertDialog.reset();
        // Consent is now stored, so building the screen again must show no question at all.
        adLayoutOf(FinalActivity.class);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
