/*
 * Shows one goods line of an order (name, count and a cost prefixed by the money sign) by
 * inflating the shared shop-content row into this layout. Each of the three setters stores its own
 * kind of bean along with the sign, then rebuilds the row from that bean. The three fill methods
 * differ only in which bean field they read. Every rebuild first removes the previous children, so
 * calling a setter again replaces the row instead of adding a second one.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.OrderFragmentBean;
import bean.OrderInformationBean;
import bean.ProcessedNewOrderBean;

import com.talvono.sj.R;

public class NewOrderContentView extends LinearLayout {
    /**
     * One field per bean kind; each fill method reads only its own field, which holds the default
     * instance until its matching setter runs.
     */
    private ProcessedNewOrderBean.MsgBean.DetBean bean=new ProcessedNewOrderBean.MsgBean.DetBean();
    private OrderInformationBean.MsgBean.OrderdetailBean orderdetailBean=new OrderInformationBean.MsgBean.OrderdetailBean();
    private OrderFragmentBean.MsgBean.DetBean orderBean=new OrderFragmentBean.MsgBean.DetBean();

    /**
     * Prefix for the price text; it stays empty until a setter supplies one.
     */
    private String moneysign="";
    /**
     * Kept so the fill methods can inflate the row layout.
     */
    private Context mContext;
    private TextView shopNameTv;
    private TextView shopNumTv;
    private TextView shopPriceTv;




    public NewOrderContentView(Context context) {
        this(context,null);
    }

    public NewOrderContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    /**
     * The fields must be assigned before addView() runs, because it reads them rather than taking
     * parameters.
     */
    public void setBean(ProcessedNewOrderBean.MsgBean.DetBean bean, String moneysign) {
        this.bean = bean;
        this.moneysign=moneysign;
        addView();
    }
    public void setOrderBean(OrderFragmentBean.MsgBean.DetBean orderBean, String moneysign){
        this.orderBean=orderBean;
        this.moneysign=moneysign;
        addOrderView();
    }
    public void setOrderDetailBean(OrderInformationBean.MsgBean.OrderdetailBean orderdetailBean, String moneysign){
        this.orderdetailBean=orderdetailBean;
        this.moneysign=moneysign;
        addOrderDetailView();
    }

    /**
     * Inflating with a null parent drops the layout root's own params, so the MATCH_PARENT params
     * passed to addView(view, params) decide its size.
     */
    public void addView() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv= view.findViewById(R.id.tv_shop_price);
        shopNumTv= view.findViewById(R.id.tv_shop_num);
        shopNameTv= view.findViewById(R.id.tv_shop_name);
        shopNameTv.setText(bean.getGoodsname());
        shopNumTv.setText(bean.getGoodscount());
        // Plain string concatenation: a sign "$" and a cost "12.5" display as "$12.5".
        shopPriceTv.setText(moneysign+bean.getGoodscost());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    /**
     * Same steps as addView(), but it reads the order-detail bean.
     */
    public void addOrderDetailView() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv= view.findViewById(R.id.tv_shop_price);
        shopNumTv= view.findViewById(R.id.tv_shop_num);
        shopNameTv= view.findViewById(R.id.tv_shop_name);
        shopNameTv.setText(orderdetailBean.getGoodsname());
        shopNumTv.setText(orderdetailBean.getGoodscount());
        shopPriceTv.setText(moneysign+orderdetailBean.getGoodscost());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    /**
     * Same steps again, this time reading the order-fragment bean.
     */
    public void addOrderView() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_shop_content, null);
        shopPriceTv= view.findViewById(R.id.tv_shop_price);
        shopNumTv= view.findViewById(R.id.tv_shop_num);
        shopNameTv= view.findViewById(R.id.tv_shop_name);
        shopNameTv.setText(orderBean.getGoodsname());
        shopNumTv.setText(orderBean.getGoodscount());
        shopPriceTv.setText(moneysign+orderBean.getGoodscost());

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
