/*
 * Exercises MainBaseActivity start-up through Robolectric, using the launch, find, click, open and
 * jpeg helpers and the activity field inherited from AppDriver. Each test builds an intent,
 * launches, and then checks which views are shown, which file the activity reports as loaded, or
 * which dialog appeared. The first test also depends on default shared preferences carrying over
 * across its three launches.
 */
package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppDriver {

    @Test
    public void launcherShowsEmptyPanelAndNoticeFromSecondLaunchUntilTried() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(View.VISIBLE, find(R.id.panelEmpty).getVisibility());
        assertEquals(View.GONE, find(R.id.panel).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.layoutImport).getVisibility());
        assertEquals(View.GONE, find(R.id.btnShare).getVisibility());
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
        assertTrue(panel instanceof PanelMainFragment);
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.btnImport).getVisibility());
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.btnBatch).getVisibility());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.btnText).getVisibility());
        // The notice is not shown on the very first launch; it first appears on the second one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launch(new Intent(Intent.ACTION_MAIN));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(notice);
        assertEquals("New Application", shadowTitle(notice));
        click(notice.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting the notice stores app_shown, and that flag is what keeps the notice away on
        // the third launch.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("app_shown", false));

        // The recorded dialogs must be cleared here, otherwise getLatestAlertDialog would still
        // return the notice from the second launch and the final null check could not pass.
        ShadowAlertDialog.reset();
        launch(new Intent(Intent.ACTION_MAIN));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void viewIntentShowsPhotoFittedWithShareButton() throws Exception {
        // The photo is 400 by 300, so the view it is fitted into is expected to keep a 4:3 ratio.
        File photo = jpeg("DCIM", "photo.jpg", 400, 300, false);
        open(photo);
        ImageView imageView = find(R.id.imageView);
        assertNotNull(imageView.getDrawable());
        assertTrue(activity.hasLoadedImage());
        assertEquals(photo.getPath(), activity.getFilename());
        View touch = find(R.id.touchView);
        View area = find(R.id.layoutView);
        // The touch view is fitted inside layoutView, so its width is the smaller of the area
        // width and the width that fills the area height; for example, a 480 by 320 area gives
        // min(480, 426) = 426.
        assertEquals(Math.min(area.getWidth(), area.getHeight() * 4 / 3), touch.getLayoutParams().width);
        // The height follows 3/4 of the width, and the delta of 1 allows for integer rounding; for
        // example, 426 * 3 / 4 = 319 against a height of 319 or 320.
        assertEquals(touch.getLayoutParams().width * 3 / 4, touch.getLayoutParams().height, 1);
        assertEquals(View.VISIBLE, find(R.id.btnShare).getVisibility());
        assertEquals(View.GONE, find(R.id.layoutImport).getVisibility());
    }

    @Test
    public void sendIntentStreamAndUriExtraOpenThePhotoToo() throws Exception {
        File photo = jpeg("Download", "sent.jpg", 300, 300, false);
        // A SEND intent with a stream extra and a MAIN intent with a plain uri string extra must
        // both leave getFilename returning the file path, not the URI text.
        launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, android.net.Uri.fromFile(photo)));
        assertEquals(photo.getPath(), activity.getFilename());
        launch(new Intent(Intent.ACTION_MAIN).putExtra("uri", android.net.Uri.fromFile(photo).toString()));
        assertEquals(photo.getPath(), activity.getFilename());
        assertEquals(View.VISIBLE, find(R.id.btnShare).getVisibility());
    }

    /**
     * AlertDialog has no public title getter, so the title is read through its Robolectric shadow.
     */
    private static String shadowTitle(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog).getTitle().toString();
    }
}
