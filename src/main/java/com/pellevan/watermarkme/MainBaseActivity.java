/*
 * Hosts the app's fragments in R.id.container and takes the image to open from the launching
 * intent. onCreate uses the "uri" extra if present, or else the data or EXTRA_STREAM of any
 * non-MAIN intent, turns it into a file Uri when a path resolves, and passes it to a ViewFragment
 * tagged "VIEW_FRAGMENT". setImage records the current Uri, loads it with Glide sized to fit the
 * image view and then tells that fragment to refresh. Back presses go first to a MyFragment in the
 * container, and quitting asks for confirmation while an image is loaded. A native library is
 * loaded when the class initializes.
 */
package com.pellevan.watermarkme;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class MainBaseActivity extends AppCompatActivity {
    /**
     * Set only by setImage; non-null means an image is loaded, which hasLoadedImage and
     * getFilename rely on.
     */
    private Uri mCurrentUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);

        // The stored flag is read only while the in-memory value is false, so a true value is
        // never reset here.
        if (!Config.isPro) {
            Config.isPro = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("inapp", false);
        }

        Uri uri = null;
        Intent intent = getIntent();

        // The "uri" extra takes precedence over any intent data.
        if (intent.getExtras() != null && intent.getExtras().getString("uri") != null)
            uri = Uri.parse(intent.getExtras().getString("uri"));
        else {
            String action = intent.getAction();
            // A launcher start (ACTION_MAIN) or an intent with no action leaves uri null. Other
            // intents use their data first, then EXTRA_STREAM.
            if (action != null && !action.equals(Intent.ACTION_MAIN)) {
                uri = intent.getData();
                if (uri == null) {
                    uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                }
            }
        }

        if (uri != null) {
            try {
                // Rewrites the Uri as a file Uri built from its resolved path; if that throws, the
                // original Uri is kept.
                uri = Uri.fromFile(new File(getPath(uri)));
            } catch (Exception e) {
            }
        }

        // The tag "VIEW_FRAGMENT" is how setImage and requestAccessPermission find this fragment
        // later; uri may be null here.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container, ViewFragment.newInstance(uri), "VIEW_FRAGMENT")
                .commit();

        AppturboTools.checkAppturbo(this);
        SettingsHelper.getOutputFolder(this);

        // Counts launches. The count read is the value before this launch, so the first launch
        // sees 0 and shows nothing, and the second sees 1 and shows the dialog. It keeps appearing
        // on later launches until "Try it" stores app_shown; closing the dialog any other way does
        // not store it.
        boolean appShown = PreferenceManager.getDefaultSharedPreferences(MainBaseActivity.this).getBoolean("app_shown", false);
        int count = PreferenceManager.getDefaultSharedPreferences(MainBaseActivity.this).getInt("app_count", 0);
        PreferenceManager.getDefaultSharedPreferences(MainBaseActivity.this).edit().putInt("app_count", count + 1).apply();
        if (count >= 1 && !appShown) {
            new AlertDialog.Builder(this)
                    .setTitle("New Application")
                    .setMessage("I'm pleased to announce a new enhanced batch image conversion\n" +
                            "with watermark features!")
                    .setPositiveButton("Try it", (dialog, which) -> {

                        PreferenceManager.getDefaultSharedPreferences(MainBaseActivity.this).edit().putBoolean("app_shown", true).apply();
                        // A device with no app to handle the link throws
                        // ActivityNotFoundException, which is ignored.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW)
                                    .setData(Uri.parse("market://details?id=com.pellevan.xnconvert")));
                        } catch (ActivityNotFoundException e) {
                        }
                    }).show();
        }
    }


    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof MyFragment) {
            // MyFragment.onBackPressed returns true when the fragment handled the press itself,
            // and then nothing more happens here.
            if (!((MyFragment) fragment).onBackPressed()) {
                if (hasLoadedImage()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("Do you want to quit?")
                            .setCancelable(false)
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // Calls the superclass directly so that this override, and its
                                    // dialog, is not entered again.
                                    MainBaseActivity.super.onBackPressed();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else
                    super.onBackPressed();
            }
        } else
            super.onBackPressed();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the flag with a synchronous commit and sets Config.isPro, so it takes effect now and
     * at the next onCreate.
     */
    private void enablePromoCode() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putBoolean("inapp", true);
        edit.commit();
        Config.isPro = true;

        Toast.makeText(this, "Promo code activated", Toast.LENGTH_LONG).show();
    }

    public boolean hasLoadedImage() {
        return mCurrentUri != null;
    }

    /**
     * Reads the bitmap back from the image view, so it is the Glide result sized in setImage, not
     * the full-size file.
     */
    public Bitmap getImage() {
        ImageView imageView = findViewById(R.id.imageView);

        // No drawable, or one that is not a BitmapDrawable (an animated image), gives null.
        if (!(imageView.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }

        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }


    /**
     * Returns null when no image is loaded.
     */
    public String getFilename() {
        return getPath(mCurrentUri);
    }

    /**
     * Asks the content resolver for the MediaStore DATA column. If there is no cursor or any step
     * throws, it falls back to uri.getPath().
     */
    public String getPath(Uri uri) {
        if (uri == null)
            return null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The result of moveToFirst is not checked; on an empty cursor, getString throws
                // and the catch leads to the fallback.
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch (Exception e) {
            }
        }
        return uri.getPath();
    }

    /**
     * Shows the batch screen as a dialog fragment for the given list of images.
     */
    public void setImageList(Uri[] uriList) {
        DialogFragment dialogFragment = BatchFragment.newInstance(uriList);
        dialogFragment.show(getSupportFragmentManager().beginTransaction(), "dialog");
    }

    public void setImage(Uri uri) {
        mCurrentUri = uri;

        // A null Uri clears the state: it hides the progress bar, refreshes the fragment and loads
        // nothing.
        if (mCurrentUri == null) {
            findViewById(R.id.progressBar).setVisibility(View.GONE);
            ViewFragment viewFragment = (ViewFragment) getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
            viewFragment.updateUI();
            return;
        }
        ImageView imageView = findViewById(R.id.imageView);
        // Uses the screen size until the image view has been laid out and reports a non-zero
        // width.
        int dstWidth = getResources().getDisplayMetrics().widthPixels;
        int dstHeight = getResources().getDisplayMetrics().heightPixels;
        if (imageView.getWidth() != 0) {
            dstWidth = imageView.getWidth();
            dstHeight = imageView.getHeight();
        }
        ImageTools.Info info = ImageTools.getInfo(this, uri);
        // Fits the image's aspect ratio inside the area. 4000x3000 in 1080x1920 gives height 810,
        // so the result is 1080x810. 1000x3000 gives height 3240, which is over 1920, so the width
        // becomes 640 and the result is 640x1920.
        if (info != null && info.width != 0) {
            // fit the image aspect ratio inside the available area
            int height = info.height * dstWidth / info.width;
            if (height > dstHeight) {
                dstWidth = info.width * dstHeight / info.height;
            } else {
                dstHeight = height;
            }
        } else
            dstHeight = dstWidth;

        Log.d("Typit", "## size  " + dstWidth + " " + dstHeight + "   " + imageView.getWidth() + " " + imageView.getHeight());

        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        // Returning false from both callbacks leaves Glide to set the drawable into the view as
        // usual. On failure and on success the progress bar is hidden and the fragment is
        // refreshed; only on success is the drawable also passed to updateTouchView.
        GlideApp.with(this)
                .load(uri)
                .override(dstWidth, dstHeight)
                .centerCrop()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        ViewFragment viewFragment = (ViewFragment) getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
                        viewFragment.updateUI();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                        ViewFragment viewFragment = (ViewFragment) getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
                        viewFragment.updateUI();
                        viewFragment.updateTouchView(resource);
                        return false;
                    }
                })
                .into(imageView);
    }

    // Loads the native image library when the class is initialized.
    static {
        // If the library cannot be found, this throws UnsatisfiedLinkError while the class is
        // initializing.
        System.loadLibrary("pellevan");
    }

    public static native Bitmap invokeLoadBitmap(String filename, int maxSize);

    public void requestAccessPermission() {
        // Forwards the request to the ViewFragment that onCreate registered under this tag.
        ViewFragment viewFragment = (ViewFragment) getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
        viewFragment.requestAccessPermission();
    }
}
