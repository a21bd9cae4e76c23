/*
 * Shows one label-and-value line of bill information from a map, inflating a two-text layout each
 * time setFormat is called.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvono.sj.R;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description:  动态布局账单信息
 */

public class BalanceInformationContentView extends LinearLayout {
    private Context mContext;
    private TextView nameTv;
    private TextView contentTv;
    /**
     * Must contain the keys name and content with non-null values; a missing one makes toString
     * throw a NullPointerException in addViewFormat.
     */
    private Map<String, String> map = new HashMap<>();

    public BalanceInformationContentView(Context context) {
        this(context, null);
    }

    public BalanceInformationContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(Map<String, String> map) {
        this.map = map;
        addViewFormat();
    }

    public void addViewFormat() {
        // Clearing first keeps a single inflated line even when setFormat is called again.
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_balace_information_content, null);
        nameTv = v.findViewById(R.id.tv_name);
        contentTv = v.findViewById(R.id.tv_content);
        nameTv.setText(map.get("name").toString());
        contentTv.setText(map.get("content").toString());
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
