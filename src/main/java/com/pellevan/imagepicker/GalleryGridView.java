/*
 * Shows the image files of one folder, and its video files when asked, as square thumbnails in a
 * grid, while an outside listener owns the selection. openAlbum fills mImages from media() and
 * then calls setSortByDate, which re-sorts in the current order and tells the adapter to redraw.
 * mImages is the adapter's backing list, so every change to it is followed by
 * notifyDataSetChanged. getView asks the listener whether a cell is selected each time it draws
 * that cell, which is why every tap and selectAll ends with a redraw.
 */
package com.pellevan.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos of one album as thumbnails; a tap selects or unselects one through the listener,
 * which also tells which are marked as selected.
 */
public class GalleryGridView extends GridView {

    /**
     * addImage and removeImage report success; selectAll stops at the first refused add, and
     * containsImage both drives the selected mark and decides whether a tap adds or removes.
     */
    public interface OnActionListener {
        boolean addImage(Image image);

        boolean removeImage(Image image);

        boolean containsImage(Image image);
    }

    /**
     * Matched against the end of the lower-cased file name, so "IMG.JPG" counts as an image.
     */
    private static final String[] IMAGES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};
    private static final String[] VIDEOS = {".mp4", ".3gp", ".mkv", ".webm"};

    private OnActionListener mListener;
    private boolean mSortByDate = false;
    /**
     * The same list object is handed to the adapter, so clearing or sorting it changes what the
     * grid shows once the adapter is notified.
     */
    private final List<Image> mImages = new ArrayList<Image>();
    private final ArrayAdapter<Image> mAdapter;

    public GalleryGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Resource 0 is never used because getView inflates its own layout.
        mAdapter = new ArrayAdapter<Image>(context, 0, mImages) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // Reuses a recycled cell when the grid offers one.
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_photo, parent, false);
                Image image = getItem(position);
                showThumbnail((ImageView) view.findViewById(R.id.thumbnail), new File(image.mUri.getPath()));
                // The mark stays hidden when no listener is set.
                view.findViewById(R.id.selected).setVisibility(
                        mListener != null && mListener.containsImage(image) ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Image image = mImages.get(position);
                // A tap toggles the image: a selected one is removed, any other is added.
                if (mListener.containsImage(image))
                    mListener.removeImage(image);
                else
                    mListener.addImage(image);
                // Redraws so the mark follows the new selection.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnActionListener(OnActionListener listener) {
        mListener = listener;
    }

    public void openAlbum(String name, String path, boolean videos) {
        mImages.clear();
        for (File file : media(new File(path), videos))
            mImages.add(new Image(Uri.parse(file.getPath()), matches(file, VIDEOS)));
        // Reapplies the last chosen order and notifies the adapter; media() alone sorts by path
        // only.
        setSortByDate(mSortByDate);
    }

    public void closeAlbum() {
        mImages.clear();
        mAdapter.notifyDataSetChanged();
    }

    /** Adds every photo of the album not selected yet, until the listener refuses one. */
    public void selectAll() {
        // Already selected images are skipped, so none is added twice; with a limit of 2 and one
        // image already chosen, one more is added and the next refusal ends the loop.
        for (Image image : mImages)
            if (!mListener.containsImage(image) && !mListener.addImage(image))
                break;
        mAdapter.notifyDataSetChanged();
    }

    /** By date puts the newest first; by name sorts alphabetically. */
    public void setSortByDate(boolean byDate) {
        // Kept so that the next openAlbum sorts the same way.
        mSortByDate = byDate;
        Collections.sort(mImages, new Comparator<Image>() {
            @Override
            public int compare(Image a, Image b) {
                if (mSortByDate) {
                    // Compares b to a, so the newer file comes first: with b modified at
                    // 1500000000000 and a at 1000000000000, b sorts before a.
                    int byTime = Long.compare(new File(b.mUri.getPath()).lastModified(), new File(a.mUri.getPath()).lastModified());
                    if (byTime != 0)
                        return byTime;
                }
                // Equal times, and the by-name mode, fall back to the whole path ignoring case,
                // which inside one folder is the file name.
                return a.mUri.getPath().compareToIgnoreCase(b.mUri.getPath());
            }
        });
        mAdapter.notifyDataSetChanged();
    }

    /** The photos (and videos, when asked) directly in folder, by name. */
    static List<File> media(File folder, boolean videos) {
        List<File> files = new ArrayList<File>();
        // listFiles gives null for a missing or unreadable folder, which then yields an empty
        // list.
        File[] children = folder.listFiles();
        if (children != null)
            for (File file : children)
                if (file.isFile() && (matches(file, IMAGES) || (videos && matches(file, VIDEOS))))
                    files.add(file);
        // File's natural order compares the paths.
        Collections.sort(files);
        return files;
    }

    private static boolean matches(File file, String[] extensions) {
        String name = file.getName().toLowerCase();
        for (String extension : extensions)
            if (name.endsWith(extension))
                return true;
        return false;
    }

    static void showThumbnail(ImageView view, File file) {
        // The same square size serves every thumbnail; the placeholder shows while loading, the
        // error drawable shows on failure, and centerCrop fills the square.
        int size = view.getResources().getDimensionPixelSize(R.dimen.thumbnail);
        Picasso.with(view.getContext()).load(file).placeholder(R.drawable.no_media).error(R.drawable.error)
                .resize(size, size).centerCrop().into(view);
    }
}
