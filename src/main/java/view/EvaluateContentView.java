/*
 * Shows one user evaluation as a name, a star rating and the comment text, rebuilt from a
 * CommentinfoBean each time setFormat runs.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.talvono.sj.R;

import util.JudgeNum;

public class EvaluateContentView extends LinearLayout {
    private Context mContext;
    private TextView shopNameTv;
    private TextView replyContentTv;
    private RatingBar scoreRb;
    private UserEvaluateBean.MsgBean.CommentinfoBean bean;

    public EvaluateContentView(Context context) {
        this(context, null);
    }

    public EvaluateContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(UserEvaluateBean.MsgBean.CommentinfoBean bean) {
        this.bean = bean;
        addViewFormat();
    }

    public void addViewFormat() {
        // Clearing first keeps a single inflated evaluation even when setFormat is called again.
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_evaluate_content, null);
        shopNameTv = v.findViewById(R.id.tv_shop_name);
        scoreRb = v.findViewById(R.id.rb_score);
        replyContentTv = v.findViewById(R.id.tv_eva_content);
        //数据的填充
        shopNameTv.setText(bean.getName());
        // The point string sets the rating progress only when JudgeNum.isInteger accepts it;
        // anything else shows a progress of 0.
        if (JudgeNum.isInteger(bean.getPoint())) {
            scoreRb.setProgress(Integer.valueOf(bean.getPoint()));
        } else {
            scoreRb.setProgress(0);
        }
        // An empty comment hides the text view instead of leaving a blank gap; the content must
        // not be null, since equals is called on it.
        if (bean.getContent().equals("")) {
            replyContentTv.setVisibility(GONE);
        } else {
            replyContentTv.setVisibility(VISIBLE);
            replyContentTv.setText(bean.getContent());
        }
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
