/*
 * Start-up screen that wires up push services, checks permissions, shows a one-time agreement
 * popup and then routes the user onward. onCreate installs the static handler h, starts and binds
 * the background services, then calls devicePermission. Once permissions are settled,
 * devicePermission calls showPopupCommnet, which either shows the popup or goes straight to
 * doNext. doNext reads the saved login; with no uid it opens LoginActivity, otherwise it sends the
 * token request, whose callback posts a code to h that picks LoginActivity, IndexActivity or an
 * error toast. The agreement choice is stored as row id 1 in the checkstart table, so later
 * launches skip the popup.
 */
package com.talvono.sj;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.coloros.mcssdk.mode.SubscribeResult;
import com.gh.mutipush.GhMusicService;
import com.gh.mutipush.Rom;
import com.gh.ts.GhNoticeService;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import dbutil.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import myapp.MyApp;

import myclass.DBOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class MainActivity extends BaseActivity {
    /**
     * Static so that request callbacks and the push callback can post to the newest MainActivity;
     * it is replaced on every onCreate. Messages are keyed by arg1, not what: 1 opens login, 2
     * opens the index screen, 4 shows a failure toast, 755 re-uploads the token, and 25 finishes
     * every tracked activity.
     */
    public static Handler h;
    /**
     * Points at the most recently created instance and is overwritten on each onCreate.
     */
    public static MainActivity me;
    private Context mcontext;
    /**
     * Set only when the notice service binds, which happens only when tuisel is true.
     */
    private Messenger mService = null;
    /**
     * Set once the music service binding connects; it stays null until then.
     */
    private Messenger musicService = null;
    /**
     * A copy-on-write list, so refreshLogInfo iterates over a snapshot while other threads append.
     */
    public static List<String> logList = new CopyOnWriteArrayList<String>();
    private String deviceId = "";

    /**
     * Set by registerPushall from the ROM checks. It decides whether the notice service is bound
     * and whether the phone's device ID is stored as the token.
     */
    private boolean tuisel = false;

    /**
     * Stays null until showPopupCommnet builds the agreement popup; onRestart reads it to avoid
     * re-running the permission flow while the popup is up.
     */
    private PopupWindow mPopWindow;
    private TextView dongtai;
    private TextView xieyi;
    private TextView yinsi;
    private TextView tv_ok, tv_cancel;
    private WebView tv_cont;

    /**
     * On API 23 and later, asks the user to exempt this package from battery optimization, but
     * only when it is not already exempt. The result arrives with request code 100. Any exception
     * is printed and swallowed.
     */
    public static void isIgnoreBatteryOption(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Intent intent = new Intent();
                String packageName = activity.getPackageName();
                PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                boolean isIgnoring = pm.isIgnoringBatteryOptimizations(packageName);
                if (!isIgnoring) {
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(intent, 100);


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Activity:", this.getClass().getName().toString());
        setContentView(R.layout.activity_main);
        // A launch that only brings an existing task to the front finishes at once. None of the
        // setup below runs for it, so no handler is replaced and no services are bound.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        MyApp.setMainActivity(this);
        // 向Activity集合中添加 此Activity
        myApp.getActivity().add(this);
        mcontext = this;
        me = this;
        h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // The switch is on arg1, which every sender in this class sets; msg.what is
                // ignored here.
                switch (msg.arg1) {

                    case 4:
                        ToastUtil.showToastByThread(MainActivity.this, "数据获取失败,将检查网络连接或者联系客服");
                        break;
                    // Posted by oppoPushCallback after it saves a new register ID, so the token
                    // goes to the server again.
                    case 755:
                        setbaidutosiet();

                        break;
                    // Codes 1 and 2 come from the token request: an "error" of "true" gives 1, any
                    // other value gives 2. Either way this activity finishes after starting the
                    // next one.
                    case 1:
                        Intent intent = new Intent();
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivity(intent);

                        finish();
                        break;
                    case 2:
                        Intent intent2 = new Intent();
                        intent2.setClass(MainActivity.this, IndexActivity.class);
                        startActivity(intent2);
                        finish();
                        break;
                    // Finishes every activity in the app's tracked list, then this one. Null
                    // entries are skipped.
                    case 25:// 清理类数据

                        ArrayList<Activity> activity = ((MyApp) getApplication()).getActivity();
                        if (activity.size() > 0) {
                            for (Activity act : activity) {
                                if (act != null) {
                                    act.finish();
                                }
                            }
                        }
                        finish();

                        break;
                }
            }
        };
        // Must run before devicePermission, because devicePermission reads the tuisel flag set
        // here.
        registerPushall();//推送消息
        devicePermission();
    }

    /**
     * tuisel is set when any one ROM or brand check matches; the else-if order only decides which
     * branch logs. The music service is started and bound on every path.
     */
    private void registerPushall() {

        if (Rom.isEmui()) {
            tuisel = true;
        } else if (Rom.isOppo()) {
            Log.e("OPPO:", "注册OPPO");
          tuisel = true;
        } else if (Rom.isMiui()) {
            Log.e("小米:", "注册小米");
            tuisel = true;

        } else if (MzSystemUtils.isBrandMeizu(this)) {
            tuisel = true;
        } else if (Rom.isVivo()) {
            tuisel = true;
        }

        // Starting the service as well as binding it keeps it running after unbind; binding alone
        // would end it when onDestroy unbinds.
        if (tuisel) {
            Intent intent = new Intent();
            intent.setClass(this, GhNoticeService.class);
            startService(intent);

            // 绑定
            Intent intent2 = new Intent(getApplicationContext(), GhNoticeService.class);
            intent2.setAction("GhNoticeService");
            bindService(intent2, conn, Context.BIND_AUTO_CREATE);
        }



        Intent intent = new Intent();
        intent.setClass(this, GhMusicService.class);
        startService(intent);

        // 绑定
        Intent intent2 = new Intent(getApplicationContext(), GhMusicService.class);
        intent2.setAction("GhMusicService");
        bindService(intent2, connmusic, Context.BIND_AUTO_CREATE);


    }

    /**
     * Requests a push token through the SDK agent; the handler ignores the return code.
     */
    private void getToken() {
        // 获取token
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {

            }
        });
    }

    /**
     * Sends the stored token data with the saved account to the server. tag[0] and tag[1] come
     * from DBUtil.TokenInfo, so that result must have at least two elements. On success it posts 1
     * or 2 to h, and on a parse or network failure it posts 4.
     */
    public void setbaidutosieta() {

        String[] tag = DBUtil.TokenInfo(this);
        // Only the password goes through Uri.encode; the token values and the account are appended
        // as they are.
        String urlString = myApp.getWebConfig() + "/index.php?ctrl=app&action=appbaidu&userid=" + tag[0] + "&devicetype=" + tag[1] + "&uid=" + account
                + "&pwd=" + Uri.encode(password) + "&datatype=json";
        HashMap<String, String> params = new HashMap<String, String>();
        RequestManager.getInstance(this).requestAsyn(urlString, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());

                Message messagemsg = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    String error = jb.getString("error");
                    // The comparison is against the string "true", so a JSON boolean true also
                    // matches, because getString turns it into "true". Any other value counts as
                    // success and leads to IndexActivity.
                    if (error.equals("true")) {
                        messagemsg.arg1 = 1;
                        h.sendMessage(messagemsg);
                    } else {
                        messagemsg.arg1 = 2;
                        h.sendMessage(messagemsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    messagemsg.arg1 = 4;
                    h.sendMessage(messagemsg);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Message messagemsg = new Message();
                messagemsg.arg1 = 4;
                h.sendMessage(messagemsg);
            }
        });
    }

    /**
     * Sends the same request and handles the reply the same way; it is reached through handler
     * code 755 rather than from doNext.
     */
    public void setbaidutosiet() {

        String[] tag = DBUtil.TokenInfo(this);
        String urlString = myApp.getWebConfig() + "/index.php?ctrl=app&action=appbaidu&userid=" + tag[0] + "&devicetype=" + tag[1] + "&uid=" + account
                + "&pwd=" + Uri.encode(password) + "&datatype=json";
        HashMap<String, String> params = new HashMap<String, String>();
        RequestManager.getInstance(this).requestAsyn(urlString, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());

                Message messagemsg = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    String error = jb.getString("error");
                    if (error.equals("true")) {
                        messagemsg.arg1 = 1;
                        h.sendMessage(messagemsg);
                    } else {
                        messagemsg.arg1 = 2;
                        h.sendMessage(messagemsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    messagemsg.arg1 = 4;
                    h.sendMessage(messagemsg);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Message messagemsg = new Message();
                messagemsg.arg1 = 4;
                h.sendMessage(messagemsg);
            }
        });
    }

    String tencontent = "";

    public void refreshLogInfo() {
        String logString = "";
        for (String string : logList) {
            logString += string + "\n\n";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unbindService throws when the connection was never bound, for example when tuisel was
        // false or onCreate finished early. Each unbind sits in its own try so that one failure
        // does not skip the other.
        try {
            unbindService(connmusic);
        } catch (Exception e) {

        }
        try {
            unbindService(conn);
        } catch (Exception e) {

        }

    }

    /**
     * Keeps the notice service's binder as a Messenger. The disconnect callback leaves the old
     * Messenger in place.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private ServiceConnection connmusic = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            musicService = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * On API 23 and later it checks four runtime permissions. If any is missing it requests them,
     * and the flow continues in onRequestPermissionsResult. Otherwise it goes straight on to the
     * device ID and the popup. Below API 23, permissions are granted at install time, so it always
     * goes straight on.
     */
    public void devicePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean shouldRequest = true;
            // CALL_PHONE is requested below but not checked here. Having the four checked ones is
            // enough to skip the request.
            if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                shouldRequest = false;
            }if (shouldRequest) {
                // Request code 10 is the one onRequestPermissionsResult matches.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                android.Manifest.permission.READ_PHONE_STATE,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                                android.Manifest.permission.CALL_PHONE,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        },

                        10);
            } else {
                // Reading the device ID needs READ_PHONE_STATE, which is granted in this branch.
                // The ID is stored as the device token with type "wmr".
                if (tuisel) {
                    deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
                            .getDeviceId();
                    DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
                }
                showPopupCommnet();
            }
        }else {
            if (tuisel) {
                deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
                        .getDeviceId();
                DBUtil.updateDeviceToken(getApplicationContext(),
                        deviceId, "wmr");
            }
            showPopupCommnet();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // After returning from another screen, such as the settings page opened by the permission
        // dialog, permissions are checked again, unless the agreement popup is currently showing.
        if (mPopWindow == null || !mPopWindow.isShowing()) {
            devicePermission();
        }
    }
    /**
     * 权限回传结果（包括拒绝不再询问后）
     *
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 10) {
            // Only grantResults[0] decides, and that is READ_PHONE_STATE, first in the request
            // array. The other results are ignored. A result array of length 0 or 1 shows the
            // dialog.
            if (grantResults.length > 1) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                } else {
                    if (tuisel) {
                        deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
                                .getDeviceId();
                        DBUtil.updateDeviceToken(getApplicationContext(), deviceId, "wmr");
                    }
                    showPopupCommnet();
                }
            }else {
                showPermissionDialog();
            }

        }
    }
    /**
     * A dialog that cannot be cancelled, offering only two ways out: finish the activity, or open
     * this app's system settings page, after which onRestart re-checks.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用需要读取本机识别码权限。请点击\"设置\"-打开权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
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
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
    /**
     * Decides whether the agreement popup is needed by looking for row id 1 in checkstart. If any
     * id is read, it goes straight to doNext. If there is no row, or the query throws, it builds
     * and shows the popup.
     */
    private void showPopupCommnet() {
        String rid = "";
        try {


            SQLiteDatabase db1;
            DBOpenHelper helper = new DBOpenHelper(mcontext);
            db1 = helper.getWritableDatabase();
            // 查询获得游标
            Cursor cursor = db1.query("checkstart", // 表名
                    new String[]{"id", "name", "img"}, // 列名
                    " id=?", // WHERE条件
                    new String[]{"1"}, // WHERE值
                    null, // 分组条件
                    null, // 分组排序
                    null); // ORDER BY
            // Every matching row is read, but only the last one's id is kept.
            while (cursor.moveToNext()) {
                rid = (cursor.getString(cursor.getColumnIndex("id")));
            }
            db1.close();
            if (rid.equals("1")) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // rid is non-empty only when the query returned a row, so a database error also leads to
        // the popup.
        if (!rid.equals("")) {
            doNext();
        } else {
            View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.start_operation_xieyi, null);
            dongtai = contentView.findViewById(R.id.dongtai);
            SpannableStringBuilder stylecolor = new SpannableStringBuilder("请你务必审慎阅读、充分理解“服务协议”与“隐私政策”各条款，" +
                    "包括但不限于：为了向你提供即时通讯、内容等服务，我们需要收集你的设备信息、操作日志等个人信息，你可以在“设置”中查看并管理你的授权。\n" +
                    "你可阅读《服务协议》协议和《隐私政策》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。");
            // The spans use fixed character offsets (101–107 and 110–116) into the text above.
            // Editing that text shifts which characters become colored and clickable.
            stylecolor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shenlan)), 101, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextClick tclic = new TextClick();
            stylecolor.setSpan(tclic, 101, 107, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stylecolor.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.shenlan)), 110, 116, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextClick2 tclic2 = new TextClick2();
            stylecolor.setSpan(tclic2, 110, 116, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // LinkMovementMethod is needed so that taps on the TextView reach the ClickableSpan
            // instances.
            dongtai.setMovementMethod(LinkMovementMethod.getInstance());
            dongtai.setText(stylecolor);
            tv_cancel = contentView.findViewById(R.id.tv_cancel);
            tv_ok = contentView.findViewById(R.id.tv_ok);
            // The constructor makes the popup focusable; setFocusable(false) below changes that
            // before the popup is first shown, because the show happens later through
            // popupHandler.
            mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            mPopWindow.setContentView(contentView);

            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            mPopWindow.setBackgroundDrawable(dw);

            // 弹窗显示时将背景调暗
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Dims the activity behind the popup; the dismiss listener sets it back to 1.
            lp.alpha = 0.4f;
            getWindow().setAttributes(lp);
            mPopWindow.update();
            mPopWindow.setFocusable(false);
            mPopWindow.setOutsideTouchable(false);

            // Showing is deferred by 200 ms so the activity window is attached before
            // showAtLocation anchors to one of its views.
            popupHandler.sendEmptyMessageDelayed(0, 200);
            tv_ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dismiss fires the dismiss listener, which restores the window alpha, before
                    // the row is written.
                    mPopWindow.dismiss();
                    try {

                        SQLiteDatabase db1;
                        DBOpenHelper helper1 = new DBOpenHelper(mcontext);
                        db1 = helper1.getWritableDatabase();
                        // Writes row id '1' so that the next showPopupCommnet finds it and skips
                        // the popup. doNext still runs if the insert fails, but the popup would
                        // then appear again on a later launch.
                        db1.execSQL("insert into checkstart (id,name,img,type)values('1','','','')");
                        db1.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    doNext();
                }
            });
            mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                    Log.e("input", "doseee");
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPopWindow.dismiss();
                    // Declining ends the process through System.exit(0) rather than just
                    // finishing, so no other activity is left running.
                    finish();
                    System.exit(0);
                }
            });

        }

    }

    /**
     * Loads uid and pass from the "userInfo" preferences into account and password. An empty uid
     * sends the user to login. Otherwise the token request is sent, at most once per activity
     * instance.
     */
    private void doNext() {
        // This logs account before it is reloaded below, so it shows the previous value.
        Log.e("account", account + "  account");
        SharedPreferences userInfo = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        account = userInfo.getString("uid", "");
        password = userInfo.getString("pass", "");
        if (account == null || account.equals("")) {
            startActivity(new Intent(MainActivity.this, LoginActivity.class));
            finish();
            return;
        }
        // Both the OK button and onRestart can lead here, through devicePermission and
        // showPopupCommnet. The flag stops a second request from the same instance.
        if (!upsetdata) {
            upsetdata = true;
            setbaidutosieta();
        }
    }

    private boolean upsetdata = false;

    /**
     * Its empty updateDrawState replaces ClickableSpan's default, which would add link color and
     * underline. The span's look therefore comes only from the ForegroundColorSpan. A click opens
     * XieYiYinSiActivity.
     */
    private class TextClick2 extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {

        }
        @Override
        public void onClick(View widget) {

            Intent intent = new Intent();
            intent.setClass(MainActivity.this, XieYiYinSiActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Same as TextClick2, but a click opens XieYiServerActivity.
     */
    private class TextClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {

        }
        @Override
        public void onClick(View widget) {

            Intent intent = new Intent();
            intent.setClass(MainActivity.this, XieYiServerActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Handles the delayed message 0 from showPopupCommnet, which centers the popup over the
     * SplashImageView of activity_main. mPopWindow must already be built when the message arrives.
     */
    private Handler popupHandler = new Handler() {
        public void handleMessage(Message message) {
            if (message.what == 0) {
                ImageView view = findViewById(R.id.SplashImageView);
                mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

            }
        }
    };
    /**
     * Push registration callback. Only onRegister acts; the other overrides are left empty.
     */
    private PushCallback oppoPushCallback = new PushAdapter() {
        @Override
        public void onRegister(int result, String registerId) {
            // A result of 0 means success here. The register ID is stored with type "oppo", and
            // code 755 is posted to h so the token is uploaded. The post is skipped if no
            // MainActivity has set h yet.
            if (result == 0) {
                DBUtil.updateDeviceToken(getApplicationContext(),
                        registerId, "oppo");
                if (MainActivity.h != null) {
                    Message messagemsg = new Message();
                    messagemsg.arg1 = 755;// oppo
                    MainActivity.h.sendMessage(messagemsg);
                }

            }
        }

        @Override
        public void onGetAliases(int result, List<SubscribeResult> list) {
        }

        @Override
        public void onGetNotificationStatus(int result, int status) {
        }

        @Override
        public void onGetPushStatus(int result, int status) {
        }

        @Override
        public void onGetTags(int result, List<SubscribeResult> list) {
        }

        @Override
        public void onSetAliases(int result, List<SubscribeResult> list) {
        }

        @Override
        public void onSetPushTime(int result, String pushTime) {
        }

        @Override
        public void onSetTags(int result, List<SubscribeResult> list) {
        }

        @Override
        public void onUnRegister(int result) {
        }

        @Override
        public void onUnsetAliases(int result, List<SubscribeResult> list) {
        }

        @Override
        public void onUnsetTags(int result, List<SubscribeResult> list) {
        }
    };

}
