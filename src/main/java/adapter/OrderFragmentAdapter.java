/*
 * Binds each order bean to a reusable row that shows the buyer, courier, amounts, goods and
 * status, and drives a confirm popup that posts a ship or finish action for one order to the
 * server. getView fills the row and wires its buttons. The operation button stores the dialog
 * texts, the action word and the order id in shared fields, getPopwindow shows the dialog, and its
 * confirm button calls orderOperation. The asynchronous result is posted to handler, which shows a
 * toast and, on success, makes the owning fragment reload from page 1 for today's date. Only one
 * row is expanded at a time, and current tracks which one.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderFragmentBean;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;

import fragment.OrderFragment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.NewOrderContentView;

public class OrderFragmentAdapter extends BaseAdapter {
    /**
     * Message codes passed from the request callback to handler; NETWORK_ERROR also covers replies
     * that cannot be parsed as JSON.
     */
    private static final int ERROR = 0; //失败
    private static final int SUCCESS = 1;//成功
    private static final int NETWORK_ERROR = 2;   //网络请求错误
    private Context context;
    /**
     * The constructor replaces this empty list with its argument. getCount treats a null list as
     * zero rows, but getItem and getView do not check for null.
     */
    private List<OrderFragmentBean.MsgBean> list = new ArrayList<> ();
    /**
     * Holds the number last dialed from a row; it is set just before callPhone.
     */
    private String number;
    /**
     * Account and password are read once from the userInfo preferences in the constructor and sent
     * with every order request; a missing key leaves an empty string.
     */
    private String account = ""; //账号
    private String password = ""; //密码
    /**
     * Action word sent as dostring. The operation button click sets it and orderOperation reads it
     * later, so the click must run before the dialog is confirmed.
     */
    private String doString = "";    //send或over
    /**
     * Chooses the confirm button background in getPopwindow: 1 gives orashape, and any other value
     * gives pinkshape.
     */
    private int flag = 0;
    private View popView;
    private PopupWindow popWin;
    /**
     * Dialog title, action label and confirm text for the pending order. orderOperation also feeds
     * the success toast, so 发货 gives 订单发货成功.
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    /**
     * Id of the order the dialog acts on, copied from the clicked row's bean.
     */
    private String orderId = "";
    private OrderFragment fragment;
    private Activity activity;
    private MyApp myApp;
    /**
     * Formats amounts with at least one integer digit and exactly two decimals, so 12.5 becomes
     * 12.50 and 0.4 becomes 0.40.
     */
    private DecimalFormat df = new DecimalFormat ( "######0.00" );

    /**
     * Keeps the fragment and the activity so it can reload data and dim the window later. context
     * must reach a MyApp application object, because its getWebConfig supplies the request base
     * address.
     */
    public OrderFragmentAdapter(Context context, List<OrderFragmentBean.MsgBean> list, OrderFragment fragment, Activity activity) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        this.activity = activity;
        this.myApp = (MyApp) context.getApplicationContext ();
        SharedPreferences sp = context.getSharedPreferences ( "userInfo", Context.MODE_PRIVATE );
        account = sp.getString ( "uid", "" );
        password = sp.getString ( "pass", "" );
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size ();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get ( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Position of the single expanded row, or -1 when every row is collapsed; getView compares
     * each position with it to choose the expanded or collapsed layout.
     */
    private int current = -1;

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        private TextView identityTv, orderTypeTv, driveTimeTv, nameTv, placeTv, phoneTv, addressTv
                , seeCloseTv, remarksTv, platformAmountTv, orderAmountTv, amountTv, payStatusTv, operationTv, subtotalTv;
        private LinearLayout remarksLlay, contentLlay, subtotalLlay, seeCloseLlay, shopTopLlay, distributionLlay;
        private ImageView callImv, seeCloseImv, distributionImv;
        private View contentView, subtotalView, distributionView;
        private TextView orderStatusTv, distributionInformationTv, distributionNameTv, distributionPhoneTv;
        private TextView tv_ziqu_start, tv_ziqu_end;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only new rows are inflated and looked up; a recycled convertView brings its holder back
        // through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from ( context ).inflate ( R.layout.item_order_fragment, null );
            holder = new ViewHolder ();
            holder.identityTv = convertView.findViewById ( R.id.tv_identity );
            holder.orderTypeTv = convertView.findViewById ( R.id.tv_order_type );
            holder.driveTimeTv = convertView.findViewById ( R.id.tv_drive_time );
            holder.nameTv = convertView.findViewById ( R.id.tv_name );
            holder.placeTv = convertView.findViewById ( R.id.tv_place );
            holder.phoneTv = convertView.findViewById ( R.id.tv_phone );
            holder.addressTv = convertView.findViewById ( R.id.tv_address );
            holder.callImv = convertView.findViewById ( R.id.imv_call );
            holder.seeCloseTv = convertView.findViewById ( R.id.tv_see_close );
            holder.seeCloseImv = convertView.findViewById ( R.id.imv_see_close );
            holder.remarksLlay = convertView.findViewById ( R.id.llay_remarks );
            holder.remarksTv = convertView.findViewById ( R.id.tv_remarks );
            holder.contentLlay = convertView.findViewById ( R.id.llay_content );
            holder.subtotalLlay = convertView.findViewById ( R.id.llay_subtotal );
            holder.payStatusTv = convertView.findViewById ( R.id.tv_pay_status );
            holder.orderAmountTv = convertView.findViewById ( R.id.tv_order_amount );
            holder.platformAmountTv = convertView.findViewById ( R.id.tv_platform_amount );
            holder.amountTv = convertView.findViewById ( R.id.tv_amount );
            holder.operationTv = convertView.findViewById ( R.id.tv_operation );
            holder.seeCloseLlay = convertView.findViewById ( R.id.llay_see_close );
            holder.contentView = convertView.findViewById ( R.id.view_shop_content );
            holder.subtotalView = convertView.findViewById ( R.id.view_subtotal );
            holder.orderStatusTv = convertView.findViewById ( R.id.tv_order_status );
            holder.distributionImv = convertView.findViewById ( R.id.imv_contact_distribution );
            holder.distributionInformationTv = convertView.findViewById ( R.id.tv_distribution_information );
            holder.distributionLlay = convertView.findViewById ( R.id.llay_distribution_information );
            holder.distributionNameTv = convertView.findViewById ( R.id.tv_distribution_name );
            holder.distributionPhoneTv = convertView.findViewById ( R.id.tv_distribution_phone );
            holder.subtotalTv = convertView.findViewById ( R.id.tv_subtotal );
            holder.shopTopLlay = convertView.findViewById ( R.id.llay_shop_top );
            holder.distributionView = convertView.findViewById ( R.id.view_distribution );
            holder.tv_ziqu_start = convertView.findViewById ( R.id.tv_ziqu_start );
            holder.tv_ziqu_end = convertView.findViewById ( R.id.tv_ziqu_end );
            convertView.setTag ( holder );
        } else {
            holder = (ViewHolder) convertView.getTag ();
        }
        // Most views below are reset on every call, because a recycled row still shows the
        // previous order's values.
        final OrderFragmentBean.MsgBean msgBean = list.get ( position );
        // An empty courier name hides the courier block. The name must not be null, since equals
        // is called on it.
        if (msgBean.getPsyname ().equals ( "" )) {
            holder.distributionLlay.setVisibility ( View.GONE );
            holder.distributionView.setVisibility ( View.GONE );
        } else {
            holder.distributionLlay.setVisibility ( View.VISIBLE );
            holder.distributionView.setVisibility ( View.VISIBLE );
            holder.distributionNameTv.setText ( "配送员:" + msgBean.getPsyname () );
            holder.distributionPhoneTv.setText ( msgBean.getPsyphone () );
            holder.distributionInformationTv.setText ( msgBean.getPsystatus () );
        }
        holder.identityTv.setText ( "#" + msgBean.getDaycode () );
        holder.nameTv.setText ( msgBean.getBuyername () );
        holder.phoneTv.setText ( msgBean.getBuyerphone () );
        holder.addressTv.setText ( msgBean.getBuyeraddress () );
        holder.driveTimeTv.setText ( msgBean.getPosttime () );
        // Only these two pay states change the color; any other value keeps the color the recycled
        // row already had.
        if (msgBean.getPaystatustype ().equals ( "已支付" )) {
            holder.payStatusTv.setTextColor ( ContextCompat.getColor ( context, R.color.select ) );
        } else if (msgBean.getPaystatustype ().equals ( "货到支付" )) {
            holder.payStatusTv.setTextColor ( ContextCompat.getColor ( context, R.color.pay_not ) );
        }
        holder.payStatusTv.setText ( "(" + msgBean.getPaystatustype () + ")" );
        // Expected income goes straight through df. servicecost is a string parsed to double
        // first, so a non-numeric value throws NumberFormatException. Total and shop cost are
        // shown as received.
        holder.amountTv.setText ( IndexActivity.moneysign + df.format ( msgBean.getExpectincome () ) );
        holder.remarksTv.setText ( msgBean.getContent () );
        holder.platformAmountTv.setText ( IndexActivity.moneysign + df.format ( Double.parseDouble ( msgBean.getServicecost () ) ) );
        holder.orderAmountTv.setText ( IndexActivity.moneysign + msgBean.getAllcost () );
        holder.subtotalTv.setText ( IndexActivity.moneysign + msgBean.getShopcost () );
        // Order count from the bean: 1 shows #首次下单, and 3 would show #第3次下单.
        if (msgBean.getOrderNum () == 1) {
            holder.placeTv.setText ( "#首次下单" );
        } else {
            holder.placeTv.setText ( "#第" + msgBean.getOrderNum () + "次下单" );
        }

        /*是否为自取单*/
        if (msgBean.getIs_ziti ()) {
            holder.tv_ziqu_start.setVisibility ( View.VISIBLE );
            holder.tv_ziqu_end.setVisibility ( View.VISIBLE );

            holder.orderTypeTv.setText ( "自取" );
            holder.addressTv.setVisibility ( View.GONE );
            holder.orderTypeTv.setVisibility ( View.VISIBLE );
            holder.tv_ziqu_end.setText ( "到店" );

        } else {
            holder.driveTimeTv.setText ( msgBean.getPosttime () );
            if ("0".equals ( msgBean.getIs_hand () )) {
                holder.orderTypeTv.setText ( "预订单" );
                holder.orderTypeTv.setVisibility ( View.VISIBLE );
                holder.tv_ziqu_end.setVisibility ( View.VISIBLE );
            } else {
                holder.orderTypeTv.setVisibility ( View.GONE );
                holder.tv_ziqu_end.setVisibility ( View.GONE );
            }
            holder.addressTv.setVisibility ( View.VISIBLE );
            holder.tv_ziqu_start.setVisibility ( View.GONE );
            holder.tv_ziqu_end.setText ( "送达" );
        }

        holder.orderStatusTv.setText ( msgBean.getOrderstatus () );        //接单配送状态
        // The operation button appears only when pstype is "1". Pickup orders offer 确定完成 at status
        // 1 or 2. Delivery orders offer 确认发货 at status 1 and 确定完成 at status 2, and status 3 hides
        // the button.
        if (msgBean.getPstype ().equals ( "1" )) {
            if (msgBean.getIs_ziti ()) {
                //自取单的情况
                if (msgBean.getStatus ().equals ( "1" ) || msgBean.getStatus ().equals ( "2" )) {
                    holder.operationTv.setText ( "确定完成" );
                    holder.operationTv.setVisibility ( View.VISIBLE );
                } else {
                    holder.operationTv.setVisibility ( View.GONE );
                }
            } else {
                //送餐单情况
                if (msgBean.getStatus ().equals ( "1" )) {
                    holder.operationTv.setText ( "确认发货" );
                    holder.operationTv.setVisibility ( View.VISIBLE );
                } else if (msgBean.getStatus ().equals ( "2" )) {
                    holder.operationTv.setText ( "确定完成" );
                    holder.operationTv.setVisibility ( View.VISIBLE );
                } else if (msgBean.getStatus ().equals ( "3" )) {
                    holder.operationTv.setVisibility ( View.GONE );
                }
            }
        } else {
            holder.operationTv.setVisibility ( View.GONE );
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // Old goods views are removed before one NewOrderContentView per detail item is added;
        // otherwise a recycled row would keep the previous order's goods.
        holder.contentLlay.removeAllViews ();
        for (int j = 0; j < msgBean.getDet ().size (); j++) { //遍历商品列表
            NewOrderContentView newOrderContentView = new NewOrderContentView ( context );
            newOrderContentView.setOrderBean ( msgBean.getDet ().get ( j ), IndexActivity.moneysign );
            holder.contentLlay.addView ( newOrderContentView, params );
        }
        // The position is stored on the toggle so the click handler knows which row to mark as
        // expanded.
        holder.seeCloseLlay.setTag ( position );
        // The expanded layout shows remarks only when content is non-empty, and shows the goods
        // header and list only when there is at least one item.
        if (current == position) {
            holder.seeCloseTv.setText ( "收起" );
            holder.seeCloseImv.setImageResource ( R.drawable.pack_up );
            if (msgBean.getContent () == null || msgBean.getContent ().equals ( "" )) {
                holder.remarksLlay.setVisibility ( View.GONE );
            } else {
                holder.remarksLlay.setVisibility ( View.VISIBLE );
            }
            if (msgBean.getDet ().size () != 0) {
                holder.shopTopLlay.setVisibility ( View.VISIBLE );
                holder.contentLlay.setVisibility ( View.VISIBLE );
            } else {
                holder.shopTopLlay.setVisibility ( View.GONE );
                holder.contentLlay.setVisibility ( View.GONE );
            }
            holder.subtotalLlay.setVisibility ( View.VISIBLE );
            holder.contentView.setVisibility ( View.VISIBLE );
            holder.subtotalView.setVisibility ( View.VISIBLE );
        } else {
            holder.seeCloseTv.setText ( "查看" );
            holder.seeCloseImv.setImageResource ( R.drawable.pack_down );
            holder.remarksLlay.setVisibility ( View.GONE );
            holder.contentLlay.setVisibility ( View.GONE );
            holder.subtotalLlay.setVisibility ( View.GONE );
            holder.contentView.setVisibility ( View.GONE );
            holder.subtotalView.setVisibility ( View.GONE );
            holder.shopTopLlay.setVisibility ( View.GONE );
        }
        final ViewHolder finalHolder = holder;
        holder.seeCloseLlay.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The label text decides the direction: 查看 expands this row and records it in
                // current, while 收起 collapses it and clears current.
                int i = (int) v.getTag ();
                if (finalHolder.seeCloseTv.getText ().toString ().equals ( "查看" )) {
                    current = i;
                    finalHolder.seeCloseTv.setText ( "收起" );
                    finalHolder.seeCloseImv.setImageResource ( R.drawable.pack_up );
                    if (msgBean.getContent () == null || msgBean.getContent ().equals ( "" )) {
                        finalHolder.remarksLlay.setVisibility ( View.GONE );
                    } else {
                        finalHolder.remarksLlay.setVisibility ( View.VISIBLE );
                    }
                    if (msgBean.getDet ().size () != 0) {
                        finalHolder.shopTopLlay.setVisibility ( View.VISIBLE );
                        finalHolder.contentLlay.setVisibility ( View.VISIBLE );
                    } else {
                        finalHolder.shopTopLlay.setVisibility ( View.GONE );
                        finalHolder.contentLlay.setVisibility ( View.GONE );
                    }
                    finalHolder.subtotalLlay.setVisibility ( View.VISIBLE );
                    finalHolder.contentView.setVisibility ( View.VISIBLE );
                    finalHolder.subtotalView.setVisibility ( View.VISIBLE );
                } else {
                    current = -1;
                    finalHolder.seeCloseTv.setText ( "查看" );
                    finalHolder.seeCloseImv.setImageResource ( R.drawable.pack_down );
                    finalHolder.remarksLlay.setVisibility ( View.GONE );
                    finalHolder.contentLlay.setVisibility ( View.GONE );
                    finalHolder.subtotalLlay.setVisibility ( View.GONE );
                    finalHolder.contentView.setVisibility ( View.GONE );
                    finalHolder.subtotalView.setVisibility ( View.GONE );
                    finalHolder.shopTopLlay.setVisibility ( View.GONE );
                }
                // Rebinding every row lets a previously expanded row fall back to the collapsed
                // layout, since current holds only one position.
                notifyDataSetChanged ();
            }
        } );
        holder.callImv.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // The number is read from the bean at click time, so it follows the order bound
                // when this listener was set.
                number = msgBean.getBuyerphone ();
                callPhone ( number );
            }
        } );
        holder.distributionImv.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                number = msgBean.getPsyphone ();
                callPhone ( number );
            }
        } );
        holder.operationTv.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Picks the dialog texts and action word by the same status rules as the button
                // label; for delivery orders, any status other than 1 sends over.
                if (msgBean.getIs_ziti ()) {
                    //自取单的情况
                    if (msgBean.getStatus ().equals ( "1" ) || msgBean.getStatus ().equals ( "2" )) {
                        orderTitle = "是否确认?";
                        orderOperation = "确认";
                        doString = "over";
                        orderSure = "确认完成";
                    }
                } else {
                    //送餐单情况
                    if (msgBean.getStatus ().equals ( "1" )) {
                        orderTitle = "是否发货?";
                        orderOperation = "发货";
                        doString = "send";
                        orderSure = "确定发货";
                    } else {
                        orderTitle = "是否确认?";
                        orderOperation = "确认";
                        doString = "over";
                        orderSure = "确认完成";
                    }
                }
                // The order id is read by position from the current list at click time.
                orderId = list.get ( position ).getId ();
                // The fields set above are read by the dialog and later by orderOperation, so they
                // must be set before getPopwindow runs.
                getPopwindow ();
            }
        } );

        return convertView;
    }

    /**
     * 拨打电话（跳转拨号界面）
     *
     * @param phoneNum 电话号码
     */
    private void callPhone(String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity.
        Intent intent = new Intent ( Intent.ACTION_DIAL, Uri.parse ( "tel:" + phoneNum ) );
        intent.setFlags ( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity ( intent );
    }

    /**
     * Replaces the list reference and redraws. current is not reset, so an expanded index now
     * applies to whatever order sits at that position.
     */
    public void setData(List<OrderFragmentBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged ();
    }

    /**
     * 提交订单操作
     */
    private void orderOperation() {
        // The query carries the stored account, the encoded password, the action word and the
        // order id. The params map stays empty, so everything travels in the URL.
        String httpUrl = myApp.getWebConfig () + "/index.php?ctrl=app&action=ordercontrol&uid=" + account + "&pwd=" + Uri.encode(password)
                + "&datatype=json&dostring=" + doString + "&orderid=" + orderId;
        HashMap<String, String> params = new HashMap<> ();
        RequestManager.getInstance ( context ).requestAsyn ( httpUrl, 0, params,
                new RequestManager.ReqCallBack () {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e ( "add--result", result.toString () );
                        // Each reply gets a new Message, which carries the server text to handler
                        // as obj.
                        Message msg = new Message ();
                        try {
                            JSONObject jsonObject = new JSONObject ( result.toString () );
                            // A reply whose error field reads false counts as success; otherwise
                            // its msg is shown. A missing error or msg key throws JSONException,
                            // which is reported as a network error.
                            if (jsonObject.getString ( "error" ).equals ( "false" )) {
                                handler.sendEmptyMessage ( SUCCESS );
                            } else {
                                msg.what = ERROR;
                                msg.obj = jsonObject.get ( "msg" );
                                handler.sendMessage ( msg );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace ();
                            handler.sendEmptyMessage ( NETWORK_ERROR );
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e ( "result", errorMsg );
                        // Transport failures use the same toast as unparsable replies.
                        handler.sendEmptyMessage ( NETWORK_ERROR );
                    }
                } );
    }

    /**
     * 操作框
     */
    private void getPopwindow() {
        // Dims the activity to 70% opacity while the dialog is open; each close path sets alpha
        // back to 1.
        WindowManager.LayoutParams lp = activity.getWindow ().getAttributes ();
        lp.alpha = 0.7f;
        activity.getWindow ().setAttributes ( lp );
        // The view and popup are built fresh on each call and kept in fields, so the click and
        // dismiss listeners can close them.
        popView = LayoutInflater.from ( context ).inflate ( R.layout.ali_orderitem1, null );
        popView.setBackgroundColor ( Color.WHITE );
        // The true argument makes the popup focusable, so it takes key and touch input ahead of
        // the window behind it.
        popWin = new PopupWindow ( popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true );
        popWin.setFocusable ( true );
        TextView tv_title = popView.findViewById ( R.id.title );
        TextView tv_sure = popView.findViewById ( R.id.sure );
        tv_title.setText ( orderTitle );
        tv_sure.setText ( orderSure );
        //生成并显示界面
        popWin.showAtLocation ( popView, Gravity.CENTER, 0, 0 );
        if (flag == 1) {
            tv_sure.setBackgroundResource ( R.drawable.orashape );
        } else {
            tv_sure.setBackgroundResource ( R.drawable.pinkshape );
        }
        tv_sure.setOnClickListener ( new View.OnClickListener () {  //点击确定
            @Override
            public void onClick(View v) {
                // The request runs asynchronously, so the dialog closes at once and the outcome
                // arrives later through handler.
                orderOperation ();
                popWin.dismiss ();
                WindowManager.LayoutParams lp = activity.getWindow ().getAttributes ();
                lp.alpha = 1f;
                activity.getWindow ().setAttributes ( lp );
            }
        } );
        TextView tv_no = popView.findViewById ( R.id.no );
        tv_no.setOnClickListener ( new View.OnClickListener () {  //点击取消
            @Override
            public void onClick(View v) {
                popWin.dismiss ();
                WindowManager.LayoutParams lp = activity.getWindow ().getAttributes ();
                lp.alpha = 1f;
                activity.getWindow ().setAttributes ( lp );
            }
        } );
        // Restores full opacity whenever the popup closes, including closes not made by the two
        // buttons.
        popWin.setOnDismissListener ( new PopupWindow.OnDismissListener () {
            @Override
            public void onDismiss() {  //弹窗关闭时恢复背景透明度
                popWin.dismiss ();
                WindowManager.LayoutParams lp = activity.getWindow ().getAttributes ();
                lp.alpha = 1f;
                activity.getWindow ().setAttributes ( lp );
            }
        } );
    }

    /*回到主线程处理请求结果*/
    Handler handler = new Handler ( new Handler.Callback () {
        // The Handler is built without a Looper argument, so it uses the Looper of the thread that
        // creates the adapter; request callbacks from any thread are handled there.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Success resets the fragment to page 1 and today's date, as yyyy-MM-dd for
                    // the query and MM-dd for the label, then reloads so the changed order shows
                    // its new status.
                    fragment.page = 1;
                    SimpleDateFormat sdf = new SimpleDateFormat ( "yyyy-MM-dd" );
                    fragment.checkTime = sdf.format ( new Date () );
                    SimpleDateFormat sdf1 = new SimpleDateFormat ( "MM-dd" );
                    fragment.orderDateTv.setText ( sdf1.format ( new Date () ) );
                    Toast.makeText ( context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT ).show ();
                    fragment.getHttpData ();
                    break;
                case ERROR:
                    // msg.obj holds the server's msg value set in orderOperation.
                    Toast.makeText ( context, msg.obj.toString (), Toast.LENGTH_SHORT ).show ();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText ( context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT ).show ();
                    break;
                default:
                    break;
            }

            // Returning false lets Handler also run its own handleMessage, which does nothing
            // here.
            return false;
        }
    } );
}
