package com.yandex.mobile.ads;

/** Stand-in for the Yandex mobile ads SDK's banner listener. */
public interface AdEventListener {

    void onAdLoaded();

    class SimpleAdEventListener implements AdEventListener {

        @Override
        public void onAdLoaded() {
        }

    }

}
