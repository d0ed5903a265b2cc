/*
 * App-wide settings held in static fields: two mutable edition flags, fixed promo and store
 * constants, output and support names, and builders for store links derived from the running
 * package name.
 */
package com.pellevan.watermarkme;

import android.app.Activity;
import android.net.Uri;

public class Config
{
    /**
     * Mutable and static, so a value set anywhere holds for every reader until the process ends;
     * it starts false.
     */
    public static boolean isPro = false;

    public static boolean isProBundle = false;

    public static final boolean otherPromo = true;

    public static final boolean hasPromo = true;

    public static final String promoCode = "PROMO_CODE_PLACEHOLDER";

    public static final int STORE_GPLAY = 0;
    public static final int STORE_AMAZON = 1;
    public static final int STORE_SAMSUNG = 2;

    /**
     * The active store is fixed at compile time to STORE_GPLAY, one of the three store constants
     * above.
     */
    public static final int Store = STORE_GPLAY;

    public static final String OUTPUT_FOLDER = "TypIt";

    public static final String APP_SUPPORT = "TypIt Support";

    /**
     * The https web form of the store details link for the current package.
     */
    public static Uri marketUrlLink(Activity activity)
    {
        return Uri.parse( "https://market.android.com/details?id=" + activity.getPackageName() );
    }

    public static Uri marketLink(Activity activity)
    {
        return Uri.parse( "market://details?id=" + activity.getPackageName() );
    }

    public static Uri marketLinkForPro(Activity activity)
    {
        return Uri.parse("market://details?id=" + activity.getPackageName() + "Pro");
    }
}
