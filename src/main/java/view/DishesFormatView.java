/*
 * Shows one specification category for DishesFormatActivity as a title above a flow of selectable
 * chips, one per entry of the category's det list. A boolean array parallel to that list records
 * which chips are selected. setFormatBean clears it and setFormatName seeds it from a list of ids;
 * one of them must run before addView, which reads the array while building the chips. Chip clicks
 * toggle the array, consulting the activity's msgIdList and getFormatResource before a new
 * selection is kept. getDetBeans, getMsgId and getMsgName then report the selection.
 */
package view;

import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.DishesFormatBean;

import com.talvono.sj.DishesFormatActivity;
import com.talvono.sj.R;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtil;
import util.MyFlowLayout;
import util.ToastUtil;

public class DishesFormatView extends LinearLayout {
    private DishesFormatActivity mContext;
    private TextView formatTv;
    private util.MyFlowLayout formatFlay;
    private DishesFormatBean.MsgBean formatBean = new DishesFormatBean.MsgBean();
    /**
     * Index i matches det entry i. It stays null until setFormatBean or setFormatName sizes it, so
     * addView and the getters need one of those called first.
     */
    private boolean[] flag = null;
    /**
     * Reused buffer: getDetBeans clears and refills this same list on each call, so a list kept
     * from an earlier call changes too.
     */
    private ArrayList<DishesFormatBean.MsgBean.DetBean> listFormat = new ArrayList<>();

    public DishesFormatView(DishesFormatActivity context) {
        this(context, null);
    }

    public DishesFormatView(DishesFormatActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setFormatBean(DishesFormatBean.MsgBean formatBean) {
        this.formatBean = formatBean;
        // Every chip starts unselected.
        flag = new boolean[formatBean.getDet().size()];
        for (int i = 0; i < flag.length; i++) {
            flag[i] = false;
        }
        addView();
    }

    /**
     * Marks chip i selected when its det id equals any string in formatName; for example, ids [a,
     * b, c] with formatName [c] give flags [false, false, true].
     */
    public void setFormatName(DishesFormatBean.MsgBean formatBean, ArrayList<String> formatName) {
        this.formatBean = formatBean;
        flag = new boolean[formatBean.getDet().size()];
        //循环与名称对比
        for (int i = 0; i < flag.length; i++) {
            boolean isHasId = false;
            for (int j = 0; j < formatName.size(); j++) {
                if (formatBean.getDet().get(i).getId().equals(formatName.get(j))) {
                    isHasId = true;
                    break;
                }
            }
            //根据判断结果修改标识符
            if (isHasId) {
                flag[i] = true;
            } else {
                flag[i] = false;
            }
        }
        addView();
    }

    /**
     * This no-argument overload belongs to this class; the two-argument addView call at its end is
     * LinearLayout's own.
     */
    public void addView() {
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dishes_format, null);
        formatTv = v.findViewById(R.id.tv_format);
        formatFlay = v.findViewById(R.id.flly_format);
        formatTv.setText(formatBean.getName());
        initFlowLayoutView(formatFlay, formatBean.getDet(), formatBean.getId());
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ArrayList<DishesFormatBean.MsgBean.DetBean> getDetBeans() {
        listFormat.clear();
        for (int i = 0; i < flag.length; i++) {
            if (flag[i]) {
                // Entries come back in det order, not in click order.
                listFormat.add(formatBean.getDet().get(i));
            }
        }
        return listFormat;
    }

    //规格大类的id
    public String getMsgId() {
        // Reports the category id only when at least one of its chips is selected, otherwise an
        // empty string.
        for (int i = 0; i < flag.length; i++) {
            if (flag[i]) {
                return formatBean.getId();
            }
        }
        return "";
    }

    public String getMsgName() {
        // Same rule as getMsgId, but for the category name.
        for (int i = 0; i < flag.length; i++) {
            if (flag[i]) {
                return formatBean.getName();
            }
        }
        return "";
    }

    private void initFlowLayoutView(final MyFlowLayout myFlowLayout, List<DishesFormatBean.MsgBean.DetBean> listData, final String id) {
        // A single LayoutParams instance, with 10dp left and bottom margins, is shared by every
        // chip.
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        final int leftMargin = DensityUtil.dip2px(mContext, 10);
        final int bottomMargin = DensityUtil.dip2px(mContext, 10);
        params.setMargins(leftMargin, 0, 0, bottomMargin);

        for (int i = 0; i < listData.size(); i++) {
            final TextView mTextView = new TextView(mContext);
            mTextView.setText(listData.get(i).getName());
            mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.format_unselect));
            mTextView.setTextSize(12);
            mTextView.setTag(i);
            mTextView.setPadding(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 5));
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setBackgroundResource(R.drawable.text_not_select);
            mTextView.setLayoutParams(params);
            //判断是否选中
            if (flag[i]) {
                mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                mTextView.setBackgroundResource(R.drawable.text_select);
            } else {
                mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.format_unselect));
                mTextView.setBackgroundResource(R.drawable.text_not_select);
            }
            //设置标识符的值为当前的i
            final int index = i;
            //设置监听
            mTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //如果点击的条目标识符为true 变为false, 未选中字体颜色
                    if (flag[index]) {
                        flag[index] = false;
                        mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.format_unselect));
                        mTextView.setBackgroundResource(R.drawable.text_not_select);
                    } else {
                        //判断规格类型的个数是否大于两个
                        if (mContext.msgIdList.size() <= 2) {
                            //是否因为切换 引起的
                            boolean isHasId = false;
                            for (int i = 0; i < mContext.msgIdList.size(); i++) {
                                // If this category's id is already in msgIdList, the chip is
                                // selected at once without asking getFormatResource.
                                if (mContext.msgIdList.get(i).equals(id)) {
                                    //当前的为true
                                    flag[index] = true;
                                    mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                    mTextView.setBackgroundResource(R.drawable.text_select);
                                    isHasId = true;
                                    break;
                                }
                            }
                            //是新添加的类型
                            if (!isHasId) {
                                // For a category not yet in msgIdList, the flag is set first and
                                // then getFormatResource decides; when it returns false, the flag
                                // goes back to false and the chip keeps its unselected look.
                                flag[index] = true;
                                //是否可以添加
                                boolean isAdd = mContext.getFormatResource();
                                if (isAdd) {
                                    mTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                                    mTextView.setBackgroundResource(R.drawable.text_select);
                                } else {
                                    flag[index] = false;
                                }
                            }
                        } else {
                            ToastUtil.showToastByThread(mContext, "最多添加两种规格类型");
                        }
                        // Runs on every selection attempt after the flag is settled, including
                        // rejected and toasted ones; on the new-category path this is the second
                        // call.
                        mContext.getFormatResource();
                    }
                }
            });
            myFlowLayout.addView(mTextView);
        }
    }
}
