// Stand-in for Google Mobile Ads' AdListener: an ad service, which is not rebuilt here, and served
// only from Google's own repository. Every callback does nothing until overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void c() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
