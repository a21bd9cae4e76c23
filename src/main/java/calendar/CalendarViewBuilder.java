/*
 * Creates count CalendarView pages that all share one listener; each starts on today's month
 * without reporting to the listener.
 */
package calendar;

import android.content.Context;

/**
 * Builds the month pages of the calendar pager.
 */
public class CalendarViewBuilder {

    public static CalendarView[] createMonthCalendarViews(Context context, int count, OnCalenderListener listener) {
        CalendarView[] views = new CalendarView[count];
        for (int i = 0; i < count; i++) {
            views[i] = new CalendarView(context, listener);
        }
        return views;
    }
}
