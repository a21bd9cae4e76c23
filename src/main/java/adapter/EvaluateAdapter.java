/*
 * Binds customer reviews: avatar, user name, date, one EvaluateContentView per comment entry, and
 * either a reply button or the merchant's existing reply, depending on repstatus. Tapping the
 * reply button does not reply here; it sends a message with what 3 and the review's order id to
 * the handler supplied by the host. setData swaps the list and redraws it.
 */
package adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.UserEvaluateBean;

import com.talvono.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import myapp.MyApp;

import view.EvaluateContentView;

/**
 * 评价的适配器
 *
 */
public class EvaluateAdapter extends BaseAdapter {

    private List<UserEvaluateBean.MsgBean> list; //数据
    private Context context; //上下文
    private MyApp myApp;
    /**
     * Supplied by the caller; it receives the reply requests with what 3, so it must handle that
     * code.
     */
    private Handler handler;

    public EvaluateAdapter(List<UserEvaluateBean.MsgBean> list, Context context, Handler handler) {
        this.list = list;
        this.context = context;
        myApp = (MyApp) context.getApplicationContext();
        this.handler = handler;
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
        // Only the holder is cached in the tag; its views are looked up again on every bind, for
        // new and recycled rows alike.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_evaluate, null);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.logoCimv = convertView.findViewById(R.id.cimv_logo);
        viewHolder.nameTv = convertView.findViewById(R.id.tv_name);
        viewHolder.dateEvaTv = convertView.findViewById(R.id.tv_eva_date);
        viewHolder.replyEvaTv = convertView.findViewById(R.id.tv_eva_reply);
        viewHolder.contentEvaLlay = convertView.findViewById(R.id.llay_eva_content);
        viewHolder.replyEvaLlay = convertView.findViewById(R.id.llay_eva_reply);
        viewHolder.replyEvaContentTv = convertView.findViewById(R.id.tv_eva_reply_content);
        viewHolder.replyEvaDateTv = convertView.findViewById(R.id.tv_eva_reply_date);

        // Read once into a final so the click listener below refers to this row's review.
        final UserEvaluateBean.MsgBean bean = list.get(position);
        ImageLoader.getInstance().displayImage(myApp.ImgUrl(bean.getLogo()), viewHolder.logoCimv);
        viewHolder.nameTv.setText(bean.getUsername());
        viewHolder.dateEvaTv.setText(bean.getAddtime());
        //根据回复状态显示回复按钮或回复内容
        if (bean.getRepstatus().equals("1")) {
            viewHolder.replyEvaLlay.setVisibility(View.GONE);
            viewHolder.replyEvaTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.replyEvaLlay.setVisibility(View.VISIBLE);
            viewHolder.replyEvaTv.setVisibility(View.GONE);
            viewHolder.replyEvaContentTv.setText(bean.getReplycontent());
            viewHolder.replyEvaDateTv.setText(bean.getReplytime());
        }
        //加载评价内容
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A recycled row still holds the previous review's comment views, so they are cleared
        // before one EvaluateContentView per commentinfo entry is added with full width and
        // wrapped height. Example: a review with two entries ends with exactly two child views.
        viewHolder.contentEvaLlay.removeAllViews();
        for (int i = 0; i < bean.getCommentinfo().size(); i++) {
            EvaluateContentView evaluateContentView = new EvaluateContentView(context);
            evaluateContentView.setFormat(bean.getCommentinfo().get(i));
            viewHolder.contentEvaLlay.addView(evaluateContentView, layoutParams);
        }

        //回复事件
        viewHolder.replyEvaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // what 3 with the order id as obj is the message the host handler receives for a
                // reply request.
                Message message = new Message();
                message.obj = bean.getOrderid();
                message.what = 3;
                handler.sendMessage(message);
            }
        });

        return convertView;
    }

    /**
     * 列表数据
     *
     * @param list
     */
    public void setData(List<UserEvaluateBean.MsgBean> list) {
        // Replaces the list and redraws all rows.
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private CircleImageView logoCimv; //头像
        private TextView nameTv; //名字
        private TextView dateEvaTv; //评价的时间
        private TextView replyEvaTv; //回复按钮
        private LinearLayout contentEvaLlay; //评价内容布局
        private LinearLayout replyEvaLlay; //回复整个布局
        private TextView replyEvaContentTv; //回复的内容
        private TextView replyEvaDateTv; //回复的时间
    }

}
