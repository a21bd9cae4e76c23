/*
 * Shows the merchant agreement in a WebView after fetching its HTML from a web endpoint. onCreate
 * creates the handler h, wires the close button, sets the title, shows a loading dialog and then
 * calls loadDocument. The network callback stores the HTML in content and sends arg1 2, which
 * dismisses the dialog and renders it. A server error, a parse error or a transport failure sends
 * arg1 1, which shows a toast. The inner JavaScript bridge class forwards a few calls to h or to
 * new activities.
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

@SuppressLint({"SetJavaScriptEnabled","HandlerLeak"})
public class XieYiActivity extends Activity  {
	private WebView mWebView;
	private Context mcontext;
	private static final int GO_SHOP = 99;
	public static XieYiActivity shopshow = null;
	MyApp app=null;
	// arg1 2 renders content and arg1 1 shows a failure toast; 0 and any other value, including
	// the 55 and 20 sent by the bridge, do nothing.
	public Handler h = null;
	LinearLayout shoplayout = null;
	ProgressDialog progressDialog = null;
	private String id = "";
	private String zhuantiname = "";
	private String shopstr = "";
	private String pingstr = "";
	private String WebLink = "";
	private String zdylink = "";
	// Written on the request callback before code 2 is sent, and read by the handler when it
	// renders.
	private String content="";
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        setContentView(R.layout.activity_payactivity);
        
        Log.e("Activity:",getClass().getName().toString()); 
        app=(MyApp)getApplicationContext();
        initColor();
        // Adds this screen to the list returned by app.getActivity().
        app.getActivity().add(this);
        
		mcontext=this;
		// Created before loadDocument runs so the request callbacks have a handler to post to.
		h = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                case 0:
                	
                	break;
                case 2:
                	Util.dismisDialog();
                	// A local lookup that shadows the mWebView field; this file does not assign
                	// the field.
                	WebView mWebView = findViewById(R.id.webView1);
            		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");  
                	// With a null base URL, relative links in the agreement HTML have no origin to
                	// resolve against.
                	mWebView.loadDataWithBaseURL(null, ""+content, "text/html", "utf-8", null);
                	// A plain WebViewClient keeps link taps inside this WebView rather than
                	// opening an external browser.
                	mWebView.setWebViewClient(new WebViewClient());  
                    break;
               case 1:
            	   Util.dismisDialog();
            	   Toast.makeText(XieYiActivity .this, "失败:"+msg.obj.toString(), Toast.LENGTH_SHORT).show();
                   break;
                 
                }
            }
        };
        
        ((ImageView)findViewById(R.id.closebtn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				XieYiActivity.this.finish();
			}
		});
       ((TextView) findViewById(R.id.titlename)).setText("商家协议（含隐私政策）");
       
		// The dialog is dismissed only by handler codes 1 and 2.
		Util.showDialog(this,  "请求商家协议","加载中...");
		loadDocument();
    }
  
    private void loadDocument() {
		// The request carries no account or password; type=shopappxy picks the document.
		String url = app.getWebConfig() 
				+ "/index.php?ctrl=app&action=getonesingle&type=shopappxy&datatype=json";
	Log.e("gt---json--url", url);

	HashMap<String, String> params = new HashMap<>();

	RequestManager.getInstance(this).requestAsyn(url,
			0, params,
			new RequestManager.ReqCallBack() {

				@Override
				public void onReqSuccess(Object json) {
					Log.e("gt--json", json.toString());
					Message msg = new Message();
					try {
						JSONObject root = new JSONObject(json.toString());
						String error = root.getString("error");

						// Any value of error other than "true" goes on to parse msg as an object.
						if (error.equals("true")) {
							msg.obj = root.getString("msg").toString();
							msg.arg1 = 1;
							h.sendMessage(msg);
							return;
						}
						
						// msg must be an object with a content string; anything else throws and
						// shows the exception text through code 1.
						JSONObject jo =root.getJSONObject("msg");
						content=jo.getString("content");
						msg.arg1 = 2;
						h.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						msg.arg1 = 1;
						msg.obj = e.getMessage().toString();
						h.sendMessage(msg);
					}
				}

				@Override
				public void onReqFailed(String errorMsg) {
					Log.e("result", errorMsg);
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = errorMsg;
					h.sendMessage(msg);
				}
			});
}
    
    
    //内部类，JS调用这个类中的方法
    private final class Waimairenjsobj {
        @JavascriptInterface
        public void call(String string) {
            Toast.makeText(XieYiActivity.this, string, Toast.LENGTH_LONG).show();
        }
        
        @JavascriptInterface
        public void loadurl(String string) {
            Log.e("loadurl", "调用js数据:" + string);
        }
        
        @JavascriptInterface
        public void remind(String btnname,String btnurl,String title,String shopingcart) {
        	
           
        }
        
        @JavascriptInterface
        public void dolink(String str) {
            Log.e("PayACtivity", "调用js数据:" + str);
        }
        
        @JavascriptInterface
        public void dolink() {
            Log.e("PayACtivity", "调用js数据:");
        }
        
        @JavascriptInterface
        public void goCtrl(String t,String id) {
        	// "orderdet" finishes this screen before starting a bare Intent, "postmsg" sends arg1
        	// 55, which the handler ignores, and any other value starts the Intent first and then
        	// finishes.
        	Mylog.d("PayACtivity","调用js数据:getgoodsinfo");
        	if (t.equals("orderdet")){
        		XieYiActivity.this.finish();
        		Intent intent = new Intent();
				XieYiActivity.this.startActivity(intent);
        	}else if(t.equals("postmsg")){
        		Message msg = new Message();
				msg.arg1 =55;
				h.sendMessage(msg);
        	}else{
        		Intent intent = new Intent();
				XieYiActivity.this.finish();
				XieYiActivity.this.startActivity(intent);
        	}
        	
           
        }
        
        @JavascriptInterface
        public void gotizhi() {
        
           
        }
      
        
        @JavascriptInterface
        public void alert(String str) {
        
           
        }
        
        @JavascriptInterface
        public void goshop(
        		String type ,
        		String  titlebart ,
        		String gotoshopurl ,
        		String category
        		) {
        
           
        }
    
        @JavascriptInterface
        public void loading() {
        
           
        }
        
        @JavascriptInterface
        public void loading(String url) {
        
           
        }
        @JavascriptInterface
        public void hideloading(String jsonstr) {
        	
           
        }
        @JavascriptInterface
        public void delonecart(String jsonstr) {
        	// Forwards the JSON text as arg1 20, for which the handler's switch has no case.
        	Message msg = new Message();
			msg.obj = jsonstr;
			msg.arg1 =20;
			h.sendMessage(msg);
           
        }
        
    }
    
    public void setTranslucentStatus() {
		// Below KitKat nothing changes; from KitKat on, the translucent status bar flag is OR-ed
		// into the existing window flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);
		}
	}
	private void initColor() {

	}
    
    @Override
	public void onStart() {

		super.onStart();

	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, finishes the screen; returning false
		// leaves every key, back included, to the framework's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			XieYiActivity.this.finish();
		}
		
		return false;

	}
    
    public void loadUrl(String url) {
	}
}
