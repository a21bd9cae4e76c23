/*
 * Lets the user pick a refund reason for an order and submit a refund request. onCreate reads the
 * orderid and allcost extras, wires the buttons, creates handler h and then calls rebackreason.
 * rebackreason fetches the reason list on a background thread; its callback stores the JSON array
 * in jarray and posts arg1 code 6, and h then inflates one selectable row per entry into
 * showlistreason. The reason field holds the selected row's text and is shared by the row builder,
 * viewClickListener and order_update. The submit button calls order_update; a successful reply
 * finishes with result code 1, while the close button or back key finish with RESULT_CANCELED.
 */
package com.lorbetec.order;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvono.sj.R;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.MyApp;
import myapp.Mylog;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 选择退款理由
 * 
 */

@SuppressLint({ "HandlerLeak", "ShowToast" })
public class RefundActivity extends Activity {

	// Dispatches on msg.arg1 from both request callbacks: 1 shows msg.obj in an alert (a "nologin"
	// text becomes a fixed login prompt), 2 toasts an empty-result notice, 5 finishes with result
	// code 1 and 6 builds the reason rows; 3, 100 and 111 only log or show the app name, and 10
	// does nothing.
	public Handler h = null;
	private ArrayList<Activity> activities;
	private MyApp app;
	// One inflated row per jarray entry, indexed by position; it stays null until code 6 is
	// handled, and viewClickListener walks it to move the selection mark.
	private View[] reasonview;
	// Written by the rebackreason callback before it posts code 6, then read on the UI thread when
	// that message is handled.
	private JSONArray jarray;
	private LinearLayout showlistreason;
	private Context mcontext;
	private String orderid = "" ;//订单号
	private String allcost = "";
	// Text of the selected reason as sent to the server: trimmed, with every '%' and space
	// removed, so " 不想要 % " becomes "不想要"; it stays empty if no reasons load.
	private String reason = "";
	private LinearLayout ll_refund_closebtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund);
		app = (MyApp) getApplicationContext();
		mcontext = this;
		activities = app.getActivity();
		activities.add(this);
		Intent intent = getIntent();
		// orderid is appended to the submit URL without encoding; allcost is only displayed, as
		// "￥" followed by its value.
		orderid = intent.getStringExtra("orderid");
		allcost = intent.getStringExtra("allcost");
		// Runs before rebackreason so that showlistreason is already found when message 6 adds
		// rows to it.
		setoncliclistener();
		// Created on the UI thread, so handleMessage runs there and may touch views on behalf of
		// callbacks from other threads; it must exist before rebackreason starts, since both
		// request callbacks post to h.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					if (msg.obj.toString().equals("nologin")) {
						Util.alertdialog(mcontext, "提示信息", "未登录，登录后才能操作");
					} else {
						Util.alertdialog(mcontext, "提示信息", msg.obj.toString());
						Log.e("fanhuishuju",msg.obj.toString());
					}
					break;
				case 2:
					Toast.makeText(mcontext, "返回结果为空", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Mylog.d("xxxxx", "加载完毕");
					break;
				case 5:
					// Result code 1 equals RESULT_FIRST_USER, distinct from RESULT_OK (-1) and
					// from the RESULT_CANCELED (0) sent by the close button and back key, so the
					// caller can tell a submitted refund apart.
					Intent intent = new Intent();
					setResult(1, intent);
					finish();
					break;
				case 10:
					break;
				case 100:
					Mylog.d("按钮点击", msg.obj.toString());
					break;
				case 111:
					Util.alertdialog(mcontext, "定位信息", app.getAppname());
					break;
				case 6:
					// Rows are built in order, so row i shows the name of jarray entry i and its
					// listener carries the same index i.
					reasonview=new View[jarray.length()];
					for(int i=0;i<jarray.length();i++){
						View rview=View.inflate(mcontext, R.layout.item_refund_reason_item, null);
						rview.setTag(i);
						reasonview[i]=rview;
						ImageView img1=rview.findViewById(R.id.unselet_img);
						ImageView img2=rview.findViewById(R.id.seleted_img);
						TextView textname=rview.findViewById(R.id.textname);
						// An entry without a name string is logged, and its row keeps whatever
						// text the layout gives it.
						try {
							textname.setText(jarray.getJSONObject(i).getString("name"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						//第1项默认被选中
						if(i==0){
							// The first row starts selected, so submitting without touching the
							// list still sends the first reason.
							reason = textname.getText().toString().trim().replaceAll("%", "").replace(" ", "");
							img1.setVisibility(View.GONE);
							img2.setVisibility(View.VISIBLE);
						}else{
							img1.setVisibility(View.VISIBLE);
							img2.setVisibility(View.GONE);
						}
						rview.setOnClickListener(new viewClickListener(i));
						showlistreason.addView(rview);
					}
					break;
				}
			}
		};
		rebackreason();
	}

	private void setoncliclistener() {
		ll_refund_closebtn=findViewById(R.id.ll_refund_closebtn);
		ll_refund_closebtn.setOnClickListener(new  mOncliclisetener());
		((LinearLayout)findViewById(R.id.subbtn)).setOnClickListener(new  mOncliclisetener());
		showlistreason=findViewById(R.id.showlistreason);
		TextView allcosttext=findViewById(R.id.allcost);
		allcosttext.setText("￥"+allcost);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key cancels; returning false leaves every key
		// unhandled, so the default handling still runs as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		return false;
	} 
	/**
	 * ll_refund_closebtn
	 *subbtn 
	 *
	 */
	private class  mOncliclisetener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Close cancels without a request; submit shows a toast first and then starts
			// order_update, whose reply arrives through h.
			switch (v.getId()) {
			case R.id.ll_refund_closebtn:
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			case R.id.subbtn:
				Toast.makeText(mcontext, "提交退款申请", Toast.LENGTH_SHORT).show();
				order_update();
				break;
			default:
				break;
			}
		}
		
	} 
	/**
	 * 全部退款理由
	 */
	public boolean rebackreason() {
		// The thread only reads the stored account and issues the asynchronous request; the method
		// returns false at once, and the outcome reaches the screen only as a message to h.
		new Thread() {
			@Override
			public synchronized void start() {
				super.start();
			}
			@Override
			public void run() {
				super.run();
				// 获取sp存储的帐户信息
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				// Credentials come from the userInfo preferences and default to empty strings;
				// only the password is URI-encoded in the URL.
				String uid = sp.getString("uid", "");
				String pwd = sp.getString("pass", "");
				 
				String url;
					url = app.getWebConfig()
				+ "/index.php?ctrl=app&action=rebackreason&uid="
				+ uid + "&pwd=" + Uri.encode(pwd) + "&datatype=json";
				 
				// The logged URL has its encoded password segment replaced by ***.
				Mylog.d("OrderdetACtivity", "获取退款理由"+url.replace("&pwd=" + Uri.encode(pwd), "&pwd=***"));
				HashMap<String, String> paramsmap = new HashMap<String, String>();
				RequestManager.getInstance(RefundActivity.this).requestAsyn(url, 0, paramsmap, new RequestManager.ReqCallBack() {

							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
								Message message = new Message();
								JSONObject jsobj;
								try {
									 
									jsobj = new JSONObject(result.toString());
									// Reply shape: error "true" turns msg into code 1, and a null
									// or missing msg gives code 2; otherwise msg must be an array.
									// A missing error key or a non-array msg throws into the
									// catch, which also posts code 2.
									if (jsobj.getString("error").equals("true")) {// 请求出错
										 
										Util.dismisDialog();
										message.obj = jsobj.getString("msg");
										message.arg1 = 1;
										h.sendMessage(message);
										return;	 
									}
									if (jsobj.isNull("msg")) {// msg为空
										 
										Util.dismisDialog();
										message.arg1 = 2;
										h.sendMessage(message);
										return;
									}
									System.out.println("转换数据");
									// Assigned before code 6 is posted so the handler reads this
									// array; an empty array, such as msg: [], posts code 2 instead
									// and no rows are built.
									jarray = jsobj.getJSONArray("msg");//转换数据
								 
									if (jarray.length() < 1) {// msg为空
										message.arg1 = 2;
										h.sendMessage(message);
										return;
									} else {
										message.arg1 = 6;
									h.sendMessage(message);
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									Util.dismisDialog();
									message.arg1 = 2;
									h.sendMessage(message);
									return;
								}
							}
							@Override
							public void onReqFailed(String errorMsg) {
								// On a network failure the user sees a retry alert through code 1.
								Log.e("result", errorMsg);
								Message message = new Message();
								message.obj = "网络延迟,请稍后重试";
								message.arg1 = 1;
								h.sendMessage(message);
							}
				});
			}
		}.start();
		return false;
	}
	
	// Submits the refund: reads the stored credentials and the contentback text, then requests the
	// reback action with orderid, content and the current reason. Error "true" posts code 1 with
	// msg, a null msg posts 2, and any other parseable reply posts 5, which finishes the screen
	// with result code 1.
	public boolean order_update() {
		new Thread() {
			@Override
			public synchronized void start() {
				super.start();
			}
			@Override
			public void run() {
				super.run();
				SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
				String uid = sp.getString("uid", "");
				String pwd = sp.getString("pass", "");
			    EditText contentback=findViewById(R.id.contentback);
			     
			    // Cleaned the same way as reason before encoding, so " 坏了 % 退 " becomes "坏了退".
			    String  backconent= contentback.getText().toString().trim().replaceAll("%", "").replace(" ", "");
				String url;
				url = app.getWebConfig()
				    +"/index.php?ctrl=app&action=newordercontrol&doname=reback&orderid="+orderid+"&uid="
					+ uid + "&pwd=" + Uri.encode(pwd) + "&datatype=json"+"&content="+Uri.encode(backconent)+"&reason="+Uri.encode(reason);
				 
				Log.e("OrderdetACtivity", "sureorder() 退款申请 定单" + url.replace("&pwd=" + Uri.encode(pwd), "&pwd=***"));
				HashMap<String, String> paramsmap = new HashMap<String, String>();
				RequestManager.getInstance(RefundActivity.this)
				.requestAsyn(url, 0, paramsmap, new RequestManager.ReqCallBack() {
							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
								Message message = new Message();
								JSONObject jsobj;
								try {
									jsobj = new JSONObject(result.toString());
									if (jsobj.getString("error").equals("true")) {// 请求出错
										message.obj = jsobj.getString("msg");
										message.arg1 = 1;
										h.sendMessage(message);
										return;	 
									}
									if (jsobj.isNull("msg")) {// msg为空
										message.arg1 = 2;
										h.sendMessage(message);
										return;
									}
									// Any non-null msg counts as success; its content is not
									// checked.
									message.arg1 = 5;
									h.sendMessage(message);
									 
								} catch (JSONException e1) { 
									e1.printStackTrace();
									Util.dismisDialog();
									message.arg1 = 2;
									h.sendMessage(message);
									return;
								}
							}
							@Override
							public void onReqFailed(String errorMsg) {
								Log.e("result", errorMsg);
								Message message = new Message();
								message.obj = "网络延迟,请稍后重试";
								message.arg1 = 1;
								h.sendMessage(message);
							}
				});
			}
		}.start();
		return false;
	}
 
	//并且实现他的监听器
	public class viewClickListener implements View.OnClickListener{
		/**
		 * Index of this listener's row in reasonview, fixed when the row is built.
		 */
		private int position=0;
		 
		public viewClickListener(int position){
				this.position=position;
		} 
		@Override
		public void onClick(View v) {
			Mylog.d("click时间", position+"位置");
			// reasonview is set here, since listeners are attached only while rows are built;
			// exactly the clicked row shows the selected image and supplies reason, and every
			// other row shows the unselected one.
			for(int i=0;i<reasonview.length;i++){
				 
				View rview=reasonview[i];
				ImageView img1=rview.findViewById(R.id.unselet_img);
				ImageView img2=rview.findViewById(R.id.seleted_img);
				 
				 
				if(i==position){
					img1.setVisibility(View.GONE);
					img2.setVisibility(View.VISIBLE);
					TextView textname=rview.findViewById(R.id.textname);
					reason = textname.getText().toString().trim().replaceAll("%", "").replace(" ", "");
				}else{
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.GONE);
				}
			}
		}
		 
	}
}
