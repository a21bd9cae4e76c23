/*
 * Android service that turns order print requests into ESC/POS receipts and sends them over a
 * Bluetooth serial socket to the printer whose address is saved in the blueInfo preferences.
 * onStartCommand either queues the given text directly or fetches the order JSON with
 * getOrderPrintData, which queues the msg object; each queued item is followed by one PrintData
 * message on the main-thread messageHandler. That handler resolves the BluetoothDevice and posts
 * socketThread to a HandlerThread, where each run dequeues one item, connects, writes the receipt
 * through the static selectCommand and printText helpers, and closes the socket. The socket is a
 * static field shared by those helpers: a failed write clears it, which turns later writes into
 * no-ops and sends the job to its failure branch. A Bluetooth-off broadcast and onDestroy also
 * drop the adapter, device and socket.
 */
package com.gh.print;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import bean.OrderPrintBean;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

public class BluetoothPrintService extends Service {
    /**
     * Each is half of LINE_BYTE_SIZE: printThreeData centres its middle column on byte 16,
     * measuring the left margin from the line start and the right margin to the line end.
     */
    private static final int RIGHT_LENGTH = 16;
    private static final int LEFT_LENGTH = 16;
    /**
     * Line width counted in GB2312 bytes by getBytesLength, so one CJK character uses two of the
     * 32 units and an ASCII character one; printName, printTwoData and printThreeData pad to this
     * width.
     */
    private static final int LINE_BYTE_SIZE = 32;
    /**
     * Counted in Java chars, not bytes: printThreeData cuts a longer left text to 5 chars and
     * appends "..", so the left column takes at most 12 bytes.
     */
    private static final int LEFT_TEXT_MAX_LENGTH = 5;
    /**
     * Clients that bind receive this Messenger's binder; IncomingHandler has an empty
     * handleMessage, so messages sent through it have no effect.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    MyApp myApp;

    public class ServiceBinder extends Binder {
        BluetoothPrintService getService() {
            return BluetoothPrintService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothDevice mBluetoothDevice = null;
    /**
     * Rebuilt by initBluethAdapter with one map per bonded device, holding the keys name, address
     * and show.
     */
    private List<Map<String, String>> mpairedDeviceList = new ArrayList<Map<String, String>>();
    private Set<BluetoothDevice> pairedDevices = null;
    /**
     * Static so the static write helpers can reach it. SocketThread opens it, and it is set back
     * to null after each job, after a failed write, when Bluetooth turns off, and in onDestroy; a
     * null value is what makes selectCommand and printText skip their writes.
     */
    private static BluetoothSocket mBluetoothSocket;
    public Context context;
    public static final String Tag ="BluetoothPrintService";
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Not started as a thread: the same instance is posted as a Runnable to printHandler, so run()
     * executes on the HandlerThread, once per post.
     */
    private SocketThread socketThread = null;
    /**
     * Jobs run one after another on this background looper, so the connect and the writes never
     * block the main thread.
     */
    private Handler printHandler = null;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        this.myApp = (MyApp) getApplicationContext();
        // Listens for adapter state changes so a Bluetooth shutdown drops the cached adapter,
        // device and socket.
        registerReceiver(this.BlueStatusReceiver, makeBluthFilter());

        IntentFilter intentFilter = new IntentFilter();
        // The action is the package name with BluetoothTaskReceiver appended; the receiver checks
        // for the same string again.
        intentFilter.addAction(getPackageName() + "BluetoothTaskReceiver");
        registerReceiver(BluetoothTaskReceiver, intentFilter);

        // Starting with a null adapter makes the first PrintData message call initBluethAdapter.
        mBluetoothAdapter = null;
        printIng = false;
        socketThread = new SocketThread();
        // getLooper returns null for a thread that has not been started, so start must come before
        // the Handler is built.
        HandlerThread printThread = new HandlerThread(Tag);
        printThread.start();
        printHandler = new Handler(printThread.getLooper());
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }

    /**
     * 初始化蓝牙适配器
     */
    private void initBluethAdapter() {
        // Each call rebuilds the list and forgets the current device, so a device becomes the
        // target again only by matching the saved address below.
        mpairedDeviceList.clear();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBluetoothDevice = null;
        try {
            // A missing or disabled adapter leaves mBluetoothDevice null, so the PrintData handler
            // then tries its getRemoteDevice fallback.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                pairedDevices = mBluetoothAdapter.getBondedDevices();
                while (mpairedDeviceList.size() > 1) {
                    mpairedDeviceList.remove(1);
                }

                // temString holds the saved printer address; with no entry, the default empty
                // string matches no device.
                SharedPreferences sharedPreferences = getSharedPreferences("blueInfo", MODE_PRIVATE);//存在手机里面的文件名
                String printerAddress = sharedPreferences.getString("temString", "");
                for (BluetoothDevice device : pairedDevices) {
                    // A null, empty or literal "null" name is stored under a fixed placeholder for
                    // both name and show, while a named device gets show set to name#address.
                    if (device.getName() == null || device.getName().equals("") || device.getName().equals("null")) {
                        String show = "未获取到名字" + "#" + device.getAddress();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", "未获取到名字");
                        map.put("address", device.getAddress());
                        map.put("show",  "未获取到名字");
                        mpairedDeviceList.add(map);
                    }else{
                        String show = device.getName() + "#" + device.getAddress();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name", device.getName());
                        map.put("address", device.getAddress());
                        map.put("show", show);
                        mpairedDeviceList.add(map);
                    }
                    // Only an exact, case-sensitive match with the saved address selects the
                    // device; with no match, mBluetoothDevice stays null.
                    if (printerAddress.equals(device.getAddress())){
                        mBluetoothDevice =device;
                    }
                }


            }
        } catch (Exception e) {
            // Any failure while listing bonded devices clears the adapter, so the next PrintData
            // message calls this method again.
            mBluetoothAdapter = null;
        }
    }

    private IntentFilter makeBluthFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    private BroadcastReceiver BlueStatusReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch(action)
            {
                case BluetoothAdapter.ACTION_STATE_CHANGED:

                    // The default 0 matches none of the cases, so an intent without the extra is
                    // ignored.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        // TURNING_OFF and OFF both drop the cached objects. A null adapter makes
                        // the next PrintData call initBluethAdapter, and a job writing at this
                        // moment can find a null socket, skip its remaining writes and end in its
                        // failure branch.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e(Tag, "onReceive---------STATE_TURNING_OFF");
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter = null;
                            }
                            if (mBluetoothDevice != null) {
                                mBluetoothDevice = null;
                            }
                            if (mBluetoothSocket != null) {
                                try {
                                    mBluetoothSocket.close();
                                } catch (Exception ieException) {
                                }
                                mBluetoothSocket = null;
                            }

                            break;

                        case BluetoothAdapter.STATE_OFF:
                            Log.e(Tag, "onReceive---------STATE_OFF");
                            if (mBluetoothAdapter != null) {
                                mBluetoothAdapter = null;
                            }
                            if (mBluetoothDevice != null) {
                                mBluetoothDevice = null;
                            }
                            if (mBluetoothSocket != null) {
                                try {
                                    mBluetoothSocket.close();
                                } catch (Exception ieException) {
                                }
                                mBluetoothSocket = null;
                            }
                            break;
                    }
                    break;
            }
        }

    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("onStartCommand invoke");
        try
        {
            // Both extras are read unchecked; a null intent or a missing type throws into the
            // catch below.
            String dno = intent.getStringExtra("dno");
            String type = intent.getStringExtra("type");
            // CheckDno and any unrecognised type both end in getOrderPrintData, which fetches the
            // order by dno; PringContent queues dno itself as the print payload.
            if(type.equals("CheckDno"))
            {
                Message send = new Message();
                send.arg1 = CheckDno;
                send.obj = dno;
                messageHandler.sendMessage(send);
            }
            else if (type.equals("PringContent")){
                Message send = new Message();
                // Queued before the message is sent, so the PrintData handler finds it;
                // SocketThread parses it as order JSON and prints it as is only if it fails to
                // parse and is under 20 chars.
                printDataQueue.enqueue(dno);
                send.arg1 = PrintData;
                messageHandler.sendMessage(send);
            }
            else{
                Message send = new Message();
                send.arg1 = LoadPrintData;
                send.obj = dno;
                messageHandler.sendMessage(send);
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(context,ex.getMessage().toString()+"服务开工无加载数据启动失败",Toast.LENGTH_SHORT);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    PrintQueueLinked loadURLQueue = new PrintQueueLinked();
    PrintQueueLinked printDataQueue = new PrintQueueLinked();
    private static final int LoadPrintData = 56;
    private static final int CheckDno = 57;
    private static final int PrintData = 55;
    private static final int PringContent = 58;
    /**
     * Built while the service is constructed on the main thread, so the PrintData checks,
     * initBluethAdapter and the start of each fetch run there; messages are told apart by arg1,
     * not what.
     */
    Handler messageHandler = new Handler() {
        //通过重写该方法来处理消息队列中的消息
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // Resolves which printer to use, then hands one job to the print thread; each path
                // that gives up dequeues one item, so the queue stays in step with the messages.
                case PrintData:
                    SharedPreferences sharedPreferences = getSharedPreferences("blueInfo", MODE_PRIVATE);//存在手机里面的文件名
                    String printerAddress = sharedPreferences.getString("temString", "");
                    // With no saved printer the item is dropped unprinted.
                    if (printerAddress.equals("")) {
                        printDataQueue.dequeue();
                        Toast.makeText(context, "未链接打印机", Toast.LENGTH_SHORT).show();
                    } else {
                        // A printer picked since the last job is looked up again.
                        if (mBluetoothAdapter == null || (mBluetoothDevice != null && !printerAddress.equals(mBluetoothDevice.getAddress()))) {
                            initBluethAdapter();
                        }
                        // Reached when no bonded device matched, or when initBluethAdapter was
                        // skipped because the adapter was already set. getRemoteDevice builds a
                        // device for the saved address even if it is not bonded and throws for an
                        // invalid address; a null default adapter also lands in the catch.
                        if (mBluetoothDevice == null) {
                            try {
                                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(printerAddress);
                            } catch (Exception e) {
                                mBluetoothAdapter = null;
                                mBluetoothDevice = null;
                            }
                        }
                        if (mBluetoothDevice == null) {
                            printDataQueue.dequeue();
                            Toast.makeText(context, "打印设备链接失败", Toast.LENGTH_SHORT).show();
                        } else {
                            // The job does not run here; printHandler queues it behind any earlier
                            // job on the print thread.
                            printHandler.post(socketThread);
                        }
                    }

                    break;
                case LoadPrintData:
                    // LoadPrintData and CheckDno take the same path: fetch the order for the dno
                    // in obj, which on success queues it and sends PrintData.
                    getOrderPrintData(msg.obj.toString());

                    break;
                case CheckDno: {
                    getOrderPrintData(msg.obj.toString());
                    break;
                }
                default:
                    break;
            }
        }
    };

    public BroadcastReceiver BluetoothTaskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the exact action registered in onCreate is handled, and any exception from
            // reading the extras is swallowed.
            if (action.equals(getPackageName() + "BluetoothTaskReceiver")) {
                try {
                    String type = intent.getStringExtra("type");
                    switch(type)
                    {
                        case "BlueToothStatus":
                            break;
                        case "PrintData":

                            break;
                    }

                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Created on the main thread, so heartBeatRunnable runs there rather than on the print thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Retry for a job that found printIng set: one second later it posts socketThread again if
     * items remain.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Removes any other pending copies, so several skipped runs collapse into one retry.
            mHandler.removeCallbacks(heartBeatRunnable);
            if (!printDataQueue.isEmpty()) {
                printHandler.post(socketThread);
            }
        }
    };

    private boolean printIng = false;

    private class SocketThread extends Thread {
        @Override
        public void run() {
            // A run that finds a job marked active does not wait; it schedules heartBeatRunnable
            // and returns without dequeuing, leaving the item for the retry.
            if (printIng == true) {
                mHandler.postDelayed(heartBeatRunnable, 1000);
                return;
            }
            printIng = true;

            try {
                // Each run prints at most one queued item. For that reason every enqueue is paired
                // with exactly one PrintData message (see onStartCommand and getOrderPrintData).
                // It is taken before the connect, so a failed connect drops it.
                Object obj = printDataQueue.dequeue();

                // The finally block clears the socket after every job, so each job opens its own
                // RFCOMM connection here. connect blocks until it succeeds or throws, and a device
                // cleared by the Bluetooth-off receiver also fails here; both reach the outer
                // catch.
                if (mBluetoothSocket == null) {
                    mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                    mBluetoothSocket.connect();
                }

                // An empty queue gives null: nothing is printed, but the connection just opened is
                // still closed in finally.
                if (obj != null) {
                    try {
                        Gson gson = new Gson(); //这里将json格式数据实例化model实体类
                        // Any exception while parsing or reading fields, including a null field
                        // such as beizhu at the equals call, jumps to the inner catch, so part of
                        // the receipt may already be printed.
                        OrderPrintBean.MsgBean orderObj = gson.fromJson(obj.toString(), OrderPrintBean.MsgBean.class);

                        // Each receipt starts from the reset state (ESC @) with default line
                        // spacing (ESC 2), so styles from an earlier job do not carry over.
                        selectCommand(RESET);
                        selectCommand(LINE_SPACING_DEFAULT);

                        //打印日期编号和站点名称
                        selectCommand(ALIGN_CENTER);
                        // GS ! 17 selects double width and height, which is why the header below
                        // is padded with textSize 2.
                        selectCommand(DOUBLE_HEIGHT_WIDTH);
                        selectCommand(BOLD);

                        String daycode = orderObj.getDaycode();

                        // Example: daycode "12" plus a two-character CJK sitename is 6 bytes;
                        // printName computes (32 - 6 * 2) / 2 / 2 = 5, so five asterisks go on
                        // each side, and (5 + 6 + 5) bytes at double width fill the 32-unit line.
                        printText(printName(daycode+orderObj.getSitename(),"*",2)+ "\n");
                        selectCommand(NORMAL);
                        selectCommand(BOLD_CANCEL);

                        printText("*" + orderObj.getShopname() + "*\n\n");


                        selectCommand(ALIGN_LEFT);
                        printText("下单时间:" + orderObj.getAddtime() + "\n");
                        // When getIs_ziti is false, posttime is printed here; when true, the
                        // footer prints it under its own label instead.
                        if (!orderObj.getIs_ziti()) {
                            printText("送达时间:" + orderObj.getPosttime() + "\n");
                        }
                        // The beizhu line is printed in double size and bold only when non-empty,
                        // with styles reset to normal right after.
                        if(!orderObj.getBeizhu().equals(""))
                        {
                            selectCommand(DOUBLE_HEIGHT_WIDTH);
                            selectCommand(BOLD);
                            printText("备注:" + orderObj.getBeizhu() + "\n");
                            selectCommand(NORMAL);
                            selectCommand(BOLD_CANCEL);
                        }

                        // An empty name at textSize 1 gets 32 / 2 = 16 symbols per side, a full
                        // rule of 32 asterisks.
                        printText( printName("", "*",1)+"\n");
                        selectCommand(DOUBLE_HEIGHT);
                        // DOUBLE_HEIGHT keeps normal width, so the section titles still use
                        // textSize 1; for the eight-byte title, (32 - 8) / 2 = 12 dashes go on
                        // each side.
                        selectCommand(BOLD);
                        //商品详情 开始
                        printText(   printName("商品详情","-",1)+"\n");
                        selectCommand(BOLD);
                        // The right text carries the newline, and its byte is counted in the
                        // padding; the worked header is under printThreeData.
                        printText(printThreeData("商品","数量","小计\n"));
                        // Each item takes two lines: the goods name alone, then the count in the
                        // middle column and the cost at the right.
                        for (int i = 0; i < orderObj.getOrderdet().size(); i++) {
                            OrderPrintBean.MsgBean.OrderdetBean detobj = orderObj.getOrderdet().get(i);
                            printText(detobj.getGoodsname()+"\n");
                            // Example: count "2" (1 byte) and "12.5元\n" (7 bytes) give margins of
                            // 16 - 0 - 0 = 16 and 16 - 0 - 7 = 9, the last space is removed, and
                            // the count sits at byte 16.
                            printText(printThreeData("",detobj.getGoodscounts(),detobj.getAllcost()+"元\n"));
                        }

                        selectCommand(NORMAL);
                        selectCommand(BOLD_CANCEL);
                        //商品详情 结束

                        printText(   printName("其他","-",1)+"\n");
                        selectCommand(BOLD);
                        //其他费用 开始
                        for (int i = 0; i < orderObj.getCostdetail().size(); i++) {
                            OrderPrintBean.MsgBean.CostdetailBean costdetailBean = orderObj.getCostdetail().get(i);
                            // Each cost detail is one row, with the name at the left and the cost
                            // padded towards the right edge by printTwoData.
                            printText(printTwoData(costdetailBean.getName(),costdetailBean.getCost()+"元\n"));
                        }
                        selectCommand(BOLD_CANCEL);

                        printText(  printName("","*",1)+"\n");
                        //其他费用 结束
                        //付款状态 小计
                        selectCommand(ALIGN_RIGHT);
                        printText("原价:" + orderObj.getYuancost() + "元\n");
                        // orderstatus has no newline, so the paycost that follows shares its
                        // right-aligned line in bold double height.
                        printText(orderObj.getOrderstatus());
                        selectCommand(BOLD);
                        selectCommand(DOUBLE_HEIGHT);
                        printText(orderObj.getPaycost() + "元\n");
                        selectCommand(BOLD_CANCEL);
                        printText(  printName("","-",1)+"\n");
                        //付款状态 小计 结束

                        selectCommand(ALIGN_LEFT);//头部对齐方式  这里是设置 在这行以下的都是用的这个排列方式
                        selectCommand(BOLD);
                        selectCommand(DOUBLE_HEIGHT_WIDTH);

                        // The footer is left-aligned in bold double size; the getIs_ziti branch
                        // switches to normal text for each label and back to double size for each
                        // value.
                        if (orderObj.getIs_ziti()) {
                            selectCommand(BOLD_CANCEL);
                            selectCommand(NORMAL);
                             printText("自取时间:" + "\n");
                             selectCommand(BOLD);
                             selectCommand(DOUBLE_HEIGHT_WIDTH);
                            printText( orderObj.getPosttime() + "\n");
                            selectCommand(BOLD_CANCEL);
                            selectCommand(NORMAL);
                            printText("自取电话:" + "\n");
                            selectCommand(BOLD);
                            selectCommand(DOUBLE_HEIGHT_WIDTH);
                            // The trailing blank lines advance the paper past the last printed
                            // line, in both branches.
                            printText(orderObj.getBuyerphone() + "\n\n\n\n\n");
                        } else {
                            printText( orderObj.getBuyeraddress() + "\n");

                            printText( orderObj.getBuyerphone() + "\n");

                            // No newline after buyername, so buyernum, printed after the reset to
                            // normal style, continues the same line.
                            printText(orderObj.getBuyername());

                            selectCommand(BOLD_CANCEL);
                            selectCommand(NORMAL);
                            printText( orderObj.getBuyernum() + "\n\n\n\n\n");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(context, "打印数据格式错误", Toast.LENGTH_SHORT);
                        // A payload under 20 chars that fails to parse, such as a plain dno queued
                        // by the PringContent branch of onStartCommand, is printed centred in
                        // large bold type; a longer one prints nothing more.
                        if (obj.toString().length() < 20) {
                            selectCommand(RESET);
                            selectCommand(LINE_SPACING_DEFAULT);
                            selectCommand(ALIGN_CENTER);
                            selectCommand(DOUBLE_HEIGHT_WIDTH);
                            selectCommand(BOLD);
                            printText(obj.toString()+ "\n\n\n\n");
                        }
                    }
                }
                // A write that failed has already closed and cleared the socket (see
                // selectCommand and printText), so the receipt did not come out whole.
                if (mBluetoothSocket == null) {
                    throw new IOException("printer connection lost while printing");
                }

            } catch (Exception ioe) {
                // Any failure from connect, from a lost socket, or from outside the inner catch
                // ends here.
                Toast.makeText(context, "打印设备链接失败", Toast.LENGTH_SHORT).show();
                printIng = false;
                if (mBluetoothSocket != null) {
                    try {
                        mBluetoothSocket.close();
                    } catch (Exception ieException) {
                    }
                }
                mBluetoothSocket = null;
                return;

            } finally {
                // The socket is closed after every job, so the null check above reconnects for the
                // next one. This also runs after the failure branch returns.
                printIng = false;
                if (mBluetoothSocket != null) {
                    try {
                        mBluetoothSocket.close();
                    } catch (Exception ieException) {
                    }
                }
                mBluetoothSocket = null;
            }
        }
    }

    static OutputStream mOutputStream = null;

    /**
     * Standalone write of one text block: initialise (ESC @), blank line, text, two blank lines,
     * then default spacing (ESC 2). Without an open socket it writes nothing, and unlike
     * selectCommand and printText it only logs a write error and leaves the socket set.
     */
    public static void print(String text) {
        try {
            if (mBluetoothSocket != null) {
                mOutputStream = mBluetoothSocket.getOutputStream();//打开蓝牙串口

                mOutputStream.write(0x1B);
                mOutputStream.write(0x40); //初始化打印机；
                mOutputStream.write(("\n".getBytes("GBK")));
                mOutputStream.write((text + "\n").getBytes("GBK"));
                mOutputStream.write("\n".getBytes("GBK"));
                mOutputStream.write("\n".getBytes("GBK"));
                mOutputStream.write(0x1B);
                mOutputStream.write(0x32);  //恢复默认间间距
                mOutputStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by selectCommand and printText; each call fetches it again from whatever socket is
     * current.
     */
    static OutputStream outputStream = null;

    /**
     * 发送打印指令
     * @param cmd
     *            ESC/POS CMD
     */
    public static void selectCommand(byte[] cmd) {
        try {
            // With no socket open, the command is silently skipped; SocketThread notices the lost
            // connection afterwards by checking the socket for null.
            if (mBluetoothSocket != null) {
                outputStream = mBluetoothSocket.getOutputStream();//打开蓝牙串口
                outputStream.write(cmd);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The connection dropped: close it, so the rest of the job writes nothing.
            try {
                mBluetoothSocket.close();
            } catch (Exception ieException) {
            }
            mBluetoothSocket = null;
        }
    }
    /**
     * 打印原文
     * @param text
     *            原文字符串
     */
    public static void printText(String text) {
        try {
            if (mBluetoothSocket != null) {
                outputStream = mBluetoothSocket.getOutputStream();//打开蓝牙串口
                // Sent as GBK bytes; the padding helpers measure with GB2312, which gives the same
                // byte counts for the characters both encodings share.
                byte[] data = text.getBytes("gbk");
                outputStream.write(data, 0, data.length);
                outputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The connection dropped: close it, so the rest of the job writes nothing.
            try {
                mBluetoothSocket.close();
            } catch (Exception ieException) {
            }
            mBluetoothSocket = null;
        }


    }
   /*
     * @param name
     *            文本内容
     * @param symbol
     *            打印“--”类样式时要用到的符号，如果不是这类样式，则传空字符串“”即可
     * @param textSize
     *            文字放大倍数（1-正常，2-两倍大小，以此类推）
     * @return
     */
    public static String printName(String name, String symbol, int textSize) {
        //文本内容加两边都能对齐到一个长度所要附加的字符串数量 字符串个数
        int number =(LINE_BYTE_SIZE - getBytesLength(name) * textSize) / 2 / textSize;
        // number is zero or negative when the name is as wide as the line or wider; the loops then
        // add nothing. Integer division drops odd remainders, so a 7-byte name at textSize 1 gets
        // (32 - 7) / 2 = 12 symbols per side, 31 bytes in all.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number; i++) {
            sb.append(symbol);
        }
        sb.append(name);
        for (int i = 0; i < number; i++) {
            sb.append(symbol);
        }
        return sb.toString();
    }

    @SuppressLint("NewApi")
    private static int getBytesLength(String msg) {
        // Two bytes per CJK character and one per ASCII character, including any newline inside
        // the text.
        return msg.getBytes(Charset.forName("GB2312")).length;
    }

    /**
     * 格式化商品名称
     * @param name 商品名称
     * @return
     */
    public static String printOneData(String name) {

        // Concatenating with an empty string turns a null name into the text "null".
        return "" + name;
    }

    /**
     * 同一行两端对齐的排列方式（将左右两个字符串组装成指定长度的字符串）
     * @param leftText
     *            左边文本
     * @param rightText
     *            右边文本
     * @return 拼装好的字符串
     */
    @SuppressLint("NewApi")
    public static String printTwoData(String leftText, String rightText) {
        // Left text, then enough spaces for both texts to span LINE_BYTE_SIZE bytes, then the
        // right text; texts that together reach the line width get no spaces. Example: a 6-byte
        // name and "3元\n" (1 + 2 + 1 = 4 bytes) give 32 - 6 - 4 = 22 spaces.
        StringBuilder sb = new StringBuilder();
        int leftTextLength = getBytesLength(leftText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);

        //计算中间空格数
        int marginBetweenMiddleAndRight = LINE_BYTE_SIZE - leftTextLength - rightTextLength;

        //打印中间空格
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            sb.append(" ");
        }

        sb.append(rightText);

        return (sb).toString();
    }

    /**
     * 三列对齐Array
     * @param leftText
     *            左边文本
     * @param middleText
     *            中间文本
     * @param rightText
     *            右边文本
     * @return 拼装好的字符串（中间用空格隔开）
     */

    @SuppressLint("NewApi")
    public static String printThreeData(String leftText, String middleText, String rightText) {
        // The middle text is centred on byte 16: half its width is taken from each 16-byte half.
        // Example for "商品", "数量", "小计\n": the left margin is 16 - 4 - 2 = 10 and the right margin
        // 16 - 2 - 5 = 9, so after one space is removed the row is 4 + 10 + 4 + 8 bytes before 小计.
        StringBuilder sb = new StringBuilder();
        //左边文字超过5个字符时截断
        if (leftText.length() > LEFT_TEXT_MAX_LENGTH)
        {
            // Truncation counts chars and is measured after the cut, so a six-character CJK name
            // becomes its first five plus "..", 12 bytes.
            leftText = leftText.substring(0, LEFT_TEXT_MAX_LENGTH) + "..";
        }
        int leftTextLength = getBytesLength(leftText);
        int middleTextLength = getBytesLength(middleText);
        int rightTextLength = getBytesLength(rightText);
        sb.append(leftText);

        //计算左侧文字和中间文字的空格长度
        int marginBetweenLeftAndMiddle = LEFT_LENGTH - leftTextLength - middleTextLength / 2;

        //计算右侧文字和中间文字的空格长度
        int marginBetweenMiddleAndRight = RIGHT_LENGTH - middleTextLength / 2 - rightTextLength;

        //打印左侧文字和中间文字的空格
        for (int i = 0; i < marginBetweenLeftAndMiddle; i++) {
            sb.append(" ");
        }

        //打印中间文字
        sb.append(middleText);

        //打印右侧文字和中间文字的空格
        for (int i = 0; i < marginBetweenMiddleAndRight; i++) {
            // The delete after this loop removes the last character appended so far: one space
            // when the right margin is positive, otherwise the end of the middle text or of the
            // left margin.
            sb.append(" ");
        }

        //打印最右侧文字,并去最后一个字符
        sb.delete(sb.length() - 1, sb.length()).append(rightText);
        return sb.toString();
    }

    /**
     * ESC/POS sequences: ESC @ resets, ESC a n sets alignment 0/1/2 for left/centre/right, ESC E n
     * switches bold on or off, and ESC 2 restores default line spacing.
     */
    public static final byte[] RESET = {27, 64};
    public static final byte[] ALIGN_LEFT = {27, 97, 0};
    public static final byte[] ALIGN_CENTER = {27, 97, 1};
    public static final byte[] ALIGN_RIGHT = {27, 97, 2};
    public static final byte[] BOLD = {27, 69, 1};
    public static final byte[] BOLD_CANCEL = {27, 69, 0};
    /**
     * GS ! n sets character size: 17 is double width and height, 16 double width, 1 double height,
     * 0 normal.
     */
    public static final byte[] DOUBLE_HEIGHT_WIDTH = {29, 33, 17};
    public static final byte[] DOUBLE_WIDTH = {29, 33, 16};
    public static final byte[] DOUBLE_HEIGHT = {29, 33, 1};
    public static final byte[] NORMAL = {29, 33, 0};
    public static final byte[] LINE_SPACING_DEFAULT = {27, 50};

    private void getOrderPrintData(String dno) {
        String deviceId = "";
        String queryPath = "";
        try {
            // If the device id cannot be read, deviceId stays empty and the request still goes out.
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception ex) {
        }
        // The query is appended after a slash to the base address from getWebConfig, and deviceId
        // travels as the userid parameter.
        queryPath = "index.php?ctrl=app&action=getorderprintdata&dno=" + dno + "&datatype=json&userid=" + deviceId;
        String url = myApp.getWebConfig() + "/" + queryPath;
        Log.e("url---print", url);
        HashMap<String, String> Params = new HashMap<String, String>();
        RequestManager.getInstance(context).requestAsyn(url, 0, Params, new RequestManager.ReqCallBack() {
            @Override
            public void onReqSuccess(Object result) {
                Log.e("add--result", result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());

                    Message message = new Message();
                    // A response whose error field is the string "true" is dropped silently; one
                    // missing error or msg throws a JSONException, which is only logged.
                    if (jsonObject.getString("error").equals("true")) {
                        return;
                    }
                    JSONObject msgObj = jsonObject.getJSONObject("msg");
                    Log.e("获取数据",msgObj.toString());
                    // Queued as the msg object's JSON string, the form SocketThread parses with
                    // Gson, and followed by exactly one PrintData message.
                    printDataQueue.enqueue(msgObj.toString());
                    message.arg1 = PrintData;
                    messageHandler.sendMessage(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request queues nothing, so nothing prints for this dno.
                Log.e("result", errorMsg);
                Toast.makeText(context, "网络延迟,请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        System.out.println("onDestroy invoke");
        super.onDestroy();
        // Dropping pending messages stops queued PrintData or fetch work from running after the
        // receivers are unregistered below. Quitting the print looper drops jobs not yet started.
        messageHandler.removeCallbacksAndMessages(null);
        printHandler.getLooper().quit();
        if (mBluetoothSocket != null) {
            try {
                mBluetoothSocket.close();
            } catch (Exception ieException) {
            }
            mBluetoothSocket = null;
        }
        if (mBluetoothDevice != null) {
            mBluetoothDevice = null;
        }

        if (mBluetoothAdapter != null) {
            mBluetoothAdapter = null;
        }
        //关闭监听服务广播接收者
        unregisterReceiver(BlueStatusReceiver);
        unregisterReceiver(BluetoothTaskReceiver);

    }


}
