/*
 * Recolors the first text item of a shared TouchView, targeting its text fill, border or
 * background as chosen by three buttons that set mState. ColorView callbacks and the opacity
 * slider both write to whichever target mState names. Each target's last opacity and custom color
 * are kept in fields, so switching targets restores the slider and the ColorView's custom swatch.
 * The TouchView is handed in through newInstance; ButterKnife binds mColorView and the button
 * clicks in onViewCreated, and update() resyncs the slider from the selected item.
 */
package com.pellevan.watermarkme;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.watermarkme.Item.TouchItemTextView;
import com.pellevan.watermarkme.Item.TouchItemView;
import com.pellevan.watermarkme.Item.TouchView;

public class PanelColorFragment extends Fragment {
    private TouchView mTouchView;
    /**
     * Picks the target for every color and opacity change: 0 routes to text color, 1 to border, 2
     * to background.
     */
    private int mState = 0; // 0=text, 1=border, 2=back
    /**
     * Opacities are slider progress values from 0 to 100, divided by 100 when applied to the item.
     */
    private int mTextOpacity = 100;
    private int mBorderOpacity = 100;
    private int mBackOpacity = 100;
    /**
     * Last custom color chosen for each target, handed back to the ColorView when that target's
     * button is pressed.
     */
    private int mCustomColor = Color.WHITE;
    private int mCustomBorderColor = Color.WHITE;
    private int mCustomBackColor = Color.WHITE;
    @BindView(R.id.colorView)
    ColorView mColorView;

    /**
     * The TouchView is not put into the arguments bundle, so only instances built here have it
     * set.
     */
    public static PanelColorFragment newInstance(TouchView touchView) {
        PanelColorFragment fragment = new PanelColorFragment();
        fragment.mTouchView = touchView;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_color, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before mColorView is used below, since binding is what assigns it.
        ButterKnife.bind(this, view);

        mColorView.setOnColorChangedListener(new ColorView.OnColorChangedListener() {
            @Override
            public void OnColorChanged(int color) {
                // Colors always go to getFirstTextItem, not the current selection that update()
                // reads.
                if(mTouchView.getFirstTextItem() == null) return;
                TouchItemTextView item = mTouchView.getFirstTextItem();
                switch (mState) {
                    case 0:
                        item.setColor(color);
                        break;
                    case 1:
                        item.setBorderColor(color);
                        // A border color only shows with a non-zero border width, so picking one
                        // also sets width 2; removing it sets width 0.
                        item.setBorderSize(2);
                        break;
                    case 2:
                        item.setBackColor(true, color);
                        break;

                }
            }

            @Override
            public void OnColorRemoved() {
                if(mTouchView.getFirstTextItem() == null) return;
                TouchItemTextView item = mTouchView.getFirstTextItem();
                switch (mState) {
                    case 0:
                        // Text color has no "none" case; the ColorView's none option is hidden for
                        // this target in onClickTextColor.
                        break;
                    case 1:
                        item.setBorderColor(Color.WHITE);
                        item.setBorderSize(0);
                        break;
                    case 2:
                        item.setBackColor(false, Color.WHITE);
                        break;

                }
            }

            @Override
            public void OnCustomColorChanged(int color) {
                switch (mState) {
                    case 0:
                        mCustomColor = color;
                        break;
                    case 1:
                        mCustomBorderColor = color;
                        break;
                    case 2:
                        mCustomBackColor = color;
                        break;
                }
            }
        });

        ((SeekBar)view.findViewById(R.id.sbOpacity)).setProgress(100);
        ((SeekBar)view.findViewById(R.id.sbOpacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if(mTouchView == null) return;
                if(mTouchView.getFirstTextItem() == null) return;
                TouchItemTextView item = mTouchView.getFirstTextItem();
                switch (mState) {
                    case 0:
                        mTextOpacity = i;
                        // Progress 40 becomes an opacity of 0.4f.
                        item.setOpacity((float)i / 100);
                        break;
                    case 1:
                        mBorderOpacity = i;
                        item.setBorderOpacity((float)i / 100);
                        break;
                    case 2:
                        mBackOpacity = i;
                        item.setBackOpacity((float)i / 100);
                        break;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Button selection reflects mState, which is 0 on a new instance but keeps its old value
        // if the view is recreated on the same fragment.
        getView().findViewById(R.id.btnTextColor).setSelected(mState == 0);
        getView().findViewById(R.id.btnBorderColor).setSelected(mState == 1);
        getView().findViewById(R.id.btnBackColor).setSelected(mState == 2);

        // sync the opacity slider with the current item
        update(view);
    }

    public void update(View view) {
        if(view == null) return;
        if(mTouchView == null) return;
        TouchItemView item = mTouchView.getCurrentItem();
        if(item == null) return;
        // Leaves the slider untouched when nothing is selected or the selection is not a text
        // item.
        if(!(item instanceof TouchItemTextView)) return;
        TouchItemTextView titem = (TouchItemTextView)item;
        float opacity;
        switch (mState) {
            // Any unexpected state value reads the text opacity.
            default:
            case 0:
                opacity = titem.getOpacity();
                break;
            case 1:
                opacity = titem.getBorderOpacity();
                break;
            case 2:
                opacity = titem.getBackOpacity();
                break;
        }
        SeekBar sb = view.findViewById(R.id.sbOpacity);
        // The cast truncates: 0.57f becomes 56.999 as a double and gives progress 56. A changed
        // progress fires onProgressChanged, which writes the value back to the item and the
        // state's opacity field.
        sb.setProgress((int)(opacity * 100.0));
    }

    public void update() {
        View view = getView();
        update(view);
    }

    @OnClick(R.id.btnTextColor)
    void onClickTextColor() {
        // The state must change before setProgress, because the slider listener fired by that call
        // writes to the target named by mState.
        mState = 0;
        ((SeekBar)getView().findViewById(R.id.sbOpacity)).setProgress(mTextOpacity);
        // Text has no "none" option; border and background do, so removing them turns them off.
        mColorView.showNone(false);
        mColorView.setCustomColor(mCustomColor);
        updateButtons();
    }

    @OnClick(R.id.btnBorderColor)
    void onClickBorderColor() {
        mState = 1;
        ((SeekBar)getView().findViewById(R.id.sbOpacity)).setProgress(mBorderOpacity);
        mColorView.showNone(true);
        mColorView.setCustomColor(mCustomBorderColor);
        updateButtons();
    }

    @OnClick(R.id.btnBackColor)
    void onClickBackColor() {
        mState = 2;
        ((SeekBar)getView().findViewById(R.id.sbOpacity)).setProgress(mBackOpacity);
        mColorView.showNone(true);
        mColorView.setCustomColor(mCustomBackColor);
        updateButtons();
    }

    /**
     * Keeps the selected button in step with mState after each switch, as onViewCreated does
     * initially.
     */
    private void updateButtons() {
        getView().findViewById(R.id.btnTextColor).setSelected(mState == 0);
        getView().findViewById(R.id.btnBorderColor).setSelected(mState == 1);
        getView().findViewById(R.id.btnBackColor).setSelected(mState == 2);
    }
}
