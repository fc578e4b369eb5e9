/*
 * Shares a web page through ShareSDK to one of four platforms. If no platform is named, a dialog
 * lets the user pick one first. The result of each share (success, error or cancel) is shown as a
 * toast through the context given to the constructor.
 */
package com.bradavo.mall.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * 说明:分享网页到微信、朋友圈、QQ、QQ空间;未指定平台时先选择平台
 */
public class ShareUtil {

	/**
	 * Parallel to PLATFORM_NAMES: the dialog index picks the platform at the same index.
	 */
	private static final String[] PLATFORMS = { Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME };
	private static final String[] PLATFORM_NAMES = { "微信好友", "微信朋友圈", "QQ", "QQ空间" };

	private Context context;

	public ShareUtil(Context context) {
		this.context = context;
		// The SDK is set up in every constructor call, and getInstance always makes a new
		// ShareUtil.
		ShareSDK.initSDK(context);
	}

	public static ShareUtil getInstance(Context context) {
		return new ShareUtil(context);
	}

	/**
	 * @param platform 平台名,为空时弹出平台选择
	 * @param silent   直接分享,不进入编辑页
	 */
	public void showShare(final Context context, String platform, final boolean silent,
			final String title, final String text, final String url) {
		// A non-empty platform name skips the dialog and shares at once.
		if (!TextUtils.isEmpty(platform)) {
			share(platform, title, text, url);
			return;
		}
		new AlertDialog.Builder(context).setItems(PLATFORM_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row, for example 1 for WechatMoments.
				share(PLATFORMS[which], title, text, url);
			}
		}).show();
	}

	private void share(String platform, String title, String text, String url) {
		Platform.ShareParams params = new Platform.ShareParams();
		// Shared as a web page. url is used both as the link and as the title link.
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setTitle(title);
		params.setTitleUrl(url);
		params.setText(text);
		params.setUrl(url);
		Platform plat = ShareSDK.getPlatform(platform);
		// The callbacks show toasts with the field context, not the context passed to showShare.
		plat.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				TUtils.showToast(context, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				TUtils.showToast(context, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				TUtils.showToast(context, "取消分享");
			}
		});
		plat.share(params);
	}
}
