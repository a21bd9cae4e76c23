/*
 * Looks up orders by a phone number typed into a search box and shows the matches in a list that
 * supports pull-to-refresh and load-more. Searching, refreshing, restarting and loading more each
 * set the shared page counter and then call getHttpData. getHttpData builds a GET URL from the
 * page, phone and gettype fields and hands it to RequestManager. The asynchronous callback parses
 * the JSON reply into dataTemporary and posts a status code to handler. handler merges that batch
 * into dataList on the main thread and chooses which of the three layouts is visible. Tapping a
 * row opens OrderInformationActivity with that order's id and dno.
 */
package com.talvono.sj;

import adapter.OrderSearchAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.OrderFragmentBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class OrderSearchActivity extends BaseActivity implements XListView.IXListViewListener {
    private ImageView backImv;
    private EditText searchEt;
    private TextView searchTv;
    private LinearLayout notOrderLlay;
    private XListView searchOrderLv;
    private LinearLayout orderLlay;

    private OrderSearchAdapter orderAdapter;
    private Context context;
    private String phone = "";
    /**
     * One-based page number sent to the server; page 1 starts a fresh result set, and higher pages
     * append to what is already shown.
     */
    private int page = 1;
    /**
     * The rows bound to orderAdapter; they build up across pages and are cleared only when a
     * page-1 result arrives in handler.
     */
    private List<OrderFragmentBean.MsgBean> dataList = new ArrayList<>();
    /**
     * Holds only the most recent page parsed in the request callback, until handler copies it into
     * dataList.
     */
    private List<OrderFragmentBean.MsgBean> dataTemporary = new ArrayList<>();
    /**
     * The default is overwritten in onCreate by the "type" extra, which is null if the starting
     * intent has none.
     */
    private String gettype = "doing";

    /**
     * Status codes posted from the request callback to handler; ERROR and IS_NULL produce the same
     * empty-result view.
     */
    private final static int ERROR = 0;
    private final static int IS_NULL = 1;
    private final static int CONTENT_LIST = 2;
    private final static int NOT_MORE_DATA = 3;
    private final static int NETWORK_ERROR = 4;


    /**
     * The handler is bound to the thread that created the activity, so dataList and the views are
     * changed there and not inside the network callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case IS_NULL:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case NOT_MORE_DATA:
                    Toast.makeText(context, "没有更多相关订单", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络延迟,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case CONTENT_LIST:
                    // Page 1 replaces the list and later pages append: 10 rows on page 1 followed
                    // by 4 rows on page 2 leaves 14 rows.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // The check uses the running total, so 7 rows hide the load-more footer, while
                    // 10 or more rows show it.
                    if (dataList.size() < 10) {//不足一页时隐藏底部加载更多
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    notOrderLlay.setVisibility(View.GONE);
                    searchOrderLv.setVisibility(View.VISIBLE);
                    orderLlay.setVisibility(View.GONE);
                    orderAdapter.setData(dataList);
                    break;
                case ERROR:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        context = this;
        // getStringExtra returns null when the extra is missing, and that value then goes into the
        // URL unchanged.
        gettype = getIntent().getStringExtra("type");
        initView();
        initLiner();
    }

    private void initLiner() {
        //返回
        backImv.setOnClickListener(new View.OnClickListener() {//返回
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //搜索
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone is captured only here; refresh, load-more and restart keep reusing it
                // until the next search.
                phone = searchEt.getText().toString();
                page = 1;
                getHttpData();
            }
        });
        //搜索到的订单条目
        searchOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps to dataList index i - 1, so position 0 and any position past the
                // last row open nothing.
                if (i - 1 >= 0 && i - 1 < dataList.size()) {
                    Intent intent = new Intent(context, OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(i - 1).getId());
                    intent.putExtra("dno", dataList.get(i - 1).getDno());
                    startActivity(intent);
                }
            }
        });
    }

    private void initView() {
        backImv = findViewById(R.id.back);
        searchEt = findViewById(R.id.et_search);
        searchTv = findViewById(R.id.tv_search);
        notOrderLlay = findViewById(R.id.llay_not_order);
        searchOrderLv = findViewById(R.id.lv_order_search);
        orderLlay = findViewById(R.id.llay_order);

        // The adapter receives the same dataList instance that handler later passes back through
        // setData.
        orderAdapter = new OrderSearchAdapter(context, dataList, this);
        searchOrderLv.setAdapter(orderAdapter);
        // 下拉刷新和加载更多
        searchOrderLv.setPullLoadEnable(true);
        searchOrderLv.setXListViewListener(this);
    }

    public void getHttpData() {
        // Only the password and phone are URL-encoded, and phone is an empty string until the
        // first search; a second page ends with "&page=2".
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newapporder&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json" + "&gettype=" + gettype + "&phone=" + Uri.encode(phone) + "&page=" + page;
        // 日志中不输出密码
        Log.e("order---phone---url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url,
                0, map, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            // Clearing first means a reply that fails to parse leaves no stale
                            // batch behind.
                            dataTemporary.clear();
                            JSONObject object = new JSONObject(result.toString());
                            // Success is detected by the string "false"; an empty "msg" array on
                            // page 1 shows the empty view, while on a later page it only shows the
                            // no-more-orders toast.
                            if (object.getString("error").equals("false")) {
                                JSONArray jsonArray = object.getJSONArray("msg");
                                Gson gson = new Gson();
                                // Gson builds a new list that replaces the one cleared above.
                                dataTemporary = gson.fromJson(jsonArray.toString(), new TypeToken<List<OrderFragmentBean.MsgBean>>() {
                                }.getType());
                                if (dataTemporary.size() == 0) {
                                    if (page == 1) handler.sendEmptyMessage(IS_NULL);
                                    else handler.sendEmptyMessage(NOT_MORE_DATA);
                                } else {
                                    handler.sendEmptyMessage(CONTENT_LIST);
                                }
                            } else if (page == 1) {
                                msg.what = ERROR;
                                msg.obj = object.get("msg");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        // Undoes the increment from onLoadMore, so a failed page 3 rolls page back
                        // to 2 and the next load-more asks for 3 again.
                        if (page > 1) {
                            page--; //这一页没有取到,下次加载更多仍请求它
                        }
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
    }

    /**
     * Ends both the refresh and load-more animations and stamps the refresh header with the
     * current time.
     */
    private void onLoad() {
        searchOrderLv.stopRefresh();
        searchOrderLv.stopLoadMore();
        searchOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {// 获取当前时间
        // Formats the current moment as the date, a run of spaces, and then the time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the order details, reloads page 1 using the
        // last searched phone.
        page = 1;
        getHttpData();
    }

    @Override
    public void onRefresh() {
        // After a two-second delay the list restarts at page 1; onLoad runs as soon as the request
        // is queued, not when its reply arrives.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page = 1;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page is advanced before the request, and onReqFailed steps it back if the
                // request fails.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press drops every pending delayed refresh or load-more and any queued status
        // message; for example, pressing back within the two seconds cancels the request.
        handler.removeCallbacksAndMessages(null);
        return super.onKeyDown(keyCode, event);
    }
}
