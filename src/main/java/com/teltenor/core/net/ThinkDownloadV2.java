/*
 * Downloads a URL with java.net.URLConnection into a ".Think" temporary file beside the target and
 * renames it when done. run checks the ThinkActionManager flag, creates the parent directory, sets
 * 30 s connect and read timeouts, and copies the stream in 1204-byte blocks. The copy ends at end
 * of stream or after setInterrupt(true). The Observer gets 3001 after an uninterrupted copy and a
 * successful rename, otherwise 3002. There is no byte-count check. run never starts the timer or
 * updates the size, time and speed fields, so those getters keep their first values.
 */
package com.teltenor.core.net;

import android.util.Log;

import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.net.observer.Observer;
import com.teltenor.core.unit.ThinkLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class ThinkDownloadV2 implements Runnable {

	private static final String TAG = "ThinkDownload";

	/** 超时断开时间 */
	public static final int TIME_OUT = 30 * 1000;

	/**
	 * 计时器休眠时间
	 */
	private static final int TIMERSLEEPTIME = 500;

	private static final String TEMP_SUFFIX = ".Think";

	private static final int BUFFER_SIZE = 8 * 1024;

	/** 计时器 */
	private Timer timer;

	private boolean timerInterrupt = false;

	/** interrupt控制下载线程是否退出 */
	private volatile boolean interrupt = false;

	private long downloadSize = -1L;

	private long totalSize = -1L;

	private RandomAccessFile outputStream;

	private String mUrl;

	private String mFilepath = "";

	/** 文件所在目录 */
	private File mBaseDirFile;

	private String mFileName;

	/** 目标文件 */
	private File mFile;

	/** 临时文件 */
	private File tempFile;

	private long previousTime;

	private long totalTime;

	private long networkSpeed;

	private Observer mObserver;

	public ThinkDownloadV2(String url, String filepath) {
		mUrl = url;
		mFilepath = filepath;
		mFile = new File(filepath);

		// 文件所在目录
		mBaseDirFile = new File(mFile.getParent());
		tempFile = new File(filepath + TEMP_SUFFIX);
	}

	public ThinkDownloadV2(String url, String filepath, Observer obs) {
		mUrl = url;
		mFilepath = filepath;
		mFile = new File(filepath);

		// 文件所在目录
		mBaseDirFile = new File(mFile.getParent());
		tempFile = new File(filepath + TEMP_SUFFIX);
		mObserver = obs;

	}

	public String getSaveFilePath() {
		return mFilepath;
	}

	private void init() {
		if (!mBaseDirFile.exists()) {
			mBaseDirFile.mkdirs();
		}
	}

	@Override
	public void run() {
		if (ThinkActionManager.getCopyRight() == false) {
			Log.e(TAG, "Sorry, can not load properly due to permission issues Picture Frame");
			return;
		}
		boolean isdown = false;
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int bytesum = 0;
			int byteread = 0;
			init();
			URL url = new URL(mUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			inStream = conn.getInputStream();
			fs = new FileOutputStream(tempFile);

			byte[] buffer = new byte[1204];
			// interrupt is checked before every read, so a stop request takes effect after the
			// current block is written.
			while (!interrupt && (byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;
				fs.write(buffer, 0, byteread);
			}
			fs.flush();
			fs.close();
			inStream.close();
			// A stop request during the copy makes isdown false, and the bytes written so far stay
			// in the temp file.
			isdown = !interrupt;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			// On an exception these are the only closes. After a normal copy they repeat the
			// explicit closes above.
			closeQuietly(fs);
			closeQuietly(inStream);
		}

		// A failed rename is reported as 3002, the same as a failed download.
		if (isdown) {
			boolean isok = tempFile.renameTo(mFile);
			if (mObserver != null && isok) {
				mObserver.Update(3001, "");
			} else if (mObserver != null) {
				mObserver.Update(3002, "");
			}
		} else if (mObserver != null) {
			mObserver.Update(3002, "");
		}
	}


	/**
	 * Swallows the IOException so that one failing close does not stop the other.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates a daemon Timer on first use. Its task loops, posting 3000 every 500 ms until
	 * stopTimer is called.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer(true);
		}
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				while (!timerInterrupt) {

					if (mObserver != null) {
						ThinkLog.e("info", "mObserver.STATUS");
						mObserver.Update(3000, "");
					}

					try {
						Thread.sleep(TIMERSLEEPTIME);
					} catch (InterruptedException e) {
					}
				}
			}
		}, 0, 1000);
	}

	private void stopTimer() {
		timerInterrupt = true;
	}

	private void exitTimer() {
		stopTimer();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}



	public long getTotalSize() {
		return totalSize;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public void setInterrupt(boolean interrupt) {
		this.interrupt = interrupt;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public long getNetworkSpeed() {
		return networkSpeed;
	}


}
