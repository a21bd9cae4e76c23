/*
 * Lists dish categories and lets the user pick one in one of two modes. With type "0", each row
 * shows a marker icon, highlighted on the current row. With any other type, the current row
 * expands into a nested list of its sub-types, and tapping one returns its name and id to
 * DishesClassificationActivity as result code 1 and closes it. current starts at 0, so the first
 * row is selected or expanded until setCurrent changes it.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.talvono.sj.DishesClassificationActivity;
import com.talvono.sj.R;

import java.util.ArrayList;
import java.util.List;

import view.ScrollViewAndListView;

public class DishesClassificationAdapter extends BaseAdapter {
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list = new ArrayList<>();
    private Context context;
    /**
     * Index of the selected or expanded row; setCurrent changes it and redraws.
     */
    private int current = 0;
    private String type = "";
    private static final int resultClassificationCode = 1;
    private DishesClassificationActivity activity;

    public DishesClassificationAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesClassificationActivity activity, String type) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.type = type;
    }

    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification, null);
            holder.nameTv = convertView.findViewById(R.id.tv_classification_name);
            holder.selectImv = convertView.findViewById(R.id.imv_select);
            holder.moreImv = convertView.findViewById(R.id.imv_classification_more);
            holder.dishesMoreLv = convertView.findViewById(R.id.lv_dishes_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameTv.setText(list.get(position).getName());
        // In type "0" mode the nested list stays hidden, and only the marker shows the selection.
        if (type.equals("0")) {
            holder.selectImv.setVisibility(View.GONE);
            holder.moreImv.setVisibility(View.VISIBLE);

            if (current == position) {
                holder.moreImv.setBackgroundResource(R.drawable.new_default_choice);
            } else {
                holder.moreImv.setBackgroundResource(R.drawable.new_default);
            }
            holder.dishesMoreLv.setVisibility(View.GONE);
        } else {
            Log.e("current", current + " current");
            // Only the current row gets a sub-type adapter, made anew each time that row is bound;
            // other rows hide their nested list.
            if (current == position) {
                holder.selectImv.setBackgroundResource(R.drawable.pack_up);
                holder.dishesMoreLv.setVisibility(View.VISIBLE);
                DishesClassificationMoreAdapter moreAdapter = new DishesClassificationMoreAdapter(context, list.get(position).getSontype());
                holder.dishesMoreLv.setAdapter(moreAdapter);
                // Runs after setAdapter, so it works on the sub-type rows just attached.
                ScrollViewAndListView.setListViewHeightBasedOnChildren(holder.dishesMoreLv);
                //选择二级分类菜品
                holder.dishesMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position2, long id) {
                        Intent intent = new Intent();
                        // position is the outer row, and position2 is the tapped sub-type inside
                        // it.
                        String title = list.get(position).getSontype().get(position2).getName();
                        String typeId = list.get(position).getSontype().get(position2).getId();
                        intent.putExtra("title", title);
                        intent.putExtra("typeId", typeId);
                        // Hands the choice back as result code 1 with title and typeId extras,
                        // then closes the picker.
                        activity.setResult(resultClassificationCode, intent);
                        activity.finish();
                    }
                });

            } else {
                holder.selectImv.setBackgroundResource(R.drawable.pack_down);
                holder.dishesMoreLv.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    /**
     * 更新数据
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        // Replaces the list but keeps current, so after the swap it may point at a different row.
        this.list = list;
        notifyDataSetChanged();
    }

    public static class ViewHolder {
        private TextView nameTv;
        private ImageView selectImv;
        private ImageView moreImv;
        private ListView dishesMoreLv;
    }
}
