// Stand-in for Google Mobile Ads' InterstitialAd: an ad service, which is not rebuilt here. A load
// always succeeds and is reported on the main looper, as a served ad would be; show() only logs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always reports a load, where the real ad is fetched over the network and a failure calls
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Only logs, where the real show() opens a full-screen ad.
     */
    public void show() {
        Log.i("InterstitialAd", "shown: " + adUnitId + " in " + context.getPackageName());
    }
}
