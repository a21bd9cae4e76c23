/*
 * Supplies rows for a ListView of subcategories, each showing the subcategory name next to a fixed
 * placeholder image. Recycled row views are reused: the child views found on first inflation are
 * kept in a ViewHolder stored as the view's tag, so findViewById runs once per inflated row.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.DishesNavigationBean;

import com.talvono.sj.R;

import java.util.List;

//子类别
public class DishesClassificationMoreAdapter extends BaseAdapter {
    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list;

    public DishesClassificationMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean>list) {
        this.context = context;
        this.list=list;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is just the position.
        return i;
    }


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification_more, null);
            viewHolder.classificationMoreTv = view.findViewById(R.id.tv_classification_more);
            viewHolder.classificationMoreImv = view.findViewById(R.id.imv_classification_more);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Every row shows the same drawable; nothing from the subcategory selects the image.
        viewHolder.classificationMoreImv.setBackgroundResource(R.drawable.new_default);//暂时给一个图片
        viewHolder.classificationMoreTv.setText(list.get(position).getName());

        return view;
    }
    class ViewHolder {
        private ImageView classificationMoreImv;
        private TextView classificationMoreTv;
    }

}
