/*
 * checkUpdateInfo calls the backend's appversion action. Only an answer with error "false" and a
 * versioncode above the one given to the constructor leads to showNotice. showNotice shows the new
 * version's content in a dialog whose confirm button opens downurl. Any other answer, a parse
 * failure or a failed request shows nothing.
 */
package myclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import myapp.MyApp;
import util.RequestManager;

// Asks the backend for the newest version and offers the download when it is newer.
public class updateManager {
    private final Context mContext;
    /**
     * The installed version to compare against. Only a strictly larger server versioncode triggers
     * the notice, so 5 against 5 shows nothing.
     */
    private final int versionCode;

    public updateManager(Context context, int versionCode) {
        this.mContext = context;
        this.versionCode = versionCode;
    }

    /**
     * The backend address comes from the constructor's context, while the request and the dialog
     * use the context passed here.
     */
    public void checkUpdateInfo(final Context context) {
        String url = ((MyApp) mContext.getApplicationContext()).getWebConfig()
                + "/index.php?ctrl=app&action=appversion&datatype=json";
        RequestManager.getInstance(context).requestAsyn(url, 0, new HashMap<String, String>(), new RequestManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (!json.getString("error").equals("false")) {
                        return;
                    }
                    JSONObject msg = json.getJSONObject("msg");
                    if (msg.getInt("versioncode") > versionCode) {
                        showNotice(context, msg.optString("content"), msg.optString("downurl"));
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

    private void showNotice(final Context context, String content, final String downurl) {
        // A finishing activity cannot host a new dialog, so the notice is dropped.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage(content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts an ACTION_VIEW intent for downurl; what opens it depends on the
                        // URL and the installed apps.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downurl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
