/*
 * Hooks TransferActivity's refuse and accept buttons to its click methods through debouncing
 * listeners, and unhooks them in unbind. Both views are kept in fields only for unbind. A second
 * unbind throws, since target is null after the first call.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;

public class TransferActivity_ViewBinding<T extends TransferActivity> implements Unbinder {
  protected T target;

  private View view2131755362;

  private View view2131755363;

  @UiThread
  public TransferActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The bound methods take no arguments, so the clicked view p0 is not passed on.
    view = Utils.findRequiredView(source, R.id.btn_refuse, "method 'onRefuseClick'");
    view2131755362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefuseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_accept, "method 'onAcceptClick'");
    view2131755363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAcceptClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Removing the listeners keeps the buttons from calling back into the target after unbind.
    view2131755362.setOnClickListener(null);
    view2131755362 = null;
    view2131755363.setOnClickListener(null);
    view2131755363 = null;

    this.target = null;
  }
}
