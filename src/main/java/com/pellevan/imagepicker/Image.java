package com.pellevan.imagepicker;

import android.net.Uri;

/**
 * A photo or video of the picker, known by its uri (the file path).
 */
public class Image {
    public final Uri mUri;
    public final boolean mIsVideo;

    public Image(Uri uri, boolean isVideo) {
        mUri = uri;
        mIsVideo = isVideo;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Image && mUri.equals(((Image) o).mUri);
    }

    @Override
    public int hashCode() {
        return mUri.hashCode();
    }
}
