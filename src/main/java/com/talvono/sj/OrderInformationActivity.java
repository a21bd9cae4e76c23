/*
 * Shows one order's details to the merchant and lets them accept, reject, complete, print, call
 * the customer or courier, open a map and approve or reject a refund. onCreate reads the order id,
 * binds views and listeners, then starts two asynchronous requests: getHttpData for the order
 * detail and getLatLng for its location. Network callbacks never touch views; they post a message
 * to the handler, and handleMessage applies each result on the thread that built the activity.
 * Clicks that change the order first store the action in shared fields (doString, orderOperation,
 * orderTitle, orderSure, orderStr), then open a confirmation popup whose confirm button sends the
 * request those fields describe. A successful change fetches the detail again, which redraws the
 * action buttons from the new status.
 */
package com.talvono.sj;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.OrderInformationBean;
import bean.OrderMapBean;
import bean.OrderPrintBean;

import com.gh.print.BluetoothPrintService;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import fragment.ProcessedFragment;

import java.util.HashMap;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;
import util.ToastUtil;

import view.NewOrderContentView;
import view.OrderInformationAmountContentView;

public class OrderInformationActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to the activity itself in onCreate, before any request starts, because toasts and
     * RequestManager.getInstance use it.
     */
    private Context context; // 上下文对象
    private View top;
    //头部布局

    private String orderId = ""; //订单id

    private LinearLayout amountLlay;
    private TextView identityTv , orderStatusTv , orderTypeTv , driveTimeTv , orderProcessTv , customerNameTv , customerPhoneTv , customerPlaceTv , customerAddressTv , distributionNameTv , distributionInformationTv , distributionPhoneTv , orderSnoTv , orderTimeTv , orderRemarksTv;
    private TextView tv_ziqu_start,tv_ziqu_end;
    //确认送达布局
    private LinearLayout completeLlay;
    private TextView completeTv;
    //接单拒单布局
    private LinearLayout orderOperationLlay;
    private TextView singleTv , takingTv;
    //打印按钮布局
    private TextView printTv;
    private CircleImageView distributionIconCimv;
    private LinearLayout contactCustomerLlay ,  seeMapLlay , distributionInformationLlay , contentLlay;
    private TextView contactDistributionTv;
    /**
     * Starts as an empty bean so the reference is not null before the first response;
     * getHttpData's callback replaces it wholesale, and orderInformation, isRefund,
     * getStatusChangeOperation and onClick all read the current one.
     */
    private OrderInformationBean.MsgBean informationBean = new OrderInformationBean.MsgBean();
    /**
     * Stays "0" until getStatusChangeOperation copies it from the detail; the value "1" selects
     * the first set of branches both there and in the complete click, and it is also passed to the
     * map screen.
     */
    private String sendType = "0";

    private View popView;
    private TextView okPrintTv , completePrintTv;
    //退款布局
    private LinearLayout refundLlay , refundAuditLlay;
    private TextView refundAuditTv , refundNoTv , refundOkTv;

    /**
     * Operation code sent as dostring to ordercontrol or as operationtype to drawbackoperation;
     * the clicks set it to "over", "send", "unmake", "domake" or "ok".
     */
    private String doString = ""; //订单操作,向后台传值
    /**
     * Read only by getPopuwindow to pick the confirm button background: 1 gives orashape, any
     * other value pinkshape.
     */
    private int flag = 0;
    // 弹框内容
    private String orderTitle = "";
    /**
     * Doubles as text and as a switch: it fills the success toast ("订单" + orderOperation + "成功")
     * and orderOperation() compares it with "拒单" to decide whether to close the screen.
     */
    private String orderOperation = "";
    private String orderSure = "";
    /**
     * Copied from the detail in orderInformation and handed to the print service by printSetting,
     * so it stays "" until the first detail arrives.
     */
    private String dno = ""; //订单编号,打印需要使用
    /**
     * Routes the popup's confirm tap: "normal" calls orderOperation(), any other value (the refund
     * click uses "refund") calls refundOrderOperation().
     */
    private String orderStr = "normal"; //订单操作类型
    /**
     * Written by the getRefundNumber callback and read by the NUMBER_SUCCESS case; the count
     * travels through this field, not in the message.
     */
    private int refundNumber = 0; //退款数量

    /**
     * Replaced by the getLatLng callback and passed whole as an intent extra to OrderMapActivity,
     * so its type must remain Serializable or Parcelable for putExtra to accept it.
     */
    private OrderMapBean.MsgBean mapBean = new OrderMapBean.MsgBean();

    /**
     * Holds the receipt data the PRINT case lays out: header, goods lines, cost lines, totals and
     * buyer details.
     */
    private OrderPrintBean.MsgBean printBean = new OrderPrintBean.MsgBean();
    /**
     * One intent reused by the map and refund-reject clicks; setClass changes the target each
     * time, but extras put by an earlier click remain in it.
     */
    private Intent intent = new Intent();

    /**
     * Message codes the network callbacks send to the handler; each value selects one case in
     * handleMessage.
     */
    private static final int ERROR = 0; //错误信息
    private static final int NETWORK_ERROR = 1; //网络错误
    private static final int SUCCESS = 2; //订单信息获取成功
    private static final int TAKING_SUCCESS = 3; //订单操作成功
    private static final int SINGLE_SUCCESS = 4; //订单拒绝成功
    private static final int PRINT = 5; //打印
    private static final int NUMBER_SUCCESS = 6; //退款数量
    private static final int MAP_SUCCESS = 7; //经纬度获取成功,地图可以点击

    /**
     * Holds the latest confirmation popup so the listeners created in getPopuwindow can dismiss
     * it.
     */
    private PopupWindow popWin;

    /**
     * Built during field initialisation on the activity's thread, so handleMessage runs there
     * whatever thread the request callbacks use; returning false lets Handler continue to its own
     * handleMessage afterwards.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case ERROR:
                    /*错误信息*/
                    ToastUtil.showToastByThread(context, msg.obj + "");
                    break;
                case NETWORK_ERROR:
                    /*网络错误*/
                    ToastUtil.showToastByThread(context, "网络延迟,请稍后重试");
                    break;
                case SUCCESS:
                    /*订单信息获取成功*/
                    orderInformation();
                    // setLinksClickable is not used for links here: it acts as a "detail loaded"
                    // flag that all three print clicks read through getLinksClickable.
                    printTv.setLinksClickable(true); //打印按钮可点击

                    break;
                case TAKING_SUCCESS:
                    /*订单操作成功*/
                    printTv.setLinksClickable(false); //打印按钮不可点击
                    getHttpData();
                    ToastUtil.showToastByThread(context, "订单" + orderOperation + "成功");
                    break;
                case SINGLE_SUCCESS:
                    /*订单拒绝成功*/
                    finish();
                    break;
                case PRINT:
                    /*打印*/
                    /****初始化打印机命令****/
                    BluetoothPrintService.selectCommand(BluetoothPrintService.RESET);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.LINE_SPACING_DEFAULT);
                    /****头部标题****/
                    BluetoothPrintService.selectCommand(BluetoothPrintService.ALIGN_CENTER);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.DOUBLE_HEIGHT_WIDTH);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    // Day code and site name are joined with no separator, e.g. "12" and "North"
                    // give "12North", before printName wraps them.
                    String printString = BluetoothPrintService.printName(printBean.getDaycode() + printBean.getSitename(), "*", 2) + "\n";
                    BluetoothPrintService.printText(printString); //每日流水号+地区
                    BluetoothPrintService.selectCommand(BluetoothPrintService.NORMAL);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);
                    BluetoothPrintService.printText("*" + printBean.getShopname() + "*" + "\n" + "\n"); //店铺名称
                    BluetoothPrintService.selectCommand(BluetoothPrintService.ALIGN_LEFT);
                    BluetoothPrintService.printText("下单时间:" + printBean.getAddtime() + "\n");//下单时间
                    BluetoothPrintService.printText("送达时间:" + printBean.getPosttime() + "\n");//送达时间

                    // The remark block is printed large and bold only when beizhu is non-empty; a
                    // null beizhu would make equals throw a NullPointerException here.
                    if (!printBean.getBeizhu().equals("")) {
                        BluetoothPrintService.selectCommand(BluetoothPrintService.DOUBLE_HEIGHT_WIDTH);
                        BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                        BluetoothPrintService.printText("备注:" + printBean.getBeizhu() + "\n");//备注
                        BluetoothPrintService.selectCommand(BluetoothPrintService.NORMAL);
                        BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);
                    }

                    // printName with an empty title produces a plain separator line.
                    BluetoothPrintService.printText(BluetoothPrintService.printName("", "*", 1) + "\n");
                    //商品详情
                    BluetoothPrintService.selectCommand(BluetoothPrintService.DOUBLE_HEIGHT);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    BluetoothPrintService.printText(BluetoothPrintService.printName("商品详情", "-", 1) + "\n");
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    // The "\n" is attached to the third column, so it ends the header row after
                    // the subtotal text.
                    BluetoothPrintService.printText(BluetoothPrintService.printThreeData("商品", "数量", "小计" + "\n"));

                    OrderPrintBean.MsgBean.OrderdetBean orderdetBean;
                    // Each goods item prints two lines: its name, then a row with an empty first
                    // column, the count and the subtotal followed by moneyname.
                    for (int a = 0; a < printBean.getOrderdet().size(); a++) {
                        orderdetBean = printBean.getOrderdet().get(a);/*商品数据*/
                        BluetoothPrintService.printText(orderdetBean.getGoodsname() + "\n"); //商品名称

                        BluetoothPrintService.printText(BluetoothPrintService.printThreeData("", orderdetBean.getGoodscounts(), orderdetBean.getAllcost() + moneyname + "\n"));//商品数量,小计
                    }

                    BluetoothPrintService.selectCommand(BluetoothPrintService.NORMAL);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);

                    BluetoothPrintService.printText(BluetoothPrintService.printName("其他", "-", 1) + "\n");


                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    OrderPrintBean.MsgBean.CostdetailBean costdetailBean;
                    // Each extra-cost entry prints one two-column row of name and cost with
                    // moneyname appended.
                    for (int b = 0; b < printBean.getCostdetail().size(); b++) {
                        costdetailBean = printBean.getCostdetail().get(b);
                        BluetoothPrintService.printText(BluetoothPrintService.printTwoData(costdetailBean.getName(), costdetailBean.getCost() + moneyname + "\n"));//其他名称,费用
                    }
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);
                    BluetoothPrintService.printText(BluetoothPrintService.printName("", "*", 1) + "\n");

                    BluetoothPrintService.selectCommand(BluetoothPrintService.ALIGN_RIGHT);
                    BluetoothPrintService.printText("原价:" + printBean.getYuancost() + moneyname + "\n");//原价

                    // orderstatus has no newline, so the paid amount printed next sits on the same
                    // line, in bold double height.
                    BluetoothPrintService.printText(printBean.getOrderstatus());
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.DOUBLE_HEIGHT);
                    BluetoothPrintService.printText(printBean.getPaycost() + moneyname + "\n");//支付金额
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);
                    BluetoothPrintService.printText(BluetoothPrintService.printName("", "-", 1) + "\n");
                    BluetoothPrintService.selectCommand(BluetoothPrintService.ALIGN_LEFT);
                    //顾客名称,联系电话,收货地址
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.DOUBLE_HEIGHT_WIDTH);
                    BluetoothPrintService.printText(printBean.getBuyeraddress() + "\n");
                    BluetoothPrintService.printText(printBean.getBuyerphone() + "\n");
                    // buyername has no trailing newline, so buyernum follows on the same line in
                    // normal size, and five newlines then end the receipt with blank lines.
                    BluetoothPrintService.printText(printBean.getBuyername());
                    BluetoothPrintService.selectCommand(BluetoothPrintService.BOLD_CANCEL);
                    BluetoothPrintService.selectCommand(BluetoothPrintService.NORMAL);
                    BluetoothPrintService.printText(printBean.getBuyernum() + "\n\n\n\n\n");

                    break;
                case NUMBER_SUCCESS:
                    /*订单退款数量成功*/
                    if (ProcessedFragment.bgView != null) {
                        if (refundNumber == 0) {
                            ProcessedFragment.bgView.setVisibility(View.GONE);
                        } else {
                            ProcessedFragment.bgView.setText(refundNumber + "");
                            ProcessedFragment.bgView.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                case MAP_SUCCESS:
                    /*获取经纬度成功*/
                    seeMapLlay.setEnabled(true);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //注意如果修改，或者删除顺序，就可能出现空指针(控件在已经赋值)

        setContentView(R.layout.activity_order_information);
        context = this;
        orderId = getIntent().getStringExtra("orderId"); // 获取订单Id

        // Order matters: initView binds the fields that setHeadView (top) and initLiner
        // (listeners) use, and orderId must be read before getHttpData and getLatLng build their
        // URLs.
        initView();//初始化控件
        setHeadView(); //初始化头部
        initLiner(); //点击事件
        // The two requests run independently and may finish in either order; the map row is
        // enabled by its own reply and does not wait for the detail.
        getHttpData(); //获取订单详情
        getLatLng();//获取经纬度
    }

    /*设置头部*/
    private void setHeadView() {
        // top was bound in initView; the header helpers set its title and make the left image
        // close the screen.
        setHeaderTitle(top, "订单详情"); // 初始化头部
        setHeaderLeftImage(top, new View.OnClickListener() { // 头部左侧点击监听
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /*小红点,获取数量*/
    private void getRefundNumber() {
        // Asks for the count of refund orders used for the red badge; the password is URL-encoded
        // before it goes into the query.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=getrebackordercount&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json";
        // The logged copy swaps the encoded password for "***", matching the exact text inserted
        // into the URL above.
        Log.e("refund-number-url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map ,//
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            // Success is the string "false" under "error"; org.json's getString
                            // also turns a boolean false into "false", so either form passes.
                            if (json.getString("error").equals("false")) {
                                // getInt throws JSONException if "msg" is not numeric, and that
                                // lands in the catch and shows the network error toast.
                                refundNumber = json.getInt("msg");
                                handler.sendEmptyMessage(NUMBER_SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj = json.get("msg");
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failure here is only logged, so the badge keeps its previous count.
                        Log.e("result", errorMsg);
                    }
                });
    }

    /*订单信息获取成功,刷新界面*/
    private void orderInformation() {

        // Runs on the handler's thread from the SUCCESS case and redraws every section from
        // informationBean.
        dno = informationBean.getDno(); // 订单编号
        //判断退款信息,确定界面显示
        isRefund();
        //配送员信息,没有配送员时不显示
        if (informationBean.getPsyname().equals("")) {
            distributionInformationLlay.setVisibility(View.GONE);
        } else {
            distributionInformationLlay.setVisibility(View.VISIBLE);
        }
        //给控件赋值
        identityTv.setText("#" + informationBean.getDaycode()); //每日流水号
        orderStatusTv.setText(informationBean.getStatus());/// 订单状态
        customerNameTv.setText(informationBean.getBuyername()); //顾客姓名
        customerPhoneTv.setText(informationBean.getBuyerphone()); //顾客电话


        // The order count picks the label: 1 gives "#首次下单" (first order), 5 gives "#第5次下单".
        if (informationBean.getOrderNum() == 1) {
            customerPlaceTv.setText("#首次下单");
        } else {
            customerPlaceTv.setText("#第" + informationBean.getOrderNum() + "次下单"); //下单次数
        }

        // For a pickup order the address and map rows are hidden and the pickup time views shown;
        // the else branch only shows the map row and leaves the other views as the layout set
        // them.
        if (informationBean.getIs_ziti()) {
            orderTypeTv.setText("自取"); //订单类型:自取
            orderTypeTv.setVisibility(View.VISIBLE);
            customerAddressTv.setVisibility(View.GONE);//收货地址不显示
            tv_ziqu_start.setVisibility(View.VISIBLE);
            tv_ziqu_end.setVisibility(View.VISIBLE);
            seeMapLlay.setVisibility(View.GONE);//地图不显示
        } else {
            seeMapLlay.setVisibility(View.VISIBLE);//地图显示
        }

        customerAddressTv.setText(informationBean.getBuyeraddress()); //收货地址
        distributionNameTv.setText(informationBean.getPsyname()); //配送员名称
        distributionPhoneTv.setText(informationBean.getPsyphone()); //配送员电话
        distributionInformationTv.setText(informationBean.getStatus2()); //配送员送货信息
        orderSnoTv.setText(informationBean.getDno()); //订单号
        orderTimeTv.setText(informationBean.getAddtime()); //下单时间
        orderRemarksTv.setText(informationBean.getContent()); //订单备注

        /*给商品详情赋值*/
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Both lists are cleared before refilling because this method runs again on every refresh;
        // without removeAllViews each refresh would append a second copy of the items.
        contentLlay.removeAllViews(); //删除内容部分所有的控件
        for (int i = 0; i < informationBean.getOrderdetail().size(); i++) {
            NewOrderContentView view = new NewOrderContentView(context);
            // Each goods row is built from one order-detail entry and shown with moneysign as its
            // currency mark.
            view.setOrderDetailBean(informationBean.getOrderdetail().get(i), moneysign);
            contentLlay.addView(view, params); //逐个添加新的购物条目
        }
        amountLlay.removeAllViews(); //删除所有的其他内容
        for (int i = 0; i < informationBean.getCostdetail().size(); i++) {
            OrderInformationAmountContentView view = new OrderInformationAmountContentView(context);
            view.setFormat(informationBean.getCostdetail().get(i)); //逐个添加金额支付名称和金额
            amountLlay.addView(view, params); //逐个添加费用条目
        }

    }

    /*根据退款状态设置界面*/
    private void isRefund() {
        // Refund code picks the layout: "1" and "2" hide the refund row; "4" shows it with the
        // audit row hidden plus time and progress; any other value is a normal order, and only
        // that path calls getStatusChangeOperation, so action buttons are set only for non-refund
        // orders.
        String posttime = informationBean.getPosttime();
        //退款根据状态判断
        if (informationBean.getIs_reback().equals("1")) {
            refundLlay.setVisibility(View.GONE);
        } else if (informationBean.getIs_reback().equals("2")) {
            refundLlay.setVisibility(View.GONE);
        } else if (informationBean.getIs_reback().equals("4")) {
            refundLlay.setVisibility(View.VISIBLE);
            refundAuditLlay.setVisibility(View.GONE);
            driveTimeTv.setText(posttime);
            driveTimeTv.setVisibility(View.VISIBLE);
            orderProcessTv.setText(informationBean.getStatus1());
            orderProcessTv.setVisibility(View.VISIBLE);

        } else {
            /*正常订单*/
            refundLlay.setVisibility(View.GONE);
            refundAuditLlay.setVisibility(View.GONE);
            orderProcessTv.setText(informationBean.getStatus1());
            orderProcessTv.setVisibility(View.VISIBLE);
            driveTimeTv.setText(posttime);
            driveTimeTv.setVisibility(View.VISIBLE);
            getStatusChangeOperation();
        }
    }

    /*根据订单状态设置控件显示*/
    private void getStatusChangeOperation() {
        // Decides which of three controls appear: the accept/reject row, the complete row with its
        // label, or the print button; sendType "1" and the pickup flag select one of four status
        // tables.
        sendType = informationBean.getSendtype(); //送达类型
        if (sendType.equals("1")) {
            // Pickup with sendType "1": "等待处理" shows accept/reject, the three waiting states show
            // "确认完成", every other status shows print.
            if (informationBean.getIs_ziti()) {
                /*到店自取订单*/
                if (informationBean.getStatus().equals("等待处理")) {
                    /*等待商家处理*/
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货") || informationBean.getStatus().equals("等待用户确认") || informationBean.getStatus().equals("等待到店自取")) {
                    /*等待确认完成*/
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    completeTv.setText("确认完成");
                } else {
                    /*其他订单*/
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            } else {

                // Delivery with sendType "1": four statuses are handled, "等待发货" labels the button
                // "确认发货"; any other status leaves all three controls as they already were.
                if (informationBean.getStatus().equals("等待处理")) {
                    /*等待商家处理*/
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货")) {
                    /*等待发货*/
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    completeTv.setText("确认发货");
                } else if (informationBean.getStatus().equals("等待用户确认")) {
                    /*等待用户确认*/
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    completeTv.setText("确认完成");
                } else if (informationBean.getStatus().equals("订单已完成")) {
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Pickup with any other sendType uses the same table as the pickup branch above.
            if (informationBean.getIs_ziti()) {
                if (informationBean.getStatus().equals("等待处理")) {
                    /*等待商家处理*/
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else if (informationBean.getStatus().equals("等待发货") || informationBean.getStatus().equals("等待用户确认") || informationBean.getStatus().equals("等待到店自取")) {
                /*等待确认完成*/
                    completeLlay.setVisibility(View.VISIBLE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                    completeTv.setText("确认完成");
                } else {
                /*其他订单*/
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            } else {
                // Delivery with any other sendType: only "等待处理" shows accept/reject; every other
                // status shows print and no complete button.
                if (informationBean.getStatus().equals("等待处理")) {
                    /*等待商家处理*/
                    orderOperationLlay.setVisibility(View.VISIBLE);
                    completeLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.GONE);
                } else {
                /*其他订单*/
                    completeLlay.setVisibility(View.GONE);
                    orderOperationLlay.setVisibility(View.GONE);
                    printTv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /*初始化点击*/
    private void initLiner() {
        // All listeners point to this activity, so every tap lands in the single onClick switch on
        // the view id.
        completeTv.setOnClickListener(this);  // 完成
        singleTv.setOnClickListener(this); // 拒单
        takingTv.setOnClickListener(this); // 接单

        contactCustomerLlay.setOnClickListener(this); // 联系顾客
        contactDistributionTv.setOnClickListener(this); // 联系配送员
        printTv.setOnClickListener(this); //打印
        completePrintTv.setOnClickListener(this); //完成页面打印

        okPrintTv.setOnClickListener(this); //确认送达页面打印

        refundOkTv.setOnClickListener(this); //退款同意
        refundNoTv.setOnClickListener(this); //退款驳回

        seeMapLlay.setOnClickListener(this); //查看地图
    }

    /*初始化控件*/
    private void initView() {
        // Binds every field the other methods use; this must run before initLiner and before any
        // handler message arrives, or those calls would hit null views.
        top = findViewById(R.id.top);
        // 其他费用布局
        amountLlay = findViewById(R.id.llay_amount);
        // 1:头部布局
        identityTv = findViewById(R.id.tv_identity); //每日流水号
        orderStatusTv = findViewById(R.id.tv_order_status); //订单状态
        orderTypeTv = findViewById(R.id.tv_order_type); //订单类型
        driveTimeTv = findViewById(R.id.tv_drive_time); //显示时间
        tv_ziqu_start = findViewById(R.id.tv_ziqu_start); //自取开始时间
        tv_ziqu_end = findViewById(R.id.tv_ziqu_end); //自取结束时间

        orderProcessTv = findViewById(R.id.tv_order_process);
        // 2:顾客信息
        customerNameTv = findViewById(R.id.tv_customer_name); //顾客姓名
        customerPhoneTv = findViewById(R.id.tv_customer_phone); //顾客电话
        customerPlaceTv = findViewById(R.id.tv_customer_place); //顾客下单数
        customerAddressTv = findViewById(R.id.tv_customer_address); //顾客收货地址
        contactCustomerLlay = findViewById(R.id.llay_contact_customer); //联系顾客布局
        seeMapLlay = findViewById(R.id.llay_see_map); //查看地图
        // Stays disabled until MAP_SUCCESS, and the map click also checks isEnabled and shows a
        // wait toast instead.
        seeMapLlay.setEnabled(false); //不可点击
        // 3:配送员信息
        distributionInformationLlay = findViewById(R.id.llay_distribution_information); //配送员布局
        distributionIconCimv = findViewById(R.id.cimv_distribution_icon); //配送员头像
        distributionNameTv = findViewById(R.id.tv_distribution_name); //配送员姓名
        distributionInformationTv = findViewById(R.id.tv_distribution_information); //配送信息
        distributionPhoneTv = findViewById(R.id.tv_distribution_phone); //配送员电话
        contactDistributionTv = findViewById(R.id.tv_contact_distribution); //联系配送员
        contentLlay = findViewById(R.id.llay_content);//商品清单
        //   订单信息布局:订单号,下单时间,订单备注
        orderSnoTv = findViewById(R.id.tv_order_sno); //订单号
        orderTimeTv = findViewById(R.id.tv_order_time); //下单时间
        orderRemarksTv = findViewById(R.id.tv_order_remarks); //订单备注
        //7.确认完成布局,7.0完成
        completeLlay = findViewById(R.id.llay_complete); //确认完成布局
        completeTv = findViewById(R.id.tv_complete); //确认完成

        //7.1:拒单/接单布局
        orderOperationLlay = findViewById(R.id.llay_order_operation);
        singleTv = findViewById(R.id.tv_single); // 拒单
        takingTv = findViewById(R.id.tv_taking); //接单

        printTv = findViewById(R.id.tv_print); //打印

        completePrintTv = findViewById(R.id.tv_print_complete); //打印

        okPrintTv = findViewById(R.id.tv_print_ok); //打印

        //8:退款布局
        refundAuditLlay = findViewById(R.id.llay_refund_audit_operation);
        refundAuditTv = findViewById(R.id.tv_refund_audit);
        refundLlay = findViewById(R.id.llay_refund_operation);
        refundOkTv = findViewById(R.id.tv_refund_ok);
        refundNoTv = findViewById(R.id.tv_refund_no);
    }

    // 网络请求
    public void getHttpData() {
        // Called from onCreate, onRestart and the TAKING_SUCCESS case; lowering the print flag
        // first stops printing stale data while the request is in flight.
        printTv.setLinksClickable(false);/*不可点击*/
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=orderdetail&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&orderid=" + orderId;
        Log.e("order--information--url", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map ,//
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        JSONObject jsonObject;
                        try {
                            JSONObject json = new JSONObject(result.toString());


                            if (json.getString("error").equals("false")) {
                                jsonObject = json.getJSONObject("msg");

                                // 使用Gson对数据进行解析
                                informationBean = new Gson().fromJson(jsonObject.toString(), OrderInformationBean.MsgBean.class);

                                handler.sendEmptyMessage(SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj = json.get("msg");
                                handler.sendMessage(message);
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


    /*返回界面时重新获取订单详情*/
    @Override
    protected void onRestart() {
        super.onRestart();
        getHttpData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llay_contact_customer:
                /*联系顾客*/
                callPhone(customerPhoneTv.getText().toString());
                break;
            case R.id.llay_see_map:
                // While the location request is still pending, the tap only shows "请稍等..." (please
                // wait).
                if (seeMapLlay.isEnabled() == true) {
                    /*查看地图*/
                    intent.setClass(context, OrderMapActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("map", mapBean);
                    intent.putExtra("sendType", sendType);
                    // Refund codes "1", "2" and "4" open the map as a refund order; any other code
                    // as a normal one.
                    if (informationBean.getIs_reback().equals("1") || informationBean.getIs_reback().equals("2") || informationBean.getIs_reback().equals("4")) {
                        intent.putExtra("type", "refund"); //退款订单
                    } else {
                        intent.putExtra("type", "normal"); //正常订单
                    }
                    startActivity(intent);

                } else {
                    ToastUtil.showToastByThread(context, "请稍等...");
                }
                break;
            case R.id.tv_contact_distribution:
                /*联系配送员*/
                callPhone(distributionPhoneTv.getText().toString());
                break;

            case R.id.tv_complete:
                // Repeated quick taps are ignored so the same popup is not opened twice.
                if (Util.isFastDoubleClick()) {
                    return;
                }
                /*是否完成弹框*/
                if (sendType.equals("1")) {
                    if (informationBean.getIs_ziti()) {
                        /*自取*/
                        if (informationBean.getStatus().equals("等待发货") || informationBean.getStatus().equals("等待用户确认") || informationBean.getStatus().equals("等待到店自取")) {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure = "确定确认";
                        }
                    } else {
                        if (informationBean.getStatus().equals("等待发货")) {
                            orderTitle = "是否发货?";
                            orderOperation = "发货";
                            doString = "send";
                            orderSure = "确定发货";
                        } else if (informationBean.getStatus().equals("等待用户确认")) {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure = "确定确认";
                        }
                    }
                } else {
                    /*自取*/
                    if (informationBean.getIs_ziti()) {
                        if (informationBean.getStatus().equals("等待发货") || informationBean.getStatus().equals("等待用户确认") || informationBean.getStatus().equals("等待到店自取")) {
                            orderTitle = "是否确认?";
                            orderOperation = "确认";
                            doString = "over";
                            orderSure = "确定确认";
                        }
                    }
                }

                // Reset to "normal" so that an earlier refund click cannot route this confirmation
                // to the refund endpoint.
                orderStr = "normal";
                getPopuwindow();
                break;
            case R.id.tv_single:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                /*是否拒单弹框*/
                orderTitle = "是否拒单?";
                orderOperation = "拒单";
                doString = "unmake";
                orderSure = "确定拒单";
                orderStr = "normal";
                getPopuwindow();
                break;
            case R.id.tv_taking:
                if (Util.isFastDoubleClick()) {
                    return;
                }
                /*是否接单弹框*/
                orderTitle = "是否接单?";
                orderOperation = "接单";
                doString = "domake";
                orderSure = "确定接单";
                orderStr = "normal";
                getPopuwindow();
                break;

            case R.id.tv_print:
                if (Util.isFastDoubleClick()) {
                    return;
                }

                // The three print buttons share one rule: print only when the detail-loaded flag
                // is raised, otherwise show a retry toast.
                if (printTv.getLinksClickable() == true) {
                    printSetting(); //打印
                } else {
                    ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                }

                break;
            case R.id.tv_print_complete:
                if (Util.isFastDoubleClick()) {
                    return;
                }

                if (printTv.getLinksClickable() == true) {
                    printSetting(); //打印
                } else {
                    ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                }

                break;

            case R.id.tv_print_ok:
                if (Util.isFastDoubleClick()) {
                    return;
                }

                if (printTv.getLinksClickable() == true) {
                    printSetting(); //打印
                } else {
                    ToastUtil.showToastByThread(context, "订单信息未获取不能打印,请稍后重试");
                }

                break;

            case R.id.tv_refund_ok:
                if (Util.isFastDoubleClick()) {
                    return;
                }

                // Approving a refund sets operationtype "ok" and orderStr "refund", so the confirm
                // tap calls refundOrderOperation.
                orderTitle = "同意退款?";
                orderOperation = "同意退款";
                doString = "ok";
                orderSure = "确定";
                orderStr = "refund";
                getPopuwindow();
                break;
            case R.id.tv_refund_no:
                if (Util.isFastDoubleClick()) {
                    return;
                }

                /*驳回*/
                intent.setClass(context, SingleReasonActivity.class);
                intent.putExtra("orderId", orderId); //订单Id
                startActivity(intent);
                break;

        }

    }

    /*打印设置*/
    private void printSetting() {
        // A local intent, separate from the shared field, starts the print service with type
        // "other" and the order number dno.
        Intent intent = new Intent(this, BluetoothPrintService.class);
        intent.putExtra("type", "other");
        intent.putExtra("dno", dno);
        startService(intent);

    }


    /*相关接口获取地图上的经纬度*/
    private void getLatLng() {
        // Credentials here come from the "userInfo" preferences ("uid" and "pass"), not from
        // account and password; a missing key yields "".
        SharedPreferences sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
        String uid = sharedPreferences.getString("uid", "");
        String pass = sharedPreferences.getString("pass", "");
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=orderlocationinfo&uid=" + uid + "&pwd=" + Uri.encode(pass) + "&datatype=json&orderid=" + orderId;
        Log.e("url-map", url.replace("&pwd=" + Uri.encode(pass), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map ,//
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        JSONObject jsonObject;
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            if (json.getString("error").equals("false")) {
                                jsonObject = json.getJSONObject("msg");

                                // 使用Gson对数据进行解析
                                mapBean = new Gson().fromJson(jsonObject.toString(), OrderMapBean.MsgBean.class);
                                handler.sendEmptyMessage(MAP_SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj = json.get("msg");
                                handler.sendMessage(message);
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


    /*退款操作*/
    private void refundOrderOperation() {

        // Sends doString as operationtype; on success the badge count and the detail are both
        // refreshed.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=drawbackoperation&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&operationtype=" + doString + "&orderid=" + orderId;
        Log.e("url-refund--ok", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map ,//
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            if (json.getString("error").equals("false")) {
                                // getRefundNumber starts its own request, so the badge and the
                                // detail may update in either order.
                                getRefundNumber(); //更新红点显示数量
                                handler.sendEmptyMessage(TAKING_SUCCESS);
                            } else {
                                message.what = ERROR;
                                message.obj = json.get("msg");
                                handler.sendMessage(message);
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

    private void orderOperation() {
        // Sends doString as dostring for accept, reject, ship and complete actions.
        String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=ordercontrol&uid=" + account + "&pwd=" + Uri.encode(password) + "&datatype=json&dostring=" + doString + "&orderid=" + orderId;
        Log.e("url--normal--ok", url.replace("&pwd=" + Uri.encode(password), "&pwd=***"));
        HashMap<String, String> map = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, map ,//
                new RequestManager.ReqCallBack<Object>() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result", result.toString());
                        Message message = new Message();
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            if (json.getString("error").equals("false")) {
                                // The reply is routed by orderOperation: "拒单" closes the screen,
                                // any other action refreshes it.
                                if (orderOperation.equals("拒单")) {
                                    handler.sendEmptyMessage(SINGLE_SUCCESS); //拒单成功
                                } else {
                                    handler.sendEmptyMessage(TAKING_SUCCESS); //接单及完成
                                }
                            } else {
                                message.what = ERROR;
                                message.obj = json.get("msg");
                                handler.sendMessage(message);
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

    private void getPopuwindow() {
        // Dims the activity window to alpha 0.7 while the popup is open; every close path sets it
        // back to 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        popView = LayoutInflater.from(context).inflate(
                R.layout.ali_orderitem1, null);
        popView.setBackgroundColor(Color.WHITE);
        // Passing true makes the popup focusable so it takes key input such as back.
        popWin = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        popWin.setFocusable(true);
        final TextView titleTv = popView.findViewById(R.id.title);
        TextView sureTv = popView.findViewById(R.id.sure);

        titleTv.setText(orderTitle);
        sureTv.setText(orderSure);
        popWin.showAtLocation(popView, Gravity.CENTER, 0, 0);
        // flag chooses the confirm button's background drawable.
        if (flag == 1) {
            sureTv.setBackgroundResource(R.drawable.orashape);
        } else {
            sureTv.setBackgroundResource(R.drawable.pinkshape);
        }


        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // orderStr is read at tap time, so it reflects the click that opened this popup.
                if (orderStr.equals("normal")) {
                    orderOperation();
                } else {
                    refundOrderOperation();
                }

                // The window alpha is restored only after the request has been started.
                popWin.dismiss();
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1.0f;
                getWindow().setAttributes(wl);

            }
        });
        TextView noTv = popView.findViewById(R.id.no);
        noTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWin.dismiss();
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1.0f;
                getWindow().setAttributes(wl);
            }
        });


        // Runs on every dismissal, including back or an outside tap, so the dimmed window is
        // restored even without the two buttons.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popWin.dismiss();
                WindowManager.LayoutParams wl = getWindow().getAttributes();
                wl.alpha = 1.0f;
                getWindow().setAttributes(wl);

            }
        });
    }

    /*联系用户*/
    private void callPhone(String aphone) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call; an
        // empty text view gives just "tel:".
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + aphone));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
