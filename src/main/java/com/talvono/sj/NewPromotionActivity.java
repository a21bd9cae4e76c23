/*
 * Builds the screen that creates or edits a promotion rule of four kinds (满赠, 满减, 折扣, 免费配送),
 * collects its amounts and its active-time setting, and sends them to the server as query
 * parameters. onCreate reads the intent's type. For add it shows the rule block for the passed
 * activityType; for edit it first fetches the saved rule. Each network call runs on a new thread
 * through RequestManager, and its callback posts a what-code to handler, which touches views,
 * shows toasts or finishes on the main thread. The click handlers, the validators and the commit
 * request read and write shared fields in turn: activityType, limittype, limitcontent,
 * controlcontent and the date parts.
 */
package com.talvono.sj;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bean.ActivityMinusBean;
import bean.EditActivityInformationBean;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.MyFlowLayout;
import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

import view.ActivityMinusView;
import view.PromotionWeekView;

/**
 * 创建或编辑促销活动
 **/
public class NewPromotionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Views of the 满减 block: the fixed first row's labels and inputs, the container that receives
     * extra ActivityMinusView rows, and the add button that creates them.
     */
    private TextView fullTv, minusTv;
    private EditText minusAmount, minusFullAmount;
    private LinearLayout minusRuleLlay, moreMinusRuleLlay;
    private ImageView minusAddImv;


    private TextView increaseFullTv;
    private EditText increaseContent, increaseFullAmount;
    private LinearLayout increaseRuleLlay;

    private TextView discountFullTv;
    private EditText discountDegree, discountFullAmount;
    private LinearLayout discountRuleLlay;

    private TextView shippingFullTv;
    private EditText shippingFullAmount;
    private LinearLayout shippingRuleLlay;


    private View top;   //标题栏
    private TextView activityTypeTv, startTimeTv, endTimeTv;
    private RadioGroup activityTimeRg;
    private RadioButton unlimitedRbtn, customRbtn, weekRbtn;
    private LinearLayout customLlay, weekLlay;
    private MyFlowLayout weekMflay;
    /**
     * Seven day labels, 周一 first; a label's index plus one is the day number written to limittime
     * and matched against the server's list when editing.
     */
    private List<String> week = new ArrayList<>();
    /**
     * One PromotionWeekView per entry of week, kept in the same order so that a view's position
     * gives its day number.
     */
    private List<PromotionWeekView> weekView = new ArrayList<>();
    private View activityTimeView;
    private TextView commitTv, terminationActivityTv;
    private Dialog alertDialog = null;
    private Window window = null;
    private Context context;
    /**
     * Dates as yyyy-MM-dd text: initDate sets nowTimeStr once, and only judgementTime sets the
     * start and end strings, so those two stay empty until a custom-range commit passes that
     * check.
     */
    private String startTimeStr = "", endTimeStr = "", nowTimeStr = "";
    /**
     * Month fields hold 1 to 12 while DatePickerDialog works with 0 to 11, hence the plus and
     * minus one wherever values pass between them.
     */
    private int startYear, startMonthOfYear, startDayOfMonth;
    private int endYear, endMonthOfYear, endDayOfMonth;
    private int nowYear, nowMonthOfYear, nowDayOfMonth;
    /**
     * Rule kind codes as read by initData and the edit load: 1 满赠, 2 满减, 3 折扣, 4 免费配送.
     */
    private String activityType = "2"; //默认为满减
    private String limittype = "1";  //活动日期类型:1为不限,2为按周,3为自定义
    /**
     * limittime is a comma list of day numbers for weekly mode; limitcontent and controlcontent
     * hold the threshold and the reduction or discount, comma-joined when a 满减 rule has several
     * rows; presenttitle is the gift text; id is the rule's server id in edit mode.
     */
    private String limittime = "", limitcontent = "", controlcontent = "", presenttitle = "", id = "";
    /**
     * Number of 满减 rows on screen, counting the fixed first one; the add button stops at 4, and
     * loading an edit adds one per extra saved row.
     */
    public int count = 1;
    public List<ActivityMinusView> viewList = new ArrayList<>(); //多条满减规则
    private Message msg = new Message();
    /**
     * what-codes posted by the network callbacks and dispatched in handler.
     */
    private static final int ERROR = 1;  //接口返回错误
    private static final int SUCCESS = 2;  //创建或者是编辑活动成功
    private static final int EDIT_INFORMATION = 3;  //编辑时获取信息成功
    private static final int NETWORK_ERROR = 4;  //返回数据解析失败
    private static final int TERMINATION_SUCCESS = 5;  //终止成功
    private EditActivityInformationBean.MsgBean editBean = new EditActivityInformationBean.MsgBean();
    private String type = "";   //类型add为创建,edit为编辑
    private String state = "";  //活动状态
    /**
     * Sent back with the result or event so the caller knows which list to refresh; judgementTime
     * sets 1 when a custom start lies after today and 2 otherwise, and other time modes leave it
     * at 2.
     */
    private String listType = "2";   //活动所属列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must find every view before initLiner attaches listeners and
        // before either branch touches them. The edit fetch is asynchronous, and its message
        // reaches handler only after onCreate returns, so the today defaults that initDate sets
        // below are later overwritten by the saved dates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_promotion);
        context = this;
        // The intent must carry type; a missing extra makes the equals call below throw, and a
        // value other than add or edit loads nothing and shows no rule block.
        type = getIntent().getStringExtra("type");
        initView();
        initLiner();
        setHeadView();
        if (type.equals("add")) {
            //创建活动
            setHeaderTitle(top, "创建活动");
            // For add, the caller's kind replaces the 满减 default, and initData then shows the
            // matching block.
            activityType = getIntent().getStringExtra("activityType");
            initData();
        } else if (type.equals("edit")) {
            //编辑活动
            setHeaderTitle(top, "编辑活动");
            id = getIntent().getStringExtra("id");
            state = getIntent().getStringExtra("state");
            // State 2 is the only state that shows the terminate button; the intent must carry
            // state in edit mode.
            if (state.equals("2")) {
                terminationActivityTv.setVisibility(View.VISIBLE);
            }
            getEditActivitySource();
        }
        initDate();
    }

    /*设置头部*/
    private void setHeadView() {
        // The back arrow opens the same discard confirmation as the hardware back key in
        // onKeyDown; the 创建必读 text on the right opens a dialog that shows only the
        // alert_activity_create_read layout.
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context)
                        .create();
                alertDialog.show();
                // The custom layout is set after show() so that it replaces the dialog's default
                // content; clearing these two flags lets the soft keyboard appear over the dialog
                // window.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                TextView cancelTv = window.findViewById(R.id.tv_cancel);
                TextView okTv = window.findViewById(R.id.tv_ok);
                okTv.setText("确定");
                TextView noticeTv = window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认放弃编辑活动吗？");
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        // Confirming closes the screen without sending anything entered.
                        finish();
                    }
                });
            }
        });
        setHeaderRightText(top, R.color.create_read, "创建必读", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context)
                        .create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_activity_create_read);
            }
        });
    }

    /*根据传递的活动类型进行活动规则显示*/
    private void initData() {
        // Only the block for the given kind becomes visible; an unknown code leaves all four
        // blocks hidden and the type label unset.
        switch (activityType) {
            case "1":
                activityTypeTv.setText("满赠活动");
                increaseRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "2":
                activityTypeTv.setText("满减活动");
                minusRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "3":
                activityTypeTv.setText("折扣活动");
                discountRuleLlay.setVisibility(View.VISIBLE);
                break;
            case "4":
                activityTypeTv.setText("免费配送");
                shippingRuleLlay.setVisibility(View.VISIBLE);
                break;
        }
    }

    //获取编辑信息
    private void getEditActivitySource() {
        // Loads the saved rule for id. When error is true the server's msg text is toasted;
        // otherwise Gson parses the msg object into editBean and EDIT_INFORMATION is posted, so
        // the views are filled on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Only the password is encoded, with Uri.encode; account and id are appended as
                // they are.
                String URL = myApp.getWebConfig() + "/index.php?ctrl=app&action=editrule&datatype=json&uid=" +
                        account + "&pwd=" + Uri.encode(password) + "&id=" + id;
                // In the logged copy, the encoded password segment is replaced by ***.
                Log.e("edit-activity-url", URL.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                // The params map stays empty; all data travels in the query string.
                HashMap<String, String> params = new HashMap<>();
                RequestManager requestManager = RequestManager.getInstance(context);
                requestManager.requestAsyn(URL, 0, params, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message ms = new Message();
                        try {
                            // A body that is not JSON, or one without an error or msg key, ends in
                            // the catch and shows the network error toast.
                            JSONObject json = new JSONObject(result.toString());
                            String error = json.getString("error");
                            if (error.equals("true")) {
                                ms.obj = json.getString("msg");
                                ms.what = ERROR;
                                handler.sendMessage(ms);
                            } else {
                                JSONObject msg = json.getJSONObject("msg");
                                // editBean is written on the callback thread and read by handler
                                // after the message, so this assignment has to come before the
                                // send.
                                editBean = new Gson().fromJson(msg.toString(), EditActivityInformationBean.MsgBean.class);
                                handler.sendEmptyMessage(EDIT_INFORMATION);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request is only logged: no message is posted, so no toast
                        // appears and the form stays open.
                        Log.e("result", errorMsg);
                    }
                });


            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    //提交活动
    private void commitActivitySource() {
        // Sends the collected rule. It reads the fields that checkCommitData, and judgementTime
        // for custom dates, have just filled, so it is called only after those checks pass.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String title = presenttitle;
                try {
                    //赠送商品为用户输入,需编码后再拼接到地址中
                    title = URLEncoder.encode(presenttitle, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String URL = "";
                // Only the password and presenttitle are encoded; the comma lists go in raw, e.g.
                // two 满减 rows send limitcontent=100,200 and controlcontent=10,30. starttime and
                // endtime carry whatever judgementTime last built and start empty.
                URL = myApp.getWebConfig() + "/index.php?ctrl=app&action=savecxrule&datatype=json&uid=" +
                        account + "&pwd=" + Uri.encode(password) + "&controltype=" + activityType + "&limitcontent=" +
                        limitcontent + "&controlcontent=" + controlcontent + "&presenttitle=" +
                        title + "&limittype=" + limittype + "&limittime=" + limittime +
                        "&starttime=" + startTimeStr + "&endtime=" + endTimeStr;
                // In edit mode the rule's id is added as cxid; add mode sends none.
                if (type.equals("edit")) {
                    URL = URL + "&cxid=" + id;
                }
                Log.e("commit-activity-url", URL.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                HashMap<String, String> params = new HashMap<>();
                RequestManager requestManager = RequestManager.getInstance(context);
                requestManager.requestAsyn(URL, 0, params, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message ms = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            String error = json.getString("error");
                            if (error.equals("true")) {
                                ms.obj = json.getString("msg");
                                ms.what = ERROR;
                                handler.sendMessage(ms);
                            } else {
                                // SUCCESS makes handler report back to the caller and close the
                                // screen.
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                    }
                });


            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    //终止活动
    private void terminationActivitySource() {
        // Stops the rule identified by id. It is reached only from the confirm button of the
        // termination dialog, and that button is shown only for state 2.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String URL = "";
                URL = myApp.getWebConfig() + "/index.php?ctrl=app&action=stopcx&datatype=json&uid=" + account + "&pwd=" +
                        Uri.encode(password) + "&cxid=" + id;
                Log.e("termination-url", URL.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                HashMap<String, String> params = new HashMap<>();
                RequestManager requestManager = RequestManager.getInstance(context);
                requestManager.requestAsyn(URL, 0, params, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message ms = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            String error = json.getString("error");
                            if (error.equals("true")) {
                                ms.obj = json.getString("msg");
                                ms.what = ERROR;
                                handler.sendMessage(ms);
                            } else {
                                handler.sendEmptyMessage(TERMINATION_SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                    }
                });


            }

            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
    }

    /*初始化监听*/
    private void initLiner() {
        // The date labels, commit, terminate and add-row all route to this activity's onClick,
        // which dispatches by view id.
        startTimeTv.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        terminationActivityTv.setOnClickListener(this);
        commitTv.setOnClickListener(this);
        minusAddImv.setOnClickListener(this);
        // Each choice first resets all three radio icons and hides both detail rows, then marks
        // its own icon, shows its row and sets limittype to the matching code.
        activityTimeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_unlimited:
                        clearActivityTimeSetting();
                        unlimitedRbtn.setButtonDrawable(R.drawable.status_red);
                        limittype = "1";
                        // Unlimited hides activityTimeView; the weekly and custom modes show it.
                        activityTimeView.setVisibility(View.GONE);
                        break;
                    case R.id.rbtn_week:
                        clearActivityTimeSetting();
                        weekRbtn.setButtonDrawable(R.drawable.status_red);
                        weekLlay.setVisibility(View.VISIBLE);
                        limittype = "2";
                        activityTimeView.setVisibility(View.VISIBLE);
                        break;
                    case R.id.rbtn_custom:
                        clearActivityTimeSetting();
                        customRbtn.setButtonDrawable(R.drawable.status_red);
                        customLlay.setVisibility(View.VISIBLE);
                        limittype = "3";
                        activityTimeView.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    /*清除活动时间设置栏*/
    private void clearActivityTimeSetting() {
        // Leaves every icon gray and hides both the weekday and the custom-date rows, so at most
        // one mode's row is visible once the listener finishes.
        unlimitedRbtn.setButtonDrawable(R.drawable.status_gray);
        weekRbtn.setButtonDrawable(R.drawable.status_gray);
        customRbtn.setButtonDrawable(R.drawable.status_gray);
        weekLlay.setVisibility(View.GONE);
        customLlay.setVisibility(View.GONE);
    }

    /*初始化控件*/
    private void initView() {
        fullTv = findViewById(R.id.tv_full);
        // Rule labels join moneyname with fixed text; the free-delivery label, for instance, is
        // moneyname followed by ,免基础配送费.
        fullTv.setText(moneyname + "，减");
        minusTv = findViewById(R.id.tv_minus);
        minusTv.setText(moneyname);
        minusAmount = findViewById(R.id.et_minus_amount);
        minusFullAmount = findViewById(R.id.et_minus_full_amount);
        minusRuleLlay = findViewById(R.id.llay_minus_rule);
        minusAddImv = findViewById(R.id.imv_add);
        moreMinusRuleLlay = findViewById(R.id.llay_more_minus_rule);

        increaseFullTv = findViewById(R.id.tv_increase_full);
        increaseFullTv.setText(moneyname);
        increaseContent = findViewById(R.id.et_increase_content);
        increaseFullAmount = findViewById(R.id.et_increase_full_amount);
        increaseRuleLlay = findViewById(R.id.llay_increase_rule);

        discountFullTv = findViewById(R.id.tv_discount_full);
        discountFullTv.setText(moneyname);
        discountDegree = findViewById(R.id.et_discount_degree);
        discountFullAmount = findViewById(R.id.et_discount_full_amount);
        discountRuleLlay = findViewById(R.id.llay_discount_rule);

        shippingFullTv = findViewById(R.id.tv_shipping_full);
        shippingFullTv.setText(moneyname + ",免基础配送费");
        shippingFullAmount = findViewById(R.id.et_shipping_full_amount);
        shippingRuleLlay = findViewById(R.id.llay_shipping_rule);

        top = findViewById(R.id.top);
        activityTypeTv = findViewById(R.id.tv_activity_type);
        activityTimeRg = findViewById(R.id.rg_activity_time);
        unlimitedRbtn = findViewById(R.id.rbtn_unlimited);
        weekRbtn = findViewById(R.id.rbtn_week);
        customRbtn = findViewById(R.id.rbtn_custom);
        weekLlay = findViewById(R.id.llay_week);
        weekMflay = findViewById(R.id.mflay_week);
        customLlay = findViewById(R.id.llay_custom);
        // The order of these labels fixes the day numbers: 周一 is 1 and 周日 is 7.
        week.add("周一");
        week.add("周二");
        week.add("周三");
        week.add("周四");
        week.add("周五");
        week.add("周六");
        week.add("周日");
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // All seven day views start unselected; an edit with weekly mode later replaces them with
        // preselected ones.
        weekMflay.removeAllViews();
        weekView.clear();
        for (int i = 0; i < week.size(); i++) {
            PromotionWeekView dayView = new PromotionWeekView(context);
            dayView.setFormat(false, week.get(i));
            weekView.add(dayView);
            weekMflay.addView(dayView, params);
        }
        startTimeTv = findViewById(R.id.tv_start_time);
        endTimeTv = findViewById(R.id.tv_end_time);
        activityTimeView = findViewById(R.id.view_activity_time);
        commitTv = findViewById(R.id.tv_commit);
        terminationActivityTv = findViewById(R.id.tv_termination_activity);
        // Holds the gift text to 10 characters by cutting off the excess and putting the cursor at
        // the end. The setText call fires this watcher again, but the length is then 10 and
        // nothing more happens.
        increaseContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int textLength = increaseContent.getText().toString().length();
                if (textLength > 10) {
                    increaseContent.setText(increaseContent.getText().toString().substring(0, 10));
                    increaseContent.setSelection(10);
                    ToastUtil.showToastByThread(context, "最多输入10个汉字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /*获取当前时间*/
    private void initDate() {
        // Both pickers open on today. nowTimeStr is zero-padded to fit the yyyy-MM-dd pattern in
        // judgementTime, e.g. month 3 and day 7 become -03-07, while the start label shows the
        // unpadded year.3.7 form.
        Calendar c = Calendar.getInstance();
        startYear = c.get(Calendar.YEAR);
        startMonthOfYear = c.get(Calendar.MONTH) + 1;
        startDayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        endYear = c.get(Calendar.YEAR);
        endMonthOfYear = c.get(Calendar.MONTH) + 1;
        endDayOfMonth = c.get(Calendar.DAY_OF_MONTH);

        String day = "";
        String month = "";
        if (startDayOfMonth < 10) {
            day = "0" + startDayOfMonth;
        } else {
            day = startDayOfMonth + "";
        }
        if (startMonthOfYear < 10) {
            month = "0" + startMonthOfYear;
        } else {
            month = startMonthOfYear + "";
        }
        nowTimeStr = startYear + "-" + month + "-" + day;
        startTimeTv.setText(startYear + "." + startMonthOfYear + "." + startDayOfMonth);
        // judgementTime checks for this exact text to tell that no end date was picked.
        endTimeTv.setText("请选择结束时间");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_time:
                // A click that Util.isFastDoubleClick reports as too quick is ignored.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                new DatePickerDialog(NewPromotionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The picker's month is 0-based, so one is added before storing.
                                // Only the fields and the label change here; the yyyy-MM-dd text
                                // is built later in judgementTime.
                                startYear = year;
                                startMonthOfYear = month + 1;
                                startDayOfMonth = day;
                                startTimeTv.setText(year + "." + (month + 1) + "." + day);
                            }
                        }, startYear, startMonthOfYear - 1, startDayOfMonth).show();
                break;
            case R.id.tv_end_time:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                new DatePickerDialog(NewPromotionActivity.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                endYear = year;
                                endMonthOfYear = month + 1;
                                endDayOfMonth = day;
                                endTimeTv.setText(year + "." + (month + 1) + "." + day);
                            }
                        }, endYear, endMonthOfYear - 1, endDayOfMonth).show();
                break;
            case R.id.imv_add:
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // count includes the fixed first row, so at most three extra rows can be added,
                // four rules in all. After loading an edit with two saved rules, for example,
                // count is 2 and two more rows may be added.
                if (count < 4) {
                    count++;
                    ActivityMinusView view = new ActivityMinusView(NewPromotionActivity.this);
                    view.setNullFormat(moneyname);
                    viewList.add(view);
                    moreMinusRuleLlay.addView(view, params);
                } else {
                    ToastUtil.showToastByThread(context, "最多添加4种满减规则");
                }

                break;
            case R.id.tv_commit:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                // Weekly mode rebuilds limittime from the selected day views; selecting 周一 and 周三
                // gives 1,3, with a trailing comma. No selection stops the commit.
                if (limittype.equals("2")) {
                    //按周投放,收集选中的星期
                    limittime = "";
                    for (PromotionWeekView promotionWeekView : weekView) {
                        if (promotionWeekView.getBean()) {
                            // The view's position in weekView plus one gives its day number.
                            limittime = limittime + (weekView.indexOf(promotionWeekView) + 1) + ",";
                        }
                    }
                    if (limittime.equals("")) {
                        ToastUtil.showToastByThread(context, "请选择星期");
                        return;
                    }
                }
                if (limittype.equals("3")) {
                    //指定时间,要对开始时间和结束时间进行判断
                    if (!judgementTime()) {
                        return;
                    }
                }
                // The time checks run first; checkCommitData then validates the rule inputs and,
                // if they all pass, sends the request.
                checkCommitData();
                break;
            case R.id.tv_termination_activity:
                //终止活动
                alertDialog = new AlertDialog.Builder(context)
                        .create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                TextView okTv = window.findViewById(R.id.tv_ok);
                okTv.setText("确定");
                TextView noticeTv = window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认终止活动?");
                window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
                window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        terminationActivitySource();
                    }
                });
                break;
        }

    }

    /*判断起始与终止时间*/
    private boolean judgementTime() {
        // Returns true only when an end date was picked, the start is not after the end, and the
        // end is not before today. On success it also stores startTimeStr and endTimeStr for the
        // request and sets listType.
        if (endTimeTv.getText().equals("请选择结束时间")) {
            ToastUtil.showToastByThread(context, "请选择结束时间");
            return false;
        }
        String day1 = "";
        String day2 = "";
        String month1 = "";
        String month2 = "";
        if (startDayOfMonth < 10) {
            day1 = "0" + startDayOfMonth;
        } else {
            day1 = startDayOfMonth + "";
        }
        if (startMonthOfYear < 10) {
            month1 = "0" + startMonthOfYear;
        } else {
            month1 = startMonthOfYear + "";
        }
        if (endDayOfMonth < 10) {
            day2 = "0" + endDayOfMonth;
        } else {
            day2 = endDayOfMonth + "";
        }
        if (endMonthOfYear < 10) {
            month2 = "0" + endMonthOfYear;
        } else {
            month2 = endMonthOfYear + "";
        }
        // Zero-padded text fits the yyyy-MM-dd pattern; a start month of 3 and day of 7 give
        // month1 03 and day1 07.
        startTimeStr = startYear + "-" + month1 + "-" + day1;
        endTimeStr = endYear + "-" + month2 + "-" + day2;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate;
        Date endDate;
        Date nowDate;
        try {
            startDate = sdf.parse(startTimeStr);
            endDate = sdf.parse(endTimeStr);
            nowDate = sdf.parse(nowTimeStr);
            // The millisecond difference divided by one day's length, truncated toward zero. A
            // start three days before the end gives -3 and passes, the same day gives 0 and
            // passes, and a start one day after the end gives 1 and fails.
            long diff = (startDate.getTime() - endDate.getTime()) / (24 * 60 * 60 * 1000);
            if (diff <= 0) {
                //可以通过，开始时间不大于结束时间
                //再判断结束时间是否小于当前时间
                diff = (nowDate.getTime() - endDate.getTime()) / (24 * 60 * 60 * 1000);
                if (diff <= 0) {
                    //可以提交，结束时间不小于当前时间
                    //再判断开始时间是否大于当前时间
                    diff = (startDate.getTime() - nowDate.getTime()) / (24 * 60 * 60 * 1000);
                    if (diff <= 0) {
                        //进行中活动
                        listType = "2";
                    } else {
                        //未开始活动
                        listType = "1";
                    }
                    return true;
                } else {
                    ToastUtil.showToastByThread(context, "结束时间不能小于当前时间,请重新设置");
                    return false;
                }
            } else {
                ToastUtil.showToastByThread(context, "开始时间不能大于结束时间,请重新设置");
                return false;
            }

        } catch (ParseException e) {
            // A date that fails to parse returns false without any toast.
            e.printStackTrace();
            return false;
        }
    }

    /*核对数据*/
    private void checkCommitData() {
        // Reads the current kind's inputs into limitcontent, controlcontent and presenttitle,
        // stops with a toast at the first failing check, and calls commitActivitySource only when
        // every check passes. Amounts must be whole numbers from 0 to 999.
        if (activityType.equals("1")) {
            limitcontent = increaseFullAmount.getText().toString();
            presenttitle = increaseContent.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
                return;
            }
            if (presenttitle.equals("")) {
                ToastUtil.showToastByThread(context, "请输入赠送商品");
                return;
            }
            // Only the threshold is range-checked here; the watcher in initView keeps the gift
            // text to 10 characters.
            if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                return;
            }
        } else if (activityType.equals("2")) {
            limitcontent = minusFullAmount.getText().toString();
            controlcontent = minusAmount.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
                return;
            }
            if (controlcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入减免金额");
                return;
            }
            if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                return;
            }
            if (Integer.parseInt(controlcontent) < 0 || Integer.parseInt(controlcontent) > 999) {
                ToastUtil.showToastByThread(context, "请输入减免金额在0-999之内");
                return;
            }
            // The threshold must exceed the reduction: 100 with 20 passes, while 20 with 20 fails.
            if (Integer.parseInt(limitcontent) <= Integer.parseInt(controlcontent)) {
                ToastUtil.showToastByThread(context, "限制金额需大于减免金额");
                return;
            }
            // An extra row counts only when it is visible and getBean returns a bean. It goes
            // through the same checks as the first row and is then appended, so rows 100/10 and
            // 200/30 give limitcontent 100,200 and controlcontent 10,30.
            for (int j = 0; j < viewList.size(); j++) {
                if (viewList.get(j).getVisibility() == View.VISIBLE) {
                    ActivityMinusBean bean = viewList.get(j).getBean();
                    if (bean != null) {
                        if (bean.getFullAmount().equals("")) {
                            ToastUtil.showToastByThread(context, "请输入限制金额");
                            return;
                        }
                        if (bean.getMinusAmount().equals("")) {
                            ToastUtil.showToastByThread(context, "请输入减免金额");
                            return;
                        }
                        if (Integer.parseInt(bean.getFullAmount()) < 0 || Integer.parseInt(bean.getFullAmount()) > 999) {
                            ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                            return;
                        }
                        if (Integer.parseInt(bean.getMinusAmount()) < 0 || Integer.parseInt(bean.getMinusAmount()) > 999) {
                            ToastUtil.showToastByThread(context, "请输入减免金额在0-999之内");
                            return;
                        }
                        if (Integer.parseInt(bean.getFullAmount()) <= Integer.parseInt(bean.getMinusAmount())) {
                            ToastUtil.showToastByThread(context, "限制金额需大于减免金额");
                            return;
                        }
                        limitcontent = limitcontent + "," + bean.getFullAmount();
                        controlcontent = controlcontent + "," + bean.getMinusAmount();
                    }
                }
            }
        } else if (activityType.equals("3")) {
            limitcontent = discountFullAmount.getText().toString();
            controlcontent = discountDegree.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
                return;
            }
            if (controlcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入折扣力度");
                return;
            }
            if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                return;
            }
            // The discount must lie strictly between 0 and 10, so 8.5 passes while 0 and 10 are
            // refused; unlike the amounts, decimals are allowed here.
            if (Double.parseDouble(controlcontent) < 0 || Double.parseDouble(controlcontent) > 10 || Double.parseDouble(controlcontent) == 0 || Double.parseDouble(controlcontent) == 10) {
                ToastUtil.showToastByThread(context, "请输入折扣力度在0-10之间");
                return;
            }
        } else if (activityType.equals("4")) {
            // Free delivery needs only a threshold.
            limitcontent = shippingFullAmount.getText().toString();
            if (limitcontent.equals("")) {
                ToastUtil.showToastByThread(context, "请输入限制金额");
                return;
            }
            if (Integer.parseInt(limitcontent) < 0 || Integer.parseInt(limitcontent) > 999) {
                ToastUtil.showToastByThread(context, "请输入限制金额在0-999之内");
                return;
            }
        }
        if (limittype.equals("")) {
            ToastUtil.showToastByThread(context, "请选择活动时间");
            return;
        }
        commitActivitySource();
    }

    /**
     * handler is created on the main thread, so messages posted from the network callbacks are
     * handled there, where views can be updated and toasts shown.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case SUCCESS:
                    // add passes listType back to the caller through setResult with result code 1;
                    // edit instead posts an activityList event on EventBus so the list screen
                    // refreshes.
                    if (type.equals("add")) {
                        //创建活动
                        ToastUtil.showToastByThread(context, "创建成功");
                        Intent intent = new Intent();
                        intent.putExtra("listType", listType);
                        setResult(1, intent);
                    } else if (type.equals("edit")) {
                        //编辑活动
                        ToastUtil.showToastByThread(context, "编辑成功");
                        //刷新活动主界面列表
                        EventBus.getDefault().post(new OrderEventMessage("activityList", listType));
                    }
                    finish();
                    break;
                case EDIT_INFORMATION:
                    // The saved kind decides which block is shown and overrides activityType.
                    // limitcontent and controlcontent arrive as lists, and their first entries
                    // fill the fixed row.
                    if (editBean.getControltype().equals("1")) {
                        activityType = "1";
                        activityTypeTv.setText("满赠活动");
                        increaseRuleLlay.setVisibility(View.VISIBLE);
                        increaseFullAmount.setText(editBean.getLimitcontent().get(0));
                        increaseFullAmount.setSelection(editBean.getLimitcontent().get(0).length());
                        String content = editBean.getPresenttitle();
                        // The saved gift text is cut to 10 characters to match the input limit.
                        if (content.length() > 10) {
                            content = content.substring(0, 10);
                            increaseContent.setText(content);
                            increaseContent.setSelection(10);
                        } else {
                            increaseContent.setText(content);
                            increaseContent.setSelection(content.length());
                        }
                    } else if (editBean.getControltype().equals("2")) {
                        activityType = "2";
                        activityTypeTv.setText("满减活动");
                        minusRuleLlay.setVisibility(View.VISIBLE);
                        minusFullAmount.setText(editBean.getLimitcontent().get(0));
                        minusFullAmount.setSelection(editBean.getLimitcontent().get(0).length());
                        minusAmount.setText(editBean.getControlcontent().get(0));
                        minusAmount.setSelection(editBean.getControlcontent().get(0).length());
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Extra rows are rebuilt from list entry 1 onward, pairing limit and
                        // control values by index. count grows by one per row, so the add button
                        // counts these rows toward its limit of four.
                        moreMinusRuleLlay.removeAllViews();
                        for (int j = 1; j < editBean.getLimitcontent().size(); j++) {
                            count++;
                            ActivityMinusView view = new ActivityMinusView(NewPromotionActivity.this);
                            ActivityMinusBean bean = new ActivityMinusBean();
                            bean.setFullAmount(editBean.getLimitcontent().get(j));
                            bean.setMinusAmount(editBean.getControlcontent().get(j));
                            view.setFormat(bean, moneyname);
                            viewList.add(view);
                            moreMinusRuleLlay.addView(view, params);
                        }
                    } else if (editBean.getControltype().equals("3")) {
                        activityTypeTv.setText("折扣活动");
                        activityType = "3";
                        discountRuleLlay.setVisibility(View.VISIBLE);
                        discountFullAmount.setText(editBean.getLimitcontent().get(0));
                        discountFullAmount.setSelection(editBean.getLimitcontent().get(0).length());
                        discountDegree.setText(editBean.getControlcontent().get(0));
                        discountDegree.setSelection(editBean.getControlcontent().get(0).length());
                    } else if (editBean.getControltype().equals("4")) {
                        activityTypeTv.setText("免费配送");
                        activityType = "4";
                        shippingRuleLlay.setVisibility(View.VISIBLE);
                        shippingFullAmount.setText(editBean.getLimitcontent().get(0));
                        shippingFullAmount.setSelection(editBean.getLimitcontent().get(0).length());
                    }
                    if (editBean.getLimittype().equals("1")) {
                        // setChecked runs the radio listener from initLiner, which sets limittype
                        // and shows the matching row.
                        unlimitedRbtn.setChecked(true);
                    } else if (editBean.getLimittype().equals("2")) {
                        weekRbtn.setChecked(true);
                        weekLlay.setVisibility(View.VISIBLE);
                        // limittime arrives as a list of day-number strings; 1 and 5, for example,
                        // preselect 周一 and 周五 in the rebuilt day views.
                        List<String> list = editBean.getLimittime();
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        weekMflay.removeAllViews();
                        weekView.clear();
                        for (int j = 0; j < week.size(); j++) {
                            boolean isLimitday = false;
                            for (int k = 0; k < list.size(); k++) {
                                if (((j + 1) + "").equals(list.get(k))) {
                                    isLimitday = true;
                                    break;
                                }
                            }
                            PromotionWeekView dayView = new PromotionWeekView(context);
                            dayView.setFormat(isLimitday, week.get(j));
                            weekView.add(dayView);
                            weekMflay.addView(dayView, params);
                        }

                    } else if (editBean.getLimittype().equals("3")) {
                        customRbtn.setChecked(true);
                        customLlay.setVisibility(View.VISIBLE);
                        String starttime = editBean.getStarttime();
                        // Each date is split at its first and last dash into year, month and day,
                        // and parseInt drops leading zeros, so a day of 07 becomes 7. This runs
                        // after onCreate, so it replaces initDate's today values, and the end
                        // label loses its placeholder text.
                        startYear = Integer.parseInt(starttime.substring(0, starttime.indexOf("-")));
                        startMonthOfYear = Integer.parseInt(starttime.substring(starttime.indexOf("-") + 1, starttime.lastIndexOf("-")));
                        startDayOfMonth = Integer.parseInt(starttime.substring(starttime.lastIndexOf("-") + 1, starttime.length()));
                        String endtime = editBean.getEndtime();
                        endYear = Integer.parseInt(endtime.substring(0, endtime.indexOf("-")));
                        endMonthOfYear = Integer.parseInt(endtime.substring(endtime.indexOf("-") + 1, endtime.lastIndexOf("-")));
                        endDayOfMonth = Integer.parseInt(endtime.substring(endtime.lastIndexOf("-") + 1, endtime.length()));
                        startTimeTv.setText(startYear + "." + startMonthOfYear + "." + startDayOfMonth);
                        endTimeTv.setText(endYear + "." + endMonthOfYear + "." + endDayOfMonth);
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络连接错误,请稍后重试或联系客服");
                    break;
                case TERMINATION_SUCCESS:
                    //刷新活动主界面列表
                    EventBus.getDefault().post(new OrderEventMessage("activityList", listType));
                    ToastUtil.showToastByThread(context, "终止活动成功");
                    finish();
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing in
            // a plain Handler.
            return false;
        }
    });

    /*取消创建*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is intercepted; repeats from a held key go to the default
        // handling. Returning true keeps the activity open until the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            alertDialog = new AlertDialog.Builder(context)
                    .create();
            alertDialog.show();
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            window = alertDialog.getWindow();
            window.setContentView(R.layout.alert_operation);
            TextView cancelTv = window.findViewById(R.id.tv_cancel);
            TextView okTv = window.findViewById(R.id.tv_ok);
            okTv.setText("确定");
            TextView noticeTv = window.findViewById(R.id.tv_notice);
            noticeTv.setText("确认放弃编辑活动吗？");
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
            okTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued when the screen is destroyed, so none of them shows a
        // toast or calls finish afterwards.
        handler.removeCallbacksAndMessages(null);
    }
}
