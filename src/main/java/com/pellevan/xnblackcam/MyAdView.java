/*
 * Stubs out ads: banner creation yields no view, and interstitial requests do nothing.
 */
package com.pellevan.xnblackcam;

import android.content.Context;
import android.view.View;

// Dummy class: no ads

public class MyAdView {

    static public View createAdBanner(Context c, String adViewId)
    {
        // Always null, so callers must check before using the banner.
        return null;
    }

    static public void createAdInterstitial(Context c, String adViewId)
    {
    }
}
