/*
 * Lists Bluetooth devices from maps with "show" and "address" keys and gives each row a connect or
 * disconnect button. The constructor reads the connected address once from the blueInfo
 * preferences, so rows compare against that snapshot until a new adapter is made. Button taps are
 * not handled here; they are forwarded as messages to the static
 * FindBluetoothPrintActivity.handler.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvono.sj.FindBluetoothPrintActivity;
import com.talvono.sj.R;

import java.util.List;
import java.util.Map;

import myclass.Util;

public class BluetoothDeviceAdapter extends BaseAdapter {
    private List<Map<String, String>> list;
    private Context context;
    /**
     * Public and overwritten on every getView call, so it refers to the holder of the row bound
     * last.
     */
    public HolderView holder = null;
    private String lianjie = "";

    public BluetoothDeviceAdapter(List<Map<String, String>> list, Context context) {
        this.list = list;
        this.context = context;
        SharedPreferences preferences = context.getSharedPreferences("blueInfo", Context.MODE_PRIVATE);
        // Stored address of the connected device, compared with each row's address in getView.
        lianjie = preferences.getString("temString", "");

    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_bluetooth, null);
            holder.nameTv = view.findViewById(R.id.tv_name);
            holder.searchTv = view.findViewById(R.id.tv_search);
            view.setTag(holder);
        } else {
            holder = (HolderView) view.getTag();
        }

        holder.nameTv.setText(list.get(position).get("show"));
        // The matching row offers disconnect and sends message what 3; other rows send what 0.
        // Both messages carry the row position in arg1 and the clicked view in obj.
        if (lianjie.equals(list.get(position).get("address"))) {
            holder.searchTv.setText("已连接");
            /*** 停止连接 */
            holder.searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps that Util.isFastDoubleClick flags as repeats, so one tap sends
                    // one message.
                    if (Util.isFastDoubleClick()){
                        return;
                    }
                    Message message = new Message();
                    message.what = 3;
                    message.arg1 = position;
                    message.obj = v;
                    FindBluetoothPrintActivity.handler.sendMessage(message);
                }
            });
        } else {
            holder.searchTv.setText("连接");
            /*** 开始连接 */
            holder.searchTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Util.isFastDoubleClick()){
                        return;
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = position;
                    message.obj = v;
                    FindBluetoothPrintActivity.handler.sendMessage(message);
                }
            });
        }

        return view;
    }

    public class HolderView {
        private TextView nameTv;
        public TextView searchTv;
    }
}
