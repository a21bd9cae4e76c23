/*
 * Shows the order confirmation for one shop. onCreate reads shopid and shopname from the intent,
 * opens the local database, fills the goods list from that shop's cart rows and requests the
 * user's address list. The user can replace the address by picking one in AddressListActivity,
 * which comes back through onActivityResult. Submitting sends the cart lines, address and remark
 * to newmakeorder. The request callbacks never touch views themselves: they post a Message to h,
 * which shows a toast, redraws the address, or on success deletes the cart, records the shop and
 * opens payment.
 */
package com.talvono.sj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import myclass.DBOpenHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 确认订单: the shop's cart (table cart of myclass.DBOpenHelper), the delivery address (the default one from
 * addresslist, or one picked in AddressListActivity), then newmakeorder and on to PayBalanceAcivity.
 */
public class CarOrderActivity extends BaseActivity {
    /**
     * Request code for the address picker; onActivityResult only accepts results that carry it.
     */
    private static final int PICK_ADDRESS = 1;

    private Context context;
    private View top;
    private TextView tv_contact, tv_address, tv_total;
    private EditText et_content;
    private ListView lv_goods;
    private SQLiteDatabase db;
    /**
     * Both come from the starting intent. shopid selects the cart rows and is sent with the order;
     * it and shopname are saved to caigou after a successful order.
     */
    private String shopid = "", shopname = "";
    /**
     * These stay empty until the default address arrives or one is picked; an empty address makes
     * submit refuse to send.
     */
    private String contactname = "", phone = "", address = "";
    /** One cart row each: name, quantity, unit price, and goodsid or pid. */
    private ArrayList<String[]> lines = new ArrayList<String[]>();
    /**
     * Sum of unit price times quantity over all lines, rebuilt by each loadCart call.
     */
    private float total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order);
        context = this;
        Intent intent = getIntent();
        shopid = intent.getStringExtra("shopid");
        shopname = intent.getStringExtra("shopname");
        // Kept open for the activity's life: loadCart reads it, h deletes from it after an order,
        // and onDestroy closes it.
        db = new DBOpenHelper(this).getWritableDatabase();

        top = findViewById(R.id.top);
        setHeaderTitle(top, "确认订单");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_contact = findViewById(R.id.tv_contact);
        tv_address = findViewById(R.id.tv_address);
        tv_total = findViewById(R.id.tv_total);
        et_content = findViewById(R.id.et_content);
        lv_goods = findViewById(R.id.lv_goods);
        ((TextView) findViewById(R.id.tv_shopname)).setText(shopname);

        findViewById(R.id.ll_address).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(CarOrderActivity.this, AddressListActivity.class);
                pick.putExtra("flag", "1");
                startActivityForResult(pick, PICK_ADDRESS);
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Reads the cart, then starts the address request; submit needs both lines and address to
        // be filled.
        loadCart();
        getDefaultAddress();
    }

    private void loadCart() {
        // Cleared first so that calling loadCart again rebuilds the list and total instead of
        // appending to them.
        lines.clear();
        total = 0;
        Cursor cursor = db.rawQuery("select * from cart where shopid=?", new String[]{String.valueOf(shopid)});
        while (cursor.moveToNext()) {
            String pid = cursor.getString(cursor.getColumnIndex("pid"));
            // A row with a null pid is a plain item counted in goodscount; a row with a pid is an
            // option item counted in pnum.
            String num = cursor.getString(cursor.getColumnIndex(pid == null ? "goodscount" : "pnum"));
            String cost = cursor.getString(cursor.getColumnIndex("goodscost"));
            // The id sent to the server is goodsid for plain rows and pid for option rows.
            String id = pid == null ? cursor.getString(cursor.getColumnIndex("goodsid")) : pid;
            // The fifth element marks the row kind, empty for plain and "1" for option; submit
            // uses it to choose which pair of id and count lists the line goes into.
            lines.add(new String[]{cursor.getString(cursor.getColumnIndex("goodsname")), num, cost, id, pid == null ? "" : "1"});
            // Example: rows at 3.5 x 2 and 1.25 x 4 give 7.0 + 5.0 = 12.0. A cost or count that is
            // not a number throws NumberFormatException here.
            total += Float.valueOf(cost) * Integer.valueOf(num);
        }
        cursor.close();
        lv_goods.setAdapter(new LineAdapter());
        // Rounds to two decimals for display: 12.3456 becomes Math.round(1234.56) = 1235, then
        // 12.35.
        tv_total.setText("合计: ￥" + Math.round(total * 100) / 100f);
    }

    private void showAddress() {
        tv_contact.setText(contactname + "  " + phone);
        tv_address.setText(address);
    }

    /**
     * Runs the results of the network callbacks on the thread that built the activity; arg1
     * selects the action and obj carries a message text or an order id.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1:
                    // arg1 1 carries either an error text from the server or the fixed retry text.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    showAddress();
                    break;
                case 3:
                    // arg1 3 means the order exists on the server, so this shop's cart rows are
                    // removed before leaving. The shop is remembered in caigou, and the payment
                    // screen gets the new order id.
                    db.delete("cart", "shopid = ?", new String[]{String.valueOf(shopid)});
                    SharedPreferences.Editor caigou = getSharedPreferences("caigou", MODE_PRIVATE).edit();
                    caigou.putString("shopid", shopid);
                    caigou.putString("shopname", shopname);
                    caigou.commit();
                    Intent pay = new Intent(CarOrderActivity.this, PayBalanceAcivity.class);
                    pay.putExtra("orderid", msg.obj.toString());
                    pay.putExtra("paytype", "order");
                    pay.putExtra("waitpay_cost", "");
                    startActivity(pay);
                    // Finishing removes this screen, so going back from payment does not return to
                    // an emptied cart.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /** The default address, or the first one when none is marked default. */
    private void getDefaultAddress() {
        // Asks for the first page of the user's addresses, sending the account and the encoded
        // password.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=addresslist&uid=" + account + "&pwd=" + Uri.encode(password)
                + "&datatype=json&page=1";
        RequestManager.getInstance(context).requestAsyn(url, 0, new HashMap<String, String>(), new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // Stops on a server error or a missing list, and also when contactname is
                    // already set, so an address the user picked before this answer arrived is not
                    // overwritten.
                    if (object.getString("error").equals("true") || object.isNull("msg") || !contactname.equals("")) {
                        return;
                    }
                    JSONArray list = object.getJSONArray("msg");
                    // Starts at the first entry, and the loop keeps the last entry marked default:
                    // with defaults at 1 and 3, entry 3 is chosen.
                    int chosen = 0;
                    for (int i = 0; i < list.length(); i++) {
                        if (list.getJSONObject(i).getString("default").equals("1")) {
                            chosen = i;
                        }
                    }
                    // An empty list leaves the address empty, and submit will then ask the user to
                    // choose one.
                    if (list.length() > 0) {
                        JSONObject one = list.getJSONObject(chosen);
                        contactname = one.getString("contactname");
                        phone = one.getString("phone");
                        address = one.getString("address");
                        // The fields are set here but drawn through h with arg1 2.
                        Message msg = new Message();
                        msg.arg1 = 2;
                        h.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request only logs, leaving the address empty until the user picks one.
                Log.e("result", errorMsg);
            }
        });
    }

    private void submit() {
        // The address is checked before the cart; if either is empty, a toast is shown and nothing
        // is sent.
        if (address.equals("")) {
            Toast.makeText(context, "请选择收货地址", Toast.LENGTH_SHORT).show();
            return;
        }
        if (lines.size() == 0) {
            Toast.makeText(context, "购物车为空", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder goodsid = new StringBuilder(), goodscount = new StringBuilder();
        StringBuilder pid = new StringBuilder(), pnum = new StringBuilder();
        // Splits lines into two comma lists per kind. Example: plain 5 x2, option 9 x1 and plain 7
        // x3 give goodsid 5,7, goodscount 2,3, pid 9 and pnum 1. Ids and counts stay aligned
        // because every line appends to both lists of its pair.
        for (String[] line : lines) {
            StringBuilder ids = line[4].equals("1") ? pid : goodsid, nums = line[4].equals("1") ? pnum : goodscount;
            // A comma goes before every item but the first of its list.
            ids.append(ids.length() > 0 ? "," : "").append(line[3]);
            nums.append(nums.length() > 0 ? "," : "").append(line[1]);
        }
        // Text fields are passed through Uri.encode; the id and count lists are appended as built.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=newmakeorder&shopid=" + Uri.encode(shopid) + "&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json&contactname=" + Uri.encode(contactname) + "&phone="
                + Uri.encode(phone) + "&address=" + Uri.encode(address) + "&content=" + Uri.encode(et_content.getText().toString())
                + "&goodsid=" + goodsid + "&goodscount=" + goodscount + "&pid=" + pid + "&pnum=" + pnum;
        RequestManager.getInstance(context).requestAsyn(url, 0, new HashMap<String, String>(), new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject object = new JSONObject(result.toString());
                    // An error answer's msg is a text to show; a success answer's msg is an object
                    // holding orderid.
                    if (object.getString("error").equals("true")) {
                        msg.arg1 = 1;
                        msg.obj = object.getString("msg");
                    } else {
                        msg.arg1 = 3;
                        msg.obj = object.getJSONObject("msg").getString("orderid");
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed, or lacks those fields, is shown as the retry
                    // text.
                    msg.arg1 = 1;
                    msg.obj = "网络延迟，请稍后重试";
                }
                h.sendMessage(msg);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request only logs: no toast appears, and the user may tap submit again.
                Log.e("result", errorMsg);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores a cancelled pick, another request code, or a result without data.
        if (requestCode == PICK_ADDRESS && resultCode == RESULT_OK && data != null) {
            // AddressListActivity returns the choice as the name, tel and addr extras. Setting
            // contactname here also makes a later default-address answer be ignored.
            contactname = data.getStringExtra("name");
            phone = data.getStringExtra("tel");
            address = data.getStringExtra("addr");
            showAddress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate.
        db.close();
    }

    /**
     * Shows each cart line as its name, x and the quantity, and the unit price.
     */
    private class LineAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lines.size();
        }

        @Override
        public Object getItem(int position) {
            return lines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Lines have no stable id, so the position serves as one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only its texts are replaced.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_car_order, null);
            }
            String[] line = lines.get(position);
            ((TextView) convertView.findViewById(R.id.name)).setText(line[0]);
            ((TextView) convertView.findViewById(R.id.shuliang)).setText("x" + line[1]);
            ((TextView) convertView.findViewById(R.id.cost)).setText("￥" + line[2]);
            return convertView;
        }
    }
}
