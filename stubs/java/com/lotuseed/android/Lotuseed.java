// Stand-in for the Lotuseed analytics SDK (com.lotuseed.android): keeps what it is told in memory
// (RECORDED, in order) and sends nothing.
package com.lotuseed.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Lotuseed
{
	public static final List<String> RECORDED = new ArrayList<String>();

	public static synchronized void onResume(Context context)
	{
		RECORDED.add("onResume " + context.getClass().getSimpleName());
	}

	public static synchronized void onPause(Context context)
	{
		RECORDED.add("onPause " + context.getClass().getSimpleName());
	}
}
