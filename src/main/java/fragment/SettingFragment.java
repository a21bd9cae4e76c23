/*
 * Builds a shop settings screen. It shows the shop's details, lets the user switch automatic order
 * acceptance, opens editor screens for each field, and handles logout. getShopSource fetches shop
 * data on a worker thread through RequestManager and parses it with Gson into msgBean. It then
 * posts SUCCESS to handler, which copies the bean into the views and re-attaches listeners. A
 * refresh happens when an EventBus OrderEventMessage carries "setting", or on resume while the
 * "information" preference holds "setting". Views must be looked up by initView before initLiner
 * or handler touch them.
 */
package fragment;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import bean.SettingBean;

import com.talvono.sj.DistributionInformationActivity;
import com.talvono.sj.IndexActivity;
import com.talvono.sj.LoginActivity;
import com.talvono.sj.R;
import com.talvono.sj.SetDistributionFeeActivity;
import com.talvono.sj.SettingChangePwdActivity;
import com.talvono.sj.SettingInformationChangeActivity;
import com.talvono.sj.ShopTypeActivity;
import com.talvono.sj.ShopstatusActivity;
import com.talvono.sj.XieYiServerActivity;
import com.talvono.sj.XieYiYinSiActivity;
import com.google.gson.Gson;
import com.lorbetec.ziti.SettingZitiActivity;

import dbutil.DBUtil;

import java.util.HashMap;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;

public class SettingFragment extends Fragment implements View.OnClickListener {

    /**
     * Root of the inflated layout; initView finds every child through it, so it must be set in
     * onCreateView before initView runs.
     */
    private View view;
    private TextView shopNameTv, shopBusinessStatusTv, orderPhoneTv, shopAddressTv, shopNoticeTv, shopDescTv, shopTypeTv,tv_shop_modify2;
    /**
     * Rows whose visibility depends on server flags: relatout_zti and distributionAmountRlay are
     * hidden or shown in the SUCCESS branch of handler.
     */
    private RelativeLayout distributionInformationRlay,relatout_zti,distributionAmountRlay;
    private LinearLayout shopTypeRlay, orderPhoneRlay, shopAddressRlay, shopNoticeRlay, shopDescRlay,rlay_shop_modify;
    private TextView distributionInformationTv, outLoginTv,yinsibtv,yinsibtv_2,distributionAmountTv,open_textview_zti;
    private ToggleButton automaticReceipt;
    private SharedPreferences userInfo;
    private SharedPreferences.Editor editor;
    /**
     * Starts as an empty bean so the click handlers can call its getters before the first fetch
     * returns; getShopSource replaces it with the parsed server data.
     */
    private SettingBean.MsgBean msgBean = new SettingBean.MsgBean();
    /**
     * Holds "1" or "0". The toggle listener writes it and commitAutomaticReceipt reads it on its
     * worker thread when building the request URL.
     */
    private String status = "0";
    /**
     * Values of Message.what that the worker threads post to handler; each selects one branch of
     * its switch.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int SUCCESS = 2;
    private static final int COMMIT_SUCCESS = 3;

    //配送金额控制
    private View distributionAmountView;
    /**
     * Divider that is shown or hidden together with relatout_zti, depending on the self-pickup
     * flag.
     */
    private View view_distribution_zti;

    /**
     * Built without an explicit Looper, so it binds to the looper of the thread that creates the
     * fragment. That lets network callbacks hand results back to the thread that owns the views.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            // A reply can arrive after the fragment is detached; getContext and the view fields
            // are then unusable, so the message is dropped.
            if (!isAdded()) { // 页面已关闭后才到的回复
                return false;
            }
            switch (msg.what){
                case ERROR:
                    // Concatenating with "" turns a null obj into the text "null" instead of
                    // passing null to makeText.
                    Toast.makeText(getContext(), msg.obj+"", Toast.LENGTH_SHORT).show();

                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(getContext(), "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    shopNameTv.setText(msgBean.getShopname());
                    orderPhoneTv.setText(msgBean.getShopphone());
                    shopAddressTv.setText(msgBean.getShopaddress());
                    shopNoticeTv.setText(msgBean.getNotice_info());
                    shopDescTv.setText(msgBean.getIntr_info());
                    shopTypeTv.setText(msgBean.getShoptype());
                    tv_shop_modify2.setText(msgBean.getKefuphone());
                    // The listener is removed first so the setChecked below does not count as a
                    // user change. Otherwise it would call commitAutomaticReceipt and send the
                    // server's own value back to it.
                    automaticReceipt.setOnCheckedChangeListener(null);
                    // Only the exact string "0" leaves the toggle off; any other value, for
                    // example "1", turns it on.
                    if(msgBean.getIs_autopreceipt().equals("0")){
                        automaticReceipt.setChecked(false);
                    }else {
                        automaticReceipt.setChecked(true);
                    }
                    // Re-attaches the toggle listener removed above, along with every row click
                    // listener, now that the checked state matches the server.
                    initLiner();
                    /**配送金额控制*/
                    if(msgBean.getIsshowpsf().equals("0")){
                        distributionAmountRlay.setVisibility(View.GONE);
                        distributionAmountView.setVisibility(View.GONE);
                    }else {
                        distributionAmountRlay.setVisibility(View.VISIBLE);
                        distributionAmountView.setVisibility(View.VISIBLE);
                        //配送金额点击事件
                        distributionAmountTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 防止点击过快
                                if (Util.isFastDoubleClick()) {
                                    return;
                                }
                                Intent intent = new Intent(getContext(), SetDistributionFeeActivity.class);

                                startActivity(intent);
                            }
                        });
                    }
                    //判断是否显示 自提
                    if (msgBean.getIs_show_ziti()){
                        view_distribution_zti.setVisibility(View.VISIBLE);
                        relatout_zti.setVisibility(View.VISIBLE);
                        //判断自提状态
                        if (msgBean.getIs_ziti())
                            open_textview_zti.setText("已开启");
                        else
                            open_textview_zti.setText("未开启");
                    }else {
                        view_distribution_zti.setVisibility(View.GONE);
                        relatout_zti.setVisibility(View.GONE);
                    }

                    break;
                // A successful auto-accept commit needs no UI change, because the toggle already
                // shows the state the user chose.
                case  COMMIT_SUCCESS:

                    break;
            }
            return false;
        }
    });

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        // Editor is kept in a field so the logout dialog can clear all of "userInfo" later.
        userInfo = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
        editor = userInfo.edit();
        // onCreateView can run again for the same fragment instance while registration lasts until
        // onDestroy. Registering an already registered subscriber makes EventBus throw, so the
        // check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must come first: initLiner dereferences the view fields it assigns.
        initView();

        initLiner();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued results so none are handled after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets this fragment as the click listener for each row and attaches the toggle listener. It
     * runs once at creation and again after each SUCCESS refresh.
     */
    private void initLiner() {
        distributionInformationRlay.setOnClickListener(this);
        shopTypeRlay.setOnClickListener(this);
        orderPhoneRlay.setOnClickListener(this);
        shopAddressRlay.setOnClickListener(this);
        shopNoticeRlay.setOnClickListener(this);
        shopDescRlay.setOnClickListener(this);
        rlay_shop_modify.setOnClickListener(this);
        outLoginTv.setOnClickListener(this);
        shopBusinessStatusTv.setOnClickListener(this);
        distributionInformationTv.setOnClickListener(this);
        open_textview_zti.setOnClickListener(this);
        //监听toggleButton的点击事件
        automaticReceipt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    status="1";
                else
                    status="0";

                commitAutomaticReceipt();

            }
        });
    }

    /**
     * Resolves every view from the inflated layout and wires the two agreement links, which open
     * XieYiServerActivity and XieYiYinSiActivity.
     */
    private void initView() {
        shopNameTv = view.findViewById(R.id.tv_shop_name);
        shopBusinessStatusTv = view.findViewById(R.id.tv_shop_business_status);
        distributionInformationRlay = view.findViewById(R.id.rlay_distribution_information);
        distributionInformationTv = view.findViewById(R.id.tv_distribution_information);
        distributionAmountTv = view.findViewById(R.id.tv_distribution_amount);
        shopTypeRlay = view.findViewById(R.id.rlay_shop_type);
        shopTypeTv = view.findViewById(R.id.tv_shop_type);
        orderPhoneRlay = view.findViewById(R.id.rlay_order_phone);
        orderPhoneTv = view.findViewById(R.id.tv_order_phone);
        shopAddressRlay = view.findViewById(R.id.rlay_shop_address);
        shopAddressTv = view.findViewById(R.id.tv_shop_address);
        shopNoticeRlay = view.findViewById(R.id.rlay_shop_notice);
        shopNoticeTv = view.findViewById(R.id.tv_shop_notice);
        shopDescRlay = view.findViewById(R.id.rlay_shop_desc);
        rlay_shop_modify= view.findViewById(R.id.rlay_shop_modify);
        shopDescTv = view.findViewById(R.id.tv_shop_desc);
        outLoginTv = view.findViewById(R.id.tv_out_login);
        distributionAmountRlay = view.findViewById(R.id.rlay_distribution_amount);
        automaticReceipt = view.findViewById(R.id.automatic_receipt);
        distributionAmountView = view.findViewById(R.id.view_distribution_amount);
        view_distribution_zti = view.findViewById(R.id.view_distribution_zti);
        relatout_zti = view.findViewById(R.id.relatout_zti);
        open_textview_zti = view.findViewById(R.id.open_textview_zti);
        tv_shop_modify2 = view.findViewById(R.id.tv_shop_modify2);

        yinsibtv = view.findViewById(R.id.yinsibtv);
        yinsibtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击过快
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Intent intent=new Intent(getContext(),XieYiServerActivity.class);
                startActivity(intent);
            }
        });

        yinsibtv_2 = view.findViewById(R.id.yinsibtv_2);
        yinsibtv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止点击过快
                if (Util.isFastDoubleClick()) {
                    return;
                }
                Intent intent=new Intent(getContext(),XieYiYinSiActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 提交自动接单状态到服务器
     */
    public void commitAutomaticReceipt(){

        // Builds the URL and issues the request off the calling thread; the result comes back
        // through handler.
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();
            }

            @Override
            public void run() {
                super.run();

                // Credentials and the new state go in the query string. With status "1" the URL
                // ends in "&datatype=json&status=1".
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=editautopreceipt&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json&status="+status;
                // 日志中隐藏密码
                Log.e("url--autopreceipt", url.replace("&pwd=" + Uri.encode(IndexActivity.password), "&pwd=***"));
                // One Message is created per request; it is sent only in the error branch, where
                // it carries the server's text.
                final Message msg = new Message();
                HashMap<String, String> map = new HashMap<>();
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // getString throws JSONException if "error" is missing, and that path
                            // reports NETWORK_ANOMALY.
                            String error = jsonObject.getString("error");

                            // Only the string "true" counts as a server error; its "msg" string is
                            // shown as a toast via ERROR.
                            if (error.equals("true")) {
                                Util.dismisDialog();
                                msg.obj = jsonObject.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                handler.sendEmptyMessage(COMMIT_SUCCESS);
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
                        // Transport failures show the generic network error toast rather than the
                        // server text.
                        handler.sendEmptyMessage(NETWORK_ANOMALY);
                    }
                });
            }
        }.start();
    }

    /**
     * 获取店铺信息
     */
    public boolean getShopSource() {
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();
            }

            @Override
            public void run() {
                super.run();
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=appshop&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json";
                // 日志中隐藏密码
                Log.e("url--setting", url.replace("&pwd=" + Uri.encode(IndexActivity.password), "&pwd=***"));
                final Message msg = new Message();
                HashMap<String, String> map = new HashMap<>();
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            String error = jsonObject.getString("error");

                            // On error "msg" is a plain string; on success the same key holds an
                            // object with the shop fields.
                            if (error.equals("true")) {
                                Util.dismisDialog();
                                msg.obj = jsonObject.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            } else {
                                msgBean = null;
                                JSONObject object = jsonObject.getJSONObject("msg");
                                Gson gson = new Gson();
                                // Gson maps the "msg" object onto SettingBean.MsgBean, and only
                                // then is SUCCESS posted, so handler reads the new bean.
                                msgBean = gson.fromJson(object.toString(), SettingBean.MsgBean.class);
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
                        handler.sendEmptyMessage(NETWORK_ANOMALY);
                    }
                });
            }
        }.start();
        return false;
    }

    @Subscribe
    public void onEventMainThread(OrderEventMessage event) {
        String msg = event.getMessage();
        // Only events whose message is exactly "setting" trigger a refresh; any other message is
        // ignored.
        if (msg.equals("setting")) {
            getShopSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Defaults to "" when the key is absent, so no refresh happens. The mark is not cleared
        // here, so each resume refetches while it stays "setting".
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
        String mark = sharedPreferences.getString("information", "");
        // 如果标识位是setting 则刷新设置界面
        if (mark.equals("setting")){
            getShopSource();
        }
    }
   @Override
    public void onClick(View view) {
        // One Intent is reused, and each case sets its target class and extras.
        Intent intent = new Intent();
        switch (view.getId()) {
            //自提
            case R.id.open_textview_zti:
                // 防止点击过快
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(getContext(), SettingZitiActivity.class);
                startActivity(intent);
                break;
            // The generic editor gets a display title, the current value from msgBean and a type
            // key naming the field it edits.
            case R.id.rlay_order_phone:
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "订餐电话");
                intent.putExtra("information", msgBean.getShopphone());
                intent.putExtra("type", "shopphone");
                startActivity(intent);
                break;
            case R.id.rlay_shop_address:
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺地址");
                intent.putExtra("information", msgBean.getShopaddress());
                intent.putExtra("type", "shopaddress");
                startActivity(intent);
                break;
            case R.id.rlay_shop_desc:
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺简介");
                intent.putExtra("information", msgBean.getIntr_info());
                intent.putExtra("type", "intr_info");
                startActivity(intent);
                break;
            // Opens the password screen, passing the same intr_info extras as the description row.
            case R.id.rlay_shop_modify:
                intent.setClass(getContext(), SettingChangePwdActivity.class);
                intent.putExtra("title", "修改密码");
                intent.putExtra("information", msgBean.getIntr_info());
                intent.putExtra("type", "intr_info");
                startActivity(intent);
                break;

            case R.id.rlay_shop_notice:
                intent.setClass(getContext(), SettingInformationChangeActivity.class);
                intent.putExtra("title", "店铺公告");
                intent.putExtra("information", msgBean.getNotice_info());
                intent.putExtra("type", "notice_info");
                startActivity(intent);
                break;
            case R.id.rlay_shop_type:
                intent.setClass(getContext(), ShopTypeActivity.class);
                intent.putExtra("shopType", msgBean.getShoptype());
                startActivity(intent);
                break;
            case R.id.tv_distribution_information:
                // 防止点击过快
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(getContext(), DistributionInformationActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_shop_business_status:
                // 防止点击过快
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(getContext(), ShopstatusActivity.class);
                startActivity(intent);
                break;
            //退出
            case R.id.tv_out_login:
                // Logout needs confirmation; only the positive button runs the sequence below.
                new AlertDialog.Builder(getContext())
                        .setTitle("退出商家端")
                        .setMessage("退出商家端个人数据将清空")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The server call runs on its own thread, so local cleanup goes
                                // ahead without waiting for it.
                                shoploginout();

                                // uid must be read before editor.clear below wipes "userInfo".
                                String useruid=userInfo.getString("uid","");
                                //退出登录的时候发送广播
                                Intent intent = new Intent();
                                // The action is the package name with "receiver.for.ts" appended
                                // directly: for package "a.b" it is "a.breceiver.for.ts".
                                intent.setAction(getContext().getPackageName() + "receiver.for.ts");
                                intent.putExtra("type","loginout");
                                intent.putExtra("useruid",useruid);
                                // 发送消息
                                getActivity().sendBroadcast(intent);

                                editor.clear();
                                // commit writes synchronously, so "userInfo" is empty before
                                // LoginActivity starts.
                                editor.commit();
                                Intent intent4 = new Intent("com.com.gh.ts.destroy");
                                //发送广播
                                getActivity().sendBroadcast(intent4);
                                //退出登录时清除 blueInfo
                                getActivity().getSharedPreferences("blueInfo",Context.MODE_PRIVATE).edit().clear().commit();

                                Intent loginIntent = new Intent();
                                loginIntent.setClass(getContext(), LoginActivity.class);
                                startActivity(loginIntent);
                                // Finishing the host activity removes it from the back stack, so
                                // Back from the login screen does not return to settings.
                                getActivity().finish();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        })
                        .show();
                break;
            default:
                break;

        }

    }

    /**
     * 通知服务器商家退出登录
     */
    public boolean shoploginout(){
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();

            }

            @Override
            public void run() {
                super.run();

                // Uses the first element from DBUtil.TokenInfo as the userid parameter.
                String[] dbinfo = DBUtil.TokenInfo(getContext());
                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=shoploginout&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&userid="+dbinfo[0]+"&datatype=json";
                // 日志中隐藏密码
                Log.e("url--setting", url.replace("&pwd=" + Uri.encode(IndexActivity.password), "&pwd=***"));
                HashMap<String, String> map = new HashMap<>();
                // The response is ignored on success, and a failure is only logged; logout on the
                // device proceeds either way.
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                    }
                });
            }
        }.start();
        // Always returns false; the request's outcome is never reported to the caller.
        return false;
    }
}
