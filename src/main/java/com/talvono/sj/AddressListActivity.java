/*
 * Shows the user's delivery addresses in a pull-to-refresh list loaded page by page from the web
 * endpoint, and lets the user pick one for the caller, mark one as default, edit one or delete
 * one. The list requests run from a background thread through RequestManager; their callbacks
 * store the raw reply in gethttpsString and post a code to the main-thread handler, which parses
 * the JSON into addressBeans and rebinds the adapter. flush (code 5) replaces the list and
 * getaddressData (code 0) appends to it; both send the shared page counter, which onStart and
 * onRefresh reset to 1 and onLoadMore raises. The picked address and the default address are also
 * written to the SharedPreferences files "addrInfo" and "addressdefalut".
 */
package com.talvono.sj;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.AddressBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.XListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * Implements the XListView listener so the list's pull-down and pull-up gestures call onRefresh
 * and onLoadMore on this activity.
 */
@SuppressLint("HandlerLeak")
public class AddressListActivity extends BaseActivity implements XListView.IXListViewListener {
    private MyApp                          app                 = null;
    public Handler                         h                   = null;
    /**
     * Used only to delay the refresh and load-more work by 500 ms; it is created on the main
     * thread, so the posted runnables run there.
     */
    private Handler                        mHandler            = new Handler();
    /**
     * Main-thread dispatcher for request results: 0 parses and appends, 5 clears, parses and
     * replaces, 1 and 2 start an appending fetch, and 3 rebinds a fresh adapter.
     */
    private Handler                        handler;
    /**
     * Opened in initData and closed in onDestroy.
     */
    private SQLiteDatabase                 db;
    private DBOpenHelper                   helper;
    private Cursor                         cursor              = null;
    private LinearLayout                   ll_add;
    /**
     * Only read and reset in onKeyDown; while it is 1, the next back press clears it and does not
     * finish the activity.
     */
    private int                            goint               = 0;
    /**
     * Static handle to the most recently created instance, assigned in initData.
     */
    public static AddressListActivity      addresslist         = null;
    private XListView                      Xlt_address;
    /**
     * Backing list for MyAdapter; row indices in it double as view ids in getView, so removing an
     * entry shifts the index of every later row.
     */
    private ArrayList<AddressBean>         addressBeans        = new ArrayList<AddressBean>();
    private MyAdapter                      adapter;
    /**
     * Read from the launching intent; only the value "1" makes a row tap return that address to
     * the caller.
     */
    private String                         flag                = null;
    /**
     * Guards onRefresh and onLoadMore so a second gesture is ignored until onLoad clears it.
     */
    private boolean                        is_loading          = false;
    private Context mcontext;
    private View                 top;
    private Intent               intent;
    /**
     * Written by the request callbacks on their own threads and read by the handler, so each
     * handler case parses whatever reply arrived last, success text or error message alike.
     */
    private String               gethttpsString;
    /**
     * Page number sent with each list request; 1 after onStart or onRefresh, raised by one on each
     * load-more.
     */
    private int                  page                  = 1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        top = findViewById(R.id.top);
        setHeadView();
        // initData runs first because it sets mcontext and app, which the adapter and the request
        // code use later.
        initData();
        initView();
        setonclicListener();
        intent = getIntent();
        flag = intent.getStringExtra("flag");
        // Xlt_address is only assigned in initView, so this listener must be attached after that
        // call.
        Xlt_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("", "XXXXXXXXXXXXXX");
                // Without a "flag" extra, row taps do nothing.
                if (flag == null) {
                    Log.e("0", "IIIIIIIIIIIIIIII");
                    return;
                }
                Log.e("", "LLLLLLLLLLLLLLLLLL");
                if (flag.equals("1")) {
                    // List positions are offset by one from addressBeans, so position 1 maps to
                    // index 0; the same offset is used for every field below.
                    intent.putExtra("name", addressBeans.get(position - 1).getContactname());
                    intent.putExtra("sex", addressBeans.get(position - 1).getSex());
                    intent.putExtra("tel", addressBeans.get(position - 1).getPhone());
                    intent.putExtra("addr", addressBeans.get(position - 1).getAddress());
                    // getIntent() returns the same object held in intent, so the extras set above
                    // are what the caller receives with RESULT_OK.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    // finish only schedules the close, so these writes still run; "addrInfo" keeps
                    // the picked address, and the delete handler consults its addressid.
                    SharedPreferences share = getSharedPreferences("addrInfo", MODE_PRIVATE);
                    share.edit().putString("username", addressBeans.get(position - 1).getContactname()).commit();
                    share.edit().putString("addressid", addressBeans.get(position - 1).getId()).commit();
                    share.edit().putString("sex", addressBeans.get(position - 1).getSex()).commit();
                    share.edit().putString("tel", addressBeans.get(position - 1).getPhone()).commit();
                    share.edit().putString("addr", addressBeans.get(position - 1).getAddress()).commit();
                    finish();
                }
            }
        });
        // Created at the end of onCreate; the first request is started in onStart, which runs
        // after onCreate, so the callbacks find this handler set.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Nothing happens if no reply has been stored yet.
                        if (gethttpsString != null) {
                            try {
                                JSONObject object = new JSONObject(gethttpsString);
                                String error = object.getString("error");
                                // A reply whose "error" is the string "true" ends handling here,
                                // so code 3 is not sent and the list keeps its current adapter.
                                if (error.equals("true")) {
                                    return;
                                }
                                if (object.isNull("msg")) {
                                    return;
                                }
                                JSONArray addresses = object.getJSONArray("msg");
                                // getString throws JSONException for any missing key, which stops
                                // the loop; beans added before that stay in the list and code 3 is
                                // still sent below.
                                for (int i = 0; i < addresses.length(); i++) {
                                    JSONObject ob = addresses.getJSONObject(i);
                                    String id = ob.getString("id");
                                    String contactname = ob.getString("contactname");
                                    String address = ob.getString("address");
                                    String phone = ob.getString("phone");
                                    String is_default = ob.getString("default");
                                    String sex = ob.getString("sex");
                                    String detailadr = ob.getString("detailadr");
                                    String bigadr = ob.getString("bigadr");
                                    Log.e("sex", sex);
                                    AddressBean bean = new AddressBean();
                                    bean.setContactname(contactname);
                                    bean.setPhone(phone);
                                    bean.setSex(sex);
                                    bean.setId(id);
                                    bean.setAddress(address);
                                    bean.setDetailadr(detailadr);
                                    bean.setBigadr(bigadr);
                                    bean.setIs_default(is_default);
                                    addressBeans.add(bean);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Rebinding goes through the handler as a separate message, so it runs
                            // after this parse finishes.
                            handler.sendEmptyMessage(3);
                        }
                        break;
                    // Codes 1 and 2 both fetch the current page and append it through code 0.
                    case 1:
                        getaddressData();
                        break;
                    case 2:
                        getaddressData();
                        break;
                    case 3:
                        // A new adapter is built and set on each rebind instead of notifying the
                        // old one.
                        if (addressBeans != null) {
                            adapter = new MyAdapter();
                            Xlt_address.setAdapter(adapter);
                        }
                        break;
                    case 5:
                        if (gethttpsString != null) {
                            // Cleared before parsing, so this path replaces the whole list with
                            // the reply's entries; a non-JSON failure message leaves it empty and
                            // code 3 then shows no rows.
                            addressBeans.clear();
                            try {
                                JSONObject object = new JSONObject(gethttpsString);
                                String error = object.getString("error");
                                if (error.equals("true")) {
                                    return;
                                }
                                if (object.isNull("msg")) {
                                    return;
                                }
                                JSONArray addresses = object.getJSONArray("msg");
                                for (int i = 0; i < addresses.length(); i++) {
                                    JSONObject ob = addresses.getJSONObject(i);
                                    String id = ob.getString("id");
                                    String contactname = ob.getString("contactname");
                                    String address = ob.getString("address");
                                    String phone = ob.getString("phone");
                                    String is_default = ob.getString("default");
                                    String sex = ob.getString("sex");
                                    String detailadr = ob.getString("detailadr");
                                    // The "bigadr" key must still be present, since getString
                                    // throws otherwise, but in this path the bean gets an empty
                                    // bigadr instead of the reply's value, unlike case 0.
                                    ob.getString("bigadr");
                                    AddressBean bean = new AddressBean();
                                    bean.setContactname(contactname);
                                    bean.setPhone(phone);
                                    bean.setSex(sex);
                                    bean.setId(id);
                                    bean.setAddress(address);
                                    bean.setDetailadr(detailadr);
                                    bean.setBigadr("");
                                    bean.setIs_default(is_default);
                                    addressBeans.add(bean);
                                }
                                Log.e("yyyyyyyyyyyyyyyy", object.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.sendEmptyMessage(3);
                        }
                        break;
                }
            }
        };
    }

    /**
     * Sets the screen title and makes the header's left image close the activity.
     */
    private void setHeadView() {
        setHeaderTitle(top, "管理收货人地址");
        setHeaderLeftImage(top, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AddressListActivity.this.finish();
            }
        });
    }

    /**
     * Called right after a request is started, not after its reply, so the spinners stop and
     * is_loading is released while the reply may still be pending.
     */
    private void onLoad() {
        Xlt_address.stopRefresh();
        Xlt_address.stopLoadMore();
        Xlt_address.setRefreshTime(GetTime());
        is_loading = false;
    }

    /**
     * Resets to page 1, then after 500 ms clears the list and starts a replacing fetch.
     */
    @Override
    public void onRefresh() {
        if (!is_loading) {
            is_loading = true;
            page = 1;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addressBeans.clear();
                    flush();
                    onLoad();
                }
            }, 500);
        }
    }

    /**
     * Formats the current time for the list's "last refreshed" label; "hh" is a 12-hour clock with
     * no AM/PM marker, and the pattern puts four spaces between date and time.
     */
    @SuppressLint("SimpleDateFormat")
    public String GetTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    /**
     * Raises page before fetching, e.g. after the first load of page 1 a pull-up requests page 2
     * and appends it through code 0.
     */
    @Override
    public void onLoadMore() {
        if (!is_loading) {
            is_loading = true;
            page++;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getaddressData();
                    onLoad();
                }
            }, 500);
        }
    }

    /**
     * Fetches the current page and posts code 5 so the handler replaces the whole list with the
     * reply.
     */
    private void flush() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Credentials come from the "userInfo" preferences; missing values become empty
                // strings in the URL.
                SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = share.getString("uid", "");
                String pwd = share.getString("pass", "");
                // Only the password is URL-encoded; uid and page are inserted as they are.
                String path = app.getWebConfig() + "/index.php?ctrl=app&action=addresslist&uid=" + uid + "&pwd=" + Uri.encode(pwd)
                        + "&datatype=json&page=" + page + "";
                HashMap<String, String> params = new HashMap<String, String>();
                RequestManager.getInstance(AddressListActivity.this).requestAsyn(path, 0, params,
                        new RequestManager.ReqCallBack() {

                            @Override
                            public void onReqSuccess(Object result) {
                                Log.e("add--result", result.toString());
                                gethttpsString = result.toString();
                                handler.sendEmptyMessage(5);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                // The failure text is stored as the reply too, so the handler
                                // always runs; that text is normally not JSON, so parsing throws
                                // and the catch in the handler swallows it.
                                gethttpsString = errorMsg;
                                handler.sendEmptyMessage(5);
                            }
                        });
            }
        }).start();
    }

    /**
     * Same request as flush, but posts code 0 so the handler appends the reply's entries to the
     * existing list.
     */
    private void getaddressData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
                String uid = share.getString("uid", "");
                String pwd = share.getString("pass", "");
                String path = app.getWebConfig() + "/index.php?ctrl=app&action=addresslist&uid=" + uid + "&pwd=" + Uri.encode(pwd)
                        + "&datatype=json&page=" + page + "";
                HashMap<String, String> params = new HashMap<String, String>();
                RequestManager.getInstance(AddressListActivity.this).requestAsyn(path, 0, params,
                        new RequestManager.ReqCallBack() {

                            @Override
                            public void onReqSuccess(Object result) {
                                Log.e("add--result", result.toString());
                                gethttpsString = result.toString();
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                gethttpsString = errorMsg;
                                handler.sendEmptyMessage(0);
                            }
                        });
            }
        }).start();

    }

    /**
     * Only ll_add gets the shared click listener; row buttons get their listeners in getView.
     */
    private void setonclicListener() {
        ll_add.setOnClickListener(new mOncliclistener());
    }

    private void initView() {
        Xlt_address = findViewById(R.id.Xlt_address);
        // Turns on the pull-up gesture so onLoadMore can fire.
        Xlt_address.setPullLoadEnable(true);
        Xlt_address.setXListViewListener(this);
        ll_add = findViewById(R.id.ll_add);
    }

    /**
     * Registers this activity in the app's activity list and opens the writable database that
     * onDestroy closes.
     */
    private void initData() {
        app = (MyApp) getApplicationContext();
        app.getActivity().add(this);
        mcontext = this;
        addresslist = this;
        addressBeans = new ArrayList<AddressBean>();
        helper = new DBOpenHelper(mcontext);
        db = helper.getWritableDatabase();
    }

    /**
     * Runs each time the activity becomes visible, including on return from AddLianXiRenActivity,
     * so the list is refetched from page 1 and replaced.
     */
    @Override
    public void onStart() {
        page = 1;
        flush();
        super.onStart();
    }

    /**
     * Opens AddLianXiRenActivity with no extras, as opposed to the edit button, which passes the
     * row's fields.
     */
    private class mOncliclistener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ll_add) {
                Intent in = new Intent(AddressListActivity.this, AddLianXiRenActivity.class);
                startActivity(in);
            }
        }
    }

    /**
     * Binds addressBeans rows to item_address views; holder is one field reassigned on each
     * getView call, so click handlers read the row index from the view id, not from holder.
     */
    private class MyAdapter extends BaseAdapter {
        MyHolder holder;

        @Override
        public int getCount() {
            return addressBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return addressBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when none is recycled; a recycled view carries its holder in
            // the tag.
            if (convertView == null) {
                holder = new MyHolder();
                convertView = View.inflate(mcontext, R.layout.item_address, null);

                holder.addressname = convertView.findViewById(R.id.reciver_address);
                holder.im_delete = convertView.findViewById(R.id.im_delete);
                holder.im_edite = convertView.findViewById(R.id.im_edite);
                holder.ll_default = convertView.findViewById(R.id.ll_default);
                holder.im_default = convertView.findViewById(R.id.im_default);
                holder.ll = convertView.findViewById(R.id.myll);
                holder.name = convertView.findViewById(R.id.name);
                holder.phone = convertView.findViewById(R.id.reciver_phone);
                holder.sex = convertView.findViewById(R.id.sex);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            holder.addressname.setText(addressBeans.get(position).getAddress());
            holder.name.setText(addressBeans.get(position).getContactname());
            holder.phone.setText(addressBeans.get(position).getPhone());
            // A sex value of "0" shows the first label; any other value shows the second.
            if (addressBeans.get(position).getSex().equals("0")) {
                holder.sex.setText("男士");
            } else {
                holder.sex.setText("女士");
            }
            // Binding a default row rewrites the default address in "addressdefalut" each time
            // that row is drawn.
            if (addressBeans.get(position).getIs_default().equals("1")) {
                holder.im_default.setImageResource(R.drawable.new_default_choice);
                SharedPreferences share = getSharedPreferences("addressdefalut", MODE_PRIVATE);
                share.edit().putString("address", addressBeans.get(position).getAddress()).commit();
                share.edit().putString("name", addressBeans.get(position).getContactname()).commit();
                share.edit().putString("sex", addressBeans.get(position).getSex()).commit();
                share.edit().putString("phone", addressBeans.get(position).getPhone()).commit();
            } else {
                holder.im_default.setImageResource(R.drawable.new_default);
            }
            // Stores the row index as the view id so the click handler can find its bean, e.g. the
            // third row gets id 2 and reads addressBeans.get(2).
            holder.ll_default.setId(position);
            holder.ll_default.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Util.isFastDoubleClick drops a tap that follows the previous one too
                    // closely.
                    if (Util.isFastDoubleClick()) {
                        return;
                    }
                    // Captured as final so the background request below can use it.
                    final String adrressid = addressBeans.get(v.getId()).getId();
                    // Leaves exactly one default, e.g. with three rows and the second tapped, the
                    // flags become "0", "1", "0".
                    for (int i = 0; i < addressBeans.size(); i++) {
                        if (v.getId() == i) {
                            addressBeans.get(i).setIs_default("1");
                        } else {
                            addressBeans.get(i).setIs_default("0");
                        }
                    }
                    // Redraws at once from local state; the server is updated afterwards without
                    // waiting for its answer.
                    notifyDataSetChanged();
                    // Unlike the bind path above, this also stores addressid.
                    SharedPreferences share = getSharedPreferences("addressdefalut", MODE_PRIVATE);
                    share.edit().putString("addressid", addressBeans.get(v.getId()).getId()).commit();
                    share.edit().putString("address", addressBeans.get(v.getId()).getAddress()).commit();
                    share.edit().putString("name", addressBeans.get(v.getId()).getContactname()).commit();
                    share.edit().putString("sex", addressBeans.get(v.getId()).getSex()).commit();
                    share.edit().putString("phone", addressBeans.get(v.getId()).getPhone()).commit();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
                            String uid = share.getString("uid", "");
                            String pwd = share.getString("pass", "");
                            // The setdefaddress callback below only stores the reply; it posts no
                            // message, so the list is not refetched after it.
                            String path = app.getWebConfig() + "/index.php?ctrl=app&action=setdefaddress&uid=" + uid
                                    + "&pwd=" + Uri.encode(pwd) + "&datatype=json&addresid=" + adrressid + "";
                            HashMap<String, String> params = new HashMap<String, String>();
                            RequestManager.getInstance(AddressListActivity.this).requestAsyn(path, 0,
                                    params, new RequestManager.ReqCallBack() {

                                        @Override
                                        public void onReqSuccess(Object result) {
                                            Log.e("add--result", result.toString());
                                            gethttpsString = result.toString();
                                        }

                                        @Override
                                        public void onReqFailed(String errorMsg) {
                                            gethttpsString = errorMsg;
                                        }
                                    });
                            Log.e("xxxxxxxxxxxxxxxxxxx", gethttpsString);
                        }
                    }).start();
                }
            });
            holder.im_edite.setId(position);
            holder.im_edite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isFastDoubleClick()) {
                        return;
                    }
                    // Rows are addressed by their index, stored as the view id in the same way as
                    // the default button.
                    String addid = String.valueOf(v.getId());
                    Intent in = new Intent(AddressListActivity.this, AddLianXiRenActivity.class);
                    // Passes the row's fields to AddLianXiRenActivity for editing; onStart reloads
                    // the list when this screen is shown again.
                    in.putExtra("id", addressBeans.get(v.getId()).getId());
                    in.putExtra("bigadr", addressBeans.get(v.getId()).getBigadr());
                    in.putExtra("phone", addressBeans.get(v.getId()).getPhone());
                    in.putExtra("contactname", addressBeans.get(v.getId()).getContactname());
                    in.putExtra("is_default", addressBeans.get(v.getId()).getIs_default());
                    in.putExtra("detailadr", addressBeans.get(v.getId()).getDetailadr());
                    in.putExtra("sex", addressBeans.get(v.getId()).getSex());
                    startActivity(in);
                }
            });
            holder.im_delete.setId(position);
            holder.im_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isFastDoubleClick()) {
                        return;
                    }
                    // The toast and the removal below happen before the server answers the delete
                    // request.
                    Toast.makeText(mcontext, "已删除", Toast.LENGTH_SHORT).show();
                    final String addressid = addressBeans.get(v.getId()).getId();
                    SharedPreferences share = getSharedPreferences("addrInfo", MODE_PRIVATE);
                    // If the deleted address is the one last picked and saved in "addrInfo", that
                    // saved pick is blanked so it is not reused.
                    String myaddressid = share.getString("addressid", "");
                    Log.e("我的地址ID 不ddd为空", "__________-------------" + myaddressid);
                    if (!myaddressid.equals("")) {
                        Log.e("我的地址ID 不为空", "__________-------------");
                        if (myaddressid.equals(addressid)) {
                            Log.e("我的地址ID 相同", "__________-------------");
                            // One editor is reused, and each commit writes all pending changes so
                            // far.
                            SharedPreferences.Editor editor = share.edit();
                            editor.putString("username", "").commit();
                            editor.putString("addressid", "").commit();
                            editor.putString("sex", "").commit();
                            editor.putString("tel", "").commit();
                            editor.putString("addr", "").commit();
                        }
                    }
                    // Removing by index shifts later rows down; notifyDataSetChanged redraws them,
                    // and getView gives each its new index as its id.
                    addressBeans.remove(v.getId());
                    notifyDataSetChanged();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            SharedPreferences share = getSharedPreferences("userInfo", MODE_PRIVATE);
                            String uid = share.getString("uid", "");
                            String pwd = share.getString("pass", "");
                            // Uses the id captured before the removal, since the index no longer
                            // points to this address.
                            String path = app.getWebConfig() + "/index.php?ctrl=app&action=deladdress&uid=" + uid
                                    + "&pwd=" + Uri.encode(pwd) + "&datatype=json&addresid=" + addressid + "";
                            HashMap<String, String> params = new HashMap<String, String>();
                            RequestManager.getInstance(AddressListActivity.this).requestAsyn(path, 0,
                                    params, new RequestManager.ReqCallBack() {

                                        @Override
                                        public void onReqSuccess(Object result) {
                                            Log.e("add--result", result.toString());
                                            gethttpsString = result.toString();
                                        }

                                        @Override
                                        public void onReqFailed(String errorMsg) {
                                            gethttpsString = errorMsg;
                                        }
                                    });
                            Log.e("xxxxxxxxxxxxxxxxxxx", gethttpsString);
                        }
                    }).start();
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one item's child views in the view tag so recycled rows skip findViewById.
     */
    private static class MyHolder {
        TextView       addressname, name, phone, sex;
        /**
         * ll_default, im_delete and im_edite are layouts used as tap targets for the row's
         * default, delete and edit actions.
         */
        LinearLayout   ll_default, ll, im_delete, im_edite;
        ImageView      im_default;

    }

    /**
     * Acts only on the first back press, ignoring key repeats, and returns false in every branch,
     * so the event is never reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

            if (goint == 1) {
                goint = 0;
                return false;
            }
            finish();
        }
        return false;

    }

    /**
     * Releases the database opened in initData, and the cursor if one is set.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (db != null) {
            db.close();
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
