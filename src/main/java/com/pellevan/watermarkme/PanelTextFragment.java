/*
 * Shows a grid of fonts and applies the tapped one to the first text item of the shared TouchView.
 * The tapped grid position indexes FontView.FONT, and that entry is loaded as an asset path
 * through Typeface.createFromAsset.
 */
package com.pellevan.watermarkme;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.pellevan.watermarkme.Item.TouchView;

public class PanelTextFragment extends Fragment {

    private TouchView mTouchView;

    /**
     * As with the position panel, the TouchView is passed through a field, not through fragment
     * arguments.
     */
    public static PanelTextFragment newInstance(TouchView touchView) {

        PanelTextFragment fragment = new PanelTextFragment();
        fragment.mTouchView = touchView;
        return fragment;
    }

    public PanelTextFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_text, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView gv = view.findViewById(R.id.fontView);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Any exception, such as a missing asset, an index outside FONT or a null first
                // text item, is printed and ignored. The current typeface then stays in place.
                try {
                    Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(),
                            FontView.FONT[position]);
                    mTouchView.getFirstTextItem().setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
