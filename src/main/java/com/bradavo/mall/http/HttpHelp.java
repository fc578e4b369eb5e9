/*
 * Sends POST and GET requests through xUtils HttpUtils and reports each outcome to a
 * HttpHelpCallBack, showing a loading dialog and toasts along the way. Both POST methods add fixed
 * device, version and token body fields, then parse every non-empty reply into BaseAPPMode. For a
 * logged-in user, four result codes open a shared relogin dialog, and the raw reply is delivered
 * only once a button is pressed. The GET methods build a query string from a map with addParamer
 * and pass the raw reply straight through. MD5 is a separate helper that returns a lowercase hex
 * digest.
 */
package com.bradavo.mall.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.activity.LoginActivity;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务器数据辅助类
 */
public class HttpHelp {

    /**
     * Used by every request for toasts, the progress dialog, the device and version fields, the
     * token lookup and starting LoginActivity.
     */
    private Context context;
    /**
     * One dialog per HttpHelp instance, shared by all its requests. The isShown check keeps a
     * second prompt from opening, and setListener replaces the handler each time a matching reply
     * arrives.
     */
    protected TCustomDialog tCustomDialog;

    public HttpHelp(Context context) {
        this.context = context;
        // The message is left empty here and filled per reply with BaseAPPMode.getInfo().
        tCustomDialog = new TCustomDialog(context, "提示", "", "取消", "重新登录", false, true);
    }

    /**
     * 发送post请求 并解析errcode
     *
     * @param isShow true显示加载提示
     */
    public void doPostRequest(final String url, RequestParams params, final boolean isShow,
                              final HttpHelpCallBack listener) {
        // 判断是显示等待加载窗
        if (isShow) {
            // When isShow is true, every callback path below closes this dialog again.
            TUtils.openPragressDialog(context, "正在加载...");
        }
        // These fields are added to the caller's own RequestParams object, so that object is
        // changed in place.
        params.addBodyParameter("device_id", TUtils.getImei(context));
        params.addBodyParameter("source", "iguoguo");
        params.addBodyParameter("version", TUtils.getVersionCode(context) + "");
        params.addBodyParameter("syspla", "android");
        params.addBodyParameter("devmac", TUtils.getImei(context));
        // The token is read from UserMode at send time, not when HttpHelp is built.
        params.addBodyParameter("token", UserMode.getEntity(context).getToken());
        HttpUtils httpUtils = new HttpUtils();
        if (CacheData.isDeBug) {
            // Debug-only logging of the encoded body. Any exception is swallowed, so logging can
            // never stop the request from being sent.
            try {
                InputStream in = params.getEntity().getContent();
                InputStreamReader reader = new InputStreamReader(in);
                StringBuilder total = new StringBuilder();
                BufferedReader rd = new BufferedReader(reader);
                String line;
                while ((line = rd.readLine()) != null) {
                    total.append(line);
                }
                // The url and body joined by "&" are only a readable log line; the request itself
                // still goes out as a POST body.
                Log.i("请求参数：", url + "&" + total.toString());
            } catch (Exception e) {
            }
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errMsg) {

                // Exception code 0 gets the no-network toast, and any other code gets the
                // server-error toast. Either way the listener is then told.
                switch (exception.getExceptionCode()) {
                    case 0:
                        TUtils.showToast(context, "世界上最遥远的距离就是没网。检查网络");
                        break;
                    default:
                        TUtils.showToast(context, "服务器异常，请稍后再试");
                        break;
                }
                if (listener != null) {
                    listener.onFailure(exception, errMsg);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The reply is parsed as a JSON object for the log only. A reply that is not a
                // JSON object just prints a stack trace, and handling continues.
                if (CacheData.isDeBug) {
                    try {
                        Log.i("请求结果：", new JSONObject(responseInfo.result).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // On an empty reply the listener gets onFailure with a fresh HttpException and an
                // empty message. No parsing or result-code check takes place.
                if (TUtils.textIsEmpty(responseInfo.result)) {
                    TUtils.showToast(context, "服务器无数据返回");
                    if (listener != null) {
                        listener.onFailure(new HttpException(), "");
                        // 隐藏加载窗
                        if (isShow) {
                            TUtils.closePragressDialog();
                        }
                    }
                } else {
                    if (listener != null) {
                        try {
                            // A final copy of the reply is needed so the anonymous dialog listener
                            // below can deliver it later.
                            final String resultstr = responseInfo.result;
                            // A Gson parse failure here lands in the catch below and becomes
                            // onFailure.
                            BaseAPPMode baseAPPMode = GsonHelp.newInstance().fromJson(responseInfo.result,
                                    BaseAPPMode.class);
                            // When no user is logged in, or the url contains "CartCount", the
                            // reply goes straight to onSuccess with no result-code check. Because
                            // of the return, the progress dialog must be closed here, since the
                            // close at the end of onSuccess is skipped.
                            if (!UserMode.getEntity(context).userLogin() || url.contains("CartCount")) {
                                listener.onSuccess(responseInfo.result);
                                if (isShow) {
                                    TUtils.closePragressDialog();
                                }
                                return;
                            }
                            // Only these four result codes open the relogin prompt. Any other
                            // code, including a successful one, falls to the else branch and goes
                            // straight to onSuccess.
                            if (-20014 == baseAPPMode.getResultcode()
                                    || -20012 == baseAPPMode.getResultcode()
                                    || -10015 == baseAPPMode.getResultcode()
                                    || -10010 == baseAPPMode.getResultcode()) {
                                // If the dialog is already showing for an earlier reply, this
                                // reply's listener receives no callback at all.
                                if (!tCustomDialog.isShown()) {
                                    tCustomDialog.setMessage(baseAPPMode.getInfo());
                                    // All three buttons deliver the same raw reply to onSuccess,
                                    // so the caller still gets its data after the prompt. The ok
                                    // button first starts LoginActivity. Delivery comes after the
                                    // progress dialog has already been closed at the end of
                                    // onSuccess.
                                    tCustomDialog.setListener(new TCustomDialog.DialogListener() {

                                        @Override
                                        public void okClick(int position) {
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            listener.onSuccess(resultstr);
                                        }

                                        @Override
                                        public void dissmissClick() {
                                            listener.onSuccess(resultstr);
                                        }

                                        @Override
                                        public void cancelClick() {
                                            listener.onSuccess(resultstr);
                                        }
                                    });
                                    tCustomDialog.show();
                                }
                            } else {
                                listener.onSuccess(responseInfo.result);
                            }
                        } catch (Exception e) {
                            // The parse-error toast appears only in debug builds. The listener
                            // always gets onFailure carrying the exception message.
                            if (CacheData.isDeBug) {
                                Log.i("请求结果：", "解析异常" + e.getMessage());
                                TUtils.showToast(context, "服务器数据解析异常");
                            }
                            listener.onFailure(new HttpException(), e.getMessage());
                        }
                    }
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }
        });
    }

    /**
     * POST方式请求、响应、返回接口，可增加单点登录标志判断
     *
     * @param isShow Dialog展示
     */
    public void doPostRequestwithSingleLogin(final String url, RequestParams params, final boolean isShow,
                                             final HttpHelpCallBack listener, final HttpHelpCallBackWithSingleLogin singleLoginlistener) {
        // 判断是显示等待加载窗
        if (isShow) {
            TUtils.openPragressDialog(context, "正在加载...");
        }
        // These are the same body fields doPostRequest adds, and they modify the caller's params
        // in the same way.
        params.addBodyParameter("device_id", TUtils.getImei(context));
        params.addBodyParameter("source", "iguoguo");
        params.addBodyParameter("version", TUtils.getVersionCode(context) + "");
        params.addBodyParameter("syspla", "android");
        params.addBodyParameter("devmac", TUtils.getImei(context));
        params.addBodyParameter("token", UserMode.getEntity(context).getToken());
        HttpUtils httpUtils = new HttpUtils();
        if (CacheData.isDeBug) {
            try {
                InputStream in = params.getEntity().getContent();
                InputStreamReader reader = new InputStreamReader(in);
                StringBuilder total = new StringBuilder();
                BufferedReader rd = new BufferedReader(reader);
                String line;
                while ((line = rd.readLine()) != null) {
                    total.append(line);
                }
                Log.i("请求参数：", url + "&" + total.toString());
            } catch (Exception e) {
            }
        }

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errMsg) {

                switch (exception.getExceptionCode()) {
                    case 0:
                        TUtils.showToast(context, "世界上最遥远的距离就是没网。检查网络");
                        break;
                    default:
                        TUtils.showToast(context, "服务器异常，请稍后再试");
                        break;
                }
                if (listener != null) {
                    listener.onFailure(exception, errMsg);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (CacheData.isDeBug) {
                    try {
                        Log.i("请求结果：", new JSONObject(responseInfo.result).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (TUtils.textIsEmpty(responseInfo.result)) {
                    TUtils.showToast(context, "服务器无数据返回");
                    if (listener != null) {
                        listener.onFailure(new HttpException(), "");
                        // 隐藏加载窗
                        if (isShow) {
                            TUtils.closePragressDialog();
                        }
                    }
                } else {
                    if (listener != null) {
                        try {
                            final String resultstr = responseInfo.result;
                            BaseAPPMode baseAPPMode = GsonHelp.newInstance().fromJson(responseInfo.result,
                                    BaseAPPMode.class);
                            if (!UserMode.getEntity(context).userLogin() || url.contains("CartCount")) {
                                listener.onSuccess(responseInfo.result);
                                if (isShow) {
                                    TUtils.closePragressDialog();
                                }
                                return;
                            }
                            // The handling matches doPostRequest; only the ok button below
                            // differs.
                            if (-20014 == baseAPPMode.getResultcode()
                                    || -20012 == baseAPPMode.getResultcode()
                                    || -10015 == baseAPPMode.getResultcode()
                                    || -10010 == baseAPPMode.getResultcode()) {
                                if (!tCustomDialog.isShown()) {
                                    tCustomDialog.setMessage(baseAPPMode.getInfo());
                                    tCustomDialog.setListener(new TCustomDialog.DialogListener() {

                                        // Only the relogin button reports the flag, and always as
                                        // true, before LoginActivity is started.
                                        // singleLoginlistener is called without a null check, so
                                        // it must be non-null whenever one of these four codes can
                                        // arrive for a logged-in user.
                                        @Override
                                        public void okClick(int position) {
                                            //回调：单点登录标志
                                            singleLoginlistener.onSingleLogin(true);
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                            listener.onSuccess(resultstr);
                                        }

                                        @Override
                                        public void dissmissClick() {
                                            // Dismissing or cancelling does not call
                                            // singleLoginlistener; it only delivers the reply.
                                            listener.onSuccess(resultstr);
                                        }

                                        @Override
                                        public void cancelClick() {
                                            listener.onSuccess(resultstr);
                                        }
                                    });
                                    tCustomDialog.show();
                                }
                            } else {
                                listener.onSuccess(responseInfo.result);
                            }
                        } catch (Exception e) {
                            if (CacheData.isDeBug) {
                                Log.i("请求结果：", "解析异常" + e.getMessage());
                                TUtils.showToast(context, "服务器数据解析异常");
                            }
                            listener.onFailure(new HttpException(), e.getMessage());
                        }
                    }
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }
        });
    }

    /**
     * 发送get请求
     */
    public void doGetRequest(HashMap<String, Object> map, final boolean isShow, final HttpHelpCallBack listener) {
        //判断是显示等待加载窗
        if (isShow) {
            TUtils.openPragressDialog(context, "正在加载...");
        }
        if (CacheData.isDeBug) {
            // The URL is built twice, once for the log and once for sending. HashMap iteration
            // order is unspecified, so both builds may produce the query in an order different
            // from insertion.
            Log.i("请求参数：", addParamer(map));
        }
        HttpUtils httpUtils = new HttpUtils();
        // The GET overloads add no device or token fields and skip the empty-reply and result-code
        // handling. The listener receives the raw reply, even when it is empty.
        httpUtils.send(HttpRequest.HttpMethod.GET, addParamer(map), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errMsg) {

                switch (exception.getExceptionCode()) {
                    case 0:
                        TUtils.showToast(context, "世界上最遥远的距离就是没网。检查网络");
                        break;
                    default:
                        TUtils.showToast(context, "服务器异常，请稍后再试");
                        break;
                }
                if (listener != null) {
                    listener.onFailure(exception, errMsg);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (CacheData.isDeBug) {
                    try {
                        Log.i("请求结果：", new JSONObject(responseInfo.result).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onSuccess(responseInfo.result);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }
        });
    }

    /**
     * 发送get请求
     */
    public void doGetRequest(HashMap<String, Object> map, String bUrl, final boolean isShow,
                             final HttpHelpCallBack listener) {
        //判断是显示等待加载窗
        if (isShow) {
            TUtils.openPragressDialog(context, "正在加载...");
        }
        HttpUtils httpUtils = new HttpUtils();
        if (CacheData.isDeBug) {
            // This overload uses the caller's base URL instead of the fixed one in
            // addParamer(map).
            Log.i("请求参数：", addParamer(map, bUrl));
        }
        httpUtils.send(HttpRequest.HttpMethod.GET, addParamer(map, bUrl), new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errMsg) {

                switch (exception.getExceptionCode()) {
                    case 0:
                        TUtils.showToast(context, "世界上最遥远的距离就是没网。检查网络");
                        break;
                    default:
                        TUtils.showToast(context, "服务器异常，请稍后再试");
                        break;
                }
                if (listener != null) {
                    listener.onFailure(exception, errMsg);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (CacheData.isDeBug) {
                    try {
                        Log.i("请求结果：", new JSONObject(responseInfo.result).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onSuccess(responseInfo.result);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }
        });
    }

    /**
     * 发送get请求
     */
    public void doGetRequest(HashMap<String, Object> map, String bUrl, RequestParams params, final boolean isShow,
                             final HttpHelpCallBack listener) {
        // 判断是显示等待加载窗
        if (isShow) {
            TUtils.openPragressDialog(context, "正在加载...");
        }
        HttpUtils httpUtils = new HttpUtils();
        if (CacheData.isDeBug) {
            Log.i("请求参数：", addParamer(map, bUrl));
        }

        // Unlike the other two GET overloads, this one also hands the caller's RequestParams to
        // send, and the query string still comes from map and bUrl.
        httpUtils.send(HttpRequest.HttpMethod.GET, addParamer(map, bUrl), params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String errMsg) {

                switch (exception.getExceptionCode()) {
                    case 0:
                        TUtils.showToast(context, "世界上最遥远的距离就是没网。检查网络");
                        break;
                    default:
                        TUtils.showToast(context, "服务器异常，请稍后再试");
                        break;
                }
                if (listener != null) {
                    listener.onFailure(exception, errMsg);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (CacheData.isDeBug) {
                    try {
                        Log.i("请求结果：", new JSONObject(responseInfo.result).toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (listener != null) {
                    listener.onSuccess(responseInfo.result);
                }
                // 隐藏加载窗
                if (isShow) {
                    TUtils.closePragressDialog();
                }
            }
        });
    }

    /**
     * The query is built against a fixed base URL. A null or empty map returns the base with no
     * "?".
     */
    private static String addParamer(HashMap<String, Object> map) {
        String urlzf = "http://mall.example/index.php";
        if (map == null || map.size() == 0) {
            return urlzf;
        }
        urlzf += "?";
        for (Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator
                .hasNext();) {
            // A raw Map.Entry is used, so key and value are joined through string concatenation; a
            // null value becomes the text "null".
            Map.Entry element = iterator.next();
            // Keys and values are not URL-encoded, so a value containing "&", "=" or a space
            // changes the query.
            urlzf+= (element.getKey() + "=" + element.getValue() + "&");
        }
        // Drops the trailing "&". For example, {a=1, b=2} gives base + "?a=1&b=2", in HashMap
        // order.
        return urlzf.substring(0, urlzf.length() - 1);
    }

    /**
     * No "?" is added, so bUrl must already end with "?" or "&". For example, bUrl "x?" with
     * {id=5} gives "x?id=5". A null or empty map returns bUrl unchanged.
     */
    private static String addParamer(HashMap<String, Object> map, String bUrl) {
        String urlzf = bUrl;
        if (map == null || map.size() == 0) {
            return urlzf;
        }
        for (Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator(); iterator
                .hasNext();) {
            Map.Entry element = iterator.next();
            urlzf += element.getKey() + "=" + element.getValue() + "&";
        }
        return urlzf.substring(0, urlzf.length() - 1);
    }

    public static String MD5(String sourceStr) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so input outside ASCII can hash
            // differently on devices with different defaults. A null sourceStr throws
            // NullPointerException, which is not caught.
            md.update(sourceStr.getBytes());
            byte b[] = md.digest();
            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Java bytes are signed (-128..127). Adding 256 maps negatives into 0..255; for
                // example, byte -1 becomes 255, which prints as "ff".
                i = b[offset];
                if (i < 0)
                    i += 256;
                // Values below 16 print one hex digit, so a "0" is prepended (10 gives "0a"). This
                // keeps the 16-byte digest at exactly 32 characters.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            result = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            System.out.println(e);
        }
        return result;
    }

    /**
     * 回调接口
     */
    public interface HttpHelpCallBack {
        /**
         * Receives the raw reply text. For the POST methods with a relogin code, this is called
         * only after a dialog button is pressed.
         */
        void onSuccess(String object);

        /**
         * The exception is either the one xUtils supplied or a fresh HttpException created for an
         * empty reply or a parse error; msg is then empty or the parse message.
         */
        void onFailure(HttpException exception, String msg);
    }

    /**
     * 回调接口（可单点登录标志返回）
     */
    public interface HttpHelpCallBackWithSingleLogin {
        /**
         * HttpHelp only ever calls this with true, from the relogin button.
         */
        void onSingleLogin(boolean isSingleLogin);
    }
}
