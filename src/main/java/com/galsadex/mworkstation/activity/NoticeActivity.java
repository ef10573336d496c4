/*
 * Shows two lists for the signed-in doctor: transfer notices, which can be accepted or refused,
 * and one-key notices, which can be marked as dealt with. Both lists are loaded over HTTP from
 * onCreate, and a notice list passed in the intent is shown until the first response replaces it.
 * TCP pushes arrive in receiverPushData and reload whichever list the message type affects.
 * Replies to messages this screen sends arrive in sendDataResult. The mOperatingTransfer flag
 * links accept/refuse requests to push handling, and the two listeners registered in onCreate are
 * removed again in onDestroy.
 */
package com.galsadex.mworkstation.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.NoticeAdapter;
import com.galsadex.mworkstation.activity.adapter.OneKeyNoticeAdapter;
import com.galsadex.mworkstation.activity.chat.AidChatActivity;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.config.SosMsgType;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.database.manager.EmergencyManager;
import com.galsadex.mworkstation.entity.BaseResponse;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.NoticeListEntity;
import com.galsadex.mworkstation.entity.OneKeyNoticeList;
import com.galsadex.mworkstation.entity.chat.SosMsg;
import com.galsadex.mworkstation.entity.chat.SosMsgCreator;
import com.galsadex.mworkstation.entity.chat.SosMsgList;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.tcp.DataSendHelper;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.tcp.TCPCommunicationService;
import com.galsadex.mworkstation.utils.CommonUtil;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.MDialog;
import com.galsadex.mworkstation.widget.TitleLayout;
import com.squareup.okhttp.Request;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeActivity extends BaseActivity implements NoticeAdapter.AcceptActionListener, TCPCommunicationService.PushDataListener, DataSendHelper.SendDataListener {

    @BindView(R.id.notice_title_layout)
    protected TitleLayout mTitleLayout;
    @BindView(R.id.rv_notice)
    protected SwipeMenuRecyclerView mRecyclerView;
    @BindView(R.id.tv_one_key_notice)
    protected TextView mOneKeyNotice;
    @BindView(R.id.tv_transfer_notice)
    protected TextView mTransferNotice;
    @BindView(R.id.rv_one_key)
    protected RecyclerView mOneKeyNoticeRecyclerView;

    /**
     * Backing list of the swipe list; NoticeAdapter holds the same instance, so every clear/addAll
     * here must be followed by a notify call on mAdapter.
     */
    private List<NoticeListEntity.NoticeEntity> mList;
    private NoticeAdapter mAdapter;
    private OneKeyNoticeAdapter mOneKeyAdapter;
    /**
     * True from the start of acceptOrRefuseAction until its HTTP callback runs; while set,
     * receiverPushData skips the notice-list reload that a transfer push would otherwise cause.
     */
    private boolean mOperatingTransfer = false;
    /**
     * Shared with OneKeyNoticeAdapter and indexed by adapter position in the click handlers and by
     * the DEAL_SUCCESS handler.
     */
    private List<OneKeyNoticeList.OneKeyNotice> mOneKeyNoticeList;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_notice;
    }

    public NoticeActivity() {
        // The lists are created here, before onCreate, so the adapters built in initRecyclerView
        // always receive non-null lists whose identity never changes afterwards.
        mList = new ArrayList<>();
        mOneKeyNoticeList = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTitleLayout.setOnLeftImgClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // An optional preloaded notice list; it is shown at once and is discarded by the
        // mList.clear() in requestForNoticeList once the server answers with code 0.
        ArrayList<NoticeListEntity.NoticeEntity> list = getIntent().getParcelableArrayListExtra("noticeList");
        if (list != null && list.size() > 0) {
            mList.addAll(list);
        }
        initRecyclerView();
        requestForOneKeyNotice();
        requestForNoticeList();
        // Push and send-result listeners are registered last, after both adapters exist, because
        // their callbacks touch the adapters.
        MyApplication.getInstance().registerPushListener(this);
        DataSendHelper.getInstance().registerSendDataListener(this);
    }


    /**
     * 初始化列表
     */
    private void initRecyclerView() {
        //右边菜单
        mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                // Each row gets one right-side menu item, the refuse button, so menu position 0 is
                // the only one that can be clicked.
                SwipeMenuItem deleteItem = new SwipeMenuItem(NoticeActivity.this)
                        .setBackgroundColor(Color.parseColor("#FF0000"))
                        .setText("  拒绝转诊  ")
                        .setTextColor(ContextCompat.getColor(NoticeActivity.this, R.color.white)).
                                setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                        .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                swipeRightMenu.addMenuItem(deleteItem);
            }
        });
        //菜单点击
        mRecyclerView.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
            @Override
            public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
                // Because the single menu item is the refuse button, menuPosition is not checked
                // and the call always passes false for accept, using the row's ID and template
                // name.
                acceptOrRefuseAction(mList.get(adapterPosition).getID(), false, mList.get(adapterPosition).getTempletName());
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new NoticeAdapter(this, mList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setAcceptActionListener(this);
        mRecyclerView.addItemDecoration(new SimplePaddingDecoration(this));

        mOneKeyNoticeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOneKeyAdapter = new OneKeyNoticeAdapter(mOneKeyNoticeList);
        mOneKeyNoticeRecyclerView.setAdapter(mOneKeyAdapter);
        mOneKeyNoticeRecyclerView.addItemDecoration(new SimplePaddingDecoration(this));
        //按钮点击
        mOneKeyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<OneKeyNoticeList.OneKeyNotice>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<OneKeyNoticeList.OneKeyNotice, ? extends BaseViewHolder> adapter, View view, final int position) {
                // Confirmation first; only the positive button sends anything, and the negative
                // button just closes the dialog.
                new MDialog.Builder(NoticeActivity.this).setMessage("您确定要对此患者进行一次处理？")
                        .setPositiveButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialog("正在处理一键通知");
                                // Builds a dealt-with message from the row's meid, the doctor id
                                // parsed as an int, the note id as a string and a text made from
                                // the nickname and the row's template name; the reply comes back
                                // through sendDataResult, which hides the progress dialog.
                                SosMsg sosMsg = SosMsgCreator.getInstance().createDealOneKeyNoticeMsg(mOneKeyNoticeList.get(position).getMeid(), Integer.parseInt(SharedPreferencesHelper.getInstance().getDocid()),
                                        mOneKeyNoticeList.get(position).getNoteid() + "", SharedPreferencesHelper.getInstance().getNickname() + "已处理一次" + mOneKeyNoticeList.get(position).getTempletnameSub() + "通知");
                                DataSender.getInstance().sendDealOneKeyNoticeMsg(sosMsg);
                            }
                        }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).build().show();

            }
        });

        //item点击
        mOneKeyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<OneKeyNoticeList.OneKeyNotice>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneKeyNoticeList.OneKeyNotice, ? extends BaseViewHolder> adapter, View view, int position) {
                // The emergency is read from the local database by meid; when none is stored, the
                // click does nothing.
                Emergency emergency = EmergencyManager.queryEmergency(mOneKeyNoticeList.get(position).getMeid());
                if (emergency != null) {
                    // A stored emergency without a time-node URL borrows the one carried by the
                    // notice row before it is handed to the chat screen.
                    if (TextUtils.isEmpty(emergency.getTimeNodeUrl())) {
                        emergency.setTimeNodeUrl(mOneKeyNoticeList.get(position).getTimeNodeUrl());
                    }
                    Intent intent = new Intent();
                    intent.setClass(context, AidChatActivity.class);
                    intent.putExtra("emergency", emergency);
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * 请求一键通知列表
     */
    private void requestForOneKeyNotice() {
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        // The request is keyed by the doctor id from preferences, and errors are dropped without a
        // message.
        MyApplication.getInstance().getRequestManager().getOneKeyNoticeList(params, new OkHttpClientManager.ResultCallback<OneKeyNoticeList>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(OneKeyNoticeList response) {
                // On error, a null response or a nonzero code the previous rows and header state
                // stay as they are. The header is hidden for an empty result.
                if (response != null && response.getErrorCode() == 0 && response.getResult() != null) {
                    mOneKeyNoticeList.clear();
                    mOneKeyNoticeList.addAll(response.getResult());
                    mOneKeyAdapter.notifyDataSetChanged();
                    if (response.getResult().size() == 0) {
                        // The bound views become null when the binding is unbound, so a response
                        // that arrives after that must check before touching the header.
                        if (mOneKeyNotice != null) {
                            mOneKeyNotice.setVisibility(View.GONE);
                        }
                    } else {
                        if (mOneKeyNotice != null) {
                            mOneKeyNotice.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * 请求通知列表
     */
    public void requestForNoticeList() {
        HashMap<String, String> params = new HashMap<>();
        // This endpoint takes the doctor id under the key UserID, where the one-key request uses
        // docid.
        params.put("UserID", SharedPreferencesHelper.getInstance().getDocid());
        MyApplication.getInstance().getRequestManager().getNoticeList(params, new OkHttpClientManager.ResultCallback<NoticeListEntity>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(NoticeListEntity response) {
                // A null response or a transport error changes nothing; a nonzero code keeps the
                // old rows and shows the server's message instead.
                if (response != null) {
                    if (response.getErrorCode() == 0) {
                        mList.clear();
                        mList.addAll(response.getResult());
                        mAdapter.notifyDataSetChanged();
                        // The transfer header is shown only while the result has rows; for example
                        // 3 rows make it visible and 0 rows hide it.
                        if (response.getResult().size() == 0) {
                            if (mTransferNotice != null) {
                                mTransferNotice.setVisibility(View.GONE);
                            }
                        } else {
                            if (mTransferNotice != null) {
                                mTransferNotice.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        ToastHint.getInstance().showHint(response.getErrorMsg());
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().unregisterPushListener(this);
        DataSendHelper.getInstance().unregisterSendDataListener(this);
        // Clears the adapter's back-reference so accept clicks cannot reach this activity after it
        // is destroyed.
        mAdapter.setAcceptActionListener(null);
        super.onDestroy();
    }

    @Override
    public void onAcceptAction(int ID, boolean accept, String moduleName) {
        acceptOrRefuseAction(ID, accept, moduleName);
    }

    @Override
    public void receiverPushData(SosMsgList sosMsgList) {
        // Only the first message of a successful push batch is looked at; batches with a nonzero
        // code or no messages are ignored.
        if (sosMsgList.getErrorCode() == 0 && sosMsgList.exist()) {
            SosMsg sosMsg = sosMsgList.getMsglst().get(0);

            // The notice list reloads for the refresh types unless an accept/refuse call is
            // running. Because END_EMERGENCY is in both groups, it reloads the notice list when
            // idle, but while an operation is running it falls through to the one-key reload
            // instead.
            if (rightTypeToRefresh(sosMsg.getType()) && !mOperatingTransfer) {
                requestForNoticeList();
            } else if (SosMsgType.DEALT_ONE_KEY_NOTICE == sosMsg.getType() || SosMsgType.START_ONE_KEY_NOTICE == sosMsg.getType() || SosMsgType.END_EMERGENCY == sosMsg.getType() || MyApplication.getInstance().isContainMe(sosMsg)) {
                requestForOneKeyNotice();
            }
        }
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgList) {
        // Hidden first because every send reply ends the progress dialog opened by the deal
        // confirmation, whatever its outcome.
        hideDialog();
        if (sosMsgList.getErrorCode() == 0 && sosMsgList.exist()) {
            SosMsg sosMsg = sosMsgList.getMsglst().get(0);
            if (SosMsgType.DEALT_ONE_KEY_NOTICE == sosMsg.getType()) {
                // Finds the dealt row by comparing each note id with the reply's note id parsed
                // from its string form; for each match, its index is passed to mHandler, which
                // removes the row.
                for (int i = 0; i < mOneKeyNoticeList.size(); i++) {
                    if (mOneKeyNoticeList.get(i).getNoteid() == Integer.parseInt(sosMsg.getContent().getNoteid())) {
                        mHandler.obtainMessage(DEAL_SUCCESS, i).sendToTarget();
                    }
                }
            }
        } else if (sosMsgList.getErrorCode() == 176) {
            ToastHint.getInstance().showHint(sosMsgList.getErrorMsg());
        }
    }

    //这些消息类型都需要再次请求刷新通知列表
    private final static int[] NOTICE_REFRESH_MSG_TYPE = {SosMsgType.START_TRANSFER_FOR_RECEIVER, SosMsgType.CANCEL_TRANSFER_FOR_RECEIVER, SosMsgType.REFUSE_TRANSFORM_TREATMENT_MSG, SosMsgType.ACCEPT_TRANSFORM_TREATMENT_MSG, SosMsgType.CREATE_EMERGENCY, SosMsgType.END_EMERGENCY, SosMsgType.LEAVE_GROUP_MSG};

    /**
     * 判断是否属于这些类型之一
     */
    public static boolean rightTypeToRefresh(int msgType) {
        // Linear scan of the seven refresh types; for example START_TRANSFER_FOR_RECEIVER returns
        // true, while DEALT_ONE_KEY_NOTICE, which is not in the array, returns false.
        for (int refreshType : NOTICE_REFRESH_MSG_TYPE) {
            if (refreshType == msgType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends accept or refuse for one transfer over HTTP; the flag is raised before the request so
     * pushes caused by this operation do not start a second notice-list reload.
     */
    private void acceptOrRefuseAction(int ID, boolean accept, String moduleName) {
        mOperatingTransfer = true;
        showDialog("正在操作转诊");
        HashMap<String, String> map = new HashMap<>();
        map.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        map.put("meid", String.valueOf(ID));
        map.put("type", accept ? "accept" : "Refuse");
        // The module id comes from the local type table by doctor id and module name; when no
        // entry matches, -1 is passed to addDtParams.
        CreateTypeItemEntity entity = CreateTypeItemManager.queryModelId(SharedPreferencesHelper.getInstance().getDocid(), moduleName);
        int moduleId = -1;
        if (entity != null) {
            moduleId = entity.getModuleid();
        }
        MyApplication.getInstance().getRequestManager().medicalActionforapp(CommonUtil.addDtParams(map, moduleId), new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // Both callbacks lower the flag and close the dialog first, so failures cannot
                // leave push refreshes blocked.
                mOperatingTransfer = false;
                hideDialog();
                ToastHint.getInstance().showHint("操作转诊失败");
            }

            @Override
            public void onResponse(BaseResponse response) {
                mOperatingTransfer = false;
                hideDialog();
                if (response == null) {
                    ToastHint.getInstance().showHint("操作转诊失败");
                } else {
                    ToastHint.getInstance().showHint(response.getErrorMsg());
                    // The server message is shown for every non-null response; only code 0 closes
                    // the open swipe menu and reloads the list.
                    if (response.getErrorCode() == 0) {
                        mRecyclerView.smoothCloseMenu();
                        requestForNoticeList();
                    }
                }
            }
        });
    }

    /**
     * Row removal for a dealt one-key notice goes through this handler, so the list and adapter
     * are changed on the looper thread the handler was created on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DEAL_SUCCESS) {
                // obj holds the boxed row index posted by sendDataResult.
                int i = (int) msg.obj;
                mOneKeyNoticeList.remove(i);
                // notifyItemRemoved animates just that row, and the header is then hidden if the
                // list is now empty.
                mOneKeyAdapter.notifyItemRemoved(i);
                if (mOneKeyNoticeList.size() == 0) {
                    if (mOneKeyNotice != null) {
                        mOneKeyNotice.setVisibility(View.GONE);
                    }
                } else {
                    if (mOneKeyNotice != null) {
                        mOneKeyNotice.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };
    /**
     * Message code used for the one-key removal posted to mHandler.
     */
    public static final int DEAL_SUCCESS = 100;

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after finish so it applies to this activity's close.
        overridePendingTransition(R.anim.out_to_bottom, R.anim.in_from_top);
    }

    @Override
    public void onBackPressed() {
        // The caller gets RESULT_OK only when both lists are empty; for example 0 transfers and 2
        // one-key notices give RESULT_CANCELED.
        if (mList.size() <= 0 && mOneKeyNoticeList.size() <= 0) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.onBackPressed();
    }

    /**
     * Adds a fixed gap below every item, the last one included, and is used by both lists.
     */
    public class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
        //列表项之间的间距
        private int dividerHeight;

        public SimplePaddingDecoration(Context context) {
            // The gap is read once in pixels from the dp_15 dimension.
            dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.dp_15);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Only the bottom edge gets the gap; the other offsets are left as the base call set
            // them.
            outRect.bottom = dividerHeight;
        }
    }

}
