/*
 * Pages through the strings of guide_pages, each shown as a plain TextView on a coloured
 * background, with one button below. In first-run mode the button saves the installed version name
 * and then opens either the emergency list or the login screen. In menu mode the button only
 * closes the guide.
 */
package com.galsadex.mworkstation.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.tcp.DataSender;
import com.galsadex.mworkstation.utils.SharedPreferencesHelper;

/**
 * 功能介绍（引导页）
 * 新版本首次启动时由启动页打开：看完后记下当前版本，再按启动页的规则进入登录页或急救列表；
 * 从侧滑菜单"功能介绍"打开时（fromIntro）只展示，点击按钮返回。
 */
public class GuideActivity extends BaseActivity {

    /**
     * Colours repeat by position modulo three, so there can be more pages than colours: page index
     * 4 takes 4 % 3 = 1, the second colour.
     */
    private static final int[] PAGE_COLORS = {R.color.entry_guide_1, R.color.entry_guide_2, R.color.entry_guide_3};

    private boolean fromIntro;

    @Override
    protected int getViewLayout() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to false, which means first-run mode.
        fromIntro = getIntent().getBooleanExtra("fromIntro", false);

        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built in code rather than inflated and are removed again in
                // destroyItem; isViewFromObject works because instantiateItem returns the page
                // view itself as the key object.
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(22);
                page.setTextColor(getResources().getColor(R.color.white));
                page.setBackgroundResource(PAGE_COLORS[position % PAGE_COLORS.length]);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        Button start = (Button) findViewById(R.id.btn_guide_start);
        start.setText(fromIntro ? R.string.guide_back : R.string.guide_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromIntro) {
                    finish();
                } else {
                    goOn();
                }
            }
        });
    }

    /**
     * 记下当前版本（之后不再显示引导页），再按启动页的规则进入
     */
    private void goOn() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        try {
            // A failed lookup only prints the stack trace; the routing below still happens.
            helper.setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both flags must be set for the list to open. DataSender.login is called only on this
        // branch, because the login screen makes its own call after a successful sign-in.
        if (helper.isNetConfig() && helper.isLogin()) {
            startActivity(new Intent(context, EmergencyListActivity.class));
            DataSender.getInstance().login();
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
        // The guide always finishes in this mode, so pressing back does not return to it.
        finish();
    }
}
