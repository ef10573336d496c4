/*
 * Binds UseHelpActivity's views with Butter Knife. The constructor looks up the logo image and
 * version text into the target's fields, and attaches debounced click listeners to the rows
 * ll_use_protocol and ll_clear_cache. Both rows call the target's OnClick with the clicked view
 * cast to LinearLayout. unbind clears the target fields and listeners, and can run only once per
 * binding.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;

public class UseHelpActivity_ViewBinding<T extends UseHelpActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the view that got a listener so unbind can detach it; view2131755365 does the same for
   * the clear-cache row.
   */
  private View view2131755364;

  private View view2131755365;

  @UiThread
  public UseHelpActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.logoIv = Utils.findRequiredViewAsType(source, R.id.iv_logo, "field 'logoIv'", ImageView.class);
    target.versionTv = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'versionTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_use_protocol, "method 'OnClick'");
    view2131755364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(Utils.<LinearLayout>castParam(p0, "doClick", 0, "OnClick", 0));
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_clear_cache, "method 'OnClick'");
    view2131755365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(Utils.<LinearLayout>castParam(p0, "doClick", 0, "OnClick", 0));
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.logoIv = null;
    target.versionTv = null;

    view2131755364.setOnClickListener(null);
    view2131755364 = null;
    view2131755365.setOnClickListener(null);
    view2131755365 = null;

    this.target = null;
  }
}
