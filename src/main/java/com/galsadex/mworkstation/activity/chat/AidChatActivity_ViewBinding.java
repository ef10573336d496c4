/*
 * Looks up the chat screen's views in an inflated layout, stores them in the activity's fields and
 * routes their events to activity handlers. Touches on the title, chat list and voice button go to
 * onChatRecyclerViewTouch, and the record button's touches go to onRecording. Clicks go to
 * showBottom, sendTxtMsg, onVoiceButtonClicked and onBottomFunctionSectionClick, and input text
 * changes go to onEditChanged and onEditChangedListener. Every view that gets a listener is also
 * kept in a private field, so unbind can detach exactly those listeners. unbind nulls the activity
 * fields, removes the listeners and finally clears target, so a second call throws.
 */
package com.galsadex.mworkstation.activity.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.kpswitch.widget.KPSwitchPanelLinearLayout;
import com.galsadex.mworkstation.widget.TitleLayout;

public class AidChatActivity_ViewBinding<T extends AidChatActivity> implements Unbinder {
  /**
   * Non-null only while bound; unbind uses null here as its already-cleared marker.
   */
  protected T target;

  /**
   * This field and the view fields below exist only so unbind can remove the listeners set in the
   * constructor.
   */
  private View aidTitleView;

  private View chatRecyclerView;

  private View addView;

  private View sendView;

  private View editView;

  /**
   * The same watcher instance must be kept, because removeTextChangedListener only detaches the
   * exact object that was added.
   */
  private TextWatcher editTextWatcher;

  private View voiceView;

  private View recordView;

  private View reviewCaseView;

  private View monitorDataView;

  private View deviceAttachView;

  @UiThread
  public AidChatActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string is used in the exception thrown when the id is absent or the view has
    // the wrong type.
    view = Utils.findRequiredView(source, R.id.aid_title, "field 'mTitleLayout' and method 'onChatRecyclerViewTouch'");
    target.mTitleLayout = Utils.castView(view, R.id.aid_title, "field 'mTitleLayout'", TitleLayout.class);
    aidTitleView = view;
    // The handler's boolean is passed straight back; true consumes the touch, so no later touch
    // handling sees that event.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onChatRecyclerViewTouch(p0, p1);
      }
    });
    // Views with no handler go only into the activity field and keep no private reference, since
    // there is nothing to detach.
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.srl_chat, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.rv_aid_chat, "field 'mAidChat' and method 'onChatRecyclerViewTouch'");
    target.mAidChat = Utils.castView(view, R.id.rv_aid_chat, "field 'mAidChat'", RecyclerView.class);
    chatRecyclerView = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onChatRecyclerViewTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_add, "field 'mAdd' and method 'showBottom'");
    target.mAdd = Utils.castView(view, R.id.iv_add, "field 'mAdd'", ImageView.class);
    addView = view;
    // The debouncing listener ignores further clicks until its posted reset runs, so a rapid
    // double tap calls showBottom once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showBottom();
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_send, "field 'mSendTv' and method 'sendTxtMsg'");
    target.mSendTv = Utils.castView(view, R.id.tv_send, "field 'mSendTv'", TextView.class);
    sendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendTxtMsg();
      }
    });
    target.mPanelLayout = Utils.findRequiredViewAsType(source, R.id.panel_layout, "field 'mPanelLayout'", KPSwitchPanelLinearLayout.class);
    target.mChatInputLayout = Utils.findRequiredViewAsType(source, R.id.ll_chat_input, "field 'mChatInputLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.et_input, "field 'mEdit', method 'onEditChangedListener', and method 'onEditChanged'");
    target.mEdit = Utils.castView(view, R.id.et_input, "field 'mEdit'", EditText.class);
    editView = view;
    // Two of the three callbacks are forwarded: onTextChanged fires during each edit and
    // afterTextChanged once the text has settled, while beforeTextChanged does nothing.
    editTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onEditChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onEditChangedListener(p0);
      }
    };
    ((TextView) view).addTextChangedListener(editTextWatcher);
    target.mBottomFunction = Utils.findRequiredViewAsType(source, R.id.rv_bottom, "field 'mBottomFunction'", RecyclerView.class);
    // This view gets both a click and a touch listener. A touch listener returning true stops the
    // view's own touch handling, and with it the click that would call onVoiceButtonClicked.
    view = Utils.findRequiredView(source, R.id.iv_voice, "field 'mVoice', method 'onVoiceButtonClicked', and method 'onChatRecyclerViewTouch'");
    target.mVoice = Utils.castView(view, R.id.iv_voice, "field 'mVoice'", ImageView.class);
    voiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVoiceButtonClicked();
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onChatRecyclerViewTouch(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_record, "field 'mRecord' and method 'onRecording'");
    target.mRecord = Utils.castView(view, R.id.btn_record, "field 'mRecord'", TextView.class);
    recordView = view;
    // Only a touch listener is set here, so onRecording sees every down, move and up event of a
    // press, not a completed click.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onRecording(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.aid_chat_review_case_tv, "field 'mReviewCaseTv' and method 'onBottomFunctionSectionClick'");
    target.mReviewCaseTv = Utils.castView(view, R.id.aid_chat_review_case_tv, "field 'mReviewCaseTv'", TextView.class);
    reviewCaseView = view;
    // Three views share onBottomFunctionSectionClick, which gets the clicked view to tell them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomFunctionSectionClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.aid_chat_monitor_data_tv, "field 'mMonitorDataTv' and method 'onBottomFunctionSectionClick'");
    target.mMonitorDataTv = Utils.castView(view, R.id.aid_chat_monitor_data_tv, "field 'mMonitorDataTv'", TextView.class);
    monitorDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomFunctionSectionClick(p0);
      }
    });
    target.isVisibilityLayout = Utils.findRequiredViewAsType(source, R.id.ll_chat_all_is_visibility, "field 'isVisibilityLayout'", LinearLayout.class);
    // This view has no activity field; it is bound only for its click handler.
    view = Utils.findRequiredView(source, R.id.aid_chat_device_attach_tv, "method 'onBottomFunctionSectionClick'");
    deviceAttachView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomFunctionSectionClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call fails fast instead of dereferencing fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Activity fields are nulled so the activity stops referring to views of the released layout.
    target.mTitleLayout = null;
    target.mRefreshLayout = null;
    target.mAidChat = null;
    target.mAdd = null;
    target.mSendTv = null;
    target.mPanelLayout = null;
    target.mChatInputLayout = null;
    target.mEdit = null;
    target.mBottomFunction = null;
    target.mVoice = null;
    target.mRecord = null;
    target.mReviewCaseTv = null;
    target.mMonitorDataTv = null;
    target.isVisibilityLayout = null;

    aidTitleView.setOnTouchListener(null);
    aidTitleView = null;
    chatRecyclerView.setOnTouchListener(null);
    chatRecyclerView = null;
    addView.setOnClickListener(null);
    addView = null;
    sendView.setOnClickListener(null);
    sendView = null;
    ((TextView) editView).removeTextChangedListener(editTextWatcher);
    editTextWatcher = null;
    editView = null;
    voiceView.setOnClickListener(null);
    voiceView.setOnTouchListener(null);
    voiceView = null;
    recordView.setOnTouchListener(null);
    recordView = null;
    reviewCaseView.setOnClickListener(null);
    reviewCaseView = null;
    monitorDataView.setOnClickListener(null);
    monitorDataView = null;
    deviceAttachView.setOnClickListener(null);
    deviceAttachView = null;

    // Cleared last, which marks this binding as used up for the check at the top of unbind.
    this.target = null;
  }
}
