/*
 * Binds PanelColorFragment's views: it looks up colorView into mColorView and attaches debounced
 * click listeners to the three color buttons that call the fragment's handlers. It is built by
 * ButterKnife.bind with the fragment's root view. unbind clears the field and the listeners once
 * and throws on a second call.
 */
package com.pellevan.watermarkme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PanelColorFragment_ViewBinding implements Unbinder {
    private PanelColorFragment target;

    /**
     * The button views are kept so unbind can detach their listeners.
     */
    private View view7f080067;
    private View view7f080054;
    private View view7f080052;

    public PanelColorFragment_ViewBinding(final PanelColorFragment target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks colorView or it is not a ColorView, using the quoted
        // description in the message.
        target.mColorView = Utils.findRequiredViewAsType(source, R.id.colorView, "field 'mColorView'", ColorView.class);
        view = Utils.findRequiredView(source, R.id.btnTextColor, "method 'onClickTextColor'");
        view7f080067 = view;
        // Debouncing drops rapid repeat clicks, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTextColor();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBorderColor, "method 'onClickBorderColor'");
        view7f080054 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBorderColor();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBackColor, "method 'onClickBackColor'");
        view7f080052 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBackColor();
            }
        });
    }

    @Override
    public void unbind() {
        PanelColorFragment target = this.target;
        // A second unbind finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mColorView = null;

        view7f080067.setOnClickListener(null);
        view7f080067 = null;
        view7f080054.setOnClickListener(null);
        view7f080054 = null;
        view7f080052.setOnClickListener(null);
        view7f080052 = null;
    }
}
