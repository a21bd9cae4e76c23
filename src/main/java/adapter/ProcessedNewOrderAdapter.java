/*
 * Shows newly placed orders as list rows with buyer details, payment status, expected income, fees
 * and an expandable item list, and lets the merchant call the buyer, accept the order or reject
 * it. Only one row is open at a time: the toggle stores its index in current, and getView reads it
 * back so recycled rows redraw in the right state. Accept and reject clicks store the action, its
 * labels and the order id in shared fields and then open a confirmation popup. Confirming sends a
 * request with the saved account credentials, and the result comes back through a Handler that
 * shows a toast and, on success or refund, reloads the fragment from page 1.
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

import bean.ProcessedNewOrderBean;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;

import fragment.ProcessedNewOrderFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.NewOrderContentView;

public class ProcessedNewOrderAdapter extends BaseAdapter {
    /**
     * Message codes passed from the request callback to the handler; they only serve as switch
     * keys.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int NETWORK_ERROR = 2;
    /**
     * The constructor keeps the caller's list reference, and setData replaces it outright.
     */
    private List<ProcessedNewOrderBean.MsgBean> list = new ArrayList<ProcessedNewOrderBean.MsgBean>();
    private Context context;
    /**
     * Phone number of the row whose call icon was tapped last, set just before callPhone.
     */
    private String number;
    //本地账号
    private String account = "";
    /**
     * Like account, read once in the constructor from the "userInfo" preferences (keys uid and
     * pass), defaulting to empty; both go into the operation URL.
     */
    private String password = "";
    //要做的事情（接单，拒单等）
    private String doString = "";
    /**
     * Popup title, confirm-button text and the action word reused in the success toast; the accept
     * and reject listeners set these together with orderId before calling getPopwindow, so a later
     * click overwrites the pending action.
     */
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    private String orderId = "";
    private MyApp myApp;
    /**
     * At least one integer digit and exactly two decimals, e.g. 3.456 gives "3.46" and 0.5 gives
     * "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");
    private ProcessedNewOrderFragment fragment;
    /**
     * Position of the single expanded row, or -1 when all rows are collapsed.
     */
    private int current = -1;
    /**
     * Holds the popup views; getPopwindow builds new ones each time it is called.
     */
    private View popView;
    private PopupWindow popWin;
    private Activity activity;

    public ProcessedNewOrderAdapter(Context context, List<ProcessedNewOrderBean.MsgBean> list, ProcessedNewOrderFragment fragment, Activity activity) {
        this.context = context;
        this.list = list;
        this.fragment = fragment;
        this.activity = activity;
        // The cast requires the application object to be a MyApp, otherwise it throws
        // ClassCastException.
        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = sp.getString("uid", "");
        password = sp.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list yields zero rows; getItem and getView still call list.get directly.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order, not the order itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse them, so each view changed below is set on both branches of every condition to
            // clear the previous order's state.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_processed_new_order, null);
            holder = new ViewHolder();
            holder.identityTv = convertView.findViewById(R.id.tv_identity);
            holder.orderTypeTv = convertView.findViewById(R.id.tv_order_type);
            holder.driveTimeTv = convertView.findViewById(R.id.tv_drive_time);
            holder.nameTv = convertView.findViewById(R.id.tv_name);
            holder.placeTv = convertView.findViewById(R.id.tv_place);
            holder.phoneTv = convertView.findViewById(R.id.tv_phone);
            holder.addressTv = convertView.findViewById(R.id.tv_address);
            holder.callImv = convertView.findViewById(R.id.imv_call);
            holder.seeCloseTv = convertView.findViewById(R.id.tv_see_close);
            holder.seeCloseImv = convertView.findViewById(R.id.imv_see_close);
            holder.remarksLlay = convertView.findViewById(R.id.llay_remarks);
            holder.remarksTv = convertView.findViewById(R.id.tv_remarks);
            holder.contentLlay = convertView.findViewById(R.id.llay_content);
            holder.subtotalLlay = convertView.findViewById(R.id.llay_subtotal);
            holder.subtotalTv = convertView.findViewById(R.id.tv_subtotal);
            holder.payStatusTv = convertView.findViewById(R.id.tv_pay_status);
            holder.orderAmountTv = convertView.findViewById(R.id.tv_order_amount);
            holder.platformAmountTv = convertView.findViewById(R.id.tv_platform_amount);
            holder.amountTv = convertView.findViewById(R.id.tv_amount);
            holder.singleTv = convertView.findViewById(R.id.tv_single);
            holder.takingTv = convertView.findViewById(R.id.tv_taking);
            holder.seeCloseLlay = convertView.findViewById(R.id.llay_see_close);
            holder.contentView = convertView.findViewById(R.id.view_shop_content);
            holder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            holder.shopTopLlay = convertView.findViewById(R.id.llay_shop_top);
            holder.tv_ziqu_start = convertView.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end = convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ProcessedNewOrderBean.MsgBean msgBean = list.get(position);
        holder.identityTv.setText("#" + msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        holder.driveTimeTv.setText(msgBean.getPosttime());
        //支付状态颜色
        if (msgBean.getPaystatustype().equals("已支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        } else if (msgBean.getPaystatustype().equals("货到支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        }
        holder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        //预期收入
        holder.amountTv.setText(IndexActivity.moneysign + df.format(msgBean.getExpectincome()));
        //备注
        holder.remarksTv.setText(msgBean.getContent());
        //平台费用
        holder.platformAmountTv.setText(IndexActivity.moneysign + df.format(Double.parseDouble(msgBean.getServicecost())));
        //商品费用
        holder.orderAmountTv.setText(IndexActivity.moneysign + msgBean.getAllcost());
        //小计
        holder.subtotalTv.setText(IndexActivity.moneysign + msgBean.getShopcost());
        //订单次数
        if (msgBean.getOrderNum() == 1) {
            holder.placeTv.setText("#首次下单");
        } else {
            holder.placeTv.setText("#" + "第" + msgBean.getOrderNum() + "次下单");
        }
        //预定和及时
        //自取和外送不同的时间显示
        if (msgBean.getIs_ziti()) {
            //自取
            //自取标识显示
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            //送达地址隐藏
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        } else {
            holder.driveTimeTv.setText(msgBean.getPosttime());
            // Only the string "0" marks a scheduled order; any other value, null included, is
            // treated as immediate and hides the type label.
            if ("0".equals(msgBean.getIs_hand())) {
                //预约单
                holder.orderTypeTv.setText("预订单");
                holder.orderTypeTv.setVisibility(View.VISIBLE);
                holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            } else {
                //即时单
                holder.orderTypeTv.setVisibility(View.GONE);
                holder.tv_ziqu_end.setVisibility(View.GONE);
            }
            //送达地址
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("送达");
        }


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing first keeps a recycled row from piling up the previous order's items; one
        // NewOrderContentView is then added per detail entry.
        holder.contentLlay.removeAllViews();
        for (int i = 0; i < msgBean.getDet().size(); i++) {
            NewOrderContentView content = new NewOrderContentView(context);
            content.setBean(msgBean.getDet().get(i), IndexActivity.moneysign);
            holder.contentLlay.addView(content, params);
        }
        // Captured for the click listener, which needs the holder of this particular row.
        ViewHolder finalHolder = holder;
        //点击内容全部展开
        holder.seeCloseLlay.setTag(position);

        // The expanded or collapsed look is rebuilt from current on every bind, since the view may
        // have shown another order before.
        if (current == position) {
            holder.seeCloseTv.setText("收起");
            holder.seeCloseImv.setImageResource(R.drawable.pack_up);
            //备注
            if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                holder.remarksLlay.setVisibility(View.GONE);
            } else {
                holder.remarksLlay.setVisibility(View.VISIBLE);
            }
            //判断是否有商品
            if (msgBean.getDet().size() != 0) {
                holder.shopTopLlay.setVisibility(View.VISIBLE);
                holder.contentLlay.setVisibility(View.VISIBLE);
            } else {
                holder.shopTopLlay.setVisibility(View.GONE);
                holder.contentLlay.setVisibility(View.GONE);
            }
            //商品明细
            holder.subtotalLlay.setVisibility(View.VISIBLE);
            //两块分界块
            holder.contentView.setVisibility(View.VISIBLE);
            holder.subtotalView.setVisibility(View.VISIBLE);
        } else {
            holder.seeCloseTv.setText("查看");
            holder.seeCloseImv.setImageResource(R.drawable.pack_down);
            //备注
            holder.remarksLlay.setVisibility(View.GONE);
            //商品清单
            holder.contentLlay.setVisibility(View.GONE);
            //商品明细
            holder.subtotalLlay.setVisibility(View.GONE);
            //两块分界块
            holder.contentView.setVisibility(View.GONE);
            holder.subtotalView.setVisibility(View.GONE);
            holder.shopTopLlay.setVisibility(View.GONE);
        }
        // The toggle decides by the label text: opening stores this row in current and closing
        // resets it to -1. notifyDataSetChanged then rebinds every row, so a row opened earlier
        // collapses through the check on current above.
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (int) v.getTag();
                if (finalHolder.seeCloseTv.getText().toString().equals("查看")) {
                    current = pos;
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    //备注
                    if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    } else {
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    }
                    //判断是否有商品
                    if (msgBean.getDet().size() != 0) {
                        finalHolder.shopTopLlay.setVisibility(View.VISIBLE);
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.shopTopLlay.setVisibility(View.GONE);
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    }
                    //商品明细
                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    //两块分界快
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    current = -1;
                    finalHolder.seeCloseTv.setText("查看");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    //备注
                    finalHolder.remarksLlay.setVisibility(View.GONE);
                    //商品清单
                    finalHolder.contentLlay.setVisibility(View.GONE);
                    //商品明细
                    finalHolder.subtotalLlay.setVisibility(View.GONE);
                    //两块分界块
                    finalHolder.contentView.setVisibility(View.GONE);
                    finalHolder.subtotalView.setVisibility(View.GONE);
                    finalHolder.shopTopLlay.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }
        });
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the number of this row's order, captured when the row was bound.
                number = msgBean.getBuyerphone();
                callPhone(number);
            }
        });
        //拒单
        holder.singleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTitle = "是否拒单?";
                orderOperation = "拒单";
                doString = "unmake";
                orderSure = "确定拒单";
                orderId = list.get(position).getId();
                getPopwindow();
            }
        });
        //接单
        holder.takingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                orderTitle = "是否接单?";
                orderOperation = "接单";
                doString = "domake";
                orderSure = "确定接单";
                orderId = list.get(position).getId();
                getPopwindow();
            }
        });
        return convertView;
    }

    /**
     * Cache of one row's child views, stored as the row's tag.
     */
    class ViewHolder {
        private TextView identityTv, orderTypeTv, driveTimeTv, nameTv, placeTv, phoneTv, addressTv, seeCloseTv, remarksTv,
                subtotalTv, payStatusTv, orderAmountTv, platformAmountTv, amountTv, singleTv, takingTv;
        private TextView tv_ziqu_start, tv_ziqu_end;
        private ImageView callImv, seeCloseImv;
        private LinearLayout seeCloseLlay, remarksLlay, contentLlay, subtotalLlay;
        private View contentView, subtotalView;
        private LinearLayout shopTopLlay;
    }

    /**
     * 打开拨号器拨打电话
     *
     * @param phone 收货人电话
     */
    private void callPhone(String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and waits for the user, so no
        // call permission is needed. NEW_TASK is required because the context may not be an
        // Activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Replaces the list reference and redraws; current is not reset, so the same position stays
     * expanded.
     */
    public void setData(List<ProcessedNewOrderBean.MsgBean> datas) {
        this.list = datas;
        notifyDataSetChanged();
    }

    /**
     * 接单或拒单
     */
    private void orderOperation() {

        // The base address comes from MyApp; only the password is URL-encoded, while account,
        // action and order id are appended as they are. The parameter map stays empty because
        // everything travels in the query string.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol&" + "uid=" + account + "&" + "pwd=" + Uri.encode(password)
                + "&datatype=json&dostring=" + doString + "&orderid=" + orderId;
        Map<String, String> maps = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, maps, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                // The raw response is logged before parsing.
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // An "error" value of "false" means success; getString also turns a boolean
                    // false into that text. Any other value forwards "msg" as the error, and
                    // invalid JSON or a missing key ends in the catch block.
                    if (object.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is reported the same way as a failed request.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the adapter, normally the
     * main thread, where the toasts and fragment calls must run. Returning false lets the
     * Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    // Resets paging before the reload so the list restarts from the first page
                    // after the order leaves this state.
                    fragment.page = 1;
                    Toast.makeText(context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT).show();
                    fragment.getHttpData();
                    break;
                case ERROR:
                    // A server message containing "退款处理" is treated as a refunded order: a fixed
                    // toast is shown and the list reloads, as on success.
                    if (msg.obj.toString().contains("退款处理")) {
                        fragment.page = 1;
                        Toast.makeText(context, "用户已退款", Toast.LENGTH_SHORT).show();
                        fragment.getHttpData();
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case NETWORK_ERROR:
                    // Used both for failed requests and for replies that cannot be parsed.
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Dims the activity window to alpha 0.7 while the confirmation popup is shown; each way of
     * closing the popup sets it back to 1.
     */
    private void getPopwindow() {
        WindowManager.LayoutParams layoutParams = activity.getWindow()
                .getAttributes();
        layoutParams.alpha = 0.7f;
        activity.getWindow().setAttributes(layoutParams);
        popView = LayoutInflater.from(context).inflate(
                R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        TextView title, no, sure;
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);
        title = popView
                .findViewById(R.id.title);
        no = popView
                .findViewById(R.id.no);
        sure = popView
                .findViewById(R.id.sure);
        // Fills the popup from the fields just set by the accept or reject listener.
        title.setText(orderTitle);
        sure.setText(orderSure);
        popWin.showAtLocation(popView,
                Gravity.CENTER, 0, 0);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The request is asynchronous, so the popup closes right away and the outcome
                // shows later as a toast through the handler.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams layoutParams = activity.getWindow()
                        .getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams layoutParams = activity.getWindow()
                        .getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // dismiss on a popup that is no longer showing returns without effect; this
                // listener also restores the window alpha when the popup is closed by a touch
                // outside or the back key.
                popWin.dismiss();
                WindowManager.LayoutParams layoutParams = activity.getWindow()
                        .getAttributes();
                layoutParams.alpha = 1f;
                activity.getWindow().setAttributes(layoutParams);
            }
        });
    }
}
