/*
 * Shows a balance screen with a paged, filterable list of balance records and three summary
 * amounts, each fetched from the web config's endpoints using the stored account and password. On
 * start-up two requests run: getSource loads one page of records into templs, and getSource2 fills
 * map with the summary figures. Neither callback touches views; each posts a Message whose arg1
 * picks a branch in the shared Handler h. The handler then merges templs into balances and builds
 * or refreshes the adapter, or writes the summary text and arms the withdraw button. The filter
 * tabs, pull-to-refresh and load-more each set page and ordertype before calling getSource again.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import bean.Blanbaen;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.com.cctest.view.XListView.IXListViewListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;

public class BalanceActivity extends BaseActivity implements IXListViewListener {
	/**
	 * Both fields are static, so each new instance overwrites them in onCreate, and both request
	 * methods post their results to h.
	 */
	public static BalanceActivity ord;
	public static Handler h;
	private View top;
	/**
	 * Filter sent as the type parameter: empty for tv_all, "2" for tv_in and "1" for tv_out.
	 */
	private String ordertype = "";
	private TextView tv_all, tv_in, tv_out,tv_allline,tv_inline,tv_outline;
	private Context mcontext;
	private XListView listView;
	/**
	 * balances backs the adapter and keeps every page shown so far, while templs holds only the
	 * latest fetched page until case 3 copies it over.
	 */
	private List<Blanbaen> balances = new ArrayList<Blanbaen>();
	private List<Blanbaen> templs = new ArrayList<Blanbaen>();
	private BalanceAdapter balanceAdapter;
	/**
	 * One-based page sent with each list request; page 1 makes the handler replace the list, and
	 * any higher page makes it append.
	 */
	private int page = 1;
	private TextView tv_cancost, tv_allcost, tv_pay,tv_history;
	/**
	 * ARGB colours that clear() uses to mark a tab as unselected.
	 */
	int GRAY = 0xffcccccc,BLACK=0xff000000;
	/**
	 * The pattern keeps at most two decimals and forces no leading zero, so 1234.5 gives "1234.5"
	 * and 0.456 gives ".46".
	 */
	private DecimalFormat df = new DecimalFormat(".##");
	// 创建Map 赋值
	private Map<String, String> map = new HashMap<String, String>();
	private TextView costTv,allCostTv,payCostTv;
	private Button bt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		top=findViewById(R.id.top);
		setHeadView();
		ord = this;
		mcontext = this;
		initView();
		listView = ord.findViewById(R.id.list);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		tv_history.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
					return;
				}
				Intent intent=new Intent();
				intent.setClass(BalanceActivity.this, HistoryActivity.class);
				startActivity(intent);
			}
		});
		
		// arg1 selects the action: 1 shows msg.obj or opens login, 2 and 4 show fixed dialogs, 3
		// merges a page, 5 shows the summary and 9 reloads both. 0 and any other code do nothing.
		h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case 0:
	
					break;
				case 1:
					// Every sender of arg1 1 sets obj to a String, either "nologin" or the
					// server's msg text.
					if (msg.obj.toString().equals("nologin")) {
						Intent intent = new Intent();
						intent.setClass(BalanceActivity.this, LoginActivity.class);
						startActivity(intent);
					}else {
						Util.alertdialog(BalanceActivity.this, "提示信息", msg.obj.toString());
					}
					
					break;
				case 2:
					Util.alertdialog(BalanceActivity.this, "登录返回信息", "登录成功");
					break;
				case 3:
	                // The first page replaces the list contents. Later pages append to it, e.g.
	                // page 2 adds its rows after the rows of page 1.
	                if (page == 1) {
	                    balances.clear();
	                }
	                for (int i = 0; i < templs.size(); i++) {
	                    Blanbaen balance = templs.get(i);
	                    balances.add(balance);
	                }
	                // A new adapter is built only for page 1, so later pages depend on an earlier
	                // page-1 response having created balanceAdapter.
	                if (page == 1) {
	                    balanceAdapter = new BalanceAdapter(BalanceActivity.this,balances);
	                    listView.setAdapter(balanceAdapter);
	                    listView.setPullLoadEnable(true);
	                } else {
	                    balanceAdapter.notifyDataSetChanged();
	                }
	                // The listener is set again for every page. It reads balances when the item is
	                // clicked, so it always sees the merged list.
	                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	                    @Override
	                    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
	                    	if (Util.isFastDoubleClick()) {
	                        	return;
	                        }
	                    	
	                        // position is shifted by one before indexing, so position 1 opens
	                        // balances.get(0).
	                        Log.e("name", balances.get(position - 1).getName());
	                        Intent intent = new Intent(BalanceActivity.this, BalanceInformationActivity.class);
	                        // BalanceInformationActivity reads this extra and sends it as the txid
	                        // parameter.
	                        intent.putExtra("balanceId",balances.get(position - 1).getId());
	                        startActivity(intent);
	                    }
	                });
					break;							
				case 4:
					Util.alertdialog(BalanceActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
					break;
					
				case 5:
					tv_cancost.setText(map.get("shopcost"));
					// zsr goes through df only when JudgeNum.isDouble accepts it. Otherwise the
					// text is shown unchanged.
					if (JudgeNum.isDouble(map.get("zsr"))) {
						tv_allcost.setText(df.format(Double.parseDouble(map.get("zsr"))));
					} else {
						tv_allcost.setText(map.get("zsr"));
					}
					tv_pay.setText(map.get("yj"));
					
					// The listener reads map when it is clicked, so it passes the latest values.
					// leasttx holds "100" when the server omitted it.
					bt.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (Util.isFastDoubleClick()) {
						    	return;
						    }
							Intent	intent=new Intent();//创建Intent对象
					    	intent.putExtra("cost", map.get("shopcost"));
					    	intent.putExtra("leasttx", map.get("leasttx"));
					    	intent.setClass(BalanceActivity.this, ApplyActivity.class);
					    	startActivity(intent);//跳转到指定的Activity 
							
						}
					});
					break;
				// Reloads both the list and the summary using the current page and ordertype.
				case 9:
					getSource();
					getSource2();
					break;

				default:

					break;
				}
			}

		};
		// Initial load; both requests run independently, and each response goes through h on its
		// own.
		getSource();
		getSource2();

	}
	
	private void setHeadView(){
    	setHeaderTitle(top, "商家结算");
		setHeaderLeftImage(top,new View.OnClickListener() {  
            @Override  
            public void onClick(View v) {  
          		finish();
            }
        });
	}

	/**
	 * Sets the label texts with moneyname from BaseActivity and wires the three filter tabs.
	 */
	private void initView() {
		costTv=findViewById(R.id.tv_cost);
		costTv.setText("可提现金额("+moneyname+")");
		allCostTv=findViewById(R.id.tv_allcost);
		allCostTv.setText("总收入（"+moneyname+"）");
		payCostTv=findViewById(R.id.tv_paycost);
		payCostTv.setText("支付佣金（"+moneyname+"）");
		tv_cancost = findViewById(R.id.cost);
		tv_allcost = findViewById(R.id.allcost);
		tv_pay = findViewById(R.id.paycost);
		bt = findViewById(R.id.take);
		tv_allline = findViewById(R.id.allline);
		tv_inline = findViewById(R.id.goodline);
		tv_outline = findViewById(R.id.nomline);
		
		tv_history = findViewById(R.id.history);
		tv_all = findViewById(R.id.eva_all);
		// Each tab clears all highlights, highlights itself, sets its filter and resets page to 1,
		// so the handler replaces the list instead of appending to it.
		tv_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
	            	return;
	            }
				
				clear();
				tv_all.setTextColor(ContextCompat.getColor(mcontext, R.color.select));
				tv_allline.setBackgroundResource(R.color.select);
				ordertype ="";
				page=1;
				getSource();
			}
		});
		
		tv_in = findViewById(R.id.eva_good);
		tv_in.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
	            	return;
	            }
				clear();
				tv_in.setTextColor(ContextCompat.getColor(mcontext, R.color.select));
				tv_inline.setBackgroundResource(R.color.select);
				ordertype = "2";
				page=1;
				getSource();
				
			}
		});
		
		tv_out = findViewById(R.id.eva_nom);
		tv_out.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
	            	return;
	            }
				
				System.out.println("获取订已发货订单数据");
				clear();
				tv_out.setTextColor(ContextCompat.getColor(mcontext, R.color.select));
				tv_outline.setBackgroundResource(R.color.select);
				page=1;
				ordertype = "1";
				getSource();
				
			}
		});
		
	}

	/**
	 * Returns all three tabs to the unselected look; the clicked tab then restores its own
	 * highlight.
	 */
	private void clear() {
		tv_all.setTextColor(BLACK);
		tv_allline.setBackgroundColor(GRAY);
		tv_in.setTextColor(BLACK);
		tv_inline.setBackgroundColor(GRAY);
		tv_out.setTextColor(BLACK);
		tv_outline.setBackgroundColor(GRAY);
	}

	/**
	 * Called straight after getSource returns, so it stops both indicators and stamps the time
	 * without waiting for the response.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());
	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		// hh is the 12-hour clock with no AM/PM marker, so 15:05 shows as "03:05". Four spaces
		// separate the date from the time.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return format.format(curDate);
	}

	@Override
	public void onRefresh() {
		// Posts the reload to h with a 2000 ms delay.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 在这里写下拉刷新所需要执行的代码;
				page=1;
				getSource();
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 在这里写上拉加载所需要执行的代码;
				page++;
				getSource();
				onLoad();
			}
		}, 2000);
	}

	public void getSource() {
		Message message = new Message();
		// With no stored account, no request is sent. Code 1 with "nologin" makes the handler open
		// LoginActivity.
		if (account == null || account.equals("")) {
			Util.dismisDialog();
			message.obj = "nologin";
			message.arg1 = 1;
			h.sendMessage(message);
		} else {
			String add_url = myApp
					.getWebConfig()
					+ "/index.php?ctrl=app&action=shopcostlog&uid="
					+ account
					+ "&pwd="
					+ Uri.encode(password)+"&type="+ordertype+"&datatype=json&page="+page;
			// the password is masked in the log
			Log.e("url--balance", add_url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
			 Map<String, String> params = new HashMap<String, String>();
			RequestManager requestManager = RequestManager.getInstance(this);
	        requestManager.requestAsyn(add_url, 0, params, new RequestManager.ReqCallBack() {
				
				@Override
				public void onReqSuccess(Object result) {
					Log.e("add--result", result.toString());
					// Cleared first so templs holds only this response's rows.
					templs.clear();
					Message message = new Message();
					JSONObject info;
					try {
						info = new JSONObject(result.toString());
						// A missing "error" key throws JSONException and ends in arg1 4. Only the
						// exact string "true" counts as a server error.
						if (info.getString("error").equals("true")) {
							Util.dismisDialog();
							message.obj = info.getString("msg");
							message.arg1 = 1;
							h.sendMessage(message);
						} else {
							// A null msg is reported as code 2, not as an empty page.
							if (info.isNull("msg")) {					
								Util.dismisDialog();
								message.arg1 = 2;
								h.sendMessage(message);
							} else {
								
								// Each element needs all nine keys. If any key is missing, the
								// exception goes to code 4 and the partly filled templs is never
								// merged.
								JSONArray array = info.getJSONArray("msg");
								
								for (int i = 0; i < array.length(); i++) {
									Blanbaen balance= new Blanbaen();
									balance.setName(array.getJSONObject(i).getString("name"));
									balance.setCost(array.getJSONObject(i).getString("cost"));
									balance.setStatus(array.getJSONObject(i).getString("statusname"));
									balance.setDate(array.getJSONObject(i).getString("adddate"));
									balance.setYue(array.getJSONObject(i).getString("yue"));
									balance.setType(array.getJSONObject(i).getString("type"));
									balance.setId(array.getJSONObject(i).getString("id"));
									balance.setSztype(array.getJSONObject(i).getString("sztype"));
									balance.setJsid(array.getJSONObject(i).getString("jsid"));
									templs.add(balance);
								}
								Util.dismisDialog();
								message.arg1 = 3;
								h.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.dismisDialog();
						message.arg1 = 4;
						h.sendMessage(message);
					}
				}
				
				@Override
				public void onReqFailed(String errorMsg) {
					Log.e("result", errorMsg);
					if (page > 1) {
						page--;// 这一页没有取到,下次加载更多仍请求它
					}
					Message message = new Message();
					message.arg1 = 4;
					h.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * Same login check and error handling as getSource, but it reads a single summary object into
	 * map and reports with arg1 5.
	 */
	public void getSource2() {
		Message message = new Message();
		if (account == null || account.equals("")) {
			Util.dismisDialog();
			message.obj = "nologin";
			message.arg1 = 1;
			h.sendMessage(message);
		} else {
			String add_url = myApp
					.getWebConfig()
					+ "/index.php?ctrl=app&action=tjcxcost&uid="
					+ account
					+ "&pwd="
					+ Uri.encode(password)+"&datatype=json";
			// the password is masked in the log
			Log.e("url---tjcxcost", add_url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
			 Map<String, String> params = new HashMap<String, String>();
			RequestManager requestManager = RequestManager.getInstance(this);
	        requestManager.requestAsyn(add_url, 0, params, new RequestManager.ReqCallBack() {
				
				@Override
				public void onReqSuccess(Object result) {
					Log.e("add--result", result.toString());
					// Cleared before parsing, so if parsing fails part way, map holds only the
					// keys read before the error.
					map.clear();
					Message message = new Message();
					JSONObject info;
					try {
						info = new JSONObject(result.toString());
						if (info.getString("error").equals("true")) {
							Util.dismisDialog();
							message.obj = info.getString("msg");
							message.arg1 = 1;
							h.sendMessage(message);
						} else {
							if (info.isNull("msg")) {					
								Util.dismisDialog();
								message.arg1 = 2;
								h.sendMessage(message);
							} else {
								JSONObject object = info.getJSONObject("msg");
								map.put("shopcost", object.getString("shopcost"));
								map.put("zsr", object.getString("zsr"));
								map.put("yj", object.getString("yj"));
								// When leasttx is absent it falls back to "100", which the
								// withdraw button passes on as the leasttx extra.
								if(object.has("leasttx")){
									map.put("leasttx", object.getString("leasttx"));
								}else {
									map.put("leasttx", "100"); 
								}
								
								Util.dismisDialog();
								message.arg1 = 5;
								h.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Util.dismisDialog();
						message.arg1 = 4;
						h.sendMessage(message);
					}
				}
				
				@Override
				public void onReqFailed(String errorMsg) {
					Log.e("result", errorMsg);
					Message message = new Message();
					message.arg1 = 4;
					h.sendMessage(message);
				}
			});
		}
	}


}
