/*
 * Binds a merchant's product rows (image, name, HTML intro, price, shelf state) and runs the two
 * row actions, toggling the shelf state and deleting, each behind a confirmation dialog.
 * Confirming builds a GET URL with the stored account credentials and sends it through
 * RequestManager. The callback parses the JSON reply and posts ERROR, SUCCESS or NETWORK_ERROR to
 * the adapter's handler. On success the handler shows a toast built from the operation field,
 * makes the owning fragment reload from page 1 and dismisses the dialog. The dialog, its three
 * text views and the operation label live in fields, so the handler reports on and closes the most
 * recently opened dialog.
 */
package adapter;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesContentBean;

import com.talvono.sj.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import fragment.DishesManagerFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

/**
 * 商家中心的菜单管理界面的二层列表的适配器
 *
 */
public class DishesManagerContentAdapter extends BaseAdapter {

    private Context context; //上下文
    private List<DishesContentBean.MsgBean> list; //列表的数据源
    private DishesManagerFragment dishesManagerFragment;
    private MyApp myApp;//全局变量
    /**
     * Both default to an empty string when the "userInfo" preferences hold no "uid" or "pass".
     */
    private String account = ""; //账号
    private String password = ""; //密码
    /**
     * Holds only the latest dialog opened by either row button; the SUCCESS branch of the handler
     * dismisses whatever this points to when the reply arrives.
     */
    private AlertDialog alertDialog;//弹出的对话框
    /**
     * Values of Message.what passed from the request callbacks to the handler; NETWORK_ERROR also
     * covers replies that fail JSON parsing.
     */
    private static final int ERROR = 0; //接口返回错误
    private static final int SUCCESS = 1; //操作成功
    private static final int NETWORK_ERROR = 2; //网络出错
    /**
     * Set to "上架", "下架" or "删除" when a dialog opens and read by the handler to word the success
     * toast, so it is always set before the matching request is sent.
     */
    private String operation = "";//操作的类型

    /**
     * Rebound from the dialog layout each time a dialog opens; the click listeners are attached to
     * these fresh views.
     */
    private TextView okTv; //弹出对话框上的确定键
    private TextView cancelTv; //弹出对话框上的取消键
    private TextView noticeTv; //弹出对话框上的提示文本

    public DishesManagerContentAdapter(Context context, List<DishesContentBean.MsgBean> list, DishesManagerFragment dishesManagerFragment) {
        this.context = context;
        // The application object supplies the server base address via getWebConfig and the image
        // address via ImgUrl, both used below.
        this.myApp = (MyApp) context.getApplicationContext();
        this.dishesManagerFragment = dishesManagerFragment;
        this.list = list;
        // Credentials are read only here, so an adapter built before they change keeps sending the
        // old values.
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
        this.account = sharedPreferences.getString("uid", "");
        this.password = sharedPreferences.getString("pass", "");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so the same product can get a different id after setData
        // replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a new view inflates and caches its children in a ViewHolder tag, a
        // reused one reads them back, and everything below is rebound because a reused row still
        // shows the previous item.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_diashes_manager_content, null);
            viewHolder.shopImv = convertView.findViewById(R.id.imv_shop);
            viewHolder.nameTv = convertView.findViewById(R.id.tv_shop_name);
            viewHolder.introductionTv = convertView.findViewById(R.id.tv_shop_introduction);
            viewHolder.moneyTv = convertView.findViewById(R.id.tv_shop_money);
            viewHolder.upLowShelvesTv = convertView.findViewById(R.id.tv_up_low_shelves);
            viewHolder.deleteTv = convertView.findViewById(R.id.tv_delete);
            viewHolder.shelvesTv = convertView.findViewById(R.id.tv_shelves);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //加载图片
        ImageLoader.getInstance().displayImage(myApp.ImgUrl(list.get(position).getImg()), viewHolder.shopImv);
        // The image path becomes a full address through MyApp.ImgUrl, and the intro goes through
        // Html.fromHtml so markup in it is rendered rather than shown as tags.
        viewHolder.nameTv.setText(list.get(position).getName());
        viewHolder.introductionTv.setText(Html.fromHtml(list.get(position).getInstro()));
        viewHolder.moneyTv.setText(list.get(position).getCost());
        //上下架
        if (list.get(position).getIs_live().equals("0")) {//为上架
            // is_live "0" shows the 上架 action and the shelvesTv marker; any other value, not only
            // "1", shows 下架 and hides the marker. Both branches set visibility so a recycled row
            // does not keep the other row's state.
            viewHolder.upLowShelvesTv.setText("上架"); //上架按钮
            viewHolder.shelvesTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.upLowShelvesTv.setText("下架"); //下架按钮
            viewHolder.shelvesTv.setVisibility(View.GONE);
        }

        //上下架的单击事件
        viewHolder.upLowShelvesTv.setOnClickListener(new View.OnClickListener() {
            // Listeners are reattached on every bind so they capture this call's position; the
            // dialog is shown first, then its window content is replaced with alert_operation.
            @Override
            public void onClick(View v) {
                //弹出对话框,请确认是否上一条商品
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                //使软键盘从下而上弹出
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                okTv = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv = window.findViewById(R.id.tv_notice);

                // The wording follows the state when the dialog opens; the value sent on confirm
                // is read from the list again when ok is pressed.
                if (list.get(position).getIs_live().equals("0")) { //为上架
                    noticeTv.setText("确认上架此商品?");
                    okTv.setText("上架");
                    operation = "上架";
                } else {
                    noticeTv.setText("确认下架此商品?");
                    okTv.setText("下架");
                    operation = "下架";
                }

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                //单击确定的时候再掉用接口
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Util.isFastDoubleClick gates repeated taps so a quick second press does
                        // not send a second request.
                        if (Util.isFastDoubleClick()) {
                            return;
                        } else {
                            // Sends the opposite shelf value: "0" becomes "1", anything else
                            // becomes "0". The dialog stays open until a SUCCESS message dismisses
                            // it; on an error only a toast appears.
                            if (list.get(position).getIs_live().equals("0")) { //为上架
                                operationResource(list.get(position).getId(), "1");
                            } else {
                                operationResource(list.get(position).getId(), "0");
                            }
                        }

                    }
                });
            }
        });

        //删除的单击事件
        viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出对话框,请确认是否删除商品
                alertDialog = new AlertDialog.Builder(context).create();
                // Same dialog setup as the shelf toggle, with fixed delete wording.
                alertDialog.show();
                //使软键盘从下而上弹出
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                okTv = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv = window.findViewById(R.id.tv_notice);

                noticeTv.setText("确认删除此商品?");
                okTv.setText("删除");
                operation = "删除";

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                //单击确定的时候再掉用接口
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Util.isFastDoubleClick()) {
                            return;
                        } else {
                            // Deletes by the row's id; the list is refreshed through the fragment
                            // only after the server reports success.
                            deleteResource(list.get(position).getId());
                        }

                    }
                });
            }
        });

        return convertView;
    }

    /**
     * 修改商品的上下架状态
     *
     * @param goodsidValue
     * @param is_live
     */
    private void operationResource(String goodsidValue, String is_live) {

        // Example: goodsid 12 with is_live "1" gives
        // .../index.php?ctrl=app&action=editgoodslive&goodsid=12&is_live=1&uid=...&pwd=...&datatype=json.
        // Only the password is URI-encoded; the id and account go in as they are. The params map
        // stays empty, so every value travels in the query string.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=editgoodslive&goodsid=" + goodsidValue + "&is_live=" + is_live + "&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        Map<String, String> params = new HashMap<>(); //请求参数

        RequestManager mRequestManager = RequestManager.getInstance(context);
        mRequestManager.requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                // A fresh Message is built per reply but only sent on the error branch, carrying
                // the server's "msg" value as obj.
                Message message = new Message();
                try {

                    JSONObject json = new JSONObject(result.toString());
                    // getString throws if "error" is missing and json.get throws if "msg" is
                    // missing; both end in the catch and are shown as a network error. Only the
                    // exact string "false" counts as success.
                    String error = json.getString("error"); //返回错误参数
                    if (error.equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = json.get("msg");
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR); //解析数据出错
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // Transport failures are logged and shown with the same generic network toast as
                // parse failures.
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    /**
     * 删除商品
     *
     * @param id
     */
    private void deleteResource(String id) {

        // Same request pattern as operationResource, using action delgoos with the product id as
        // id; the reply is handled identically.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoos&id=" + id + "&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        Map<String, String> params = new HashMap<>(); //请求参数

        RequestManager mRequestManager = RequestManager.getInstance(context);
        mRequestManager.requestAsyn(url, 0, params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                Message message = new Message();
                try {

                    JSONObject json = new JSONObject(result.toString());
                    String error = json.getString("error"); //返回错误参数
                    if (error.equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        message.obj = json.get("msg");
                        handler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(NETWORK_ERROR); //解析数据出错
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        });
    }

    /**
     * Built with the constructor that takes no Looper during field initialisation, so it posts to
     * the looper of the thread that creates the adapter; the toasts, fragment calls and dialog
     * dismissal run there whatever thread the request callback used.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // isFlag and page are reset before getHttpData so the fragment reloads from
                    // the first page; the dialog is closed afterwards.
                    ToastUtil.showToastByThread(context, operation + "成功");
                    dishesManagerFragment.isFlag = false;
                    dishesManagerFragment.page = 1; //页数置为1
                    dishesManagerFragment.getHttpData(); //再次调用接口刷新列表
                    alertDialog.dismiss();
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is not
            // overridden and does nothing.
            return false;
        }
    });

    /**
     * 列表数据
     *
     * @param list
     */
    public void setData(List<DishesContentBean.MsgBean> list) {
        // Keeps the caller's list itself and redraws all rows.
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Caches the seven row views looked up once per inflated row.
     */
    private static class ViewHolder {
        private ImageView shopImv; //商品图片
        private TextView nameTv; //商品名称
        private TextView introductionTv; //商品介绍
        private TextView moneyTv; //商品价格
        private TextView upLowShelvesTv; //上下架
        private TextView deleteTv; //删除
        private TextView shelvesTv; //是否上架
    }
}
