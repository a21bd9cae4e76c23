/*
 * Keeps one polling loop for the logged-in account: a login broadcast, or a saved uid at creation,
 * calls start, which resets the seen-order set and refund count and posts the poll runnable on the
 * main looper; each round fires two async requests and reposts itself, and each reply is ignored
 * once polling has stopped or the uid has changed. A logout or destroy broadcast, or onDestroy,
 * calls stop, which clears the flag and removes the queued round.
 */
package com.gh.ts;

import android.net.Uri;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.gh.mutipush.GhMusicService;
import com.gh.print.BluetoothPrintService;
import com.talvono.sj.IndexActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import myapp.MyApp;
import util.RequestManager;

// While a merchant is logged in, polls new orders and the refund count every 30 s; on a change it
// tells IndexActivity.handlerCallBack (88 + 77 new orders, 99 refunds) and asks GhMusicService to ring;
// each order it has not seen yet is sent to the printer when auto-print is on.
public class GhNoticeService extends Service {
    private static final long PERIOD = 30 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Binding returns this Messenger; its Handler keeps the default handleMessage, so incoming
     * messages are not acted on.
     */
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()));
    private String uid = "";
    private String pwd = "";
    private boolean polling;
    /**
     * Ids of the last successful wait-order reply; replaced as a whole, never merged.
     */
    private Set<String> seenOrders = new HashSet<String>();
    /**
     * Starts at 0 after each login, so the first nonzero count notifies and rings.
     */
    private int seenRefunds = 0;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // stop also removes queued posts; this check ends the loop if run is reached while
            // polling is off.
            if (!polling) {
                return;
            }
            checkOrders();
            checkRefunds();
            // Reposted right after the requests are sent, not after their replies, so rounds start
            // every PERIOD whatever the response time.
            handler.postDelayed(this, PERIOD);
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("login".equals(intent.getStringExtra("type"))) {
                String useruid = intent.getStringExtra("useruid");
                if (useruid != null && !useruid.equals("")) {
                    // The password comes from the userInfo preferences, not from the broadcast.
                    start(useruid, getSharedPreferences("userInfo", MODE_PRIVATE).getString("pass", ""));
                }
            } else {
                // loginout, or com.com.gh.ts.destroy
                stop();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The login/logout action is the package name with a fixed suffix; the destroy action is a
        // second fixed name on the same filter.
        IntentFilter filter = new IntentFilter(getPackageName() + "receiver.for.ts");
        filter.addAction("com.com.gh.ts.destroy");
        registerReceiver(receiver, filter);
        SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        String savedUid = sp.getString("uid", "");
        // Resumes polling for a saved login whenever the service is created, including after a
        // sticky restart.
        if (!savedUid.equals("")) {
            start(savedUid, sp.getString("pass", ""));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stop();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void start(String uid, String pwd) {
        // Stopping first keeps a repeated login from leaving two rounds queued; the cleared set
        // makes every order in the first reply count as new, so each is sent to print and the
        // arrival rings.
        stop();
        this.uid = uid;
        this.pwd = pwd;
        seenOrders = new HashSet<String>();
        seenRefunds = 0;
        polling = true;
        handler.post(poll);
    }

    private void stop() {
        polling = false;
        handler.removeCallbacks(poll);
    }

    private String url(String action) {
        // Only pwd is URI-encoded; uid is appended as is.
        return ((MyApp) getApplicationContext()).getWebConfig() + "/index.php?ctrl=app&action=" + action
                + "&uid=" + uid + "&pwd=" + Uri.encode(pwd) + "&datatype=json";
    }

    private void checkOrders() {
        // Captured before the request so a reply that arrives after a different login is dropped.
        final String forUid = uid;
        RequestManager.getInstance(this).requestAsyn(url("appwaitorder") + "&page=1", 0, new HashMap<String, String>(),
                new RequestManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            // A missing error key throws JSONException, caught below like
                            // malformed text.
                            if (!polling || !forUid.equals(uid) || !json.getString("error").equals("false")) {
                                return;
                            }
                            JSONArray array = json.getJSONArray("msg");
                            Set<String> ids = new HashSet<String>();
                            boolean added = false;
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject row = array.getJSONObject(i);
                                // Example: seen {1,2}, reply {2,3}: order 3 prints, the sets
                                // differ, 88 and 77 are sent and it rings; reply {2}: the sets
                                // differ, both codes are sent, no ring.
                                ids.add(row.optString("id"));
                                if (!seenOrders.contains(row.optString("id"))) {
                                    added = true;
                                    print(row.optString("dno"));
                                }
                            }
                            if (!ids.equals(seenOrders)) {
                                seenOrders = ids;
                                notifyIndex(88);
                                notifyIndex(77);
                                if (added) {
                                    ring();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
    }

    private void checkRefunds() {
        final String forUid = uid;
        RequestManager.getInstance(this).requestAsyn(url("getrebackordercount"), 0, new HashMap<String, String>(),
                new RequestManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            JSONObject json = new JSONObject(result);
                            if (!polling || !forUid.equals(uid) || !json.getString("error").equals("false")) {
                                return;
                            }
                            // Example: seen 2, count 3 sends 99 and rings; count 1 sends 99
                            // without a ring.
                            int count = json.getInt("msg");
                            if (count != seenRefunds) {
                                boolean more = count > seenRefunds;
                                seenRefunds = count;
                                notifyIndex(99);
                                if (more) {
                                    ring();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                    }
                });
    }

    private void notifyIndex(int what) {
        // When the static handler is null the code is dropped; arg1 alone carries it.
        Handler target = IndexActivity.handlerCallBack;
        if (target != null) {
            Message msg = Message.obtain();
            msg.arg1 = what;
            target.sendMessage(msg);
        }
    }

    // With the printer page's 自动打印 switch on (blueInfo flag "1"), the print service prints the order's receipt.
    private void print(String dno) {
        // The flag is read for every new order, so switching auto-print applies from the next one.
        if ("1".equals(getSharedPreferences("blueInfo", MODE_PRIVATE).getString("flag", ""))) {
            startFromBackground(new Intent(this, BluetoothPrintService.class).putExtra("type", "CheckDno").putExtra("dno", dno));
        }
    }

    // The alert sound follows the login's ghtsmusic setting ("0" = off).
    private void ring() {
        // A missing setting defaults to "1", so the sound plays unless it is "0".
        if (!"0".equals(getSharedPreferences("userInfo", MODE_PRIVATE).getString("ghtsmusic", "1"))) {
            startFromBackground(new Intent(this, GhMusicService.class).setAction(GhMusicService.ACTION_PLAY));
        }
    }

    /**
     * Only IllegalStateException is caught; that print or sound is then skipped and polling
     * continues.
     */
    private void startFromBackground(Intent service) {
        try {
            startService(service);
        } catch (IllegalStateException e) {
            // background start not allowed
        }
    }
}
