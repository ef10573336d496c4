/*
 * Connects the five view fields of NoticeActivity to views looked up by id in a given root view,
 * and clears them again. The constructor fills the fields and keeps the target; unbind nulls the
 * fields and the target, so it can run once only.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.TitleLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public class NoticeActivity_ViewBinding<T extends NoticeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NoticeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all five ids.
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.notice_title_layout, "field 'mTitleLayout'", TitleLayout.class);
    target.mOneKeyNoticeRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_one_key, "field 'mOneKeyNoticeRecyclerView'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_notice, "field 'mRecyclerView'", SwipeMenuRecyclerView.class);
    target.mOneKeyNotice = Utils.findRequiredViewAsType(source, R.id.tv_one_key_notice, "field 'mOneKeyNotice'", TextView.class);
    target.mTransferNotice = Utils.findRequiredViewAsType(source, R.id.tv_transfer_notice, "field 'mTransferNotice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // After this the activity's view fields are null, which is why NoticeActivity checks its
    // header views before use in late callbacks.
    target.mTitleLayout = null;
    target.mOneKeyNoticeRecyclerView = null;
    target.mRecyclerView = null;
    target.mOneKeyNotice = null;
    target.mTransferNotice = null;

    this.target = null;
  }
}
