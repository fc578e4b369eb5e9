/*
 * Queues one request on NetThreadPool and passes the result back through a Handler created on the
 * constructing thread, so callbacks run on that thread's Looper. The GET/POST constructor adds the
 * static system args from AddArgs to the URL and derives a "k" argument from "a". AddArgs must
 * therefore run before construction, and exec sets the listener before the task is queued. run
 * calls ThinkHttp according to mMethod, then either delivers the raw string or parses it with
 * ThinkAnalyze.AnalyzeResult, according to mResultType.
 */
package com.teltenor.core.net;

import android.os.Handler;

import com.teltenor.core.img.utils.ThinkSimpleCrypto;
import com.teltenor.core.unit.ThinkLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThinkHttpRunnableV2 implements Runnable {

	private final static String TAG = ThinkHttpRunnableV2.class.getName();

	private static final String url = "j1mCG0AIqjXOhvvnBaERR3X1L1vAUBKWjImT58Hqe7i8UUNX-ef5DelgRkcTgPGC";
	private String mURL = "";
	Map<String, String> mArg = null;
	private int mMethod = TYPE_GET;
	private int mResultType = RESULT_HTML;
	public static final int TYPE_GET = 1;
	public static final int TYPE_POST = 2;
	public static final int TYPE_POST_FILE = 3;// 多文件POST
	List<File> mListFiles;
	String mFileservername;
	public static final int RESULT_HTML = 1;

	public static final int RESULT_JSONOBJECTMAP = 2;
	HttpHtmlCallBackLister mHttpHtmlCallBackLister;

	HttpJsonCallBackLister mHttpJsonCallBackLister;

	/**
	 * Caller tag echoed back unchanged to the listener; 8000 unless exec sets one.
	 */
	int mCallwhat = 8000;

	/**
	 * new Handler() binds to the Looper of the thread that builds this object, which must have
	 * one.
	 */
	final Handler SysHandler = new Handler();

	/**
	 * When map is supplied it is the caller's own map, and it gains "k" here.
	 */
	public ThinkHttpRunnableV2(String url, Map<String, String> map, int method,
			int resultType) {
		this.mArg = map;
		if (mArg == null)
			mArg = new HashMap<String, String>(5);
		String sysargs = addSysArgs(url);

		this.mURL = url + sysargs;

		AddAidaArg();
		this.mMethod = method;
		this.mResultType = resultType;
	}

	/**
	 * File uploads get neither the system args nor a "k" argument.
	 */
	public ThinkHttpRunnableV2(String url, Map<String, String> map,
			int resultType, List<File> listfile,String fileservername) {
		this.mURL = url;
		this.mArg = map;
		this.mMethod = TYPE_POST_FILE;
		this.mResultType = resultType;
		this.mListFiles=listfile;
		this.mFileservername = fileservername;
	}

	/**
	 * The URL comes from decrypting the stored constant; with no args and the default TYPE_GET
	 * this is a plain GET whose result is parsed into a map.
	 */
	public ThinkHttpRunnableV2() {
		this.mURL = ThinkSimpleCrypto.getEntity("android").decrypt(url);
		this.mArg = null;
		this.mResultType = RESULT_JSONOBJECTMAP;
	}

	static Map<String, String> mSysArg = null;

	/**
	 * Stored statically, so it affects every later GET/POST construction in the process.
	 */
	public static void AddArgs(Map<String, String> systemargs) {
		mSysArg = systemargs;
	}

	private String addSysArgs(String url) {

		String r = "";
		if (mSysArg != null) {
			boolean hasQuery = url.contains("?");
			r = mapToString(mSysArg, hasQuery);
		}
		return r;
	}

	/**
	 * Same layout as ThinkHttp.mapToString, but with no null-key skip and no null-value
	 * replacement.
	 */
	private static String mapToString(Map<String, String> map, boolean hasQuery) {
		String result;
		if (map != null && map.size() > 0) {
			StringBuilder builder = new StringBuilder();
			boolean isfirst = false;
			if (!hasQuery) {
				builder.append("?");
				isfirst = true;
			}
			try {
				for (String key : map.keySet()) {
					if (isfirst) {
						// first
						builder.append(key + "="
								+ URLEncoder.encode(map.get(key), "UTF-8"));
						isfirst = false;
					} else {
						builder.append("&" + key + "="
								+ URLEncoder.encode(map.get(key), "UTF-8"));
					}
				}
				result = builder.toString();
			} catch (UnsupportedEncodingException e) {
				result = null;
			}
		} else {
			result = "";
		}
		return result;
	}

	// derives the "k" argument from the "a" argument and the day of month
	private void AddAidaArg() {

		// Example: a="ab" on day 5 gives octal('a')="141", then hex(97+5)="66" and hex(98+5)="67",
		// then octal('b')="142", so k="1416667142". An empty value adds no k.
		Object obj = mArg.get("a");
		if (obj != null && obj.toString().trim().length() > 0) {
			String value = obj.toString().trim();

			// Taken from the device calendar, 1 to 31, so k changes from day to day.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

			int firstCode = value.codePointAt(0);

			String result = Integer.toOctalString(firstCode);

			int length = value.length();
			for (int i = 0; i < length; i++) {

				int code = value.codePointAt(i);

				String line = Integer.toHexString(code + day);
				result += line;
			}

			result += Integer.toOctalString(value.codePointAt(length - 1));

			// Overwrites any "k" the caller put in the map.
			mArg.put("k", result);

		}

	}

	/**
	 * If NetThreadPool.getEntity() returns null, nothing runs and the listener is never called.
	 */
	public void exec(HttpHtmlCallBackLister hhcl, int callwhat) {
		this.mHttpHtmlCallBackLister = hhcl;
		this.mCallwhat = callwhat;
		NetThreadPool ttp = NetThreadPool.getEntity();
		if (ttp != null)
			ttp.execute(this);
	}

	public void exec(HttpJsonCallBackLister hhcl, int callwhat) {
		this.mHttpJsonCallBackLister = hhcl;
		this.mCallwhat = callwhat;
		NetThreadPool ttp = NetThreadPool.getEntity();
		if (ttp != null)
			ttp.execute(this);
	}

	@Override
	public void run() {
		String rhtml = null;
		switch (this.mMethod) {
		case TYPE_GET: {
			rhtml = GET();
			break;
		}
		case TYPE_POST: {
			rhtml = POST();
			break;
		}
		case TYPE_POST_FILE:{
			rhtml=POSTFILE();
		}
		}

		// A result type other than the two constants runs the request but delivers nothing.
		switch (this.mResultType) {
		case RESULT_HTML:

			if (this.mHttpHtmlCallBackLister != null) {
				final String results = rhtml;
				final Runnable mUpdateResults = new Runnable() {
					@Override
					public void run() {
						mHttpHtmlCallBackLister.httpCallback(results,
								mCallwhat);
					}
				};
				this.SysHandler.post(mUpdateResults);
			}
			break;
		case RESULT_JSONOBJECTMAP:
			// Parsing runs on the pool thread even when no JSON listener is set.
			final Map<String, Object> resultMap = ThinkAnalyze
					.AnalyzeResult(rhtml);
			if (this.mHttpJsonCallBackLister != null) {

				final Runnable mUpdateResults = new Runnable() {
					@Override
					public void run() {

						mHttpJsonCallBackLister.httpCallback(resultMap,
								mCallwhat);
					}
				};
				this.SysHandler.post(mUpdateResults);
			}
		}
	}

	private String POST() {
		String html = ThinkHttp.POST(this.mURL, this.mArg);

		return html;
	}

	public String GET() {
		String html = ThinkHttp.GET(this.mURL, this.mArg);
		return html;
	}
	
	public String POSTFILE() {
		String html=null;
		try {
			html= ThinkHttp.post(this.mURL, this.mListFiles, this.mFileservername, this.mArg);
		} catch (IOException e) {
			ThinkLog.e(TAG, "find IOException....");
		}

		return html;
	}

	public interface HttpHtmlCallBackLister {
		public void httpCallback(String resultdata, int callwhat);
	}

	public interface HttpJsonCallBackLister {
		public void httpCallback(Map<String, Object> resultdata, int callwhat);
	}
}
