package com.mivavan.blacklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its OnLoadMoreListener for more rows when its end comes into view, while the
 * user scrolls or when every row fits on screen. A footer spinner shows until onLoadMoreComplete.
 * It asks once per row count, so a listener that has nothing more is not asked again until the
 * rows change.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private OnLoadMoreListener mOnLoadMoreListener;
    private ProgressBar mFooterProgress;
    private boolean mIsLoadingMore;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mLastRequestCount = -1;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        FrameLayout footer = new FrameLayout(context);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        lp.setMargins(margin, margin, margin, margin);
        mFooterProgress.setVisibility(GONE);
        footer.addView(mFooterProgress, lp);
        addFooterView(footer, null, false);

        super.setOnScrollListener(this);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // New rows: the end may be asked for again.
        mLastRequestCount = -1;
        super.setAdapter(adapter);
    }

    /** Called by the listener when a load has ended, with or without new rows. */
    public void onLoadMoreComplete() {
        mIsLoadingMore = false;
        mFooterProgress.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        mScrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        int dataCount = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
        if (mOnLoadMoreListener == null || mIsLoadingMore || dataCount <= 0
                || dataCount == mLastRequestCount
                || firstVisibleItem + visibleItemCount < totalItemCount) {
            return;
        }
        boolean allVisible = firstVisibleItem == 0 && visibleItemCount >= totalItemCount;
        if (mScrollState == SCROLL_STATE_IDLE && !allVisible) {
            return;
        }
        mLastRequestCount = dataCount;
        mIsLoadingMore = true;
        mFooterProgress.setVisibility(VISIBLE);
        mOnLoadMoreListener.onLoadMore();
    }
}
