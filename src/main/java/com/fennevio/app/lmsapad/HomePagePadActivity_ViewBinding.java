/*
 * Connects HomePagePadActivity's views to its fields and its click handler. The constructor looks
 * up five views by id in the source view and stores them in the activity's fields. It gives the
 * back image and the one-key detection text debounced listeners that forward to the activity's
 * onClick. Those two views are also kept here so unbind can detach their listeners; unbind clears
 * everything once and throws if called again.
 */
package com.fennevio.app.lmsapad;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomePagePadActivity_ViewBinding implements Unbinder {
  private HomePagePadActivity target;

  private View imvBackClickView;

  private View oneKeyDetectionClickView;

  @UiThread
  public HomePagePadActivity_ViewBinding(HomePagePadActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomePagePadActivity_ViewBinding(final HomePagePadActivity target, View source) {
    this.target = target;

    target.tv_finish_detection = Utils.findRequiredViewAsType(source, R.id.tv_finish_detection, "field 'tv_finish_detection'", TextView.class);
    View view;
    // findRequiredView fails with an exception quoting this description when the id is absent from
    // the layout.
    view = Utils.findRequiredView(source, R.id.imv_back, "field 'imv_back' and method 'onClick'");
    target.imv_back = Utils.castView(view, R.id.imv_back, "field 'imv_back'", ImageView.class);
    imvBackClickView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // triggers onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_hardware_detection_one_key_detection, "field 'tv_hardware_detection_one_key_detection' and method 'onClick'");
    target.tv_hardware_detection_one_key_detection = Utils.castView(view, R.id.tv_hardware_detection_one_key_detection, "field 'tv_hardware_detection_one_key_detection'", TextView.class);
    oneKeyDetectionClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_hardware_detection_url = Utils.findRequiredViewAsType(source, R.id.tv_hardware_detection_url, "field 'tv_hardware_detection_url'", TextView.class);
    target.mHwRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_hw_items, "field 'mHwRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePagePadActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind hits the null check above.
    this.target = null;

    target.tv_finish_detection = null;
    target.imv_back = null;
    target.tv_hardware_detection_one_key_detection = null;
    target.tv_hardware_detection_url = null;
    target.mHwRecyclerView = null;

    imvBackClickView.setOnClickListener(null);
    imvBackClickView = null;
    oneKeyDetectionClickView.setOnClickListener(null);
    oneKeyDetectionClickView = null;
  }
}
