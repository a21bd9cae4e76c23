/*
 * Lets the user pick a start and end date and pages through the orders a web endpoint returns for
 * that range, shown in a pull-to-refresh list. search() builds the request from the two date
 * labels, the account, the password and the current page, then parses the JSON reply into templs.
 * It reports the outcome to the handler h as an arg1 code. Code 3 copies templs into orders,
 * replacing the list on page 1 and appending on later pages, then creates or refreshes the
 * adapter. onRefresh and onLoadMore post their work through h, so they rely on onCreate having
 * created it first.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.ShanhuiOrderAdapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import bean.Shanhuibean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class ShorderActivity extends BaseActivity implements
		XListView.IXListViewListener {
	/**
	 * Static handler created at the end of onCreate; the request callbacks and the delayed refresh
	 * and load-more runnables all go through it, and it dispatches on arg1 (1 server message, 2
	 * fixed dialog, 3 show rows, 4 failure).
	 */
	public static Handler h;
	public static ShorderActivity eva = null;
	int index = 0;

	private TextView tv_start;
	private TextView tv_end;
	private TextView search;
	private View top;
	public String message = "";
	private String starttime = "";
	private String endtime = "";
	/**
	 * One-based page sent to the server; the search button and pull-to-refresh reset it to 1, and
	 * load-more raises it once an adapter exists.
	 */
	private int page = 1;
	XListView listView;
	/**
	 * Rows from the latest reply only; cleared at the start of every successful response before
	 * parsing.
	 */
	private List<Shanhuibean> templs;
	private int year, monthOfYear, dayOfMonth, minute;
	ShanhuiOrderAdapter orderAdapter;
	private String searchcost;
	private String searchcount;
	private String monthcost;
	private String monthcount;
	private String weekcost;
	private String weekcount;
	private String daycost;
	private String daycount;
	/**
	 * Every page shown so far; the adapter is built over this same list, so appending and calling
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private List<Shanhuibean> orders;// 订单列表

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goshop);
		initView();
		setHeadView();
		// Today's date, kept in fields so both date pickers open on it, whatever date the label
		// currently shows.
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		monthOfYear = cal.get(Calendar.MONTH);
		dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		// Calendar.MONTH is zero-based, so one is added for display: the fourth month is stored as
		// 3 and shown as 4.
		int mo = Integer.valueOf(monthOfYear) + 1;
		// The start date defaults to one month before today; Calendar.add clamps the day when the
		// previous month is shorter, and neither label pads single-digit months or days with
		// zeros.
		Calendar front = Calendar.getInstance();
		front.add(Calendar.MONTH, -1);
		tv_start.setText(front.get(Calendar.YEAR) + "-" + (front.get(Calendar.MONTH) + 1) + "-" + front.get(Calendar.DAY_OF_MONTH));
		tv_end.setText(year + "-" + mo + "-" + dayOfMonth);
		orders = new ArrayList<Shanhuibean>();
		templs = new ArrayList<Shanhuibean>();
		// Enables the load-more footer so that onLoadMore can fire.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		tv_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()){
					return;
				}
				// The listener's year parameter shadows the field, and its month is zero-based,
				// hence the +1 in the label text.
				new DatePickerDialog(ShorderActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								tv_start.setText(year + "-" + (month + 1) + "-"
										+ day);
							}
						}, year, monthOfYear, dayOfMonth).show();
			}
		});
		tv_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()){
					return;
				}
				new DatePickerDialog(ShorderActivity.this,
						new DatePickerDialog.OnDateSetListener() {
							public void onDateSet(DatePicker view, int year,
									int month, int day) {
								tv_end.setText(year + "-" + (month + 1) + "-"
										+ day);
							}
						}, year, monthOfYear, dayOfMonth).show();
			}
		});
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()){
					return;
				}
				// A new search starts from the first page so the handler replaces the list instead
				// of appending to it.
				page = 1;
				search();
			}
		});
		h = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 1:
					Util.alertdialog(ShorderActivity.this, "提示信息", msg.obj.toString());
					break;
				case 2:
					Util.alertdialog(ShorderActivity.this, "登录返回信息","登录成功");
					break;

				case 4:
					Util.alertdialog(ShorderActivity.this,
							"数据获取失败", "将检查网络连接或者联系客服");
					break;
				case 3:

					// 转换订单数据
					System.out.println("处理数据:转换数据内容");

					// Only page 1 clears the list, so a new search or a refresh replaces the
					// results and later pages are added below.
					if (page == 1) {
						orders.clear();
					}
					for (int i = 0; i < templs.size(); i++) {
						Shanhuibean bean = templs.get(i);
						orders.add(bean);
					}

					// The adapter is created only for page 1; later pages only notify it, which
					// works because onLoadMore keeps page at its current value until an adapter
					// exists.
					if (page == 1) {
						orderAdapter = new ShanhuiOrderAdapter(
								ShorderActivity.this, orders);
						listView.setAdapter(orderAdapter);
						listView.setPullLoadEnable(true);
					} else {
						orderAdapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
	}

	private void initView() {
		top = findViewById(R.id.top);
		tv_start = findViewById(R.id.tv_starttimte);
		tv_end = findViewById(R.id.tv_endtimte);
		search = findViewById(R.id.tv_search);
		listView = findViewById(R.id.listView);
	}

	private void setHeadView() {
		setHeaderTitle(top, "闪惠订单查询");
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The label texts are sent as startday and endday exactly as shown; only the password is
	 * URL-encoded.
	 */
	public void search() {
		starttime = tv_start.getText().toString();
		endtime = tv_end.getText().toString();
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=shopyhorderlist&datatype=json&uid="
				+ account + "&pwd=" + Uri.encode(password) + "&startday=" + starttime
				+ "&endday=" + endtime+"&page="+page;
		// 日志中隐藏密码
		Log.e("url--search", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));

		HashMap<String, String> params = new HashMap<>();

		RequestManager.getInstance(this).requestAsyn(url,
				0, params,
				new RequestManager.ReqCallBack() {

					@Override
					public void onReqSuccess(Object json) {
						Log.e("add--result", json.toString());
						// A response that fails to parse sends code 4 and leaves orders untouched,
						// so the list on screen is kept.
						templs.clear();
						Message msg = new Message();
						try {
							JSONObject root = new JSONObject(json.toString());
							// A missing error key throws JSONException and ends up as code 4.
							String error = root.getString("error");

							if (error.equals("true")) {
								Util.dismisDialog();
								msg.obj = root.getString("msg").toString();
								msg.arg1 = 1;
								h.sendMessage(msg);
								return;
							} 
							// A null msg takes a separate path: the handler's code 2 shows a fixed
							// dialog and no rows are loaded.
							if (root.isNull("msg")) {
								Util.dismisDialog();
								msg.arg1 = 2;
								h.sendMessage(msg);
								return;
							}
							if (!root.isNull("msg")) {
								message = root.getString("msg");
							}
							System.out.println("转换数据");
							// msg must be a JSON array here; an object or a string throws and
							// becomes code 4.
							JSONArray msgJSONArray = root.getJSONArray("msg");
							for (int i = 0; i < msgJSONArray.length(); i++) {
								Log.i(".......................", ""
										+ msgJSONArray.getJSONObject(i));
								Shanhuibean bean = new Shanhuibean();
								// Code counts down from the end: with 5 rows, the first gets "4"
								// and the last gets "0".
								bean.setCode((msgJSONArray.length() - i - 1)
										+ "");
								// Every row must have all six keys; one missing key aborts the
								// whole page via the exception path, so none of its rows are
								// shown.
								bean.setPhone(msgJSONArray.getJSONObject(i)
										.getString("buyorderphone"));
								bean.setDno(msgJSONArray.getJSONObject(i)
										.getString("dno"));
								bean.setTime(msgJSONArray.getJSONObject(i)
										.getString("addtime"));
								bean.setYhcost(msgJSONArray.getJSONObject(i)
										.getString("yhcost"));
								bean.setXfcost(msgJSONArray.getJSONObject(i)
										.getString("xfcost"));
								bean.setSjcost(msgJSONArray.getJSONObject(i)
										.getString("sjcost"));
								templs.add(bean);
							}
							System.out.println("返回数据结束");
							Util.dismisDialog();
							System.out.println("关闭提示");
							msg.arg1 = 3;
							h.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							Util.dismisDialog();
							msg.arg1 = 4;
							h.sendMessage(msg);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						// A transport failure shows the same network-failure dialog as a parse
						// error.
						Log.e("result", errorMsg);
						Util.dismisDialog();
						Message msg = new Message();
						msg.arg1 = 4;
						h.sendMessage(msg);
					}
				}

		);
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Called right after search() is started, so the header and footer animations stop before
		// the reply arrives.
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// Uses hh, a 12-hour hour with no AM/PM marker: 15:04:05 shows as 03:04:05, after four
		// spaces.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		Date currentTime = new Date();
		return format.format(currentTime);
	}

	@Override
	public void onRefresh() {
		// Waits two seconds on the handler's thread, then reloads page 1.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
				search();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (orderAdapter != null) { // 还没有查询过时先加载第一页
					// After page n has been shown, this asks for page n+1, and code 3 then appends
					// its rows.
					page += 1;
				}
				search();
				onLoad();
			}
		}, 2000);
	}
}
