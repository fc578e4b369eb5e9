/*
 * Collects app-wide settings and helpers in one place: server base URLs, storage keys,
 * image-loading option sets, device checks and request wrappers. Each wrapper fills a
 * String-to-String parameter map and hands it to ThinkHttRunnable, or builds ThinkDownload tasks
 * for NetThreadPool. The request wrappers differ mainly in their parameters and in the numeric
 * code each passes to exec along with the caller's Handler. Two pieces of state live outside the
 * class: the last chosen community, stored under Constant.SAVE_ARE, and the last non-cash payment
 * type, stored in the "RECENTPAY" preferences. Each helper takes its Context or Handler as an
 * argument, because no static field keeps one.
 */
package com.bradavo.mall.config;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.THorizontalScrollView;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltenor.core.net.NetThreadPool;
import com.teltenor.core.net.ThinkDownload;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.net.observer.Observer;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only static members. Apart from fushlist, every field is a final constant that is read
 * across the app.
 */
public class Config {
    public static final boolean DEVELOPER_MODE = false;

    /**
     * Ends with a slash, so paths are appended directly, as in $URL + "index.php".
     * Constant.URL_PREFFIX is built from this value, and Constant.IMAGE_PREFIX_URL repeats it.
     */
    public static final String $URL = "http://shop-api.example/";
    
/**
 * Same host without the trailing slash. Constant.URL_HOME reuses it.
 */
public static final String $URL_ROOT = "http://shop-api.example";

    public final static String DATA_USERINFO_SAVE_NAME = "userinfo";
    /**
     * Same text as Constant.ORDER_NEWS_ADDRESS_KEY, so the two names address the same entry
     * wherever they share a store.
     */
    public final static String DATA_ADDRESS_SAVE_KEY = "address_key";
    /**
     * Same text as Constant.CLOUD_COMMUNITY_ID_KEY.
     */
    public final static String DATA_COMMUNITY_SAVE_KEY = "community_key";
    /**
     * Custom broadcast action. Senders and receivers must use this exact string for the intent to
     * match.
     */
    public static final String BROADCASTRECEIVER_DATA_ACTION = "com.bradavo.mall.broadcastreceiver";

    public static final String[] SPECIAL_CHAR_ARRAY = { "&", "%" };

    /**
     * Default product image options for Universal Image Loader. One placeholder covers loading, an
     * empty URI and failure. Images are cached on disk only and decoded as RGB_565, which uses 2
     * bytes per pixel instead of ARGB_8888's 4. EXIF orientation is honoured.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.loading_img).showImageForEmptyUri(R.drawable.loading_img)
            .showImageOnFail(R.drawable.loading_img).cacheInMemory(false).cacheOnDisc(true)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    /**
     * Order thumbnails are cached neither in memory nor on disk, so nothing is kept between
     * displays. EXIF data is ignored.
     */
    public static final DisplayImageOptions IMAGE_ORDER_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.item_defalut_thumbnails).showImageForEmptyUri(R.drawable.item_defalut_thumbnails)
            .showImageOnFail(R.drawable.item_defalut_thumbnails).cacheInMemory(false).cacheOnDisc(false).considerExifParams(false)
            .build();

    /**
     * Same uncached setup, with the white background drawable as every placeholder.
     */
    public static final DisplayImageOptions WHITE_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.white_bg).showImageForEmptyUri(R.drawable.white_bg).showImageOnFail(R.drawable.white_bg)
            .cacheInMemory(false).cacheOnDisc(false).considerExifParams(false).build();

    /**
     * Like IMAGE_OPTIONS, but uses the thumbnail placeholder and draws corners rounded by 10
     * pixels through RoundedBitmapDisplayer.
     */
    public static final DisplayImageOptions IMAGE_OPTIONS_ROUNDED = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.item_defalut_thumbnails).showImageForEmptyUri(R.drawable.item_defalut_thumbnails)
            .showImageOnFail(R.drawable.item_defalut_thumbnails).cacheInMemory(false).cacheOnDisc(true).considerExifParams(false)
            .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(10)).build();

    /**
     * Reads the Wi-Fi MAC address. The preset default string is returned unless a non-empty
     * address is read.
     */
    public static String getMacAddress2(Context context) {
        String mac = "000000000000";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager leaves info null instead of throwing, so the default is kept.
            WifiInfo info = null == wifi?null:wifi.getConnectionInfo();
            if (info != null && !TextUtils.isEmpty(info.getMacAddress()))
                mac = info.getMacAddress();
        } catch (Exception e) {
            // Any exception, for example a missing permission, is printed and the default is
            // returned.
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Returns the package's versionName. On any exception it returns the can_not_find_version_name
     * string resource instead.
     */
    public static String getVersion(Context context) {
        String version;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = context.getString(R.string.can_not_find_version_name);
        }
        return version;
    }

    /**
     * Returns true when either the GPS provider or the network location provider is enabled; one
     * of them is enough.
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    /**
     * Sends a broadcast, wrapped in a PendingIntent, to the system settings widget provider. The
     * broadcast carries the ALTERNATIVE category and a custom data URI.
     */
    public static void openGPS(Context context) {
        Intent GPSIntent = new Intent();
        GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
        GPSIntent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent is only logged; the caller gets no signal that the
            // broadcast failed.
            e.printStackTrace();
        }
    }

    /**
     * 判断当前网络是否可用(包含3G网络和Wifi网络)
     */
    public static boolean getNetWork(Context context) {
        // Starts as false, so a null or unavailable active network yields false. Any available
        // active network, whatever its type, sets it to true.
        boolean result = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cwjManager.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            result = true;
        }
        return result;
    }

    /**
     * 获取上次的社区
     * 
     * @param context
     * @return
     */
    public static Communicaty getLastShop(Context context) {
        // Stays null unless a stored, non-empty JSON string parses into a Communicaty.
        Communicaty communicaty = null;
        // Constant.SAVE_ARE serves both as the shared-data name and as the single key read from
        // it.
        Map<String, String> m = ThinkSharedDataHelp.getData(context, Constant.SAVE_ARE, new String[] { Constant.SAVE_ARE });
        if (m != null) {
            Object obj = m.get(Constant.SAVE_ARE);
            if (obj != null) {
                String area_info = obj.toString();
                if (!ThinkStringU.isEmpty(area_info)) {
                    communicaty = new Communicaty();
                    // A failed parse discards the partly filled object, so callers get either a
                    // complete community or null.
                    if (!ThinkJsonU.JsonToObject(area_info, communicaty)) {
                        communicaty = null;
                    }
                } else {
                    // An empty stored string is logged and yields null. A missing map or entry
                    // also yields null, but without logging.
                    ThinkLog.e("getLastShopid", "area_info is null");
                }
            }
        }
        return communicaty;
    }

    /**
     * Fixed sample image URLs read by getTestList.
     */
    public static final String[] IMAGES = {
            "http://image.donga.com/mlbpark/fileUpload/201401/52dde15113c53b01da3b.jpg",
            "https://lh6.googleusercontent.com/-55osAWw3x0Q/URquUtcFr5I/AAAAAAAAAbs/rWlj1RUKrYI/s1024/A%252520Photographer.jpg",
            "https://lh4.googleusercontent.com/--dq8niRp7W4/URquVgmXvgI/AAAAAAAAAbs/-gnuLQfNnBA/s1024/A%252520Song%252520of%252520Ice%252520and%252520Fire.jpg",
            "https://lh5.googleusercontent.com/-7qZeDtRKFKc/URquWZT1gOI/AAAAAAAAAbs/hqWgteyNXsg/s1024/Another%252520Rockaway%252520Sunset.jpg",
            "https://lh3.googleusercontent.com/--L0Km39l5J8/URquXHGcdNI/AAAAAAAAAbs/3ZrSJNrSomQ/s1024/Antelope%252520Butte.jpg",
            "https://lh6.googleusercontent.com/-8HO-4vIFnlw/URquZnsFgtI/AAAAAAAAAbs/WT8jViTF7vw/s1024/Antelope%252520Hallway.jpg", };

    /**
     * Wraps each IMAGES entry in its own map under "imgurl", the same key result_dsj writes and
     * hands to setList. The result is six maps. The initial capacity of 5 only sizes the backing
     * array, which grows for the sixth entry.
     */
    public static List<Map> getTestList() {
        Map map = null;
        List<Map> list = new ArrayList<Map>(5);
        for (int i = 0; i < IMAGES.length; i++) {
            map = new HashMap();
            map.put("imgurl", IMAGES[i]);
            list.add(map);
        }
        return list;
    }

    /**
     * Handles a recommendation reply. When obj is a map whose "resultcode" is "1" and whose
     * "userrecommend" list is non-empty, each item gets an "imgurl" entry, the list goes to
     * mTuijianWidget, and the view with id groupid is shown. In every other case that view is
     * hidden. A non-null obj must contain "resultcode", and each item must contain "masterpic".
     */
    public static void result_dsj(final Activity activity, THorizontalScrollView mTuijianWidget, Object obj, final int groupid,
            String scene, boolean finish) {
        boolean ishow = false;
        if (obj != null) {
            Map<String, Object> map = (Map<String, Object>) obj;
            // trim lets a padded value such as " 1 " count as success.
            if (map.get("resultcode").toString().trim().equals("1")) {
                if (map.get("userrecommend") != null) {
                    List<Map> list = (List<Map>) map.get("userrecommend");
                    if (list != null && list.size() > 0) {
                        for (Map item : list) {
                            String url = item.get("masterpic").toString();
                            String imgType;
                            String ls;
                            // Inserts "_s" before the last dot. For example, "upload/a.jpg" gives
                            // ls "upload/a_s.jpg" and imgurl $URL + "upload/a_s.jpg". With no dot,
                            // or a dot only at index 0, the path is used unchanged.
                            int as = url.lastIndexOf(".");
                            if (as > 0) {
                                imgType = url.substring(as, url.length());
                                url = url.substring(0, as);
                                ls = url + "_s" + imgType;
                            } else {
                                ls = url;
                            }
                            String imgurl = Config.$URL + ls;
                            // The items are changed in place, so the caller's map also gains the
                            // "imgurl" entries.
                            item.put("imgurl", imgurl);
                        }
                        // ishow becomes true only after a non-empty list is processed. An empty
                        // list is logged and leaves the section hidden.
                        ishow = true;
                        mTuijianWidget.setList(list, "imgurl", scene, activity, finish);
                    } else {
                        ThinkLog.e("test", ThinkJsonU.MapToJSON(map));
                    }

                }
            }
        }
        if (!ishow) {
            activity.findViewById(groupid).setVisibility(View.GONE);
        } else {
            activity.findViewById(groupid).setVisibility(View.VISIBLE);
        }
    }

    /** 处理金额格式化的（保留两位小数） **/
    public static final double MoenyType(String money) {
        // Rounds money to at most two decimals and turns the result back into a double.
        double nums = 0.00;
        // A null or non-numeric money makes parseDouble throw, so callers must pass numeric text.
        double b = Double.parseDouble(money);
        // Locale.US forces a dot as the decimal separator. Double.valueOf needs that dot to parse
        // the formatted text.
        DecimalFormat df = new DecimalFormat(".##", DecimalFormatSymbols.getInstance(Locale.US));
        // DecimalFormat rounds half-even by default. For example, "3.456" formats as "3.46" and
        // returns 3.46.
        nums = Double.valueOf(df.format(b));
        return nums;
    }

    /**
     * Mutable static flag; every reader in the process sees the same value until something changes
     * it.
     */
    public static boolean fushlist = false;

    public final static String MONEY_NUMBER = "money_number";

    public final static String AREA_NAMES = "area_name";

    public final static String AREA_INDEX = "area_index";

    public static final String XIEYIURL = "http://shop-api.example/html/hyqy.html";
    // 支付宝回调地址
    public static final String ALIPAYCALLBACKURL = "http://shop-api.example/alipay/notify_url.php";

    // 支付类型
    public static final int PAY_TYPE_HDFK = 1;
    /**
     * Same numbering as Constant's string payment codes: 1 cash on delivery, 2 PAY_TYPE_ALIPAY and
     * 3 PAYE_TYPE_BANK_CARD.
     */
    public static final int PAY_TYPE_ZFB = 2;
    public static final int PAY_TYPE_WX = 4;
    public static final int PAY_TYPE_YHK = 3;

    /**
     * Builds a new array on each call holding the values of PAY_TYPE_ZFB and PAY_TYPE_WX, so a
     * caller can change its copy without affecting others.
     */
    public static int[] getAlipayType() {
        int[] types = { 2, 4 };
        return types;
    }

    /**
     * 保存最近的支付方式
     * 
     * @param context
     * @param type
     */
    public static void saveRecentPayType(Context context, int type) {
        // Cash on delivery is never stored, so the previous online choice survives. Saving 4 and
        // then 1 leaves getRecentPayType returning 4.
        if (type != PAY_TYPE_HDFK) {
            SharedPreferences sp = context.getSharedPreferences("RECENTPAY", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("paytype", type);
            // commit writes synchronously and returns a success flag, which is ignored here.
            editor.commit();
        }
    }

    public static int getRecentPayType(Context context) {
        // Falls back to PAY_TYPE_ZFB (2) when nothing has been saved.
        return context.getSharedPreferences("RECENTPAY", Activity.MODE_PRIVATE).getInt("paytype", PAY_TYPE_ZFB);
    }

    /**
     * Code that paySuccess passes to exec, exposed so other code can refer to the same value.
     */
    public static final int PAY_SUCCESS = 5022;

    /**
     * Posts the order numbers, tn and the numeric type (converted to text) to the users/paysuccess
     * endpoint. Unlike most helpers here, the route is in the URL query rather than in the map.
     * context is not read.
     */
    public static void paySuccess(Context context, int type, String orders, String tn, Handler handler) {

        Map<String, String> m = new HashMap<String, String>(3);
        m.put("ordernum", orders);
        m.put("tn", tn);
        m.put("type", type + "");
        ThinkHttRunnable thread = new ThinkHttRunnable(Config.$URL + "index.php?m=mobile&c=users&a=paysuccess", m,
                1, 2);
        thread.exec(handler, PAY_SUCCESS);

    }

    /**
     * The route fields m, c and a travel in the parameter map, next to the version and channel
     * values. exec receives 10000, the same value as Constant.COMMON_REQUEST.
     */
    public static void bigData(Handler handler, String updateversion, String downloadversion, String upatechannel,
            String downloadchannel) {
        Map<String, String> m = new HashMap<String, String>(3);
        m.put("m", "mobile");
        m.put("c", "index");
        m.put("a", "common");
        m.put("updateversion", updateversion);
        m.put("downloadversion", downloadversion);
        m.put("upatechannel", upatechannel);
        m.put("downloadchannel", downloadchannel);
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        thread.exec(handler, 10000);
    }

    /**
     * Sends only the route parameters; exec receives 3003.
     */
    public static void getUserInfo(Handler handler) {
        Map<String, String> m = new HashMap<String, String>(3);
        m.put("m", "mobile");
        m.put("c", "users");
        m.put("a", "userinfo");
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        thread.exec(handler, 3003);
    }

    public static void getCommunityList(Handler handler, Context context) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("m", "mobile");
        m.put("c", "V3Goods");
        m.put("a", "communityshop");
        m.put("platform", "android");
        // Sends the stored uid only when the user is logged in and the uid is non-null and
        // non-empty. Otherwise the uid parameter is "-1".
        if (UserMode.getEntity(context).UserLogin() && UserMode.getEntity(context).uid != null
                && !UserMode.getEntity(context).uid.equals(""))
            m.put("uid", UserMode.getEntity(context).uid);
        else
            m.put("uid", "-1");
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        // 2004 equals Constant.REQUEST_SUCCESS_FLAG.
        thread.exec(handler, 2004);
    }

    public static void getPublicInfo(Handler handler) {
        Map<String, String> m = new HashMap<String, String>(4);
        m.put("m", "mobile");
        m.put("c", "users");
        m.put("a", "getmessages");
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        // Shares exec code 3000 with CommonFun.getUppaySn.
        thread.exec(handler, 3000);
    }

    /**
     * Starts two background downloads named after home_icon_path: a PNG saved to the app cache
     * directory and a zip saved under ThinkStringU.getDiskDir. Only the zip download reports to
     * observer. For "v2", the first task fetches $URL + "app/CQTIda/Android/ad/v2.png" into
     * cacheDir + "/v2.png".
     */
    public static void startdown(Context context, String home_icon_path, Handler handler, Observer observer) {
        // removeMessages drops any pending messages with what 2000 from this handler before the
        // downloads start.
        handler.removeMessages(2000);
        String url_path_icon = $URL + "app/CQTIda/Android/ad/" + home_icon_path + ".png";
        String save_path = context.getCacheDir() + "/" + home_icon_path + ".png";
        ThinkLog.e("test", url_path_icon);
        ThinkDownload down = new ThinkDownload(url_path_icon, save_path);
        NetThreadPool pool = NetThreadPool.getEntity();
        // When NetThreadPool.getEntity returns null, the download is skipped without notice.
        if (pool != null)
            pool.execute(down);

        String url_home_icon = $URL + "app/CQTIda/Android/homeicon/" + home_icon_path + ".zip" + "?a="
                + System.currentTimeMillis();
        // The getDiskDir result is concatenated without a separator, so it must already end with
        // one.
        String save_home_zip = ThinkStringU.getDiskDir(context) + home_icon_path + ".zip";
        File f = new File(save_home_zip);
        // Creates any missing parent folders and deletes an earlier zip at the same path before
        // downloading. If the path has no parent, neither step runs.
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
            if (f.exists())
                f.delete();
        }
        ThinkLog.e("test", url_home_icon);
        ThinkDownload download = new ThinkDownload(url_home_icon, save_home_zip, observer);
        NetThreadPool pool2 = NetThreadPool.getEntity();
        if (pool2 != null)
            pool2.execute(download);
    }

    /**
     * 支付成功之后反馈到服务器-将付款方式，流水单号，商户订单号等信息反馈给服务器
     * 
     * @param handler
     * @param orders
     * @param payStatus
     */
    public static void feedbackServer(Handler handler, String orders, String payStatus) {
        // Sends the order number as num and payStatus as payTreasureType to saveOrderPayment; exec
        // receives 8001.
        Map<String, String> m = new HashMap<String, String>(4);
        m.put("m", "mobile");
        m.put("c", "users");
        m.put("a", "saveOrderPayment");
        m.put("num", orders);
        m.put("payTreasureType", payStatus);
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        thread.exec(handler, 8001);
    }

    /**
     * 多买包邮
     * 
     * @param uid
     * @param orders
     */
    public static void mmpay(String uid, String orders, Handler handler) {
        Map<String, String> m = new HashMap<String, String>(4);
        m.put("m", "mobile");
        m.put("c", "users");
        m.put("a", "orderspaytype");
        // Always sends paytype "4", the value of PAY_TYPE_WX.
        m.put("paytype", "4");
        m.put("uid", uid);
        m.put("nums", orders);
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        // The order numbers go under nums, unlike the num key used by verifyOrder and
        // feedbackServer; exec receives 8234.
        thread.exec(handler, 8234);
    }

    /**
     * 验证订单的是否满足提交条件
     * 
     * @param orders
     * @param voucherCode
     * @param handler
     */
    public static void verifyOrder(String orders, String voucherCode, Handler handler) {
        // Sends the order number and voucher code to checkorder; exec receives 8000.
        Map<String, String> m = new HashMap<String, String>(4);
        m.put("m", "mobile");
        m.put("c", "users");
        m.put("a", "checkorder");
        m.put("num", orders);
        m.put("voucherCode", voucherCode);
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        thread.exec(handler, 8000);
    }

    /**
     * 获取首页数据
     * 
     * @param shopID
     *            店铺ID
     * @param handler
     */
    public static void getHomeData(String shopID, Handler handler) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("c", "V3Goods");
        m.put("m", "Mobile");
        m.put("a", "index");
        // Concatenating with "" turns a null shopID into the text "null" instead of leaving the
        // value null.
        m.put("shopID", shopID + "");
        ThinkHttRunnable thread = new ThinkHttRunnable($URL + "index.php", m, 1, 2);
        thread.exec(handler, 3002);
    }

}
