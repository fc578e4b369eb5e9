/*
 * Static helpers that turn numeric order and refund codes into Chinese display labels. Every
 * method parses its string with Integer.parseInt, so non-numeric input throws
 * NumberFormatException. getRefunds, getOrderStatus and OrderStatus return "" for null, while the
 * other methods throw on null. Unknown codes give "", except in getDeliveryMethod and getPayType,
 * which return a fallback label.
 */
package com.bradavo.mall.myaida.ui.tuikuan;

public class TuiKuanUnit {

	/**
	 * Any object is accepted through toString. Codes 6 and 8 share one label, as do 7 and 10.
	 */
	public static String getRefunds(Object refund) {
		String ret = "";
		if (refund != null) {
			int aint = Integer.parseInt(refund.toString());
			switch (aint) {
			case 6:
				ret = "退款中商品";
				break;
			case 8:
				ret = "退款中商品";
				break;
			case 7:
				ret = "拒绝退款商品";
				break;
			case 10:
				ret = "拒绝退款商品";
				break;
			case 9:
				ret = "同意退款商品";
				break;
			case 11:
				ret = "已退款商品";
				break;
			default:
				ret = "";
				break;
			}
		}
		return ret;
	}

	/**
	 * Both arguments are parsed first, so d must be numeric even when status is not 3. Only status
	 * 3 uses delivery: s "3" with d "2" gives "送货中".
	 */
	public static String getOrderStatus(String s, String d) {
		String ret = "";
		if (s != null && d != null) {
			int status = Integer.parseInt(s);
			int delivery = Integer.parseInt(d);
			switch (status) {
			case 1:
				ret = "未生效";
				break;
			case 2:
				ret = "等待发货";
				break;
			case 3:
				switch (delivery) {
				case 1:
					ret = "已备货";
					break;
				case 2:
				case 3:
					ret = "送货中";
					break;
				default:
					ret = "已发货";
					break;
				}
				break;
			case 4:
				ret = "已签收";
				break;
			case 5:
				ret = "交易完毕";
				break;
			case -1:
				ret = "死单(订单取消)";
				break;
			case 6:
				ret = "申请退款";
				break;
			case 7:
				ret = "运营拒绝退款";
				break;
			case 8:
				ret = "运营同意退款";
				break;
			case 9:
				ret = "门店已收退货";
				break;
			case 10:
				ret = "门店拒收退货";
				break;
			case 11:
				ret = "退款完毕";
				break;
			}
		}
		return ret;
	}

	/**
	 * Uses the same code grouping as getRefunds, with shorter labels.
	 */
	public static String OrderStatus(String s) {
		String ret = "";
		if (s != null) {
			int status = Integer.parseInt(s.toString());
			switch (status) {
			case 6:
				ret = "申请退款中";
				break;
			case 8:
				ret = "申请退款中";
				break;
			case 7:
				ret = "拒绝退款";
				break;
			case 10:
				ret = "拒绝退款";
				break;
			case 9:
				ret = "同意退款";
				break;
			case 11:
				ret = "已退款";
				break;
			default:
				ret = "";
				break;
			}
		}
		return ret;
	}


	/**
	 * For code 3, delivery type 1 gives "已备货" and every other type gives "送货中".
	 */
	public static String getSendGoodsState(String sendgoods, String deliveryType) {
		String ret = "";
		int s = Integer.parseInt(sendgoods);

		int delivery = Integer.parseInt(deliveryType);
		switch (s) {
		case 0:
			ret = "未发货";
			break;
		case 3:
			switch (delivery) {
			case 1:
				ret = "已备货";
				break;
			case 2:
			case 3:
				ret = "送货中";
				break;
			default:
				ret = "送货中";
				break;
			}
			break;
		case 12:
			ret = "用户已收货";
			break;
		case 4:
			ret = "已签收";
			break;
			
		default:
			break;
		}
		return ret;
	}


	/**
	 * Unlike OrderStatus, this keeps codes 6, 7, 8, 9 and 10 apart.
	 */
	public static String refundCheckStatus(String t){
		String ret = "";
		 int type = Integer.parseInt(t);
		 switch (type) {
		case 6:
			ret = "申请退款";
			break;
		case 8:
			ret = "运营允许退款";
			break;
		case 7:
			ret = "运营拒绝退款";
			break;
		case 9:
			ret = "门店已收退货";
			break;
		case 10:
			ret = "门店拒收退货";
			break;
		case 11:
			ret = "退款完毕";
			break;

		default:
			break;
		}
		return ret;
	}

	/**
	 * Codes 0 and 2 share the free-delivery label.
	 */
	public static String getDeliveryMethod(String s) {
		String ret = "";
		int type = Integer.parseInt(s);
		switch (type) {
		case 0:
			ret = "配送方式:免费送货";
			break;
		case 1:
			ret = "配送方式:到店自提";
			break;
		case 2:
			ret = "配送方式:免费送货";
			break;
		case 3:
			ret = "配送方式:同城快递";
			break;
		default:
			ret = "配送方式:未知";
			break;
		}
		return ret;
	}

	/**
	 * Unknown codes give the bare label "其他", without the payment-method prefix.
	 */
	public static String getPayType(String s){
		String ret = "";
		int type = Integer.parseInt(s);
		switch (type) {
		case 1:
			ret = "支付方式:货到付款";
			break;
		case 2:
			ret = "支付方式:支付宝";
			break;
		case 3:
			ret = "支付方式:银行卡";
			break;
		case 4:
			ret = "支付方式:微信支付";
			break;
		default:
			ret = "其他";
			break;
		}
		return ret;
	}
}
