/*
 * setState switches the row between a loading look, with the progress bar shown, and an idle look
 * with it hidden. XListView calls it around each load, and also toggles and clicks mContentView,
 * whose visibility decides whether loading may start.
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
 * Footer row of XListView: "查看更多", or "加载中..." while loading. Callers hide mContentView when there is no more.
 */
public class XListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    public View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintView;

    public XListViewFooter(Context context) {
        this(context, null);
    }

    public XListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent, so layout attributes on the XML root are dropped; the params
        // passed to addView apply instead.
        View root = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContentView = root.findViewById(R.id.xlistview_footer_content);
        mProgressBar = root.findViewById(R.id.xlistview_footer_progressbar);
        mHintView = root.findViewById(R.id.xlistview_footer_hint_textview);
    }

    public void setState(int state) {
        // Every value except STATE_LOADING gives the idle look.
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText("加载中...");
        } else {
            mProgressBar.setVisibility(View.GONE);
            mHintView.setText("查看更多");
        }
    }
}
