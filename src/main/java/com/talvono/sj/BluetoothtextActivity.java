/*
 * Printer settings screen that shows the stored printer name, sends a test print, toggles a stored
 * flag and forgets the current printer. All state lives in the "blueInfo" preferences: "name"
 * drives the label, "flag" holds the switch position as "1" or "0", and the forget action clears
 * "name" and "temString" before telling FindBluetoothPrintActivity through its static handler. The
 * test print is handed to BluetoothPrintService as an intent rather than printed here.
 */
package com.talvono.sj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gh.print.BluetoothPrintService;

import org.com.cctest.view.SlideSwitch;

public class BluetoothtextActivity extends BaseActivity implements SlideSwitch.SlideListener {
    private TextView bluename;
    private LinearLayout blueprint;
    private TextView closebluetooth;
    private SlideSwitch switch_btn;
    private View top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findbluetoothtext);
        myApp.getActivity().add(this);

        init();
        setHeadView();

        final SharedPreferences preferences = getSharedPreferences("blueInfo", MODE_PRIVATE);
        String name = preferences.getString("name", "");
        if (!name.equals("") && name != null && !name.equals("null")) {
            bluename.setText(name);
        } else {
            bluename.setText("打印机未连接成功");
        }
        String flag=preferences.getString("flag", "");
        // Only "1" turns the switch on; any other value, including a missing key, leaves it in the
        // state the layout set.
        if(flag!=null&&flag.equals("1")){
            switch_btn.setState(true);
        }

        blueprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The service receives the request type in "type" and the text to print in "dno";
                // the trailing blank lines are part of the printed text.
                Intent intent = new Intent(BluetoothtextActivity.this, BluetoothPrintService.class);
                intent.putExtra("type", "PringContent");
                intent.putExtra("dno",  "打印测试\n\n");

                startService(intent);
            }
        });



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

    public void init() {
        top=findViewById(R.id.top);
        bluename = findViewById(R.id.name);
        blueprint = findViewById(R.id.newblue);
        switch_btn = findViewById(R.id.switch_btn);
        switch_btn.setSlideListener(this);
        closebluetooth = findViewById(R.id.closebluetooth);
        closebluetooth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("onCLick", "rlay");

                SharedPreferences preferences = getSharedPreferences("blueInfo", MODE_PRIVATE);
                // Each put is committed as its own synchronous edit, so both keys are written
                // before the search screen is notified.
                preferences.edit().putString("name", "").commit();
                preferences.edit().putString("temString", "").commit();

                // When the static handler is null the preferences are still cleared, but no
                // message with what 4 is sent.
                if (FindBluetoothPrintActivity.handler != null) {
                    Message msg = new Message();
                    msg.what = 4;
                    FindBluetoothPrintActivity.handler.sendMessage(msg);
                }
                finish();
            }
        });

    }

    @Override
    public void open() {
        // Called by SlideSwitch when it is slid on; the stored "1" is what onCreate checks to
        // restore the switch next time.
        SharedPreferences preferences = getSharedPreferences("blueInfo", MODE_PRIVATE);
        preferences.edit().putString("flag", "1").commit();
    }

    @Override
    public void close() {
        SharedPreferences preferences = getSharedPreferences("blueInfo", MODE_PRIVATE);
        preferences.edit().putString("flag", "0").commit();
    }
}
