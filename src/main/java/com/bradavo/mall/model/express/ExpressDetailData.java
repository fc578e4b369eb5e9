/*
 * Read-only holder for the express home-delivery detail: on top of the BaseData fields, it carries
 * the detail payload, the list of offered delivery time strings, a hint, a recommended image and a
 * rule text.
 */
package com.bradavo.mall.model.express;

import com.bradavo.mall.model.base.BaseData;

import java.util.List;

/**
 * 快递送货上门详情：费用、可选送货时间、提示、推荐图、规则
 */
public class ExpressDetailData extends BaseData {

	private ExpressDetailObject data;
	private List<String> deliveryTime;
	private String hint;
	private Recommend recommend;
	private String rule;

	public ExpressDetailObject getData() {
		return data;
	}

	public List<String> getDeliveryTime() {
		return deliveryTime;
	}

	public String getHint() {
		return hint;
	}

	public Recommend getRecommend() {
		return recommend;
	}

	public String getRule() {
		return rule;
	}

	/**
	 * Nested holder for the recommended picture. Its single mpic value is exposed through a getter
	 * only.
	 */
	public static class Recommend {
		private String mpic;

		public String getMpic() {
			return mpic;
		}
	}
}
