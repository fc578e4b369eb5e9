/*
 * Downloads one URL with Apache HttpClient into a temporary sibling file, then renames it to the
 * target path and reports to an Observer. run checks the ThinkActionManager flag and sends a GET
 * with 30 s connect and read timeouts. On HTTP 200 it streams the body through copy into a
 * ProgressReportingRandomAccessFile, which updates the speed that copy watches for stalls. While
 * copying, a Timer task posts code 3000 about every half second. The final code is 3001 after a
 * complete copy and a successful rename, else 3002. setInterrupt from another thread stops the
 * copy loop and makes the outcome a failure.
 */
package com.teltenor.core.net;

import android.util.Log;

import com.teltenor.core.base.ThinkActionManager;
import com.teltenor.core.net.observer.Observer;
import com.teltenor.core.unit.ThinkLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ThinkDownload implements Runnable {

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
	private Timer timer = new Timer();

	/**
	 * Read by the timer thread and set by exitTimer on the download thread, hence volatile. Once
	 * it is true the polling loop ends.
	 */
	private volatile boolean timerInterrupt = false;

	/** interrupt控制下载线程是否退出 */
	private volatile boolean interrupt = false;

	/**
	 * Stays -1 until the first block is written, then holds the running byte count from copy.
	 */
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

	/**
	 * Set when copy starts. The write override subtracts it to get the elapsed milliseconds in
	 * totalTime.
	 */
	private long previousTime;

	private long totalTime;

	/**
	 * Bytes per millisecond divided by 1.024. It is 0 while fewer than one byte per millisecond
	 * has arrived on average, and that zero is what the stall check in copy reacts to.
	 */
	private long networkSpeed;

	private Observer mObserver;

	public ThinkDownload(String url, String filepath) {
		mUrl = url;
		mFilepath = filepath;
		mFile = new File(filepath);

		// 文件所在目录
		mBaseDirFile = new File(mFile.getParent());
		// The body is written to the path plus ".Think", so the target file only appears after the
		// rename.
		tempFile = new File(filepath + TEMP_SUFFIX);
	}

	public ThinkDownload(String url, String filepath, Observer obs) {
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
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIME_OUT);
		HttpGet httpGet = new HttpGet(mUrl);
		long result = -1;
		long contentLenght = 0;
		InputStream input = null;

		try {
			HttpResponse response = httpClient.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				contentLenght = response.getEntity().getContentLength();
				ThinkLog.e(TAG, "file length" + contentLenght);
				// Without a Content-Length header, available() only counts bytes readable without
				// blocking. The reported total size then rests on that smaller number; the success
				// check below uses the bytes copied instead.
				if (contentLenght == -1) {
					contentLenght = response.getEntity().getContent()
							.available();
					ThinkLog.e(TAG, "file 1 length" + contentLenght);
				}
				totalSize = contentLenght;
				init();
				outputStream = new ProgressReportingRandomAccessFile(tempFile, "rw");
				input = response.getEntity().getContent();

				startTimer();
				result = copy(input, outputStream);
				// With no declared length, the copied count becomes the expected length, so the
				// size check below passes whenever copy returns normally.
				if (response.getEntity().getContentLength() == -1) {
					contentLenght = result;
				}
			} else {
				// A non-200 status marks the task as interrupted, which forces the 3002 report.
				interrupt = true;
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		} finally {
			exitTimer();

			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			httpClient.getConnectionManager().shutdown();

		}
		// Success needs copy to return normally (not -1), no interrupt, and a byte count equal to
		// the expected length. For example, Content-Length 5000 with 4096 bytes copied reports
		// 3002 and leaves the temp file in place.
		if (result != -1 && !interrupt && result == contentLenght) {
			boolean isok = tempFile.renameTo(mFile);
			if (mObserver != null) {
				if (isok) {
					mObserver.Update(3001, "");
				} else {
					mObserver.Update(3002, "");
				}
			}
		} else if (mObserver != null) {
			mObserver.Update(3002, "");
		}
	}


	public int copy(InputStream input, RandomAccessFile out) throws IOException {
		if (input == null || out == null) {
			return -1;
		}
		byte[] buffer = new byte[BUFFER_SIZE];
		BufferedInputStream in = new BufferedInputStream(input, BUFFER_SIZE);

		int count = 0;
		long errorBlockTimePreviousTime = -1;
		try {
			// Writing always starts at offset 0, so an existing temp file is written over from its
			// start and not resumed.
			out.seek(0);
			previousTime = System.currentTimeMillis();
			while (!interrupt) {
				int n = in.read(buffer, 0, BUFFER_SIZE);
				if (n == -1) {
					break;
				}
				out.write(buffer, 0, n);
				count += n;
				downloadSize = count;

				// 速度持续为0超过TIME_OUT时视为连接超时
				if (networkSpeed == 0) {
					// The stall clock starts at the first zero-speed block and resets on any
					// nonzero speed. It is only checked when a block arrives, so a read that
					// blocks is left to the socket timeout.
					if (errorBlockTimePreviousTime > 0) {
						long expired = System.currentTimeMillis()
								- errorBlockTimePreviousTime;
						if (expired > TIME_OUT) {
							throw new ConnectTimeoutException("connection time out.");
						}
					} else {
						errorBlockTimePreviousTime = System
								.currentTimeMillis();
					}
				} else {
					errorBlockTimePreviousTime = -1;
				}

			}
		} finally {
			// Both streams are closed here whatever happens, so run's outputStream is already
			// closed when copy returns.
			try {
				out.close();
			} catch (IOException e) {
			}

			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return count;
	}

	private void startTimer() {
		// Runs once straight away. The inner loop does not return until timerInterrupt is set, so
		// the 1000 ms period adds no further runs while it loops.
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

	/**
	 * Ends the polling loop and cancels the Timer thread. The field is then nulled, so a second
	 * call skips the cancel.
	 */
	private void exitTimer() {
		stopTimer();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Counts the bytes written through write(byte[],int,int) and refreshes totalTime and
	 * networkSpeed after each block.
	 */
	private class ProgressReportingRandomAccessFile extends RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode)
				throws FileNotFoundException {
			super(file, mode);
		}

		@Override
		public void write(byte[] buffer, int offset, int count)
				throws IOException {
			super.write(buffer, offset, count);
			progress += count;

			totalTime = System.currentTimeMillis() - previousTime;
			if (totalTime > 0) {
				// Integer division happens first. For example, 20480 bytes after 10 ms gives 2048,
				// and 2048 / 1.024 gives 2000.
				networkSpeed = (long) ((progress / totalTime) / 1.024);
			}
		}
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getTotalTime() {
		return totalTime;
	}

	/**
	 * Called from another thread. copy checks it before each read, and run treats it as a failure.
	 */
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
