/*
 * Static helpers for message dialogs, output file naming, dp and pixel conversion, and measuring
 * and drawing multi-line text. getOutputMediaFile tries the given directory, then the external
 * storage root, then the public Pictures directory. At each step it makes the output subfolder and
 * returns a timestamped path inside it, without creating the file. The text measuring and drawing
 * helpers both split on "\n" and advance each line by descent minus ascent, so the rectangle from
 * one matches the layout of the other.
 */
package com.pellevan.watermarkme;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Helper {
    /**
     * Not cancelable, so the dialog closes only through its Close button.
     */
    public static void showMessage(android.content.Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialog, with the message taken from a string resource id.
     */
    public static void showMessage(android.content.Context context, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(false)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns a Uri for a new .jpg path, or null when the input is null or no folder could be
     * made.
     */
    public static Uri getOutputMediaFileUri(String input) {
        File file = getOutputMediaFile(input, "jpg");
        if (file == null) {
            return null;
        }

        return Uri.fromFile(file);
    }

    /**
     * A null input returns null at once. Otherwise the fallbacks are tried in order until one
     * yields a folder.
     */
    public static File getOutputMediaFile(String input, String ext) {
        if (input == null)
            return null;
        File file = new File(input);

        File folder = getOutputMediaFile(file, ext);

        if (folder == null) {
            folder = getOutputMediaFile(Environment.getExternalStorageDirectory(), ext);
        }

        if (folder == null) {
            folder = getOutputMediaFile(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), ext);
        }

        return folder;
    }

    /**
     * Makes the output subfolder under path; mkdirs also creates any missing parents. Returns null
     * if the folder still does not exist.
     */
    private static File getOutputMediaFile(File path, String ext) {
        File folder = new File(path, Config.OUTPUT_FOLDER);
        folder.mkdir();

        folder = new File(path + File.separator + Config.OUTPUT_FOLDER);
        folder.mkdir();
        folder.mkdir();


        if (!folder.exists()) {
            if (!folder.mkdirs()) {
                Log.d("", "Write problem");
            }
        }

        if (!folder.exists()) {
            return null;
        } else {
            // create a media file name
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(Calendar.getInstance().getTime());
            File mediaFile = new File(folder.getPath() + File.separator
                    + timeStamp + "." + ext);

            return mediaFile;
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // At densityDpi 480, 10 dp gives 10 * 3 = 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }


    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at densityDpi 480, 30 px gives 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static Rect computeMultilineTextBounds(String strSource,
                                                  Paint paint) {
        String lines[] = strSource.split("\n");

        Rect bounds1 = new Rect();
        paint.getTextBounds("Ig", 0, 2, bounds1);
        int block_height = bounds1.height();

        int maxBlockWidth = 0;
        int maxBlockHeight = 0;
        for (int i = 0; i < lines.length; ++i) {
            Rect bounds = new Rect();
            paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);

            if (bounds.width() > maxBlockWidth) {
                maxBlockWidth = bounds.width();
            }
            // The compound += narrows the running sum back to int after each line, dropping its
            // fraction.
            maxBlockHeight += paint.descent() - paint.ascent();
        }

        return new Rect(0, 0, (int) (maxBlockWidth * 1.2f), (int) (maxBlockHeight * 1.2f));
    }

    public static void drawMultilineText(String strSource, int xOffset, int yOffset, Rect area, Paint paint, Canvas canvas) {
        String lines[] = strSource.split("\n");
        Rect bounds = new Rect();
        // ascent is negative, so subtracting it places the first baseline far enough down that the
        // tallest glyphs start at yOffset.
        int startY = (int) (yOffset + (-paint.ascent()));

        int offset = 0;
        for (int i = 0; i < lines.length; ++i) {
            paint.getTextBounds(lines[i], 0, lines[i].length(), bounds);
            canvas.drawText(lines[i], (area.width() - bounds.width()) / 2 + xOffset, startY + offset, paint);
            offset += paint.descent() - paint.ascent();
        }
    }
}
