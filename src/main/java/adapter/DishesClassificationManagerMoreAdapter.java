/*
 * Backs a list of subcategory rows, each showing a name and a goods count, with edit and delete
 * actions. Tapping either action opens an AlertDialog built from a custom layout. Confirming sends
 * a request whose URL is built from myApp.getWebConfig() and the uid and pass stored in the
 * "userInfo" preferences. Each request callback parses the JSON reply and posts a code to handler.
 * On success the handler dismisses the current dialog and has the activity reload its data; on an
 * error reply or a failed request it shows a toast.
 */
package adapter;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bean.DishesNavigationBean;

import com.talvono.sj.DishesClassificationManagerActivity;
import com.talvono.sj.R;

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

public class DishesClassificationManagerMoreAdapter extends BaseAdapter {

    private Context context;
    private List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list;
    /**
     * Choices for the parent spinner. The constructor always puts a made-up entry with id "0"
     * first, so caller item i sits at index i+1.
     */
    private List<DishesNavigationBean.MsgBean.TypeinfoBean> msgList;
    private MyApp myApp;
    private TextView cancelTv, noticeTv;
    /**
     * Shared by both dialogs. Each click replaces it, and the SUCCESS case dismisses whichever
     * dialog was opened last.
     */
    private AlertDialog alertDialog;
    /**
     * Codes passed from the request callbacks to handler through Message.what.
     */
    private static final int ERROR = 0;
    private static final int SUCCESS = 1;

    private static final int NETWORK_ERROR = 2;
    /**
     * Read from preferences in the constructor; if nothing is stored they stay "".
     */
    private String account;
    private String password;
    private DishesClassificationManagerActivity activity;
    /**
     * Parent id sent as pid. It starts as the caller's value and preselects the spinner. It is
     * then overwritten by the spinner, so a choice made in one row's dialog carries over to later
     * dialogs opened from any row.
     */
    private String pId;


    /**
     * Built without an explicit Looper, so it runs on the Looper of the thread that creates the
     * adapter. This is how request replies reach the toasts and the dialog. Returning false also
     * lets the Handler's own handleMessage run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    // obj holds the "msg" value taken from the server's error reply.
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case SUCCESS:
                    alertDialog.dismiss();
                    // The list is not changed locally; fresh data comes only from the activity
                    // reloading it.
                    activity.getClassificationData();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(context, "网络延迟,请联系平台", Toast.LENGTH_SHORT).show();
                    break;
            }
            return false;
        }
    });

    public DishesClassificationManagerMoreAdapter(Context context, List<DishesNavigationBean.MsgBean.TypeinfoBean.SontypeBean> list, DishesClassificationManagerActivity activity, List<DishesNavigationBean.MsgBean.TypeinfoBean> msgList, String pId) {
        // A new list is used here so that adding the head entry never changes the caller's
        // msgList. That msgList must not be null, or addAll throws.
        this.msgList=new ArrayList<>();
        this.list = new ArrayList<>();
        account="";
        password="";
        this.context = context;
        // Keeps a reference to the caller's list rather than a copy; it may be null, which
        // getCount treats as zero rows.
        this.list = list;
        this.activity = activity;
        DishesNavigationBean.MsgBean.TypeinfoBean typeinfoBean = new DishesNavigationBean.MsgBean.TypeinfoBean();
        typeinfoBean.setName("一级分类");
        typeinfoBean.setId("0");
        this.msgList.add(typeinfoBean);
        this.msgList.addAll(msgList);
        this.pId = pId;

        myApp = (MyApp) context.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        account = sharedPreferences.getString("uid", "");
        password = sharedPreferences.getString("pass", "");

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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // No parent is passed, so the row's layout params are not taken from the ListView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dishes_classification_manager_more, null);
            viewHolder.nameTv = convertView.findViewById(R.id.tv_classification_name);
            viewHolder.numTv = convertView.findViewById(R.id.tv_classification_num);
            viewHolder.editTv = convertView.findViewById(R.id.tv_classification_edit);
            viewHolder.deleteTv = convertView.findViewById(R.id.tv_classification_delete);


            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The row is bound on every call because recycled views still hold an earlier row's text.
        viewHolder.nameTv.setText(list.get(position).getName());
        viewHolder.numTv.setText(list.get(position).getGoodscount() + "件商品");

        // Listeners are set again on each bind so that the captured position matches the row now
        // shown.
        viewHolder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                // Clearing these flags lets the dialog window take focus and bring up the
                // keyboard. The edit dialog's EditTexts need this.
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                // The dialog is shown first so its window exists before the custom layout replaces
                // its content.
                window.setContentView(R.layout.alert_operation);
                TextView okTv = window.findViewById(R.id.tv_ok);
                cancelTv = window.findViewById(R.id.tv_cancel);
                noticeTv = window.findViewById(R.id.tv_notice);
                noticeTv.setText("确认删除此商品?");
                okTv.setText("删除");

                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores rapid repeat taps so one confirmation does not send several
                        // deletes. The dialog stays open until a SUCCESS reply dismisses it.
                        if (Util.isFastDoubleClick()) {
                            return;
                        } else {
                            deleteClassification(list.get(position).getId());
                        }
                    }
                });
            }
        });
        viewHolder.editTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.show();
                alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                Window window = alertDialog.getWindow();
                window.setContentView(R.layout.alert_add_classification_level);


                final EditText nameEt = window.findViewById(R.id.et_classification_name);
                final EditText numEt = window.findViewById(R.id.et_classification_num);
                final Spinner spinner = window.findViewById(R.id.sp_classification);
                spinner.setAdapter(new ClassificationSpinnerAdapter(context, msgList));
                // Selects the entry whose id equals pId. There is no break, so the last match
                // wins; with no match the spinner keeps its default first item.
                for (int i = 0; i < msgList.size(); i++) {
                    if (msgList.get(i).getId().equals(pId)) {
                        spinner.setSelection(i);
                    }
                }
                TextView spTv = window.findViewById(R.id.tv_classification);
                spTv.setText("编辑分类");
                nameEt.setText(list.get(position).getName());
                numEt.setText(list.get(position).getOrderid());

                // Moves the cursor to the end of the prefilled text in both fields.
                nameEt.setSelection(nameEt.getText().toString().length());
                numEt.setSelection(numEt.getText().toString().length());

                final TextView okTv = window.findViewById(R.id.tv_ok);
                TextView cancelTv = window.findViewById(R.id.tv_cancel);


                cancelTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                // Here position is the spinner index, not the row position. The spinner also
                // reports its initial selection, so pId matches whatever entry is displayed.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        pId = msgList.get(position).getId();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                nameEt.addTextChangedListener(new TextWatcher() {
                    private int editStart;
                    private int editEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // trim from the end of the text until it fits the length limit
                        nameEt.setSelection(nameEt.length());
                        // With the cursor forced to the end, start and end both equal the text
                        // length.
                        editStart = nameEt.getSelectionStart();
                        editEnd = nameEt.getSelectionEnd();

                        // Deleting characters inside afterTextChanged would call this watcher
                        // again. It is detached while trimming and reattached afterwards.
                        nameEt.removeTextChangedListener(this);

                        // The limit is 20 units as measured by CalculateStringLength. For example,
                        // text measuring 23 loses one character per pass from the end until the
                        // measure is at most 20.
                        long size = StringLength.CalculateStringLength(s.toString());
                        if (size > 20) {
                            Toast.makeText(context, "最多输入10个字符", Toast.LENGTH_SHORT).show();
                        }
                        while (size > 20) {
                            // Because start equals end, this removes exactly the one character
                            // before the cursor.
                            s.delete(editStart - 1, editEnd);
                            editStart--;
                            editEnd--;
                            size= StringLength.CalculateStringLength(s.toString());
                        }
                        // Puts the cursor back at the new end of the trimmed text.
                        nameEt.setSelection(editStart);

                        nameEt.addTextChangedListener(this);
                    }
                });
                okTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Util.isFastDoubleClick()) {
                            return;
                        }
                        // Only a sort number that JudgeNum.isInteger accepts is sent; otherwise a
                        // toast asks for an integer and no request is made.
                        String nameStr = nameEt.getText().toString();
                        String numStr = numEt.getText().toString();
                        if (JudgeNum.isInteger(numStr)) {
                            try {
                                // The name is URL-encoded as UTF-8 because it goes straight into
                                // the query string. The row id comes from the tapped row, and pId
                                // from the adapter field.
                                editClassification(URLEncoder.encode(nameStr, "UTF-8"), numStr, list.get(position).getId(), pId);
                            } catch (UnsupportedEncodingException e) {
                                // UTF-8 is a charset every Java platform must support, so this
                                // catch only meets the checked-exception rule.
                                e.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context, "顺序号必须是整数，请重新输入", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        });
        return convertView;
    }

    /**
     * Deletes the category with the given id. All values travel in the URL, and the params map is
     * left empty.
     */
    private void deleteClassification(String id) {
        // Only the password goes through Uri.encode; account and id are put in as they are.
        String goodstypeUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=delgoodstype&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&typeid=" + id;
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(goodstypeUrl, 0, params, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());


                Message message = new Message();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.toString());
                    // getString turns a JSON boolean into text, so both false and "false" count as
                    // success.
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        // If "msg" is missing, get throws and control goes to the catch below, so
                        // no toast is shown.
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }


                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; the dialog stays open and no
                    // message is posted.
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // Transport failures show a fixed network toast and leave the dialog open.
                handler.sendEmptyMessage(NETWORK_ERROR);

            }

        });
    }

    /**
     * Saves a category's name, sort number and parent. The name arrives already URL-encoded, and
     * the reply is handled the same way as in deleteClassification.
     */
    private void editClassification(String name, String numStr, String id, String pId) {
        String goodstypeUrl = myApp.getWebConfig() + "/index.php?ctrl=app&action=savegoodstype&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&name=" + name + "&orderid=" + numStr + "&id=" + id + "&pid=" + pId;
        HashMap<String, String> params = new HashMap<>();
        RequestManager.getInstance(context).requestAsyn(goodstypeUrl, 0, params, new RequestManager.ReqCallBack() {

            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());


                Message message = new Message();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result.toString());
                    // Same success test as the delete reply: error must read "false".
                    if (jsonObject.getString("error").equals("false")) {
                        handler.sendEmptyMessage(SUCCESS);
                    } else {
                        message.what = ERROR;
                        // The server's message is shown as the toast text through the ERROR case.
                        message.obj = jsonObject.get("msg");
                        handler.sendMessage(message);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result", errorMsg);
                // Any request failure is reported only through the fixed network toast.
                handler.sendEmptyMessage(NETWORK_ERROR);

            }

        });
    }

    /**
     * Holds the four row views, looked up once per inflated row and reused through the view's tag.
     */
    class ViewHolder {
        private TextView nameTv;
        private TextView numTv;
        private TextView editTv;
        private TextView deleteTv;
    }
}
