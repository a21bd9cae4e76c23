/*
 * Loads the available goods attribute groups from the server, shows one DishesFormatView per
 * group, and returns the chosen attributes to the calling screen. Group ids and detail ids passed
 * in by the caller are read first in onCreate, so that when the FORMAT_LIST message builds the
 * views, groups chosen earlier are pre-filled through setFormatName. On save, getFormatResource
 * rebuilds the same id and name lists from the views' current selections, and getFormatList
 * expands them into attribute combinations. These lists, the combination count and the
 * combinations go back through setResult. msgIdList and detIdList are therefore first the caller's
 * input and then overwritten as this screen's output.
 */
package com.talvono.sj;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import bean.DishesFormatBean;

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
import util.ToastUtil;

import view.DishesFormatView;

public class DishesFormatActivity extends BaseActivity {
    private Context context;
    /**
     * Message codes for the handler: ERROR carries the server's message in obj, ISNULL means an
     * empty group list, and FORMAT_LIST means formatList is ready to be turned into views.
     */
    private static final int ERROR = 0;
    private static final int ISNULL = 1;
    private static final int FORMAT_LIST = 2;
    /**
     * Passed to setResult as the result code, so the caller must check for 3 rather than
     * RESULT_OK.
     */
    private static final int resultFormatCode = 3;
    private View top;
    private LinearLayout formatLlay;
    /**
     * One view per entry of formatList, in the same order; save reads selections back from these
     * views.
     */
    public List<DishesFormatView> formatViews = new ArrayList<>();
    private List<DishesFormatBean.MsgBean> formatList = new ArrayList<>();
    /**
     * Each inner list holds the details selected in one view; only views with at least one
     * selection are added.
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> listFormat = new ArrayList<>();//规格信息
    /**
     * Combinations built by getFormatList: one-element lists for a single group, two-element pairs
     * for two groups.
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> data = new ArrayList<>();//规格属性信息
    /**
     * Kept index-aligned with detNameList and detIdList, so entry j of each describes the same
     * group.
     */
    public ArrayList<String> msgIdList = new ArrayList<>();//项目id
    private ArrayList<String> msgNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detNameList = new ArrayList<>();
    private ArrayList<ArrayList<String>> detIdList = new ArrayList<>();
    /**
     * Number of combinations; set from data.size() just before returning.
     */
    private int formatNum = 0;

    /**
     * Created while the activity is constructed on the main thread, so the network callback's
     * messages are handled there and views can be touched safely.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    Toast.makeText(context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case ISNULL:
                    Toast.makeText(context,R.string.http_isNull,Toast.LENGTH_SHORT).show();
                    break;
                case FORMAT_LIST:
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // For each group from the server, a view is created, and the caller's id lists
                    // are searched for that group's id; index j links a group id to its detail ids
                    // in detIdList.
                    for (int i = 0;i < formatList.size();i ++){
                        DishesFormatView dishesFormatView = new DishesFormatView(DishesFormatActivity.this);
                        boolean flag = false;
                        for (int j = 0;j < msgIdList.size();j ++){
                            if (formatList.get(i).getId().equals(msgIdList.get(j))){
                                dishesFormatView.setFormatName(formatList.get(i),detIdList.get(j));
                                flag = true;
                                break;
                            }
                        }
                        // Groups the caller had not chosen are shown without preselected details.
                        if (!flag){
                            dishesFormatView.setFormatBean(formatList.get(i));
                        }
                        formatLlay.addView(dishesFormatView,params);
                        formatViews.add(dishesFormatView);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_format);
        context = this;
        initView();
        setHeadView();
        // Must run before getFormatData, because building the views reads msgIdList and detIdList.
        getIntentData();
        getFormatData();
    }

    private void setHeadView() {
        setHeaderTitle(top,"添加商品规格");
        setHeaderLeftImage(top, R.drawable.format_cloase, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setHeaderRightText(top, "保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Util.isFastDoubleClick guards against a second quick tap on save.
                    if (!Util.isFastDoubleClick()) {
                    // Refills the lists from the views and returns false when more than two groups
                    // are selected, so nothing is returned and the screen stays open.
                    boolean flag = getFormatResource();
                    if (flag){//获取到相关的属性信息
                        getFormatList(listFormat);
                        // Example: two groups with 2 and 3 selected details give 2 × 3 = 6
                        // combinations, so formatNum is 6.
                        formatNum = data.size();
                        Intent intent = new Intent();
                        intent.putExtra("formatNum",formatNum);
                        intent.putExtra("msgIdList",msgIdList);
                        intent.putExtra("detNameList",detNameList);
                        intent.putExtra("detIdList",detIdList);
                        intent.putExtra("formatDetBeanList",data);
                        setResult(resultFormatCode,intent);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * 获取上个页面的规格信息：项目id、属性name列表、属性id列表
     * */
    private void getIntentData(){
        // Each extra becomes whatever the caller sent; getStringArrayListExtra and
        // getSerializableExtra return null when the key is absent.
        msgIdList = getIntent().getStringArrayListExtra("msgIdList");
        detNameList = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("detNameList");
        detIdList = (ArrayList<ArrayList<String>>) getIntent().getSerializableExtra("detIdList");
    }

    /**
     * 从各规格视图收集已选属性：规格实体类列表listFormat、项目id、属性name、属性id
     * 规格类型超过两种时提示并返回false
     * */
    public boolean getFormatResource() {
        // The lists are cleared first so that repeated saves do not append to earlier results.
        msgIdList.clear();
        msgNameList.clear();
        detNameList.clear();
        detIdList.clear();
        listFormat.clear();
        if (formatViews == null || formatViews.size() == 0){

        }else {
            for (int i = 0;i < formatViews.size();i ++){
                ArrayList<String> detName = new ArrayList<>();
                ArrayList<String> detId = new ArrayList<>();
                ArrayList<DishesFormatBean.MsgBean.DetBean> list = formatViews.get(i).getDetBeans();
                for (int j = 0;j < list.size();j ++){
                    detName.add(list.get(j).getName());
                    detId.add(list.get(j).getId());
                }
                // A view with no selected details adds nothing, so it counts neither as a group
                // nor toward the two-group limit.
                if (list.size() != 0){
                    listFormat.add(list);
                    // A group id already seen is not added again, which keeps the three parallel
                    // lists aligned; its details are still added to listFormat.
                    if (!msgIdList.contains(formatViews.get(i).getMsgId())){
                        msgIdList.add(formatViews.get(i).getMsgId());
                        detNameList.add(detName);
                        detIdList.add(detId);
                    }
                    if (!msgNameList.contains(formatViews.get(i).getMsgName())){
                        msgNameList.add(formatViews.get(i).getMsgName());
                    }
                }
            }
        }
        // Returns after the toast with the lists already refilled; callers only proceed on true.
        if (msgIdList.size() > 2){
            ToastUtil.showToastByThread(context,"最多添加两种规格类型");
            return false;
        }
        return true;
    }

    /**
     * 按规格生成属性组合：一种规格时每个属性单独一组，两种规格时两两组合
     * */
    private void getFormatList(ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> listFormat){
        data.clear();
        // With no selected groups, data stays empty and formatNum becomes 0.
        if (listFormat.size() == 0){

        }else if (listFormat.size() == 1){
            for (int i = 0;i < listFormat.get(0).size();i ++){
                ArrayList<DishesFormatBean.MsgBean.DetBean> formatDetBeans = new ArrayList<>();
                formatDetBeans.add(listFormat.get(0).get(i));
                data.add(formatDetBeans);
            }
        }else {
            // Cartesian product of the first two groups: for sizes 2 and 3, i runs 0..1 and j runs
            // 0..2, giving pairs in order (a0,b0), (a0,b1), (a0,b2), (a1,b0) and so on.
            for (int i = 0;i < listFormat.get(0).size();i++){
                for (int j = 0;j < listFormat.get(1).size();j ++){
                    ArrayList<DishesFormatBean.MsgBean.DetBean> formatDetBeans = new ArrayList<>();
                    formatDetBeans.add(listFormat.get(0).get(i));
                    formatDetBeans.add(listFormat.get(1).get(j));
                    data.add(formatDetBeans);
                }
            }
        }
    }

    private void initView(){
        top = findViewById(R.id.top);
        formatLlay = findViewById(R.id.llay_format);
    }

    private void getFormatData(){
        // The account and password fields, with the password URI-encoded, are sent as query
        // parameters, so the params map below stays empty.
        String requestUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=getgoodsattr&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        Log.e("format---url",myApp.getWebConfig() + "/index.php?ctrl=app&action=getgoodsattr");
        HashMap<String,String> params = new HashMap<String,String>();
        RequestManager.getInstance(context).requestAsyn(requestUrl, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                // Cleared before parsing; on success the list is replaced by the Gson result
                // anyway.
                formatList.clear();
                Message msgFormat = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    String error = jsonObject.getString("error");
                    // The server flags failure with an error field compared as the string "false",
                    // not as a JSON boolean.
                    if (error.equals("false")){
                        JSONArray array = jsonObject.getJSONArray("msg");
                        Gson gson = new Gson();
                        // Gson maps the msg array directly to a list of MsgBean, each later handed
                        // to one DishesFormatView.
                        formatList = gson.fromJson(array.toString(),
                                new TypeToken<List<DishesFormatBean.MsgBean>>() {}.getType());

                        if (formatList.size() == 0) {
                            handler.sendEmptyMessage(ISNULL);
                        }else {
                            handler.sendEmptyMessage(FORMAT_LIST);
                        }
                    }else {
                        msgFormat.what = ERROR;
                        msgFormat.obj = jsonObject.get("msg");
                        handler.sendMessage(msgFormat);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }
}
