// Stand-in for Umeng Analytics' MobclickAgent (com.umeng.analytics): keeps what it is told in
// memory (RECORDED, in order) and sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent
{
	public static final List<String> RECORDED = new ArrayList<String>();

	private static synchronized void record(String what, Context context)
	{
		RECORDED.add(what + " " + context.getClass().getSimpleName());
	}

	public static void updateOnlineConfig(Context context)
	{
		record("updateOnlineConfig", context);
	}

	public static void onResume(Context context)
	{
		record("onResume", context);
	}

	public static void onPause(Context context)
	{
		record("onPause", context);
	}

	public static void onKillProcess(Context context)
	{
		record("onKillProcess", context);
	}
}
