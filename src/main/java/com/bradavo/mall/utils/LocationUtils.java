/*
 * Keeps a single AMap location client that requests network-based fixes and passes the address and
 * coordinates to one registered callback, also storing them in static fields. getInstance creates
 * the instance once from the application context and afterwards only updates the interval and
 * distance. startLocation turns those values into request parameters.
 * onLocationChanged(AMapLocation) either reports success and stops, or, for a fix without a city,
 * stops, retries up to MAX_COUNT times and reports the loss.
 */
package com.bradavo.mall.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

/**
 * 类、接口、枚举说明: 通过高德地图获取当前用户的定位信息
 */
public class LocationUtils implements AMapLocationListener {

	private Context context;
	private static LocationUtils locationUtils;
	private LocationManagerProxy mLocationManagerProxy;

	/***
	 * 数据回调接口
	 */
	public interface LoctionSuccess {
		public void LocSuccess(String address, double longtude, double latitude);

		public void LocLose();
	}

	private LoctionSuccess listener;
	/**
	 * These hold the last successful fix for code that reads them without a callback; they stay 0
	 * and null until the first success.
	 */
	public static double lng = 0, lat = 0;
	public static String address;
	// 定位频率
	private long minTime;
	// 最短距离
	private float minDistance;

	// 重试次数
	private int count = 0;

	// 最大获取次数
	private final int MAX_COUNT = 2;

	/***
	 * 设置位置获取后的回调接口
	 * 
	 * @param 获取位置监听
	 */
	public void setLoctionCallBack(LoctionSuccess listener) {
		this.listener = listener;
	}

	private LocationUtils(Context context, long minTime, float minDistance) {
		this.context = context;
		this.minTime = minTime;
		this.minDistance = minDistance;
	}

	/***
	 * 获取实例
	 * 
	 * @param context
	 *            上下文
	 * 
	 * @param minTime
	 *            定位频率
	 * @param minDistance
	 *            最短距离
	 * @return
	 */
	public static LocationUtils getInstance(Context context, long minTime,
			float minDistance) {
		if (locationUtils == null) {
			// Only the application context is kept, so the singleton holds no reference to the
			// calling screen; the values passed on later calls replace the stored interval and
			// distance.
			locationUtils = new LocationUtils(context.getApplicationContext(), minTime, minDistance);
		} else {
			locationUtils.minTime = minTime;
			locationUtils.minDistance = minDistance;
		}
		return locationUtils;
	}

	/***
	 * 开始定位
	 */
	public void startLocation() {
		initLocation(context, minTime, minDistance);
	}

	/***
	 * 初始化
	 * 
	 * @param 上下文
	 * @param 最小时间
	 * @param 最小距离
	 */
	private void initLocation(Context context, long minTime, float minDistance) {
		// -1 is kept as a single request, values below 2 become 120,000 ms, and others are read as
		// minutes, so 5 becomes 300,000 ms; distances under 15 are raised to 15.
		if(minTime == -1){//单次请求
			minTime = -1;
		} else if (minTime < 2) {
			minTime = 120 * 1000;
		} else {
			minTime *= 60 * 1000;
		}
		if(minDistance < 15)minDistance = 15;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		mLocationManagerProxy.requestLocationData(
				LocationProviderProxy.AMapNetwork, minTime, minDistance, this);
		mLocationManagerProxy.setGpsEnable(true);
	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 means a successful fix, but a fix with an empty city is still treated as a
		// failure below.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			if (!TextUtils.isEmpty(amapLocation.getCity())) {
				count = 0;
				this.lng = amapLocation.getLongitude();
				this.lat = amapLocation.getLatitude();
				this.address = amapLocation.getAddress();
				// Updates stop only when a listener is set; without one the client keeps
				// delivering fixes.
				if (listener != null) {
					listener.LocSuccess(amapLocation.getAddress(),
							amapLocation.getLongitude(),
							amapLocation.getLatitude());
					stopLocation();
				}
			} else {
				// Each failure stops the client; with a listener it restarts while count is at
				// most 2, so at most two retries happen before count resets. LocLose is called on
				// every failure, including those that trigger a retry.
				count++;
				stopLocation();
				if (listener != null) {
					mLocationManagerProxy = null;
					if (count <= MAX_COUNT) {
						startLocation();
					} else {
						count = 0;
					}
					listener.LocLose();
				}
			}
		}
	}

	/***
	 * 停止定位
	 */
	public void stopLocation() {
		// The client is torn down and the field cleared, so the next startLocation builds a fresh
		// one.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

}
