/*
 * Looks up the views of an EmergencyListActivity layout, assigns them to the activity's fields and
 * attaches a debounced click handler to the dynamic-data icon. unbind reverses both steps and may
 * run only once per binding.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;

/**
 * Binds the drawer, list, toolbar and buttons of EmergencyListActivity. The dynamic-data button
 * is both a field and the source of onDynamicDataClick.
 */
public class EmergencyListActivity_ViewBinding<T extends EmergencyListActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so that unbind can detach the click listener set on this view.
   */
  private View view2131755260;

  @UiThread
  public EmergencyListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if its id is missing from the layout or has another type,
    // so a layout change that drops one of these views fails at bind time.
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_main, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.emergency_list_swipe_refresh_l, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTitle'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.mFabNoticeIv = Utils.findRequiredViewAsType(source, R.id.fab_notice_iv, "field 'mFabNoticeIv'", ImageView.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    // One lookup serves both the field and the click handler; castView then checks the view's
    // type.
    view = Utils.findRequiredView(source, R.id.iv_dynamic_data, "field 'mDynamicDataIv' and method 'onDynamicDataClick'");
    target.mDynamicDataIv = Utils.castView(view, R.id.iv_dynamic_data, "field 'mDynamicDataIv'", ImageView.class);
    view2131755260 = view;
    // DebouncingOnClickListener filters rapid repeated clicks, so a quick double tap reaches
    // onDynamicDataClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDynamicDataClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drawer = null;
    target.mRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.mTitle = null;
    target.toolbar = null;
    target.fab = null;
    target.mFabNoticeIv = null;
    target.navigationView = null;
    target.mDynamicDataIv = null;

    // Removing the listener drops the anonymous listener's reference to target.
    view2131755260.setOnClickListener(null);
    view2131755260 = null;

    this.target = null;
  }
}
