/*
 * Signs a shop account in: it shows saved credentials, sends the login request, and on success
 * stores the profile and opens IndexActivity. The button's click handler calls login(), whose
 * request callback never touches views itself; it posts a Message to the Handler h, and h shows
 * toasts or moves to the next screen. The device-identifier flow runs from onCreate and again from
 * onRestart through devicePermission(). If the phone-state permission is missing, it asks for it
 * and continues in onRequestPermissionsResult. The input-box highlight state is reset by
 * initState() before one box is highlighted.
 */
package com.talvono.sj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gh.mutipush.Rom;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class LoginActivity extends BaseActivity {
    private LinearLayout LayoutName, Layoutpassword;
    private ImageView imageName, imagePass;
    private View nameView, passView;
    public Context mcontext;
    private TextView yinsibtv;//隐私协议
    private TextView yinsibtv_2;

    /**
     * Created in onCreate on the main thread, so every message posted from the request callback is
     * handled on that thread. arg1 selects the outcome: 1 is a server-side failure with text in
     * obj, 2 is success, and 4 is a network or parse failure.
     */
    public Handler h = null;
    private EditText accountEt = null;
    private EditText passwordEt = null;
    private MyApp app = null;
    //登录账号
    private String name = "";
    /**
     * Filled from TelephonyManager.getDeviceId() only when the phone-state permission is
     * available, and then passed to DBUtil.updateDeviceToken.
     */
    private String deviceId = "";
    /**
     * Gates each device-id read in devicePermission() and onRequestPermissionsResult(). onCreate
     * sets it to true in every branch of the ROM check before devicePermission() runs.
     */
    private boolean tuisel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        //设备推送权限检测

        if (Rom.isEmui()) {//华为

            tuisel = true;
        } else if (Rom.isOppo()) {//OPPO

            tuisel = true;


        } else if (Rom.isMiui()) {//小米
            tuisel = true;


        } else if (MzSystemUtils.isBrandMeizu(this)) {//魅族

            tuisel = true;

        } else if (Rom.isVivo()) {
            tuisel = true;

        } else {

            tuisel = true;

        }
        if (tuisel) {
            tuisel = true;

        }
        // Runs before the views are looked up; it touches only permissions, the telephony service
        // and DBUtil.
        devicePermission();


        mcontext = this;

        // 获取EditText的句柄
        accountEt = findViewById(R.id.editText);
        passwordEt = findViewById(R.id.editText2);
        LayoutName = findViewById(R.id.linear_name);
        Layoutpassword = findViewById(R.id.linear_pass);
        imageName = findViewById(R.id.image_name);
        imagePass = findViewById(R.id.image_pass);
        nameView = findViewById(R.id.view_name);
        passView = findViewById(R.id.view_pass);
        // The logininfo preferences hold the last successful name and password, written by
        // login(). On first launch both default to "", so the boxes start empty.
        SharedPreferences sp = this.getSharedPreferences("logininfo", MODE_PRIVATE);
        String myname = sp.getString("name", "");
        String mypass = sp.getString("pass", "");
        accountEt.setText(myname);
        // Moves the cursor to the end of the restored text, for example to index 5 for a
        // five-character account.
        accountEt.setSelection(myname.length());
        passwordEt.setText(mypass);
        passwordEt.setSelection(mypass.length());

        //账号默认选择提示
        LayoutName.setBackgroundResource(R.drawable.login_border);
        imageName.setImageResource(R.drawable.login_name_red);
        nameView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));

        accountEt.setOnTouchListener(new View.OnTouchListener() {

            // Counts touches on this box for the life of the activity. Touch 1 leaves the styling
            // alone; touch 2 and each later touch clear both boxes and highlight this one.
            private int flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag += 1;
                if ((flag != 0) && (flag != 1)) {
                    initState();
                    LayoutName.setBackgroundResource(R.drawable.login_border);
                    imageName.setImageResource(R.drawable.login_name_red);
                    nameView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));

                }

                // Returning false lets the EditText still take focus and show the keyboard.
                return false;
            }

        });

        //隐私协议点击事件
        yinsibtv = findViewById(R.id.yinsibtv);
        yinsibtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Util.isFastDoubleClick() check keeps a rapid second tap from opening the
                // agreement screen twice.
                if (Util.isFastDoubleClick()) {

                    return;
                }
                Intent intent = new Intent(LoginActivity.this, XieYiServerActivity.class);

                startActivity(intent);

            }
        });
        //隐私协议点击事件
        yinsibtv_2 = findViewById(R.id.yinsibtv_2);
        yinsibtv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isFastDoubleClick()) {

                    return;
                }

                Intent intent = new Intent(LoginActivity.this, XieYiYinSiActivity.class);

                startActivity(intent);

            }
        });
        //密码


        passwordEt.setOnTouchListener(new View.OnTouchListener() {

            // This is a separate counter from the account box's counter, so the first touch of the
            // password box does not change the highlight either.
            private int flag = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                flag += 1;
                if ((flag != 0) && (flag != 1)) {
                    initState();
                    Layoutpassword.setBackgroundResource(R.drawable.login_border);
                    imagePass.setImageResource(R.drawable.login_password_red);
                    passView.setBackgroundColor(ContextCompat.getColor(mcontext, R.color.select));
                }

                return false;
            }

        });


        // Registers this screen in the application's activity list, which onKeyDown later walks to
        // finish every screen.
        app = (MyApp) this.getApplicationContext();
        app.getActivity().add(LoginActivity.this);
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 1:
                        Toast.makeText(LoginActivity.this, "登录失败:" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        // These values were just written by login() before it sent arg1 = 2, so
                        // they reflect the account that has just logged in.
                        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                        String uid = sp.getString("uid", "");
                        String username = sp.getString("username", "");
                        String shopid = sp.getString("shopid", "");

                        Intent intent = new Intent();
                        // The action is the package name with "receiver.for.ts" appended directly,
                        // so a receiver must register that exact concatenated string.
                        intent.setAction(getPackageName() + "receiver.for.ts");
                        intent.putExtra("type", "login");
                        intent.putExtra("useruid", uid);//用户ID
                        intent.putExtra("username", username);//用户名,
                        sendBroadcast(intent);

                        Intent intent_index = new Intent(LoginActivity.this, IndexActivity.class);
                        startActivity(intent_index);
                        // Finishing here keeps the back key on IndexActivity from returning to the
                        // login form.
                        LoginActivity.this.finish();
                        break;
                    case 4:
                        Toast.makeText(LoginActivity.this, "数据获取失败,将检查网络连接或者联系客服", Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        };

        Button loginBtn = this.findViewById(R.id.button1);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {

                    return;
                }

                // The progress dialog is dismissed on every exit path of the request callback:
                // error, wrong group, success, JSON failure and request failure.
                Util.showDialog(LoginActivity.this, "请稍后", "正在登录请稍后...");
                login();

            }
        });

    }

    /**
     * Builds a GET-style URL from the base address in MyApp.getWebConfig(), the URI-encoded
     * credentials and the two DBUtil.TokenInfo values. It sends the request asynchronously and
     * turns the JSON reply into a Message for h.
     */
    private void login() {

        name = Util.EditTextStr(accountEt);
        String pass = Util.EditTextStr(passwordEt);
        // Element 0 is sent as userid and element 1 as devicetype, so the returned array must have
        // at least two entries.
        String[] devicemsg = DBUtil.TokenInfo(this);

        // 账号和密码编码后放入URL
        String url = app.getWebConfig() + "/index.php?ctrl=app&action=applogin&uname=" + Uri.encode(name) + "&pwd=" + Uri.encode(pass) + "&showtype=shop&userid=" + devicemsg[0] + "&devicetype=" + devicemsg[1] + "&datatype=json";
        // 日志中不输出密码
        Log.e("gt---json--url", url.replace("&pwd=" + Uri.encode(pass) + "&", "&pwd=***&"));
        // json方法
        HashMap<String, String> params = new HashMap<String, String>();
        // The 0 passed here and the empty params map are handed unchanged to
        // RequestManager.requestAsyn; all login data travels in the query string.
        RequestManager.getInstance(LoginActivity.this).requestAsyn(url,
                0, params, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("gt--json", result.toString());
                        Message m = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // The "error" field is compared as the string "true". Any other value,
                            // or a boolean that getString renders differently, falls to the
                            // success branch. A missing field throws and is reported as arg1 = 4.
                            if (jsonObject.getString("error").equals("true")) {
                                Util.dismisDialog();
                                m.obj = jsonObject.getString("msg");
                                m.arg1 = 1;
                                h.sendMessage(m);
                            } else {

                                JSONObject mjson = jsonObject.getJSONObject("msg");

                                // Only accounts whose msg.group equals "3" are accepted. Any other
                                // group is reported as a failure even though the server accepted
                                // the credentials.
                                if (mjson.getString("group").equals("3")) {

                                    SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
                                    // Each value is committed with its own editor. A missing key
                                    // in mjson throws JSONException part-way through, leaving the
                                    // earlier keys saved and reporting arg1 = 4.
                                    sp.edit().putString("uid", mjson.getString("uid")).commit();
                                    sp.edit().putString("username", mjson.getString("username")).commit();
                                    sp.edit().putString("shoptype", mjson.getString("shoptype")).commit();
                                    sp.edit().putString("pass", pass).commit();
                                    sp.edit().putString("account", name).commit();

                                    sp.edit().putString("ghtsmusic", mjson.getString("ghtsmusic")).commit();

                                    //保存账号和密码
                                    SharedPreferences sp1 = LoginActivity.this.getSharedPreferences("logininfo", MODE_PRIVATE);
                                    // The values are read back from the boxes at reply time rather
                                    // than taken from name and pass, so edits made while the
                                    // request was in flight would be the ones saved.
                                    sp1.edit().putString("name", accountEt.getText().toString()).commit();
                                    sp1.edit().putString("pass", passwordEt.getText().toString()).commit();

                                    m.arg1 = 2;
                                    Util.dismisDialog();
                                    h.sendMessage(m);
                                } else {
                                    Util.dismisDialog();
                                    m.obj = "登录帐号不是商家会员";
                                    m.arg1 = 1;
                                    h.sendMessage(m);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            m.arg1 = 4;
                            Util.dismisDialog();
                            h.sendMessage(m);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        Message m = new Message();
                        m.arg1 = 4;
                        Util.dismisDialog();
                        h.sendMessage(m);
                    }
                });


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event counts. Held-key repeats have repeat count above 0 and
        // fall through to return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            //退出应用
            Activity act = null;
            // Every registered activity is finished. The process is killed only when the list is
            // non-empty, and System.exit(0) follows either way.
            java.util.ArrayList<Activity> activity = ((MyApp) this.getApplication()).getActivity();
            if (activity.size() > 0) {
                for (Activity a : activity) {
                    act = a;
                    if (act != null)
                        act.finish();
                    act = null;
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            System.exit(0);

            return false;
        }
        return false;
    }


    //初始化 账号和密码输入框的状态
    private void initState() {
        // Puts both boxes in the unselected look; the touch listeners then restyle just one of
        // them as selected.
        LayoutName.setBackgroundResource(R.drawable.login_border_not_select);
        imageName.setImageResource(R.drawable.login_name_gray);
        nameView.setBackgroundColor(Color.parseColor("#999999"));
        Layoutpassword.setBackgroundResource(R.drawable.login_border_not_select);
        imagePass.setImageResource(R.drawable.login_password_gray);
        passView.setBackgroundColor(Color.parseColor("#999999"));
    }


    /**
     * On API 23 and above, if READ_PHONE_STATE is not granted it requests three permissions with
     * request code 10 and stops. The device id is then read in onRequestPermissionsResult. Below
     * API 23, permissions are granted at install time, so the id is read right away.
     */
    public void devicePermission() {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查权限（NEED_PERMISSION）是否被授权 PackageManager.PERMISSION_GRANTED表示同意授权
            if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                //first request asks for permission
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);


            } else {
                //has permission 进行下一步操作
                if (tuisel) {

                    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    deviceId = tm.getDeviceId();

                    // The third argument "wmr" is passed as is to DBUtil.updateDeviceToken along
                    // with the id just read.
                    DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
                }

            }
        } else {
            if (tuisel) {

                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();

                DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
            }


        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Runs the check again when the user comes back, for example from the settings page opened
        // by startAppSettings(), so a permission granted there is picked up.
        devicePermission();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 matches the request made in devicePermission().
        if (requestCode == 10) {
            // Requires more than one result. A cancelled request gives an empty array, which goes
            // to the help dialog, as does a denial of the first entry, READ_PHONE_STATE.
            if (grantResults.length > 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    if (tuisel) {

                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        deviceId = tm.getDeviceId();

                        DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
                    }

                }
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must choose either "退出", which finishes this
     * activity, or "设置", which opens the app's settings page.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用需要读取本机识别码权限。请点击\"设置\"-打开权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


}
