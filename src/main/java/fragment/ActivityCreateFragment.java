/*
 * Lets a merchant pick one of four promotion kinds and, before opening the editor, asks the server
 * whether a new promotion of that kind may be created. A tap on a layout stores its activityType
 * code and calls checkActivitySource, whose background thread sends the check request. The request
 * callback turns the reply into a Message for handler, which on the main thread either shows a
 * toast or starts NewPromotionActivity for a result. The activityType field is shared by the tap,
 * the request URL and the editor launch. When the editor returns result code 1, the chosen list
 * type is forwarded to PromotionActivity's static handler.
 */
package fragment;

import android.net.Uri;
import android.app.Activity;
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
import android.widget.LinearLayout;

import com.talvono.sj.NewPromotionActivity;
import com.talvono.sj.PromotionActivity;
import com.talvono.sj.R;

import java.util.HashMap;
import java.util.Map;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class ActivityCreateFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout minusLlay;
    private LinearLayout increaseLlay;
    private LinearLayout discountLlay;
    private LinearLayout shippingLlay;
    /**
     * 错误标识
     */
    private static final int ERROR = 1;
    /**
     * 请求网络正确获取到数据
     */
    private static final int SUCCESS = 2;
    /**
     * 网络访问失败标识
     */
    private static final int NETWORK_ERROR = 4;

    private MyApp myApp;
    /**
     * 获取SharedPreferences对象
     */
    private SharedPreferences preferences = null;
    /**
     * Login uid and password are read from the "userInfo" preferences in onCreateView and default
     * to empty strings when absent; the password is percent-encoded only when it is placed in a
     * request URL.
     */
    private String account = "";//  登录账号
    private String password = "";//  登录密码
    /**
     * Promotion kind code that is sent as type in the check request and passed to the editor; it
     * starts as "1", and onClick sets it to "2", "1", "3" or "4" depending on which layout was
     * tapped.
     */
    private String activityType = "1";//  活动类型

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_activity_create, container, false);
        // Credentials must be loaded before any tap can build a request URL.
        preferences = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        return view;
    }

    private void initLiner() {
        // setOnClickListener below marks each view clickable again, so after this method all four
        // layouts respond to taps.
        minusLlay.setClickable(false);
        increaseLlay.setClickable(false);
        discountLlay.setClickable(false);
        shippingLlay.setClickable(false);
        minusLlay.setOnClickListener(this);
        increaseLlay.setOnClickListener(this);
        discountLlay.setOnClickListener(this);
        shippingLlay.setOnClickListener(this);
    }

    private void initView() {
        minusLlay = view.findViewById(R.id.llay_minus);
        increaseLlay = view.findViewById(R.id.llay_increase);
        discountLlay = view.findViewById(R.id.llay_discount);
        shippingLlay = view.findViewById(R.id.llay_shipping);
    }

    /**
     * 检查是否可以创建新活动
     */
    private void checkActivitySource() {
        // The request is issued from a new thread, and results come back only through handler, so
        // no view is touched on this thread.
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();
            }

            @Override
            public void run() {
                super.run();
                // Example: after tapping llay_discount the query ends in "&type=3". The password
                // is percent-encoded so that characters such as & or = cannot split the query.
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=checkcx&datatype=json&" +
                        "uid=" + account + "&pwd=" + Uri.encode(password) + "&type=" + activityType;
                // Logs the URL with the encoded password replaced by ***, so the credential does
                // not reach the log.
                Log.e("check-activity-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                Map<String, String> map = new HashMap<>();
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, map
                        , new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {
                                Log.e("add--result", result.toString());
                                // msg.obj carries the server's "msg" value as text in both
                                // branches; on success it is the nested reply, which handler
                                // parses again.
                                Message msg = new Message();
                                try {
                                    JSONObject resObj = new JSONObject(result.toString());
                                    msg.obj = resObj.getString("msg");
                                    if (resObj.getString("error").equals("true")) {
                                        msg.what = ERROR;
                                        handler.sendMessage(msg);
                                    } else {
                                        msg.what = SUCCESS;
                                        handler.sendMessage(msg);
                                    }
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
        }.start();
    }

    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) { // 页面已关闭后才到的回复
                return false;
            }
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(getContext(), msg.obj + "");
                    break;
                case SUCCESS:
                    try {
                        // The "canadd" field decides the outcome: "0" shows the server's "reason",
                        // and any other value opens the editor.
                        JSONObject jsonObject = new JSONObject(msg.obj + "");
                        if (jsonObject.getString("canadd").equals("0")) {
                            ToastUtil.showToastByThread(getContext(), jsonObject.getString("reason"));
                        } else {
                            // The same intent field is reused for every launch, with its class and
                            // extras set again each time. Request code 1 is the value that
                            // onActivityResult checks for.
                            intent.setClass(getContext(), NewPromotionActivity.class);
                            intent.putExtra("type", "add");
                            intent.putExtra("activityType", activityType);
                            startActivityForResult(intent, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.showToastByThread(getContext(), e.getMessage());
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(), "网络连接错误,请稍后重试或联系客服");
                    break;
            }
            return false;
        }
    });
    private Intent intent = new Intent();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_minus:
                // A tap that Util.isFastDoubleClick flags is dropped before activityType changes,
                // so a repeated tap neither alters the type nor sends a second check.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                activityType = "2";
                checkActivitySource();
                break;
            case R.id.llay_increase:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                activityType = "1";
                checkActivitySource();
                break;
            case R.id.llay_discount:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                activityType = "3";
                checkActivitySource();
                break;
            case R.id.llay_shipping:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                activityType = "4";
                checkActivitySource();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the request-code-1 launch made in handler are forwarded, and only with
        // result code 1 and a non-null Intent. The listType text goes to PromotionActivity.handler
        // as message code 0.
        if (requestCode == 1 && resultCode == 1) {
            if (data != null) {
                Message msg = new Message();
                msg.obj = data.getStringExtra("listType");
                msg.what = 0;
                PromotionActivity.handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies so that none is handled after destruction; the isAdded check in
        // handler covers replies that arrive later.
        handler.removeCallbacksAndMessages(null);
    }
}
