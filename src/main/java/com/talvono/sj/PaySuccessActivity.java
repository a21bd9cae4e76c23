/*
 * Shows the amount and method of a finished payment, read from the payPrice and payMethod extras.
 * It offers two exits: ordering again from the shop saved in the "caigou" preferences, or opening
 * the order list. Either exit finishes this page.
 */
package com.talvono.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbetec.order.OrderlistActivity;

public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

	private View top;
	private Intent intent;
	private TextView payPriceTv, payMethodTv, newOrderTv, orderDetailTv;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);

		// Must run first, because setHeadView, initData and initLiner all use the views it looks
		// up.
		initView();

		setHeadView();
		initData();
		initLiner();
	}

	private void setHeadView() {
		setHeaderTitle(top, "支付成功");
		setHeaderLeftImage(top, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initData() {
		intent = getIntent();
		String payPrice = intent.getStringExtra("payPrice");
		// The ￥ sign is added only when missing; for example, "30" shows as "￥30", while "￥30"
		// shows unchanged.
		if(payPrice.contains("￥")){
			payPriceTv.setText(payPrice);
		}else{
			payPriceTv.setText("￥"+payPrice);
		}
		payMethodTv.setText(intent.getStringExtra("payMethod"));
	}

	private void initLiner() {
		newOrderTv.setOnClickListener(this);
		orderDetailTv.setOnClickListener(this);
	}

	private void initView() {
		top = findViewById(R.id.top);
		payPriceTv = findViewById(R.id.tv_pay_price);
		payMethodTv = findViewById(R.id.tv_pay_method);
		newOrderTv = findViewById(R.id.tv_new_order);
		orderDetailTv = findViewById(R.id.tv_order_detail);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_new_order:
			// shopid and shopname default to "" when the preferences hold no value.
			SharedPreferences sharedPreferences = getSharedPreferences(
					"caigou", MODE_PRIVATE);
			intent.setClass(PaySuccessActivity.this,
					ShopOrderDishesActivity22.class);
			intent.putExtra("shopid", sharedPreferences.getString("shopid", ""));
			intent.putExtra("shopname", sharedPreferences.getString("shopname",
					""));
			startActivity(intent);
			finish();
			break;
		case R.id.tv_order_detail:
			intent.setClass(PaySuccessActivity.this, OrderlistActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}

	}

}
