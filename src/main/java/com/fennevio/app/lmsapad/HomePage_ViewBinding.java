/*
 * Connects HomePage's four bound fields to views in its layout and routes their clicks. Each view
 * is found by id in the source view, cast to the field's type, stored in the activity, and given a
 * debounced listener that calls HomePage.onClick. A reference to each clicked view is also kept
 * here. unbind nulls the activity's fields, removes the listeners through those kept references,
 * and may run only once.
 */
package com.fennevio.app.lmsapad;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomePage_ViewBinding implements Unbinder {
  private HomePage target;

  /**
   * Held only so unbind can still reach the views to detach their listeners after the activity's
   * fields are nulled.
   */
  private View factoryResetClickView;

  private View hardwareDiagnosticsClickView;

  private View closeAppClickView;

  private View appVersionClickView;

  @UiThread
  public HomePage_ViewBinding(HomePage target) {
    // Defaults the search root to the decor view, which holds the content set by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomePage_ViewBinding(final HomePage target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.factoryResetButton, "field 'factoryResetButton' and method 'onClick'");
    // castView raises an error naming the field if the found view is not a LinearLayout, for
    // example after the layout changes the element type.
    target.factoryResetButton = Utils.castView(view, R.id.factoryResetButton, "field 'factoryResetButton'", LinearLayout.class);
    factoryResetClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hardwareDiagnosticsButton, "field 'hardwareDiagnosticsButton' and method 'onClick'");
    target.hardwareDiagnosticsButton = Utils.castView(view, R.id.hardwareDiagnosticsButton, "field 'hardwareDiagnosticsButton'", LinearLayout.class);
    hardwareDiagnosticsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.closeAppButton, "field 'closeAppButton' and method 'onClick'");
    target.closeAppButton = Utils.castView(view, R.id.closeAppButton, "field 'closeAppButton'", Button.class);
    closeAppClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.appVersionTextView, "field 'appVersionTextView' and method 'onClick'");
    target.appVersionTextView = Utils.castView(view, R.id.appVersionTextView, "field 'appVersionTextView'", TextView.class);
    appVersionClickView = view;
    // All four views, the version text included, forward to the same onClick, which picks its
    // action by switching on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomePage target = this.target;
    // A null target means unbind already ran. The target is nulled next, so the check catches any
    // repeat call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.factoryResetButton = null;
    target.hardwareDiagnosticsButton = null;
    target.closeAppButton = null;
    target.appVersionTextView = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the activity.
    factoryResetClickView.setOnClickListener(null);
    factoryResetClickView = null;
    hardwareDiagnosticsClickView.setOnClickListener(null);
    hardwareDiagnosticsClickView = null;
    closeAppClickView.setOnClickListener(null);
    closeAppClickView = null;
    appVersionClickView.setOnClickListener(null);
    appVersionClickView = null;
  }
}
