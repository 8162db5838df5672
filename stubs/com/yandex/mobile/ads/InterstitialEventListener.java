package com.yandex.mobile.ads;

/** Stand-in for the Yandex mobile ads SDK's interstitial listener. */
public interface InterstitialEventListener {

    void onInterstitialLoaded();

    class SimpleInterstitialEventListener implements InterstitialEventListener {

        @Override
        public void onInterstitialLoaded() {
        }

    }

}
