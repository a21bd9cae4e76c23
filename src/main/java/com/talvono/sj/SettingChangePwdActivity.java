/*
 * Lets the shop change its password by entering the old password and the new one twice. The
 * confirm tap checks the fields locally, then getSource sends all three to the server. On success,
 * handler stores the new password under "pass" in two SharedPreferences files, opens
 * IndexActivity, posts a "changepwdok" event over EventBus, and finishes. A server error shows the
 * returned message; a failed request or an unreadable reply shows a generic network toast.
 */
package com.talvono.sj;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;

//修改密码界面
public class SettingChangePwdActivity extends BaseActivity {
    private View top;


    /**
     * Tapping it runs the local checks and, if they pass, submits the change.
     */
    private TextView addOkTv;//确认添加
    private EditText surepwd, newpwd, oldpwd;
    //错误信息
    private static final int ERROR = 0;
    //网络异常
    private static final int NETWORK_ANOMALY = 1;
    //请求数据成功
    private static final int SUCCESS = 2;
    //修改密码成功
    private static final int MODIFYPWD_OK = 4;
    private Context context;


    private String typeStr;
    private String titleStr;
    private String informationStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_changepwd);
        context = SettingChangePwdActivity.this;
        initView();
        setHeadView();
    }

    private void setHeadView() {
        setHeaderTitle(top, "修改密码");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        addOkTv = findViewById(R.id.tv_add_ok);
        surepwd = findViewById(R.id.surepwd);
        newpwd = findViewById(R.id.newpwd);
        oldpwd = findViewById(R.id.oldpwd);
        addOkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when Util.isFastDoubleClick reports a rapid repeat tap, so one
                // burst of taps sends a single request.
                if (Util.isFastDoubleClick()) {
                    return;
                }

                String surepwd1 = surepwd.getText().toString();
                String newpwd1 = newpwd.getText().toString();
                String oldpwd1 = oldpwd.getText().toString();
                // The checks run in order: old password non-empty, new password non-empty, then
                // new equals confirm. Only the first one that fails shows its toast. For example,
                // old "a", new "b" and confirm "c" gives the mismatch toast.
                if (!oldpwd1.equals("") && oldpwd1 != null) {
                    if (!newpwd1.equals("") && newpwd1 != null) {
                        // The confirm field is never checked for emptiness on its own; matching a
                        // non-empty new password already guarantees it.
                        if (newpwd1.equals(surepwd1)) {
                            getSource(oldpwd1, newpwd1, surepwd1);
                        } else {
                            Toast.makeText(context, "新密码和确认密码不一致", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "请输入旧密码", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    finish();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case MODIFYPWD_OK:
                    // msg.obj is the new password passed in by getSource. commit writes each file
                    // before the next step, so both stores hold the new value before IndexActivity
                    // starts.
                    context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().putString("pass", msg.obj.toString()).commit();
                    context.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit().putString("pass", msg.obj.toString()).commit();
                    Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setClass(SettingChangePwdActivity.this, IndexActivity.class);
                    startActivity(intent);
                    // Posted after IndexActivity is started. Subscribers receive the "changepwdok"
                    // tag.
                    EventBus.getDefault().post(new OrderEventMessage("changepwdok"));
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });


    //提交修改密码
    public void getSource(String oldpwd1, String newpwd1, String surepwd1) {

        // The current stored password goes as pwd alongside the three entered values, each passed
        // through Uri.encode.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shopmodify&uid=" + account + "&pwd=" + Uri.encode(password) + "&oldpwd=" + Uri.encode(oldpwd1) +
                "&newpwd=" + Uri.encode(newpwd1) + "&surepwd=" + Uri.encode(surepwd1) + "&datatype=json";

        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String error = jsonObject.getString("error");
                    if (error.equals("true")) {
                        // Error and parse-failure paths dismiss the dialog; the success path hands
                        // off to handler instead.
                        Util.dismisDialog();
                        message.obj = jsonObject.getString("msg");
                        message.what = ERROR;
                        handler.sendMessage(message);
                    } else {
                        // Passes the new password to handler so it can be saved locally only after
                        // the server accepts it.
                        message.obj = newpwd1;
                        message.what = MODIFYPWD_OK;
                        handler.sendMessage(message);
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
                handler.sendEmptyMessage(NETWORK_ANOMALY);
            }
        });
    }

    /**
     * 判断手机号码或者固定电话是否有效
     */
    public boolean isMobile(String phone) {
        // Accepts an optional leading 0, then 1, then one digit from the class, then nine more
        // digits, which makes eleven digits without the 0.
        String mob = "^0?1[3|4|5|8][0-9]\\d{8}$";
        // Landline form: 0, two or three digits, a hyphen, then seven or eight digits. For
        // example, "010-1234567" matches.
        String phs = "^0[\\d]{2,3}-[\\d]{7,8}$";
        java.util.regex.Pattern m = Pattern.compile(mob);
        java.util.regex.Pattern p = Pattern.compile(phs);
        java.util.regex.Matcher mc = m.matcher(phone);
        java.util.regex.Matcher pc = p.matcher(phone);
        return (mc.matches() || pc.matches());
    }


}
