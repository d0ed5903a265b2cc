/*
 * Binds PanelMainFragment's four buttons, attaching debounced listeners that forward to
 * onClickBatch, onClickImport, onClickText and onClickImage. No fragment fields are assigned.
 * unbind detaches the listeners once and throws if called again.
 */
package com.pellevan.watermarkme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PanelMainFragment_ViewBinding implements Unbinder {
    private PanelMainFragment target;

    /**
     * The button views are kept so unbind can detach their listeners.
     */
    private View view7f080053;
    private View view7f08005c;
    private View view7f080066;
    private View view7f08005b;

    public PanelMainFragment_ViewBinding(final PanelMainFragment target, View source) {
        this.target = target;

        View view;
        // Throws if layout_main lacks the id, so all four buttons must exist there, including
        // btnImage and btnText while they are hidden as GONE.
        view = Utils.findRequiredView(source, R.id.btnBatch, "method 'onClickBatch'");
        view7f080053 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBatch();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnImport, "method 'onClickImport'");
        view7f08005c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickImport();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnText, "method 'onClickText'");
        view7f080066 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickText();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnImage, "method 'onClickImage'");
        view7f08005b = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickImage();
            }
        });
    }

    @Override
    public void unbind() {
        // Nothing on the fragment is cleared here, because no fragment fields were bound.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        // Removing each listener drops its reference to the fragment through the captured target.
        view7f080053.setOnClickListener(null);
        view7f080053 = null;
        view7f08005c.setOnClickListener(null);
        view7f08005c = null;
        view7f080066.setOnClickListener(null);
        view7f080066 = null;
        view7f08005b.setOnClickListener(null);
        view7f08005b = null;
    }
}
