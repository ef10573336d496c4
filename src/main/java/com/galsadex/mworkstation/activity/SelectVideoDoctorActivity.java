/*
 * Lets the user pick doctors for a video call about one emergency and then starts the call.
 * onCreate reads the emergency and attaches the list, then loads the group's offices and after
 * them the hospital's. Each result is appended both to mData, which the adapter draws, and to
 * mOffices, which startVideo scans. The current doctor, when found in either result, goes into
 * mExistDoctors. startVideo gathers the checked doctors, puts the current doctor first, starts the
 * call server on the emergency ID as channel and sends a type-1 invite over the TCP service.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsadex.mworkstation.MyApplication;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.AddDoctorsAdapter;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;
import com.galsadex.mworkstation.entity.BaseResponse;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.OurOffice;
import com.galsadex.mworkstation.entity.chat.VideoMsg;
import com.galsadex.mworkstation.http.OkHttpClientManager;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;
import com.galsadex.mworkstation.utils.ToastHint;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择视频通话的医生：本组医生和本院各科室医生，确定后以急救meid为频道发起通话并发出邀请
 */
public class SelectVideoDoctorActivity extends BaseActivity {
    private Emergency mEmergency;
    /**
     * Shared with the adapter by reference, and a click position indexes straight into it, so it
     * must stay in step with what the list shows.
     */
    private final List<MultiItemEntity> mData = new ArrayList<>();
    /**
     * 列表中的自己，显示为已在通话中，全选时不勾选
     */
    private final ArrayList<OurDoctor> mExistDoctors = new ArrayList<>();
    /**
     * Offices only, kept apart from mData so that startVideo can walk offices and their sub-items
     * without casting list entries.
     */
    private final List<OurOffice> mOffices = new ArrayList<>();
    private AddDoctorsAdapter mAdapter;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_select_video_doctor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The emergency must be passed under "emergency"; its ID serves as the meid request
        // parameter and as the call channel.
        mEmergency = (Emergency) getIntent().getExtras().get("emergency");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_select_doctor);
        mAdapter = new AddDoctorsAdapter(mData);
        mAdapter.setExistDoctors(mExistDoctors);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<MultiItemEntity>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<MultiItemEntity, ? extends BaseViewHolder> adapter, View view, int position) {
                if (view.getId() == R.id.tv_call) {
                    // The cast relies on tv_call appearing only in doctor rows. ACTION_DIAL only
                    // opens the dialer with the number filled in, so no call permission is needed.
                    OurDoctor doctor = (OurDoctor) mData.get(position);
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + doctor.getDocphone())));
                }
            }
        });
        findViewById(R.id.tv_start_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideo();
            }
        });
        loadGroupDoctors();
    }

    /**
     * Built fresh for each request, so both loads send the same docid, hospitalid and meid.
     */
    private HashMap<String, String> docListParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        params.put("hospitalid", SharedPreferencesHelper.getInstance().getHospitalId());
        params.put("meid", String.valueOf(mEmergency.getID()));
        return params;
    }

    /**
     * 先取本组医生，再取本院医生
     */
    private void loadGroupDoctors() {
        // One dialog covers both requests; only the hospital request's callbacks hide it.
        showDialog("正在加载…");
        MyApplication.getInstance().getRequestManager().getGroupDocList(docListParams(), new OkHttpClientManager.ResultCallback<DocListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                // A failed group request is not reported; loading goes on to the hospital list, so
                // the only error hint comes from the second request.
                loadHospitalDoctors();
            }

            @Override
            public void onResponse(DocListResponse response) {
                addOffices(response);
                loadHospitalDoctors();
            }
        });
    }

    private void loadHospitalDoctors() {
        MyApplication.getInstance().getRequestManager().getLocalHospitalDocList(docListParams(), new OkHttpClientManager.ResultCallback<DocListResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                hideDialog();
                ToastHint.getInstance().showHint("获取医生列表失败");
            }

            @Override
            public void onResponse(DocListResponse response) {
                hideDialog();
                addOffices(response);
            }
        });
    }

    /**
     * Ignores a null response, an empty result or a nonzero error code, and shows the server's
     * message only for the last. Doctor ids are compared as strings; for example docid 17 gives
     * "17", which matches a stored "17". Offices are appended without checking for duplicates, so
     * an office that appears in both responses is listed twice.
     */
    private void addOffices(DocListResponse response) {
        if (response == null || response.getErrorCode() != 0 || response.result == null) {
            if (response != null && response.getErrorCode() != 0) {
                ToastHint.getInstance().showHint(response.getErrorMsg());
            }
            return;
        }
        String myId = SharedPreferencesHelper.getInstance().getDocid();
        for (OurOffice office : response.result) {
            for (OurDoctor doctor : office.getSubItems()) {
                if (String.valueOf(doctor.getDocid()).equals(myId) && !mExistDoctors.contains(doctor)) {
                    mExistDoctors.add(doctor);
                }
            }
            mOffices.add(office);
            mData.add(office);
        }
        // One full refresh after all offices are appended, rather than one per office.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 勾选的医生加上自己组成通话，频道为急救meid，向他们发出邀请（类型1）
     */
    private void startVideo() {
        ArrayList<OurDoctor> group = new ArrayList<>();
        for (OurOffice office : mOffices) {
            for (OurDoctor doctor : office.getSubItems()) {
                // Only doctors flagged by isShowDel are taken. The current doctor is left out here
                // and added at the front later. A doctor already collected from another office is
                // skipped when contains matches it.
                if (doctor.isShowDel() && !mExistDoctors.contains(doctor) && !group.contains(doctor)) {
                    group.add(doctor);
                }
            }
        }
        // Each of these checks returns before anything starts, so the call server never runs
        // without an invite being sent.
        if (group.isEmpty()) {
            ToastHint.getInstance().showHint(R.string.select_doctor_none);
            return;
        }
        if (MyApplication.getInstance().isVideoBusy()) {
            ToastHint.getInstance().showHint(R.string.video_busy_tip);
            return;
        }
        if (MyApplication.getInstance().getTcpService() == null) {
            ToastHint.getInstance().showHint("网络连接异常");
            return;
        }
        if (!mExistDoctors.isEmpty()) {
            // Only the first entry of mExistDoctors is used. For example, picks [A, B] with the
            // current doctor S give [S, A, B].
            group.add(0, mExistDoctors.get(0));
        }
        String channel = String.valueOf(mEmergency.getID());
        // The server starts before the invite goes out, and both use the same channel string.
        MyApplication.getInstance().startVoipServer(group, channel);
        VideoMsg invite = new VideoMsg();
        invite.setType(1);
        invite.setChannel(channel);
        invite.setDocid(SharedPreferencesHelper.getInstance().getDocid());
        invite.setDocname(SharedPreferencesHelper.getInstance().getNickname());
        invite.setDoclst(group);
        // The invite is sent as UTF-8 JSON bytes, with the group list carried inside it.
        MyApplication.getInstance().getTcpService().sendRingData(new Gson().toJson(invite).getBytes(Charset.forName("UTF-8")), 1);
        finish();
    }

    /**
     * GetGroupDoctorList、GetDocListByHospitalID的返回：科室及其医生
     */
    static class DocListResponse extends BaseResponse {
        List<OurOffice> result;
    }
}
