/*
 * Settings screen for in-store pickup. onCreate clears the listeners on the switch and the two
 * rows, then getShopSource loads the open flag, time list, chosen time and explanation. On SUCCESS
 * the handler fills the time label and the switch and only then calls initLiner, so the load's
 * setChecked does not fire a submit and nothing can be opened before the data exists. Toggling the
 * switch stores OpenZiti, and SubmitOpen sends it; a success reply sets the switch to that same
 * value again. The time row opens SettingZitiTimeActivity for a result that updates timestrlist
 * and the label, and the explanation row passes instrlist to SettingZitiInstroActivity.
 */
package com.lorbetec.ziti;

import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.talvono.sj.BaseActivity;
import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;

import java.util.HashMap;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

/**
 * @function 到店自取设置
 * 
 */
public class SettingZitiActivity extends BaseActivity implements View.OnClickListener{
	private View top;
	private Context context;
	
	/**
	 * Values for msg.what: ERROR and OpenErr toast the server's msg, NETWORK_ANOMALY toasts a
	 * fixed text for unparseable replies, SUCCESS applies the loaded settings and OpenSuccesss
	 * re-applies the switch state.
	 */
	private static final int ERROR = 0;//请求服务器失败
	private static final int NETWORK_ANOMALY = 1;//网络异常，请检查网络
	private static final int SUCCESS = 2;//请求成功
	private static final int OpenSuccesss = 3;//请求成功
	private static final int OpenErr = 4;//请求失败
	
	/**
	 * Request code checked in onActivityResult for the time picker's reply.
	 */
	private static final int SETTIME_REQCODE = 15;//选择时间
	
	
	private ToggleButton automatic_pick;//是否开启关诶自取
	/**
	 * Set by the load callback and by the switch listener; SubmitOpen maps it to the value 1 or 0.
	 */
	private Boolean OpenZiti=false;
	private TextView zt_time_set;
	
	private LinearLayout rlay_zt_instro;//自取说明 整块
	
	/**
	 * Raw JSON text from the load reply, handed unchanged to the sub-screens; timestrlist is later
	 * replaced by the time picker's reply.
	 */
	private String timestrlist;
	private String instrlist;
	private String selecttime;
	
	private String informationStr;
	private String typeStr;
	
	/**
	 * Built as a field on the UI thread, so its callback runs there; it returns false for every
	 * message.
	 */
	Handler handler  = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case ERROR:
				Toast.makeText(context, ""+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				zt_time_set.setText(selecttime);
				automatic_pick.setChecked(OpenZiti);
				initLiner();
				break;
			case NETWORK_ANOMALY:
				Toast.makeText(context, "网络错误，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case OpenErr:
				Toast.makeText(context, ""+msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case OpenSuccesss:
				// Sets the value the listener has already stored; CompoundButton notifies
				// listeners only when the state changes, so this does not submit again.
				automatic_pick.setChecked(OpenZiti);
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ziti);
		context = this;
		initView();
		// Clears the listeners before the load completes.
		NoinitLiner();
		
		getIntentData();
		setHeadView();
		
		// Called directly on the UI thread; only the request itself is asynchronous.
		getShopSource();
	}
	
	private void setHeadView(){
		setHeaderTitle(top,"到店自取设置");
		setHeaderLeftImage(top, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView(){
		top =findViewById(R.id.top);
		automatic_pick = findViewById(R.id.automatic_pick);//是否开放自取
		zt_time_set = findViewById(R.id.zt_time_set);//选择时间
		rlay_zt_instro = findViewById(R.id.rlay_zt_instro);//自取说明
	}
	
	private void NoinitLiner(){
		zt_time_set.setOnClickListener(null);
		rlay_zt_instro.setOnClickListener(null);
		automatic_pick.setOnCheckedChangeListener(null);
	}
	
	private void initLiner(){
		zt_time_set.setOnClickListener(this);
		rlay_zt_instro.setOnClickListener(this);
		
		//绑定打开/关闭自取
		automatic_pick.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// When Util.isFastDoubleClick() returns true, the switch keeps its new position,
				// but OpenZiti and the server are not updated.
				if (Util.isFastDoubleClick()) {
					return;
				}
				if(isChecked){
					OpenZiti=true;
				}else{
					OpenZiti=false;
				}
				SubmitOpen();
			}
		});
	}


	/*
	 * 根据点击事件跳转到各自的 详情 页面 
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (Util.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.zt_time_set://时间
			intent.setClass(context, SettingZitiTimeActivity.class);
			Log.e("timestrlist:", timestrlist);
			intent.putExtra("timestrlist", timestrlist);
			// The reply arrives in onActivityResult under SETTIME_REQCODE.
			startActivityForResult(intent,SETTIME_REQCODE);
			break;
		case R.id.rlay_zt_instro://自取说明
			intent.setClass(context, SettingZitiInstroActivity.class);
			intent.putExtra("instrlist", instrlist);
			startActivity(intent);
			break;
		}
	}

	/*
	 * 获取页面传递数据
	 */
	public void getIntentData() {
		getIntent();
	}
	
	//打开状态
	public void SubmitOpen(){
		new Thread() {
			@Override
			public synchronized void start() {
				super.start();
			}
	
			@Override
			public void run() {
				super.run();
				// Sends type status with value 1 when OpenZiti is true, else 0.
				String newtype = "status";
				String istype;
				if(OpenZiti){
					istype="1";
				}else{
					istype="0";
				}
				String url = IndexActivity.myApp.getWebConfig()
						+ "/index.php?ctrl=app&action=changeztset&uid="
						+ account
						+ "&pwd="
						+ Uri.encode(password) +"&datatype=json&type="+newtype+"&value="+istype;
				
				Log.e("url--autopreceipt", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
				HashMap<String, String> paramsmap = new HashMap<String, String>();
	
				RequestManager.getInstance(context).requestAsyn(url, 0, paramsmap,
						new RequestManager.ReqCallBack() {
	
							@Override
							public void onReqSuccess(Object result) {
								Log.e("add--result", result.toString());
	
								Message message = new Message();
								JSONObject jsobj;
								try {
									jsobj = new JSONObject(result.toString());
									// error "true" posts OpenErr with msg, any other parseable
									// reply posts OpenSuccesss, and a parse failure posts
									// NETWORK_ANOMALY.
									if (jsobj.getString("error").equals("true")) {// 请求出错
										Util.dismisDialog();
										message.obj = jsobj.getString("msg");
										message.what = OpenErr;
										handler.sendMessage(message);
									} else {
										handler.sendEmptyMessage(OpenSuccesss);
									}
								} catch (JSONException e1) {e1.printStackTrace();
									Util.dismisDialog();
									handler.sendEmptyMessage(NETWORK_ANOMALY);
								}
							}
	
							@Override
							public void onReqFailed(String errorMsg) {
								// A failed request is only logged, so the switch keeps the user's
								// position.
								Log.e("result", errorMsg);
							}
						});
			}
		}.start();
	}
	
	//获取自取设置：开关状态、时间列表、当前时间和说明
	public void getShopSource() {
		String url = myApp.getWebConfig()
				+ "/index.php?ctrl=app&action=zitisetinfo&uid="
				+ account
				+ "&pwd=" + Uri.encode(password) +"&datatype=json";
		
		HashMap<String, String> paramsmap = new HashMap<String, String>();

		RequestManager.getInstance(context).requestAsyn(url, 0, paramsmap,
				new RequestManager.ReqCallBack() {

					@Override
					public void onReqSuccess(Object result) {
						Log.e("add--result", result.toString());

						Message message = new Message();
						JSONObject jsobj;
						try {
							jsobj = new JSONObject(result.toString());
							// On success msg must be an object: is_open_ziti "1" means open and
							// any other value means closed, while timelist, ziti_time and
							// ziti_explain are stored as strings. A missing key throws into the
							// catch and posts NETWORK_ANOMALY, but fields read before it stay
							// stored.
							if (jsobj.getString("error").equals("true")) {// 请求出错
								Util.dismisDialog();
								message.obj = jsobj.getString("msg");
								message.what = ERROR;
								handler.sendMessage(message);
							} else {
								JSONObject data=jsobj.getJSONObject("msg");
								String isOpen=data.getString("is_open_ziti");
								if(isOpen.equals("1")){OpenZiti=true;}else{OpenZiti=false;}
								timestrlist=data.getString("timelist");
								selecttime=data.getString("ziti_time");
								instrlist=data.getString("ziti_explain");
								handler.sendEmptyMessage(SUCCESS);
							}
						} catch (JSONException e1) {e1.printStackTrace();
							Util.dismisDialog();
							handler.sendEmptyMessage(NETWORK_ANOMALY);
						}
					}

					@Override
					public void onReqFailed(String errorMsg) {
						Log.e("result", errorMsg);
					}
				});
	}
	//activityforresult返回值
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Code 2 is ignored. For the time picker, a null data or a missing ChoiceTimeName throws
		 // into the empty catch; timestrlist is assigned first, so it may change even then. An
		 // empty name leaves the label as it is.
		 if(requestCode==2){
		 }else if(requestCode==SETTIME_REQCODE&&requestCode==SETTIME_REQCODE){//选择时间
			try {
				timestrlist=data.getStringExtra("timestrlist");
				String timename=data.getStringExtra("ChoiceTimeName");
				Log.e("huidiao", timename+"");
				if(!timename.equals("")){
					zt_time_set.setText(timename);
				}
			} catch (Exception e) {}
		}
	}
}
