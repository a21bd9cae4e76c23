/*
 * Shows a store dashboard of square shortcut tiles and three figures fetched from the server.
 * onCreateView sizes the tiles from the screen width, binds the views and registers for EventBus.
 * A refresh starts from onResume or from an OrderEventMessage and calls gettjSource. That method
 * does the HTTP call off the main thread, parses the reply into the bean field and posts a coded
 * Message. The handler then updates the views or shows a dialog. The handler has to read the bean
 * only after gettjSource has posted its message, because the bean is replaced before the message
 * is sent.
 */
package fragment;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.StoreOperationBean;

import com.talvono.sj.BalanceActivity;
import com.talvono.sj.BluetoothsetActivity;
import com.talvono.sj.BusinessStatisticsActivity;
import com.talvono.sj.DishesManagerActivity;
import com.talvono.sj.EvaluateActivity;
import com.talvono.sj.IndexActivity;
import com.talvono.sj.LoginActivity;
import com.talvono.sj.PromotionActivity;
import com.talvono.sj.R;
import com.talvono.sj.ShorderActivity;
import com.google.gson.Gson;

import java.util.HashMap;

import myclass.Util;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;

public class StoreOperationFragment extends Fragment implements View.OnClickListener {

    private Context mcontext;

    private View view;

    private LinearLayout gogoodsLlay;

    private LinearLayout gocxLlay;

    private LinearLayout gojsLlay;

    private LinearLayout gotjLlay;

    private LinearLayout gopingLlay;

    private LinearLayout caigouLlay;

    private TextView yecostTv;

    private TextView lecostTv;

    private TextView yuecostTv;

    private TextView takeTv;

    private LinearLayout shorderLlay;

    private LinearLayout bluetoothLlay;

    /**
     * Side length in pixels for each square tile: a quarter of the screen width, so four tiles
     * fill one row.
     */
    private int width = 0;

    /**
     * Holds the most recently parsed server data. It starts as an empty bean and is replaced on
     * the request callback thread before a message with arg1 3 is posted.
     */
    private StoreOperationBean.MsgBean bean = new StoreOperationBean.MsgBean();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_store_opration, container, false);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mcontext = getContext();
        // The width must be computed before initView, because initView sizes every tile from it;
        // with width still 0 the tiles would get zero size. For example, a 1080 px wide screen
        // gives 270 x 270 px tiles.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels / 4;
        initView();
        initLiner();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any reply messages still queued, so the handler does not touch views after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only tiles that lead to a fixed screen get listeners here. The shorder tile gets its
     * listener later in the handler, and only when the server enables it; caigou gets none.
     */
    private void initLiner() {
        takeTv.setOnClickListener(this);
        gogoodsLlay.setOnClickListener(this);
        gojsLlay.setOnClickListener(this);
        gotjLlay.setOnClickListener(this);
        gopingLlay.setOnClickListener(this);
        bluetoothLlay.setOnClickListener(this);
        gocxLlay.setOnClickListener(this);
    }

    private void initView() {
        lecostTv = view.findViewById(R.id.lecost);
        yuecostTv = view.findViewById(R.id.yuecost);
        yecostTv = view.findViewById(R.id.yecost);
        takeTv = view.findViewById(R.id.take);
        gogoodsLlay = view.findViewById(R.id.gogoods);
        gocxLlay = view.findViewById(R.id.gocx);
        gojsLlay = view.findViewById(R.id.gojs);
        gotjLlay = view.findViewById(R.id.gotj);
        gopingLlay = view.findViewById(R.id.goping);
        caigouLlay = view.findViewById(R.id.caigou);
        shorderLlay = view.findViewById(R.id.shorder);
        bluetoothLlay = view.findViewById(R.id.bluetooth);
        gogoodsLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        gocxLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        gojsLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        gotjLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        gopingLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        caigouLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        shorderLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        bluetoothLlay.setLayoutParams(new LinearLayout.LayoutParams(width, width));
    }

    /**
     * Each branch drops the click when Util.isFastDoubleClick reports true, then picks the target
     * activity; the shared startActivity call at the end launches it. The take text and the gojs
     * tile both open BalanceActivity.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.take:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, BalanceActivity.class);
                break;
            case R.id.gogoods://商品管理
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, DishesManagerActivity.class);
                // Only a stored shoptype of exactly "0" sends type "0". Any other value, including
                // a missing one (which reads as ""), sends type "1"; the title is the same either
                // way.
                if (mcontext.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("shoptype", "").equals("0")) {
                    intent.putExtra("title", "商品管理");
                    intent.putExtra("type", "0");
                } else {
                    intent.putExtra("title", "商品管理");
                    intent.putExtra("type", "1");
                }
                break;
            case R.id.gocx://促销商品
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, PromotionActivity.class);
                break;
            case R.id.gojs://门店结算
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, BalanceActivity.class);
                break;
            case R.id.gotj://门店统计
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, BusinessStatisticsActivity.class);
                break;
            case R.id.goping://门店评价
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, EvaluateActivity.class);
                break;
            case R.id.bluetooth://蓝牙打印设置
                if (Util.isFastDoubleClick()) {
                    return;
                }
                intent.setClass(mcontext, BluetoothsetActivity.class);
                break;

        }
        startActivity(intent);
    }

    /**
     * Refreshes the figures only for messages whose text is "store"; all other order events are
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage orderEventMessage) {
        if (orderEventMessage.getMessage().equals("store")) {
            gettjSource();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on each resume only while the "information" preference holds "store". A
        // missing value reads as "" and skips the request.
        if (getActivity().getSharedPreferences("information", Context.MODE_PRIVATE).getString("information", "").equals("store")) {
            gettjSource();
        }

    }

    /**
     * Built with no explicit Looper, so it runs on the thread that constructs the fragment. The
     * request thread posts its results here, and arg1 carries the outcome code: 1 is a server
     * error, 2 an empty reply, 3 success and 4 a parse or network failure.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A reply can arrive after the fragment has been detached; getContext would then be
            // null, so the message is ignored.
            if (!isAdded()) { // 页面已关闭后才到的回复
                return false;
            }
            switch (msg.arg1) {
                case 1:
                    // The server message "nologin" sends the user to the login screen; any other
                    // error text is shown in a dialog.
                    if (msg.obj.toString().equals("nologin")) {
                        Intent intent1 = new Intent();
                        intent1.setClass(getContext(), LoginActivity.class);
                        startActivity(intent1);
                    } else {
                        Util.alertdialog(getContext(), "提示信息", msg.obj.toString());
                    }
                    break;
                case 2:
                    Util.alertdialog(getContext(), "返回信息为空", "返回信息失败");
                    break;
                case 3:
                    // The bean was replaced by the request callback before this message was sent,
                    // so these values come from the latest reply.
                    lecostTv.setText(IndexActivity.moneysign + bean.getAllcost());
                    yuecostTv.setText(bean.getYuecost() + "");
                    yecostTv.setText(IndexActivity.moneysign + bean.getShopcost());
                    // An is_hui of "0" hides the shorder tile. Any other value shows it and
                    // attaches a listener that opens ShorderActivity.
                    if (bean.getIs_hui().equals("0")) {
                        shorderLlay.setVisibility(View.GONE);
                    } else {
                        shorderLlay.setVisibility(View.VISIBLE);
                        shorderLlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Util.isFastDoubleClick()) {
                                    return;
                                }
                                Intent intent = new Intent(mcontext, ShorderActivity.class);
                                startActivity(intent);
                            }
                        });
                    }
                    if (bean.getPlateshopid().equals("0")) {
                        caigouLlay.setVisibility(View.GONE);
                    } else {
                        caigouLlay.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    Util.alertdialog(getContext(), "数据获取失败", "将检查网络连接或者联系客服");
                    break;
            }
            return false;
        }
    });

    /**
     * Starts a thread that builds the request URL and hands it to RequestManager.requestAsyn. The
     * reply arrives in a callback, is classified and sent to the handler. The method returns false
     * at once, without waiting for the reply.
     */
    public boolean gettjSource() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // 发送httprequest请求

                String url = IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=shoptj&uid=" + IndexActivity.account + "&pwd=" + Uri.encode(IndexActivity.password) + "&datatype=json";
                // Logs the same URL as above but with the password replaced by ***.
                Log.e("url-store-operation", IndexActivity.myApp.getWebConfig() + "/index.php?ctrl=app&action=shoptj&uid=" + IndexActivity.account + "&pwd=***&datatype=json");
                HashMap<String, String> param = new HashMap<>();
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, param, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try {
                            JSONObject body = new JSONObject(result.toString());
                            // The reply is checked in order: error "true" gives code 1 with the
                            // server message; otherwise a non-null "msg" object gives code 3 after
                            // Gson parses it into the bean; a null "msg" gives code 2.
                            if (body.getString("error").equals("true")) {
                                Util.dismisDialog();
                                msg.obj = body.getString("msg");
                                msg.arg1 = 1;
                            } else if (!body.isNull("msg")) {
                                JSONObject msgs = body.getJSONObject("msg");
                                Gson gson = new Gson();
                                bean = gson.fromJson(msgs.toString(), StoreOperationBean.MsgBean.class);
                                msg.arg1 = 3;
                                Util.dismisDialog();
                            } else {
                                Util.dismisDialog();
                                msg.arg1 = 2;
                            }
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            msg.arg1 = 4;
                            handler.sendMessage(msg);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        Message msg = new Message();
                        msg.arg1 = 4;
                        handler.sendMessage(msg);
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
}
