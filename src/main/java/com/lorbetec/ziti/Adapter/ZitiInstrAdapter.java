/*
 * Shows a fixed array of strings as list rows, one row per array entry, using the item_ziti_time
 * layout. Row views are reused through a ViewHolder stored in each view's tag. Only the text is
 * shown; the selection image is hidden on every row.
 */
package com.lorbetec.ziti.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvono.sj.R;

public class ZitiInstrAdapter extends BaseAdapter
{
    private Context context;
    private String[] list; // 数据
    public boolean[] flag;

    public boolean[] getFlag()
    {
        return flag;
    }

    @Override
    public int getCount()
    {
        // A null array gives zero rows instead of throwing, so the list simply shows nothing.
        return list != null ? list.length : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return list.length;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public ZitiInstrAdapter(Context context, String[] list)
    {
        this.context = context;
        this.list = list;
    }

    // 封装了item条目数据
    class ViewHolder
    {
        private ImageView typeSelectImv;
        private TextView typeNameTv;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        final ViewHolder holder;
        // A view is inflated only when the list has none to recycle; the holder is stored in the
        // tag so that later binds of a recycled view skip findViewById.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_ziti_time, null);
            holder = new ViewHolder();
            holder.typeSelectImv= convertView.findViewById(R.id.imv_type_select);
            holder.typeNameTv = convertView.findViewById(R.id.tv_type_name);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // This is set on every bind, so each row, recycled or new, hides the selection image.
        holder.typeSelectImv.setVisibility(View.GONE);
        // position stays below list.length because getCount reports that length.
        holder.typeNameTv.setText(list[position]);
        
        return convertView;
    }

}
