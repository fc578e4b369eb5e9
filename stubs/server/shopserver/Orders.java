package shopserver;

import static shopserver.StubServer.shop;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The NEW app's orders. c=orders a=checkmoney prices the cart lines sent ("cart_list": goodid and
 * num; prices from the goods) with the delivery way's postage ("delivery" type 1 self-pickup at a
 * community shop, 3 courier; none once the goods reach the "messages" activity's lines, nor for
 * points goods only), a bound coupon's code ("discount"; on the sum of the goods without
 * promotion, at least its minimum) or the user's i-coins ("ifscoretomoney" 1; at the "messages"
 * rate, on at most its "integral" share of the goods), never both, and keeps the priced order under
 * a new trade number ("tradeseq" counts them) in "quotes". a=add with that number makes it an
 * order in "orders" (its goods leave the cart, the coupon and the i-coins are spent; nothing to
 * pay: paid at once, paytype 6);
 * a=add with a paytype (2 Alipay, 4 WeChat) answers what the payment app needs. Alipay's
 * notify_url call marks the order paid: the user gets its i-coins ("scoreperyuan" for each whole
 * yuan paid) and an order of points goods only is done. a=checkorder: the order can still be paid;
 * a=checkpaystate: it is paid. c=users a=orders: the lists by op (1 all, 7 unpaid, 2 to ship, 3 to
 * receive, 4 done), op 6 confirms receipt of a shipped order, op 5 cancels an unpaid one (coupon
 * and i-coins given back). Also the coupons usable on an order (c=Users a=UsableVoucher: the user's
 * "vouchers" {id of the coupon, state 1 bound / 3 used}) and the community shops of an area where
 * goods can be picked up (c=Goods a=getcommunitylist).
 */
class Orders {

	static void routes(Map<String, Route> r) {
		r.put("orders/checkmoney", Orders::checkMoney);
		r.put("orders/add", Orders::add);
		r.put("orders/checkorder", Orders::checkOrder);
		r.put("orders/checkpaystate", Orders::checkPayState);
		r.put("/alipay/notify_url.php", Orders::alipayNotify);
		r.put("users/orders", Orders::orders);
		r.put("users/usablevoucher", Orders::usableVoucher);
		r.put("goods/getcommunitylist", Orders::communityList);
	}

	static State s() {
		return StubServer.state;
	}

	/** The user of the request's token, or null. */
	static Map<String, Object> user(Req r) {
		return s().user("token", r.p("token"));
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) s().root.computeIfAbsent(key, k -> new ArrayList<>());
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> vouchers(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.computeIfAbsent("vouchers", k -> new ArrayList<>());
	}

	static BigDecimal money(Object s) {
		return new BigDecimal(String.valueOf(s)).setScale(2, RoundingMode.DOWN);
	}

	/** The i-coins that make a yuan: the shop's "messages" scoretomoney, "1" i-coins for "2" yuan. */
	@SuppressWarnings("unchecked")
	static long perYuan() {
		Map<String, Object> rate = (Map<String, Object>) s().map("messages").get("scoretomoney");
		return Goods.number((String) rate.get("1"), 100) / Math.max(1, Goods.number((String) rate.get("2"), 1));
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	@SuppressWarnings("unchecked")
	static Object checkMoney(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		List<Map<String, Object>> sent = new Gson().fromJson(r.p("cart_list"),
				new TypeToken<List<Map<String, Object>>>() {}.getType());
		if (sent == null || sent.isEmpty()) {
			return shop(0, "请选择商品");
		}
		String method = r.p("sendmethod");
		if (!method.equals("1") && !method.equals("3")) {
			return shop(0, "请选择配送方式");
		}
		if (!r.p("discount").isEmpty() && r.p("ifscoretomoney").equals("1")) {
			return shop(0, "优惠券和i币不能同时使用");
		}
		List<Map<String, Object>> lines = new ArrayList<>();
		BigDecimal goods = BigDecimal.ZERO.setScale(2);
		BigDecimal couponBase = goods;
		boolean points = true;
		for (Map<String, Object> l : sent) {
			String id = String.valueOf(l.get("goodid"));
			Map<String, Object> g = State.find(s().list("goods"), "id", id);
			long num = Goods.number(String.valueOf(l.get("num")), 0);
			if (g == null || num < 1) {
				return shop(0, "商品不存在");
			}
			if (num > Goods.number((String) g.get("stock"), 0)) {
				return shop(0, g.get("name") + " 库存不足");
			}
			Map<String, Object> line = Cart.line(id, String.valueOf(num));
			lines.add(line);
			BigDecimal sum = money(g.get("saleprice")).multiply(BigDecimal.valueOf(num));
			goods = goods.add(sum);
			if ("0".equals(line.get("promottg"))) {
				couponBase = couponBase.add(sum);
			}
			points &= "2".equals(line.get("nature"));
		}
		Object free = ((List<Map<String, Object>>) s().map("messages").get("activityInfo")).get(0).get("lines");
		Map<String, Object> way = State.find(s().list("delivery"), "type", method);
		BigDecimal postage = !points && goods.compareTo(money(free)) < 0 ? money(way.get("postage")) : BigDecimal.ZERO.setScale(2);
		BigDecimal discount = BigDecimal.ZERO.setScale(2);
		Map<String, Object> coupon = null;
		if (!r.p("discount").isEmpty()) {
			coupon = usable(u, couponBase, r.p("discount"));
			if (coupon == null) {
				return shop(0, "该优惠券不能用于本订单");
			}
			discount = money(coupon.get("discountmoney")).min(couponBase);
		}
		long perYuan = perYuan();
		BigDecimal allowScore = BigDecimal.valueOf(Goods.number(String.valueOf(u.getOrDefault("integral", "0")), 0))
				.divide(BigDecimal.valueOf(perYuan), 2, RoundingMode.DOWN)
				.min(money(goods.multiply(new BigDecimal((String) s().map("messages").get("integral")))));
		BigDecimal score = r.p("ifscoretomoney").equals("1") ? allowScore : BigDecimal.ZERO.setScale(2);
		BigDecimal sum = goods.add(postage);
		BigDecimal paid = sum.subtract(discount).subtract(score).max(BigDecimal.ZERO.setScale(2));

		Map<String, Object> o = new LinkedHashMap<>();
		o.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ String.format("%04d", ((Number) s().root.merge("tradeseq", 1L, (n, one) -> ((Number) n).longValue() + 1)).longValue()));
		o.put("uid", u.get("UserId"));
		o.put("presale", "0");
		o.put("isdel", "0");
		o.put("issend", "0");
		o.put("ispay", "0");
		o.put("paytype", "0");
		o.put("sendmethod", method);
		o.put("sentime", r.p("sentime"));
		o.put("communityshopid", r.p("communityshopid"));
		o.put("buyername", r.p("buyername"));
		o.put("tel", r.p("tel"));
		o.put("buyeraddress", r.p("buyeraddress"));
		o.put("postage", postage.toPlainString());
		o.put("postagedesc", method.equals("1") ? "到店自提免运费" : "满" + free + "元免运费");
		o.put("goods_summoney", goods.toPlainString());
		o.put("summoney", sum.toPlainString());
		o.put("discount", coupon == null ? "" : coupon.get("discount"));
		o.put("voucherid", coupon == null ? "" : coupon.get("id"));
		o.put("discountmoney", discount.toPlainString());
		o.put("scoretomoney", score.toPlainString());
		o.put("score", String.valueOf(score.multiply(BigDecimal.valueOf(perYuan)).longValue()));
		o.put("paidmoney", paid.toPlainString());
		o.put("addscore", String.valueOf(paid.longValue() * Goods.number((String) s().root.get("scoreperyuan"), 1)));
		o.put("paytime", "");
		o.put("signtime", "");
		o.put("macid", "");
		o.put("mark", "");
		o.put("user_mark", "");
		o.put("tradeNo", "");
		o.put("tradeState", "");
		o.put("cart_list", lines);
		list("quotes").add(o);

		Map<String, Object> data = new LinkedHashMap<>();
		for (String key : new String[] { "goods_summoney", "postage", "postagedesc", "summoney", "discountmoney",
				"scoretomoney", "paidmoney" }) {
			data.put(key, o.get(key));
		}
		data.put("out_trade_no", o.get("orderid"));
		data.put("allowdmoney", couponBase.toPlainString());
		data.put("allowsmoney", allowScore.toPlainString());
		Map<String, Object> out = shop(1, "成功");
		out.put("data", data);
		return out;
	}

	/** The user's usable coupon (bound, unused, not expired, minimum reached) of the code, or null. */
	static Map<String, Object> usable(Map<String, Object> u, BigDecimal amount, String code) {
		for (Map<String, Object> c : usable(u, amount)) {
			if (code.equals(c.get("discount"))) {
				return c;
			}
		}
		return null;
	}

	static List<Map<String, Object>> usable(Map<String, Object> u, BigDecimal amount) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> v : vouchers(u)) {
			Map<String, Object> c = State.find(s().list("coupons"), "id", (String) v.get("id"));
			if (c != null && "1".equals(v.get("state")) && today.compareTo((String) c.get("endtime")) <= 0
					&& today.compareTo((String) c.get("starttime")) >= 0
					&& amount.compareTo(money(c.get("minimoney"))) >= 0) {
				Map<String, Object> item = new LinkedHashMap<>(c);
				item.put("state", "1");
				found.add(item);
			}
		}
		return found;
	}

	/** The user's order (or, for a=add, priced order) of the trade number, or null. */
	static Map<String, Object> order(Map<String, Object> u, String key, String field, String value) {
		Map<String, Object> o = State.find(list(key), field, value);
		return o != null && o.get("uid").equals(u.get("UserId")) ? o : null;
	}

	static Object add(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		String no = r.p("out_trade_no");
		Map<String, Object> o = order(u, "orders", "orderid", no);
		if (o == null) {
			o = order(u, "quotes", "orderid", no);
			if (o == null) {
				return shop(0, "订单不存在");
			}
			String err = place(u, o, r.p("user_mark"));
			if (err != null) {
				return shop(0, err);
			}
		} else if (r.p("paytype").isEmpty()) {
			return shop(0, "订单已提交");
		}
		String paytype = r.p("paytype");
		if (!paytype.isEmpty()) {
			if (!"0".equals(o.get("isdel")) || !"0".equals(o.get("ispay"))) {
				return shop(0, "1".equals(o.get("ispay")) ? "订单已支付" : "订单已取消");
			}
			if (!paytype.equals("2") && !paytype.equals("4")) {
				return shop(0, "请选择支付方式");
			}
			o.put("paytype", paytype);
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("out_trade_no", no);
		data.put("paidmoney", o.get("paidmoney"));
		data.put("addscore", o.get("addscore"));
		data.put("paytype", o.get("paytype"));
		Map<String, Object> alipay = new LinkedHashMap<>();
		alipay.put("notify_url", "http://mall.example/alipay/notify_url.php");
		data.put("alipay", alipay);
		Map<String, Object> wx = new LinkedHashMap<>();
		wx.put("appid", "wx0000000000000000");
		wx.put("partnerid", "1000000000");
		wx.put("prepayid", "wx" + no);
		wx.put("noncestr", s().newToken());
		wx.put("timestamp", now());
		wx.put("package", "Sign=WXPay");
		wx.put("sign", s().newToken().toUpperCase());
		data.put("wx", wx);
		Map<String, Object> out = shop(1, "成功");
		out.put("data", data);
		return out;
	}

	/** Makes the priced order an order: an error message, or null when placed. */
	static String place(Map<String, Object> u, Map<String, Object> o, String mark) {
		if (o.get("sendmethod").equals("1") ? pickupShop((String) o.get("communityshopid")) == null
				: ((String) o.get("buyername")).isEmpty() || ((String) o.get("buyeraddress")).isEmpty()) {
			return o.get("sendmethod").equals("1") ? "请选择提货点" : "请填写收货地址";
		}
		long score = Goods.number((String) o.get("score"), 0);
		long have = Goods.number(String.valueOf(u.getOrDefault("integral", "0")), 0);
		Map<String, Object> voucher = State.find(vouchers(u), "id", (String) o.get("voucherid"));
		if (score > have || (voucher != null && !"1".equals(voucher.get("state")))) {
			return "优惠已用于其他订单，请重新确认订单";
		}
		u.put("integral", String.valueOf(have - score));
		if (voucher != null) {
			voucher.put("state", "3");
		}
		list("quotes").remove(o);
		o.put("id", State.nextId(list("orders"), "id"));
		o.put("user_mark", mark);
		o.put("addtime", now());
		list("orders").add(o);
		List<Object> bought = new ArrayList<>();
		for (Map<String, Object> line : (List<Map<String, Object>>) o.get("cart_list")) {
			bought.add(line.get("goodid"));
		}
		Goods.cart(u).removeIf(line -> bought.contains(line.get("goodsid")));
		if (money(o.get("paidmoney")).signum() == 0) {
			o.put("paytype", "6");
			paid(o, "");
		}
		return null;
	}

	/** The community shop of the id, or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> pickupShop(String id) {
		for (Map<String, Object> c : s().list("communities")) {
			Map<String, Object> shop = State.find((List<Map<String, Object>>) c.get("shops"), "id", id);
			if (shop != null) {
				return shop;
			}
		}
		return null;
	}

	/** Marks the order paid and gives its user the i-coins; points goods need no shipping. */
	@SuppressWarnings("unchecked")
	static void paid(Map<String, Object> o, String tradeNo) {
		o.put("ispay", "1");
		o.put("paytime", now());
		o.put("tradeNo", tradeNo);
		Map<String, Object> u = s().user("UserId", (String) o.get("uid"));
		u.put("integral", String.valueOf(Goods.number(String.valueOf(u.getOrDefault("integral", "0")), 0)
				+ Goods.number((String) o.get("addscore"), 0)));
		boolean points = true;
		for (Map<String, Object> line : (List<Map<String, Object>>) o.get("cart_list")) {
			points &= "2".equals(line.get("nature"));
		}
		if (points) {
			o.put("issend", "1");
			o.put("signtime", o.get("paytime"));
		}
	}

	/** Alipay's notice that the trade was paid. */
	static Object alipayNotify(Req r) {
		Map<String, Object> o = State.find(list("orders"), "orderid", r.p("out_trade_no"));
		if (o == null) {
			return OldLocal.alipayNotify(r); // an OLD parcel's home delivery
		}
		if (!r.p("trade_status").equals("TRADE_SUCCESS") || !"0".equals(o.get("isdel"))) {
			return "fail";
		}
		if ("0".equals(o.get("ispay"))) {
			o.put("paytype", "2");
			paid(o, r.p("trade_no"));
		}
		return "success";
	}

	static Object checkOrder(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		Map<String, Object> o = order(u, "orders", "orderid", r.p("out_trade_no"));
		if (o == null || !"0".equals(o.get("isdel")) || !"0".equals(o.get("ispay"))) {
			return shop(0, o == null ? "订单不存在" : "1".equals(o.get("ispay")) ? "订单已支付" : "订单已取消");
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("out_trade_no", o.get("orderid"));
		data.put("paytype", o.get("paytype"));
		data.put("addscore", o.get("addscore"));
		Map<String, Object> out = shop(1, "成功");
		out.put("data", data);
		return out;
	}

	static Object checkPayState(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		Map<String, Object> o = order(u, "orders", "orderid", r.p("orderid"));
		return o != null && "1".equals(o.get("ispay")) ? shop(1, "支付成功") : shop(0, "订单未支付");
	}

	static Object orders(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		String op = r.p("op");
		if (op.equals("5") || op.equals("6")) {
			Map<String, Object> o = order(u, "orders", "id", r.p("id"));
			if (o == null || !"0".equals(o.get("isdel"))) {
				return shop(0, "订单不存在");
			}
			if (op.equals("6")) {
				if (!"1".equals(o.get("issend")) || !"".equals(o.get("signtime"))) {
					return shop(0, "订单未发货，不能确认收货");
				}
				o.put("signtime", now());
				return shop(1, "已确认收货");
			}
			if (!"0".equals(o.get("ispay"))) {
				return shop(0, "订单已支付，不能取消");
			}
			o.put("isdel", "1");
			u.put("integral", String.valueOf(Goods.number(String.valueOf(u.getOrDefault("integral", "0")), 0)
					+ Goods.number((String) o.get("score"), 0)));
			Map<String, Object> voucher = State.find(vouchers(u), "id", (String) o.get("voucherid"));
			if (voucher != null) {
				voucher.put("state", "1");
			}
			return shop(1, "订单已取消");
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> o : list("orders")) {
			if (o.get("uid").equals(u.get("UserId")) && "0".equals(o.get("isdel")) && inList(o, op)) {
				found.add(0, o);
			}
		}
		int size = (int) Goods.number(r.p("size"), 20);
		int from = Math.min(found.size(), (int) (Math.max(1, Goods.number(r.p("p"), 1)) - 1) * size);
		Map<String, Object> out = shop(1, from < found.size() ? "成功" : found.isEmpty() ? "暂无订单" : "没有更多订单了");
		out.put("list", new ArrayList<>(found.subList(from, Math.min(found.size(), from + size))));
		return out;
	}

	static boolean inList(Map<String, Object> o, String op) {
		boolean pay = "1".equals(o.get("ispay"));
		boolean send = "1".equals(o.get("issend"));
		boolean sign = !"".equals(o.get("signtime"));
		switch (op) {
		case "1":
			return true;
		case "7":
			return !pay;
		case "2":
			return pay && !send;
		case "3":
			return send && !sign;
		case "4":
			return sign;
		default:
			return false;
		}
	}

	/** Page "p" of the user's coupons usable on "amount" (the order's sum that takes a coupon). */
	static Object usableVoucher(Req r) {
		Map<String, Object> u = user(r);
		if (u == null) {
			return Cart.expired();
		}
		BigDecimal amount = r.p("amount").isEmpty() ? BigDecimal.ZERO : money(r.p("amount"));
		List<Map<String, Object>> found = usable(u, amount);
		Map<String, Object> out = Goods.page(found, r, "voucher_list", found.isEmpty() ? "没有可用的优惠券" : "没有更多优惠券了");
		return out;
	}

	/** The community shops of the area ("area", a zoning code): id and the address shown. */
	@SuppressWarnings("unchecked")
	static Object communityList(Req r) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> c : s().list("communities")) {
			if (r.p("area").equals(c.get("area"))) {
				for (Map<String, Object> shop : (List<Map<String, Object>>) c.get("shops")) {
					Map<String, Object> item = new LinkedHashMap<>();
					item.put("id", shop.get("id"));
					item.put("addr", c.get("name") + " " + shop.get("name") + "（" + shop.get("ad") + "）");
					found.add(item);
				}
			}
		}
		Map<String, Object> out = shop(1, found.isEmpty() ? "该地区暂无提货点" : "成功");
		out.put("list", found);
		return out;
	}
}
