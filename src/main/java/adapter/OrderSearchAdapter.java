/*
 * Binds a list of order beans into expandable list rows for the order search screen, and lets each
 * row call the buyer or the courier or confirm a ship or complete action on the order. getView
 * fills a recycled ViewHolder, resets the row to its collapsed state and wires the click
 * listeners. The action click stores a title, an action keyword and the order id in instance
 * fields, then getPopwindow shows a confirm popup whose confirm button calls orderOperation.
 * orderOperation sends the request through RequestManager and posts a result code to handler,
 * which shows a toast and, on success, asks the activity to reload. The phone number and the
 * pending action fields are one shared copy for all rows, so the most recent click decides what is
 * dialed or sent.
 */
package adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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

import com.talvono.sj.OrderSearchActivity;
import com.talvono.sj.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.NewOrderContentView;

public class OrderSearchAdapter extends BaseAdapter {

    /**
     * Replaced by the constructor and setData; getCount treats null as an empty list, while
     * getItem and getView index into it directly.
     */
    private List<OrderFragmentBean.MsgBean> list = new ArrayList<>();
    private Context context;
    private MyApp myApp;
    private OrderSearchActivity activity;
    /**
     * Read once from the "userInfo" preferences in the constructor and reused for every request
     * this adapter sends.
     */
    private String account = "", password = "";
    /**
     * Sent as the dostring parameter; the action click sets "over" for self-pickup orders and
     * "send" for delivery orders.
     */
    private String doString = "";
    /**
     * Only read in getPopwindow, where 1 picks the orashape background for the confirm button and
     * any other value picks pinkshape.
     */
    private int flag = 0;
    private View popView;
    private PopupWindow popWin;
    /**
     * These four fields hold the pending action between the action click and the confirm button;
     * the success toast also reads orderOperation, so a shipped order shows "订单发货成功".
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    private String orderId = "";
    /**
     * Values of Message.what passed from the request callback to handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;
    /**
     * Request code for the CALL_PHONE prompt; the grant result is delivered to the activity's
     * onRequestPermissionsResult, not to this adapter.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * Written by whichever call icon was tapped last, before the permission check, and read by
     * CallPhone.
     */
    private String number;
    /**
     * For example 1234.5 becomes "1234.50" and 0 becomes "0.00"; the pattern has no grouping
     * separators, so thousands are not split.
     */
    private DecimalFormat df = new DecimalFormat("######0.00");//用于保留两位小数，不足两位补全0


    /**
     * The activity is kept separately from context because the permission calls and the window
     * dimming need an Activity.
     */
    public OrderSearchAdapter(Context context, List<OrderFragmentBean.MsgBean> list, OrderSearchActivity activity) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
    }

    @Override
    public int getCount() {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; the order's own id is read from the bean when an
        // action is confirmed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row's root layout parameters come from the
            // ListView rather than the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_order_fragment, null);
            viewHolder = new ViewHolder();
            viewHolder. identityTv = convertView.findViewById(R.id.tv_identity);
            viewHolder.orderTypeTv = convertView.findViewById(R.id.tv_order_type);
            viewHolder.driveTimeTv = convertView.findViewById(R.id.tv_drive_time);
            viewHolder.nameTv = convertView.findViewById(R.id.tv_name);
            viewHolder.placeTv = convertView.findViewById(R.id.tv_place);
            viewHolder.phoneTv = convertView.findViewById(R.id.tv_phone);
            viewHolder.addressTv = convertView.findViewById(R.id.tv_address);
            viewHolder.callImv = convertView.findViewById(R.id.imv_call);
            viewHolder.seeCloseTv = convertView.findViewById(R.id.tv_see_close);
            viewHolder.seeCloseImv = convertView.findViewById(R.id.imv_see_close);
            viewHolder.remarksLlay = convertView.findViewById(R.id.llay_remarks);
            viewHolder.remarksTv = convertView.findViewById(R.id.tv_remarks);
            viewHolder.contentLlay = convertView.findViewById(R.id.llay_content);
            viewHolder.subtotalLlay = convertView.findViewById(R.id.llay_subtotal);
            viewHolder.payStatusTv = convertView.findViewById(R.id.tv_pay_status);
            viewHolder.orderAmountTv = convertView.findViewById(R.id.tv_order_amount);
            viewHolder.platformAmountTv = convertView.findViewById(R.id.tv_platform_amount);
            viewHolder.amountTv = convertView.findViewById(R.id.tv_amount);
            viewHolder.operationTv = convertView.findViewById(R.id.tv_operation);
            viewHolder.seeCloseLlay = convertView.findViewById(R.id.llay_see_close);
            viewHolder.contentView = convertView.findViewById(R.id.view_shop_content);
            viewHolder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            viewHolder.subtotalTv = convertView.findViewById(R.id.tv_subtotal);
            viewHolder.orderStatusTv = convertView.findViewById(R.id.tv_order_status);
            viewHolder.distributionImv = convertView.findViewById(R.id.imv_contact_distribution);
            viewHolder.distributionInformationTv = convertView.findViewById(R.id.tv_distribution_information);
            viewHolder.distributionLlay = convertView.findViewById(R.id.llay_distribution_information);
            viewHolder.distributionNameTv = convertView.findViewById(R.id.tv_distribution_name);
            viewHolder.distributionPhoneTv = convertView.findViewById(R.id.tv_distribution_phone);
            viewHolder.tv_order_type = convertView.findViewById(R.id.tv_order_type);
            viewHolder.tv_ziqu_start = convertView.findViewById(R.id.tv_ziqu_start);
            viewHolder.tv_ziqu_end = convertView.findViewById(R.id.tv_ziqu_end);
            // The holder is stored on the row so recycled rows skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderFragmentBean.MsgBean msgBean = list.get(position);
        // A final copy is needed because the anonymous listeners below capture it; each listener
        // set on a recycled row replaces the one from its previous binding.
        final ViewHolder finalHolder = viewHolder;
        // The courier block is hidden when no courier name has been assigned.
        if (msgBean.getPsyname().equals("")) {
            viewHolder.distributionLlay.setVisibility(View.GONE);
        } else {
            viewHolder.distributionLlay.setVisibility(View.VISIBLE);
        }
        viewHolder. identityTv.setText("#" + msgBean.getDaycode());
        viewHolder.nameTv.setText(msgBean.getBuyername());
        viewHolder.phoneTv.setText(msgBean.getBuyerphone());
        viewHolder.addressTv.setText(msgBean.getBuyeraddress());
        viewHolder.driveTimeTv.setText(msgBean.getPosttime());
        // Only these two payment statuses change the text color; any other status leaves whatever
        // color the TextView already had.
        if (msgBean.getPaystatustype().equals("已支付"))
            viewHolder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        else if (msgBean.getPaystatustype().equals("货到支付"))
            viewHolder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        viewHolder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        // The expected income is formatted as a number, while the service cost arrives as a string
        // and is parsed first, so a non-numeric service cost throws NumberFormatException here;
        // total and shop cost are shown exactly as received.
        viewHolder.amountTv.setText(OrderSearchActivity.moneysign + df.format(msgBean.getExpectincome()));
        viewHolder.remarksTv.setText(msgBean.getContent());
        viewHolder.platformAmountTv.setText(OrderSearchActivity.moneysign + df.format(Double.parseDouble(msgBean.getServicecost())));
        viewHolder.orderAmountTv.setText(OrderSearchActivity.moneysign + msgBean.getAllcost());
        viewHolder.subtotalTv.setText(OrderSearchActivity.moneysign + msgBean.getShopcost());
        viewHolder.orderStatusTv.setText(msgBean.getOrderstatus());
        viewHolder.distributionNameTv.setText(msgBean.getPsyname());
        viewHolder.distributionPhoneTv.setText(msgBean.getPsyphone());
        viewHolder.distributionInformationTv.setText(msgBean.getPsystatus());
        // A count of 1 shows the first-order label; any other count is inserted into the text, so
        // 3 gives "#第3次下单".
        if (msgBean.getOrderNum() == 1)
            viewHolder.placeTv.setText("#首次下单");
        else
            viewHolder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        // The server's showsend flag decides whether the action button appears at all.
        if (msgBean.getShowsend() == 0)
            viewHolder.operationTv.setVisibility(View.GONE);
        else
            viewHolder.operationTv.setVisibility(View.VISIBLE);
        // Self-pickup orders relabel the action button as complete, show the pickup tag and hide
        // the address; delivery orders show the address and label the button as ship, and the
        // later action click follows the same branch.
        if (msgBean.getIs_ziti()) {
            viewHolder.orderTypeTv.setText("自取");
            viewHolder.orderTypeTv.setVisibility(View.VISIBLE);
            viewHolder.operationTv.setText("确定完成");
            viewHolder.tv_ziqu_start.setVisibility(View.VISIBLE);
            viewHolder.tv_ziqu_end.setVisibility(View.VISIBLE);
            viewHolder.addressTv.setVisibility(View.GONE);
            viewHolder.tv_ziqu_end.setText("到店");
        } else {
            viewHolder.addressTv.setVisibility(View.VISIBLE);
            viewHolder.orderTypeTv.setVisibility(View.GONE);
            viewHolder.tv_ziqu_start.setVisibility(View.GONE);
            viewHolder.tv_ziqu_end.setVisibility(View.VISIBLE);
            viewHolder.operationTv.setText("立即发货");
            viewHolder.tv_ziqu_end.setText("送达");
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Clearing first is required because a recycled row still holds the item views of the
        // order it showed before; without it the lines would pile up.
        viewHolder.contentLlay.removeAllViews();
        // One content view per order line, each given the currency sign so prices match the rest
        // of the row.
        for (int i = 0; i < msgBean.getDet().size(); i++) {
            NewOrderContentView orderContentView = new NewOrderContentView(context);
            orderContentView.setOrderBean(msgBean.getDet().get(i),OrderSearchActivity.moneysign);
            viewHolder.contentLlay.addView(orderContentView, params);
        }
        //复用的条目先恢复为收起状态
        viewHolder.seeCloseTv.setText("查看");
        viewHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
        viewHolder.remarksLlay.setVisibility(View.GONE);
        viewHolder.contentLlay.setVisibility(View.GONE);
        viewHolder.subtotalLlay.setVisibility(View.GONE);
        viewHolder.contentView.setVisibility(View.GONE);
        viewHolder.subtotalView.setVisibility(View.GONE);


        // The expanded state lives only in the label text, not in the bean, so a row scrolled off
        // and rebound comes back collapsed by the reset above.
        viewHolder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder.seeCloseTv.getText().toString().equals("查看")) {
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    //判断备注是否空，控制备注布局是否显示
                    if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    } else {
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    }
                    // The item list only opens when the order has lines; the subtotal and divider
                    // views open either way.
                    if (msgBean.getDet().size() != 0) {
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    }
                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    finalHolder.seeCloseTv.setText("查看");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    finalHolder.remarksLlay.setVisibility(View.GONE);
                    finalHolder.contentLlay.setVisibility(View.GONE);
                    finalHolder.subtotalLlay.setVisibility(View.GONE);
                    finalHolder.contentView.setVisibility(View.GONE);
                    finalHolder.subtotalView.setVisibility(View.GONE);
                }
            }
        });
        // Dials the buyer when CALL_PHONE is already granted; otherwise it either opens this app's
        // system settings page (when a rationale should be shown) or asks for the permission.
        viewHolder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = msgBean.getBuyerphone();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } else {
                        // The request returns at once and this click does not dial; the user must
                        // tap again after granting, unless the activity acts on the result.
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }

                } else {
                    CallPhone();
                }
            }
        });
        // Same permission flow as the buyer icon, but with the courier's phone number.
        viewHolder.distributionImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                number = msgBean.getPsyphone();
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                        Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    } else {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                    }

                } else {
                    CallPhone();
                }
            }
        });
        // Both branches fill the same four pending fields and open the confirm popup; the id is
        // looked up by position when clicked, so it comes from whatever list the adapter holds at
        // that moment.
        viewHolder.operationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgBean.getIs_ziti()) { //是否为自取订单
                    orderTitle = "是否完成?";
                    orderOperation = "完成";
                    doString="over";
                    orderSure = "确定完成";
                    orderId = list.get(position).getId();
                    getPopwindow();
                } else {
                    orderTitle = "是否发货?";
                    orderOperation = "发货";
                    doString="send";
                    orderSure = "确定发货";
                    orderId = list.get(position).getId();
                    getPopwindow();
                }
            }
        });
        return convertView;
    }

    /**
     * ACTION_CALL places the call directly without a dialer step, which is why the CALL_PHONE
     * check above must pass first; an empty or null number only shows a toast.
     */
    private void CallPhone() {
        if (TextUtils.isEmpty(number)) {//TextUtils.isEmpty()方法帮我们判断字符串中是否为有效值，实际上是用来检测 String是否为null或是空字符串
            Toast.makeText(context, "号码不能为空！", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent1 = new Intent();
            intent1.setAction(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + number);
            intent1.setData(data);
            context.startActivity(intent1);
        }
    }

    /**
     * The list reference itself is replaced, not copied, and the view is told to rebind every row.
     */
    public void setData(List<OrderFragmentBean.MsgBean> list) {
        this.list = list;

        this.notifyDataSetChanged();
    }

    /**
     * Static so it holds no reference to the adapter; one instance is kept in each row's tag.
     */
    static class ViewHolder {
        //在ViewHolder中定义变量,具体内容在/res/layout/item_order_fragment.xml中设置
        private TextView identityTv, orderTypeTv, driveTimeTv, nameTv, placeTv, phoneTv, addressTv,
                remarksTv, payStatusTv, orderAmountTv, platformAmountTv, amountTv, operationTv,
                subtotalTv, seeCloseTv, orderStatusTv, distributionInformationTv, distributionNameTv, distributionPhoneTv;
        private ImageView callImv, seeCloseImv, distributionImv;
        private LinearLayout seeCloseLlay, remarksLlay, contentLlay, subtotalLlay, distributionLlay;
        private View contentView, subtotalView;
        private TextView tv_order_type;
        private TextView tv_ziqu_start;
        private TextView tv_ziqu_end;

    }

    /**
     * Every parameter goes in the query string and the map passed along is empty; the values are
     * read at call time, so they reflect the most recent action click.
     */
    private void orderOperation() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app" +
                "&action=ordercontrol" +
                "&uid=" + account +
                "&pwd=" + Uri.encode(password) +
                "&datatype=json" +
                "&dostring=" + doString +
                "&orderid=" + orderId;

        HashMap<String, String> paramsMap1 = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0,
                paramsMap1, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // The error field is compared as text, so a JSON false or "false" both
                            // mean success; a missing error key throws and is reported as a
                            // network error.
                            if (jsonObject.getString("error").equals("false")) {
                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                msg.what = ERROR;
                                // The server's msg value becomes the toast text in handler.
                                msg.obj = jsonObject.get("msg");
                                handler.sendMessage(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Transport failures and unparseable replies both end in the same
                        // NETWORK_ERROR toast.
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });


    }

    /**
     * Created when the adapter is built, so it runs on that thread's looper and the toasts and
     * reload happen there rather than on the request callback's thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    Toast.makeText(context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT).show();
                    // The activity reloads its data, which is expected to return a fresh list
                    // through setData.
                    activity.getHttpData();
                    break;
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler's own handleMessage run too, which does nothing here.
            return false;
        }
    });

    /**
     * Dims the activity window to 70% alpha behind a centered, focusable popup and wires its
     * confirm and cancel buttons; every way of closing it puts the alpha back to 1.
     */
    private void getPopwindow() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().setAttributes(lp);
        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);


        popView.setBackgroundColor(Color.WHITE);//设置弹出内容的背景颜色。
        // The focusable flag lets the back key and outside touches dismiss the popup.
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        TextView title = popView.findViewById(R.id.title);
        TextView sure = popView.findViewById(R.id.sure);
        title.setText(orderTitle);
        sure.setText(orderSure);
        // The popup is shown before the button background is picked and the listeners are set; it
        // is all done in the same call, before the user can tap.
        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        if (flag == 1)
            sure.setBackgroundResource(R.drawable.orashape);
        else//这里可设置样式
            sure.setBackgroundResource(R.drawable.pinkshape);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only started here; the popup closes at once, and the result
                // arrives later through handler.
                orderOperation();
                popWin.dismiss();
                // dismiss also fires the dismiss listener below, which sets the same alpha again.
                WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
                lp1.alpha = 1f;
                activity.getWindow().setAttributes(lp1);
            }
        });
        ((TextView) popView.findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends nothing; the pending fields stay set until the next action click
                // overwrites them.
                popWin.dismiss();
                WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
                lp1.alpha = 1f;
                activity.getWindow().setAttributes(lp1);
            }
        });
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {//返回键或点击外部关闭时也恢复背景透明度
                WindowManager.LayoutParams lp1 = activity.getWindow().getAttributes();
                lp1.alpha = 1f;
                activity.getWindow().setAttributes(lp1);
            }
        });
    }

}
