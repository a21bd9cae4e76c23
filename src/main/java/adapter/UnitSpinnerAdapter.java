/*
 * Feeds a plain list of strings into a spinner or list, one item_unit_spinner row per entry, using
 * a view holder so recycled rows skip the view lookup; setData swaps in a new list and triggers a
 * redraw.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvono.sj.R;

import java.util.List;

/**
 * 规格
 *
 */
public class UnitSpinnerAdapter extends BaseAdapter {

    private Context context;

    private List<String> list;

    public UnitSpinnerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives and filled
        // later through setData.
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

        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_unit_spinner, null);
            holder.unitTv = view.findViewById(R.id.tv_unit);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.unitTv.setText(list.get(position));

        return view;
    }

    /**
     * Keeps the given reference rather than a copy, so later changes to that list show up on the
     * next redraw.
     */
    public void setData(List<String> list){
        this.list = list;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView unitTv;
    }
}
