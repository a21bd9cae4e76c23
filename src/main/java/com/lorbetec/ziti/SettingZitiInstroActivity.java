/*
 * Shows the pickup explanation as a list. getIntentData parses the instrlist extra as a JSON array
 * of strings into strs, and initView, which must run after it, hands strs once to ZitiInstrAdapter
 * for the ListView. A null, empty or unparseable extra leaves strs as the empty array, which gives
 * an empty list.
 */
package com.lorbetec.ziti;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.talvono.sj.BaseActivity;
import com.talvono.sj.R;
import com.lorbetec.ziti.Adapter.ZitiInstrAdapter;

import org.json.JSONArray;

/**
 * @function 到店自取设置 - 自取说明
 * 
 */
public class SettingZitiInstroActivity extends BaseActivity {
	private View top;
	private Context context;

	private String instrlist = "";
	String[] strs = new String[] {};
	
	private ListView typeLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_zitime);
		context = this;
		getIntentData();
		initView();
		setHeadView();
	}
	
	private void setHeadView(){
		setHeaderTitle(top,"到店自取说明");
		setHeaderLeftImage(top, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void getIntentData(){
		try {
			instrlist = getIntent().getStringExtra("instrlist");
			Log.e("说明 获取 str", instrlist);
		} catch (Exception e) {
			instrlist = "";
		}
		if(instrlist==null||instrlist.equals("")){;}else{
			try {
				JSONArray instrArray = new JSONArray(instrlist.toString());
				// strs is replaced only after every element is read, so an empty array or a
				// failure midway keeps the empty default.
				if(instrArray.length()>0){
					String[] instrLines = new String[instrArray.length()];
					for (int i = 0; i < instrArray.length(); i++) {
						instrLines[i] = instrArray.getString(i);
					}
					strs = instrLines;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e("转换 str", strs.toString());
			
		}
	}
	
	private void initView() {
		top =findViewById(R.id.top);
		typeLv = findViewById(R.id.lv_type);
		ZitiInstrAdapter instrAdapter = new ZitiInstrAdapter(context, strs);
		typeLv.setAdapter(instrAdapter);
		instrAdapter.notifyDataSetChanged();
	}
}
