package com.garrilio.bigger.enlargeobject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appizona.yehiahd.fastsave.FastSave;

/**
 * Network check and the EEA consent question behind every screen's ad gate.
 */
public class eu_consent_Class {

    public static boolean isOnline(Context context) {
        // No connectivity service counts as offline.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Asks on the given activity whether ads may be personalised and stores the answer: the
     * consent is set either way, and "no" asks for non-personalised ads only.
     */
    public static void DoConsentProcess(Context context, Activity activity) {
        // Not cancelable: the dialog has no way out but its two buttons, and either one stores a
        // consent.
        new AlertDialog.Builder(activity)
                .setTitle("Ads")
                .setMessage("May the ads in this app be personalised for you?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes allows personalised ads, so non-personalised is false.
                        saveConsent(false);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveConsent(true);
                    }
                })
                .show();
    }

    private static void saveConsent(boolean nonPersonalised) {
        // Both flags are written on every answer; the second one records which answer it was.
        FastSave.getInstance().saveBoolean("ADS_CONSENT_SET", true);
        FastSave.getInstance().saveBoolean("SHOW_NON_PERSONALIZE_ADS", nonPersonalised);
    }
}
