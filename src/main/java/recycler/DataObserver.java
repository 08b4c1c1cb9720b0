/*
 * Sits between a RecyclerView and the list's own adapter. It passes through item count, view
 * types, holder creation and binding, and adds one footer row at index adapter.getItemCount()
 * while loading is true. An observer on the inner adapter re-sends each change notice on this
 * adapter with the same positions. This works because the footer always comes after the inner
 * rows.
 */
package recycler;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wraps a list adapter for a RecyclerView and adds one footer row that shows while the next page
 * loads (see LoadMoreHelper). It observes the wrapped adapter, so changes reported to either one
 * reach the RecyclerView; rows keep the wrapped adapter's positions.
 */
public class DataObserver extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Marks the footer row. The inner adapter must not use this view type, or its rows would be
     * taken for the footer.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private RecyclerView.Adapter adapter;
    private boolean loading;

    public DataObserver(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        // The RecyclerView listens only to this adapter, so without this relay it would never see
        // the inner adapter's updates.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows or hides the loading footer after the last row.
     */
    public void setLoading(boolean loading) {
        // Repeated calls with the same value return here, so no second footer is inserted or
        // removed.
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        if (loading) {
            // The footer's index is the inner count. With 20 rows it is inserted at index 20, and
            // getItemCount becomes 21.
            notifyItemInserted(adapter.getItemCount());
        } else {
            // The footer sits at the current inner count, so the removal targets that index.
            notifyItemRemoved(adapter.getItemCount());
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (loading && position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(parent.getContext());
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // Converts 12 dp to pixels: density 2.0 gives 24 and 1.5 gives 18, and the cast drops
            // any fraction.
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            footer.setText("正在加载...");
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer's text is set once at creation, so the footer needs no binding.
        if (holder.getItemViewType() != TYPE_FOOTER) {
            adapter.onBindViewHolder(holder, position);
        }
    }
}
