/*
 * Base class extended by BalanceActivity and BalanceInformationActivity. In onCreate it loads the
 * saved uid and password from the "userInfo" preferences into static fields, together with MyApp's
 * currency labels, and subclasses build request URLs and labels from these. Its helpers fill a
 * header view that must contain tv_title, imv_back and llay_more. It also overrides getResources
 * so the resource configuration is reset to defaults.
 */
package com.talvono.sj;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import myapp.MyApp;

import util.DensityUtil;
import util.StatusBarUtil;

public class BaseActivity extends FragmentActivity {
	public static MyApp myApp;
	public SharedPreferences preferences = null;
	/**
	 * Static, so every activity's onCreate overwrites them and all activities share the values.
	 * Subclasses read them after calling super.onCreate.
	 */
	public static String account = "";
	public static String password = "";
	public static String moneyname = "";
	public static String moneysign = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("Activity:", this.getClass().getName().toString());
		myApp = (MyApp)this.getApplicationContext();
		preferences = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Defaults to empty when nothing is saved, and BalanceActivity treats an empty account as
		// logged out.
		account = preferences.getString("uid", "");
		password = preferences.getString("pass", "");
		moneysign=myApp.moneysign;
		moneyname=myApp.moneyname;
		StatusBarUtil.setWindowStatusBarColor(this);
	}
	
	public void setHeaderTitle(View view,String title) {
		TextView textView = view.findViewById(R.id.tv_title);
		// A null title clears the text instead of passing null on.
		if(title == null) {
			textView.setText("");
		} else {
			textView.setText(title);
		}
		textView.setGravity(Gravity.CENTER);
	}
	
	public void setHeaderLeftImage(View view,View.OnClickListener listener) {
		ImageView imageView = view.findViewById(R.id.imv_back);
		// With a null listener, any existing click listener stays on the back image.
		if(listener != null) {
			imageView.setOnClickListener(listener);
		}
	}
	
	public void setHeaderLeftImage(View view,int image, View.OnClickListener listener) {
		ImageView imageView = view.findViewById(R.id.imv_back);
		imageView.setImageResource(image);
		if(listener != null) {
			imageView.setOnClickListener(listener);
		}
	}
	
	@SuppressWarnings("deprecation")
	public void setHeaderRightImage(View view,int image, View.OnClickListener listener) {
		LinearLayout linearLayout = view.findViewById(R.id.llay_more);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.height = DensityUtil.dip2px(this,24);
		layoutParams.width = DensityUtil.dip2px(this, 24);
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(image);
		imageView.setLayoutParams(layoutParams);
		if(listener != null) {
			imageView.setOnClickListener(listener);
		}
		linearLayout.addView(imageView);
	}
	
	@SuppressWarnings("deprecation")
	public void setHeaderRightText(View view,String text, View.OnClickListener listener) {
		LinearLayout linearLayout = view.findViewById(R.id.llay_more);
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(14);
		textView.setTextColor(Color.WHITE);
		if(listener != null) {
			textView.setOnClickListener(listener);
		}
		linearLayout.addView(textView);
	}

	@SuppressWarnings("deprecation")
	public void setHeaderRightText(View view,int color, String text, View.OnClickListener listener) {
		LinearLayout linearLayout = view.findViewById(R.id.llay_more);
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(14);
		// Here color is a colour resource id resolved through ContextCompat, not an ARGB value.
		textView.setTextColor(ContextCompat.getColor(this,color));
		if(listener != null) {
			textView.setOnClickListener(listener);
		}
		linearLayout.addView(textView);
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration configuration = new Configuration();
		configuration.setToDefaults();//设置默认
		resources.updateConfiguration(configuration,resources.getDisplayMetrics());
		return resources;
	}
}
