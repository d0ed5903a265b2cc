/*
 * An activity for picking photos and videos. It opens on a list of albums and switches to a grid
 * of the items in one album. The grid reports taps through addImage, removeImage and
 * containsImage. Those methods keep two things in step: the mSelectedImages set, and a strip of
 * thumbnail views, each tagged with its item's uri. When the done button is pressed, the activity
 * returns the tagged uris in strip order, plus a parallel boolean array that marks videos. The
 * calling intent can set a selection limit and whether videos are allowed.
 */
package com.pellevan.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

/**
 * The entry-point activity for this photo library.
 */
public class ImagePickerActivity extends Activity
        implements GalleryGridView.OnActionListener,
                GalleryListView.OnAlbumSelectedListener
{
    private static final String TAG = ImagePickerActivity.class.getSimpleName();

    /** The tag that the selected image uris are sent back in */
    public static final String EXTRA_IMAGE_URIS = "imagepicker.extra.selected_image_uris";

    /**
     * Result extra holding a boolean array parallel to EXTRA_IMAGE_URIS, where entry i is true
     * when uri i belongs to a video.
     */
    public static final String EXTRA_IMAGE_TYPES = "imagepicker.extra.selected_image_types";

    /**
     * Input boolean extra read in onCreate; its value is passed as the video flag to both
     * openAlbums and openAlbum.
     */
    public static final String EXTRA_VIDEO_FILES = "imagepicker.extra.video_files";

    /** The tag that holds the maximum number of images that can be selected */
    public static final String EXTRA_SELECTION_LIMIT = "imagepicker.extra.selection_limit";

    /* Used to determine if we can go any further */
    private int mMaxSelectionsAllowed = Integer.MAX_VALUE;

    /**
     * Stays false unless the launching intent sets EXTRA_VIDEO_FILES.
     */
    private boolean mVideoAllowed = false;
    /* Views for adding selected images into */
    private LinearLayout mSelectedImagesContainer;

    /* The buttons that finish the selection */
    private Button mDoneButtonView;
    private Button mCancelButtonView;

    /* Helper views */
    private TextView mSelectedImageEmptyMessage;

    /** These are the images that we have selected */
    private Set<Image> mSelectedImages;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);

        mSelectedImagesContainer = findViewById(R.id.selected_photos_container);
        mSelectedImageEmptyMessage = findViewById(R.id.selected_photos_empty);

        mCancelButtonView = findViewById(R.id.action_btn_cancel);
        mDoneButtonView = findViewById(R.id.action_btn_done);

        // Adding relies on the set's own equality for Image, while removeImage and containsImage
        // compare by mUri instead.
        mSelectedImages = new HashSet<Image>();

        mCancelButtonView.setOnClickListener(onFinishGettingImages);
        mDoneButtonView.setOnClickListener(onFinishGettingImages);

        // The default Integer.MAX_VALUE means no practical limit; a limit of 0 makes addImage
        // refuse every image, because size() == 0 already matches.
        mMaxSelectionsAllowed = getIntent().getIntExtra(EXTRA_SELECTION_LIMIT, Integer.MAX_VALUE);
        mVideoAllowed = getIntent().getBooleanExtra(EXTRA_VIDEO_FILES, false);

        ((GalleryListView) findViewById(R.id.gallery_list)).setOnAlbumSelectedListener(this);
        ((GalleryGridView) findViewById(R.id.gallery_grid)).setOnActionListener(this);

        ((GalleryListView) findViewById(R.id.gallery_list)).openAlbums(mVideoAllowed);

        // The screen starts on the album list; the grid only becomes visible once albumSelected
        // runs.
        findViewById(R.id.gallery_grid).setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same order as onBackPressed: close the menu overlay first, then leave the grid
                // for the album list, otherwise finish.
                if ( findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE ) { findViewById(R.id.layout_menu).setVisibility(View.GONE); return; }
                if ( findViewById(R.id.gallery_grid).getVisibility() == View.VISIBLE ) { gotoAlbum(); return; }
                finish();
            }
        });

        // Select-all only makes sense inside an album, so albumSelected shows it and gotoAlbum
        // hides it again.
        findViewById(R.id.select_all).setVisibility(View.GONE);

        findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((GalleryGridView) findViewById(R.id.gallery_grid)).selectAll();
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
            }
        });

        findViewById(R.id.sort_name).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((GalleryGridView) findViewById(R.id.gallery_grid)).setSortByDate(false);
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sort_date).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                ((GalleryGridView) findViewById(R.id.gallery_grid)).setSortByDate(true);
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
            }
        });

        ((TextView)findViewById(R.id.album_title)).setText(R.string.album);
    }

    @Override
    public void onBackPressed()
    {
        // Each back press undoes one level: the menu overlay first, then the open album, and only
        // then the default behaviour of finishing the activity.
        if ( findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE ) { findViewById(R.id.layout_menu).setVisibility(View.GONE); return; }
        if ( findViewById(R.id.gallery_grid).getVisibility() == View.VISIBLE ) { gotoAlbum(); return; }
        super.onBackPressed();
    }

    /**
     * The list is made visible at once so it can animate in. The grid is hidden, the title reset
     * and the album closed only when the grid's out-animation ends; hiding the grid earlier would
     * cut that animation off.
     */
    private void gotoAlbum()
    {
        findViewById(R.id.gallery_list).setVisibility(View.VISIBLE);
        findViewById(R.id.select_all).setVisibility(View.GONE);

        Animation a = AnimationUtils.loadAnimation(this, R.anim.photogrid_out);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                ((TextView)findViewById(R.id.album_title)).setText(R.string.album);
                findViewById(R.id.gallery_grid).setVisibility(View.GONE);
                ((GalleryGridView) findViewById(R.id.gallery_grid)).closeAlbum();
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {
            }
        });

        findViewById(R.id.gallery_grid).startAnimation(a);

        Animation at = AnimationUtils.loadAnimation(this, R.anim.album_in);
        findViewById(R.id.gallery_list).startAnimation(at);
    }

    /**
     * Mirror of gotoAlbum. The grid is loaded and shown before it animates in, while the list is
     * hidden and the title set to the album name only after the list's out-animation ends; name is
     * final because that listener reads it.
     */
    @Override
    public void albumSelected(final String name, String path)
    {
        ((GalleryGridView) findViewById(R.id.gallery_grid)).openAlbum(name, path, mVideoAllowed);
        findViewById(R.id.gallery_grid).setVisibility(View.VISIBLE);
        findViewById(R.id.select_all).setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(this, R.anim.album_out);
        a.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation a)
            {

            }

            @Override
            public void onAnimationEnd(Animation a)
            {
                ((TextView)findViewById(R.id.album_title)).setText(name);
                findViewById(R.id.gallery_list).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a)
            {
            }
        });
        findViewById(R.id.gallery_list).startAnimation(a);

        Animation at = AnimationUtils.loadAnimation(this, R.anim.photogrid_in);
        findViewById(R.id.gallery_grid).startAnimation(at);
    }

    @Override
    public boolean addImage(Image image)
    {
        // An equality check is enough because adding stops at the limit, so the size never passes
        // it. For example, with a limit of 3, a fourth add finds size 3, shows the toast and
        // returns false.
        if (mSelectedImages.size() == mMaxSelectionsAllowed)
        {
            Toast.makeText(this, mMaxSelectionsAllowed + " images selected already", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Set.add returns false for an image that is already present, so a duplicate gets no
        // second thumbnail and the call returns false.
        if (mSelectedImages.add(image))
        {
            View thumbnailView = LayoutInflater.from(this).inflate(R.layout.list_item_selected_thumbnail, null);
            ImageView thumbnail = thumbnailView.findViewById(R.id.selected_photo);
            // This uri tag is how removeImage finds the thumbnail to drop, and how the done
            // handler rebuilds the uri list.
            thumbnailView.setTag(image.mUri);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts 60dp to pixels for the thumbnail's size; at a density of 2.0 this gives
            // 120px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, metrics);
            try
            {
                thumbnail.setImageResource(R.drawable.no_media);
                // Decoding size is at least 96px; at a density of 1.0, px is 60, so Picasso
                // decodes at 96 while the view stays 60.
                int targetSize = Math.max(px, 96);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Videos get a micro thumbnail decoded from the file path on the calling thread.
                // Still images are loaded by Picasso, with placeholder and error drawables.
                if (image.mIsVideo)
                {
                    Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(image.mUri.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND);
                    thumbnail.setImageBitmap(bmThumbnail);
                }
                else
                {
                    Picasso.with(this)
                            .load("file://" + image.mUri)
                            .placeholder(R.drawable.no_media).error(R.drawable.error).resize(targetSize, targetSize).centerCrop()
                            .into(thumbnail);
                }
            }
            catch (Exception e)
            {

            }
            // The thumbnail is appended even if loading threw, in which case it keeps the no_media
            // drawable set above.
            mSelectedImagesContainer.addView(thumbnailView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(px, px);
            thumbnail.setLayoutParams(params);
            // After a successful add this always holds, so the strip replaces the empty message.
            if (mSelectedImages.size() >= 1)
            {
                mSelectedImagesContainer.setVisibility(View.VISIBLE);
                mSelectedImageEmptyMessage.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean removeImage(Image image)
    {
        // Matches by uri rather than by set equality. It breaks right after remove, so the
        // iteration never continues over the modified set.
        boolean removedItem = false;
        for (Image img : mSelectedImages)
        {
            if (img.mUri.equals(image.mUri))
            {
                mSelectedImages.remove(img);
                removedItem = true;
                break;
            }
        }
        if (removedItem)
        {
            // Drops the first strip child whose tag equals the uri, keeping the strip in step with
            // the set.
            for (int i = 0; i < mSelectedImagesContainer.getChildCount(); i++)
            {
                if (mSelectedImagesContainer.getChildAt(i).getTag().equals(image.mUri))
                {
                    mSelectedImagesContainer.removeViewAt(i);
                    break;
                }
            }
            // Removing the last selection brings back the empty message.
            if (mSelectedImages.size() == 0)
            {
                mSelectedImagesContainer.setVisibility(View.GONE);
                mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return false;
    }

    /**
     * Membership is decided by uri equality, matching how removeImage finds entries.
     */
    @Override
    public boolean containsImage(Image image)
    {
        for (Image img : mSelectedImages)
        {
            if (img.mUri.equals(image.mUri))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * When this button is clicked, the images will be returned as uris
     * to the parent activity, and the processing then be handled there.
     */
    private View.OnClickListener onFinishGettingImages = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Done returns the selection; cancel reports RESULT_CANCELED. Both paths then finish
            // the activity.
            if (v.getId() == R.id.action_btn_done)
            {
                Uri[] imageUris = new Uri[mSelectedImages.size()];
                // imageTypes[i] is true when the i-th uri is a video.
                boolean[] imageTypes = new boolean[mSelectedImages.size()];
                // Iterates the strip rather than the set, so uris come out in the order they were
                // added. Both arrays are sized by the set, which has one strip child per entry.
                int count = mSelectedImagesContainer.getChildCount();
                for (int i = 0; i < count; i++)
                {
                    imageUris[i] = (Uri) mSelectedImagesContainer.getChildAt(i).getTag();
                    // ORs over every selected entry, so imageTypes[i] is true if any video entry
                    // has the same uri as strip child i.
                    for (Image image : mSelectedImages)
                        imageTypes[i] |= image.mIsVideo && image.mUri.equals(imageUris[i]);
                }
                // An empty selection is reported as RESULT_CANCELED rather than as empty arrays.
                if (count > 0)
                {
                    Intent i = new Intent();
                    i.putExtra(EXTRA_IMAGE_URIS, imageUris);
                    i.putExtra(EXTRA_IMAGE_TYPES, imageTypes);
                    setResult(RESULT_OK, i);
                }
                else
                {
                    setResult(RESULT_CANCELED);
                }
            }
            else if (v.getId() == R.id.action_btn_cancel)
            {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    };
}
