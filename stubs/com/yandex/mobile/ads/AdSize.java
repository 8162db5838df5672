package com.yandex.mobile.ads;

/** Stand-in for the Yandex mobile ads SDK's banner size. */
public class AdSize {

    public static final AdSize BANNER_320x50 = new AdSize();

}
