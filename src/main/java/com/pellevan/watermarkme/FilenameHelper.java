package com.pellevan.watermarkme;

import java.io.File;

/**
 * Splits a file path into its folder, its name without extension and its extension.
 */
public class FilenameHelper {
    private final String mPath;
    private final String mName;

    public FilenameHelper(String path) {
        int slash = path.lastIndexOf(File.separatorChar);
        mPath = slash < 0 ? "" : path.substring(0, slash);
        mName = path.substring(slash + 1);
    }

    /** The name without its extension. */
    public String filename() {
        int dot = mName.lastIndexOf('.');
        return dot < 0 ? mName : mName.substring(0, dot);
    }

    /** The extension without the dot, "" when there is none. */
    public String extension() {
        int dot = mName.lastIndexOf('.');
        return dot < 0 ? "" : mName.substring(dot + 1);
    }

    /** The folder, without a trailing separator. */
    public String path() {
        return mPath;
    }
}
