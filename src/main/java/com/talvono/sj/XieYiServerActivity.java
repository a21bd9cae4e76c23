/*
 * Loads a service-agreement text from the server and shows it as HTML in a WebView. onCreate sets
 * up the layout, the Handler h and the close button, opens a loading dialog, then calls
 * loadDocument. loadDocument starts an asynchronous request whose callbacks parse the JSON reply,
 * store the HTML in content and post a Message to h. Because h is created in onCreate, it is bound
 * to the UI thread's Looper, so it can safely dismiss the dialog and then either toast an error or
 * render content. h must exist before loadDocument runs, because both callbacks post to it.
 */
package com.talvono.sj;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import myapp.MyApp;
import myapp.Mylog;

import myclass.Util;

import org.json.JSONException;
import org.json.JSONObject;

import util.RequestManager;

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"}) public class XieYiServerActivity  extends Activity {


    MyApp app = null;
    public Handler h = null;
    LinearLayout shoplayout = null;
    ProgressDialog pd=null;

    public  static  XieYiServerActivity shopshow=null;

    private WebView mWebView;
    private Context mcontext;
    private static final int GO_SHOP = 99;
    private String id = "";
    private String zhuantiname = "";
    private String shopstr = "";
    private String pingstr = "";
    private String WebLink = "";
    private String zdylink = "";

    // HTML body of the agreement. The request callback writes it just before posting arg1 2, and
    // the handler reads it when rendering. It stays "" until a successful reply arrives.
    private String content = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payactivity);

        Log.e("Activity:", this.getClass().getName().toString() );
        app = (MyApp) getApplicationContext();
        initColor();
        // Adds this instance to the activity collection returned by MyApp.getActivity().
        app.getActivity().add(this);

        mcontext=this;

        // arg1: 1 = request error, 2 = agreement content loaded
        h=new  Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Case 0, and any arg1 value other than 1 or 2, does nothing here.
                switch (msg.arg1){
                    case 0:
                    {
                        break;
                    }
                    case 1:
                    {
                        // Closes the dialog opened by Util.showDialog in onCreate before reporting
                        // the failure.
                        Util.dismisDialog();
                        // msg.obj holds the server's "msg" text, the JSONException message or
                        // the request's failure message.
                        Toast.makeText(XieYiServerActivity.this,"失败:"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2:
                    {
                        Util.dismisDialog();
                        // The view is looked up at render time; content was already assigned by
                        // the callback before this message was posted.
                        WebView webView = findViewById(R.id.webView1);

                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        // With a null base URL the page loads as about:blank, so relative links
                        // inside content have nothing to resolve against.
                        webView.loadDataWithBaseURL(null, ""+content, "text/html",
                                "utf-8", null);

                        // A plain WebViewClient keeps links clicked in the rendered page loading
                        // inside this WebView instead of handing them to another app.
                        webView.setWebViewClient(new WebViewClient());

                        break;
                    }

                }

            }
        };

        // The close icon only finishes the activity.
        ImageView btn=findViewById(R.id.closebtn);
        btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titlename=findViewById(R.id.titlename);
        titlename.setText("服务协议");
        // The dialog stays up until the handler processes arg1 1 or 2, so every outcome of
        // loadDocument must post one of them.
        Util.showDialog(this,
                "请求服务协议","加载中...");

        loadDocument();

    }

    @SuppressLint("ShowToast") private void loadDocument(){
        // Endpoint built on the base from getWebConfig; type=xy_fw is the only query value that
        // differs from XieYiYinSiActivity's request, which uses xy_ys.
        String url = app.getWebConfig()+"/index.php?ctrl=app&action=getonesingle&type=xy_fw&datatype=json";
        Log.e("gt---json--url", url);
        final HashMap<String, String> param = new HashMap<String, String>();
        // Sends the request with the int argument 0 and an empty parameter map; the result arrives
        // later through ReqCallBack, not as a return value.
        RequestManager.getInstance(this).requestAsyn(url,
                0, param,
                new RequestManager.ReqCallBack() {
                    @Override public void onReqSuccess(Object result) {
                        Log.e("gt--json", result.toString());

                        Message msg = new Message();

                        try {
                            // Expected shape, e.g. {"error":"false","msg":{"content":"<p>…</p>"}}:
                            // error is read as a string and compared with "true"; on "true", msg
                            // is read as text, otherwise as an object whose content is kept.
                            JSONObject obj = new JSONObject(result.toString());

                            if (obj.getString("error").equals("true")){
                                msg.obj = obj.getString("msg");
                                msg.arg1=1;
                                h.sendMessage(msg);
                                return;
                            }
                            // If msg is not an object or lacks content, these calls throw
                            // JSONException and the catch reports it, so a malformed reply still
                            // dismisses the dialog.
                            JSONObject info= obj.getJSONObject("msg");

                            // Must happen before sendMessage, since the handler reads this field
                            // rather than msg.obj.
                            content = info.getString("content");

                            msg.arg1 = 2;
                            h.sendMessage(msg);

                        } catch (JSONException e) {
                            // Parse errors use the same arg1 1 path, so the dialog closes and the
                            // exception text is toasted.
                            e.printStackTrace();
                            msg.arg1=1;
                            msg.obj=e.getMessage().toString();
                            h.sendMessage(msg);
                        }


                    }

                    // Transport failures follow the same arg1 1 route as a server-reported error;
                    // only the toast text differs.
                    @Override public void onReqFailed(String errorMsg) {
                        Log.e("result",errorMsg);
                        Message msg = new Message();
                        msg.arg1=1;
                        msg.obj=errorMsg;
                        h.sendMessage(msg);
                    }


                });


    }


    @Override
    public void onStart() {
        super.onStart();   //Always call the superclass method first

    }



    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event of a press finishes the activity; repeats generated while the
        // key is held are ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

        }
        // Returns false for every key, including back, so the event is reported as not consumed.
        return false;
    }

    public void setTranslucentStatus() {
        // FLAG_TRANSLUCENT_STATUS exists from KITKAT (API 19); on older versions the window is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window win = getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            winParams.flags |= bits;
            win.setAttributes(winParams);
        }
    }


    private void initColor() {
    }

    public void loadUrl(String Url) {

    }



    // Methods marked @JavascriptInterface become callable from page script once an instance is
    // added with addJavascriptInterface. Such calls arrive on a WebView background thread, and as
    // an inner class each method can reach h and finish() of the enclosing activity.
    private final class Waimairenjsobj {

        /**
         * Shows the script's text in a long-duration toast.
         */
        @JavascriptInterface public void call(final String text) {

            Toast.makeText(XieYiServerActivity.this, text,Toast.LENGTH_LONG).show();
        }

        @JavascriptInterface public void loadurl(final String data) {

            Log.e("loadurl", "调用js数据:" + data);
        }

        @JavascriptInterface public void dolink(String data) {
            Log.e("PayACtivity", "调用js数据:" + data);
        }

        @JavascriptInterface public void dolink() {
            Log.e("PayACtivity", "调用js数据:");
        }


        @JavascriptInterface
        public void alert(final String msg) {

        }

        @JavascriptInterface
        public void loading(final String msg) {

        }

        @JavascriptInterface
        public void hideloading(final String msg) {

        }

        @JavascriptInterface
        public void gotizhi(){
        }

        @JavascriptInterface
        public void goCtrl(final String goCtl, final String dataparam){


            Mylog.d("PayACtivity", "调用js数据:getgoodsinfo");

            // "postmsg" posts arg1 55 to h; every other value finishes this activity and starts a
            // new Intent. dataparam is not read.
            if (goCtl.equals("orderdet")){
                finish();

                Intent next =new Intent();
                startActivity(next);
            }else if (goCtl.equals("postmsg")){
                Message msg = new Message();
                msg.arg1=55;
                h.sendMessage(msg);
            }else{

                    Intent intent=new Intent();
                    finish();
                    startActivity(intent);

            }

        }


        @JavascriptInterface
        public void goshop(final String ctl,String jihuo, String leixing,
                            String param) {


        }

        /**
         * Hands the script's string to h as msg.obj with arg1 20, moving the work from the bridge
         * thread onto the handler's thread.
         */
        @JavascriptInterface
        public void delonecart( String obj) {
            Message msg= new Message();
            msg.obj=obj;
            msg.arg1=20;
            h.sendMessage(msg);

        }



        @JavascriptInterface
        public void loading() {


        }

        @JavascriptInterface
        public void remind(final String send_addr,String msgcontent,String user_send_time,String orderid) {

        }


    }

}
