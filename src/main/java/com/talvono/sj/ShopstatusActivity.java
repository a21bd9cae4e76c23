/*
 * Shows and edits a shop's settings: an open/closed switch, a pre-order switch and up to three
 * daily opening-time ranges. On start, getshopSource fetches the shop record, and its callback
 * posts the raw response to the static Handler h. Case 14 of that handler restyles the radio
 * buttons and splits the opentime string into twelve hour and minute text views. Every edit goes
 * out through getSource, which sends whatever pair typename and typevalue hold, so each caller
 * sets both before calling it. Time edits go through saveOpenTime, which rebuilds the whole
 * opentime string from the rows that are visible.
 */
package com.talvono.sj;

import android.net.Uri;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import myclass.NewDateDialog;
import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class ShopstatusActivity extends BaseActivity implements View.OnClickListener {
	private View top;
	private LinearLayout setTimeLlay;
	/**
	 * Static reference to the running instance, assigned in onCreate.
	 */
	public static ShopstatusActivity shopin;
	private RadioButton rb1, rb2, rb5, rb6;
	private RadioGroup rg, rg2;
	/**
	 * Key and value of the next edit; getSource reads both when it is called, so callers must set
	 * them first.
	 */
	private String typename = "";
	private String typevalue = "";
	private LinearLayout ll1, ll2, ll3, ll4, ll5, ll6, ll7, ll8, ll9;
	/**
	 * Clock time captured once in onCreate; every picker opens at it unless a neighbouring range
	 * gives a better start, and it is never refreshed.
	 */
	private int hourOfDay;
	private int minute;
	/**
	 * Hour and minute parts of the three ranges, four views per row: tv1–tv4 for row ll7, tv5–tv8
	 * for ll8 and tv9–tv12 for ll9, each as start hour, start minute, end hour, end minute.
	 */
	private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11, tv12;
	private TextView addtime, del, del2, del3;

	/**
	 * Text colour of the selected option; GRAY is for the unselected one, which also gets the
	 * status_gray drawable.
	 */
	int RED = Color.parseColor("#00cd85");
	int GRAY = Color.parseColor("#a5a5a5");
	/**
	 * Most recent picker for the second and third rows; each click on the row builds a new one and
	 * replaces the old.
	 */
	private NewDateDialog secondTimePickerDialog, secondEndTimePickerDialog, thirdTimePickerDialog, thirdEndTimePickerDialog;
	/**
	 * Raw "msg" value of the last successful shop fetch.
	 */
	public String message = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopstatus);
		shopin = ShopstatusActivity.this;
		init();
		setHeadView();
		getshopSource();
		setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		// The current hour and minute become the default time for each picker opened later.
		final Calendar calendar = Calendar.getInstance();
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		addtime = findViewById(R.id.addtime);

		addtime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rapid repeated taps are dropped so one tap reveals only one row.
				if (Util.isFastDoubleClick()) {
					return;
				}
				// Rows are revealed in fixed order, ll7 then ll8 then ll9, taking the first one
				// that is still GONE.
				if (ll7.getVisibility() == View.GONE) {
					ll7.setVisibility(View.VISIBLE);
				} else if (ll8.getVisibility() == View.GONE) {
					ll8.setVisibility(View.VISIBLE);
				} else if (ll9.getVisibility() == View.GONE) {
					ll9.setVisibility(View.VISIBLE);
				} else {
					// Reached only when no row is GONE; the toast says the limit of three ranges
					// is reached.
					if(ll7.getVisibility() == View.VISIBLE&&ll8.getVisibility() == View.VISIBLE&&ll9.getVisibility() == View.VISIBLE) {
						ToastUtil.showToastByThread(ShopstatusActivity.this, "已达到设置上线,不能添加更多的时间");
					}
				}
			}
		});

		rb1 = findViewById(R.id.radioBtn1);
		rb2 = findViewById(R.id.radioBtn2);

		rg = this.findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb1.getId() == checkedId) {
					rb2.setButtonDrawable(R.drawable.status_gray);
					rb2.setTextColor(GRAY);
					rb1.setButtonDrawable(R.drawable.status_red);
					rb1.setTextColor(RED);
					typename = "shopopentype";
					typevalue = "1";
					// The change is sent at once, with no confirmation step; the reply shows a
					// toast through case 3 or an alert through case 1.
					getSource();
				}
				if (rb2.getId() == checkedId) {
					rb1.setButtonDrawable(R.drawable.status_gray);
					rb1.setTextColor(GRAY);
					rb2.setButtonDrawable(R.drawable.status_red);
					rb2.setTextColor(RED);
					typename = "shopopentype";
					typevalue = "0";
					getSource();
				}
			}
		});

		rb5 = findViewById(R.id.radioBtn5);
		rb6 = findViewById(R.id.radioBtn6);

		rg2 = this.findViewById(R.id.rg2);
		rg2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rb5.getId() == checkedId) {
					rb6.setButtonDrawable(R.drawable.status_gray);
					rb6.setTextColor(GRAY);
					rb5.setButtonDrawable(R.drawable.status_red);
					rb5.setTextColor(RED);
					typename = "is_orderbefore";
					typevalue = "1";
					getSource();
				}
				if (rb6.getId() == checkedId) {
					rb5.setButtonDrawable(R.drawable.status_gray);
					rb5.setTextColor(GRAY);
					rb6.setButtonDrawable(R.drawable.status_red);
					rb6.setTextColor(RED);
					typename = "is_orderbefore";
					typevalue = "0";
					getSource();
				}
			}
		});

		// Every request callback posts here; msg.arg1 picks the action, and codes 0 and 4 do
		// nothing.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
					case 0:
						break;
					case 3:
						Toast.makeText(ShopstatusActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						break;
					case 14:
						JSONObject json = null;
						try {
							json = new JSONObject(msg.obj.toString());
							JSONObject shop = json.getJSONObject("msg");
							// Only drawables and colours change; no button is checked here, so the
							// group listeners do not fire and loading the record sends no edit
							// back.
							if (shop.getString("shopopentype").equals("1")) {
								rb1.setButtonDrawable(R.drawable.status_red);
								rb1.setTextColor(RED);
								rb2.setButtonDrawable(R.drawable.status_gray);
								rb2.setTextColor(GRAY);
							} else {
								// A closed shop also clears the pending edit key.
								typename = "";
								rb2.setButtonDrawable(R.drawable.status_red);
								rb2.setTextColor(RED);
								rb1.setButtonDrawable(R.drawable.status_gray);
								rb1.setTextColor(GRAY);
							}
							if (shop.getString("is_orderbefore").equals("1")) {
								rb5.setButtonDrawable(R.drawable.status_red);
								rb5.setTextColor(RED);
								rb6.setButtonDrawable(R.drawable.status_gray);
								rb6.setTextColor(GRAY);
							} else {
								rb6.setButtonDrawable(R.drawable.status_red);
								rb6.setTextColor(RED);
								rb5.setButtonDrawable(R.drawable.status_gray);
								rb5.setTextColor(GRAY);
							}
							String opentime = shop.getString("opentime");
							// An empty value returns from handleMessage at once, leaving the time
							// rows and views as they were.
							if (opentime.equals("")) {
								return;
							}
							// Length picks the number of ranges: one "HH:MM-HH:MM" range is 11
							// characters, so "09:00-21:00" lands here.
							if (opentime.length() < 12) {
								ll7.setVisibility(View.VISIBLE);
								// Each range splits on "-" into start and end, then on ":" into
								// hour and minute; the parts are copied as text without parsing.
								String range[] = opentime.split("-");
								String start = range[0];
								String end = range[1];

								String kss[] = start.split(":");
								String jss[] = end.split(":");

								String kstime = kss[0];
								String kstime2 = kss[1];

								String jstime = jss[0];
								String jstime2 = jss[1];

								tv1.setText(kstime);
								tv2.setText(kstime2);
								tv3.setText(jstime);
								tv4.setText(jstime2);

							} else if (opentime.length() > 12 && opentime.length() < 24) {
								// Two ranges joined by a comma are 23 characters, for example
								// "09:00-12:00,14:00-21:00". Any two-range value is loaded into
								// the first and second rows.
								ll7.setVisibility(View.VISIBLE);
								ll8.setVisibility(View.VISIBLE);
								String slots[] = opentime.split(",");
								String firstRange[] = slots[0].split("-");
								String kss[] = firstRange[0].split(":");
								String jss[] = firstRange[1].split(":");

								String kstime = kss[0];
								String kstime2 = kss[1];

								String jstime = jss[0];
								String jstime2 = jss[1];

								String second = slots[1];

								String secondRange[] = second.split("-");
								String kss2[] = secondRange[0].split(":");
								String jss2[] = secondRange[1].split(":");

								tv1.setText(kstime);
								tv2.setText(kstime2);
								tv3.setText(jstime);
								tv4.setText(jstime2);

								String kstime3 = kss2[0];
								String kstime4 = kss2[1];

								String jstime3 = jss2[0];
								String jstime4 = jss2[1];

								tv5.setText(kstime3);
								tv6.setText(kstime4);
								tv7.setText(jstime3);
								tv8.setText(jstime4);

							} else {
								// Taken for lengths of 12 or 24 and up; three ranges are 35
								// characters, and slots[2] must exist.
								ll7.setVisibility(View.VISIBLE);
								ll8.setVisibility(View.VISIBLE);
								ll9.setVisibility(View.VISIBLE);
								String slots[] = opentime.split(",");
								String firstRange[] = slots[0].split("-");
								String kss[] = firstRange[0].split(":");
								String jss[] = firstRange[1].split(":");

								String kstime = kss[0];
								String kstime2 = kss[1];

								String jstime = jss[0];
								String jstime2 = jss[1];

								String second = slots[1];
								String secondRange[] = second.split("-");
								String kss2[] = secondRange[0].split(":");
								String jss2[] = secondRange[1].split(":");

								tv1.setText(kstime);
								tv2.setText(kstime2);
								tv3.setText(jstime);
								tv4.setText(jstime2);

								String kstime3 = kss2[0];
								String kstime4 = kss2[1];

								String jstime3 = jss2[0];
								String jstime4 = jss2[1];

								tv5.setText(kstime3);
								tv6.setText(kstime4);
								tv7.setText(jstime3);
								tv8.setText(jstime4);

								String third = slots[2];
								String thirdRange[] = third.split("-");
								String kss3[] = thirdRange[0].split(":");
								String jss3[] = thirdRange[1].split(":");


								String kstime6 = kss3[0];
								String kstime7 = kss3[1];

								String jstime8 = jss3[0];
								String jstime9 = jss3[1];

								tv9.setText(kstime6);
								tv10.setText(kstime7);
								tv11.setText(jstime8);
								tv12.setText(jstime9);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 1:
						// A "nologin" message opens the login screen; any other text is shown in
						// an alert.
						if (msg.obj.toString().equals("nologin")) {
							Intent intent = new Intent();
							intent.setClass(ShopstatusActivity.this, LoginActivity.class);
							startActivity(intent);
						} else {
							Util.alertdialog(ShopstatusActivity.this, "提示信息", msg.obj.toString());
						}
						break;
					case 2:
						Util.alertdialog(ShopstatusActivity.this, "登录返回信息", "登录成功");
						break;
					case 4:
						break;
					case 16:
						// Shows a progress dialog and fetches the shop record again; the fetch
						// callbacks close the dialog.
						Util.showDialog(ShopstatusActivity.this, "请稍后", "刷新店铺数据");
						getshopSource();
						break;
				}
			}
		};
		// The dialog stays up until a getshopSource callback calls Util.dismisDialog.
		Util.showDialog(this, "请稍后", "获取店铺数据中..");
		getshopSource();
	}

	private void setHeadView() {
		setHeaderTitle(top, "营业状态");
		// The back arrow just closes the screen; edits have already been sent one by one.
		setHeaderLeftImage(top, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Binds views. Only ll1–ll6, settime, del2 and del3 get the activity as click listener; rows
	 * ll7–ll9 are only shown or hidden.
	 */
	private void init() {
		top = findViewById(R.id.top);
		ll1 = findViewById(R.id.ll1);
		ll1.setOnClickListener(this);
		ll2 = findViewById(R.id.ll2);
		ll2.setOnClickListener(this);
		ll3 = findViewById(R.id.ll3);
		ll3.setOnClickListener(this);
		ll4 = findViewById(R.id.ll4);
		ll4.setOnClickListener(this);
		ll5 = findViewById(R.id.ll5);
		ll5.setOnClickListener(this);
		ll6 = findViewById(R.id.ll6);
		ll6.setOnClickListener(this);
		ll7 = findViewById(R.id.ll7);
		ll8 = findViewById(R.id.ll8);
		ll9 = findViewById(R.id.ll9);
		setTimeLlay = findViewById(R.id.settime);
		setTimeLlay.setOnClickListener(this);
		tv1 = findViewById(R.id.time1);
		tv2 = findViewById(R.id.time2);
		tv3 = findViewById(R.id.time3);
		tv4 = findViewById(R.id.time4);
		tv5 = findViewById(R.id.time5);
		tv6 = findViewById(R.id.time6);
		tv7 = findViewById(R.id.time7);
		tv8 = findViewById(R.id.time8);
		tv9 = findViewById(R.id.time9);
		tv10 = findViewById(R.id.time10);
		tv11 = findViewById(R.id.time11);
		tv12 = findViewById(R.id.time12);

		del = findViewById(R.id.del);
		del2 = findViewById(R.id.del2);
		del3 = findViewById(R.id.del3);

		del2.setOnClickListener(this);
		del3.setOnClickListener(this);
	}

	/**
	 * Static, so the anonymous request callbacks reach the handler through the class rather than
	 * through an instance.
	 */
	public static Handler h;

	/*
	 * 从服务器获取营业状态
	 * */
	public void getshopSource() {
		// GET request carrying account and password; only the password is URI-encoded.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=appshop&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
		// The logged URL has the encoded password masked.
		Log.e("url--get--shop", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
		HashMap<String, String> map = new HashMap<>();
		// Request type 0 with an empty parameter map; everything travels in the query string.
		RequestManager.getInstance(this).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
			// 请求成功
			@Override
			public void onReqSuccess(Object obj) {
				Log.e("add--result", obj.toString());
				Message msg = new Message();
				JSONObject json = null;
				try {
					json = new JSONObject(obj.toString());
					String error = json.getString("error");
					// The "error" field is read as a string and compared to "true"; the server
					// text goes to case 1.
					if (error.equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					}
					// A null "msg" sends case 2, which shows the login-success alert.
					if (json.isNull("msg")) {
						Util.dismisDialog();
						msg.arg1 = 2;
						h.sendMessage(msg);
						return;
					}
					if (!json.isNull("msg")) {
						message = json.getString("msg");
					}
					// The whole body is posted, and case 14 parses it again to read the nested
					// "msg" object.
					msg.obj = obj.toString();
					Util.dismisDialog();
					msg.arg1 = 14;
					h.sendMessage(msg);
				} catch (JSONException e1) {
					// An unparsable reply posts code 4, which the handler ignores, so nothing is
					// shown apart from the dialog closing.
					e1.printStackTrace();
					Util.dismisDialog();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}
			// 请求失败
			@Override
			public void onReqFailed(String errorMsg) {
				// Transport failures show their error text through case 1.
				Log.e("result", errorMsg);
				Util.dismisDialog();
				Message msg = new Message();
				msg.obj = errorMsg;
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		});
	}


	public void getSource() {
		// Sends the pending edit; typename and typevalue are appended to the URL without encoding.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editshop&uid=" + account + "&pwd=" + Uri.encode(password) + "&typename=" + typename + "&typevalue=" + typevalue + "&datatype=json";
		Log.e("shop--url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
		HashMap<String, String> map = new HashMap<>();
		RequestManager.getInstance(this).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
			// 请求成功
			@Override
			public void onReqSuccess(Object obj) {
				Log.e("add--result", obj.toString());
				Message msg = new Message();
				JSONObject json = null;
				try {
					json = new JSONObject(obj.toString());
					String error = json.getString("error");
					if (error.equals("true")) {
						Util.dismisDialog();
						msg.obj = json.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
						return;
					}
					// Any reply whose "error" is not "true" counts as saved and posts case 3, the
					// success toast.
					Util.dismisDialog();
					msg.arg1 = 3;
					h.sendMessage(msg);
				} catch (JSONException e1) {
					e1.printStackTrace();
					Util.dismisDialog();
					msg.arg1 = 4;
					h.sendMessage(msg);
				}
			}
			// 请求失败
			@Override
			public void onReqFailed(String errorMsg) {
				Log.e("result", errorMsg);
				Util.dismisDialog();
				Message msg = new Message();
				msg.obj = errorMsg;
				msg.arg1 = 1;
				h.sendMessage(msg);
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Hiding the row first makes saveOpenTime leave that range out of the rebuilt string.
			case R.id.del2:
				ll8.setVisibility(View.GONE);
				typename = "opentime";
				saveOpenTime();
				break;
			case R.id.del3:
				ll9.setVisibility(View.GONE);
				typename = "opentime";
				saveOpenTime();
				break;
			case R.id.settime:
				// Opens ShopPsActivity; nothing here waits for a result from it.
				Intent intent = new Intent();
				intent.setClass(ShopstatusActivity.this, ShopPsActivity.class);
				startActivity(intent);
				break;
			case R.id.ll1:
				// Start time of the first range.
				NewDateDialog timePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						//The first parameter is the set time view
						//The second parameter is the set time hour
						//The third parameter is the minute time
						String xhour = hour < 10 ? "0" + hour : hour + "";
						// Hour 7 and minute 5 become "07" and "05", so each range keeps the
						// 11-character HH:MM-HH:MM form that the length tests in case 14 rely on.
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv1.setText(xhour + "");
						tv2.setText(xminute + "");
						typename = "opentime";

						// Saves only once the end hour is filled, so a lone start time is not
						// sent.
						if (!tv3.getText().toString().equals("")) {
							saveOpenTime();
						}
					}
				}, hourOfDay, minute, true);
				timePickerDialog.show();
				break;
			case R.id.ll2:
				NewDateDialog endTimePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						//The first parameter is the set time view
						//The second parameter is the set time hour
						//The third parameter is the minute time
						String xhour = hour < 10 ? "0" + hour : hour + "";
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv3.setText(xhour + "");
						tv4.setText(xminute + "");
						typename = "opentime";
						// Setting an end time always saves, even if its start is still empty.
						saveOpenTime();
					}
				}, hourOfDay, minute, true);
				endTimePickerDialog.show();
				break;
			case R.id.ll3:
				secondTimePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						//The first parameter is the set time view
						//The second parameter is the set time hour
						//The third parameter is the minute time
						String xhour = hour < 10 ? "0" + hour : hour + "";
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv5.setText(xhour + "");
						tv6.setText(xminute + "");
						typename = "opentime";

						if (!tv7.getText().toString().equals("")) {
							saveOpenTime();
						}
					}
				}, hourOfDay, minute, true);
				// The picker opens at the first range's end; both parts are parsed with
				// Integer.valueOf, so tv3 and tv4 must hold digits.
				if (!tv3.getText().toString().equals("")) {
					secondTimePickerDialog.updateTime(Integer.valueOf(tv3.getText().toString()), Integer.valueOf(tv4.getText().toString()));
				}
				secondTimePickerDialog.show();
				break;
			case R.id.ll4:
				secondEndTimePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						String xhour = hour < 10 ? "0" + hour : hour + "";
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv7.setText(xhour + "");
						tv8.setText(xminute + "");
						typename = "opentime";
						saveOpenTime();
					}
				}, hourOfDay, minute, true);
				// The second range's end picker opens at that range's start time.
				if (!tv5.getText().toString().equals("")) {
					secondEndTimePickerDialog.updateTime(Integer.valueOf(tv5.getText().toString()), Integer.valueOf(tv6.getText().toString()));
				}
				secondEndTimePickerDialog.show();
				break;
			case R.id.ll5:
				thirdTimePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						String xhour = hour < 10 ? "0" + hour : hour + "";
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv9.setText(xhour + "");
						tv10.setText(xminute + "");
						typename = "opentime";
						if (!tv11.getText().toString().equals("")) {
							saveOpenTime();
						}
					}
				}, hourOfDay, minute, true);
				// The third range's start picker opens at the second range's end.
				if (!tv7.getText().toString().equals("")) {
					thirdTimePickerDialog.updateTime(Integer.valueOf(tv7.getText().toString()), Integer.valueOf(tv8.getText().toString()));
				}
				thirdTimePickerDialog.show();
				break;
			case R.id.ll6:
				thirdEndTimePickerDialog = new NewDateDialog(ShopstatusActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						String xhour = hour < 10 ? "0" + hour : hour + "";
						String xminute = minute < 10 ? "0" + minute : minute + "";
						tv11.setText(xhour + "");
						tv12.setText(xminute + "");
						typename = "opentime";
						saveOpenTime();
					}
				}, hourOfDay, minute, true);
				// The third range's end picker opens at that range's start time.
				if (!tv9.getText().toString().equals("")) {
					thirdEndTimePickerDialog.updateTime(Integer.valueOf(tv9.getText().toString()), Integer.valueOf(tv10.getText().toString()));
				}
				thirdEndTimePickerDialog.show();
				break;
		}
	}


	/**
	 * Rebuilds opentime from the visible rows and sends it. Each later test overrides the earlier
	 * ones. If ll7 is not visible, typevalue keeps its previous value.
	 */
	private void saveOpenTime() {
		typename = "opentime";
		String kstime = tv1.getText().toString();
		String kstime2 = tv2.getText().toString();

		String jstime = tv3.getText().toString();
		String jstime2 = tv4.getText().toString();

		String kstime3 = tv5.getText().toString();
		String kstime4 = tv6.getText().toString();

		String jstime3 = tv7.getText().toString();
		String jstime4 = tv8.getText().toString();

		String kstime5 = tv9.getText().toString();
		String kstime6 = tv10.getText().toString();

		String jstime5 = tv11.getText().toString();
		String jstime6 = tv12.getText().toString();
		// One row: tv1–tv4 "09","00","21","30" gives "09:00-21:30".
		if (ll7.getVisibility() == View.VISIBLE) {
			typevalue = kstime + ":" + kstime2 + "-" + jstime + ":" + jstime2;
		}
		// Also matches when ll9 is visible, but the last test then overrides this value.
		if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.VISIBLE) {
			typevalue = kstime + ":" + kstime2 + "-" + jstime + ":" + jstime2 + "," + kstime3 + ":" + kstime4 + "-" + jstime3 + ":" + jstime4;
		}
		// Second row removed but third kept: the first and third ranges are sent as a two-range
		// value.
		if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.GONE && ll9.getVisibility() == View.VISIBLE) {
			typevalue = kstime + ":" + kstime2 + "-" + jstime + ":" + jstime2 + "," + kstime5 + ":" + kstime6 + "-" + jstime5 + ":" + jstime6;
		}
		if (ll7.getVisibility() == View.VISIBLE && ll8.getVisibility() == View.VISIBLE && ll9.getVisibility() == View.VISIBLE) {
			typevalue = kstime + ":" + kstime2 + "-" + jstime + ":" + jstime2 + "," + kstime3 + ":" + kstime4 + "-" + jstime3 + ":" + jstime4 + "," + kstime5 + ":" + kstime6 + "-" + jstime5 + ":" + jstime6;
		}
		// Sends typename "opentime" with the value built above; the reply goes through case 3 or
		// case 1.
		getSource();
	}
}
