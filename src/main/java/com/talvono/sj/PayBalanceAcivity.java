/*
 * Lets the user pay an order with Alipay, WeChat Pay or account balance. onCreate reads the order
 * id, type and amount from the intent, builds the handler h, then calls getpaydata. The network
 * callback in getpaydata posts result codes to h, and code 3 hands the payload to initdata, which
 * reveals the payment rows the server supports and fills in the amount. Tapping a row records
 * choice_pay_name, and the pay button runs gotopay, which starts the chosen flow. Alipay and
 * balance results come back to h from other threads, and each success path opens
 * PaySuccessActivity with the displayed amount and a method label, then finishes.
 */
package com.talvono.sj;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.lorbetec.aplipay.AplipayConfig;
import com.lorbetec.aplipay.PayResult;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.Mylog;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * The lint suppression covers the anonymous Handler subclass built in onCreate, which holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class PayBalanceAcivity extends BaseActivity {

    private LinearLayout alipaylay, weixinpaylay, acoutpaylay;
    private Context context;
    private View top;
    private ImageView alipay_choose_icon, weixin_choose_icon, acount_choose_icon;
    private TextView tv_sure_pay, tv_order_money, tv_also_pay_money, tv_acount_cost;

    /**
     * These values go in Message.arg1 to route Alipay and balance results through h. They are
     * distinct from the codes 1, 2, 3, 88 and 89 handled by the same switch.
     */
    public static final int aplipay_flag = 99;
    public static final int acoutpay_flag = 100;
    /**
     * Stays "" until a row is tapped, then holds "alipay", "weixinpay" or "acountpay", the exact
     * strings gotopay compares against.
     */
    private String choice_pay_name;//选中的支付方式
    private String order_id, paytype, waitpay_cost;
    /**
     * Sections of the payment data for each method, assigned in initdata. A method's row becomes
     * visible only after its own section is parsed, so gotopay only reads a section whose row the
     * user could tap.
     */
    private JSONObject taodata, weixindata, acountdata;
    /**
     * Public and static, and reassigned on every onCreate, so messages from any class reach the
     * most recently created instance.
     */
    public static Handler h;
    IWXAPI api;

    private ArrayList<Activity> activities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_add);

        // Appends this activity to the list returned by myApp.getActivity().
        activities = myApp.getActivity();
        activities.add(this);

        context = this;

        Intent intent = getIntent();
        order_id = intent.getStringExtra("orderid");
        paytype = intent.getStringExtra("paytype");
        waitpay_cost = intent.getStringExtra("waitpay_cost");

        initView();
        setHeadView();
        choice_pay_name = ""; //支付方式初始化为空

        // 将应用注册到微信，需在调用支付接口之前完成
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        // Built on the main thread without an explicit Looper, so it binds to the main looper.
        // handleMessage therefore runs on the UI thread even when the Alipay thread or the request
        // callbacks post to it. It must exist before getpaydata runs.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Routing uses arg1 only; msg.what is never read.
                switch (msg.arg1) {
                    // No method in this class sends 88 or 89. Because h is public and static,
                    // other classes can post them, and 88 opens the success page with the WeChat
                    // Pay label.
                    case 88:
                        Intent intent88 = new Intent(PayBalanceAcivity.this, PaySuccessActivity.class);
                        intent88.putExtra("payPrice", tv_also_pay_money.getText().toString());
                        intent88.putExtra("payMethod", "微信支付");
                        startActivity(intent88);
                        finish();
                        break;
                    case 89: // 微信支付失败
                        AlertDialog.Builder builder89 = new AlertDialog.Builder(context);
                        builder89.setTitle("提示");
                        builder89.setMessage("微信支付失败");
                        builder89.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing the failure dialog also closes the payment page.
                                finish();
                            }
                        });
                        builder89.show();
                        break;
                    case 1: // 返回错误信息
                        // The server text "nologin" is swapped for a readable not-logged-in
                        // message; any other text is shown unchanged.
                        if (msg.obj.toString().equals("nologin")) {
                            Util.alertdialog(context, "提示信息", "未登录");
                        } else {
                            Util.alertdialog(context, "提示信息", msg.obj.toString());
                        }
                        break;
                    case 2: // 返回结果为空
                        // Shows a fixed message whatever msg.obj holds.
                        Util.alertdialog(context, "信息获取结果", "返回结果为空");
                        break;
                    case 3:
                        // obj here is the "msg" field of the server response, which is itself JSON
                        // text that initdata parses.
                        initdata(msg.obj.toString());
                        break;
                    case aplipay_flag:
                        // PayResult wraps the raw string returned by PayTask.pay; only its status
                        // is used below.
                        PayResult payResult = new PayResult((String) msg.obj);
                        String status = payResult.getResultStatus();
                        // "9000" opens the success page, "8000" only shows a toast and keeps the
                        // page open, and any other status reports failure and closes the page.
                        if (TextUtils.equals(status, "9000")) { //支付成功
                            Intent intent = new Intent(PayBalanceAcivity.this, PaySuccessActivity.class);
                            intent.putExtra("payPrice", tv_also_pay_money.getText().toString());
                            intent.putExtra("payMethod", "支付宝支付");
                            startActivity(intent);
                            finish();
                        } else if (TextUtils.equals(status, "8000")) {
                            Toast.makeText(PayBalanceAcivity.this, "支付结果确认", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PayBalanceAcivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // Result code 1 goes back to the caller, unlike the RESULT_CANCELED
                            // that the back key returns.
                            setResult(1, intent);
                            finish();
                        }
                        break;
                    case acoutpay_flag: // 账户余额支付
                        acoutpayback(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };

        // Called last so that h, choice_pay_name and the views already exist when the response
        // arrives.
        getpaydata();
    }

    private void setHeadView() {
        setHeaderTitle(top, "在线支付");
        setHeaderLeftImage(top, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * All three payment rows start hidden; only initdata makes them visible, based on the server's
     * support flags.
     */
    private void initView() {
        top = findViewById(R.id.top);
        alipay_choose_icon = findViewById(R.id.alipay_choose_icon);
        acount_choose_icon = findViewById(R.id.acount_choose_icon);
        weixin_choose_icon = findViewById(R.id.weixin_choose_icon);
        alipaylay = findViewById(R.id.alipaylay);
        weixinpaylay = findViewById(R.id.weixinpaylay);
        acoutpaylay = findViewById(R.id.acoutpaylay);

        alipaylay.setOnClickListener(new selectOnclistener());
        weixinpaylay.setOnClickListener(new selectOnclistener());
        acoutpaylay.setOnClickListener(new selectOnclistener());

        tv_order_money = findViewById(R.id.tv_order_money);

        tv_also_pay_money = findViewById(R.id.tv_also_pay_money);

        tv_sure_pay = findViewById(R.id.tv_sure_pay);

        tv_acount_cost = findViewById(R.id.aouct_cost);

        tv_sure_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotopay();
            }
        });

        /*
         * 初始化支付方式为隐藏
		 */
        alipaylay.setVisibility(View.GONE);
        weixinpaylay.setVisibility(View.GONE);
        acoutpaylay.setVisibility(View.GONE);  //账户余额
    }

    /**
     * Expects an object with "alipay", "weixin" and "plate" sections plus "allcost" and
     * "titlename". A missing key throws JSONException at that point, so steps already done stay
     * applied and later ones are skipped.
     */
    public void initdata(String data) {
        try {
            JSONObject json = new JSONObject(data);
            taodata = json.getJSONObject("alipay"); // 获取支付宝数据;
            weixindata = json.getJSONObject("weixin");
            acountdata = json.getJSONObject("plate");

            // The flag must be exactly the string "1"; any other value keeps the row hidden.
            if (taodata.getString("support").equals("1")) {
                alipaylay.setVisibility(View.VISIBLE);
            }

            if (acountdata.getString("support").equals("1")) {
                // Both amounts are parsed as floats. For example, allcost "50" with acountcost
                // "80.5" shows the balance row because 80.5 > 50, while 50 against 50 keeps it
                // hidden because the test is strict.
                float allcost = Float.valueOf(json.getString("allcost"));
                float acountcost = Float.valueOf(acountdata.getString("acountcost"));
                if (acountcost > allcost) {
                    acoutpaylay.setVisibility(View.VISIBLE);
                    tv_acount_cost.setText("账号余额:￥" + acountdata.getString("acountcost"));
                }
            }

            if (weixindata.getString("support").equals("1")) {
                weixinpaylay.setVisibility(View.VISIBLE);
            }

            tv_order_money.setText("￥" + json.getString("allcost"));
            // This text, including the ￥ prefix, is what every success path later passes as
            // payPrice.
            tv_also_pay_money.setText("￥" + json.getString("allcost"));

            TextView dtitle = findViewById(R.id.dordertitle);
            dtitle.setText(json.getString("titlename"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gotopay() {
        String orderInfo = "";// 将生成的订单记录号传递给支付服务器
        // Disabled to block repeated taps. Only the no-choice branch re-enables it; after any flow
        // starts, the button stays unclickable.
        tv_sure_pay.setClickable(false);

        if (choice_pay_name.equals("")) {
            Util.alertdialog(context, "信息获取结果", "请选择支付方式");
            tv_sure_pay.setClickable(true);
        } else if (choice_pay_name.equals("alipay")) {

            try {
                // Fills the config from the alipay section's PARTNER, SELLER, RSA_PRIVATE,
                // RSA_PUBLIC and Notify_Url keys. OrderStr then builds the order string from
                // wmrid, paytype and allcost.
                AplipayConfig AplipayConfig = new AplipayConfig();
                AplipayConfig.setPARTNER(taodata.getString("PARTNER").toString(),
                        taodata.getString("SELLER").toString(),
                        taodata.getString("RSA_PRIVATE").toString(),
                        taodata.getString("RSA_PUBLIC").toString(),
                        taodata.getString("Notify_Url").toString());

                Mylog.d("支付数据", taodata.getString("wmrid").toString() + "-----" + taodata.getString("paytype").toString()
                        + "-------" + taodata.getString("allcost").toString());

                orderInfo = AplipayConfig.OrderStr(taodata.getString("wmrid").toString(),
                        taodata.getString("paytype").toString(), taodata.getString("allcost").toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If any key was missing, the exception is logged and payInfo stays "".
            final String payInfo = orderInfo;

            // PayTask.pay blocks until the Alipay flow ends. Its result string is wrapped in a
            // message with aplipay_flag so that h handles it on the UI thread.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(PayBalanceAcivity.this);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);
                    Message msg = new Message();
                    msg.arg1 = aplipay_flag;
                    msg.obj = result;
                    h.sendMessage(msg);
                }
            };
            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (choice_pay_name.equals("weixinpay")) {
            try {
                // Every request field comes from the weixin section. sendReq hands the request to
                // WeChat and returns no payment outcome here. A missing field throws before
                // sendReq, so nothing is sent.
                PayReq request = new PayReq();
                request.appId = weixindata.getString("appid");
                request.partnerId = weixindata.getString("partnerid");
                request.prepayId = weixindata.getString("prepayid");
                request.nonceStr = weixindata.getString("noncestr");
                request.timeStamp = weixindata.getString("timestamp");
                request.packageValue = weixindata.getString("package");
                request.sign = weixindata.getString("sign");
                Toast.makeText(this, "正在调起支付...", Toast.LENGTH_SHORT).show();
                api.sendReq(request);
            } catch (JSONException e) {
            }
        } else if (choice_pay_name.equals("acountpay")) {
            // The balance flow posts its outcome to h under acoutpay_flag.
            aouctpay();
        } else {
            Util.alertdialog(context, "信息获取结果", "未定义的支付方式");
        }

    }

    /**
     * 获取支付所需数据
     */
    public void getpaydata() {
        // Only the password is URL-encoded; the order id, type, cost and account are concatenated
        // into the query as they are.
        final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=apppaydata&orderid=" + order_id + "&type="
                + paytype + "&cost=" + waitpay_cost + "&uid=" + account + "&pwd=" + Uri.encode(password)
                + "&datatype=json&paybyshop=1";
        // Masks the password by replacing its encoded query segment with *** before logging.
        Mylog.d("PingACtivity", "getShopSource 获取评价列表" + url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject json = new JSONObject(result.toString());
                    // The failure branch needs "error" to be the string "true". If "error" is
                    // absent, getString throws and the catch below posts code 2.
                    if (json.getString("error").equals("true")) {
                        msg.obj = json.getString("msg");
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    } else {
                        // isNull is true both for a missing "msg" key and for a JSON null value.
                        if (json.isNull("msg")) {
                            msg.arg1 = 2;
                            h.sendMessage(msg);
                        } else {
                            msg.obj = json.getString("msg");
                            msg.arg1 = 3;
                            h.sendMessage(msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON falls through to code 2.
                    msg.obj = "数据获取失败";
                    msg.arg1 = 2;
                    h.sendMessage(msg);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Message msg = new Message();
                // A network failure is posted as code 1 so that the handler shows this retry text.
                msg.obj = "网络延迟,请稍后重试";
                msg.arg1 = 1;
                h.sendMessage(msg);
            }
        });
    }

    /**
     * Shared by all three rows. Each tap highlights the tapped row's icon and resets the other
     * two, so one icon at most shows as chosen.
     */
    private class selectOnclistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both drawables are loaded on each tap, before the switch.
            Resources resource = context.getResources();
            Drawable choosedrawable = resource.getDrawable(R.drawable.new_default_choice);
            Drawable normaldrawable = resource.getDrawable(R.drawable.new_default);

            switch (v.getId()) {
                case R.id.alipaylay:
                    alipay_choose_icon.setImageDrawable(choosedrawable);
                    acount_choose_icon.setImageDrawable(normaldrawable);
                    weixin_choose_icon.setImageDrawable(normaldrawable);
                    choice_pay_name = "alipay";
                    break;
                case R.id.weixinpaylay:
                    weixin_choose_icon.setImageDrawable(choosedrawable);
                    acount_choose_icon.setImageDrawable(normaldrawable);
                    alipay_choose_icon.setImageDrawable(normaldrawable);
                    choice_pay_name = "weixinpay";
                    break;
                case R.id.acoutpaylay: //账户余额
                    acount_choose_icon.setImageDrawable(choosedrawable);
                    alipay_choose_icon.setImageDrawable(normaldrawable);
                    weixin_choose_icon.setImageDrawable(normaldrawable);
                    choice_pay_name = "acountpay";
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * The thread only starts an asynchronous request, whose callback posts to h. It returns false
     * on its only path, and gotopay ignores the value.
     */
    public boolean aouctpay() {
        Thread t = new Thread() {

            @Override
            public void run() {
                super.run();
                Message msg = new Message();
                final SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
                final String uid = sharedPreferences.getString("uid", "");
                final String pwd = sharedPreferences.getString("pass", "");
                // Same query shape as getpaydata, but with the appacoutpay action and without
                // paybyshop.
                final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=appacoutpay&orderid=" + order_id
                        + "&type=" + paytype + "&cost=" + waitpay_cost + "&uid=" + account + "&pwd=" + Uri.encode(password)
                        + "&datatype=json";
                Mylog.d("PayBalanceActivity", "acoutpay" + url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                HashMap<String, String> map = new HashMap<String, String>();
                RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        // The raw response is forwarded unparsed; acoutpayback decides success or
                        // failure.
                        msg.obj = result.toString();
                        msg.arg1 = acoutpay_flag;
                        h.sendMessage(msg);

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        Message msg = new Message();
                        msg.obj = "网络延迟,请稍后重试";
                        msg.arg1 = 1;
                        h.sendMessage(msg);
                    }
                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }

        };

        t.start();

        return false;

    }

    /**
     * Succeeds only when "error" is not "true" and "msg" is present and non-null. Every other
     * case, including unparseable text, shows the failure toast and keeps the page open so the
     * user can choose again.
     */
    public void acoutpayback(String data) {
        Mylog.d("PayBalanceACtivity", data);
        try {
            JSONObject json = new JSONObject(data);
            if (json.getString("error").equals("true")) {
                Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else {
                if (json.isNull("msg")) {
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, PaySuccessActivity.class);
                    intent.putExtra("payPrice", tv_also_pay_money.getText().toString());
                    intent.putExtra("payMethod", "账户余额支付");
                    startActivity(intent);
                    finish();
                }
            }
        } catch (JSONException e) {
            Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back-key event counts, because auto-repeats have a repeat count above
        // zero. The caller receives RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
        // super is not called, so keys other than back get no processing here.
        return false;
    }

}
