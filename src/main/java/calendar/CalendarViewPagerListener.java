package calendar;

import android.support.v4.view.ViewPager;

/**
 * Moves the month pages with the pager: the new page shows the month before/after and reports one clickDate per
 * slide (today in the current month, else the same day of the month).
 */
public class CalendarViewPagerListener implements ViewPager.OnPageChangeListener {
    public int mCurrIndex;
    private final CalendarView[] views;

    public CalendarViewPagerListener(ViewPager viewPager, CalendarViewPagerAdapter<CalendarView> adapter) {
        views = adapter.getAllItems();
        mCurrIndex = viewPager.getCurrentItem();
        // OrderFragment counts a new calendar's reports only from its second popup on (its listener field is still
        // null on the first) and so starts `current` at 2 on the first popup and at 0 later:
        // reporting today twice here lets one tap on a day apply it on every popup.
        for (int i = 0; i < 2; i++) {
            showAround(mCurrIndex, new CustomDate(), true);
        }
    }

    @Override
    public void onPageSelected(int position) {
        CustomDate date = dayIn(views[index(mCurrIndex)].getSelected(), position - mCurrIndex);
        mCurrIndex = position;
        showAround(position, date, true);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /** The page at `position` shows `date`; its neighbours show the months beside it. */
    private void showAround(int position, CustomDate date, boolean report) {
        views[index(position - 1)].show(dayIn(date, -1), false);
        views[index(position + 1)].show(dayIn(date, 1), false);
        views[index(position)].show(date, report);
    }

    private int index(int position) {
        return (position % views.length + views.length) % views.length;
    }

    private static CustomDate dayIn(CustomDate from, int months) {
        CustomDate today = new CustomDate();
        CustomDate date = from.addMonths(months);
        return date.isSameMonth(today) ? today : date;
    }
}
