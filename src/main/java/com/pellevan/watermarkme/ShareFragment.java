/*
 * Overlay fragment that renders the current watermarked image to a file and then hands the file to
 * a sharing target chosen by the pressed button. Every button goes through export, which reads the
 * source filename from the hosting MainBaseActivity and the items and touch width from the
 * fragment tagged VIEW_FRAGMENT. export then runs a ProcessTask that writes into the output folder
 * from SettingsHelper. When the task reports a finished file, export has it media-scanned and
 * passes its path to the button's callback, which calls share. share looks up, through
 * availableShare, which app family the button maps to, and opens either a chooser limited to
 * matching apps or a general chooser.
 */
package com.pellevan.watermarkme;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareFragment extends Fragment {
    /**
     * These are the keys of availableShare's map; share looks up its target by these values.
     */
    public final int SHARE_SAVE         = 0;
    public final int SHARE_FACEBOOK     = 2;
    public final int SHARE_TWITTER      = 3;
    public final int SHARE_INSTAGRAM    = 4;
    public final int SHARE_MAIL         = 5;
    public final int SHARE_OTHER        = 6;

    public ShareFragment() {
    }

    public static ShareFragment newInstance() {
        return new ShareFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        // Keeps the display from sleeping while the overlay is open and the export runs.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Tapping the background closes the overlay by popping it off the back stack.
     */
    @OnClick(R.id.layout)
    void onClickLayout() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnTwitter)
    void onClickTwitter() {
        export(new ExportInterface() {
            @Override
            public void execute(String path) {
                share(SHARE_TWITTER, Uri.fromFile(new File(path)));
            }
        });
    }

    @OnClick(R.id.btnFacebook)
    void onClickFacebook() {
        export(new ExportInterface() {
            @Override
            public void execute(String path) {
                share(SHARE_FACEBOOK, Uri.fromFile(new File(path)));
            }
        });
    }

    @OnClick(R.id.btnEmail)
    void onClickEmail() {
        export(new ExportInterface() {
            @Override
            public void execute(String path) {
                share(SHARE_MAIL, Uri.fromFile(new File(path)));
            }
        });
    }

    @OnClick(R.id.btnOpenin)
    void onClickOpenin() {
        export(new ExportInterface() {
            @Override
            public void execute(String path) {
                share(SHARE_OTHER, Uri.fromFile(new File(path)));
            }
        });
    }

    /**
     * Save needs no follow-up because export already writes the file and has it scanned, so the
     * callback is empty.
     */
    @OnClick(R.id.btnSave)
    void onClickSave() {
        export(new ExportInterface() {
            @Override
            public void execute(String path) {
            }
        });
    }

    /**
     * The connection is kept in a field so the client callbacks, which run after scanPhoto
     * returns, can reach it to scan and disconnect.
     */
    private MediaScannerConnection msConn = null;

    /**
     * Asks the media scanner to index the written file so it shows up in gallery apps. The scan is
     * requested once the connection is up, and the connection is dropped when that scan completes.
     * Failures to connect or scan are ignored.
     */
    private void scanPhoto(final String imageFileName)
    {
        msConn = new MediaScannerConnection(getActivity(), new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected()
            {
                try {
                    msConn.scanFile(imageFileName, null);
                }
                catch(IllegalStateException e)
                {
                }
            }

            public void onScanCompleted(String path, Uri uri)
            {
                msConn.disconnect();
            }
        });
        try {
            msConn.connect();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * exportListener receives the path of each finished output file; if it is null, only the scan
     * happens.
     */
    private void export(final ExportInterface exportListener) {
        String source = ((MainBaseActivity)getActivity()).getFilename();
        ViewFragment viewFragment = ((ViewFragment)getActivity().getSupportFragmentManager().findFragmentByTag("VIEW_FRAGMENT"));
        String folder = SettingsHelper.getOutputFolder(getContext());
        ProcessTask task = new ProcessTask(getActivity());
        // These callbacks touch the view, which may already be gone, hence the null checks and
        // swallowed exceptions in the finish and progress paths.
        task.setOnProcessListener(new ProcessTask.OnProcessListener() {
            @Override
            public void OnStarted() {
                getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                ((ProgressBar)getView().findViewById(R.id.progressBar)).setProgress(0);
            }

            @Override
            public void OnFinished() {
                if (getView() != null)
                    getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                try {
                    if (getActivity() != null)
                        getActivity().getSupportFragmentManager().popBackStack();
                } catch (Exception e) {
                }
            }

            @Override
            public void OnProgress(String output, int percent) {
                // A percent of -1 with a non-null output marks a completed file rather than a
                // progress step; any other percent is shown on the bar.
                if (output != null && percent == -1) {
                    try {
                        scanPhoto(output);
                    } catch(Exception e) {}
                }
                if (exportListener != null) {
                    if (output != null && percent == -1)
                        exportListener.execute(output);
                }
                if (percent != -1) {
                    try {
                        ((ProgressBar) getView().findViewById(R.id.progressBar)).setProgress(percent);
                    } catch (Exception e) {
                    }
                }
            }
        });
        // Only the single current image is processed, wrapped in a one-element list.
        ArrayList<String> input = new ArrayList<String>();
        input.add(source);
        task.execute(getContext(),
                input,
                folder,
                viewFragment.getItems(),
                viewFragment.getTouchWidth());
    }
    /**
     * uri arrives as a file Uri. Nothing happens if the fragment is detached or if availableShare
     * has no entry for the requested key.
     */
    private void share(int socialNetwork, Uri uri) {
        if (getContext() == null)
            return;

        // From Android N on, file Uris cannot be passed to other apps, so the file is exposed
        // through the app's FileProvider, whose authority is the package name plus
        // ".fileprovider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(uri.getPath());
            uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+".fileprovider", file);
        }

        ShareItem item = null;
        try {
            item = availableShare().get(socialNetwork);
        } catch(Exception e) {}

        if (item == null) {
            return;
        }

        String name = item.name();

        // The "send" entry (Open in) shows the system chooser over every app that accepts a JPEG.
        if (name.equals("send")) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_SUBJECT, "Made by Hypocam");
            share.putExtra(Intent.EXTRA_TEXT, "");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(Intent.createChooser(share, "Share into"));
        } else {
            // Otherwise this builds one targeted intent per installed app whose package name
            // contains the item's name or whose lower-cased activity name does; the package check
            // is case-sensitive. The first intent becomes the chooser's main target and the rest
            // are offered as extra initial intents. If no app matches, no chooser opens.
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");
            List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
            if (!resInfo.isEmpty()) {
                for (ResolveInfo info : resInfo) {
                    Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                    targetedShare.setType("image/jpeg");
                    if (info.activityInfo.packageName.contains(name) || info.activityInfo.name.toLowerCase().contains(name)) {
                        targetedShare.putExtra(Intent.EXTRA_TEXT, "#hypocam");
                        targetedShare.putExtra(Intent.EXTRA_SUBJECT, "Made by Hypocam");
                        targetedShare.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        targetedShare.setPackage(info.activityInfo.packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }
                if (targetedShareIntents.size() != 0) {
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                    getActivity().startActivity(chooserIntent);
                }
            }
        }
    }

    private class ShareItem {
        private String mName;
        ShareItem(String name) {
            mName = name;
        }
        String name() {
            return mName;
        }
    }

    /**
     * Maps button keys to app-family name fragments for share. Open in and Save always have
     * entries. Mail, Facebook, Twitter and Instagram get an entry only when an installed app that
     * accepts JPEG sends matches. The else-if chain gives each app at most one key.
     */
    private Map<Integer, ShareItem> availableShare() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        Map<Integer, ShareItem> shares = new HashMap<Integer, ShareItem>();

        shares.put(SHARE_OTHER, new ShareItem("send"));
        shares.put(SHARE_SAVE, new ShareItem("save"));

        List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // A Gmail package replaces any generic mail entry whenever it is met, while a
                // generic mail app is recorded only if no mail entry exists yet, so Gmail wins
                // whatever the order of the results.
                if (info.activityInfo.packageName.toLowerCase().contains("android.gm")) {
                    shares.put(SHARE_MAIL, new ShareItem("gmail"));
                } else if (info.activityInfo.packageName.toLowerCase().contains("mail") && !shares.containsKey(SHARE_MAIL)) {
                    shares.put(SHARE_MAIL, new ShareItem("mail"));
                } else if (info.activityInfo.packageName.toLowerCase().contains("face")) {
                    shares.put(SHARE_FACEBOOK, new ShareItem("face"));
                } else if (info.activityInfo.packageName.toLowerCase().contains("twi") || info.activityInfo.name.toLowerCase().contains("twi")) {
                    shares.put(SHARE_TWITTER, new ShareItem("twi"));
                } else if (info.activityInfo.packageName.toLowerCase().contains("instagram")) {
                    shares.put(SHARE_INSTAGRAM, new ShareItem("instagram"));
                }
            }
        }
        return shares;
    }


    /**
     * export uses this callback to hand back the path of the written file.
     */
    private interface ExportInterface {
        void execute(String filename);
    }
}
