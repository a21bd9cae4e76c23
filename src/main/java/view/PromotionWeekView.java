/*
 * Wraps one checkbox row whose checked state and label come from setFormat, which rebuilds the row
 * on each call. getBean reports the box's live state, but returns false whenever this view is
 * GONE.
 */
package view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.talvono.sj.R;

public class PromotionWeekView extends LinearLayout {
    /**
     * Initial checked state, false until setFormat supplies one.
     */
    private boolean flag=false;
    private String title;

    private Context mContext;
    private CheckBox checkBox;



    public PromotionWeekView(Context context) {
        this(context,null);
    }

    public PromotionWeekView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

    }

    public void setFormat(boolean flag,String title){
        this.flag=flag;
        this.title=title;
        addViewFormat();
    }

    public void addViewFormat() {
        removeAllViews();
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_promotion_week, null);
        checkBox=view.findViewById(R.id.checkBox);
        checkBox.setChecked(flag);
        checkBox.setText(title);


        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Reads the checkbox itself, so taps made after setFormat are included; setFormat must have
     * run first, because checkBox is only assigned there.
     */
    public boolean getBean(){
        if(getVisibility()==View.GONE){
            return false;
        }
        return checkBox.isChecked();
    }
}
