package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt): it loads no ad.
 */
public class AdRequest {
    /** The error code every request of this stand-in ends with. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            // Extras are dropped here, while the real builder keeps them in the request.
            return new AdRequest();
        }
    }

    /** Ends a request: where a listener is set by the time the main looper runs, it hears that no ad came. */
    static void fail(final AdListenerHolder holder) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (holder.listener != null) {
                    holder.listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    static class AdListenerHolder {
        AdListener listener;
    }
}
