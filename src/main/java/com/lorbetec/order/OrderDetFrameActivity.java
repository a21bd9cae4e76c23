/*
 * Shows one order in a two-page pager: a status timeline page and a goods and buyer detail page,
 * both FragmentStatus instances whose container LinearLayouts are filled by hand. onCreate reads
 * the order id from the Intent, builds the pager and, after 500 ms, calls getOrderDet. That call's
 * async callback parses the server JSON into the shared fields OrderBean2, sateParticulars and
 * orderParticulars, then posts arg1 = 3 to handler h, which rebuilds both pages and picks one
 * action code for the bottom button. Tapping the button runs orderdo, which opens a confirmation
 * dialog, another screen or calls order_update; a successful update posts arg1 = 8, which reloads
 * this screen and pings an open order list.
 */
package com.lorbetec.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderBean2;
import bean.OrderParticular;
import bean.OrderSateParticular;

import com.talvono.sj.BaseActivity;
import com.talvono.sj.PayBalanceAcivity;
import com.talvono.sj.R;
import com.talvono.sj.ShopOrderDishesActivity22;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import myapp.Mylog;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

@SuppressLint({"ShowToast","HandlerLeak"})
public class OrderDetFrameActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener{
	// Used only to post the delayed first load from onCreate.
	private Handler mHandler;
	private Context mcontext;
	private View top;
	private TextView tv_order_state,tv_order_particular;
	private LinearLayout ll_ordersParticular_line,ll_orderstate_line;
	// Every request callback reports through this handler by arg1: 1 shows error text, 2 means no
	// data, 3 means the order was loaded, 5 means a JSON error, 8 means an update succeeded, 111
	// shows the app name.
	public Handler h = null;
	private LinearLayout showlogin;
	private TextView tv_sure_recive;

	// fragmentStatus holds the status timeline (page 0) and framentEvaluate holds the detail
	// layout (page 1); both are the same fragment class.
	private FragmentStatus fragmentStatus;
	private FragmentStatus framentEvaluate;


	private ViewPager viewPager;    //ViewPager
	private ArrayList<Fragment> fragments;  // Tab页面列表
	private FragmentManager fm;

	private String orderid = "";
	// Action code chosen in case 3 of h, read by orderdo and sent as doname by order_update; empty
	// until the first load finishes.
	private String order_ctrol_code = "";
	private String order_ctrol_name = "";
	// Both lists are cleared and refilled by the getOrderDet callback and read by case 3 of h.
	private ArrayList<OrderParticular> orderParticulars;
	private ArrayList<OrderSateParticular> sateParticulars;
	// One bean created here and filled in place by JsonHelper on every load; the header dial
	// button and orderdo read from it.
	private OrderBean2 OrderBean2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_particular);
		// Registers in the app-wide activity list that orderls_fresh scans.
		myApp.getActivity().add(this);
		mcontext = this;
		fm = getSupportFragmentManager();
		//----------------------------------获取传过来的参数
		Intent intent = getIntent();
		orderid = intent.getStringExtra("orderid");

		orderParticulars = new ArrayList<OrderParticular>();
		sateParticulars = new ArrayList<OrderSateParticular>();
		OrderBean2 = new OrderBean2();
		top = findViewById(R.id.top);
		setHeadView();
		tv_order_state = findViewById(R.id.tv_order_state);
		tv_order_particular = findViewById(R.id.tv_order_particular);
		ll_ordersParticular_line = findViewById(R.id.ll_ordersParticular_line);
		ll_orderstate_line = findViewById(R.id.ll_orderstate_line);
		tv_sure_recive = findViewById(R.id.tv_sure_recive);
		// Hidden until a successful load gives the button a label and an action.
		tv_sure_recive.setVisibility(View.GONE);
		onsetOncliclistener();

		fragments = new ArrayList<Fragment>();
		fragments.clear();
		// 生成两个Tab页面
		fragmentStatus = new FragmentStatus();
		framentEvaluate = new FragmentStatus();


		fragments.add(fragmentStatus);
		fragments.add(framentEvaluate);


		// The adapter is also the page change listener, so tab colours follow both swipes and tab
		// taps.
		MyPageListAdpter adpter = new MyPageListAdpter(getSupportFragmentManager(), fragments);

		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adpter);
		viewPager.setOnPageChangeListener(adpter);


		showlogin = findViewById(R.id.showlogin) ;
		mHandler = new Handler();
		// h is assigned later in this method; the runnable runs on a later pass of the main
		// looper, after onCreate returns, so h is set by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//---------------------更新显示的数据时，清除现在的内容
				fragmentStatus.Getshowview().removeAllViews();
				getOrderDet();
			}
		}, 500);
		h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				// Cases 0, 2, 4 and 5 do nothing visible.
				switch (msg.arg1) {
					case 0:

						break;

					case 1:

						// A "nologin" error text is swallowed instead of shown in a dialog.
						if (!msg.obj.toString().equals("nologin")) {
							Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
						}
						break;

					case 2://无数据
						break;
					case 3://数据获取成功
						//清空LinearLayout里面的视图
						LinearLayout statusList = fragmentStatus.Getshowview();
						// Cleared first so that a reload replaces the rows instead of adding to
						// them.
						statusList.removeAllViews();

						Log.e("xxx","------------------"+sateParticulars.size());

						// i is advanced inside the body, so the first row hides its top connector
						// and the row where i reaches the size hides its bottom one; with 3
						// entries row 0 hides the top line and row 2 the bottom line, and a single
						// entry hides both.
						for (int i=0; i<sateParticulars.size();) {
							OrderSateParticular datamain =sateParticulars.get(i);
							View view = View.inflate(mcontext, R.layout.item_order_state, null);
							if(i==0)
							{
								LinearLayout ll_linetop = view.findViewById(R.id.ll_linetop);
								ll_linetop.setVisibility(View.GONE);
							}
							i++;
							if (i==sateParticulars.size())
							{
								LinearLayout ll_linebottom = view.findViewById(R.id.ll_linebottom);
								ll_linebottom.setVisibility(View.GONE);
							}


							TextView tv_orderstate,tv_ordertime,tv_orderstate_describ;
							tv_orderstate = view.findViewById(R.id.tv_orderstate);
							tv_ordertime = view.findViewById(R.id.tv_ordertime);
							tv_orderstate_describ = view.findViewById(R.id.tv_orderstate_describ);

							tv_orderstate.setText(datamain.getName());
							tv_ordertime.setText(datamain.getTime());
							tv_orderstate_describ.setText(datamain.getMiaoshu());
							statusList.addView(view);

						}

						LinearLayout detailList = framentEvaluate.Getshowview();
						detailList.removeAllViews();

						// The detail page always holds exactly one item_order_particular view;
						// goods rows go into its goodslist.
						View view = View.inflate(mcontext, R.layout.item_order_particular, null);
						detailList.addView(view);

						LinearLayout goodslist = view.findViewById(R.id.goodslist);
						for (int i=0; i<orderParticulars.size();i++)
						{
							OrderParticular geshusp = orderParticulars.get(i) ;
							View itemdc = View.inflate(mcontext, R.layout.item_ordergd, null);

							TextView name = itemdc.findViewById(R.id.name) ;
							TextView shuliang = itemdc.findViewById(R.id.shuliang);
							TextView cost = itemdc.findViewById(R.id.cost);

							name.setText(geshusp.getGoodsname());
							// A count of "0" shows a blank instead of "x0".
							if(geshusp.getGoodscount().equals("0")||geshusp.getGoodscount().equals("0"))
							{
								shuliang.setText(" ");
							}else {
								shuliang.setText("x"+geshusp.getGoodscount());
							}

							// The cost text is shown as the server sent it, after a yuan sign.
							cost.setText("￥"+geshusp.getGoodscost());

							goodslist.addView(itemdc);


						}

						TextView tv_order_id = view.findViewById(R.id.tv_order_id);
						TextView tv_addorder_time = view.findViewById(R.id.tv_addorder_time);
						TextView tv_oder_paystyle = view.findViewById(R.id.tv_oder_paystyle);
						TextView tv_buyer_name = view.findViewById(R.id.tv_buyer_name);
						TextView tv_buyer_phone = view.findViewById(R.id.tv_buyer_phone);
						TextView tv_buyer_address = view.findViewById(R.id.tv_buyer_address);
						TextView tv_peihuo_message = view.findViewById(R.id.tv_peihuo_message);
						TextView tv_shopname = view.findViewById(R.id.tv_shopname);
						TextView tv_peihuo_content = view.findViewById(R.id.tv_peihuo_content);
						tv_order_id.setText(OrderBean2.getDno());
						tv_addorder_time.setText(OrderBean2.getAddtime());
						// Only paytype "1" sets the payment text; any other pay type leaves the
						// layout's own text.
						if(OrderBean2.getPaytype().equals("1"))
						{
							//---------支付方式
							if(OrderBean2.getPaystatus().equals("1"))
							{
								tv_oder_paystyle.setText("在线支付（已支付 ）");

							}else
							{
								tv_oder_paystyle.setText("在线支付（未支付）");

							}
						}
						tv_buyer_name.setText(OrderBean2.getBuyername());
						tv_buyer_phone.setText(OrderBean2.getBuyerphone());
						tv_buyer_address.setText(OrderBean2.getBuyeraddress());

						tv_shopname.setText(OrderBean2.getShopname());
						// The delivery message field shows the buyer address.
						tv_peihuo_message.setText(OrderBean2.getBuyeraddress());
						tv_peihuo_content.setText(OrderBean2.getContent());
						// Replaces the "order details" header title with the shop name.
						setHeaderTitle(top,OrderBean2.getShopname());

						// Reset so the previous load's action never carries over; every branch
						// that sets a code also sets its label.
						order_ctrol_code = "";
						// Example: status "1", is_make "0", paytype "1", paystatus "1", is_reback
						// "0" gives reback; status "0" with paytype "1" and paystatus "0" gives
						// gotopay; status "0" with any other paytype gives closeorder.
						if(OrderBean2.getStatus().equals("0"))
						{
							if(OrderBean2.getPaytype().equals("1"))
							{
								if(OrderBean2.getPaystatus().equals("0") )
								{
									order_ctrol_code = "gotopay";
									order_ctrol_name = "立即支付";
								}
							}else{
								order_ctrol_code = "closeorder";
								order_ctrol_name = "取消订单";

							}


						}else	if(OrderBean2.getStatus().equals("1"))
						{
							if(OrderBean2.getIs_make().equals("0") || OrderBean2.getIs_make().equals("1"))
							{
								if(OrderBean2.getPaytype().equals("1"))
								{

									if(OrderBean2.getPaystatus().equals("0"))
									{
										order_ctrol_code = "gotopay";
										order_ctrol_name = "立即支付";
									}else if(OrderBean2.getIs_make().equals("0") )
									{
										if(OrderBean2.getIs_reback().equals("0"))
										{
											order_ctrol_code = "reback";
											order_ctrol_name = "申请退款";
										}
									}

								}
							}else{
								order_ctrol_code = "closeorder";
								order_ctrol_name = "取消订单";

							}

						}else if(OrderBean2.getStatus().equals("2"))
						{
							order_ctrol_code = "sureorder";
							order_ctrol_name = "确认收货";


						}else if(OrderBean2.getStatus().equals("3"))
						{

							if(OrderBean2.getIs_ping().equals("0"))
							{
								order_ctrol_code = "ping";
								order_ctrol_name = "立即评价";
							}
						}

						//---------------------设置按钮-------------
						if(order_ctrol_code.equals("")) //-------表示没有按钮的情况下，显示前往逛逛
						{
							order_ctrol_code = "reone";
							order_ctrol_name = "逛逛店铺";
						}

						tv_sure_recive.setText(order_ctrol_name);
						// A new listener each load replaces the old one; it calls orderdo, which
						// reads the code set just above.
						tv_sure_recive.setOnClickListener(new mOnclistner());
						// The review action gets its label but the button stays hidden for it.
						if(order_ctrol_name.equals("立即评价"))
						{
							tv_sure_recive.setVisibility(View.GONE);
						}else
						{
							tv_sure_recive.setVisibility(View.VISIBLE);
						}
						break;
					case 4:

						break;

					case 5://数据解析错误

						break;
					case 8://更新成功
						// An update succeeded, so the order is reloaded and the order list is
						// told.
						orderls_fresh();

						break;
					case 111:
						Util.alertdialog(mcontext, "提示信息", myApp.getAppname());
						break;
				}
			}
		};

	}
	//------------------------------------------设置头部信息
	private void setHeadView() {
		setHeaderTitle(top, "订单详情");
		// 设置返回按钮监听
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The right header icon dials the shop phone taken from the last loaded order.
		setHeaderRightImage(top, R.drawable.order_phone_call, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//拨打电话
				if(!OrderBean2.getShopphone().isEmpty() && OrderBean2.getShopphone() != "")
				{
					// ACTION_DIAL opens the dialer with the number filled in; it does not place
					// the call.
					Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+OrderBean2.getShopphone()));
					intent_phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_phone);
				}


			}
		});
				}

	// Both tab labels share mOnclistner, which picks the page by view id.
	private void onsetOncliclistener()
	{
		tv_order_state.setOnClickListener(new mOnclistner());
		tv_order_particular.setOnClickListener(new mOnclistner());

	}

	//-----------点击订单操作按钮
	public void orderdo()
	{
		// Acts on the code chosen by the last successful load; the three dialog branches all end
		// in order_update, which sends that same code to the server.
		String order_ctrol_cd = order_ctrol_code;
		if(order_ctrol_cd.equals("closeorder"))
		{
			new AlertDialog.Builder( new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("确认提示")
					.setIcon(R.drawable.ic_launcher)

					.setPositiveButton("取消订单",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							// Drops a second tap that comes too soon after the first, so one
							// confirmation sends one update.
							if (Util.isFastDoubleClick()) { // 防止快速重复点击
								return;
							}
							Toast.makeText(mcontext, "更新订单数据", Toast.LENGTH_SHORT).show();
							order_update();

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();


		}else if(order_ctrol_cd.equals("sureorder"))
		{

			new AlertDialog.Builder( new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("确认收货提示")
					.setIcon(R.drawable.ic_launcher)

					.setPositiveButton("确认收货",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							if (Util.isFastDoubleClick()) { // 防止快速重复点击
								return;
							}
							Toast.makeText(mcontext, "更新订单数据", Toast.LENGTH_SHORT).show();
							order_update();

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();


		}else if(order_ctrol_cd.equals("delorder"))
		{

			new AlertDialog.Builder( new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
					.setTitle("删除订单提示")
					.setIcon(R.drawable.ic_launcher)

					.setPositiveButton("删除订单",	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							if (Util.isFastDoubleClick()) { // 防止快速重复点击
								return;
							}
							Toast.makeText(mcontext, "更新订单数据", Toast.LENGTH_SHORT).show();
							order_update();

						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();


		}
		else if(order_ctrol_cd.equals("reback"))
		{
			//------退款
			Intent intent = new Intent();
			intent.putExtra("orderid",orderid);
			intent.putExtra("allcost",OrderBean2.getAllcost());
			intent.setClass(OrderDetFrameActivity.this, RefundActivity.class);
			// Request code 10002 matches the onActivityResult branch that refreshes when the
			// refund screen returns result 1.
			startActivityForResult(intent, 10002);
		}else if(order_ctrol_cd.equals("ping"))
		{
			tv_sure_recive.setVisibility(View.GONE);

		}else if(order_ctrol_cd.equals("seeorder"))
		{


		}else if(order_ctrol_cd.equals("reone"))
		{

			Intent intent = new Intent();
			// The shop screen gets the shop id, name and type from the loaded order.
			intent.putExtra("shopid", OrderBean2.getshopid());
			intent.putExtra("shopname", OrderBean2.getShopname());//；过来名字
			intent.putExtra("shoptype",OrderBean2.getShoptype()); //-----------商家类型
			intent.setClass(OrderDetFrameActivity.this, ShopOrderDishesActivity22.class);


			startActivity(intent);

		}else if(order_ctrol_cd.equals("gotopay"))
		{
			Intent intent = new Intent();
			intent.putExtra("orderid",orderid);
			intent.putExtra("paytype","order");
			intent.putExtra("waitpay_cost","");
			intent.setClass(OrderDetFrameActivity.this, PayBalanceAcivity.class);
			startActivity(intent);
		}



	}

	// Tells an open order list to refresh, then reloads this order.
	public void orderls_fresh()
	{
		//-------刷新订单列表的信息
		boolean ishas_ord = false;
		for(Activity activity : myApp.getActivity()){
			// Takes the simple class name from the default toString, e.g.
			// "a.b.OrderlistActivity@1f2e" gives the text between the last '.' and '@',
			// "OrderlistActivity".
			String clnam =  activity.toString().substring( activity.toString().lastIndexOf( "." )+1,activity.toString().indexOf( "@" ) ) ;
			if(clnam.equals("OrderlistActivity")){
				ishas_ord = true;
			}
		}
		if(ishas_ord)
		{
			//----------------------------给页面传输数据
			Mylog.d("传输数据到ACT上", "fdsafdsafd");
			android.os.Message msg = new android.os.Message();
			msg.arg1 = 25;
			// arg1 = 25 goes to the order list's static handler; it is sent only when such an
			// activity was found in the list.
			OrderlistActivity.OrderlistAct.h.sendMessage(msg);
		}
		Toast.makeText(mcontext, "刷新订单数据", Toast.LENGTH_SHORT).show();
		// Clears the status page at once; case 3 of h clears both pages again when the new data
		// arrives.
		fragmentStatus.Getshowview().removeAllViews();

		getOrderDet();

	}

	//------------------------------------------------------回调的方法的处理

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Mylog.d("fdsafdsafdsa", "xxxxx");
		Mylog.d("loginback", "onActivityResultrequestCode"+requestCode+"\n" +
				" resultCode="+resultCode);
		// Only result code 1 acts; 100 also shows the pager again and hides the login panel before
		// reloading, and 10002, 1001 and 10008 refresh through orderls_fresh.
		if(requestCode==100)
		{
			if(resultCode==1)
			{
				//-----------刷新数据
				Toast.makeText(mcontext, "刷新订单数据", Toast.LENGTH_SHORT).show();
				viewPager.setVisibility(View.VISIBLE);
				showlogin.setVisibility(View.GONE);
				getOrderDet();
			}

		}else if(requestCode==10002)//请求退款代码
		{
			Mylog.d("onActivityResult", "刷新订单数据");
			if(resultCode==1)
			{
				//-----------申请退款
				orderls_fresh();
			}

		}
		else if(requestCode==1001)
		{
			if(resultCode==1)
			{
				orderls_fresh();
			}

		}
		else if(requestCode==10008)
		{
			if(resultCode==1)
			{
				orderls_fresh();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * 获取订单详情 getOrderDet
	 */
	public void getOrderDet() {
		// The order id goes through encodeParam and the password through Uri.encode; the log line
		// below masks the encoded password as "***".
		String move_url = myApp.getWebConfig()+"/index.php?ctrl=app&action=neworderdet"+"&orderid="+encodeParam(orderid)+"&uid="+account+"&pwd="+Uri.encode(password)+"&datatype=json";
		Mylog.d("OrderdetACtivity", "getShopSource() \u947e\u5cf0\u5f47\u7481\u3220\u5d1f\u7487\ufe3d\u510f"+move_url.replace("&pwd="+Uri.encode(password), "&pwd=***"));
		HashMap<String, String> map = new HashMap<String, String>();
		// The callback never touches views; it fills the shared fields and posts to h, which was
		// made on the main thread, so the UI work runs there.
		RequestManager.getInstance(this).requestAsyn(move_url, 0, map, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				try {
					JSONObject allobject = new JSONObject(result.toString());
					// An "error" of "true" sends the server text as arg1 = 1; a missing "error"
					// key throws and ends in arg1 = 5.
					String result_json = allobject.getString("error");
					if(result_json.equals("true")){
						msg.obj = allobject.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);

					}else{

						boolean ishasmsg = allobject.isNull("msg");
						if (ishasmsg) {
							msg.arg1 = 2;
							h.sendMessage(msg);

						} else {

							// getJSONObject and getJSONArray throw when "statuslist" or "gdlist"
							// is missing, which ends in arg1 = 5 before the lists are cleared, so
							// the old rows stay in the lists.
							JSONObject order_det_data = allobject.getJSONObject("msg");
							JSONArray  orderlist_data = order_det_data.getJSONArray("statuslist");
							JSONArray  orderdet_data = order_det_data.getJSONArray("gdlist");

	                        //------------------------------订单数据
							try {
								// The whole "msg" object fills the order bean; a ParseException is
								// only logged and the load goes on.
								JsonHelper.toJavaBean(OrderBean2, allobject.getString("msg"));
							} catch (ParseException e) {
								e.printStackTrace();
							}

							sateParticulars.clear();
							orderParticulars.clear();
							//---------------订单状态
							for(int i=0;i<orderlist_data.length();i++)
							{
								Log.e("单个数据",orderlist_data.getString(i));
								String childjson = orderlist_data.getString(i) ;

								OrderSateParticular data = new OrderSateParticular();
								// An entry that fails to parse is skipped, so the timeline may
								// hold fewer rows than the JSON array.
								try {
									JsonHelper.toJavaBean(data,childjson);
									sateParticulars.add(data);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							//------------------订单内容
							for(int j=0;j<orderdet_data.length();j++)
							{
								String orderparj = orderdet_data.getString(j);
								OrderParticular data1 = new OrderParticular();
								try {
									JsonHelper.toJavaBean(data1,orderparj);
									orderParticulars.add(data1);
								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							msg.arg1 = 3;
							h.sendMessage(msg);


						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.arg1 = 5;
					h.sendMessage(msg);

				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				// Network failure shows a fixed retry message through arg1 = 1.
				Log.e("result", errorMsg);
				Message msg = new Message();
				msg.obj = "网络延迟,请稍后重试";
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		});
	}

	/**
	 * 订单确认收货 ----取消订单 sureorder
	 */
	public void order_update() {
		// doname carries the current action code, e.g. "closeorder" or "sureorder".
		String move_url = myApp.getWebConfig()+"/index.php?ctrl=app&action=newordercontrol"+"&doname="+order_ctrol_code+"&orderid="+encodeParam(orderid)+"&uid="+account+"&pwd="+Uri.encode(password)+"&datatype=json";
		Mylog.d("OrderdetACtivity", "sureorder() \u934f\u62bd\u68f4 \u7039\u6c2c\u5d1f"+move_url.replace("&pwd="+Uri.encode(password), "&pwd=***"));
		HashMap<String, String> map = new HashMap<String, String>();
		RequestManager.getInstance(this).requestAsyn(move_url, 0, map, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				try {
					JSONObject allobject = new JSONObject(result.toString());
					String result_json = allobject.getString("error");
					if(result_json.equals("true")){
						//-----------请空进度条
						Util.dismisDialog();
						msg.obj = allobject.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					}else{
						boolean ishasmsg= allobject.isNull("msg");
						if(ishasmsg){
							Util.dismisDialog();
							msg.arg1 = 2;
							h.sendMessage(msg);
						}else{
							msg.arg1 = 8;
							h.sendMessage(msg);
						}


					}
				} catch (JSONException e) {
					e.printStackTrace();
					//-----------请空进度条
					Util.dismisDialog();
					// A JSON error here sends arg1 = 2, which the handler ignores, unlike
					// getOrderDet's 5.
					msg.arg1 = 2;
					h.sendMessage(msg);
				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				Util.dismisDialog();
				Message msg = new Message();
				msg.obj = "网络延迟,请稍后重试";
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		});
	}

	// String.valueOf turns null into the text "null"; UTF-8 support is required of every Java
	// runtime, so the wrapped exception is not expected.
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	//========================================================页面切换的适配器


	/**
	 * 页面适配器
	 */

	private class MyPageListAdpter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * The adapter keeps the activity's own list, so both fragments live for the whole screen.
		 */
		private ArrayList<Fragment> arrList;

		public MyPageListAdpter(FragmentManager fm, ArrayList<Fragment> arrList) {
			super(fm);
			this.arrList = arrList;
		}

		@Override
		public Fragment getItem(int position) {
			// Hands back the existing fragment and stores its page index as the "id" argument,
			// e.g. page 1 gets "1".
			Fragment fragment = arrList.get(position);
			Bundle args = new Bundle();  //利用Bundle传值
			args.putString("id", position + "");  //传入i的值
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return arrList.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			// Shows the fragment each time its page is attached again.
			fm.beginTransaction().show(fragment).commit();
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Hides the fragment instead of calling super, so its views and the rows added to them
			// are kept when the page leaves the screen.
			Fragment fragment = arrList.get(position);
			fm.beginTransaction().hide(fragment).commit();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {


			// Page 0 highlights the status tab and its underline; page 1 highlights the detail
			// tab.
			if (position == 0) {
				tv_order_state.setTextColor(mcontext.getResources().getColor(R.color.hearbackground));
				tv_order_particular.setTextColor(mcontext.getResources().getColor(R.color.black));
				ll_orderstate_line.setBackgroundColor(mcontext.getResources().getColor(R.color.hearbackground));
				ll_ordersParticular_line.setBackgroundColor(mcontext.getResources().getColor(R.color.normalbk));
			} else if (position == 1) {
				tv_order_state.setTextColor(mcontext.getResources().getColor(R.color.black));
				tv_order_particular.setTextColor(mcontext.getResources().getColor(R.color.hearbackground));
				ll_orderstate_line.setBackgroundColor(mcontext.getResources().getColor(R.color.normalbk));
				ll_ordersParticular_line.setBackgroundColor(mcontext.getResources().getColor(R.color.hearbackground));
			}

		}
	}


	// One click listener for the two tabs and the action button, told apart by view id.
	private class mOnclistner implements View.OnClickListener{
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			switch (v.getId()) {

				case R.id.tv_order_state:
					viewPager.setCurrentItem(0);
					break;
				case R.id.tv_order_particular:
					viewPager.setCurrentItem(1);
					break;

				case R.id.tv_sure_recive:
					orderdo();
					break;
			}

		}
	}


}
