/*
 * Checks editing rules directly, without launching an activity: ViewFragment.getPlaceHolder on
 * JPEGs written by AppDriver.jpeg, Item and TouchView placement on fixed sizes, and
 * LocationConverter formatting. Each expected value is worked out by hand from the inputs, so a
 * change in rounding, margin scale or placeholder syntax shows up as a mismatch.
 */
package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.location.Location;

import com.pellevan.watermarkme.Item.Item;
import com.pellevan.watermarkme.Item.TextItem;
import com.pellevan.watermarkme.Item.TouchBitmapView;
import com.pellevan.watermarkme.Item.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The rules the editing jobs rest on: placeholder expansion, anchors and margins, GPS text. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void placeholdersExpandFromExifAndPath() throws Exception {
        // With the last flag true, the assertion below expects this photo to carry EXIF data:
        // taken 2020-03-04 05:06:07, exposure 0.25 and a northern latitude.
        File photo = AppDriver.jpeg("DCIM", "holiday.jpg", 400, 300, true);
        String text = "%date2%|%date4%|%time%|%time-short%|%day%.%month%|%filename-ext%|%dirname%|%pathname%|%exposure%|%latitude%";
        // %date2% is day-first and %date4% is ISO order. %dirname% gives only the last folder
        // name, while %pathname% gives the full parent path. %exposure% is formatted in the
        // default locale, so the expectation is built with String.format rather than a fixed
        // decimal point.
        assertEquals("03/04/2020|2020-03-04|05:06:07|05:06|04.03|holiday.jpg|DCIM|" + photo.getParent() + "|"
                        + String.format("%.2f", 0.25) + "|48\u00B051'30.\" N",
                ViewFragment.getPlaceHolder(photo.getPath(), text));
    }

    @Test
    public void placeholderScanDropsUnknownAndMissingKeepsLonePercent() throws Exception {
        File plain = AppDriver.jpeg("DCIM", "plain.jpg", 40, 30, false);
        // An unknown key between two percent signs is removed together with its percent signs,
        // while a trailing percent sign with no partner is kept.
        assertEquals("bar 5%", ViewFragment.getPlaceHolder(plain.getPath(), "%foo%bar 5%"));
        // A photo without EXIF gives empty text for each EXIF-backed key rather than leaving the
        // placeholder in place.
        assertEquals("[]", ViewFragment.getPlaceHolder(plain.getPath(), "[%camera%%latitude%%fnumber%%date1%]"));
        // When the file cannot be read, the text comes back unchanged, placeholders included.
        assertEquals("%date1% x", ViewFragment.getPlaceHolder("/no/such/file.jpg", "%date1% x"));
    }

    @Test
    public void itemSnapsToAnchorsWithMarginInTenthsOfAPercentOfHeight() {
        Item item = new TextItem(new RectF(10, 10, 110, 60), 0, null);
        // Margin 20 is in tenths of a percent of the height: 20 / 1000 * 800 = 16. So anchor 8,
        // bottom right here, gives left 1000 - 16 - 100 = 884 and top 800 - 16 - 50 = 734.
        item.setPosition(8, 20);
        item.updatePosition(1000, 800);
        assertRect(884, 734, item);
        // Anchor 4 centres the item and ignores the margin: (1000 - 100) / 2 = 450 and (800 - 50)
        // / 2 = 375.
        item.setPosition(4, 20);
        item.updatePosition(1000, 800);
        assertRect(450, 375, item);
        // Anchor 1 with margin 0 is top centre here, giving left 450 and top 0.
        item.setPosition(1, 0);
        item.updatePosition(1000, 800);
        assertRect(450, 0, item);
        // Anchor -1 leaves the rectangle where the previous call put it, whatever the margin.
        item.setPosition(-1, 50);
        item.updatePosition(1000, 800);
        assertRect(450, 0, item);
    }

    private static void assertRect(float left, float top, Item item) {
        // mRect is private, so it is read by reflection. Width and height are checked as well, so
        // that placement is shown never to resize the item.
        RectF r = (RectF) AppDriver.field(item, "mRect");
        assertEquals(left, r.left, 0);
        assertEquals(top, r.top, 0);
        assertEquals(100, r.width(), 0);
        assertEquals(50, r.height(), 0);
    }

    @Test
    public void touchViewPlacesAnItemThatIsNotSelected() {
        TouchView view = new TouchView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        TouchBitmapView first = view.addBitmapItem(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // A second item is added so that first is not the most recently added one.
        view.addBitmapItem(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        // Margin 50 on a view 300 high is 50 / 1000 * 300 = 15. The expected centre is 100 left of
        // the right margin and 50 below the top margin.
        view.updatePosition(first, TouchView.POSITION_TOP_RIGHT, 50);
        assertEquals(400 - 15 - 100, first.getCenterF().x, 0.5);
        assertEquals(15 + 50, first.getCenterF().y, 0.5);
        // Bottom centre with no margin: x is half of 400, and y is 50 above the bottom edge.
        view.updatePosition(first, TouchView.POSITION_BOTTOM_CENTER, 0);
        assertEquals(200, first.getCenterF().x, 0.5);
        assertEquals(300 - 50, first.getCenterF().y, 0.5);
        // Switching to free only records the position and leaves the item where the last anchor
        // placed it.
        view.updatePosition(first, TouchView.POSITION_FREE, 0);
        assertEquals(TouchView.POSITION_FREE, first.getPosition());
        assertEquals(300 - 50, first.getCenterF().y, 0.5);
    }

    @Test
    public void gpsIsWrittenAsDegreesMinutesSeconds() {
        Location l = new Location("");
        // For 48.8584, 0.8584 * 60 = 51.504 gives 51 minutes, and 0.504 * 60 = 30.24 seconds. The
        // second argument is the number of decimals kept for the seconds.
        l.setLatitude(48.8584);
        // For -2.2945, 0.2945 * 60 = 17.67 gives 17 minutes, and 0.67 * 60 = 40.2 seconds. The
        // sign only picks W instead of E; the digits are printed unsigned.
        l.setLongitude(-2.2945);
        assertEquals("48\u00B051'30.24\" N", LocationConverter.getLatitudeAsDMS(l, 2));
        assertEquals("2\u00B017'40.2\" W", LocationConverter.getLongitudeAsDMS(l, 1));
        l.setLatitude(-48.8584);
        l.setLongitude(2.2945);
        assertEquals("48\u00B051'30.24\" S", LocationConverter.getLatitudeAsDMS(l, 2));
        assertEquals("2\u00B017'40.2\" E", LocationConverter.getLongitudeAsDMS(l, 1));
    }
}
