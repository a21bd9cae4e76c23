/*
 * Loads the shop's delivery-fee entries, shows one editable SetDistributionView per entry, and
 * sends the edited values back to the server. getShopSource fetches the entries, parses the msg
 * array into list, and posts SUCCESS. handler then installs a "保存" header action and rebuilds the
 * rows from list. That action joins every view's getDistribution value with commas into psinfo and
 * calls getSaveShopSource, whose success finishes the activity. Both requests report through the
 * same handler, so ERROR and NETWORK_ANOMALY can come from either the load or the save.
 */
package com.talvono.sj;

import android.net.Uri;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.SetDistributionBean;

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

import view.SetDistributionView;

//设置配送费界面
public class SetDistributionFeeActivity extends BaseActivity {
    private View top;
    private LinearLayout distributionLlay;//设置配送费
    private Context context;
    private static final int ERROR = 0;//错误信息
    private static final int SUCCESS = 1;//配送费列表请求成功
    private static final int NETWORK_ANOMALY = 2;//网络异常
    private static final int SAVE_SUCCESS = 3;//保存成功
    private static final int NOT_SETTING = 4;//未设置配送费
    /**
     * Rows are added in list order, so a view's index matches its entry in list and the order of
     * the joined psinfo values.
     */
    private List<SetDistributionView> myViews = new ArrayList<>();//配送费视图
    /**
     * Emptied at the start of each load reply and replaced by the Gson result on success.
     */
    private List<SetDistributionBean.MsgBean> list = new ArrayList<>();//临时数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_distribution_fee);
        context = SetDistributionFeeActivity.this;
        initView();
        setHeadView();
        getShopSource();
    }

    private void setHeadView() {
        setHeaderTitle(top, "配送费设置");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);

        distributionLlay = findViewById(R.id.llay_distribution);
    }

    public void getShopSource() {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getpsinfo&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";

        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {
                    // Clearing first means list stays empty when the reply is an error or has no
                    // msg. The save action then sends an empty psinfo.
                    list.clear();
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String error = jsonObject.getString("error");
                    // Only the exact string "true" is treated as an error; any other value is
                    // handled as success.
                    if (error.equals("true")) {
                        message.obj = jsonObject.getString("msg");
                        message.what = ERROR;
                        handler.sendMessage(message);
                    } else {
                        // isNull is true both when msg is absent and when it is JSON null.
                        if (jsonObject.isNull("msg")) {
                            handler.sendEmptyMessage(NOT_SETTING);
                        } else {
                            // Throws JSONException if msg is not an array; that is caught below
                            // and reported as NETWORK_ANOMALY.
                            JSONArray jsonArray = jsonObject.getJSONArray("msg");
                            list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<SetDistributionBean.MsgBean>>() {
                            }.getType());
                            handler.sendEmptyMessage(SUCCESS);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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

    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:

                    // The save action is attached only once the entries have loaded, so it reads
                    // views that already exist.
                    setHeaderRightText(top, "保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //拼接各配送费，以逗号分隔
                            String psinfo;
                            // For example, three views returning "5", "8" and "10" build
                            // "5,8,10,", and the trailing comma is cut to give "5,8,10".
                            if (list.size() == 0) {
                                psinfo = "";
                            } else {
                                String str = "";
                                for (int i = 0; i < myViews.size(); i++) {
                                    str += myViews.get(i).getDistribution() + ",";
                                }
                                // str is empty only when myViews is empty; otherwise every pass
                                // adds at least the comma.
                                if (str.length() > 0) {
                                    psinfo = str.substring(0, str.length() - 1);
                                } else {
                                    psinfo = str;
                                }
                            }
                            getSaveShopSource(psinfo);
                        }
                    });

                    // Removes the rows from any earlier load before new ones are added.
                    distributionLlay.removeAllViews();//先清掉所有view
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    for (int i = 0; i < list.size(); i++) {
                        SetDistributionView mView = new SetDistributionView(context);
                        // Each row gets its entry, its position and moneyname to fill itself from.
                        mView.setDistribution(list.get(i), i, moneyname);
                        distributionLlay.addView(mView, params);
                        myViews.add(mView);
                    }
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    // Swaps the header's right action for an empty label that carries the same
                    // join-and-save listener, then shows the server's text.
                    setHeaderRightText(top, "", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //拼接各配送费，以逗号分隔
                            String psinfo;
                            if (list.size() == 0) {
                                psinfo = "";
                            } else {
                                String str = "";
                                for (int i = 0; i < myViews.size(); i++) {
                                    str += myViews.get(i).getDistribution() + ",";
                                }
                                if (str.length() > 0) {
                                    psinfo = str.substring(0, str.length() - 1);
                                } else {
                                    psinfo = str;
                                }
                            }
                            getSaveShopSource(psinfo);
                        }
                    });

                    // Concatenation turns msg.obj into text, which is the server's msg string set
                    // by either request.
                    Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case NOT_SETTING:
                    //配送费未设置
                    Toast.makeText(context, "未设置配送费请后台设置", Toast.LENGTH_SHORT).show();
                    break;
                case SAVE_SUCCESS:
                    // A successful save closes the screen directly.
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public void getSaveShopSource(String psinfo) {
        // Every value, including the comma-joined psinfo, travels in the query string; map adds no
        // body.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savepsinfo&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&psinfo=" + psinfo;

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
                        // The error and parse-failure paths dismiss the dialog. The success path
                        // closes the activity instead.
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
