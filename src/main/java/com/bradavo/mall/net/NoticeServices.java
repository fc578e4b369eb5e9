/*
 * Background Android service that tracks whether this app's task is on top and posts shopping
 * reminders while the user is away. onCreate must run first: it registers with ThinkEventBus,
 * caches the NotificationManager and a static context, restores the last push id, and registers a
 * receiver for home-key and custom exit broadcasts. onStartCommand starts a polling thread that
 * writes "fore" or "back" to shared data, posts BackEvent when the app comes back to the front,
 * and may open the advert screen. Network replies arrive on mHander by message code: a
 * pending-payment count (3003) or cart list (4007) builds one reusable reminder, and code 4003
 * shows it only if the app is still in the background. The static flags isNeedShow,
 * isNeedShow_shopcart and isNeedShow_daifukuan link these steps and are restored once from
 * preferences.
 */
package com.bradavo.mall.net;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.AdvertActivity;
import com.bradavo.mall.ui.HomeActivity;
import com.bradavo.mall.ui.R;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.event.BaseEvent;
import com.teltenor.event.ThinkEventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NoticeServices extends Service {

    private static final boolean ISCATORDERNOTIFI = false;

    private static final long LOCATION_TIME = 60 * 1000; // 定位的频率(毫秒)

    public static String uid = "-1";

    /**
     * Static and set only in onCreate; both ShowNotice methods depend on onCreate having run
     * first.
     */
    private static NotificationManager nm;

    /**
     * Pre-incremented for each message notification, so the first one gets id 88889 and later ones
     * never replace earlier ones.
     */
    private static int NOTIFICATION_ID = 88888;

    private static int NOTIFICATION_IDS = 188888;

    /**
     * 6000 ms delay between building a reminder and the 4003 check that decides whether to show
     * it.
     */
    private static long CAT_NOTICE_TIME = 1000 * 6;

    private String packageName;

    /**
     * Preference key in the "SP" file that holds NOWPUSHID across restarts.
     */
    private static final String KEY = "pushid";

    /**
     * Id of the last push message seen, loaded in onCreate, sent as "oid" by getMsg, and updated
     * and saved by showMsg.
     */
    private static int NOWPUSHID = 0;
    /**
     * -1 means no reminder is pending; any other value lets home-key and exit broadcasts call
     * idaExitFromHomeOrBack.
     */
    private static int isNeedShow = -1;
    /**
     * Set from saved preferences and cleared before each cart request, so the fallbacks between
     * cases 3003 and 4007 run at most once.
     */
    private static boolean isNeedShow_shopcart = false;
    private static boolean isNeedShow_daifukuan = false;

    private static final int SHOWMSG = 2012;

    public static final String RECEVICE_ACTION_EXIT = "action.exit_ida";
    public static final String RECEVICE_ACTION_IN = "action.come_in_ida";

    private ActivityManager activityManager;

    private boolean isRun = true;

    private String mKey = "";

    /**
     * Static so the polling thread and handler can reach it; set in onCreate and cleared in
     * onDestroy.
     */
    private static Context mContext;

    List<CatEvent> mList = new ArrayList<CatEvent>();

    /**
     * Called through ThinkEventBus, which this service joins in onCreate and leaves in onDestroy.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof ExitEvent) {

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; returning null means clients cannot bind to it.
        return null;
    }

    @SuppressWarnings("unused")
    private BroadcastReceiver mLocalNotificeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The system sends this broadcast with a "reason" extra; "homekey" means a home-button
            // press.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {

                String SYSTEM_REASON = "reason";
                String SYSTEM_HOME_KEY = "homekey";
                String SYSTEM_HOME_KEY_LONG = "recentapps";
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (UserMode.getEntity(getApplicationContext()).UserLogin()) {
                        // Acts only if this app's activity was in one of the two top tasks when
                        // home was pressed.
                        if (isFromIdaToHome() && isNeedShow != -1) {
                            idaExitFromHomeOrBack();
                        }
                    }

                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                }
            } else if (action.equals(RECEVICE_ACTION_EXIT)) {
                if (UserMode.getEntity(getApplicationContext()).UserLogin()) {
                    if (isNeedShow != -1) {
                        idaExitFromHomeOrBack();
                    }
                }
            } else if (action.equals(RECEVICE_ACTION_IN)) {
            }

        }
    };

    public static void setShowLocalNotification(int type) {
    }

    private void idaExitFromHomeOrBack() {
        
    }

    private void getUserInfo() {
        // Skips the request for guests, so no pending-payment lookup runs while logged out.
        UserMode entity = UserMode.getEntity(this);
        boolean login = entity.UserLogin();
        if (login) {
            getMyinfo();
        }
    }

    /**
     * 获取待付款
     */
    private void getMyinfo() {
        // Cleared before the request so that a null cart reply in case 4007 cannot trigger another
        // user-info request.
        isNeedShow_daifukuan = false;
        Config.getUserInfo(mHander);
    }

    private void getListData() {
        // Cleared before the request so that a zero pending-payment count in case 3003 cannot
        // trigger another cart request.
        isNeedShow_shopcart = false;
        Map<String, String> map = new HashMap<String, String>();
        map.put("c", "goods");
        map.put("m", "mobile");
        map.put("a", "shoppingcart");
        map.put("action", "shcartpage");
        map.put("isrecommend", "0");
        map.put("sceneno", "0");
        map.put("uid", UserMode.getEntity(NoticeServices.this).uid);
        map.put("platform", "android");
        map.put("p", "0");
        ThinkHttRunnable hrb = new ThinkHttRunnable("http://d.mall.example/index.php", map, 1, 2);
        // The reply is delivered to mHander as message 4007.
        hrb.exec(mHander, 4007);
    }

    /**
     * Returns true if the top activity of either of the two most recent tasks belongs to this
     * package; any exception, such as fewer than two tasks, yields false.
     */
    private boolean isFromIdaToHome() {
        boolean isidaBack = false;

        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(2);
            ComponentName cn1 = rti.get(0).topActivity;
            ComponentName cn = rti.get(1).topActivity;
            String homePackageName = cn.getPackageName();
            String packageName = cn1.getPackageName();
            // 同一应用包下
            if (!TextUtils.isEmpty(packageName) && packageName.equals(getPackageName())) {
                isidaBack = true;
            }
            if (!TextUtils.isEmpty(homePackageName) && homePackageName.equals(getPackageName())) {
                isidaBack = true;
            }
        } catch (Exception e) {
        }

        return isidaBack;
    }

    /**
     * 判断当前应用程序处于前台还是后台
     * 
     * @return
     */
    private boolean isRunningForeground() {
        // True only when the top task's top activity is in this package; a failed lookup counts as
        // background.
        boolean isForef = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
            String currentPackageName = getPackageName();
            String key = ThinkSharedDataHelp.getString(mContext, "key1");
            String packageName = cn.getPackageName();

            if (!TextUtils.isEmpty(packageName) && packageName.equals(currentPackageName)) {
                isForef = true;
            }
        } catch (Exception e) {
        }

        return isForef;
    }

    /**
     * Fixed notification id, so each new cart or payment reminder replaces the previous one.
     */
    final int SHOPCART = 88880;

    /**
     * Created once by shopCart and then reused; only its text and target intent change between
     * reminders.
     */
    Notification mShopcartNotification;

    PendingIntent mPendingIntent_shopcat;

    PendingIntent mPendingIntent_daifuk;

    /**
     * type 0 targets the cart tab (index 2) and any other value targets the pending-payment tab
     * (index 3); it builds but does not show the notification.
     */
    private void shopCart(String msg, int type) {
        if (mShopcartNotification == null) {
            mShopcartNotification = new Notification(R.drawable.ic_launcher, "您有一条新的消息", System.currentTimeMillis());
            mShopcartNotification.defaults = Notification.DEFAULT_ALL;
            mShopcartNotification.flags |= Notification.FLAG_AUTO_CANCEL;

            // 打开购物车
            Intent in = new Intent(NoticeServices.this, HomeActivity.class);
            in.putExtra("index", 2);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // PendingIntents are matched without their extras, so the distinct request codes 10002
            // and 0 keep the two index values from sharing one intent.
            mPendingIntent_shopcat = PendingIntent.getActivity(mContext, 10002, in, 0);
            // 打开待付款
            Intent in2 = new Intent(NoticeServices.this, HomeActivity.class);
            in2.putExtra("index", 3);
            in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            in2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mPendingIntent_daifuk = PendingIntent.getActivity(mContext, 0, in2, 0);
        }
        if (type == 0) {
            mShopcartNotification.setLatestEventInfo(mContext, "示例商城", msg, mPendingIntent_shopcat);
        } else {
            mShopcartNotification.setLatestEventInfo(mContext, "示例商城", msg, mPendingIntent_daifuk);
        }
    }

    protected void ShowNotice() {

        // Does nothing until shopCart has built the reminder; reposting under SHOPCART updates it
        // in place.
        if (mShopcartNotification != null) {
            nm.notify(SHOPCART, mShopcartNotification);
        }
    }

    /**
     * <p>
     * 获取最新消息
     *
     */
    private void getMsg() {
        UserMode user = UserMode.getEntity(getApplicationContext());
        // Sends nothing for guests; "oid" asks for messages newer than NOWPUSHID.
        if (user.UserLogin()) {
            Map<String, String> data = new HashMap<String, String>(4);
            data.put("m", "mobile"); // 模块/方法名
            data.put("c", "users"); // 模块/方法名
            data.put("a", "subpush");
            data.put("oid", NOWPUSHID + "");
            ThinkHttRunnable hrb = new ThinkHttRunnable("http://d.mall.example/index.php", data, 1, 2);
            hrb.exec(mHander, SHOWMSG);
        }

    }

    /**
     * Created on the service's main thread, so handleMessage runs there; the polling thread uses
     * it to start activities.
     */
    private Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // 加入购物车的提示
                case 3001:
                    // Posts a new notification with fixed text each time, using an id from
                    // NOTIFICATION_ID.
                    ShowNotice("你刚才加入商品到购物车了", "0", "-1", "0", "0", "0", null);
                    break;
                case 100:
                    Intent in = new Intent(mContext, AdvertActivity.class);
                    // NEW_TASK is required to start an activity from a Service context.
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(in);
                    break;
                case 3003:// 待付款详情
                    // Expects resultcode "1" and users.daifukuan_count; a missing key throws
                    // NullPointerException and a non-numeric count throws NumberFormatException.
                    if (msg.obj != null) {
                        Map mProductSet = (Map) msg.obj;
                        if (mProductSet.get("resultcode").toString().equals("1")) {
                            Map map = (Map) mProductSet.get("users");
                            if (map != null) {
                                String daifukuancount = map.get("daifukuan_count").toString();
                                // Example: a count of 2 builds the payment reminder and checks
                                // again 6 s later; a count of 0 falls back to the cart query if
                                // that flag is still set.
                                if (Integer.parseInt(daifukuancount) > 0) {
                                    // All three flags are cleared so that neither fallback nor a
                                    // later broadcast produces a second reminder.
                                    isNeedShow_daifukuan = false;
                                    isNeedShow_shopcart = false;
                                    isNeedShow = -1;
                                    shopCart("亲，您有待付款商品需要处理哟!", 1);
                                    sendEmptyMessageDelayed(4003, CAT_NOTICE_TIME);
                                } else {
                                    if (isNeedShow_shopcart) {
                                        getListData();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 3009:
                    // Same handling as the RECEVICE_ACTION_EXIT broadcast.
                    if (UserMode.getEntity(getApplicationContext()).UserLogin()) {
                        if (isNeedShow != -1) {
                            idaExitFromHomeOrBack();
                        }
                    }

                    break;
                case 4002:
                    ThinkLog.e(TAG, "4002");
                    // Same 6000 ms wait as CAT_NOTICE_TIME.
                    sendEmptyMessageDelayed(4003, 1000 * 6);
                    break;
                case 4003:
                    ThinkLog.e(TAG, "4003");
                    // If the user reopens the app during the delay, the built reminder is never
                    // shown.
                    if (!isRunningForeground()) {
                        ShowNotice();
                    }
                    break;
                case 4007:// 购物车
                    Map listMap = (Map) msg.obj;
                    if (listMap != null) {
                        // Only a non-empty "list" builds the cart reminder; an empty list does
                        // nothing and does not fall back to the payment check.
                        List<Map> ProductList = (List<Map>) listMap.get("list");
                        if (ProductList != null && ProductList.size() > 0) {
                            isNeedShow_shopcart = false;
                            isNeedShow_daifukuan = false;
                            isNeedShow = -1;
                            shopCart("亲，您的购物车里有宝贝哟!", 0);
                            sendEmptyMessageDelayed(4003, CAT_NOTICE_TIME);
                        }
                    } else {
                        if (isNeedShow_daifukuan) {
                            getUserInfo();
                        }
                    }
                    break;
            }
        };
    };

    private static final String TAG = NoticeServices.class.getName();

    @Override
    public void onCreate() {
        ThinkLog.e(TAG, "service created...........");
        // mContext must be assigned before the preference reads and getPreper below, because both
        // use it.
        ThinkEventBus.getDefault().register(this);
        nm = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        mContext = this;

        // MODE_MULTI_PROCESS rereads the file, so a push id written by another process is seen.
        SharedPreferences sp = mContext.getSharedPreferences("SP", MODE_MULTI_PROCESS);
        NOWPUSHID = sp.getInt(KEY, 0);

        IntentFilter intent = new IntentFilter();
        intent.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intent.addAction(RECEVICE_ACTION_EXIT);
        intent.addAction(RECEVICE_ACTION_IN);
        registerReceiver(mLocalNotificeReceiver, intent);
        getPreper();
    }

    /**
     * 读取异常退出是需要显示的页面
     */
    private void getPreper() {
        // Loads only when no state is held in memory, because the static fields survive a service
        // restart within the same process.
        if (isNeedShow == -1 && !isNeedShow_shopcart && !isNeedShow_daifukuan) {
            SharedPreferences sp = getSharedPreferences("EXITAPPLICATION", MODE_PRIVATE);
            isNeedShow = sp.getInt("isNeedShow", -1);
            isNeedShow_shopcart = sp.getBoolean("isNeedShow_shopcart", false);
            isNeedShow_daifukuan = sp.getBoolean("isNeedShow_daifukuan", false);

            // Stored values are reset right after reading, so a saved reminder state is applied
            // only once.
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("isNeedShow", -1);
            editor.putBoolean("isNeedShow_shopcart", false);
            editor.putBoolean("isNeedShow_daifukuan", false);

            editor.commit();

            if (UserMode.getEntity(getApplicationContext()).UserLogin()) {
                if (isNeedShow != -1) {
                    idaExitFromHomeOrBack();
                }
            }
        }
    }

    private boolean isAd() {
        String icon_path_name = ThinkSharedDataHelp.getString(this, "home_icon_path");
        // Example: with "home_icon_path" set to "abc", this checks for abc.png in the app's cache
        // directory.
        String save_path = getCacheDir() + "/" + icon_path_name + ".png";
        File f = new File(save_path);
        return f.exists();
    }

    protected void showMsg(Object obj) {
        if (obj != null) {
            Map mProductSet = (Map) obj;
            // A missing "resultcode", "oid" or "t" throws NullPointerException, and a non-numeric
            // "oid" throws NumberFormatException.
            if (mProductSet.get("resultcode").toString().equals("1")) {
                String msg = mProductSet.get("message") + "";
                // Updated and saved before the notification, so the next getMsg asks only for
                // newer messages.
                NOWPUSHID = Integer.parseInt(mProductSet.get("oid").toString());
                String id = mProductSet.get("id") + "";
                String type = mProductSet.get("t").toString();
                String shopId = mProductSet.get("sid") + "";
                String xiaoQuId = mProductSet.get("cid") + "";
                String url = mProductSet.get("url") + "";

                SharedPreferences sp = mContext.getSharedPreferences("SP", MODE_MULTI_PROCESS);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(KEY, NOWPUSHID);
                editor.commit();
                ShowNotice(msg, id, type, shopId, xiaoQuId, url, mProductSet);
            } else {
                ThinkLog.e(TAG, "no find new msg");
            }
        }
    }

    @SuppressWarnings("deprecation")
    protected void ShowNotice(String msg, String id, String type, String shopId, String xiaoQuId, String url, Map info) {
        // Builds a fresh notification for every call; of the parameters, only msg is shown.
        Notification notification = new Notification(R.drawable.ic_launcher, "您有一条新的消息", System.currentTimeMillis());
        notification.defaults = Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(NoticeServices.this, HomeActivity.class);
        intent.putExtra("index", 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NOWPUSHID serves as the request code, separating this PendingIntent from those of
        // earlier messages.
        PendingIntent pt = PendingIntent.getActivity(NoticeServices.this, NOWPUSHID, intent, 0);
        notification.setLatestEventInfo(NoticeServices.this, "示例商城", msg, pt);
        nm.notify(++NOTIFICATION_ID, notification);
    }

    @SuppressWarnings("deprecation")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ThinkLog.e(TAG, "service start.........");
        // Caches the values that isAppOnForeground reads; calling that method before
        // onStartCommand would throw NullPointerException.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageName = getPackageName();
        new Thread() {
            public void run() {
                try {
                    while (true) {
                        // A transition from "back" to foreground posts BackEvent, and also opens
                        // the advert when the cached icon exists; when start_key is "1" or
                        // choice_image_key is "yes", the stored "back" is left as it is.
                        if (isRunningForeground()) {
                            String value = ThinkSharedDataHelp.getString(mContext, "fore_back_key");
                            String startValue = ThinkSharedDataHelp.getString(mContext, "start_key");
                            if (value != null && value.equals("back") && startValue != null
                                    && startValue.equals("1"))
                                continue;
                            String chooseImage = ThinkSharedDataHelp.getString(mContext, "choice_image_key");
                            if (chooseImage != null && chooseImage.equals("yes"))
                                continue;
                            if (value != null && value.equals("back")) {
                                ThinkEventBus.getDefault().post(new BackEvent());
                            }
                            if (value != null && value.equals("back") && isAd()) {
                                mHander.sendEmptyMessage(100);
                            }
                            ThinkSharedDataHelp.saveString(mContext, "fore_back_key", "fore");
                        } else {
                            ThinkSharedDataHelp.saveString(mContext, "fore_back_key", "back");
                        }
                        // Pauses 1 ms between polls; an interrupt or any other exception ends the
                        // loop through the catch below.
                        sleep(1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
        // Returns Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        ThinkLog.e(TAG, "service destroyed!!!");
        ThinkEventBus.getDefault().unregister(this);

        // Undoes the registrations made in onCreate before the static context is cleared.
        unregisterReceiver(mLocalNotificeReceiver);
        mContext = null;
        try {
            // Killing this app's own process stops the polling thread and discards all static
            // state.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
        }
    }

    /**
     * 判断当前应用程序处于前台还是后台
     * 
     * @return
     */
    private boolean isAppOnForeground() {
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    // Returns true when the package's process has foreground importance and the
                    // top activity is not StartActivity.
                    return !getCurrentTask().equals("com.bradavo.mall.ui.StartActivity");
                }
            }
        }
        return false;
    }

    /**
     * 获取当前的activity
     * @return
     */
    private String getCurrentTask() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // Stays "" when no task is reported, so the StartActivity comparison above still works.
        String activityName = "";

        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ActivityManager.RunningTaskInfo taskInfo = runningTaskInfos.get(0);
            // 获取Activity的名称
            activityName = taskInfo.topActivity.getClassName();
        }

        return activityName;
    }
}
