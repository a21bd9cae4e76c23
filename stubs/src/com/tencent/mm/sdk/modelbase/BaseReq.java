// Stand-in for the old WeChat SDK's BaseReq (billing; not served by any registry).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
