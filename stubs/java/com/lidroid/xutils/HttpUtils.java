// Stand-in for xUtils 2 HttpUtils (com.lidroid.xutils): sends the request over HttpURLConnection on
// a background thread and calls the callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils
{
	private static final int TIMEOUT = 15 * 1000;

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack)
	{
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack)
	{
		final Handler main = new Handler(Looper.getMainLooper());
		// A new thread for each request; xUtils runs requests on a shared pool, three at a time by
		// default.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final String result = request(method, url, params);
					main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
				}
				catch (final HttpException e)
				{
					main.post(() -> callBack.onFailure(e, e.getMessage()));
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	// Body parameters go only with POST, as a form (multipart when a file is added).
	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException
	{
		HttpURLConnection conn = null;
		try
		{
			// Only one attempt; xUtils HttpUtils retries a failed request, three times by default.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST && params != null)
			{
				HttpEntity entity = params.getEntity();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				try (OutputStream out = conn.getOutputStream())
				{
					entity.writeTo(out);
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300)
			{
				throw new HttpException(code, conn.getResponseMessage());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream())
			{
				in.transferTo(body);
			}
			return body.toString(charset(conn.getContentType()));
		}
		catch (HttpException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// no answer from the server: code 0
			throw new HttpException(0, String.valueOf(e));
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static String charset(String contentType)
	{
		if (contentType != null)
		{
			for (String part : contentType.split(";"))
			{
				part = part.trim();
				if (part.toLowerCase().startsWith("charset="))
				{
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
