package com.yandex.mobile.ads;

/** Stand-in for the Yandex mobile ads SDK's ad request. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }

    }

}
