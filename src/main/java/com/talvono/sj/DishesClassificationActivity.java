/*
 * Shows the shop's product categories loaded from the server and either returns the tapped
 * category to the caller or expands it to show its subcategories, depending on the "type" extra.
 * It also opens a dialog that adds a category or subcategory. Every network callback posts a
 * what-code to the handler, which refreshes the list adapter and the spinner adapter from the
 * shared classificationList. A successful add closes the dialog and triggers a reload, so the
 * screen always reflects the server's list. The shared state is classificationList, its spinner
 * copy with a placeholder at index 0, the highlighted index currentCount, and the chosen parent
 * pId/pCount.
 */
package com.talvono.sj;

import android.net.Uri;
import adapter.ClassificationSpinnerAdapter;
import adapter.DishesClassificationAdapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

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

/**
 * 商品分类
 */

public class DishesClassificationActivity extends BaseActivity
{
    /**
     * Result code given to setResult both when a row is picked and when the header back image is
     * pressed; the caller reads the "title" and "typeId" extras from the result intent.
     */
    private static final int resultClassificationCode = 1;

    private View top;
    private TextView addClassificationTv;
    private ListView classificationLv;

    private DishesClassificationAdapter adapter;

    /**
     * Index in classificationList of the highlighted row, with -1 meaning none. It is set from the
     * incoming typeId after a load, or by tapping a row that has subcategories.
     */
    public int currentCount = -1;

    private Context context;

    /**
     * A new dialog is created on each tap of the add text view; ADD_SUCCESS dismisses whichever
     * dialog was created most recently.
     */
    private Dialog alertDialog = null;

    /**
     * Starts as the intent extra and is compared with each loaded category id to pick
     * currentCount. In pick mode it is overwritten with the tapped row's id.
     */
    private String typeId = "";

    private String title = "";

    /**
     * Top-level categories from the last successful load. Each response replaces this with a new
     * list object, which is why the handler hands it to the adapter again through setData.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationList = new ArrayList<>();

    /**
     * Spinner data: a placeholder named "一级分类" at index 0, followed by every top-level category.
     * Spinner index i therefore maps to classificationList index i - 1.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationMoreList = new ArrayList<>();

    /**
     * "0" makes a row tap return that category to the caller, and any other value expands rows
     * instead. In the add dialog, "1" shows the parent spinner and any other value uses the plain
     * layout.
     */
    private String type = "";

    private ClassificationSpinnerAdapter spinnerAdapter;

    /**
     * Parent id chosen in the spinner; an empty string means the new category is added at top
     * level.
     */
    private String pId = "";

    /**
     * Index of the chosen parent in classificationList, read only when pId is non-empty, for the
     * duplicate check among that parent's subcategories.
     */
    private int pCount = 0;

    /**
     * What-codes carried by messages from the request callbacks to the handler.
     */
    private static final int ERROR = 0;
    private static final int NETWORK_ANOMALY = 1;
    private static final int IS_NULL = 2;
    private static final int CLASSIFICATION_LIST = 3;
    private static final int ADD_SUCCESS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_dishes_classification);
        context = this;

        // The extras are read before the setup calls below, because the click handlers and the
        // adapter use typeId, title and type.
        typeId = getIntent().getStringExtra("typeId");
        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");

        // initView comes first because the following steps use the views it finds.
        // getClassificationData runs last because its result feeds the adapters that initAdapter
        // creates.
        initView();
        setHeadView();

        initLiner();

        initAdapter();

        getClassificationData();

    }

    private void setHeadView()
    {

        setHeaderTitle(top, "商品分类");

        // Back returns the title and typeId as they currently stand, which are still the received
        // values, so the caller keeps its earlier selection.
        setHeaderLeftImage(top, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                intent.putExtra("title",title);
                intent.putExtra("typeId",typeId);
                setResult(resultClassificationCode,intent);
                finish();
            }
        });
    }

    private void initAdapter()
    {
        adapter = new DishesClassificationAdapter(context, classificationList, this,type);
        classificationLv.setAdapter(adapter);

        // classificationList is still empty here, so the spinner holds only the placeholder until
        // the first CLASSIFICATION_LIST message rebuilds it.
        DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
        typeinfoBean.setName("一级分类");
        classificationMoreList.add(typeinfoBean);
        classificationMoreList.addAll(classificationList);
        spinnerAdapter = new ClassificationSpinnerAdapter(context,classificationMoreList);
    }

    private void initLiner()
    {
        classificationLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Pick mode: the tapped category's name and id go back to the caller and the
                // screen closes.
                if (type.equals("0"))
                {
                    Intent intent = new Intent();
                    String title1 = classificationList.get(i).getName();
                    typeId = classificationList.get(i).getId();

                    intent.putExtra("title",title1);
                    intent.putExtra("typeId",typeId);
                    setResult(resultClassificationCode,intent);
                    finish();
                }
                else
                {
                    // Rows without subcategories do nothing in this mode. The tapped index stays
                    // in currentCount across reloads unless a later load finds a row matching
                    // typeId.
                    if (classificationList.get(i).getSontype().size() !=0)
                    {
                        currentCount = i;
                        adapter.setCurrent(i);
                    }
                }

            }
        });

        addClassificationTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // 让对话框中的输入框可以弹出软键盘
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                Window window = alertDialog.getWindow();
                // The "1" layout adds a spinner for choosing the parent; both layouts must contain
                // the name, number, ok and cancel ids looked up below.
                if (type.equals("1"))
                {
                    // 设置窗口的内容页面
                    window.setContentView(R.layout.alert_add_classification_level);

                    final Spinner spinner = window.findViewById(R.id.sp_classification);
                    spinner.setAdapter(spinnerAdapter);

                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
                        {
                            // Example: selecting spinner index 3 sets pId to the id of
                            // classificationMoreList[3] and pCount to 2, which points at the same
                            // category in classificationList.
                            if (i != 0)
                            {
                                pId = classificationMoreList.get(i).getId();
                                // 下拉列表第一项是“一级分类”，所以上级分类的下标要减一
                                pCount = i - 1;
                            }
                            else
                            {
                                // Choosing the placeholder makes the new category top-level;
                                // pCount keeps its old value but is not read while pId is empty.
                                pId = "";
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView)
                        {

                        }
                    });

                }
                else
                {
                    // 设置窗口的内容页面
                    window.setContentView(R.layout.alert_add_classification);
                }

                final EditText nameEt = window.findViewById(R.id.et_classification_name);

                final EditText numEt = window.findViewById(R.id.et_classification_num);

                final TextView ok = window.findViewById(R.id.tv_ok);

                TextView cancel = window.findViewById(R.id.tv_cancel);

                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertDialog.dismiss();
                    }
                });

                nameEt.addTextChangedListener(new TextWatcher()
                {
                    private int editStart;
                    private int editEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after)
                    {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count)
                    {


                    }

                    @Override
                    public void afterTextChanged(Editable s)
                    {

                        // The cursor is moved to the end first, so the trimming loop below removes
                        // characters from the end of the text.
                        nameEt.setSelection(nameEt.length());
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // The listener is detached while trimming because s.delete would otherwise
                        // call afterTextChanged again from inside itself.
                        nameEt.removeTextChangedListener(this);
                        // The limit is 20 units as measured by StringLength.CalculateStringLength.
                        // Example: if pasted text measures 23, the loop deletes the last character
                        // and re-measures until the length is 20 or less.
                        long length = StringLength.CalculateStringLength(s.toString());
                        if (length > 20)
                        {
                            ToastUtil.showToastByThread(context,"最多输入10个字符");
                        }
                        while (length > 20)
                        {
                            // Deletes the one character just before the cursor, from editStart - 1
                            // to editEnd.
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            length = StringLength.CalculateStringLength(s.toString());
                        }
                        nameEt.setSelection(editStart);
                        nameEt.addTextChangedListener(this);

                    }
                });

                ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Rapid repeated taps are dropped, so a single add request is sent per
                        // press.
                        if (Util.isFastDoubleClick())
                        {
                            return;
                        }

                        String name = nameEt.getText().toString();

                        String num = numEt.getText().toString();

                        // The order number must pass JudgeNum.isInteger before any request is
                        // sent; otherwise only a toast appears.
                        if (JudgeNum.isInteger(num))
                        {

                            try
                            {
                                // The duplicate check is an exact name match against the last
                                // loaded list. It compares top-level names in pick mode or when no
                                // parent is chosen, and otherwise the chosen parent's subcategory
                                // names.
                                if (type.equals("0"))
                                {
                                    for (int i = 0; i<classificationList.size(); i++)
                                    {
                                        if (classificationList.get(i).getName().equals(name))
                                        {
                                            ToastUtil.showToastByThread(context,"此商品分类已经增加,不能再次添加");
                                            return;
                                        }
                                    }
                                    // The name is URL-encoded as UTF-8 because it is appended
                                    // straight into the query string. The number is not encoded,
                                    // since it has already passed the integer check.
                                    addClassification(URLEncoder.encode(name, "UTF-8"),num);
                                }
                                else
                                {
                                    if (pId.equals(""))
                                    {
                                        for (int i = 0; i<classificationList.size(); i++)
                                        {
                                            if (classificationList.get(i).getName().equals(name))
                                            {
                                                ToastUtil.showToastByThread(context,"此商品分类已经增加,不能再次添加");
                                                return;
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name, "UTF-8"),num);
                                    }
                                    else
                                    {
                                        // A parent whose subcategory list is null skips the check
                                        // and goes straight to the request.
                                        if (classificationList.get(pCount).getSontype() !=null)
                                        {
                                            for (int i = 0; i<classificationList.get(pCount).getSontype().size(); i++)
                                            {
                                                if (classificationList.get(pCount).getSontype().get(i).getName().equals(name))
                                                {
                                                    ToastUtil.showToastByThread(context,"此商品分类已经增加,不能再次添加");
                                                    return;
                                                }
                                            }
                                        }
                                        addClassification(URLEncoder.encode(name, "UTF-8"),num,pId);
                                    }

                                }

                            } catch (UnsupportedEncodingException e)
                            {
                                // Every Java platform must support UTF-8, so this exception cannot
                                // occur for the encoding used here.
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            ToastUtil.showToastByThread(context,"顺序号需是整数，请重新输入");
                        }
                    }
                });
            }
        });
    }

    private void addClassification(String name,String orderid)
    {
        // Builds a GET-style URL from the configured base address, the account and password
        // fields, the encoded name and the order number; only the password goes through Uri.encode
        // here.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&pwd=" +
                Uri.encode(password) + "&datatype=json"+"&name=" +name+"&orderid="+orderid;
        HashMap<String,String> hashMap = new HashMap<>();
        // Request results are turned into handler messages rather than used to touch views
        // directly, so the dialog and toasts are handled on the handler's thread.
        RequestManager.getInstance(context).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack()
        {
            @Override
            public void onReqSuccess(Object result)
            {
                Log.e("add--result",result.toString());
                Message message = new Message();
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The server reports success as the string "false" under "error"; otherwise
                    // "msg" holds the text that the ERROR case shows as a toast.
                    if (jsonObject.getString("error").equals("false"))
                    {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    }
                    else
                    {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e)
                {
                    // A malformed response is only logged, and no message is sent, so the dialog
                    // stays open.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                // Network failures are only logged; the user gets no toast and the dialog stays
                // open.
                Log.e("result",errorMsg);
            }
        });
    }

    /**
     * Same request as the two-argument version, plus a pid parameter that places the new category
     * under that parent.
     */
    private void addClassification(String name,String orderid,String pid)
    {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&pwd=" +
                Uri.encode(password) + "&datatype=json"+"&name=" +name+"&orderid="+orderid+"&pid="+pid;
        HashMap<String,String> hashMap = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack()
        {
            @Override
            public void onReqSuccess(Object result)
            {
                Log.e("add--result",result.toString());
                Message message = new Message();
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false"))
                    {
                        handler.sendEmptyMessage(ADD_SUCCESS);
                    }
                    else
                    {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                Log.e("result",errorMsg);
            }
        });
    }

    private void getClassificationData()
    {
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newgoodstype&uid=" + account + "&pwd=" +
                Uri.encode(password) + "&datatype=json";

        HashMap<String,String> hashMap = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, hashMap, new RequestManager.ReqCallBack()
        {
            @Override
            public void onReqSuccess(Object result)
            {
                Log.e("add--result",result.toString());
                // The list is cleared before parsing, and on success it is replaced by the new
                // list Gson returns.
                classificationList.clear();
                Message message = new Message();
                try
                {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false"))
                    {
                        JSONObject msgObj = jsonObject.getJSONObject("msg");
                        JSONArray jsonArray = msgObj.getJSONArray("typeinfo");
                        Gson gson = new Gson();
                        // The "msg.typeinfo" array is deserialized into beans, including each
                        // entry's nested subcategory list.
                        classificationList = gson.fromJson(jsonArray.toString(),new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>(){}.getType());

                        // Example: if typeId matches the entry at index 2, currentCount becomes 2.
                        // With no match, currentCount keeps its previous value.
                        for (int i = 0; i<classificationList.size(); i++)
                        {
                            if (classificationList.get(i).getId().equals(typeId))
                            {
                                currentCount = i;
                                break;
                            }
                        }

                        
                        // An empty result sends IS_NULL, which does nothing, so both adapters keep
                        // showing their previous data.
                        if (classificationList.size() ==0)
                        {
                            handler.sendEmptyMessage(IS_NULL);
                            return;
                        }

                        handler.sendEmptyMessage(CLASSIFICATION_LIST);

                    }
                    else
                    {
                        message.what = ERROR;
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg)
            {
                Log.e("result",errorMsg);
            }
        });
    }


    /**
     * The Handler is created with the activity on the thread that constructs it, and its callback
     * handles all five what-codes.
     */
    Handler handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case ERROR:
                    ToastUtil.showToastByThread(context,msg.obj+"");
                    break;
                case NETWORK_ANOMALY:
                    ToastUtil.showToastByThread(context,"网络错误，请稍后重试");
                    break;
                case IS_NULL:

                    break;

                case CLASSIFICATION_LIST:
                    // The adapter gets the new list object and then the highlight index found
                    // during the load.
                    adapter.setData(classificationList);
                    adapter.setCurrent(currentCount);

                    // The spinner list is rebuilt with the placeholder first, so the index offset
                    // of one used by the spinner listener still holds.
                    classificationMoreList.clear();
                    DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
                    typeinfoBean.setName("一级分类");
                    classificationMoreList.add(typeinfoBean);
                    classificationMoreList.addAll(classificationList);
                    spinnerAdapter.setData(classificationMoreList);
                    break;

                case ADD_SUCCESS:
                    // This is reached only through an add request sent from the dialog, so
                    // alertDialog has already been created. The reload then refreshes the list and
                    // the spinner with the new entry.
                    alertDialog.dismiss();
                    getClassificationData();
                    break;
            }

            // Returning false passes the message on to Handler.handleMessage, which this Handler
            // does not override.
            return false;
        }
    });

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Reloads whenever the activity returns from the stopped state, refreshing the list, the
        // highlight and the spinner.
        getClassificationData();
    }

    private void initView()
    {
        // These ids come from activity_dishes_classification, the layout set in onCreate.
        top = findViewById(R.id.top);
        addClassificationTv = findViewById(R.id.tv_add_classification);
        classificationLv = findViewById(R.id.lv_classification);
    }
}
