/*
 * Wraps one HTTP request as a Runnable. A constructor builds the URL and parameter map, exec
 * queues the object on NetThreadPool, and run performs a GET, a POST or a multipart file POST
 * through ThinkHttp and posts the reply to a Handler. With RESULT_HTML the message object is the
 * raw response string. With RESULT_JSONOBJECTMAP it is the map from ThinkAnalyze.AnalyzeResult,
 * which may be null. The GET/POST constructor appends the static mSysArg, set by AddArgs, to the
 * URL, so AddArgs must be called before that constructor runs.
 */
package com.teltenor.core.net;

import android.os.Handler;
import android.os.Message;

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

/**          
 * 类描述：http 请求操作 统一入口 
 */
public class ThinkHttRunnable implements Runnable {
	
	private static final String TAG = ThinkHttRunnable.class.getName();
	private String mURL = "";
	public static final int TYPE_GET = 1;
	public static final int TYPE_POST = 2;
	public static final int TYPE_POST_FILE = 3;
	public static final int RESULT_HTML = 1;
	public static final int RESULT_JSONOBJECTMAP = 2;
	Map<String, String> mArg = null;
	private int mMethod = TYPE_GET;
	private int mResultType = RESULT_HTML;
	Handler mHandler;
	/**
	 * The default message what, used until exec replaces it.
	 */
	int mCallwhat = 8000;
	
	private static final String url1="oOSrsvD9GN63*kwmrcPlq4l7TsyalFcGPcjkZpyGXt9SafMS0ZlhV8YlcwhHHziBOLSvzApjMnJV*tbuXTDGMsCMxADRmOhV";

	
	String mFileservername;
	List<File> mListFiles;

	public ThinkHttRunnable() {
		// Gets the address by decrypting url1 with ThinkSimpleCrypto. mMethod stays TYPE_GET and
		// mArg stays null.
		mURL = ThinkSimpleCrypto.getEntity("CRYPTO_KEY_PLACEHOLDER").decrypt(url1);
		mArg = null;
	
		mResultType = RESULT_HTML;
				
	}



	/**
	 * 
	 * @param pURL
	 *            url地址
	 * @param pArg
	 *            请求指定的参数
	 * @param pMethod
	 *            请求的方式 (TYPE_GET/TYPE_POST/TYPE_POST_FILE, 1/2/3)
	 * @param pResultType
	 *            (1,2)结果类型
	 */
	public ThinkHttRunnable(String pURL, Map<String, String> pArg, int pMethod,
			int pResultType) {
			mArg = pArg;
			if (mArg == null) {
				mArg = new HashMap<String, String>(5);
			}
			String args = addSysArgs(pURL);
			mURL = pURL + args;
			// Runs once mArg is non-null and adds "k" when "a" is non-empty.
			AddAidaArg();
			mMethod = pMethod;
			mResultType = pResultType;
	
	}

	/**
	 * 
	 * @param pURL
	 *            url地址
	 * @param pArg
	 *            请求指定的参数
	 * @param pResultType
	 *            (1,2)结果类型
	 * @param pListFiles
	 *            上传文件列表
	 * @param pFileservername
	 *            文件服务名
	 */
	public ThinkHttRunnable(String pURL, Map<String, String> pArg,
			int pResultType, List<File> pListFiles, String pFileservername) {
		mURL = pURL;
		// This constructor neither null-checks pArg nor appends mSysArg. AddAidaArg dereferences
		// mArg, so pArg must be non-null.
		mArg = pArg;
		mMethod = TYPE_POST_FILE;
		mResultType = pResultType;
		mFileservername = pFileservername;
		AddAidaArg();
		mListFiles = pListFiles;
	}

	
	/**
	 * Shared by all instances and read only when the GET/POST constructor runs.
	 */
	public static Map<String, String> mSysArg = null;

	/**
	 * 描述：添加业务参数
	 * @param map
	 */
	public static void AddArgs(Map<String, String> map) {
	
		mSysArg = map;
	}
	
	/**
	 * 方法说明：添加操作系统参数 提交给服务器
	 * 逻辑描述： 使用前需要添加参数
	 */
	private  String addSysArgs(String url) {
		String sb = "";
		if (mSysArg != null) {				
					boolean iswh = false;
					if (url.contains("?")) {
						iswh = true;
					}
					
					sb = mapToString(mSysArg, iswh);			
		}
		return sb;
	}

	/**
	 * Map转化为以 &名字=值 拼装的字符串
	 * 
	 * @param map
	 *            要拼装的Map
	 * @return 以"名字=值&名字=值..."拼装的字符串
	 */
	private static String mapToString(Map<String, String> map,boolean ishwm) {
		if (map != null && map.size() > 0) {
			StringBuilder sb = new StringBuilder();
			boolean isf = false;
			// Without an existing query the string opens with "?" and the first pair has no "&".
			// Only values are URL-encoded, so {os:"a b"} gives "?os=a+b", or "&os=a+b" when ishwm
			// is true.
			if (ishwm==false) {				
				sb.append("?");
				isf = true;
			}
			try {
				for (String key : map.keySet()) {
					if (isf) {
						sb.append(key + "=" + URLEncoder.encode(map.get(key), "UTF-8"));
						isf = false;
					} else {
						sb.append("&" + key + "="+ URLEncoder.encode(map.get(key), "UTF-8"));
					}					
				}
			} catch (UnsupportedEncodingException e) {
				return null;
			}
			return sb.toString();
		}
		return "";
	}
	
	
	// 由参数"a"和当天日期计算出参数"k"
	private void AddAidaArg(){
		// k is built from three parts: the first character's code point in octal, then each code
		// point plus today's day of month in hex, then the last character's code point in octal.
		// For example, a="ab" on day 5 gives "141"+"66"+"67"+"142", which is "1416667142".
		Object obj= mArg.get("a");
		if (obj!=null && obj.toString().trim().length()>0) {
			String aid=obj.toString().trim();
			Calendar calendar = Calendar.getInstance();
		    int days= calendar.get(Calendar.DAY_OF_MONTH);
		    String aida="";
		    int fe=aid.codePointAt(0);
		    System.out.println(fe);
		    aida+=(Integer.toOctalString(fe));
		    System.out.println(aida);
		    int lenk=aid.length();
		    for (int i = 0; i < lenk; i++) {
				int k=aid.codePointAt(i);
				aida+=Integer.toHexString(k+days);
			}			
			aida+=Integer.toOctalString(aid.codePointAt(lenk-1));;
			mArg.put("k",aida);
		}
	}
	
	/**
	 * 开始请求分配线程进行联网操作
	 * @param pHandlder    Handlder处理器
	 * @param pCallwhat    处理器ID
	 */
	public void exec(Handler pHandlder, int pCallwhat) {
		mHandler = pHandlder;
		mCallwhat = pCallwhat;	
		// getEntity returns null when ThinkActionManager.getCopyRight is false. The request then
		// does not run and no message is sent.
		NetThreadPool thread=NetThreadPool.getEntity();
		if (thread!=null) {
			thread.execute(this);
		}
	}

	@Override
	public void run() {
		String s = null;
		switch (mMethod) {
		case TYPE_GET:
			s = GET();
			break;
		case TYPE_POST:
			s = POST();
			break;
		case TYPE_POST_FILE:
			s = POSTFILE();
			break;
		}
		
		// A result type other than 1 or 2 sends no message. A method other than 1 to 3 leaves s as
		// null.
		switch (mResultType) {
		case RESULT_HTML:
			// Posts to the handler stored by exec, using mCallwhat as the what. exec must come
			// before run, and the Message carries s even when it is null.
			Message.obtain(mHandler, mCallwhat, s).sendToTarget();
			break;
		case RESULT_JSONOBJECTMAP:
			Map<String, Object> map = ThinkAnalyze.AnalyzeResult(s);
			Message.obtain(mHandler, mCallwhat, map).sendToTarget();
			break;
		}
		
	}
	
	/**
	 * 使用Post实现联网请求
	 * @return 返回一个HTTP请求的CharSequence结果
	 */
	private String POST() {
		String s = ThinkHttp.POST(mURL, mArg);
		return s;
	}

	public String GET() {
		String s = ThinkHttp.GET(mURL, mArg);
		return s;
	}
	
	/**
	 * 上传文件流
	 * @return 返回一个HTTP请求的CharSequence结果
	 */
	public String POSTFILE() {
		String s = null;
		try {
			s = ThinkHttp.post(mURL, mListFiles, mFileservername, mArg);
		} catch (IOException e) {
			// The IOException is only logged, so s stays null and the handler receives null, or a
			// null map.
			ThinkLog.e(TAG, "find IOException....");
		}
		return s;
	}

}
