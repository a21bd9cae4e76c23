/*
 * Lets the user request a withdrawal of a typed amount, checked against a minimum and a maximum
 * passed in through the launching Intent. Tapping confirm validates the number and opens a custom
 * confirmation dialog. Confirming there sends the request on a background thread through
 * RequestManager. The reply becomes a Message whose arg1 code the static Handler h turns into a
 * toast, a login screen, or, on success, a refresh message to BalanceActivity.h followed by
 * closing this screen. Two text watchers on the field trim input to two decimals and swap the
 * confirm button's background between empty and filled states.
 */
package com.talvono.sj;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.ToastUtil;

/*
申请提现
 */
public class ApplyActivity extends BaseActivity {
    private View top;
    private Window window = null;
    private TextView sure,tv;
    /**
     * Static and reassigned in each onCreate; the request callbacks post their arg1-coded results
     * here so they are handled on the handler's thread.
     */
    public static Handler h;
    /**
     * Maximum withdrawable amount, parsed from the "cost" extra and shown in the field's hint.
     */
    private double cost;
    private Context context;
    private EditText et;
    /**
     * Holds the last amount that passed parsing; getSource reads it when building the request URL.
     */
    private double amount=0.0;
    /**
     * The default of 100 is always replaced by the "leasttx" extra in onCreate.
     */
    private double leasttx=100;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply);
        context = this;
        top=findViewById(R.id.top);
        et=findViewById(R.id.et);
        setHeadView();
        Intent intent = getIntent();
        // Both extras must be numeric strings; a missing or non-numeric value makes parseDouble
        // throw and onCreate fail.
        cost = Double.parseDouble(intent.getStringExtra("cost"));
        tv=findViewById(R.id.tv);
        leasttx=Double.parseDouble(intent.getStringExtra("leasttx"));
        tv.setText("1.最低提现金额为"+leasttx+moneyname+".");
        et.setHint("本次最多可提现"+cost+moneyname);
        sure=findViewById(R.id.sure);
        //确认
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Util.isFastDoubleClick reports true for this tap.
                if(Util.isFastDoubleClick()){return;}
                String str=et.getText().toString();
                // Text that is neither a double nor an integer gets the "must be a number" toast.
                // With leasttx=100 and cost=250, "150" opens the dialog, "50" is below the minimum
                // and "300" is above the maximum.
                if(JudgeNum.isDouble(str)||JudgeNum.isInteger(str)){
                    amount=Double.parseDouble(str);
                    if(amount>=leasttx){
                        if(amount<=cost){
                            getPopwindow();
                        }else{
                            Toast.makeText(ApplyActivity.this,"提现的金额不能大于可提现金额",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(ApplyActivity.this,"提现的金额不能小于"+leasttx+moneyname,Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(ApplyActivity.this,"提现的金额必须是数字",Toast.LENGTH_SHORT).show();
                }

            }
        });
        //记录输入的字符,控制只能保留两位小数点
        et.addTextChangedListener(new TextWatcher(){
            public void onTextChanged(CharSequence s, int start, int before, int count){

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s){
                // 删除“.”后面超过2位后的数据
                String editable = s.toString();
                // Text with no dot gives -1 and a leading dot gives 0; both cases return without
                // trimming.
                int pos=editable.indexOf(".");
                if (pos <= 0) return ;
                // Counts the digits after the dot. For "12.345", pos=2 and 6-2-1=3>2, so index 5
                // is deleted, leaving "12.34". The edit fires this watcher again, which trims any
                // further excess the same way.
                if (editable.length()-pos-1>2) {
                    s.delete(pos + 3, pos + 4);
                    Toast.makeText(ApplyActivity.this.context,"最多输入两位小数,超出的部分会截取掉",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The result codes are: 1 for a server error with a message, 2 for a reply with no "msg",
        // 3 for success, and 4 for an unparseable reply or a failed request.
        h=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1){
                    case 1:
                        // A "nologin" error opens LoginActivity instead of showing the message.
                        if(msg.obj.toString().equals("nologin")){
                            Intent intent=new Intent();
                            intent.setClass(ApplyActivity.this, com.talvono.sj.LoginActivity.class);
                            startActivity(intent);
                        }else{
                            ToastUtil.showToastByThread(ApplyActivity.this,msg.obj.toString());
                        }
                        break;
                    case 2:
                        ToastUtil.showToastByThread(ApplyActivity.this,"登录返回信息");
                        break;
                    case 4:
                        ToastUtil.showToastByThread(ApplyActivity.this,"将检查网络连接或者联系客服");
                        break;
                    case 3://成功
                        Toast.makeText(ApplyActivity.this,"提交成功",Toast.LENGTH_SHORT).show();
                        // If the balance screen's handler exists, it is sent code 9 before this
                        // screen closes.
                        if(BalanceActivity.h!=null){
                            Message message=new Message();
                            message.arg1=9;
                            BalanceActivity.h.sendMessage(message);
                        }
                        finish();
                        break;
                }
            }
        };
    }

    /**
     * Sets the title, makes the back image finish the screen, and styles the confirm button from
     * the field's content.
     */
    private void setHeadView(){
        setHeaderTitle(top,"申请提现");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This reads sure, which onCreate assigns after this watcher is added. It still
                // works because text changes only arrive after onCreate returns.
                if(et.getText().toString().length()==0)
                {
                    sure.setBackgroundResource(R.drawable.apply_not_background);
                }
                else
                {
                    sure.setBackgroundResource(R.drawable.shop_add_background);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Always returns false at once; the outcome arrives later as a Message to h.
     */
    public boolean getSource() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // The password is URI-encoded, and the cost parameter is the validated amount in
                // Java's default double format, for example "150.0".
                String url = myApp.getWebConfig()+"/index.php?ctrl=app&action=shoptxadd&uid="+ account+"&pwd="+Uri.encode(password)+"&cost="+amount+"&datatype=json";
                // 日志中不输出密码
                Log.d("url--apply",url.replace("&pwd="+Uri.encode(password),"&pwd=***"));
                HashMap<String, String> map = new HashMap<>();
                RequestManager.getInstance(context).requestAsyn(url, 0, map,
                        new RequestManager.ReqCallBack() {
                            public void onReqSuccess(Object object) {
                                Log.e("add--result", object.toString());
                                Message message = new Message();
                                try {
                                    JSONObject jsonObject = new JSONObject(object.toString());
                                    // The "error" field is compared as the string "true"; any
                                    // other value is treated as not an error.
                                    if (jsonObject.getString("error").equals("true")) {
                                        Util.dismisDialog();
                                        message.obj = jsonObject.getString("msg");
                                        message.arg1 = 1;
                                        h.sendMessage(message);
                                    } else {
                                        // A non-error reply with a null or absent "msg" is code 2;
                                        // anything else counts as success.
                                        if (jsonObject.isNull("msg")) {
                                            Util.dismisDialog();
                                            message.arg1 = 2;
                                            h.sendMessage(message);
                                        } else {
                                            Util.dismisDialog();
                                            message.arg1 = 3;
                                            h.sendMessage(message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    // A body that is not a JSON object, or lacks "error" or (on
                                    // error) "msg", ends up here as code 4.
                                    e.printStackTrace();
                                    Util.dismisDialog();
                                    message.arg1 = 4;
                                    h.sendMessage(message);
                                }
                            }
                            // A transport failure reports code 4, which shows the network/support
                            // toast.
                            public void onReqFailed(String errorMsg) {
                                Log.e("result", errorMsg);
                                Message message = new Message();
                                message.arg1 = 4;
                                h.sendMessage(message);
                            }
                        });
            }
            @Override
            public synchronized void start() {
                super.start();
            }
        }.start();
        return false;
    }
    //确认提现弹窗
    private void getPopwindow(){
        //实例化对象
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The dialog must be shown before its window content is replaced below. Clearing the focus
        // flags lets the soft keyboard appear over it.
        alertDialog.show();
        // 关键在下面的两行,使用window.setContentView,替换整个对话框窗口的布局
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        window=alertDialog.getWindow();
        window.setContentView(R.layout.orderitem2);
        //确定按钮
        TextView buttonSure=window.findViewById(R.id.sure);

        buttonSure.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                alertDialog.dismiss();
                // The dialog is closed before sending, so repeated taps cannot start a second
                // request from it.
                getSource();
            }
        });
        TextView buttonNo=window.findViewById(R.id.no);
        buttonNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
