/*
 * Shows product categories in a side list and the products of the chosen category in a
 * DishesManagerFragment. onCreate reads the type extra, wires the views and requests the category
 * tree; the response reaches the handler, which fills the adapter and opens a fragment for the
 * remembered typeId or, failing that, for the first category or its first subcategory. Tapping a
 * category repeats that choice, and showFragment hides the current fragment and shows the new one.
 * Two header rows open the add-product and category-management screens, and pending handler
 * messages are removed on back, on destroy and when category management opens.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.DishesNavigationAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fragment.DishesManagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class DishesManagerActivity extends BaseActivity implements View.OnClickListener{
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int IS_NULL = 2;
    private static final int NAVIGATION_LIST = 3;
    private Context context;
    private DishesManagerFragment dishesManagerFragment;
    private FragmentManager manager;
    /**
     * Starts as a plain, never-added Fragment, so the first showFragment call always sees a
     * different fragment and has something to hide.
     */
    private Fragment mContent = new Fragment();
    private View top;
    public TextView nameTv;
    private ListView navigationLv;
    private RelativeLayout shopListRlay;
    private RelativeLayout shopAddRlay;
    /**
     * Starts empty, so on the first load no category matches and the default choice is made.
     */
    private String typeId = "";
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> navigationList = new ArrayList<>();
    /**
     * Static and replaced each time initView runs; the adapter also receives this activity.
     */
    public static DishesNavigationAdapter navigationAdapter;
    /**
     * The default "0" is overwritten in onCreate by the type extra, which is null if the caller
     * omitted it.
     */
    private String type = "0";
    /**
     * Bound to the main looper because it is created during construction, so network results
     * update the UI on the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    Toast.makeText(context,msg.obj + "",Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context,"网络错误，请稍后重试",Toast.LENGTH_SHORT).show();
                    break;
                // An empty category list still opens a fragment, with an empty typeId, so the
                // content area is replaced rather than left stale.
                case IS_NULL:
                    navigationList.clear();
                    navigationAdapter.setData(navigationList);
                    nameTv.setText("");
                    dishesManagerFragment = DishesManagerFragment.getInstance("",type);
                    showFragment(dishesManagerFragment);
                    break;
                case NAVIGATION_LIST:
                    int currentItem = 0;
                    boolean flag = false;
                    // No break, so if several entries share typeId the last one is highlighted;
                    // only top-level ids are compared.
                    for (int i = 0;i < navigationList.size();i ++){
                        if (navigationList.get(i).getId().equals(typeId)){
                            currentItem = i;
                            flag = true;
                        }
                    }
                    navigationAdapter.setData(navigationList);
                    navigationAdapter.setCurrentItem(currentItem);
                    // With no match, the first category is chosen, or its first subcategory when
                    // it has any; for example, a first category with children X and Y shows X.
                    if (!flag){
                        if (navigationList.get(0).getSontype() == null || navigationList.get(0).getSontype().size() == 0){
                            nameTv.setText(navigationList.get(0).getName());
                            typeId = navigationList.get(0).getId();
                        }else {
                            nameTv.setText(navigationList.get(0).getSontype().get(0).getName());
                            typeId = navigationList.get(0).getSontype().get(0).getId();
                        }
                    }
                    // A new fragment instance is created even when typeId has not changed.
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_manager);
        context = this;
        manager = getSupportFragmentManager();
        // type is passed on to the adapter, every fragment and both child screens.
        type = getIntent().getStringExtra("type");
        initView();
        setHeadView();
        initLiner();
        getNavigationData();
    }

    private void setHeadView() {
        setHeaderTitle(top,"商品管理");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initLiner() {
        shopListRlay.setOnClickListener(this);
        shopAddRlay.setOnClickListener(this);
        navigationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                navigationAdapter.setCurrentItem(position);
                DishesNavigationBean.MsgBean.TypeinfoBean item = (DishesNavigationBean.MsgBean.TypeinfoBean) navigationAdapter.getItem(position);
                // Categories with subcategories open their first subcategory instead of
                // themselves, and the title shows that subcategory's name.
                if (item.getSontype() == null || item.getSontype().size() == 0){
                    nameTv.setText(item.getName());
                    typeId = item.getId();
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                }else {
                    nameTv.setText(item.getSontype().get(0).getName());
                    typeId = item.getSontype().get(0).getId();
                    dishesManagerFragment = DishesManagerFragment.getInstance(typeId,type);
                    showFragment(dishesManagerFragment);
                }
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        navigationLv = findViewById(R.id.lv_shop_navigation);
        nameTv = findViewById(R.id.tv_shop_classification_name);
        shopAddRlay = findViewById(R.id.rlay_shop_add);
        shopListRlay = findViewById(R.id.rlay_shop_list);
        navigationAdapter = new DishesNavigationAdapter(context,navigationList,this,type);
        navigationLv.setAdapter(navigationAdapter);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int viewId = v.getId();
        // The add screen gets action "add" and the same type, so it opens in create mode.
        if (viewId == R.id.rlay_shop_add) {
            intent.setClass(context, DishesAddActivity.class);
            intent.putExtra("action", "add");
            intent.putExtra("type", type);
            startActivity(intent);

        }
        else if (viewId == R.id.rlay_shop_list) {
            // Drops any navigation result not yet handled, so no fragment swap happens after
            // leaving for category management.
            handler.removeCallbacksAndMessages(null);
            intent.setClass(context, DishesClassificationManagerActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void getNavigationData(){
        String requestUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        Log.e("navigation--url",myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype");
        HashMap<String,String> params = new HashMap<String,String>();
        RequestManager.getInstance(context).requestAsyn(requestUrl, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                // Cleared before parsing and then replaced by the Gson list when the response
                // reports success.
                navigationList.clear();
                Message msgNavigation = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String error = jsonObject.getString("error");
                    // Categories sit under msg.typeinfo, not directly in msg as in the attribute
                    // response.
                    if (error.equals("false")){
                        JSONObject msg = jsonObject.getJSONObject("msg");
                        JSONArray array = msg.getJSONArray("typeinfo");
                        Gson gson = new Gson();
                        // Gson builds the tree, with subcategories reachable through getSontype,
                        // which may be null or empty.
                        navigationList = gson.fromJson(array.toString(),
                                new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {}.getType());

                        if (navigationList.size() == 0){
                            handler.sendEmptyMessage(IS_NULL);
                        }else {
                            handler.sendEmptyMessage(NAVIGATION_LIST);
                        }
                    }else {
                        msgNavigation.what = ERROR;
                        msgNavigation.obj = jsonObject.get("msg");
                        handler.sendMessage(msgNavigation);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // Unlike a parse error, which is only printed, a failed request shows a
                // network-error toast.
                handler.sendEmptyMessage(NETWORK_ANOMALY);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a late response from touching views or fragments after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 按返回键时移除待处理消息并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Messages are removed before finishing; the key event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handler.removeCallbacksAndMessages(null);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showFragment(Fragment right) {
        // Repeated calls with the fragment already shown do nothing.
        if (mContent != right) {
            FragmentTransaction ft = manager.beginTransaction();
            // The fragment shown before is hidden, not removed, so earlier fragments stay in the
            // manager.
            ft.hide(mContent);
            mContent = right;
            // A new fragment is added into R.id.content; commitAllowingStateLoss lets the commit
            // run even after state has been saved, at the cost of that change possibly not being
            // restored.
            if (!right.isAdded()) {
                ft.add(R.id.content, right).show(right).commitAllowingStateLoss();
            } else {
                ft.show(right).commitAllowingStateLoss();
            }
        }
    }
}
