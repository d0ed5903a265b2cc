/*
 * Runs the editing screen: a touch canvas holds text and bitmap overlay items, and two swipeable
 * control pagers serve them, one for text items and one for image items. Buttons import a picture,
 * remove the selected item, share, and open settings. Events from the TouchView listener drive
 * updateUI, which shows the text pager, the image pager or the empty panel depending on the
 * selection. They also drive updatePosition, which refreshes the position and color panels that
 * the adapters cached. Each text item's raw template is kept in mItemText, while the canvas shows
 * getPlaceHolder's expansion of its %name% tokens from the image's EXIF data and file path.
 * updateTouchView sizes the canvas from layoutView's current size, so it relies on that view
 * having been laid out.
 */
package com.pellevan.watermarkme;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.watermarkme.Item.Item;
import com.pellevan.watermarkme.Item.TextItem;
import com.pellevan.watermarkme.Item.TouchBitmapView;
import com.pellevan.watermarkme.Item.TouchItemTextView;
import com.pellevan.watermarkme.Item.TouchItemView;
import com.pellevan.watermarkme.Item.TouchView;

import it.sephiroth.android.library.exif2.ExifInterface;
import it.sephiroth.android.library.exif2.Rational;

import java.lang.ref.WeakReference;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class ViewFragment extends MyFragment {

    /**
     * Shared tag for both the rationale dialog and the error dialog, which are shown in the child
     * fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";

    /**
     * Matched only in onRequestPermissionsResult. The activity-result code below has the same
     * value but arrives through a separate callback.
     */
    private static final int REQUEST_ACCESS_PERMISSION = 1;

    private static final int SELECT_PICTURE_ACTIVITY_REQUEST_CODE = 1;

    /**
     * These views are injected by ButterKnife.bind in onViewCreated and are unset before it runs.
     */
    @BindView(R.id.touchView)
    TouchView mTouchView;

    @BindView(R.id.pagerText)
    ViewPager mTextPager;

    @BindView(R.id.pagerImage)
    ViewPager mImagePager;

    @BindView(R.id.textInfo)
    MyTextView mTextInfo;

    @BindView(R.id.btnRemove)
    ImageButton mRemoveButton;

    @BindView(R.id.btnImport)
    ImageButton mImportButton;

    // Initial image to load
    private Uri mUri;

    /**
     * Maps each text item view to the raw text the user typed, with placeholders unexpanded. An
     * entry starts as "" when the item is added and is dropped when the item is removed. Bitmap
     * items never get an entry.
     */
    private HashMap<View, String> mItemText = new HashMap<>();

    /**
     * Supplies the four panels for a selected text item: main, text, color and position. Each
     * created page is remembered through a weak reference, so getFragment can reach a live page
     * without creating one; it returns null for a page never created or already collected.
     */
    private class PanelTextPagerAdapter extends FragmentPagerAdapter {

        private HashMap<Integer, WeakReference<Fragment>> mPageReferenceMap =
                new HashMap<>();

        public PanelTextPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getFragment(int position) {
            WeakReference<Fragment> o = mPageReferenceMap.get(position);
            return o == null ? null : o.get();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Hands back the same live fragment if one was already made for this position, so
            // repeated calls do not build a second panel.
            if (mPageReferenceMap.get(position) != null &&
                    mPageReferenceMap.get(position).get() != null) {
                return mPageReferenceMap.get(position).get();
            }

            // Because default shares the main-panel case, any position outside 1..3 also gets a
            // main panel.
            switch (position) {
                case 0:
                default:
                    fragment = PanelMainFragment.newInstance(mTouchView);
                    break;
                case 1:
                    fragment = PanelTextFragment.newInstance(mTouchView);
                    break;
                case 2:
                    fragment = PanelColorFragment.newInstance(mTouchView);
                    break;
                case 3:
                    fragment = PanelPositionFragment.newInstance(mTouchView);
                    break;
            }
            // Recording the reference here is what lets updatePosition find the position and color
            // panels later.
            mPageReferenceMap.put(position, new WeakReference<>(fragment));
            return fragment;

        }

        @Override
        public int getCount() {
            // Must agree with the switch. updatePosition treats page getCount() - 1, which is
            // index 3, as the position panel.
            return 4;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Supplies the three panels for a selected bitmap item: main, image and position. The caching
     * works the same way as in the text adapter.
     */
    private class PanelImagePagerAdapter extends FragmentPagerAdapter {

        private HashMap<Integer, WeakReference<Fragment>> mPageReferenceMap =
                new HashMap<>();

        public PanelImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getFragment(int position) {
            WeakReference<Fragment> o = mPageReferenceMap.get(position);
            return o == null ? null : o.get();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;

            if (mPageReferenceMap.get(position) != null &&
                    mPageReferenceMap.get(position).get() != null) {
                return mPageReferenceMap.get(position).get();
            }

            switch (position) {
                case 0:
                default:
                    fragment = PanelMainFragment.newInstance(mTouchView);
                    break;
                case 1:
                    fragment = PanelImageFragment.newInstance(mTouchView);
                    break;
                case 2:
                    fragment = PanelPositionFragment.newInstance(mTouchView);
                    break;
            }
            mPageReferenceMap.put(position, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public int getCount() {
            // The last page, index 2, is the position panel that updatePosition reaches through
            // getCount() - 1.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    public static ViewFragment newInstance(Uri uri) {
        ViewFragment fragment = new ViewFragment();
        fragment.mUri = uri;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, because every line below uses the injected views.
        ButterKnife.bind(this, view);

        // Runs on every view creation and returns at once when the permission is already granted.
        requestAccessPermission();

        // Set pager for text edit
        PanelTextPagerAdapter pagerAdapter = new PanelTextPagerAdapter(getChildFragmentManager());
        mTextPager.setAdapter(pagerAdapter);
        // A limit of 4 on each side covers every page of both pagers (4 and 3 pages), so all of
        // them stay attached. This keeps their weak references live for getFragment.
        mTextPager.setOffscreenPageLimit(4);

        // Set pager for image edit
        PanelImagePagerAdapter pagerAdapterImage = new PanelImagePagerAdapter(getChildFragmentManager());
        mImagePager.setAdapter(pagerAdapterImage);
        mImagePager.setOffscreenPageLimit(4);

        // Indicator show current pager position
        CircleIndicator indicator = view.findViewById(R.id.indicator);
        // The indicator starts on the text pager; updateUI re-points it whenever the selection
        // changes pagers.
        indicator.setViewPager(mTextPager);

        mTouchView.setOnItemChangedListener(new TouchView.OnItemChangedListener() {
            @Override
            public void OnItemAdded(TouchItemView item) {
                // Only text items get a template entry, starting empty. updateTouchView skips
                // empty entries until the user edits the text.
                if (item instanceof TouchItemTextView) {
                    mItemText.put(item, "");
                }
                updateUI();
                // Both pagers jump to page 1, the text panel or the image panel, so whichever
                // pager updateUI made visible opens on its editing panel.
                mTextPager.setCurrentItem(1);
                mImagePager.setCurrentItem(1);
                mTextInfo.setText("");
                mTextInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void OnItemSelect(TouchItemView item) {
                updateUI();
                mRemoveButton.setVisibility(View.VISIBLE);
                updatePosition();
                mTextInfo.setVisibility(View.VISIBLE);
            }
            
            @Override
            public void OnItemScaled(TouchItemView item, float ratio) {
                // The cast truncates: a ratio of 1.5 shows "150%  ", and 0.999 shows "99%  ".
                mTextInfo.setText(String.format("%d%%  ", (int) (ratio * 100)));
            }

            @Override
            public void OnItemChanged() {
                // A free position (-1) is checked here before refreshing the position panel. Other
                // values skip the refresh.
                if (mTouchView.getCurrentItem().getPosition() == TouchView.POSITION_FREE)
                    updatePosition();
            }

            @Override
            public void OnItemRemoved(TouchItemView item) {
                // Bitmap items have no entry, so only text items need removal from the map.
                if (item instanceof TouchItemTextView)
                    mItemText.remove(item);
            }

            @Override
            public void OnItemUnselect() {
                updateUI();
                mRemoveButton.setVisibility(View.GONE);
                mTextInfo.setVisibility(View.GONE);
            }

            @Override
            public void OnItemDoubleTap(TouchItemView item) {
                // editText takes its target from getFirstTextItem, not from the tapped item passed
                // in here.
                if (item instanceof TouchItemTextView)
                    editText();
            }
        });

        // Hidden until OnItemSelect shows it, and hidden again on unselect.
        mRemoveButton.setVisibility(View.GONE);

        Resources resources = getResources();

        new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(R.drawable.sample))
                .appendPath(resources.getResourceTypeName(R.drawable.sample))
                .appendPath(resources.getResourceEntryName(R.drawable.sample))
                .build();

        ((MainBaseActivity) getActivity()).setImage(mUri);

        // This main panel is added to the activity's fragment manager, not the child manager,
        // under the tag that updateUI uses to find it. Using replace keeps at most one instance in
        // panelEmpty.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.panelEmpty, PanelMainFragment.newInstance(mTouchView), "EMPTY_FRAGMENT")
                .commit();
    }

    /**
     * Refreshes the position panel, which is the last page of whichever pager is visible, with the
     * current item. If the text pager is visible, it also refreshes its color panel at index 2.
     * Pages that were never created come back null and are skipped.
     */
    private void updatePosition() {
        PanelPositionFragment f;
        if (mTextPager.getVisibility() == View.VISIBLE) {
            PanelTextPagerAdapter adapter = (PanelTextPagerAdapter) mTextPager.getAdapter();
            f = (PanelPositionFragment) adapter.getFragment(adapter.getCount() - 1);
        } else {
            PanelImagePagerAdapter adapter = (PanelImagePagerAdapter) mImagePager.getAdapter();
            f = (PanelPositionFragment) adapter.getFragment(adapter.getCount() - 1);
        }
        if (f != null)
            f.update(mTouchView.getCurrentItem());

        if (mTextPager.getVisibility() == View.VISIBLE) {
            PanelTextPagerAdapter adapter = (PanelTextPagerAdapter) mTextPager.getAdapter();
            PanelColorFragment c = (PanelColorFragment) adapter.getFragment(2);
            if (c != null)
                c.update();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back first returns the visible pager to its first page and consumes the event. Only from
        // page 0 does the press go to the superclass.
        if (mTextPager.getVisibility() == View.VISIBLE && mTextPager.getCurrentItem() != 0) {
            mTextPager.setCurrentItem(0);
            return true;
        } else if (mImagePager.getVisibility() == View.VISIBLE && mImagePager.getCurrentItem() != 0) {
            mImagePager.setCurrentItem(0);
            return true;
        }
        return super.onBackPressed();
    }

    @OnClick(R.id.btnImport)
    void onClickImport() {
        try {
            startActivityForResult(
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    SELECT_PICTURE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent,
                    "Select Picture"), SELECT_PICTURE_ACTIVITY_REQUEST_CODE);
        }
    }

    @OnClick(R.id.btnRemove)
    void onClickRemove() {
        mTouchView.removeCurrentItem();
    }

    @OnClick(R.id.btnShare)
    void onClickShare() {
        // add rather than replace keeps this fragment's view underneath, and the back-stack entry
        // lets Back remove the share screen with its fade.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                )
                .add(R.id.container, ShareFragment.newInstance())
                .addToBackStack("FRAGMENT_SHARE")
                .commit();
    }

    @OnClick(R.id.btnSettings)
    void onClickSettings() {
        // Added the same way as the share screen, but without custom animations.
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.container, SettingsFragment.newInstance())
                .addToBackStack("FRAGMENT_SETTINGS")
                .commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE_ACTIVITY_REQUEST_CODE) {
                Uri data = intent.getData();
                getPath(data);
                ((MainBaseActivity) getActivity()).setImage(data);

                // Replacing the main panel under the same tag gives the newly loaded image a fresh
                // panel that updateUI can still find.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.panelEmpty, PanelMainFragment.newInstance(mTouchView), "EMPTY_FRAGMENT")
                        .commit();
            }
        }
    }

    /**
     * Chooses the bottom panel. With no image loaded, it shows panelEmpty and the import layout
     * and hides share. With an image loaded, a selected text item shows the text pager and a
     * bitmap item shows the image pager, each with the indicator re-pointed to it. When nothing is
     * selected, it shows panelEmpty.
     */
    public void updateUI() {
        boolean hasImage = ((MainBaseActivity) getActivity()).hasLoadedImage();

        if (hasImage) {
            CircleIndicator indicator = getView().findViewById(R.id.indicator);
            TouchItemView view = mTouchView.getCurrentItem();
            if (view instanceof TouchItemTextView) {
                getView().findViewById(R.id.panelEmpty).setVisibility(View.GONE);
                getView().findViewById(R.id.panel).setVisibility(View.VISIBLE);
                indicator.setViewPager(mTextPager);
                mTextPager.setVisibility(View.VISIBLE);
                mImagePager.setVisibility(View.GONE);
            } else if (view instanceof TouchBitmapView) {
                getView().findViewById(R.id.panelEmpty).setVisibility(View.GONE);
                getView().findViewById(R.id.panel).setVisibility(View.VISIBLE);
                indicator.setViewPager(mImagePager);
                mTextPager.setVisibility(View.GONE);
                mImagePager.setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.panelEmpty).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.panel).setVisibility(View.GONE);
            }
        } else {
            getView().findViewById(R.id.panelEmpty).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.panel).setVisibility(View.GONE);
        }

        // Looked up in the activity's fragment manager, where onViewCreated and onActivityResult
        // put it. The lookup is null until that commit has run.
        PanelMainFragment emptyFragment = (PanelMainFragment)
                getActivity().getSupportFragmentManager().findFragmentByTag("EMPTY_FRAGMENT");
        if (emptyFragment != null) emptyFragment.updateUI();

        getView().findViewById(R.id.btnShare).setVisibility(hasImage ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.layoutImport).setVisibility(hasImage ? View.GONE : View.VISIBLE);
    }

    /**
     * Fits the bitmap inside layoutView, keeping its aspect ratio and centring it with equal
     * margins. Example: for a 1080x1500 layout and a 4000x3000 bitmap, width is 1500*4000/3000 =
     * 2000, which exceeds 1080. So height becomes 1080*3000/4000 = 810 and width becomes 1080,
     * giving left 0 and top (1500-810)/2 = 345. Drawables that are not bitmaps are ignored.
     */
    public void updateTouchView(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable))
            return;
        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();

        if (bmp == null)
            return;
        View layout = getView().findViewById(R.id.layoutView);

        int width = layout.getHeight() * bmp.getWidth() / bmp.getHeight();
        int height = layout.getHeight();
        if (width > layout.getWidth()) {
            height = layout.getWidth() * bmp.getHeight() / bmp.getWidth();
            width = layout.getWidth();
        }
        int left = (layout.getWidth() - width) / 2;
        int top = (layout.getHeight() - height) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        Log.d("Xn", " " + left + " " + top);
        params.setMargins(left, top, left, top);
        mTouchView.setLayoutParams(params);

        // Re-expands each text item's stored template against the newly loaded file. Items whose
        // template is missing or empty keep the text they already show.
        for (TouchItemView it : mTouchView.getItems()) {
            if (it instanceof TouchItemTextView && mItemText.containsKey(it) && !mItemText.get(it).isEmpty()) {
                String result = getPlaceHolder(((MainBaseActivity) getActivity()).getFilename(), mItemText.get(it));
                ((TouchItemTextView) it).setText(result);
            }
        }

        // On a later global layout, once the canvas has its new size, each item is moved back to
        // its stored position mode and margin. The listener asks mTouchView's observer to
        // unregister it.
        ViewTreeObserver observer = layout.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mTouchView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    for (TouchItemView view : mTouchView.getItems()) {
                        mTouchView.updatePosition(view, view.getPosition(), view.getPositionMargin());
                    }
                }
            });
        }
    }

    /**
     * Opens EditFragment prefilled with the raw template of the first text item, or "" if that
     * item has no entry. The edited text is stored raw, and the item shows its expansion. If the
     * expansion is empty, the raw text is shown instead: "%camera%" on an image without a make tag
     * expands to "", so "%camera%" itself stays visible.
     */
    private void editText() {
        final TouchItemTextView item = mTouchView.getFirstTextItem();
        final String str = mItemText.containsKey(item) ? mItemText.get(item) : "";
        if (item == null)
            return;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        android.R.anim.fade_in,
                        android.R.anim.fade_out
                );
        EditFragment fragment = EditFragment.newInstance(str);
        ft.add(R.id.container, fragment)
                .addToBackStack("FRAGMENT_EDIT")
                .commit();
        // item and str are captured when the editor opens. The callback runs later, whenever the
        // editor reports text.
        fragment.setOnTextEditedListener(new EditFragment.OnTextEditedListener() {
            @Override
            public void OnTextEdited(String text) {
                if (item == null) {
                    TouchItemTextView view = mTouchView.addTextItem(text);
                    if (view != null) view.setColor(Color.WHITE);
                } else {
                    // The raw text is stored first, so getItems and later calls to updateTouchView
                    // work from the template rather than from the expanded string.
                    mItemText.put(item, text);
                    String result = getPlaceHolder(((MainBaseActivity) getActivity()).getFilename(), text);
                    item.setText(result.isEmpty() ? text : result);
                }
            }
        });
    }

    /**
     * Reflects the size that updateTouchView gave the canvas.
     */
    public int getTouchWidth() {
        return mTouchView.getWidth();
    }
    
    /**
     * Builds model objects in canvas order. Text items carry their raw template from mItemText
     * rather than the expanded text on screen, and that value is null if the item has no entry.
     * Every view that is not a text view is cast to TouchBitmapView.
     */
    public List<Item> getItems() {
        List<Item> items = new ArrayList<>();
        List<TouchItemView> views = mTouchView.getItems();
        for (int i = 0; i < views.size(); ++i) {
            if (views.get(i) instanceof TouchItemTextView) {
                TouchItemTextView view = (TouchItemTextView) views.get(i);
                TextItem item = view.get();
                items.add(item);
                item.setText(mItemText.get(view));
            } else {
                items.add(((TouchBitmapView) views.get(i)).get());
            }
        }
        return items;
    }


    /**
     * Expands %name% tokens in text using metadata from the image file. Each metadata group is
     * read in its own try, so a failure leaves that group's default: null date and camera values,
     * size {0, 0}, gps {0, 0}. If reading the file throws, the outer catch returns text unchanged.
     * If getLatLongAsDoubles throws, gps stays {0, 0} and the coordinate tokens print zero; only a
     * null return drops them.
     */
    public static String getPlaceHolder(String filename, String text) {
        try {
            ExifInterface ei = new ExifInterface();
            ei.readExif(filename, ExifInterface.Options.OPTION_ALL);
            ei.getAllTags();

            String str = "";
            int[] size = {0, 0};
            Date date;
            String make = null;
            Rational shutter = null;
            Rational aperture = null;
            Rational fnumber = null;
            Rational exposure = null;
            double gps[] = {0, 0};

            try {
                date = stringToDate(ei.getTag(ExifInterface.TAG_DATE_TIME).getValueAsString(),
                        "yyyy:MM:dd HH:mm:ss");
            } catch (Exception e) {
                date = null;
            }
            // One try covers the make and all four rationals, so if any call in it throws, every
            // value after that call stays null.
            try {
                make = ei.getTag(ExifInterface.TAG_MAKE).getValueAsString();
                shutter = ei.getTagRationalValue(ExifInterface.TAG_SHUTTER_SPEED_VALUE);
                aperture = ei.getTagRationalValue(ExifInterface.TAG_APERTURE_VALUE);
                fnumber = ei.getTagRationalValue(ExifInterface.TAG_F_NUMBER);
                exposure = ei.getTagRationalValue(ExifInterface.TAG_EXPOSURE_TIME);
            } catch (Exception ignore) {
            }

            try {
                size = ei.getImageSize();
            } catch (Exception ignore) {
            }

            try {
                gps = ei.getLatLongAsDoubles();
            } catch (Exception ignore) {
            }

            String name = "";
            boolean inPlaceholder = false;
            // Scans the template one character at a time. Outside a placeholder, characters are
            // copied into str; inside one, they collect into name until the closing '%'.
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c != '%') {
                    if (inPlaceholder)
                        name += c;
                    else
                        str += c;
                    continue;
                }
                if (!inPlaceholder) {
                    // A placeholder starts only when a closing '%' follows
                    if (text.indexOf('%', i + 1) > 0) {
                        name = "";
                        inPlaceholder = true;
                    } else
                        str += "%";
                    continue;
                }
                // Closing '%': replace the placeholder, unknown or unavailable ones are dropped
                if (name.contentEquals("date1")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("date2")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("date3")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("date4")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("day")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("dd");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("day-name")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("EEEE");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("month")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("MM");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("month-name")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("MMMM");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("time")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("time-short")) {
                    if (date != null) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        str += format.format(date);
                    }
                } else if (name.contentEquals("filename")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    str += fh.filename();
                } else if (name.contentEquals("filename-ext")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    str += fh.filename() + "." + fh.extension();
                } else if (name.contentEquals("filename-full")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    str += fh.path() + "/" + fh.filename();
                } else if (name.contentEquals("filename-fullext")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    str += fh.path() + "/" + fh.filename() + "." + fh.extension();
                } else if (name.contentEquals("pathname")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    str += fh.path();
                } else if (name.contentEquals("dirname")) {
                    FilenameHelper fh = new FilenameHelper(filename);
                    // dirname is the last "/"-separated segment of the path, and it appears only
                    // when splitting yields more than one piece. A path without "/" adds nothing.
                    String path[] = fh.path().split("/");
                    if (path.length > 1)
                        str += path[path.length - 1];
                } else if (name.contentEquals("width")) {
                    // Pixel size from getImageSize, or 0 if that call threw.
                    str += size[0];
                } else if (name.contentEquals("height")) {
                    str += size[1];
                } else if (name.contentEquals("latitude")) {
                    // A null gps array drops the token. Clearing the flag here is needed because
                    // continue skips the reset at the bottom of the loop.
                    if (gps == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    Location location = new Location("");
                    location.setLatitude(gps[0]);
                    location.setLongitude(gps[1]);
                    str += LocationConverter.getLatitudeAsDMS(location, 0);
                } else if (name.contentEquals("longitude")) {
                    if (gps == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    Location location = new Location("");
                    location.setLatitude(gps[0]);
                    location.setLongitude(gps[1]);
                    str += LocationConverter.getLongitudeAsDMS(location, 0);
                } else if (name.contentEquals("camera")) {
                    if (make == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    str += make;
                } else if (name.contentEquals("fnumber")) {
                    if (fnumber == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    // "%.2f" uses the default locale, so a ratio of 28/10 prints "2.80" or "2,80"
                    // depending on the device.
                    str += String.format("%.2f", fnumber.toDouble());
                } else if (name.contentEquals("exposure")) {
                    if (exposure == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    str += String.format("%.2f", exposure.toDouble());
                } else if (name.contentEquals("shutter")) {
                    if (shutter == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    str += String.format("%.2f", shutter.toDouble());
                } else if (name.contentEquals("aperture")) {
                    if (aperture == null) {
                        inPlaceholder = false;
                        continue;
                    }
                    str += String.format("%.2f", aperture.toDouble());
                }
                // Reached for every closing '%' not handled by an earlier continue, including
                // unknown names, which add nothing.
                inPlaceholder = false;
            }
            // The lookahead before opening a placeholder guarantees a closing '%', so the loop
            // never ends with a half-read name.
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when the outer try throws, for example when readExif cannot read the file.
        return text;
    }

    /**
     * A null input gives null. SimpleDateFormat.parse with a ParsePosition returns null on a
     * mismatch rather than throwing.
     */
    private static Date stringToDate(String dateString, String dateFormat) {
        if (dateString == null)
            return null;
        ParsePosition pos = new ParsePosition(0);
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        return formatter.parse(dateString, pos);
    }

    /**
     * Request write access to external storage
     */
    public void requestAccessPermission() {
        // There are three outcomes: already granted does nothing, a rationale case shows
        // ConfirmationDialog, and otherwise the system prompt opens with
        // REQUEST_ACCESS_PERMISSION.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return;
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new ConfirmationDialog().show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_ACCESS_PERMISSION);
        }
    }

    /**
     * On request result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_ACCESS_PERMISSION) {
            // A denial, or an empty result array as when the prompt is interrupted, shows
            // ErrorDialog, whose OK finishes the activity. Any exception from showing it is
            // swallowed.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                try {
                    ErrorDialog.newInstance(getString(R.string.request_permission))
                            .show(getChildFragmentManager(), FRAGMENT_DIALOG);
                } catch (Exception e) {
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The rationale dialog. OK only dismisses it and does not re-request the permission, while
     * Cancel finishes the host activity. The parent fragment is the one whose child manager showed
     * this dialog.
     */
    public static class ConfirmationDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Fragment parent = getParentFragment();
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.request_permission)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Activity activity = parent.getActivity();
                                    if (activity != null) {
                                        activity.finish();
                                    }
                                }
                            })
                    .create();
        }
    } // End: class ConfirmationDialog

    /**
     * Shows an error message; OK finishes the activity.
     */
    public static class ErrorDialog extends DialogFragment {
        /**
         * The message is kept in the arguments bundle, so it is still there when the dialog is
         * rebuilt.
         */
        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Uses the activity captured when the dialog was created.
                            activity.finish();
                        }
                    })
                    .create();
        }
    } // End: class ErrorDialog

    /**
     * Get the real path from an Uri.
     *
     * @param uri The Uri to query.
     */
    public String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch (Exception e) {
                // in some case, we return Uri directly
                return uri.getPath();
            }
        }
        // in some case, we return Uri directly
        return uri.getPath();
    }
}
