/*
 * Shows a paged, pull-to-refresh list of goods for one category and opens the goods editor when a
 * row is tapped. getInstance stores the category id and type as arguments, and onCreateView reads
 * them together with the saved credentials and loads page 1. getHttpData requests the current
 * page; its callback parses the rows into dataTemporary and sends a Message code. handler then, on
 * the main thread, appends those rows to contentList or shows the empty or error state. The page
 * field links these calls: onRefresh resets it to 1, onLoadMore advances it, a failed request
 * steps it back, and handler replaces rather than appends when it is 1.
 */
package fragment;

import android.net.Uri;
import adapter.DishesManagerContentAdapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.DishesContentBean;

import com.talvono.sj.DishesAddActivity;
import com.talvono.sj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class DishesManagerFragment extends Fragment implements XListView.IXListViewListener {
    private static final int ERROR = 0;          // 服务器返回错误信息
    private static final int IS_NULL = 1;         // 没有商品数据
    private static final int CONTENT_LIST = 3;         // 获取到商品列表
    private static final int NOT_MORE_DATA = 4;//没有更多数据标识
    private static final int NETWORK_ERROR = 6;     //  网络错误
    private View view;
    private LinearLayout notDishesLlay;
    private XListView dishesLv;
    private String type = "0";
    private String typeId;
    private String account = "";
    private String password = "";
    private DishesManagerContentAdapter managerContentAdapter;
    private MyApp myApp;
    /**
     * Rows shown by the adapter. Only handler changes this list: it appends each page and clears
     * the list on page 1 or when nothing is found.
     */
    private List<DishesContentBean.MsgBean> contentList = new ArrayList<>();
    /**
     * Rows from the latest reply. The request callback fills this field and handler reads it on
     * CONTENT_LIST; it is reassigned to a new Gson list for each reply that has rows.
     */
    private List<DishesContentBean.MsgBean> dataTemporary = new ArrayList<>();

    //   创建静态实例
    public static DishesManagerFragment getInstance(String id, String type) {

        // Each call creates a new fragment and also keeps it in the static field, replacing the
        // one stored before.
        dishesManagerFragment = new DishesManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("typeId", id);
        bundle.putString("type", type);
        dishesManagerFragment.setArguments(bundle);
        return dishesManagerFragment;
    }

    private static DishesManagerFragment dishesManagerFragment;
    /**
     * Page number sent with the next request; it starts at 1.
     */
    public int page = 1;
    /**
     * While true, NOT_MORE_DATA shows a toast; both onRefresh and onLoadMore set it to true.
     */
    public boolean isFlag = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        myApp = (MyApp) getContext().getApplicationContext();
        SharedPreferences preferences = getContext().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        account = preferences.getString("uid", "");
        password = preferences.getString("pass", "");
        view = inflater.inflate(R.layout.fragment_dishes_manager, container, false);

        // Without arguments, typeId stays null and type keeps "0".
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeId = arguments.getString("typeId");
            type = arguments.getString("type");

        }
        initViewAndAdapter();
        getHttpData();
        return view;

    }

    private void initViewAndAdapter() {
        notDishesLlay = view.findViewById(R.id.llay_not_dishes);
        dishesLv = view.findViewById(R.id.lv_dishes);
        managerContentAdapter = new DishesManagerContentAdapter(getContext(), contentList, this);
        dishesLv.setAdapter(managerContentAdapter);
        dishesLv.setPullLoadEnable(true);
        dishesLv.setXListViewListener(this);
        dishesLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the index down by one to match contentList: list-view position 3 opens
                // contentList item 2, while position 0 and positions past the last row are
                // ignored.
                position -= 1;
                if (position >= 0 && position < contentList.size()) {
                    Intent intent = new Intent(getContext(), DishesAddActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("action", "edit");
                    intent.putExtra("editShopId", contentList.get(position).getId());
                    startActivity(intent);
                }
            }
        });
    }

    public void getHttpData() {
        // Example: on the second load-more after a refresh the query ends in "&page=3". The
        // password is percent-encoded so that it cannot break the query.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodslist&" +
                "uid=" + account + "&pwd=" + Uri.encode(password) + "&typeid=" + typeId + "&datatype=json&page=" + page;
        Log.e("dishes--url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> map = new HashMap<>();
        // No separate thread is started here; the callback below passes every outcome to handler
        // as a Message.
        RequestManager.getInstance(getContext()).requestAsyn(url, 0, map
                , new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        dataTemporary.clear();
                        Message msg = new Message();
                        try {
                            JSONObject resObj = new JSONObject(result.toString());
                            if (resObj.getString("error").equals("false")) {
                                // The server signals that there are no rows with the literal text
                                // "null" in msg. On page 1 that means an empty category; on later
                                // pages it means the end of the list. page is not stepped back
                                // here, so if page 3 is empty, the next load-more asks for page 4.
                                if (resObj.getString("msg").equals("null")) {
                                    if (page == 1) {
                                        handler.sendEmptyMessage(IS_NULL);
                                    } else {
                                        handler.sendEmptyMessage(NOT_MORE_DATA);
                                    }
                                    return;
                                }
                                JSONArray array = resObj.getJSONArray("msg");

                                dataTemporary = new Gson().fromJson(array.toString(), new TypeToken<List<DishesContentBean.MsgBean>>() {
                                }.getType());
                                // An empty array is handled the same way as the "null" text.
                                if (dataTemporary.size() == 0) {
                                    handler.sendEmptyMessage(page == 1 ? IS_NULL : NOT_MORE_DATA);
                                } else {
                                    handler.sendEmptyMessage(CONTENT_LIST);
                                }
                            } else {
                                // A server error is shown as text only on page 1; on later pages
                                // it is treated as the end of the list.
                                if (page == 1) {
                                    msg.what = ERROR;
                                    msg.obj = resObj.get("msg");
                                    handler.sendMessage(msg);
                                } else {
                                    handler.sendEmptyMessage(NOT_MORE_DATA);
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed reply is reported as a network error and page is left
                            // unchanged.
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        // Example: a failed load of page 3 sets page back to 2, so the next
                        // load-more asks for 3 again; a failed page 1 stays at 1.
                        if (page > 1) {
                            page--; //这一页没有取到,下次加载更多仍请求它
                        }
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
    }

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!isAdded()) { // 页面已关闭后才到的回复
                return false;
            }
            switch (msg.what) {
                case CONTENT_LIST:
                    // Page 1 replaces the rows and later pages append: after pages 1 and 2 with 10
                    // rows each, contentList holds 20.
                    if (page == 1) {
                        contentList.clear();
                    }
                    contentList.addAll(dataTemporary);
                    notDishesLlay.setVisibility(View.GONE);
                    dishesLv.setVisibility(View.VISIBLE);
                    managerContentAdapter.setData(contentList);
                    break;
                case ERROR:
                    Toast.makeText(getContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case IS_NULL:
                    notDishesLlay.setVisibility(View.VISIBLE);
                    dishesLv.setVisibility(View.GONE);
                    // Clears the shown rows as well, so the adapter keeps no old items for a
                    // category that is now empty.
                    contentList.clear();
                    managerContentAdapter.setData(contentList);
                    break;
                case NOT_MORE_DATA:  //  没有更多数据

                    if (isFlag == true) {
                        ToastUtil.showToastByThread(getContext(), "没有更多商品", Toast.LENGTH_SHORT);
                    }
                    break;
                case NETWORK_ERROR: //  网络错误
                    ToastUtil.showToastByThread(getContext(), "网络延迟，请稍后重试", Toast.LENGTH_SHORT);
                    break;


            }
            return false;
        }
    });

    /**
     * 停止刷新和加载动画，更新刷新时间
     */
    private void onLoad() {
        // Runs right after getHttpData queues its request, so both indicators stop without waiting
        // for the reply.
        dishesLv.stopRefresh();
        dishesLv.stopLoadMore();
        dishesLv.setRefreshTime(GetTime());
    }

    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        // Uses a 12-hour clock with no AM/PM field, so 15:05 appears as 03:05:00; the gap between
        // date and time is four spaces.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    @Override
    public void onRefresh() {
        isFlag = true;
        // Resetting page to 1 makes handler replace contentList instead of appending to it.
        page = 1;
        getHttpData();
        onLoad();
    }

    @Override
    public void onLoadMore() {
        isFlag = true;
        // Advances page before the request so that getHttpData asks for the next page; onReqFailed
        // undoes this step.
        page++;
        getHttpData();
        onLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes queued messages; replies that arrive later are skipped by the isAdded check in
        // handler.
        handler.removeCallbacksAndMessages(null);
    }
}
