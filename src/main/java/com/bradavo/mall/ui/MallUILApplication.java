/*
 * Application entry point. It initialises the Think framework, creates the Baidu LocationClient
 * and registers the stored user's uid and session as shared request arguments. Static fields hold
 * the last known location (X longitude, Y latitude) and a per-launch random session string,
 * available to any code without an instance.
 */
package com.bradavo.mall.ui;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.bradavo.mall.model.UserMode;
import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.base.ThinkUILApplication;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkStringU;

import java.util.HashMap;
import java.util.Map;

public class MallUILApplication extends ThinkUILApplication {

	/** 当前位置（百度经纬度） */
	public static double X;
	public static double Y;

	/**
	 * Stays null until initSession runs.
	 */
	private static String mSession;

	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener = new MyLocationListener();

	@Override
	public void onCreate() {
		// 先初始化Key，ThinkUILApplication 随后检查授权
		ThinkActionManager.InitThink(this, false);
		super.onCreate();
		// The client is only created here; no listener is registered and no location is requested
		// in this method.
		mLocationClient = new LocationClient(this);
		initHttpGetArg();
	}

	/** 定位结果记入 X（经度）、Y（纬度） */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix overwrites the shared static coordinates, so readers always see the latest
			// one.
			X = location.getLongitude();
			Y = location.getLatitude();
		}
	}

	/** 每次启动生成新的会话标识 */
	public static void initSession() {
		// Every call replaces the previous value with a new 32-character random string.
		mSession = getRandomString(32);
	}

	public static String getSession() {
		return mSession;
	}

	public static String getRandomString(int length) {
		return ThinkStringU.getRandomString(length);
	}

	/** 加载HttpRequest公共的Get参数 */
	public void initHttpGetArg() {
		UserMode user = UserMode.getEntity(this);
		Map<String, String> map = new HashMap<String, String>();
		// These values are read from the stored user now, so a later login change is not reflected
		// unless this method runs again.
		map.put("uid", user.uid);
		map.put("session_id", user.session);
		ThinkHttRunnable.AddArgs(map);
	}
}
