package com.google.android.gms.ads;

/** Stand-in for Google's mobile ads request. */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }

    }

}
