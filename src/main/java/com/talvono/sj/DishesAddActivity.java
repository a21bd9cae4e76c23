/*
 * Provides the screen that creates a product or, when the "action" extra is "edit", loads an
 * existing one and saves it. The form holds an image, name, description, category, unit and box
 * fee, plus either one price and stock pair or a list of format rows. Network callbacks never
 * touch views directly: they post message codes to handler, which updates the UI on the thread
 * that built the activity. Format rows live as views in mMyViews and are mirrored into a DBUtil
 * cache. getAddFormatList rewrites that cache from the visible rows before a multi-format submit
 * or before opening the format screen. An image passes through pick or capture, then crop,
 * thumbnail and multipart upload, and imageFlag and imageUrl then gate both submit paths.
 */
package com.talvono.sj;

import adapter.UnitSpinnerAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ListPopupWindow;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesAddBean;
import bean.DishesEditBean;
import bean.DishesFormatBean;
import bean.DishesNavigationBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import dbutil.DBUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.JudgeNum;
import util.ListAndStringManager;
import util.RequestManager;
import util.ToastUtil;

import view.AddDishesFormatView;

/**
 * Implements View.OnClickListener so that a single onClick, switching on view id, handles image
 * add and delete, category, submit, add-format and batch-setting taps.
 */
public class DishesAddActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 请求code:商品分类，商品规格
     */
    private static final int requestClassificationCode = 0;//商品分类请求
    /**
     * Each request code pairs with a result code: onActivityResult acts only when both arrive
     * together, 0 with 1 for the category screen and 2 with 3 for the format screen.
     */
    private static final int requestFormatCode = 2;//商品规格请求

    /**
     * 返回code:商品分类，商品规格
     */
    private static final int resultClassificationCode = 1;
    private static final int resultFormatCode = 3;

    /**
     * HandlerCode
     */
    private static final int ERROR = 0;
    /**
     * Handler message codes. Callbacks only post these codes, and handleMessage does the UI work.
     * For ERROR, the server's "msg" value travels in Message.obj.
     */
    private static final int SUCCESS = 1;
    private static final int EDIT_SUCCESS = 2;
    private static final int IS_NULL = 3;
    private static final int CLASSIFICATION_LIST = 4;
    private static final int UNIT_LIST = 5;

    /**
     * Set to this in onCreate before anything else runs. It is shared by toasts, DBUtil,
     * RequestManager and the dialogs.
     */
    private Context context;
    /**
     * View
     */
    private View top;
    private ImageView addImv;
    private ImageView deleteImv;
    private EditText nameTv;
    private EditText descTv;
    private TextView addStandardTv;
    private TextView addOkTv;
    public EditText priceTv;
    public EditText numTv;
    public LinearLayout addLlay;
    public LinearLayout notAddLlay;
    public View splitView;
    private LinearLayout classificationLlay;
    private TextView classificationTv;
    private EditText bagcostEt;
    private TextView unitDefaultTv;
    public TextView batchSettingTv;
    private UnitSpinnerAdapter unitAdapter;
    /**
     * A new dialog is built on every batch-setting tap and stored here. The cancel and OK
     * listeners read the field, so they dismiss the most recently created dialog.
     */
    private Dialog alertDialog = null;
    public TextView priceFlag;

    /**
     * spinner
     */
    private List<String> unitItems = new ArrayList<>();
    /**
     * Anchored to unitDefaultTv and backed by unitAdapter, which shares the unitItems list.
     * Picking an item writes both the text view and unitStr.
     */
    private ListPopupWindow popupWindow;

    /**
     * 请求参数
     */
    private String imageUrl = "";//图片，不带域名
    /**
     * Becomes true only when an upload response reports error "false" or the edit data already has
     * an image. Both submit methods refuse to send anything while it is false.
     */
    private boolean imageFlag = false;//添加图片是否成功
    private String type = "";//传给分类页面的类型
    /**
     * Filled from edit data or from the category screen result. The CLASSIFICATION_LIST handler
     * matches category ids against it to show the category name.
     */
    private String typeId = "";//商品分类,子父ID，用”,”连接
    private String nameStr = "";//商品名称
    private String descStr = "";//简单描述
    /**
     * Together with numStr and bagCostStr, this is captured from the text fields in onClick just
     * before a submit.
     */
    private String priceStr;//添加简单商品时的价格
    private String numStr;//添加简单商品时的库存
    private String bagCostStr;//添加商品时的餐盒费
    /**
     * Stays empty until a unit is restored by editShop, chosen from the popup, or defaulted to the
     * first server unit by the UNIT_LIST handler.
     */
    private String unitStr = "";//商品单位描述
    /**
     * Zero selects the single-format submit path. editShop sets it to the restored row count, and
     * the format screen result replaces it.
     */
    public int formatNum = 0;//该商品的规格数量
    /**
     * Holds the row views in the order they were added to addLlay. Batch setting writes to every
     * entry, while getAddFormatList reads only the visible ones.
     */
    public List<AddDishesFormatView> mMyViews = new ArrayList<>();//多规格商品的属性View

    /**
     * 多规格商品属性请求参数
     */
    private ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>> dataDetBeanList = new ArrayList<>();//属性数据集合
    /**
     * Default property ids. In edit mode they come from the "fgg" string, afterwards from the
     * format screen. They are sent as "fgg" joined with ",".
     */
    private ArrayList<String> msgIdList = new ArrayList<>();//默认属性的ID
    /**
     * Passed through to the format screen and replaced by its result. onActivityResult builds row
     * names from dataDetBeanList instead.
     */
    private ArrayList<ArrayList<String>> detNameList = new ArrayList<>();//新增属性的名称
    /**
     * Holds one inner list of detail ids per property group. getAddFormatList prunes ids no row
     * still uses, and the lists are sent as "cgg" with "," inside a group and "@" between groups.
     */
    private ArrayList<ArrayList<String>> detIdList = new ArrayList<>();//新增属性的ID

    /**
     * onCreate replaces this default with the intent's "action" extra and then calls equals on it,
     * so the launching intent must supply that extra.
     */
    private String action = "add";//默认为添加商品页面，edit为编辑商品页面
    private String editShopId = "";//编辑商品的ID
    /**
     * Replaced wholesale by the Gson result in getEditData and read only by editShop.
     */
    private DishesEditBean.MsgBean editFormatBean = new DishesEditBean.MsgBean();//编辑商品的详细数据

    /**
     * Replaced by the parsed "typeinfo" array. Each entry may carry child categories in
     * getSontype.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> classificationList = new ArrayList<>();//商品分类列表

    /**
     * The MediaStore row created before the camera is launched. It is used to crop the photo when
     * the camera returns no data URI.
     */
    private Uri photoUri;
    private File file;
    /**
     * Path of the last JPEG written by upLoadImage. It is not reset between uploads, so a failed
     * write leaves the previous path in place.
     */
    private String path;
    /**
     * Crop output target. The request-300 result uploads from this URI rather than from the
     * returned intent.
     */
    private Uri uriTempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dishes_add);
        context = this;
        // The format cache is cleared on entry, the same call the SUCCESS handler and
        // getAddFormatList make, so later queryData calls see only rows written by this screen.
        DBUtil.deleteData(context);
        type = getIntent().getStringExtra("type");
        action = getIntent().getStringExtra("action");
        // initView must run first: setHeadView needs top, and initLiner registers listeners on the
        // views and the popupWindow that initView creates.
        initView();
        setHeadView();
        initLiner();
        // Edit mode retitles the header and the submit button, then requests the product. The form
        // is filled later, when EDIT_SUCCESS reaches the handler.
        if (action.equals("edit")) {
            setHeaderTitle(top, "编辑商品");
            addOkTv.setText("保存");
            editShopId = getIntent().getStringExtra("editShopId");
            getEditData();
        }
        // Units are requested in both modes. The UNIT_LIST handler sets a default only while the
        // unit text is empty, so a unit already restored by editShop is kept.
        getUnitData();
        // These watchers are attached now, so they also run when editShop later fills the price
        // and box-fee fields.
        initTextChangedListener();
    }

    /**
     * Sets the add-mode title and a back action that finishes the screen. In edit mode onCreate
     * overwrites the title right after this call.
     */
    private void setHeadView() {
        setHeaderTitle(top, "添加新商品");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs on the handler's thread after EDIT_SUCCESS and copies editFormatBean into the form.
     * getImg is used to display and test the image, while getImg1 is kept as imageUrl, the value
     * that gets submitted.
     */
    private void editShop() {
        /**
         * 商品图片
         */
        if (editFormatBean.getImg() == null || editFormatBean.getImg().equals("")) {
            // With no stored image, the flag stays false, so the user has to upload an image
            // before either submit path will send.
            imageFlag = false;
            deleteImv.setVisibility(View.GONE);
        } else {
            imageUrl = editFormatBean.getImg1();
            imageFlag = true;
            ImageLoader.getInstance().
                    displayImage(MyApp.ImgUrl(editFormatBean.getImg()), addImv);
            deleteImv.setVisibility(View.VISIBLE);
        }
        /**
         * 商品分类
         */
        typeId = editFormatBean.getTypeid();
        // typeId is set before the category fetch because the CLASSIFICATION_LIST handler looks up
        // the displayed name by this id.
        getClassificationData();
        /**
         * 标题
         */
        nameTv.setText(editFormatBean.getName());
        /**
         * 描述
         */
        descTv.setText(Html.fromHtml(editFormatBean.getInstro()));
        /**
         * 餐盒费
         */
        bagcostEt.setText(editFormatBean.getBagcost());
        /**
         * 商品名称最多可以输入20个字
         */
        String nameText = editFormatBean.getName();
        // Applies the same 20-character cap as the name watcher in initView and moves the cursor
        // to the end. For example, a 25-character name keeps characters 0–19 and puts the cursor
        // at 20.
        if (nameText.length() > 20) {
            nameTv.setText(nameText.substring(0, 20));
            nameTv.setSelection(20);
        } else {
            nameTv.setText(nameText);
            nameTv.setSelection(editFormatBean.getName().length());
        }
        // The description is HTML-decoded, so the cursor goes to the end of the decoded text, not
        // the raw stored length.
        descTv.setSelection(Html.fromHtml(editFormatBean.getInstro()).length());
        bagcostEt.setSelection(editFormatBean.getBagcost().length());
        /**
         * 单位
         */
        unitStr = editFormatBean.getGoodattr();
        unitDefaultTv.setText(unitStr);
        // "0" means a single-format product: price and count go into the single fields. Any other
        // value hides those fields and rebuilds the format rows.
        if (editFormatBean.getHave_det().equals("0")) {
            priceTv.setText(editFormatBean.getPrice());
            numTv.setText(editFormatBean.getCount());
            priceTv.setSelection(editFormatBean.getPrice().length());
            numTv.setSelection(editFormatBean.getCount().length());
        } else {
            notAddLlay.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            String priceStr = editFormatBean.getPrice();
            String counts = editFormatBean.getCount();
            String isgg = editFormatBean.getSgg();
            String isggname = editFormatBean.getSggname();
            String detailsIds = editFormatBean.getCgg();
            String goodsPropertyId = editFormatBean.getFgg();
            // Prices and counts are split on ",", while row ids, row names and detail groups are
            // split on "@". Index i of each array describes the same row. For example, price
            // "5,6", count "10,0", sgg "3,7@4,7" gives two rows: ("3,7", 5, 10) and ("4,7", 6, 0).
            String[] prices = priceStr.split(",");
            String[] nums = counts.split(",");
            String[] formatIds = isgg.split("@");
            String[] formatNames = isggname.split("@");
            String[] detailIdGroups = detailsIds.split("@");
            //商品默认属性(用","分隔,ID)'
            String[] propertyIds = goodsPropertyId.split(",");

            // Appended without clearing, which relies on editShop running once per loaded product.
            for (int i = 0; i < propertyIds.length; i++) {
                msgIdList.add(propertyIds[i]);
            }
            // Each "@" group becomes one inner list. For example, "3,4@7" becomes [[3,4],[7]].
            for (int i = 0; i < detailIdGroups.length; i++) {
                String[] detailIds = detailIdGroups[i].split(",");
                ArrayList<String> strings = new ArrayList<>();
                for (int j = 0; j < detailIds.length; j++) {
                    strings.add(detailIds[j]);
                }
                detIdList.add(strings);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Clears any placeholder rows before the restored ones are added.
            addLlay.removeAllViews();
            // The row count follows prices.length, so the name, id and count arrays must have at
            // least as many entries. These rows are not written to the cache here;
            // getAddFormatList does that at submit time.
            for (int i = 0; i < prices.length; i++) {
                AddDishesFormatView childView = new AddDishesFormatView(this);
                DishesAddBean childViewBean = new DishesAddBean();
                childViewBean.setStandard(formatNames[i]);
                childViewBean.setId(formatIds[i]);
                childViewBean.setNum(nums[i]);
                childViewBean.setPrice(prices[i]);
                childView.setFormat(childViewBean);
                addLlay.addView(childView, params);
                mMyViews.add(childView);
            }
            // String.split always returns at least one element, so at least one row exists here
            // and formatNum is at least 1, which sends submit down the multi-format path.
            formatNum = mMyViews.size();
            if (mMyViews.size() == 0) {
                batchSettingTv.setVisibility(View.GONE);
            } else {
                batchSettingTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Built during field initialisation on the activity's thread. Every network callback funnels
     * its result through here, so UI changes happen on that thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // The server's message is turned into text by concatenation, so a null obj
                    // would show as "null".
                    Toast.makeText(context, msg.obj + "", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    /**
                     * 添加成功之后，删除缓冲数据库中的多规格缓冲数据
                     */
                    DBUtil.deleteData(context);
                    finish();
                    break;
                case IS_NULL:
                    Toast.makeText(context, "没有商品分类", Toast.LENGTH_SHORT).show();
                    break;
                case EDIT_SUCCESS:
                    editShop();
                    break;
                // Searches top-level categories first, then each one's children. A break inside
                // the child loop ends only that loop, and the outer loop goes on to the next
                // category.
                case CLASSIFICATION_LIST:
                    for (int i = 0; i < classificationList.size(); i++) {
                        if (classificationList.get(i).getId().equals(typeId)) {
                            classificationTv.setText(classificationList.get(i).getName());
                            break;
                        } else if (classificationList.get(i).getSontype() != null) {
                            for (int j = 0; j < classificationList.get(i).getSontype().size(); j++) {
                                if (classificationList.get(i).getSontype().get(j).getId().equals(typeId)) {
                                    classificationTv.setText(classificationList.get(i).getSontype().get(j).getName());
                                    break;
                                }
                            }
                        }
                    }
                    break;
                case UNIT_LIST:
                    // The adapter receives the same list object the network callback filled. The
                    // first unit becomes the default only if no unit is shown yet; an empty list
                    // shows a hint instead.
                    unitAdapter.setData(unitItems);
                    if (unitDefaultTv.getText().equals("")) {
                        if (unitItems.size() == 0) {
                            unitDefaultTv.setHint("请前往pc端设置单位");
                        } else {
                            unitDefaultTv.setText(unitItems.get(0));
                            unitStr = unitItems.get(0);
                        }
                    }
                    break;
            }
            // Returning false lets Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * Fetches the category tree with the account id and the URL-encoded password in the query
     * string. The result is parsed into classificationList, and the code posts IS_NULL for an
     * empty list or CLASSIFICATION_LIST to label the current typeId.
     */
    public void getClassificationData() {
        String str = myApp.getWebConfig()
                + "/index.php?ctrl=app&action=newgoodstype&uid=" + account
                + "&pwd=" + Uri.encode(password)
                + "&datatype=json";
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(str, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // The server reports success as the string "false" in "error". Any other value
                    // forwards the server's "msg" as an ERROR toast.
                    if (object.getString("error").equals("false")) {
                        JSONObject msgObj = object.getJSONObject("msg");
                        JSONArray typeinfoArray = msgObj.getJSONArray("typeinfo");
                            /*
                             typeinfo商品类别
                             */
                        Gson gson = new Gson();
                        classificationList = gson.fromJson(typeinfoArray.toString(), new TypeToken<List<DishesNavigationBean.MsgBean.TypeinfoBean>>() {
                        }.getType());
                        if (classificationList.size() == 0) {
                            handler.sendEmptyMessage(IS_NULL);
                        } else {
                            handler.sendEmptyMessage(CLASSIFICATION_LIST);
                        }
                    } else {
                        msg.what = ERROR;
                        msg.obj = object.get("msg");
                        handler.sendMessage(msg);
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

    /**
     * Loads the unit names from the "msg" array into unitItems. It appends without clearing, which
     * relies on its single call from onCreate.
     */
    private void getUnitData() {
        String str = myApp.getWebConfig() + "/index.php?ctrl=app&action=goodsattr&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(str, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                JSONArray unitArray;
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("error").equals("false")) {
                        unitArray = object.getJSONArray("msg");
                        // Each array element is stored through toString, so non-string units
                        // arrive as their JSON text.
                        for (int i = 0; i < unitArray.length(); i++) {
                            unitItems.add(unitArray.get(i).toString());
                        }
                        handler.sendEmptyMessage(UNIT_LIST);
                    } else {
                        msg.what = ERROR;
                        msg.obj = object.get("msg");
                        handler.sendMessage(msg);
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

    /**
     * Requests one product by goodsid. On success Gson maps "msg" onto editFormatBean, and
     * EDIT_SUCCESS makes the handler run editShop.
     */
    private void getEditData() {
        String str = myApp.getWebConfig() + "/index.php?" +
                "ctrl=app&" +
                "action=editgoods&" +
                "uid=" + account + "&" +
                "pwd=" + Uri.encode(password) + "&" +
                "goodsid=" + editShopId +
                "&datatype=json";
        // Logs the request URL with the encoded password replaced by asterisks.
        Log.e("edit---url", str.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(str, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    if (object.getString("error").equals("false")) {
                        JSONObject msgObj = object.getJSONObject("msg");
                        Gson gson = new Gson();
                        editFormatBean = gson.fromJson(msgObj.toString(), DishesEditBean.MsgBean.class);
                        handler.sendEmptyMessage(EDIT_SUCCESS);
                    } else {
                        msg.what = ERROR;
                        msg.obj = object.get("msg");
                        handler.sendMessage(msg);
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

    /**
     * Limits the box-fee and price fields to two decimal places.
     */
    private void initTextChangedListener() {
        bagcostEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String temp = s.toString();
                // Trace for input "12.345": posDot is 2 and the tail length is 6-2-1=3, so the
                // character at index 5 is deleted, leaving "12.34".
                int posDot = temp.indexOf(".");
                // -1 means no dot, and 0 means a leading dot as in ".123"; both are left
                // untouched.
                if (posDot <= 0)
                    return;//没有小数点或小数点在首位
                if (temp.length() - posDot - 1 > 2) {
                    // Deletes one character per call. The edit fires this watcher again, so a
                    // pasted "1.23456" is trimmed one character at a time until two decimals
                    // remain, with a toast on each pass.
                    s.delete(posDot + 3, posDot + 4);
                    Toast.makeText(context, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Same two-decimal rule as the box fee. For example, "9.999" becomes "9.99".
        priceTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) return;//没有小数点或小数点在首位
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4);
                    Toast.makeText(context, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Routes every tappable control to this activity's onClick, and wires the unit popup so that a
     * choice updates the text, unitStr, and closes the popup.
     */
    private void initLiner() {
        addImv.setOnClickListener(this);
        deleteImv.setOnClickListener(this);
        addStandardTv.setOnClickListener(this);
        classificationLlay.setOnClickListener(this);
        addOkTv.setOnClickListener(this);
        batchSettingTv.setOnClickListener(this);
        /*
        单位选择回调
         */
        popupWindow.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        unitDefaultTv.setText(unitItems.get(position));
                        unitStr = unitItems.get(position);
                        popupWindow.dismiss();
                    }
                });
        unitDefaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the unit text opens the popup anchored under it.
                popupWindow.show();
            }
        });
    }


    /**
     * Looks up the views, sets the currency sign from MyApp, and builds the modal unit popup over
     * unitAdapter. The adapter shares unitItems, so later setData calls see the downloaded units.
     */
    private void initView() {
        top = findViewById(R.id.top);
        addImv = findViewById(R.id.imv_add);
        deleteImv = findViewById(R.id.imv_delete);
        nameTv = findViewById(R.id.tv_shop_name);
        descTv = findViewById(R.id.tv_shop_desc);
        priceTv = findViewById(R.id.tv_shop_price);
        numTv = findViewById(R.id.tv_shop_num);
        addStandardTv = findViewById(R.id.tv_add_standard);
        classificationLlay = findViewById(R.id.llay_classification);
        addOkTv = findViewById(R.id.tv_add_ok);
        notAddLlay = findViewById(R.id.llay_not_add);
        addLlay = findViewById(R.id.llay_add);
        splitView = findViewById(R.id.view_split);
        classificationTv = findViewById(R.id.tv_classification);
        bagcostEt = findViewById(R.id.et_bagcost);
        unitDefaultTv = findViewById(R.id.tv_unit_default);
        batchSettingTv = findViewById(R.id.tv_batch_setting);
        unitAdapter = new UnitSpinnerAdapter(context, unitItems);
        priceFlag = findViewById(R.id.priceflag);
        priceFlag.setText(myApp.getMoneysign());
        popupWindow = new ListPopupWindow(this);
        popupWindow.setAdapter(unitAdapter);
        popupWindow.setAnchorView(unitDefaultTv);
        popupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setModal(true);

        /**
         * 商品名称最多可以输入20个字
         */
        nameTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text longer than 20 characters is cut back. The setText call re-enters this
                // watcher, but the new length of 20 ends the recursion.
                if (nameTv.getText().toString().length() > 20) {
                    nameTv.setText(nameTv.getText().toString().substring(0, 20));
                    nameTv.setSelection(20);
                    ToastUtil.showToastByThread(context, "最多输入20个汉字");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 裁剪图片方法实现<br>
     * 裁剪结果通过 startActivityForResult(intent, 300) 返回
     */
    public void startPhotoZoom(Uri uri) {
        //构建一个图片提取的意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.setDataAndType(uri, "image/*");
        // Uses the system crop intent on the picked or captured image. The "crop" extra is passed
        // as the string "true".
        intent.putExtra("crop", "true");

        //设置宽高比例
        intent.putExtra("aspectX", 1);//放大缩小比例的X
        // Requests a 1:1 aspect ratio for the crop frame.
        intent.putExtra("aspectY", 1);//放大缩小比例的Y

        //设置裁剪图片宽高
        intent.putExtra("outputX", 480);
        // Requests the output size in pixels from the crop activity.
        intent.putExtra("outputY", 320);

        //uriTempFile为Uri类变量，实例化uriTempFile
        uriTempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + "small.jpg");
        intent.putExtra("output", uriTempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        //开启一个带有返回值的
        startActivityForResult(intent, 300);
    }

    /**
     * 文件上传
     */
    public void doUpFile() {
        // Item index 0 opens the gallery (request 100), 1 opens the camera (request 200), and 2
        // only closes the dialog.
        final CharSequence[] items = {"相册", "拍照", "取消"};
        //弹出浮动层
        AlertDialog dlg = new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A timestamp becomes the title of a new MediaStore image row. The camera is
                    // told to write into that row, and photoUri keeps it for the 200 result.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                    String date = format.format(new Date());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, date);
                    photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    startActivityForResult(intent, 200);
                } else if (item == 0) {
                    Intent intent;
                    // Before KitKat a generic GET_CONTENT for images is used; from KitKat on, a
                    // PICK over external MediaStore images is used.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, 100);
                } else {
                    dialog.dismiss();
                }
            }
        }).create();
        dlg.show();
    }

    //背景是否与默认的添加图片相同
    private boolean equalImv() {
        // True when addImv's background still has the same constant state as the add_pic
        // placeholder drawable.
        return addImv.getBackground().getConstantState().equals(getResources().getDrawable(R.drawable.add_pic).getConstantState());
    }

    @Override
    public void onClick(View v) {
        // A fresh intent is created on every tap, but only the category and format branches use
        // it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imv_add:
                // From Android M on, storage write permission must be granted before the picker
                // opens. Request code 10 is matched in onRequestPermissionsResult, which opens the
                // picker once the grant arrives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                    } else {
                        doUpFile();
                    }
                } else {
                    doUpFile();
                }
                break;
            case R.id.imv_delete:
                // Puts back the placeholder, hides the delete button and clears the upload state,
                // so submit stays blocked until a new image uploads.
                addImv.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.add_pic));
                deleteImv.setVisibility(View.GONE);
                imageUrl = "";
                imageFlag = false;
                break;
            case R.id.llay_classification:
                // Passes the current type, category title and typeId to the category screen. Its
                // result is read under request code 0 and result code 1.
                intent.setClass(context, DishesClassificationActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("title", classificationTv.getText().toString());
                intent.putExtra("typeId", typeId);
                startActivityForResult(intent, requestClassificationCode);
                break;
            case R.id.tv_add_ok://普通商品，多规格新增！

                // Ignores a tap that follows the previous one too quickly, so one press cannot
                // submit twice.
                if (Util.isFastDoubleClick()) {
                    return;// 重复点击过滤
                }
                // Captures the field values into the fields that addShopResource validates and
                // sends.
                nameStr = nameTv.getText().toString();
                descStr = descTv.getText().toString();
                numStr = numTv.getText().toString();
                priceStr = priceTv.getText().toString();
                bagCostStr = bagcostEt.getText().toString();
                // With no format rows the single path runs. Otherwise getAddFormatList must run
                // first, because addShopFormatResource reads prices and stock from the cache, not
                // from the views.
                if (formatNum == 0) {
                    addShopResource();
                } else {
                    getAddFormatList();
                    addShopFormatResource();
                }
                break;
            case R.id.tv_add_standard:
                // Syncs the cache and prunes detIdList before sending them, so the format screen
                // sees only ids that are still used by a row.
                getAddFormatList();
                intent.setClass(context, DishesFormatActivity.class);
                intent.putExtra("msgIdList", msgIdList);
                intent.putExtra("detNameList", detNameList);
                intent.putExtra("detIdList", detIdList);
                startActivityForResult(intent, requestFormatCode);
                break;
            case R.id.tv_batch_setting:
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clears the not-focusable flags and asks for a visible soft keyboard, so the
                // EditTexts in the custom dialog layout can take input.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                // The content is set after show(), on the dialog's own window, so the fields are
                // looked up from that window.
                window.setContentView(R.layout.alert_batch_setting);
                final EditText priceEt = window.findViewById(R.id.et_shop_price);
                final EditText numEt = window.findViewById(R.id.et_shop_num);
                TextView okTv = window.findViewById(R.id.tv_ok);
                TextView cancelTv = window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;// 重复点击过滤
                        }
                        String newMuchPrice = priceEt.getText().toString();
                        String newMuchNum = numEt.getText().toString();
                        // Empty checks come before format checks, so an empty field gets the
                        // "cannot be empty" message rather than the number message.
                        if (newMuchPrice == null || newMuchPrice.equals("")) {
                            ToastUtil.showToastByThread(context, "商品的价格不能为空,请添加");
                        } else if (newMuchNum == null || newMuchNum.equals("")) {
                            ToastUtil.showToastByThread(context, "商品的库存不能为空,请添加");
                        } else {
                            // A price passes if JudgeNum accepts it as either a double or an
                            // integer. Stock must be an integer.
                            if (!JudgeNum.isDouble(newMuchPrice) && !JudgeNum.isInteger(newMuchPrice)) {
                                ToastUtil.showToastByThread(context, "商品的价格必须为整数或小数,请修改");
                                return;
                            }
                            if (!JudgeNum.isInteger(newMuchNum)) {
                                ToastUtil.showToastByThread(context, "商品的库存必须为整数,请修改");
                                return;
                            }
                            /*
                             * 多个批量改变
                             */
                            for (int j = 0; j < mMyViews.size(); j++) {
                                AddDishesFormatView dishesFormatView = mMyViews.get(j);
                                dishesFormatView.priceTv.setText(newMuchPrice);
                                dishesFormatView.numTv.setText(newMuchNum);
                            }
                            alertDialog.dismiss();
                        }
                    }
                });
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 comes from the image-add branch. A grant opens the picker directly; a denial or
        // an empty result array shows the settings dialog.
        if (requestCode == 10) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doUpFile();
                } else {
                    showPermissionDialog();
                }
            } else {
                showPermissionDialog();
            }
        }
    }

    /**
     * A non-cancelable dialog: "exit" finishes the screen and "settings" opens this app's details
     * page, so the user cannot dismiss it without choosing one.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("帮助");
        builder.setMessage("当前应用需要读取位置权限。请点击\"设置\"-打开权限。");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        // 点击对话框以外的区域是否让对话框消失
        builder.setCancelable(false);
        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI scheme points the settings page at this app.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * 单规格商品请求参数
     * <p>
     * havedet  规格选项(1=多规格 0=单规格)
     * typeid  商品分类,子父ID，用”,”连接
     * name  商品名称
     * instro  简单描述
     * price  商品价格
     * count  商品数量
     * bagcost  餐盒费
     * goodattr  商品单位描述
     * img  图片路径
     */
    public void addShopResource() {
        // The single-format save targets the same addgoods action as the multi-format one. Checks
        // run in this order: image, name, price, stock, number formats, box fee, category, unit.
        // The first failure shows a toast and returns without a request.
        String str;
        str = myApp.getWebConfig() + "/index.php?"
                + "ctrl=app&"
                + "action=addgoods"
                + "&uid=" + account
                + "&pwd=" + Uri.encode(password)
                + "&datatype=json";
        // Logs the URL with the encoded password masked.
        Log.e("add--url", str.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        // No other field is checked until an image has uploaded; without one, only the image toast
        // appears.
        if (imageFlag) {
            if (nameStr == null || nameStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的名称不能为空,请添加");
                return;
            }
            if (priceStr == null || priceStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的价格不能为空,请添加");
                return;
            }
            if (numStr == null || numStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的库存不能为空,请添加");
                return;
            }
            if (!JudgeNum.isDouble(priceStr) && !JudgeNum.isInteger(priceStr)) {
                ToastUtil.showToastByThread(context, "商品的价格必须为整数或小数,请修改");
                return;
            }
            if (!JudgeNum.isInteger(numStr)) {
                ToastUtil.showToastByThread(context, "商品的库存必须为整数,请修改");
                return;
            }
            // The box fee is optional: it is checked only when non-empty, and an empty string is
            // still sent as "bagcost".
            if (!bagCostStr.equals("") && bagCostStr != null) {
                if (!JudgeNum.isDouble(bagCostStr) && !JudgeNum.isInteger(bagCostStr)) {
                    ToastUtil.showToastByThread(context, "商品的餐盒费必须为整数或小数,请修改");
                    return;
                }
            }
            if (typeId == null || typeId.equals("")) {
                ToastUtil.showToastByThread(context, "商品的分类不能为空,请添加");
                return;
            }
            if (unitStr == null || unitStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的单位不能为空,请添加");
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            // The same URL serves both add and edit. The request differs only by the "id" entry,
            // which is sent in edit mode.
            if (action.equals("edit")) {
                map.put("id", editShopId);
            }
            map.put("havedet", "0");//规格选项(1=多规格 0=单规格)
            map.put("typeid", typeId);//商品分类,子父ID，用”,”连接
            map.put("name", nameStr);//商品名称
            map.put("price", priceStr);//商品价格
            map.put("count", numStr);//商品数量
            map.put("bagcost", bagCostStr);//餐盒费
            map.put("goodattr", unitStr);//商品单位描述
            map.put("img", imageUrl);//图片路径
            map.put("instro", descStr);//简单描述
            RequestManager.getInstance(context).requestAsyn(str, 0, map, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--result", result.toString());
                    Message msg = new Message();
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        // On success the handler clears the format cache and finishes the screen.
                        if (object.getString("error").equals("false")) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            msg.what = ERROR;
                            msg.obj = object.get("msg");
                            handler.sendMessage(msg);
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
        } else {
            // Shown whenever imageFlag is false, whether no image was picked or the upload
            // response reported an error.
            Toast.makeText(context, "商品的图片没有上传成功,请重新上传", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 多规格商品请求参数
     * <p>
     * havedet 规格选项，此处为1
     * id 编辑时的商品ID
     * typeid 商品分类
     * name 商品名称
     * instro 简单描述
     * bagcost 餐盒费
     * goodattr 商品单位描述
     * img 图片路径
     * fgg 默认属性ID，用","连接
     * cgg 属性ID，每组内用","连接，组之间用"@"连接
     * sgg 规格ID，用"@"连接
     * price 各规格价格，用","连接
     * count 各规格库存，用","连接
     */
    private void addShopFormatResource() {
        // The multi-format save builds the full parameter map first, validates afterwards, and
        // sends only if every check passes. Row values come from the cache written by
        // getAddFormatList, not from the views.
        String str = myApp.getWebConfig() + "/index.php?"
                + "ctrl=app&"
                + "action=addgoods"
                + "&uid=" + account
                + "&pwd=" + Uri.encode(password)
                + "&datatype=json";
        Log.e("add--format--url", str.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        if (imageFlag) {
            // Re-reads the name, description and box fee from the fields. onClick has already
            // captured them, so the values match.
            nameStr = nameTv.getText().toString();
            descStr = descTv.getText().toString();
            bagCostStr = bagcostEt.getText().toString();

            HashMap<String, String> map = new HashMap<>();
            if (action.equals("edit")) {
                map.put("id", editShopId);//编辑商品的ID
            }
            map.put("havedet", "1");//规格选项(1=多规格 0=单规格)
            map.put("typeid", typeId);//商品分类
            map.put("name", nameStr);//商品名称
            map.put("bagcost", bagCostStr);//餐盒费
            map.put("goodattr", unitStr); //商品单位描述
            map.put("img", imageUrl); //图片路径
            map.put("instro", descStr);//简单描述
            /**
             * 商品默认属性(用","分隔,ID)
             */
            map.put("fgg", ListAndStringManager.ListToString(msgIdList, ","));
            /**
             * 商品属性归类详情(用","分隔,ID) 分别按照","和"@"拼接
             * 在for循环中判断，如果list中为‘空’，那么循环跳过！
             */
            ArrayList<String> stringList = new ArrayList<>();
            // Empty groups are skipped, so no empty segment appears between "@" separators. For
            // example, [[3,4],[],[7]] becomes "3,4@7".
            for (int i = 0; i < detIdList.size(); i++) {
                if (detIdList.get(i).size() != 0) {
                    stringList.add(ListAndStringManager.ListToString(detIdList.get(i), ","));
                }
            }
            map.put("cgg", ListAndStringManager.ListToString(stringList, "@"));
            /**
             * 商品明细
             */
            List<DishesAddBean> queryData = DBUtil.queryData(context);
            ArrayList<String> sggNameList = new ArrayList<>();
            ArrayList<String> sggIdList = new ArrayList<>();
            ArrayList<String> priceList = new ArrayList<>();
            ArrayList<String> numList = new ArrayList<>();
            for (int i = 0; i < queryData.size(); i++) {
                sggNameList.add(queryData.get(i).getStandard());
                sggIdList.add(queryData.get(i).getId());
                priceList.add(queryData.get(i).getPrice());
                numList.add(queryData.get(i).getNum());
            }
            map.put("sgg", ListAndStringManager.ListToString(sggIdList, "@"));
            map.put("price", ListAndStringManager.ListToString(priceList, ","));
            map.put("count", ListAndStringManager.ListToString(numList, ","));

            // Each scan stops at the first bad row. Empty checks are reported before format
            // checks, so a blank price gets the "cannot be empty" message.
            boolean priceNullFlag = false;
            boolean numNullFlag = false;
            boolean priceNumFlag = true;
            boolean numNumFlag = true;
            for (int i = 0; i < priceList.size(); i++) {
                if (priceList.get(i) == null || priceList.get(i).equals("")) {
                    priceNullFlag = true;
                    break;
                }
            }
            for (int i = 0; i < numList.size(); i++) {
                if (numList.get(i) == null || numList.get(i).equals("")) {
                    numNullFlag = true;
                    break;
                }
            }
            for (int i = 0; i < priceList.size(); i++) {
                if (!JudgeNum.isDouble(priceList.get(i)) && !JudgeNum.isInteger(priceList.get(i))) {
                    priceNumFlag = false;
                    break;
                }
            }
            for (int i = 0; i < numList.size(); i++) {
                if (!JudgeNum.isInteger(numList.get(i))) {
                    numNumFlag = false;
                    break;
                }
            }
            // Messages follow a fixed priority: name, empty price, empty stock, price format,
            // stock format; then box fee, category and unit below.
            if (nameStr == null || nameStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的名称不能为空,请添加");
                return;
            } else if (priceNullFlag) {
                ToastUtil.showToastByThread(context, "商品的价格不能为空,请添加");
                return;
            } else if (numNullFlag) {
                ToastUtil.showToastByThread(context, "商品的库存不能为空,请添加");
                return;
            } else if (!priceNumFlag) {
                ToastUtil.showToastByThread(context, "商品的价格必须为整数或小数,请修改");
                return;
            } else if (!numNumFlag) {
                ToastUtil.showToastByThread(context, "商品的库存必须为整数,请修改");
                return;
            }
            // As in the single path, the box fee is optional and is checked only when non-empty.
            if (!bagCostStr.equals("") && bagCostStr != null) {
                if (!JudgeNum.isDouble(bagCostStr) && !JudgeNum.isInteger(bagCostStr)) {
                    ToastUtil.showToastByThread(context, "商品的餐盒费必须为整数或小数,请修改");
                    return;
                }
            }
            if (typeId == null || typeId.equals("")) {
                ToastUtil.showToastByThread(context, "商品的分类不能为空,请添加");
                return;
            }
            if (unitStr == null || unitStr.equals("")) {
                ToastUtil.showToastByThread(context, "商品的单位不能为空,请添加");
                return;
            }
            // Success leads to SUCCESS, which clears the cache and finishes the screen. A server
            // error shows its "msg" as a toast.
            RequestManager.getInstance(context).requestAsyn(str, 0, map, new RequestManager.ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    Log.e("add--format--result", result.toString());
                    Message msg = new Message();
                    try {
                        JSONObject object = new JSONObject(result.toString());
                        if (object.getString("error").equals("false")) {
                            handler.sendEmptyMessage(SUCCESS);
                        } else {
                            msg.what = ERROR;
                            msg.obj = object.get("msg");
                            handler.sendMessage(msg);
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
        } else {
            Toast.makeText(context, "图片没有上传成功", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the format cache from the visible rows, then rewrites detIdList to keep only the
     * detail ids that appear in at least one remaining row id.
     */
    public void getAddFormatList() {
        // Clearing before inserting ensures that deleted or hidden rows do not linger in the
        // cache.
        DBUtil.deleteData(context);
        if (mMyViews != null) {
            if (mMyViews.size() != 0) {
                for (int i = 0; i < mMyViews.size(); i++) {
                    // Rows that are not VISIBLE are left out, and a row whose getBean returns null
                    // is skipped.
                    if (mMyViews.get(i).getVisibility() == View.VISIBLE) {
                        DishesAddBean format = mMyViews.get(i).getBean();
                        if (format != null) {
                            DBUtil.insertData(context, format);
                        }
                    }
                }
            }
        }
        List<DishesAddBean> queryData = DBUtil.queryData(context);
        /**
         * 有规格！在这里重新填写detIdList,主要是移除因属性取消而减少了的数据
         */
        ArrayList<ArrayList<String>> arrayList = new ArrayList<>();
        // Example: detIdList [[3,4],[7]] with the single cached row id "3,7" becomes [[3],[7]],
        // because 4 no longer appears in any row.
        for (int i = 0; i < detIdList.size(); i++) {
            ArrayList<String> list = new ArrayList<>();
            for (int j = 0; j < detIdList.get(i).size(); j++) {
                boolean flag = false;
                // Each row id is split on "," and compared piece by piece. The break leaves only
                // the piece loop, and flag stays true for the rest of the row scan once set.
                for (int k = 0; k < queryData.size(); k++) {
                    String[] split = queryData.get(k).getId().split(",");
                    for (int l = 0; l < split.length; l++) {
                        if (detIdList.get(i).get(j).equals(split[l])) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        flag = true;
                    }
                }
                if (flag) {
                    list.add(detIdList.get(i).get(j));
                }
            }
            // Every group is kept, even one that has become empty, so the outer list keeps its
            // size. addShopFormatResource skips the empty groups when it joins them.
            arrayList.add(list);
        }
        detIdList = arrayList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 获取产品分类
         */
        if (requestCode == requestClassificationCode && resultCode == resultClassificationCode) {
            // The category screen returns both the display title and the id that will be
            // submitted.
            String title = data.getStringExtra("title");
            classificationTv.setText(title);
            typeId = data.getStringExtra("typeId");
        }
        /**
         * 获取产品格式
         */
        if (requestCode == requestFormatCode && resultCode == resultFormatCode) {
            // The format result replaces all four lists and formatNum. dataDetBeanList must hold
            // at least formatNum groups for the loops below.
            dataDetBeanList = (ArrayList<ArrayList<DishesFormatBean.MsgBean.DetBean>>) data.getSerializableExtra("formatDetBeanList");
            formatNum = data.getIntExtra("formatNum", 0);
            msgIdList = data.getStringArrayListExtra("msgIdList");
            detNameList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("detNameList");
            detIdList = (ArrayList<ArrayList<String>>) data.getSerializableExtra("detIdList");
            //设置添加格式布局的参数，属性值为match和wrap
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            //移除布局内的所有视图，在清除list集合！
            addLlay.removeAllViews();
            // A non-zero count hides the single price and stock fields, then rebuilds the rows
            // from the new format combinations.
            if (formatNum != 0) {
                notAddLlay.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                mMyViews.clear();
                addLlay.removeAllViews();
                // This local list shadows the field of the same name, so the field keeps the list
                // the format screen returned.
                ArrayList<String> detNameList = new ArrayList<>();
                for (int i = 0; i < formatNum; i++) {
                    String str = "";
                    // Each combination's names and ids are joined with ",". For example, details
                    // (3, "Large") and (7, "Hot") give the name "Large,Hot" and the id "3,7".
                    for (int j = 0; j < dataDetBeanList.get(i).size(); j++) {
                        if (j != 0) {
                            str = str + ",";
                        }
                        str = str + dataDetBeanList.get(i).get(j).getName();
                    }
                    detNameList.add(str);
                }
                ArrayList<String> idList = new ArrayList<>();
                for (int i = 0; i < formatNum; i++) {
                    String str = "";
                    for (int j = 0; j < dataDetBeanList.get(i).size(); j++) {
                        if (j != 0) {
                            str = str + ",";
                        }
                        str = str + dataDetBeanList.get(i).get(j).getId();
                    }
                    idList.add(str);
                }

                // Drops cached rows whose id matches no new combination. Rows that survive keep
                // the price and stock already entered.
                List<DishesAddBean> queryData = DBUtil.queryData(context);
                for (int i = 0; i < queryData.size(); i++) {
                    boolean flag = false;
                    for (int j = 0; j < idList.size(); j++) {
                        if (queryData.get(i).getId().equals(idList.get(j))) {
                            flag = true;
                        }
                    }
                    if (!flag) {
                        DBUtil.deleteDataFormFormat(context, queryData.get(i).getId());
                    }
                }
                // Adds a cache row, with only a name and an id, for each combination not yet
                // cached.
                List<DishesAddBean> queryData1 = DBUtil.queryData(context);
                for (int i = 0; i < idList.size(); i++) {
                    boolean flag = false;
                    for (int j = 0; j < queryData1.size(); j++) {
                        if (idList.get(i).equals(queryData1.get(j).getId())) {
                            flag = true;
                        }
                    }
                    if (!flag) {
                        DBUtil.insertDataFormFormat(context, detNameList.get(i), idList.get(i));
                    }
                }
                // Row views are rebuilt from the cache in the order queryData returns it.
                List<DishesAddBean> queryData2 = DBUtil.queryData(context);
                for (int i = 0; i < queryData2.size(); i++) {
                    AddDishesFormatView childView = new AddDishesFormatView(this);
                    childView.setFormat(queryData2.get(i));
                    addLlay.addView(childView, params);
                    mMyViews.add(childView);
                }
                if (mMyViews.size() == 0) {
                    batchSettingTv.setVisibility(View.GONE);
                } else {
                    batchSettingTv.setVisibility(View.VISIBLE);
                }
            } else {
                // A zero count shows the single price and stock fields again.
                notAddLlay.setVisibility(View.VISIBLE);
                splitView.setVisibility(View.VISIBLE);
            }
        }

        /**
         *
         * 照片
         */
        if (requestCode == 100 && data != null) {
            startPhotoZoom(data.getData());//设置裁剪图片
        }
        if (requestCode == 200) {
            // Some cameras return a data URI; otherwise the MediaStore row created before launch
            // holds the photo.
            if (data != null && data.getData() != null) {
                startPhotoZoom(data.getData());//设置裁剪图片
            } else if (photoUri != null) {
                startPhotoZoom(photoUri);//设置裁剪图片
            }
        }
        // Crop finished. The image is read from uriTempFile, and the upload starts only when the
        // crop returned an intent.
        if (requestCode == 300) {
            if (data != null) {
                upLoadImage(uriTempFile);
            }
        }

    }

    /**
     * Scales the cropped image down, writes it as a JPEG under a "phone" folder on external
     * storage, then posts it as multipart. The password goes in a form field, while the uid and
     * version go in the URL.
     */
    public void upLoadImage(Uri uri) {
        String str = myApp.getWebConfig() + "/" + "index.php?ctrl=app&action=uplodeimg" + "&uid=" + account + "&datatype=json" + "&version=" + MyApp.Codeversion;
        FileOutputStream tFileOutputStream = null;
        Bitmap bitmap = null;
        try {
            // The targets are 360×480 dp, converted to pixels for this device.
            bitmap = this.getThumbnail(uri, DensityUtil.dp(context, 360), DensityUtil.dp(context, 480));
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            String uploadSD = Environment.getExternalStorageDirectory() + "/phone";
            File f = new File(uploadSD);
            if (!f.exists()) {
                // mkdir creates only the last directory level, which is enough here because the
                // storage root already exists.
                f.mkdir();
            }
            // The file name is "MT" plus this timestamp pattern plus ".jpg".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddssSSS");
            String filename = "MT" + sdf.format(new Date()) + ".jpg";
            File tFile = new File(uploadSD, filename);
            tFileOutputStream = new FileOutputStream(tFile);
            // Quality 100 keeps the JPEG at full quality after downscaling.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, tFileOutputStream);
            // path is updated only after compress returns without an exception.
            this.path = tFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (tFileOutputStream != null) {
                    tFileOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // path may still refer to a file from an earlier upload if this write failed.
        if (path != null) {
            file = new File(path);
            if (file.exists()) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes only the header to learn the MIME type, for example "image/jpeg", which
                // becomes the file part's content type.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                String pictureType = options.outMimeType;//pictureType就是图片的类型

                // id(1) matches the check in ClassBack.onResponse, which stores the returned image
                // path.
                OkHttpUtils.post().id(1).tag(this).addHeader("Content-Type", "multipart/form-data").addHeader("User-Agent", MyApp.RequestVersion).addFile("imgFile", pictureType, file).addParams("pwd", password).url(str).build().execute(new ClassBack());
            }
        }
    }

    /**
     * Decodes in two passes: bounds first, then a sampled decode. The stream is reopened because
     * the first pass consumed it.
     */
    public Bitmap getThumbnail(Uri uri, int widthTarget, int heightTarget) throws IOException {
        InputStream is = this.context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeStream(is, null, options);
        is.close();
        // An outWidth or outHeight of -1 means the header could not be decoded, so null is
        // returned.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null;
        }

        // The sample size comes from the bounds pass; turning off inJustDecodeBounds makes the
        // second pass produce pixels.
        options.inSampleSize = calculateInSampleSize(options, widthTarget, heightTarget);
        options.inJustDecodeBounds = false;
        is = this.context.getContentResolver().openInputStream(uri);
        bmp = BitmapFactory.decodeStream(is, null, options);
        is.close();

        return bmp;
    }

    //计算出需要缩放的inSampleSize
    private int calculateInSampleSize(BitmapFactory.Options options, int widthTarget, int heightTarget) {
        //源图片的高度和宽度
        int height = options.outHeight;
        int width = options.outWidth;
        // Defaults to 1, meaning full size, when both sides already fit within their targets.
        int inSampleSize = 1;

        //如果源图片的宽或高大于我们设定图片的宽高，按较短的边计算
        if (height > heightTarget || width > widthTarget) {
            // Divides the shorter side by its own target. For example, a 3000×4000 portrait with a
            // 720 px width target gives round(3000/720) = 4. A result below 1 is treated by
            // BitmapFactory as 1.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) heightTarget);
            } else {
                inSampleSize = Math.round((float) width / (float) widthTarget);
            }
        }
        return inSampleSize;
    }

    /**
     * Handles the upload response. Errors are not handled here, so imageFlag and imageUrl keep
     * their earlier values.
     */
    class ClassBack extends StringCallback {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(String result, int id) {
            Log.e("upload--result", result);
            // Only responses to the request tagged with id 1 are handled.
            if (id == 1) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("error").equals("false")) {
                        JSONObject msgObj = object.getJSONObject("msg");
                        // Stores the server's image path, the value sent as "img". MyApp.ImgUrl
                        // turns it into the URL to display.
                        imageUrl = msgObj.getString("img");
                        ImageLoader.getInstance().displayImage(MyApp.ImgUrl(imageUrl), addImv);
                        // If the background is still the placeholder, the delete button is shown;
                        // otherwise it is hidden and the placeholder background is restored.
                        if (equalImv()) {
                            deleteImv.setVisibility(View.VISIBLE);
                        } else {
                            deleteImv.setVisibility(View.GONE);
                            addImv.setBackgroundResource(R.drawable.add_pic);
                        }
                        // Enables both submit paths.
                        imageFlag = true;
                    } else {
                        // A server-reported failure clears the flag, so an earlier successful
                        // image no longer allows submitting.
                        imageFlag = false;
                        Toast.makeText(context, "图片没有上传成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
