/*
 * Lists customers' reviews of the shop, filtered by tab (all, good, normal, bad) and paged through
 * XListView's pull-to-refresh and load-more. getSource builds its request from page, pointtype and
 * the stored credentials. Its callback parses the msg array into pageList and posts SUCCESS, and
 * handler either replaces list or appends to it before handing it to the adapter. The adapter is
 * built with the same handler. A REPLY message carrying an order id opens a popup for typing a
 * reply, saveReply sends it, and REPLY_SUCCESS reloads the current page. page, pointtype, pageList
 * and orderId are shared between the network callbacks and handler.
 */
package com.talvono.sj;

import adapter.EvaluateAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.Emoji;
import util.RequestManager;
import util.ToastUtil;

/**
 * 顾客评价
 */

public class EvaluateActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private Context context;
    private View top;
    private LinearLayout allLlay;
    private TextView allTv;
    private TextView allLineTv;
    private LinearLayout goodLlay;
    private TextView goodTv;
    private TextView goodLineTv;
    private LinearLayout nomLlay;
    private TextView nomTv;
    private TextView nomLineTv;
    private TextView badTv;
    private TextView badLineTv;
    private LinearLayout badLlay;
    private XListView evaluateLv;

    /**
     * Text and underline colours for unselected tabs, applied by changeTop.
     */
    private int GRAY = 0xFFCCCCCC;
    private int BLACK = 0xff000000;

    /**
     * Message.what codes for request results. They must differ from REPLY and REPLY_SUCCESS, which
     * share the same handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;

    private EvaluateAdapter adapter;

    /**
     * Page number starting at 1. It is reset to 1 on a tab change or refresh, raised on load-more,
     * and lowered again when a later page fails.
     */
    private int page = 1;
    private String orderId;

    public static final int REPLY = 3;
    public static final int REPLY_SUCCESS = 4;


    /**
     * Filter sent to the server: "0" all, "1" good, "2" normal, "3" bad, set by the tab clicks in
     * onClick.
     */
    private String pointtype = "0";
    /**
     * Every row shown by the adapter. Only handler clears it or adds to it.
     */
    private List<UserEvaluateBean.MsgBean> list = new ArrayList<UserEvaluateBean.MsgBean>();
    /**
     * Rows from the most recent response, handed from the request callback to the SUCCESS case.
     */
    private List<UserEvaluateBean.MsgBean> pageList = new ArrayList<UserEvaluateBean.MsgBean>();

    private View popView;
    private PopupWindow popWin;
    private String replaycontent = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        context = this;

        // The credentials are read from preferences before getSource, which puts them in every
        // request URL.
        preferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        initView();
        setHeadView();
        initLiner();
        getSource();
    }

    /**
     * 设置头布局
     */
    private void setHeadView() {
        setHeaderTitle(top, "顾客评价");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLiner() {
        allLlay.setOnClickListener(this);
        goodLlay.setOnClickListener(this);
        nomLlay.setOnClickListener(this);
        badLlay.setOnClickListener(this);
    }

    /**
     * 初始化本地视图
     */
    private void initView() {
        top = findViewById(R.id.top);
        allLlay = findViewById(R.id.llay_all);
        allTv = findViewById(R.id.eva_all);
        allLineTv = findViewById(R.id.eva_allline);
        goodLlay = findViewById(R.id.llay_good);
        goodTv = findViewById(R.id.eva_good);
        goodLineTv = findViewById(R.id.eva_goodline);
        nomLlay = findViewById(R.id.llay_nom);
        nomTv = findViewById(R.id.eva_nom);
        nomLineTv = findViewById(R.id.eva_nomline);
        badTv = findViewById(R.id.eva_bad);
        badLineTv = findViewById(R.id.eva_badline);
        badLlay = findViewById(R.id.llay_bad);
        evaluateLv = findViewById(R.id.lv_evaluate);

        //上拉加载
        evaluateLv.setPullLoadEnable(true);
        // This activity receives the onRefresh and onLoadMore calls.
        evaluateLv.setXListViewListener(this);

        // The adapter gets the same list object and the handler, so it can post messages back
        // here.
        adapter = new EvaluateAdapter(list, context, handler);
        evaluateLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Each tab clears all highlights, highlights itself, and sets page to 1, so the SUCCESS
        // case replaces list instead of appending. For example, from page 3 of "all", tapping bad
        // requests page 1 with pointtype "3".
        switch (v.getId()) {
            case R.id.llay_all:
                changeTop();
                page = 1;
                pointtype = "0";
                allTv.setTextColor(ContextCompat.getColor(context,R.color.select));
                allLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_good:
                changeTop();
                page = 1;
                pointtype = "1";

                goodTv.setTextColor(ContextCompat.getColor(context,R.color.select));
                goodLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_nom:
                changeTop();
                page = 1;
                pointtype = "2";
                nomTv.setTextColor(ContextCompat.getColor(context,R.color.select));
                nomLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;
            case R.id.llay_bad:
                changeTop();
                page = 1;
                pointtype = "3";
                badTv.setTextColor(ContextCompat.getColor(context,R.color.select));
                badLineTv.setBackgroundResource(R.color.select);
                getSource();
                break;

        }
    }

    /**
     * 获取数据
     */
    public void getSource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=managescommt&datatype=json&page=" + page + "&uid=" + account + "&pwd=" + Uri.encode(password) + "&pointtype=" + pointtype;
        Log.e("evaluate--url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> requestMap = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, requestMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                // pageList is cleared before parsing. If the reply is an error, it stays empty;
                // otherwise it is replaced by the parsed list below.
                pageList.clear();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // A string "true" in error means msg is error text rather than an array. The
                    // return skips the parsing.
                    if (object.getString("error").equals("true")) {

                        message.obj = object.getString("msg");
                        message.what = ERROR;
                        handler.sendMessage(message);
                        return;
                    }
                    JSONArray array = object.getJSONArray("msg");

                    // Gson maps each array element to a MsgBean.
                    pageList = new Gson().fromJson(array.toString(), new TypeToken<List<UserEvaluateBean.MsgBean>>() {
                    }.getType());

                    handler.sendEmptyMessage(SUCCESS);


                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // On failure a later page is undone, for example from 3 back to 2, so the next
                // load-more asks for page 3 again. Page 1 is never lowered.
                if (page > 1) {
                    page--;// 这一页没有取到,下次加载更多仍请求它
                }
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }


    /**
     * 还原上面顶部颜色
     */
    private void changeTop() {
        allTv.setTextColor(BLACK);
        allLineTv.setBackgroundColor(GRAY);
        goodTv.setTextColor(BLACK);
        goodLineTv.setBackgroundColor(GRAY);
        nomTv.setTextColor(BLACK);
        nomLineTv.setBackgroundColor(GRAY);
        badTv.setTextColor(BLACK);
        badLineTv.setBackgroundColor(GRAY);
    }


    /**
     * Handler对象
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, "" + message.obj);
                    break;
                case SUCCESS:

                    // Page 1 replaces the list, and later pages are appended. For example, a
                    // refresh returning 10 rows leaves exactly those 10 rows.
                    if (page == 1)
                        list.clear();

                    list.addAll(pageList);

                    // The footer is judged by the total row count. With 7 rows it is hidden; with
                    // 10 or more it is shown.
                    if (list.size() < 10) {
                        evaluateLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        evaluateLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    adapter.setData(list);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络错误,请联系客服或稍后重试");
                    break;
                case REPLY:
                    // "" + turns the posted object into text, whatever its type.
                    orderId = "" + message.obj;

                    // Dims the screen to 0.7 while the popup is open. Each way of closing it sets
                    // alpha back to 1.0.
                    WindowManager.LayoutParams params = getWindow()
                            .getAttributes();
                    params.alpha = 0.7f;
                    getWindow().setAttributes(params);

                    //弹出popwindow,加载视图
                    LayoutInflater inflater = LayoutInflater.from(context);
                    popView = inflater.inflate(R.layout.popwindoweva, null);
                    popView.setBackgroundColor(Color.WHITE);

                    // The popup is 280dp wide, converted to pixels, with its height wrapping the
                    // content. It is focusable so the EditText can receive the keyboard.
                    popWin = new PopupWindow(popView, DensityUtil.dip2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popWin.setFocusable(true);
                    final EditText et = popView.findViewById(R.id.eva_et);
                    Button bt = popView.findViewById(R.id.eva_button);

                    popWin.showAtLocation(evaluateLv, Gravity.CENTER, 0, 0);

                    et.addTextChangedListener(new TextWatcher() {


                        @Override
                        public void onTextChanged(CharSequence s, int start, int before,
                                                  int count) {
                            Emoji.deteleEmoji(et.getText().toString());

                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count,
                                                      int after) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });

                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Empty input shows a toast and keeps the popup open. Otherwise emoji
                            // are stripped before saveReply, and the popup closes.
                            replaycontent = et.getText().toString();
                            if (replaycontent.equals("")) {
                                ToastUtil.showToastByThread(context, "请输入回复内容");
                                return;
                            }
                            replaycontent = Emoji.deteleEmoji(replaycontent);
                            saveReply();
                            popWin.dismiss();
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1.0f;
                            getWindow().setAttributes(params);

                        }
                    });
                    ImageView iv = popView.findViewById(R.id.eva_iv);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popWin.dismiss();
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1.0f;
                            getWindow().setAttributes(params);
                        }
                    });
                    // Restores full brightness for dismissals that do not go through the button or
                    // the close icon.
                    popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            popWin.dismiss();
                            WindowManager.LayoutParams params = getWindow().getAttributes();
                            params.alpha = 1.0f;
                            getWindow().setAttributes(params);
                        }
                    });
                    break;

                case REPLY_SUCCESS:
                    ToastUtil.showToastByThread(context, "回复成功");
                    // Reloads with the current page and pointtype, so the new reply appears.
                    getSource();
                    break;

            }
            return false;
        }
    });

    /**
     * Stops both loading indicators and stamps the refresh time. It is called straight after
     * getSource, before the reply arrives.
     */
    private void onLoad() {
        evaluateLv.stopRefresh();
        evaluateLv.stopLoadMore();
        evaluateLv.setRefreshTime(GetTime());

    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is the 12-hour field, so 14:05:09 shows as 02:05:09.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return simpleDateFormat.format(curDate);
    }

    @Override
    public void onRefresh() {
        // After a 2000 ms delay, page returns to 1, so the SUCCESS case replaces the list.
        handler.postDelayed(new Runnable() {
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
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, page 1 becomes 2, and that page's rows are appended in the SUCCESS
                // case.
                page++;
                getSource();
                onLoad();
            }
        }, 2000);
    }

    //回复
    public void saveReply() {
        // The reply text goes through Uri.encode. orderId is the value stored by the REPLY case.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopreplyping&id&datatype=json&orderid=" + orderId + "&replaycontent=" + Uri.encode(replaycontent) + "&uid=" + account + "&pwd=" + Uri.encode(password);
        Log.e("url-reply", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> requestMap = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, requestMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("error").equals("true")) {

                        message.obj = object.getString("msg");
                        message.what = ERROR;
                        handler.sendMessage(message);
                        return;
                    }


                    // Success only triggers a toast and a reload; the reply body is not read.
                    handler.sendEmptyMessage(REPLY_SUCCESS);


                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes a popup still on screen and restores the window alpha that the REPLY case
        // lowered.
        if (popWin != null && popWin.isShowing()) {
            popWin.dismiss();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
        }

        // Drops pending delayed refresh and load-more runnables and queued messages, so they
        // cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);

    }
}
