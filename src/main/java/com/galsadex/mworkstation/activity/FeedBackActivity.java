/*
 * Lets the doctor type feedback and submit it together with their doctor id. Blank text is refused
 * locally, and the loading dialog covers the request until the server answers. Only a response
 * with error code 0 closes the screen. Otherwise the server's message or a generic failure text is
 * shown, and the typed text stays for another try.
 */
package com.galsadex.mworkstation.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.entity.BaseResponse;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.util.HashMap;

/**
 * 意见反馈: the typed text is sent with SubmitFeedback; the screen closes once it is accepted.
 */
public class FeedBackActivity extends BaseActivity {

    private EditText mContent;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed first, so input made only of spaces counts as empty and is never sent.
        String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastHint.getInstance().showHint(R.string.list_feedback_empty_tip);
            return;
        }
        showDialog(getString(R.string.list_feedback_loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        params.put("content", content);
        // The dialog must be hidden in both callbacks; hideDialog switches to the main thread
        // itself if a callback runs on another thread.
        MyApplication.getInstance().getRequestManager().submitAdvice(params, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint(R.string.list_feedback_failed);
            }

            @Override
            public void onResponse(BaseResponse response) {
                hideDialog();
                if (response != null && response.getErrorCode() == 0) {
                    ToastHint.getInstance().showHint(R.string.list_feedback_success);
                    finish();
                } else {
                    // A null response falls back to the generic failure string.
                    ToastHint.getInstance().showHint(response != null ? response.getErrorMsg() : getString(R.string.list_feedback_failed));
                }
            }
        });
    }
}
