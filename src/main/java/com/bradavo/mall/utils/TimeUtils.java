/*
 * A countdown timer that disables a TextView and shows the remaining whole seconds on each tick,
 * then enables it again with retry text when time runs out.
 */
package com.bradavo.mall.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 类、接口、枚举说明: 验证码倒计时
 */
public class TimeUtils extends CountDownTimer {

	private TextView checking;
	
	/**
	 * 
	 * @param millisInFuture
	 *            毫秒
	 * @param countDownInterval
	 *            毫秒
	 * @param checked
	 * 
	 */
	public TimeUtils(long millisInFuture, long countDownInterval,
			TextView checked) {
		super(millisInFuture, countDownInterval);
		this.checking = checked;
	}

	@Override
	public void onFinish() {
		checking.setText("\u91cd\u65b0\u9a8c\u8bc1");
		checking.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		checking.setEnabled(false);
		// Integer division drops the fraction, so 59,500 ms left shows as 59.
		checking.setText(millisUntilFinished / 1000 + "\u79d2");
	}
}
