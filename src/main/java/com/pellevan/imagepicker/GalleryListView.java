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

    private OnAlbumSelectedListener mListener;

    public GalleryListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File folder = (File) parent.getItemAtPosition(position);
                if (mListener != null)
                    mListener.albumSelected(folder.getName(), folder.getPath());
            }
        });
    }

    public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
        mListener = listener;
    }

    public void openAlbums(final boolean videos) {
        List<File> folders = new ArrayList<File>();
        collect(Environment.getExternalStorageDirectory(), videos, folders);
        setAdapter(new ArrayAdapter<File>(getContext(), 0, folders) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null)
                    view = LayoutInflater.from(getContext()).inflate(R.layout.gallery_album, parent, false);
                File folder = getItem(position);
                ((TextView) view.findViewById(R.id.name)).setText(folder.getName());
                GalleryGridView.showThumbnail((ImageView) view.findViewById(R.id.thumbnail),
                        GalleryGridView.media(folder, videos).get(0));
                return view;
            }
        });
    }

    private static void collect(File dir, boolean videos, List<File> folders) {
        if (!GalleryGridView.media(dir, videos).isEmpty())
            folders.add(dir);
        File[] children = dir.listFiles();
        if (children == null)
            return;
        List<File> sorted = new ArrayList<File>();
        for (File child : children)
            if (child.isDirectory() && !child.isHidden())
                sorted.add(child);
        Collections.sort(sorted);
        for (File child : sorted)
            collect(child, videos, folders);
    }
}
