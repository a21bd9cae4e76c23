/*
 * Edits one distribution row: a cost field, a range label and a currency label filled from a bean.
 * setDistribution stores the bean, a count and the currency name, then rebuilds the row. When
 * count is 0, the rebuild gives the cost field focus. A text watcher cuts typed input down to two
 * decimal places, and getDistribution reads the cost back, or returns null while the view is GONE.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.SetDistributionBean;

import com.talvono.sj.R;

public class SetDistributionView extends LinearLayout {
    private SetDistributionBean.MsgBean bean=new SetDistributionBean.MsgBean();

    private Context mContext;
    private EditText distributionEt;
    private TextView distributionTv;
    private LinearLayout distributionLLay;
    private TextView moneyTv;
    private String moneyname;
    /**
     * Only the value 0 has an effect: it gives the cost field focus when the row is built.
     */
    private int count=0;



    public SetDistributionView(Context context) {
        this(context,null);
    }

    public SetDistributionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    public void setDistribution(SetDistributionBean.MsgBean bean, int count,String moneyname){
        this.bean=bean;
        this.count=count;
        this.moneyname=moneyname;
        addViewFormat();
    }

    public void addViewFormat() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_set_distribution, null);
        distributionEt=view.findViewById(R.id.et_distribution);
        distributionTv=view.findViewById(R.id.tv_distribution);
        distributionLLay=view.findViewById(R.id.llay_distribution);
        moneyTv=view.findViewById(R.id.tv_money);

        distributionEt.setText(bean.getCost());
        distributionTv.setText(bean.getRange());
        // Places the cursor after the prefilled cost; getCost() must not be null here, because
        // length() is called on it.
        distributionEt.setSelection(bean.getCost().length());
        moneyTv.setText(moneyname);
        // Any count other than 0 builds the row without taking focus.
        if(count==0){
            distributionEt.setFocusable(true);
            distributionEt.setFocusableInTouchMode(true);
            distributionEt.requestFocus();
            distributionEt.findFocus();
            distributionEt.setSelection(bean.getCost().length());
        }

        // Tapping anywhere on the row moves focus to the cost field, with the cursor at the end of
        // the cost it shows.
        distributionLLay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                distributionEt.setFocusable(true);
                distributionEt.setFocusableInTouchMode(true);
                distributionEt.requestFocus();
                distributionEt.findFocus();
                distributionEt.setSelection(distributionEt.getText().length());
            }
        });

        distributionEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                //以“.”为标志，判断被输入的小数的位数
                int posDot = temp.indexOf(".");
                // When there is no dot, or the dot is at index 0, the text is left unchecked, so
                // ".123" keeps all three decimals.
                if (posDot <= 0) {
                    return;
                }
                //如果数据的小数位超过2位，删除输入的小数位
                if (temp.length() - posDot - 1 > 2) {
                    s.delete(posDot +3, posDot + 4);
                    Toast.makeText(mContext,"最多输入两位小数,超出的部分会截取掉",Toast.LENGTH_SHORT).show();
                }
            }
        });

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * While the view is GONE this returns null. Otherwise it returns the trimmed text unparsed,
     * and a blank field comes back as "0".
     */
    public String getDistribution(){
        if(getVisibility()==View.GONE){
            return null;
        }else{
            String trim = distributionEt.getText().toString().trim();
            if(trim.equals("")){
                trim="0";
            }
            return trim;
        }
    }
}
