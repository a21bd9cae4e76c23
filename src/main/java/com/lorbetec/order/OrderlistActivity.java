/*
 * Shows a paged list of orders fetched from the app's web service and lets the user act on each
 * order. The network callbacks in getorderlist and order_update never touch the views directly.
 * Each one posts a Message whose arg1 code selects a branch in the handler h, which merges pages
 * into orderls, shows notices or reloads. Row buttons in the adapter send code 100 with the row
 * position and action name, and orderdo turns that into a confirm dialog, a server update or
 * another screen. After an action succeeds, orderls_fresh patches the stored row in place using
 * the action code and position remembered by orderdo, so those fields must stay set between the
 * two calls.
 */
package com.lorbetec.order;

import android.net.Uri;
import adapter.OrderData;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderBean2;

import com.talvono.sj.BaseActivity;
import com.talvono.sj.PayBalanceAcivity;
import com.talvono.sj.R;
import com.talvono.sj.ShopOrderDishesActivity22;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.Mylog;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.StatusBarUtil;

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class OrderlistActivity extends BaseActivity implements XListView.IXListViewListener {

	// Pull-to-refresh list, created once in loadlistView and reused, so every later adapter is set
	// on this same view.
	private XListView ListViewOrder;
	// Receives every result code from the network callbacks and from the adapter; it is passed to
	// each OrderData so rows can post code 100 back here.
	public Handler h = null;
	private Context mcontext;
	private RelativeLayout shoplayout = null;
	private Handler mHandler;
	
	// Holds only the orders parsed from the latest response; it is cleared before each request and
	// in each success callback, then copied into orderls by handler case 3.
	private List<OrderBean2> temporderls;
	// All orders shown so far across loaded pages; every adapter is built over this same list, so
	// changing it and calling notifyDataSetChanged updates the rows.
	private List<OrderBean2> orderls;
	private OrderData orderAdapter;
	private LinearLayout closebtn;
	private TextView tv_order_edite;
	// Sent as the ordershowtype query parameter; onCreate replaces the default with the launching
	// intent's extra.
	private  String ordershowtype = "0";
	// One-based page to request; reset to 1 on refresh, raised by onLoadMore and lowered again
	// when a later page fails.
	private int page = 1;
	
	// Order id, action code and row index of the last action chosen in orderdo; order_update sends
	// the first two, and orderls_fresh uses the code and the index.
	private String orderid ;
	private String order_ctrol_code ;
	private int order_ctrol_postion;
	
	// Passed to each new OrderData; the edit button flips it and builds a new adapter rather than
	// changing the old one.
	private boolean isEdite=false;
	// Set to the most recently created instance in onCreate.
	public static OrderlistActivity  OrderlistAct;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		
		StatusBarUtil.setWindowStatusBarColor(this);
		
		  myApp.getActivity().add(this);
		  mcontext  = this;
		  OrderlistAct = this;
	      closebtn = findViewById(R.id.closebtn);
		  tv_order_edite = findViewById(R.id.tv_order_edite);
		  shoplayout =findViewById(R.id.mylayout);
		  bindbtn();
		 
		  try {
				// When the intent carries no such extra, getStringExtra returns null and that
				// value replaces the default.
				ordershowtype = getIntent().getStringExtra("ordershowtype");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		  
		  orderid ="0";
		  order_ctrol_code = "";
		  order_ctrol_postion = 0;
		  
		  h = new Handler() {
				@Override
				public void handleMessage(final android.os.Message msg) { 
					super.handleMessage(msg);	
					// arg1 carries the result code; obj holds message text for codes 1 and 100,
					// and arg2 holds the row index for code 100.
					switch (msg.arg1) {
					case 0:
						
						break;
					case  1:
						onLoad();
						// A "nologin" message only stops the list indicators and shows no alert.
						if(!msg.obj.toString().equals("nologin")){
							Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
						}
						
						break;
					case  2:
						onLoad();
						Toast.makeText(mcontext, "没有采购交易", Toast.LENGTH_SHORT).show();
						break;
					case 20:
						onLoad();
						Toast.makeText(mcontext, "没有更多采购交易", Toast.LENGTH_SHORT).show();
						break;
					// Code 25 restarts from the first page; onLoad runs first so is_loading is
					// false and onRefresh is not skipped.
					case 25:
						page =1;
						onLoad();
						onRefresh();
						break;
					// Merges the page just parsed into temporderls. On page 1 the old rows are
					// dropped first; later pages are appended, e.g. 10 shown rows plus a 10-row
					// page 2 gives 20.
					case 3:
						
						Mylog.d("xxxxx", "加载完毕");
						if(page==1){
							orderls.clear();
						}
						
						for(int i = 0;i< temporderls.size();i++){
							OrderBean2 tempbean = temporderls.get(i);
							orderls.add(tempbean);
						}
						
						// Page 1 gets a fresh adapter and turns load-more back on after onRefresh
						// turned it off; later pages only notify the existing adapter.
						if(page==1){
							orderAdapter = new OrderData(OrderlistActivity.this,orderls,getApplicationContext(),ListViewOrder,h,isEdite);
							ListViewOrder.setAdapter(orderAdapter);
							ListViewOrder.setPullLoadEnable(true);
						}else{
							orderAdapter.notifyDataSetChanged();
						}
						// Clears is_loading so the next pull or scroll can start another request.
						onLoad();
						break;
					// Sent by order_update on success. The list is refetched from page 1 while
					// orderls_fresh patches the affected row right away; when the page-1 result
					// arrives in case 3 it replaces the whole list.
					case 5:
						onLoad();
						page =1;
						getorderlist();
						orderls_fresh();
						break;
					// Row button from the adapter: arg2 is the row index in orderls and obj is the
					// action code; the index is kept so orderls_fresh can patch that row later.
					case 100:
						Mylog.d("按钮点击", msg.obj.toString());
						
						OrderBean2 obj = orderls.get(msg.arg2);
						order_ctrol_postion = msg.arg2;
						orderdo(obj,msg.obj.toString());
						
						
		 				break;
					case 111:
					
						Util.alertdialog(mcontext,"定位信息",myApp.getAppname());
						break;
					default:
						break;
					}
				}
			};
		
			((TextView)findViewById(R.id.titlename)).setText("订单列表");
			
			// Both lists must exist before loadlistView, which builds the first adapter over
			// orderls and starts the first fetch.
			orderls = new ArrayList<OrderBean2>();
			temporderls = new ArrayList<OrderBean2>();
			
			Mylog.d("MemberLoginActivity", "初始化数据");
			// Plain handler used only to delay fetches by 500 ms.
			mHandler = new Handler();
			loadlistView();
	}
	
	// Returning to this screen refetches page 1 by calling getorderlist directly, so the
	// is_loading guard is not checked.
	@Override
	protected void onRestart() {
		super.onRestart();
		page =1;
		getorderlist();
	}
	
	// Builds the list view on the first call only, then reattaches it to the cleared container and
	// starts a refresh; is_loading is reset first so a stale flag cannot make onRefresh skip.
	// onActivityResult also calls this for request 100.
	@SuppressLint("ShowToast")
	public  void loadlistView(){
		 Toast.makeText(mcontext, "加载订单数据中", Toast.LENGTH_SHORT).show();
		 shoplayout.removeAllViews();

		 if(ListViewOrder==null){
			  ListViewOrder = new XListView(mcontext);  
			 
			  RelativeLayout.LayoutParams params_table = new RelativeLayout.LayoutParams(
					  RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			
			  ListViewOrder.setLayoutParams(params_table);
			  ListViewOrder.setPullLoadEnable(true);
			  orderAdapter = new OrderData(mcontext,orderls,getApplicationContext(),ListViewOrder,h,isEdite);
			  ListViewOrder.setAdapter(orderAdapter);
			  ListViewOrder.setXListViewListener(this);
		 }
		
		 is_loading =false;
		 shoplayout.addView(ListViewOrder);
		 
		 onRefresh();
		 
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	// Stops both the refresh and load-more indicators, stamps the refresh time and clears
	// is_loading; every handler branch that ends a request goes through here.
	private void onLoad() {
		 ListViewOrder.stopRefresh();
		 ListViewOrder.stopLoadMore();
		 ListViewOrder.setRefreshTime(GetTime());
		 is_loading =false;
	 }
	
	// Lets onRefresh and onLoadMore queue only one delayed fetch at a time; it is set before
	// posting and cleared only by onLoad or loadlistView.
	private boolean is_loading =false;
	 // Pull-down handler: goes back to page 1, turns load-more off until handler case 3 handles
	 // the page-1 result, and fetches after 500 ms.
	 @Override
	public void onRefresh() {
		 
		 if(!is_loading){
			 is_loading =true;
			 this.page = 1;
			 ListViewOrder.setPullLoadEnable(false);
			 mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {		
						getorderlist();
						
					}
				}, 500);
		 }
	}
	 
	 // Current time formatted for the list header's last-refresh label.
	 @SuppressLint("SimpleDateFormat")
	 public String GetTime( ){
	 	  SimpleDateFormat format =   new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss"); 
	 	  Date date    =   new Date(System.currentTimeMillis());   
	 	  return  format.format(date);
	 	
	 }

	// Scroll-to-end handler: advances page before the delayed fetch; if that request fails,
	// onReqFailed steps page back so the same page is requested next time.
	@Override
	public void onLoadMore() {
		if(!is_loading){
			is_loading =true;
			page++;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {		
					getorderlist();
					
				}
			}, 500);
		}
	}
	
	// Dispatches a row action. closeorder, sureorder and delorder ask for confirmation and then
	// call order_update. reback opens the refund screen for a result, and seeorder, reone and
	// gotopay open other screens without one. orderid and order_ctrol_code go into fields first
	// because order_update and orderls_fresh read them from there later.
	public void orderdo(OrderBean2 tempobj ,String order_ctrol_code){
		
		orderid = tempobj.getId();
		this.order_ctrol_code = order_ctrol_code;
		 
		if(order_ctrol_code.equals("closeorder")){
			
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
	        .setTitle("取消订单")
	        .setIcon(R.drawable.ic_launcher)
	        .setPositiveButton("确认提交", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	// Returns without sending when Util.isFastDoubleClick reports a repeated tap.
	            	if(Util.isFastDoubleClick()){
	        			return;
	        		}
	            	Toast.makeText(mcontext, "取消订单数据中", Toast.LENGTH_SHORT).show();
	            	order_update();
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
	             @Override
	             public void onClick(DialogInterface dialog, int which){
	             }
	        }).show();
			
		}else if(order_ctrol_code.equals("sureorder")){
			
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
	        .setTitle("确认订单")
	        .setIcon(R.drawable.ic_launcher)
	        .setPositiveButton("确认收货", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	if(Util.isFastDoubleClick()){
	        			return;
	        		}
	            	Toast.makeText(OrderlistActivity.this, "更新订单数据中", Toast.LENGTH_SHORT).show();
	            	order_update();
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
	             @Override
	             public void onClick(DialogInterface dialog, int which){
	             }
	        }).show();
			
		}else if(order_ctrol_code.equals("delorder")){
			
			new AlertDialog.Builder(new ContextThemeWrapper(mcontext, R.style.AlertDialogCustom))
	        .setTitle("删除订单")
	        .setIcon(R.drawable.ic_launcher)
	        .setPositiveButton("确认提交", new DialogInterface.OnClickListener(){
	            public void onClick(DialogInterface dialog, int which){
	            	if(Util.isFastDoubleClick()){
	        			return;
	        		}
	            	Toast.makeText(OrderlistActivity.this, "删除订单数据中", Toast.LENGTH_SHORT).show();
	            	order_update();
	            }
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener(){
	             @Override
	             public void onClick(DialogInterface dialog, int which){
	             }
	        }).show();
			
			
		}else if(order_ctrol_code.equals("reback")){
			Intent backreason = new Intent();
			backreason.putExtra("orderid", orderid);
			backreason.putExtra("allcost", tempobj.getAllcost());
			backreason.setClass(OrderlistActivity.this, RefundActivity.class);
			
			// With resultCode 1, request code 10002 leads onActivityResult to call orderls_fresh,
			// which marks the row with is_reback "1".
			startActivityForResult(backreason,10002);
		}else if(order_ctrol_code.equals("ping")){
			// nothing to open for "ping"
			
		}else if(order_ctrol_code.equals("seeorder")){
			Intent orderdet = new Intent();
			orderdet.putExtra("orderid", orderid);
			orderdet.putExtra("shopname", tempobj.getShopname());
			
			orderdet.setClass(OrderlistActivity.this, OrderDetFrameActivity.class);
			startActivity(orderdet);
			
		}else if(order_ctrol_code.equals("reone")){
			Intent shopmenu = new Intent();
			shopmenu.putExtra("shopid", tempobj.getshopid());
			shopmenu.putExtra("shopname", tempobj.getShopname());
			shopmenu.putExtra("shoptype", tempobj.getShoptype());
			shopmenu.setClass(OrderlistActivity.this, ShopOrderDishesActivity22.class);
			startActivity(shopmenu);
			
		}else if(order_ctrol_code.equals("gotopay")){
			
			Intent toPayback = new Intent();
			toPayback.putExtra("orderid", orderid);
			toPayback.putExtra("paytype", "order");
			toPayback.putExtra("waitpay_cost", "");			
			toPayback.setClass(OrderlistActivity.this, PayBalanceAcivity.class);
			
			startActivity(toPayback);
		}
		
		
	}
	
	 // Updates one row locally after an action succeeds, without waiting for the server list. It
	 // reads order_ctrol_code and order_ctrol_postion as orderdo left them, so it must not run
	 // before orderdo has picked a row. closeorder sets status "4" and sureorder sets "3";
	 // delorder removes the row, which shifts later rows up by one.
	 public void orderls_fresh(){
		if(order_ctrol_code.equals("closeorder")){
			 Mylog.d("xxxx", "调用取消");	
			 OrderBean2 tempobj = orderls.get(order_ctrol_postion);
			 tempobj.setStatus("4");
			 orderls.set(order_ctrol_postion, tempobj);
			 orderAdapter.notifyDataSetChanged();
				
		}else if(order_ctrol_code.equals("sureorder")){
			 
			 OrderBean2 tempobj = orderls.get(order_ctrol_postion);
			 
			 tempobj.setStatus("3");
			 orderls.set(order_ctrol_postion, tempobj);
			 orderAdapter.notifyDataSetChanged();
			
		}else if(order_ctrol_code.equals("delorder")){
			 Mylog.d("xxxx", "调用删除");	
			 orderls.remove(order_ctrol_postion);
			 orderAdapter.notifyDataSetChanged();
		}else if(order_ctrol_code.equals("reback")){
			 OrderBean2 tempobj = orderls.get(order_ctrol_postion);
			 tempobj.setIs_reback("1");
			 orderls.set(order_ctrol_postion, tempobj);
			 orderAdapter.notifyDataSetChanged();
			 
		}else if(order_ctrol_code.equals("ping")){
			
			 OrderBean2 tempobj = orderls.get(order_ctrol_postion);
			 tempobj.setIs_ping("1");
			 orderls.set(order_ctrol_postion, tempobj);
			 orderAdapter.notifyDataSetChanged();
			
		}else if(order_ctrol_code.equals("gotopay")){
			
			 // A paid order is shown with pay status and order status "1" and the waiting-to-ship
			 // label.
			 OrderBean2 tempobj = orderls.get(order_ctrol_postion);
			 tempobj.setPaystatus("1");
			 tempobj.setStatus("1");
			 
			 tempobj.setseestatus("等待发货");
			 
		  	 orderls.set(order_ctrol_postion, tempobj);
			 orderAdapter.notifyDataSetChanged();
		}
	 }
	 
	 
	 // Handles both header buttons. The edit button switches its label between the two strings and
	 // builds a new adapter with the matching isEdite; the close button finishes the screen.
	 private class mOnlisterner implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {	
			case R.id.tv_order_edite:{
				if(tv_order_edite.getText().equals("编辑")){
					
					tv_order_edite.setText("取消");
					isEdite =true;
					orderAdapter = new OrderData(OrderlistActivity.this,orderls,getApplicationContext(),ListViewOrder,h,isEdite);
					ListViewOrder.setAdapter(orderAdapter);
					
				}else{
					
					tv_order_edite.setText("编辑");
					isEdite =false;
					orderAdapter = new OrderData(OrderlistActivity.this,orderls,getApplicationContext(),ListViewOrder,h,isEdite);
					ListViewOrder.setAdapter(orderAdapter);
				}
				
				break;
			}
			case R.id.closebtn:{
				finish();
				break;
			}
			default:
				break;
			}
		}
		
	 }
	 
	 // Called in onCreate after closebtn and tv_order_edite are found; each button gets its own
	 // listener instance.
	 public void bindbtn(){
		 
		 	closebtn.setOnClickListener(new mOnlisterner());
			tv_order_edite.setOnClickListener(new mOnlisterner());
	 }
	 
	 // Requests the current page with the account credentials in the query string and turns the
	 // JSON reply into a handler code. It sends 1 for a server error message and 2 for no orders
	 // or an unparsable reply. It sends 20 for an empty later page and 3 once the array has been
	 // parsed into temporderls.
	 public void getorderlist(){
		 temporderls.clear();
		 String add_url = myApp.getWebConfig()+"/index.php?ctrl=app&action=neworder&ordershowtype="+ordershowtype+"&uid="+account+"&pwd="+Uri.encode(password)+"&page="+page+"&datatype=json";
		 Log.d("OrderlistACtivity", "getShopSource 获取订单列表");
		 HashMap<String, String> reqParam = new HashMap<String, String>();

		 RequestManager.getInstance(this).requestAsyn(
		 add_url,0, reqParam,// 传递参数
		 new RequestManager.ReqCallBack() {
			 // 请求成功时回调
			 @Override
			 public void onReqSuccess(Object result) {
				 Log.e("add--result", result.toString());
				 Message msg = new Message();
				 temporderls.clear();
				 try {
					 JSONObject jsonObject = new JSONObject(result.toString());
					 if (jsonObject.getString("error").equals("true")) {
						 msg.obj = jsonObject.getString("msg");
						 msg.arg1 = 1;
						 h.sendMessage(msg);
					 } else {
						 if (jsonObject.isNull("msg")) {
							 msg.arg1 = 2;
							 h.sendMessage(msg);
						 } else {
							 System.out.println("转换数据");
							 JSONArray temparray = jsonObject
									 .getJSONArray("msg");
							 // An empty array on page 1 means there are no orders at all (code 2);
							 // on a later page it means the end was reached (code 20).
							 if (temparray.length() < 1) {
								 if(page==1){
									 msg.arg1 = 2;
								 }else{
									 msg.arg1 = 20;
								 }
								 
								 h.sendMessage(msg); // 发送 没有订单的消息
							 } else {
								 for (int i = 0; i < temparray.length(); i++) {
									 String orderJson = temparray.getString(i);
									 OrderBean2 tempobj = new OrderBean2();
									 // An item that fails to convert is skipped, and the remaining
									 // items are still added.
									 try {
										 JsonHelper.toJavaBean(tempobj, orderJson);
										 temporderls.add(tempobj);
									 } catch (ParseException e) {
										 e.printStackTrace();
									 }
								 }
								 
								 Mylog.d("数据长度", ""+temporderls.size());
								 msg.arg1 = 3;
								 h.sendMessage(msg); // 发送 加载完毕的消息
							 }
						 }
					 }
				 } catch (JSONException e) {
					 e.printStackTrace();
					 msg.arg1 = 2;
					 h.sendMessage(msg);
				 }
			 }

			// 请求失败时回调
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result",errorMsg);
				if(page>1){
					page--;// 这一页没有取到,下次加载更多仍请求它
				}
				Message msg = new Message();
				msg.obj = "网络延迟,请稍后重试";
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		 });
	 }
	 
	// Sends the stored action code and order id to the control endpoint. A reply with error "true"
	// posts code 1 with its message. A reply without msg, or one that fails to parse, posts code
	// 2, and any other reply posts code 5, which reloads the list and patches the row.
	// Util.dismisDialog runs on every path except code 5.
	public void order_update(){
		 
		 String add_url = myApp.getWebConfig()+"/index.php?ctrl=app&action=newordercontrol&doname="+order_ctrol_code+"&orderid="+orderid+"&uid="+account+"&pwd="+Uri.encode(password)+"&datatype=json";
		 Mylog.d("OrderdetACtivity", "sureorder() 关闭 定单");
		 HashMap<String, String> reqParam = new HashMap<String, String>();
			// 请求网络
		 RequestManager.getInstance(this).requestAsyn(
					add_url,0, reqParam,// 传递参数
					new RequestManager.ReqCallBack() {
						// 请求成功时回调
						@Override
						public void onReqSuccess(Object result) {
							Log.e("add--result", result.toString());
							Message msg = new Message();
							try {
								JSONObject jsonObject = new JSONObject(result.toString());
								if (jsonObject.getString("error").equals("true")) {	
									Util.dismisDialog();
									msg.obj = jsonObject.getString("msg");
									msg.arg1 = 1;
									h.sendMessage(msg);
								} else {
									if (jsonObject.isNull("msg")) {
										Util.dismisDialog();
										msg.arg1 = 2;
										h.sendMessage(msg);
									} else {	

										msg.arg1 = 5;
										h.sendMessage(msg);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Util.dismisDialog();
								msg.arg1 = 2;
								h.sendMessage(msg);
								
							}
						}

						// 请求失败时回调
						@Override
						public void onReqFailed(String errorMsg) {
							Log.e("result",errorMsg);
							Util.dismisDialog();
							Message msg = new Message();
							msg.obj = "网络延迟,请稍后重试";
							msg.arg1 = 1;
							h.sendMessage(msg);
						}
					});
	 }
	
	// Result code 1 from request 100 rebuilds and refreshes the list; from requests 10002, 1001
	// and 10008 it patches the last acted-on row through orderls_fresh.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Mylog.d("fdsafdsafdsa","xxxxx");
		Mylog.d("loginback", "onActivityResultrequestCode" + requestCode+ "\n resultCode="+resultCode);
		
		if(requestCode==100){
			if(resultCode==1){		
				loadlistView();
			}
		}else if(requestCode ==10002){
			Mylog.d("onActivityResult", "退款返回");
			if(resultCode==1){		
				orderls_fresh();
			}
		
		}else if(requestCode ==1001){
			if(resultCode==1){		
				orderls_fresh();
			}
		}else if(requestCode ==10008){
			if(resultCode==1){		
				orderls_fresh();
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// The back key on its first press finishes the screen; every key event returns false, and
	// super is not called.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			
			return false;
		}
		return false;
	}

}
