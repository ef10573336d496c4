package com.galsadex.mworkstation.shell;

import android.content.Context;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.adapter.AddDoctorsAdapter;
import com.galsadex.mworkstation.activity.adapter.HistoryAdapter;
import com.galsadex.mworkstation.activity.adapter.MainAdapter;
import com.galsadex.mworkstation.adapter.BaseQuickAdapter;
import com.galsadex.mworkstation.adapter.BaseViewHolder;
import com.galsadex.mworkstation.adapter.entity.MultiItemEntity;
import com.galsadex.mworkstation.entity.Emergency;
import com.galsadex.mworkstation.entity.OurDoctor;
import com.galsadex.mworkstation.entity.OurOffice;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The adapter framework through the app's own list adapters: rows, clicks with positions, expand/collapse. */
@RunWith(RobolectricTestRunner.class)
public class ShellAdapterTest {

    @Before
    public void services() {
        ShellServices.bind();
    }

    private final int[] clicked = {-1, 0};

    private static List<Emergency> emergencies(int n) {
        List<Emergency> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Emergency e = new Emergency();
            e.setID((long) (100 + i));
            e.setAccountName("病人" + i);
            list.add(e);
        }
        return list;
    }

    private static RecyclerView show(BaseQuickAdapter<?, ?> adapter) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        RecyclerView rv = new RecyclerView(context);
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter.bindToRecyclerView(rv);
        layout(rv);
        return rv;
    }

    private static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
    }

    private static View child(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private <T> BaseQuickAdapter.OnItemChildClickListener<T> childListener() {
        return new BaseQuickAdapter.OnItemChildClickListener<T>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<T, ? extends BaseViewHolder> adapter, View view, int position) {
                clicked[0] = position;
                clicked[1] = view.getId();
            }
        };
    }

    @Test
    public void mainRowsReportClicksWithTheirPositionAndOpenOneRowAtATime() {
        List<Emergency> data = emergencies(3);
        MainAdapter adapter = new MainAdapter(data);
        final int[] row = {-1};
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<Emergency>() {
            @Override
            public void onItemClick(BaseQuickAdapter<Emergency, ? extends BaseViewHolder> a, View view, int position) {
                row[0] = position;
            }
        });
        adapter.setOnItemChildClickListener(this.<Emergency>childListener());
        RecyclerView rv = show(adapter);

        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, row[0]);
        child(rv, 1, R.id.tv_review_data).performClick();
        assertEquals(1, clicked[0]);
        assertEquals(R.id.tv_review_data, clicked[1]);

        adapter.notifyChanged(1, -1);
        layout(rv);
        assertEquals(View.VISIBLE, child(rv, 1, R.id.ll_more).getVisibility());
        assertEquals(View.GONE, child(rv, 1, R.id.iv_show_more).getVisibility());
        adapter.notifyChanged(2, 1);
        layout(rv);
        assertEquals(View.GONE, child(rv, 1, R.id.ll_more).getVisibility());
        assertEquals(View.VISIBLE, child(rv, 2, R.id.ll_more).getVisibility());

        // The screen refills its own list in place; the adapter shows it.
        data.add(emergencies(1).get(0));
        adapter.notifyDataSetChanged();
        layout(rv);
        child(rv, 3, R.id.iv_bar_code).performClick();
        assertEquals(3, clicked[0]);
    }

    @Test
    public void historyRowsFollowTheReplacedListAndExpand() {
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), emergencies(2));
        adapter.setOnItemChildClickListener(this.<Emergency>childListener());
        RecyclerView rv = show(adapter);
        child(rv, 1, R.id.tv_review_cases).performClick();
        assertEquals(1, clicked[0]);

        adapter.updateRecyclerView(emergencies(3));
        layout(rv);
        assertEquals(3, rv.getChildCount());
        child(rv, 2, R.id.iv_show_more).performClick();
        assertEquals(2, clicked[0]);
        assertEquals(R.id.iv_show_more, clicked[1]);
        adapter.notifyChanged(2);
        layout(rv);
        assertEquals(View.VISIBLE, child(rv, 2, R.id.ll_more).getVisibility());

        adapter.updateRecyclerView(null);
        layout(rv);
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void officeRowsExpandAndCollapseTheirDoctors() {
        List<MultiItemEntity> data = new ArrayList<>();
        for (int o = 0; o < 2; o++) {
            data.add(new Gson().fromJson("{officeid:" + o + ",officename:'科室',doclst:[{docid:" + (10 * o + 1)
                    + ",docname:'甲'},{docid:" + (10 * o + 2) + ",docname:'乙'}]}", OurOffice.class));
        }
        AddDoctorsAdapter adapter = new AddDoctorsAdapter(data);
        adapter.setExistDoctors(new ArrayList<OurDoctor>());
        RecyclerView rv = show(adapter);
        OurOffice second = (OurOffice) data.get(1);

        // A tap on the second office inserts its doctors after it.
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(rv);
        assertTrue(second.isExpanded());
        assertEquals(4, adapter.getItemCount());
        assertSame(second.getSubItem(1), data.get(3));
        assertEquals(1, adapter.getParentPosition(data.get(3)));
        assertEquals(-1, adapter.getParentPosition(second));

        // Expanding the first moves the second; its doctors still find it.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(rv);
        assertEquals(6, adapter.getItemCount());
        assertEquals(3, adapter.getParentPosition(data.get(5)));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(rv);
        assertEquals(4, adapter.getItemCount());
        assertSame(second, data.get(1));
    }
}
