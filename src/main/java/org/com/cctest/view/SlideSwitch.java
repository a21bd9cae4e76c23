/*
 * The on state lives in isOpen, and every redraw reads it. onDraw paints a rounded track in the
 * state's color and a white knob at the right end when on, the left end when off. A tap reaches
 * performClick, which flips the state and then calls open or close on the listener; setState
 * changes the state silently.
 */
package org.com.cctest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn on a Canvas: red track when on, gray when off. A tap toggles it and tells the listener.
 */
public class SlideSwitch extends View {
    private static final int COLOR_ON = Color.parseColor("#E53935");
    private static final int COLOR_OFF = Color.parseColor("#BDBDBD");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpen = false;
    private SlideListener listener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps go through performClick.
        setClickable(true);
    }

    public void setSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** Sets the state without calling the listener. */
    public void setState(boolean isOpen) {
        this.isOpen = isOpen;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state is flipped before the listener runs, so the listener sees the new value.
        setState(!isOpen);
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        // The base call still delivers any OnClickListener and the accessibility click event.
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp unless the parent's measure spec limits or fixes the size.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        paint.setColor(isOpen ? COLOR_ON : COLOR_OFF);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Example: at 30 px height the track's corner radius is 15 and the gap 3, so the knob is a
        // circle of radius 12 centered 15 px from the chosen end.
        float gap = h / 10;
        float cx = isOpen ? w - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, radius, radius - gap, paint);
    }

    public interface SlideListener {
        void open();

        void close();
    }
}
