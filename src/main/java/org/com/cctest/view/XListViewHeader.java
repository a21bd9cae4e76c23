/*
 * The header's visible size is the layout height of its inflated container, which starts at 0.
 * XListView sets and reads that height during a pull and its animation, compares it with
 * getContentHeight to choose between the pull and ready hints, and calls setState and setTime for
 * the texts.
 */
package org.com.cctest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talvono.sj.R;

/**
 * Header row of XListView: its visible height follows the pull; shows the hint and the last refresh time.
 */
public class XListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private View mContainer;
    private View mContent;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    private TextView mTimeTextView;

    public XListViewHeader(Context context) {
        this(context, null);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mContent = mContainer.findViewById(R.id.xlistview_header_content);
        mProgressBar = mContainer.findViewById(R.id.xlistview_header_progressbar);
        mHintTextView = mContainer.findViewById(R.id.xlistview_header_hint_textview);
        mTimeTextView = mContainer.findViewById(R.id.xlistview_header_time);
    }

    public void setState(int state) {
        // The progress bar shows only in STATE_REFRESHING; any unknown state gets the pull hint.
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHintTextView.setText("松开刷新");
        } else if (state == STATE_REFRESHING) {
            mHintTextView.setText("正在刷新");
        } else {
            mHintTextView.setText("下拉刷新");
        }
    }

    public void setTime(String time) {
        mTimeTextView.setText("上次刷新：" + time);
    }

    /** Height of the full header content: pulling past it asks for a refresh. */
    public int getContentHeight() {
        // A layout height, not a measured one, so the XML must give an exact size: WRAP_CONTENT is
        // -2, and any visible height, even 0, would exceed it.
        return mContent.getLayoutParams().height;
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights, from moving back above the pull's start, become 0.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        return mContainer.getLayoutParams().height;
    }
}
