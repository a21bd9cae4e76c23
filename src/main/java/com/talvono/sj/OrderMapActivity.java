/*
 * Shows an order's shop, buyer and dispatcher positions as markers on an AMap 2D map, starting
 * from coordinates passed in the launching intent. onCreate reads the extras, finds the views and
 * passes the saved state to the MapView. Once the map reports it has loaded, the camera is centred
 * on the shop and the markers are drawn from mapBean. Tapping the dispatcher text shows a loading
 * dialog and, two seconds later, requests fresh coordinates for orderId. The reply replaces
 * mapBean and goes through handler to the main thread, which removes the old markers and draws new
 * ones.
 */
package com.talvono.sj;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import bean.OrderMapBean;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;

import myapp.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import util.JudgeNum;
import util.RequestManager;
import util.ToastUtil;

/**
 * 作用：查看地图
 */
public class OrderMapActivity extends BaseActivity implements AMap.OnMapLoadedListener{
    private Context                   context;
    private TextView                  dispatcherTv;
    private MapView                   mapView;
    private AMap                      aMap;
    private AlertDialog               dialog;
    /**
     * Markers currently on the map, kept so a refresh can remove them before getLocation adds new
     * ones; each stays null until its coordinates first pass the check.
     */
    private Marker                    markerShop,markerUser,markerDispatcher;
    private LatLng                    shopLatLng,userLatLng,dispatcherLatLng;
    /**
     * One options object per marker role, reused on every redraw; position and icon are set again
     * each time before addMarker.
     */
    private MarkerOptions             optionShop = new MarkerOptions(),
                                     optionUser = new MarkerOptions(),
                                     optionDispatcher = new MarkerOptions();
    private View                      top;
    /**
     * Both are replaced in onCreate by intent extras; sendType "1" hides the dispatcher marker,
     * and orderId is sent with the refresh request.
     */
    private String                    orderId = "",sendType = "";
    /**
     * Source of every coordinate drawn; replaced in onCreate by the "map" extra and again by each
     * successful refresh. Coordinates are strings and are parsed only after passing
     * JudgeNum.isDouble.
     */
    private OrderMapBean.MsgBean      mapBean = new OrderMapBean.MsgBean();
    /**
     * Overwritten by the "type" extra; it only decides whether the dispatcher-not-accepted toast
     * appears.
     */
    private String                    type    = "normal";

    /**
     * Message codes for handler: ERROR carries the server's msg in obj, SUCCESS means mapBean has
     * been replaced, and NETWORK_ERROR covers both a failed request and an unparsable reply.
     */
    private static final int ERROR         = 0;
    private static final int SUCCESS       = 1;
    private static final int NETWORK_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_map);

        myApp   = (MyApp) getApplicationContext();
        context = this;

        orderId  = getIntent().getStringExtra("orderId");
        mapBean  = (OrderMapBean.MsgBean) getIntent().getSerializableExtra("map");
        sendType = getIntent().getStringExtra("sendType");
        type     = getIntent().getStringExtra("type");

        // initView must run first because it assigns top and mapView, which setHeadView and
        // initMap use.
        initView();
        setHeadView();
        initMap(savedInstanceState);
    }

    /**
     * 作用：设置头布局
     */
    private void setHeadView(){
        setHeaderTitle(top, "查看位置");
        setHeaderLeftImage(top, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderMapActivity.this.finish();
            }
        });

    }

    /**
     * 作用：初始化控件
     */
    private void initView(){
        // Created once and reused: shown on each dispatcher tap, and cancelled when a refresh
        // succeeds or the request fails.
        dialog        = new AlertDialog.Builder(context).setTitle("加载位置").setMessage("加载中。。。").create();
        mapView       = findViewById(R.id.map_view);
        dispatcherTv  = findViewById(R.id.tv_dispatcher);
        top           = findViewById(R.id.top);

        dispatcherTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();

                // The request starts two seconds after the dialog appears and is posted through
                // the same handler that later receives the result; repeated taps queue repeated
                // requests.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getLatLng();
                    }
                }, 2000) ;
            }
        });
    }

    /**
     * 作用：初始化地图
     * @param savedInstanceState 参数
     */
    private void initMap(Bundle savedInstanceState){
        // The MapView needs onCreate with the saved state before getMap returns a usable AMap.
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
            mapView.setSelected(true);
        }
        // Marker placement waits for this callback, so nothing is drawn before the map has loaded.
        aMap.setOnMapLoadedListener(this);
    }

    /**
     * The AMap MapView must receive the host activity's lifecycle calls, and these overrides pass
     * them on.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onMapLoaded() {
        // Both shop strings must pass the check before parsing. Otherwise the camera stays where
        // it is and a toast is shown.
        if (JudgeNum.isDouble(mapBean.getShoplat())
                && JudgeNum.isDouble(mapBean.getShoplng())){
            shopLatLng = new LatLng(Double.parseDouble(mapBean.getShoplat()),
                    Double.parseDouble(mapBean.getShoplng()));

            aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
            // Centres on the shop at zoom level 13; the buyer and dispatcher positions are not
            // used for framing.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(shopLatLng,13);
            aMap.moveCamera(cameraUpdate);
        }else{
            ToastUtil.showToastByThread(context,"定位失败请稍后重试或联系平台");
        }

        // Markers are drawn whether or not the camera moved, and getLocation repeats the shop
        // check on its own.
        getLocation();
    }

    /**
     * 作用：根据经纬度加载标记
     */
    private void getLocation(){
        // The shop, buyer and dispatcher blocks are independent, so a bad buyer coordinate still
        // leaves the shop marker drawn, each failure showing its own toast.
        if (JudgeNum.isDouble(mapBean.getShoplat())
                && JudgeNum.isDouble(mapBean.getShoplng())){
            shopLatLng = new LatLng(Double.parseDouble(mapBean.getShoplat()),
                    Double.parseDouble(mapBean.getShoplng()));
            optionShop.position(shopLatLng);
            optionShop.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_shop)));
            markerShop = aMap.addMarker(optionShop);
            markerShop.showInfoWindow();
        }else{
            ToastUtil.showToastByThread(context,"商家位置获取失败,请稍后重试或联系平台");
        }

        if (JudgeNum.isDouble(mapBean.getBuyerlat())
                && JudgeNum.isDouble(mapBean.getBuyerlng())){
            userLatLng = new LatLng(Double.parseDouble(mapBean.getBuyerlat()),
                    Double.parseDouble(mapBean.getBuyerlng()));
            optionUser.position(userLatLng);
            optionUser.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_user)));
            markerUser = aMap.addMarker(optionUser);
            markerUser.showInfoWindow();
        }else{
            ToastUtil.showToastByThread(context,"用户位置获取失败,请稍后重试或联系平台");
        }

        //sendType为1时不显示配送员
        if (!sendType.equals("1")){
            if (JudgeNum.isDouble(mapBean.getPsylat())
                    && JudgeNum.isDouble(mapBean.getPsylng())){
                dispatcherLatLng = new LatLng(Double.parseDouble(mapBean.getPsylat()),
                        Double.parseDouble(mapBean.getPsylng()));
                optionDispatcher.position(dispatcherLatLng);
                optionDispatcher.icon(BitmapDescriptorFactory
                        .fromBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.marker_dispatcher)));
                markerDispatcher = aMap.addMarker(optionDispatcher);
                markerDispatcher.showInfoWindow();
            }else{
                if (type.equals("normal")){
                    ToastUtil.showToastByThread(context,"配送员未接单");
                }
            }
        }
    }

    /**
     * 作用；获取订单位置的经纬度数据
     */
    private void getLatLng(){
        // Credentials and the order id go in the query string. The password is URI-encoded;
        // account and orderId are appended as they are.
        final String url = myApp.getWebConfig() + "/index.php?ctrl=app&action=orderlocationinfo&uid="
                + account + "&pwd=" + Uri.encode(password) + "&datatype=json&orderid=" + orderId;

        Log.e("url-map","orderid=" + orderId);

        // Left empty, because every parameter is already in the URL.
        HashMap<String, String> params = new HashMap<>();

        RequestManager.getInstance(context).requestAsyn(url, 0, params,
                new RequestManager.ReqCallBack() {
                    @Override
                    public void onReqSuccess(Object result) {
                        Log.e("add--result",result.toString());
                        JSONObject jsonObject = null;
                        Message message = new Message();
                        try {
                            jsonObject = new JSONObject(result.toString());

                            // The server signals success with error equal to the string "false".
                            // Any other value is a failure whose msg is shown as a toast.
                            if (jsonObject.getString("error").equals("false")){
                                JSONObject object = jsonObject.getJSONObject("msg");
                                // mapBean is replaced before SUCCESS is posted, so getLocation in
                                // the handler reads the new coordinates.
                                mapBean = new Gson().fromJson(object.toString(),OrderMapBean.MsgBean.class);
                                handler.sendEmptyMessage(SUCCESS);
                            }else {
                                message.what = ERROR;
                                message.obj  = jsonObject.get("msg");
                                handler.sendMessage(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed JSON is reported with the same toast as a failed request.
                            handler.sendEmptyMessage(NETWORK_ERROR);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result",errorMsg);
                        // The dialog is closed here when the request fails; when it succeeds, the
                        // handler closes it.
                        dialog.cancel();
                        handler.sendEmptyMessage(NETWORK_ERROR);
                    }
                });
    }

    /**
     * Created during construction on the main thread, so its messages and delayed runnables run on
     * the main looper, where the map and views are touched.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case ERROR:
                    ToastUtil.showToastByThread(context,msg.obj + "");
                    break;
                case SUCCESS:
                    dialog.cancel();
                    // Old markers are removed first so the redraw does not leave duplicates. A
                    // role whose new coordinates fail the check ends up with no marker at all.
                    if (markerShop != null){
                        markerShop.remove();
                    }
                    if (markerUser != null){
                        markerUser.remove();
                    }
                    if (markerDispatcher != null){
                        markerDispatcher.remove();
                    }

                    getLocation();
                    break;
                case NETWORK_ERROR:
                    ToastUtil.showToastByThread(context,"网络延迟,请稍后重试");
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here.
            return false;
        }
    });
}
