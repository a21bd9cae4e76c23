/*
 * Shows balance records, one row per Blanbaen, with name, date, status, running balance and a
 * signed amount. Whether sztype marks the record as an expense decides the amount's sign and
 * color: expense rows get a minus and the ORA color, and all other rows get a plus and the select
 * color.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.Blanbaen;

import com.talvono.sj.R;

import java.util.List;

public class BalanceAdapter extends BaseAdapter {
    /**
     * Must not be null, because getCount calls size without a check.
     */
    private List<Blanbaen> mData;
    private Context context;
    /**
     * ARGB text color used for expense amounts.
     */
    int ORA = 0xffee6b0a;


    public BalanceAdapter(Context context, List<Blanbaen> mData) {
        this.context = context;
        this.mData = mData;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public int getCount() {
        return mData.size();
    }


    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_balance, null);
            holder.title = convertView.findViewById(R.id.name);
            holder.content = convertView.findViewById(R.id.cost);
            holder.status = convertView.findViewById(R.id.status);
            holder.yue = convertView.findViewById(R.id.yue);
            holder.date = convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(mData.get(i).getName());
        holder.date.setText(mData.get(i).getDate());
        holder.status.setText(mData.get(i).getStatus());
        holder.yue.setText("余额:" + mData.get(i).getYue());
        // Adds a sign only when the cost has none. An expense cost "12.50" shows as "-12.50" and
        // "-12.50" is kept as is; an income cost "8" shows as "+8".
        if (mData.get(i).getSztype().equals("支出")) {
            if (mData.get(i).getCost().contains("-")) {
                holder.content.setText(mData.get(i).getCost());
            } else {
                holder.content.setText("-" + mData.get(i).getCost());
            }
            holder.content.setTextColor(ORA);
        } else {
            if (mData.get(i).getCost().contains("+")) {
                holder.content.setText(mData.get(i).getCost());
            } else {
                holder.content.setText("+" + mData.get(i).getCost());
            }
            holder.content.setTextColor(ContextCompat.getColor(context, R.color.select));
        }
        return convertView;
    }

    /**
     * Holds a row's child views in its tag so recycled rows skip the lookups.
     */
    public final class ViewHolder {
        public TextView title;
        public TextView date;
        public TextView content;
        public TextView status;
        public TextView yue;
    }

}
