/*
 * Binds a list of processed refund orders into list rows showing buyer, delivery, amounts and line
 * items, each with a section the user can expand or collapse. One expanded row at a time is
 * tracked in current, and getView rebuilds each recycled row's expanded or collapsed state from
 * it. Approving a refund stores the pending operation in fields, shows a confirmation popup, then
 * sends the request in orderOperation. On success that refreshes the pending-refund count and
 * reloads the fragment. Rejecting opens SingleReasonActivity with the order id. Network callbacks
 * report results as messages to the handler, which shows toasts and updates views.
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

import bean.ProcessedRefundOrderBean;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;
import com.talvono.sj.SingleReasonActivity;

import fragment.ProcessedFragment;
import fragment.ProcessedRefundOrderFragment;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

import view.RefundOrderContentView;

public class ProcessedRefundOrderAdapter extends BaseAdapter {

    /**
     * Backing rows; setData replaces this reference, so it can be null, which getCount treats as
     * an empty list.
     */
    private List<ProcessedRefundOrderBean.MsgBean> list = new ArrayList<>();
    private Context context;
    private ProcessedRefundOrderFragment fragment;
    /**
     * Last buyer phone dialled from a row's call button; it is set just before callPhone uses it.
     */
    private String number;
    /**
     * Position of the row whose detail section is expanded, or -1 when none is; getView reads it
     * to restore state on recycled views.
     */
    private int current = -1;


    /**
     * Credentials read once in the constructor and sent with each refund operation request;
     * getRefundNumber reads its own copy from preferences instead.
     */
    private String account = "";
    private String password = "";
    /**
     * Pending operation state, written by the approve click and read later by the popup (title,
     * confirm label), by orderOperation (doString, orderId) and by the handler's success toast
     * (orderOperation). Each click overwrites them, so only the most recent order is acted on.
     */
    private String doString = "";
    private String orderTitle = "";
    private String orderOperation = "";
    private String orderSure = "";
    private String orderId = "";
    private PopupWindow popWin;
    private View popView;
    /**
     * Count of pending refunds returned by the server; handler case 3 uses it to show or hide the
     * badge.
     */
    private int refundNumber = 0;

    private MyApp myApp;
    private Activity activity;
    /**
     * Always two decimals, for example 12.5 becomes "12.50" and 0 becomes "0.00".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public ProcessedRefundOrderAdapter(Context context, List<ProcessedRefundOrderBean.MsgBean> list,
                                       ProcessedRefundOrderFragment fragment, Activity activity) {

        this.context = context;
        this.list = list;
        this.fragment = fragment;
        this.activity = activity;

        // The cast requires the application class to be MyApp, otherwise it throws
        // ClassCastException; it supplies the server base URL for both requests.
        myApp = (MyApp) context.getApplicationContext();

        // Missing keys fall back to empty strings, so requests are still sent with an empty uid
        // and password.
        SharedPreferences sh = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = sh.getString("uid", "");
        password = sh.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of throwing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers must pass a position below getCount; there is no null or bounds check here.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // First use of this row view inflates the layout and caches every child in a ViewHolder
        // stored as the tag, so later rebinds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_processed_refund_order, null);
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
            holder.seeCloseLlay = convertView.findViewById(R.id.llay_see_close);
            holder.contentView = convertView.findViewById(R.id.view_shop_content);
            holder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            holder.shopTopLlay = convertView.findViewById(R.id.llay_shop_top);
            holder.refundAuditLlay = convertView.findViewById(R.id.llay_refund_audit_operation);
            holder.refundAuditTv = convertView.findViewById(R.id.tv_refund_audit);
            holder.refundLlay = convertView.findViewById(R.id.llay_refund_operation);
            holder.refundOkTv = convertView.findViewById(R.id.tv_refund_ok);
            holder.refundNoTv = convertView.findViewById(R.id.tv_refund_no);

            holder.tv_ziqu_start = convertView.findViewById(R.id.tv_ziqu_start);
            holder.tv_ziqu_end = convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder finalHolder = holder;
        final ProcessedRefundOrderBean.MsgBean bean = list.get(position);

        //Operation
        if (bean.getIs_reback().equals("1")) {
            holder.refundAuditTv.setText("等待平台审核");
            holder.refundAuditLlay.setVisibility(View.VISIBLE);
            holder.refundLlay.setVisibility(View.GONE);
        } else if (bean.getIs_reback().equals("2")) {
            holder.refundAuditTv.setText("退款成功");
            holder.refundAuditLlay.setVisibility(View.VISIBLE);
            holder.refundLlay.setVisibility(View.GONE);
        } else if (bean.getIs_reback().equals("4")) {
            holder.refundLlay.setVisibility(View.VISIBLE);
            holder.refundAuditLlay.setVisibility(View.GONE);
        }

        holder.identityTv.setText("#" + bean.getDaycode());
        holder.nameTv.setText(bean.getBuyername());
        holder.phoneTv.setText(bean.getBuyerphone());
        holder.addressTv.setText(bean.getBuyeraddress());
        holder.driveTimeTv.setText(bean.getPosttime());
        // Only these two payment labels change the text color; the label text itself is always
        // shown in parentheses.
        if (bean.getPaystatustype().equals("已支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        } else if (bean.getPaystatustype().equals("货到支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        }
        holder.payStatusTv.setText("(" + bean.getPaystatustype() + ")");
        holder.amountTv.setText(IndexActivity.moneysign + df.format(bean.getExpectincome()));
        holder.remarksTv.setText(bean.getContent());
        // Service cost arrives as a string and is parsed before formatting, so a non-numeric value
        // throws NumberFormatException; total and shop cost are shown exactly as received.
        holder.platformAmountTv.setText(IndexActivity.moneysign + df.format(Double.parseDouble(bean.getServicecost())));
        holder.orderAmountTv.setText(IndexActivity.moneysign + bean.getAllcost());
        holder.subtotalTv.setText(IndexActivity.moneysign + bean.getShopcost());
        // An order count of 1 gets the first-order label; any other count is embedded, for example
        // 3 gives "#第3次下单".
        if (bean.getOrderNum() == 1) {
            holder.placeTv.setText("#" + "首次下单");
        } else {
            holder.placeTv.setText("#" + "第" + bean.getOrderNum() + "次下单");
        }

        // Self-pickup rows hide the address and show both pickup labels. Delivery rows show the
        // address, hide the start label, and show the order-type and end labels only when is_hand
        // is "0".
        if (bean.getIs_ziti()) {
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);

            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        } else {
            holder.driveTimeTv.setText(bean.getPosttime());
            if ("0".equals(bean.getIs_hand())) {
                holder.orderTypeTv.setText("预订单");
                holder.orderTypeTv.setVisibility(View.VISIBLE);
                holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            } else {
                holder.orderTypeTv.setVisibility(View.GONE);
                holder.tv_ziqu_end.setVisibility(View.GONE);
            }

            holder.addressTv.setVisibility(View.VISIBLE);

            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("送达");
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A recycled row still holds the previous order's item views, so they must be cleared or
        // items from several orders would pile up in one row.
        holder.contentLlay.removeAllViews();
        // Adds one RefundOrderContentView per line item, each filling the row width.
        for (int i = 0; i < bean.getDet().size(); i++) {
            RefundOrderContentView contentView = new RefundOrderContentView(context);
            contentView.setBean(bean.getDet().get(i), IndexActivity.moneysign);
            holder.contentLlay.addView(contentView, layoutParams);
        }

        // The click handler reads the position back from this tag rather than from the closure.
        holder.seeCloseLlay.setTag(position);
        // Restores expanded state: remarks appear only when content is non-empty, and the shop
        // header and item list only when there is at least one line item.
        if (current == position) {
            holder.seeCloseTv.setText("收起");
            holder.seeCloseImv.setImageResource(R.drawable.pack_up);
            if (bean.getContent() == null || bean.getContent().equals("")) {
                holder.remarksLlay.setVisibility(View.GONE);
            } else {
                holder.remarksLlay.setVisibility(View.VISIBLE);
            }
            if (bean.getDet().size() == 0) {
                holder.shopTopLlay.setVisibility(View.GONE);
                holder.contentLlay.setVisibility(View.GONE);
            } else {
                holder.shopTopLlay.setVisibility(View.VISIBLE);
                holder.contentLlay.setVisibility(View.VISIBLE);
            }
            holder.subtotalLlay.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.subtotalView.setVisibility(View.VISIBLE);
        } else {
            holder.seeCloseTv.setText("查看");
            holder.seeCloseImv.setImageResource(R.drawable.pack_down);
            holder.remarksLlay.setVisibility(View.GONE);
            holder.contentLlay.setVisibility(View.GONE);
            holder.subtotalLlay.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.GONE);
            holder.subtotalView.setVisibility(View.GONE);
            holder.shopTopLlay.setVisibility(View.GONE);

        }

        // The toggle decides from the label currently shown, not from current. Expanding sets
        // current to this row; another row expanded earlier keeps its views until it is rebound,
        // when current no longer matches it. Collapsing resets current to -1.
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int current = (Integer) view.getTag();
                if (finalHolder.seeCloseTv.getText().toString().equals("查看")) {
                    ProcessedRefundOrderAdapter.this.current = current;
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);
                    if (bean.getContent() == null || bean.getContent().equals("")) {
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    } else {
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    }
                    if (bean.getDet().size() == 0) {
                        finalHolder.shopTopLlay.setVisibility(View.GONE);
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    } else {
                        finalHolder.shopTopLlay.setVisibility(View.VISIBLE);
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    }
                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    ProcessedRefundOrderAdapter.this.current = -1;
                    finalHolder.seeCloseTv.setText("查看");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_down);
                    finalHolder.remarksLlay.setVisibility(View.GONE);
                    finalHolder.contentLlay.setVisibility(View.GONE);
                    finalHolder.subtotalLlay.setVisibility(View.GONE);
                    finalHolder.contentView.setVisibility(View.GONE);
                    finalHolder.subtotalView.setVisibility(View.GONE);
                    finalHolder.shopTopLlay.setVisibility(View.GONE);
                }
            }
        });
        // Dials the phone number of the buyer bound to this row when the listener was created.
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = bean.getBuyerphone();
                callPhone(number);
            }
        });
        // Util.isFastDoubleClick drops rapid repeat taps so a second popup is not opened;
        // otherwise the fields that drive the popup, request and toast are filled before showing
        // the popup.
        holder.refundOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isFastDoubleClick()) {
                    return;
                } else {
                    orderTitle = "同意退款?";
                    orderOperation = "同意退款";
                    doString = "ok";
                    orderSure = "确定";

                    // Reads from the list held now, which setData may have replaced since this row
                    // was bound.
                    orderId = list.get(position).getId();
                    getPopwindow();
                }
            }
        });
        // Rejection does not call the server here; it passes the order id to SingleReasonActivity
        // and also leaves it in orderId.
        holder.refundNoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderId = list.get(position).getId();
                Intent intent = new Intent(context,SingleReasonActivity.class);
                intent.putExtra("orderId",orderId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void callPhone(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user must still place
        // the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Message codes: 0 toasts the server's msg text, 1 reports success and reloads, 2 toasts a
     * generic network error, and 3 updates the refund badge.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 1:
                    // Resetting to the first page before getHttpData makes the fragment reload
                    // from the start, so the handled order drops out of this list.
                    fragment.page = 1;
                    Toast.makeText(context, "订单" + orderOperation + "成功", Toast.LENGTH_SHORT).show();
                    fragment.getHttpData();
                    break;
                case 2:
                    Toast.makeText(context, "网络请求错误,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // The badge is static on ProcessedFragment and may be null; a count of 0 hides
                    // it, and any other count is shown as text, for example 5 becomes "5".
                    if (ProcessedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            ProcessedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            ProcessedFragment.bgView.setText(refundNumber + "");
                            ProcessedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
            }
            return false;
        }
    });

    /**
     * Fetches the number of refunds still awaiting action and posts code 3 so the badge matches
     * after an operation.
     */
    private void getRefundNumber() {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String account = preferences.getString("uid", "");
        String password = preferences.getString("pass", "");
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account +
                "&pwd=" + Uri.encode(password) + "&datatype=json";
        // The logged URL masks the password with asterisks; the real request URL carries it
        // URL-encoded.
        Log.e("refund-number-url", myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account +
                "&pwd=***&datatype=json");
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server signals success with the string "false" in error, with the count
                    // as an integer in msg; a non-integer msg throws JSONException and leads to
                    // code 2.
                    if (jsonObject.getString("error").equals("false")) {
                        refundNumber = jsonObject.getInt("msg");
                        handler.sendEmptyMessage(3);
                    } else {
                        message.what = 0;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            // A failed count request is only logged, so the badge keeps its previous value.
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }

    /**
     * Caches one row's child views; fields are set once during inflation and reused on every
     * rebind.
     */
    class ViewHolder {
        private TextView identityTv, orderTypeTv, driveTimeTv, nameTv, placeTv, phoneTv, addressTv, payStatusTv, amountTv
                , seeCloseTv, remarksTv, subtotalTv, platformAmountTv, orderAmountTv;
        private ImageView callImv, seeCloseImv;
        private LinearLayout remarksLlay, contentLlay, subtotalLlay, seeCloseLlay, refundLlay, shopTopLlay,refundAuditLlay;
        private View contentView, subtotalView;

        private TextView refundOkTv, refundNoTv, refundAuditTv;

        private TextView tv_ziqu_start, tv_ziqu_end;
    }

    /**
     * Replaces the backing list and redraws; current is not reset, so the same index stays
     * expanded in the new data.
     */
    public void setData(List<ProcessedRefundOrderBean.MsgBean> msgBeen) {
        this.list = msgBeen;
        notifyDataSetChanged();
    }

    /**
     * Sends the pending operation built from doString and orderId as they are at call time. On
     * success it refreshes the badge count and then posts code 1; server errors post code 0 with
     * the server text; parse errors and transport failures post code 2.
     */
    private void orderOperation() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid=" + account +
                "&pwd=" + Uri.encode(password) + "&datatype=json&operationtype=" + doString + "&orderid=" + orderId;
        Log.e("url--refund--oper", myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid=" + account +
                "&pwd=***&datatype=json&operationtype=" + doString + "&orderid=" + orderId);
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        // The count request runs asynchronously, so the badge may update after the
                        // list reload starts.
                        getRefundNumber();
                        handler.sendEmptyMessage(1);
                    } else {
                        message.what = 0;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Builds a new focusable confirmation popup on each call and dims the activity window to 70%
     * opacity while it is open. Confirm runs orderOperation and closes; cancel just closes. Both,
     * and the dismiss listener for outside taps or back, set the window opacity back to full.
     */
    private void getPopwindow() {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f; //0.0-1.0
        activity.getWindow().setAttributes(lp);

        popView = LayoutInflater.from(context).inflate(R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        // Passing true makes the popup focusable, so touches outside and the back key dismiss it
        // and trigger the dismiss listener.
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true);

        TextView title = popView.findViewById(R.id.title);
        TextView text_sure = popView.findViewById(R.id.sure);


        title.setText(orderTitle);
        text_sure.setText(orderSure);

        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        text_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the popup closes; it reads the fields set by the most
                // recent approve click.
                orderOperation();
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f; //0.0-1.0
                activity.getWindow().setAttributes(lp);

            }
        });

        TextView text_no = popView.findViewById(R.id.no);


        text_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f; //0.0-1.0
                activity.getWindow().setAttributes(lp);

            }
        });


        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popWin.dismiss();
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1.0f; //0.0-1.0
                activity.getWindow().setAttributes(lp);            }
        });
    }
}
