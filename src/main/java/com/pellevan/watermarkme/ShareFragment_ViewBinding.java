/*
 * Connects the share overlay's layout to ShareFragment. The constructor finds each required view
 * in the inflated layout and gives it a click listener that forwards to the matching ShareFragment
 * handler. The view fields keep those views so unbind can detach the listeners and drop the
 * references to the fragment and its views.
 */
package com.pellevan.watermarkme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  private View view2131230895;

  private View view2131230824;

  private View view2131230807;

  private View view2131230806;

  private View view2131230814;

  private View view2131230819;

  /**
   * findRequiredView throws if the layout lacks one of these ids, naming the method the view was
   * meant for. DebouncingOnClickListener ignores further clicks until the main thread re-enables
   * clicks after the current one, so a quick double tap starts a single export.
   */
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.layout, "method 'onClickLayout'");
    view2131230895 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnTwitter, "method 'onClickTwitter'");
    view2131230824 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwitter();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFacebook, "method 'onClickFacebook'");
    view2131230807 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEmail, "method 'onClickEmail'");
    view2131230806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnOpenin, "method 'onClickOpenin'");
    view2131230814 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOpenin();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onClickSave'");
    view2131230819 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
  }

  /**
   * Can run only once per binding; a second call throws because target has already been cleared.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131230895.setOnClickListener(null);
    view2131230895 = null;
    view2131230824.setOnClickListener(null);
    view2131230824 = null;
    view2131230807.setOnClickListener(null);
    view2131230807 = null;
    view2131230806.setOnClickListener(null);
    view2131230806 = null;
    view2131230814.setOnClickListener(null);
    view2131230814 = null;
    view2131230819.setOnClickListener(null);
    view2131230819 = null;
  }
}
