/*
 * Renders the subtypes of one category as name rows with a small icon. The row at index current
 * gets the selected icon and text colour, and every other row gets the unselected ones. The owning
 * adapter calls setCurrent to move the highlight, and each call redraws the list.
 */
package adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.talvono.sj.R;

import java.util.List;

/**
 * 商家中心的菜单管理界面的导航栏的子项的适配器
 *
 */
public class DishesNavigationMoreAdapter extends BaseAdapter {

    private Context context; //上下文
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list; //列表的数据源
    /**
     * -1 matches no position, so nothing is highlighted until setCurrent is called.
     */
    private int current = -1; //当前位置

    public void setCurrent(int current) {
        this.current = current;
        notifyDataSetChanged();
    }

    /**
     * The given subtype list is kept as is; this adapter has no setter that replaces it.
     */
    public DishesNavigationMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> sontype) {
        this.context = context;
        this.list = sontype;
    }

    @Override
    public int getCount() {
        // A null subtype list yields no rows.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_navigation_more, null);
            viewHolder.dishesMoreImv = convertView.findViewById(R.id.imv_dishes_more);
            viewHolder.dishesMoreNameTv = convertView.findViewById(R.id.tv_dishes_more_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Icon and colour are set in both branches so a recycled row loses an earlier highlight.
        viewHolder.dishesMoreNameTv.setText(list.get(position).getName());
        //当前条目文本色和图片
        if (current == position) {
            viewHolder.dishesMoreImv.setImageResource(R.drawable.dishes_select); //选中图片
            viewHolder.dishesMoreNameTv.setTextColor(ContextCompat.getColor(context, R.color.shop_navigation_more_select_text)); //子项文本色,选中
        } else {
            viewHolder.dishesMoreImv.setImageResource(R.drawable.dishes_unselect); //未选中
            viewHolder.dishesMoreNameTv.setTextColor(ContextCompat.getColor(context, R.color.shop_navigation_more_unselect_text)); //子项文本色,未选中
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView dishesMoreImv; //更多列表前的小图标
        private TextView dishesMoreNameTv; //更多列表的名字
    }
}
