/*
 * Binds a list of Pstimebean start/end time slots to rows and styles each row as chosen or not
 * from its choice flag. Rows are recycled through a Holder kept in the view tag, so each bind
 * rewrites every style property. Tapping a row posts a Message with the row position to the static
 * handler ShopPsActivity.h. setData replaces the list and redraws, so a changed choice flag shows
 * on the next bind.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.Pstimebean;

import com.talvono.sj.R;
import com.talvono.sj.ShopPsActivity;

import java.util.List;

public class PsAdapter extends BaseAdapter{
    private Context context;
    private List<Pstimebean> listbean;

    public PsAdapter(Context context, List<Pstimebean> listbean) {
        super();
        this.context = context;
        this.listbean = listbean;
    }



    @Override
    public int getCount() {
        // listbean must be non-null, because a null list passed to the constructor or setData
        // throws here.
        return listbean.size();
    }
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView ==null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pstime, null);
            holder.startTimeTv = convertView.findViewById(R.id.stime);
            holder.endTimeTv = convertView.findViewById(R.id.etime);
            holder.tvline = convertView.findViewById(R.id.line);
            holder.ll = convertView.findViewById(R.id.ll);
            convertView.setTag(holder);
        }else {// 防止出现空对象，获得缓存的对象
            holder = (Holder) convertView.getTag();
        }
        holder.startTimeTv.setText(listbean.get(position).getStime());
        holder.endTimeTv.setText(listbean.get(position).getEtime());

        // choice is compared as a string: "0" means not chosen and any other value means chosen,
        // while a null choice throws. Both branches set the background and all three text colors,
        // so a recycled row never keeps the previous row's look.
        if (listbean.get(position).getChoice().equals("0")){
            holder.startTimeTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
            holder.endTimeTv.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
            holder.tvline.setTextColor(ContextCompat.getColor(context, R.color.bottom_not_select));
            holder.ll.setBackground(null);
        }else{
            holder.ll.setBackgroundResource(R.drawable.balancekuab);
            holder.startTimeTv.setTextColor(ContextCompat.getColor(context, R.color.select));
            holder.endTimeTv.setTextColor(ContextCompat.getColor(context, R.color.select));
            holder.tvline.setTextColor(ContextCompat.getColor(context, R.color.select));
        }

        // The position is stored on the clicked view so the listener reads it back from v. It
        // arrives in msg.obj as a boxed Integer.
        holder.ll.setTag(position);
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    Message msg = new Message();
                    msg.obj = v.getTag();
                    // arg1 tags the kind of message for the receiving handler. obj carries the
                    // position.
                    msg.arg1 = 42;
                    // h is a static field, so it must be assigned before any tap or this call
                    // throws a NullPointerException.
                    ShopPsActivity.h.sendMessage(msg);


            }
        });

        return convertView;
    }
    /**
     * Swaps the list reference and asks the list view to rebind the visible rows from it.
     */
    public void setData(List<Pstimebean> listbean) {
        this.listbean = listbean;
        notifyDataSetChanged();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    /**
     * Caches the row's views found once at inflation, so later binds avoid findViewById.
     */
    public static final class Holder {
        TextView startTimeTv;
        TextView endTimeTv;
        TextView tvline;
        LinearLayout ll;
    }
}
