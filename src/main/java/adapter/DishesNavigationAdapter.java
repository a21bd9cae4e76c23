/*
 * Drives the category column of the menu manager: each row is a top-level category whose subtypes
 * appear in a nested ListView, expanded only for the row at currentItem. Tapping a subtype
 * highlights it, writes its name into the activity's nameTv and asks the activity to show a
 * DishesManagerFragment built from that subtype's id and the adapter's type. setCurrentItem
 * changes which category is expanded and redraws the column.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.talvono.sj.DishesManagerActivity;
import com.talvono.sj.R;

import fragment.DishesManagerFragment;

import java.util.ArrayList;
import java.util.List;

import view.ScrollViewAndListView;

/**
 * 商家中心的菜单管理界面的导航栏的适配器
 *
 */
public class DishesNavigationAdapter extends BaseAdapter {

    private Context context; //上下文
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list = new ArrayList<>(); //列表数据的子项
    /**
     * Index of the expanded category; it starts at 0, so the first row is expanded before any tap.
     */
    private int currentItem = 0; //当前点击条目
    /**
     * Passed unchanged to each DishesManagerFragment this adapter creates.
     */
    private String type;
    private DishesManagerActivity activity;

    public DishesNavigationAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesManagerActivity activity,String type) {
        this.context = context;
        this.list = list;
        this.activity = activity;
        this.type = type;
    }

    /**
     * Redraws all rows so the previously expanded row collapses and the new one expands.
     */
    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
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
        ViewHolder viewHolder;

        // A new subtype adapter is built on every bind, recycled rows included, so each nested
        // list always shows this position's subtypes.
        final DishesNavigationMoreAdapter dishesNavigationMoreAdapter = new DishesNavigationMoreAdapter(context,list.get(position).getSontype()); //更多列表的适配器
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_navigation, null);
            viewHolder.nameTv = convertView.findViewById(R.id.tv_navigation_name);
            viewHolder.dishesMoreLv = convertView.findViewById(R.id.lv_dishes_more);
            viewHolder.splitView = convertView.findViewById(R.id.view_split);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        //更多列表的适配器
        viewHolder.dishesMoreLv.setAdapter(dishesNavigationMoreAdapter);
        // The height is set after the adapter is attached so it follows this category's subtypes;
        // setCurrent(0) then marks the first subtype on every bind, which drops any earlier
        // highlight in this row.
        ScrollViewAndListView.setListViewHeightBasedOnChildren(viewHolder.dishesMoreLv);
        dishesNavigationMoreAdapter.setCurrent(0);
        //更多列表的单击事件
        viewHolder.dishesMoreLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                dishesNavigationMoreAdapter.setCurrent(position1);
                // position is the category and position1 the tapped subtype; both index into list
                // when the click happens.
                activity.nameTv.setText(list.get(position).getSontype().get(position1).getName()); //加载列表的名字
                //加载内容页面
                DishesManagerFragment dishesManagerFragment = DishesManagerFragment.getInstance(list.get(position).getSontype().get(position1).getId(),type);
                activity.showFragment(dishesManagerFragment);
            }
        });
        viewHolder.nameTv.setText(list.get(position).getName());

        // Only the currentItem row shows its subtypes and split line, with a white background and
        // the top text colour; other rows hide them and use the unselected colours. Both branches
        // set every property because rows are recycled.
        if (position == currentItem) {
            viewHolder.dishesMoreLv.setVisibility(View.VISIBLE);
            viewHolder.splitView.setVisibility(View.VISIBLE);
            viewHolder.nameTv.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            viewHolder.nameTv.setTextColor(ContextCompat.getColor(context, R.color.top));
        } else {
            viewHolder.dishesMoreLv.setVisibility(View.GONE);
            viewHolder.splitView.setVisibility(View.GONE);
            viewHolder.nameTv.setBackgroundColor(ContextCompat.getColor(context, R.color.shop_navigation_unselect_background)); //左侧列表背景色,未选中
            viewHolder.nameTv.setTextColor(ContextCompat.getColor(context, R.color.shop_navigation_unselect_text)); //左侧列表文本色,未选中
        }

        return convertView;
    }

    /**
     * 列表数据
     *
     * @param list
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean> list) {
        // Replaces the list without changing currentItem.
        this.list = list;
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        private TextView nameTv; //列表的名字
        private ListView dishesMoreLv; //子项列表
        private View splitView;
    }

}
