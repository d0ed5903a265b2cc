/*
 * Robolectric tests that drive the editor screen through the AppDriver helpers (launch, open,
 * click, touch, answer, settle, field) and check what each gesture or panel does to the touch
 * items. Photos come from jpeg(), which writes a test image into a storage folder. The open or
 * import step has to run before any item is added, because the empty panel's buttons only act on a
 * loaded photo. Item state is often read through reflection on private fields, so those field
 * names must match the item classes. Gestures are built from raw MotionEvents, and settle() or
 * idleFor lets posted work and fragment transactions finish before asserting.
 */
package com.pellevan.watermarkme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

    /**
     * The panel shown while nothing is selected, looked up by its fragment tag; its Text, Image
     * and Import buttons start most tests.
     */
    private Fragment emptyPanel() {
        return activity.getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
    }

    /**
     * Reads the item's private text parameters, which hold typeface, colours, border, background
     * and text size.
     */
    private Object params(TouchItemTextView item) {
        return field(item, "mParams");
    }

    /**
     * Opens the photo first so the Text button has a picture to add to, then returns the newly
     * selected item.
     */
    private TouchItemTextView addText(File photo) {
        open(photo);
        click(emptyPanel(), R.id.btnText);
        return (TouchItemTextView) touchView().getCurrentItem();
    }

    /**
     * Checks both halves of a successful import: the activity records the path and the image view
     * has a drawable, and the import prompt gives way to the Text and Image buttons.
     */
    private void assertPhotoShownWithTextAndLogoButtons(File photo) {
        assertEquals(photo.getPath(), activity.getFilename());
        assertNotNull(((android.widget.ImageView) find(R.id.imageView)).getDrawable());
        assertEquals(View.GONE, find(R.id.layoutImport).getVisibility());
        assertEquals(View.VISIBLE, emptyPanel().getView().findViewById(R.id.btnText).getVisibility());
        assertEquals(View.VISIBLE, emptyPanel().getView().findViewById(R.id.btnImage).getVisibility());
    }

    /**
     * Covers both import buttons, the one on the start layout and the one on the empty panel, each
     * answered by a picker result that points at the same file.
     */
    @Test
    public void importFromEitherButtonShowsThePhoto() throws Exception {
        File photo = jpeg("DCIM", "import.jpg", 400, 300, false);
        // Relaunching resets the screen, so the second import starts from the start layout as the
        // first one did.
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
        // The box is centred on the item so that later touches aimed around the centre land inside
        // it.
        android.graphics.PointF c = item.getCenterF();
        setField(item, "mItemRect", new android.graphics.RectF(c.x - 60, c.y - 20, c.x + 60, c.y + 20));
    }

    /**
     * Two down and up pairs 100 ms apart make a double tap; settle() afterwards lets the edit
     * fragment that it opens attach.
     */
    private void doubleTap(View view, float x, float y) {
        for (int i = 0; i < 2; i++) {
            touch(view, MotionEvent.ACTION_DOWN, x, y);
            touch(view, MotionEvent.ACTION_UP, x, y);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        settle();
    }

    /**
     * Clicks row `position` of the most recently shown popup's list, which is how the placeholder
     * and history menus are answered.
     */
    private void pickFromPopup(int position) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findView(popup.getContentView(), ListView.class);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    @Test
    public void doubleTapEditsTextWithPlaceholdersAndHistory() throws Exception {
        File photo = jpeg("DCIM", "holiday.jpg", 400, 300, true);
        TouchItemTextView item = addText(photo);
        boxed(item);
        // Aims 40 px left and 10 px up from the centre, inside the 120 x 40 box that boxed()
        // gives.
        doubleTap(touchView(), item.getCenter().x - 40, item.getCenter().y - 10);
        EditFragment edit = fragment(EditFragment.class);
        EditText text = edit.getView().findViewById(R.id.editText);
        text.setText("On ");
        // The cursor is put at the end so the placeholder picked next is inserted after "On ".
        text.setSelection(3);
        click(edit.getView().findViewById(R.id.btnPlaceHolder));
        pickFromPopup(0);
        assertEquals("On %date1%", text.getText().toString());
        // Mixes known placeholders, an unknown %foo% and a lone % so the test can show that the
        // unknown one expands to nothing and the lone % stays as written.
        text.append(" %filename% %camera% %fnumber% %foo% 5%");
        click(edit.getView().findViewById(R.id.done));
        // Applying the text is given 200 ms on the main looper before the item is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // the EXIF library hands ASCII tags on with their closing NUL
        assertEquals("On 04.03.2020 holiday Acme " + String.format("%.2f", 2.8) + "  5%", item.getText().replace("\0", ""));
        // History keeps the template with its placeholders, not the expanded text, and the newest
        // entry is at index 0.
        assertEquals("On %date1% %filename% %camera% %fnumber% %foo% 5%", SettingsHelper.loadHistory(activity).get(0));
        assertFalse(edit.isAdded());

        // Editing resets the item box, so it is boxed again before the second double tap.
        boxed(item);
        doubleTap(touchView(), item.getCenter().x - 40, item.getCenter().y - 10);
        edit = fragment(EditFragment.class);
        text = edit.getView().findViewById(R.id.editText);
        // With the field emptied, picking history entry 0 must bring back the whole saved
        // template.
        text.setText("");
        click(edit.getView().findViewById(R.id.btnHistory));
        pickFromPopup(0);
        assertEquals("On %date1% %filename% %camera% %fnumber% %foo% 5%", text.getText().toString());
    }

    /**
     * The logo is 200 x 100, so it has a 2:1 shape that the tests can check after scaling.
     */
    private TouchBitmapView addLogo() throws Exception {
        open(jpeg("DCIM", "base.jpg", 400, 300, false));
        File logo = jpeg("Pictures", "logo.jpg", 200, 100, false);
        click(emptyPanel(), R.id.btnImage);
        answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(logo)));
        return (TouchBitmapView) touchView().getCurrentItem();
    }

    @Test
    public void logoButtonAddsSelectedImageItemAndShowsImagePager() throws Exception {
        TouchBitmapView logo = addLogo();
        assertNotNull(logo);
        assertEquals(1, touchView().getItems().size());
        assertEquals(2f, logo.getRectWidth() / logo.getRectHeight(), 0.05f);
        ViewPager pager = find(R.id.pagerImage);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, find(R.id.pagerText).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((android.widget.TextView) find(R.id.textInfo)).getText().toString().endsWith("%  "));

        // The shadow bitmap records the sizes drawn into it, so drawing the logo shows the width
        // it was drawn at, 200 times the item scale.
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        logo.draw(new android.graphics.Canvas(screen));
        assertTrue(shadowOf(screen).getDescription().contains("width=" + Math.round(logo.getScale() * 200)));
    }

    /**
     * ORing pointer index 1 into the action makes these the down and up of the second finger, as
     * used by the pinch and turn gestures.
     */
    private static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    @Test
    public void dragPinchTurnAndResizeHandleChangeTheSelectedItem() throws Exception {
        TouchBitmapView logo = addLogo();
        View v = touchView();
        android.graphics.PointF c = logo.getCenterF();
        // The finger starts a third of the width left of centre, inside the logo, so the drag
        // grabs the item itself; moving by 30 and 20 should move the centre by the same amounts.
        float x = c.x - logo.getRectWidth() / 3;
        touch(v, MotionEvent.ACTION_DOWN, x, c.y);
        touch(v, MotionEvent.ACTION_MOVE, x + 15, c.y + 10);
        touch(v, MotionEvent.ACTION_MOVE, x + 30, c.y + 20);
        touch(v, MotionEvent.ACTION_UP, x + 30, c.y + 20);
        assertEquals(c.x + 30, logo.getCenterF().x, 0.5f);
        assertEquals(c.y + 20, logo.getCenterF().y, 0.5f);
        // Dragging by hand takes the item off any anchor position.
        assertEquals(TouchView.POSITION_FREE, logo.getPosition());

        c = logo.getCenterF();
        float width = logo.getRectWidth();
        pinch(v, c);
        // Spreading the fingers from 200 to 300 px is a factor of 1.5, so the width should grow by
        // more than 1.2 times and at most 1.5 times, with no rotation.
        assertTrue(logo.getRectWidth() > width * 1.2f && logo.getRectWidth() <= width * 1.5f);
        assertEquals(0f, logo.getRotation(), 0.5f);

        touch(v, MotionEvent.ACTION_DOWN, c.x - 100, c.y);
        touch(v, POINTER_DOWN, c.x - 100, c.y, c.x + 100, c.y);
        // Both fingers start 100 px either side of the centre on a horizontal line and end on a
        // line turned by 30 degrees: dx = 100 cos 30 ≈ 86.6 and dy = 100 sin 30 = 50, so the item
        // should rotate 30 degrees.
        double a = Math.toRadians(30);
        float dx = (float) (100 * Math.cos(a)), dy = (float) (100 * Math.sin(a));
        touch(v, MotionEvent.ACTION_MOVE, c.x - dx, c.y - dy, c.x + dx, c.y + dy);
        touch(v, POINTER_UP, c.x - dx, c.y - dy, c.x + dx, c.y + dy);
        touch(v, MotionEvent.ACTION_UP, c.x - dx, c.y - dy);
        assertEquals(30f, logo.getRotation(), 0.5f);

        // Clears the selection before the corner drag; the info text is emptied so the test can
        // see the drag write it again.
        touchView().resetCurrentItem();
        width = logo.getRectWidth();
        android.graphics.Point corner = logo.getBottomCorner();
        ((android.widget.TextView) find(R.id.textInfo)).setText("");
        // Dragging the bottom corner 40 px right and 20 px down grows the logo and updates the
        // percentage readout.
        touch(v, MotionEvent.ACTION_DOWN, corner.x, corner.y);
        touch(v, MotionEvent.ACTION_MOVE, corner.x + 40, corner.y + 20);
        touch(v, MotionEvent.ACTION_UP, corner.x + 40, corner.y + 20);
        assertTrue(logo.getRectWidth() > width * 1.2f);
        assertTrue(((android.widget.TextView) find(R.id.textInfo)).getText().toString().endsWith("%  "));
    }

    /** Two fingers 200 px apart around c spread to 300 px. */
    private static void pinch(View v, android.graphics.PointF c) {
        // The second finger goes down 100 px right of c while the first is 100 px left, then both
        // move out in steps of 10 px up to 150 px each side.
        touch(v, MotionEvent.ACTION_DOWN, c.x - 100, c.y);
        touch(v, POINTER_DOWN, c.x - 100, c.y, c.x + 100, c.y);
        for (int d = 110; d <= 150; d += 10)
            touch(v, MotionEvent.ACTION_MOVE, c.x - d, c.y, c.x + d, c.y);
        touch(v, POINTER_UP, c.x - 150, c.y, c.x + 150, c.y);
        touch(v, MotionEvent.ACTION_UP, c.x - 150, c.y);
    }

    /**
     * A single down and up with no move; settle() lets the selection change update the panels.
     */
    private void tap(float x, float y) {
        touch(touchView(), MotionEvent.ACTION_DOWN, x, y);
        touch(touchView(), MotionEvent.ACTION_UP, x, y);
        settle();
    }

    @Test
    public void tapSelectsOrUnselectsAndRemoveDeletesTheSelectedItem() throws Exception {
        TouchBitmapView logo = addLogo();
        android.graphics.RectF box = new android.graphics.RectF(logo.getCenterF().x - logo.getRectWidth() / 2,
                logo.getCenterF().y - logo.getRectHeight() / 2, 0, 0);
        // Adding a text item selects it, so the later tap on the logo really changes the
        // selection.
        click(emptyPanel(), R.id.btnText);
        assertTrue(touchView().getCurrentItem() instanceof TouchItemTextView);
        tap(box.left + 10, box.top + 10);
        assertEquals(logo, touchView().getCurrentItem());
        assertTrue(logo.isEditing());
        assertEquals(View.VISIBLE, find(R.id.btnRemove).getVisibility());
        // A tap at (2, 2) on an empty corner clears the selection, hides Remove and brings back
        // the empty panel.
        tap(2, 2);
        assertNull(touchView().getCurrentItem());
        assertFalse(logo.isEditing());
        assertEquals(View.GONE, find(R.id.btnRemove).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.panelEmpty).getVisibility());

        tap(box.left + 10, box.top + 10);
        // Removing the logo leaves only the text item and detaches the logo from its parent.
        click(find(R.id.btnRemove));
        assertEquals(1, touchView().getItems().size());
        assertFalse(touchView().getItems().contains(logo));
        assertNull(logo.getParent());
    }

    /**
     * Several child fragments of the same class can exist at once, one per pager, so the match is
     * by the fragment whose view sits directly in the given pager.
     */
    private <T extends Fragment> T panel(Class<T> type, int pagerId) {
        View pager = find(pagerId);
        for (Fragment f : viewFragment().getChildFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null && f.getView().getParent() == pager)
                return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void fontGridSetsTheTypefaceOfTheTextItem() throws Exception {
        TouchItemTextView item = addText(jpeg("DCIM", "font.jpg", 400, 300, false));
        android.widget.GridView grid = panel(PanelTextFragment.class, R.id.pagerText).getView().findViewById(R.id.fontView);
        // The grid's item index is used directly as the index into FontView.FONT.
        grid.performItemClick(null, 5, 5);
        assertEquals(Typeface.createFromAsset(activity.getAssets(), FontView.FONT[5]), field(params(item), "mTypeFace"));
    }

    @Test
    public void colourPanelSetsTextBorderAndBackgroundWithTheirOpacities() throws Exception {
        TouchItemTextView item = addText(jpeg("DCIM", "colour.jpg", 400, 300, false));
        Fragment panel = panel(PanelColorFragment.class, R.id.pagerText);
        ColorView colors = panel.getView().findViewById(R.id.colorView);
        android.widget.SeekBar opacity = panel.getView().findViewById(R.id.sbOpacity);
        Object p = params(item);

        // Grid position 3 gives COLOR[2] and position 2 gives COLOR[0], so colour index is
        // position minus one; position 0 turns the border or background off instead.
        colors.performItemClick(null, 3, 3);
        assertEquals(ColorView.COLOR[2], field(p, "mColor"));
        opacity.setProgress(40);
        assertEquals(0.4f, item.getOpacity(), 0.001f);

        click(panel, R.id.btnBorderColor);
        assertTrue(panel.getView().findViewById(R.id.btnBorderColor).isSelected());
        // Switching to the border target moves the bar to 100, its opacity on first use.
        assertEquals(100, opacity.getProgress());
        colors.performItemClick(null, 2, 2);
        assertEquals(ColorView.COLOR[0], field(p, "mBorderColor"));
        // Choosing a border colour also gives the border a size of 2 when it had none.
        assertEquals(2, field(p, "mBorderSize"));
        opacity.setProgress(70);
        assertEquals(0.7f, item.getBorderOpacity(), 0.001f);
        colors.performItemClick(null, 0, 0);
        assertEquals(0, field(p, "mBorderSize"));

        click(panel, R.id.btnBackColor);
        colors.performItemClick(null, 4, 4);
        assertEquals(true, field(p, "mBackUse"));
        assertEquals(ColorView.COLOR[2], field(p, "mBackColor"));
        opacity.setProgress(50);
        assertEquals(0.5f, item.getBackOpacity(), 0.001f);
        colors.performItemClick(null, 0, 0);
        assertEquals(false, field(p, "mBackUse"));

        click(panel, R.id.btnTextColor);
        // Going back to the text target restores the 40 set earlier, so each target keeps its own
        // opacity.
        assertEquals(40, opacity.getProgress());
        assertEquals(0.4f, item.getOpacity(), 0.001f);
        // The first grid cell's item2 opens a colour wheel dialog; touching its right edge at half
        // height and confirming gives pure red.
        click(colors.getChildAt(0).findViewById(R.id.item2));
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        com.flask.colorpicker.ColorPickerView wheel = findView(dialog.getWindow().getDecorView(), com.flask.colorpicker.ColorPickerView.class);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() - 2, wheel.getHeight() / 2f);
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertEquals(Color.RED, field(p, "mColor"));

        // After a recreate the activity and its panels are new, so activity is refetched and a new
        // text item checks that the colour grid still acts on the current item.
        controller.recreate();
        activity = controller.get();
        settle();
        click(emptyPanel(), R.id.btnText);
        item = (TouchItemTextView) touchView().getCurrentItem();
        colors = panel(PanelColorFragment.class, R.id.pagerText).getView().findViewById(R.id.colorView);
        colors.performItemClick(null, 3, 3);
        assertEquals(ColorView.COLOR[2], field(params(item), "mColor"));
    }

    @Test
    public void positionPanelSnapsToAnchorsWithMarginAndResetFreesIt() throws Exception {
        TouchBitmapView logo = addLogo();
        Fragment panel = panel(PanelPositionFragment.class, R.id.pagerImage);
        android.graphics.PointF start = logo.getCenterF();
        // Reset on an item that is already free leaves its centre where it was.
        click(panel, R.id.btnReset);
        assertEquals(start, logo.getCenterF());
        int w = touchView().getWidth(), h = touchView().getHeight();
        // checkbox9 puts the item in the bottom-right corner, so its centre sits half its size in
        // from the right and bottom edges, and the item's position becomes 8.
        click(panel, R.id.checkbox9);
        assertTrue(((android.widget.CheckBox) panel.getView().findViewById(R.id.checkbox9)).isChecked());
        assertEquals(w - logo.getRectWidth() / 2, logo.getCenterF().x, 1);
        assertEquals(h - logo.getRectHeight() / 2, logo.getCenterF().y, 1);
        ((android.widget.SeekBar) panel.getView().findViewById(R.id.sbMargin)).setProgress(100);
        // The margin is progress / 10 percent of the view height: at progress 100 and a height of
        // 300 px that is 300 * 100 / 10 / 100 = 30 px.
        int margin = h * 100 / 10 / 100;
        assertEquals(w - margin - logo.getRectWidth() / 2, logo.getCenterF().x, 1);
        assertEquals(8, logo.getPosition());
        assertEquals(100, logo.getPositionMargin());
        // Choosing checkbox1 unchecks checkbox9 and moves the item to the top-left corner, the
        // same margin in from both edges.
        click(panel, R.id.checkbox1);
        assertFalse(((android.widget.CheckBox) panel.getView().findViewById(R.id.checkbox9)).isChecked());
        assertEquals(margin + logo.getRectWidth() / 2, logo.getCenterF().x, 1);
        assertEquals(margin + logo.getRectHeight() / 2, logo.getCenterF().y, 1);
        click(panel, R.id.btnReset);
        assertEquals(TouchView.POSITION_FREE, logo.getPosition());

        // For text, anchoring after a pinch sets the scale factor to the text size divided by 54.
        click(emptyPanel(), R.id.btnText);
        TouchItemTextView text = (TouchItemTextView) touchView().getCurrentItem();
        pinch(touchView(), text.getCenterF());
        assertTrue(text.mScaleFactor > 1.2f);
        click(panel(PanelPositionFragment.class, R.id.pagerText), R.id.checkbox5);
        // the border follows the text size: 54 at scale 1
        assertEquals((Float) field(params(text), "mTextSize") / 54f, text.mScaleFactor, 0.001f);
    }

    @Test
    public void imagePanelSetsOpacityAndFlips() throws Exception {
        TouchBitmapView logo = addLogo();
        Fragment panel = panel(PanelImageFragment.class, R.id.pagerImage);
        ((android.widget.SeekBar) panel.getView().findViewById(R.id.sbOpacity)).setProgress(30);
        assertEquals(0.3f, (Float) field(logo, "mOpacity"), 0.001f);
        click(panel, R.id.btnFlipH);
        assertFlippedBy(-1, 1, logo);
        click(panel, R.id.btnFlipV);
        assertFlippedBy(1, -1, logo);
    }

    /** The logo's bitmap was made from the one before it with this scale: -1 across x mirrors left to right. */
    private static void assertFlippedBy(float scaleX, float scaleY, TouchBitmapView logo) {
        // The shadow bitmap keeps the matrix it was created with; only its two scale entries are
        // checked.
        float[] m = new float[9];
        shadowOf((android.graphics.Bitmap) field(logo, "mImage")).getCreatedFromMatrix().getValues(m);
        assertEquals(scaleX, m[android.graphics.Matrix.MSCALE_X], 0);
        assertEquals(scaleY, m[android.graphics.Matrix.MSCALE_Y], 0);
    }

    @Test
    public void backReturnsPagerToFirstPageThenAsksBeforeQuitting() throws Exception {
        addText(jpeg("DCIM", "back.jpg", 400, 300, false));
        ViewPager pager = find(R.id.pagerText);
        pager.setCurrentItem(2);
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
        activity.onBackPressed();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to quit?", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        click(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storagePermissionIsAskedAndRefusalShowsTheError() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
        viewFragment().onRequestPermissionsResult(1, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        settle();
        Fragment error = viewFragment().getChildFragmentManager().findFragmentByTag("dialog");
        assertTrue(error instanceof ViewFragment.ErrorDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((ViewFragment.ErrorDialog) error).getDialog();
        assertEquals(activity.getString(R.string.request_permission), shadowOf(dialog).getMessage().toString());
    }
}
