package shopserver;

import static shopserver.StubServer.shop;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's cart, goods orders and coupons, for the user of uid + session_id. c=goods
 * a=shoppingcart (the route OldShop adds to): action=shcartpage lists the cart ("carts", the lines
 * OldShop and the NEW app add; a line's shoppingcartID is its goods id), delshoppingcartid takes a
 * line out. c=orders a=add with "bygoods" (one group per shop and delivery way, its goods in
 * "goodslist"): each group becomes an unpaid order in "oldOrders", priced here from the goods'
 * prices, the delivery way's postage ("delivery"; none once the goods reach the activity's lines),
 * the coupon ("voucherCode", on the goods, largest order first) and the points (scoretomoney at the
 * "messages" rate, taken from the user); the ordered lines leave the cart. c=Users a=MyVoucher: the
 * user's coupons ("vouchers" {id of the coupon, state 1 bound / 3 used}) by stateType: 1 bound
 * (state 5 when expired), 3 used (state 4, 6 once the order is done, with its order numbers), 2
 * usable now (for the orders "ordernum" when given: their goods reach the minimum). a=bindVoucher
 * without bind answers a new picture code (vcode, good once) and the rule; with bind=1 binds the
 * coupon of "vouchercode" once. c=users a=userinfo (OldAida's) also tells the number of lines in the
 * cart.
 */
class OldCart {

	static final String RULE = "每张代金券只能绑定一次；满足使用条件的订单可抵扣代金券面额，不找零，过期作废。";
	static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void routes(Map<String, Route> r) {
		Route add = r.get("goods/shoppingcart");
		r.put("goods/shoppingcart", q -> q.p("action").equals("shcartpage") ? cart(q)
				: !q.p("delshoppingcartid").isEmpty() ? delete(q) : add.handle(q));
		// the NEW app's orders/add and bindVoucher (by token), when they are there
		Route order = r.get("orders/add");
		r.put("orders/add", q -> q.params.containsKey("bygoods") || order == null ? addOrder(q) : order.handle(q));
		Route bind = r.get("users/bindvoucher");
		r.put("users/bindvoucher", q -> bind != null && !q.p("token").isEmpty() ? bind.handle(q) : bindVoucher(q));
		r.put("users/myvoucher", OldCart::myVoucher);
		Route info = r.get("users/userinfo");
		r.put("users/userinfo", q -> info == null ? null : cartCount(q, info.handle(q)));
	}

	static State s() {
		return StubServer.state;
	}

	static String str(Object o) {
		return OldUsers.str(o);
	}

	static BigDecimal money(Object o) {
		return new BigDecimal(str(o).isEmpty() ? "0" : str(o));
	}

	static String yuan(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> listOf(Map<String, Object> m, String key) {
		return (List<Map<String, Object>>) m.computeIfAbsent(key, k -> new ArrayList<Map<String, Object>>());
	}

	/** The cart's lines as the OLD cart reads them, page "p". */
	static Object cart(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return OldShop.old("0", "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> line : Goods.cart(u)) {
			Map<String, Object> g = State.find(s().list("goods"), "id", str(line.get("goodsid")));
			Map<String, Object> shop = OldShop.shop(line.get("shopid") == null ? str(g.get("shopid")) : str(line.get("shopid")));
			Map<String, Object> row = OldShop.row(g);
			row.put("communityshopID", shop.get("id"));
			row.put("communityshopName", shop.get("name"));
			row.put("community", shop.get("community"));
			row.put("shoppingcartID", g.get("id"));
			row.put("is_trueCommunity", OldShop.field(g, "is_trueCommunity", "1"));
			rows.add(row);
		}
		return Goods.page(rows, r, "list", "购物车是空的");
	}

	/** userinfo's user with the number of lines in the cart (the cart tab's badge). */
	@SuppressWarnings("unchecked")
	static Object cartCount(Req r, Object out) {
		Map<String, Object> u = OldUsers.session(r);
		if (u != null && ((Map<?, ?>) out).get("users") instanceof Map) {
			((Map<String, Object>) ((Map<?, ?>) out).get("users")).put("shoppingcart_count", String.valueOf(Goods.cart(u).size()));
		}
		return out;
	}

	/** Takes the line of delshoppingcartid out of the cart. */
	static Object delete(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return OldShop.old("0", "请先登录");
		}
		Map<String, Object> line = State.find(Goods.cart(u), "goodsid", r.p("delshoppingcartid"));
		if (line == null) {
			return OldShop.old("0", "购物车中没有该商品");
		}
		Goods.cart(u).remove(line);
		return OldShop.old("26", "删除成功");
	}

	/** The groups of "bygoods" become unpaid orders, priced here; answers their numbers and sums. */
	static Object addOrder(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(0, "请先登录");
		}
		GsonBuilder json = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
		TypeToken<List<Map<String, Object>>> listType = new TypeToken<List<Map<String, Object>>>() {};
		List<Map<String, Object>> groups = json.create().fromJson(r.p("bygoods"), listType.getType());
		if (groups == null || groups.isEmpty()) {
			return shop(0, "订单中没有商品");
		}
		Map<String, Object> activity = ((List<Map<String, Object>>) s().map("messages").get("activityInfo")).get(0);
		List<Map<String, Object>> orders = new ArrayList<>();
		List<String> bought = new ArrayList<>();
		BigDecimal allGoods = BigDecimal.ZERO;
		for (Map<String, Object> group : groups) {
			List<Map<String, Object>> goods = new ArrayList<>();
			BigDecimal sum = BigDecimal.ZERO;
			BigDecimal postage = BigDecimal.ZERO;
			Map<String, Object> way = State.find(s().list("delivery"), "type", str(group.get("methods")));
			for (Map<String, Object> item : json.create().<List<Map<String, Object>>>fromJson(str(group.get("goodslist")),
					listType.getType())) {
				Map<String, Object> g = State.find(s().list("goods"), "id", str(item.get("goodsID")));
				long n = Goods.number(str(item.get("number")), 0);
				String clazz = g == null ? "" : OldShop.field(g, "class", "2");
				if (g == null || n < 1 || way == null) {
					return shop(0, g == null ? "商品不存在" : n < 1 ? "数量不正确" : "配送方式不正确");
				}
				if (!clazz.equals("1") && n > Goods.number(str(g.get("stock")), 0)) {
					return shop(0, g.get("name") + " 库存不足");
				}
				sum = sum.add(money(g.get("saleprice")).multiply(BigDecimal.valueOf(n)));
				BigDecimal p = money(way.get("postage"));
				postage = postage.add(clazz.equals("3") && "1".equals(way.get("isadd")) ? p.multiply(BigDecimal.valueOf(n)) : p);
				Map<String, Object> line = new LinkedHashMap<>();
				line.put("goodsID", g.get("id"));
				line.put("goodsname", g.get("name"));
				line.put("price", g.get("price"));
				line.put("saleprice", g.get("saleprice"));
				line.put("number", String.valueOf(n));
				line.put("masterpic", "/" + OldShop.rel(g.get("masterpic")));
				line.put("refund", "0");
				goods.add(line);
				if (!str(item.get("shoppingcartID")).isEmpty()) {
					bought.add(str(g.get("id")));
				}
			}
			boolean reached = sum.compareTo(money(activity.get("lines"))) >= 0;
			Map<String, Object> o = new LinkedHashMap<>();
			o.put("uid", u.get("UserId"));
			o.put("type", "1");
			o.put("subtype", str(group.get("subtype")));
			o.put("communityshopID", str(group.get("communityshopID")));
			o.put("supplierID", str(group.get("supplierID")));
			o.put("state", "1");
			o.put("ispay", "0");
			o.put("issend", "0");
			o.put("methods", str(group.get("methods")));
			o.put("paytype", str(group.get("paytype")));
			o.put("postage", yuan(reached ? BigDecimal.ZERO : postage));
			o.put("summoney", yuan(reached ? sum : sum.add(postage)));
			o.put("goodsmoney", sum);
			o.put("scoretomoney", str(group.get("scoretomoney")).isEmpty() ? "0" : str(group.get("scoretomoney")));
			o.put("activityID", reached ? activity.get("id") : "");
			for (String key : new String[] { "byname", "tel", "byaddress", "bak" }) {
				o.put(key, str(group.get(key)));
			}
			o.put("goods", goods);
			allGoods = allGoods.add(sum);
			orders.add(o);
		}
		List<Map<String, Object>> all = listOf(s().root, "oldOrders");
		long id = Long.parseLong(State.nextId(all, "id"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (Map<String, Object> o : orders) {
			o.put("id", String.valueOf(id));
			o.put("num", today + String.format("%04d", id++));
		}
		Object error = spend(u, orders, str(groups.get(0).get("voucherCode")), allGoods);
		if (error != null) {
			return error;
		}
		List<Map<String, Object>> reply = new ArrayList<>();
		for (Map<String, Object> o : orders) {
			o.remove("goodsmoney");
			o.put("integralgoods", "0");
			o.put("is_refund", "1");
			o.put("refund_times", "0");
			o.put("refund", "0");
			o.put("refundmoney", "0.00");
			o.put("refundtxt", "");
			o.put("refundlist", new ArrayList<>());
			o.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
			o.put("paytime", "0");
			all.add(o);
			Map<String, Object> item = new LinkedHashMap<>();
			for (String key : new String[] { "num", "summoney", "dateline" }) {
				item.put(key, o.get(key));
			}
			reply.add(item);
		}
		Goods.cart(u).removeIf(line -> bought.contains(str(line.get("goodsid"))));
		Map<String, Object> out = shop(1, "下单成功");
		out.put("order", reply);
		return out;
	}

	/**
	 * Takes the coupon of the code (largest order first, on the goods; an order without postage
	 * keeps 0.01 to pay) and the orders' points from the user; sets each order's paidmoney and
	 * voucher. Answers the reply when they can't be had, else null.
	 */
	static Object spend(Map<String, Object> u, List<Map<String, Object>> orders, String code, BigDecimal allGoods) {
		Map<String, Object> v = null;
		Map<String, Object> c = null;
		if (!code.isEmpty()) {
			for (Map<String, Object> each : listOf(u, "vouchers")) {
				Map<String, Object> coupon = State.find(s().list("coupons"), "id", str(each.get("id")));
				if ("1".equals(each.get("state")) && code.equalsIgnoreCase(str(coupon.get("discount")))) {
					v = each;
					c = coupon;
				}
			}
			if (v == null || !valid(c) || allGoods.compareTo(money(c.get("minimoney"))) < 0) {
				return shop(0, "代金券不可用");
			}
		}
		Map<?, ?> rate = (Map<?, ?>) s().map("messages").get("scoretomoney");
		BigDecimal points = BigDecimal.ZERO;
		for (Map<String, Object> o : orders) {
			points = points.add(money(o.get("scoretomoney")).multiply(money(rate.get("1"))).divide(money(rate.get("2")), 0, RoundingMode.UP));
		}
		if (points.compareTo(money(u.get("integral"))) > 0) {
			return shop(0, "积分不足");
		}
		u.put("integral", money(u.get("integral")).subtract(points).toBigInteger().toString());
		List<Map<String, Object>> largest = new ArrayList<>(orders);
		largest.sort((a, b) -> money(b.get("summoney")).compareTo(money(a.get("summoney"))));
		BigDecimal left = c == null ? BigDecimal.ZERO : money(c.get("discountmoney"));
		List<String> nums = new ArrayList<>();
		for (Map<String, Object> o : largest) {
			BigDecimal goods = (BigDecimal) o.get("goodsmoney");
			BigDecimal use = goods.compareTo(left) > 0 ? left
					: goods.subtract(money(o.get("postage")).signum() == 0 ? new BigDecimal("0.01") : BigDecimal.ZERO);
			left = left.subtract(use);
			o.put("paidmoney", yuan(money(o.get("summoney")).subtract(use).subtract(money(o.get("scoretomoney")))));
			o.put("voucher", "");
			if (c != null && use.signum() > 0) {
				Map<String, Object> voucher = new LinkedHashMap<>();
				voucher.put("voucher_use_money", yuan(use));
				voucher.put("voucherCode", c.get("discount"));
				o.put("voucher", voucher);
				nums.add(str(o.get("num")));
			}
		}
		if (v != null) {
			v.put("state", "3");
			v.put("ordernum", String.join(",", nums));
			v.put("orderid", nums.size() == 1 ? State.find(orders, "num", nums.get(0)).get("id") : "");
		}
		return null;
	}

	/** The user's coupons of stateType (1 bound, 3 used, 2 usable now), page "p", with the counts used and not. */
	static Object myVoucher(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(0, "请先登录");
		}
		BigDecimal ordered = null;
		if (!r.p("ordernum").isEmpty()) {
			ordered = BigDecimal.ZERO;
			for (String num : r.p("ordernum").split(",")) {
				Map<String, Object> o = State.find(listOf(s().root, "oldOrders"), "num", num);
				for (Map<String, Object> g : o == null || !u.get("UserId").equals(o.get("uid")) ? List.<Map<String, Object>>of() : listOf(o, "goods")) {
					ordered = ordered.add(money(g.get("saleprice")).multiply(money(g.get("number"))));
				}
			}
		}
		List<Map<String, Object>> found = new ArrayList<>();
		int used = 0;
		for (Map<String, Object> v : listOf(u, "vouchers")) {
			Map<String, Object> c = State.find(s().list("coupons"), "id", str(v.get("id")));
			boolean isUsed = "3".equals(v.get("state"));
			used += isUsed ? 1 : 0;
			boolean usable = !isUsed && valid(c) && (ordered == null || ordered.compareTo(money(c.get("minimoney"))) >= 0);
			if (r.p("stateType").equals(isUsed ? "3" : "1") || r.p("stateType").equals("2") && usable) {
				found.add(0, voucher(v, c));
			}
		}
		Map<String, Object> out = Goods.page(found, r, "list", found.isEmpty() ? "暂无代金券" : "没有更多代金券了");
		out.put("userows", String.valueOf(used));
		out.put("nouserows", String.valueOf(listOf(u, "vouchers").size() - used));
		return out;
	}

	/** A coupon of the user as the OLD lists read it; a used one with the orders it went to, by their state. */
	static Map<String, Object> voucher(Map<String, Object> v, Map<String, Object> c) {
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("denomination", c.get("discountmoney"));
		out.put("vouchername", "满" + c.get("minimoney") + "减" + c.get("discountmoney"));
		out.put("code", c.get("discount"));
		out.put("starttime", c.get("starttime"));
		out.put("endtime", c.get("endtime"));
		out.put("bgcolor", "");
		out.put("state", LocalDate.now().toString().compareTo(str(c.get("endtime"))) > 0 ? "5" : "1");
		if ("3".equals(v.get("state"))) {
			String group = "history";
			for (String num : str(v.get("ordernum")).split(",")) {
				Map<String, Object> o = State.find(listOf(s().root, "oldOrders"), "num", num);
				String state = o == null ? "" : str(o.get("state"));
				group = state.equals("1") ? "nopay" : state.equals("2") ? "nosend" : group;
			}
			out.put("state", group.equals("history") ? "6" : "4");
			out.put("ordernum", str(v.get("ordernum")));
			out.put("orderid", str(v.get("orderid")));
			out.put(group, str(v.get("ordernum")).isEmpty() ? new String[0] : str(v.get("ordernum")).split(","));
		}
		return out;
	}

	/** Without bind: a new picture code for the user and the rule. With bind=1: binds the coupon of vouchercode once. */
	static Object bindVoucher(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(0, "请先登录");
		}
		String key = "voucher:" + u.get("UserId");
		if (!r.p("bind").equals("1")) {
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 4; i++) {
				code.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
			}
			s().map("codes").put(key, code.toString());
			Map<String, Object> out = shop(1, "成功");
			out.put("vcode", code.toString());
			out.put("voucher_rule", RULE);
			return out;
		}
		if (!s().takeCode(key, r.p("vcode"))) {
			return shop(2, "验证码错误");
		}
		Map<String, Object> c = null;
		for (Map<String, Object> each : s().list("coupons")) {
			if (r.p("vouchercode").trim().equalsIgnoreCase(str(each.get("discount")))) {
				c = each;
			}
		}
		if (c == null) {
			return shop(3, "代金券卡号不存在");
		}
		if (State.find(listOf(u, "vouchers"), "id", str(c.get("id"))) != null) {
			return shop(4, "该代金券已绑定");
		}
		if (LocalDate.now().toString().compareTo(str(c.get("endtime"))) > 0) {
			return shop(5, "该代金券已过期");
		}
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("id", c.get("id"));
		v.put("state", "1");
		listOf(u, "vouchers").add(v);
		return shop(1, "绑定成功");
	}

	/** The coupon can be used today. */
	static boolean valid(Map<String, Object> c) {
		String today = LocalDate.now().toString();
		return today.compareTo(str(c.get("starttime"))) >= 0 && today.compareTo(str(c.get("endtime"))) <= 0;
	}
}
