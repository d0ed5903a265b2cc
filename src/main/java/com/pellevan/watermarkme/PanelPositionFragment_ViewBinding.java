/*
 * Connects PanelPositionFragment's click handlers to its layout. The constructor finds the reset
 * button and the nine checkboxes in the given root view and keeps each one in a field. It gives
 * each view a listener that forwards a click to the matching fragment method. unbind() removes
 * those listeners and drops the references, and it may run only once per binding. Lookups use
 * Utils.findRequiredView, so a layout that lacks one of these IDs fails while binding instead of
 * when a user taps.
 */
package com.pellevan.watermarkme;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the target fragment from construction until unbind(); the bound views keep the fragment
 * reachable through their listeners for that period.
 */
public class PanelPositionFragment_ViewBinding implements Unbinder {
  private PanelPositionFragment target;

  /**
   * Each view field keeps one bound view so that unbind() can clear exactly the listeners set
   * here.
   */
  private View view7f080062;

  private View view7f080071;

  private View view7f080072;

  private View view7f080073;

  private View view7f080074;

  private View view7f080075;

  private View view7f080076;

  private View view7f080077;

  private View view7f080078;

  private View view7f080079;

  /**
   * The string passed with each lookup names the handler for the error message if the view is
   * absent. DebouncingOnClickListener ignores a click that arrives before the previous one has
   * been released on the main thread, so rapid repeated taps reach the fragment once.
   */
  public PanelPositionFragment_ViewBinding(final PanelPositionFragment target, View source) {
    this.target = target;

    View view;
    // The reset button is bound first, then checkbox1 through checkbox9 in order. Each checkbox
    // calls its own onClickCheck method, which supplies the index.
    view = Utils.findRequiredView(source, R.id.btnReset, "method 'onClickReset'");
    view7f080062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox1, "method 'onClickCheck1'");
    view7f080071 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck1();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox2, "method 'onClickCheck2'");
    view7f080072 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck2();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox3, "method 'onClickCheck3'");
    view7f080073 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck3();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox4, "method 'onClickCheck4'");
    view7f080074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck4();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox5, "method 'onClickCheck5'");
    view7f080075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck5();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox6, "method 'onClickCheck6'");
    view7f080076 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck6();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox7, "method 'onClickCheck7'");
    view7f080077 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck7();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox8, "method 'onClickCheck8'");
    view7f080078 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck8();
      }
    });
    view = Utils.findRequiredView(source, R.id.checkbox9, "method 'onClickCheck9'");
    view7f080079 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheck9();
      }
    });
  }

  @Override
  public void unbind() {
    // target is cleared on the first call, so a second unbind() throws instead of repeating
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener drops the anonymous class that captures target, so the views stop
    // keeping the fragment reachable.
    view7f080062.setOnClickListener(null);
    view7f080062 = null;
    view7f080071.setOnClickListener(null);
    view7f080071 = null;
    view7f080072.setOnClickListener(null);
    view7f080072 = null;
    view7f080073.setOnClickListener(null);
    view7f080073 = null;
    view7f080074.setOnClickListener(null);
    view7f080074 = null;
    view7f080075.setOnClickListener(null);
    view7f080075 = null;
    view7f080076.setOnClickListener(null);
    view7f080076 = null;
    view7f080077.setOnClickListener(null);
    view7f080077 = null;
    view7f080078.setOnClickListener(null);
    view7f080078 = null;
    view7f080079.setOnClickListener(null);
    view7f080079 = null;
  }
}
