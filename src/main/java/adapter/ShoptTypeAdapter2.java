/*
 * Renders ShoptypeBean entries as text rows styled by each bean's selected flag: selected rows get
 * the white label background and the selectoron drawable, others the split-colour label and the
 * plain selector.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import bean.ShoptypeBean;

import com.talvono.sj.R;

import java.util.List;

public class ShoptTypeAdapter2 extends BaseAdapter {


    Context context;
    LayoutInflater inflater;
    List<ShoptypeBean> list;

    public ShoptTypeAdapter2(Context context, List<ShoptypeBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Unlike the null-checking counts in the other adapters here, the list passed to the
        // constructor must be non-null.
        return list.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Reused rows carry no holder, so the label is looked up on every call; both branches set
        // all three styles because a recycled row may still show the other state.
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shoptype, null);
        }
        TextView areaname = view.findViewById(R.id.areaname);
        if (list.get(i).getIsselected()) {
            areaname.setTextColor(context.getResources().getColor(R.color.hearbackground));
            view.setBackgroundResource(R.drawable.selectoron);
            areaname.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            areaname.setTextColor(context.getResources().getColor(R.color.gray));
            view.setBackgroundResource(R.drawable.selector);
            areaname.setBackgroundColor(context.getResources().getColor(R.color.split));
        }
        areaname.setText(list.get(i).getname());
        return view;
    }

}
