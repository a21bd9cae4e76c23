/*
 * Lets the user pick a meal preparation time from options passed in as JSON in the "timestrlist"
 * extra. Tapping a row marks that bean selected ("1") and all others "3", copies them into
 * listtemp, and sends the chosen value to the server's changeztset action on a background thread.
 * The server reply goes to a Handler on the main thread, which redraws the list from listtemp and
 * shows a toast. Leaving by the header button or the back key returns the chosen name and the list
 * as JSON. The result is SETTIME_RESULT_OK only after a row has been tapped.
 */
package com.lorbetec.ziti;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talvono.sj.BaseActivity;
import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorbetec.ziti.Adapter.ZitiTimeAdapter;
import com.lorbetec.ziti.Bean.ZitiTimeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class SettingZitiTimeActivity extends BaseActivity {

    private View top;
    private ListView typeLv;
    /**
     * Starts empty and is replaced by the parsed intent data; the adapter is built on this list.
     */
    private List<ZitiTimeBean.MsgBean> list = new ArrayList<>();
    /**
     * Rebuilt on each tap; it holds the same bean objects as list, so changing a flag here also
     * changes list.
     */
    private List<ZitiTimeBean.MsgBean> listtemp = new ArrayList<>();
    private String timestrlist = "";
    private String[] shopTypeArr = null;
    private ZitiTimeAdapter adapter;
    private Context context;
    /**
     * ChoiceName is set to "" in onCreate and changes only on a tap; ChoiceString is the value
     * sent to the server and stays null until a tap.
     */
    private String ChoiceName, ChoiceString;
    /**
     * Result codes handed to setResult in closeTimeset.
     */
    public static final int SETTIME_RESULT_OK = 0x0f;
    public static final int SETTIME_RESULT_ERR = 0x10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_zitime);
        context = this;
        ChoiceName = "";
        // Must run before initView: the adapter captures the list reference, so parsing afterwards
        // would replace list with an object the adapter never sees.
        getIntentData();
        initView();
        setHeadView();
    }

    /**
     * 初始化标题及其点击事件
     */

    private void setHeadView()
    {
        setHeaderTitle(top, "备餐时间");
        // 返回键实现
        setHeaderLeftImage(top, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                closeTimeset();
            }
        });
    }

    private void closeTimeset()
    {
        Intent intent = new Intent();
        intent.putExtra("ChoiceTimeName", ChoiceName);
        // A tap sets ChoiceName and fills listtemp before the server replies, so any accepted tap
        // leads to SETTIME_RESULT_OK here.
        if (!ChoiceName.equals("") && listtemp.size()>=1)
        {
            intent.putExtra("timestrlist", new Gson().toJson(listtemp).toString());
            setResult(SETTIME_RESULT_OK, intent);
        }
        else
        {
            // With no choice, the parsed list is serialized back unchanged, or an empty JSON array
            // if nothing was parsed.
            intent.putExtra("timestrlist", new Gson().toJson(list).toString());
            setResult(SETTIME_RESULT_ERR, intent);
        }

        finish();
    }



    private void getIntentData()
    {
        try
        {
            // getStringExtra returns null when the extra is absent; the check below treats null
            // and "" alike and leaves list empty.
            timestrlist = getIntent().getStringExtra("timestrlist");

        } catch (Exception e)
        {
            timestrlist = "";
            e.printStackTrace();
        }
        if (timestrlist != null && (!timestrlist.equals("")))
        {
            Log.e("timestrlist:", timestrlist);
            try
            {
                // If parsing throws, list keeps its empty initial ArrayList and the screen shows
                // no rows.
                list = new Gson().fromJson(timestrlist, new TypeToken<List<ZitiTimeBean.MsgBean>>()
                {
                }.getType());

            }catch (Exception e)
            {

                e.printStackTrace();

            }
            Log.e("timestrlist", "zhuanghuan" + list.toString());
        }
    }

    /**
     * 初始化view
     */

    private void initView()
    {
        top = findViewById(R.id.top);
        typeLv = findViewById(R.id.lv_type);
        adapter = new ZitiTimeAdapter(context,list);
        typeLv.setAdapter(adapter);
        typeLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Taps that Util.isFastDoubleClick flags are dropped, so rapid taps do not send
                // several requests.
                if (Util.isFastDoubleClick())
                {
                    return;
                }
                listtemp.clear();
                // Example: with three options and a tap on position 1, the flags become "3", "1",
                // "3", and ChoiceString and ChoiceName come from bean 1. Because the beans are
                // shared, list changes at once, before the server answers.
                for(int i=0;i<list.size();i++)
                {
                    ZitiTimeBean.MsgBean s = list.get(i);
                    if(i==position)
                    {
                        s.setIs_select("1");
                        ChoiceString = s.getValue();
                        ChoiceName = s.getText();
                    }else
                    {
                        s.setIs_select("3");
                    }
                    listtemp.add(s);
                }

                SubmitOpenTtime();

            }
        });
        adapter.notifyDataSetChanged();

    }

    public void SubmitOpenTtime()
    {
        // Network work runs off the main thread; results return to the UI only through handler.
        new Thread()
        {
            @Override
            public synchronized void start()
            {
                super.start();
            }

            @Override
            public void run()
            {
                super.run();

                // The request carries the account, the URL-encoded password, type=time and the
                // chosen value; the request body params below are empty.
                final String pathUrl = IndexActivity.myApp.getWebConfig()
                    + "/index.php?ctrl=app&action=changeztset&uid="
                    + BaseActivity.account
                    + "&pwd="
                    + Uri.encode(BaseActivity.password)
                    + "&datatype=json"
                    + "&type=time&value="+ChoiceString;
                // 日志中不输出密码
                Log.e("url--changeztset", pathUrl.replace("&pwd=" + Uri.encode(BaseActivity.password), "&pwd=***"));

                HashMap<String, String> params = new HashMap<String, String>();
                RequestManager.getInstance(context).requestAsyn(pathUrl,
                0, params, new RequestManager.ReqCallBack()
                {
                    @Override
                    public void onReqSuccess(Object result)
                    {
                        Log.e("add--result", result.toString());
                        Message msg = new Message();
                        try
                        {
                            JSONObject jsonObj = new JSONObject(result.toString());
                            // An "error" field equal to "true" means the server refused, and its
                            // "msg" text is shown in a toast; any other value counts as success. A
                            // missing field or a body that is not JSON throws JSONException and is
                            // reported as a network error.
                            String returnCode = jsonObj.getString("error");
                            if(returnCode.equals("true"))
                            {
                                Util.dismisDialog();
                                msg.obj = jsonObj.getString("msg");
                                msg.what = ERROR;
                                handler.sendMessage(msg);
                            }else
                            {
                                handler.sendEmptyMessage(SUCCESS);
                            }

                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            Util.dismisDialog();
                            handler.sendEmptyMessage(NETWORK_ANOMALY);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg)
                    {
                        Log.e("result", errorMsg);
                        // The user then sees the network-error toast; the rows keep the flags set
                        // by the tap.
                        handler.sendEmptyMessage(NETWORK_ANOMALY);
                    }
                });
            }
        }.start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so messages are handled
     * there, where touching the adapter and showing toasts is allowed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case SUCCESS:
                    // From here on the adapter draws listtemp, which holds the same beans as list.
                    adapter.setData(listtemp);
                    Toast.makeText(context, "备餐时间变更为：【" + ChoiceName+"】", Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ANOMALY:
                    Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case ERROR:
                    Toast.makeText(context, "" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            // Returning false lets Handler also run its own handleMessage; that is harmless
            // because it is not overridden.
            return false;
        }
    });

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        { // 监控/拦截/屏蔽返回键
            // closeTimeset calls finish, and returning false keeps the event from the default back
            // handling, so the result set there is what the caller receives.
            closeTimeset();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Values for Message.what passed from the request callback to handler.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 2;
    private static final int SAVE_SUCCESS = 3;

}
