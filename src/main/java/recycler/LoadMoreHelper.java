package recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when the user scrolls a RecyclerView to its last row. It fires only
 * while more pages exist (setHasMore) and no page is loading; the footer of the DataObserver
 * shows meanwhile. The caller reports the end of a load with loadComplete or setHasMore.
 */
public class LoadMoreHelper {

    private RecyclerView recyclerView;
    private DataObserver wrapper;
    private LoadMoreListener listener;
    private boolean hasMore;
    private boolean loading;

    public LoadMoreHelper(RecyclerView recyclerView, DataObserver wrapper) {
        this.recyclerView = recyclerView;
        this.wrapper = wrapper;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy is 0 when a layout pass, not the user, reports the position
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (!hasMore || loading || listener == null || !isAtLastRow()) {
            return;
        }
        loading = true;
        // The data may not change inside a scroll callback: start on the next frame
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                wrapper.setLoading(true);
                listener.onLoadMore();
            }
        });
    }

    private boolean isAtLastRow() {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int count = wrapper.getItemCount();
        if (count == 0) {
            return false;
        }
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= count - 1;
        }
        return !recyclerView.canScrollVertically(1);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * Whether another page exists. It also ends a load that was running.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loadComplete();
    }

    /**
     * Same as setHasMore.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        setHasMore(enabled);
    }

    /**
     * Ends the running load: the footer goes and the next scroll to the end may load again.
     */
    public void loadComplete() {
        loading = false;
        wrapper.setLoading(false);
    }

    /**
     * Same as loadComplete.
     */
    public void finishLoad() {
        loadComplete();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
