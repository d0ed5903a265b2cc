// Stand-in for the native library "pellevan", which is not rebuilt: a Robolectric shadow of
// MainBaseActivity (registered in robolectric.properties) that answers its one native method.
package com.pellevan.watermarkme;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(MainBaseActivity.class)
public class ShadowMainBaseActivity extends ShadowActivity {

    /** The photo fitted within maxSize x maxSize, full size when maxSize is 0; null when it can't be decoded. */
    @Implementation
    protected static Bitmap invokeLoadBitmap(String filename, int maxSize) {
        return maxSize > 0 ? ImageTools.loadBitmap(filename, maxSize, maxSize) : ImageTools.loadBitmap(filename, -1, -1);
    }
}
