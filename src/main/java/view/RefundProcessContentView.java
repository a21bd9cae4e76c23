/*
 * Shows one goods line from a processed refund, with name, count and a sign-prefixed cost, in the
 * shared shop-content row. setBean keeps the item and sign, then rebuilds, and each rebuild clears
 * the old row first.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.RefundProcessedBean;

import com.talvono.sj.R;

public class RefundProcessContentView extends LinearLayout {
    /**
     * Default bean until setBean supplies one.
     */
    private RefundProcessedBean.MsgBean.DetBean bean=new RefundProcessedBean.MsgBean.DetBean();
    private String moneysign="";
    private Context mContext;
    private TextView shopNameTv;
    private TextView shopNumTv;
    private TextView shopPriceTv;




    public RefundProcessContentView(Context context) {
        this(context,null);
    }

    public RefundProcessContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    public void setBean(RefundProcessedBean.MsgBean.DetBean bean, String moneysign) {
        this.bean = bean;
        this.moneysign=moneysign;
        addView();
    }

    /**
     * The null parent in inflate means the explicit MATCH_PARENT params passed to addView(view,
     * params) decide the row's size.
     */
    public void addView() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv= view.findViewById(R.id.tv_shop_price);
        shopNumTv= view.findViewById(R.id.tv_shop_num);
        shopNameTv= view.findViewById(R.id.tv_shop_name);
        shopNameTv.setText(bean.getGoodsname());
        shopNumTv.setText(bean.getGoodscount());
        // The sign is simply prepended: "€" and "3" display as "€3".
        shopPriceTv.setText(moneysign+bean.getGoodscost());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
