/*
 * Reads the resultStatus code from an Alipay result string and maps the known codes to user-facing
 * text.
 */
package com.bradavo.mall.alipay;

/**
 * 支付宝返回串 resultStatus={...};memo={...};result={...} 中的状态码转为文字，9000 为 "操作成功"
 */
public class Result {

	private String mStatus = "";

	/**
	 * The string is split on ';' and the braces are stripped, e.g.
	 * "resultStatus={6001};memo={...}" gives "6001" and "用户中途取消". If the input is null or has no
	 * resultStatus part, no code matches and the result is failure.
	 */
	public Result(String raw) {
		if (raw != null) {
			for (String part : raw.split(";")) {
				if (part.startsWith("resultStatus=")) {
					mStatus = part.substring("resultStatus=".length()).replace("{", "").replace("}", "");
				}
			}
		}
	}

	public String getResult() {
		if ("9000".equals(mStatus)) {
			return "操作成功";
		} else if ("8000".equals(mStatus)) {
			return "正在处理中";
		} else if ("6001".equals(mStatus)) {
			return "用户中途取消";
		} else if ("6002".equals(mStatus)) {
			return "网络连接出错";
		}
		return "订单支付失败";
	}
}
