package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.config.NetConfig;
import com.galsadex.mworkstation.entity.PersonalInfo;
import com.galsadex.mworkstation.loader.GlideCircleTransform;

/**
 * 个人信息: shows the doctor's info the list screen was holding ("personalInfo", null when not
 * loaded yet) and hands it back with RESULT_OK when closed.
 */
public class PersonalInfoActivity extends BaseActivity {

    private PersonalInfo mPersonalInfo;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPersonalInfo = getIntent().getParcelableExtra("personalInfo");
        if (mPersonalInfo != null) {
            ((TextView) findViewById(R.id.tv_name)).setText(getString(R.string.list_info_name, mPersonalInfo.getDocname()));
            // 1 male, 2 female, anything else unknown (as in the drawer header)
            ((TextView) findViewById(R.id.tv_gender)).setText(getString(R.string.list_info_gender,
                    1 == mPersonalInfo.getDocsex() ? "男" : 2 == mPersonalInfo.getDocsex() ? "女" : "未知"));
            ((TextView) findViewById(R.id.tv_doc_title)).setText(getString(R.string.list_info_title, mPersonalInfo.getDoctitle()));
            ((TextView) findViewById(R.id.tv_office)).setText(getString(R.string.list_info_office,
                    mPersonalInfo.getHospitalname(), mPersonalInfo.getOfficename()));
            ((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.list_info_phone, mPersonalInfo.getDocphone()));
            Glide.with(this).load(NetConfig.getBasePath().substring(0, NetConfig.getBasePath().length() - 1) + mPersonalInfo.getDocpic())
                    .error(R.mipmap.ic_head_default)
                    .bitmapTransform(new GlideCircleTransform(this)).into((ImageView) findViewById(R.id.iv_portrait));
        }
    }

    @Override
    public void finish() {
        // The list screen reads the result intent without a null check, so one is always set;
        // without info in it the list falls back to its cache.
        setResult(RESULT_OK, new Intent().putExtra("personalInfo", mPersonalInfo));
        super.finish();
        overridePendingTransition(R.anim.in_from_top, R.anim.out_to_bottom);
    }
}
