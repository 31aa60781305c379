/*
 * Looks up the four views of the one-key detection prompt by ID and assigns them to the dialog's
 * fields; unbind sets them back to null. No click listeners are attached here, since the dialog
 * registers its own after binding.
 */
package com.fennevio.app.lmsapad.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsapad.R;

public class OneKeyDetectionDialog_ViewBinding implements Unbinder {
  private OneKeyDetectionDialog target;

  @UiThread
  public OneKeyDetectionDialog_ViewBinding(OneKeyDetectionDialog target) {
    // Uses the window's decor view as the search root, so the dialog's layout must be set before
    // this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OneKeyDetectionDialog_ViewBinding(OneKeyDetectionDialog target, View source) {
    this.target = target;

    // Each lookup throws if the ID is missing or the view is not of the given type, naming the
    // field in the message.
    target.hw_prepare_vibrate_dialog_no = Utils.findRequiredViewAsType(source, R.id.hw_prepare_vibrate_dialog_no, "field 'hw_prepare_vibrate_dialog_no'", TextView.class);
    target.hw_prepare_vibrate_dialog_yes = Utils.findRequiredViewAsType(source, R.id.hw_prepare_vibrate_dialog_yes, "field 'hw_prepare_vibrate_dialog_yes'", TextView.class);
    target.hw_prepare_dialog_close = Utils.findRequiredViewAsType(source, R.id.hw_prepare_dialog_close, "field 'hw_prepare_dialog_close'", ImageButtonView.class);
    target.tv_prepare_tips = Utils.findRequiredViewAsType(source, R.id.tv_prepare_tips, "field 'tv_prepare_tips'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OneKeyDetectionDialog target = this.target;
    // A repeated unbind throws rather than being ignored, so call it once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hw_prepare_vibrate_dialog_no = null;
    target.hw_prepare_vibrate_dialog_yes = null;
    target.hw_prepare_dialog_close = null;
    target.tv_prepare_tips = null;
  }
}
