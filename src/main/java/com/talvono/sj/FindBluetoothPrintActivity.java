package com.talvono.sj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.BluetoothDeviceAdapter;

/**
 * Printer picker: lists the paired Bluetooth devices; 连接 saves the device as the printer
 * (blueInfo name / temString) that BluetoothPrintService prints to, 已连接 forgets it.
 */
public class FindBluetoothPrintActivity extends BaseActivity {
    /** what=0 connect (arg1 = row), what=3 disconnect, what=4 printer cleared elsewhere. */
    public static Handler handler;

    private View top;
    private ListView deviceLv;
    private TextView messageTv;
    private SharedPreferences blueInfo;
    private List<Map<String, String>> deviceList = new ArrayList<Map<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_bluetooth_print);
        myApp.getActivity().add(this);
        blueInfo = getSharedPreferences("blueInfo", MODE_PRIVATE);
        top = findViewById(R.id.top);
        deviceLv = findViewById(R.id.lv_bluetooth);
        messageTv = findViewById(R.id.tv_bluetooth_message);
        setHeaderTitle(top, "打印机设置");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (msg.arg1 < 0 || msg.arg1 >= deviceList.size()) {
                            return;
                        }
                        Map<String, String> device = deviceList.get(msg.arg1);
                        blueInfo.edit().putString("name", device.get("name"))
                                .putString("temString", device.get("address")).commit();
                        showDevices();
                        // the test page: test print, auto-print switch, disconnect (sends what=4)
                        startActivity(new Intent(FindBluetoothPrintActivity.this, BluetoothtextActivity.class));
                        break;
                    case 3:
                        blueInfo.edit().putString("name", "").putString("temString", "").commit();
                        showDevices();
                        break;
                    case 4:
                        showDevices();
                        break;
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        showDevices(); // also after Bluetooth was switched on or a device paired in the system settings
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }

    /** Reads the paired devices and shows them, or a message when there is nothing to list. */
    private void showDevices() {
        deviceList.clear();
        String message = null;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            message = "此设备不支持蓝牙";
        } else if (!bluetoothAdapter.isEnabled()) {
            message = "蓝牙未开启，请先在系统设置中打开蓝牙";
        } else {
            try {
                for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
                    String name = device.getName();
                    if (name == null || name.equals("") || name.equals("null")) {
                        name = "未获取到名字";
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("name", name);
                    map.put("address", device.getAddress());
                    map.put("show", name + "#" + device.getAddress());
                    deviceList.add(map);
                }
            } catch (SecurityException e) {
                message = "没有使用蓝牙的权限";
            }
            if (message == null && deviceList.isEmpty()) {
                message = "没有已配对的蓝牙设备，请先在系统蓝牙设置中配对打印机";
            }
        }
        messageTv.setText(message);
        messageTv.setVisibility(message == null ? View.GONE : View.VISIBLE);
        // a new adapter each time: it reads the saved printer address when it is created
        deviceLv.setAdapter(new BluetoothDeviceAdapter(deviceList, this));
    }
}
