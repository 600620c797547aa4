// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a banner's height in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Always 50 dp here, whatever the width, while the real method derives the height from the
        // width and the screen.
        return new AdSize(50);
    }

    public int getHeight() {
        return height;
    }
}
