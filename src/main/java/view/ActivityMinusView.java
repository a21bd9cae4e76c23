/*
 * Renders one editable discount row from a single inflated layout, with two amount inputs, two
 * labels built from caller-given text, and a delete icon. A caller fills it either blank through
 * setNullFormat or prefilled from an ActivityMinusBean through setFormat. Both rebuild the whole
 * child layout, so the earlier field references are replaced. Identical watchers on both inputs
 * limit typing to two decimals. The delete icon hides the row and lowers the hosting
 * NewPromotionActivity's count, and getBean later reads the inputs back, skipping hidden or fully
 * empty rows.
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

import bean.ActivityMinusBean;

import com.talvono.sj.NewPromotionActivity;
import com.talvono.sj.R;

public class ActivityMinusView extends LinearLayout {
    /**
     * Held as the concrete activity, not a plain Context, because the delete handler writes its
     * count field directly.
     */
    private NewPromotionActivity mContext;
    private TextView fullTv;
    private TextView minusTv;
    public EditText fullAmountEt;
    public EditText minusAmountEt;
    private ImageView minusImv;
    /**
     * Label text, read only while a build method runs, so it must be stored before addViewFormat
     * or addViewNullFormat is called.
     */
    private String moneyname = "";
    /**
     * Source of prefilled values for addViewFormat; getBean never reads it and builds a new bean
     * instead.
     */
    private ActivityMinusBean bean = new ActivityMinusBean();

    public ActivityMinusView(NewPromotionActivity context) {
        this(context, null);
    }

    public ActivityMinusView(NewPromotionActivity context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public void setFormat(ActivityMinusBean bean, String name) {
        this.bean = bean;
        this.moneyname = name;
        addViewFormat();
    }

    /**
     * Blank variant: stores the label text and builds the row with empty inputs.
     */
    public void setNullFormat(String s) {
        this.moneyname = s;
        addViewNullFormat();
    }

    public void addViewNullFormat() {
        removeAllViews();
        // Inflating without a parent drops the layout root's own layout parameters; the addView
        // call at the end supplies MATCH_PARENT in both directions instead.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_activity_minus, null);
        fullTv = v.findViewById(R.id.tv_full);
        // The first label is the caller's text followed by a comma and a fixed suffix; the second
        // label is the caller's text alone.
        fullTv.setText(moneyname + "," + "减");
        minusTv = v.findViewById(R.id.tv_minus);
        minusTv.setText(moneyname);
        fullAmountEt = v.findViewById(R.id.et_minus_full_amount);
        minusAmountEt = v.findViewById(R.id.et_minus_amount);
        minusImv = v.findViewById(R.id.imv_minus);
        //给删除按钮添加点击事件
        minusImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row is only hidden, not removed from its parent, so getBean treats GONE as
                // deleted; the activity's count drops by one per click.
                mContext.count--;
                ActivityMinusView.this.setVisibility(GONE);
            }
        });

        fullAmountEt.addTextChangedListener(new TextWatcher() {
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
                // indexOf gives -1 when there is no dot and 0 when the text starts with one; both
                // cases are left untouched.
                if (posDot <= 0) {
                    return;
                }
                // This counts the digits after the dot: for 12.345, length 6 and dot at 2 give 6 -
                // 2 - 1 = 3, which exceeds 2.
                if (temp.length() - posDot - 1 > 2) {
                    // Removes only the third decimal, at index 5 in 12.345, giving 12.34. The edit
                    // fires this watcher again, so a longer pasted tail shrinks one character per
                    // pass, with a toast each time, until two decimals remain.
                    s.delete(posDot + 3, posDot + 4); //截取掉
                    Toast.makeText(mContext, "最多输入两位小数,超出的部分会截取掉", Toast.LENGTH_SHORT).show();
                }
            }
        });

        minusAmountEt.addTextChangedListener(new TextWatcher() {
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
                // Same two-decimal rule as the full-amount watcher above, applied to the discount
                // input.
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

    public void addViewFormat() {
        removeAllViews();
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_activity_minus, null);
        fullTv = v.findViewById(R.id.tv_full);
        fullTv.setText(moneyname + "," + "减");
        minusTv = v.findViewById(R.id.tv_minus);
        minusTv.setText(moneyname);
        fullAmountEt = v.findViewById(R.id.et_minus_full_amount);
        minusAmountEt = v.findViewById(R.id.et_minus_amount);
        minusImv = v.findViewById(R.id.imv_minus);
        //值的格式化
        fullAmountEt.setText(bean.getFullAmount());
        minusAmountEt.setText(bean.getMinusAmount());
        // Moves the cursor after the prefilled text; the null check avoids calling length() on a
        // missing amount.
        if (bean.getFullAmount() != null) {
            fullAmountEt.setSelection(bean.getFullAmount().length());
        }
        if (bean.getMinusAmount() != null) {
            minusAmountEt.setSelection(bean.getMinusAmount().length());
        }
        //给删除按钮添加点击事件
        minusImv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.count--;
                ActivityMinusView.this.setVisibility(GONE);
            }
        });

        fullAmountEt.addTextChangedListener(new TextWatcher() {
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

        minusAmountEt.addTextChangedListener(new TextWatcher() {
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

    public ActivityMinusBean getBean() {
        // A row hidden by its delete icon counts as removed and yields null.
        if (this.getVisibility() == GONE) {
            return null;
        }
        String fullAmount = fullAmountEt.getText().toString().trim();
        String minusAmount = minusAmountEt.getText().toString().trim();
        // Only rows with both inputs blank after trimming are dropped; one filled input is enough
        // to return a bean, with the other amount as an empty string.
        if (TextUtils.isEmpty(fullAmount) && TextUtils.isEmpty(minusAmount)) {
            return null;
        } else {
            // Built from the current input text, so edits made after setFormat are what the caller
            // receives.
            ActivityMinusBean bean = new ActivityMinusBean();
            bean.setFullAmount(fullAmount);
            bean.setMinusAmount(minusAmount);
            return bean;
        }
    }

}
