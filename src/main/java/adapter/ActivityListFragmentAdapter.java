/*
 * Fills a list of promotion rules, one row per bean, and lets the user edit or delete a rule from
 * its row. The type string picks which status tab is shown, and so which label and buttons appear;
 * setType and setData change it and redraw. Edit opens NewPromotionActivity with the rule id.
 * Delete shows a confirm dialog, then deleteActivity sends the request off the main thread and
 * reports back through handler, which on success closes the dialog and asks the fragment to
 * reload. The alertDialog field is shared by all rows and holds only the latest dialog.
 */
package adapter;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bean.ActivityListBean;

import com.talvono.sj.NewPromotionActivity;
import com.talvono.sj.R;

import fragment.ActivityListFragment;

import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

public class ActivityListFragmentAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied; setData swaps it. getCount treats null as empty, but
     * getItem and getView expect a non-null list.
     */
    private List<ActivityListBean.MsgBean.CxrulelistBean> list;
    private Activity context;
    private MyApp myApp;
    private ActivityListFragment fragment;
    /**
     * Message codes for handler; each delete request ends by sending one of them.
     */
    private static final int ERROR = 1;
    private static final int SUCCESS = 2;
    private static final int NETWORK_ERROR = 4;
    /**
     * Views of the latest confirm dialog, looked up again each time a delete icon is clicked.
     */
    private TextView okTv;
    private TextView cancelTv;
    private TextView noticeTv;
    private AlertDialog alertDialog;
    /**
     * Tab state: "1", "2" or "3" choose the status label and button visibility in getView, and the
     * value is passed on as the "state" extra when editing.
     */
    private String type = "1";
    /**
     * Weekday labels indexed by day number minus one, so day "1" maps to index 0 and day "7" to
     * index 6.
     */
    private String[] weekArr = {"一", "二", "三", "四", "五", "六", "日",};

    public ActivityListFragmentAdapter(List<ActivityListBean.MsgBean.CxrulelistBean> list, Activity context, ActivityListFragment fragment, String type) {
        this.list = list;
        this.context = context;
        this.fragment = fragment;
        this.type = type;
        // The cast needs the application to be a MyApp; its getWebConfig supplies the base URL for
        // delete requests.
        myApp = (MyApp) context.getApplicationContext();
    }

    public void setType(String type) {
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflate and look up child views only when no recycled row is given; otherwise reuse the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_activity_list, null);
            holder.activityTypeTv = convertView.findViewById(R.id.tv_activity_type);
            holder.activityRuleTv = convertView.findViewById(R.id.tv_activity_rule);
            holder.activityDateTv = convertView.findViewById(R.id.tv_activity_date);
            holder.activityStatusTv = convertView.findViewById(R.id.tv_activity_status);
            holder.createDateTv = convertView.findViewById(R.id.tv_create_time);
            holder.activityEditImv = convertView.findViewById(R.id.imv_activity_edit);
            holder.activityDeleteImv = convertView.findViewById(R.id.imv_activity_delete);
            holder.platformTv = convertView.findViewById(R.id.tv_platform);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ActivityListBean.MsgBean.CxrulelistBean bean = list.get(position);
        // Control types "1" to "4" pick the promotion kind label.
        if (bean.getControltype().equals("1")) {
            holder.activityTypeTv.setText("满赠活动");
        } else if (bean.getControltype().equals("2")) {
            holder.activityTypeTv.setText("满减活动");
        } else if (bean.getControltype().equals("3")) {
            holder.activityTypeTv.setText("折扣活动");
        } else if (bean.getControltype().equals("4")) {
            holder.activityTypeTv.setText("免费配送");
        }

        holder.activityRuleTv.setText(bean.getName());
        // Tabs "1" and "2" allow edit and delete; tab "3" allows only delete and tells status "0"
        // apart from any other status.
        if (type.equals("1")) {
            holder.activityStatusTv.setText("待生效");
            holder.activityEditImv.setVisibility(View.VISIBLE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);
        } else if (type.equals("2")) {
            holder.activityStatusTv.setText("进行中");
            holder.activityEditImv.setVisibility(View.VISIBLE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);
        } else if (type.equals("3")) {
            holder.activityEditImv.setVisibility(View.GONE);
            holder.activityDeleteImv.setVisibility(View.VISIBLE);
            holder.platformTv.setVisibility(View.GONE);
            if (bean.getStatus().equals("0")) {
                holder.activityStatusTv.setText("活动终止");
            } else {
                holder.activityStatusTv.setText("已结束");
            }
        }

        // Limit type "1" means no time limit, "2" means chosen weekdays, and "3" means a start and
        // end range.
        if (bean.getLimittype().equals("1")) {
            holder.activityDateTv.setText("无限制");
        } else if (bean.getLimittype().equals("2")) {
            List<String> limitTimeList = bean.getLimittime();
            String dStr = "每周";
            // Walks days 1 to 7 in order and adds a day's label once if any limittime entry equals
            // it. For limittime ["3", "1", "3"] the text gets day 1 and then day 3, with a comma
            // between, in weekday order whatever the list order or duplicates. If nothing matches,
            // only the prefix remains.
            for (int j = 1; j < weekArr.length + 1; j++) {
                for (int i = 0; i < limitTimeList.size(); i++) {
                    String a = j + "";
                    if (a.equals(limitTimeList.get(i))) {
                        dStr += weekArr[j - 1] + ",";
                        break;
                    }
                }
            }
            // Drops the comma left after the last day.
            if (dStr.endsWith(",")) {
                dStr = dStr.substring(0, dStr.length() - 1);
            }
            holder.activityDateTv.setText(dStr);
        } else if (bean.getLimittype().equals("3")) {
            holder.activityDateTv.setText(bean.getStarttime() + " 至 " + bean.getEndtime());
        }

        holder.createDateTv.setText(bean.getCreattime());
        // A parent id other than "0" hides edit and delete and shows the platform label. This must
        // run after the tab block, because it overrides the visibility set there.
        if (bean.getParentid().equals("0")) {
            holder.platformTv.setVisibility(View.GONE);
        } else {
            holder.activityDeleteImv.setVisibility(View.GONE);
            holder.activityEditImv.setVisibility(View.GONE);
            holder.platformTv.setVisibility(View.VISIBLE);
        }

        //编辑活动
        holder.activityEditImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor for this rule in edit mode, with its id and the current tab
                // state.
                Intent activityIntent = new Intent();
                activityIntent.setClass(context, NewPromotionActivity.class);
                activityIntent.putExtra("type", "edit");
                activityIntent.putExtra("id", bean.getId());
                activityIntent.putExtra("state", type);
                context.startActivity(activityIntent);
            }
        });

        //删除活动
        holder.activityDeleteImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes a new dialog per click and stores it in the shared field, which the
                // SUCCESS case later dismisses.
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these flags after show lets the dialog window take focus and the input
                // method; the custom layout then replaces the default content.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                okTv = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv = window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此活动吗?");
                //操作
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Skips the tap when Util.isFastDoubleClick reports it as a repeat, so one
                        // confirm sends one delete request.
                        if (Util.isFastDoubleClick()){
                            return;
                        }
                        // The dialog stays open here; handler closes it only on success.
                        deleteActivity(bean.getId());
                    }
                });
                //取消操作
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        return convertView;
    }


    /**
     * 更新数据
     *
     * @param list
     */
    public void setData(List<ActivityListBean.MsgBean.CxrulelistBean> list, String type) {
        // Replaces the list and the tab together so rows and labels agree, then redraws.
        this.list = list;
        this.type = type;
        notifyDataSetChanged();
    }


    /**
     * 删除活动
     *
     * @param id
     */
    public void deleteActivity(final String id) {
        // Builds and sends the request on a new thread; results reach the UI only through handler
        // messages.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Credentials come from the userInfo preferences, and missing keys give empty
                // strings.
                SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String uid = sharedPreferences.getString("uid", "");
                String pass = sharedPreferences.getString("pass", "");
                // Uri.encode keeps characters such as & or = in the password from breaking the
                // query string.
                String activity_url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delcx&datatype=json&uid=" + uid + "&pwd=" + Uri.encode(pass) + "&id=" + id;
                HashMap<String, String> param = new HashMap<>();
                // Passes type 0 and an empty parameter map, so all request data travels in the
                // URL.
                RequestManager.getInstance(context).requestAsyn(activity_url, 0, param, new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message meg = new Message();
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            // An error field equal to the string "true" means failure, and msg is
                            // shown; any other value counts as success.
                            if (jsonObject.getString("error").equals("true")) {
                                Util.dismisDialog();
                                meg.obj = jsonObject.getString("msg");
                                meg.what = ERROR;
                                handler.sendMessage(meg);
                            } else {
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result", errorMsg);
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }

                });
            }

            @Override
            public synchronized void start() {
                super.start();
            }
        };
        thread.start();
    }

    /**
     * Created when the adapter is constructed, so its callback runs on that thread's looper,
     * normally the main thread, where dialog and toast calls belong.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case SUCCESS:
                    // Closes the confirm dialog and reloads the list through the fragment so the
                    // deleted rule disappears.
                    alertDialog.dismiss();
                    ToastUtil.showToastByThread(context, "删除成功");
                    fragment.getHttpData();
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context, "网络连接错误,请稍后重试或联系客服");
                    break;
            }
            // Returning false lets Handler.handleMessage run as well; it is not overridden here.
            return false;
        }
    });

    /**
     * Caches a row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView activityTypeTv;
        private TextView activityRuleTv;
        private TextView activityDateTv;
        private TextView activityStatusTv;
        private TextView createDateTv;
        private TextView platformTv;
        private ImageView activityEditImv;
        private ImageView activityDeleteImv;
    }
}
