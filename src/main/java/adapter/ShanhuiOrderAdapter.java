/*
 * Shows a read-only list of Shanhuibean records, one row each with code, phone, time, dno and
 * three amounts prefixed with ShorderActivity.moneysign. Rows are recycled through a ViewHolder
 * stored in the view tag, and no listeners are attached. The data list is kept by reference, so
 * changes the caller makes to it appear once notifyDataSetChanged is called on this adapter.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Shanhuibean;

import com.talvono.sj.R;
import com.talvono.sj.ShorderActivity;

import java.util.List;

public class ShanhuiOrderAdapter extends BaseAdapter {
    private Context context;
    /**
     * Package-private and held by reference; a null list throws in getCount.
     */
    List<Shanhuibean> mData;
    public ShanhuiOrderAdapter(Context context, List<Shanhuibean> data){
        this.context = context;
        this.mData = data;
    }
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView ==null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_shanhuiorder, null);
            holder.code = convertView.findViewById(R.id.code);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.time = convertView.findViewById(R.id.time);
            holder.dno = convertView.findViewById(R.id.dno);
            holder.yhmoney = convertView.findViewById(R.id.money1);
            holder.xfmoney = convertView.findViewById(R.id.money2);
            holder.sfmoney = convertView.findViewById(R.id.money3);
            convertView.setTag(holder);
        }else {// 防止出现空对象，获得缓存的对象
            holder = (ViewHolder) convertView.getTag();
        }


        Shanhuibean shanhuibean = mData.get(position);
        // The code gets a "#" prefix, so a code of 12 shows as "#12".
        holder.code.setText("#"+shanhuibean.getCode());
        holder.phone.setText(shanhuibean.getPhone());
        holder.time.setText(shanhuibean.getTime());
        holder.dno.setText(shanhuibean.getDno());
        // The three amounts, getYhcost, getXfcost and getSjcost, fill money1, money2 and money3 in
        // that order. They are appended without number formatting, so a value of 5.5 shows as the
        // sign followed by 5.5.
        holder.yhmoney.setText(ShorderActivity.moneysign+shanhuibean.getYhcost());
        holder.xfmoney.setText(ShorderActivity.moneysign+shanhuibean.getXfcost());
        holder.sfmoney.setText(ShorderActivity.moneysign+shanhuibean.getSjcost());
        return convertView;
    }
    /**
     * Holds the row's views so recycled rows skip findViewById.
     */
    public final class ViewHolder{
        public TextView code;
        public TextView phone;
        public TextView time;
        public TextView dno;
        public TextView yhmoney;
        public TextView xfmoney;
        public TextView sfmoney;
    }
}
