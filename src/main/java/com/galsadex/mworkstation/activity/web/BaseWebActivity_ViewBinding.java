/*
 * Wires BaseWebActivity's view fields and its print-setting click handler to views found inside
 * the given source view, and undoes that on unbind. The constructor needs the layout already
 * inflated. unbind may run only once, after which the target's fields are null.
 */
package com.galsadex.mworkstation.activity.web;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.jsbridge.BridgeWebView;
import com.galsadex.mworkstation.widget.TitleLayout;

public class BaseWebActivity_ViewBinding<T extends BaseWebActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View printSettingView;

  @UiThread
  public BaseWebActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has a different type; the quoted string
    // only names the field in that error.
    target.mTitleLayout = Utils.findRequiredViewAsType(source, R.id.base_web_title, "field 'mTitleLayout'", TitleLayout.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.base_web_webview, "field 'mWebView'", BridgeWebView.class);
    target.mRecordIv = Utils.findRequiredViewAsType(source, R.id.base_web_audio_record_iv, "field 'mRecordIv'", ImageView.class);
    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.base_web_loading_layout, "field 'mLoadingLayout'", FrameLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.base_web_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.base_web_root_l, "field 'mRootLayout'", FrameLayout.class);
    View view = Utils.findRequiredView(source, R.id.tv_print_setting, "field 'printSettingTv' and method 'onPrintSetting'");
    target.printSettingTv = Utils.castView(view, R.id.tv_print_setting, "field 'printSettingTv'", TextView.class);
    printSettingView = view;
    // The debouncing listener drops a second click that arrives in quick succession, so the print
    // settings are not opened twice from one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPrintSetting();
      }
    });
  }

  /**
   * Subclasses that override this must call it. Clearing target last makes a second call fail the
   * null check and throw.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mTitleLayout = null;
    target.mWebView = null;
    target.mRecordIv = null;
    target.mLoadingLayout = null;
    target.mProgressBar = null;
    target.mRootLayout = null;
    target.printSettingTv = null;

    // Removing the listener drops the anonymous class's hold on the target activity.
    printSettingView.setOnClickListener(null);
    printSettingView = null;

    this.target = null;
  }
}
