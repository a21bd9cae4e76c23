/*
 * Lets a shop choose which of its time slots (each a start and end string) are active. getSource
 * fetches the slots, stores each as a Pstimebean whose choice flag is "1" or "0", and the grid
 * shows them. A select-all checkbox and per-item toggles change those flags, and submit sends the
 * chosen slots back. The network callbacks never touch views. They post Messages keyed by arg1 to
 * the static handler h, which redraws the grid, shows dialogs or finishes.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.PsAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Pstimebean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class ShopPsActivity extends BaseActivity {

    /**
     * Select-all box. Its state is recomputed whenever the list loads or one slot is toggled, so
     * it shows checked only when every slot's choice is "1".
     */
    private CheckBox cb1;

    /**
     * Slot list shared by the request callbacks, the handler and submit. getSource only appends to
     * it, so each bean's id equals its position.
     */
    private List<Pstimebean> list;
    private GridView gridView;
    private PsAdapter adapter;

    /**
     * Query fragments for the chosen start and end times. submit clears and rebuilds them on each
     * call.
     */
    private String pstimestime = "";
    private String pstimeetime = "";

    /**
     * Static so the anonymous request callbacks can post to it. It holds the handler of the most
     * recently created instance.
     */
    public static Handler h;

    /**
     * Most recently created instance, used as the adapter's context when the grid is rebuilt.
     */
    public static ShopPsActivity shopin;
    /**
     * Starts true and is only ever set to false, when a loaded slot's choice is "0".
     */
    private boolean isFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpstime);
        shopin = this;
        list = new ArrayList<>();
        this.setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                finish();
            }
        });

        TextView submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isFastDoubleClick()) {
                    return;
                }
                submit();
            }
        });


        cb1 = super.findViewById(R.id.cb1);
        cb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the box's new state into every bean, then redraws the grid if it has
                // already been built. Before the first load, adapter is null and only the empty
                // list changes.
                if (((CheckBox) v).isChecked()) {
                    for (Pstimebean pb : list) {
                        pb.setChoice("1");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (Pstimebean pb : list) {
                        pb.setChoice("0");
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });


        // This only starts an asynchronous request. Its reply is handled through h and gridView,
        // which are assigned further down in onCreate.
        getSource();

        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    case 1:
                        // The server's error text "nologin" sends the user to the login screen.
                        // Any other error text is shown in an alert.
                        if (msg.obj.toString().equals("nologin")) {
                            Intent intent = new Intent();
                            intent.setClass(ShopPsActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Util.alertdialog(ShopPsActivity.this, "提示信息", msg.obj.toString());
                        }
                        break;
                    case 2:
                        Util.alertdialog(ShopPsActivity.this, "登录返回信息", "登录成功");
                        break;
                    case 3:
                        // For choices "1","0","1" this sets isFlag to false, so the select-all box
                        // is left unchecked.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getChoice().equals("0")) {
                                isFlag = false;
                            }
                        }
                        adapter = new PsAdapter(shopin, list);
                        gridView.setAdapter(adapter);
                        // An empty list also leaves the box unchecked, even while isFlag is still
                        // true.
                        if (isFlag && list.size() != 0) {
                            cb1.setChecked(true);
                        } else {
                            cb1.setChecked(false);
                        }
                        break;
                    case 4:
                        Util.alertdialog(ShopPsActivity.this, "数据获取失败", "将检查网络连接或者联系客服");
                        break;
                    case 14:
                        Toast.makeText(ShopPsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    case 16:
                        Util.showDialog(ShopPsActivity.this, "请稍后", "刷新店铺数据");
                        break;

                    case 42:
                        // msg.obj must hold an Integer list position; the cast fails on anything
                        // else.
                        int index = (int) msg.obj;
                        if (list.get(index).getChoice().equals("0")) {
                            list.get(index).setChoice("1");
                        } else {
                            list.get(index).setChoice("0");
                        }
                        // After flipping one slot, the box is first checked and then unchecked at
                        // the first slot still at "0". The return leaves handleMessage early at
                        // that point.
                        adapter.setData(list);
                        cb1.setChecked(true);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getChoice().equals("0")) {
                                cb1.setChecked(false);
                                return;
                            }
                        }
                        break;
                }
            }
        };

        // Looked up after the handler exists but before any reply can be handled on this thread,
        // since case 3 needs it.
        gridView = findViewById(R.id.gridView);
        Util.showDialog(this, "请稍后", "获取店铺数据中..");
    }


    public void submit() {
        pstimestime = "";
        pstimeetime = "";
        // Two chosen slots with start times 08:00 and 12:00 give
        // "&pstimestime[]=08:00&pstimestime[]=12:00". With nothing chosen, both fragments stay
        // empty.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getChoice().equals("1")) {
                pstimestime = pstimestime + "&pstimestime[]=" + list.get(i).getStime();
                pstimeetime = pstimeetime + "&pstimeetime[]=" + list.get(i).getEtime();
            }
        }

        // The password is URL-encoded; the time values are appended as they are.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editshop&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&typename=pstime" + pstimestime + pstimeetime;

        // The regex masks the password value up to the next '&' before the URL is printed.
        System.out.println("调用更新数据----------------------------" + url.replaceAll("pwd=[^&]*", "pwd=***"));

        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(this).requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());

                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // error "true" is reported through case 1. Otherwise a missing msg posts case
                    // 2, and a present msg posts case 14, which toasts and finishes.
                    if (jsonObject.getString("error").equals("true")) {
                        Util.dismisDialog();
                        message.obj = jsonObject.getString("msg");
                        message.arg1 = 1;
                        h.sendMessage(message);
                    } else {
                        if (jsonObject.isNull("msg")) {
                            Util.dismisDialog();
                            message.arg1 = 2;
                            h.sendMessage(message);
                        } else {
                            if (!jsonObject.isNull("msg")) {
                                System.out.println("转换数据");
                                message.obj = result.toString();
                                System.out.println("返回数据结束");
                                Util.dismisDialog();
                                System.out.println("关闭提示");
                                message.arg1 = 14;
                                h.sendMessage(message);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Any unparsable reply or missing field posts case 4, the generic
                    // fetch-failure alert.
                    e.printStackTrace();
                    Util.dismisDialog();
                    message.arg1 = 4;
                    h.sendMessage(message);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A transport failure is reported the same way as a parse failure.
                Log.e("result", errorMsg);
                Util.dismisDialog();
                Message message = new Message();
                message.arg1 = 4;
                h.sendMessage(message);
            }
        });
    }


    /**
     * Loads the slot list for the account stored in the base activity's account and password
     * fields.
     */
    public void getSource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=shop_pstimelist&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        System.out.println("--->" + url.replaceAll("pwd=[^&]*", "pwd=***"));
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(this).requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Pstimebean pstimebean;
                    // On a server error nothing is added to the list, and only the message text is
                    // posted.
                    if (jsonObject.getString("error").equals("true")) {
                        Util.dismisDialog();
                        message.obj = jsonObject.getString("msg");
                        message.arg1 = 1;
                        h.sendMessage(message);
                    } else {
                        Util.dismisDialog();
                        // Every element must carry string fields choice, stime and etime. A
                        // missing one throws JSONException and ends in case 4, after earlier
                        // elements were already appended.
                        JSONArray jsonArray = jsonObject.getJSONArray("msg");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            pstimebean = new Pstimebean();
                            pstimebean.setId(i);
                            pstimebean.setChoice(jsonArray.getJSONObject(i).getString("choice"));
                            pstimebean.setStime(jsonArray.getJSONObject(i).getString("stime"));
                            pstimebean.setEtime(jsonArray.getJSONObject(i).getString("etime"));
                            // Appends to the existing list without clearing it first.
                            list.add(pstimebean);
                        }
                        message.arg1 = 3;
                        h.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Util.dismisDialog();
                    message.arg1 = 4;
                    h.sendMessage(message);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Util.dismisDialog();
                Message message = new Message();
                message.arg1 = 4;
                h.sendMessage(message);
            }
        });
    }
}
