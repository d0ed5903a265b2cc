/*
 * Lists albums by walking external storage depth first and keeping the first media file of each
 * folder that has any. Each list item is that file; a row shows the parent folder's name with the
 * file as its thumbnail. A tap maps the item back to its folder and passes the folder's name and
 * path to the listener. openAlbums scans on the calling thread and installs a new adapter on each
 * call.
 */
package com.pellevan.imagepicker;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The albums: every folder on external storage that holds images (and videos, when asked), each
 * shown with its name and its first photo.
 */
public class GalleryListView extends ListView {

    public interface OnAlbumSelectedListener {
        void albumSelected(String name, String path);
    }

    /**
     * May be null; taps are then ignored.
     */
    private OnAlbumSelectedListener mListener;

    public GalleryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the album's first photo, so its parent is the album folder.
                File folder = ((File) parent.getItemAtPosition(position)).getParentFile();
                if (mListener != null)
                    mListener.albumSelected(folder.getName(), folder.getPath());
            }
        });
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        mListener = listener;
    }

    public void openAlbums(boolean videos) {
        List<File> firstPhotos = new ArrayList<File>();
        // The storage root itself counts as an album when it holds media.
        collect(Environment.getExternalStorageDirectory(), videos, firstPhotos);
        // Resource 0 is never used because getView inflates its own layout.
        setAdapter(new ArrayAdapter<File>(getContext(), 0, firstPhotos) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_album, parent, false);
                File photo = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(photo.getParentFile().getName());
                // Shares the grid's loader so both views use the same thumbnail size and
                // drawables.
                GalleryGridView.showThumbnail((ImageView) view.findViewById(R.id.thumbnail), photo);
                return view;
            }
        });
    }

    /** Adds the first photo of every folder below dir that holds any: the album's thumbnail. */
    private static void collect(File dir, boolean videos, List<File> firstPhotos) {
        // media() sorts by path, so for a folder holding a.jpg and b.jpg the thumbnail is a.jpg.
        List<File> media = GalleryGridView.media(dir, videos);
        if (!media.isEmpty())
            firstPhotos.add(media.get(0));
        File[] children = dir.listFiles();
        // A folder that cannot be listed ends the walk on this branch.
        if (children == null)
            return;
        List<File> sorted = new ArrayList<File>();
        // Hidden folders are skipped together with everything below them.
        for (File child : children)
            if (child.isDirectory() && !child.isHidden())
                sorted.add(child);
        // Sorting gives albums in path order, with each folder listed before its subfolders.
        Collections.sort(sorted);
        for (File child : sorted)
            collect(child, videos, firstPhotos);
    }
}
