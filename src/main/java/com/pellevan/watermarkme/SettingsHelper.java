/*
 * Reads and writes the app's output and history settings in the default SharedPreferences. Each
 * getter supplies its own default when a key is absent. Each setter writes one key and commits
 * synchronously, so the next getter sees the new value at once. getOutputFolder builds on the
 * stored base folder and also creates the directory on disk, falling back to app-specific external
 * storage on KitKat and later when it cannot. History lists are stored as a size key plus one
 * indexed key per element, a layout that saveArray and loadArray must agree on.
 */
package com.pellevan.watermarkme;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;

public class SettingsHelper {

    public static boolean isInApp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("inapp", false);
    }

    /**
     * Returns true only on the first call across all launches: the flag defaults to true, and that
     * first read flips it to false and commits, so every later call sees false.
     */
    public static boolean isFirstTime(Context context) {
        boolean bFirst = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first_startup", true);
        if (bFirst) {
            SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
            settings.putBoolean("first_startup", false);
            settings.commit();
        }
        return bFirst;
    }

    /**
     * The default of 95 applies until setOutputQuality stores a value.
     */
    public static int getOutputQuality(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("quality", 95);
    }

    public static String getOutputSuffix(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("suffix", "_wm");
    }

    public static void setOutputSuffix(Context context, String suffix) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putString("suffix", suffix);
        settings.commit();
    }

    public static boolean useEXIF(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("exif", false);
    }

    public static void setUseEXIF(Context context, boolean value) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putBoolean("exif", value);
        settings.commit();
    }

    public static boolean useOutputResize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_resize", false);
    }

    public static void setUseOutputResize(Context context, boolean value) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putBoolean("use_resize", value);
        settings.commit();
    }

    public static int getOutputResize(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("resize", 1024);
    }

    public static void setOutputResize(Context context, int value) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putInt("resize", value);
        settings.commit();
    }

    public static String getBaseOutputFolder(Context context) {
        // When no folder is stored, this defaults to the shared Pictures directory on external
        // storage.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("folder", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
    }

    /**
     * The returned path always ends with a path separator, so callers can append a filename
     * directly.
     */
    public static String getOutputFolder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String folder = getBaseOutputFolder(context);

            File mi = new File(folder, Config.OUTPUT_FOLDER);
            mi.mkdir();
            File dir = new File(folder + File.separator + Config.OUTPUT_FOLDER);
            if (!dir.exists() || !dir.isDirectory())
                dir.mkdirs();
            // If the folder under the base path still cannot be created, this tries the second
            // entry of getExternalFilesDirs, an app-specific directory on another storage volume,
            // and uses a Pictures folder inside it. A null entry means that volume is unavailable,
            // and control falls through to the common path below.
            if (!dir.exists() || !dir.isDirectory()) {
                File[] list = context.getExternalFilesDirs(null);
                if (list.length > 1) {
                    if (list[1] != null) {
                        String picturesFolder = list[1].getAbsolutePath() + "/Pictures";
                        File dir2 = new File(picturesFolder);
                        dir2.mkdirs();
                        return picturesFolder + File.separator;
                    }
                }
            }
        }

        // Reached before KitKat, or when no fallback volume exists; this path is returned even if
        // mkdirs failed.
        String folder = getBaseOutputFolder(context) + File.separator + Config.OUTPUT_FOLDER + File.separator;
        File dir = new File(folder);
        if (!dir.exists() || !dir.isDirectory())
            dir.mkdirs();

        return folder;
    }

    public static void setOutputQuality(Context context, int quality) {
        SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(context).edit();
        settings.putInt("quality", quality);
        settings.commit();
    }

    /**
     * Stores arrayName_size, then arrayName_0 to arrayName_n-1; for "history" with three entries
     * that is history_size=3 and history_0 to history_2. Keys left from an earlier, longer save
     * stay in place but are ignored, because loadArray stops at the stored size. Returns commit's
     * success flag.
     */
    public static boolean saveArray(ArrayList<String> array, String arrayName, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(arrayName +"_size", array.size());
        for(int i=0;i<array.size();i++)
            editor.putString(arrayName + "_" + i, array.get(i));
        return editor.commit();
    }

    /**
     * Reads at most min(stored size, maxsize) entries; with a size of 12 and maxsize 10 it returns
     * the first 10. Returns an empty list when nothing was saved, and adds null for any entry
     * whose key is missing.
     */
    public static ArrayList<String> loadArray(String arrayName, int maxsize, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int size = prefs.getInt(arrayName + "_size", 0);
        ArrayList<String> array = new ArrayList<String>();
        for(int i=0;i<size && i < maxsize;i++) {
            String ret = prefs.getString(arrayName + "_" + i, null);
            array.add(ret);
        }
        return array;
    }

    /**
     * History is capped at 10 entries when loaded, not when saved.
     */
    public static ArrayList<String> loadHistory(Context context) {
        return loadArray("history", 10, context);
    }

    public static boolean saveHistory(ArrayList<String> array, Context context) {
        return saveArray(array, "history", PreferenceManager.getDefaultSharedPreferences(context));
    }

}
