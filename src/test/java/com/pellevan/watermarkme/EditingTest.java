package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.pellevan.watermarkme.Item.TouchBitmapView;
import com.pellevan.watermarkme.Item.TouchItemTextView;
import com.pellevan.watermarkme.Item.TouchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EditingTest extends AppDriver {

    private TouchView touchView() {
        return find(R.id.touchView);
    }

    private Fragment emptyPanel() {
        return activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
    }

    private Object params(TouchItemTextView item) {
        return field(item, "mParams");
    }

    private TouchItemTextView addText(File photo) {
        open(photo);
        click(emptyPanel(), R.id.btnText);
        return (TouchItemTextView) touchView().getCurrentItem();
    }

    private void assertPhotoShownWithTextAndLogoButtons(File photo) {
        assertEquals(photo.getPath(), activity.getFilename());
        assertNotNull(((android.widget.ImageView) find(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, find(R.id.layoutImport).getVisibility());
        assertEquals(View.VISIBLE, emptyPanel().getView().findViewById(R.id.btnText).getVisibility());
        assertEquals(View.VISIBLE, emptyPanel().getView().findViewById(R.id.btnImage).getVisibility());
    }

    @Test
    public void importFromEitherButtonShowsThePhoto() throws Exception {
        File photo = jpeg("DCIM", "import.jpg", 400, 300, false);
        launch(new Intent(Intent.ACTION_MAIN));
        click(find(R.id.btnImport));
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertPhotoShownWithTextAndLogoButtons(photo);

        launch(new Intent(Intent.ACTION_MAIN));
        click(emptyPanel(), R.id.btnImport);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertPhotoShownWithTextAndLogoButtons(photo);
    }

    @Test
    public void textButtonAddsSelectedRobotoTextAndShowsTextPager() throws Exception {
        TouchItemTextView item = addText(jpeg("DCIM", "text.jpg", 400, 300, false));
        assertEquals("Double tap \n to enter your text", item.getText());
        assertTrue(item.isEditing());
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "Roboto-Regular.ttf"), field(params(item), "mTypeFace"));
        ViewPager pager = find(R.id.pagerText);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, find(R.id.panel).getVisibility());
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * Robolectric's default (legacy) graphics measure every text as 0 x 0, so a text item gets no
     * box to touch; this gives it the 120 x 40 box that real font metrics would.
     */
    static void boxed(TouchItemTextView item) {
        android.graphics.PointF c = item.getCenterF();
        setField(item, "mItemRect", new android.graphics.RectF(c.x - 60, c.y - 20, c.x + 60, c.y + 20));
    }

    private void doubleTap(View view, float x, float y) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    private void pickFromPopup(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list) != null
                ? popup.getContentView().findViewById(android.R.id.list) : findList(popup.getContentView());
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (l != null)
                    return l;
            }
        return null;
    }

    @Test
    public void doubleTapEditsTextWithPlaceholdersAndHistory() throws Exception {
        File photo = jpeg("DCIM", "holiday.jpg", 400, 300, true);
        TouchItemTextView item = addText(photo);
        boxed(item);
        doubleTap(touchView(), item.getCenter().x - 40, item.getCenter().y - 10);
        EditFragment edit = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof EditFragment)
                edit = (EditFragment) f;
        assertNotNull(edit);
        EditText text = edit.getView().findViewById(R.id.editText);
        text.setText("On ");
        text.setSelection(3);
        click(edit.getView().findViewById(R.id.btnPlaceHolder));
        pickFromPopup(0);
        assertEquals("On %date1%", text.getText().toString());
        text.append(" %filename% %camera% %fnumber% %foo% 5%");
        click(edit.getView().findViewById(R.id.done));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the EXIF library hands ASCII tags on with their closing NUL
        assertEquals("On 04.03.2020 holiday Acme " + String.format("%.2f", 2.8) + "  5%", item.getText().replace("\0", ""));
        assertEquals("On %date1% %filename% %camera% %fnumber% %foo% 5%", SettingsHelper.loadHistory(activity).get(0));
        assertFalse(edit.isAdded());

        boxed(item);
        doubleTap(touchView(), item.getCenter().x - 40, item.getCenter().y - 10);
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof EditFragment)
                edit = (EditFragment) f;
        text = edit.getView().findViewById(R.id.editText);
        text.setText("");
        click(edit.getView().findViewById(R.id.btnHistory));
        pickFromPopup(0);
        assertEquals("On %date1% %filename% %camera% %fnumber% %foo% 5%", text.getText().toString());
    }
}
