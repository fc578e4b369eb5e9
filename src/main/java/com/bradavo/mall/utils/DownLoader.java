/*
 * Downloads a file from a URL into the APK cache folder on a background thread and shows progress
 * either in a status-bar notification or in a blocking progress dialog, chosen by the update type.
 * onPreExecute sets up the notification for type "2" or the dialog for type "1". doInBackground
 * streams the response into the file and publishes a percentage, which onProgressUpdate pushes to
 * whichever indicator was set up. onPostExecute removes that indicator, then either opens the
 * saved file with the package installer or finishes the calling activity and shows an error toast.
 * The static flagStop is shared by every instance: the constructor clears it, the read loop ends
 * when it is set, and a set flag makes onPostExecute do nothing.
 */
package com.bradavo.mall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.service.NotificationDeleteReceiver;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.DownLoadProgressDialog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类、接口、枚举说明: APP自下拉更新器
 */
@SuppressLint("SimpleDateFormat")
public class DownLoader extends AsyncTask<String, Integer, String> {

	private String strUrl;
	// 下载到本地的文件
	private File saveFile;
	// 文件大小
	private long length;
	// 已下载大小
	private int curSize;
	// 下载进度条（更新按钮）
	private DownLoadProgressDialog pd;
	private NotificationManager nm;
	private Notification notification;
	private Context context;
	private String versionType;
	
	/*
	 * 通知栏的ID
	 */
	private static final int ID_NOTIFICATION=1;
	/**下载不成功**/
	private static final String DOWNLOAD_WRONG="downloadWrong";
	
	/**
	 * 是否强制更新
	 */
	private static final String UPDATE_FORCE="1";
	
	/**
	 * 不是强制更新
	 */
	private static final String UPDATE_FORCE_NOT="2";
	
	
	/**
	 * 是否停止下载
	 */
	public static boolean flagStop;

	/**
	 * 
	 * @param url
	 *            下载路径
	 * @param fileName
	 *            文件名称
	 * @param context
	 *            上下文
	 * @param versionType
	 *            更新类型【强制(1),不强制(2)】
	 */
	public DownLoader(String url, String fileName,
			Context context, String versionType) {
		// flagStop is static, so building a new downloader also clears a stop request made for any
		// earlier one.
		flagStop=false;
		this.strUrl = url;
		saveFile = new File(CacheData.APK_PATH, fileName);
		this.pd = new DownLoadProgressDialog(context);
		this.context = context;
		this.versionType=versionType;
	}

	@Override
	protected void onPreExecute() {
		// A versionType other than "1" or "2" sets up no indicator and leaves nm and notification
		// null; onProgressUpdate and onPostExecute test the same two strings, so they never touch
		// those fields in that case.
		if (UPDATE_FORCE_NOT.equals(versionType)) {
		      //实例化通知管理器
		       nm=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		        //初始化Notification对象
		        notification=new Notification();
		        notification.icon=R.drawable.ic_launcher;  //设置通知图标
		        notification.tickerText=context.getString(R.string.app_name)+"\u66f4\u65b0";  //设置当前时间下面的信息
		        //实例化自定义布局
		        notification.contentView=new RemoteViews(context.getPackageName(), R.layout.update_version);  //设置为自定义视图
		        notification.contentView.setProgressBar(R.id.p, 100, 0, false);  //设置进度条
		        notification.flags=Notification.FLAG_AUTO_CANCEL;  //AutoCancel，点击之后消失
		        
		        //设置通知中心四个参数
		        Intent intentContent=new Intent();
		        intentContent.setClass(context, NotificationDeleteReceiver.class);
		        intentContent.setAction(context.getString(R.string.notificationDelete));
		        // The content and delete intents both broadcast the same action to
		        // NotificationDeleteReceiver with request code 0, so tapping and dismissing the
		        // notification both end up in that receiver.
		        PendingIntent contentIntent=PendingIntent.getBroadcast(context, 0, intentContent, 0);
		        notification.contentIntent=contentIntent;
		        
		        Intent delectIntent=new Intent();
		        delectIntent.setClass(context, NotificationDeleteReceiver.class);
		        delectIntent.setAction(context.getString(R.string.notificationDelete));
		        PendingIntent deleteIntent=PendingIntent.getBroadcast(context, 0, delectIntent, 0);
		        notification.deleteIntent=deleteIntent;
		        
		        nm.notify(ID_NOTIFICATION, notification); // 将下载任务添加到任务栏中
		} else if (UPDATE_FORCE.equals(versionType)) {
			pd.setTitle("\u6b63\u5728\u66f4\u65b0");
			pd.setCancelable(false);
			pd.setMax(100);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The dialog cannot be dismissed with back, so the user stays on it until
			// onPostExecute cancels it.
			pd.show();
		}
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (UPDATE_FORCE_NOT.equals(versionType)) {
			// values[0] is the 0–100 percentage from doInBackground; re-posting the same
			// notification under ID_NOTIFICATION replaces the existing entry instead of adding a
			// new one.
			notification.contentView.setProgressBar(R.id.p, 100, values[0], false);
			notification.contentView.setTextViewText(R.id.updateText, "\u5df2\u4e0b\u8f7d"+values[0]+"%");
	        nm.notify(ID_NOTIFICATION, notification); // 将下载任务添加到任务栏中
		} else if (UPDATE_FORCE.equals(versionType)) {
			pd.setProgress(values[0]);
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(String... params) {
		// Any earlier file with the same name is removed and the parent folders are created before
		// the request, so a failed download leaves no old copy behind.
		if (saveFile.exists()) {
			saveFile.delete();
		}
		saveFile.getParentFile().mkdirs();
		InputStream stream = null;
		RandomAccessFile oSavedFile = null;
		HttpURLConnection httpConnection = null;
		try {
			URL url = new URL(strUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Accept-Encoding", "identity");

			// Any status other than 200 ends the task with DOWNLOAD_WRONG before the file is
			// created.
			if (httpConnection.getResponseCode() != 200) {
				return DOWNLOAD_WRONG;
			}

			// 文件大小
			length = httpConnection.getContentLength();

			// 下载到sdk文件中
			stream = httpConnection.getInputStream();
			oSavedFile = new RandomAccessFile(saveFile, "rw");
			// The file is pre-sized to the length the server reports, and writing starts at offset
			// 0.
			oSavedFile.setLength(length);
			oSavedFile.seek(0);
			// Reads use a 100 KB buffer; each read may return fewer bytes than that.
			byte[] b = new byte[1024 * 100];
			int percent = 0;
			curSize = 0;
			// 读取次数计数，每100次刷新一次进度
			int progressNumber = 0;
			while (!flagStop) {
				int nRead = stream.read(b);
				if (nRead == -1) {
					break;
				}
				oSavedFile.write(b, 0, nRead);
				curSize += nRead;

				// Multiplying by 100L does the math in long, so large sizes do not overflow int;
				// for example 52,428,800 of 104,857,600 bytes gives 50.
				percent = (int) (curSize * 100L / length);

				// The counter is checked before it is incremented, so the first update goes out on
				// the 101st read and then every 100 reads; a small file can finish with no
				// progress update at all.
				if ((progressNumber == 100)) {
					publishProgress(percent);
					progressNumber = 0;
				}
				// 下载完成
				if (curSize == length) {
					// The loop also stops as soon as the reported length has been received,
					// without waiting for end of stream.
					break;
				}
				progressNumber++;
			}
			stream.close();
			oSavedFile.close();
			httpConnection.disconnect();
			// An empty string means success; onPostExecute only checks for DOWNLOAD_WRONG.
			return "";
		} catch (final Exception e) {
			e.printStackTrace();
			return DOWNLOAD_WRONG;
		} finally {
			try {
				if (stream != null) {
					stream.close();
					if (oSavedFile != null) {
						oSavedFile.close();
					}
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// When a stop was requested, the indicator is left as it is and nothing is installed or
		// reported.
		if (!flagStop) {
			if (UPDATE_FORCE_NOT.equals(versionType)) {
				nm.cancel(ID_NOTIFICATION);
			} else if (UPDATE_FORCE.equals(versionType)) {
				pd.cancel();
			}
			if (!DOWNLOAD_WRONG.equals(result)) {
				String type = "application/vnd.android.package-archive";
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri mUri = Uri.parse("file://" + saveFile);
				intent.setDataAndType(mUri, type); // 设置数据类型
				context.startActivity(intent);
			} else {
				((Activity) context).finish();
				Toast.makeText(context, "\u4e0b\u8f7d\u51fa\u9519,\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u8fde\u63a5\uff0cSD\u5361\u662f\u5426\u6709\u8db3\u591f\u7a7a\u95f4\uff1b\u66f4\u65b0\u6210\u529f\u540e\u518d\u4f7f\u7528", Toast.LENGTH_SHORT).show();
			}
		}
		super.onPostExecute(result);
	}
}
