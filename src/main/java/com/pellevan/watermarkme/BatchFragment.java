/*
 * Shows a progress dialog while a ProcessTask watermarks the chosen photos. The uris become file
 * paths through the host activity and are passed with the output folder from settings and with the
 * items and touch width of the fragment tagged "VIEW_FRAGMENT". The task starts inside
 * onCreateDialog; progress callbacks move the bar and show the current output name, and OnFinished
 * dismisses the dialog. The host must be a MainBaseActivity and that fragment must be present.
 */
package com.pellevan.watermarkme;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * Watermarks every chosen photo with the current items into the output folder, showing progress,
 * and closes when the last one is written.
 */
public class BatchFragment extends DialogFragment {
    /**
     * Set by newInstance and read when the dialog is created.
     */
    private Uri[] mUris;

    public static BatchFragment newInstance(Uri[] uris) {
        BatchFragment fragment = new BatchFragment();
        fragment.mUris = uris;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress arrives as a percentage from 0 to 100.
        dialog.setMax(100);
        dialog.setMessage("");
        // The dialog cannot be dismissed by the user, so it stays until the task reports it has
        // finished.
        setCancelable(false);

        MainBaseActivity activity = (MainBaseActivity) getActivity();
        ViewFragment viewFragment = (ViewFragment) activity.getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT");
        ArrayList<String> input = new ArrayList<String>();
        for (Uri uri : mUris)
            input.add(activity.getPath(uri));

        ProcessTask task = new ProcessTask(activity);
        task.setOnProcessListener(new ProcessTask.OnProcessListener() {
            @Override
            public void OnStarted() {
            }

            @Override
            public void OnFinished() {
                // Allows state loss because the task may finish after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }

            @Override
            public void OnProgress(String output, int percent) {
                // A percent of -1 leaves the bar and message unchanged.
                if (percent != -1) {
                    dialog.setProgress(percent);
                    dialog.setMessage(new File(output).getName());
                }
            }
        });
        // The task starts again each time onCreateDialog runs.
        task.execute(activity, input, SettingsHelper.getOutputFolder(activity),
                viewFragment.getItems(), viewFragment.getTouchWidth());
        return dialog;
    }
}
