package com.yandex.mobile.ads;

import android.content.Context;

/** Stand-in for the Yandex mobile ads interstitial: each load is reported as loaded, and show() shows nothing. */
public class InterstitialAd {

    private InterstitialEventListener listener;

    public InterstitialAd(Context context) {
    }

    public void setBlockId(String blockId) {
    }

    public void setInterstitialEventListener(InterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        if (listener != null) {
            listener.onInterstitialLoaded();
        }
    }

    public void show() {
    }

}
