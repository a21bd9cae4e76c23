/*
 * Shows shop categories as rows with a name and a tappable selection icon. setData stores the list
 * and builds flag, one boolean per item, and getView reads flag to pick each icon; tapping an icon
 * flips its entry and redraws only that icon without notifying the adapter. getFlag hands callers
 * the same array the taps change, so setData must run before any row is drawn.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ShopTypesBean;

import com.talvono.sj.R;

import java.util.List;

/**
 * 所属分类
 *
 */
public class ShopTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Returns the live array, not a copy, so a caller's reference keeps reflecting taps until the
     * next setData builds a new one.
     */
    public boolean[] getFlag() {
        return flag;
    }

    public boolean[] flag;
    private List<ShopTypesBean.MsgBean> list;

    public ShopTypeAdapter(Context context,List<ShopTypesBean.MsgBean> list) {
        this.context = context;
        this.list = list;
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

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shop_type, null);
            holder = new ViewHolder();
            holder.typeSelectImv = view.findViewById(R.id.imv_type_select);
            holder.typeNameTv = view.findViewById(R.id.tv_type_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // flag is null until setData runs, so rows must not be drawn before it.
        if (flag[position]){
            holder.typeSelectImv.setImageResource(R.drawable.shop_type_select);
        }else {
            holder.typeSelectImv.setImageResource(R.drawable.shop_type_not_select);
        }
        holder.typeNameTv.setText(list.get(position).getName());

        final ViewHolder finalHolder = holder;
        holder.typeSelectImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the entry for the position captured for this row, then sets the image
                // directly so the list does not rebuild.
                flag[position] = !flag[position];
                if (flag[position]){
                    finalHolder.typeSelectImv.setImageResource(R.drawable.shop_type_select);
                }else {
                    finalHolder.typeSelectImv.setImageResource(R.drawable.shop_type_not_select);
                }
            }
        });

        return view;
    }

    public void setData(List<ShopTypesBean.MsgBean> list,List<Integer> types){
        this.list = list;
        flag = new boolean[list.size()];
        // Matching is by position, not by any id in the items: types [0, 2] over three items gives
        // flag {true, false, true}.
        for (int i=0;i<list.size();i++){
            boolean flag1 = false;
            for (int j=0;j<types.size();j++){
                if (i == types.get(j)){
                    flag1 = true;
                    break;
                }
            }
            flag[i] = flag1;
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        private ImageView typeSelectImv;
        private TextView typeNameTv;
    }
}
