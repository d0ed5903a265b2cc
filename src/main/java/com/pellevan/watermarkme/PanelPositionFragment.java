/*
 * Lets the user pick one of nine anchor positions and a margin for the current watermark item in a
 * shared TouchView. The nine checkboxes act as one single-choice group. A click unchecks all of
 * them, checks the clicked one, stores its index 0–8 in mCurrentPos and sends that index with the
 * seek bar margin to the TouchView. The margin bar sends changes only once a position has been
 * chosen or loaded, because mCurrentPos is set to -1 each time the view is created. update() works
 * the other way, copying an item's stored position and margin back into the controls.
 */
package com.pellevan.watermarkme;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.watermarkme.Item.TouchItemView;
import com.pellevan.watermarkme.Item.TouchView;

public class PanelPositionFragment extends Fragment {

    private TouchView mTouchView;
    /**
     * Index 0–8 of the checked box, or -1 while none is chosen; -1 makes the seek bar listener do
     * nothing.
     */
    private int mCurrentPos = -1;

    /**
     * The TouchView is stored on the instance directly, not through arguments, so a fragment
     * rebuilt through the empty constructor has a null mTouchView.
     */
    public static PanelPositionFragment newInstance(TouchView touchView) {

        PanelPositionFragment fragment = new PanelPositionFragment();
        fragment.mTouchView = touchView;
        return fragment;
    }

    public PanelPositionFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_position, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must follow inflation; it wires the reset button and the nine checkboxes in this view to
        // the @OnClick methods below.
        ButterKnife.bind(this, view);

        // Reset for every new view, so the margin bar stays inert until a checkbox is clicked or
        // update() supplies a position.
        mCurrentPos = -1;

        SeekBar sb = view.findViewById(R.id.sbMargin);
        sb.setProgress(0);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: with mCurrentPos at -1, dragging to 30 changes nothing; after checkbox3
                // is clicked (index 2), the same drag calls setCurrentItemPosition(2, 30).
                if (mCurrentPos >= 0)
                    mTouchView.setCurrentItemPosition(mCurrentPos, progress);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    @OnClick(R.id.btnReset)
    void onClickReset() {
        mTouchView.resetCurrentItem();
    }

    /**
     * Each checkbox maps to its number minus one, from checkbox1 as 0 to checkbox9 as 8; update()
     * applies the same mapping in reverse.
     */
    @OnClick(R.id.checkbox1)
    void onClickCheck1() { onClick(R.id.checkbox1, 0);}
    @OnClick(R.id.checkbox2)
    void onClickCheck2() {onClick(R.id.checkbox2, 1);}
    @OnClick(R.id.checkbox3)
    void onClickCheck3() {onClick(R.id.checkbox3, 2);}
    @OnClick(R.id.checkbox4)
    void onClickCheck4() {onClick(R.id.checkbox4, 3);}
    @OnClick(R.id.checkbox5)
    void onClickCheck5() {onClick(R.id.checkbox5, 4);}
    @OnClick(R.id.checkbox6)
    void onClickCheck6() {onClick(R.id.checkbox6, 5);}
    @OnClick(R.id.checkbox7)
    void onClickCheck7() {onClick(R.id.checkbox7, 6);}
    @OnClick(R.id.checkbox8)
    void onClickCheck8() {onClick(R.id.checkbox8, 7);}
    @OnClick(R.id.checkbox9)
    void onClickCheck9() {onClick(R.id.checkbox9, 8);}

    /**
     * A CheckBox toggles itself on click. Clearing all nine and then re-checking the clicked one
     * leaves exactly that box checked, even when it was clicked while already checked.
     */
    private void onClick(int id, int pos) {
        ((CheckBox) getView().findViewById(R.id.checkbox1)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox2)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox3)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox4)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox5)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox6)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox7)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox8)).setChecked(false);
        ((CheckBox) getView().findViewById(R.id.checkbox9)).setChecked(false);
        ((CheckBox) getView().findViewById(id)).setChecked(true);
        mCurrentPos = pos;

        // The margin is read from the seek bar, so choosing a new anchor keeps the current margin.
        if (mTouchView != null)
            mTouchView.setCurrentItemPosition(pos, ((SeekBar) getView().findViewById(R.id.sbMargin)).getProgress());
    }

    /**
     * Takes the view as a parameter, and a null view makes this a no-op. Setting the seek bar's
     * progress fires onProgressChanged. mCurrentPos is already set at that point, so a changed
     * margin is sent straight back to the TouchView with this position.
     */
    public void update(View view, TouchItemView touchItemView) {
        if (view == null)
            return;

        int pos = touchItemView.getPosition();
        int margin = touchItemView.getPositionMargin();

        mCurrentPos = pos;

        Log.d("Pos", "Pos update " + pos + " " + margin);

        ((SeekBar) view.findViewById(R.id.sbMargin)).setProgress(margin);

        // A position outside 0–8 leaves id at -1, so all nine boxes end up unchecked.
        int id = -1;
        switch (pos) {
            case 0:
                id = R.id.checkbox1;
                break;
            case 1:
                id = R.id.checkbox2;
                break;
            case 2:
                id = R.id.checkbox3;
                break;
            case 3:
                id = R.id.checkbox4;
                break;
            case 4:
                id = R.id.checkbox5;
                break;
            case 5:
                id = R.id.checkbox6;
                break;
            case 6:
                id = R.id.checkbox7;
                break;
            case 7:
                id = R.id.checkbox8;
                break;
            case 8:
                id = R.id.checkbox9;
                break;
            default:
                break;
        }
        ((CheckBox) view.findViewById(R.id.checkbox1)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox2)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox3)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox4)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox5)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox6)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox7)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox8)).setChecked(false);
        ((CheckBox) view.findViewById(R.id.checkbox9)).setChecked(false);
        if (id >= 0)
            ((CheckBox) view.findViewById(id)).setChecked(true);
    }

    /**
     * Uses the fragment's current root view. Before the view exists or after it is destroyed,
     * getView() is null and nothing changes.
     */
    public void update(TouchItemView touchItemView){
        update(getView(), touchItemView);
    }
}
