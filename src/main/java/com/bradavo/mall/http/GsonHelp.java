/*
 * Lazily creates one shared Gson, using double-checked locking on the class for thread-safe first
 * creation.
 */
package com.bradavo.mall.http;

import com.google.gson.Gson;

public class GsonHelp
{
	public static Gson gson;

	public static Gson newInstance()
	{
		if (gson == null)
		{
			synchronized (GsonHelp.class)
			{
				if (gson == null)
				{
					gson = new Gson();
				}
			}
		}
		return gson;
	}

	private GsonHelp()
	{

	}
}
