/*
 * Renders refund-process orders as expandable cards. A summary with day code, buyer, time, status,
 * pay state and amounts is always visible. A detail area with remarks, one
 * RefundProcessContentView per line item and the subtotal shows only for the expanded position,
 * held in current (-1 for none). getView rebuilds each row's expansion from current, while the
 * toggle listener updates current and flips the tapped card's views in place without a redraw. The
 * call icon opens the dialer with the buyer's phone, and setData replaces the list and redraws.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.RefundProcessedBean;

import com.talvono.sj.R;
import com.talvono.sj.RefundProcessActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import view.RefundProcessContentView;

public class RefundProcessAdapter extends BaseAdapter {
    /**
     * The initial empty list is replaced by the constructor argument. getCount treats a null list
     * as empty.
     */
    private List<RefundProcessedBean.MsgBean> list = new ArrayList<>();
    private Context context;
    /**
     * Position of the single expanded card, or -1 when every card is collapsed.
     */
    private int current = -1;
    /**
     * Written only by the call-icon listener just before dialing.
     */
    private String number;
    /**
     * Always two decimals and at least one integer digit, so 3.5 becomes "3.50" and 0.456 becomes
     * "0.46".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public RefundProcessAdapter(Context context, List<RefundProcessedBean.MsgBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the item id.
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder finalHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_refund_process, null);
            finalHolder = new ViewHolder();
            finalHolder.identityTv = convertView.findViewById(R.id.tv_identity);
            finalHolder.orderTypeTv = convertView.findViewById(R.id.tv_order_type);
            finalHolder.driveTimeTv = convertView.findViewById(R.id.tv_drive_time);
            finalHolder.nameTv = convertView.findViewById(R.id.tv_name);
            finalHolder.placeTv = convertView.findViewById(R.id.tv_place);
            finalHolder.phoneTv = convertView.findViewById(R.id.tv_phone);
            finalHolder.addressTv = convertView.findViewById(R.id.tv_address);
            finalHolder.callImv = convertView.findViewById(R.id.imv_call);
            finalHolder.seeCloseTv = convertView.findViewById(R.id.tv_see_close);
            finalHolder.seeCloseImv = convertView.findViewById(R.id.imv_see_close);
            finalHolder.remarksLlay = convertView.findViewById(R.id.llay_remarks);
            finalHolder.remarksTv = convertView.findViewById(R.id.tv_remarks);
            finalHolder.contentLlay = convertView.findViewById(R.id.llay_content);
            finalHolder.subtotalLlay = convertView.findViewById(R.id.llay_subtotal);
            finalHolder.subtotalTv = convertView.findViewById(R.id.tv_subtotal);
            finalHolder.payStatusTv = convertView.findViewById(R.id.tv_pay_status);
            finalHolder.orderAmountTv = convertView.findViewById(R.id.tv_order_amount);
            finalHolder.platformAmountTv = convertView.findViewById(R.id.tv_platform_amount);
            finalHolder.amountTv = convertView.findViewById(R.id.tv_amount);
            finalHolder.seeCloseLlay = convertView.findViewById(R.id.llay_see_close);
            finalHolder.contentView = convertView.findViewById(R.id.view_shop_content);
            finalHolder.subtotalView = convertView.findViewById(R.id.view_subtotal);
            finalHolder.shopTopLlay = convertView.findViewById(R.id.llay_shop_top);
            finalHolder.refundAuditTv = convertView.findViewById(R.id.tv_refund_audit);
            finalHolder.orderStatusTv = convertView.findViewById(R.id.tv_order_status);
            finalHolder.tv_ziqu_start = convertView.findViewById(R.id.tv_ziqu_start);
            finalHolder.tv_ziqu_end = convertView.findViewById(R.id.tv_ziqu_end);
            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ViewHolder) convertView.getTag();
        }
        // holder and finalHolder refer to the same ViewHolder; the listener below uses
        // finalHolder.
        final ViewHolder holder = finalHolder;
        final RefundProcessedBean.MsgBean msgBean = list.get(i);
        holder.identityTv.setText("#" + msgBean.getDaycode());
        holder.nameTv.setText(msgBean.getBuyername());
        holder.phoneTv.setText(msgBean.getBuyerphone());
        holder.addressTv.setText(msgBean.getBuyeraddress());
        holder.driveTimeTv.setText(msgBean.getPosttime());
        holder.orderStatusTv.setText(msgBean.getStatus());

        // Only these two pay states recolor the text. Any other value leaves the color the view
        // already had, and a null value throws.
        if (msgBean.getPaystatustype().equals("已支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.select));
        } else if (msgBean.getPaystatustype().equals("货到支付")) {
            holder.payStatusTv.setTextColor(ContextCompat.getColor(context, R.color.pay_not));
        }

        holder.payStatusTv.setText("(" + msgBean.getPaystatustype() + ")");
        // getExpectincome is formatted directly, while getServicecost is a string parsed first, so
        // "12.5" shows as "12.50" and a non-numeric string throws NumberFormatException. The order
        // amount and subtotal below are appended unformatted.
        holder.amountTv.setText(RefundProcessActivity.moneysign + df.format(msgBean.getExpectincome()));

        holder.remarksTv.setText(msgBean.getContent());
        holder.platformAmountTv.setText(RefundProcessActivity.moneysign + df.format(Double.parseDouble(msgBean.getServicecost())));
        holder.orderAmountTv.setText(RefundProcessActivity.moneysign + msgBean.getAllcost());
        holder.subtotalTv.setText(RefundProcessActivity.moneysign + msgBean.getShopcost());
        // An order count of 1 gets the first-order label; any other count is embedded, so 3 yields
        // "#第3次下单".
        if (msgBean.getOrderNum() == 1) {
            holder.placeTv.setText("#首次下单");
        } else {
            holder.placeTv.setText("#第" + msgBean.getOrderNum() + "次下单");
        }
        // The self-pickup branch hides the address and shows the order-type tag plus both pickup
        // labels. The delivery branch shows the address, hides the tag and start label, and sets a
        // different end label. Each branch sets every one of these views, so recycled rows stay
        // consistent.
        if (msgBean.getIs_ziti()) {
            holder.orderTypeTv.setText("自取");
            holder.orderTypeTv.setVisibility(View.VISIBLE);
            holder.tv_ziqu_start.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.addressTv.setVisibility(View.GONE);
            holder.tv_ziqu_end.setText("到店");
        } else {
            holder.addressTv.setVisibility(View.VISIBLE);
            holder.orderTypeTv.setVisibility(View.GONE);
            holder.tv_ziqu_start.setVisibility(View.GONE);
            holder.tv_ziqu_end.setVisibility(View.VISIBLE);
            holder.tv_ziqu_end.setText("送达");
        }

        // One LayoutParams instance is shared by all line-item views. removeAllViews runs first so
        // a recycled row does not accumulate the previous order's items, and children are rebuilt
        // on every bind, even for collapsed cards.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.contentLlay.removeAllViews();
        for (int n = 0; n < msgBean.getDet().size(); n++) {
            RefundProcessContentView refundProcessContentView = new RefundProcessContentView(context);
            refundProcessContentView.setBean(msgBean.getDet().get(n), RefundProcessActivity.moneysign);
            holder.contentLlay.addView(refundProcessContentView, layoutParams);
        }

        // The tag lets the listener read the position from the clicked view.
        holder.seeCloseLlay.setTag(i);
        // Expansion is derived from current rather than from the label, so a card scrolled off and
        // back shows the right state.
        if (current == i) {
            holder.seeCloseTv.setText("收起");
            holder.seeCloseImv.setImageResource(R.drawable.pack_up);

            // Remarks appear only for non-null, non-empty content. The line-item header and list
            // appear only when det has entries.
            if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                holder.remarksLlay.setVisibility(View.GONE);
            } else {
                holder.remarksLlay.setVisibility(View.VISIBLE);
            }
            if (msgBean.getDet().size() != 0) {
                holder.shopTopLlay.setVisibility(View.VISIBLE);
                holder.contentLlay.setVisibility(View.VISIBLE);
            } else {
                holder.shopTopLlay.setVisibility(View.GONE);
                holder.contentLlay.setVisibility(View.GONE);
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
        holder.seeCloseLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds a boxed Integer, which is cast and unboxed here.
                int position = (int) view.getTag();

                // The tap decides by the label text: the "查看" label means collapsed, so the tap
                // expands, and any other text collapses. The view changes mirror the getView
                // branches above and must be kept in step with them.
                if (finalHolder.seeCloseTv.getText().toString().equals("查看")) {
                    // Only current and this card change. Another card left expanded on screen
                    // keeps its details until it is rebound.
                    current = position;
                    finalHolder.seeCloseTv.setText("收起");
                    finalHolder.seeCloseImv.setImageResource(R.drawable.pack_up);

                    if (msgBean.getContent() == null || msgBean.getContent().equals("")) {
                        finalHolder.remarksLlay.setVisibility(View.GONE);
                    } else {
                        finalHolder.remarksLlay.setVisibility(View.VISIBLE);
                    }

                    if (msgBean.getDet().size() != 0) {
                        finalHolder.shopTopLlay.setVisibility(View.VISIBLE);
                        finalHolder.contentLlay.setVisibility(View.VISIBLE);
                    } else {
                        finalHolder.shopTopLlay.setVisibility(View.GONE);
                        finalHolder.contentLlay.setVisibility(View.GONE);
                    }

                    finalHolder.subtotalLlay.setVisibility(View.VISIBLE);
                    finalHolder.contentView.setVisibility(View.VISIBLE);
                    finalHolder.subtotalView.setVisibility(View.VISIBLE);
                } else {
                    // Collapsing resets current to -1 whichever card was recorded before.
                    current = -1;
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
        holder.callImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                number = msgBean.getBuyerphone();
                callPhone(number);
            }
        });
        return convertView;
    }



    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call.
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
     */
    private void callPhone(String number) {
        Intent phoneIntent = new Intent(
                Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(phoneIntent);
    }
    /**
     * Replaces the list reference and redraws. current is not reset, so it keeps pointing at the
     * same index in the new list.
     */
    public void setData(List<RefundProcessedBean.MsgBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Views found once per inflated row and reused while the row is recycled.
     */
    class ViewHolder {
        private TextView identityTv;
        private TextView driveTimeTv;
        private TextView nameTv;
        private TextView placeTv;
        private TextView phoneTv;
        private TextView addressTv;
        private TextView orderTypeTv;
        private ImageView callImv;
        private TextView seeCloseTv;
        private ImageView seeCloseImv;
        private LinearLayout remarksLlay;
        private TextView remarksTv;
        private LinearLayout contentLlay;
        private LinearLayout subtotalLlay;
        private TextView subtotalTv;
        private TextView payStatusTv;
        private TextView orderAmountTv;
        private TextView platformAmountTv;
        private TextView amountTv;
        private LinearLayout seeCloseLlay;
        private View contentView;
        private View subtotalView;
        private TextView refundAuditTv;
        private LinearLayout shopTopLlay;
        private TextView orderStatusTv;
        private TextView tv_ziqu_start;
        private TextView tv_ziqu_end;
    }
}
