/*
 * Looks up three views of the loop-notice settings layout by id, assigns them to the activity's
 * fields, and wires the finish button to onFinishClicked through a debounced click listener. The
 * constructor needs the activity's layout already inflated, because every lookup is required and
 * fails when its id is absent. unbind undoes each assignment and listener and may run only once.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.TextSwitch;

/**
 * Binds the switch, the period field and its container, and wires the finish button.
 */
public class OneKeyNoticeLoopSettingActivity_ViewBinding<T extends OneKeyNoticeLoopSettingActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can detach the finish button's listener; the binding keeps no other
   * reference to that view.
   */
  private View view2131755213;

  @UiThread
  public OneKeyNoticeLoopSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mOneKeyNotice = Utils.findRequiredViewAsType(source, R.id.ts_one_key_notice, "field 'mOneKeyNotice'", TextSwitch.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContent'", LinearLayout.class);
    target.mEdit = Utils.findRequiredViewAsType(source, R.id.et_number, "field 'mEdit'", EditText.class);
    view = Utils.findRequiredView(source, R.id.tv_right, "method 'onFinishClicked'");
    view2131755213 = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so a double tap
    // calls onFinishClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishClicked();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // After the first unbind the target is null, so a second call throws; callers must unbind
    // exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mOneKeyNotice = null;
    target.mContent = null;
    target.mEdit = null;

    // Clearing the listener drops the anonymous class's reference to the activity, so the button
    // can no longer call back into a finished screen.
    view2131755213.setOnClickListener(null);
    view2131755213 = null;

    this.target = null;
  }
}
