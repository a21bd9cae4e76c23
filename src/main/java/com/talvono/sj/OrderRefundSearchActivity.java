/*
 * Searches a paged list of orders filtered by an entered phone number and shows it in an XListView
 * with pull-to-refresh and load-more. Each trigger sets page and calls getHttpData: the search
 * button, refresh, load-more and returning to the screen. Its callback parses the reply into
 * dataTemporary and posts a result code to handler. On the main thread, handler copies
 * dataTemporary into dataList, replacing it on page 1 and appending otherwise, and switches
 * between the list and the empty view. Tapping a row opens OrderInformationActivity with that
 * order's id and dno.
 */
package com.talvono.sj;

import adapter.RefundProcessAdapter;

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

public class OrderRefundSearchActivity extends BaseActivity implements XListView.IXListViewListener {
    private Context            context;
    private ImageView          backImv;
    private EditText           searchEt;
    private TextView           searchTv;
    private LinearLayout       notOrderLlay,orderLlay;
    private XListView          searchOrderLv;
    /**
     * Query last taken from the search box. It is kept across refresh, load-more and onRestart, so
     * those repeat the same search; it is empty until the first search.
     */
    private String             phone = "";
    private RefundProcessAdapter orderAdapter;

    /**
     * One-based page index sent with each request: page 1 means the reply replaces dataList, and
     * any higher page appends to it.
     */
    private int page = 1;
    /**
     * dataList is what the adapter shows; dataTemporary holds only the latest reply's rows until
     * handler copies them in.
     */
    private List<RefundProcessedBean.MsgBean>  dataList        = new ArrayList<>();
    private List<RefundProcessedBean.MsgBean>  dataTemporary   = new ArrayList<>();

    /**
     * Result codes posted from the request callback to handler.
     */
    private static final int ERROR         = 0;
    private static final int IS_NULL       = 1;
    private static final int CONTENT_LIST  = 2;
    private static final int NOT_MORE_DATA = 3;
    private static final int NETWORK_ERROR = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);

        context = this;

        initView();
        initLiner();
    }

    /**
     * 作用：添加监听事件
     */
    private void initLiner(){
        backImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search always restarts at page 1, so the old results are replaced when the
                // reply arrives.
                phone = searchEt.getText().toString();
                page = 1;
                getHttpData();
            }
        });

        searchOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of dataList indexes, so position 0 and any index
                // outside dataList are ignored.
                int index = position - 1;
                if (index >=0 && index < dataList.size()){
                    Intent intent = new Intent(context,OrderInformationActivity.class);
                    intent.putExtra("orderId",dataList.get(index).getId());
                    intent.putExtra("dno",dataList.get(index).getDno());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 作用：初始化控件
     */
    private void initView(){
        backImv        = findViewById(R.id.back);
        searchEt       = findViewById(R.id.et_search);
        searchTv       = findViewById(R.id.tv_search);
        notOrderLlay   = findViewById(R.id.llay_not_order);
        searchOrderLv  = findViewById(R.id.lv_order_search);
        orderLlay      = findViewById(R.id.llay_order);

        orderAdapter = new RefundProcessAdapter(context,dataList);
        searchOrderLv.setAdapter(orderAdapter);
        // Load-more is enabled from the start; the footer content is hidden later whenever fewer
        // than 10 rows are loaded.
        searchOrderLv.setPullLoadEnable(true);
        searchOrderLv.setXListViewListener(this);
    }

    /**
     * 作用：获取接口数据
     */
    public void getHttpData(){
        // Phone and password are URI-encoded, and an empty phone is sent as an empty parameter.
        final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=platformrebackorder&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json&page=" + page + "&phone=" + Uri.encode(phone);
        Log.e("order-refund--wait-url","page=" + page);

        HashMap<String, String> params = new HashMap<>();

        RequestManager.getInstance(context).requestAsyn(url, 0, params,
                new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        JSONObject jsonObject = null;
                        Message message = new Message();
                        try {
                            dataTemporary.clear();
                            jsonObject = new JSONObject(result.toString());

                            if (jsonObject.getString("error").equals("false")){
                                JSONArray jsonArray = jsonObject.getJSONArray("msg");
                                dataTemporary = new Gson().fromJson(jsonArray.toString(),
                                        new TypeToken<List<RefundProcessedBean.MsgBean>>(){}.getType());

                                // An empty page 1 shows the empty view. An empty later page only
                                // shows the no-more toast, so rows already loaded stay visible;
                                // for example, 12 rows from pages 1 and 2 remain when page 3 is
                                // empty.
                                if (dataTemporary.size() == 0){
                                    if (page == 1){
                                        handler.sendEmptyMessage(IS_NULL);
                                    }else{
                                        handler.sendEmptyMessage(NOT_MORE_DATA);
                                    }
                                }else{
                                    handler.sendEmptyMessage(CONTENT_LIST);
                                }
                            }else {
                                // A server error on page 1 shows the empty view. On a later page
                                // it is treated as the end of the list.
                                if (page == 1){
                                    message.what = ERROR;
                                    message.obj  = jsonObject.get("msg");
                                    handler.sendMessage(message);
                                }else {
                                    handler.sendEmptyMessage(NOT_MORE_DATA);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result",errorMsg);
                        // page never drops below 1, so a failed first load or refresh retries page
                        // 1.
                        if (page > 1){
                            page--; //这一页没有取到,下次加载更多仍请求它
                        }
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
    }

    /**
     * Bound to the main looper because it is created during construction; every view change
     * happens here.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case IS_NULL:
                    notOrderLlay.setVisibility(View.VISIBLE);
                    searchOrderLv.setVisibility(View.GONE);
                    orderLlay.setVisibility(View.GONE);
                    break;
                case CONTENT_LIST:
                    // Page 1 replaces the list and later pages append, so rows build up across
                    // load-more calls.
                    if (page == 1){
                        dataList.clear();
                    }

                    dataList.addAll(dataTemporary);

                    // The footer content is hidden when fewer than 10 rows are loaded in total; a
                    // 7-row result hides it, while 10 or more keep it shown. The count covers all
                    // loaded rows, not only the latest page.
                    if (dataList.size() < 10){
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    }else{
                        searchOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    notOrderLlay.setVisibility(View.GONE);
                    searchOrderLv.setVisibility(View.VISIBLE);
                    orderLlay.setVisibility(View.GONE);
                    orderAdapter.setData(dataList);
                    break;
                case NOT_MORE_DATA:
                    Toast.makeText(context,"没有更多相关订单",Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context,"网络延迟,请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * Ends both the refresh and load-more animations and stamps the header with the current time.
     * It is called right after getHttpData issues its request, not when the reply arrives.
     */
    private void onLoad() {
        searchOrderLv.stopRefresh();
        searchOrderLv.stopLoadMore();
        searchOrderLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is a 12-hour field with no AM/PM marker, so 13:05 and 01:05 format alike.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");

        Date curDate = new Date();
        return (dateFormat.format(curDate));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        page = 1;
        getHttpData();
    }

    @Override
    public void onRefresh() {
        // Both list callbacks wait two seconds through handler before acting, and onKeyDown drops
        // any that are still pending.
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
                // The page is advanced before the request, and a failed request steps it back in
                // the callback.
                page = page + 1;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press, including back, drops all pending delayed refresh and load runs and any
        // undelivered result messages before the normal key handling.
        handler.removeCallbacksAndMessages(null);
        return super.onKeyDown(keyCode, event);
    }
}
