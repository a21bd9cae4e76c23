/*
 * Shows a paged list of processed refund orders fetched from a web endpoint, with pull-to-refresh,
 * load-more, and an empty-state image that can be tapped to retry. Every reload path sets page and
 * then calls getHttpData: resuming with a stored "refundOrder" marker, an EventBus "refundOrder"
 * message, pull-to-refresh, load-more, or the retry image. The request callback parses the JSON
 * into dataTemporary and posts a message code to handler. The handler merges those rows into
 * dataList and switches between the list and the empty view. page, dataList and dataTemporary are
 * the state shared by the callback, the handler and the adapter.
 */
package fragment;

import android.net.Uri;
import adapter.ProcessedRefundOrderAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.ProcessedRefundOrderBean;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.OrderInformationActivity;
import com.talvono.sj.R;
import com.talvono.sj.RefundProcessActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.com.cctest.view.XListView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

/**
 * 已处理退款订单fragment
 */
public class ProcessedRefundOrderFragment extends Fragment implements XListView.IXListViewListener {
    private View view;

    /**
     * Message codes sent from the request callback to handler; each code picks one branch in
     * handleMessage.
     */
    private static final int ERROR = 0;                    //数据请求错误，返回错误信息
    private static final int IS_NULL = 1;                  //返回数据为空
    private static final int CONTENT_LIST = 2;             //返回数据填充到ListView
    private static final int NOT_MORE_DATA = 3;            //没有更多数据
    private static final int NETWORK_ERROR = 4;  //数据解析异常或网络请求失败

    private SharedPreferences informationPreferences;
    private TextView descTv;
    private ImageView refundProcessImv;
    private LinearLayout nullOrderLlay;
    private XListView processedOrderLv;
    private ProcessedRefundOrderAdapter newOrderAdapter;
    /**
     * The rows currently shown; the adapter is given this same list, and item clicks index into
     * it.
     */
    private List<ProcessedRefundOrderBean.MsgBean> dataList = new ArrayList<>(); //正式数据List
    /**
     * Holds the last page parsed in the request callback until the CONTENT_LIST branch copies it
     * into dataList.
     */
    private List<ProcessedRefundOrderBean.MsgBean> dataTemporary = new ArrayList<>();   //临时数据List

    /**
     * Page number sent with each request, starting at 1; reloads reset it to 1, load-more
     * increments it, and a failed request past page 1 steps it back.
     */
    public int page = 1;                              //第一页

    private static final int FAST_CLICK_DELAY_TIME = 1000;   //快速点击间隔 1s
    /**
     * Time of the last accepted tap on the empty-state image; taps within FAST_CLICK_DELAY_TIME of
     * it are ignored.
     */
    private long lastClickTime = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed_order, container, false);
        // Read in onResume, where the "information" key decides whether resuming triggers a
        // reload.
        informationPreferences = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        // The guard stops a recreated view from registering this fragment twice, which makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh or load-more runnables and undelivered result messages, so
        // none of them run after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(OrderEventMessage messageEvent) {
        // Only the "refundOrder" message reloads; any other message on the bus is ignored here.
        if (messageEvent.getMessage().equals("refundOrder")) {
            page = 1;
            getHttpData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The default "" makes a missing key behave like "no reload".
        String information = informationPreferences.getString("information", "");
        if (information.equals("refundOrder")) {
            page = 1;
            getHttpData();
        }
    }

    private void initView() {
        descTv = view.findViewById(R.id.tv_desc);
        descTv.setText("暂无退款订单,点击图标刷新");

        refundProcessImv = view.findViewById(R.id.imv_refund_process);
        refundProcessImv.setVisibility(View.VISIBLE);
        nullOrderLlay = view.findViewById(R.id.llay_order_null);
        processedOrderLv = view.findViewById(R.id.lv_processed_order);
        // The adapter gets dataList itself, so it shares the list that handler fills.
        newOrderAdapter = new ProcessedRefundOrderAdapter(getContext(), dataList, this, getActivity());
        processedOrderLv.setAdapter(newOrderAdapter);
        // Enables the load-more footer; pulling it calls onLoadMore.
        processedOrderLv.setPullLoadEnable(true);
        processedOrderLv.setXListViewListener(this);

        processedOrderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of the data, so tapping position 3 opens
                // dataList.get(2), while the bounds check drops taps outside the data rows.
                int mposition = position - 1;
                if (mposition >= 0 && mposition < dataList.size()) {
                    Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                    intent.putExtra("orderId", dataList.get(mposition).getId());
                    intent.putExtra("dno",dataList.get(mposition).getDno());
                    startActivity(intent);
                }
            }
        });

        refundProcessImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getContext(), RefundProcessActivity.class);
                startActivity(i);
            }
        });

        ImageView imageView = view.findViewById(R.id.order_notimg);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap within 1000 ms of the last accepted one is dropped, so taps at 0 ms
                // and 600 ms send only one request.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Shows the list before the request is sent; an IS_NULL or ERROR result hides it
                // again.
                nullOrderLlay.setVisibility(View.GONE);
                processedOrderLv.setVisibility(View.VISIBLE);
                // Waits 100 ms before reloading page 1. onLoad runs as soon as the request is
                // sent, not when it finishes, because getHttpData is asynchronous.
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

    //请求正式数据
    public void getHttpData() {
        // view stays null until onCreateView runs, so calls made before then send nothing.
        if (view != null) {
            // The query carries the account, the URI-encoded password and the current page, so the
            // third page sends page=3.
            String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=apprebackorder&uid=" + IndexActivity.account +
                    "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json&page=" + page;

            // 日志中不输出密码
            Log.e("order-refund-url", url.substring(0, url.indexOf("&pwd=")));
            HashMap<String, String> hashMap = new HashMap<>();

            // Asynchronous request: results come back through the callback, which hands all view
            // work to handler instead of touching views itself.
            RequestManager.getInstance(getContext()).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack() {
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message msg = new Message();
                    try {
                        dataTemporary.clear();
                        JSONObject jsonObject = new JSONObject(result.toString());
                        // Only the string "false" in the "error" field counts as success;
                        // getString also turns a JSON boolean false into "false".
                        if (jsonObject.getString("error").equals("false")) {//返回正确的值
                            JSONArray array = jsonObject.getJSONArray("msg");
                            Gson gson = new Gson();
                            // Replaces dataTemporary with a new list parsed from the msg array;
                            // the handler reads this field later.
                            dataTemporary = gson.fromJson(array.toString(),
                                    new TypeToken<List<ProcessedRefundOrderBean.MsgBean>>() {}.getType());
                            // An empty page shows the empty state on page 1, and means end of data
                            // on later pages.
                            if (dataTemporary.size() == 0) {
                                if (page == 1) {
                                    handler.sendEmptyMessage(IS_NULL);  //返回数据为空
                                } else {
                                    handler.sendEmptyMessage(NOT_MORE_DATA);
                                }
                            } else {
                                handler.sendEmptyMessage(CONTENT_LIST);
                            }
                        } else { //返回错误值
                            // A server error on the first page shows the empty state with the
                            // server's msg attached; on later pages it only reports no more data,
                            // keeping the rows already loaded.
                            if (page == 1) {
                                msg.what = ERROR;
                                msg.obj = jsonObject.get("msg");
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(NOT_MORE_DATA);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Covers a missing "error" or "msg" key and a body that is not JSON.
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                }

                public void onReqFailed(String errorMsg) {
                    Log.e("result", errorMsg);
                    // For example, if page 3 fails, page drops to 2, so the next onLoadMore sends
                    // page 3 again.
                    if (page > 1) {
                        page--; //这一页没有取到,下次加载更多仍请求它
                    }
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            });
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment; applies every request result to
     * the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    break;
                case CONTENT_LIST:  //将临时数组填充到数据数组
                    // Page 1 replaces the list and later pages append to it, so 10 rows followed
                    // by a page of 4 gives 14.
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);
                    // Under 10 rows in total the footer content is hidden, as after a first page
                    // of 7; from 10 rows on it is shown.
                    if (dataList.size() < 10)
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    else
                        processedOrderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);

                    nullOrderLlay.setVisibility(View.GONE);
                    processedOrderLv.setVisibility(View.VISIBLE);
                    //通知adapter数据长度发生变化，刷新adapter
                    newOrderAdapter.setData(dataList);
                    break;
                case IS_NULL:
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    processedOrderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多新订单");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
            }
            // Returning false passes the message on to the Handler's own handleMessage, which does
            // nothing for a plain Handler.
            return false;
        }
    });

    //刷新的方法
    private void onLoad() {
        // Ends whichever indicator is active, refresh or load-more, and stamps the list with the
        // current time.
        processedOrderLv.stopRefresh();
        processedOrderLv.stopLoadMore();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date date = new Date();
        processedOrderLv.setRefreshTime(format.format(date));
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date date = new Date();
        return format.format(date);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh waits 2 s, then reloads page 1 and closes the indicator.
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
        // Load-more waits 2 s, then requests the next page; CONTENT_LIST appends its rows, and a
        // failure steps page back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getHttpData();
                onLoad();
            }
        }, 2000);
    }

}
