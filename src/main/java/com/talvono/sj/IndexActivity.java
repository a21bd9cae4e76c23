/*
 * Hosts the main screen: a four-tab bottom bar switches between order, processed-order,
 * store-operation and setting fragments inside R.id.content, keeping each fragment alive and only
 * hiding or showing it. Every tab click restyles the bar, posts an OrderEventMessage on the
 * default EventBus and records the tab key in the "information" preferences. A refund count is
 * fetched over HTTP and routed through the instance handler, which updates the processed
 * fragment's badge. At creation the activity also checks for an app update once storage permission
 * is granted. It exposes a static handler so other code can trigger list reloads by message.
 */
package com.talvono.sj;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fragment.OrderFragment;
import fragment.ProcessedFragment;
import fragment.ProcessedNewOrderFragment;
import fragment.ProcessedRefundOrderFragment;
import fragment.SettingFragment;
import fragment.StoreOperationFragment;

import java.util.HashMap;

import myclass.updateManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

public class IndexActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Starts as a bare placeholder so the first showFragment call has a current fragment to hide
	 * before it adds the real one.
	 */
	private Fragment mContent = new Fragment();
	private FragmentManager manager;
	private LinearLayout processLlay, orderLlay, storeOperationLlay, settingLlay;
	private ImageView processImv, orderImv, storeOperationImv, settingImv;
	private TextView processTv, orderTv, storeOperationTv, settingTv;
	private OrderFragment orderFragment;
	private ProcessedFragment processedFragment;
	private StoreOperationFragment storeOperationFragment;
	private SettingFragment settingFragment;
	private SharedPreferences information;
	private Context context;
	/**
	 * Last refund count parsed from the server; it stays at its old value when a request fails, so
	 * the badge keeps showing the previous count.
	 */
	private int refundNumber = 0;
	/**
	 * Becomes true only once the update check has actually started, and onRestart uses it to retry
	 * the permission and update flow.
	 */
	private boolean checkPermission = false;
	private static final int ERROR = 0;
	private static final int NUMBER_SUCCESS = 1;
	private static final int NETWORK_ERROR = 2;
	/**
	 * Filled from the package's versionCode in updateApp and passed to updateManager; it stays 0
	 * if the package lookup fails.
	 */
	public static int localVersion;
	/**
	 * Static and assigned only in onCreate, so it is null until an IndexActivity has been created.
	 */
	public static Handler handlerCallBack;

	/**
	 * Created in a field initializer without an explicit Looper, so it binds to the thread
	 * constructing the activity; the network callback posts here so that badge changes run on that
	 * thread.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			//refundnumber
			switch (msg.what) {
				// The server reported an error, so its msg text is toasted, then the badge is
				// redrawn from the unchanged refundNumber.
				case ERROR:
					ToastUtil.showToastByThread(context, msg.obj + "");
					if (processedFragment == null) {
						processedFragment = new ProcessedFragment();
					}
					// bgView exists only after the fragment has built its view, so a freshly
					// created fragment skips the badge update. A count of 0 hides the badge, and
					// for example 3 shows "3".
					if (processedFragment.bgView != null) {
						if (refundNumber == 0) {
							processedFragment.bgView.setVisibility(View.GONE);
						} else {
							processedFragment.bgView.setText(refundNumber + "");
							processedFragment.bgView.setVisibility(View.VISIBLE);
						}
					}

					break;
				// Success needs no toast, only the badge refresh with the count just parsed.
				case NUMBER_SUCCESS:
					if (processedFragment == null) {
						processedFragment = new ProcessedFragment();
					}
					if (processedFragment.bgView != null) {
						if (refundNumber == 0) {
							processedFragment.bgView.setVisibility(View.GONE);
						} else {
							processedFragment.bgView.setText(refundNumber + "");
							processedFragment.bgView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Reached when the response body is not the expected JSON.
				case NETWORK_ERROR:
					ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
					if (processedFragment == null) {
						processedFragment = new ProcessedFragment();
					}
					if (processedFragment.bgView != null) {
						if (refundNumber == 0) {
							processedFragment.bgView.setVisibility(View.GONE);
						} else {
							processedFragment.bgView.setText(refundNumber + "");
							processedFragment.bgView.setVisibility(View.VISIBLE);
						}
					}

					break;

			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// here.
			return false;
		}
	});


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_index);
		information = getSharedPreferences("information", Activity.MODE_PRIVATE);
		context = this;
		// Views must be bound before initFragment and initLiner, because both use the view fields.
		initView();
		initFragment();
		initLiner();
		updateApp();
		// Dispatches on msg.arg1 rather than msg.what. 77 reloads OrderFragment from page 1, 88
		// reloads the new-order list, and 99 refreshes the refund count and then reloads the
		// refund list. Any other value does nothing.
		handlerCallBack = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Missing fragments are created on demand, so a reload can fire before the user
				// has opened that tab.
				if (manager == null) {
					manager = getSupportFragmentManager();
				}
				if (processedFragment == null) {
					processedFragment = new ProcessedFragment();
				}
				switch (msg.arg1) {
					case 77:

						if (orderFragment == null) {
							orderFragment = new OrderFragment();
						}
						orderFragment.page = 1;
						orderFragment.getHttpData();
						break;
					case 88://new
						if (processedFragment.newOrderFragment == null) {
							processedFragment.newOrderFragment = new ProcessedNewOrderFragment();
						}
						processedFragment.newOrderFragment.page = 1;
						processedFragment.newOrderFragment.getHttpData();
						break;
					case 99:

						getRefundNumber();

						if (processedFragment.refundFragment == null) {
							processedFragment.refundFragment = new ProcessedRefundOrderFragment();
						}
						processedFragment.refundFragment.page = 1;
						processedFragment.refundFragment.getHttpData();
						break;


				}
				return false;
			}
		});
	}


	//app更新
	public void updateApp() {
		try {

			// versionCode is read from this app's own package info.
			localVersion = this.getApplicationContext().getPackageManager()
					.getPackageInfo(this.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//6.0权限检查
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On API 23 and above the update check waits for WRITE_EXTERNAL_STORAGE. Request code
			// 10 is the value that onRequestPermissionsResult matches.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
			} else {
				checkPermission = true;
				mUpdateManager = new updateManager(this, localVersion);
				mUpdateManager.checkUpdateInfo(context);
			}
		} else {
			checkPermission = true;
			mUpdateManager = new updateManager(this, localVersion);
			mUpdateManager.checkUpdateInfo(context);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Re-runs the permission and update check when the user comes back, for example from the
		// app settings screen opened by the dialog, if the check has not started yet.
		if (!checkPermission) {
			updateApp();
		}

	}

	private updateManager mUpdateManager;

	//权限回调
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 10) {
			// An empty grantResults array is treated like a denial and shows the same dialog.
			if (grantResults.length > 0) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
					checkPermission = true;
					mUpdateManager = new updateManager(this, localVersion);
					mUpdateManager.checkUpdateInfo(context);
				} else {
					showPermissionDialog();
				}
			} else {
				showPermissionDialog();
			}
		}


	}

	/**
	 * The dialog cannot be dismissed, so the user must either close the activity with the negative
	 * button or go to settings with the positive one.
	 */
	private void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("帮助");
		builder.setMessage("当前应用需要读取位置权限。请点击\"设置\"-打开权限。");
		builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				IndexActivity.this.finish();
			}
		});
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startAppSettings();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	private void startAppSettings() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		// The "package:" URI opens the details page of this app in system settings.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	private void initFragment() {
		if (manager == null) {
			manager = getSupportFragmentManager();
		}
		if (processedFragment == null) {
			processedFragment = new ProcessedFragment();
		}
		SharedPreferences spf = getSharedPreferences("information", Activity.MODE_PRIVATE);
		// Copies the saved processed-order subtype, "newOrder" by default, into the "information"
		// key, so that starting on the processed tab matches clicking it.
		String orderType = spf.getString("orderType", "newOrder");
		information.edit().putString("information", orderType).commit();
		getRefundNumber();
		showFragment(processedFragment);
	}


	//退款数量
	private void getRefundNumber() {
		// The password is URI-encoded so special characters survive in the query string.
		String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
		// the password is left out of the log
		Log.e("refund-number-url", url.substring(0, url.indexOf("&pwd=")));
		HashMap<String, String> params = new HashMap<String, String>();
		RequestManager.getInstance(context).requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
			@Override
			public void onReqSuccess(Object result) {
				Log.e("add--result", result.toString());
				// Only the error branch uses this message; the success and parse-failure paths
				// send empty messages with just a what code.
				Message message = new Message();
				JSONObject json = null;
				try {
					json = new JSONObject(result.toString());
					String error = json.getString("error");
					// The "error" field is compared as a string, so only the exact text "false"
					// counts as success, and msg is then read as an integer count.
					if (error.equals("false")) {
						refundNumber = json.getInt("msg");
						handler.sendEmptyMessage(NUMBER_SUCCESS);
					} else {
						message.what = ERROR;
						message.obj = json.get("msg");
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(NETWORK_ERROR);
				}

			}

			@Override
			public void onReqFailed(String errorMsg) {
				// A failed request only logs, and no handler message is sent, so the badge and
				// refundNumber stay as they were.
				Log.e("result", errorMsg);
			}
		});

	}

	public void showFragment(Fragment to) {
		// Selecting the tab already on screen is a no-op. Otherwise the current fragment is hidden
		// rather than removed, so its state survives tab switches.
		if (mContent != to) {
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.hide(mContent);
			mContent = to;
			// The fragment is added to the container only on its first display; later visits just
			// show it again.
			if (!to.isAdded()) {
				transaction.add(R.id.content, to).show(to).commit();
			} else {
				transaction.show(to).commit();
			}
		}
	}

	private void initLiner() {
		processLlay.setOnClickListener(this);
		orderLlay.setOnClickListener(this);
		storeOperationLlay.setOnClickListener(this);
		settingLlay.setOnClickListener(this);
	}

	private void initView() {
		// Registers with EventBus here; onDestroy unregisters, and the two calls must stay paired.
		EventBus.getDefault().register(this);
		processLlay = findViewById(R.id.llay_processed);
		orderLlay = findViewById(R.id.llay_order);
		storeOperationLlay = findViewById(R.id.llay_store_operation);
		settingLlay = findViewById(R.id.llay_setting);
		processImv = findViewById(R.id.imv_processed);
		orderImv = findViewById(R.id.imv_order);
		storeOperationImv = findViewById(R.id.imv_store_operation);
		settingImv = findViewById(R.id.imv_setting);
		processTv = findViewById(R.id.tv_processed);
		orderTv = findViewById(R.id.tv_order);
		storeOperationTv = findViewById(R.id.tv_store_operation);
		settingTv = findViewById(R.id.tv_setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.llay_order:
				// Each tab first resets all four tabs to the unselected colour and icon, then
				// highlights only the chosen one.
				setBottomSelect();
				orderTv.setTextColor(ContextCompat.getColor(context, R.color.select));
				orderImv.setImageResource(R.drawable.order_select);
				if (orderFragment == null) {
					orderFragment = new OrderFragment();
				}
				OrderEventMessage messageOrder = new OrderEventMessage("middleOrder");
				EventBus.getDefault().post(messageOrder);
				information.edit().putString("information", "middleOrder").commit();
				showFragment(orderFragment);
				break;
			case R.id.llay_processed:
				setBottomSelect();
				processTv.setTextColor(ContextCompat.getColor(context, R.color.select));
				processImv.setImageResource(R.drawable.processed_select);
				if (processedFragment == null) {
					processedFragment = new ProcessedFragment();
				}
				SharedPreferences spf = getSharedPreferences("information", Activity.MODE_PRIVATE);
				// The processed tab restores the saved subtype, broadcasts it and also refreshes
				// the refund badge before showing the fragment.
				String orderType = spf.getString("orderType", "newOrder");
				Log.e("orderType--index", orderType);
				OrderEventMessage messageProcess = new OrderEventMessage(orderType);
				EventBus.getDefault().post(messageProcess);
				information.edit().putString("information", orderType).commit();
				getRefundNumber();
				showFragment(processedFragment);

				break;
			case R.id.llay_store_operation:
				setBottomSelect();
				storeOperationTv.setTextColor(ContextCompat.getColor(context, R.color.select));
				storeOperationImv.setImageResource(R.drawable.operation_select);
				if (storeOperationFragment == null) {
					storeOperationFragment = new StoreOperationFragment();
				}
				OrderEventMessage messageStore = new OrderEventMessage("store");
				EventBus.getDefault().post(messageStore);
				information.edit().putString("information", "store").commit();

				showFragment(storeOperationFragment);
				break;
			case R.id.llay_setting:
				setBottomSelect();
				settingTv.setTextColor(ContextCompat.getColor(context, R.color.select));
				settingImv.setImageResource(R.drawable.setting_select);
				if (settingFragment == null) {
					settingFragment = new SettingFragment();
				}
				OrderEventMessage messageSetting = new OrderEventMessage("setting");
				EventBus.getDefault().post(messageSetting);
				information.edit().putString("information", "setting").commit();
				showFragment(settingFragment);
				break;
		}
	}

	private void setBottomSelect() {
		processTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
		orderTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
		storeOperationTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
		settingTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
		processImv.setImageResource(R.drawable.processed_not_select);
		orderImv.setImageResource(R.drawable.order_not_select);
		storeOperationImv.setImageResource(R.drawable.operation_not_select);
		settingImv.setImageResource(R.drawable.setting_not_select);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending badge messages so a late network reply does not touch the fragment after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);

	}

	@Subscribe
	public void onEventMainThread(OrderEventMessage eventMessage) {
		String message = eventMessage.getMessage();
		// Only the "changepwdok" message is handled: it opens MainActivity and finishes this
		// activity. All other messages are ignored here.
		if (message.equals("changepwdok")) {
			Log.e("changepwdok", "revceive");
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

}
