/*
 * Fills a list of order rows from the OrderBean2 entries in ls and decides which action buttons
 * each row shows. The choice depends on the order's status strings and on the showdel flag. Clicks
 * on a row or its buttons go through a per-position GO_Oder listener. The listener does not act
 * itself: it sends a Message to the caller's Handler, with arg1 set to 100, obj naming the action
 * and arg2 holding the row position.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.OrderBean2;

import com.talvono.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import myapp.MyApp;
import myapp.Mylog;

import myclass.Util;

public class OrderData extends BaseAdapter {
	Context c;
	List<OrderBean2> ls;
	MyApp m;
	LayoutInflater lf;
	int showdisticnt;
	private ListView mListView;
	boolean showdel;
	Handler h;

	/**
	 * ac is cast to MyApp, so it must be an instance of that class or the cast throws. showdel2
	 * picks which of the two button layouts getView applies.
	 */
	public OrderData(Context c, List<OrderBean2> ls, Context ac,
			ListView mListView, Handler h, boolean showdel2) {
		this.m = (MyApp) ac;
		this.c = c;
		this.ls = ls;
		this.mListView = mListView;
		this.showdel = showdel2;
		this.h = h;
	}

	@Override
	public int getCount() {
		// The count is read live from the list the caller passed in. Changes to that list show up
		// after the caller notifies the adapter.
		return ls.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are identified only by position. Click messages carry that position in arg2, not an
		// item or an id.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Caches the views of one inflated row so that findViewById runs only when the row is first
	 * created.
	 */
	public final class ViewHolder {
		public ImageLoader myimageloser;
		public TextView myshopname;
		public TextView myshopnameaddress;
		public ImageView shoplogo;
		public LinearLayout order_main;
		public TextView ordercost;
		public TextView addtime;
		public TextView pstypename;
		public TextView seestatus;
		public Button surebutton;
		public Button bt_again_order;
		/**
		 * @Fields bt_order_delete : 删除订单
		 */
		public Button bt_order_delete;
		/**
		 * @Fields bt_order_un : 取消订单
		 */
		public Button bt_order_un;
		/**
		 * @Fields bt_order_reback : 申请退款
		 */
		public Button bt_order_reback;
		public Button sureping;
		/**
		 * @Fields bottomlay : 隐藏底部多个按钮的布局，目前可以通过showdel来区分正在进行的订单和完成的订单的显示区别
		 */
		public LinearLayout bottomlay;
		/**
		 * @Fields gotopay : 去付款按钮
		 */
		public Button gotopay;
	}

	@Override
	public View getView(final int positon, View v, ViewGroup arg2) {
		final ViewHolder vh;
		// A null v means a new row must be inflated and its holder stored as the tag. Otherwise
		// the holder of a recycled row is reused.
		if (v == null) {
			Mylog.d("当前行数", "" + positon);
			vh = new ViewHolder();
			v = LayoutInflater.from(c).inflate(R.layout.item_order, null);
			vh.myshopname = v.findViewById(R.id.myshopname);
			vh.myshopnameaddress = (TextView) v
					.findViewById(R.id.myshopnameaddress);
			vh.shoplogo = v.findViewById(R.id.shoplogo);
			vh.order_main = v.findViewById(R.id.order_main);
			vh.ordercost = v.findViewById(R.id.ordercost);
			vh.addtime = v.findViewById(R.id.addtime);
			vh.pstypename = v.findViewById(R.id.pstypename);
			vh.seestatus = v.findViewById(R.id.seestatus);
			vh.surebutton = v.findViewById(R.id.surebutton);
			vh.bt_again_order = v.findViewById(R.id.bt_again_order);
			vh.bottomlay = v.findViewById(R.id.bottomlay);
			vh.bt_order_delete = (Button) v
					.findViewById(R.id.bt_order_delete);
			vh.bt_order_un = (Button) v
					.findViewById(R.id.bt_order_un);
			vh.sureping = (Button) v
					.findViewById(R.id.sureping);
			vh.bt_order_reback = (Button) v
					.findViewById(R.id.bt_order_reback);
			vh.gotopay = (Button) v
					.findViewById(R.id.gotopay);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		OrderBean2 bean1 = ls.get(positon);
		// Listeners are replaced on every bind because a recycled row may have shown another
		// position. Each new GO_Oder captures the current one.
		vh.bt_order_reback.setOnClickListener(new GO_Oder(positon));
		vh.sureping.setOnClickListener(new GO_Oder(positon));
		vh.bt_order_delete.setOnClickListener(new GO_Oder(positon));
		vh.bt_again_order.setOnClickListener(new GO_Oder(positon));
		vh.bt_order_un.setOnClickListener(new GO_Oder(positon));
		vh.surebutton.setOnClickListener(new GO_Oder(positon));
		vh.order_main.setOnClickListener(new GO_Oder(positon));
		vh.gotopay.setOnClickListener(new GO_Oder(positon));
		vh.myshopname.setText(bean1.getShopname());
		vh.ordercost.setText(bean1.getAllcost());
		vh.addtime.setText(bean1.getAddtime());
		vh.seestatus.setText(bean1.getseestatus());
		// With showdel set, the bottom layout is hidden. Status "0" shows cancel. Status "1" with
		// is_make "0" shows cancel if paystatus is "0", or refund if paid and is_reback is "0".
		// Status "1" with is_make "2" shows cancel. Status "4" or "5" shows delete. For example,
		// status "1", is_make "0", paystatus "1" and is_reback "0" leaves only the refund button.
		if (showdel) {
			vh.bt_order_un.setVisibility(View.GONE);
			vh.bt_order_reback.setVisibility(View.GONE);
			vh.bt_order_delete.setVisibility(View.GONE);
			if (bean1.getStatus().equals("0")) { //待支付
				vh.bt_order_un.setVisibility(View.VISIBLE);
			} else if (bean1.getStatus().equals("1")) {//待商家接单
				if (bean1.getIs_make().equals("0")) {
					if (bean1.getPaystatus().equals("0")){

					//未支付
						vh.bt_order_un.setVisibility(View.VISIBLE);}
					else if(bean1.getPaystatus().equals("1") && bean1.getIs_reback().equals("0")){
						vh.bt_order_reback.setVisibility(View.VISIBLE);
				}
				} else if (bean1.getIs_make().equals("2")) {
					vh.bt_order_un.setVisibility(View.VISIBLE);
				}
			} else if (bean1.getStatus().equals("4")) {
				vh.bt_order_delete.setVisibility(View.VISIBLE);
			} else if (bean1.getStatus().equals("5")) {
				vh.bt_order_delete.setVisibility(View.VISIBLE);
			}
			vh.bottomlay.setVisibility(View.GONE);
		} else {
			vh.bottomlay.setVisibility(View.VISIBLE);
			vh.gotopay.setVisibility(View.GONE);
			vh.surebutton.setVisibility(View.GONE);
			vh.sureping.setVisibility(View.GONE);
			if (bean1.getStatus().equals("0")) { //待支付
				if(bean1.getPaytype().equals("1") && bean1.getPaystatus().equals("0"))
				vh.gotopay.setVisibility(View.VISIBLE);
			}else if (bean1.getStatus().equals("1")) {//待商家接单
				if((bean1.getIs_make().equals("0") || bean1.getIs_make().equals("1")) && bean1.getPaytype().equals("1") && bean1.getPaystatus().equals("0"))
					vh.gotopay.setVisibility(View.VISIBLE);
			} else if (bean1.getStatus().equals("2")) {
				vh.surebutton.setVisibility(View.VISIBLE);
			} else if (bean1.getStatus().equals("3")) {
				if (bean1.getIs_ping().equals("0")) {
					vh.sureping.setVisibility(View.GONE);
				}
			}
		}
		// This runs after both branches, so a refund in progress replaces the status text set
		// earlier, whatever showdel is.
		if (bean1.getIs_reback().equals("1")) {
			vh.seestatus.setText("退款中");
		}

		// The logo address is built by MyApp.ImgUrl, and Universal Image Loader loads it into the
		// row's ImageView.
		ImageLoader.getInstance().displayImage(
				MyApp.ImgUrl(bean1.getshoplogo()), vh.shoplogo);
		// pstype "1" means the shop delivers itself. Any other value shows the site-delivery text.
		if (bean1.getpstype().equals("1")) {
			vh.pstypename.setText("店铺自行提供配送服务");
		} else {
			vh.pstypename.setText("网站提供配送服务");
		}
		return v;
	}

	/**
	 * One instance exists per view per bind, holding the row position the click refers to.
	 */
	class GO_Oder implements View.OnClickListener {
		public int position;

		public GO_Oder(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Clicks that come too quickly after the previous one are dropped.
			if (Util.isFastDoubleClick()) {
				return;
			}
			Mylog.d("点击空白部分", "跳转到订单详情");
			Message msg = new Message();
			switch (v.getId()) {
			// The review button only hides itself and sends no message.
			case R.id.sureping:// 只隐藏按钮本身
				v.setVisibility(View.GONE);
				break;
			case R.id.bt_order_delete:// 删除订单
				// The handler must switch on obj and use arg2 to index the same list the adapter
				// shows.
				msg.arg1 = 100;
				msg.obj = "delorder";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.bt_order_un:// 取消订单，
				msg.arg1 = 100;
				msg.obj = "closeorder";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.bt_order_reback : //申请退款
				Mylog.d("申请退款","申请退款");
				msg.arg1 = 100;
				msg.obj = "reback";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.order_main:
				Mylog.d("点击空白部分", "跳转到订单详情");
				msg.arg1 = 100;
				msg.obj = "seeorder";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.bt_again_order:
				msg.arg1 = 100;
				msg.obj = "reone";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.surebutton: //确认收货
				msg.arg1 = 100;
				msg.obj = "sureorder";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			case R.id.gotopay:
				msg.arg1 = 100;
				msg.obj = "gotopay";
				msg.arg2 = position;
				h.sendMessage(msg);
				break;
			// Clicks from any other view id are ignored.
			default:
				break;
			}
		}
	}

}
