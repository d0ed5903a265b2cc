/*
 * Settings are read once in the constructor, so a run ignores changes made after the task is
 * built. For each source path, doInBackground chooses a free output name and loads the image into
 * a mutable bitmap. It lets every watermark item reposition and draw itself at the image's scale,
 * then compresses the result to JPEG and, when enabled, copies the source EXIF with a new
 * thumbnail. The listener gets OnStarted before the loop, a percentage before each file, -1 after
 * each saved file and OnFinished at the end, all on the main thread.
 */
package com.pellevan.watermarkme;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pellevan.watermarkme.Item.Item;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.ExifTag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask to process images. Use setOnProcessListener to listen for its steps. Runs the
 * watermark on each source file on a background thread and saves each result as a JPEG, reporting
 * progress to an optional listener.
 */
public class ProcessTask extends AsyncTask<Object, Object, String> {

    private final static String TAG = "ProcessTask";

    private boolean mKeepEXIF;
    private String mSuffix;
    private int mJpegQuality;
    private int mResizeSize;

    // -----------------------------------------------------
    // Listener

    private OnProcessListener mOnProcessListener = null;
    public void setOnProcessListener(OnProcessListener onProcessListener) {
        this.mOnProcessListener = onProcessListener;
    }

    public interface OnProcessListener {
        void OnProgress(String path, int progress);
        void OnStarted();
        void OnFinished();
    }

    // -----------------------------------------------------

    ProcessTask(Context context) {
        mJpegQuality = SettingsHelper.getOutputQuality(context);
        // A resize size of 0 means no resize limit is passed to the loader.
        mResizeSize = SettingsHelper.useOutputResize(context) ? SettingsHelper.getOutputResize(context) : 0;
        mSuffix = SettingsHelper.getOutputSuffix(context);
        mKeepEXIF = SettingsHelper.useEXIF(context);
    }

    /**
     * Builds destFolder + filename() + suffix + "." + extension, using jpg when the source has no
     * extension. destFolder is joined by plain concatenation, so it must already end with a
     * separator. If that file exists, the loop tries filename_1 up to filename_9999, without the
     * suffix, and stops at the first free name. Example: with filename() "photo", extension()
     * "png" and suffix "_wm", it tries photo_wm.png, then photo_1.png, then photo_2.png.
     */
    private String getFilename(String srcFilename, String destFolder) {
        String destFile;

        FilenameHelper filenameHelper = new FilenameHelper(srcFilename);
        destFile = filenameHelper.filename() + mSuffix + "." +
                (filenameHelper.extension().isEmpty() ? "jpg" : filenameHelper.extension());

        File file = new File(destFolder + destFile);
        if (file.exists()) {
            for (int i = 0; i < 9999; i++) {
                destFile = filenameHelper.filename() + "_" + (i + 1) + "." +
                        (filenameHelper.extension().isEmpty() ? "jpg" : filenameHelper.extension());
                if (!new File(destFolder + destFile).exists())
                    break;
            }
        }

        return destFolder + destFile;
    }

    @Override
    protected String doInBackground(Object... params) {

        // Params are: context, list of source paths, destination folder, watermark items, and the
        // TouchView width that item positions and sizes refer to.
        Context context = (Context) params[0];

        // These casts are unchecked; arguments passed in another order or of other types end the
        // task with a ClassCastException.
        ArrayList<String> srcFiles = (ArrayList<String>) params[1];
        String destFolder = (String) params[2];
        List<Item> watermark = (List<Item>) params[3];
        int touchWidth = (Integer) params[4];

        for (int i = 0; i < srcFiles.size(); i++) {
            String srcFilename = srcFiles.get(i);

            // A null entry is skipped but still counts in the percentage denominator.
            if (srcFilename == null)
                continue;

            String destFile = getFilename(srcFilename, destFolder);
            // Progress is sent before a file is processed, so 4 files report 0, 25, 50 and 75; 100
            // is never sent.
            publishProgress(destFile, (i * 100) / srcFiles.size());

            Bitmap bitmap = null;
            // A path with this prefix stands for the bundled sample drawable, not a file.
            if (srcFilename.startsWith("/drawable/")) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sample);
            } else {
                // If this loader returns null, ImageTools.loadBitmap is tried as a fallback.
                bitmap = MainBaseActivity.invokeLoadBitmap(srcFilename, mResizeSize);
                if (bitmap == null)
                    bitmap = ImageTools.loadBitmap(srcFilename, -1, -1);
            }

            // One unreadable file ends the whole run with a null result, and later files are not
            // processed; onPostExecute still runs.
            if (bitmap == null)
                return null;

            try {
                // Canvas drawing needs a mutable bitmap; the source bitmap is recycled as soon as
                // the mutable one exists, to free its memory before drawing.
                Bitmap bitmapMutable = ImageTools.convertToMutable(bitmap);
                bitmap.recycle();

                bitmap = bitmapMutable;
            } catch (Exception e) {
                return null;
            }

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);

            // Scale between the item layout space and the image, e.g. width 4000 with touchWidth
            // 1000 gives 4.0; positions use the image size divided by it and drawing multiplies
            // back.
            float divide = (float) bitmap.getWidth() / touchWidth;
            try {
                Canvas canvas = new Canvas(bitmap);
                // Each item is refreshed for the current source path, given the image size in
                // layout units, then drawn scaled by divide. An exception logs and skips the
                // remaining items, but the partly marked image is still saved.
                for (Item item : watermark) {
                    item.update(srcFilename);
                    item.updatePosition((int) (bitmap.getWidth() / divide), (int) (bitmap.getHeight() / divide));
                    item.draw(context, canvas, paint, divide);
                }
            } catch (Exception e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }

            try {
                FileOutputStream out = new FileOutputStream(destFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, mJpegQuality, out);
                out.close();

                // The source EXIF is written onto the saved JPEG. Its thumbnail is replaced by a
                // 160x160 center crop of the watermarked bitmap, and orientation is set to 0. Any
                // failure here is only logged, so the file is still reported as saved.
                if (mKeepEXIF) {
                    try {
                        ExifInterface exif = new ExifInterface();
                        exif.readExif(srcFilename, ExifInterface.Options.OPTION_ALL);
                        exif.removeCompressedThumbnail();

                        Bitmap thumb = ImageTools.scaleImage(bitmap, 160, 160,
                                ImageView.ScaleType.CENTER_CROP, Color.BLACK, false);
                        if (thumb != null) {
                            exif.setCompressedThumbnail(thumb);
                        }
                        
                        ExifTag orientationTag = exif.buildTag(ExifInterface.TAG_ORIENTATION, 0);
                        exif.setTag(orientationTag);
                        
                        exif.writeExif(destFile);

                        thumb.recycle();
                    } catch (Exception e) {
                        Log.d("PelleVan", "Problem");
                    }
                }
                // -1 marks a finished file rather than a percentage.
                publishProgress(destFile, -1);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            } catch (Exception e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
        }

        return "";
    }

    /**
     * Runs on the main thread with the path and percentage passed to publishProgress.
     */
    @Override
    public void onProgressUpdate(Object... params) {
        if (mOnProcessListener != null) {
            mOnProcessListener.OnProgress((String) params[0], (Integer) params[1]);
        }
    }

    @Override
    protected void onPreExecute() {
        if (mOnProcessListener != null)
            mOnProcessListener.OnStarted();
    }

    /**
     * OnFinished runs before the dialog is dismissed, and any exception from dismiss() is ignored.
     */
    @Override
    protected void onPostExecute(String result) {
        if (mOnProcessListener != null)
            mOnProcessListener.OnFinished();

        try {
            mDialog.dismiss();
        } catch (Exception e) {
        }
    }

    private ProgressDialog mDialog;
}
