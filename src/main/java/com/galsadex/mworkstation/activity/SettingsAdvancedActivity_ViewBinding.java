/*
 * Connects the two entries of the advanced settings layout to
 * SettingsAdvancedActivity.onFunctionClicked, and detaches them again in unbind. The constructor
 * looks up each view, keeps it in a field and gives it a debouncing click listener that forwards
 * the clicked view. Unbind removes those listeners and drops every reference, and it works only
 * once per binding.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;

public class SettingsAdvancedActivity_ViewBinding<T extends SettingsAdvancedActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can remove this view's click listener.
   */
  private View view2131755308;

  private View view2131755354;

  @UiThread
  public SettingsAdvancedActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the layout has no view with this id; the string names the bound
    // method in that error.
    view = Utils.findRequiredView(source, R.id.tv_one_key_notice, "method 'onFunctionClicked'");
    view2131755308 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_emergency_time, "method 'onFunctionClicked'");
    view2131755354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFunctionClicked(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, because the first call set target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    view2131755308.setOnClickListener(null);
    view2131755308 = null;
    view2131755354.setOnClickListener(null);
    view2131755354 = null;

    this.target = null;
  }
}
