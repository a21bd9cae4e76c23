/*
 * Shows one goods item's detail page and keeps a local SQLite cart table in step with it. The page
 * fetches the item's data, images and comments over the network and renders them. getShopSource
 * posts its outcome to the static Handler h, whose arg1 18 branch fills the views and builds the
 * image pager through initImages and initAdapter. The add and remove buttons change goodsCount
 * first and then call addcart or delcart, which write this goods' row and may notify
 * ShopOrderDishesActivity22.h. The popup cart list acts on this shop's rows by list index through
 * add, del and the 33, 34 and 100 messages, and getAll recomputes the badge count and total from
 * those rows.
 */
package com.talvono.sj;

import adapter.PupCarAdapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.GoodsBean2;
import bean.ProductBean;
import bean.Shopimg;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;
import myapp.Mylog;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * State is shared between the handler, the click listeners and the cart methods: goodsCount
 * mirrors this goods' cart quantity, sumcart and sumcartcost mirror the shop's badge and total,
 * and the cursor field is reused by each method that runs a query.
 */
public class DishesActivity22 extends BaseActivity {
    private Context context;
    private TextView tv_num, tv_name, tv_count, tv_price, tv_eva, tv_sal, tv_total;
    private ImageView iv_add, iv_del;
    private ViewPager viewPager;
    private LinearLayout llay_choose;
    private ImageView buyImg;// 加入购物车的动画图片
    private SQLiteDatabase database;
    /**
     * Shared by every update call below. Keys stay in it between puts, so an update writes every
     * key put so far, not only the one put just before it.
     */
    private ContentValues contentValues;
    private Cursor cursor = null;
    /**
     * The add and remove buttons change this before addcart or delcart writes the row, and addcart
     * takes the change back when it refuses the add.
     */
    int goodsCount = 0;// 购买商品数量
    private DBOpenHelper helper;
    private GoodsBean2 goodsBean;
    private String goodsid, shopid;
    private WebView tv_cont;
    private RelativeLayout rr_kkk;
    private ImageView iv_car;

    private LinearLayout ll_pay;
    /**
     * Request code for the login screen; onActivityResult acts only on this value.
     */
    private final int requestcode = 123;
    /**
     * An intent extra where "0" hides the quantity controls; a missing extra is treated as "1".
     */
    private String open;

    private ListView list;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        helper = new DBOpenHelper(this);
        database = helper.getWritableDatabase();
        database = helper.getReadableDatabase();
        // Adds this activity to the app-wide list that addcart and delcart scan for a
        // ShopOrderDishesActivity.
        myApp.getActivity().add(this);
        contentValues = new ContentValues();
        tempgd = new ArrayList<GoodsBean2>();
        goodsls = new ArrayList<GoodsBean2>();
        LinearLayout ll = findViewById(R.id.llgou);
        ll.setVisibility(View.VISIBLE);
        // Totals start at zero; getAll, run from onStart and after cart changes, recomputes them
        // from the table.
        sumcart = 0;
        sumcartcost = 0;
        // initData must come first because initView inflates the cart list header with context,
        // and setHeadView needs the top view that initView finds.
        initData();
        initView();
        setHeadView();
        // The badge and total stay blank until onStart's getAll fills them from the table.
        tv_num.setText("");
        tv_total.setText("");

        Intent intent = getIntent();
        goodsid = intent.getStringExtra("goodsid");
        shopid = intent.getStringExtra("shopid");
        shopname = intent.getStringExtra("shopname");
        open = intent.getStringExtra("open");
        if (open == null) {
            open = "1";
        }



        // With the shop not open, the quantity controls are hidden so nothing can be added from
        // this screen.
        if (open.equals("0")) {
            iv_add.setVisibility(View.GONE);
            iv_del.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }

        // Starts the asynchronous detail request; its callback posts to h, which is assigned just
        // below.
        getShopSource();
        search();
        setoncliclistner();

        /** Handler 传递处理消息 */
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Each message passes through both switches, the first on what and the second on
                // arg1. A message that sets only arg1 has what 0 and falls to the first switch's
                // default branch.
                switch (msg.what) {
                    case 1:
                        tv_num.setVisibility(View.VISIBLE);
                        search.setVisibility(View.VISIBLE);
                        iv_car.setVisibility(View.VISIBLE);
                        LinearLayout llkk = findViewById(R.id.ll_kk2);
                        llkk.setVisibility(View.VISIBLE);

                        break;
                    default:
                        break;
                }

                switch (msg.arg1) {
                    case 0:

                        break;
                    // 请求失败
                    case 1:
                        // Reached for a server error or a failed request, with the text to show in
                        // obj.
                        Util.alertdialog(DishesActivity22.this, "购物车数据为空", msg.obj
                                .toString());
                        break;
                    case 2:

                        break;
                    case 18:
                        // A stock of "0" shows the sold-out bar in place of the quantity controls.
                        if (goodsBean.getcounts().equals("0")) {
                            ll_sellout.setVisibility(View.VISIBLE);
                            llay_choose.setVisibility(View.GONE);
                        } else {
                            ll_sellout.setVisibility(View.GONE);
                            llay_choose.setVisibility(View.VISIBLE);
                        }
                        // The quantity buttons are wired only once details arrive, since addcart
                        // reads the stock from goodsBean.
                        iv_add.setOnClickListener(new mOncliclistener());
                        iv_del.setOnClickListener(new mOncliclistener());
                        // Appends every bean in tempgd, so each arg1 18 message adds them to
                        // goodsls again.
                        for (int i = 0; i < tempgd.size(); i++) {
                            GoodsBean2 shopb = tempgd.get(i);
                            goodsls.add(shopb);
                        }
                        tv_sal.setText("已售" + goodsBean.getsellcount() + "件");
                        tv_name.setText(goodsBean.getname());
                        // getShopSource kept only comments with non-empty content, so this counts
                        // just those.
                        tv_eva.setText("评论人数" + listcom.size());
                        // Content equal to the text "null" loads an empty page instead of
                        // rendering that word.
                        if (goodsBean.getContent().equals("null")) {

                            tv_cont.loadDataWithBaseURL(null, "", "text/html",
                                    "utf-8", null);

                        } else {
                            Log.e("content", goodsBean.getContent() + " content");
                            tv_cont.getSettings().setDefaultTextEncodingName("UTF-8");

                            tv_cont.loadDataWithBaseURL(null,
                                    goodsBean.getContent(), "text/html",
                                    "utf-8", null);

                            tv_cont.setWebViewClient(new WebViewClient());

                        }

                        Log.e("商品详情", goodsBean.getContent());
                        tv_price.setText(goodsBean.getcost() + "");

                        // ADAPTER
                        imageLoader = ImageLoader.getInstance();
                        // Only del sets imagesLoaded, so after a removal from the popup list a
                        // later 18 message keeps the existing pages and dots, while initAdapter
                        // below still runs.
                        if (!imagesLoaded) {
                            initImages(listimg);
                        }
                        initAdapter();
                        // Brings the pager back to the page last recorded by the page listener.
                        viewPager.setCurrentItem(currentItem);
                        break;
                    case 100:
                        // obj holds an index into this shop's cart rows. After one unit is
                        // removed, the popup list is rebuilt, search refreshes this goods' count
                        // and getAll refreshes the badge and total.
                        delcart2(Integer.parseInt(msg.obj.toString()));
                        adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        search();
                        getAll();
                        break;
                    case 99:
                        break;
                    case 25:
                        break;

                    case 33:
                        String name = String.valueOf(msg.obj);
                        Log.e("count", name + "  id");
                        Log.e("count", shopid + "  shopid");

                        // msg.obj is a goods id (null for an option row, which matches no row). The
                        // cart is re-read on each iteration, and every matching row gets one more
                        // unit.
                        for (int i = 0; i < getAllGoodsBean2List().size(); i++) {
                            if (name.equals(getAllGoodsBean2List().get(i).getId())) {
                                addcar(getAllGoodsBean2List().get(i));
                            }
                        }
                        search();
                        getAll();
                        break;
                    case 34:
                        // Same removal as case 100, but goodsCount and the totals are not
                        // refreshed here.
                        int position = Integer.parseInt(msg.obj.toString());
                        delcart2(position);
                        adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        break;
                    case 50:
                    default:
                        break;
                }

            }

        };

        // The cart bar opens the popup list only while the badge count is above zero; it reads
        // sumcart as last set by getAll, add or del.
        search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.e("-----------", "----------");
                if (sumcart > 0) {
                    PupCarAdapter adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    list.setVisibility(View.VISIBLE);
                    tv_num.setVisibility(View.VISIBLE);
                    tv_total.setVisibility(View.VISIBLE);
                } else {
                    Util.alertdialog(DishesActivity22.this, "购物车为空", "请选择商品");
                }
            }
        });

        // The header's clear button deletes only this shop's rows. The counts and totals on screen
        // are zeroed directly, without re-reading the table.
        del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goodsCount = 0;
                database.delete("cart", "shopid = ?", new String[]{shopid});
                sumcart = 0;
                sumcartcost = 0;
                tv_num.setText("0");

                tv_count.setText("0");
                tv_total.setText("0");
                list.setVisibility(View.GONE);
            }
        });
        // Hides the popup list without touching the cart table.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                list.setVisibility(View.GONE);
            }
        });
    }

    /**
     * id indexes this shop's cart rows in query order, as the popup list shows them; an index out
     * of range throws IndexOutOfBoundsException.
     */
    public void addcart2(int id) {
        GoodsBean2 gd = getAllGoodsBean2List().get(id);
        addcar(gd);
    }

    /**
     * Adds one unit of gd, a cart row whose counts is its quantity. An existing row is raised by
     * one, and the add is refused with a toast when gd is this screen's goods and the result
     * exceeds its stock (other goods' stock is not known here). A missing row is inserted with
     * count 1 under this screen's shopid. Returns false only on that refusal.
     */
    public boolean addcar(GoodsBean2 gd) {
        int sum = 0;
        // Neither this query nor the update below filters by shopid, so a row for this goodsid is
        // matched under any shop.
        cursor = database.rawQuery("select * from cart where goodsid=?",
                new String[]{gd.getId()});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                sum = cursor.getInt(cursor.getColumnIndex("goodscount"));
            }
            cursor.close();
            sum = sum + 1;
            // With stock 2 and a row at 2, sum becomes 3 and the add is refused; with a row at 1
            // it becomes 2 and is stored. Integer.valueOf throws NumberFormatException when the
            // stock text is not a whole number.
            if (goodsid.equals(gd.getId()) && sum > Integer.valueOf(goodsBean.getcounts())) {
                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
                return false;
            }
            contentValues.put("goodscount", sum);
            database.update("cart", contentValues, "goodsid = ?",
                    new String[]{gd.getId()});
        } else {
            cursor.close();
            database.execSQL(
                    "insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
                    new Object[]{shopid, gd.getId(), gd.getname(), String.valueOf(1),
                            String.valueOf(gd.getcost())});
        }
        // The popup list is rebuilt from the table, so it shows the new count at once.
        adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        return true;
    }

    /**
     * In milliseconds; set.setDuration below applies it to every animation in the set.
     */
    private int AnimationDuration = 800;//动画的执行时间

    /**
     * 动画效果 从上到下 从左到右
     */
    private void setAnim(final View v, int[] start_location)

    {

        // Grows the ball from half to one and a half times its size around its own centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(AnimationDuration);

        scaleAnimation.setFillAfter(true);

        anim_mask_layout = null;

        // Each call adds a new full-screen transparent layer to the window, and the ball is placed
        // in it.
        anim_mask_layout = createAnimLayout();

        anim_mask_layout.addView(v);//把动画小球添加到动画层

        // addViewToAnimLayout only sets the ball's margins to the add button's window position, so
        // the ball is added to the layer before that.
        final View view = addViewToAnimLayout(anim_mask_layout, v, start_location);

        int[] end_location = new int[2];//这是用来存储动画结束位置的X，Y坐标

        tv_num.getLocationInWindow(end_location);//tv_num是购物车数量角标

        // 计算位移

        int endX = 0 - start_location[0] + 80;// 动画位移的X坐标

        // endX moves the ball from its left margin to x = 80 in the window, whatever the badge's
        // x; endY moves it to the badge's window y. A start at (600, 900) with the badge at y 1500
        // gives endX -520 and endY 600.
        int endY = end_location[1] - start_location[1];// 动画位移的y坐标

        // X moves at a constant rate while Y accelerates, so the ball falls along a curve.
        // AnimationSet(false) below keeps each animation's own interpolator.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);

        translateAnimationX.setInterpolator(new LinearInterpolator());

        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数

        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);

        translateAnimationY.setInterpolator(new AccelerateInterpolator());

        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数

        translateAnimationX.setFillAfter(true);

        AnimationSet set = new AnimationSet(false);

        // The set does not hold its end state; onAnimationEnd hides the ball instead.
        set.setFillAfter(false);

        set.addAnimation(scaleAnimation);

        set.addAnimation(translateAnimationY);

        set.addAnimation(translateAnimationX);

        set.setDuration(AnimationDuration);// 动画的执行时间

        view.startAnimation(set);

        // 动画监听事件

        set.setAnimationListener(new Animation.AnimationListener() {

            // 动画的开始

            @Override
            public void onAnimationStart(Animation animation) {

                v.setVisibility(View.VISIBLE);

            }

            // 动画的结束

            @Override
            public void onAnimationEnd(Animation animation) {

                // By now addcart has written the row, so getAll shows the new badge and total as
                // the ball lands.
                v.setVisibility(View.GONE);
                getAll();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    private ViewGroup anim_mask_layout;// 动画层

    /**
     * @return 创建动画层
     */
    private ViewGroup createAnimLayout()

    {

        // context is this activity, set in initData, so the cast holds. The layer goes straight
        // into the decor view so it can draw over the whole screen.
        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView();

        LinearLayout animLayout = new LinearLayout(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,

                LinearLayout.LayoutParams.FILL_PARENT);

        animLayout.setLayoutParams(lp);

        animLayout.setId(Integer.MAX_VALUE);
        animLayout.setBackgroundResource(android.R.color.transparent);

        rootView.addView(animLayout);

        return animLayout;

    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view,

                                     int[] location) {

        int x = location[0];

        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.WRAP_CONTENT,

                LinearLayout.LayoutParams.WRAP_CONTENT);

        // The margins put the view's top-left corner at the given window coordinates inside the
        // full-screen layer.
        lp.leftMargin = x;

        lp.topMargin = y;

        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Runs after onCreate and each time the screen comes back, so the badge and total pick up cart
     * changes made on other screens.
     */
    protected void onStart() {

        super.onStart();
        getAll();
    }
    //搜索购物，显示初始化数据
    public void search() {
        // Reads this goods' count into goodsCount, with the last matching row winning. With no row
        // it hides the remove button and count and sets goodsCount to 0.
        cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid=?", new String[]{goodsid});
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                goodsCount = Integer.valueOf(
                        cursor.getString(cursor.getColumnIndex("goodscount")));
            }
            cursor.close();

            // The remove button and count show only while this goods has a row.
            tv_count.setText(String.valueOf(goodsCount));
            iv_del.setVisibility(View.VISIBLE);
            tv_count.setVisibility(View.VISIBLE);
        } else {
            cursor.close();
            goodsCount = 0;
            iv_del.setVisibility(View.GONE);
            tv_count.setVisibility(View.GONE);
        }
    }

    // 删除购物车
    public void delcart2(int position) {
        // position indexes this shop's cart rows in query order. The last matching row's
        // goodscount drops by one and the row is deleted at zero: 1 deletes the row, 3 stores 2. A
        // goods with no row leaves the table unchanged.
        GoodsBean2 gd = getAllGoodsBean2List().get(position);
        cursor = database.rawQuery("select * from cart where goodsid= ?", new String[]{String.valueOf(gd.getId())});
        if (cursor.getCount() > 0) {
            int sum = 0;
            while (cursor.moveToNext()) {
                sum = cursor.getInt(cursor.getColumnIndex("goodscount"));
            }
            sum--;
            if (sum == 0) {
                database.delete("cart", "goodsid = ?", new String[]{gd.getId()});
            } else {
                contentValues.put("goodscount", sum);
                database.update("cart", contentValues, "goodsid = ?",
                        new String[]{gd.getId()});
            }

        }
        cursor.close();


    }

    // 减少购买
    public void delcart() {
        // The caller has already lowered goodsCount, which is written as the new count, and the
        // row is deleted once that is below 1.
        cursor = helper.getReadableDatabase().rawQuery(
                "select * from cart where goodsid=?", new String[]{goodsid});
        boolean notFound = true;
        if (cursor == null) {
            notFound = true;
        } else {
            while (cursor.moveToNext()) {
                notFound = false;
            }
        }
        cursor.close();
        if (notFound) {
            // Reached when this goods has no row, for example after the popup list's clear button.
            Util.alertdialog(context, "goodsfind", "goodsfind");
        } else {

            if (goodsCount < 1) {

                database.delete("cart", "goodsid = ?",
                        new String[]{goodsid});
            } else {
                contentValues.put("goodscount", goodsCount);
                database.update("cart", contentValues, "goodsid = ?",
                        new String[]{goodsid});
            }
            Boolean show = false;
            for (Activity a : myApp.getActivity()) {
                // Takes the class name from the default toString form:
                // "com.talvono.sj.ShopOrderDishesActivity@1a2b" yields "ShopOrderDishesActivity".
                String classname = a.toString().substring(a.toString().lastIndexOf(".") + 1,
                        a.toString().indexOf("@"));//返回当前的Activity 的名字
                Log.e("", "checkname");
                if (classname.equals("ShopOrderDishesActivity")) { //判断上一级是哪个activity以做返回时的刷新
                    show = true;
                }
            }
            if (show) {
                Message msg = new Message();
                msg.arg1 = 99;
                // Integer.valueOf needs goodsid to be a whole number, or it throws
                // NumberFormatException.
                msg.arg2 = Integer.valueOf(goodsid);
                msg.obj = "del";
                ShopOrderDishesActivity22.h.sendMessage(msg);
            }
        }
    }

    // 添加购买
    public void addcart() {
        // goodsCount was raised before this call. The add is refused, and the raise taken back,
        // when goodsCount - 1 already reaches the stock: with stock 3, goodsCount 4 is refused and
        // 3 passes.
        if (Integer.valueOf(goodsBean.getcounts()) <= goodsCount - 1) {
            goodsCount--;
            Util.alertdialog(context, "提示信息", "库存不足");
        } else {
            buyImg = new ImageView(context);// buyImg是动画的小球图片
            buyImg.setImageResource(R.drawable.dotred);// 设置buyImg图片

            // 添加动画
            int[] start_location = new int[2];// 一个整型数组，用来存储按钮的在屏幕的X及Y坐标
            // The ball starts from the add button's window position.
            iv_add.getLocationInWindow(start_location);// 获取到按钮的X及Y坐标
            setAnim(buyImg, start_location);// 开始执行动画，（动画按钮。动画的路径的X，Y）
            tv_count.setText("" + goodsCount);
            boolean notFound = true;
            cursor = helper.getReadableDatabase().rawQuery(
                    "select * from cart where goodsid=?", new String[]{goodsid});
            if (cursor == null) {
                notFound = true;
            } else {
                while (cursor.moveToNext()) {
                    notFound = false;
                }
            }
            cursor.close();

            // goodsCount is written as the full count, so a first tap inserts a row with 1 and
            // later taps overwrite the row with the raised value.
            if (notFound) {
                database.execSQL(
                        "insert into cart (shopid,goodsid,goodsname,goodscount,goodscost) values(?,?,?,?,?)",
                        new Object[]{shopid, goodsid, goodsBean.getname(),
                                String.valueOf(goodsCount), String.valueOf(goodsBean.getcost())});
            } else {
                contentValues.put("goodscount", goodsCount);
                database.update("cart", contentValues, "goodsid = ?",
                        new String[]{goodsid});
            }
            Boolean show = false;
            // Same class-name scan as in delcart; the other screen is told only when one is found.
            for (Activity a : myApp.getActivity()) {
                String classname = a.toString().substring(a.toString().lastIndexOf(".") + 1,
                        a.toString().indexOf("@"));//返回当前的Activity 的名字
                if (classname.equals("ShopOrderDishesActivity")) { //判断上一级是哪个activity以做返回时的刷新
                    show = true;
                }
            }
            if (show) {
                Message msg = new Message();
                msg.arg1 = 99;
                msg.arg2 = Integer.valueOf(goodsid);
                msg.obj = "add";
                ShopOrderDishesActivity22.h.sendMessage(msg);

            }
        }
    }


    private void initData() {
        context = this;

    }

    private void setoncliclistner() {
        // Only the pay bar is wired here; the quantity buttons are wired once the details arrive.
        ll_pay.setOnClickListener(new mOncliclistener());

    }

    private View top;

    private void setHeadView() {
        // top was found in initView, which must run first.
        setHeaderTitle(top, "详情");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private LinearLayout ll_sellout;

    private void initView() {
        top = findViewById(R.id.top);
        tv_cont = findViewById(R.id.cont);
        // order_num is a BadgeView, which is a TextView, so it can be held as tv_num.
        tv_num = (BadgeView) findViewById(R.id.order_num);
        tv_total = findViewById(R.id.det_total);
        tv_name = findViewById(R.id.det_name);
        tv_eva = findViewById(R.id.det_eva);
        tv_count = findViewById(R.id.det_count);
        tv_price = findViewById(R.id.det_price);
        tv_sal = findViewById(R.id.det_sal);
        iv_add = findViewById(R.id.det_add);
        iv_del = findViewById(R.id.det_del);
        viewPager = findViewById(R.id.viewPager);

        viewPager.setFocusable(true);
        viewPager.setFocusableInTouchMode(true);
        viewPager.requestFocus();
        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        iv_car = findViewById(R.id.imageView1);
        rr_kkk = findViewById(R.id.rr_kkk);
        llay_choose = findViewById(R.id.llay_choose);
        ll_pay = findViewById(R.id.ll_pay);
        list = findViewById(R.id.list);
        View view = View.inflate(context, R.layout.pup_cartop, null);
        // The header row makes list position 0, so a cart row's list position is its index plus
        // one; add and del pass id + 1 for that reason.
        list.addHeaderView(view);//添加listview头布局 进行数据的清除操作
        del = view.findViewById(R.id.del);
        close = view.findViewById(R.id.close);
        // search is the same view as rr_kkk.
        search = findViewById(R.id.rr_kkk);
        ll_sellout = findViewById(R.id.ll_sellout);

    }

    private TextView del, close;
    private RelativeLayout search;

    public void getAll() {
        List<GoodsBean2> list2 = new ArrayList<GoodsBean2>();

        Cursor c = database.rawQuery("select * from cart where shopid=?",
                new String[]{shopid});
        // Rows are read only for this shopid; a goodscost that is null or not a number makes
        // Float.valueOf throw.
        while (c.moveToNext()) {
            String goodid, shopid, goodsname, goodscount, goodscost, pid, pnum;
            GoodsBean2 cartgds = new GoodsBean2();
            goodid = c.getString(c.getColumnIndex("goodsid"));
            shopid = c.getString(c.getColumnIndex("shopid"));
            goodsname = c.getString(c.getColumnIndex("goodsname"));
            goodscount = c.getString(c.getColumnIndex("goodscount"));
            goodscost = c.getString(c.getColumnIndex("goodscost"));
            pid = c.getString(c.getColumnIndex("pid"));
            pnum = c.getString(c.getColumnIndex("pnum"));

            cartgds.setId(goodid);
            cartgds.setShopid(shopid);
            cartgds.setname(goodsname);
            cartgds.setcounts(goodscount);
            cartgds.setcost(Float.valueOf(goodscost));
            cartgds.setGgid(pid);
            cartgds.setGgnum(pnum);
            list2.add(cartgds);
        }
        c.close();

        int count1 = 0;
        float cost1 = 0;
        float cost2 = 0;
        int count2 = 0;

        for (GoodsBean2 sp : list2) {
            // A row with no pid counts by goodscount and a row with a pid counts by pnum, the
            // other count taken as zero. Rows (count 2, cost 3.5, no pid) and (pid set, pnum 1,
            // cost 4) give sumcart 3 and sumcartcost 11.0.
            count1 += Integer.valueOf(sp.getGgid() == null ? sp.getcounts() : "0");
        }

        for (GoodsBean2 sp : list2) {
            cost1 = cost1 + sp.getcost() * Float.valueOf(sp.getGgid() == null ? sp.getcounts() : "0");
        }

        for (GoodsBean2 spp : list2) {
            count2 += Integer.valueOf(spp.getGgid() != null ? spp.getGgnum() : "0");
        }

        for (GoodsBean2 spp : list2) {
            cost2 = cost2 + spp.getcost() * Float.valueOf(spp.getGgid() != null ? spp.getGgnum() : "0");
        }

        sumcart = count1 + count2;
        sumcartcost = cost1 + cost2;

        tv_num.setText(String.valueOf(sumcart));
        // Rounds the total to two places: 10.456 becomes Math.round(1045.6) = 1046, then 10.46.
        sumcartcost = (float) Math.round(sumcartcost * 100) / 100;


        tv_total.setText(String.valueOf(sumcartcost));

    }

    /**
     * Fetches details for goodsid and hands the result to h. arg1 is 1 with the server message
     * when error is "true", and 2 for a null msg or unparseable JSON. It is 18 once goodsBean,
     * listimg, listpro and listcom are filled. A failed request sends 1 with 网络延迟,请稍后重试.
     */
    public void getShopSource() {
        // goodsid goes into the query string as it is.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=goodsone&goodsid=" + goodsid + "&ios=marketos&datatype=json";
        Log.e("ShopshowACtivity", "getshopSource" + url);
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack<Object>() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                String error;
                Message msg1 = new Message();
                try {
                    // A missing key or a wrong type anywhere in the parse throws JSONException,
                    // which sends arg1 2.
                    JSONObject json = new JSONObject(result.toString());
                    error = json.getString("error");
                    if (error.equals("true")) {
                        msg1.obj = json.getString("msg");
                        msg1.arg1 = 1;
                        h.sendMessage(msg1);
                        return;
                    }
                    // A null msg is reported as arg1 2 without filling goodsBean.
                    if (json.isNull("msg")) {
                        msg1.arg1 = 2;
                        h.sendMessage(msg1);
                    } else {
                        JSONObject msgJson = json.getJSONObject("msg");
                        JSONObject goodsJson = msgJson.getJSONObject("goods");

                        goodsBean = new GoodsBean2();
                        listimg = new ArrayList<Shopimg>();
                        JSONArray imgArray = goodsJson.getJSONArray("img");
                        for (int i = 0; i < imgArray.length(); i++) {
                            Shopimg shopimg = new Shopimg();
                            shopimg.setImg(imgArray.getJSONObject(i).getString("imgurl"));
                            listimg.add(shopimg);
                        }
                        goodsBean.setname(goodsJson.getString("name"));
                        goodsBean.setpoint(goodsJson.getString("point"));
                        goodsBean.setShopid(goodsJson.getString("shopid"));
                        goodsBean.settypeid(goodsJson.getString("typeid"));
                        goodsBean.setsellcount(goodsJson.getString("sellcount"));
                        goodsBean.setcounts(goodsJson.getString("count"));
                        goodsBean.setContent(goodsJson.getString("instro"));

                        // bagcost and cost come as strings and are parsed to floats.
                        float bagcost = Float.parseFloat(goodsJson.getString("bagcost"));
                        goodsBean.setbagcost(bagcost);

                        float cost = Float.parseFloat(goodsJson.getString("cost"));
                        goodsBean.setcost(cost);

                        goodsBean.setHave_det(goodsJson.getString("have_det"));
                        listpro = new ArrayList<ProductBean>();
                        JSONArray productArray = goodsJson.getJSONArray("product");
                        for (int i = 0; i < productArray.length(); i++) {
                            ProductBean product = new ProductBean();
                            product.setAttrname(productArray.getJSONObject(i).getString("attrname"));
                            product.setAttrids(productArray.getJSONObject(i).getString("attrids"));
                            product.setStock(productArray.getJSONObject(i).getString("stock"));
                            product.setCost(productArray.getJSONObject(i).getString("cost"));
                            listpro.add(product);
                        }

                        listcom = new ArrayList<Map<String, Object>>();
                        JSONArray commentArray = msgJson.getJSONArray("comment");
                        for (int i = 0; i < commentArray.length(); i++) {
                            Map<String, Object> data = new HashMap<String, Object>();
                            data.put("username", commentArray.getJSONObject(i).getString("username"));
                            data.put("addtime", commentArray.getJSONObject(i).getString("addtime"));
                            data.put("point", commentArray.getJSONObject(i).getString("point"));
                            data.put("content", commentArray.getJSONObject(i).getString("content"));
                            // Each comment's map is built, but only those with non-empty content
                            // are kept.
                            if (!commentArray.getJSONObject(i).getString("content").equals("")) {
                                listcom.add(data);
                            }
                        }

                        // Stores this goods' current cart count on the bean, taken from the last
                        // matching row, or 0 when there is none.
                        int goodscount = 0;
                        cursor = helper.getReadableDatabase().rawQuery(
                                "select * from cart where goodsid=?", new String[]{goodsid});
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                goodscount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));
                            }
                        }
                        cursor.close();

                        goodsBean.setCart(String.valueOf(goodscount));

                        // tempgd collects the bean; the arg1 18 branch copies it into goodsls.
                        tempgd.add(goodsBean);
                        msg1.obj = result.toString();
                        msg1.arg1 = 18;
                        h.sendMessage(msg1);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg1.arg1 = 2;
                    h.sendMessage(msg1);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                Message msg1 = new Message();
                msg1.obj = "网络延迟,请稍后重试";
                msg1.arg1 = 1;
                h.sendMessage(msg1);
            }

        });

    }

    public static Handler h;
    private String shopname = "";

    /**
     * Reached after the login screen opened by the pay bar; a result of 1 goes on to the order
     * screen with this shop.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case requestcode:
                if (resultCode == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("shopid", shopid);
                    intent.putExtra("shopname", shopname);
                    intent.setClass(context, CarOrderActivity.class);
                    startActivity(intent);
                }

                break;
        }
    }

    private class mOncliclistener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The add and remove cases change goodsCount before addcart or delcart, which read it
            // as the target count.
            switch (v.getId()) {
                case R.id.det_add:
                    tv_count.setVisibility(View.VISIBLE);
                    iv_del.setVisibility(View.VISIBLE);
                    // addcart may refuse and lower goodsCount again when the stock is reached.
                    goodsCount++;
                    addcart();
                    break;
                case R.id.det_del:
                    goodsCount--;
                    delcart();
                    // Keeps the count at zero or above and hides the controls, e.g. a remove at 1
                    // leaves 0 with the row deleted by delcart.
                    if (goodsCount <= 0) {
                        goodsCount = 0;
                        tv_count.setVisibility(View.INVISIBLE);
                        iv_del.setVisibility(View.INVISIBLE);
                    }
                    tv_count.setText(goodsCount + "");
                    getAll();
                    break;
                case R.id.ll_pay:
                    if (sumcart > 0) {
                        // With an empty account, the login screen opens for a result and
                        // onActivityResult continues to the order screen.
                        if (account.equals("")) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivityForResult(intent, requestcode);
                            return;
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("shopid", shopid);
                            intent.putExtra("shopname", shopname);
                            intent.setClass(DishesActivity22.this, CarOrderActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Util.alertdialog(DishesActivity22.this, "购物车为空", "请选择商品");
                    }
                    break;
                default:
                    break;
            }

        }

    }

    // 图片轮转
    private ImageLoader imageLoader;
    private int currentItem = 0; // 当前图片的索引号
    private List<ImageView> viewList;
    private List<View> dotViewsList;
    private List<Shopimg> listimg;
    private List<ProductBean> listpro;
    private List<Map<String, Object>> listcom;

    /**
     * Installed in initView; initAdapter later installs its own listener in its place, since
     * setOnPageChangeListener keeps only one.
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Dragging clears isAutoPlay and settling sets it, so only a drag that ends without
            // settling leaves it false when idle.
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isAutoPlay = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:

                    // With 3 pages, a drag past page 2 that cannot move ends idle without settling
                    // and jumps to page 0; a drag back past page 0 jumps to page 2.
                    if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            // Records the page for the 18 branch and marks that page's dot red and the rest white.
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos)
                            .setBackgroundResource(R.drawable.dotred);
                } else {
                    dotViewsList.get(i)
                            .setBackgroundResource(R.drawable.dotwhite);
                }
            }

        }

    }


    private boolean imagesLoaded = false;

    /**
     * Builds one full-size image page and one dot per image, in the same order, so page i matches
     * dot i.
     */
    public void initImages(List<Shopimg> imageUrls) {

        //定义一个ImageView的列表
        viewList = new ArrayList<ImageView>();
        //定义一个指示点的列表
        dotViewsList = new ArrayList<View>();

        //图片的布局参数
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //指示点所在的布局
        LinearLayout layout = findViewById(R.id.v_LinearLayout);

        // Dots are appended to v_LinearLayout on every call, so repeated calls add more dots.
        for (int i = 0; i < imageUrls.size(); i++) {
            //循环加入图片
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            //显示图片
            ImageLoader.getInstance().displayImage(MyApp.ImgUrl(imageUrls.get(i).getImg()),
                    imageView);
            viewList.add(imageView);
            //指示点的布局参数
            View dotView = new View(context);
            dotView.setId(i);
            // Each dot is 12 by 12 pixels with 5 pixels on the left and right.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(12, 12);
            params2.setMargins(5, 0, 5, 0);
            dotView.setLayoutParams(params2);
            dotView.setBackgroundResource(R.drawable.dotwhite);
            layout.addView(dotView);
            dotViewsList.add(dotView);

        }
    }

    private void initAdapter() {
        viewPager.setAdapter(new MyAdapter(listimg, viewList));// 设置填充ViewPager页面的适配器
        // Replaces MyPageChangeListener; from here on, dot colours follow onPageScrolled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // With no images there are no dots to mark.
                if (dotViewsList.size() == 0) return;

                for (int i = 0; i < dotViewsList.size(); i++) {
                    dotViewsList.get(i)
                            .setBackgroundResource(R.drawable.dotwhite);
                }
                // arg0 is the index of the leftmost visible page during a scroll, and that page's
                // dot turns red.
                dotViewsList.get(arg0)
                        .setBackgroundResource(R.drawable.dotred);
            }

            public void onPageSelected(int arg0) {
            }
        });

    }

    /**
     * Serves prebuilt image views; each page object is the view itself.
     */
    public class MyAdapter extends PagerAdapter {

        private ArrayList<Shopimg> array = new ArrayList<Shopimg>();

        private List<ImageView> list = new ArrayList<ImageView>();

        public MyAdapter(List<Shopimg> array, List<ImageView> list) {
            // The cast needs an ArrayList; getShopSource supplies one for listimg.
            this.array = (ArrayList<Shopimg>) array;
            this.list = list;

        }

        public int getCount() {
            // The page count follows the image views, not the image list.
            return list.size();
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the view itself, so an identity check matches a page to its
            // object.
            return arg0 == arg1;
        }

        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * The same ImageView is added each time its page is created and removed when it is
         * destroyed.
         */
        public Object instantiateItem(View container, final int position) {

            ((ViewPager) container).addView(list.get(position));
            list.get(position).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            return list.get(position);
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            // No pager state is saved.
            return null;
        }

        public void startUpdate(View container) {
        }

        public void finishUpdate(View container) {
        }
    }

    public void eventClick(String name) {
        Log.d("TAG", "-----:" + name);

    }

    private PupCarAdapter adapter;
    /**
     * Badge count and total shown on screen, set by getAll and adjusted step by step by add and
     * del.
     */
    private int sumcart;
    private float sumcartcost;
    private List<GoodsBean2> tempgd;
    /**
     * Holds copies of the fetched beans, appended by the arg1 18 branch.
     */
    private List<GoodsBean2> goodsls;
//获取当前店铺购物车内的所有商品

    private List<GoodsBean2> getAllGoodsBean2List() {
        // Reads this shop's rows in query order, the order the popup list indexes; same mapping as
        // getAll.
        List<GoodsBean2> list = new ArrayList<GoodsBean2>();

        Cursor c = database.rawQuery("select * from cart where shopid=?",
                new String[]{shopid});
        while (c.moveToNext()) {
            String goodid, shopid, goodsname, goodscount, goodscost, pid, pnum;
            GoodsBean2 cartgds = new GoodsBean2();
            goodid = c.getString(c.getColumnIndex("goodsid"));
            shopid = c.getString(c.getColumnIndex("shopid"));
            goodsname = c.getString(c.getColumnIndex("goodsname"));
            goodscount = c.getString(c.getColumnIndex("goodscount"));
            goodscost = c.getString(c.getColumnIndex("goodscost"));
            pid = c.getString(c.getColumnIndex("pid"));
            pnum = c.getString(c.getColumnIndex("pnum"));

            cartgds.setId(goodid);
            cartgds.setShopid(shopid);
            cartgds.setname(goodsname);
            cartgds.setcounts(goodscount);
            cartgds.setcost(Float.valueOf(goodscost));
            cartgds.setGgid(pid);
            cartgds.setGgnum(pnum);
            list.add(cartgds);
        }
        c.close();

        return list;

    }

    /**
     * id indexes this shop's cart rows. A row without a pid gains one goodscount, a row with a pid
     * gains one pnum, and the on-screen row, badge and total are adjusted by one unit without
     * calling getAll.
     */
    public void add(int id) {
        float getcost = 0;
        int getcount = 0;
        GoodsBean2 gd = getAllGoodsBean2List().get(id);
        String commid = gd.getId();
        String commname = gd.getname();
        if (gd.getGgid() == null) {
            Message msg = new Message();
            msg.obj = commid;
            msg.arg1 = 35;
            cursor = helper.getReadableDatabase().rawQuery("select * from cart where goodsid=?", new String[]{commid});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    getcount = Integer.valueOf(cursor.getString(cursor.getColumnIndex("goodscount")));
                    // The unit cost is rounded to two places before it is added to the total.
                    getcost = (float) Math.round(Float.valueOf(cursor.getString(cursor.getColumnIndex("goodscost"))) * 100) / 100;
                }
            }

            cursor.close();

            // A count of 2 becomes 3 and is written to every row of this goods.
            getcount = getcount + 1;
            contentValues.put("goodscount", getcount);
            database.update("cart", contentValues, "goodsid = ?", new String[]{commid});

            // The row view sits at id + 1 because of the list header.
            View rowView = this.getViewByPosition(id + 1, list);
            TextView countsTextView = rowView.findViewById(R.id.goodscoust);
            countsTextView.setText(String.valueOf(getcount));
            ImageView subButton = rowView.findViewById(R.id.delgdbtn);
            subButton.setVisibility(View.VISIBLE);
            countsTextView.setVisibility(View.VISIBLE);
            sumcart = sumcart + 1;
            tv_num.setText(String.valueOf(sumcart));
            // Keeps the detail count in step when the popup row is the goods shown on this screen.
            if (commid.equals(goodsid)) {
                tv_count.setText(String.valueOf(getcount));
            }
            search.setBackgroundResource(R.drawable.line9);
            sumcartcost = sumcartcost + getcost;
            sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
            tv_total.setText("" + String.valueOf(sumcartcost));

        } else {
            if (goodsid.equals(commid)) {

            }
            // Option rows are matched by pid, so every row sharing that pid is updated.
            String pid = gd.getGgid();
            cursor = helper.getReadableDatabase()
                    .rawQuery(
                            "select * from cart where pid=?", new String[]{pid});
            int pnum = 0;
            float pcost = 0;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pnum = Integer.valueOf(cursor.getString(cursor
                            .getColumnIndex("pnum")));
                    pcost = (float) Math.round(Float.valueOf(cursor.getString(cursor
                            .getColumnIndex("goodscost"))) * 100) / 100;
                }

            }
            cursor.close();

            // pnum goes up by one; when no row matches, the update changes nothing.
            pnum = pnum + 1;
            contentValues.put("pnum", pnum);
            database.update("cart", contentValues, "pid = ?",
                    new String[]{pid});
            Mylog.d("ShopshowACtivity", "addcart+添加购物" + pnum);

            // Only the count text is set here; the remove button and count visibility are left
            // unchanged.
            View rowView = this.getViewByPosition(id + 1, list);
            TextView countsTextView = rowView.findViewById(R.id.goodscoust);
            countsTextView.setText(String.valueOf(pnum));
            sumcart = sumcart + 1;
            tv_num.setText(String.valueOf(sumcart));
            sumcartcost = sumcartcost + pcost;
            sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
            tv_total.setText("" + String.valueOf(sumcartcost));

        }

    }


    /**
     * Sets imagesLoaded so a later arg1 18 message keeps the existing pages and dots. Otherwise it
     * mirrors add: one unit comes off a goodscount or pnum row, and the row is deleted and the
     * popup list rebuilt, or hidden when empty, once it drops below 1.
     */
    public void del(int id) {
        imagesLoaded = true;
        float getcost = 0;
        int getcount = 0;
        GoodsBean2 gd = getAllGoodsBean2List().get(id);
        String commid = gd.getId();
        if (gd.getGgid() == null) {
            Message msg = new Message();
            msg.obj = commid;
            msg.arg1 = 36;
            cursor = helper
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cart where goodsid=?",
                            new String[]{commid});
            boolean notFound = true;
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    getcount = Integer.valueOf(cursor.getString(cursor
                            .getColumnIndex("goodscount")));
                    getcost = (float) Math
                            .round(Float.valueOf(cursor.getString(cursor
                                    .getColumnIndex("goodscost"))) * 100) / 100;
                    notFound = false;
                }
            } else {
                notFound = true;
            }
            cursor.close();

            // A goods with no row shows an empty dialog and changes nothing.
            if (notFound) {
                Util.alertdialog(context, "提示信息", "");
                return;
            } else {
                getcount = getcount - 1;
                // Going from 1 to 0 deletes the row; going from 3 to 2 stores 2.
                if (getcount < 1) {
                    database.delete("cart",
                            "goodsid = ?",
                            new String[]{commid});
                    if (getAllGoodsBean2List().size() > 0) {
                        adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                        list.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        list.setVisibility(View.GONE);
                    }

                } else {

                    contentValues.put("goodscount", getcount);
                    database.update("cart", contentValues, "goodsid = ?", new String[]{commid});
                }

                // The row view is touched only while the row still exists; a deleted row
                // disappears with the rebuilt list.
                if (getcount > 0) {
                    View rowView = this.getViewByPosition(id + 1, list);
                    TextView countsTextView = rowView.findViewById(R.id.goodscoust);
                    countsTextView.setText(String.valueOf(getcount));
                }


                // The total drops by the rounded unit cost and the badge by one.
                sumcartcost = sumcartcost - getcost;
                sumcart = sumcart - 1;
                tv_num.setText(String.valueOf(sumcart));
                if (commid.equals(goodsid)) {
                    tv_count.setText(String.valueOf(getcount));
                }
                // The cart bar's background changes once the badge reaches zero.
                if (sumcart == 0) {
                    search.setBackgroundResource(R.drawable.line13);
                }
                sumcartcost = (float) Math
                        .round(sumcartcost * 100) / 100;
                tv_total.setText("" + String.valueOf(sumcartcost));
            }

        } else {
            // Option rows are lowered by pnum and matched by pid.
            String pid = gd.getGgid();
            cursor = helper
                    .getReadableDatabase()
                    .rawQuery(
                            "select * from cart where pid=?", new String[]{pid});
            int pnum = 0;
            float pcost = 0;

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    pnum = Integer.valueOf(cursor.getString(cursor
                            .getColumnIndex("pnum")));
                    pcost = (float) Math
                            .round(Float.valueOf(cursor.getString(cursor
                                    .getColumnIndex("goodscost"))) * 100) / 100;
                }

            }
            cursor.close();

            pnum = pnum - 1;
            // The row view is updated before any delete; at zero its remove button and count are
            // hidden.
            View rowView = this.getViewByPosition(id + 1, list);
            TextView countsTextView = rowView.findViewById(R.id.goodscoust);
            countsTextView.setText(String.valueOf(pnum));
            if (pnum < 1) {
                ImageView subButton = rowView.findViewById(R.id.delgdbtn);
                subButton.setVisibility(View.GONE);
                countsTextView.setVisibility(View.GONE);
            }

            // Below 1, every row with this pid is deleted and the list is rebuilt, or hidden when
            // no rows are left.
            if (pnum < 1) {
                database.delete("cart",
                        "pid = ?", new String[]{pid});
                if (getAllGoodsBean2List().size() > 0) {
                    adapter = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesActivity22");
                    list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    list.setVisibility(View.GONE);
                }
            } else {
                contentValues.put("pnum", pnum);
                database.update("cart", contentValues,
                        "pid = ?", new String[]{pid});
            }
            sumcartcost = sumcartcost - pcost;
            sumcart = sumcart - 1;
            tv_num.setText(String.valueOf(sumcart));
            sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
            tv_total.setText("" + String.valueOf(sumcartcost));

        }
    }


//	刷新ListAdapter时获取指定位置view的方法

    public View getViewByPosition(int pos, ListView listView) {
        // With the first visible position 3 and 5 children, positions 3 to 7 are on screen; pos 5
        // returns child 2. A position off screen gets a fresh view from the adapter that is not
        // attached to the list, so edits to it do not show.
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }


}
