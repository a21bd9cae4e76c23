// Stand-in for the old WeChat SDK's WXAPIFactory and the WeChat app behind it (billing; not served by any
// registry): no payment is made. sendReq answers the way the WeChat app does, by starting the calling app's
// <package>.wxapi.WXPayEntryActivity, here always with errCode -2 (not paid). Only a test may set `answer` to 0.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    public static int answer = -2;

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                String pkg = context.getPackageName();
                Intent result = new Intent().setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                result.putExtra("errCode", answer);
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(result);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("errCode")) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("errCode", -1);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
