/*
 * Asks the server for the latest Android release, compares it with the installed version name and,
 * when it is newer, shows an update dialog whose buttons start a download or record the version as
 * skipped. excute sends the request, and its success callback parses the reply, applies isNewer
 * and the skip rule, then either calls showUpdateDialog or reports onNoUpdata. The skipped version
 * is kept in the "ignoreversion" saved value, which excute, cancelClick and clearSaveData all
 * share. Outcomes reach the optional listener, except a failed manual check, which reports
 * nothing.
 */
package com.bradavo.mall.utils;

import android.content.Context;

import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.user.UpdateBase;
import com.bradavo.mall.model.user.UpdateInfo;
import com.bradavo.mall.widget.TCustomDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 说明:检查新版本;有新版本时弹窗询问更新(强制更新不能取消),结果回调给监听
 */
public class UpdateUtil {

	/** 强制更新(下载器的更新类型同此) */
	private static final String UPDATE_FORCE = "1";
	/**
	 * Passed to DownLoader as the update type for an optional update.
	 */
	private static final String UPDATE_FORCE_NOT = "2";

	private Context context;
	/**
	 * May stay null; each callback checks it before use.
	 */
	private UpdataCallBackListener listener;

	public UpdateUtil(Context context) {
		this.context = context;
	}

	public void setUpdataCallBackListener(UpdataCallBackListener listener) {
		this.listener = listener;
	}

	/**
	 * 清除"忽略此版本"的记录
	 */
	public void clearSaveData() {
		// Writing an empty value means a previously skipped version is offered again on the next
		// automatic check.
		TUtils.savaData("ignoreversion", "", context);
	}

	/**
	 * 检查更新
	 *
	 * @param isManual 手动检查:显示加载窗,且不跳过已忽略的版本
	 */
	public void excute(final boolean isManual) {
		// Read once and captured by the callbacks, so the comparison and onNoUpdata both use the
		// version read at call time.
		final String nowVersion = TUtils.getVersionName(context);
		// 记录本次运行的版本与渠道(启动页据此只统计一次新安装/升级)
		TUtils.savaData("oldversion", nowVersion, context);
		TUtils.savaData("oldchannel", "idaforofficial", context);
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "android");
		new HttpHelp(context).doPostRequest("http://mall.example/index.php?m=Mobile&c=Index&a=updateState",
				params, isManual, new HttpHelp.HttpHelpCallBack() {
					@Override
					public void onSuccess(String result) {
						UpdateBase updateBase = null;
						try {
							updateBase = GsonHelp.newInstance().fromJson(result, UpdateBase.class);
						} catch (RuntimeException e) {
							// A reply that is not valid JSON is handled like a network failure, so
							// an automatic check still reports onNoUpdata.
							onFailure(null, e.getMessage());
							return;
						}
						// Only resultcode 1 carries usable data; any other code or a null parse
						// leaves info null, which falls through to onNoUpdata.
						UpdateInfo info = updateBase != null && updateBase.getResultcode() == 1
								? updateBase.getData() : null;
						// Example: server 1.3.0, installed 1.2.9, saved skipped version 1.3.0
						// gives onNoUpdata on an automatic check, but a manual check still shows
						// the dialog.
						if (info != null && isNewer(info.getVersion(), nowVersion) && (isManual
								|| !info.getVersion().equals(TUtils.getSaveData("ignoreversion", context)))) {
							showUpdateDialog(info);
						} else if (listener != null) {
							listener.onNoUpdata(nowVersion);
						}
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						// A failed manual check stays silent toward the listener; only automatic
						// checks report onNoUpdata so the caller can carry on.
						if (!isManual && listener != null) {
							listener.onNoUpdata(nowVersion);
						}
					}
				});
	}

	private void showUpdateDialog(final UpdateInfo info) {
		// Only the string "1" means forced; any other value, null included, counts as optional.
		final boolean isForce = UPDATE_FORCE.equals(info.getForceupdate());
		new TCustomDialog(context, "发现新版本 " + info.getVersion(), info.getReason(),
				"以后再说", "立即更新", !isForce, new TCustomDialog.DialogListener() {

					@Override
					public void okClick(int position) {
						// The file name embeds the version, e.g. version 1.3.0 gives
						// mall_1.3.0.apk; the force flag is passed on as "1" or "2".
						new DownLoader(info.getUrl(), "mall_" + info.getVersion() + ".apk",
								context, isForce ? UPDATE_FORCE : UPDATE_FORCE_NOT).execute();
						if (listener != null) {
							listener.onClickOK(isForce);
						}
					}

					@Override
					public void cancelClick() {
						// Saving the version makes later automatic checks skip it until a newer
						// version appears or clearSaveData runs.
						TUtils.savaData("ignoreversion", info.getVersion(), context);
						if (listener != null) {
							listener.onClickCancle(isForce);
						}
					}

					@Override
					public void dissmissClick() {
						if (listener != null) {
							listener.onDissmiss(isForce);
						}
					}
				});
	}

	/**
	 * 按点分各段数字比较版本号
	 */
	public static boolean isNewer(String version, String nowVersion) {
		// Null on either side counts as not newer.
		if (version == null || nowVersion == null) {
			return false;
		}
		String[] a = version.split("\\.");
		String[] b = nowVersion.split("\\.");
		// Missing segments count as 0, so "2.0" against "2.0.0" is equal and ends false, while
		// "1.10" against "1.9" stops at 10 > 9 and returns true. A segment that is not a number
		// makes Integer.parseInt throw NumberFormatException.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
			int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
			if (x != y) {
				return x > y;
			}
		}
		// Equal versions are not newer.
		return false;
	}

	/**
	 * 检查结果回调
	 */
	public interface UpdataCallBackListener {
		void onClickOK(boolean isForce);

		void onClickCancle(boolean isForce);

		void onDissmiss(boolean isForce);

		void onNoUpdata(String newVersion);
	}
}
