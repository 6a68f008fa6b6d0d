// Stand-in for BaseQuickAdapter of the BaseRecyclerViewAdapterHelper library (com.chad.library),
// which no package registry here serves. A RecyclerView adapter that inflates one item layout,
// binds each item through convert(holder, item), reports item clicks and asks for more
// data when the last item is bound or the list is scrolled at its end.
package com.chad.library.adapter.base;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

    /** the items */
    public List<T> mData;

    private final int layoutResId;
    private OnItemClickListener onItemClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private boolean loadMoreEnable;
    private boolean loading;
    private boolean loadMoreEnd;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    /** binds one item to its row */
    protected abstract void convert(BaseViewHolder helper, T item);

    /** this adapter has no header rows */
    public int getHeaderLayoutCount() {
        return 0;
    }

    public List<T> getData() {
        return mData;
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        // the callers may have cleared the list just before, so the whole list is redrawn
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        // every caller uses BaseViewHolder itself as the holder type
        final VH holder = (VH) new BaseViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition() - getHeaderLayoutCount();
                if (onItemClickListener != null && position >= 0 && position < mData.size()) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        convert(holder, mData.get(position));
        if (position == getItemCount() - 1) {
            autoLoadMore();
        }
    }

    /** a user scrolling down at the end of the list asks too, so a failed page is tried again */
    private final RecyclerView.OnScrollListener scrolledAtEnd = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                autoLoadMore();
            }
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(scrolledAtEnd);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(scrolledAtEnd);
    }

    private void autoLoadMore() {
        if (!loadMoreEnable || loadMoreListener == null || loading || loadMoreEnd) {
            return;
        }
        loading = true;
        final RequestLoadMoreListener listener = loadMoreListener;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                listener.onLoadMoreRequested();
            }
        };
        // posted, not called: the listener usually changes the data, which must not happen
        // while the RecyclerView is still binding
        handler.post(request);
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        this.loadMoreListener = listener;
        this.loadMoreEnable = true;
        this.loading = false;
        this.loadMoreEnd = false;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        setOnLoadMoreListener(listener);
    }

    /** enabling again also clears an earlier "no more data" */
    public void setEnableLoadMore(boolean enable) {
        loadMoreEnable = enable;
        loading = false;
        if (enable) {
            loadMoreEnd = false;
        }
    }

    /** this page arrived, the next bind of the last item may ask again */
    public void loadMoreComplete() {
        loading = false;
    }

    /** there is no more data, stop asking */
    public void loadMoreEnd() {
        loading = false;
        loadMoreEnd = true;
    }

    /** this page failed, a later bind of the last item or scroll at the end asks again */
    public void loadMoreFail() {
        loading = false;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Item click on the row's root view. */
    @SuppressWarnings("rawtypes")
    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Asked for the next page. */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
