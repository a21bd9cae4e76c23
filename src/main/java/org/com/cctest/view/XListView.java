/*
 * Touch events, scroll state and footer clicks feed two flags, mPullRefreshing and mPullLoading,
 * that gate the listener. Each call of onRefresh or onLoadMore sets its flag, and only stopRefresh
 * or stopLoadMore clears it, so no second request of a kind goes out meanwhile. The header's
 * height follows the finger during a pull and a ValueAnimator afterwards.
 */
package org.com.cctest.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView with pull-down refresh (one header row, so item positions start at 1) and a "查看更多" footer that loads
 * more when tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Finger travel is divided by this: a drag of 180 px past the pull's start opens the header by
     * 100 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private XListViewHeader mHeaderView;
    public XListViewFooter mFooterView;
    private IXListViewListener mListener;
    private final int mTouchSlop;
    /**
     * Raw Y of the last ACTION_DOWN, moved to the current Y when a pull begins, so only later
     * travel opens the header.
     */
    private float mDownY;
    /**
     * A pull begun over a header left open by a refresh grows from that height, not from zero.
     */
    private int mPullBase;
    private ValueAnimator mAnimator;
    private boolean mPulling = false;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new XListViewHeader(context);
        addHeaderView(mHeaderView, null, false);
        mFooterView = new XListViewFooter(context);
        addFooterView(mFooterView, null, false);
        // startLoadMore checks this visibility too, so the footer stays inert while it is hidden.
        mFooterView.mContentView.setVisibility(View.GONE);
        mFooterView.mContentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Registered through super; a later setOnScrollListener call replaces it, and loading at
        // the list's end then stops.
        super.setOnScrollListener(this);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Disabling also drops a load in progress, so a later enable starts from the idle footer.
        if (!enable) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
        mFooterView.mContentView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderView.setState(XListViewHeader.STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void setRefreshTime(String time) {
        mHeaderView.setTime(time);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well because when a row consumes ACTION_DOWN, this list's
            // onTouchEvent never sees it.
            mDownY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getRawY();
                // A pull starts only while position 0 (the header) is on screen and the finger is
                // more than the slop below mDownY: with a slop of 24 px, down at 300 and a move to
                // 330 starts one.
                if (!mPulling && getFirstVisiblePosition() == 0 && y - mDownY > mTouchSlop) {
                    // the list stops tracking this gesture, so releasing the pull clicks no row
                    mPulling = true;
                    if (mAnimator != null) {
                        mAnimator.cancel();
                    }
                    // Re-anchoring here keeps the slop distance itself from opening the header.
                    mDownY = y;
                    mPullBase = mHeaderView.getVisibleHeight();
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mPulling) {
                    // Example: base 0 and 270 px of travel give 150 px; moving back above the
                    // anchor gives a negative height, which the header clamps to 0.
                    mHeaderView.setVisibleHeight(mPullBase + (int) ((y - mDownY) / PULL_RATIO));
                    if (!mPullRefreshing) {
                        mHeaderView.setState(mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()
                                ? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    if (!mPullRefreshing && mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
                        mPullRefreshing = true;
                        mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Runs whether or not a refresh started: the header settles at full height
                    // while refreshing, closed otherwise.
                    resetHeaderHeight();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** Animates the header back: to its full height while refreshing, else closed. */
    private void resetHeaderHeight() {
        int height = mHeaderView.getVisibleHeight();
        int target = mPullRefreshing ? mHeaderView.getContentHeight() : 0;
        // A header below full height during a refresh is left where it is, e.g. 40 px with content
        // 120 stays at 40, instead of being opened further.
        if (height == target || (mPullRefreshing && height < target)) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(height, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mHeaderView.setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void startLoadMore() {
        // Also ignored while the footer content is hidden, the way callers mark that there is
        // nothing more to load.
        if (!mEnablePullLoad || mPullLoading || mFooterView.mContentView.getVisibility() != View.VISIBLE) {
            return;
        }
        mPullLoading = true;
        mFooterView.setState(XListViewFooter.STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when scrolling comes to rest with
        // the footer row on screen.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
