// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk.modelbase): a request to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq
{
}
