/*
 * Robolectric tests for exporting and settings: saving the edited photo, sharing it through
 * chooser intents, the settings screen and its stored values, and the helpers that name output
 * files and keep text history. Each export opens the share overlay, presses one target and waits
 * for the overlay to close, then reads the result from the output folder that SettingsHelper
 * reports. SettingsHelper holds the settings that the tests change and later exports read, while
 * the static Config.isPro flag decides which settings can be edited. Private members of the share
 * fragment and export task are reached through reflection by name and parameter count.
 */
package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.sephiroth.android.library.exif2.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends AppDriver {

    /** The media store, as far as the scan after an export reaches it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can read what the provider instance created by Robolectric collected.
         */
        static final List<String> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned.add(arg);
            return null;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private File photo;

    /**
     * The photo carries EXIF data, and the 100 x 100 logo is chosen with a picker result; two
     * items must be present before any export. Clearing started activities drops the picker
     * intents so later checks see only what the export starts.
     */
    private void openWithTextAndLogo() throws Exception {
        photo = jpeg("DCIM", "trip.jpg", 800, 600, true);
        open(photo);
        Fragment panel = activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
        click(panel, R.id.btnText);
        click(panel, R.id.btnImage);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg("Pictures", "logo.png.jpg", 100, 100, false))));
        assertEquals(2, viewFragment().getItems().size());
        shadowOf(activity).clearNextStartedActivities();
    }

    private ShareFragment share() {
        click(find(R.id.btnShare));
        return fragment(ShareFragment.class);
    }

    /**
     * Exporting runs in the background, so the loop settles up to 20 times until the overlay
     * closes; the result is the output folder, not the file.
     */
    private File export(int button) {
        ShareFragment share = share();
        click(share, button);
        for (int i = 0; i < 20 && share.isAdded(); i++)
            settle();
        assertFalse(share.isAdded());
        return new File(SettingsHelper.getOutputFolder(activity));
    }

    /**
     * Registers a fake app that handles sending image/jpeg, so the share code finds that package
     * and activity.
     */
    private static void installSharer(String packageName, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = activityName;
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
    }

    @Test
    public void saveWritesFullSizeJpegWithExifAndNumbersAClash() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        SettingsHelper.setUseEXIF(org.robolectric.RuntimeEnvironment.getApplication(), true);
        openWithTextAndLogo();
        File folder = export(R.id.btnSave);
        File out = new File(folder, "trip_wm.jpg");
        assertTrue(out.exists());
        assertSize(800, 600, out);
        ExifInterface exif = new ExifInterface();
        exif.readExif(out.getPath(), ExifInterface.Options.OPTION_ALL);
        assertTrue(exif.getTag(ExifInterface.TAG_MAKE).getValueAsString().startsWith("Acme"));
        assertEquals(0, (int) exif.getTagIntValue(ExifInterface.TAG_ORIENTATION));
        assertTrue(exif.hasThumbnail());
        // The scan may arrive after the overlay closes, so up to 20 more settles wait for the
        // provider to record it.
        for (int i = 0; i < 20 && MediaStoreProvider.scanned.isEmpty(); i++)
            settle();
        assertTrue(MediaStoreProvider.scanned.toString().contains(out.getPath()));

        // The second save clashes with trip_wm.jpg, so it is numbered trip_1.jpg, and saving
        // starts no other activity.
        export(R.id.btnSave);
        assertTrue(new File(folder, "trip_1.jpg").exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void textBorderScalesToTheOutputLikeTheText() throws Exception {
        openWithTextAndLogo();
        ((com.pellevan.watermarkme.Item.TouchView) find(R.id.touchView)).getFirstTextItem().setBorderSize(2);
        android.graphics.Paint paint = new android.graphics.Paint();
        android.graphics.Bitmap output = android.graphics.Bitmap.createBitmap(800, 600, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing at a scale of 2.5 turns the border size of 2 into a stroke width of 2 * 2.5 = 5.
        viewFragment().getItems().get(0).draw(activity, new android.graphics.Canvas(output), paint, 2.5f);
        assertEquals(5f, paint.getStrokeWidth(), 0);
    }

    @Test
    public void openInEmailFacebookAndTwitterShareTheExportThroughTheFileProvider() throws Exception {
        openWithTextAndLogo();
        export(R.id.btnOpenin);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.pellevan.watermarkmepro.fileprovider/external/Pictures/TypIt/trip_wm.jpg", stream.toString());

        // With no matching app installed, this target only saves the file, here numbered
        // trip_1.jpg, and starts nothing.
        export(R.id.btnTwitter);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new File(SettingsHelper.getOutputFolder(activity), "trip_1.jpg").exists());

        // Once the three packages are installed, each button's send intent is aimed at its own
        // package.
        installSharer("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        installSharer("com.twitter.android", "com.twitter.composer.ComposerActivity");
        installSharer("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal");
        for (Object[] target : new Object[][]{{R.id.btnFacebook, "com.facebook.katana"},
                {R.id.btnTwitter, "com.twitter.android"}, {R.id.btnEmail, "com.google.android.gm"}}) {
            export((Integer) target[0]);
            chooser = shadowOf(activity).getNextStartedActivity();
            send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(target[1], send.getPackage());
            assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void tapOnTheBackdropClosesTheShareOverlay() throws Exception {
        open(jpeg("DCIM", "close.jpg", 400, 300, false));
        ShareFragment share = share();
        click(share, R.id.layout);
        assertFalse(share.isAdded());
    }

    private SettingsFragment settings() {
        click(find(R.id.btnSettings));
        return fragment(SettingsFragment.class);
    }

    @Test
    public void settingsAreShownSavedOnBackAndUsedByTheNextExport() throws Exception {
        openWithTextAndLogo();
        SettingsFragment settings = settings();
        EditText suffix = settings.getView().findViewById(R.id.suffix);
        SeekBar quality = settings.getView().findViewById(R.id.jpeg_value);
        TextView qualityText = settings.getView().findViewById(R.id.jpeg_text);
        CheckBox resize = settings.getView().findViewById(R.id.resize);
        EditText resizeValue = settings.getView().findViewById(R.id.resize_value);
        assertEquals("_wm", suffix.getText().toString());
        assertEquals(95, quality.getProgress());
        assertEquals("95", qualityText.getText().toString());
        assertFalse(((Switch) settings.getView().findViewById(R.id.exif)).isChecked());
        assertTrue(resize.isChecked());
        assertEquals("1024", resizeValue.getText().toString());
        assertFalse(resizeValue.isEnabled());

        // Without pro, unchecking resize shows the pro message and the box stays checked.
        click(resize);
        assertEquals(activity.getString(R.string.pro_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(resize.isChecked());

        suffix.setText("_marked");
        quality.setProgress(80);
        assertEquals("80", qualityText.getText().toString());
        ((Switch) settings.getView().findViewById(R.id.exif)).setChecked(true);
        click(settings.getView().findViewById(R.id.btnBack));
        assertFalse(settings.isAdded());
        assertEquals("_marked", SettingsHelper.getOutputSuffix(activity));
        assertEquals(80, SettingsHelper.getOutputQuality(activity));
        assertTrue(SettingsHelper.useEXIF(activity));
        assertTrue(SettingsHelper.useOutputResize(activity));
        assertEquals(1024, SettingsHelper.getOutputResize(activity));

        File out = new File(export(R.id.btnSave), "trip_marked.jpg");
        assertTrue(out.exists());
        ExifInterface exif = new ExifInterface();
        exif.readExif(out.getPath(), ExifInterface.Options.OPTION_ALL);
        assertNotNull(exif.getTag(ExifInterface.TAG_MAKE));
    }

    @Test
    public void saveFitsThePhotoWithinTheResizeSettingWhichOnlyProChanges() throws Exception {
        open(jpeg("DCIM", "wide.jpg", 1600, 1200, false));
        click(settings().getView().findViewById(R.id.btnBack));
        assertSize(1024, 768, new File(export(R.id.btnSave), "wide_wm.jpg"));

        // Pro unlocks the resize field; 800 gives 800 x 600, and turning resize off keeps the full
        // 1600 x 1200. Each later file is numbered because the earlier one exists.
        Config.isPro = true;
        SettingsFragment settings = settings();
        ((EditText) settings.getView().findViewById(R.id.resize_value)).setText("800");
        click(settings.getView().findViewById(R.id.btnBack));
        assertSize(800, 600, new File(export(R.id.btnSave), "wide_1.jpg"));

        settings = settings();
        click(settings.getView().findViewById(R.id.resize));
        click(settings.getView().findViewById(R.id.btnBack));
        assertSize(1600, 1200, new File(export(R.id.btnSave), "wide_2.jpg"));
    }

    @Test
    public void backKeySavesSettingsAndProResizeStoresOnlyNumbers() {
        Config.isPro = true;
        launch(new Intent(Intent.ACTION_MAIN));
        SettingsFragment settings = settings();
        EditText resizeValue = settings.getView().findViewById(R.id.resize_value);
        assertTrue(resizeValue.isEnabled());
        resizeValue.setText("800");
        activity.onBackPressed();
        settle();
        assertFalse(settings.isAdded());
        assertEquals(800, SettingsHelper.getOutputResize(activity));
        assertFalse(SettingsHelper.useOutputResize(activity));

        settings = settings();
        ((EditText) settings.getView().findViewById(R.id.resize_value)).setText("big");
        activity.onBackPressed();
        assertEquals(1024, SettingsHelper.getOutputResize(activity));
    }

    @Test
    public void rateOpensTheMarketAndContactAMailChooser() {
        launch(new Intent(Intent.ACTION_MAIN));
        SettingsFragment settings = settings();
        click(settings.getView().findViewById(R.id.btnRate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.pellevan.watermarkmepro", rate.getDataString());
        click(settings.getView().findViewById(R.id.btnContact));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Calls the first declared method with this name and argument count, whatever its access;
     * overloads with the same count are not told apart.
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        for (java.lang.reflect.Method m : target.getClass().getDeclaredMethods())
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        throw new AssertionError("no method " + method);
    }

    @Test
    public void shareTargetsPreferGmailAndMatchTwitterByActivityName() throws Exception {
        installSharer("com.google.android.gm", "com.google.android.gm.ComposeActivityGmailExternal");
        installSharer("com.example.mail", "com.example.mail.Compose");
        installSharer("org.example.social", "org.example.social.TwitterShare");
        launch(new Intent(Intent.ACTION_MAIN));
        java.util.Map<?, ?> targets = (java.util.Map<?, ?>) call(share(), "availableShare");
        assertEquals("gmail", call(targets.get(5), "name"));
        assertEquals("twi", call(targets.get(3), "name"));
        assertEquals("save", call(targets.get(0), "name"));
        assertEquals("send", call(targets.get(6), "name"));
        assertNull(targets.get(2));
    }

    @Test
    public void outputNameTakesSuffixThenNumbersClashesAndDefaultsToJpg() throws Exception {
        String folder = SettingsHelper.getOutputFolder(org.robolectric.RuntimeEnvironment.getApplication());
        assertTrue(folder.endsWith(File.separator + "TypIt" + File.separator));
        ProcessTask task = new ProcessTask(org.robolectric.RuntimeEnvironment.getApplication());
        assertEquals(folder + "scan_wm.png", call(task, "getFilename", "/sd/DCIM/scan.png", folder));
        assertEquals(folder + "scan_wm.jpg", call(task, "getFilename", "/sd/DCIM/scan", folder));
        new File(folder, "scan_wm.jpg").createNewFile();
        new File(folder, "scan_1.jpg").createNewFile();
        assertEquals(folder + "scan_2.jpg", call(task, "getFilename", "/sd/DCIM/scan.jpg", folder));
    }

    @Test
    public void filenameHelperSplitsFolderNameAndExtension() {
        FilenameHelper full = new FilenameHelper("/sd/DCIM/my.trip.jpg");
        assertEquals("/sd/DCIM", full.path());
        assertEquals("my.trip", full.filename());
        assertEquals("jpg", full.extension());
        FilenameHelper bare = new FilenameHelper("notes");
        assertEquals("", bare.path());
        assertEquals("notes", bare.filename());
        assertEquals("", bare.extension());
    }

    @Test
    public void historyKeepsTenAndIgnoresEntriesPastAShorterList() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < 12; i++)
            texts.add("text " + i);
        SettingsHelper.saveHistory(texts, context);
        assertEquals(texts.subList(0, 10), SettingsHelper.loadHistory(context));
        SettingsHelper.saveHistory(new ArrayList<>(java.util.Arrays.asList("a", "b")), context);
        assertEquals(java.util.Arrays.asList("a", "b"), SettingsHelper.loadHistory(context));
    }
}
