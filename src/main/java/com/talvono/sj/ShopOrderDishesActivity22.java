/*
 * Shows one shop's page: a ViewPager of fragments under a header with a back button and an
 * order-list shortcut, plus three tab rows that switch pages. onCreate reads "shopid" and
 * "shopname" from the intent and shows the name. getShopSource then requests the shop info. Its
 * callback stores the shop's notice text in the "shopinfo" preferences and posts a message whose
 * arg1 tells the static handler h what happened; case 3 retitles the header from the parsed
 * ShopBean. The pager adapter keeps its fragments by showing and hiding them, and recolours the
 * tab rows whenever a page is selected.
 */
package com.talvono.sj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import bean.ShopBean;

import com.lorbetec.order.OrderlistActivity;

import fragment.FramentOrder2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class ShopOrderDishesActivity22 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

	private Context context;
	private ViewPager viewPager;
	private TextView tv_orderdishes, tv_evaluate, tv_shop;
	private View top;

	private LinearLayout ll_1, ll_2, ll_3, ll_orderdishes, ll_evaluate, ll_shop;

	private FragmentManager fm;

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private FramentOrder2 framentOrder;

	/**
	 * Static so it can be reached without a reference to this activity; each onCreate replaces it.
	 * Messages are told apart by arg1, not by what.
	 */
	public static Handler h;
	private ShopBean sb;

	private String shopname = "", shopid = "";
	String open;

	/**
	 * Points at the most recently created instance.
	 */
	public static ShopOrderDishesActivity22 shopord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdishes);
		// initData must run first: it sets context, which the order-list click in setHeadView
		// casts to an Activity, and fm, which the adapter uses.
		initData();
		initView();
		setHeadView();
		Intent intent = getIntent();
		shopid = intent.getStringExtra("shopid");
		shopname = intent.getStringExtra("shopname");
		open = "1";
		myApp.getActivity().add(this);
		setHeaderTitle(top, shopname);
		shopord = this;
		getShopSource();
		onsetOncliclistener();
		// The pager holds a single FramentOrder2, so getCount returns 1.
		framentOrder = new FramentOrder2();
		fragments.add(framentOrder);

		MyPageListAdpter adapter = new MyPageListAdpter(getSupportFragmentManager(), fragments);
		viewPager = findViewById(R.id.view_pager);
		viewPager.setAdapter(adapter);
		// The adapter also listens for page changes so it can recolour the tab rows.
		viewPager.setOnPageChangeListener(adapter);

		h = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Only arg1 values 3 and 9 are acted on; other values, including the 1 and 2 that
				// getShopSource sends for an error or an unusable reply, fall to default.
				switch (msg.arg1) {
				case 3:
					// sb is assigned in the request callback before this message is sent, so it is
					// set by the time this case runs.
					setHeaderTitle(top, sb.getShopName());
					break;

				case 9:
					Toast.makeText(ShopOrderDishesActivity22.this, "删除成功", Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
			};
		};
	}

	private void setHeadView() {
		setHeaderLeftImage(top, new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		setHeaderRightImage(top, R.drawable.bottomorder, new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(((Activity) context), OrderlistActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity) context).startActivity(intent);
			}
		});
	}

	private void initView() {

		top = findViewById(R.id.top);
		tv_orderdishes = findViewById(R.id.tv_orderdishes);
		tv_evaluate = findViewById(R.id.tv_evaluate);
		tv_shop = findViewById(R.id.tv_shop);
		ll_1 = findViewById(R.id.ll1);
		ll_2 = findViewById(R.id.ll2);
		ll_3 = findViewById(R.id.ll3);

		ll_orderdishes = findViewById(R.id.ll_orderdishes);
		ll_evaluate = findViewById(R.id.ll_evaluate);
		ll_shop = findViewById(R.id.ll_shop);

	}

	private void onsetOncliclistener() {
		// Each row gets its own listener instance; they behave alike by switching on the clicked
		// view's id.
		ll_orderdishes.setOnClickListener(new mOnclistner());
		ll_evaluate.setOnClickListener(new mOnclistner());
		ll_shop.setOnClickListener(new mOnclistner());
	}

	private void initData() {
		context = this;
		fm = getSupportFragmentManager();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only tv_evaluate is handled, and it only logs.
		switch (checkedId) {
		case R.id.tv_evaluate:
			Log.e(">>>>>>>>>>>>>", "0");

			break;

		default:
			break;
		}
	}

	private class mOnclistner implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// Rows map to pages 0, 1 and 2 in order; ViewPager clamps an index beyond the
			// adapter's count to the last page.
			case R.id.ll_orderdishes:
				viewPager.setCurrentItem(0);
				break;
			case R.id.ll_evaluate:
				viewPager.setCurrentItem(1);
				break;
			case R.id.ll_shop:
				viewPager.setCurrentItem(2);
				break;
			}

		}

	}

	// ///参数
	// shopid：商家id
	// uid：用戶id
	// pwd：密碼

	public void getShopSource() {
		// shopid, account and password are URL-encoded; "ios=marketos" and "datatype=json" are
		// fixed values.
		String webApi = myApp.getWebConfig() + "/index.php?ctrl=app&action=newshopinfo&shopid=" + encodeParam(shopid)+"&ios=marketos&datatype=json" + "&uid=" + encodeParam(account) + "&pwd=" + encodeParam(password);
		Map<String, String> params = new HashMap<String, String>();
		RequestManager.getInstance(context).requestAsyn(webApi, 0, params, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				Message msg = new Message();
				try {
					JSONObject object = new JSONObject(result.toString());
					String errorHint = object.getString("error");
					if (errorHint.equals("true")) {
						// On the error path the server's text goes into obj with arg1 1.
						msg.obj = object.getString("msg");
						msg.arg1 = 1;
						h.sendMessage(msg);
					} else {
						// A null "msg" on a non-error reply is sent as arg1 2, and the return
						// skips the shopinfo parsing, which would otherwise throw.
						if (object.isNull("msg")) {
							msg.arg1 = 2;
							h.sendMessage(msg);
							return;
						}
						JSONObject sinfo = object.getJSONObject("msg");
						// Expected shape: {"error":…, "msg":{"shopinfo":{"shopname":…,
						// "notice_info":…}}}; a missing key throws JSONException and leads to arg1
						// 2.
						JSONObject info = sinfo.getJSONObject("shopinfo");
						sb = new ShopBean();
						sb.setShopName(info.getString("shopname"));
						String notice_info = info.getString("notice_info");
						SharedPreferences sp = getSharedPreferences("shopinfo", MODE_PRIVATE);
						Editor edit = sp.edit();
						edit.putString("notice_info", notice_info);
						// commit writes synchronously, so the notice text is stored before arg1 3
						// is posted.
						edit.commit();
						msg.obj = result.toString();
						msg.arg1 = 3;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Same code as a null "msg", so a parse failure and an empty reply are treated
					// alike.
					msg.arg1 = 2;
					h.sendMessage(msg);
				}
			}

			@Override
			public void onReqFailed(String errorMsg) {
				// Failure is only logged and no message is posted, so the header keeps the name
				// from the intent.
				Log.e("result", errorMsg);
			}
		});
	}

	private static String encodeParam(String value) {
		try {
			// A null value is sent as the text "null", as String.valueOf produces it.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private class MyPageListAdpter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

		/**
		 * The same list object as the activity's fragments field, not a copy.
		 */
		private ArrayList<Fragment> fragments;

		public MyPageListAdpter(FragmentManager fm, ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for a page only when the FragmentManager holds none for
			// that position; the fragment gets "id" set to its position as text, "0" for the first
			// page.
			Fragment fragment = fragments.get(position);
			Bundle b = new Bundle();
			b.putString("id", position + "");
			fragment.setArguments(b);
			return fragment;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment instantiateItem(ViewGroup container, int position) {
			// super finds or creates the fragment and attaches it; the extra transaction makes it
			// visible again if destroyItem hid it earlier.
			Fragment page = (Fragment) super.instantiateItem(container, position);
			fm.beginTransaction().show(page).commit();
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Instead of calling super, the page is hidden, so the fragment stays in the
			// FragmentManager and the next instantiateItem reuses it.
			Fragment page = fragments.get(position);
			fm.beginTransaction().hide(page).commit();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@SuppressWarnings("deprecation")
		@SuppressLint("ResourceAsColor")
		@Override
		public void onPageSelected(int position) {
			// The selected tab gets hearbackground for its text and row; the others get black text
			// on normalbk. For example, position 1 highlights tv_evaluate and ll_2 and resets the
			// other two.
			if (position == 0) {
				tv_orderdishes.setTextColor(context.getResources().getColor(R.color.hearbackground));
				ll_1.setBackgroundColor(context.getResources().getColor(R.color.hearbackground));
				tv_evaluate.setTextColor(context.getResources().getColor(R.color.black));
				ll_2.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
				tv_shop.setTextColor(context.getResources().getColor(R.color.black));
				ll_3.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
			} else if (position == 1) {
				tv_orderdishes.setTextColor(context.getResources().getColor(R.color.black));
				ll_1.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
				tv_evaluate.setTextColor(context.getResources().getColor(R.color.hearbackground));
				ll_2.setBackgroundColor(context.getResources().getColor(R.color.hearbackground));
				tv_shop.setTextColor(context.getResources().getColor(R.color.black));
				ll_3.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
			} else if (position == 2) {
				tv_orderdishes.setTextColor(context.getResources().getColor(R.color.black));
				ll_1.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
				tv_evaluate.setTextColor(context.getResources().getColor(R.color.black));
				ll_2.setBackgroundColor(context.getResources().getColor(R.color.normalbk));
				tv_shop.setTextColor(context.getResources().getColor(R.color.hearbackground));
				ll_3.setBackgroundColor(context.getResources().getColor(R.color.hearbackground));
			}
		}

	}

}
