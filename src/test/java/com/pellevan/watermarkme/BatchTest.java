/*
 * Robolectric tests for the batch flow and the image picker: the pro gate, picking across albums,
 * the selection limit, video flags, sorting, tap toggling, and the back and cancel paths. Each
 * test creates real JPEG files in external storage, drives the picker with item clicks and button
 * clicks, and lets the looper settle after each step. The batch test passes the picker's result
 * back to the main activity through answer.
 */
package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pellevan.imagepicker.GalleryGridView;
import com.pellevan.imagepicker.Image;
import com.pellevan.imagepicker.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BatchTest extends AppDriver {
    /**
     * Filled by photos() at the start of each test that needs files.
     */
    private File a, b, c;

    /**
     * Camera holds a (400x300, with exif) and b (300x400); Trips holds c (200x100).
     */
    private void photos() throws Exception {
        a = jpeg("DCIM/Camera", "a.jpg", 400, 300, true);
        b = jpeg("DCIM/Camera", "b.jpg", 300, 400, false);
        c = jpeg("Pictures/Trips", "c.jpg", 200, 100, false);
        // b is newer than a, so sorting by date puts b first while sorting by name puts a first.
        a.setLastModified(1000000000000L);
        b.setLastModified(1500000000000L);
    }

    private ImagePickerActivity picker(Intent intent) {
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
        settle();
        return picker;
    }

    /**
     * Advances the clock 500 ms so picker animations end before visibility is checked.
     */
    private static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
    }

    /**
     * List items are first-photo files, so an album is found by the name of the file's parent
     * folder.
     */
    private static void openAlbum(ImagePickerActivity picker, String name) {
        ListView albums = picker.findViewById(R.id.gallery_list);
        for (int i = 0; i < albums.getCount(); i++)
            if (((File) albums.getItemAtPosition(i)).getParentFile().getName().equals(name))
                albums.performItemClick(null, i, i);
        animate();
    }

    private static String uriAt(GalleryGridView grid, int position) {
        return ((Image) grid.getItemAtPosition(position)).mUri.getPath();
    }

    /**
     * Without pro, batch only shows the pro message.
     */
    @Test
    public void batchWithoutProOnlyShowsTheProMessage() {
        launch(new Intent(Intent.ACTION_MAIN));
        click(activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT"), R.id.btnBatch);
        assertEquals(activity.getString(R.string.pro_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        // Drains every started-for-result intent and checks that none targets an explicit
        // component, so the picker was never opened.
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null)
            assertNull(started.intent.getComponent());
    }

    @Test
    public void batchPicksPhotosAndWatermarksEachIntoTheOutputFolder() throws Exception {
        // Reset after each test by AppDriver.
        Config.isPro = true;
        photos();
        open(a);
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
        click(panel, R.id.btnText);
        click(panel, R.id.btnBatch);
        // peek leaves the intent queued for answer to consume later.
        Intent pick = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ImagePickerActivity.class.getName(), pick.getComponent().getClassName());

        ImagePickerActivity picker = picker(pick);
        ListView albums = picker.findViewById(R.id.gallery_list);
        // Only Camera and Trips hold files; DCIM and Pictures themselves are empty.
        assertEquals(2, albums.getCount());
        openAlbum(picker, "Trips");
        GalleryGridView grid = picker.findViewById(R.id.gallery_grid);
        // Trips holds only c.
        grid.performItemClick(null, 0, 0);
        click(picker.findViewById(R.id.back));
        animate();
        openAlbum(picker, "Camera");
        // By name, position 0 in Camera is a.
        grid.performItemClick(null, 0, 0);
        click(picker.findViewById(R.id.action_btn_done));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // Gives the picker's result to the main activity, which starts the batch dialog.
        answer(Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Settles up to 20 times while the dialog tagged "dialog" is still showing.
        for (int i = 0; i < 20 && activity.getSupportFragmentManager().findFragmentByTag("dialog") != null; i++)
            settle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        String folder = SettingsHelper.getOutputFolder(activity);
        // The output file is named with "_wm" after the base name and keeps c's 200x100 size.
        assertSize(200, 100, new File(folder, "c_wm.jpg"));
        assertTrue(new File(folder, "a_wm.jpg").exists());
        // b was never picked, so it has no output file.
        assertFalse(new File(folder, "b_wm.jpg").exists());
    }

    @Test
    public void selectionIsCappedByUriWithoutDuplicatesAndReturnedInPickOrder() throws Exception {
        photos();
        // Caps the selection at two images.
        ImagePickerActivity picker = picker(new Intent().putExtra(ImagePickerActivity.EXTRA_SELECTION_LIMIT, 2));
        openAlbum(picker, "Camera");
        GalleryGridView grid = picker.findViewById(R.id.gallery_grid);
        LinearLayout strip = picker.findViewById(R.id.selected_photos_container);
        assertTrue(picker.addImage(new Image(Uri.parse(b.getPath()), false)));
        // A second Image with the same uri counts as equal, so it is refused.
        assertFalse(picker.addImage(new Image(Uri.parse(b.getPath()), false)));
        assertEquals(1, strip.getChildCount());
        assertEquals(View.VISIBLE, strip.getVisibility());
        // Cell 0 is a, which fills the second slot.
        grid.performItemClick(null, 0, 0);
        assertEquals(2, strip.getChildCount());
        // c is refused while the limit is reached.
        assertFalse(picker.addImage(new Image(Uri.parse(c.getPath()), false)));
        // Removing b frees a slot for c.
        assertTrue(picker.removeImage(new Image(Uri.parse(b.getPath()), false)));
        assertFalse(picker.containsImage(new Image(Uri.parse(b.getPath()), false)));
        assertEquals(1, strip.getChildCount());
        assertTrue(picker.addImage(new Image(Uri.parse(c.getPath()), false)));

        click(picker.findViewById(R.id.action_btn_done));
        Parcelable[] uris = shadowOf(picker).getResultIntent().getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        // The result lists images in pick order, a then c, not in grid order.
        assertEquals(uriAt(grid, 0), ((Uri) uris[0]).getPath());
        assertEquals(c.getPath(), ((Uri) uris[1]).getPath());
    }

    @Test
    public void doneTellsTheVideosAmongTheChosenFiles() throws Exception {
        photos();
        // An empty mp4 file in Camera; it is listed only because the picker is asked to include
        // videos.
        new File(a.getParentFile(), "clip.mp4").createNewFile();
        ImagePickerActivity picker = picker(new Intent().putExtra(ImagePickerActivity.EXTRA_VIDEO_FILES, true));
        openAlbum(picker, "Camera");
        click(picker.findViewById(R.id.select_all));
        click(picker.findViewById(R.id.action_btn_done));
        Intent result = shadowOf(picker).getResultIntent();
        Parcelable[] uris = result.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        boolean[] videos = result.getBooleanArrayExtra(ImagePickerActivity.EXTRA_IMAGE_TYPES);
        // Select all picks a, b and clip.mp4.
        assertEquals(3, uris.length);
        for (int i = 0; i < uris.length; i++)
            assertEquals(((Uri) uris[i]).getPath().endsWith(".mp4"), videos[i]);
    }

    @Test
    public void gridSelectsAllSortsAndUnselectsOnSecondTap() throws Exception {
        photos();
        ImagePickerActivity picker = picker(new Intent());
        openAlbum(picker, "Camera");
        GalleryGridView grid = picker.findViewById(R.id.gallery_grid);
        // The default order is by name, so a comes first.
        assertEquals(a.getPath(), uriAt(grid, 0));
        click(picker.findViewById(R.id.menu));
        // Choosing a sort also closes the menu.
        click(picker.findViewById(R.id.sort_date));
        assertEquals(View.GONE, picker.findViewById(R.id.layout_menu).getVisibility());
        assertEquals(b.getPath(), uriAt(grid, 0));
        click(picker.findViewById(R.id.sort_name));
        assertEquals(a.getPath(), uriAt(grid, 0));

        // Two taps on the same cell select it and then unselect it.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 1, 1);
        assertFalse(picker.containsImage((Image) grid.getItemAtPosition(1)));
        // Select all adds both photos in the album.
        click(picker.findViewById(R.id.select_all));
        LinearLayout strip = picker.findViewById(R.id.selected_photos_container);
        assertEquals(2, strip.getChildCount());
        assertEquals(View.GONE, picker.findViewById(R.id.selected_photos_empty).getVisibility());
    }

    @Test
    public void backClosesMenuThenGridThenFinishesAndCancelReturnsNothing() throws Exception {
        photos();
        ImagePickerActivity picker = picker(new Intent());
        openAlbum(picker, "Trips");
        click(picker.findViewById(R.id.menu));
        // The first back only closes the menu.
        picker.onBackPressed();
        assertEquals(View.GONE, picker.findViewById(R.id.layout_menu).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.gallery_grid).getVisibility());
        // The second back closes the grid and empties it.
        picker.onBackPressed();
        animate();
        assertEquals(View.GONE, picker.findViewById(R.id.gallery_grid).getVisibility());
        assertEquals(0, ((GalleryGridView) picker.findViewById(R.id.gallery_grid)).getCount());
        assertFalse(picker.isFinishing());
        // The third back finishes the picker.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());

        picker = picker(new Intent());
        // Done with nothing selected returns RESULT_CANCELED.
        click(picker.findViewById(R.id.action_btn_done));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        picker = picker(new Intent());
        openAlbum(picker, "Trips");
        ((GalleryGridView) picker.findViewById(R.id.gallery_grid)).performItemClick(null, 0, 0);
        // Cancel returns RESULT_CANCELED with no result intent, even with a photo selected.
        click(picker.findViewById(R.id.action_btn_cancel));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
    }
}
