/*
 * Renders one cost-detail line of an order as a name and a content value in an inflated item
 * layout. setFormat stores the bean and rebuilds the row, which is styled by substrings of the
 * name. One marker shows the split line and gives the content field a 36 dp height and orange
 * text. Two payment markers colour the last bracketed part of the name, one with the select colour
 * and one with pay_not. Any other name is shown plain.
 */
package view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderInformationBean;

import com.talvono.sj.R;

import util.DensityUtil;

public class OrderInformationAmountContentView extends LinearLayout {
    /**
     * Default bean until setFormat supplies one; addViewFormat reads whatever this holds.
     */
    private OrderInformationBean.MsgBean.Costdetail bean=new OrderInformationBean.MsgBean.Costdetail();

    private Context mContext;
    private TextView nameTv;
    private TextView contentTv;
    private View splitView;



    public OrderInformationAmountContentView(Context context) {
        this(context,null);
    }

    public OrderInformationAmountContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    public void setFormat(OrderInformationBean.MsgBean.Costdetail newBean){
        this.bean=newBean;
        addViewFormat();
    }

    public void addViewFormat() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_information_amount, null);
        splitView=view.findViewById(R.id.view_split);
        nameTv= view.findViewById(R.id.tv_name);
        contentTv= view.findViewById(R.id.tv_content);
        // The split view, height and colour are never reset here, but each rebuild inflates a
        // fresh view, so a row rebuilt with another name starts again from the layout's defaults.
        if(bean.getName().contains("本单预计收入")){
            splitView.setVisibility(View.VISIBLE);
            // setHeight takes pixels, so the 36.0F is passed through DensityUtil.dip2px first.
            contentTv.setHeight(DensityUtil.dip2px(mContext,36.0F));
            contentTv.setTextColor(Color.parseColor("#ff8600"));
        }
        // The builder wraps the whole name, so the span indexes below point into exactly the text
        // the TextView shows.
        SpannableStringBuilder builder = new SpannableStringBuilder(bean.getName());

        // The marker checks run in order, so a name containing both payment markers gets this
        // branch's colour.
        if(bean.getName().contains("已支付")){
            // Only the text from the last "(" through the last ")" is coloured. For "Ab(cd)",
            // start is 2 and end is 5 + 1 = 6. Without such a pair the name is shown uncoloured.
            int start = bean.getName().lastIndexOf("(");
            int end=bean.getName().lastIndexOf(")")+1;
            if (start >= 0 && end > start) {
                // SPAN_EXCLUSIVE_INCLUSIVE would also colour text inserted right after the span's
                // end; the builder is not edited after this point.
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.select)), start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            nameTv.setText(builder);
        }else if(bean.getName().contains("货到支付")){
            // Same bracket slicing as the branch above, but with the pay_not colour.
            int start = bean.getName().lastIndexOf("(");
            int end=bean.getName().lastIndexOf(")")+1;
            if (start >= 0 && end > start) {
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.pay_not)), start,
                        end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            nameTv.setText(builder);
        }else{
            // No marker matched, so the raw name is set without any spans.
            nameTv.setText(bean.getName());
        }
        // The content is set in every branch, whichever styling was applied.
        contentTv.setText(bean.getContent());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
