/*
 * Binds the recycler_view view of an AlertMessaeActivity layout to its mRecyclerView field and
 * clears that field again on unbind.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;

public class AlertMessaeActivity_ViewBinding<T extends AlertMessaeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AlertMessaeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if recycler_view is missing or is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of the first unbind, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
