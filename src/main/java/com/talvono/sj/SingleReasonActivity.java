/*
 * Lets the user type a reason for refusing the refund on the order named by the "orderId" extra
 * and sends it to a web endpoint with operationtype=no. The text is capped at 100 characters as it
 * is typed, and an empty entry is refused with a toast. The reply is turned into a what code for
 * handler. Success closes the screen, while a server error or a parse failure shows a toast.
 */
package com.talvono.sj;

import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class SingleReasonActivity extends BaseActivity{

    /**
     * what codes that the request callback sends to handler.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;

    private View top;
    private EditText contentEt;
    private TextView commitTv;
    private Context context;

    /**
     * Taken from the launching intent; if the extra is absent this is null, and the URL then
     * carries the text "null".
     */
    private String orderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_reason);

        context = this;
        orderId = getIntent().getStringExtra("orderId");

        initView();
        initLiner();
        setHeadView();

    }

    private void initLiner() {
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // length() counts chars, so the cap is 100 characters. Pasting 150 keeps the first
                // 100 and puts the cursor at the end. The setText call re-enters this method, but
                // the length is then exactly 100, so it does not trim again.
                if (contentEt.getText().toString().length() > 100){
                    contentEt.setText(contentEt.getText().toString().substring(0,100));
                    contentEt.setSelection(100);
                    ToastUtil.showToastByThread(context,"最多输入100个汉字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        commitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused; text made only of spaces is still sent.
                if (contentEt.getText().toString().equals("")){
                    ToastUtil.showToastByThread(context,"拒绝退款内容不能为空");
                }else{
                    getHttpData();
                }
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        contentEt = findViewById(R.id.et_content);
        commitTv = findViewById(R.id.tv_commit);
    }

    private void setHeadView() {
        setHeaderTitle(top, "退款处理");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getHttpData(){
        // 对用户输入的原因做URL编码，避免参数被篡改
        String reason;
        // URLEncoder turns spaces into + and non-ASCII text into %XX bytes; UTF-8 is always
        // supported on the platform, so the catch branch that sends raw text is only a fallback.
        try {
            reason = URLEncoder.encode(contentEt.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            reason = contentEt.getText().toString();
        }
        // The password is encoded with Uri.encode and the reason with URLEncoder; orderId is
        // appended as it is.
        String url = myApp.getWebConfig()
                + "/index.php?ctrl=app&action=drawbackoperation&uid=" +
                account + "&pwd=" + Uri.encode(password) +
                "&datatype=json&operationtype=no" +
                "&orderid=" + orderId + "&reason=" + reason;
        // 日志中隐藏密码
        Log.e("order-single-refund-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> params = new HashMap<>();

        RequestManager.getInstance(context).requestAsyn(url,
            0, params, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object json) {
                    Log.e("add--result", json.toString());
                    Message msg = new Message();
                    try {
                        JSONObject root = new JSONObject(json.toString());
                        String error = root.getString("error");

                        // Only the exact string "false" counts as success; any other value shows
                        // the server's msg.
                        if (error.equals("false")) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            msg.what = ERROR;
                            // A missing msg key throws and is reported through NETWORK_ERROR
                            // instead.
                            msg.obj = root.get("msg");
                            handler.sendMessage(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // A transport failure is only logged; the user gets no toast and the screen
                    // stays open.
                    Log.e("result", errorMsg);
                }
            }
        );

    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     * Returning false lets the Handler's own empty handleMessage also run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SUCCESS:
                    SingleReasonActivity.this.finish();
                    ToastUtil.showToastByThread(context,"拒绝退款成功");
                    break;
                case ERROR:
                    // Concatenating with "" turns the server's msg into text; a null obj shows as
                    // "null".
                    ToastUtil.showToastByThread(context,msg.obj+"");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context,"网络延迟,请稍后重试");
                    break;

                default:
                    break;
            }
            return false;
        }
    });
}
