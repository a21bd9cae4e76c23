/*
 * Shows one goods line of a refund order, with name, count and a cost prefixed by the money sign,
 * in the shared shop-content row. setBean stores the item and the sign, then rebuilds the row
 * after removing any previous one.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ProcessedRefundOrderBean;

import com.talvono.sj.R;

public class RefundOrderContentView extends LinearLayout {
    /**
     * Default bean until setBean supplies one.
     */
    private ProcessedRefundOrderBean.MsgBean.DetBean bean=new ProcessedRefundOrderBean.MsgBean.DetBean();
    private String moneysign="";
    private Context mContext;
    private TextView shopNameTv;
    private TextView shopNumTv;
    private TextView shopPriceTv;




    public RefundOrderContentView(Context context) {
        this(context,null);
    }

    public RefundOrderContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    public void setBean(ProcessedRefundOrderBean.MsgBean.DetBean bean, String moneysign) {
        this.bean = bean;
        this.moneysign=moneysign;
        addView();
    }

    /**
     * Inflating with a null parent drops the layout root's params, so the MATCH_PARENT params
     * below set the row's size.
     */
    public void addView() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv= view.findViewById(R.id.tv_shop_price);
        shopNumTv= view.findViewById(R.id.tv_shop_num);
        shopNameTv= view.findViewById(R.id.tv_shop_name);
        shopNameTv.setText(bean.getGoodsname());
        shopNumTv.setText(bean.getGoodscount());
        // Plain concatenation: a sign "¥" and a cost "8.00" display as "¥8.00".
        shopPriceTv.setText(moneysign+bean.getGoodscost());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
