/*
 * Lists cart entries (GoodsBean2) with name, count, cost and add/remove buttons, and routes taps
 * to one of three static handlers chosen by the type string given at construction. Add taps send
 * the item's id with arg1 33. Remove taps send the row position, with arg1 34 for FramentOrder2
 * and 100 for the other two targets. A type matching none of the three names sends nothing.
 * getList returns the adapter's own list field.
 */
package adapter;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.GoodsBean2;

import com.talvono.sj.DishesActivity22;
import com.talvono.sj.DishesParticularActivity22;
import com.talvono.sj.R;

import fragment.FramentOrder2;

import java.util.List;

public class PupCarAdapter extends BaseAdapter{
    private Context context;
    private List<GoodsBean2> listbean;
    /**
     * Compared with equals against "FramentOrder2", "DishesParticularActivity22" and
     * "DishesActivity22", so a null type throws on the first tap.
     */
    private String type;
    public PupCarAdapter(Context context, List<GoodsBean2> listbean, String type) {
        super();
        this.context = context;
        this.listbean = listbean;
        this.type = type;
    }

    public List<GoodsBean2> getList() {
        return listbean;
    }
    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so the caller must
     * trigger the redraw itself.
     */
    public void setList(List<GoodsBean2> list){
        this.listbean=list;
    }

    @Override
    public int getCount() {
        return listbean.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView ==null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itempup_car, null);
            holder.nameTv = convertView.findViewById(R.id.name);
            holder.countTv = convertView.findViewById(R.id.goodscoust);
            holder.costTv = convertView.findViewById(R.id.goodscost);
            holder.addbtn = convertView.findViewById(R.id.addgdbtn);
            holder.delbtn = convertView.findViewById(R.id.delgdbtn);
            convertView.setTag(holder);
        }else {// 防止出现空对象，获得缓存的对象
            holder = (Holder) convertView.getTag();
        }
        // Final so both listeners capture this row's item. Listeners are reattached on every bind,
        // so a recycled row's buttons always act on the item currently shown.
        final GoodsBean2 bean = listbean.get(position);
        holder.nameTv.setText(bean.getname());
        // The two checks cover every case, so countTv is always rewritten on a recycled row. A null
        // ggid shows getcounts, any other value shows getGgnum.
        if (bean.getGgid() == null) {
            holder.countTv.setText(bean.getcounts());
        }
        if (bean.getGgid() != null) {
            holder.countTv.setText(bean.getGgnum());
        }
        // Prefixing the empty string turns whatever getcost returns into its string form before it
        // is shown.
        holder.costTv.setText(""+bean.getcost());
        // Positions are stored as String tags and parsed back with Integer.parseInt in the
        // listeners.
        holder.addbtn.setTag(String.valueOf(position));
        holder.delbtn.setTag(String.valueOf(position));
        holder.addbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int position = Integer.parseInt(v.getTag().toString().trim());
                if (type.equals("FramentOrder2")){
                    Message msg = new Message();
                    // The add message carries the item's id rather than its position, so the
                    // receiver can locate the goods independently of list order.
                    msg.obj = bean.getId();
                    msg.arg1 = 33;
                    FramentOrder2.handler.sendMessage(msg);
                }
                else if (type.equals("DishesParticularActivity22")){
                    Message msg = new Message();
                    msg.obj = bean.getId();
                    msg.arg1 = 33;
                    DishesParticularActivity22.h.sendMessage(msg);
                }
                else if (type.equals("DishesActivity22")){
                    Message msg = new Message();
                    msg.obj =  bean.getId();
                    msg.arg1 = 33;
                    DishesActivity22.h.sendMessage(msg);
                }
            }
        });

        holder.delbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("78", "78");
                int position = Integer.parseInt(v.getTag().toString().trim());
                if (type.equals("FramentOrder2")){
                    Message msg = new Message();
                    // The remove message carries the row position as a boxed Integer, which the
                    // receiver must resolve against its own copy of the list.
                    msg.obj = position;
                    msg.arg1 = 34;
                    FramentOrder2.handler.sendMessage(msg);
                }
                else if (type.equals("DishesParticularActivity22")){
                    Message msg = new Message();
                    msg.obj = position;
                    // Both activity targets use arg1 100 for removal, while FramentOrder2 uses 34.
                    // Keep these values in step with the receiving handlers.
                    msg.arg1 = 100;
                    DishesParticularActivity22.h.sendMessage(msg);
                }else if (type.equals("DishesActivity22")){
                    Message msg = new Message();
                    msg.obj = position;
                    msg.arg1 = 100;
                    DishesActivity22.h.sendMessage(msg);
                }
            }
        });

        return convertView;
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
     * Non-static inner class holding the row's views; the two buttons are public and the text
     * views package-private.
     */
    public final class Holder {
        public ImageView addbtn;
        public ImageView delbtn;
        TextView nameTv;
        TextView countTv;
        TextView costTv;
    }
}
