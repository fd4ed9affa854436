/* Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served here): the members the app calls. */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** One item layout, a data list, and convert() to bind each item; item clicks reach the listener. */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    private final int mLayoutResId;
    private List<T> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public BaseQuickAdapter(int layoutResId) {
        mLayoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public void bindToRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * The body is empty here, so no load-more footer ever appears; in the library this call turns
     * load-more on or off.
     */
    public void setEnableLoadMore(boolean enable) {
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false);
        // This always builds a plain BaseViewHolder and casts it to K, whereas the library
        // instantiates the declared holder subclass itself.
        K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
