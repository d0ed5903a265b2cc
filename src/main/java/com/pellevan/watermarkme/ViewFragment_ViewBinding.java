/*
 * Wires ViewFragment's layout into the fragment. The constructor assigns the touch view, both
 * pagers, the info text and two buttons into the fragment's fields. It also attaches forwarding
 * click listeners for remove, import, share and settings. The private view fields hold the
 * clickable views so unbind can remove their listeners, and unbind also nulls the fragment's view
 * fields so the fragment keeps no references to a destroyed layout.
 */
package com.pellevan.watermarkme;

import android.view.View;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.watermarkme.Item.TouchView;

public class ViewFragment_ViewBinding implements Unbinder {
  private ViewFragment target;

  private View view2131230817;

  private View view2131230812;

  private View view2131230821;

  private View view2131230820;

  public ViewFragment_ViewBinding(final ViewFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the stated class,
    // so the layout and the field types must stay in step.
    target.mTouchView = Utils.findRequiredViewAsType(source, R.id.touchView, "field 'mTouchView'", TouchView.class);
    target.mTextPager = Utils.findRequiredViewAsType(source, R.id.pagerText, "field 'mTextPager'", ViewPager.class);
    target.mImagePager = Utils.findRequiredViewAsType(source, R.id.pagerImage, "field 'mImagePager'", ViewPager.class);
    // Remove and import serve as both a field and a click target, so the same view is cast into
    // the field and also kept for unbinding.
    view = Utils.findRequiredView(source, R.id.btnRemove, "field 'mRemoveButton' and method 'onClickRemove'");
    target.mRemoveButton = Utils.castView(view, R.id.btnRemove, "field 'mRemoveButton'", ImageButton.class);
    view2131230817 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemove();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnImport, "field 'mImportButton' and method 'onClickImport'");
    target.mImportButton = Utils.castView(view, R.id.btnImport, "field 'mImportButton'", ImageButton.class);
    view2131230812 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImport();
      }
    });
    target.mTextInfo = Utils.findRequiredViewAsType(source, R.id.textInfo, "field 'mTextInfo'", MyTextView.class);
    view = Utils.findRequiredView(source, R.id.btnShare, "method 'onClickShare'");
    view2131230821 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSettings, "method 'onClickSettings'");
    view2131230820 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before this.target is cleared, so the fields below can still be
    // nulled; a second unbind throws.
    ViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTouchView = null;
    target.mTextPager = null;
    target.mImagePager = null;
    target.mRemoveButton = null;
    target.mImportButton = null;
    target.mTextInfo = null;

    view2131230817.setOnClickListener(null);
    view2131230817 = null;
    view2131230812.setOnClickListener(null);
    view2131230812 = null;
    view2131230821.setOnClickListener(null);
    view2131230821 = null;
    view2131230820.setOnClickListener(null);
    view2131230820 = null;
  }
}
