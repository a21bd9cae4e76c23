/*
 * Shows a paged list of processed refund orders and opens an order's detail when a row is tapped.
 * getHttpData sends the current page number to the server, parses the reply into dataTemporary,
 * and posts a message code to handler, which runs on the main thread. handler then either merges
 * dataTemporary into dataList and refreshes the adapter, switches to the empty layout, or shows a
 * toast. Pull-to-refresh and returning to the activity reset page to 1, while load-more raises it
 * by one. dataTemporary is shared between the request callback and handler, so handler always
 * reads whatever page was parsed last.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.RefundProcessAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import bean.RefundProcessedBean;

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
import util.ToastUtil;

//处理过的退款列表

public class RefundProcessActivity extends BaseActivity implements XListView.IXListViewListener {
    private View top;
    private XListView processedOrderLv;    //处理过退款的订单
    private LinearLayout nullOrderLlay;        //没有订单时显示
    /**
     * One-based page sent as the page query parameter. handler and the callback both test page ==
     * 1 to choose between replacing and appending, and to tell "no data at all" from "no more
     * pages".
     */
    public int page = 1;
    private Context context;

    private static final int ERROR = 0;//错误信息
    private static final int IS_NULL = 1;   //无数据
    private static final int CONTENT_LIST = 2; //请求成功
    private static final int NOT_MORE_DATA = 3; //没有更多
    private static final int NETWORK_ERROR = 4; //Gson解析错误或网络请求失败
    private RefundProcessAdapter adapter;//适配器
    /**
     * The adapter's backing list; it only grows by appending, except when page 1 arrives.
     */
    private List<RefundProcessedBean.MsgBean> dataList = new ArrayList<>();//正常显示的数据
    /**
     * Holds only the most recently parsed page. The callback replaces it with a new Gson list, and
     * handler copies its elements out with addAll.
     */
    private List<RefundProcessedBean.MsgBean> dataTemporary = new ArrayList<>();//解析到的临时数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_process);
        context = RefundProcessActivity.this;
        initView();
        setHeadView();
        getHttpData();
    }

    private void setHeadView() {
        setHeaderTitle(top, "已处理退款");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setHeaderRightImage(top, R.drawable.order_search, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, OrderRefundSearchActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting page before fetching makes the reply replace the list rather than append a
        // stale page number's results to it.
        page = 1;
        getHttpData();
    }

    private void initView() {
        top = findViewById(R.id.top);
        processedOrderLv = findViewById(R.id.lv_processed_order);
        nullOrderLlay = findViewById(R.id.llay_order_null);

        //运用适配器将数据填充到相应的位置
        adapter = new RefundProcessAdapter(context, dataList);
        processedOrderLv.setAdapter(adapter);
        processedOrderLv.setPullLoadEnable(true);
        processedOrderLv.setXListViewListener(this);
        //点击订单item
        processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For example, tapping the first order gives position 1, which maps to index 0.
                // The upper bound also drops a tap on the footer row, whose position maps to
                // dataList.size().
                int realPosition = position - 1;//因为刷新头部占一个item，所以应该往前退一位
                if (realPosition >= 0 && realPosition < dataList.size()) {
                    Intent intent = new Intent(context, OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(realPosition).getId());
                    intent.putExtra("dno", dataList.get(realPosition).getDno());
                    startActivity(intent);
                }
            }
        });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CONTENT_LIST:
                    // Page 1 replaces everything; later pages append. For example, page 1 with 10
                    // items and then page 2 with 4 items leaves 14 rows.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // The threshold is tested against the accumulated list, not the size of the
                    // last page. A first page of 7 items hides the footer content, and 14 items
                    // show it.
                    if (dataList.size() < 10) {
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    adapter.setData(dataList);
                    break;
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(context, "没有更多新订单");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
                    break;
                default:
                    break;
            }
            // Returning false means the message is not marked handled here; the Handler then falls
            // back to its own handleMessage, which does nothing in this class.
            return false;
        }
    });

    private void onLoad() {
        // Both spinners are stopped regardless of which gesture started them. Callers invoke this
        // right after getHttpData returns, without waiting for onReqSuccess or onReqFailed.
        processedOrderLv.stopRefresh();
        processedOrderLv.stopLoadMore();
        processedOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Uses a 12-hour hh field with no AM/PM marker, and four spaces between the date and the
        // time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        java.util.Date date = new java.util.Date();
        return format.format(date);
    }

    @Override
    public void onRefresh() {
        // The Runnable runs on handler's thread after 2000 ms. It sets page before the request so
        // the reply replaces the list.
        handler.postDelayed(new Runnable() {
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
            public void run() {
                // page is raised before the request. onReqFailed lowers it again so the same page
                // is asked for next time.
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    public void getHttpData() {
        // The request has no body, since map is empty. The account, the Uri.encode-encoded
        // password and the page all travel in the query string.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=platformrebackorder&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&page=" + page;

        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    // Clearing cannot empty dataList, because handler copies the elements rather
                    // than keeping this list.
                    dataTemporary.clear(); //请求清空临时数据
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String error = jsonObject.getString("error");
                    // Only the exact string "false" counts as success; any other value takes the
                    // failure branch.
                    if (error.equals("false")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("msg");
                        dataTemporary = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<RefundProcessedBean.MsgBean>>() {
                        }.getType());
                        // An empty later page does not lower page. For example, if page 3 comes
                        // back empty, page stays 3 and the next load-more asks for page 4.
                        if (dataTemporary.size() == 0) {  //没有订单时
                            if (page == 1) {
                                //是null
                                handler.sendEmptyMessage(IS_NULL);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        } else {
                            handler.sendEmptyMessage(CONTENT_LIST);
                        }

                    } else {
                        // A server error on a later page is reported as the end of the list, not
                        // as an error.
                        if (page == 1) {
                            message.what = ERROR;
                            message.obj = jsonObject.get("msg");
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(NOT_MORE_DATA);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Raised when the body is not JSON or lacks the error or msg key.
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                if (page > 1) {
                    // page is never lowered below 1. For example, page 3 fails, page drops to 2,
                    // and the next load-more asks for 3 again.
                    page--; //这一页没有取到,下次加载更多仍请求它
                }
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }
}
