/*
 * Static helpers for showing money: format a double to two decimals, add or subtract doubles
 * through their decimal strings, and build text in which only the amount is colored. The color
 * variants look up a resource color and delegate to getSpanColor or getSpanColorMiddle, which join
 * the label and amount and span exactly the amount's characters.
 */
package com.bradavo.mall.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.bradavo.mall.ui.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PayUtils {

	/**
	 * double类型保留两位小数
	 * 
	 * @param money
	 * @return
	 */
	public static String formatTowNuber(double money) {
		String dm = "0.00";
		// The zero shortcut gives the same "0.00" the formatter would; other values are rounded by
		// DecimalFormat's default half-even mode and keep their sign, so -3.5 gives "-3.50".
		if (money == 0.0) {
			dm = "0.00";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			dm = df.format(money);
		}
		return dm;
	}

	/**
	 * Double类型精确加法
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */

	public static double add(double v1, double v2) {
		// Going through Double.toString adds the shortest decimal forms, so 0.1 + 0.2 returns 0.3
		// instead of 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();

	}

	/**
	 * Double类型精确减法
	 * 
	 * @param v1
	 * @param v2
	 * @return
	 */

	public static double sub(double v1, double v2) {
		// Same decimal route as add, so 1.0 - 0.9 returns 0.1 instead of 0.09999999999999998.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.subtract(b2).doubleValue();
	}

	// 标准显示
	public static SpannableStringBuilder getSpanColorBlack(Context context,
			String balanceName, String balance) {
		int color = context.getResources().getColor(R.color.textblack);
		return getSpanColor(context, color, balanceName, balance);
	}

	public static SpannableStringBuilder getSpanColorOrange(Context context,
			String balanceName, String balance) {
		int color = context.getResources().getColor(R.color.orange);
		return getSpanColor(context, color, balanceName, balance);
	}
	
	public static SpannableStringBuilder getSpanColorRed(Context context,
			String balanceName, String balance) {
		int color = context.getResources().getColor(R.color.reddark);
		return getSpanColor(context, color, balanceName, balance);
	}
	
	public static SpannableStringBuilder getSpanColorOrangeMiddle(Context context,
			String balanceName, String balance,String balanceName1) {
		int color = context.getResources().getColor(R.color.orange);
		return getSpanColorMiddle(context, color, balanceName, balance,balanceName1);
	}

	/**
	 * 金额中间颜色改变
	 * @param context
	 * @param color
	 * @param balanceName
	 * @param balance
	 * @param balanceName1
	 * @return
	 */
	public static SpannableStringBuilder getSpanColorMiddle(Context context,
			int color, String balanceName, String balance,String balanceName1) {
		// The span starts right after balanceName and covers only balance, so text before and
		// after keeps its normal color; for "Balance: " + "12.50" + " yuan" it covers characters 9
		// to 14.
		String moneny = balanceName + balance + balanceName1;

		SpannableStringBuilder style = new SpannableStringBuilder(moneny);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		style.setSpan(foregroundColorSpan, balanceName.length(), balanceName
				.length()
				+ String.valueOf(balance).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	public static SpannableStringBuilder getSpanColor(Context context,
			int color, String balanceName, String balance) {
		// A null balance is joined as "null" and String.valueOf also gives "null", so the span
		// still matches; a null balanceName throws on length().
		String moneny = balanceName + balance;

		SpannableStringBuilder style = new SpannableStringBuilder(moneny);
		ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
		style.setSpan(foregroundColorSpan, balanceName.length(), balanceName
				.length()
				+ String.valueOf(balance).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	public static String getRMb(Context context) {
		return context.getString(R.string.text_rmb);
	}

}
