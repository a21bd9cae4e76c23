/*
 * Fetches the privacy-policy text from the server and renders it as HTML in a WebView. onCreate
 * builds the screen and the Handler h, shows a loading dialog and calls loadDocument. That
 * method's request callbacks parse the JSON, save the HTML into content and post arg1 2, or post
 * arg1 1 with an error text. h runs on the UI thread it was created on; it closes the dialog and
 * then toasts or renders. The flow matches XieYiServerActivity except for the query type and the
 * title text.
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

@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"}) public class XieYiYinSiActivity  extends Activity {


    MyApp app = null;
    public Handler h = null;
    LinearLayout shoplayout = null;
    ProgressDialog pd=null;

    public  static XieYiYinSiActivity shopshow=null;

    private WebView mWebView;
    private Context mcontext;
    private static final int GO_SHOP = 99;
    private String id = "";
    private String zhuantiname = "";
    private String shopstr = "";
    private String pingstr = "";
    private String WebLink = "";
    private String zdylink = "";


    // Holds the policy HTML between the callback that writes it and the handler that loads it; it
    // is "" before any successful reply.
    private String content = "";



    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payactivity);

        Log.e("Activity:", this.getClass().getName().toString() );
        app = (MyApp) getApplicationContext();
        initColor();
        // Registers this activity in the collection returned by MyApp.getActivity().
        app.getActivity().add(this);

        mcontext=this;

        // arg1: 1 = request error, 2 = policy content loaded
        h=new  Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only arg1 1 and 2 have effects; 0 and all other values fall through without
                // action.
                switch (msg.arg1){
                    case 0:
                    {
                        break;
                    }
                    case 1:
                    {
                        // Closes the dialog shown in onCreate before the failure toast.
                        Util.dismisDialog();
                        // msg.obj is the server's "msg" text, the parser's exception message or
                        // the request's failure message.
                        Toast.makeText(XieYiYinSiActivity.this,"失败:"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 2:
                    {

                        Util.dismisDialog();

                        // content was assigned before this message was queued, so it is complete
                        // when the view loads it.
                        WebView webView = findViewById(R.id.webView1);

                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        // A null base URL makes the document's origin about:blank, so relative
                        // references in content do not resolve to the server.
                        webView.loadDataWithBaseURL(null, ""+content, "text/html",
                                "utf-8", null);

                        // With a default WebViewClient, links followed from the policy page open
                        // inside this WebView instead of in an external app.
                        webView.setWebViewClient(new WebViewClient());


                        break;
                    }

                }

            }
        };


        // Tapping the close icon simply finishes the activity.
        ImageView btn=findViewById(R.id.closebtn);
        btn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titlename=findViewById(R.id.titlename);
        titlename.setText("隐私政策");
        // Remains visible until the handler sees arg1 1 or 2, so each branch of loadDocument posts
        // exactly one of these.
        Util.showDialog(this,
                "隐私政策","加载中...");

        loadDocument();

    }

    @SuppressLint("ShowToast") private void loadDocument(){
        // Same endpoint as the service-agreement screen except type=xy_ys.
        String url = app.getWebConfig()+"/index.php?ctrl=app&action=getonesingle&type=xy_ys&datatype=json";
        Log.e("gt---json--url", url);
        final HashMap<String, String> param = new HashMap<String, String>();
        // The int argument 0 and the empty map are passed unchanged; the reply comes back
        // asynchronously through ReqCallBack.
        RequestManager.getInstance(this).requestAsyn(url,
                0, param,
                new RequestManager.ReqCallBack() {
                    @Override public void onReqSuccess(Object result) {
                        Log.e("gt--json", result.toString());

                        Message msg = new Message();

                        try {
                            // A reply such as {"error":"true","msg":"…"} takes the branch below,
                            // with msg shown as text; any other error value requires msg to be an
                            // object containing content.
                            JSONObject obj = new JSONObject(result.toString());

                            if (obj.getString("error").equals("true")){
                                msg.obj = obj.getString("msg");
                                msg.arg1=1;
                                h.sendMessage(msg);
                                return;
                            }
                            // A non-object msg or a missing content throws JSONException, which
                            // the catch turns into an arg1 1 message.
                            JSONObject info= obj.getJSONObject("msg");

                            // Assigned before posting because the handler takes the HTML from this
                            // field, not from msg.obj.
                            content = info.getString("content");

                            msg.arg1 = 2;
                            h.sendMessage(msg);

                        } catch (JSONException e) {
                            // Treats a parse error like a server error: the dialog closes and the
                            // exception text is toasted.
                            e.printStackTrace();
                            msg.arg1=1;
                            msg.obj=e.getMessage().toString();
                            h.sendMessage(msg);
                        }


                    }

                    // Network or request failure also posts arg1 1, so the dialog is dismissed in
                    // this case as well.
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

        // Repeated back events from holding the key are skipped; only the initial press finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();

        }
        // Always false, so no key event is reported as consumed.
        return false;
    }

    public void setTranslucentStatus() {
        // Below KITKAT (API 19) the flag does not exist, so the window attributes are left
        // untouched.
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



    // These @JavascriptInterface methods can be invoked by page script after
    // addJavascriptInterface. They run on a WebView thread, which is why state changes are posted
    // to h rather than done directly.
    private final class Waimairenjsobj {

        /**
         * Displays the text from script in a long-duration toast.
         */
        @JavascriptInterface public void call(final String text) {

            Toast.makeText(XieYiYinSiActivity.this, text,Toast.LENGTH_LONG).show();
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

            // Branches on goCtl: "postmsg" sends arg1 55 to h, while any other value finishes the
            // activity and starts a new Intent. dataparam is unused.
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
         * Posts the script's string to h as msg.obj with arg1 20 so that it is processed on the
         * handler's thread.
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
