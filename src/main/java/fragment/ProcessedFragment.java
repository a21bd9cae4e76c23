/*
 * Shows the processed-orders screen as two tabs, new orders and refund orders, and shows a badge
 * with the refund-order count fetched from the server. Taps on a tab run through onClick: the tab
 * bar is restyled, an OrderEventMessage is posted on EventBus, the chosen tab is saved to the
 * "information" preferences, and showFragment swaps the visible child. The refund count is
 * requested on every onStart. The request callback turns the server reply into a what-code message
 * for the handler, which updates the shared badge or shows a toast.
 */
package fragment;

import android.net.Uri;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvono.sj.IndexActivity;
import com.talvono.sj.R;

import java.util.HashMap;

import myapp.MyApp;

import org.com.cctest.view.BadgeView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import util.OrderEventMessage;
import util.RequestManager;
import util.ToastUtil;

/**
 * 已处理页面
 */
public class ProcessedFragment extends Fragment implements View.OnClickListener {

    /**
     * Preferences file "information"; each tab tap writes the chosen tab name to it under the keys
     * "information" and "orderType".
     */
    private SharedPreferences information;
    private MyApp myApp;

    private FragmentManager manager;
    private View view;
    /**
     * The child currently shown. It starts as a blank Fragment that is never added, so the first
     * showFragment call always runs a transaction.
     */
    private Fragment mContent = new Fragment();

    /**
     * Both children are created with the fragment. They are public, so other code may replace
     * them, and the null checks in initFragment and onClick rebuild one if it was set to null.
     */
    public ProcessedNewOrderFragment newOrderFragment =new ProcessedNewOrderFragment();
    public ProcessedRefundOrderFragment refundFragment =new ProcessedRefundOrderFragment();

    /**
     * What-codes that the request callback sends to the handler.
     */
    private static final int ERROR = 0;
    private static final int NUMBER_SUCCESS = 1;
    private static final int NETWORK_ERROR = 2;

    private int refundNumber = 0;
    /**
     * Static, so every instance shares it, and each onCreateView points it at the badge in the
     * newest layout.
     */
    public static BadgeView bgView;
    private View newOrderView,refundView;
    private TextView newOrderTv,refundTv;
    private RelativeLayout newOrderRlay,refundRlay;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("onCrate","onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_processed, container, false);
        Log.e("onCrate","onCreateView");
        information = getContext().getSharedPreferences("information", Context.MODE_PRIVATE);
        myApp = (MyApp) getContext().getApplicationContext();
        initView();
        initLiner();
        initFragment();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The count is fetched again each time the fragment starts, so the badge follows the
        // server whenever the screen comes back.
        getRefundNumber();
    }


    private void initFragment() {
        // The activity's fragment manager is used, not a child manager, so the tab fragments are
        // placed in processed_content through the activity's back stack owner.
        manager = getActivity().getSupportFragmentManager();
        if(newOrderFragment==null){
            newOrderFragment=new ProcessedNewOrderFragment();
        }
        showFragment(newOrderFragment);

    }

    /**
     * Hides the current child and shows the given one, adding it on first use. Passing the child
     * already shown does nothing, so tapping the active tab again makes no transaction.
     */
    public void showFragment(Fragment content) {
        if (mContent != content) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(mContent);
            mContent = content;
            // A fragment may be added only once. A second add throws IllegalStateException, so
            // later switches only show it.
            if (!content.isAdded()) {
                transaction.add(R.id.processed_content, content).show(content).commit();
            } else {
                transaction.show(content).commit();
            }
        }
    }

    private void initView(){
        newOrderRlay= view.findViewById(R.id.rlay_new_order);
        newOrderTv= view.findViewById(R.id.tv_new_order);
        newOrderView= view.findViewById(R.id.view_new_order);
        refundRlay= view.findViewById(R.id.rlay_refund);
        refundTv= view.findViewById(R.id.tv_refund);
        refundView= view.findViewById(R.id.view_refund);

        bgView= view.findViewById(R.id.bgview);
        bgView.setBadgePosition(BadgeView.POSITION_CENTER);

    }

    private void initLiner(){
        newOrderRlay.setOnClickListener(this);
        refundRlay.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Each branch first greys out both tabs, then highlights its own tab before switching.
        switch (v.getId()){
            case R.id.rlay_new_order:
                setTopSelect();
                newOrderTv.setTextColor(ContextCompat.getColor(getContext(),R.color.select));
                newOrderView.setVisibility(View.VISIBLE);
                if(newOrderFragment==null){
                    newOrderFragment=new ProcessedNewOrderFragment();
                }
                // ProcessedNewOrderFragment receives this event and reloads page 1, whatever the
                // message text is.
                EventBus.getDefault().post(new OrderEventMessage("newOrder"));
                // Both keys get the same tab name. commit writes synchronously before the switch
                // happens.
                information.edit().putString("information","newOrder").commit();
                information.edit().putString("orderType","newOrder").commit();
                showFragment(newOrderFragment);
                break;
            case R.id.rlay_refund:
                setTopSelect();
                refundTv.setTextColor(ContextCompat.getColor(getContext(),R.color.select));
                refundView.setVisibility(View.VISIBLE);
                if(refundFragment==null){
                    refundFragment=new ProcessedRefundOrderFragment();
                }
                EventBus.getDefault().post(new OrderEventMessage("refundOrder"));
                information.edit().putString("information","refundOrder").commit();
                information.edit().putString("orderType","refundOrder").commit();
                showFragment(refundFragment);
                break;
        }
    }

    /**
     * Resets both tabs to the unselected colour and hides both underline views, so the caller can
     * highlight exactly one.
     */
    private void setTopSelect(){
        newOrderTv.setTextColor(ContextCompat.getColor(getContext(),R.color.top_not_select));
        refundTv.setTextColor(ContextCompat.getColor(getContext(),R.color.top_not_select));
        newOrderView.setVisibility(View.GONE);
        refundView.setVisibility(View.GONE);

    }

    private void getRefundNumber(){
        // The account and the Uri-encoded password go in as query parameters. The log line below
        // leaves them out.
        String refundCount = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid="+IndexActivity.account+"&pwd="+Uri.encode(IndexActivity.password)+"&datatype=json";
        Log.e("refund-number-url", myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount");
        final HashMap<String, String> map = new HashMap<>();
        RequestManager.getInstance(getContext()).requestAsyn(refundCount, 0, map, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message msg = new Message();
                try {
                    JSONObject jsonObject =new JSONObject(result.toString());
                    // "error" is compared as the string "false". On success "msg" holds the
                    // integer count, and otherwise it holds the error text that the handler
                    // toasts.
                    if(jsonObject.getString("error").equals("false")){
                        refundNumber = jsonObject.getInt("msg");
                        handler.sendEmptyMessage(NUMBER_SUCCESS);
                    }else{
                        msg.what = ERROR;
                        msg.obj =jsonObject.get("msg");
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
            }
        });
    }



    /**
     * Handles messages on the looper of the thread that built the fragment. Returning false lets
     * Handler.handleMessage run too.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    ToastUtil.showToastByThread(getContext(),msg.obj+"");
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(getContext(),"网络延迟,请稍后重试");
                    break;
                case NUMBER_SUCCESS:
                    // A count of 0 hides the badge. A count of 3 shows the text "3".
                    if(refundNumber==0){
                        bgView.setVisibility(View.GONE);
                    }else{
                        bgView.setText(refundNumber+"");
                        bgView.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages so no toast or badge update runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
