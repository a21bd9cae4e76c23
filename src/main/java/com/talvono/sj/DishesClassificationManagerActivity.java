/*
 * Shows and edits the product categories fetched from the server, with a list that can highlight a
 * top-level category and a dialog for adding a category. onCreate wires the views and adapters,
 * then getClassificationData requests the list. Network callbacks never touch views; they post
 * message codes to the handler, which refreshes the list, the spinner and DishesManagerActivity's
 * navigation adapter. When the "type" extra is "1", the add dialog offers a spinner to pick a
 * parent, and the ok button sends either a top-level or a child add request. A successful add
 * reloads the whole list.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.ClassificationSpinnerAdapter;
import adapter.DishesClassificationManagerRecycleViewAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import interfaceclick.OnItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myclass.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.StringLength;
import util.ToastUtil;

public class DishesClassificationManagerActivity extends BaseActivity {

    /**
     * Message codes for the handler, sent by the request callbacks so that view updates run on the
     * handler's thread.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int IS_NULL = 2;
    private static final int CLASSIFICATION_LIST = 3;
    private static final int ADD_SUCCESS = 4;


    private View top;
    private Context context;
    private Dialog alertDialog = null;
    /**
     * Top-level categories as parsed from the server. getClassificationData reassigns this field
     * to a new list, so each refresh passes it to the adapters through setData.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationList = new ArrayList<>();
    /**
     * Spinner data: a placeholder "一级分类" entry at index 0, followed by the entries of
     * classificationList, so spinner position n maps to classificationList index n - 1.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationMoreList = new ArrayList<>();
    private TextView addClassificationTv;
    private DishesClassificationManagerRecycleViewAdapter recycleViewAdapter;

    private ClassificationSpinnerAdapter spinnerAdapter;

    private RecyclerView classificationRecv;
    /**
     * Taken from the intent; "1" shows the parent spinner in the add dialog, and "0" always adds
     * top-level categories.
     */
    private String type = "";
    /**
     * Id of the parent chosen in the spinner. An empty string means a top-level add, and the value
     * persists across dialogs until the spinner changes it.
     */
    private String pId = "";
    /**
     * Index into classificationList of the chosen parent, or -1 when the placeholder is selected.
     */
    private int pCount = 0;
    /**
     * Row last selected in the list, kept so a reload can restore the highlight.
     */
    private int current = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_classification_manager);
        context = this;
        // Must be set before initAdapter and initLiner, which both read type; getStringExtra
        // returns null when the extra is absent.
        type = getIntent().getStringExtra("type");
        initView();
        setHeadView();
        initAdapter();
        initLiner();
        // Runs last, so the adapters and handler targets already exist when the reply arrives.
        getClassificationData();

    }

    private void setHeadView() {
        setHeaderTitle(top,"商品分类");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Created while classificationList is still empty, so the spinner starts with only the
     * placeholder; later data arrives through the handler.
     */
    private void initAdapter() {
        recycleViewAdapter = new DishesClassificationManagerRecycleViewAdapter(context, classificationList,this,type);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        classificationRecv.setLayoutManager(manager);
        classificationRecv.setAdapter(recycleViewAdapter);
        DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean1 = new DishesNavigationBean.MsgBean.TypeinfoBean();
        typeinfoBean1.setName("一级分类");
        classificationMoreList.add(typeinfoBean1);
        classificationMoreList.addAll(classificationList);
        spinnerAdapter = new ClassificationSpinnerAdapter(context,classificationMoreList);

    }

    private void initLiner() {
        recycleViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only rows with a non-null sontype become the current selection; other taps are
                // ignored.
                if (classificationList.get(position).getSontype() != null) {
                    current = position;
                    recycleViewAdapter.setCurrent(position);
                }
            }
        });
        addClassificationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh dialog is built on every tap, and alertDialog always points to the
                // latest one so ADD_SUCCESS dismisses it.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these flags lets the EditTexts in the custom content view receive focus
                // and bring up the soft keyboard.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                if (type.equals("1")) {
                    window.setContentView(R.layout.alert_add_classification_level);
                    Spinner spinner = window.findViewById(R.id.sp_classification);
                    spinner.setAdapter(spinnerAdapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Position 0 is the placeholder. For example, picking position 3 sets
                            // pId from classificationMoreList[3] and pCount to 2, which indexes
                            // the same category in classificationList.
                            if (position != 0){
                                pId = classificationMoreList.get(position).getId();
                                pCount = position - 1;
                            }else {
                                pId = "";
                                pCount = -1;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                } else {
                    window.setContentView(R.layout.alert_add_classification);
                }
                EditText nameEt = window.findViewById(R.id.et_classification_name);
                EditText numEt = window.findViewById(R.id.et_classification_num);
                TextView ok = window.findViewById(R.id.tv_ok);
                TextView cancel = window.findViewById(R.id.tv_cancel);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                nameEt.addTextChangedListener(new TextWatcher() {
                    private int editStart;
                    private int editEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Forces the caret to the end, so the trimming below always removes
                        // characters from the tail.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // Detached while trimming because s.delete changes the text and would
                        // otherwise call this method again recursively; it is reattached at the
                        // end.
                        nameEt.removeTextChangedListener(this);
                        // The length is measured by StringLength.CalculateStringLength, not by
                        // character count, and it is recomputed after each deletion.
                        long length = StringLength.CalculateStringLength(s.toString());
                        if (length > 20){
                            ToastUtil.showToastByThread(context,"最多输入10个字符");
                        }
                        // For example, if a paste brings the measured length to 22, characters are
                        // deleted one at a time before the caret until the length is 20 or less.
                        while (length > 20) {
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            length = StringLength.CalculateStringLength(s.toString());
                        }
                        nameEt.setSelection(editStart);
                        nameEt.addTextChangedListener(this);
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores a tap that Util.isFastDoubleClick reports as too soon after the
                        // previous one, so one dialog cannot send duplicate add requests.
                        if (Util.isFastDoubleClick()){
                            return;
                        }
                        String name = nameEt.getText().toString();
                        String num = numEt.getText().toString();
                        // The order number must pass JudgeNum.isInteger; the name is not checked
                        // for emptiness here.
                        if (JudgeNum.isInteger(num)){
                            try {
                                // Top-level adds are rejected when any existing top-level category
                                // has exactly the same name (case-sensitive equals).
                                if (type.equals("0")) {
                                    for (int a = 0; a < classificationList.size(); a++) {
                                        if (classificationList.get(a).getName().equals(name)) {
                                            ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                            return;
                                        }
                                    }
                                    // The name is URL-encoded as UTF-8 because it is concatenated
                                    // into the request query; the order number is sent as typed.
                                    addClassification(URLEncoder.encode(name, "UTF-8"), num);
                                }else {
                                    // With no parent chosen (or with a type whose dialog has no
                                    // spinner), the add behaves like a top-level add.
                                    if (pId.equals("")){
                                        for (int a = 0; a < classificationList.size(); a++) {
                                            if (classificationList.get(a).getName().equals(name)) {
                                                ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                return;
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name, "UTF-8"), num);
                                    }else {
                                        // For a child add, duplicates are only checked among the
                                        // chosen parent's existing children; a parent with null
                                        // sontype skips the check.
                                        if (classificationList.get(pCount).getSontype() != null) {
                                            for (int b = 0; b < classificationList.get(pCount).getSontype().size(); b++) {
                                                if (classificationList.get(pCount).getSontype().get(b).getName().equals(name)) {
                                                    ToastUtil.showToastByThread(context, "此商品分类已经增加,不能再次添加");
                                                    return;
                                                }
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name, "UTF-8"), num,pId);
                                        Log.e("pid",pId);
                                    }
                                }

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }else {
                           ToastUtil.showToastByThread(context,"顺序号需是整数，请重新输入");
                        }
                    }
                });
            }
        });
    }

    /**
     * The handler is created when the activity is constructed, so its callback runs on that thread
     * and can update views and adapters.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CLASSIFICATION_LIST:
                    // Also pushes the fresh list to DishesManagerActivity's static navigation
                    // adapter, keeping that screen's category navigation in step.
                    DishesManagerActivity.navigationAdapter.setData(classificationList);
                    // Restores the previous highlight when current is no greater than the new list
                    // size; otherwise the highlight falls back to row 0.
                    if (current <= classificationList.size()) {
                        recycleViewAdapter.setData(classificationList,current);
                    }else {
                        recycleViewAdapter.setData(classificationList,0);
                    }
                    // Rebuilds the spinner data so the position-to-index offset of one still holds
                    // after a reload.
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean1 = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    typeinfoBean1.setName("一级分类");
                    classificationMoreList.add(typeinfoBean1);
                    classificationMoreList.addAll(classificationList);
                    spinnerAdapter.setData(classificationMoreList);
                    break;
                case ADD_SUCCESS:
                    // Closes the add dialog, then reloads the categories so a new category shows
                    // up in both lists.
                    alertDialog.dismiss();
                    getClassificationData();
                    break;
                case IS_NULL:
                    // An empty reply leaves the spinner data with only the placeholder, so a later
                    // add can only be top-level.
                    classificationList.clear();
                    recycleViewAdapter.setData(classificationList,0);
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean2 = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    typeinfoBean2.setName("一级分类");
                    classificationMoreList.add(typeinfoBean2);
                    break;
                case NETWORK_ANOMALY:
                    ToastUtil.showToastByThread(context, "网络错误，请稍后重试");
                    break;
                case ERROR:
                    // Shows the server's "msg" value as text.
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /*
     * 获取商品分类的数据
     */
    public void getClassificationData() {
        // Credentials travel in the query string; only the password is encoded with Uri.encode.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(final Object result) {
                Log.e("add--result", result.toString());
                // The list is cleared before parsing, so after an error reply or a JSON failure
                // the field stays empty until the next successful load.
                classificationList.clear();
                Message msg = new Message();
                JSONArray typeinfoArray = null;
                try {
                    JSONObject data = new JSONObject(result.toString());
                    // The server reports success with the string "false" in "error"; the
                    // categories are then read from msg.typeinfo and parsed by Gson.
                    if (data.getString("error").equals("false")) {
                        JSONObject msgJson = data.getJSONObject("msg");
                        typeinfoArray = msgJson.getJSONArray("typeinfo");
                        classificationList = new Gson().fromJson(typeinfoArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {
                        }.getType());
                        // An empty array is routed to IS_NULL so the views are cleared instead of
                        // being refreshed with nothing.
                        if (classificationList.size() == 0) {
                            handler.sendEmptyMessage(IS_NULL);
                        }else {
                            handler.sendEmptyMessage(CLASSIFICATION_LIST);
                        }
                    } else {
                        msg.what = ERROR;
                        // On failure, the server's "msg" value travels in msg.obj to the ERROR
                        // case, which shows it as a toast.
                        msg.obj = data.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(final String errorMsg) {
                // A failed request is only logged; no message reaches the handler, so the dialog
                // stays open.
                Log.e("result", errorMsg);
            }
        });
    }

    private void initView() {
        top = findViewById(R.id.top);
        addClassificationTv = findViewById(R.id.tv_add_classification);
        classificationRecv = findViewById(R.id.relv);

    }
    /**
     * Adds a top-level category. The name must already be URL-encoded by the caller; orderid is
     * the integer string from the dialog.
     */
    private void addClassification(String name,String orderid) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json&name=" + name +"&orderid="+orderid;
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(final Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // Success only posts ADD_SUCCESS, and that handler case closes the dialog and
                    // refetches the list.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(final String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }
    /**
     * Same request as the two-argument overload with a pid parameter added, which places the new
     * category under that parent.
     */
    private void addClassification(String name,String orderid,String pid) {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json&name=" + name +"&orderid="+orderid+"&pid="+pid;
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(final Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(final String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }
}
