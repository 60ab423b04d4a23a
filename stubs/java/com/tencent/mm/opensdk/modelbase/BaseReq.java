/* Stand-in for the WeChat open SDK (not available here): a request to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
