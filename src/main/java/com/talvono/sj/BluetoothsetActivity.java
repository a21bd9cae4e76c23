/*
 * Shows the name of the saved Bluetooth printer, read from the "blueInfo" preferences, and opens
 * FindBluetoothPrintActivity when either the printer row or the name label is tapped. onCreate
 * looks up the views before wiring the header and click listeners, then fills the label. onRestart
 * fills it again, so a printer chosen on the search screen appears after returning.
 */
package com.talvono.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BluetoothsetActivity extends BaseActivity {
    private TextView bluename;
    private RelativeLayout blueprint;
    private SharedPreferences preferences;
    private View top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetoothset);
        preferences=getSharedPreferences("blueInfo", MODE_PRIVATE);
        myApp.getActivity().add(this);

        // initView must run first, because setHeadView, initLiner and initData all use the view
        // fields it assigns.
        initView();
        setHeadView();
        initLiner();
        initData();
    }

    private void setHeadView() {
        setHeaderTitle(top, "打印机设置");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reads the stored name again each time the activity comes back to the foreground, so a
        // change written by the search screen shows without recreating this screen.
        initData();
    }

    public void initView() {
        bluename = findViewById(R.id.printname);
        blueprint = findViewById(R.id.blue_connection);
        top = findViewById(R.id.top);
    }

    private void initLiner() {
        blueprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onCLick", "rlay");
                Intent intent = new Intent(BluetoothsetActivity.this, FindBluetoothPrintActivity.class);
                startActivity(intent);
            }
        });
        bluename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onClick", "tv");
                Intent intent = new Intent(BluetoothsetActivity.this, FindBluetoothPrintActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initData() {

        if (preferences==null){
            bluename.setText("未连接");
        }else{
            String name = preferences.getString("name", "");
            // An empty stored value and the literal text "null" both count as no printer, so the
            // label falls back to the not-connected text.
            if (!name.equals("") && name != null && !name.equals("null")) {
                bluename.setText(name);
            } else {
                bluename.setText("未连接");
            }
        }


    }
}
