/*
 * Shows the doctor's ended emergencies. It asks the server for the list, replaces the history rows
 * in the local database with the answer and shows the whole list at once. On any failure it
 * switches to paging the database, starting at page 0 and loading the next page when scrolling
 * stops at the bottom. Item children open the case page or the monitor-data page, or refresh that
 * item through notifyChanged.
 */
package com.galsadex.mworkstation.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.HistoryAdapter;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.EmergencyList;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 历史记录: ended emergencies from GetMedicalListForApp, kept in the DB as history. When the
 * request fails the DB is read instead, one page of 20 at a time as the list is scrolled to its
 * end.
 */
public class HistoryActivity extends BaseActivity {

    /**
     * The backing list is shared with the adapter. It is only cleared and refilled in place,
     * followed by notifyDataSetChanged, and never replaced.
     */
    private List<Emergency> mEmergencies = new ArrayList<>();
    private HistoryAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /** Next DB page to read; -1 while the list comes from the server. */
    private int mDbPage = -1;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_history);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HistoryAdapter(this, mEmergencies);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<Emergency>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<Emergency, ? extends BaseViewHolder> adapter, View view, int position) {
                Emergency emergency = mEmergencies.get(position);
                switch (view.getId()) {
                    case R.id.iv_show_more:
                        mAdapter.notifyChanged(position);
                        break;
                    case R.id.tv_review_cases:
                        WebUtil.startFirstaidCase(HistoryActivity.this, emergency, WebUtil.FromPage.HISTORY);
                        break;
                    case R.id.tv_review_data:
                        // Same parameters as the list's monitor data page.
                        if (!TextUtils.isEmpty(emergency.getTestDataUrl())) {
                            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
                            // Example: with URL u, doctor 7, emergency 12 and hospital 3, the page
                            // opened is u?docid=7&meid=12&OperatorID=3.
                            WebUtil.startWebActivity(HistoryActivity.this, emergency.getTestDataUrl() + "?docid=" + helper.getDocid()
                                    + "&meid=" + emergency.getID() + "&OperatorID=" + helper.getHospitalId(), getString(R.string.monitor_data));
                        } else {
                            ToastHint.getInstance().showHint(R.string.url_empty_tip);
                        }
                        break;
                }
            }
        });
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging runs only in database mode (mDbPage >= 0) and when the list cannot scroll
                // further down. This check runs on every scroll state change, so a page past the
                // last one may be requested; that request adds nothing.
                if (mDbPage >= 0 && !recyclerView.canScrollVertically(1)) {
                    loadDbPage();
                }
            }
        });
        getHistoryList();
    }

    private void getHistoryList() {
        showDialog(getString(R.string.list_history_loading));
        HashMap<String, String> map = new HashMap<>();
        map.put("IsHistory", "0");
        map.put("UserID", SharedPreferencesHelper.getInstance().getDocid());
        map.put("Start_MEID", "0");
        map.put("Numtoread", "0");
        map.put("Keyword", "");
        MyApplication.getInstance().getRequestManager().getEmergencyList(map, new OkHttpClientManager.ResultCallback<EmergencyList>() {
            @Override
            public void onError(Request request, Exception e) {
                showFromDb(null);
            }

            @Override
            public void onResponse(EmergencyList response) {
                // A null response, a non-zero error code and a null result all fall back to the
                // database; only the server's message, when there is one, is shown.
                if (response == null || response.getErrorCode() != 0 || response.getResult() == null) {
                    showFromDb(response == null ? null : response.getErrorMsg());
                    return;
                }
                // The stored history is replaced by the server's.
                final List<Emergency> result = response.getResult();
                // This database work runs in the callback before runOnUiThread. Old history rows
                // are deleted only when some exist.
                List<Emergency> old = EmergencyManager.queryEmergencys(true);
                if (old != null && old.size() > 0) {
                    EmergencyManager.deleteCurrentSoss(old);
                }
                EmergencyManager.insertEmergencys(result, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideDialog();
                        mEmergencies.clear();
                        mEmergencies.addAll(result);
                        mAdapter.notifyDataSetChanged();
                        // An empty server list still replaces the stored history and then shows
                        // the empty hint.
                        if (result.isEmpty()) {
                            ToastHint.getInstance().showHint(R.string.list_history_empty);
                        }
                    }
                });
            }
        });
    }

    /**
     * Callbacks of the list request may come off the main thread, so this switches to it.
     */
    private void showFromDb(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog();
                if (!TextUtils.isEmpty(msg)) {
                    ToastHint.getInstance().showHint(msg);
                }
                // Resets to page 0 and an empty list, so the database listing always starts from
                // the beginning.
                mDbPage = 0;
                mEmergencies.clear();
                loadDbPage();
                // Checked right after the first page loads, so this hint means the database holds
                // no history rows at all.
                if (mEmergencies.isEmpty()) {
                    ToastHint.getInstance().showHint(R.string.list_history_empty);
                }
            }
        });
    }

    /**
     * The page counter advances only when rows come back, so an empty page is retried on the next
     * scroll rather than skipped. After pages 0 and 1 load, mDbPage is 2 and stays 2 until page 2
     * has data.
     */
    private void loadDbPage() {
        List<Emergency> page = EmergencyManager.queryEmergencys(mDbPage, true);
        if (page != null && page.size() > 0) {
            mEmergencies.addAll(page);
            mDbPage++;
            mAdapter.notifyDataSetChanged();
        }
    }
}
