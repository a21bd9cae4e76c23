/*
 * onCreate hands the launching intent to the WeChat API, which calls back onResp with this screen
 * as handler. onResp turns error code 0 into arg1 88 and any other code into 89, sends that
 * Message to PayBalanceAcivity's static handler h, and closes the screen.
 */
package com.talvono.sj.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.talvono.sj.PayBalanceAcivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** WeChat answers a payment by starting this screen; the result goes to PayBalanceAcivity (88 paid, 89 not). */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Message msg = new Message();
        msg.arg1 = resp.errCode == 0 ? 88 : 89;
        PayBalanceAcivity.h.sendMessage(msg);
        finish();
    }
}
