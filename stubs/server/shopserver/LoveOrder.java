package shopserver;

import static shopserver.StubServer.shop;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's subscriptions (c=dy): milk ("loveGoods" of kind milk, filtered by the "loveKinds"
 * groups: group 0 the kind lx, group 1 the supplier gys, both by id) and the newspaper (id 1), the
 * gifts a newspaper order of "months" may have ("loveGifts" whose months are reached), and buying:
 * an order in "loveOrders" (uid, num, goodsid, days or months, geshu, gifts, summoney priced here
 * from the goods and the gifts named in "back", scoretomoney paid with the user's points,
 * paidmoney, paytype, ispay "0"). users/integral answers the session user's points;
 * users/saveOrderPayment 1 marks the user's subscriptions paid, then hands on to the route it was
 * registered over, if any.
 */
class LoveOrder {

	static final String NOTIFY_URL = "http://mall.example/alipay/notify_url.php";
	static final Pattern GIFT = Pattern.compile("\\[([^,\\]]*),单价:[^,\\]]*,数量:(\\d+)\\]");

	static void routes(Map<String, Route> r) {
		r.put("dy/dylx", q -> list(s().list("loveKinds")));
		r.put("dy/index", LoveOrder::milk);
		r.put("dy/view", LoveOrder::view);
		r.put("dy/gifts", LoveOrder::gifts);
		r.put("dy/buy", LoveOrder::buy);
		r.put("users/integral", LoveOrder::integral);
		Route other = r.get("users/saveorderpayment");
		r.put("users/saveorderpayment", q -> payment(q, other));
	}

	static State s() {
		return StubServer.state;
	}

	static Map<String, Object> list(Object list) {
		Map<String, Object> out = shop(1, "成功");
		out.put("list", list);
		return out;
	}

	static double number(Object o) {
		try {
			return Double.parseDouble(OldUsers.str(o));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String money(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The name of id in kind group g (0 lx, 1 gys), or the value itself. */
	@SuppressWarnings("unchecked")
	static Object label(int g, Object id) {
		for (Map<String, Object> v : (List<Map<String, Object>>) s().list("loveKinds").get(g).get("value")) {
			if (v.get("id").equals(id)) {
				return v.get("name");
			}
		}
		return id;
	}

	/** A goods as the screens read it: its kind and supplier by name, the server's time now. */
	static Map<String, Object> row(Map<String, Object> g) {
		Map<String, Object> m = new LinkedHashMap<>(g);
		m.put("lx", label(0, g.get("lx")));
		m.put("gys", label(1, g.get("gys")));
		m.put("nowtime", System.currentTimeMillis() / 1000);
		return m;
	}

	/** The milk of kind lx and supplier gys ("" = all), page p of pagesize. */
	static Object milk(Req r) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> g : s().list("loveGoods")) {
			if ("milk".equals(g.get("kind")) && (r.p("lx").isEmpty() || r.p("lx").equals(g.get("lx")))
					&& (r.p("gys").isEmpty() || r.p("gys").equals(g.get("gys")))) {
				rows.add(row(g));
			}
		}
		int size = (int) Math.max(1, number(r.p("pagesize").isEmpty() ? "10" : r.p("pagesize")));
		int from = (int) Math.min(rows.size(), (Math.max(1, number(r.p("p"))) - 1) * size);
		return list(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size))));
	}

	static Object view(Req r) {
		Map<String, Object> g = State.find(s().list("loveGoods"), "id", r.p("id"));
		if (g == null) {
			return shop(0, "商品不存在");
		}
		List<Map<String, Object>> one = new ArrayList<>();
		one.add(row(g));
		return list(one);
	}

	/** The gifts an order of "months" may have, page p. */
	static List<Map<String, Object>> giftsFor(double months) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> g : s().list("loveGifts")) {
			if (months >= number(g.get("months"))) {
				rows.add(new LinkedHashMap<>(g));
			}
		}
		return rows;
	}

	static Object gifts(Req r) {
		List<Map<String, Object>> rows = giftsFor(number(r.p("months")));
		int from = (int) Math.min(rows.size(), (Math.max(1, number(r.p("p"))) - 1) * Goods.PAGE);
		return list(new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + Goods.PAGE))));
	}

	/** Points of the session user. */
	static long points(Map<String, Object> u) {
		return (long) Math.max(0, number(u.get("integral")));
	}

	static Object integral(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(0, "请先登录");
		}
		Map<String, Object> out = shop(1, "成功");
		out.put("integral", String.valueOf(points(u)));
		return out;
	}

	/** Orders goods id: priced here; the points for scoretomoney are taken from the user. */
	static Object buy(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return OldShop.old("0", "请先登录");
		}
		Map<String, Object> g = State.find(s().list("loveGoods"), "id", r.p("goodsid"));
		if (g == null) {
			return OldShop.old("0", "商品不存在");
		}
		boolean news = "news".equals(g.get("kind"));
		double geshu = number(r.p("geshu"));
		double time = number(r.p(news ? "months" : "days"));
		if (geshu < 1 || time < 1 || !news && time != 15 && time != 30 && time != 60) {
			return OldShop.old("0", "数量或订购时间不正确");
		}
		if (r.p("tel").isEmpty() || r.p("byname").isEmpty() || r.p("byaddress").isEmpty()) {
			return OldShop.old("0", "请添加收货人信息");
		}
		if (!r.p("paytype").matches("[234]")) {
			return OldShop.old("0", "支付方式不正确");
		}
		double sum = number(g.get("price")) * geshu * time;
		List<Map<String, Object>> gifts = new ArrayList<>();
		int giftCount = 0;
		Matcher m = GIFT.matcher(news ? r.p("back") : "");
		while (m.find()) {
			Map<String, Object> gift = State.find(giftsFor(time), "name", m.group(1));
			if (gift == null) {
				return OldShop.old("0", "赠品不存在");
			}
			gift.put("amount", m.group(2));
			giftCount += Integer.parseInt(m.group(2));
			sum += number(gift.get("saleprice")) * Integer.parseInt(m.group(2));
			gifts.add(gift);
		}
		if (giftCount > geshu) {
			return OldShop.old("0", "赠品数量超出");
		}
		Map<String, Object> rate = s().map("messages");
		@SuppressWarnings("unchecked")
		Map<String, Object> scoreToMoney = (Map<String, Object>) rate.get("scoretomoney");
		double score = Math.max(0, number(r.p("scoretomoney")));
		long cost = Math.round(score * number(scoreToMoney.get("1")) / number(scoreToMoney.get("2")));
		if (cost > points(u) || score > sum) {
			return OldShop.old("0", "积分不足");
		}
		u.put("integral", String.valueOf(points(u) - cost));
		List<Map<String, Object>> orders = s().list("loveOrders");
		Map<String, Object> o = new LinkedHashMap<>();
		o.put("num", "DY" + (10001 + orders.size()));
		o.put("uid", u.get("UserId"));
		o.put("goodsid", g.get("id"));
		o.put("name", g.get("name"));
		o.put(news ? "months" : "days", r.p(news ? "months" : "days"));
		o.put("geshu", r.p("geshu"));
		o.put("gifts", gifts);
		o.put("tel", r.p("tel"));
		o.put("byname", r.p("byname"));
		o.put("byaddress", r.p("byaddress"));
		o.put("area", r.p("area"));
		o.put("deliver_time", r.p("deliver_time"));
		o.put("back", r.p("back"));
		o.put("summoney", money(sum));
		o.put("scoretomoney", money(score));
		o.put("paidmoney", money(sum - score));
		o.put("paytype", r.p("paytype"));
		o.put("ispay", "0");
		orders.add(o);
		Map<String, Object> pay = new LinkedHashMap<>();
		pay.put("num", o.get("num"));
		pay.put("summoney", o.get("summoney"));
		pay.put("notify_url", NOTIFY_URL);
		Map<String, Object> out = OldShop.old("50", "下单成功");
		out.put("list", pay);
		out.put("orderTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return out;
	}

	/** payTreasureType 1: the session user's subscriptions "num" (comma-separated) are paid. */
	static Object payment(Req r, Route other) throws Exception {
		Map<String, Object> u = OldUsers.session(r);
		for (String num : r.p("num").split(",")) {
			Map<String, Object> o = State.find(s().list("loveOrders"), "num", num);
			if (u != null && o != null && o.get("uid").equals(u.get("UserId")) && r.p("payTreasureType").equals("1")) {
				o.put("ispay", "1");
			}
		}
		return other != null ? other.handle(r) : u == null ? shop(8, "请先登录") : shop(1, "成功");
	}
}
