/*
 * Static helpers that send HTTP requests and return the response body as a string, or null on any
 * failure. GET and the form POST use a fresh Apache DefaultHttpClient per call, all sharing the
 * one parameter set built in the static block, and both run only when the URL passes checkUrl and
 * ThinkActionManager.getCopyRight() is true. After a successful POST the first seen cookie value
 * is kept in mSession, and every later GET sends it as its Cookie header. The multipart post uses
 * HttpURLConnection and skips both the URL check and the permission check.
 */
package com.teltenor.core.net;

import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

class ThinkHttp {

	private final static String TAG = ThinkHttp.class.getName();
	private final static String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
	private final static String ENCODING_GZIP = "gzip";
	private static final String VERSION = "1.1";

	/** The time it takes for our client to timeout */
	private static final int timeoutConnection = 10000;

	/** The time it takes for our client to timeout */
	private static final int timeoutSocket = 10000;

	private static final int DEFAULT_MAX_CONNECTIONS = 5;
	private static final int DEFAULT_SOCKET_TIMEOUT = 10000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;

	/**
	 * Both values feed the static block: 5 connections per route and 10000 ms for the pool wait,
	 * connect and socket read timeouts.
	 */
	private static int maxConnections = 5;
	private static int socketTimeout = 10000;

	/**
	 * Shared by all threads; written only by the form POST, read by GET and getSession.
	 */
	private static String mSession = null;

	/**
	 * https through the SSLSocketFactory in the legacy Scheme form: the Android platform's client
	 * registers it so by default, and httpclient 4.x's default https entry does not take the
	 * platform's SSLSocketFactory.
	 */
	private static final Scheme HTTPS = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);

	/**
	 * Built once and handed to every client, so a change here affects all GET and POST calls.
	 */
	private static BasicHttpParams mBasicHttpParams = new BasicHttpParams();

	static {
		// In httpclient 4.x this is the wait, in milliseconds, for a free pooled connection.
		ConnManagerParams.setTimeout(mBasicHttpParams, socketTimeout);
		ConnManagerParams.setMaxConnectionsPerRoute(mBasicHttpParams,
				new ConnPerRouteBean(maxConnections));
		ConnManagerParams.setMaxTotalConnections(mBasicHttpParams,
				DEFAULT_MAX_CONNECTIONS);
		HttpConnectionParams.setSoTimeout(mBasicHttpParams, socketTimeout);

		HttpConnectionParams.setConnectionTimeout(mBasicHttpParams,
				socketTimeout);
		HttpConnectionParams.setTcpNoDelay(mBasicHttpParams, true);
		HttpConnectionParams.setSocketBufferSize(mBasicHttpParams,
				DEFAULT_SOCKET_BUFFER_SIZE);

		HttpProtocolParams.setVersion(mBasicHttpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams
				.setUserAgent(
						mBasicHttpParams,
						"Mozilla/5.0+(compatible;+008/0.83;+http://contact@mail.example;)");
	}

	/**
	 * Appends pampar as a query string to url and returns the body of a 200 response; any other
	 * status or an IO error gives null.
	 */
	public static String GET(String url, Map<String, String> pampar) {
		String result = null;
		if (checkUrl(url)) {

			if (!ThinkActionManager.getCopyRight()) {
				ThinkLog.e(TAG, "Warning no such permission to perform this operation");
			} else {

				boolean hasQuery = url.contains("?");
				String params = ThinkHttp.mapToString(pampar, hasQuery);
				String httpurl = url + params;
				if (url.startsWith("http")) {
					ThinkLog.e(TAG, httpurl);
				} else {
					httpurl = httpurl.replace("###", "");
				}
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.setParams(mBasicHttpParams);
				httpclient.getConnectionManager().getSchemeRegistry().register(HTTPS);
				HttpGet httpget = new HttpGet(httpurl);
				// Carries the value stored by an earlier successful POST.
				httpget.setHeader("Cookie", mSession);
				try {

					HttpResponse httpResponse = httpclient.execute(httpget);
					int code = httpResponse.getStatusLine().getStatusCode();
					if (code == 200) {
						result = EntityUtils.toString(httpResponse.getEntity());
					} else {
						ThinkLog.e(TAG, "http get back error errorid:" + code);
					}
				} catch (ClientProtocolException e) {
					ThinkLog.e(TAG, "ClientProtocolException ........");
				} catch (IOException e) {
					ThinkLog.e(TAG, "IOException ........");
				} finally {
					// Each call owns its client, so shutting it down here frees its connections;
					// no connection is reused across calls.
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	/**
	 * Turns map into form pairs in key iteration order; a "k" entry is sent both in the body and
	 * on the URL.
	 */
	public static String POST(String url, Map<String, String> map) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
		if (map != null) {
			for (String key : map.keySet()) {
				nvps.add(new BasicNameValuePair(key, map.get(key)));
			}

			Object keyobj = map.get("k");
			if(keyobj != null){
				url += "&k="+keyobj.toString();
			}
		}
		return POST(url, nvps);
	}

	/**
	 * Sends nvps as a UTF-8 form body; a 200 body is trimmed and unescaped before it is returned.
	 */
	public static String POST(String url, List<NameValuePair> nvps) {
		String result = null;
		if (checkUrl(url)) {
			if (!ThinkActionManager.getCopyRight()) {
				ThinkLog.e(TAG, "Warning no such permission to perform this operation");
			} else {
				if (url.startsWith("http")) {
					ThinkLog.e(TAG, url);
				} else {
					url = url.replace("###", "");
				}
				DefaultHttpClient httpclient = new DefaultHttpClient();
				httpclient.setParams(mBasicHttpParams);
				httpclient.getConnectionManager().getSchemeRegistry().register(HTTPS);
				HttpPost httpost = new HttpPost(url);
				try {
					httpost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpclient.execute(httpost);
					int code = httpResponse.getStatusLine().getStatusCode();
					if (code == 200) {
						// The client is new for this call, so its store holds only cookies
						// received during this request.
						CookieStore cookie = httpclient.getCookieStore();
						ThinkLog.e("sesssions", "cookies: " + cookie.getCookies().size());
						// Once mSession is set, later responses never replace it until the process
						// restarts.
						if (cookie != null && mSession == null) {
							List<Cookie> cookies = cookie.getCookies(); // 看下现在的cookie
							// the value of the last cookie is kept as the session
							for (Cookie c : cookies) {
								mSession = c.getValue();
								ThinkLog.e("sesssion", c.getName());
							}
						}

						result = EntityUtils.toString(httpResponse.getEntity());
						if (result == null) {
							ThinkLog.e(TAG, "http post result is null");
						} else {
							// Whitespace is trimmed and "&quot;" becomes a double quote, e.g.
							// "&quot;ok&quot; " becomes "\"ok\"".
							result = result.trim().replace("&quot;", "\"");
						}
					} else {
						ThinkLog.e(TAG, "http post back error errorid:" + code);
					}
				} catch (UnsupportedEncodingException e) {
					ThinkLog.e(TAG, "UnsupportedEncodingException ........");
				} catch (ClientProtocolException e) {
					ThinkLog.e(TAG, "ClientProtocolException ........");
				} catch (IOException e) {
					ThinkLog.e(TAG, "IOException ........");
				} finally {
					httpclient.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	private static boolean checkUrl(String url) {
		boolean r = false;
		if (ThinkStringU.isEmpty(url)) {
			ThinkLog.e(TAG, "GET find url is null");
		}else if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("###")){
			r = true;
		}else {
			ThinkLog.e(TAG, "GET find url is not start http:// or https://  this url:" + url);
		}
		return r;
	}

	/**
	 * Map键值对转字符串
	 * 
	 * @param map
	 * @param hasQuery whether the url already contains a "?"
	 * @return the query string, or null if encoding fails
	 */
	private static String mapToString(Map<String, String> map, boolean hasQuery) {
		// A null or empty map gives "", so callers can always concatenate the result.
		String result;
		if (map != null && map.size() > 0) {
			StringBuilder builder = new StringBuilder();
			boolean isfirst = false;
			if (!hasQuery) {
				builder.append("?");
				isfirst = true;
			}
			try {
				// A null key is skipped and a null value is written back into the caller's map as
				// "", so {a:null} gives "?a=".
				for (String key : map.keySet()) {
					if (key != null) {
						if (map.get(key) == null) {
							map.put(key, "");
						}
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
				}
				result = builder.toString();
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported, so this branch is not reached in practice.
				result = null;
			}
		} else {
			result = "";
		}
		return result;
	}
	/** 
     * 发送post请求，上传File 
     * @param actionUrl 
     * @param files 上传的文件 
     * @param fileservername 文件字段名 
     * @param params 参数 
     * @return 
     */  
    @SuppressWarnings("deprecation")
	public static String post(String actionUrl,List<File> files,String fileservername,Map<String,String> params)  
        throws IOException {  
    	 new DefaultHttpClient();
    	 HttpURLConnection conn = null;
         try {  
             if (params != null && params.size() > 0) {
					StringBuilder sb = new StringBuilder();
					// An index above 0 means the URL already has a query part, so "&" is used;
					// otherwise "?" is used.
					if(actionUrl.indexOf("?")>0)
					sb.append("&");
					else
						sb.append("?");
					
					boolean isfirst = true;
					for (String key : params.keySet()) {
						
						if(isfirst){
							// The one-argument encode uses the platform default charset.
							sb.append(key + "=" + URLEncoder.encode(params.get(key))); 
							isfirst=false;
						}else{
							sb.append("&"+key + "=" + URLEncoder.encode(params.get(key))); 
						}
					}
					
					  actionUrl+=sb.toString();
				
			}  
              
            // The text between parts and the closing marker must use this same value as the
            // Content-Type header.
            String BOUNDARY = "------------------------7dc2fd5c0894"; // 数据分隔线  
            // 实际数据分隔线  
            byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();  
            ThinkLog.e(TAG, actionUrl);  
            URL url = new URL(actionUrl);  
            conn=(HttpURLConnection)url.openConnection();  
            conn.setDoOutput(true);// 允许输出  
            conn.setDoInput(true);// 允许输入  
            conn.setUseCaches(false);// 不使用Cache  
            conn.setRequestMethod("POST");  
            conn.setRequestProperty("connection", "Keep-Alive");  
            conn.setRequestProperty("user-agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Win64; x64; Trident/5.0)");  
            conn.setRequestProperty("Charsert", "UTF-8");  
            conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + BOUNDARY);  
            OutputStream out = new DataOutputStream(conn.getOutputStream());  
            StringBuffer args=new StringBuffer();
            // Every param becomes its own form-data part ahead of the files.
            for(String key:params.keySet())
            {
            	
            	args.append("--" + BOUNDARY + "\r\n");   
                args.append("Content-Disposition: form-data; name=\"" + key+ "\"\r\n\r\n");  
                args.append(params.get(key)); 
                args.append("\r\n");
            	
            }
          //发送参数
          out.write(args.toString().getBytes());

            // Each file is a part named fileservername with its own file name, streamed in
            // 1024-byte chunks.
            for(File f:files)
            {
	            // 文件数据
            	StringBuilder sb = new StringBuilder();  
            	 sb.append("--");  
                 sb.append(BOUNDARY);  
                 sb.append("\r\n");  
                 sb.append("Content-Disposition: form-data;"	+ "name=\""+fileservername+"\";filename=\"" + f.getName()	+ "\"\r\n");  
                 // The type is fixed for every file, whatever its content.
                 sb.append("Content-Type:image/pjpeg" + "\r\n\r\n"); 
                 
	             out.write(sb.toString().getBytes());  
	             DataInputStream in = new DataInputStream(new FileInputStream(f));   
	             try {
	             byte[] bufferOut = new byte[1024];   
	             int bytes = 0;   
	             while ((bytes = in.read(bufferOut)) != -1) {   
	                 out.write(bufferOut, 0, bytes);   
	             }   
	             out.write("\r\n".getBytes());  
	             } finally {
	                 in.close();
	             }
          }
            // The closing boundary, with trailing "--", ends the body; the response is read only
            // after the stream is closed.
            out.write(end_data);   
           out.flush();   
           out.close();   
           
            // 读取返回数据  
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));   
           StringBuilder sb = new StringBuilder();   
            String line = null;   
            try {
            while ((line = reader.readLine()) != null) {   
             sb.append(line);   
         }    
            } finally {
                reader.close();
            }
            String result=sb.toString();  
            ThinkLog.e(TAG, result);  
            return result;  
        } catch (Exception e) {   
       	 ThinkLog.e(TAG, "发送POST请求出现异常！" + e);   
        	    e.printStackTrace();   
        	   } finally {
        	       if (conn != null) {
        	           conn.disconnect();
        	       }
        	   }
        	return null;   
        
    }

	/**
	 * Null until a form POST has stored a cookie value.
	 */
	public static String getSession() {
		return mSession;
	}
}
