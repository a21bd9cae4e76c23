/*
 * Lists the merchant's orders from the server's appwaitorder action as a paged pull-to-refresh
 * list. Every reload goes through getHttpData with the current page. Its callback fills
 * dataTemporary and sends a what-code to the handler, which merges that data into dataList and the
 * adapter or shows the empty layout or a toast. page is set back to 1 by onResume, refresh,
 * EventBus OrderEventMessage posts and taps on the empty-state image. Load-more raises page, and a
 * failed request lowers it again. Tapping a row opens OrderInformationActivity with that order's
 * id and dno.
 */
package fragment;

import android.net.Uri;
import adapter.ProcessedNewOrderAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.ProcessedNewOrderBean;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.OrderInformationActivity;
import com.talvono.sj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.com.cctest.view.XListViewFooter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class ProcessedNewOrderFragment extends Fragment implements XListView.IXListViewListener {

    private XListView processedOrderLv;
    private LinearLayout nullOrderLlay;
    private ProcessedNewOrderAdapter newOrderAdapter;
    /**
     * dataList is what the adapter shows and builds up across pages. dataTemporary holds only the
     * latest reply's page and is merged in by the CONTENT_LIST case.
     */
    private List<ProcessedNewOrderBean.MsgBean> dataList = new ArrayList<>();
    private List<ProcessedNewOrderBean.MsgBean> dataTemporary = new ArrayList<>();
    /**
     * 1-based page number sent as the "page" query parameter.
     */
    public int page = 1;
    private View view;

    /**
     * Taps on the empty-state image less than 1000 ms after the last accepted tap are ignored. For
     * example, a second tap 400 ms later does nothing.
     */
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击的间隔
    private long lastClickTime = 0;
    /**
     * What-codes sent from the request callback to the handler.
     */
    private static final int CONTENT_LIST = 2;
    private static final int IS_NULL = 1;
    private static final int ERROR = 0;
    private static final int NETWORK_ERROR = 4;
    private static final int NOT_MORE_DATA = 3;
    private SharedPreferences informationPreferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed_order, container, false);
        informationPreferences = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        // onCreateView can run again for the same instance while registration lasts until
        // onDestroy. EventBus throws on a second register, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);   // 绑定注册
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        initView();
        getHttpData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Unregisters at the same lifetime end as the handler cleanup, matching registration that
        // persists across view recreation.
        EventBus.getDefault().unregister(this);    // 解绑反注册
    }

    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        Log.e("message--new--order",event.getMessage());
        page = 1;
        getHttpData();
    }

    @Override
    public void onResume() {
        super.onResume();
        informationPreferences.getString("information", "");
        // Together with the fetch in onCreateView, a first display requests page 1 twice.
        page = 1;
        getHttpData();
    }

    private void initView() {
        nullOrderLlay = view.findViewById(R.id.llay_order_null);
        processedOrderLv = view.findViewById(R.id.lv_processed_order);
        newOrderAdapter = new ProcessedNewOrderAdapter(getContext(), dataList,this,getActivity());
        processedOrderLv.setAdapter(newOrderAdapter);
        processedOrderLv.setPullLoadEnable(true);
        processedOrderLv.setXListViewListener(this);
        processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // the list header takes position 0
                int position = i - 1;
                if (position >= 0 && position < dataList.size()) {
                    Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(position).getId());
                    intent.putExtra("dno", dataList.get(position).getDno());
                    startActivity(intent);
                }
            }
        });
        ImageView orderNoImg = view.findViewById(R.id.order_notimg);
        orderNoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the empty layout, shows the list, and reloads page 1 after 100 ms.
                // onLoad runs right after the request is fired, not when the reply arrives.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                nullOrderLlay.setVisibility(View.GONE);
                processedOrderLv.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        page = 1;
                        getHttpData();
                        onLoad();
                    }

                }, 100);


            }
        });

    }

    public void getHttpData() {
        // Before onCreateView has set view, calls do nothing, so an early event cannot touch views
        // that are not yet built.
        if (view != null) {
            String webConfig = IndexActivity.myApp.getWebConfig();
            // The account and Uri-encoded password travel as query parameters, and the page is
            // appended last. The log line omits the credentials.
            String orderUrl = webConfig + "/index.php?ctrl=app&action=appwaitorder&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json&page="+page;
            Log.e("order-new-url", webConfig + "/index.php?ctrl=app&action=appwaitorder&page=" + page);
            final HashMap<String, String> map = new HashMap<>();
            RequestManager.getInstance(getContext()).requestAsyn(orderUrl, 0, map, new RequestManager.ReqCallBack() {

                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message msg = new Message();
                    try {
                        // The list is replaced with a new Gson-parsed list on success. Clearing
                        // first leaves it empty if parsing fails partway.
                        dataTemporary.clear();
                        JSONObject jsonObject = new JSONObject(result.toString());
                        if (jsonObject.getString("error").equals("false")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");
                            Gson gson = new Gson();
                            dataTemporary = gson.fromJson(jsonArray.toString(), new TypeToken<List<ProcessedNewOrderBean.MsgBean>>() {
                            }.getType());
                            // An empty array on page 1 means no orders and shows the empty layout.
                            // On a later page it means the end of the list.
                            if(dataTemporary.size()==0){
                                if(page==1){
                                    handler.sendEmptyMessage(IS_NULL);
                                }else{
                                    handler.sendEmptyMessage(NOT_MORE_DATA);
                                }
                            }else{
                                handler.sendEmptyMessage(CONTENT_LIST);
                            }
                        } else {
                            // A server-side error on page 1 shows the empty layout. On a later
                            // page it is treated as the end of the list.
                            if (page == 1) {
                                msg.what = ERROR;
                                msg.obj = jsonObject.get("msg");
                                handler.sendMessage(msg);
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
                    Log.e("result", errorMsg);
                    if (page > 1) {
                        page--; //这一页没有取到,下次加载更多仍请求它
                    }
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            });
        }
    }

    /**
     * Handles messages on the looper of the thread that built the fragment. Returning false lets
     * Handler.handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多新订单");
                    break;
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;
                case CONTENT_LIST:
                    // Page 1 replaces the list and later pages append to it.
                    if(page==1){
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // Counts the whole accumulated list, not the last page. A first page of 6
                    // orders hides the load-more footer, and 10 or more show it.
                    if(dataList.size()<10){
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    }else{
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    // Hands the merged list to the adapter so the rows redraw.
                    newOrderAdapter.setData(dataList);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            return false;
        }
    });

    /**
     * Ends both the refresh and the load-more indicators and stamps the header with the current
     * time.
     */
    private void onLoad() {
        processedOrderLv.stopRefresh();
        processedOrderLv.stopLoadMore();
        processedOrderLv.setRefreshTime(GetTime());

    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Formats the current local time with a 12-hour hour field and no AM/PM marker, for the
        // pull-to-refresh header.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        return timeFormat.format(new Date());
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, page goes back to 1 and the first page is re-requested.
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
        // After 2000 ms, page is raised before the fetch, for example from 2 to 3. If the request
        // fails, onReqFailed lowers it back so the same page is asked for next time.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page ++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }
}
