/*
 * Stand-in for Google's AdMob ad request (an ad service, not rebuilt here): a request with no
 * targeting, made by its Builder.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
