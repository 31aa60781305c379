/*
 * Looks up the device-info dialog's views by ID under a root view, stores them in the dialog's
 * fields, and routes clicks on the close button to the dialog's onClick. The one-argument
 * constructor uses the dialog window's decor view as that root, so the dialog's content must
 * already be in place. Each lookup fails with an exception if the ID is absent or the view has
 * another type. unbind reverses the work: it clears every field and detaches the click listener,
 * and it may run only once per binding.
 */
package com.fennevio.app.lmsapad.dialog;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fennevio.app.lmsalibrary.ui.view.ImageButtonView;
import com.fennevio.app.lmsapad.R;

public class DeviceInfoDialog_ViewBinding implements Unbinder {
  /**
   * Dialog whose fields are filled. Set to null by unbind, which is how a second unbind is
   * detected.
   */
  private DeviceInfoDialog target;

  /**
   * Close button kept as a plain View so unbind can remove its listener after the dialog's field
   * has been cleared.
   */
  private View closeButtonClickView;

  @UiThread
  public DeviceInfoDialog_ViewBinding(DeviceInfoDialog target) {
    // getWindow() must return a window here, and the layout must be set first, or the required
    // lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoDialog_ViewBinding(final DeviceInfoDialog target, View source) {
    this.target = target;

    View view;
    target.rl_device_info = Utils.findRequiredViewAsType(source, R.id.rl_device_info, "field 'rl_device_info'", RelativeLayout.class);
    // Fetched untyped, because the same View is both cast into the field and given the click
    // listener. The description names both uses so a lookup failure reports each.
    view = Utils.findRequiredView(source, R.id.hw_prepare_dialog_close, "field 'hw_prepare_dialog_close' and method 'onClick'");
    target.hw_prepare_dialog_close = Utils.castView(view, R.id.hw_prepare_dialog_close, "field 'hw_prepare_dialog_close'", ImageButtonView.class);
    closeButtonClickView = view;
    // The debouncing listener ignores a click that follows one just handled, so a quick double tap
    // reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the dialog's onClick can tell its source by ID.
        target.onClick(p0);
      }
    });
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.tv_model_name = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tv_model_name'", TextView.class);
    target.tv_model_name_tip = Utils.findRequiredViewAsType(source, R.id.tv_model_name_tip, "field 'tv_model_name_tip'", TextView.class);
    target.tv_phone_battery = Utils.findRequiredViewAsType(source, R.id.tv_phone_battery, "field 'tv_phone_battery'", TextView.class);
    target.tv_phone_battery_tip = Utils.findRequiredViewAsType(source, R.id.tv_phone_battery_tip, "field 'tv_phone_battery_tip'", TextView.class);
    target.tv_device_ver_tip = Utils.findRequiredViewAsType(source, R.id.tv_device_ver_tip, "field 'tv_device_ver_tip'", TextView.class);
    target.tv_device_ver = Utils.findRequiredViewAsType(source, R.id.tv_device_ver, "field 'tv_device_ver'", TextView.class);
    target.tv_device_current_ver = Utils.findRequiredViewAsType(source, R.id.tv_device_current_ver, "field 'tv_device_current_ver'", TextView.class);
    target.tv_device_current_sn = Utils.findRequiredViewAsType(source, R.id.tv_device_current_sn, "field 'tv_device_current_sn'", TextView.class);
    target.tv_device_current_uptime = Utils.findRequiredViewAsType(source, R.id.tv_device_current_uptime, "field 'tv_device_current_uptime'", TextView.class);
    target.tv_device_current_ver_tip = Utils.findRequiredViewAsType(source, R.id.tv_device_current_ver_tip, "field 'tv_device_current_ver_tip'", TextView.class);
    target.tv_device_current_sn_tip = Utils.findRequiredViewAsType(source, R.id.tv_device_current_sn_tip, "field 'tv_device_current_sn_tip'", TextView.class);
    target.tv_device_current_uptime_tip = Utils.findRequiredViewAsType(source, R.id.tv_device_current_uptime_tip, "field 'tv_device_current_uptime_tip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoDialog target = this.target;
    // A second call fails instead of silently doing nothing, so each binding must be unbound
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding no longer refers to the dialog even if a later
    // step throws.
    this.target = null;

    target.rl_device_info = null;
    target.hw_prepare_dialog_close = null;
    target.scrollView = null;
    target.tv_model_name = null;
    target.tv_model_name_tip = null;
    target.tv_phone_battery = null;
    target.tv_phone_battery_tip = null;
    target.tv_device_ver_tip = null;
    target.tv_device_ver = null;
    target.tv_device_current_ver = null;
    target.tv_device_current_sn = null;
    target.tv_device_current_uptime = null;
    target.tv_device_current_ver_tip = null;
    target.tv_device_current_sn_tip = null;
    target.tv_device_current_uptime_tip = null;

    // The anonymous listener captures target, so removing it stops the button from keeping the
    // dialog reachable and from calling onClick after unbinding.
    closeButtonClickView.setOnClickListener(null);
    closeButtonClickView = null;
  }
}
