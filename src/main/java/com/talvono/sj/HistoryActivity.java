/*
 * Shows an account's balance history as a paged, pull-to-refresh list, filtered by a date range
 * and by all, incoming or outgoing entries. onCreate wires the views, sets the range to the month
 * ending today and fetches page one. The tab buttons, the search button and the list's refresh and
 * load-more callbacks each adjust page, ordertype or the date strings and then call getSource.
 * getSource builds a GET URL, parses the JSON reply into templs and posts a Message to the static
 * Handler h, whose arg1 selects the outcome. On code 20 the handler copies templs into balances,
 * replacing the list on page one and appending to it otherwise.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.BalanceAdapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import bean.Blanbaen;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class HistoryActivity extends BaseActivity implements XListView.IXListViewListener{
	private XListView listView;
	private List<Blanbaen> balances;
	private BalanceAdapter balanceAdapter;
	private View top;
	private TextView tv_start;
	private TextView tv_end;
	/**
	 * Months are stored here as 1 to 12, but DatePickerDialog uses 0 to 11, so each listener adds
	 * one and each dialog is opened with one subtracted.
	 */
	private int startYear;
	private int startMonthOfYear;
	private int startDayOfMonth;
	private int endYear;
	private int endMonthOfYear;
	private int endDayOfMonth;
	private TextView tv_all;
	private TextView tv_in;
	private TextView tv_out;
	private TextView tv_allline;
	private TextView tv_inline;
	private TextView tv_outline;
	private TextView search;
	/**
	 * These are sent as startday and endday. They are rebuilt from the int fields only when search
	 * is tapped, so picking a date alone does not change the next request.
	 */
	private String startTimeStr = "";
	private String endTimeStr = "";
	/**
	 * ARGB colours that clear uses to draw the unselected tab state.
	 */
	private int BLACK = 0xFF000000;
	private int RED = 0xFFFF0000;
	private int GRAY = 0xFFA5A5A5;
	private int i = 0;
    public String message = "";
    /**
     * Sent as the type parameter: empty for all entries, 2 for incoming and 1 for outgoing, as set
     * by the three tab listeners.
     */
    public  String ordertype = "";
    /**
     * templs holds only the most recently parsed page, while balances is the accumulated list
     * bound to the adapter.
     */
    private List<Blanbaen> templs;
    /**
     * One-based page number. Tabs, search and refresh reset it to 1, load more raises it, and a
     * failed request lowers it again.
     */
    private int page = 1;
    private Context context;
    public static HistoryActivity eva;
    /**
     * Each onCreate replaces this static handler, so callbacks and refresh runnables post to
     * whichever handler it points to at that moment.
     */
    public static Handler h;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.historybalance);
		context=this;
		initView();
        setHeadView();
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        balances = new ArrayList<Blanbaen>();
        templs = new ArrayList<Blanbaen>();
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonthOfYear = calendar.get(Calendar.MONTH)+1;
        endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // The end string is built without zero padding, so month 3 and day 5 give year-3-5.
        // getFrontDate can still parse it because SimpleDateFormat accepts one-digit fields when
        // parsing.
        endTimeStr = endYear+"-"+endMonthOfYear+"-"+endDayOfMonth;
        startTimeStr = getFrontDate(endTimeStr);
        // getFrontDate returns a padded yyyy-MM-dd string, so offsets 0 to 4 and 5 to 7 hold the
        // year and month, and the text after the last dash is the day.
        String str = startTimeStr.substring(startTimeStr.lastIndexOf("-")+1);
        startDayOfMonth = Integer.parseInt(str);
        startYear = Integer.parseInt(startTimeStr.substring(0, 4));
        startMonthOfYear = Integer.parseInt(startTimeStr.substring(5, 7));
		tv_end.setText(endTimeStr);
		tv_start.setText(startTimeStr);
		//初始时间
		tv_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
                
        		// The dialog opens on the current start fields. The label uses dots, while the
        		// request string is rebuilt with dashes only on search.
        		DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
						startYear = year;
						startMonthOfYear = monthOfYear+1;
						startDayOfMonth = dayOfMonth;
						tv_start.setText(year+"."+startMonthOfYear+"."+dayOfMonth);
						 
					}
				}, startYear, startMonthOfYear-1, startDayOfMonth);
        		datePickerDialog.show();
			}
		});
		
		tv_end.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
                
        		DatePickerDialog datePickerDialog = new DatePickerDialog(HistoryActivity.this, new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
						endYear = year;
						endMonthOfYear = monthOfYear+1;
						endDayOfMonth = dayOfMonth;
						tv_end.setText(year+"."+endMonthOfYear+"."+dayOfMonth);
					}
				}, endYear, endMonthOfYear-1, endDayOfMonth);
        		datePickerDialog.show();
			}
		});
		
		//**********************全部账号点击事件****************************//
		tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
				// All three tabs are reset first so that only the tapped one stays highlighted.
				clear();
				tv_all.setTextColor(ContextCompat.getColor(context, R.color.select));
				tv_allline.setBackgroundResource(R.color.select);
				page = 1;
	            ordertype = ""; 
	            getSource();
			}
		});
	    //**********************全部进账点击事件****************************//
		tv_in.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
				clear();
				tv_in.setTextColor(ContextCompat.getColor(context, R.color.select));
				tv_inline.setBackgroundResource(R.color.select);
				ordertype = "2";
				page = 1;
	            getSource();
			}
		});
		 //**********************全部出账点击事件****************************//
		tv_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
				clear();
				tv_out.setTextColor(ContextCompat.getColor(context, R.color.select));
				tv_outline.setBackgroundResource(R.color.select);
				page = 1;
	            ordertype = "1"; 
	            getSource();
			}
		});
		
		//**********************查询点击事件****************************//
		search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Util.isFastDoubleClick()) {
        			return;
        		}
				page = 1;
				String day ;
				String month; 
				String endday; 
		    	String endmoth;
				// Each single-digit day and month gets a leading zero, so day 5 becomes 05 and
				// both strings match yyyy-MM-dd.
				if (startDayOfMonth<10) {
					day = "0"+startDayOfMonth;
				}else {
					day = startDayOfMonth+"";
			      }
				if (startMonthOfYear<10) {
					 month = "0"+startMonthOfYear;
				}else {
					month = startMonthOfYear+"";
			     }
				if (endDayOfMonth<10) {
					 endday = "0"+endDayOfMonth;
				}else {
					endday = endDayOfMonth+"";
				}
				if (endMonthOfYear<10) {
					endmoth = "0"+endMonthOfYear;
				}else {
					endmoth = endMonthOfYear+"";
			    }
				startTimeStr = startYear+"-"+month+"-"+day;
				endTimeStr = endYear+"-"+endmoth+"-"+endday;
				 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				 try {
					 Date start =  sdf.parse(startTimeStr);
			         Date end = sdf.parse(endTimeStr);
			         // Difference in whole days, truncated toward zero. A start one day after the
			         // end gives 1 and is rejected, while equal dates give 0 and the request goes
			         // ahead.
			         long min = (start.getTime() - end.getTime()) / (1000 * 60* 60 * 24);
			         if (min>0) {
			        	 ToastUtil.showToastByThread(context, "开始时间不能大于结束时间,请重新设置");
					}else{
						getSource();								
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			         
		           
			}
		});
	    

		//处理请求结果
		h = new Handler(){

			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes come from getSource: 1 means the server reported an error, 2 means the msg
				// field is null, 4 means a JSON or request failure, and 20 means a page was
				// parsed. Codes 0, 1 and 3 do nothing here.
				switch (msg.arg1) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					Util.alertdialog(HistoryActivity.this, "登录返回信息", "登录成功");
					break;
				case 3:
					
					break;
				case 4:
					Util.alertdialog(HistoryActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
					break;
				case 20:
					// Page one replaces the list contents instead of appending to them.
					if (page == 1) {
						balances.clear();
					}
					for (int i= 0;i<templs.size();i++) {
						Blanbaen blanbaen;
						    blanbaen = templs.get(i);
						    balances.add(blanbaen);
						}
		            // On page one a new adapter is created and load more is re-enabled. Later
		            // pages only notify the existing adapter.
		            if (page == 1) {
				    	balanceAdapter = new BalanceAdapter(HistoryActivity.this, balances);
						listView.setAdapter(balanceAdapter);
						listView.setPullLoadEnable(true);
					}else {
						balanceAdapter.notifyDataSetChanged();
					}
		            // The listener is set again on every successful load and reads balances at
		            // click time.
		            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapter, View arg1,
								int position, long id) {
							if (Util.isFastDoubleClick()) {
			        			return;
			        		}
						    Intent intent = new Intent(HistoryActivity.this,BalanceInformationActivity.class);
						    // One is subtracted from position to get the index into balances.
						    intent.putExtra("balanceId", balances.get(position-1).getId());
							startActivity(intent);
						
					}
		            	
		            	
		            });
			
					break;

				default:
					break;
				}		
			}
		};
		
		getSource();
	}



	/**
	 * Parses a yyyy-MM-dd style string and returns the date one calendar month earlier, in padded
	 * yyyy-MM-dd form. Calendar clamps the day when the earlier month is shorter, so day 31 moved
	 * into a 30-day month becomes 30.
	 */
	private String getFrontDate(String currentData) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = sdf.parse(currentData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        calendar.add(Calendar.MONTH, -1);  //月份-1
        Date preDate = calendar.getTime();
        return sdf.format(preDate);
    }



	/**
	 * Sets the header title and makes the left header image close this screen.
	 */
	private void setHeadView() {
	   setHeaderTitle(top, "账号明细");
	   setHeaderLeftImage(top, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();		
			}	   
	   });
	
	
	}

	private void initView() {
		top = this.findViewById(R.id.top);
		tv_start = this.findViewById(R.id.tv_starttimte);
		tv_end = this.findViewById(R.id.tv_endtimte);
		listView = this.findViewById(R.id.list);
		tv_all = this.findViewById(R.id.eva_all);
		tv_in = this.findViewById(R.id.eva_good);
		tv_out = this.findViewById(R.id.eva_nom);
		tv_allline = this.findViewById(R.id.allline);
		tv_inline = this.findViewById(R.id.goodline);
		tv_outline = this.findViewById(R.id.nomline);
		search = this.findViewById(R.id.tv_search);
		
	}
	
    //**********************重置“全部、进账、出账”的选中状态****************************//
	private void clear(){
		// Puts all three tabs back to black text and a gray underline before the caller highlights
		// one.
		tv_all.setTextColor(BLACK);
		tv_allline.setBackgroundColor(GRAY);
		tv_in.setTextColor(BLACK);
		tv_inline.setBackgroundColor(GRAY);
		tv_out.setTextColor(BLACK);
		tv_outline.setBackgroundColor(GRAY);
	
	}
	
	// **********************停止刷新并更新刷新时间****************************//
	
	private void onLoad() {
		// Ends both the refresh and the load-more indicators and stamps the time from GetTime.
		listView.stopRefresh();	
		listView.stopLoadMore();
		listView.setRefreshTime(GetTime());

	}

	@SuppressLint("SimpleDateFormat")
	public String GetTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}
	// **********************2秒后进行刷新加载****************************//
	
	@Override
	public void onRefresh() {
		// Waits two seconds on h, then restarts from page one. onLoad runs as soon as getSource
		// returns, not when the reply is handled.
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = 1;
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
				// Load more advances page before requesting. If the request fails, onReqFailed
				// steps it back.
				page = page+1;
                getSource();
				onLoad();

		}
		}, 2000);	
	}
	
	//**********************发送网络请求****************************//
	public void getSource() {
		
		// The account, the URL-encoded password, the type, both dates and the page all travel as
		// query parameters, and the param map stays empty.
		String url = myApp.getWebConfig()+("/index.php?ctrl=app&action=shopcostlog&datatype=json&uid="+account+"&pwd="+Uri.encode(password)+"&type="+ordertype+"&startday="+startTimeStr+"&endday="+endTimeStr+"&page="+page);
		// The logged copy replaces the password with asterisks.
		Log.e("url--histroy", url.replace("&pwd="+Uri.encode(password), "&pwd=***"));
		Map<String,String> param;
		param = new HashMap<String,String>();		

			RequestManager.getInstance(context).requestAsyn(url, 0, param, new RequestManager.ReqCallBack() {
				//请求成功回调
		@Override
		public void onReqSuccess(Object result)
		{
			Log.e("add--result", result.toString());
			//更新数据到UI显示
			Message msg = new Message();
			// Cleared first so that templs holds only this reply's rows when code 20 is handled.
			templs.clear();
			JSONObject data;
			try {
				data = new JSONObject(result.toString());
				// The error field is compared as the string "true", and the server's msg text is
				// passed along in obj with code 1.
				if (data.getString("error").equals("true")) {
					Util.dismisDialog();
					msg.obj = data.getString("msg");
					msg.arg1= 1;
					h.sendMessage(msg);
					return;
				}
				else if (data.isNull("msg")) {
					Util.dismisDialog();
					msg.arg1 = 2;
					h.sendMessage(msg);
					return;
				}else if (!data.isNull("msg")) {
					message = data.getString("msg");
				}
			
				// msg must be an array of entries, each with every field read below. Otherwise a
				// JSONException is thrown and the catch reports code 4.
				JSONArray array = data.getJSONArray("msg");
				for (int i = 0; i < array.length(); i++) {
					Blanbaen blanbaen = new Blanbaen();
					blanbaen.setName(array.getJSONObject(i).getString("name"));
					blanbaen.setCost(array.getJSONObject(i).getString("cost"));
					blanbaen.setStatus(array.getJSONObject(i).getString("statusname"));
					blanbaen.setDate(array.getJSONObject(i).getString("adddate"));
					blanbaen.setYue(array.getJSONObject(i).getString("yue"));
					blanbaen.setType(array.getJSONObject(i).getString("type"));
					blanbaen.setId(array.getJSONObject(i).getString("id"));
					blanbaen.setJsid(array.getJSONObject(i).getString("jsid"));
					blanbaen.setSztype(array.getJSONObject(i).getString("sztype"));
					templs.add(blanbaen);
				}
				Util.dismisDialog();
				msg.arg1 = 20;
				h.sendMessage(msg);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Util.dismisDialog();				
				msg.arg1 = 4;
				h.sendMessage(msg);
			}
			
		}

		@Override
		public void onReqFailed(String errorMsg)
		{
			Log.e("result", errorMsg);
			// Only pages after the first are stepped back, so page never drops below 1.
			if (page > 1) {
				page--;// 这一页没有取到,下次加载更多仍请求它
			}
			Message msg = new Message();
			msg.arg1 = 4;
			h.sendMessage(msg);
		}
	});
	}
	
	
}
