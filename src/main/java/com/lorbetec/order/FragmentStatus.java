package com.lorbetec.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * One page of OrderDetFrameActivity: a scrolling vertical list that the activity fills itself,
 * with the status steps (page 0) or the order details (page 1).
 */
public class FragmentStatus extends Fragment {

    private LinearLayout showview;

    public FragmentStatus() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (showview == null) {
            showview = new LinearLayout(inflater.getContext());
            showview.setOrientation(LinearLayout.VERTICAL);
        } else if (showview.getParent() != null) {
            // view created again: keep what the activity already put in
            ((ViewGroup) showview.getParent()).removeView(showview);
        }
        ScrollView scrollView = new ScrollView(inflater.getContext());
        scrollView.addView(showview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    /** The list the activity fills; set from the first onCreateView on. */
    public LinearLayout Getshowview() {
        return showview;
    }
}
