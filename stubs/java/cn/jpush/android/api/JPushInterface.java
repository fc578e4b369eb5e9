// Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): keeps the alias and the
// stopped state in memory; no push service, so no message ever comes.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface
{
	private static String sAlias;

	private static boolean sStopped;

	public static void init(Context context)
	{
	}

	public static void setDebugMode(boolean debug)
	{
	}

	public static String getAlias()
	{
		return sAlias;
	}

	// The callback is told on the main thread (code 0: set).
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback)
	{
		sAlias = alias;
		if (callback != null)
		{
			new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, null));
		}
	}

	public static void stopPush(Context context)
	{
		sStopped = true;
	}

	public static void resumePush(Context context)
	{
		sStopped = false;
	}

	public static boolean isPushStopped(Context context)
	{
		return sStopped;
	}

	public static void onResume(Context context)
	{
	}

	public static void onPause(Context context)
	{
	}
}
