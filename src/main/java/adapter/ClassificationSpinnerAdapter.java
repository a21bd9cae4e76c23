/*
 * Shows dish categories as single text rows for a spinner, using each TypeinfoBean's name as the
 * row text. setData swaps in a new list and redraws the rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.talvono.sj.R;

import java.util.List;

public class ClassificationSpinnerAdapter extends BaseAdapter {
    /**
     * Held by reference; null gives an empty spinner through getCount, but getItem expects a valid
     * index.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list;
    private Context context;

    public ClassificationSpinnerAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflates only when there is no recycled view; the holder kept in the tag limits the
            // text view lookup to once per row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_classification_spinner, null);
            holder.unitTv = convertView.findViewById(R.id.tv_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.unitTv.setText(list.get(position).getName());
        return convertView;
    }

    /**
     * 更新数据
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    static
    class ViewHolder {
        private TextView unitTv;
    }
}
