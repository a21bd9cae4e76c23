/*
 * Shows one dish's detail page and keeps a per-shop cart in the local SQLite "cart" table.
 * onCreate reads the goods, shop and open-state extras, then getShopSource fetches the goods JSON
 * asynchronously and parses it into goodsBean, listpro, listattr, listdet, listdet2, listcom and
 * listimg. The callback posts arg1 18 to the static Handler h, which builds the spec rows, the web
 * views and the image pager on the UI thread. Choosing a spec sets attr1/attr2 and resolves ind
 * into listpro, and the + and − buttons pass ind to addcart/delcart, which edit rows keyed by pid
 * and adjust sumcart and sumcartcost. getAll recomputes both totals from all of the shop's rows,
 * and add/del change rows of the pop-up cart list by position.
 */
package com.talvono.sj;

import adapter.PupCarAdapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.EvaluateBean;
import bean.GoodsBean2;
import bean.ProductBean;
import bean.Shopimg;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import myclass.DBOpenHelper;
import myclass.Util;

import org.com.cctest.view.BadgeView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.DensityUtil;
import util.RequestManager;
import util.RequestManager.ReqCallBack;

/** 
 * 餐厅点菜，菜品详情
 */
public class DishesParticularActivity22 extends BaseActivity {
	/**
	 * mContext and context both hold this activity; the code uses them interchangeably for dp
	 * conversion and for building views.
	 */
	private Context mContext;
	private View top;//头部view
	private LinearLayout ll_guige;//规格layout
	private ListView list;//购物车列表
	private WebView wb_foodsparticular;//详情
	/**
	 * shopid and goodsid come from the launching Intent; pid is set only when a second-row spec is
	 * clicked, from the matched product's attrids.
	 */
	String shopid, goodsid,pid;//店铺id,商品id，规格id
	private String shopname = "";//店铺名称
	String open;//店铺是否营业
	/**
	 * Id of the product last matched during spec selection, set alongside price and ind.
	 */
	String pbid;
	private TextView tv_num, tv_total, tv_bag, tv_name, tv_eva;//购物车商品数量，购物车商品总价，配送费，商品名称，评论
	private TextView tv_count, tv_price, tv_sal;//商品购买数量，商品价格，商品销售量
	private ImageView iv_add, iv_del;//+，-按钮
	private ImageView buyImg;//加入购物车的动画图片
	/**
	 * lb holds the first-row option views and lb2 the second-row ones; a tag of "1" marks the
	 * selected view and "0" an unselected one, and getShopPrice reads these tags to rebuild the
	 * product key.
	 */
	List<TextView> lb,lb2;//属性名称
	private ImageView iv_car;
	/**
	 * helper opens the database; db is the writable handle used for inserts, updates and deletes,
	 * while reads go through helper.getReadableDatabase().
	 */
	private DBOpenHelper helper;
	private SQLiteDatabase db;
	private ContentValues cv;
	/**
	 * Shared cursor: search, addcart, delcart, add, del and the network callback each reassign it
	 * and close it before returning.
	 */
	private Cursor cursor = null;
	/**
	 * Filled by the network callback before message 18 is sent; the handler and add/del read its
	 * name, content and bagcost.
	 */
	GoodsBean2 goodsBean;//商品信息
	List<Shopimg> listimg;//商品展示图包
	/**
	 * One entry per purchasable spec combination from the "product" array; ind indexes into this
	 * list.
	 */
	List<ProductBean> listpro;//商品规格价格
	private PupCarAdapter ca;//车的适配器
	/**
	 * Replaced wholesale on each fetch; only comments with non-empty content are kept, and its
	 * size is shown as the reviewer count.
	 */
	List<Map<String, Object>> listcom = new ArrayList<Map<String, Object>>();//评论列表
	List<Map<String, Object>> listattr = new ArrayList<Map<String, Object>>();//属性列表
	/**
	 * listdet is refilled when the goods has one or two attributes; listdet2 only when it has two,
	 * otherwise it stays the empty list created here.
	 */
	List<Map<String, Object>> listdet = new ArrayList<Map<String, Object>>();//属性详情1
	List<Map<String, Object>> listdet2 = new ArrayList<Map<String, Object>>();//属性详情2
	/**
	 * Running cart total for this shop, changed step by step by addcart, delcart, add and del and
	 * overwritten by getAll.
	 */
	private float sumcartcost;// 购物车中全部价格
	
	/**
	 * Running item count for this shop, shown in the tv_num badge; checkout and the cart pop-up
	 * need it above zero.
	 */
	private int sumcart;// 购物车商品数量
	private ArrayList<EvaluateBean> evaluateBeans;
	private Context context;
	/**
	 * Index into listpro of the current spec; starts at 0 and the clear-cart button resets it to
	 * 0.
	 */
	int ind = 0;
	/**
	 * Set to 1 once the user clicks any spec option.
	 */
	int flag = 0;
	/**
	 * Each successfully parsed goodsBean is appended here.
	 */
	private List<GoodsBean2> tempgd = new ArrayList<GoodsBean2>();
	/**
	 * Full-window overlay that holds the flying dot during the add-to-cart animation.
	 */
	private ViewGroup anim_mask_layout;// 动画层
	/**
	 * Request code for the login screen; onActivityResult continues to the order page only when
	 * this code comes back with result code 1.
	 */
	private final int requestcode = 1230;
	/**
	 * Duration in milliseconds applied to the whole add animation set.
	 */
	private int AnimationDuration = 800;
	private TextView del,close;
	private ViewPager viewPager;
	/**
	 * viewList holds one ImageView per goods image and is handed to MyAdapter; dotViewsList holds
	 * the matching indicator dot at the same index.
	 */
	private List<ImageView> viewList;
	// 装点点的ImageView数组
	private List<View> dotViewsList;
	private RelativeLayout searchRlay;//加+号布局
	private LinearLayout ll_sellout,llay_choose;

	/**
	 * Assigned in onCreate on the main thread, so handleMessage runs there even when the network
	 * callback sends from elsewhere.
	 */
	public static Handler h;// 刷新Ui线程
	public static int headheight;
	// 属性值
	String  attr1, attr2;

	/**
	 * Sets the header title; the left image closes the page with finish().
	 */
	private void setHeadView() {
		setHeaderTitle(top, "详情");
		setHeaderLeftImage(top, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Cost string of the last matched product, shown in tv_price.
	 */
	private String price;
	/**
	 * Page index remembered by the page listener; after the pager is rebuilt it is restored, and
	 * it is 0 on the first load.
	 */
	private int  currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details);
		mContext = this;
		// Registers this activity in the app-wide activity list.
		myApp.getActivity().add(this);
		context = this;
		helper = new DBOpenHelper(this);
		db = helper.getWritableDatabase();
		cv = new ContentValues();
		sumcart = 0;
		sumcartcost = 0;
		// initData must run first because it creates evaluateBeans, which is filled further down.
		initData();
		// initView must run before the open-state check, which hides iv_add, iv_del and tv_count.
		initView();
		setHeadView();
		//获取菜品详情
		Intent intent = getIntent();
		goodsid = intent.getStringExtra("goodsid");// 商品ID
		shopid = intent.getStringExtra("shopid");//店铺ID
		shopname = intent.getStringExtra("shopname");//店铺名称
		open=intent.getStringExtra("open");//店铺是否营业
		// A missing extra counts as open ("1"), so only an explicit "0" hides the + / − controls
		// and the count.
		if(open==null){
			open="1";
		} 
		if(open.equals("0")){
			iv_add.setVisibility(View.GONE);
			iv_del.setVisibility(View.GONE);
			tv_count.setVisibility(View.GONE);			
		}
		// The request is asynchronous; its callback sends to h, which is assigned just below.
		getShopSource();//获取商品详情
		
		 h = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// msg.what 1 reveals the badge and the cart button; the senders in this class set
				// only arg1.
				if (msg.what == 1) {
				 tv_num.setVisibility(View.VISIBLE);
				 searchRlay.setVisibility(View.VISIBLE);	
				}
				// arg1 selects the action: 18 fills the page after a successful fetch, 1 shows
				// msg.obj as an error, 2 reports an empty payload, and 15 hides the count and
				// minus button.
				switch (msg.arg1) {
				case 15:
					tv_count.setVisibility(View.GONE);
					iv_del.setVisibility(View.GONE);
					break;
				case 18:
					// Default + handler; later spec clicks replace it with listeners that use the
					// newly resolved ind.
					iv_add.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							addcart(ind);
							tv_bag.setText("2.配送费" + goodsBean.getbagcost());	
						}
					});
					// setData loads the remote detail page into wb_foodsparticular, while the
					// "cont" web view below renders the goods' instro HTML.
					setData();
					WebView wv = findViewById(R.id.cont);
					// The server text "null" means no description, and an empty document is loaded
					// instead.
					if (goodsBean.getContent().equals("null")) {
						wv.loadDataWithBaseURL(null, "", "text/html", "utf-8",
								null);
					} else {
						wv.getSettings().setDefaultTextEncodingName("UTF-8");
						wv.loadDataWithBaseURL(null, goodsBean.getContent(),
								"text/html", "utf-8", null);
						wv.setWebViewClient(new WebViewClient());
					}
					// 销售量
					tv_sal.setText("已售" + goodsBean.getsellcount() + "件");
					// 菜品名称
					tv_name.setText(goodsBean.getname());
					// 评论人数
					tv_eva.setText("评价人数" + listcom.size());
					// 设置规格
					LinearLayout.LayoutParams param = null;
					// First spec row: a label from listattr[0], then one option view per listdet
					// entry.
					LinearLayout row = new LinearLayout(DishesParticularActivity22.this);
					ll_guige.addView(row, LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					TextView attrNameTv = new TextView(DishesParticularActivity22.this);
					if (listattr.size() > 0) {
						attrNameTv.setText(listattr.get(0).get("name") + "");			
					}
					attrNameTv.setWidth(100);
					attrNameTv.setTextSize(15);
					row.addView(attrNameTv, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
					 // The cast holds because the row is a LinearLayout, which turns plain layout
					 // params into its own type on addView; the label gets 10dp left, top and
					 // bottom margins.
					 param = (LinearLayout.LayoutParams) attrNameTv.getLayoutParams();
						param.setMargins(DensityUtil.dip2px(
								mContext, 10),DensityUtil.dip2px(
										mContext, 10) , 0, 						
								DensityUtil.dip2px(
										mContext, 10));
					lb = new ArrayList<TextView>();
					for (int i = 0; i < listdet.size(); i++) {
						final TextView tv_guige = new TextView(DishesParticularActivity22.this);
						tv_guige.setTag("0");
						tv_guige.setText(listdet.get(i).get("name") + "");
						tv_guige.setTextSize(15);
						tv_guige.setBackgroundResource(R.drawable.graykuang);
						tv_guige.setPadding(DensityUtil.dip2px(
								context, 5), DensityUtil.dip2px(
										context, 5), DensityUtil.dip2px(
												context, 5), DensityUtil.dip2px(
														context, 5));
						// The first option starts selected and is matched by exact name. With two
						// attributes no product name equals attr1 alone, so ind keeps its value
						// here. getShopPrice then runs while lb2 is still null and falls back to
						// contains on attr1: for products "L,hot" and "L,mild" with attr1 "L", ind
						// ends at 1.
						if (i == 0) {
							tv_guige.setTag("1");
							tv_guige.setBackgroundResource(R.drawable.line10);
							tv_guige.setTextColor(Color.RED);
							attr1 = tv_guige.getText().toString();	
							attr1 = tv_guige.getText().toString();
							// There is no break, so when several products match, the last one in
							// listpro wins.
							for (ProductBean b : listpro) {
								if (b.getAttrname().equals(attr1)) {
									ind = listpro.indexOf(b);
									price = b.getCost();
									tv_price.setText(price);
									pbid=b.getId();
								}
							}
							getShopPrice();
							search(ind);
							// 点击减号
							iv_del.setOnClickListener(new OnClickListener() {//默认第一个选中
								
								@Override
								public void onClick(View arg0) {
									attr1 = tv_guige.getText().toString();
									getShopPrice();
									delcart(ind);									
								}
							});
						}
						// lb keeps every first-row option so clera can reset them all before a new
						// one is marked.
						lb.add(tv_guige);
						row.addView(tv_guige, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT));
						
						// Each option gets a 10dp top, right and bottom margin; the cast works for
						// the same reason as for the label.
						LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) tv_guige.getLayoutParams();
						   param1.setMargins(0,DensityUtil.dip2px(
								mContext, 10),DensityUtil.dip2px(
										mContext, 10) , 
										DensityUtil.dip2px(
												mContext, 10));
						tv_guige.setLayoutParams(param1);
						// Clicking an option unmarks the whole row, marks this one, resolves the
						// product, reloads its cart count and rebinds + and − to the new ind.
						tv_guige.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {//默认选中第一个，重新点击从第二个开始
								flag = 1;
								clera();
								tv_guige.setTag("1");
								tv_guige.setBackgroundResource(R.drawable.line10);
								tv_guige.setTextColor(Color.RED);
								attr1 = tv_guige.getText().toString();
								for (ProductBean b : listpro) {
									// contains rather than equals, so with two attributes "L"
									// matches both "L,hot" and "L,mild" and the later one wins;
									// getShopPrice then narrows the match using the selected
									// second-row option.
									if (b.getAttrname().contains(attr1)) {
										ind = listpro.indexOf(b);
										price = b.getCost();
										pbid=b.getId();
									}
								}
								getShopPrice();
								search(ind);
								// 点击加号
								iv_add.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										addcart(ind);
										tv_bag.setText("配送费" + goodsBean.getbagcost());
										
									}
								});								
								// 点击减号
								iv_del.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View arg0) {
										getShopPrice();
										delcart(ind);
										
									}
								});
							}
						});
											
					}
					// 添加规格
					lb2 = new ArrayList<TextView>();
					// listdet2 is never null, because it starts as an empty list and is only
					// replaced by new lists. The second row and its label are therefore always
					// added, with no options when the goods has fewer than two attributes.
					if (listdet2 != null) {
						LinearLayout row2 = new LinearLayout(DishesParticularActivity22.this);
						ll_guige.addView(row2, LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);						
						TextView attr2NameTv = new TextView(DishesParticularActivity22.this);
						if (listattr.size() > 1) {
							attr2NameTv.setText(listattr.get(1).get("name") + "");		
						}								
						attr2NameTv.setTextSize(15);
						row2.addView(attr2NameTv, new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));

						for (int i = 0; i < listdet2.size(); i++) {
							final TextView tv_guige = new TextView(DishesParticularActivity22.this);
							tv_guige.setTag("0");
							tv_guige.setText(listdet2.get(i).get("name")+ "");
							tv_guige.setTextSize(15);
							tv_guige.setBackgroundResource(R.drawable.graykuang);
							tv_guige.setPadding(DensityUtil.dip2px(
									mContext, 5), DensityUtil.dip2px(
											mContext, 5), DensityUtil.dip2px(
													mContext, 5), DensityUtil.dip2px(
															mContext, 5));
							lb2.add(tv_guige);								
							row2.addView(tv_guige, new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
							// The view is already in lb2 and is tagged "1" before getShopPrice
							// runs, so the key becomes attr1 + "," + its text, e.g. "L,hot", and
							// ind moves to the product containing it.
							if(i==0){
								tv_guige.setTag("1");
								tv_guige.setBackgroundResource(R.drawable.line10);
								tv_guige.setTextColor(Color.RED);	
								getShopPrice();	
								  attr2 = listdet2.get(0).get("name")+"";
								  search(ind); 
								  
								  // Default + handler once a second row exists; unlike the
								  // first-row version, it does not update tv_bag.
								  iv_add.setOnClickListener(new OnClickListener() {//默认第一个选中
									
									@Override
									public void onClick(View arg0) {
										addcart(ind);
										 
									}
								});
								  
									iv_del.setOnClickListener(new OnClickListener() {//默认第一个选中
										
										@Override
										public void onClick(View arg0) {
											attr1 = tv_guige.getText().toString();
											getShopPrice();
											delcart(ind);								
										}
									});
							}
							// Second-row click: stores attr2, then matches products by exact
							// attrname "attr1,attr2", taking pid and ind from the match and
							// refreshing the cart count; getShopPrice then re-resolves from the
							// tags.
							tv_guige.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {//从第一个开始点击
									flag = 1;
									clera2();
									tv_guige.setTag("1");
									tv_guige.setBackgroundResource(R.drawable.line10);
									tv_guige.setTextColor(Color.RED);
									attr2 = tv_guige.getText().toString();

									   for(ProductBean b:listpro){
										  // Product names join the two option names with a comma:
										  // "L" and "hot" give "L,hot".
										  if(b.getAttrname().equals(attr1+","+attr2)){
											  pid = b.getAttrids();
											  ind = listpro.indexOf(b); 
											  search(ind);
										  } 
									  }
									 getShopPrice();
									
									// 点击加号
									iv_add.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											addcart(ind);								
										}
									});
									
									
									// 点击减号
									iv_del.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											attr2 = tv_guige.getText().toString();
											getShopPrice();
											delcart(ind);													
										}
									});


								}
							});
						
								
						}																			
					}
					// Images and pager are built last; setCurrentItem brings back the remembered
					// page, which is 0 on the first load.
					initImages(listimg);
					initAdapter();
					// 跳转到点击的图片
					viewPager.setCurrentItem(currentItem);
					break;
				// Shows msg.obj, which is either the server's error text or the network-failure
				// text from onReqFailed.
				case 1://服务端返回错误
					Util.alertdialog(DishesParticularActivity22.this, "提示信息",
							msg.obj.toString());
					break;
				case 2://null
					Util.alertdialog(DishesParticularActivity22.this,
							"购物车为空", "请选择商品");
					break;

				default:
					break;
				}
			}
		};
		// Appends 20 empty EvaluateBean placeholders to the list created in initData.
		for (int x = 0; x < 20; x++) {
			EvaluateBean eb = new EvaluateBean();
			evaluateBeans.add(eb);
		}
		LinearLayout ll_pay = findViewById(R.id.ll_pay);
		//点击进入订单确认
		ll_pay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checkout needs at least one item. account comes from the base class, and an
				// empty value starts the login screen for a result; onActivityResult then
				// continues to the order page.
				if (sumcart > 0) {// 判断是否登陆、购物车是否为空
					if (account.equals("")) {
						Intent iit = new Intent(DishesParticularActivity22.this.context,
								LoginActivity.class);
						startActivityForResult(iit, requestcode);

					} else {
						Intent iit = new Intent();
						iit.putExtra("shopid", shopid);
						iit.putExtra("shopname", shopname);
						iit.setClass(DishesParticularActivity22.this,
								CarOrderActivity.class);
						startActivity(iit);
					}
				} else {
					Util.alertdialog(DishesParticularActivity22.this,
							"购物车为空", "请选择商品");
				}
			}
		});
		
		//点击查看购物车
		searchRlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.e("---------", "--------");
				// The pop-up list is rebuilt from the database on every open; the adapter is given
				// a string naming this activity.
				if (sumcart >0) {					
					ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesParticularActivity22");
					list.setAdapter(ca);
					//刷新列表
					ca.notifyDataSetChanged();
					list.setVisibility(View.VISIBLE);//列表可见
					tv_num.setVisibility(View.VISIBLE);//总数可见，是数字
					tv_total.setVisibility(View.VISIBLE);//总金额可见
				}else{
					Util.alertdialog(DishesParticularActivity22.this, "购物车为空",
							"请选择商品");
				}		
			}
		});

		del.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				ind=0;
				// Removes every cart row of this shop, not only this goods. ind returns to the
				// first product, and the totals and labels are zeroed directly.
				db.delete("cart", "shopid = ?", new String[] { String.valueOf(shopid) });
				sumcart = 0;
				sumcartcost = 0;
				tv_num.setText("0");
				tv_count.setText("0");
				tv_total.setText("0");
				list.setVisibility(View.GONE);
			}
		});
		
		// Hides the pop-up cart list without changing any data.
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				list.setVisibility(View.GONE);
				
			}
		});
	}
	
  
	/**
	 * 点击购物添加动画效果
	 * @param view
	 * @param startLocation
	 */
	private void setAnim(final View view, int[] startLocation) {
		// 图片大小动画
		Animation scaleAnimation = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// Scales the dot from half to 1.5× around its centre; fill-after keeps the final scale.
		scaleAnimation.setDuration(AnimationDuration);
		scaleAnimation.setFillAfter(true);
		// Each call attaches a new full-window transparent overlay to the decor view and puts the
		// dot inside it.
		anim_mask_layout = null;
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(view);

		// Returns the same view, now positioned at the start location through its margins.
		View buyImg = addViewToAnimLayout(anim_mask_layout, view, startLocation);

		// 最终的终点位置
		int[] endLocation = new int[2];
		tv_num.getLocationInWindow(endLocation);
		 
		// endY is the vertical distance from the + button to the badge. endX moves the dot to 80px
		// from the window's left edge, whatever the badge's x position: a start of (600,1500) with
		// the badge at y 1700 gives endX -520 and endY 200.
		int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
		int endX = 0 - startLocation[0] + 80;
		// 平移动画
		TranslateAnimation trAnimation = new TranslateAnimation(0, endX, 0, 0);
		trAnimation.setInterpolator(new LinearInterpolator());
		trAnimation.setRepeatCount(0);
		trAnimation.setFillAfter(true);

		
		
		// The vertical move accelerates while the horizontal move stays linear, so the dot follows
		// a curve toward the badge.
		TranslateAnimation toptranslateAnimatin = new TranslateAnimation(0, 0, 0, endY);
		 toptranslateAnimatin.setInterpolator(new AccelerateInterpolator());
		toptranslateAnimatin.setRepeatCount(0);
		trAnimation.setFillAfter(true);

		// false lets each child keep its own interpolator; setDuration on the set gives all three
		// the same 800 ms.
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(false);
		set.addAnimation(scaleAnimation);
		set.addAnimation(toptranslateAnimatin);
		
		set.addAnimation(trAnimation);
		set.setDuration(AnimationDuration);
		buyImg.startAnimation(set);
		// When the flight ends the dot is hidden and getAll recomputes the badge and total from
		// the database.
		set.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				getAll();
			}
		});
	}

	// 创建动画层
	private ViewGroup createAnimLayout() {
		// Builds a full-window transparent LinearLayout on the decor view to host animated views.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	private View addViewToAnimLayout(final ViewGroup parent, final View view,
			int[] location) {
		// The overlay fills the window, so window coordinates become left and top margins inside
		// it.
		int x = location[0];
		int y = location[1];
		 
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		 
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);

		return view;
	}

	@Override
	public void onStart() {
		 // Recomputes the totals from the database each time the page becomes visible, for example
		 // after returning from the order page.
		 getAll();
		super.onStart();
	}
	/**
	 * Resets every first-row option to the unselected look; the padding is set again after the
	 * background change, which can replace padding with the drawable's own.
	 */
	private void clera(){
		for (int i = 0; i < lb.size(); i++) {
			lb.get(i).setTag("0");
			lb.get(i).setBackgroundResource(R.drawable.graykuang);
			lb.get(i).setTextColor(Color.BLACK);
			lb.get(i).setPadding(DensityUtil.dip2px(	context,5), DensityUtil.dip2px(
					context, 5),DensityUtil.dip2px(
					context, 5), DensityUtil.dip2px(
						context, 5));
			Log.i("lb.size()", lb.size()+"");
		}
	}
	
	/**
	 * Same reset for the second-row options.
	 */
	private void clera2() {
		for (int i = 0; i < lb2.size(); i++) {
			
			lb2.get(i).setTag("0");
			lb2.get(i).setBackgroundResource(R.drawable.graykuang);
			lb2.get(i).setTextColor(Color.BLACK);	
			lb2.get(i).setPadding(DensityUtil.dip2px(
					context, 5), DensityUtil.dip2px(
							context, 5), DensityUtil.dip2px(
									context, 5), DensityUtil.dip2px(
											context, 5));
			}
	}
	/**
	 * For the tagged first-row option, builds a key: its text alone if there is no second row,
	 * otherwise text + "," + the tagged second-row text. Products whose attrname contains the key
	 * set ind, price, tv_price and pbid, with the last match winning. The local attr1 shadows the
	 * field, so the field keeps its value. If nothing is tagged, nothing changes.
	 */
	private void getShopPrice() {

		for (int j = 0; j < lb.size(); j++) {
			if (lb.get(j).getTag().equals("1")) {
				String attr1 = lb.get(j).getText()
						.toString();
				if(lb2==null||lb2.size()==0){
					for (ProductBean b : listpro) {
						if (b.getAttrname().contains(attr1)) {
							ind = listpro.indexOf(b);
							price = b.getCost();
							tv_price.setText(price);
							pbid=b.getId();
						}
					}
				}else{
					 for(int i=0 ;i<lb2.size();i++){
						   if(lb2.get(i).getTag().equals("1")){
							   String 	attr2 = lb2.get(i).getText().toString();	
							   // clera2 leaves at most one second-row option tagged, so the key
							   // gets a single suffix.
							   attr1 = attr1+","+attr2;
							   for(ProductBean b:listpro){
								  if(b.getAttrname().contains(attr1)){
									  ind = listpro.indexOf(b);
									  price = b.getCost();
									  tv_price.setText(price);
									  pbid=b.getId();
								  }
							   }
						   }
					   }
				}
			}
		}
	}
	
	/**
	 * 设置webview属性
	 */
	private void setData() {
		
		// Turns on JavaScript, file access and zoom, then loads the goods page built from the
		// configured host, goodsid and the app code version.
		WebSettings wsettings = wb_foodsparticular.getSettings();
		wsettings.setJavaScriptEnabled(true);
		wsettings.setAllowFileAccess(true);
		wsettings.setBuiltInZoomControls(true);
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=foodshow&id=" + goodsid +"&version=" + MyApp.Codeversion;
		Log.e("商品详情页面超链接",url);
		wb_foodsparticular.loadUrl(url);
		wb_foodsparticular.setWebViewClient(new WebViewClient());
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Prepares the placeholder evaluation list that onCreate fills.
		context = this;
		evaluateBeans = new ArrayList<EvaluateBean>();
	}
	
	/**
	 * 获取宽度
	 * @return
	 */
	protected int APPWidth(){
		// Width of the default display in pixels.
		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		return localDisplayMetrics.widthPixels;
	}

	/**
	 * 初始化各个控件
	 */
	private void initView() {
		top = findViewById(R.id.top);
		wb_foodsparticular = findViewById(R.id.wb_foodsparticular);
		// The cast requires the order_num view in the layout to be a BadgeView.
		tv_num = (BadgeView) findViewById(R.id.order_num);
		tv_total = findViewById(R.id.det_total);
		tv_bag = findViewById(R.id.det_bag);
		tv_name = findViewById(R.id.det_name);
		tv_eva = findViewById(R.id.det_eva);
		tv_count = findViewById(R.id.det_count);
		tv_price = findViewById(R.id.det_price);
		tv_sal = findViewById(R.id.det_sal);
		iv_add = findViewById(R.id.det_add);
		iv_del = findViewById(R.id.det_del);		
		viewPager = findViewById(R.id.viewPager);//轮播图滑动控件
		viewPager.setFocusable(true);
		viewPager.setFocusableInTouchMode(true);
		viewPager.requestFocus();
		// 点击事件
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		iv_car = findViewById(R.id.imageView1);
		ll_guige = findViewById(R.id.ll_guige);
		list = findViewById(R.id.list);
		// The cart list gets a header inflated from pup_cartop holding the clear and close
		// buttons; because this header takes position 0, getViewByPosition calls use pos + 1.
		View carView = View.inflate(context, R.layout.pup_cartop,null);
		list.addHeaderView(carView);
		del = carView.findViewById(R.id.del);
		close = carView.findViewById(R.id.close);
		searchRlay=findViewById(R.id.rr_kkk);
		ll_sellout=findViewById(R.id.ll_sellout);
		llay_choose=findViewById(R.id.llay_choose);//规格包


	}
	/**
	 * 加减号时获取添加的商品数量
	 * */
	public void search(int index) {
		// Shows how many of the product at index are in the cart by reading pnum from rows with
		// its pid; if there are several rows the last one wins. With no row, the count and the
		// minus button are hidden.
		if(listpro.size()<index){// 如果当前位置不存在，提示不存在
			Util.alertdialog(DishesParticularActivity22.this, "提示信息", "库存不足");
			return;
		}
		// An empty product list returns without any dialog.
		if(listpro.size()==0){
			return ;
		}
		ProductBean beanShop = listpro.get(index);
		String gid = beanShop.getId();
	
		cursor = helper.getReadableDatabase().rawQuery("select * from cart where pid=?", new String[] { gid });
		if (cursor.getCount() > 0) {
			String goodscounts1 = null;
			int num = 0;
			while (cursor.moveToNext()) {
				goodscounts1 = cursor.getString(cursor.
						getColumnIndex("pnum"));
				num = Integer.valueOf(goodscounts1);
				
			}
			cursor.close();
			tv_count.setText(String.valueOf(num));
			iv_del.setVisibility(View.VISIBLE);
			tv_count.setVisibility(View.VISIBLE);
		} else {
			iv_del.setVisibility(View.GONE);
			tv_count.setVisibility(View.GONE);
		}

	}
	/**
	 * 加号添加商品
	 * */
	public void addcart(int index) {
		// Rejects indexes past the end of listpro with a stock dialog before anything else
		// happens.
		if(listpro.size()<=index){// 如果当前位置不存在，提示不存在
			Util.alertdialog(DishesParticularActivity22.this, "提示信息", "库存不足");
			return;
		}
		buyImg = new ImageView(context);
		buyImg.setImageResource(R.drawable.dotred);
		int[] start_location = new int[2];
		iv_add.getLocationInWindow(start_location);
		// Starts the dot animation from the + button's window position; its end handler runs
		// getAll.
		setAnim(buyImg, start_location);

		float price = 0;
		int count = 0;
		ProductBean beanShop = listpro.get(index);
		String gid = beanShop.getId();

		cursor = helper.getReadableDatabase().rawQuery("select * from cart where pid=?", new String[] { gid });
		// isexit stays true when the query finds no row for this pid; any matching row sets it
		// false and supplies the current count and price.
		boolean isexit=true;
		// 判断是否存在商品
		if (cursor != null) {
			String pnum="";
			while (cursor.moveToNext()) {
				pnum = cursor.getString(cursor.
						getColumnIndex("pnum"));
				count = Integer.valueOf(pnum);
				// Rounds to cents: cost "12.345" gives Math.round(1234.5) = 1235, and after the
				// float cast and division by 100, 12.35.
				price = (float) Math.round(Float.valueOf(cursor.getString(cursor
						.getColumnIndex("goodscost"))) * 100) / 100;
				isexit=false;
			}
		}
		cursor.close();
		// 再加一份
		count += 1;
		tv_count.setText(String.valueOf(count));
		String goodsname = null;
		// A missing second attribute becomes empty text so the row name never contains "null".
		String attr2 = this.attr2;
		if (attr2 == null) {
			attr2 = "";
		}
		if(isexit){// 数据库中没有此商品
	    // Row name is goods name + attr1 + attr2, e.g. "Noodles" + "L" + "hot"; add and del
	    // compare this name to decide whether to update tv_count.
	    goodsname = goodsBean.getname() + attr1 + attr2;
		price =  (float) Math.round(Float.valueOf(beanShop.getCost()) * 100) / 100;
		db.execSQL(	"insert into cart (shopid,goodsname,goodscost,pid,pnum) values(?,?,?,?,?)",
				new Object[] {shopid,
						goodsname, beanShop.getCost(), gid, count });
		}else{//数据库中已存在此商品，修改数量
		// cv is shared; put replaces any earlier pnum value before the update by pid.
		cv.put("pnum", count);
		db.update("cart", cv, "pid = ?", new String[] { gid });
		}
		iv_del.setVisibility(View.VISIBLE);
		tv_count.setVisibility(View.VISIBLE);
		sumcart = sumcart + 1;//购物车商品总数
		// 购物车数量圆圈
		tv_num.setText(String.valueOf(sumcart));		
		sumcartcost = sumcartcost  + price;//购物车商品合计金额
		// Rounding the running total to cents after each addition keeps float drift out of the
		// displayed sum.
		sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
		tv_total.setText("" + String.valueOf(sumcartcost));
	}

	/**
	 * 删除商品数量
	 * */
	public void delcart(int index) {
		// Removes one unit of the product at index: it reads the current pnum and cost, deletes
		// the row when the count drops below 1 or updates it otherwise, then subtracts one unit
		// and its price from the totals.
		if(listpro.size()<index){// 如果当前位置不存在，提示不存在
			Util.alertdialog(DishesParticularActivity22.this, "信息提示", "库存不足");
			return;
		}
		float price = 0;
		int c = 0;
		ProductBean beanShop = listpro.get(index);
		String gid = beanShop.getId();
		cursor = helper.getReadableDatabase().rawQuery("select * from cart where pid=?", new String[] { gid });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String pnum = cursor.getString(cursor.
						getColumnIndex("pnum"));	
				c = (Integer.valueOf(pnum));
				price = (float) Math.round(Float.valueOf(cursor.getString(cursor
						.getColumnIndex("goodscost"))) * 100) / 100;

			}
		} 
		cursor.close();
		// 删除一份
		c -= 1;
		tv_count.setText(String.valueOf(c));
 
		if (c < 1) {
			db.delete("cart", "pid = ?", new String[] { gid });
		} else {
			cv.put("pnum", c);
			db.update("cart", cv, "pid = ?", new String[] { gid });
		}
		if (c < 1) {
			iv_del.setVisibility(View.GONE);
			tv_count.setVisibility(View.GONE);
			// When the count reaches zero, the controls are hidden and the bag-fee label is reset.
			tv_bag.setText("0.0");
		}
		sumcartcost -= price;//合计-价格
		sumcart = sumcart - 1;//数量-1
		tv_num.setText(String.valueOf(sumcart));
		sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
		tv_total.setText("" + String.valueOf(sumcartcost));
	}

	/**
	 * 网络请求
	 * */
	public void getShopSource() {
		 String goodsUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=goodsone"+ 
				"&goodsid=" + goodsid +
				"&ios=marketos" +
				"&datatype=" + "json";
		Log.e("ShopshowACtivity", "getshopSource详情"+goodsUrl);
		HashMap<String, String> map = new HashMap<String, String>();
		RequestManager.getInstance(context).requestAsyn(goodsUrl,
				0, map, new ReqCallBack() {

					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());
						JSONObject jsonObject;
						Message msg = new Message();
						try {
							jsonObject = new JSONObject(result.toString());
							// 获得错误信息
							String error = jsonObject.getString("error");
							// A server error sends arg1 1 with the server's message text.
							if (error.equals("true")) {
								msg.obj = jsonObject.getString("msg");
								msg.arg1=1;
								h.sendMessage(msg);
							} else {	
								// A null "msg" sends arg1 2 and returns before any parsing.
								if(jsonObject.isNull("msg")){
									msg.arg1=2;
									h.sendMessage(msg);
									return;
								}	 
								JSONObject jb = jsonObject.getJSONObject("msg");

								JSONObject goods = jb.getJSONObject("goods");
								goodsBean = new GoodsBean2();
								listimg = new ArrayList<Shopimg>();
								JSONArray j_img = goods.getJSONArray("img");
								for (int i = 0; i < j_img.length(); i++) {
									Shopimg sp = new Shopimg();
									sp.setImg(j_img.getJSONObject(i).getString("imgurl"));
									listimg.add(sp);
								}
								goodsBean.setname(goods.getString("name"));
								goodsBean.setpoint(goods.getString("point"));
								goodsBean.setShopid(goods.getString("shopid"));
								goodsBean.settypeid(goods.getString("typeid"));
								goodsBean.setsellcount(goods.getString("sellcount"));
								goodsBean.setcounts(goods.getString("count"));
								goodsBean.setContent(goods.getString("instro"));
								// bagcost and cost arrive as strings and are parsed to floats.
								float bagcost = Float.parseFloat(goods
										.getString("bagcost"));
								goodsBean.setbagcost(bagcost);
								float price = Float.parseFloat(goods
										.getString("cost"));
								goodsBean.setcost(price);
								goodsBean.setHave_det(goods.getString("have_det"));
								listpro = new ArrayList<ProductBean>();
								JSONArray pro = goods.getJSONArray("product");
								for (int m = 0; m < pro.length(); m++) {
									ProductBean promess = new ProductBean();
									promess.setId(pro.getJSONObject(m).getString(
											"id"));
									promess.setAttrname(pro.getJSONObject(m)
											.getString("attrname"));
									promess.setAttrids(pro.getJSONObject(m)
											.getString("attrids"));
									promess.setStock(pro.getJSONObject(m).getString(
											"stock"));
									promess.setCost(pro.getJSONObject(m).getString(
											"cost"));
									listpro.add(promess);
								}
								// Only comments with non-empty content are kept, so the shown
								// count can be lower than the array length.
								listcom = new ArrayList<Map<String, Object>>();
								JSONArray comment = jb.getJSONArray("comment");// 评论包
								for (int j = 0; j < comment.length(); j++) {
									Map<String, Object> commentMap = new HashMap<String, Object>();
									commentMap.put("username",
											comment.getJSONObject(j).getString("username"));
									commentMap.put("addtime",	comment.getJSONObject(j).getString("addtime"));
									commentMap.put("point", comment.getJSONObject(j).getString("point"));
									commentMap.put("content", comment.getJSONObject(j).getString("content"));
									if (!comment.getJSONObject(j).getString("content").equals(""))
										listcom.add(commentMap);
								}
								JSONArray l_attr = goods.getJSONArray("product_attr");// 规格包
								listattr = new ArrayList<Map<String, Object>>();
								for (int j = 0; j < l_attr.length(); j++) {
									Map<String, Object> attrMap = new HashMap<String, Object>();
									attrMap.put("name", l_attr.getJSONObject(j).getString("name"));
									listattr.add(attrMap);
								}

								// det arrays are read only for goods with one or two attributes;
								// other counts leave listdet and listdet2 unchanged.
								if (l_attr.length() == 1) {
									JSONArray l_det = l_attr.getJSONObject(0).getJSONArray("det");
		
									// The one-attribute case clears the existing listdet, while
									// the two-attribute case replaces both lists with new ones.
									listdet.clear();
									for (int j = 0; j < l_det.length(); j++) {
										Map<String, Object> detMap = new HashMap<String, Object>();
										detMap.put("name", l_det.getJSONObject(j).getString("name"));
										listdet.add(detMap);
									}

								}
								if (l_attr.length() == 2) {
									JSONArray l_det = l_attr.getJSONObject(0).getJSONArray("det");
									listdet=new ArrayList< Map < String, Object>>();
									for (int j = 0; j < l_det.length(); j++) {
										Map<String, Object> detMap = new HashMap<String, Object>();
										detMap.put("name", l_det.getJSONObject(j).getString("name"));
										listdet.add(detMap);
									}
									JSONArray l_det2 = l_attr.getJSONObject(1).getJSONArray("det");
									listdet2=new ArrayList< Map < String, Object>>();
									for (int j = 0; j < l_det2.length(); j++) {
										Map<String, Object> detMap = new HashMap<String, Object>();
										detMap.put("name", l_det2.getJSONObject(j)
												.getString("name"));
										listdet2.add(detMap);
									}
								}
								// Seeds the totals from existing rows for this goodsid: the last
								// row's count times the goods base price, so pnum 3 at cost 12.5
								// adds 3 items and 37.5.
								cursor = helper.getReadableDatabase().rawQuery(
										"select * from cart where goodsid=?", new String[] { String.valueOf(goodsid) });
								int counts = 0;
								float costs = 0f;
								if (cursor != null) {
									while (cursor.moveToNext()) {
										counts = Integer.valueOf(cursor.getString(cursor.
												getColumnIndex("pnum")));
										costs = counts * price;
									}
								}
								cursor.close();
								goodsBean.setCart(String.valueOf(counts));
								sumcart = counts + sumcart;

								sumcartcost = sumcartcost + (float) Math.round(costs * 100) / 100;

								tempgd.add(goodsBean);
								// Message 18 is sent last, so the handler sees every list filled.
								msg.obj = result.toString();
								// 商品详情
								msg.arg1 = 18;
								h.sendMessage(msg);
							}

						} catch (JSONException e) {
							// A parse error sends no message, so the page stays unfilled.
							e.printStackTrace();
						}

					}

					@Override
					public void onReqFailed(String errorMsg) {
						// Network failure is shown through the same arg1 1 path as a server error.
						Log.e("result", errorMsg);
						Message msg = new Message();
						msg.obj = "网络延迟,请稍后重试";
						msg.arg1=1;
						h.sendMessage(msg);
					}

				});
	}
	/**
	 * 购物车数据
	 * */
	public void getAll() {
		// Recomputes both totals from the shop's rows. A row with a null pid counts its goodscount
		// and a row with a pid counts its pnum, each multiplied by goodscost: a null-pid row with
		// count 2 at 5 plus a pid row with pnum 3 at 4.5 gives 5 items and 23.5.
		List<GoodsBean2> mlist = new ArrayList<GoodsBean2>();
		Cursor cursor = db.rawQuery("select * from cart where shopid=?", new String[] { String.valueOf(shopid) });
		while (cursor.moveToNext()) {
			GoodsBean2 bean = new GoodsBean2();
			String id = cursor.getString(cursor.getColumnIndex("goodsid"));
			String shopid = cursor.getString(cursor.getColumnIndex("shopid"));
			String name = cursor.getString(cursor.getColumnIndex("goodsname"));
			String counts = cursor.getString(cursor
					.getColumnIndex("goodscount"));
			String cost = cursor.getString(cursor.getColumnIndex("goodscost"));
			String ggid = cursor.getString(cursor.getColumnIndex("pid"));
			String ggsum = cursor.getString(cursor.getColumnIndex("pnum"));

			bean.setId(id);
			bean.setShopid(shopid);
			bean.setname(name);
			bean.setcounts(counts);
			bean.setcost(Float.valueOf(cost));
			bean.setGgid(ggid);
			bean.setGgnum(ggsum);
			mlist.add(bean);
		}
		//遍历集合   取出id,加起来
		int numA = 0;
		for (GoodsBean2  bean : mlist)
			numA += Integer.valueOf(bean.getGgid() == null ? bean
					.getcounts() : "0");
		float sumA = 0;
		for (GoodsBean2  bean : mlist)
			sumA += bean.getcost() * Float.valueOf(bean.getGgid() == null ? bean
					.getcounts() : "0");	
		//遍历集合   取出pnum,加起来	
			
		int numB = 0;
		for (GoodsBean2  bean : mlist)
			numB += Integer.valueOf(bean.getGgid() != null ? bean
					.getGgnum() : "0");
		float sumB = 0;
		for (GoodsBean2  bean : mlist)
			sumB += bean.getcost() * Float.valueOf(bean.getGgid() != null ? bean
					.getGgnum() : "0");
		
		
		
		sumcart = numA + numB;
		sumcartcost = sumA + sumB;
		
		tv_num.setText(String.valueOf(sumcart));
		sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
		tv_total.setText(String.valueOf(sumcartcost));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this page's request code together with result code 1 continues to the order page.
		if (requestCode == requestcode && resultCode == 1) {
			Intent iit = new Intent();
			iit.putExtra("shopid", shopid);
			iit.putExtra("shopname", shopname);
			iit.setClass(DishesParticularActivity22.this.context,
					CarOrderActivity.class);
			startActivity(iit);
		}
	}

	/**
	 * 初始化图片
	 * 
	 * @param imageUrls
	 *            图片集合
	 */
	public void initImages(List<Shopimg> imageUrls) {
		// Builds one FIT_XY ImageView per image, loaded through ImageLoader from MyApp.ImgUrl,
		// plus a 12×12 px white dot with 5px side margins whose id is its index.
		viewList = new ArrayList<ImageView>();
		dotViewsList = new ArrayList<View>();
		LayoutParams mParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// 添加图片
		LinearLayout v_LinearLayout = findViewById(R.id.v_LinearLayout);
		int dotid = 0;
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(MyApp.ImgUrl(imageUrls.get(i).getImg()),iv);
			viewList.add(iv);
			View dotView = new View(context);
			dotView.setId(dotid);
			LinearLayout.LayoutParams mlp = new LinearLayout.LayoutParams(12, 12);
			mlp.setMargins(5, 0, 5, 0);
			dotView.setLayoutParams(mlp);
			dotView.setBackgroundResource(R.drawable.dotwhite);//未选中
			v_LinearLayout.addView(dotView);
			dotViewsList.add(dotView);
			dotid++;
		}
	}

	/**
	 * Adapter
	 */
	private void initAdapter() {
		// setOnPageChangeListener keeps a single listener, so this one replaces the
		// MyPageChangeListener set in initView.
		viewPager.setAdapter(new MyAdapter(listimg, viewList));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// onPageScrolled's first argument is the leftmost visible page; that dot turns red
				// and all others white.
				if (dotViewsList.size() == 0) {
					return;
				}
				// 设置底部小点选中状态
				for (int i = 0; i < dotViewsList.size(); i++) {
					dotViewsList.get(i).setBackgroundResource(R.drawable.dotwhite);
				}
				dotViewsList.get(arg0).setBackgroundResource(R.drawable.dotred);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * 滑动事件
	 * isAutoPlay 如果手动滑动  就设为false   如果自动滑动  就为TRUE;
	 */
	private class MyPageChangeListener implements OnPageChangeListener {
		/**
		 * isAutoPlay is false while the user drags and true once the pager settles. At idle
		 * without settling, the last page wraps to the first and the first to the last: with 3
		 * pages, dragging past page 2 lands on 0.
		 */
		boolean isAutoPlay = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动，空闲中
				isAutoPlay = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
				isAutoPlay = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
				// 当前为最后一张，此时从右向左滑，则切换到第一张
				if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !isAutoPlay) {
					viewPager.setCurrentItem(0);
				}
				// 当前为第一张，此时从左向右滑，则切换到最后一张
				else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
				}
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Remembers the page for restoring after a rebuild and marks only its dot red.
			currentItem = position;//记住当前图片
			for (int i=0;i < dotViewsList.size(); i++) {
				if (i == position) {
					dotViewsList.get(position).setBackgroundResource(R.drawable.dotred);//选中
				} else {
					dotViewsList.get(i).setBackgroundResource(R.drawable.dotwhite);//未选中
				}
			}
		}
	}

	/**
	 * 填充ViewPager页面的适配器
	 */
	public class MyAdapter extends PagerAdapter {
		/**
		 * Pages are the prebuilt ImageViews; each view is its own key, so isViewFromObject
		 * compares identity. The cast requires an ArrayList, which listimg is.
		 */
		private ArrayList<Shopimg> array = new ArrayList<Shopimg>();
		private List<ImageView> list = new ArrayList<ImageView>();

		public MyAdapter(List<Shopimg> imageUrls, List<ImageView> v) {
			array = (ArrayList<Shopimg>) imageUrls;
			list = v;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(list.get(position));
			// An empty listener makes each image clickable but does nothing.
			list.get(position).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}
	}
	/**
	 * Reads every cart row of this shop into GoodsBean2 objects, with pid stored as Ggid and pnum
	 * as Ggnum; add and del index this list by pos.
	 */
	private List<GoodsBean2> getAllGoodsBean2List() {
		List<GoodsBean2> mlist = new ArrayList<GoodsBean2>();
		Cursor cursor = db.rawQuery("select * from cart where shopid=?",
				new String[] { String.valueOf(shopid) });

		while (cursor.moveToNext()) {
			GoodsBean2 bean = new GoodsBean2();
			String id = cursor.getString(cursor.
					getColumnIndex("goodsid"));
			String shopid = cursor.getString(cursor.
					getColumnIndex("shopid"));
			String name = cursor.getString(cursor
					.getColumnIndex("goodsname"));
			String counts = cursor.getString(cursor
					.getColumnIndex("goodscount"));
			String cost = cursor.getString(cursor
					.getColumnIndex("goodscost"));
			String ggid = cursor.getString(cursor
					.getColumnIndex("pid"));
			String ggsum = cursor.getString(cursor
					.getColumnIndex("pnum"));
			bean.setId(id);
			bean.setShopid(shopid);
			bean.setname(name);
			bean.setcounts(counts);
			bean.setcost(Float.valueOf(cost));
			bean.setGgid(ggid);
			bean.setGgnum(ggsum);
			mlist.add(bean);
		}
		return mlist;
	}
	/**
	 * Adds one unit to the cart row at pos. Rows without pid update goodscount by goodsid; rows
	 * with pid update pnum by pid. The row's on-screen view is found at pos + 1 because of the
	 * header.
	 */
	public void add(int pos) {
		float newprice = 0;
		int c = 0;

		GoodsBean2 bean = getAllGoodsBean2List().get(pos);
		String gid = bean.getId();
		bean.getname();
		String newggid = bean.getGgid();

		if (newggid == null) {
			Message msg = new Message();
			msg.obj = gid;
			msg.arg1 = 35;
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where goodsid=?", new String[] { String.valueOf(gid) });
			if (cursor != null) {
				while (cursor.moveToNext()) {
					c = Integer.valueOf(cursor.getString(
							cursor.
							getColumnIndex("goodscount")));
					newprice = (float) Math.round(Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost"))) * 100) / 100;
				}
			}
			cursor.close();
			c += 1;
			cv.put("goodscount", c);
			db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(gid) });
			View rowView = getViewByPosition(pos + 1, list);

			TextView countsTextView = rowView
					.findViewById(R.id.goodscoust);
			countsTextView.setText(String.valueOf(c));
			ImageView subButton = rowView
					.findViewById(R.id.delgdbtn);
			subButton.setVisibility(View.VISIBLE);
			countsTextView.setVisibility(View.VISIBLE);

			sumcart += 1;
			tv_num.setText(String.valueOf(sumcart));
			// Gives the cart button its non-empty background.
			searchRlay.setBackgroundResource(R.drawable.line9);
			sumcartcost = sumcartcost + newprice;
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText("" + String.valueOf(sumcartcost));

		} else {
			String agid = bean.getGgid();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { agid });
			String type = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					c = Integer.valueOf(cursor.getString(
							cursor
									.getColumnIndex("pnum")));
					newprice = (float) Math.round(Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost"))) * 100) / 100;
					type = cursor.getString(cursor
							.getColumnIndex("goodsname"));
				}
			}
			cursor.close();
			c += 1;
			cv.put("pnum", c);
			db.update("cart", cv, "pid = ?", new String[] { agid });
			View rowView = getViewByPosition(pos + 1, list);
			TextView countsTextView = rowView
					.findViewById(R.id.goodscoust);
			countsTextView.setText(String.valueOf(c));
			sumcart += 1;
			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = sumcartcost + newprice;
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText("" + String.valueOf(sumcartcost));
			// The detail count is updated only when the row's name equals the currently selected
			// spec name, e.g. "Noodles"+"L" or "Noodles"+"L"+"hot".
			if (type.equals(goodsBean.getname() + attr1) || type.equals(goodsBean.getname() + attr1 + attr2)) {
				tv_count.setText(String.valueOf(c));
			}
		}

	}


	/**
	 * Removes one unit from the cart row at pos, splitting on pid the same way add does; reaching
	 * zero deletes the row and rebuilds or hides the pop-up list.
	 */
	public void del(int pos) {
		float newprice = 0;
		int c = 0;

		GoodsBean2 bean = getAllGoodsBean2List().get(pos);
		String gid = bean.getId();

		String newggid = bean.getGgid();

		if (newggid == null) {
			Message msg = new Message();
			msg.obj = gid;
			msg.arg1 = 36;
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where goodsid=?", new String[] { String.valueOf(gid) });
			// fresult stays true when no row matches the goodsid, and the method then shows a
			// dialog and returns before changing anything.
			boolean fresult = true;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					fresult = false;
					c = Integer.valueOf(cursor.getString(
							cursor.
							getColumnIndex("goodscount")));
					newprice = (float) Math.round(Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost"))) * 100) / 100;
				}
			}
			cursor.close();
			if (fresult) {
				Util.alertdialog(context, "提示信息", "");
				return;
			}
			c -= 1;
			if (c < 1) {
				db.delete("cart", "goodsid = ?", new String[] { String.valueOf(gid) });
				// After a delete the adapter is rebuilt from the database, or the list is hidden
				// when the shop has no rows left.
				if (getAllGoodsBean2List().size() > 0) {
					ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesParticularActivity22");
					list.setAdapter(ca);
					ca.notifyDataSetChanged();
				} else {
					list.setVisibility(View.GONE);
				}

			} else {
				cv.put("goodscount", c);
				db.update("cart", cv, "goodsid = ?", new String[] { String.valueOf(gid) });
			}
			if(c>0){
			View rowView = getViewByPosition(pos + 1, list);
			TextView countsTextView = rowView
					.findViewById(R.id.goodscoust);
			countsTextView.setText(String.valueOf(c));}

			sumcartcost = sumcartcost - newprice;
			sumcart -= 1;
			tv_num.setText(String.valueOf(sumcart));
			// An empty cart switches the cart button back to its empty background.
			if(sumcart==0){
				searchRlay.setBackgroundResource(R.drawable.line13);
			}
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText("" + String.valueOf(sumcartcost));

		} else {
			String agid = bean.getGgid();
			cursor = helper.getReadableDatabase().rawQuery(
					"select * from cart where pid=?", new String[] { agid });
			String type = null;
			if (cursor != null) {
				while (cursor.moveToNext()) {
					c = Integer.valueOf(cursor.getString(
							cursor
									.getColumnIndex("pnum")));
					newprice = (float) Math.round(Float.valueOf(cursor.getString(cursor
							.getColumnIndex("goodscost"))) * 100) / 100;
					type = cursor.getString(cursor
							.getColumnIndex("goodsname"));
				}
			}
			cursor.close();
			c -= 1;
			View rowView = getViewByPosition(pos + 1, list);
			TextView countsTextView = rowView
					.findViewById(R.id.goodscoust);
			countsTextView.setText(String.valueOf(c));
			ImageView subButton = rowView
					.findViewById(R.id.delgdbtn);
			
			// At zero, the row's count and minus button are hidden before the row is deleted.
			if (c < 1) { 
				subButton.setVisibility(View.GONE);
				countsTextView.setVisibility(View.GONE);
			}

			if (c < 1) {
				db.delete("cart", "pid = ?", new String[] { agid });
				if (getAllGoodsBean2List().size() > 0) {
					ca = new PupCarAdapter(context, getAllGoodsBean2List(), "DishesParticularActivity22");
					list.setAdapter(ca);
					ca.notifyDataSetChanged();
				} else {
					list.setVisibility(View.GONE);
				}
			} else {
				cv.put("pnum", c);
				db.update("cart", cv, "pid = ?", new String[] { agid });
			}

			sumcartcost = sumcartcost - newprice;
			sumcart -= 1;

			tv_num.setText(String.valueOf(sumcart));
			sumcartcost = (float) Math.round(sumcartcost * 100) / 100;
			tv_total.setText("" + String.valueOf(sumcartcost));
			// Keeps the detail count in step when this row is the currently selected spec.
			if (type.equals(goodsBean.getname() + attr1) || type.equals(goodsBean.getname() + attr1 + attr2)) {
				tv_count.setText(String.valueOf(c));
			}
		}
	}

	/**
	 * Returns the child view when pos is on screen: with first visible 0 and 5 children, positions
	 * 0–4 map to children 0–4. Otherwise, for pos 7 for example, it asks the adapter for a newly
	 * built view that is not attached to the list.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

}
