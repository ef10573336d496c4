/*
 * Settings for the start-emergency-time option: an on/off switch, a come-to-hospital type picked
 * from a string array, and a list of emergency types, each with a checked flag and a BQ id. On
 * create, preferences fill in the switch and the come type. A worker thread reads the doctor's
 * saved type items, and mHandler passes them on the main thread to getEmergencyType, which fetches
 * the hospital's types and marks the saved ones. On finish, valid choices are saved: a worker
 * deletes the doctor's rows, inserts the new ones and then signals mHandler to close the screen.
 */
package com.galsadex.mworkstation.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.StartEmergencyTimeAdapter;
import com.galsadex.mworkstation.database.manager.CreateTypeItemManager;
import com.galsadex.mworkstation.entity.CreateTypeEntity;
import com.galsadex.mworkstation.entity.CreateTypeItemEntity;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.galsadex.mworkstation.widget.CommonListPopupWindow;
import com.galsadex.mworkstation.widget.TextSwitch;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartEmergencyTimeActivity extends BaseActivity {

    /**
     * Message codes for mHandler. INSERT_SUCCESS is sent after the database save; QUERY_SUCCESS
     * carries the loaded saved items in obj.
     */
    public static final int INSERT_SUCCESS = 256;
    public static final int QUERY_SUCCESS = 257;
    @BindView(R.id.ll_root)
    protected LinearLayout mRoot;

    @BindView(R.id.ts_one_start_time)
    protected TextSwitch mStartTime;

    @BindView(R.id.tv_type_come_hospital)
    protected TextView mTypeComeHospital;

    @BindView(R.id.rv_emergency_type)
    protected RecyclerView mEmergencyType;

    @BindView(R.id.ll_content)
    protected LinearLayout mContent;

    //来院类型
    private String[] styleComeHospital = null;

    /**
     * Server types shown in the list. The adapter holds this same list, so it is filled in place
     * and never replaced.
     */
    private List<CreateTypeItemEntity> mTypes = new ArrayList<>();

    /**
     * Items saved earlier for the current doctor. They are used only to pre-check matching server
     * types and fill in their BQ ids.
     */
    private List<CreateTypeItemEntity> mSelectedTypes = new ArrayList<>();

    private StartEmergencyTimeAdapter mAdapter;

    /**
     * The popup sets this to position + 1, so the first entry is 1. The initial -1 is replaced by
     * the stored value in initData.
     */
    private int typeComeHospitalInt = -1;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_start_emergency_time;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded before any popup can open, because typeComeHospital passes this array to it.
        styleComeHospital = getResources().getStringArray(R.array.type_come_hospital);

        mAdapter = new StartEmergencyTimeAdapter(mTypes);
        mEmergencyType.setLayoutManager(new LinearLayoutManager(this));
        mEmergencyType.setAdapter(mAdapter);
        mAdapter.setRecyclerView(mEmergencyType);
        // Runs after the adapter is attached, because the query result ends in adding to mTypes
        // and notifying mAdapter.
        initData();
    }

    private void initData() {
        mTypeComeHospital.setText(SharedPreferencesHelper.getInstance().getComeHospitalType());
        typeComeHospitalInt = SharedPreferencesHelper.getInstance().getComeHospitalTypeInt();
        // The database read runs off the main thread. Its result goes through mHandler, so the
        // server request starts only once the saved items are known and can be used for
        // pre-checking.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<CreateTypeItemEntity> selectedItems = CreateTypeItemManager.queryAllCreateType(SharedPreferencesHelper.getInstance().getDocid());
                mHandler.obtainMessage(QUERY_SUCCESS, selectedItems).sendToTarget();
            }
        }).start();

        // The switch starts from the stored value, but toggling it only shows or hides the
        // content; the choice is saved only in onFinishClicked.
        boolean shown = SharedPreferencesHelper.getInstance().isStartEmergencyTime();
        mStartTime.setChecked(shown);
        mContent.setVisibility(shown ? View.VISIBLE : View.GONE);
        mStartTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mContent.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    @OnClick(R.id.ll_type_come_hospital)
    protected void typeComeHospital() {
        //来院类型
        new CommonListPopupWindow(this, mRoot, styleComeHospital, new CommonListPopupWindow.OnPopuWidowItemClickListener() {
            @Override
            public void OnItemClick(int position, String content) {
                mTypeComeHospital.setText(content);
                // Stored 1-based: tapping the third entry (position 2) gives 3.
                typeComeHospitalInt = position + 1;
            }
        }).show();
    }

    /**
     * Created on the main thread, so both message kinds are handled there, where views and mTypes
     * can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INSERT_SUCCESS:
                    finish();
                    break;
                case QUERY_SUCCESS:
                    // The list sent with QUERY_SUCCESS; getEmergencyType is called only after it
                    // arrives.
                    mSelectedTypes = (List<CreateTypeItemEntity>) msg.obj;
                    getEmergencyType();
                    break;
            }
        }
    };

    public void getEmergencyType() {
        HashMap<String, String> map = new HashMap<>();
        // The types are requested for the stored hospital id.
        map.put("hospitalid", SharedPreferencesHelper.getInstance().getHospitalId());
        MyApplication.getInstance().getRequestManager().getCreateTypes(map, new OkHttpClientManager.ResultCallback<CreateTypeEntity>() {

            @Override
            public void onError(Request request, Exception e) {
                ToastHint.getInstance().showHint("暂时没有可创建的急救类型" + e.getMessage());
            }

            @Override
            public void onResponse(CreateTypeEntity response) {
                // Types are merged only when the response is non-null, has error code 0 and a
                // non-empty list; every other case shows the same hint. Each saved item with the
                // same module id checks the server type and copies its BQ id; if several match,
                // the last one's BQ id remains.
                if (response != null && response.getErrorCode() == 0 && response.getTypeList().size() > 0) {
                    List<CreateTypeItemEntity> types = response.getTypeList();
                    for (CreateTypeItemEntity type : types) {
                        for (CreateTypeItemEntity item : mSelectedTypes)
                            if (item.getModuleid() == type.getModuleid()) {
                                type.setChecked(true);
                                type.setBqId(item.getBqId());
                            }
                    }
                    // The types are appended to the shared list, then the adapter is told to
                    // redraw.
                    mTypes.addAll(types);
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastHint.getInstance().showHint("暂时没有可创建的急救类型");
                }
            }
        });
    }

    @OnClick(R.id.tv_finish)
    protected void onFinishClicked() {
        // The switch state is saved before any check, so it is kept even when a check below stops
        // the save.
        SharedPreferencesHelper.getInstance().setStartEmergencyTime(mStartTime.isChecked());
        // Switch off: the screen closes without touching the stored type items.
        if (!mStartTime.isChecked()) {
            finish();
            return;
        }

        // No server types loaded, so there is nothing to save; the screen just closes.
        if (mTypes.size() == 0) {
            finish();
            return;
        }

        // Empty text and the "please select" placeholder both count as no come type chosen, and
        // the screen stays open.
        if (TextUtils.isEmpty(mTypeComeHospital.getText().toString().trim())
                || getString(R.string.please_select).equals(mTypeComeHospital.getText().toString())) {
            ToastHint.getInstance().showHint("请选择来院方式");
            return;
        }

        // Each value is the item's index in mTypes, and its key is the same object as
        // mTypes.get(index), so the BQ id read below belongs to that item.
        final Map<CreateTypeItemEntity, Integer> checkedItems = getCheckedItems();
        final List<CreateTypeItemEntity> items = new ArrayList<>();
        if (checkedItems.size() > 0) {
            for (Map.Entry<CreateTypeItemEntity, Integer> entry : checkedItems.entrySet()) {
                CreateTypeItemEntity createTypeItem = entry.getKey();
                int position = entry.getValue();
                String bqIdStr = mTypes.get(position).getBqId();
                // A single checked item with an empty BQ id stops the whole save before
                // preferences or the database change. Items handled earlier in the loop keep the
                // docid and BQ id already set on them.
                if (TextUtils.isEmpty(bqIdStr)) {
                    ToastHint.getInstance().showHint("请输入BQID数值");
                    return;
                }
                createTypeItem.setDocid(SharedPreferencesHelper.getInstance().getDocid());
                createTypeItem.setBqId(bqIdStr);
                items.add(createTypeItem);
            }
        } else {
            ToastHint.getInstance().showHint("请选择急救类型");
            return;
        }

        // The come type text and its index are saved only after every check has passed.
        SharedPreferencesHelper.getInstance().setComeHospitalType(mTypeComeHospital.getText().toString(), typeComeHospitalInt);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Delete-then-insert replaces the doctor's previous set as a whole. INSERT_SUCCESS
                // is sent after both steps, so the screen closes only once the writing is done.
                CreateTypeItemManager.deleteCreateType(SharedPreferencesHelper.getInstance().getDocid());
                if (items.size() > 0) {
                    CreateTypeItemManager.insertOrUpDateCreateTypes(items);
                }
                mHandler.obtainMessage(INSERT_SUCCESS).sendToTarget();
            }

        }).start();
    }

    /**
     * Collects every checked entry of mTypes with its index. For example, if entries 0 and 3 are
     * checked, the map holds those two objects mapped to 0 and 3.
     */
    private Map<CreateTypeItemEntity, Integer> getCheckedItems() {
        //key是checked的CreateTypeItemEntity对象,value是 从该对象在list中的位置
        Map<CreateTypeItemEntity, Integer> result = new HashMap<>();
        for (int i = 0; i < mTypes.size(); i++) {
            if (mTypes.get(i).getChecked())
                result.put(mTypes.get(i), i);
        }
        return result;
    }
}
