/*
 * Binds the activity's three view fields by looking each id up in a source view and casting it,
 * failing if a view is missing or of another type; unbind clears the same fields.
 */
package com.fennevio.app.lmsapad.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fennevio.app.lmsapad.R;

public class OneKeyDetectionActivity_ViewBinding implements Unbinder {
  private OneKeyDetectionActivity target;

  @UiThread
  public OneKeyDetectionActivity_ViewBinding(OneKeyDetectionActivity target) {
    // Without an explicit source the window's decor view is searched, which reaches the activity's
    // whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OneKeyDetectionActivity_ViewBinding(OneKeyDetectionActivity target, View source) {
    this.target = target;

    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    target.imv_back = Utils.findRequiredViewAsType(source, R.id.imv_back, "field 'imv_back'", ImageView.class);
    target.ll_one_key_detection_dialog = Utils.findRequiredViewAsType(source, R.id.ll_one_key_detection_dialog, "field 'll_one_key_detection_dialog'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OneKeyDetectionActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listview = null;
    target.imv_back = null;
    target.ll_one_key_detection_dialog = null;
  }
}
