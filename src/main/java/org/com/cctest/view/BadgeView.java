/*
 * All styling happens in the constructor: a red rounded GradientDrawable background, white bold
 * 10sp centered text, a minimum size of 18 dp square and 5 dp side padding. setBadgePosition maps
 * a POSITION_* constant to a gravity, and it only has an effect once the badge sits in a
 * FrameLayout.
 */
package org.com.cctest.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small red round badge with a white count.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to pixels: on a density 2 screen the 10 dp radius is 20 px and the minimum
        // size 36 px.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#E53935"));
        // The radius exceeds half the 18 dp minimum height, so the ends are fully round: one digit
        // gives a circle and longer text a pill.
        background.setCornerRadius(10 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * density));
        setMinHeight((int) (18 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
    }

    /** Places the badge in its FrameLayout parent (POSITION_* constants). */
    public void setBadgePosition(int position) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Without FrameLayout params, such as before the badge is added or inside another layout
        // type, the call does nothing.
        if (!(lp instanceof FrameLayout.LayoutParams)) {
            return;
        }
        int gravity;
        switch (position) {
            case POSITION_TOP_LEFT:
                gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                gravity = Gravity.CENTER;
                break;
            // POSITION_TOP_RIGHT and any unknown value fall here, so top right is the default.
            default:
                gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        ((FrameLayout.LayoutParams) lp).gravity = gravity;
        // Setting the params again makes the parent lay the badge out with the new gravity.
        setLayoutParams(lp);
    }
}
