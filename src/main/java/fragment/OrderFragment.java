/*
 * Shows a list of delivery orders in two tabs, pending ("doing") and finished ("finish"). Orders
 * are fetched page by page from a web endpoint and can be filtered by a date picked in a calendar
 * popup. Tab clicks, calendar picks, an EventBus message, onResume and XListView pull gestures all
 * set the shared fields gettype, checkTime and page, then call getHttpData. Its asynchronous
 * callback parses the JSON into dataTemporary and posts a code to handler, which merges rows into
 * dataList and switches between the list and the empty-state layout. The view must be inflated
 * first, since getHttpData does nothing while view is null.
 */
package fragment;

import android.net.Uri;
import adapter.OrderFragmentAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.OrderFragmentBean;

import calendar.CalendarView;
import calendar.CalendarViewBuilder;
import calendar.CalendarViewPagerAdapter;
import calendar.CalendarViewPagerListener;
import calendar.CustomDate;
import calendar.OnCalenderListener;
import calendar.RecordState;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.OrderInformationActivity;
import com.talvono.sj.OrderSearchActivity;
import com.talvono.sj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.com.cctest.view.XListView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

import view.CustomViewPager;

/**
 * describe：订单模块
 */

public class OrderFragment extends Fragment implements XListView.IXListViewListener, OnCalenderListener {
    private RelativeLayout topRlay, beShippedRlay, alreadyShippedRlay;
    private ImageView orderDateImv, searchImv;
    private LinearLayout orderDateLlay, nullOrderLlay;
    public TextView orderDateTv, beShippedTv, alreadyShippedTv;
    private View beShippedView, alreadyShippedView, popView;
    private XListView orderLv;
    /**
     * Rows shown by orderAdapter; a page 1 result replaces them and later pages are appended to
     * them in handler.
     */
    private List<OrderFragmentBean.MsgBean> dataList = new ArrayList<OrderFragmentBean.MsgBean>();
    /**
     * Carries the last parsed page from the network callback to handler, which reads it when it
     * processes CONTENT_LIST, so it must still hold that page's rows when the message arrives.
     */
    private List<OrderFragmentBean.MsgBean> dataTemporary = new ArrayList<OrderFragmentBean.MsgBean>();
    /**
     * One-based page number sent to the server; every refresh path resets it to 1, onLoadMore
     * increments it and onReqFailed steps it back.
     */
    public int page = 1;
    private String gettype = "doing"; //doing代表待发货,finish代表已完成
    private Handler mHandler = new Handler();
    private OrderFragmentAdapter orderAdapter;
    /**
     * Sent as the checktime parameter; it is emptied for the pending tab and set to a yyyy-MM-dd
     * string for the finished tab or a calendar pick.
     */
    public String checkTime = "";  //已完成时间

    private CalendarViewPagerListener monthPagerListener;
    private CalendarView[] monthViews;
    private CustomViewPager viewPager;
    private TextView dateTv, mouthsTv, preDateTv, nextDateTv;
    /**
     * cellHeight and rows both come from calendar callbacks, and the pager height is applied only
     * once both are nonzero.
     */
    private int cellHeight;
    private int rows;
    private PopupWindow popWin;

    /**
     * Counts qualifying date taps while the popup is open: clickDate closes the popup and reloads
     * once the count exceeds 2, the arrow buttons lower it, and dismissal resets it to 0.
     */
    private int current = 0;
    /**
     * Only used to tell the first opening, where current starts at 2, from later ones, where it
     * starts at 0.
     */
    private int count = 0;   //日期弹窗打开的次数
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Result codes posted from the network callback to handler.
     */
    private static final int ERROR = 0;
    private static final int IS_NULL = 1;
    private static final int CONTENT_LIST = 2;
    private static final int NOT_MORE_DATA = 3;
    private static final int NETWORK_ERROR = 4;
    private long lastClickTime = 0;
    private static final int FAST_CLICK_DELAY_TIME = 1000;  // 快速点击间隔

    private View view;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.right_orderlist, container, false);
        // The check stops a recreated view from registering the same instance twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        orderDateTv.setText(format.format(new Date()));
        initLiner();
        return view;
    }

    /**
     * 首次加载EventBus的方式
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        // Reloads page 1 on a "middleOrder" message; the date filter is cleared only on the
        // pending tab, so the finished tab keeps its chosen date.
        if (event.getMessage().equals("middleOrder")) {
            if (gettype.equals("doing")){
                checkTime = "";
            }
            page = 1;
            getHttpData();
        }

    }

    /**
     * 二次进入统一重新请求
     */
    @Override
    public void onResume() {
        super.onResume();
        //获取SharedPreferences对象
        Context ctx = getActivity();
        // Reloads page 1 when the "information" preference holds "middleOrder"; a missing key
        // yields "" and nothing happens. Unlike the EventBus path, checkTime is left unchanged.
        SharedPreferences sp = ctx.getSharedPreferences("information", Context.MODE_PRIVATE);
        String message = sp.getString("information", "");
        if (message.equals("middleOrder")) {
            page = 1;
            getHttpData();
        }
    }

    /**
     * 弹出日期选择窗口
     */
    private void getPopupWindow() {
        // The dimmed alpha set here is restored to 1 by the dismiss listener and again in
        // clickDate.
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        //当弹出Popupwindow时，背景变半透明
        params.alpha = 0.5f;
        getActivity().getWindow().setAttributes(params);

        popView = LayoutInflater.from(getContext()).inflate(R.layout.view_order_date, null);
        popView.setBackgroundColor(Color.WHITE);
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWin.setFocusable(true); //设置PopupWindow可获得焦点
        dateTv = popView.findViewById(R.id.tv_date);
        mouthsTv = popView.findViewById(R.id.tv_mouths);
        preDateTv = popView.findViewById(R.id.tv_pre_date);
        nextDateTv = popView.findViewById(R.id.tv_next_date);
        viewPager = popView.findViewById(R.id.viewpager);
        //添加数据
        monthViews = CalendarViewBuilder.createMonthCalendarViews(getContext(), 5, this);
        CalendarViewPagerAdapter<CalendarView> monthPagerAdapter = new CalendarViewPagerAdapter<>(monthViews);
        viewPager.setAdapter(monthPagerAdapter);
        // Starts at page 1000, the same value the dismiss path writes back into the listener's
        // mCurrIndex, so pager and listener agree on the starting position at every opening.
        viewPager.setCurrentItem(1000);
        monthPagerListener = new CalendarViewPagerListener(viewPager, monthPagerAdapter);
        viewPager.addOnPageChangeListener(monthPagerListener);

        // Re-lays out the pager 150 ms later, after the calendar callbacks may have changed its
        // height.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.requestLayout();
            }
        }, 150);


        popWin.setOutsideTouchable(true);
        // Returning false lets each touch continue to the popup's normal handling, so touches
        // outside it still dismiss it.
        popWin.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // Labels and listeners need the popup views found above, so these calls must come after
        // them.
        initPopupTime();
        initPopupLiner();
        popWin.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.order_date));
        popWin.showAsDropDown(topRlay, 0, 0);


    }

    /**
     * 初始化监听
     */
    private void initPopupLiner() {
        // Dismissal from any cause restores the arrow icon, the window alpha and the tap counter,
        // and puts mCurrIndex back to 1000 to match the pager's starting page next time.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                orderDateImv.setImageResource(R.drawable.order_down);
                //关闭Popupwindow时，恢复背景透明度
                final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().setAttributes(params);
                current = 0;
                monthPagerListener.mCurrIndex = 1000;
            }
        });

        preDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow click lowers current, so a later date tap needs one more call to pass
                // the threshold in clickDate. Moving back always makes the next arrow visible
                // again.
                current--;
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                nextDateTv.setVisibility(View.VISIBLE);
            }
        });

        nextDateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current--;
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                // Hides the next arrow once the header text contains today's date string, so the
                // picker stops at the current month.
                if (dateTv.getText().toString().contains(format.format(new Date()))) {
                    nextDateTv.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 初始化时间
     */
    private void initPopupTime() {
        dateTv.setText(format.format(new Date()));

        Calendar ca = Calendar.getInstance();//获得当前日期对象
        // Calendar.MONTH is zero-based, so month equals the previous month's one-based number and
        // month + 2 is the next one. For May, month is 4, giving labels 4 and 6; for December, 11
        // + 2 = 13 wraps to 1.
        int month = ca.get(Calendar.MONTH);//获取月份,初始为从0开始
        int dates = new CustomDate().getWeek();//查看今天是星期几(周一为1)

        if (month > 0) {
            preDateTv.setText(month + "月");
            if ((month + 2) == 13) {
                nextDateTv.setText(1 + "月");
            } else {
                nextDateTv.setText((month + 2) + "月");
            }
        } else {
            // January gives month 0, so the previous label is 12 and the next is 2.
            nextDateTv.setText(2 + "月");
            preDateTv.setText(12 + "月");
        }
        nextDateTv.setVisibility(View.GONE); //默认为当前月，隐藏下一个月

        // Maps the weekday number to its short Chinese name; any other value leaves the label
        // unchanged.
        switch (dates) {
            case 1:
                mouthsTv.setText("周一");
                break;
            case 2:
                mouthsTv.setText("周二");
                break;
            case 3:
                mouthsTv.setText("周三");
                break;
            case 4:
                mouthsTv.setText("周四");
                break;
            case 5:
                mouthsTv.setText("周五");
                break;
            case 6:
                mouthsTv.setText("周六");
                break;
            case 7:
                mouthsTv.setText("周日");
                break;
        }
    }

    /**
     * 日历控件监听
     */
    @Override
    public void clickDate(CustomDate date) {
        String months;
        // Pads month and day to two digits so the header matches yyyy-MM-dd: month 3 and day 7
        // become "03" and "07".
        if (date.month < 10) {
            months = "0" + date.month;
        } else {
            months = date.month + "";
        }
        String days;
        if (date.day < 10) {
            days = "0" + date.day;
        } else {
            days = date.day + "";
        }
        dateTv.setText(date.year + "-" + months + "-" + days);
        // Here date.month is one-based: month 5 gives labels 4 and 6, month 12 gives 11 and 1, and
        // month 1 takes the else branch with 12 and 2.
        if (date.month > 1) {
            preDateTv.setText((date.month - 1) + "月");
            if ((date.month) == 12) {
                nextDateTv.setText(1 + "月");
            } else {
                nextDateTv.setText((date.month + 1) + "月");
            }


        } else {
            nextDateTv.setText(2 + "月");
            preDateTv.setText(12 + "月");
        }

        switch (date.getWeek()) {
            case 1:
                mouthsTv.setText("周一");
                break;
            case 2:
                mouthsTv.setText("周二");
                break;
            case 3:
                mouthsTv.setText("周三");
                break;
            case 4:
                mouthsTv.setText("周四");
                break;
            case 5:
                mouthsTv.setText("周五");
                break;
            case 6:
                mouthsTv.setText("周六");
                break;
            case 7:
                mouthsTv.setText("周日");
                break;
        }


        // Both values are midnight timestamps parsed with the same pattern, so the comparison is
        // by day. If parsing fails the value stays 0, and the date counts as not in the future.
        long timestamp = 0L;
        long todayTimestamp = 0L;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            timestamp = sdf.parse(date.toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            // Formatting now and parsing it back drops the time of day, which yields today's
            // midnight.
            todayTimestamp = sdf.parse(sdf1.format(new Date())).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only dates up to today count; a future date resets current to 0.
        if (timestamp <= todayTimestamp) {
            if (monthPagerListener != null) {
                current++;
                // On the first opening current starts at 2, so one qualifying tap raises it to 3
                // and closes the popup. On later openings it starts at 0, so three qualifying
                // calls are needed, plus one more for each arrow click.
                if (current > 2) {
                    // Dismissing also runs the dismiss listener, which repeats the reset of alpha,
                    // current and mCurrIndex done below.
                    popWin.dismiss();
                    orderDateImv.setImageResource(R.drawable.order_down);
                    //关闭Popupwindow时，恢复背景透明度
                    final WindowManager.LayoutParams paramsA = getActivity().getWindow().getAttributes();
                    paramsA.alpha = 1f;
                    getActivity().getWindow().setAttributes(paramsA);
                    // Copies the picked date to the header, switches to the finished tab with that
                    // date as checkTime, and reloads from page 1.
                    orderDateTv.setText(dateTv.getText().toString());
                    current = 0;
                    monthPagerListener.mCurrIndex = 1000;
                    //重新点击之后去请求后台
                    checkTime = dateTv.getText().toString();
                    changeTop();
                    alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                    alreadyShippedView.setVisibility(View.VISIBLE);
                    checkTime = dateTv.getText().toString();
                    page = 1;
                    gettype = "finish";
                    getHttpData();
                }
            }
        } else {
            current = 0;
        }
    }

    /**
     * 日历里面的监听
     */
    @Override
    public void onMeasureCellHeight(int cellSpace) {
        this.cellHeight = cellSpace;
        // The height is rows times cell height, e.g. 6 rows of 120 px give 720 px; whichever of
        // the two callbacks arrives second applies it.
        if (rows != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = rows * cellHeight;
            viewPager.setLayoutParams(params);
        }
    }

    /**
     * 日历里面的监听
     */
    @Override
    public void changeRowCount(int rowNums) {
        this.rows = rowNums;
        if (cellHeight != 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.height = rowNums * cellHeight;
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public RecordState setSignDateStatus(CustomDate customDate) {
        // Returns a mark only for one fixed year and months up to 4, chosen by the day's last
        // digit: 0–3 Sign, 4–6 Buckle, 7–9 UnSign. Day 15 gives 5, so Buckle. Every other date
        // gets null.
        if (customDate.getYear() == 2017 && customDate.getMonth() <= 4) {
            if (customDate.getDay() % 10 <= 3) {
                return RecordState.Sign;
            } else if (customDate.getDay() % 10 <= 6) {
                return RecordState.Buckle;
            } else {
                return RecordState.UnSign;
            }
        } else {
            return null;
        }
    }


    /**
     * 所有状态回到原点
     */
    private void changeTop() {
        // Greys out both tab labels and hides both underlines; callers then highlight the tab they
        // select.
        beShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));
        alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.top_not_select));

        beShippedView.setVisibility(View.GONE);
        alreadyShippedView.setVisibility(View.GONE);
    }

    /**
     * 初始化监听事件
     */
    private void initLiner() {
        //待派送
        beShippedRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending tab: clears the date filter, shows today in the header and reloads page
                // 1 with gettype "doing".
                changeTop();
                checkTime = "";
                beShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                beShippedView.setVisibility(View.VISIBLE);
                orderDateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                page = 1;
                gettype = "doing";
                getHttpData();
            }
        });

        //已配送
        alreadyShippedRlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished tab: filters by today's date and reloads page 1 with gettype "finish".
                checkTime = format.format(new Date());
                changeTop();
                alreadyShippedTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
                alreadyShippedView.setVisibility(View.VISIBLE);
                checkTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                orderDateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                page = 1;
                gettype = "finish";
                getHttpData();
            }
        });

        //选择日期
        orderDateLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDateImv.setImageResource(R.drawable.order_up);
                // The first opening starts current at 2 so that a single date tap applies; later
                // openings start it at 0.
                if (count == 0) {
                    current = 2;
                } else {
                    current = 0;
                }
                count++;
                getPopupWindow();

            }
        });

        //搜索监听事件
        searchImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen receives the current tab's gettype as "type".
                Intent intent = new Intent(getContext(), OrderSearchActivity.class);
                intent.putExtra("type", gettype);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending refresh, load-more and retry runnables and queued result messages before
        // the instance goes away.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        topRlay = view.findViewById(R.id.rlay_top);
        orderDateImv = view.findViewById(R.id.imv_order_date);
        orderDateLlay = view.findViewById(R.id.llay_order_date);
        orderDateTv = view.findViewById(R.id.tv_order_date);
        searchImv = view.findViewById(R.id.imv_search);
        nullOrderLlay = view.findViewById(R.id.llay_not_order);

        beShippedView = view.findViewById(R.id.view_be_shipped);
        beShippedTv = view.findViewById(R.id.tv_be_shipped);
        beShippedRlay = view.findViewById(R.id.rlay_be_shipped);
        alreadyShippedView = view.findViewById(R.id.view_already_shipped);
        alreadyShippedTv = view.findViewById(R.id.tv_already_shipped);
        alreadyShippedRlay = view.findViewById(R.id.rlay_already_shipped);

        orderLv = view.findViewById(R.id.lv_order);
        // The adapter gets dataList itself, and the same list is handed to it again through
        // setData after each merge.
        orderAdapter = new OrderFragmentAdapter(getContext(), dataList, this, getActivity());
        orderLv.setAdapter(orderAdapter);
        orderLv.setPullLoadEnable(true);
        orderLv.setXListViewListener(this);
        orderLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are shifted down by one before indexing dataList; anything outside the
                // list is ignored, such as position 0, which gives -1.
                int pos = position - 1;
                if (pos < 0 || pos >= dataList.size()) {
                    return;
                }
                Intent intent = new Intent(getContext(), OrderInformationActivity.class);
                // The detail screen gets the tapped row's id and dno.
                intent.putExtra("orderId", dataList.get(pos).getId());
                intent.putExtra("dno",dataList.get(pos).getDno());
                startActivity(intent);
            }
        });

        ImageView orderNotimg = view.findViewById(R.id.order_notimg);
        //没有订单时点击重新刷新
        orderNotimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted tap are ignored.
                if (System.currentTimeMillis() - lastClickTime < FAST_CLICK_DELAY_TIME) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Shows the list again and reloads page 1 after 100 ms. onLoad runs right after
                // the request is issued, not when its answer arrives.
                nullOrderLlay.setVisibility(View.GONE);
                orderLv.setVisibility(View.VISIBLE);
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

    /**
     * 接口处理信息
     */

    public void getHttpData() {
        if (view != null) {
            // Builds the request URL from the app's base config, the account, the URI-encoded
            // password, gettype, checkTime and page. An empty checkTime is sent as an empty
            // parameter.
            String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=newapporder&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json&gettype=" + gettype + "&checktime=" + checkTime + "&page=" + page;
            // The log replaces the pwd value with asterisks.
            Log.e("order---type---url", url.replaceAll("pwd=[^&]*", "pwd=***"));
            Map<String, String> canshu = new HashMap<String, String>();
            RequestManager.getInstance(getContext()).requestAsyn(url, 0, canshu, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message msg = new Message();
                    try {
                        // Cleared first, then replaced by the list Gson builds from the msg array.
                        dataTemporary.clear();
                        JSONObject json = new JSONObject(result.toString());
                        // An error string of "false" means success. An empty array shows the empty
                        // state on page 1 and reports no more data on later pages; otherwise
                        // CONTENT_LIST is sent. On any other error value, page 1 sends ERROR with
                        // the server's msg and later pages are treated as no more data.
                        if (json.getString("error").equals("false")) {
                            JSONArray jsonmsg = json.getJSONArray("msg");
                            dataTemporary = new Gson().fromJson(jsonmsg.toString(), new TypeToken<List<OrderFragmentBean.MsgBean>>() {
                            }.getType());
                            if (dataTemporary.size() == 0) {
                                if (page == 1) {
                                    handler.sendEmptyMessage(IS_NULL); //数据为空
                                } else {
                                    handler.sendEmptyMessage(NOT_MORE_DATA); //没有更多数据
                                }
                            } else {
                                handler.sendEmptyMessage(CONTENT_LIST);//有数据
                            }
                        } else if (page == 1) {
                            //信息
                            msg.what = ERROR;
                            msg.obj = json.get("msg");
                            handler.sendMessage(msg);
                        } else {
                            //没有更多数据
                            handler.sendEmptyMessage(NOT_MORE_DATA);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON or a missing key is reported to the user as a network
                        // delay toast.
                        e.printStackTrace();
                        handler.sendEmptyMessage(NETWORK_ERROR); //网络延迟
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
     * handler对返回数据的操作
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the looper of the thread that created the fragment, so all view changes for
            // results happen there.
            switch (msg.what) {

                case ERROR:  //信息
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    orderLv.setVisibility(View.GONE);
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络延迟,请稍后重试");
                    break;
                case NOT_MORE_DATA:
                    ToastUtil.showToastByThread(getContext(), "没有更多订单");
                    break;
                case CONTENT_LIST:  //请求成功
                    //第一页下拉刷新的时候，要重新所有的数据
                    if (page == 1) {
                        dataList.clear();
                    }
                    dataList.addAll(dataTemporary);

                    // The footer content is hidden while the merged list has fewer than 10 rows,
                    // e.g. a single 7-row page, and shown from 10 rows on.
                    if (dataList.size() < 10) {
                        orderLv.mFooterView.mContentView.setVisibility(View.GONE);
                    } else {
                        orderLv.mFooterView.mContentView.setVisibility(View.VISIBLE);
                    }
                    nullOrderLlay.setVisibility(View.GONE);
                    orderLv.setVisibility(View.VISIBLE);
                    orderAdapter.setData(dataList);
                    break;
                case IS_NULL: //为空
                    nullOrderLlay.setVisibility(View.VISIBLE);
                    orderLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "返回数据为空");
                    break;
            }
            // Returning false also lets the Handler run its own handleMessage, which adds nothing
            // for these messages.
            return false;
        }
    });

    private void onLoad() {
        // Ends both the pull-to-refresh and load-more animations and stamps the header with the
        // current time.
        orderLv.stopRefresh();
        orderLv.stopLoadMore();
        orderLv.setRefreshTime(GetTime());
    }

    /**
     * 获取时间
     */
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // hh is the 12-hour clock with no AM/PM marker, so 3 pm shows as 03.
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd    hh:mm:ss");
        return sdf.format(new Date());
    }

    @Override
    public void onRefresh() {
        // Waits 2000 ms, then reloads page 1; onLoad stops the spinner as soon as the request is
        // sent.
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
        // Waits 2000 ms, then asks for the next page; if that request fails, onReqFailed steps
        // page back so the next pull asks for it again.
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
