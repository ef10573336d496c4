/*
 * Binds five layout views to StartEmergencyTimeActivity's fields and wires two click targets to
 * typeComeHospital and onFinishClicked. The target's fields are assigned directly from here, so
 * they must not be private. Unbind nulls those fields, removes the two listeners and may run only
 * once.
 */
package com.galsadex.mworkstation.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.widget.TextSwitch;

public class StartEmergencyTimeActivity_ViewBinding<T extends StartEmergencyTimeActivity> implements Unbinder {
  protected T target;

  private View view2131755357;

  private View view2131755214;

  @UiThread
  public StartEmergencyTimeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails if the id is missing or the view is not of the given class; the
    // string names the field in that error.
    target.mRoot = Utils.findRequiredViewAsType(source, R.id.ll_root, "field 'mRoot'", LinearLayout.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.ts_one_start_time, "field 'mStartTime'", TextSwitch.class);
    target.mTypeComeHospital = Utils.findRequiredViewAsType(source, R.id.tv_type_come_hospital, "field 'mTypeComeHospital'", TextView.class);
    target.mEmergencyType = Utils.findRequiredViewAsType(source, R.id.rv_emergency_type, "field 'mEmergencyType'", RecyclerView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mContent'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ll_type_come_hospital, "method 'typeComeHospital'");
    view2131755357 = view;
    // A debouncing listener ignores a click that follows another one too quickly, so a double tap
    // opens one popup or runs one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.typeComeHospital();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_finish, "method 'onFinishClicked'");
    view2131755214 = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are cleared on the target as well, so the activity stops holding the views after
    // unbind.
    target.mRoot = null;
    target.mStartTime = null;
    target.mTypeComeHospital = null;
    target.mEmergencyType = null;
    target.mContent = null;

    // Only the two clickable views were kept, so only they need their listeners removed.
    view2131755357.setOnClickListener(null);
    view2131755357 = null;
    view2131755214.setOnClickListener(null);
    view2131755214 = null;

    this.target = null;
  }
}
