/*
 * Lets a shop pick several shop types from a server list and save the chosen ids. onCreate reads
 * comma-separated preselected type names from the intent, binds an adapter to an empty list, sets
 * up the header and starts the fetch. Request callbacks parse replies and post Messages by what to
 * the handler. On load, the handler marks list positions whose name matches a preselected name.
 * The header's confirm button reads the adapter's per-position flags, joins the chosen ids with
 * commas and saves them; a successful save closes the screen.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.ShopTypeAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import bean.ShopTypesBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class ShopTypeActivity extends BaseActivity {

    private Context context;
    private List<ShopTypesBean.MsgBean> list = new ArrayList<>();
    private View top;
    private ListView typeLv;
    private ShopTypeAdapter adapter;

    /**
     * Message codes for handler.what. ERROR carries the server text in obj.
     */
    private static final int ERROR = 0;//失败
    private static final int SUCCESS = 1;//成功
    private static final int NETWORK_ANOMALY = 2;//网络异常
    private static final int SAVE_SUCCESS = 3;//成功

    private String shopType = "";

    /**
     * Preselected type names. Stays null when the extra is missing or empty, and then nothing is
     * marked on load.
     */
    private String[] shopTypeArr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_type);

        context = this;

        getIntentData();
        initView();
        setHeadView();

        getShopSource();
    }

    private void setHeadView() {
        super.setHeaderTitle(top, "店铺类型");
        super.setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        super.setHeaderRightText(top, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String shop_id_str = "";
                if (list.size() != 0) {
                    // The flags are assumed to line up with list positions. For ids 3 and 7
                    // selected, the loop builds "3,7," and the trim gives "3,7".
                    boolean[] flags = adapter.getFlag();
                    for (int i = 0; i < list.size(); i++) {
                        if (flags[i]) {
                            shop_id_str = shop_id_str + list.get(i).getId() + ",";
                        }
                    }
                    //截取最后一个逗号
                    if (shop_id_str.length() > 0) {
                        // With an empty list or nothing selected, the string stays "" and the save
                        // request is still sent.
                        shop_id_str = shop_id_str.substring(0, shop_id_str.length() - 1);
                    }
                }
                getSaveShopSource(shop_id_str);
            }
        });
    }

    private void getIntentData() {
        try {
            shopType = getIntent().getStringExtra("shopType");
        } catch (Exception e) {
            shopType = "";
        }
        shopType = getIntent().getStringExtra("shopType");
        // "a,b" gives ["a","b"], and "a" gives a one-element array. Because String.split drops
        // trailing empty strings, "a," also gives ["a"].
        if (shopType != null && !shopType.equals("")) {
            if (shopType.contains(",")) {
                shopTypeArr = shopType.split(",");
            } else {
                shopTypeArr = new String[]{shopType};
            }
        }

    }


    private void initView() {
        top = findViewById(R.id.top);
        typeLv = findViewById(R.id.lv_type);
        adapter = new ShopTypeAdapter(context, list);
        typeLv.setAdapter(adapter);
    }


    /**
     * Runs on the thread that created the activity, so all list updates and view work from the
     * callbacks happen there.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case ERROR:
                    Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    List<Integer> addList = new ArrayList<>();
                    if (shopTypeArr != null) {
                        for (int i = 0; i < list.size(); i++) {
                            for (int j = 0; j < shopTypeArr.length; j++) {
                                // Matching is by name, not id. The break stops at the first
                                // matching name, so each position is added at most once.
                                if (list.get(i).getName().equals(shopTypeArr[j])) {
                                    addList.add(i);
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter is given the new list object here, because the fetch replaced
                    // the list field rather than filling the list the adapter was built with.
                    adapter.setData(list, addList);
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    finish();
                    break;
            }

            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });


    //获取列表数据
    public void getShopSource() {
        // Uses the base activity's account and password fields, while the save request reads
        // credentials from SharedPreferences.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgetshoptype&uid=" + account
                + "&pwd=" + Uri.encode(password) + "&datatype=json";
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url,
                0, params, new RequestManager.ReqCallBack() {

                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            // Cleared before parsing, so after a server error or parse failure the
                            // field holds an empty list.
                            list.clear();
                            JSONObject jsonObject = new JSONObject(result.toString());
                            if (jsonObject.getString("error").equals("true")) {
                                Util.dismisDialog();
                                message.obj = jsonObject.getString("msg");
                                message.what = ERROR;
                                handler.sendMessage(message);
                            } else {
                                JSONArray jsonArray = jsonObject.getJSONArray("msg");
                                Gson gson = new Gson();
                                // The TypeToken keeps the generic element type, so Gson builds
                                // MsgBean objects rather than maps.
                                list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ShopTypesBean.MsgBean>>() {
                                }.getType()); //列表数据
                                handler.sendEmptyMessage(SUCCESS);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util.dismisDialog();
                            handler.sendEmptyMessage(NETWORK_ANOMALY);
                        }
                    }

                    // Request failures and unparsable replies both end in the same network-error
                    // toast.
                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ANOMALY);
                    }
                });
    }

    //保存选中的店铺类型
    public void getSaveShopSource(String shop_id_str) {
        // Credentials come from the "userInfo" preferences, which default to "" when absent.
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        String uid_str = sp.getString("uid", "");
        String pass_str = sp.getString("pass", "");
        // attrids is the comma-joined id string built by the confirm button. It may be empty.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=saveshoptype&uid=" + uid_str
                + "&pwd=" + Uri.encode(pass_str) + "&datatype=json&attrids=" + shop_id_str;
        Log.e("url--save--shop-type", url.replaceAll("pwd=[^&]*", "pwd=***"));
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url,
                0, params, new RequestManager.ReqCallBack() {

                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // Any reply whose error field is not "true" counts as a saved result
                            // and closes the screen.
                            if (jsonObject.getString("error").equals("true")) {
                                Util.dismisDialog();
                                message.obj = jsonObject.getString("msg");
                                message.what = ERROR;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(SAVE_SUCCESS);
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


}
