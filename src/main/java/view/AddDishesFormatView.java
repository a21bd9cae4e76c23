/*
 * Renders one editable specification row for DishesAddActivity from a bean: a fixed standard
 * label, price and quantity inputs, and a delete icon. setFormat stores the bean and rebuilds the
 * child layout. The icon hides the row and updates counters and views on the activity. getBean
 * reads the inputs back into a new bean that carries the stored bean's id.
 */
package view;

import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesAddBean;

import com.talvono.sj.DishesAddActivity;
import com.talvono.sj.R;

public class AddDishesFormatView extends LinearLayout {
    private DishesAddActivity mContext;
    private ImageView priceMinusImv;
    public EditText priceTv;
    private TextView standardTv;
    public EditText numTv;
    /**
     * Supplies the initial values and the id that getBean copies into its result; setFormat
     * replaces it.
     */
    private DishesAddBean bean = new DishesAddBean();

    public AddDishesFormatView(DishesAddActivity context) {
        this(context, null);
    }

    public AddDishesFormatView(DishesAddActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setFormat(DishesAddBean bean) {
        this.bean = bean;
        addViewFormat();
    }

    public void addViewFormat() {
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_add_standard, null);
        priceTv = v.findViewById(R.id.tv_shop_price);
        numTv = v.findViewById(R.id.tv_shop_num);
        standardTv = v.findViewById(R.id.tv_shop_standard);
        priceMinusImv = v.findViewById(R.id.imv_shop_price_minus);
        // The standard is shown in a TextView rather than an input, yet getBean still reads it
        // back from there.
        standardTv.setText(bean.getStandard());
        //值的初始化
        priceTv.setText(bean.getPrice());
        numTv.setText(bean.getNum());
        if (bean.getPrice() != null) {
            priceTv.setSelection(bean.getPrice().length());
        }
        if (bean.getNum() != null) {
            numTv.setSelection(bean.getNum().length());
        }
        //给删除按钮添加点击事件
        priceMinusImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When formatNum reaches 0 after this decrement, this was the last visible row, so
                // the activity's notAddLlay and splitView are shown and its batchSettingTv is
                // hidden.
                mContext.formatNum--;
                if (mContext.formatNum == 0) {
                    mContext.notAddLlay.setVisibility(VISIBLE);
                    mContext.splitView.setVisibility(VISIBLE);
                    mContext.batchSettingTv.setVisibility(GONE);
                }
                AddDishesFormatView.this.setVisibility(GONE);
            }
        });

        // Only the price input gets the two-decimal limit, so 3.456 becomes 3.45; the quantity
        // input has no watcher.
        priceTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                if (posDot <= 0) {
                    return;
                }
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot + 3, posDot + 4); //截取掉
                    Toast.makeText(mContext, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }
        });
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public DishesAddBean getBean() {
        // A row hidden by its delete icon counts as removed and yields null.
        if (this.getVisibility() == GONE) {
            return null;
        }
        String price = priceTv.getText().toString().trim();
        String standard = standardTv.getText().toString().trim();
        String num = numTv.getText().toString().trim();
        // Null only when price, standard and quantity are all blank after trimming.
        if (TextUtils.isEmpty(price) && TextUtils.isEmpty(standard) && TextUtils.isEmpty(num)) {
            return null;
        } else {
            DishesAddBean bean = new DishesAddBean();
            bean.setPrice(price);
            bean.setNum(num);
            bean.setStandard(standard);
            // The id comes from the bean given to setFormat, so an edited row keeps that id;
            // without setFormat it is whatever a fresh DishesAddBean holds.
            bean.setId(this.bean.getId());
            return bean;
        }
    }
}
