/*
 * Lets the user import a base picture, add a text or logo item to the shared TouchView, or pick a
 * batch of images. Each pick is launched with startActivityForResult under its own request code,
 * and onActivityResult dispatches on that code. Base pictures and batch lists go to the host
 * MainBaseActivity, and logos go to the TouchView. The add-text and add-logo buttons show only
 * once the host reports a loaded image, and updateUI rechecks this. The host activity must be a
 * MainBaseActivity, since several methods cast to it.
 */
package com.pellevan.watermarkme;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.imagepicker.ImagePickerActivity;
import com.pellevan.watermarkme.Item.TouchView;

public class PanelMainFragment extends Fragment {
    private TouchView mTouchView;

    /**
     * The three codes let onActivityResult tell which picker a result came from.
     */
    private static final int SELECT_PICTURE_ACTIVITY_REQUEST_CODE = 1;
    private static final int SELECT_LOGO_ACTIVITY_REQUEST_CODE = 2;
    private static final int INTENT_REQUEST_GET_IMAGES = 3;

    public static PanelMainFragment newInstance(TouchView touchView) {
        PanelMainFragment fragment = new PanelMainFragment();
        fragment.mTouchView = touchView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Only the two buttons are toggled here; the enclosing container is handled by updateUI.
        boolean show = ((MainBaseActivity)getActivity()).hasLoadedImage();
        view.findViewById(R.id.btnImage).setVisibility(show ? View.VISIBLE :  View.GONE);
        view.findViewById(R.id.btnText).setVisibility(show ? View.VISIBLE :  View.GONE);
    }

    /**
     * Returns early before the view exists. Once it exists, hides or shows the container and both
     * buttons together.
     */
    public void updateUI() {
        if(getView() == null) return;
        boolean hasLoadedImage = ((MainBaseActivity)getActivity()).hasLoadedImage();
        View viewGroup = getView().findViewById(R.id.linearLayout);
        viewGroup.setVisibility(hasLoadedImage ? View.VISIBLE :  View.GONE);
        viewGroup.findViewById(R.id.btnImage).setVisibility(hasLoadedImage ? View.VISIBLE :  View.GONE);
        viewGroup.findViewById(R.id.btnText).setVisibility(hasLoadedImage ? View.VISIBLE :  View.GONE);
    }

    @OnClick(R.id.btnBatch)
    void onClickBatch() {
        // Without pro, it shows a message and no picker is started.
        if(!Config.isPro) {
            Helper.showMessage(getContext(), R.string.pro_msg);
            return;
        }
        ((MainBaseActivity) getActivity()).requestAccessPermission();
        startActivityForResult(new Intent(getActivity(), ImagePickerActivity.class), INTENT_REQUEST_GET_IMAGES);
    }

    @OnClick(R.id.btnImport)
    void onClickImport() {
        try {
            // If no app can handle ACTION_PICK and starting it throws, the fallback opens a
            // chooser for any image type. Both routes return under the same request code.
            Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(in, SELECT_PICTURE_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
            Intent in = new Intent();
            in.setType("image/*");
            in.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(in, "Select Picture"), SELECT_PICTURE_ACTIVITY_REQUEST_CODE);
        }
    }

    @OnClick(R.id.btnText)
    void onClickText() {
        try {
            // The new text item's font is then set through getFirstTextItem, the same item the
            // color panel edits. Any exception is swallowed, so a missing font asset leaves the
            // added item on its default typeface.
            mTouchView.addTextItem("Double tap \n to enter your text");
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
            mTouchView.getFirstTextItem().setTypeface(font);
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.btnImage)
    void onClickImage() {
        try {
            // There is no fallback here; if the picker cannot start, nothing happens.
            Intent in = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(in, SELECT_LOGO_ACTIVITY_REQUEST_CODE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick can return null data, which ends handling before the request code is
        // checked.
        if(data == null) return;
        if ((resultCode == Activity.RESULT_OK) && (requestCode == SELECT_PICTURE_ACTIVITY_REQUEST_CODE)) {
            Uri selectedImageUri = data.getData();
            getPath(selectedImageUri);
            ((MainBaseActivity)getActivity()).setImage(selectedImageUri);
        }
        else if ((resultCode == Activity.RESULT_OK) && (requestCode == SELECT_LOGO_ACTIVITY_REQUEST_CODE)) {
            Uri selectedImageUri = data.getData();
            getPath(selectedImageUri);
            // A null URI is ignored for logos, so no item is added.
            if(selectedImageUri != null)
                mTouchView.addBitmapItem(selectedImageUri);
        } else if(requestCode == INTENT_REQUEST_GET_IMAGES && resultCode == Activity.RESULT_OK) {
            // The batch picker returns its URIs as a Parcelable array under EXTRA_IMAGE_URIS.
            Parcelable[] parcelableUris = data.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
            if(parcelableUris == null) {
                return;
            }
            //Java doesn't allow array casting, this is a little hack
            Uri[] uris = new Uri[parcelableUris.length];
            // A Parcelable array cannot be cast to Uri[], so the elements are copied.
            // System.arraycopy checks each one and throws ArrayStoreException if an element is not
            // a Uri.
            System.arraycopy(parcelableUris, 0, uris, 0, parcelableUris.length);
            ((MainBaseActivity)getActivity()).setImageList(uris);
        }
    }

    /**
     * Queries the media store's DATA column for the URI and returns the first row's file path. If
     * the cursor is null or reading it fails, it falls back to the URI's path component, and it
     * returns null for a null URI. managedQuery hands the cursor's lifecycle to the activity, so
     * it is not closed here.
     */
    public String getPath(Uri uri) {
        if( uri == null ) {
            return null;
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
        if( cursor != null ){
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The moveToFirst result is not checked; on an empty cursor getString throws,
                // which is caught and leads to uri.getPath().
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } catch(Exception e) {
            }
        }
        return uri.getPath();
    }
}
