/*
 * Shows and edits a shop's delivery settings: the minimum order amount, the preparation time and
 * the delivery time. onCreate binds the views, the header and the save click, then calls getSource
 * to load the current values. The request callback parses the reply and posts a Message to
 * handler, which fills the fields on the thread that created the activity. Saving checks all three
 * inputs with JudgeNum.isInteger, copies them into the string fields, and saveSource sends them as
 * query parameters. A reply whose error is "false" makes the handler close the screen.
 */
package com.talvono.sj;

import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;

public class DistributionInformationActivity extends BaseActivity {
    private Context context;
    private View top;
    private TextView priceTv;
    private EditText startPriceEt;
    private EditText cateringTimeEt;
    private EditText serviceTimeEt;
    private TextView saveTv;

    private String startPriceStr;
    private String cateringTimeStr;
    private String serviceTimeStr;

    /**
     * Message.what codes that the request callbacks post and that handler dispatches on.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int IS_NULL = 2;
    private static final int NETWORK_ERROR = 3;
    private static final int SAVE_SUCCESS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribution_information);
        context = this;

        // initView must run first, because setHeadView and initLiner use top and saveTv. getSource
        // runs last, since its reply is written into the EditTexts.
        initView();
        setHeadView();
        initLiner();
        getSource();
    }


    /**
     * 点击事件
     */
    private void initLiner() {
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDistributionInformation();
            }
        });
    }

    /**
     * 初始化本地一些视图
     */
    private void initView() {

        priceTv = findViewById(R.id.tv_price);
        priceTv.setText(moneyname);
        top = findViewById(R.id.top);
        //起送价格
        startPriceEt = findViewById(R.id.et_start_price);
        //配餐时间
        cateringTimeEt = findViewById(R.id.et_catering_time);
        //送达时间
        serviceTimeEt = findViewById(R.id.et_service_time);
        //保存
        saveTv = findViewById(R.id.tv_save);
    }

    /**
     * 设置头布局
     */
    private void setHeadView() {
        setHeaderTitle(top, "配送信息");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 保存设置的配送信息
     */
    private void saveDistributionInformation() {
        // startPriceStr is assigned before validation. After a rejected save it holds the rejected
        // text, while the other two fields keep their earlier values.
        startPriceStr = startPriceEt.getText().toString();
        // If any of the three fails JudgeNum.isInteger, a toast is shown and no request is sent.
        if (JudgeNum.isInteger(startPriceEt.getText().toString()) && JudgeNum.isInteger(cateringTimeEt.getText
                ().toString()) && JudgeNum.isInteger(serviceTimeEt.getText().toString())) {
            cateringTimeStr = cateringTimeEt.getText().toString();
            serviceTimeStr = serviceTimeEt.getText().toString();
            saveSource();
        } else {
            Toast.makeText(context, "起送价格,配餐时间,送达时间只能为整数", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * 获取
     */
    public void getSource() {
        // The password goes through Uri.encode, so characters such as & or = in it cannot split
        // the query string.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shoppsinfo&uid=" + account + "&pwd=" + Uri.encode(password) +
                "&datatype=json";
        // The replace target is built the same way as the appended password, so the logged URL
        // shows *** in its place.
        Log.e("distribution-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> requestMap = new HashMap<String, String>();
        // The reply arrives in this callback. Results are forwarded through handler as Messages,
        // and no view is touched here.
        RequestManager.getInstance(context).requestAsyn(url, 0, requestMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());

                    // The server marks success with the string "false" in error. msg then holds
                    // the settings object, which is passed on as message.obj. Otherwise msg holds
                    // error text that is shown as a toast.
                    if (object.getString("error").equals("false")) {

                        message.obj = object.get("msg");
                        message.what = SUCCESS;
                        handler.sendMessage(message);

                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
                        handler.sendMessage(message);

                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that has no "error" key, ends here and is
                    // reported as a network error.
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);

                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request is only logged, so the fields stay empty and no toast appears.
                Log.e("result", errorMsg);

            }
        });
    }

    /**
     * 保存
     */
    public void saveSource() {
        // The three values come from the fields set in saveDistributionInformation. They are
        // appended without encoding, after passing the integer check.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=saveshoppsinfo&uid=" + account + "&pwd=" +
                Uri.encode(password) + "&limitcost="+ startPriceStr +"&maketime=" + cateringTimeStr + "&arrivetime=" + serviceTimeStr +
                "&datatype=json";
        Log.e("save-distribution-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> requestMap = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, requestMap, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());

                    if (object.getString("error").equals("false")) {


                        // A successful save carries no data. SAVE_SUCCESS only makes the handler
                        // finish the activity.
                        handler.sendEmptyMessage(SAVE_SUCCESS);

                    } else {
                        message.what = ERROR;
                        message.obj = object.get("msg");
                        handler.sendMessage(message);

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


    /**
     * Handler对象
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Runs each result posted by the request callbacks.
            switch (message.what) {
                case ERROR:
                    Toast.makeText(context, "" + message.obj, Toast.LENGTH_SHORT).show();

                    break;
                case SUCCESS:
                    try {
                        // message.obj is the msg object from getSource. Its text is parsed again
                        // to read the three settings.
                        JSONObject object = new JSONObject(message.obj.toString());

                        // getString throws if a key is absent, which skips the remaining fields. A
                        // key present as JSON null is caught by the isNull checks below, which set
                        // a hint instead of text.
                        startPriceStr = object.getString("limitcost");
                        cateringTimeStr = object.getString("maketime");
                        serviceTimeStr = object.getString("arrivetime");
                        if (object.isNull("limitcost"))
                            startPriceEt.setHint("未设置起送金额");
                        else {
                            startPriceEt.setText(startPriceStr);
                            // Puts the cursor after the loaded value.
                            startPriceEt.setSelection(startPriceStr.length());
                        }
                        if (object.isNull("maketime"))
                            cateringTimeEt.setHint("未设置配送时间");
                        else {
                            cateringTimeEt.setText(cateringTimeStr);
                            cateringTimeEt.setSelection(cateringTimeStr.length());
                        }
                        if (object.isNull("arrivetime"))
                            serviceTimeEt.setHint("未设置送达时间");
                        else {
                            serviceTimeEt.setText(serviceTimeStr);
                            serviceTimeEt.setSelection(serviceTimeStr.length());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case IS_NULL:
                    Toast.makeText(context, "数据为空", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误,请联系客服或稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    finish();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well; that method is not
            // overridden here.
            return false;
        }
    });
}
