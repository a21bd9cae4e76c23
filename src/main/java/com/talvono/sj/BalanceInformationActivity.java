/*
 * Shows the detail rows of one balance record, whose id arrives in the "balanceId" extra. onCreate
 * reads that id, sets up the header and calls getSource. The request callback parses the response
 * into list as name/content maps, then signals the Handler with ERROR, SUCCESS or NETWORK_ERROR as
 * Message.what. On SUCCESS the handler rebuilds contentLlay with one BalanceInformationContentView
 * per map in list.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.BalanceInformationContentView;

public class BalanceInformationActivity extends BaseActivity {
    /**
     * Message.what codes shared by getSource's callback and handler.
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int NETWORK_ERROR = 3;
    private View top;
    private Context context;
    private String balanceId = "";
    private LinearLayout contentLlay;
    /**
     * Written by the request callback and read by the handler on SUCCESS. It is cleared at the
     * start of each successful response.
     */
    private List<Map<String, String>> list = new ArrayList<>();


    /**
     * Built with the activity's looper, so the view changes below run on the thread that created
     * the activity.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case SUCCESS:
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Old rows are removed first, so a repeated SUCCESS replaces the rows instead
                    // of adding a second copy.
                    contentLlay.removeAllViews();

                    for (int i = 0; i < list.size(); i++) {
                        BalanceInformationContentView contentView = new BalanceInformationContentView(context);
                        contentView.setFormat(list.get(i));
                        contentLlay.addView(contentView, lp);
                    }
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试或联系客服");
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, and the base version does
            // nothing.
            return false;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_information);
        this.context = this;
        // If the extra is missing, balanceId becomes null and string concatenation sends the text
        // "null" as txid.
        this.balanceId = getIntent().getStringExtra("balanceId");
        contentLlay = findViewById(R.id.llay_content);

        top = findViewById(R.id.top);
        setHeadView();
        getSource();
    }

    private void setHeadView(){
        setHeaderTitle(top, "余额详情");
        setHeaderLeftImage(top,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void getSource() {
        String add_url = myApp
                .getWebConfig()
                + "/index.php?ctrl=app&action=shoptxdetail&uid="
                + account
                + "&pwd="
                + Uri.encode(password)
                + "&txid=" + balanceId+"&datatype=json"
               ;
        // the password is masked in the log
        Log.e("url-balance-information", add_url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        Map<String, String> params = new HashMap<String, String>();
        RequestManager requestManager = RequestManager.getInstance(context);
        requestManager.requestAsyn(add_url, 0, params, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());

                Message message = new Message();
                list.clear();
                JSONObject info;
                try {
                    info = new JSONObject(result.toString());

                    // When error is "true", the server's msg text is shown as a toast.
                    if (info.getString("error").equals("true")) {
                        message.obj = info.getString("msg");
                        message.what = ERROR;
                        handler.sendMessage(message);
                    }
                    else {
                        // Otherwise msg must be an array whose elements each have name and
                        // content. Any parse failure, including a missing key, falls through to
                        // NETWORK_ERROR.
                        JSONArray array = info.getJSONArray("msg");
                        for (int i = 0; i < array.length(); i++) {
                            Map<String, String> balance = new HashMap<>();
                            balance.put("name", array.getJSONObject(i).getString("name"));
                            balance.put("content", array.getJSONObject(i).getString("content"));
                            list.add(balance);
                        }
                        // SUCCESS is sent only after every row is in list, so the handler never
                        // sees a partly built list.
                        handler.sendEmptyMessage(SUCCESS);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }


}
