/*
 * Edits one setting value and sends it to the server. onCreate fills the edit box from the
 * "title", "information" and "type" intent extras. Tapping the header's save text copies the box
 * into informationStr, and getSource sends the type and value as "editshop" query parameters. The
 * request callback turns the JSON reply into a message for handler. Handler then shows the
 * server's error text, shows a network error when the reply can't be parsed, or closes the screen
 * on success.
 */
package com.talvono.sj;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 设置页面的各个xxx更改Activity
 */

public class SettingInformationChangeActivity extends BaseActivity{
    /**
     * Kept so the anonymous callbacks and handler can show toasts against this activity.
     */
    private Context context;
    /**
     * Values for Message.what, read by handler's switch.
     */
    private static final int ERROR=0;
    private static final int NETWORK_ANOMALY=1;
    private static final int SUCCESS=2;

    /*顶部View*/
    private View top;
    /*编辑框*/
    private EditText informationEt;

    private String titleStr;
    private String informationStr;
    private String typeStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_information_change);
        context = this;
        // initView must run before getIntentData, which writes into informationEt, and
        // getIntentData must run before setHeadView, which shows titleStr.
        initView();
        getIntentData();
        setHeadView();

    }

    private void setHeadView() {
        setHeaderTitle(top, titleStr);
        setHeaderLeftImage(top,new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setHeaderRightText(top, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at tap time, so what the user typed is sent, not the value from
                // the intent extra.
                informationStr=informationEt.getText().toString();
                getSource();
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        informationEt = findViewById(R.id.et_information);
    }

    public void getIntentData() {
        Intent intent=getIntent();
        titleStr=intent.getStringExtra("title");
        informationStr=intent.getStringExtra("information");
        typeStr=intent.getStringExtra("type");
        // Null is checked first so equals is never called on null; an absent or empty value leaves
        // the box as the layout defines it.
        if (!(informationStr==null)&&!(informationStr.equals(""))) {
            informationEt.setText(informationStr);
            // Puts the cursor after the last character, e.g. after the 5th for "hello".
            informationEt.setSelection(informationStr.length());
        }
    }

    public void getSource() {
        // Each variable part goes through encodeParam, so a value like "a b&c" arrives as
        // "a+b%26c" and cannot split into extra query parameters.
        String webApi = myApp.getWebConfig() + "/index.php?ctrl=app&action=editshop&uid=" + encodeParam(account) + "&pwd=" + encodeParam(password)+"&typename="+encodeParam(typeStr)+"&typevalue="+encodeParam(informationStr)+"&datatype=json";
        Map<String, String> params = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(webApi, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // getString throws JSONException when "error" is missing, which is reported as
                    // NETWORK_ANOMALY; any value other than the string "true" counts as success.
                    String errorHint = object.getString("error");
                    if (errorHint.equals("true")) {
                        Util.dismisDialog();
                        msg.obj=object.getString("msg");
                        msg.what=ERROR;
                        handler.sendMessage(msg);
                    }else {
                       handler.sendEmptyMessage(SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    handler.sendEmptyMessage(NETWORK_ANOMALY);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }

    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into the text "null", so a missing extra is sent as that
            // word instead of throwing.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is treated as impossible
            // and rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bound to the looper of the thread that creates the activity, so results from the request
     * callback are applied through that thread's message queue.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // Concatenating with "" shows "null" instead of failing when msg.obj is null.
                    Toast.makeText(context, ""+msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    finish();
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });


    /**
     * 验证是否是手机号或电话
     */
    public boolean isMobile(String str) {
        //手机号
        Pattern p1 = null;
        //电话
        Pattern p2 = null;
        //匹配器
        Matcher m = null;
        //匹配结果
        boolean b = false;

        // 验证手机号
        p1 = Pattern.compile("^0?1[3|4|5|8][0-9]\\d{8}$");
        // 电话正则表达式
        p2=Pattern.compile("^0[\\d]{2,3}-[\\d]{7,8}$");
        // Example: "13812345678" passes p1 (1, 3, 8, then eight digits), and "010-12345678" passes
        // p2 (leading 0, two more digits, a dash, eight digits).
        m = p1.matcher(str);
        Matcher t = p2.matcher(str);
        //如果是手机号码或者电话号码都返回true
        b=m.matches()||t.matches();

        return b;
    }


}
