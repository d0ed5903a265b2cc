/*
 * Settings screen that loads the output preferences from SettingsHelper into its widgets when the
 * view is created and writes them back on back navigation. A seek bar listener keeps the quality
 * label in step with the slider. When Config.isPro is false, resize is forced on at 1024 with the
 * size field disabled. The Rate and Contact buttons hand off to other apps through intents.
 */
package com.pellevan.watermarkme;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingsFragment extends MyFragment {
    // UI
    @BindView(R.id.suffix)
    EditText mSuffixText;
    @BindView(R.id.jpeg_value)
    SeekBar mJpegQuality;
    @BindView(R.id.jpeg_text)
    MyTextView mJpegText;
    @BindView(R.id.exif)
    Switch mExif;
    @BindView(R.id.resize)
    CheckBox mResize;
    @BindView(R.id.resize_value)
    EditText mResizeValue;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come first, or every widget field below is still null when it is read.
        ButterKnife.bind(this, view);

        mSuffixText.setText(SettingsHelper.getOutputSuffix(getActivity()));
        mJpegQuality.setProgress(SettingsHelper.getOutputQuality(getActivity()));
        mExif.setChecked(SettingsHelper.useEXIF(getActivity()));
        mResize.setChecked(SettingsHelper.useOutputResize(getActivity()));
        // Concatenating with an empty string turns the stored int into text for the EditText.
        mResizeValue.setText("" + SettingsHelper.getOutputResize(getActivity()));

        mJpegQuality.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateQuality();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The progress was set before the listener was attached, so the label is filled here by
        // hand.
        updateQuality();
        // These lines override the values just loaded, so a stored resize setting has no effect on
        // screen without Pro.
        if (!Config.isPro) {
            mResizeValue.setText("1024");
            mResizeValue.setEnabled(false);
            mResize.setChecked(true);
            mResize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Helper.showMessage(getContext(), R.string.pro_msg);
                    // The click has already toggled the box off, so it is checked again and the
                    // user cannot turn resize off.
                    mResize.setChecked(true);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        // This is the only path that persists settings; the Back button reaches it through
        // onClickBack.
        saveSettings();
        return false;
    }

    private void updateQuality() {
        mJpegText.setText("" + mJpegQuality.getProgress());
    }

    private void saveSettings() {
        SettingsHelper.setOutputSuffix(getActivity(), mSuffixText.getText().toString());
        SettingsHelper.setOutputQuality(getActivity(), mJpegQuality.getProgress());
        SettingsHelper.setUseEXIF(getActivity(), mExif.isChecked());
        SettingsHelper.setUseOutputResize(getActivity(), mResize.isChecked());
        // This default is kept when the text does not parse, e.g. empty or "abc" gives 1024, while
        // "800" gives 800.
        int value = 1024;
        try {
            value = Integer.parseInt(mResizeValue.getText().toString());
        } catch (Exception ex) {
        }
        SettingsHelper.setOutputResize(getActivity(), value);
    }

    @OnClick(R.id.btnBack)
    void onClickBack() {
        getActivity().getSupportFragmentManager().popBackStack();
        onBackPressed();
    }

    @OnClick(R.id.btnRate)
    void onClickRate() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Config.marketLink(getActivity()));
        if (intent != null) {
            // A failure to launch, such as no app to handle the link, is ignored and nothing is
            // shown.
            try {
                startActivity(intent);
            } catch (Exception ex) {
            }
        }
    }

    @OnClick(R.id.btnContact)
    void onClickContact() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Config.APP_SUPPORT);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        // The chooser lets the user pick which app sends the message.
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

}
