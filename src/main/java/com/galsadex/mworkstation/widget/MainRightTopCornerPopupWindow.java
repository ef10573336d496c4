/*
 * Builds a drop-down popup listing the "create new" types fetched from the server, and opens the
 * chosen type's web page. The constructor inflates the list, sets up the PopupWindow and works out
 * its offsets once. It also starts a local database query whose result comes back through
 * mHandler. Calling showPopupWindow starts a network fetch rather than showing the popup at once.
 * The response either opens the only entry directly or fills mList and shows the popup at the top
 * end of the anchor. Item clicks and the single-entry path both build the page URL through
 * addParams.
 */
package com.galsadex.mworkstation.widget;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;
import com.galsadex.mworkstation.activity.adapter.MainPopupAdapter;
import com.galsadex.mworkstation.activity.web.WebUtil;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.entity.CreateTypeEntity;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainRightTopCornerPopupWindow {
    /**
     * Message code that mHandler uses to recognise the list delivered by the constructor's
     * background query.
     */
    public static final int QUERY_SUCCESS = 4096;
    private PopupWindow mPop;
    private List<CreateTypeItemEntity> mList = new ArrayList<>();
    private List<CreateTypeItemEntity> mSelectedItems = new ArrayList<>();
    private MainPopupAdapter mAdapter;
    private int x;
    private int y;
    private BaseActivity mActivity;
    private View mAnchor;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so it
     * must be built on a looper thread (normally the main thread) for the background result to
     * arrive.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case QUERY_SUCCESS:
                    // Replaces the whole list with the one the worker thread sent; the cast
                    // matches what the constructor's thread puts in msg.obj.
                    mSelectedItems = (List<CreateTypeItemEntity>) msg.obj;
                    break;
                default:
                    break;
            }
        }
    };

    private String[] items;

    /**
     * The content view, and with it mAdapter, must exist before the PopupWindow wraps it;
     * initPopPosition runs last so the anchor height is read after the anchor is set.
     */
    public MainRightTopCornerPopupWindow(BaseActivity activity, View anchor) {
        mActivity = activity;
        mAnchor = anchor;
        items = activity.getResources().getStringArray(R.array.main_pop);
        View view = initPopContent();
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        // A background drawable, here a fully transparent colour, is what lets outside touches and
        // the back key dismiss a focusable popup on older platform versions.
        mPop.setBackgroundDrawable(new ColorDrawable(0));
        mPop.setAnimationStyle(R.style.PopupWindow_alpha_animation_style);
        // The database query runs off the UI thread, and its result is handed back to mHandler
        // instead of being written to the field from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CreateTypeItemEntity> types = CreateTypeItemManager.queryAllCreateType(SharedPreferencesHelper.getInstance().getDocid());
                mHandler.obtainMessage(QUERY_SUCCESS,types).sendToTarget();
            }
        }).start();
        initPopPosition(view);
    }

    /**
     * Does not show anything directly: the popup appears only when the server returns two or more
     * types, and a single type opens its page without a popup.
     */
    public void showPopupWindow() {


            getTypeList();


    }


    /**
     * The isShowing check makes repeated calls harmless.
     */
    public void dismiss() {
        if (mPop.isShowing()) {
            mPop.dismiss();
        }
    }

    /**
     * mAdapter is built over mList, and the click listener reads the tapped entry from mList by
     * position, so mList must stay in step with what the adapter shows.
     */
    private View initPopContent() {

        View view = LayoutInflater.from(mActivity).inflate(R.layout.popup_main_top_right_corner, null);
        RecyclerView popRecycler = (RecyclerView) view.findViewById(R.id.rv_popup);
        popRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        popRecycler.addItemDecoration(new DividerItemDecoration(mActivity, LinearLayoutManager.VERTICAL));
        mAdapter = new MainPopupAdapter(mList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<CreateTypeItemEntity>() {
            @Override
            public void onItemClick(BaseQuickAdapter<CreateTypeItemEntity, ? extends BaseViewHolder> adapter, View view, int position) {
                CreateTypeItemEntity entity = mList.get(position);
                String moduleUrl = entity.getModuleurl();
                // With an empty module URL only a hint is shown and the popup stays open.
                if (!TextUtils.isEmpty(moduleUrl)) {
                    WebUtil.startWebActivity(mActivity, addParams(entity.getModuleurl(),entity.getModuleid()), mActivity.getString(R.string.create_new),entity.getModuleid());
                    mActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                    mPop.dismiss();
                }else {
                    ToastHint.getInstance().showHint(R.string.url_empty_tip);
                }
            }
        });
        popRecycler.setAdapter(mAdapter);
        return view;
    }


    /**
     * Computes the offsets once in the constructor; if the anchor has not been measured yet, its
     * measured height is 0 and only the status bar and the 20 px margin remain.
     */
    private void initPopPosition(View view) {


        // The system status_bar_height dimension, in pixels.
        int statusBarHeight = Resources.getSystem().getDimensionPixelSize(Resources.getSystem().getIdentifier("status_bar_height", "dimen","android"));
        mAnchor.getMeasuredHeight();
        // Scales 5 by the horizontal density over 160; for example, an xdpi of 320 gives 5 × 320 /
        // 160 = 10 px from the end edge.
        x = (int) ((5.0f * ((mActivity.getResources().getDisplayMetrics()).xdpi)) / 160);
        // For example, an anchor 100 px tall with a 50 px status bar gives 100 + 50 + 20 = 170 px
        // from the top.
        y = mAnchor.getMeasuredHeight() + statusBarHeight + 20;


    }

    /**
     * The loading dialog is hidden on every path through both callbacks, including a null
     * response.
     */
    private void getTypeList() {
        mActivity.showDialog(mActivity.getResources().getString(R.string.getcreatetype_loading));
        HashMap<String, String> map = new HashMap<>();
        map.put("hospitalid", SharedPreferencesHelper.getInstance().getHospitalId());
        MyApplication.getInstance().getRequestManager().getCreateTypes(map, new OkHttpClientManager.ResultCallback<CreateTypeEntity>() {
            @Override
            public void onError(Request request, Exception e) {
                ToastHint.getInstance().showHint("获取创建类型失败");
                mActivity.hideDialog();
            }

            @Override
            public void onResponse(CreateTypeEntity response) {
                if (response != null) {
                    if (response.getErrorCode() == 0) {

                        // Clears and refills the existing list rather than assigning a new one,
                        // because the click listener reads positions from this same list.
                        mList.clear();

                        mList.addAll(response.getTypeList());

                        if (mList.size() > 0) {
                            // With exactly one type there is nothing to choose, so its page opens
                            // at once and the popup is never shown.
                            if (1 == mList.size()   ) {

                                if (!TextUtils.isEmpty(mList.get(0).getModuleurl())) {
                                    WebUtil.startWebActivity(mActivity, addParams(mList.get(0).getModuleurl(),mList.get(0).getModuleid()), mActivity.getString(R.string.create_new),mList.get(0).getModuleid());
                                    mActivity.overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                                } else {
                                    ToastHint.getInstance().showHint(R.string.url_empty_tip);
                                }


                            } else {
                                mAdapter.notifyDataSetChanged();

                                // A second fetch while the popup is open only refreshes the rows
                                // instead of showing it again.
                                if (!mPop.isShowing()) {
                                    mPop.showAtLocation(mAnchor, Gravity.TOP | Gravity.END, x, y);
                                }

                            }
                        } else {
                            ToastHint.getInstance().showHint("没有创建类型");
                        }


                    } else {
                        // A non-zero error code shows the server's own message.
                        ToastHint.getInstance().showHint(response.getErrorMsg());
                    }
                }
                mActivity.hideDialog();
            }

        });
    }


    /**
     * Appends docid, the hospital id as OperatorID, and moduleid. For example, with docid d1,
     * hospital h1 and module 7 outside emergency mode, "u" becomes
     * "u?docid=d1&OperatorID=h1&moduleid=7".
     */
    private String addParams(String url,int moudleid) {
        SharedPreferencesHelper sp = SharedPreferencesHelper.getInstance();

        String bqids = "";
        String type = "";
        if (sp.isStartEmergencyTime()) {
            // Emergency mode reads the locally stored types for the current doctor on the calling
            // thread, which is the UI thread when this runs from a click.
            List<CreateTypeItemEntity> all = CreateTypeItemManager.queryAllCreateType(SharedPreferencesHelper.getInstance().getDocid());
            for (CreateTypeItemEntity item : all) {
                // If several stored items share the module id, the last match overwrites dt and
                // type.
                if (item.getModuleid() == (moudleid) && !TextUtils.isEmpty(item.getBqId())) {
                    String[] bqIds = CommonUtil.getBqIdArrayFromStr(item.getBqId());
                    List<String> params = new ArrayList<>();
                    for (String str : bqIds) {
                        if (!TextUtils.isEmpty(str)) {
                            params.add(str);
                        }
                    }
                    // Empty parts are dropped and the list's toString is used. For example, parts
                    // "3", "" and "5" give "&dt=[3, 5]".
                    bqids = "&dt=" + params.toString();
                    // A stored value of -1 means no arrival type, so no type parameter is added.
                    if (sp.getComeHospitalTypeInt() != -1) {
                        type = "&type=" + sp.getComeHospitalTypeInt();
                    }
                }
            }
        }
        return url + "?docid=" + sp.getDocid() + "&OperatorID=" + sp.getHospitalId() + "&moduleid=" + moudleid + bqids + type;
    }
}
