package com.mivavan.blacklist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.dalritro.app.blacklist.R;

/**
 * A ListView with one header row above the data. Pulling the list down past the header while it
 * is at the top, or tapping the header, asks the OnRefreshListener for more rows until
 * onRefreshComplete. Item clicks report data positions (the header is not counted); context menu
 * infos keep the raw list positions.
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeaderContent;
    private TextView mHeaderText;
    private View mHeaderProgress;
    private OnRefreshListener mOnRefreshListener;
    private boolean mPullEnabled = true;
    private boolean mRefreshing;
    private float mDownY = -1;
    private int mPullDistance;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
        mHeaderContent = header.findViewById(R.id.pull_to_refresh_content);
        mHeaderText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = header.findViewById(R.id.pull_to_refresh_progress);
        mHeaderContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startRefresh();
            }
        });
        addHeaderView(header, null, false);
        mPullDistance = (int) (60 * getResources().getDisplayMetrics().density);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
            }
        });
    }

    /** Hides the header and stops asking for more rows (or shows it again). */
    public void setPullToRefreshEnable(boolean enable) {
        mPullEnabled = enable;
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderText.setText(R.string.pull_to_refresh_pull);
    }

    /** The number of rows (the header included) shown whole on screen. */
    public int getNumberFullVisibleItem() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTop() >= 0 && child.getBottom() <= getHeight()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // The pull is measured from where the list first stood at its top.
                if (mDownY < 0 && getFirstVisiblePosition() == 0) {
                    mDownY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDownY >= 0 && getFirstVisiblePosition() == 0
                        && ev.getY() - mDownY > mPullDistance) {
                    startRefresh();
                }
                mDownY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startRefresh() {
        if (!mPullEnabled || mRefreshing || mOnRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        mHeaderProgress.setVisibility(View.VISIBLE);
        mHeaderText.setText(R.string.pull_to_refresh_loading);
        mOnRefreshListener.onRefresh();
    }
}
