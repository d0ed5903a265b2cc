/*
 * Sets opacity and flips for the image item selected in a shared TouchView, with a slider and
 * horizontal and vertical flip buttons. Each handler fetches the current item when its event fires
 * and casts it to TouchBitmapView. The current item must be a bitmap item while this panel is in
 * use, or the cast throws ClassCastException. The TouchView is supplied through newInstance.
 */
package com.pellevan.watermarkme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.pellevan.watermarkme.Item.TouchBitmapView;
import com.pellevan.watermarkme.Item.TouchItemView;
import com.pellevan.watermarkme.Item.TouchView;

public class PanelImageFragment extends Fragment {
    private TouchView mTouchView;

    /**
     * The TouchView is set only here, not saved in arguments.
     */
    public static PanelImageFragment newInstance(TouchView touchView) {
        PanelImageFragment fragment = new PanelImageFragment();
        fragment.mTouchView = touchView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_image, container, false);
    }

    /**
     * The slider is set to 100 before its listener is attached, so that starting value is not
     * pushed to any item.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((SeekBar)view.findViewById(R.id.sbOpacity)).setProgress(100);
        ((SeekBar)view.findViewById(R.id.sbOpacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(mTouchView == null) return;
                if(mTouchView.getCurrentItem() == null) return;
                TouchItemView item = mTouchView.getCurrentItem();
                // Requires the selection to be a TouchBitmapView; any other item type makes the
                // cast throw.
                TouchBitmapView bitem = (TouchBitmapView)item;
                // Progress 75 gives an opacity of 0.75f.
                bitem.setOpacity((float)i / 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.btnFlipH).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no item is selected.
                if(mTouchView.getCurrentItem() == null) return;
                TouchItemView item = mTouchView.getCurrentItem();
                TouchBitmapView bitem = (TouchBitmapView)item;
                bitem.flipH();
            }
        });

        view.findViewById(R.id.btnFlipV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mTouchView.getCurrentItem() == null) return;
                TouchItemView item = mTouchView.getCurrentItem();
                TouchBitmapView bitem = (TouchBitmapView)item;
                bitem.flipV();
            }
        });
    }
}
