/*
 * Backs a ViewPager with a fixed set of views reused across 2000 positions; instantiateItem hands
 * out the view chosen by position modulo the array length, detaching it first if it still sits in
 * a parent, and destroyItem removes it again.
 */
package calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Endless-looking month pager: page p shows views[p % views.length]; page 1000 is the month opened first.
 */
public class CalendarViewPagerAdapter<V extends View> extends PagerAdapter {
    private final V[] views;

    public CalendarViewPagerAdapter(V[] views) {
        this.views = views;
    }

    public V[] getAllItems() {
        return views;
    }

    @Override
    public int getCount() {
        return 2000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With three views, positions 999, 1000 and 1001 get views[0], views[1] and views[2].
        V view = views[position % views.length];
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
