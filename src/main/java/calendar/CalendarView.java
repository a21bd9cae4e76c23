/*
 * Draws one month as a grid and maps taps back to days: show sets the month state (selected day,
 * weekday of the 1st, length, row count) and requests a layout; onMeasure makes the height rows
 * times a seventh of the width; onSizeChanged fixes the square cell size and reports it; onDraw
 * and onTouchEvent share one cell-to-day formula. Day marks come from the listener on each draw.
 */
package calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * One month as a grid of week rows (Monday first), drawn on a Canvas. Today is ringed, the selected day filled,
 * days of the neighbouring months are dimmed. Tapping a day of the month selects it and reports clickDate.
 */
public class CalendarView extends View {
    private static final int RED = Color.parseColor("#E53935");

    private final OnCalenderListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private CustomDate selected;  // the marked day; its month is the month shown
    private int firstWeek;        // weekday of the 1st, Monday = 1
    private int monthDays;
    private int rows;
    /**
     * Side of a square cell, width / 7; 0 until the first onSizeChanged.
     */
    private int cellSpace;
    private float downX, downY;

    public CalendarView(Context context, OnCalenderListener listener) {
        super(context);
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        // Starts on today without reporting, so constructing a view calls no listener method.
        show(new CustomDate(), false);
    }

    public CustomDate getSelected() {
        return selected;
    }

    /** Shows the month of `date` with `date` selected; with report, tells the row count and the date. */
    public void show(CustomDate date, boolean report) {
        selected = date;
        firstWeek = new CustomDate(date.year, date.month, 1).getWeek();
        monthDays = CustomDate.daysInMonth(date.year, date.month);
        // Ceiling of (leading blanks + days) / 7: a 31-day month starting on Sunday gives (6 + 31
        // + 6) / 7 = 6 rows.
        rows = (firstWeek - 1 + monthDays + 6) / 7;
        // Height depends on rows, so a new month needs a new layout as well as a redraw.
        requestLayout();
        invalidate();
        if (report) {
            listener.changeRowCount(rows);
            listener.clickDate(date);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(rows * (width / 7), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cellSpace = w / 7;
        listener.onMeasureCellHeight(cellSpace);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        CustomDate today = new CustomDate();
        CustomDate prev = selected.addMonths(-1);
        CustomDate next = selected.addMonths(1);
        int prevDays = CustomDate.daysInMonth(prev.year, prev.month);
        float cellWidth = getWidth() / 7f;
        float radius = Math.min(cellWidth, cellSpace) * 0.4f;
        paint.setTextSize(cellSpace / 3f);
        for (int i = 0; i < rows * 7; i++) {
            float cx = (i % 7) * cellWidth + cellWidth / 2;
            float cy = (i / 7) * cellSpace + cellSpace / 2f;
            // Example: with the 1st on Wednesday (firstWeek 3), cell 0 gives day -1 and cell 2
            // gives day 1.
            int day = i - firstWeek + 2;
            if (day < 1 || day > monthDays) {
                paint.setColor(Color.parseColor("#BDBDBD"));
                // Day -1 after a 30-day previous month shows 29; day monthDays + 2 shows 2.
                canvas.drawText(String.valueOf(day < 1 ? day + prevDays : day - monthDays), cx, baseline(cy), paint);
                continue;
            }
            CustomDate date = new CustomDate(selected.year, selected.month, day);
            int textColor = Color.parseColor("#212121");
            // A selected day that is also today gets only the filled circle.
            if (date.isSameDay(selected)) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(RED);
                canvas.drawCircle(cx, cy, radius, paint);
                textColor = Color.WHITE;
            } else if (date.isSameDay(today)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(cellSpace / 30f);
                paint.setColor(RED);
                canvas.drawCircle(cx, cy, radius, paint);
                // Restores FILL so the text and the mark dot are not stroked.
                paint.setStyle(Paint.Style.FILL);
                textColor = RED;
            }
            paint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, baseline(cy), paint);
            // The listener is asked for every in-month day on each draw; a null answer draws no
            // dot.
            RecordState state = listener.setSignDateStatus(date);
            if (state != null) {
                paint.setColor(state == RecordState.Sign ? Color.parseColor("#43A047")
                        : state == RecordState.Buckle ? Color.parseColor("#FB8C00") : Color.parseColor("#9E9E9E"));
                canvas.drawCircle(cx, cy + radius * 0.7f, cellSpace / 24f, paint);
            }
        }
    }

    private float baseline(float cy) {
        // ascent is negative and descent positive, so subtracting their half-sum puts the text's
        // vertical centre on cy.
        return cy - (paint.descent() + paint.ascent()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && cellSpace > 0
                && Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
            int col = (int) (downX / (getWidth() / 7f));
            int row = (int) (downY / cellSpace);
            int day = row * 7 + col - firstWeek + 2;
            // Taps on dimmed days of neighbouring months or below the last row are ignored.
            if (col < 7 && row < rows && day >= 1 && day <= monthDays) {
                selected = new CustomDate(selected.year, selected.month, day);
                invalidate();
                listener.clickDate(selected);
            }
        }
        // Consuming every event, DOWN included, is what makes the view receive the later UP.
        return true;
    }
}
