// Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), a payment service:
// the WeChat app is not installed, so sendReq sends and pays nothing. Only a test's own call
// (setTestAppInstalled) makes it installed; then sendReq keeps the request in SENT, and still
// nothing pays.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory
{
	public static final List<BaseReq> SENT = new ArrayList<BaseReq>();

	private static boolean sAppInstalled;

	public static void setTestAppInstalled(boolean installed)
	{
		sAppInstalled = installed;
	}

	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new IWXAPI()
		{
			@Override
			public boolean registerApp(String id)
			{
				return sAppInstalled;
			}

			@Override
			public boolean isWXAppInstalled()
			{
				return sAppInstalled;
			}

			@Override
			public boolean isWXAppSupportAPI()
			{
				return sAppInstalled;
			}

			@Override
			public boolean sendReq(BaseReq req)
			{
				if (sAppInstalled)
				{
					SENT.add(req);
				}
				return sAppInstalled;
			}
		};
	}
}
