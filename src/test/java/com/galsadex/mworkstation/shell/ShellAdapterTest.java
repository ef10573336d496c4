/*
 * Exercises the app's BaseQuickAdapter subclasses inside a real RecyclerView under Robolectric.
 * show wires the item and child click listeners, which record into the shared clicked array, then
 * binds the adapter to a fresh RecyclerView and lays it out. After every data change the test
 * calls layout again, so rows are rebound before they are looked up by adapter position. The tests
 * check that reported positions match data positions and that MainAdapter's notifyChanged opens
 * one row's extra section at a time. They also check that AddDoctorsAdapter inserts and removes an
 * office's doctors in the backing list itself.
 */
package com.galsadex.mworkstation.shell;

import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The adapter framework through the app's list adapters: clicks with data positions, open rows, expand/collapse. */
@RunWith(RobolectricTestRunner.class)
public class ShellAdapterTest {
    /**
     * Slot 0 holds the last child-click position, slot 1 the clicked child's view id, and slot 2
     * the last whole-row click position. -1 in a position slot means no click yet.
     */
    private final int[] clicked = {-1, 0, -1};
    private RecyclerView rv;

    /**
     * Builds n emergencies with ascending ids starting at 100; for n = 3 the ids are 100, 101 and
     * 102.
     */
    private static List<Emergency> emergencies(int n) {
        List<Emergency> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Emergency e = new Emergency();
            e.setID(100L + i);
            list.add(e);
        }
        return list;
    }

    private <T> void show(BaseQuickAdapter<T, BaseViewHolder> adapter) {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener<T>() {
            @Override
            public void onItemClick(BaseQuickAdapter<T, ? extends BaseViewHolder> a, View view, int position) {
                clicked[2] = position;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener<T>() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<T, ? extends BaseViewHolder> a, View view, int position) {
                clicked[0] = position;
                clicked[1] = view.getId();
            }
        });
        // Rows are inflated with the app theme applied to the application context.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        rv = new RecyclerView(context);
        // Without an item animator, changes take effect at the next layout; no animation keeps old
        // row views in place.
        rv.setItemAnimator(null);
        rv.setLayoutManager(new LinearLayoutManager(context));
        adapter.bindToRecyclerView(rv);
        layout();
    }

    /**
     * A fixed 1080x6000 size is tall enough to bind every row the tests use.
     * findViewHolderForAdapterPosition only finds laid-out rows, so row() would fail on a row
     * outside it.
     */
    private void layout() {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 6000);
    }

    private View row(int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }
    /**
     * Clicks one child view of a row, then checks that the child-click listener received that
     * row's position and that view's id.
     */
    private void click(int position, int id) {
        row(position).findViewById(id).performClick();
        assertEquals(position, clicked[0]);
        assertEquals(id, clicked[1]);
    }

    @Test
    public void mainRowsReportClicksWithTheirPositionAndOpenOneRowAtATime() {
        List<Emergency> data = emergencies(3);
        MainAdapter adapter = new MainAdapter(data);
        show(adapter);
        row(2).performClick();
        assertEquals(2, clicked[2]);
        click(1, R.id.tv_review_data);

        // As the visibility checks show, notifyChanged(1, -1) opens row 1 alone. notifyChanged(2,
        // 1) then opens row 2 and closes row 1.
        adapter.notifyChanged(1, -1);
        layout();
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ll_more).getVisibility());
        adapter.notifyChanged(2, 1);
        layout();
        assertEquals(View.GONE, row(1).findViewById(R.id.ll_more).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.ll_more).getVisibility());

        // The list screen refills its own list in place.
        data.add(emergencies(1).get(0));
        // The appended item went into the same list passed to the constructor, so the adapter
        // reads that list in place and the new row reports position 3.
        adapter.notifyDataSetChanged();
        layout();
        click(3, R.id.iv_bar_code);
    }

    @Test
    public void historyRowsFollowTheReplacedList() {
        HistoryAdapter adapter = new HistoryAdapter(RuntimeEnvironment.getApplication(), emergencies(2));
        show(adapter);
        // Swaps in a three-item list; clicking row 2 proves the rows now follow the replacement.
        // Passing null afterwards leaves no child rows.
        adapter.updateRecyclerView(emergencies(3));
        layout();
        click(2, R.id.tv_review_cases);
        adapter.updateRecyclerView(null);
        layout();
        assertEquals(0, rv.getChildCount());
    }

    @Test
    public void officeRowsExpandAndCollapseTheirDoctors() {
        List<MultiItemEntity> data = new ArrayList<>();
        for (int o = 0; o < 2; o++) {
            // Office o gets two doctors with ids 10*o+1 and 10*o+2: doctors 1 and 2 for office 0,
            // doctors 11 and 12 for office 1.
            data.add(new Gson().fromJson("{officeid:" + o + ",doclst:[{docid:" + (10 * o + 1) + "},{docid:" + (10 * o + 2) + "}]}", OurOffice.class));
        }
        AddDoctorsAdapter adapter = new AddDoctorsAdapter(data);
        adapter.setExistDoctors(new ArrayList<OurDoctor>());
        show(adapter);
        OurOffice second = (OurOffice) data.get(1);

        row(1).performClick(); // inserts the second office's doctors after it
        layout();
        // The list is now office 0, office 1 and office 1's two doctors, four items. A doctor's
        // parent is office 1 at position 1, while an office itself has no parent and reports -1.
        assertEquals(4, adapter.getItemCount());
        assertSame(second.getSubItem(1), data.get(3));
        assertEquals(1, adapter.getParentPosition(data.get(3)));
        assertEquals(-1, adapter.getParentPosition(second));

        row(0).performClick(); // moves the second office down; its doctors still find it
        layout();
        // Office 0's doctors are inserted at indexes 1 and 2. That pushes office 1 to index 3 and
        // its doctors to 4 and 5.
        assertEquals(3, adapter.getParentPosition(data.get(5)));
        // the moved doctor rows, not bound again, still tick their own doctors
        ((CheckBox) row(4).findViewById(R.id.cb_select_doctor)).setChecked(true);
        assertTrue(second.getSubItem(0).isShowDel());
        // Select-all on one doctor row also marks the other doctor of the same office.
        row(4).findViewById(R.id.tv_select_all).performClick();
        assertTrue(second.getSubItem(1).isShowDel());
        layout();
        // Collapsing office 0 removes its doctors again: four items, with office 1 back at index
        // 1.
        row(0).performClick();
        layout();
        assertEquals(4, adapter.getItemCount());
        assertSame(second, data.get(1));
    }
}
