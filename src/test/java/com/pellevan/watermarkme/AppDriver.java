package com.pellevan.watermarkme;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.Rational;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Shared steps for the tests: real JPEG files, starting the app, letting the looper settle,
 * clicks and touches.
 */
public abstract class AppDriver {
    protected MainBaseActivity activity;
    protected ActivityController<MainBaseActivity> controller;

    /** Lays out storage as on a device, with the public Pictures folder inside external storage. */
    @org.junit.Before
    public void deviceStorage() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    @After
    public void resetPro() {
        Config.isPro = false;
    }

    /** A w x h JPEG in external storage, with camera, date, f-number, exposure and GPS tags when exif is set. */
    public static File jpeg(String folder, String name, int w, int h, boolean exif) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3366cc));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ImageIO.write(image, "jpg", file);
        if (exif) {
            ExifInterface ei = new ExifInterface();
            ei.setTag(ei.buildTag(ExifInterface.TAG_MAKE, "Acme"));
            ei.setTag(ei.buildTag(ExifInterface.TAG_DATE_TIME, "2020:03:04 05:06:07"));
            ei.setTag(ei.buildTag(ExifInterface.TAG_F_NUMBER, new Rational(28, 10)));
            ei.setTag(ei.buildTag(ExifInterface.TAG_EXPOSURE_TIME, new Rational(1, 4)));
            ei.addGpsTags(48.8584, 2.2945);
            File tagged = new File(dir, "tmp_" + name);
            ei.writeExif(file.getPath(), tagged.getPath());
            tagged.renameTo(file);
        }
        return file;
    }

    /** Checks the image file's width and height from its bounds. */
    public static void assertSize(int width, int height, File image) {
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(image.getPath(), o);
        org.junit.Assert.assertEquals(width + "x" + height, o.outWidth + "x" + o.outHeight);
    }

    protected MainBaseActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainBaseActivity.class, intent).setup();
        activity = controller.get();
        settle();
        return activity;
    }

    protected MainBaseActivity open(File photo) {
        return launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg"));
    }

    /** Runs the main looper for a while so that Glide, AsyncTasks and transactions finish. */
    public static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected ViewFragment viewFragment() {
        return (ViewFragment) activity.getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
    }

    /** The fragment of this type that the activity holds now. */
    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f))
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    protected void click(View view) {
        view.performClick();
        settle();
    }

    /** Clicks the view with this id inside the fragment's own layout. */
    protected void click(Fragment fragment, int id) {
        click(fragment.getView().findViewById(id));
    }

    /** The first view of this type in the tree below view. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findView(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Reads a private field, searching the superclasses too. */
    public static Object field(Object object, String name) {
        try {
            return declared(object, name).get(object);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object object, String name, Object value) {
        try {
            declared(object, name).set(object, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static java.lang.reflect.Field declared(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Answers the activity that the last startActivityForResult started, as the picker would. */
    protected void answer(int resultCode, Intent data) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(started, resultCode, data);
        settle();
    }

    /** Sends a touch of one or two pointers to the view: points holds x, y pairs. */
    public static void touch(View view, int action, float... points) {
        int count = points.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[2 * i];
            coords[i].y = points[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
