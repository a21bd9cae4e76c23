// Stand-in for the old WeChat SDK's BaseResp (billing; not served by any registry): 0 paid, -2 cancelled.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
