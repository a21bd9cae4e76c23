/*
 * Shows each top-level dish category as a card with its name and goods count, and lets the user
 * delete it, or change its name and order number, through dialogs. For any type other than "0",
 * each card also holds a nested ListView of subcategories that opens or closes according to the
 * index in current, which setData and setCurrent change before redrawing every row. Delete and
 * edit both send a request through RequestManager with the stored uid and password, then hand the
 * outcome to the shared Handler. The Handler either shows an error toast or closes the open dialog
 * and asks the activity to reload the categories.
 */
package adapter;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.talvono.sj.DishesClassificationManagerActivity;
import com.talvono.sj.R;

import interfaceclick.OnItemClickListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import myapp.MyApp;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.StringLength;

import view.ScrollViewAndListView;

public class DishesClassificationManagerRecycleViewAdapter extends RecyclerView.Adapter<DishesClassificationManagerRecycleViewAdapter.HolderView> implements View.OnClickListener {
    private Context context;
    private MyApp myApp;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> list=new ArrayList<DishesNavigationBean.MsgBean.TypeinfoBean>();
    private DishesClassificationManagerActivity activity;
    /**
     * Index of the row whose sub-list is open; -1 matches no position, so every row starts closed.
     */
    private int current=-1;//默认有一个拓展需求,number切换positiion的时候,就会用这个number比较,相同的展开,不同的不展开
    private String account="";
    private String password="";
    private String type="";
    private static final int ERROR=0;
    private static final int SUCCESS=1;
    /**
     * True after setCurrent, which makes binding toggle the current row; false after setData,
     * which makes binding force that row open.
     */
    private boolean flag=false;
    private TextView cancelTv,okTv,noticeTv;
    /**
     * One field shared by the delete and edit dialogs; each tap replaces it, and the SUCCESS
     * branch of the Handler dismisses whichever dialog was opened last.
     */
    private AlertDialog alertDialog;

    public DishesClassificationManagerRecycleViewAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean> list, DishesClassificationManagerActivity activity, String type) {
        this.context = context;
        myApp = ((MyApp) (context.getApplicationContext()));
        this.list = list;
        this.activity=activity;
        this.type=type;
        // Credentials are read once here; missing keys become empty strings and still go into
        // every request URL.
        SharedPreferences sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);//私有数据
        account =sp.getString("uid","");
        password =sp.getString("pass","");
    }

    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    @Override
    public void onClick(View view) {
        // The position comes from the tag set at the end of onBindViewHolder, so it reflects the
        // last bind of this item view.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }


    @Override
    public DishesClassificationManagerRecycleViewAdapter.HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification_manager, null);
        // The adapter itself is the click listener for every row view; see onClick.
        view.setOnClickListener(this);
        return new DishesClassificationManagerRecycleViewAdapter.HolderView(view);
    }


    @Override
    public void onBindViewHolder(final HolderView holder, final int position) { //给数据做各种事情
        if (list.size()!=0){
            holder.nameTv.setText(list.get(position).getName());
            holder.numTv.setText(list.get(position).getGoodscount()+"件商品");
            // With type "0" the arrow and the sub-list are hidden and no sub-adapter is built for
            // the row.
            if (type.equals("0")){//不是自定义的模板分为清爽型，丰盛型
                holder.selectImv.setVisibility(View.GONE);
                holder.classificationManagerLv.setVisibility(View.GONE);
            }else {//自定义模板下，可以拓展点击的事件
                // A fresh sub-adapter is made on every bind and given this category's
                // subcategories, the activity, the whole category list and this category's id.
                DishesClassificationManagerMoreAdapter classificationManagerMoreAdapter = new DishesClassificationManagerMoreAdapter(context,
                        list.get(position).getSontype(),activity,list,list.get(position).getId());
                holder.classificationManagerLv.setAdapter(classificationManagerMoreAdapter);
                // Runs after setAdapter, so the helper works on this row's new sub-list.
                ScrollViewAndListView.setListViewHeightBasedOnChildren(holder.classificationManagerLv);
                // Toggle mode: the current row flips the state left from its previous bind, and
                // every other row closes. For example, after setCurrent(2), row 2 opens if it was
                // closed and closes if it was open, and rows 0, 1 and 3 close.
                if (flag){
                    if (position == current){//判断一次selectImv为展开(number和paosition相同时)
                        if (holder.classificationManagerLv.getVisibility()==View.GONE){
                            holder.selectImv.setImageResource(R.drawable.pack_up);
                            holder.classificationManagerLv.setVisibility(View.VISIBLE);//展开
                        }else if (holder.classificationManagerLv.getVisibility()==View.VISIBLE){
                            holder.selectImv.setImageResource(R.drawable.pack_down);
                            holder.classificationManagerLv.setVisibility(View.GONE);//缩回去
                        }
                    }else {
                        holder.selectImv.setImageResource(R.drawable.pack_down);
                        holder.classificationManagerLv.setVisibility(View.GONE);//缩回去
                    }
                }else {
                    // After setData the current row is forced open whatever its earlier state. For
                    // example, setData(list, 1) shows row 1 open and every other row closed.
                    if (position == current){//判断一次selectImv为展开(number和paosition相同时)
                        holder.selectImv.setImageResource(R.drawable.pack_up);
                        holder.classificationManagerLv.setVisibility(View.VISIBLE);//展开
                    }else {
                        holder.selectImv.setImageResource(R.drawable.pack_down);
                        holder.classificationManagerLv.setVisibility(View.GONE);//缩回去
                    }
                }

            }
        }
        //删除某个分类
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//增加可以输入法弹出操作
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_VISIBLE);//增加可以输入法弹出操作
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_operation);
                TextView okView = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv= window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此分类?");
                okView.setText("删除");
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                //删除某个分类,更新页面
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While Util.isFastDoubleClick returns true the tap is ignored, so no
                        // request is sent.
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        // The id comes from the position captured when this row was bound; on
                        // success the Handler closes the dialog and reloads the categories.
                        deleteClassification(list.get(position).getId());
                    }
                });
            }
        });
        //编辑某个分类
        holder.editorTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                //editText显示光标，不设置输入法不会弹出来
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);//增加可以输入法弹出操作
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.
                        SOFT_INPUT_STATE_VISIBLE);//增加可以输入法弹出操作
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_add_classification);

                final EditText nameEt= window.findViewById(R.id.et_classification_name);
                final EditText numEt= window.findViewById(R.id.et_classification_num);
                TextView classificationView= window.findViewById(R.id.tv_classification);
                classificationView.setText("编辑分类");
                // The dialog starts with the category's current name and order number, with the
                // cursor placed after each one.
                nameEt.setText(list.get(position).getName());
                numEt.setText(list.get(position).getOrderid());

                //设置光标在文本的后边
                nameEt.setSelection(nameEt.getText().toString().length());
                numEt.setSelection(numEt.getText().toString().length());


                TextView okView = window.findViewById(R.id.tv_ok);
                TextView cancelTv= window.findViewById(R.id.tv_cancel);
                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                nameEt.addTextChangedListener(new TextWatcher() {
                    private int editStart ;//光标开始位置
                    private int editEnd ;//光标结束位置

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Keeps the cursor at the end, so the trimming loop below always cuts
                        // characters from the tail.
                        nameEt.setSelection(nameEt.length());//每次输入都让光标保持在最后.

                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();
                        // The watcher is removed while s is changed, because each delete would
                        // otherwise call afterTextChanged again from inside itself; it is added
                        // back at the end.
                        nameEt.removeTextChangedListener(this);
                        long mStringLength = StringLength.CalculateStringLength(s.toString());
                        // The limit is applied to the value returned by
                        // StringLength.CalculateStringLength, not to the character count.
                        if (mStringLength > 20) {
                            Toast.makeText(context, "最多输入10个字符", Toast.LENGTH_SHORT).show();
                        }
                        // Each pass deletes the character just before the cursor and measures
                        // again. For example, with the cursor at 12 and a measure of 22, index 11
                        // is removed and the cursor moves to 11, repeating until the measure is 20
                        // or less.
                        while (mStringLength > 20) {
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            mStringLength = StringLength.CalculateStringLength(s.toString());
                        }
                        nameEt.setSelection(editStart);
                        nameEt.addTextChangedListener(this);
                    }
                });
                okView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        // 获取编辑框当前内容
                        String name = nameEt.getText().toString();
                        String order = numEt.getText().toString();
                        // The order must pass JudgeNum.isInteger or only a toast appears; the name
                        // is URL-encoded as UTF-8 because editClassification places it into the
                        // URL unchanged.
                        if (JudgeNum.isInteger(order)) {
                            try {
                                editClassification(URLEncoder.encode(name, "UTF-8"), order,list.get(position).getId());
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(context, "顺序号必须是整数，请重新输入", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Sets the tag that onClick reads to report this row's position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    //删除某个分类
    private void deleteClassification(String typeId) {
        // The password is URI-encoded and the category id is appended unchanged; the request
        // carries an empty parameter map.
        final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoodstype&uid=" + account+ "&pwd="
                + Uri.encode(password) + "&datatype=json&typeid="+typeId;
        Log.e("url-classification-del","typeid="+typeId);
        final HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                Message message =new Message();
                try {
                    // Success only when the "error" field is the string "false"; otherwise the
                    // "msg" value becomes the toast text. If the body does not parse as JSON,
                    // nothing is sent to the Handler and the dialog stays open.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    }else {
                        message.what=ERROR;
                        message.obj=jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onReqFailed(String errorMsg) {

                // A transport failure always shows the same fixed network-error toast, whatever
                // errorMsg says.
                Log.e("result",errorMsg);
                Message message =new Message();
                message.what=ERROR;
                message.obj="网络错误，请稍后重试";
                handler.sendMessage(message);
            }
        });

    }
    //编辑分类
    private void editClassification(String name,String order,String id) {


            // name must arrive already URL-encoded; order and id are appended as given.
            final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account+ "&pwd="
                    + Uri.encode(password) + "&datatype=json&name="+name+"&orderid="+order+"&id="+id;
        Log.e("edit--url","name="+name+"&orderid="+order+"&id="+id);
        final HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result",result.toString());
                Message message =new Message();
                try {
                    // Same handling as for delete: "error" equal to "false" means success, and any
                    // other value shows the server's "msg".
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    }else {
                        message.what=ERROR;
                        message.obj=jsonObject.get("msg");
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }



            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result",errorMsg);
                Message message =new Message();
                message.what=ERROR;
                message.obj="网络错误，请稍后重试";
                handler.sendMessage(message);

            }
        });

    }
    /**
     * Built without a Looper, so it uses the Looper of the thread that created the adapter; the
     * toast, dismissal and reload run there whichever thread RequestManager calls back on.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // For server errors msg.obj holds the JSON "msg" value; for network errors it
                // holds the fixed text.
                case ERROR:
                    Toast.makeText(context, msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    // Closes the last dialog opened from any row, then asks the activity for fresh
                    // category data.
                    alertDialog.dismiss();
                    activity.getClassificationData();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    class HolderView extends RecyclerView.ViewHolder {
        private TextView nameTv,numTv,deleteTv,editorTv;
        private ImageView selectImv;
        private ListView classificationManagerLv;
        //HolderView中代表item不同的组件名字 根据id找组件
        public HolderView(View itemView) {
            super(itemView);
            nameTv = itemView.findViewById(R.id.tv_classification_name);
            numTv = itemView.findViewById(R.id.tv_classification_num);
            deleteTv = itemView.findViewById(R.id.tv_delete);
            editorTv = itemView.findViewById(R.id.tv_editor);
            selectImv = itemView.findViewById(R.id.imv_select);
            classificationManagerLv = itemView.findViewById(R.id.lv_classification_manager);
        }
    }
    /**
     * Replaces the list, opens row number and clears flag, so the next binding forces that row
     * open rather than toggling it, then redraws every row.
     */
    public void setData(List<DishesNavigationBean.MsgBean.TypeinfoBean>typeinfo,int number) {
        list=typeinfo;
        current=number;
        flag=false;
        notifyDataSetChanged();
    }
    /**
     * Switches binding to toggle mode for row number and redraws every row, so a second call with
     * the same number closes a row that the first call opened.
     */
    public void setCurrent(int number) {
        current=number;
        flag=true;
        notifyDataSetChanged();
    }


    /**
     * Each position gets its own view type, so a recycled holder is only handed back to the same
     * position; this lets the toggle read the sub-list visibility left from that row's own earlier
     * bind.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
