/*
 * Requests business totals for a chosen period from the shop server and shows the amount, the
 * subsidy, and the valid and invalid order counts. Four tabs set searchType to today, week, month
 * or selfdefined and query at once. The custom tab also reveals start and end pickers, whose
 * values are sent only when the search button passes a start-not-after-end check. getSource runs
 * the request asynchronously, stores the parsed result in msgBean and posts a status code to
 * handler, which updates the views or shows a toast on the thread that built the activity.
 */
package com.talvono.sj;

import android.net.Uri;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.BusinessStatisticsBean;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class BusinessStatisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes sent from the request callback to handler; each one maps to one branch in
     * handleMessage.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int IS_NULL = 2;
    private static final int NETWORK_ERROR = 3;
    private Context context;
    private TextView todayTv, daysTv, mouthsTv, customTv, startTimeTv, endTimeTv, searchTv, businessAmountTv, merchantSubsidyTv, effectiveOrderQuantityTv, invalidOrderQuantityTv;
    /**
     * Picker state with months kept 1-based; the DatePickerDialog calls subtract and add one
     * because the dialog uses 0-based months.
     */
    private int startYear;
    private int startMonthOfYear;
    private int startDayOfMonth;
    private int endYear;
    private int endMonthOfYear;
    private int endDayOfMonth;
    private LinearLayout customLlay;
    private View customView;
    /**
     * The preset tabs send whatever these strings hold, empty until the custom tab or a search
     * fills them in. searchType starts as today to match the first query in onCreate.
     */
    private String startTimeStr = "", endTimeStr = "", searchType = "today";
    /**
     * Replaced by each successful response and read later by handler, so the SUCCESS branch shows
     * the result held when the message is handled.
     */
    private BusinessStatisticsBean.MsgBean msgBean = new BusinessStatisticsBean.MsgBean();
    private View top;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_statistics);
        this.context = this;
        initView();
        setHeadView();
        initLiner();
        // The first query uses the default today type with empty start and end strings.
        getSource();
    }

    private void setHeadView() {
        setHeaderTitle(top, "营业统计");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化日期
     */
    private void initDate() {
        Calendar calendar = Calendar.getInstance();
        endYear = calendar.get(Calendar.YEAR);
        endMonthOfYear = calendar.get(Calendar.MONTH) + 1;
        endDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Month and day are not zero-padded here (month 7 stays "7"). SimpleDateFormat still
        // parses single digits in getFrontDate, and its padded yyyy-MM-dd output is what the fixed
        // substring offsets below rely on.
        endTimeStr = endYear + "-" + endMonthOfYear + "-" + endDayOfMonth;
        startTimeStr = getFrontDate(endTimeStr);
        // The day is taken after the last dash, the year from characters 0 to 4 and the month from
        // 5 to 7; a result with month "07" and day "31" gives startMonthOfYear 7 and
        // startDayOfMonth 31.
        startDayOfMonth = Integer.parseInt(startTimeStr.substring(startTimeStr.lastIndexOf("-") + 1, startTimeStr.length()));
        startYear = Integer.parseInt(startTimeStr.substring(0, 4));
        startMonthOfYear = Integer.parseInt(startTimeStr.substring(5, 7));

        endTimeTv.setText(endTimeStr);
        startTimeTv.setText(startTimeStr);
    }

    /**
     * 返回给定日期(yyyy-MM-dd)前一个月的日期
     *
     * @param nowDate
     * @return yyyy-MM-dd
     */
    private String getFrontDate(String nowDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        Calendar c = Calendar.getInstance();
        Date date = null;
        try {
            date = sdf.parse(nowDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.setTime(date);

        // Calendar.add clamps to the last valid day, so going back from day 31 into a month with
        // 30 days lands on day 30.
        c.add(Calendar.MONTH, -1);

        return sdf.format(c.getTime());
    }


    private void initLiner() {
        daysTv.setOnClickListener(this);
        mouthsTv.setOnClickListener(this);
        todayTv.setOnClickListener(this);
        customTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        searchTv.setOnClickListener(this);
    }

    private void initView() {
        top = findViewById(R.id.top);
        todayTv = findViewById(R.id.tv_today);
        daysTv = findViewById(R.id.tv_days);
        mouthsTv = findViewById(R.id.tv_mouths);
        customLlay = findViewById(R.id.llay_custom);
        customTv = findViewById(R.id.tv_custom);
        customView = findViewById(R.id.view_custom);
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        searchTv = findViewById(R.id.tv_search);
        businessAmountTv = findViewById(R.id.tv_business_amount);
        merchantSubsidyTv = findViewById(R.id.tv_merchant_subsidy);
        effectiveOrderQuantityTv = findViewById(R.id.tv_effective_order_quantity);
        invalidOrderQuantityTv = findViewById(R.id.tv_invalid_order_quantity);
    }

    @Override
    public void onClick(View v) {
        // The four tab cases follow one pattern: clear every tab highlight, highlight the tapped
        // tab, set searchType and query. The two picker cases only update fields and labels.
        switch (v.getId()) {
            case R.id.tv_custom:
                // initDate runs on every tap of this tab, so any range picked earlier is reset to
                // the last month before the query.
                initDate();
                changeTopSelect();
                customView.setVisibility(View.VISIBLE);
                customLlay.setVisibility(View.VISIBLE);
                customTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                customTv.setBackgroundResource(R.color.select);
                searchType = "selfdefined";
                getSource();
                break;
            case R.id.tv_days:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                daysTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                daysTv.setBackgroundResource(R.color.select);
                searchType = "week";
                getSource();
                break;
            case R.id.tv_end_time:
                // Choosing a date only updates the fields and the label, which is written with
                // dots; nothing is requested until the search button is pressed.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        endYear = year;
                        endMonthOfYear = monthOfYear + 1;
                        endDayOfMonth = dayOfMonth;
                        endTimeTv.setText(year + "." + endMonthOfYear + "." + dayOfMonth);
                    }
                }, endYear, endMonthOfYear - 1, endDayOfMonth).show();
                break;
            case R.id.tv_mouths:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                mouthsTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                mouthsTv.setBackgroundResource(R.color.select);
                searchType = "month";
                getSource();
                break;
            case R.id.tv_search:
                // Pads single-digit parts so the strings match yyyy-MM-dd; month 7 and day 5
                // become "07" and "05".
                String startDayStr = startDayOfMonth < 10 ? "0" + startDayOfMonth : "" + startDayOfMonth;
                String startMonthStr = startMonthOfYear < 10 ? "0" + startMonthOfYear : "" + startMonthOfYear;
                String endDayStr = endDayOfMonth < 10 ? "0" + endDayOfMonth : "" + endDayOfMonth;
                String endMonthStr = endMonthOfYear < 10 ? "0" + endMonthOfYear : "" + endMonthOfYear;
                startTimeStr = startYear + "-" + startMonthStr + "-" + startDayStr;
                endTimeStr = endYear + "-" + endMonthStr + "-" + endDayStr;

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date startDate = sdf.parse(startTimeStr);
                    Date endDate = sdf.parse(endTimeStr);

                    // Gives the day difference of start minus end; the divisor 86,400,000 fits in
                    // an int. Both dates parse to midnight, so equal dates give 0 and a start one
                    // day after the end gives 1. Zero or a negative value runs the query; a
                    // positive value only shows a toast and leaves the results unchanged.
                    long diff = (startDate.getTime() - endDate.getTime()) / (1000 * 60 * 60 * 24);

                    if (diff <= 0) {
                        getSource();
                    } else {
                        ToastUtil.showToastByThread(context, "开始时间不能大于结束时间,请重新设置");
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_start_time:
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        startYear = year;
                        startMonthOfYear = monthOfYear + 1;
                        startDayOfMonth = dayOfMonth;
                        startTimeTv.setText(year + "." + startMonthOfYear + "." + dayOfMonth);
                    }
                }, startYear, startMonthOfYear - 1, startDayOfMonth).show();
                break;
            case R.id.tv_today:
                changeTopSelect();
                customView.setVisibility(View.GONE);
                customLlay.setVisibility(View.GONE);
                todayTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                todayTv.setBackgroundResource(R.color.select);
                searchType = "today";
                getSource();
                break;
        }
    }

    /**
     * 重置顶部时间选项的选中样式
     */
    private void changeTopSelect() {
        todayTv.setTextColor(ContextCompat.getColor(this, R.color.select));
        todayTv.setBackgroundResource(R.color.white);
        daysTv.setTextColor(ContextCompat.getColor(this, R.color.select));
        daysTv.setBackgroundResource(R.color.white);
        mouthsTv.setTextColor(ContextCompat.getColor(this, R.color.select));
        mouthsTv.setBackgroundResource(R.color.white);
        customTv.setTextColor(ContextCompat.getColor(this, R.color.select));
        customTv.setBackgroundResource(R.color.white);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity; request callbacks post here instead of touching views directly. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    businessAmountTv.setText(IndexActivity.moneysign + "" + msgBean.getTotal());
                    merchantSubsidyTv.setText(IndexActivity.moneysign + "" + msgBean.getShopsubsidy());
                    effectiveOrderQuantityTv.setText(msgBean.getValidcount());
                    invalidOrderQuantityTv.setText(msgBean.getInvalidcount());
                    break;
                case ERROR:
                    // msg.obj holds the msg field of an error response; concatenating an empty
                    // string turns it, or null, into text.
                    Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case IS_NULL:
                    Toast.makeText(context, "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误,请联系客服或稍后重试", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    /**
     * 获取营业额数据
     */
    public void getSource() {
        // The request carries the account, the URL-encoded password, searchType and the current
        // start and end strings as query parameters, while params stays empty.
        String stringUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopStatistics&uid=" + account + "&pwd=" + Uri.encode(password) + "&searchtype=" + searchType + "&starttime=" + startTimeStr + "&endtime=" + endTimeStr + "&datatype=json";
        HashMap<String, String> params = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(stringUrl, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Only the exact string "false" in the error field counts as success; any
                    // other value goes to the ERROR branch along with the msg field.
                    if (jsonObject.getString("error").equals("false")) {

                        JSONObject msgObj = jsonObject.getJSONObject("msg");
                        // A null result from Gson is reported as IS_NULL instead of SUCCESS.
                        msgBean = new Gson().fromJson(msgObj.toString(), BusinessStatisticsBean.MsgBean.class);
                        if (msgBean != null) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            handler.sendEmptyMessage(IS_NULL);
                        }
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures reported by RequestManager end in the same toast as a
                // malformed response.
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

}
