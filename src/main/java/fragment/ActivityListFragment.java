/*
 * Shows the merchant's promotions filtered by status, with three tabs that choose the status code
 * and reload the list. Every reload goes through getHttpData, which sends a request from a
 * background thread and hands the parsed result to handler as a Message code. handler then
 * switches between the list and the empty-state layout and feeds the adapter. The list and type
 * fields are shared by the request callback, handler and the adapter. A reload can also come from
 * onResume, from the public setData, or from an EventBus "activityList" event, so registration
 * happens in onCreateView and is removed in onDestroy.
 */
package fragment;

import android.net.Uri;
import adapter.ActivityListFragmentAdapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bean.ActivityListBean;

import com.talvono.sj.PromotionActivity;
import com.talvono.sj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class ActivityListFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * 错误标识
     */
    private static final int ERROR = 1;
    /**
     * 请求网络正确获取到数据
     */
    private static final int SUCCESS = 2;
    /**
     * 没有活动数据
     */
    private static final int NULL_LIST = 3;
    /**
     * 网络访问失败标识
     */
    private static final int NETWORK_ERROR = 4;
    private LinearLayout activityNullLlay;
    private ListView activityLv;
    private TextView forceTv;//        生效中的商家活动
    private TextView throughTv;//      已失效的商家活动
    private TextView finishTv;//     待确认的商家活动
    private MyApp myApp;

    /**
     * Holds the current rows. It is cleared at the start of every successful reply and replaced by
     * a new Gson-built list when rows arrive, and the adapter receives it only through setData in
     * handler.
     */
    private List<ActivityListBean.MsgBean.CxrulelistBean> list = new ArrayList<>();

    private ActivityListFragmentAdapter adapter;

    /**
     * 获取SharedPreferences对象
     */
    private SharedPreferences preferences = null;
    private String account = "";//  登录账号
    private String password = "";//  登录密码
    /**
     * Status code that is sent as type in the request and given to the adapter; it starts as "2",
     * so the first load from onResume asks for that status.
     */
    private String type = "2";//  活动状态 1，正在进行中的活动  2，失效  3，待商家确认

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_activity_list, container, false);
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        preferences = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        return view;
    }

    /**
     * 设置数据。外部可以调用
     *
     * @param type 活动类型 1，生效中的商家活动  2，已失效的商家活动
     */
    public void setData(String type) {
        // type is stored before the branches, so a value other than "1" or "2" is kept but causes
        // no highlight and no reload until the next onResume or tab tap.
        this.type = type;
        if (type.equals("1")) {
            // changeTopSelect resets all three tabs first, and then only the chosen tab is painted
            // white on the select colour.
            changeTopSelect();
            forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            forceTv.setBackgroundResource(R.color.select);

            getHttpData();
        } else if (type.equals("2")) {

            changeTopSelect();
            throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            throughTv.setBackgroundResource(R.color.select);
            getHttpData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads every time the fragment resumes, using whatever type is current.
        getHttpData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 接收消息类型为“activityList”的事件，解析后刷新界面数据
     *
     * @param msg 订阅者接收的消息类型
     */
    @Subscribe
    public void onEventMainThread(OrderEventMessage msg) {
        // Events whose message text is anything other than "activityList" are ignored. For a
        // match, the event's type drives setData: for example, type "1" highlights tv_force and
        // reloads.
        if (msg.getMessage().equals("activityList")) {
            type = msg.getType();
            setData(type);
        }
    }

    private void initLiner() {
        forceTv.setOnClickListener(this);
        throughTv.setOnClickListener(this);
        finishTv.setOnClickListener(this);
    }

    private void initView() {
        activityNullLlay = view.findViewById(R.id.llay_activity_null);
        forceTv = view.findViewById(R.id.tv_force);
        throughTv = view.findViewById(R.id.tv_through);
        finishTv = view.findViewById(R.id.tv_finish);

        activityLv = view.findViewById(R.id.lv_activity);
        // The adapter receives the initial type here; later changes reach it only through
        // adapter.setData in handler.
        adapter = new ActivityListFragmentAdapter(list, getActivity(), this, type);
        activityLv.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_force:
                changeTopSelect();
                type = "1";
                forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                forceTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
            case R.id.tv_through:
                changeTopSelect();
                type = "2";
                throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                throughTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
            case R.id.tv_finish:
                changeTopSelect();
                type = "3";
                finishTv.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                finishTv.setBackgroundResource(R.color.select);
                getHttpData();
                break;
        }
    }

    /**
     * Paints every tab as unselected. Each caller then restyles just the tab it picked, so only
     * that tab stays highlighted.
     */
    private void changeTopSelect() {
        forceTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        forceTv.setBackgroundResource(R.color.white);
        throughTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        throughTv.setBackgroundResource(R.color.white);
        finishTv.setTextColor(ContextCompat.getColor(getContext(), R.color.select));
        finishTv.setBackgroundResource(R.color.white);
    }

    public void getHttpData() {
        new Thread() {
            @Override
            public synchronized void start() {
                super.start();

            }

            @Override
            public void run() {
                super.run();
                // myApp is normally set in onCreateView; if it is still null, the static
                // PromotionActivity.myApp supplies the base URL instead.
                if (myApp == null) {
                    myApp = PromotionActivity.myApp;
                }
                // Example: after tapping tv_finish the query ends in "&type=3". The password is
                // percent-encoded so that it cannot break the query.
                String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=cxrulelist&datatype=json&" +
                        "uid=" + account + "&pwd=" + Uri.encode(password) + "&type=" + type;
                Log.e("list-activity-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
                Map<String, String> map = new HashMap<>();
                RequestManager.getInstance(getContext()).requestAsyn(url, 0, map
                        , new RequestManager.ReqCallBack() {
                            @Override
                            public void onReqSuccess(Object result) {
                                Log.e("add--result", result.toString());
                                Message msg = new Message();
                                // The list is emptied before parsing, so after an error, empty or
                                // malformed reply the old rows are gone; in those cases handler
                                // hides the list view as well.
                                list.clear();
                                try {
                                    JSONObject resObj = new JSONObject(result.toString());
                                    if (resObj.getString("error").equals("true")) {
                                        msg.obj = resObj.getString("msg");
                                        msg.what = ERROR;
                                        handler.sendMessage(msg);
                                    } else {

                                        JSONObject msgObject = resObj.getJSONObject("msg");
                                        // Rows sit under msg.cxrulelist. An empty array means
                                        // there are no promotions for this status and is reported
                                        // as NULL_LIST rather than as an error.
                                        JSONArray cxrulelist = msgObject.getJSONArray("cxrulelist");
                                        if (cxrulelist.length() == 0) {
                                            handler.sendEmptyMessage(NULL_LIST);
                                        } else {
                                            // Gson builds a new list object that replaces the
                                            // field's reference, and handler passes this new
                                            // object to the adapter.
                                            list = new Gson().fromJson(cxrulelist.toString(), new TypeToken<List<ActivityListBean.MsgBean.CxrulelistBean>>() {
                                            }.getType());
                                            handler.sendEmptyMessage(SUCCESS);
                                        }
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    handler.sendEmptyMessage(NETWORK_ERROR);
                                }
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                Log.e("result", errorMsg);
                            }
                        });
            }
        }.start();
    }

    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // NULL_LIST, ERROR and NETWORK_ERROR all show the empty-state layout and hide the
            // list; only SUCCESS shows the list.
            switch (msg.what) {
                case NULL_LIST:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    break;
                case ERROR:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), msg.obj + "");
                    break;
                case SUCCESS:
                    activityNullLlay.setVisibility(View.GONE);
                    activityLv.setVisibility(View.VISIBLE);
                    // Passes both the fresh list and the current type, so the adapter renders rows
                    // for the selected status.
                    adapter.setData(list, type);
                    break;
                case NETWORK_ERROR:
                    activityNullLlay.setVisibility(View.VISIBLE);
                    activityLv.setVisibility(View.GONE);
                    ToastUtil.showToastByThread(getContext(), "网络连接错误,请稍后重试或联系客服");
                // The NETWORK_ERROR case has no break of its own and runs into default, which does
                // nothing further.
                default:
                    break;
            }
            return false;
        }
    });
}
