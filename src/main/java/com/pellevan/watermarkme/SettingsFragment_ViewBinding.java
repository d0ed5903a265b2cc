/*
 * Connects SettingsFragment to its layout. The constructor fills six view fields on the fragment
 * through type-checked lookups: the suffix and resize text boxes, the JPEG quality bar and label,
 * the EXIF switch and the resize checkbox. It then attaches debounced click listeners that forward
 * the back, rate and contact buttons to the fragment. unbind() nulls those fields, removes the
 * three listeners and may run only once. The fields are assigned from this class, so they must not
 * be private in SettingsFragment.
 */
package com.pellevan.watermarkme;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  private View view7f080051;

  private View view7f080060;

  private View view7f080055;

  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also checks the view's class, so a widget type changed in the layout
    // without changing the field type fails here.
    target.mSuffixText = Utils.findRequiredViewAsType(source, R.id.suffix, "field 'mSuffixText'", EditText.class);
    target.mJpegQuality = Utils.findRequiredViewAsType(source, R.id.jpeg_value, "field 'mJpegQuality'", SeekBar.class);
    target.mJpegText = Utils.findRequiredViewAsType(source, R.id.jpeg_text, "field 'mJpegText'", MyTextView.class);
    target.mExif = Utils.findRequiredViewAsType(source, R.id.exif, "field 'mExif'", Switch.class);
    target.mResize = Utils.findRequiredViewAsType(source, R.id.resize, "field 'mResize'", CheckBox.class);
    target.mResizeValue = Utils.findRequiredViewAsType(source, R.id.resize_value, "field 'mResizeValue'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnBack, "method 'onClickBack'");
    view7f080051 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRate, "method 'onClickRate'");
    view7f080060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnContact, "method 'onClickContact'");
    view7f080055 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContact();
      }
    });
  }

  @Override
  public void unbind() {
    // Kept in a local so the field can be cleared first; a second call finds it null and throws.
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the fragment no longer holds these views, and any code that reads the fields
    // then gets null.
    target.mSuffixText = null;
    target.mJpegQuality = null;
    target.mJpegText = null;
    target.mExif = null;
    target.mResize = null;
    target.mResizeValue = null;

    view7f080051.setOnClickListener(null);
    view7f080051 = null;
    view7f080060.setOnClickListener(null);
    view7f080060 = null;
    view7f080055.setOnClickListener(null);
    view7f080055 = null;
  }
}
