/*
 * Hosts two tabs that swap an activity-creation fragment and an activity-list fragment in one
 * container. The create fragment is shown first. A tab tap, or a message with what 0 posted to the
 * static handler, resets the tab bar through changeTop, highlights one tab and calls showFragment.
 * showFragment hides the current fragment and then shows or adds the target. The list fragment
 * also receives a string through setData each time it is selected.
 */
package com.talvono.sj;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fragment.ActivityCreateFragment;
import fragment.ActivityListFragment;

public class PromotionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Public, static and reassigned on every onCreate. Only messages with what 0 have an effect:
     * they select the list tab and pass obj to the list fragment.
     */
    public static Handler handler;

    private ImageView backImv;
    private RelativeLayout activityCreateRlay, activityListRlay;
    private TextView activityCreateTv, activityListTv;
    private View activityCreateView, activityListView;

    /**
     * Starts as a blank Fragment that is never added, so the first hide in showFragment has a
     * non-null target.
     */
    private Fragment mContent=new Fragment();    //当前Fragment的对象
    private FragmentManager manager;
    private ActivityCreateFragment createFragment = new ActivityCreateFragment();  //活动创建
    private ActivityListFragment listFragment = new ActivityListFragment();   //活动列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        // Assigned before initView, because initView commits a transaction through it.
        manager = getSupportFragmentManager();
        initView();
        initLiner();
        initFragment();
        // Created after the views and fragments exist, since a message touches both.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 0) {
                    changeTop();
                    activityListView.setVisibility(View.VISIBLE);
                    activityListTv.setTextSize(16);
                    activityListTv.setTextColor(ContextCompat.getColor(PromotionActivity.this, R.color.white));
                    if (listFragment == null) {
                        listFragment = new ActivityListFragment();
                    }
                    showFragment(listFragment);
                    // msg.obj + "" turns a null obj into the string "null".
                    listFragment.setData(msg.obj+"");
                }
                // Returning false also lets the Handler's own handleMessage run after this
                // callback.
                return false;
            }
        });
    }

    private void initLiner() {
        backImv.setOnClickListener(this);
        activityCreateRlay.setOnClickListener(this);
        activityListRlay.setOnClickListener(this);
    }

    private void initFragment() {
        if (createFragment == null){
            createFragment = new ActivityCreateFragment();
        }
        showFragment(createFragment);
    }

    private void showFragment(Fragment fragment) {
// 目标Fragment不是当前的Fragment时，隐藏当前的并显示目标
        if(mContent != fragment){
            FragmentTransaction transaction = manager.beginTransaction();
            // mContent is updated before the add or show, so it always names the fragment this
            // transaction shows.
            transaction.hide(mContent);
            mContent = fragment;
            // 先判断是否被add过
            if (!fragment.isAdded()) { // 没有添加，则add
                // Adds the fragment only on its first display, since adding an already-added
                // fragment throws IllegalStateException.
                transaction.add(R.id.activity_content, fragment).show(fragment).commit();
            } else { // 添加过了，则show
                transaction.show(fragment).commit();
            }

        }

    }

    private void initView() {
        backImv = findViewById(R.id.imv_back);
        activityCreateRlay = findViewById(R.id.rlay_activity_create);
        activityCreateTv = findViewById(R.id.tv_activity_create);
        activityCreateView = findViewById(R.id.view_activity_create);

        activityListRlay = findViewById(R.id.rlay_activity_list);
        activityListTv = findViewById(R.id.tv_activity_list);
        activityListView = findViewById(R.id.view_activity_list);

        // Puts the list fragment into the container up front, hidden, alongside where the create
        // fragment will go.
        manager.beginTransaction().add(R.id.activity_content,listFragment).hide(listFragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_back:
                finish();
                break;
            case R.id.rlay_activity_create:
                changeTop();
                activityCreateTv.setTextSize(16);
                activityCreateView.setVisibility(View.VISIBLE);
                activityCreateTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                if (createFragment == null) {
                    createFragment = new ActivityCreateFragment();
                }
                showFragment(createFragment);
                break;
            case R.id.rlay_activity_list:
                changeTop();
                activityListView.setVisibility(View.VISIBLE);
                activityListTv.setTextSize(16);
                activityListTv.setTextColor(ContextCompat.getColor(this, R.color.white));
                if (listFragment == null){
                    listFragment = new ActivityListFragment();
                }
                showFragment(listFragment);
                // Selecting the list tab by tap always passes "2"; the handler path passes
                // whatever the message carried.
                listFragment.setData("2");
                break;
            default:
                break;
        }
    }

    /**
     * Resets both tabs to the unselected look: underline gone, 14sp text and the activity color.
     * Each caller then applies 16sp, white text and a visible underline to the selected tab.
     */
    private void changeTop() {
        activityCreateView.setVisibility(View.GONE);
        activityListView.setVisibility(View.GONE);
        activityCreateTv.setTextSize(14);
        activityListTv.setTextSize(14);
        activityCreateTv.setTextColor(ContextCompat.getColor(this, R.color.activity));
        activityListTv.setTextColor(ContextCompat.getColor(this, R.color.activity));
    }
}
