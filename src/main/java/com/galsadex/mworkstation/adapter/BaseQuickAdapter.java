/*
 * Binds a caller-owned list to a RecyclerView. onCreateViewHolder inflates the layout from
 * getLayoutId and wires a row click, and onBindViewHolder hands each item to the subclass's
 * convert. Positions are plain indexes into mData, so expand and collapse edit that list in place
 * and send the matching insert or remove notifications. getParentPosition walks the list backwards
 * to find an item's parent. Child-view clicks go through BaseViewHolder, which reads the child
 * listener back from this adapter at click time.
 */
package com.galsadex.mworkstation.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsadex.mworkstation.adapter.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类。持有调用方传入的列表本身（不复制），position即mData的下标，没有头部偏移。
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    /**
     * Taken from the parent of the most recent onCreateViewHolder, so it is null until the first
     * view is created.
     */
    protected Context mContext;
    protected int mLayoutResId;
    /**
     * Shared with the caller: changes made through the caller's reference show up here, but the
     * adapter must still be notified.
     */
    protected List<T> mData;
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemChildClickListener<T> mOnItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        // A null list becomes an empty list, so mData is never null after construction.
        this.mData = data == null ? new ArrayList<T>() : data;
        this.mLayoutResId = layoutResId;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /**
     * Called on every bind with the item at that position; it should set every view it uses,
     * because holders are reused across items.
     */
    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    /**
     * Returns null for any index outside 0..size-1 instead of throwing, which expand, collapse and
     * getParentPosition rely on.
     */
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 某种viewType的布局，多布局的子类覆盖
     */
    protected int getLayoutId(int viewType) {
        return mLayoutResId;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // The parent is passed with attachToRoot false so that the row's layout params come from
        // the RecyclerView while the RecyclerView does the attaching itself.
        View view = LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false);
        final K holder = (K) new BaseViewHolder(view);
        // Lets the holder's addOnClickListener find this adapter's child-click listener.
        holder.setAdapter(this);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not at bind time, so inserts and removals
                // made since binding do not give a stale index; NO_POSITION means the row is being
                // removed.
                int position = holder.getAdapterPosition();
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        // Unlike getItem, this does not check bounds; RecyclerView only binds positions below
        // getItemCount.
        convert(holder, mData.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener<T> listener) {
        mOnItemChildClickListener = listener;
    }

    OnItemChildClickListener<T> getOnItemChildClickListener() {
        return mOnItemChildClickListener;
    }

    /**
     * 展开position处的项，把它的子项插在它后面。返回插入的子项数
     */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        // Non-expandable items and items that are already expanded return 0 and change nothing.
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        if (expandable.isExpanded()) {
            return 0;
        }
        expandable.setExpanded(true);
        List<T> subItems = expandable.getSubItems();
        int count = subItems == null ? 0 : subItems.size();
        if (count > 0) {
            // Example: with [A, B], where A has sub-items [a1, a2], expand(0) gives [A, a1, a2,
            // B], notifies that 2 items were inserted at 1, and returns 2.
            mData.addAll(position + 1, subItems);
            notifyItemRangeInserted(position + 1, count);
        }
        // Rebinds the parent row so that it can show its expanded state, even when it has no
        // sub-items.
        notifyItemChanged(position);
        return count;
    }

    /**
     * 收起position处的项，移除紧跟在它后面的子项。返回移除的子项数
     */
    @SuppressWarnings("unchecked")
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable)) {
            return 0;
        }
        IExpandable<T> expandable = (IExpandable<T>) item;
        if (!expandable.isExpanded()) {
            return 0;
        }
        expandable.setExpanded(false);
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        if (subItems != null) {
            // Each sub-item, in order, is removed only if the very next entry after the parent is
            // that same object (identity, not equals). Example: [A, a1, a2, B] with collapse(0)
            // removes a1 and then a2, leaving [A, B], and returns 2. Entries the sub-items bring
            // in with them (such as their own children) are not removed here.
            for (T sub : subItems) {
                if (position + 1 < mData.size() && mData.get(position + 1) == sub) {
                    mData.remove(position + 1);
                    count++;
                }
            }
        }
        if (count > 0) {
            // The removed entries were contiguous, starting at position + 1, so one range
            // notification covers them.
            notifyItemRangeRemoved(position + 1, count);
        }
        notifyItemChanged(position);
        return count;
    }

    /**
     * item所属的已展开父项在mData中的位置，没有时为-1
     */
    public int getParentPosition(T item) {
        int position = -1;
        // Finds the item by identity; if it is absent, position stays -1, the next loop does not
        // run, and -1 is returned.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) == item) {
                position = i;
                break;
            }
        }
        // Scans backwards from just above the item for any expandable entry whose sub-item list
        // holds the same object. Example: in [A, a1, a2, B], a2 at index 2 checks index 1 and then
        // index 0, and returns 0 if A lists a2.
        for (int i = position - 1; i >= 0; i--) {
            T temp = mData.get(i);
            if (temp instanceof IExpandable) {
                List<?> subItems = ((IExpandable<?>) temp).getSubItems();
                if (subItems != null) {
                    for (Object sub : subItems) {
                        if (sub == item) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(BaseQuickAdapter<T, ? extends BaseViewHolder> adapter, View view, int position);
    }

    public interface OnItemChildClickListener<T> {
        void onItemChildClick(BaseQuickAdapter<T, ? extends BaseViewHolder> adapter, View view, int position);
    }
}
