/*
 * Runs a shop's ordering screen: a list of top-level categories, a horizontal strip of
 * second-level categories, a grid of goods, and a cart kept in the local SQLite table "cart" with
 * rows keyed by shopid and goodsid. onCreateView reads the shop from the host activity's intent,
 * builds the views and requests the shop's goods. The reply reaches the static handler as arg1=2
 * and is parsed into category and goods lists; the handler then posts what=1, which selects the
 * first category and fills beans2, the list the grid shows. The add and remove buttons write the
 * cart table through addcar and delcart and then post arg1=3, so the handler recomputes the badge
 * count and the total with searchCar and getCarTotalPrice.
 */
package fragment;

import adapter.PupCarAdapter;
import adapter.ShoptTypeAdapter2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean2;
import bean.ShoptypeBean;

import com.talvono.sj.CarOrderActivity;
import com.talvono.sj.DishesActivity22;
import com.talvono.sj.DishesParticularActivity22;
import com.talvono.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * 订餐
 */
@SuppressLint("NewApi")
@TargetApi(11)
public class FramentOrder2 extends Fragment {
    /**
     * Root layout inflated in onCreateView; initView finds every widget through it, so it must be
     * inflated before initView runs.
     */
    View view;
    private MyApp myApp;
    /**
     * Shared cursor that search, searchCar, addcar, delcart, delcart2 and getCarTotalPrice each
     * reassign and close again before they return.
     */
    private Cursor cursor;
    private ListView list;
    private ImageView buyImg;
    private ViewGroup anim_layout;// 动画层，用来放置飞向购物车的图片
    /**
     * Rebuilt from the cart table after every cart write, so the cart list always shows fresh
     * database rows rather than an edited copy.
     */
    private PupCarAdapter carAdapter;
    /**
     * Created only in the what=1 branch of the handler, once the goods have arrived, so it stays
     * null until then; onStart checks for that before notifying.
     */
    private GoodsAdapter adapter;
    private TextView del, close;
    private TextView order_total;
    private LayoutInflater inflater;
    HorizontalScrollView horizontalstyle;
    private GridView gv_goodds;
    private ListView lv_goodsstyle;
    private DBOpenHelper helper;
    private SQLiteDatabase db;
    /**
     * ContentValues reused by every update; only "goodscount" is ever put, and put replaces the
     * earlier value, so each update writes just that one column.
     */
    private ContentValues cv;
    private TextView shopnotice;
    /**
     * Overwritten in getData from the intent extras "shopid" and "shopname"; if an extra is
     * absent, getStringExtra leaves the field null.
     */
    private String shopid = "", shopname = "";
    /**
     * Badge on the cart icon. searchCar rewrites its text on every call, and setAnim uses its
     * position as the target of the flying dot.
     */
    private BadgeView order_num;
    /**
     * Every goods item in the shop's reply, each tagged with the id of its top-level category
     * (parent_id) and its second-level category (parent_id2).
     */
    private ArrayList<GoodsBean2> GoodsBean2s;
    /**
     * goodsstyles holds the entries whose parent_id is "0" and goodsstyles2 holds all other
     * entries. goodsstyles backs shoptTypeAdapter2, so it is filled in place and never replaced.
     */
    private ArrayList<ShoptypeBean> goodsstyles, goodsstyles2;
    private ShoptTypeAdapter2 shoptTypeAdapter2;
    /**
     * Second-level categories of the top-level category that is currently selected; the index of
     * each entry equals the tag of its view in the strip.
     */
    private ArrayList<ShoptypeBean> shoptype2;
    /**
     * Every strip item view inflated so far; a click on any strip item walks this list to reset
     * the highlight on each item.
     */
    private ArrayList<View> shoptype2Views;
    private LinearLayout root_shoptype2, ll_pay;
    /**
     * Public and static, so any code holding the class can post messages 33 and 34 to it; it is
     * reassigned each time a view is created.
     */
    public static Handler handler;
    private Context context;
    /**
     * Goods that the grid currently shows. GoodsAdapter reads this list directly, so every filter
     * step clears it, refills it and then notifies the adapter.
     */
    private ArrayList<GoodsBean2> beans2;
    private View contentView;
    private int AnimationDuration = 800;
    /**
     * getView treats "0" as a closed shop; the value is also passed on to both detail activities.
     */
    private String open = "";

    /**
     * Order matters here: getData sets context, the database and the lists; initView then finds
     * the widgets, and the click listener below uses ll_pay from initView. The request is sent
     * before the handler is assigned, and its callback reads the static field only when the reply
     * comes in.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so the layout parameters of the root element are not
        // applied until the fragment attaches the view.
        view = inflater.inflate(R.layout.frament_orderdishes2, null);
        contentView = inflater.inflate(R.layout.chain_shopgoods, null);
        context = getActivity();
        getData();
        initView();
        ll_pay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // searchCar returns the summed quantity for this shop, and as a side effect it
                // refreshes the badge; any value above 0 means there is at least one unit to
                // order.
                if (searchCar(shopid) > 0) {
                    Intent i = new Intent(context, CarOrderActivity.class);
                    i.putExtra("shopid", shopid);
                    i.putExtra("shopname", shopname);
                    startActivity(i);
                } else {
                    Util.alertdialog(context, "购物车为空", "请添加商品");
                }
            }
        });

        /**************请求商家资源*****************/
        getShopResource();
        /********************************************/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what and arg1 are switched separately. sendEmptyMessage(1) leaves arg1 at 0 and
                // new Message() leaves what at 0, so each message here reaches only one of the two
                // switches.
                switch (msg.what) {
                    case 1:
                        /********默认进来让第一个分类左边列表选中*********/
                        for (int i = 0; i < goodsstyles.size(); i++) {
                            if (i == 0) {
                                goodsstyles.get(i).setIsselected(true);
                            } else {
                                goodsstyles.get(i).setIsselected(false);
                            }
                        }
                        beans2.clear();
                        /********我们右边要显示的是二级分类的图标*******/
                        selectedGoodsType(0);
                        /********默认这个第二分类选好的话后面要显示的商品****/
                        for (int j = 0; j < GoodsBean2s.size(); j++) {
                            // A goods item is kept only if both of its ids match. For example,
                            // with top-level id "5" whose first subcategory is "12", only goods
                            // carrying parent_id "5" and parent_id2 "12" are shown.
                            if (goodsstyles.get(0).getId().equals(GoodsBean2s.get(j).getParent_id()) && shoptype2.get(0).getId().equals(GoodsBean2s.get(j).getParent_id2())) {
                                beans2.add(GoodsBean2s.get(j));
                            }
                        }
                        // The grid gets its adapter only here, once the goods lists exist.
                        adapter = new GoodsAdapter(beans2);
                        gv_goodds.setAdapter(adapter);
                        // The cart table persists across screens, so the badge and the total are
                        // rebuilt from it as soon as the goods are shown.
                        searchCar(shopid);
                        getCarTotalPrice(shopid);
                        break;
                }
                switch (msg.arg1) {
                    case 1:
                        /*************获取商家公告*********************/
                        if (msg.obj != null) {
                            shopnotice.setText(msg.obj.toString());
                        }
                        break;
                    case 2:
                    /**********请求商家商品资源***********/
                        if (msg.obj != null) {
                            try {
                                // Expected reply shape: {"error":..., "msg":[{id, name, parent_id,
                                // det:[...]}]}. An "error" value of "true" or a null "msg" stops
                                // parsing, and case 1 is then never posted.
                                JSONObject jo = new JSONObject(msg.obj.toString());
                                if (jo.getString("error").equals("true")) {
                                    return;
                                }
                                if (jo.isNull("msg")) {
                                    return;
                                }

                                JSONArray ja = jo.getJSONArray("msg");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject jo2 = ja.getJSONObject(i);
                                    // A parent_id of "0" marks a top-level category. Any other
                                    // entry is a second-level category, and only those entries
                                    // carry goods under "det".
                                    if (jo2.getString("parent_id").equals("0")) {
                                        ShoptypeBean gsb = new ShoptypeBean();
                                        gsb.setId(jo2.getString("id"));
                                        gsb.setname(jo2.getString("name"));
                                        // i counts every array entry, so this flag is set only
                                        // when the very first entry is a top-level category; case
                                        // 1 resets the flags anyway.
                                        if (i == 0) {
                                            gsb.setIsselected(true);
                                        }
                                        goodsstyles.add(gsb);
                                        Log.e("级分类的名成", jo2.getString("name") + "|" + jo2.getString("id"));
                                    } else {
                                        ShoptypeBean gsb2 = new ShoptypeBean();
                                        gsb2.setId(jo2.getString("id"));
                                        gsb2.setname(jo2.getString("name"));
                                        gsb2.setParent_id(jo2.getString("parent_id"));
                                        goodsstyles2.add(gsb2);

                                        Log.e("级分类的名成", jo2.getString("name") + "|" + "id" + jo2.getString("id") + "parent_id=" + jo2.getString("parent_id"));
                                        JSONArray ja2 = jo2.getJSONArray("det");
                                        for (int k = 0; k < ja2.length(); k++) {
                                            JSONObject jo3 = ja2.getJSONObject(k);
                                            GoodsBean2 gb = new GoodsBean2();
                                            gb.setId(jo3.getString("id"));
                                            gb.setname(jo3.getString("name"));
                                            gb.setimg(jo3.getString("img"));
                                            // cost and bagcost come as strings and are parsed to
                                            // float; "count" is the stock that addcar checks
                                            // against.
                                            gb.setcost(Float.valueOf(jo3.getString("cost")));
                                            gb.setbagcost(Float.valueOf(jo3.getString("bagcost")));
                                            gb.setcounts(jo3.getString("count"));
                                            gb.setsellcount(jo3.getString("sellcount"));
                                            gb.settypeid(jo3.getString("typeid"));
                                            gb.setHave_det(jo3.getString("have_det"));
                                            // Goods take both ids from their subcategory entry. An
                                            // entry {id:"12", parent_id:"5"} gives every item
                                            // under its "det" parent_id "5" and parent_id2 "12".
                                            gb.setParent_id(jo2.getString("parent_id"));
                                            gb.setParent_id2(jo2.getString("id"));
                                            gb.setAttr(jo3.getString("goodattr"));
                                            GoodsBean2s.add(gb);
                                        }

                                    }

                                }

                                // The category list is told of its new rows. Message 1 is posted
                                // only after the whole array is parsed, so case 1 sees complete
                                // lists.
                                shoptTypeAdapter2.notifyDataSetChanged();
                                handler.sendEmptyMessage(1);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    /****************请求购物车返回的信息************************/
                    case 3:
                        // Posted by the grid's add and remove buttons; arg2 and obj are not read
                        // here. The notify redraws the per-item quantities, and the two calls
                        // refresh the badge and the total.
                        Log.e("-----------", "---------");
                        adapter.notifyDataSetChanged();
                        searchCar(shopid);
                        getCarTotalPrice(shopid);
                        break;
                    // Posted by the cart panel's clear button, so the grid drops its quantity
                    // labels.
                    case 25:
                        adapter.notifyDataSetChanged();
                        break;
                    case 33:
                        // 向购物车中添加指定id的商品
                        String data = String.valueOf(msg.obj);
                        int count = searchCar(shopid);
                        Log.e("count", count + "  count");
                        Log.e("count", data + "  id");
                        Log.e("count", shopid + "  shopid");
                        // obj holds a goods id string. The item is added only if this shop already
                        // has something in the cart, and each entry in GoodsBean2s with that id
                        // goes through addcar.
                        if (count > 0) {
                            for (int i = 0; i < GoodsBean2s.size(); i++) {
                                if (GoodsBean2s.get(i).getId().equals(data)) {
                                    addcar(GoodsBean2s.get(i));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        searchCar(shopid);
                        getCarTotalPrice(shopid);
                        break;
                    case 34:
                        Log.e("34", "34");
                        // obj holds an index into getAllGoodsBean2List's row order. delcart2
                        // lowers that row's count but does not rebuild the cart list, so the list
                        // is rebuilt here.
                        int ind = Integer.parseInt(msg.obj.toString());
                        delcart2(ind);
                        carAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(), "FramentOrder2");
                        list.setAdapter(carAdapter);
                        carAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        /***********更新购物车商品数量***********/
                        searchCar(shopid);
                        getCarTotalPrice(shopid);
                        break;
                }
            }
        };
        /**********加载商家分类**********/
        shoptTypeAdapter2 = new ShoptTypeAdapter2(getActivity(), goodsstyles);
        lv_goodsstyle.setAdapter(shoptTypeAdapter2);
        lv_goodsstyle.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Does the same selection as case 1, but for the tapped row. The grid is filtered
                // to the first subcategory of the new top-level category, which matches the strip
                // item that selectedGoodsType highlights.
                for (int j = 0; j < goodsstyles.size(); j++) {
                    if (position == j) {
                        goodsstyles.get(j).setIsselected(true);
                    } else {
                        goodsstyles.get(j).setIsselected(false);
                    }
                }
                beans2.clear();
                selectedGoodsType(position);
                for (int j = 0; j < GoodsBean2s.size(); j++) {
                    if (goodsstyles.get(position).getId().equals(GoodsBean2s.get(j).getParent_id()) && shoptype2.get(0).getId().equals(GoodsBean2s.get(j).getParent_id2())) {
                        beans2.add(GoodsBean2s.get(j));
                    }
                }
                adapter.notifyDataSetChanged();
                shoptTypeAdapter2.notifyDataSetChanged();
            }
        });

        /******************购物车******************************/
        RelativeLayout rl_shopbox = view.findViewById(R.id.rl_shopbox);
        // Tapping the cart icon opens the panel only when this shop's cart holds at least one
        // unit; otherwise nothing happens.
        rl_shopbox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (searchCar(shopid) > 0) {
                    carAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(), "FramentOrder2");
                    list.setAdapter(carAdapter);
                    carAdapter.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);
                    order_num.setVisibility(View.VISIBLE);
                    order_total.setVisibility(View.VISIBLE);
                    // The del and close listeners are set again on every open; setOnClickListener
                    // replaces the earlier listener, so only one of each is active.
                    del.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removes every cart row for this shop in one call. The badge and the
                            // total are then set to "0" directly instead of being recomputed.
                            db.delete("cart", "shopid = ?", new String[]{String.valueOf(shopid)});
                            Message msg = new Message();
                            msg.arg1 = 25;
                            handler.sendMessage(msg);
                            order_num.setText("0");
                            order_total.setText("0");
                            list.setVisibility(View.GONE);
                        }
                    });
                    close.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            list.setVisibility(View.GONE);
                        }
                    });
                }
            }


        });
        return view;
    }

    //用于切换商品二级标签
    private void selectedGoodsType(int position) {
        // Rebuilds shoptype2 and the strip for the top-level category at position. The strip views
        // are removed first, so each call shows only this category's subcategories.
        shoptype2.clear();
        root_shoptype2.removeAllViews();
        for (int i = 0; i < goodsstyles2.size(); i++) {
            // If position is out of range, no subcategory matches and both shoptype2 and the strip
            // stay empty.
            if (goodsstyles.size() > position) {
                if (goodsstyles2.get(i).getParent_id().equals(goodsstyles.get(position).getId())) {
                    shoptype2.add(goodsstyles2.get(i));
                }
            }
        }
        for (int i = 0; i < shoptype2.size(); i++) {
            final View rootView = inflater.inflate(R.layout.item_horizontalstyle, null);
            TextView txt = rootView.findViewById(R.id.ordertype2);
            // The first item is styled as selected, because both callers fill the grid with
            // subcategory 0.
            if (i == 0) {
                txt.setBackground(context.getResources().getDrawable(R.drawable.line161));
                txt.setText(shoptype2.get(i).getname());
                txt.setTextColor(context.getResources().getColor(R.color.hearbackground));
            } else {
                txt.setText(shoptype2.get(i).getname());
            }
            // The tag is the item's index in shoptype2; the click reads it back as sonid.
            rootView.setTag(i);
            rootView.setOnClickListener(new OnClickListener() {
                @SuppressLint("NewApi")
                @Override
                public void onClick(View v) {
                    // Resets every strip view to the unselected look, then highlights only the
                    // tapped view, so exactly one item looks selected after a click.
                    beans2.clear();
                    int sonid = (Integer) v.getTag();
                    for (int i = 0; i < shoptype2Views.size(); i++) {
                        //注意findViewById和shoptype2Views有关系
                        TextView view1 = shoptype2Views.get(i).findViewById(R.id.ordertype2);
                        view1.setBackground(context.getResources().getDrawable(R.drawable.line161));
                        view1.setTextColor(context.getResources().getColor(R.color.gray));
                    }

                    TextView view1 = rootView.findViewById(R.id.ordertype2);
                    view1.setBackground(context.getResources().getDrawable(R.drawable.line16));
                    view1.setTextColor(context.getResources().getColor(R.color.hearbackground));
                    // Filters on the subcategory id alone; the parent_id check is not needed
                    // because each subcategory's goods carry that subcategory's own parent_id.
                    for (int k = 0; k < GoodsBean2s.size(); k++) {
                        if (GoodsBean2s.get(k).getParent_id2().equals(shoptype2.get(sonid).getId())) {
                            Log.e(">>>>>>id<<<<<<<", GoodsBean2s.get(k).getParent_id2() + "|" + shoptype2.get(sonid).getId());
                            beans2.add(GoodsBean2s.get(k));
                        }
                    }

                    Log.e("Shumu", sonid + "fsdfdsf" + beans2.size() + "dget");
                    adapter.notifyDataSetChanged();
                }
            });
            shoptype2Views.add(rootView);
            root_shoptype2.addView(rootView);

        }
    }

    /******************************************
     * 请求商家资源
     **************************************************/
    private void getShopResource() {
        // The shop id goes straight into the query string, and the params map stays empty. On
        // success the raw reply is posted as arg1=2 and parsed on the main thread by the handler.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getshopnew&shopid=" + shopid + "&datatype=json";
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = result;
                handler.sendMessage(msg);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // A failed request only shows an alert; nothing retries it, so the category and
                // goods lists stay empty.
                Util.alertdialog(context, "提示信息", "网络延迟,请稍后重试");
            }
        });
    }


    /*****************************************
     * 初始化控件
     ************************************************/
    @SuppressWarnings("deprecation")
    private void initView() {
        horizontalstyle = view.findViewById(R.id.horizontalstyle);
        // The second-level strip is the container inside the horizontal scroll view, so a long row
        // of subcategories scrolls sideways.
        root_shoptype2 = horizontalstyle.findViewById(R.id.root_shoptype2);
        lv_goodsstyle = view.findViewById(R.id.lv_goodsstyle);
        gv_goodds = view.findViewById(R.id.gv_goodds);
        gv_goodds.setSelector(new ColorDrawable(Color.TRANSPARENT));//去掉点击GridView的默认颜色
        shopnotice = view.findViewById(R.id.shopnotice);

        order_num = view.findViewById(R.id.order_num);
        order_total = view.findViewById(R.id.order_total);

        list = view.findViewById(R.id.list);
        View view1 = View.inflate(context, R.layout.pup_cartop, null);
        // The header is added before any adapter is set on the list, which older Android versions
        // require for header views. It holds the del and close buttons that rl_shopbox wires up
        // later.
        list.addHeaderView(view1);
        del = view1.findViewById(R.id.del);
        close = view1.findViewById(R.id.close);
        ll_pay = view.findViewById(R.id.ll_pay);
    }

    private void getData() {
        // Cart data lives in the local database; getReadableDatabase normally returns the same
        // writable database, and all inserts, updates and deletes go through this db.
        myApp = (MyApp) getActivity().getApplicationContext();
        helper = new DBOpenHelper(getActivity());
        db = helper.getReadableDatabase();
        cv = new ContentValues();
        goodsstyles = new ArrayList<>();
        goodsstyles2 = new ArrayList<>();
        shoptype2 = new ArrayList<>();
        shoptype2Views = new ArrayList<>();
        GoodsBean2s = new ArrayList<>();
        Intent intent = getActivity().getIntent();
        shopid = intent.getStringExtra("shopid");
        shopname = intent.getStringExtra("shopname");
        // No other line assigns open, so the closed-shop branch in getView is never taken from
        // this fragment's own data.
        open = "1";
        beans2 = new ArrayList<>();
    }

    // 获得购物车中本店的所有商品
    private List<GoodsBean2> getAllGoodsBean2List() {
        // Reads every cart row for this shop in table order; delcart2 and case 34 index into this
        // same order. pid and pnum are mapped to Ggid and Ggnum.
        List<GoodsBean2> list = new ArrayList<GoodsBean2>();
        @SuppressLint("Recycle")
        Cursor cursor = db.rawQuery("select * from cart where shopid=?", new String[]{String.valueOf(shopid)});
        while (cursor.moveToNext()) {
            GoodsBean2 goodbean = new GoodsBean2();
            String goodsid = cursor.getString(cursor.getColumnIndex("goodsid"));// 商品id，调用商品实体
            String shopid2 = cursor.getString(cursor.getColumnIndex("shopid"));
            String goodsname = cursor.getString(cursor.getColumnIndex("goodsname"));
            String goodscount = cursor.getString(cursor.getColumnIndex("goodscount"));
            String goodscost = cursor.getString(cursor.getColumnIndex("goodscost"));
            String pid = cursor.getString(cursor.getColumnIndex("pid"));
            String pnum = cursor.getString(cursor.getColumnIndex("pnum"));

            goodbean.setId(goodsid);
            goodbean.setShopid(shopid2);
            goodbean.setname(goodsname);
            goodbean.setcounts(goodscount);
            goodbean.setcost(Float.valueOf(goodscost));
            goodbean.setGgid(pid);
            goodbean.setGgnum(pnum);
            list.add(goodbean);
        }
        cursor.close();
        return list;
    }

    /**************************************************************************************/
    @TargetApi(11)
    private class GoodsAdapter extends BaseAdapter {
        /**
         * Assigned by the constructor and setData, but getCount, getItem and getView all read
         * beans2 instead.
         */
        ArrayList<GoodsBean2> data;

        public void setData(ArrayList<GoodsBean2> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        public GoodsAdapter(ArrayList<GoodsBean2> data) {
            super();
            this.data = data;
        }

        @Override
        public int getCount() {
            return beans2.size();
        }

        @Override
        public Object getItem(int position) {
            return beans2.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Holder pattern: a new row inflates its layout once and caches its child views in the
            // tag; a recycled row reuses them.
            MyHolder holder;
            if (convertView == null) {
                holder = new MyHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_frament_orderdishes2, null);
                holder.im_goods = convertView.findViewById(R.id.imageView1);
                holder.tv_goodname = convertView.findViewById(R.id.goodsname);
                holder.tv_goodssellcount = convertView.findViewById(R.id.xiaoliang);
                holder.tv_goodprice = convertView.findViewById(R.id.goodscost);
                holder.chain_delgdbtn = convertView.findViewById(R.id.delgdbtn);
                holder.tv_goodscountss = convertView.findViewById(R.id.goodscoust);
                holder.chain_addgdbtn = convertView.findViewById(R.id.addgdbtn);

                holder.ll_choose_option = convertView.findViewById(R.id.ll_choose_option);
                holder.bt_guige = convertView.findViewById(R.id.spec);

                holder.goodsout = convertView.findViewById(R.id.goodsout);
                holder.goodattr = convertView.findViewById(R.id.goodattr);
                holder.ll_sellout = convertView.findViewById(R.id.ll_sellout);
                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }

            final GoodsBean2 goodsBean = beans2.get(position);
            String imgname = goodsBean.getimg();
            // A row is shown only if it shares both category ids with beans2's first item. The
            // lists built in case 1 and by a strip click meet this rule, so normally every row is
            // shown.
            if (beans2.size() > 0) {
                if ((goodsBean.getParent_id().equals(beans2.get(0).getParent_id())) && goodsBean.getParent_id2().equals(beans2.get(0).getParent_id2())) {
                    convertView.setVisibility(View.VISIBLE);
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else {
                convertView.setVisibility(View.GONE);
            }

            // An image name of "1" is treated as no image. The tag remembers the last name loaded,
            // so a recycled row does not reload the same picture.
            if (imgname != null) {
                if (!imgname.equals("1")) {
                    if (!imgname.equals(holder.im_goods.getTag())) {
                        ImageLoader.getInstance().displayImage(MyApp.ImgUrl(imgname), holder.im_goods);
                        holder.im_goods.setTag(imgname);
                    }
                }
            }
            holder.tv_goodname.setText(goodsBean.getname());
            holder.tv_goodprice.setText(goodsBean.getcost() + "");
            holder.tv_goodssellcount.setText("月售 " + goodsBean.getsellcount());
            // search returns this goods item's quantity in the cart table. At 0 the count label
            // and the minus button are hidden, leaving only the plus button.
            int goodsNum = search(goodsBean.getId());
            if (goodsNum == 0) {
                holder.tv_goodscountss.setVisibility(View.GONE);
                holder.chain_delgdbtn.setVisibility(View.GONE);
            } else {
                holder.tv_goodscountss.setVisibility(View.VISIBLE);
                holder.chain_delgdbtn.setVisibility(View.VISIBLE);
                holder.tv_goodscountss.setText(goodsNum + "");
            }

            // An empty attribute falls back to the default unit "/斤"; any other value is shown
            // after a slash.
            holder.goodattr.setText(goodsBean.getAttr().equals("") ? "/斤" : "/" + goodsBean.getAttr());

            if (goodsBean.getHave_det().equals("1")) {
                holder.bt_guige.setVisibility(View.VISIBLE);
            } else {
                holder.bt_guige.setVisibility(View.GONE);
            }

            if ("0".equals(open)) {//店铺是否打烊
                holder.ll_choose_option.setVisibility(View.GONE);
                holder.goodsout.setText("休息中");
            } else {
                // A stock of "0" swaps the add and remove controls for the sold-out mark.
                if (goodsBean.getcounts().equals("0")) {
                    holder.ll_sellout.setVisibility(View.VISIBLE);
                    holder.ll_choose_option.setVisibility(View.GONE);
                } else {
                    holder.ll_sellout.setVisibility(View.GONE);
                    holder.ll_choose_option.setVisibility(View.VISIBLE);
                }
                // Goods with specs ("1") hide the add and remove controls and show the spec
                // button, so they can only be ordered through DishesParticularActivity22.
                if (goodsBean.getHave_det().equals("1")) {
                    holder.bt_guige.setVisibility(View.VISIBLE);
                    holder.goodsout.setVisibility(View.GONE);
                    holder.ll_choose_option.setVisibility(View.GONE);
                } else {
                    holder.bt_guige.setVisibility(View.GONE);
                    holder.goodsout.setVisibility(View.GONE);
                }
            }
            // The view id is used to carry the row position. The click reads it back with getId()
            // as an index into beans2.
            holder.chain_addgdbtn.setId(position);
            holder.chain_addgdbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's window position is captured first, because it is where the
                    // animation starts. The dot flies only if addcart wrote a row; message 3 is
                    // posted in either case so the badge and total refresh.
                    int ai = v.getId();
                    int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                    v.getLocationInWindow(start_location);// 这是获取购买按钮的在屏幕的X、Y坐标
                    buyImg = new ImageView(context);// buyImg是动画的图片
                    buyImg.setImageResource(R.drawable.dotred);// 设置buyImg的图片

                    if (addcart(ai)) {
                        setAnim(buyImg, start_location);// 开始执行动画
                    }
                    Message msg = new Message();
                    msg.arg1 = 3;
                    msg.arg2 = ai;
                    msg.obj = "add";
                    handler.sendMessage(msg);
                }
            });

            holder.chain_delgdbtn.setId(position);
            holder.chain_delgdbtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decrements first, then reads the new quantity back from the table. When it
                    // reaches 0, the count label and the minus button are hidden in this row right
                    // away.
                    int di = v.getId();
                    delcart(di);
                    int goodsNum = search(beans2.get(di).getId());
                    //已经选择了商品
                    holder.tv_goodscountss.setText(goodsNum + "");
                    if (goodsNum == 0) {
                        holder.tv_goodprice.setVisibility(View.VISIBLE);
                        holder.tv_goodscountss.setVisibility(View.GONE);
                        holder.chain_delgdbtn.setVisibility(View.GONE);
                    }
                    Message msg = new Message();
                    msg.arg1 = 3;
                    msg.arg2 = di;
                    msg.obj = "del";
                    handler.sendMessage(msg);
                }
            });
            holder.bt_guige.setId(position);
            holder.bt_guige.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the spec screen with the shop, the goods id and the open flag.
                    GoodsBean2 goodbean = beans2.get(v.getId());
                    Intent dishes22 = new Intent(context, DishesParticularActivity22.class);
                    dishes22.putExtra("shopid", shopid);
                    dishes22.putExtra("goodsid", goodbean.getId());
                    dishes22.putExtra("shopname", shopname);
                    dishes22.putExtra("open", open);
                    context.startActivity(dishes22);
                }
            });

            holder.im_goods.setId(position);
            holder.im_goods.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture opens the detail screen only for goods without specs.
                    GoodsBean2 goodbean = beans2.get(v.getId());
                    if (!goodbean.getHave_det().equals("1")) {
                        Intent dishes = new Intent(context, DishesActivity22.class);
                        dishes.putExtra("goodsid", goodbean.getId());
                        dishes.putExtra("shopid", shopid);
                        dishes.putExtra("open", open);
                        dishes.putExtra("shopname", shopname);
                        startActivity(dishes);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one grid row; getView stores an instance in each row's tag.
     */
    public static class MyHolder {
        ImageView im_goods;// 商品图片
        TextView tv_goodname;// 商品名称
        TextView tv_goodssellcount;// 商品销量
        TextView tv_goodprice;// 商品价格
        TextView tv_goodscountss;// 商品数目
        TextView goodsout, goodattr;
        Button bt_guige;//规格

        LinearLayout ll_choose_option;//选择按钮
        LinearLayout ll_sellout;//售空
        ImageView chain_addgdbtn;// 向购物车中添加商品
        ImageView chain_delgdbtn;// 向购物车中删除商品
    }

    /*
    * 根据商品ID搜索购物车中该商品的数量*/
    public int search(String id) {
        // Matches on goodsid alone, across all shops, and returns the goodscount of the last
        // matching row, or 0 when no row matches.
        cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid=?", new String[]{String.valueOf(id)});
        int num = 0;
        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                num = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));

                Log.e("商品个数", num + "");

            }
        } else {
            Log.e("没有数据Tom", "");
        }
        cursor.close();
        return num;
    }

    public int searchCar(String id) {
        // Adds goodscount plus pnum over every row of the shop. Rows (2,0) and (1,3) give 6, and
        // the badge is set to "6" before the value is returned.
        cursor = db.rawQuery("select * from cart where shopid =?", new String[]{String.valueOf(id)});
        int num = 0, count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                int per = cursor.getInt(cursor.getColumnIndex("goodscount"));
                int pnum = cursor.getInt(cursor.getColumnIndex("pnum"));
                num += per + pnum;
            }
        }
        cursor.close();
        // 仪表盘数量
        order_num.setText(num + "");
        return num;
    }

    // ========================================列表添加购物车
    public void addcart2(int i) {
        // i indexes the cart table's row order from getAllGoodsBean2List, not the grid.
        addcar(getAllGoodsBean2List().get(i));

    }
    /**************************************/

    public boolean addcart(int i) {
        // i indexes beans2, the grid's current list; the return value tells the caller whether a
        // row was written.
        return addcar(beans2.get(i));
    }

    public boolean addcar(GoodsBean2 gb) {
        // If a row exists, its count goes up by one unless that would pass the stock: with stock
        // "3" and a stored count of 3, ind becomes 4 and the call returns false. With no row, a
        // new row with count 1 is inserted, provided the stock is at least 1.
        cursor = db.rawQuery("select * from cart where goodsid=?", new String[]{String.valueOf(gb.getId())});
        @SuppressLint("Recycle")
        int count = cursor.getCount();
        if (count > 0) {
            int ind = 0;
            while (cursor.moveToNext()) {
                ind = cursor.getInt(cursor.getColumnIndex("goodscount"));

            }
            cursor.close();
            ind++;
            Log.e("count", gb.getcounts() + "  count111");
            Log.e("count", (ind - 1) + " ind111");
            int count2 = Integer.valueOf(gb.getcounts());
            if (count2 < ind) {
                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
                return false;
            }
            cv.put("goodscount", ind);
            db.update("cart", cv, "goodsid = ?", new String[]{String.valueOf(gb.getId())});

        } else {
            cursor.close();
            if (Integer.valueOf(gb.getcounts()) < 1) {
                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
                return false;
            }
            db.execSQL("insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)", new Object[]{shopid, gb.getId(), gb.getname(), String.valueOf(1), String.valueOf(gb.getcost())});
        }
        // After a successful write, the cart list is rebuilt from the table so that it matches the
        // new row.
        carAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(), "FramentOrder2");
        list.setAdapter(carAdapter);
        carAdapter.notifyDataSetChanged();
        return true;

    }

    public void delcart(int i) {
        // i indexes beans2. A count that drops to 0 deletes the row; any other value is written
        // back; with no row, nothing changes.
        GoodsBean2 gb = beans2.get(i);
        cursor = db.rawQuery("select * from cart where goodsid= ?", new String[]{String.valueOf(gb.getId())});

        int count = cursor.getCount();
        if (count > 0) {
            int ind = 0;
            while (cursor.moveToNext()) {
                ind = cursor.getInt(cursor.getColumnIndex("goodscount"));
            }
            ind--;

            if (ind == 0) {
                db.delete("cart", "goodsid = ?", new String[]{String.valueOf(gb.getId())});
                Log.e("是否删除数据\ufffd???", "" + db.delete("cart", "goodsid = ?", new String[]{String.valueOf(gb.getId())}));
            } else {
                cv.put("goodscount", ind);
                db.update("cart", cv, "goodsid = ?", new String[]{String.valueOf(gb.getId())});

            }
        }
        cursor.close();

        carAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(), "FramentOrder2");
        list.setAdapter(carAdapter);
        carAdapter.notifyDataSetChanged();
    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void delcart2(int i) {
        // Same decrement as delcart, but i indexes the cart table's row order. It does not rebuild
        // the cart list; case 34 does that after calling it.
        GoodsBean2 gb = getAllGoodsBean2List().get(i);
        cursor = db.rawQuery("select * from cart where goodsid= ?", new String[]{String.valueOf(gb.getId())});

        int count = cursor.getCount();
        if (count > 0) {
            int ind = 0;
            while (cursor.moveToNext()) {
                ind = cursor.getInt(cursor.getColumnIndex("goodscount"));
            }
            ind--;

            if (ind == 0) {
                db.delete("cart", "goodsid = ?", new String[]{String.valueOf(gb.getId())});
                Log.e("是否删除数据\ufffd???", "" + db.delete("cart", "goodsid = ?", new String[]{String.valueOf(gb.getId())}));
            } else {
                cv.put("goodscount", ind);
                db.update("cart", cv, "goodsid = ?", new String[]{String.valueOf(gb.getId())});

            }

        }
        cursor.close();

    }

    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void getCarTotalPrice(String id) {
        // Each row adds (goodscount + pnum) × goodscost. Rows (2, 3.5, 0) and (1, 2.25, 2) give 7
        // + 6.75 = 13.75.
        cursor = db.rawQuery("select * from cart where shopid =?", new String[]{String.valueOf(id)});
        float result = 0;
        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                result += cursor.getFloat(cursor.getColumnIndex("goodscount")) * cursor.getFloat(cursor.getColumnIndex("goodscost")) + cursor.getFloat(cursor.getColumnIndex("goodscost")) * cursor.getFloat(cursor.getColumnIndex("pnum"));
            }
        }
        cursor.close();
        Log.e("购物车数\ufffd???", "" + result);
        // Rounds to two decimals: 12.345 → Math.round(1234.5) = 1235 → 12.35.
        order_total.setText(Math.round(result * 100) / 100f + "");
    }

    // 动画方法
    private void setAnim(final View v, int[] start_location) {
        // The dot grows from half size to 1.5 times its size around its own centre while it moves.
        Animation mScaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(AnimationDuration);
        mScaleAnimation.setFillAfter(true);
        anim_layout = null;
        // Each call builds a new transparent layer on top of the window, so the dot can move over
        // every other view.
        anim_layout = createAnimLayout();
        anim_layout.addView(v);//把动画小球添加到动画层
        View view = addViewToAnimLayout(anim_layout, v, start_location);

        int[] end_location = new int[2];// 这是用来存储动画结束位置的X、Y坐标
        order_num.getLocationInWindow(end_location);// 购物车数量角标的位置

        // The offsets are measured from the button to the badge. A start of (100,800) and a badge
        // at (40,1500) give endX -60 and endY 700.
        int endX = end_location[0] - start_location[0];// 动画位移的X坐标
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标
        // X moves linearly while Y accelerates, so the combined path curves downward like a throw.
        TranslateAnimation mTranslateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        mTranslateAnimationX.setInterpolator(new LinearInterpolator());
        mTranslateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        mTranslateAnimationX.setFillAfter(true);

        TranslateAnimation mTranslateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        mTranslateAnimationY.setInterpolator(new AccelerateInterpolator());
        mTranslateAnimationY.setRepeatCount(0);
        mTranslateAnimationX.setFillAfter(true);

        // false lets each child keep its own interpolator. The set's duration is applied to every
        // child, so all three finish together.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.setFillAfter(false);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimationY);
        mAnimationSet.addAnimation(mTranslateAnimationX);
        mAnimationSet.setDuration(AnimationDuration);// 动画的执行时间
        view.startAnimation(mAnimationSet);
        // 动画监听事件
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // The dot is hidden once it reaches the badge.
                v.setVisibility(View.GONE);
            }
        });
    }

    private ViewGroup createAnimLayout() {
        // A full-size LinearLayout is added to the decor view, so its origin is the window's
        // origin and window coordinates can be used as margins directly.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }


    private View addViewToAnimLayout(final ViewGroup parent, final View view, int[] location) {
        // Places the view at the given window coordinates by using them as left and top margins
        // inside the full-window layer.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onStart() {
        // Rebuilds the badge, the total, the grid quantities and the cart list from the table, so
        // any cart changes made while the fragment was stopped show up when it returns.
        super.onStart();
        /************************************/
        searchCar(shopid);
        getCarTotalPrice(shopid);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        carAdapter = new PupCarAdapter(getActivity(), getAllGoodsBean2List(), "FramentOrder2");
        list.setAdapter(carAdapter);
        carAdapter.notifyDataSetChanged();
    }
}
