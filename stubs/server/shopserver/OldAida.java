package shopserver;

import static shopserver.StubServer.shop;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD user centre (c=users, the logged-in user of uid + session_id): the user's data with the
 * counts of unpaid / to-receive / refund orders and messages, the profile (nickname = the account's
 * Nickname, birthday, Email, Sex; occupation, income, interests, goods types), binding a phone with
 * an SMS code, area and community, the member code (bianma, its picture a Code 128 barcode), the
 * messages, the areas with their communities, and the orders. The orders are "oldOrders" (uid,
 * num, state, ispay, issend, methods, paytype, postage, summoney, paidmoney, scoretomoney, goods
 * {goodsID, goodsname, price, saleprice, number, masterpic, refund}, refundlist, ...), made by the
 * OLD cart's orders/add; a reply adds the shop (communityshop), whether an unpaid order can still
 * be had (ifTrueOrders: every goods in stock) and per goods the order number, old_price and stock.
 * c=users a=orders op: 1 unpaid, 2 paid and not yet received, 4 all, 8 in refund; 3 cancels an
 * unpaid order (state -1), 5 confirms receipt (state 5, issend 12). checkorder: the orders can be
 * paid; orderspaytype: a WeChat prepay for them; saveOrderPayment 1 marks them paid (state 2).
 * sendrefund (multipart, uid + num): goods back for money, at most once an order and at most what
 * was paid and not yet given back. A token's c=users a=orders goes to the NEW app's route.
 */
class OldAida {

	static final int PAGE = 10;

	static void routes(Map<String, Route> r) {
		r.put("users/userinfo", OldAida::userInfo);
		r.put("users/edituserinfo", OldAida::editUserInfo);
		r.put("users/edittele", OldAida::editTele);
		r.put("users/getarea", OldAida::areas);
		r.put("users/community", OldAida::community);
		r.put("users/bianma", OldAida::bianma);
		r.put("users/bianmaimg", OldAida::bianmaImage);
		r.put("users/mes", OldAida::messages);
		// the NEW app's c=users a=orders (by token), when it is there
		Route other = r.get("users/orders");
		r.put("users/orders", q -> other != null && !q.p("token").isEmpty() ? other.handle(q) : orders(q));
		r.put("users/ordersinfo", OldAida::orderInfo);
		r.put("users/checkorder", OldAida::checkOrder);
		r.put("users/saveorderpayment", OldAida::payment);
		r.put("users/orderspaytype", OldAida::weChatPrepay);
		r.put("users/getrefund", OldAida::refundReasons);
		r.put("users/sendrefund", OldAida::sendRefund);
	}

	static State s() {
		return StubServer.state;
	}

	static String str(Object o) {
		return OldUsers.str(o);
	}

	static Map<String, Object> ok(String key, Object value) {
		Map<String, Object> out = shop(1, "成功");
		out.put(key, value);
		return out;
	}

	static List<Map<String, Object>> orders() {
		return s().list("oldOrders");
	}

	static List<Map<String, Object>> ordersOf(Map<String, Object> u) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : orders()) {
			if (o.get("uid").equals(u.get("UserId"))) {
				out.add(0, o);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> goods(Map<String, Object> o) {
		return (List<Map<String, Object>>) o.get("goods");
	}

	static int state(Map<String, Object> o) {
		return Integer.parseInt(str(o.get("state")));
	}

	static boolean unpaid(Map<String, Object> o) {
		return "0".equals(o.get("ispay")) && state(o) == 1;
	}

	static boolean toReceive(Map<String, Object> o) {
		return "1".equals(o.get("ispay")) && state(o) >= 2 && state(o) <= 4;
	}

	static boolean inRefund(Map<String, Object> o) {
		boolean any = state(o) >= 6;
		for (Map<String, Object> g : goods(o)) {
			any |= !"0".equals(g.get("refund"));
		}
		return any;
	}

	/** An unpaid order can be had while every goods is in stock. */
	static boolean valid(Map<String, Object> o) {
		for (Map<String, Object> g : goods(o)) {
			Map<String, Object> item = State.find(s().list("goods"), "id", str(g.get("goodsID")));
			if (item == null || Long.parseLong(str(item.get("stock"))) < Long.parseLong(str(g.get("number")))) {
				return false;
			}
		}
		return true;
	}

	/** The order as the screens read it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> reply(Map<String, Object> o) {
		Map<String, Object> m = new LinkedHashMap<>(o);
		m.put("ifTrueOrders", valid(o) ? "1" : "0");
		Map<String, Object> shop = new LinkedHashMap<>();
		for (Map<String, Object> c : s().list("communities")) {
			for (Map<String, Object> sh : (List<Map<String, Object>>) c.get("shops")) {
				if (sh.get("id").equals(o.get("communityshopID"))) {
					shop.put("name", sh.get("name"));
					shop.put("tel", sh.get("tel"));
					shop.put("community", c.get("id"));
				}
			}
		}
		m.put("communityshop", shop);
		List<Map<String, Object>> goods = new ArrayList<>();
		for (Map<String, Object> g : goods(o)) {
			Map<String, Object> row = new LinkedHashMap<>(g);
			Map<String, Object> item = State.find(s().list("goods"), "id", str(g.get("goodsID")));
			row.put("num", o.get("num"));
			row.put("old_price", g.get("saleprice"));
			row.put("truestock", item == null ? "0" : str(item.get("stock")));
			goods.add(row);
		}
		m.put("goods", goods);
		return m;
	}

	/** The user's data, the counts and the profile. */
	static Object userInfo(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		Map<String, Object> m = OldUsers.oldUser(u);
		int unpaid = 0, receive = 0, refund = 0, msgs = 0;
		for (Map<String, Object> o : ordersOf(u)) {
			unpaid += unpaid(o) ? 1 : 0;
			receive += toReceive(o) ? 1 : 0;
			refund += inRefund(o) ? 1 : 0;
		}
		for (Map<String, Object> msg : s().list("oldMessages")) {
			msgs += msg.get("uid").equals(u.get("UserId")) ? 1 : 0;
		}
		m.put("daifukuan_count", String.valueOf(unpaid));
		m.put("daishouhuo_count", String.valueOf(receive));
		m.put("tuikuan_count", String.valueOf(refund));
		m.put("msg_count", String.valueOf(msgs));
		m.put("fastmail_count", String.valueOf(OldLocal.waiting(u)));
		m.put("username", str(u.get("Nickname")));
		m.put("must_info_flag", str(u.get("Nickname")).isEmpty() ? "0" : "1");
		m.put("birthday", str(u.get("birthday")));
		m.put("email", str(u.get("Email")));
		m.put("sex", str(u.get("Sex")));
		m.put("occupation", values("v", u.get("occupation")));
		m.put("income", values("v", u.get("income")));
		m.put("interests", values("v", u.get("interests")));
		m.put("goods_interest_types", values("k", u.get("goodsTypes")));
		return ok("users", m);
	}

	/** [{key: value}] of one value or of a list of them; none when empty. */
	static List<Map<String, Object>> values(String key, Object v) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object one : v instanceof List ? (List<?>) v : v == null || "".equals(v) ? List.of() : List.of(v)) {
			out.add(Map.of(key, one));
		}
		return out;
	}

	static Object editUserInfo(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		if (r.p("username").isEmpty()) {
			return shop(4, "请输入昵称");
		}
		u.put("Nickname", r.p("username"));
		u.put("birthday", r.p("birthday"));
		u.put("Email", r.p("email"));
		u.put("Sex", r.p("sex"));
		return shop(1, "保存成功");
	}

	/** The code sent to the new phone (getvcode type 3) proves it; a phone binds to one user. */
	static Object editTele(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		Map<String, Object> other = s().user("Phone", r.p("tele"));
		if (other != null && other != u) {
			return shop(5, "该手机号已绑定其他用户");
		}
		if (!s().takeCode(r.p("tele"), r.p("vcode"))) {
			return shop(6, "验证码错误");
		}
		u.put("Phone", r.p("tele"));
		return shop(1, "绑定成功");
	}

	/**
	 * c=users a=addrs op=add / edit (id) / del (id) of the user's addresses: name, tele, addrs and
	 * a known area needed; community shequid (-1: another one) and street jiedao; type 1 = the default.
	 */
	static Object editAddress(Req r, List<Map<String, Object>> list) {
		Map<String, Object> a = State.find(list, "addressId", r.p("id"));
		if (r.p("op").equals("del")) {
			return a != null && list.remove(a) ? shop(1, "删除成功") : shop(2, "地址不存在");
		}
		if (r.p("op").equals("edit") && a == null) {
			return shop(2, "地址不存在");
		}
		if (r.p("name").isEmpty() || r.p("tele").isEmpty() || r.p("addrs").isEmpty() || !s().map("areas").containsKey(r.p("areaid"))) {
			return shop(4, "请填写完整的地址");
		}
		if (a == null) {
			a = new LinkedHashMap<>();
			for (String key : Account.ADDRESS) {
				a.put(key, "");
			}
			a.put("addressId", State.nextId(list, "addressId"));
			list.add(a);
		}
		Map<String, Object> c = State.find(s().list("communities"), "id", r.p("shequid"));
		a.put("consignee", r.p("name"));
		a.put("phone", r.p("tele"));
		a.put("area", r.p("areaid"));
		a.put("address", r.p("addrs"));
		a.put("jiedao", r.p("jiedao"));
		a.put("shequid", r.p("shequid"));
		a.put("shequ", c == null ? "" : c.get("name"));
		if (r.p("type").equals("1")) {
			for (Map<String, Object> other : list) {
				other.put("isDefault", "0");
			}
		}
		a.put("isDefault", r.p("type").equals("1") ? "1" : "0");
		return shop(1, "成功");
	}

	/** The areas, each with its communities (shequ). */
	static Object areas(Req r) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map.Entry<String, Object> a : s().map("areas").entrySet()) {
			List<Map<String, Object>> shequ = new ArrayList<>();
			for (Map<String, Object> c : s().list("communities")) {
				if (a.getKey().equals(c.get("area"))) {
					shequ.add(Map.of("id", c.get("id"), "name", c.get("name")));
				}
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", a.getKey());
			m.put("name", a.getValue());
			m.put("shequ", shequ);
			list.add(m);
		}
		return ok("list", list);
	}

	/** The user's area and community (shequid 0: another one, named by otheraddrs). */
	static Object community(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		Map<String, Object> c = State.find(s().list("communities"), "id", r.p("shequid"));
		if (!s().map("areas").containsKey(r.p("areaid")) || c == null && r.p("otheraddrs").isEmpty()
				|| c != null && !r.p("areaid").equals(c.get("area"))) {
			return shop(4, "请选择区域和社区");
		}
		u.put("areaid", r.p("areaid"));
		u.put("shequid", c == null ? "0" : r.p("shequid"));
		u.put("otheraddrs", c == null ? r.p("otheraddrs") : "");
		return shop(1, "修改成功");
	}

	static Object bianma(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		Map<String, Object> out = shop(1, "成功");
		out.put("bianma", str(u.get("bianma")));
		out.put("bianma_url", "http://d.mall.example/index.php?m=mobile&c=users&a=bianmaimg&code=" + str(u.get("bianma")));
		return out;
	}

	/** The member code as a Code 128 barcode, a white strip under it. */
	static Object bianmaImage(Req r) throws Exception {
		BitMatrix bars = new Code128Writer().encode(r.p("code"), BarcodeFormat.CODE_128, 240, 100);
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 160; y++) {
			for (int x = 0; x < 240; x++) {
				img.setRGB(x, y, y < 100 && bars.get(x, y) ? 0 : 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** Page p of the user's messages; with id: deletes that one. */
	static Object messages(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		List<Map<String, Object>> mine = new ArrayList<>();
		for (Map<String, Object> m : s().list("oldMessages")) {
			if (m.get("uid").equals(u.get("UserId"))) {
				mine.add(0, m);
			}
		}
		if (!r.p("id").isEmpty()) {
			Map<String, Object> m = State.find(mine, "id", r.p("id"));
			return m != null && s().list("oldMessages").remove(m) ? shop(1, "删除成功") : shop(2, "消息不存在");
		}
		return ok("list", page(r, mine));
	}

	static <T> List<T> page(Req r, List<T> all) {
		int p = r.p("p").isEmpty() ? 1 : Integer.parseInt(r.p("p"));
		return new ArrayList<>(all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE)));
	}

	/** The user's order of id (or num), or null. */
	static Map<String, Object> order(Map<String, Object> u, String field, String value) {
		Map<String, Object> o = State.find(orders(), field, value);
		return o != null && o.get("uid").equals(u.get("UserId")) ? o : null;
	}

	static Object orders(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		String op = r.p("op");
		if (op.equals("3") || op.equals("5")) {
			Map<String, Object> o = order(u, "id", r.p("id"));
			if (o == null) {
				return shop(2, "订单不存在");
			}
			if (op.equals("3")) {
				if (!unpaid(o)) {
					return shop(3, "该订单不能取消");
				}
				o.put("state", "-1");
				return shop(1, "订单已取消");
			}
			if (!toReceive(o)) {
				return shop(3, "该订单不能确认收货");
			}
			o.put("state", "5");
			o.put("issend", "12");
			return shop(1, "已确认收货");
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> o : ordersOf(u)) {
			if (op.equals("4") || op.equals("1") && unpaid(o) || op.equals("2") && toReceive(o) || op.equals("8") && inRefund(o)) {
				list.add(reply(o));
			}
		}
		if (op.equals("1")) {
			list.sort((a, b) -> str(b.get("ifTrueOrders")).compareTo(str(a.get("ifTrueOrders"))));
		}
		return ok("list", page(r, list));
	}

	static Object orderInfo(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		Map<String, Object> o = u == null ? null : order(u, "id", r.p("id"));
		return o == null ? shop(2, "订单不存在") : ok("list", reply(o));
	}

	/** The orders of num (comma separated) are the user's, unpaid and still to be had; a voucherCode one of the user's bound coupons. */
	static Object checkOrder(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		boolean bound = r.p("voucherCode").isEmpty();
		for (Map<String, Object> v : OldCart.listOf(u, "vouchers")) {
			Map<String, Object> c = State.find(s().list("coupons"), "id", str(v.get("id")));
			bound |= "1".equals(v.get("state")) && r.p("voucherCode").equalsIgnoreCase(str(c.get("discount"))) && OldCart.valid(c);
		}
		if (!bound) {
			return shop(4, "代金券不可用");
		}
		for (String num : r.p("num").split(",")) {
			Map<String, Object> o = order(u, "num", num);
			if (o == null || !unpaid(o)) {
				return shop(2, "订单" + num + "不能付款");
			}
			if (!valid(o)) {
				return shop(3, "订单" + num + "的商品库存不足");
			}
		}
		return shop(1, "可以付款");
	}

	/** payTreasureType 1: the orders of num were paid. */
	static Object payment(Req r) {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		if (r.p("payTreasureType").equals("1")) {
			for (String num : r.p("num").split(",")) {
				Map<String, Object> o = order(u, "num", num);
				if (o != null && unpaid(o)) {
					o.put("ispay", "1");
					o.put("state", "2");
					o.put("paytime", String.valueOf(System.currentTimeMillis() / 1000));
				}
			}
		}
		return shop(1, "成功");
	}

	/** paytype 4: what the WeChat app needs to pay the user's unpaid orders of nums (a new prepay id each time). */
	static Object weChatPrepay(Req r) throws Exception {
		Map<String, Object> u = OldUsers.session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		for (String num : r.p("nums").split(",")) {
			Map<String, Object> o = order(u, "num", num);
			if (o == null || !unpaid(o) || !r.p("paytype").equals("4")) {
				return shop(2, "订单" + num + "不能付款");
			}
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("appid", "wxmall");
		data.put("partnerid", "1000000001");
		data.put("prepayid", "wx" + s().newToken());
		data.put("package", "Sign=WXPay");
		data.put("noncestr", s().newToken());
		data.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		data.put("sign", OldUsers.md5(data.toString()).toUpperCase());
		return ok("data", data);
	}

	static Object refundReasons(Req r) {
		return ok("refundtxt", s().list("refundReasons"));
	}

	/** A refund of goods goodsid[0..] of order num: each refundable (refund 0, 7 or 10), the money within what is left. */
	@SuppressWarnings("unchecked")
	static Object sendRefund(Req r) {
		Map<String, Object> u = s().user("UserId", r.p("uid"));
		Map<String, Object> o = u == null ? null : order(u, "num", r.p("num"));
		if (o == null || !"1".equals(o.get("ispay"))) {
			return shop(2, "订单不能退款");
		}
		if (Integer.parseInt(str(o.get("refund_times"))) >= 1) {
			return shop(3, "该订单已申请过退款");
		}
		List<Map<String, Object>> back = new ArrayList<>();
		for (int i = 0; r.params.containsKey("goodsid[" + i + "]"); i++) {
			Map<String, Object> g = State.find(goods(o), "goodsID", r.p("goodsid[" + i + "]"));
			if (g == null || !Arrays.asList("0", "7", "10").contains(g.get("refund"))) {
				return shop(4, "请选择可退款的商品");
			}
			back.add(g);
		}
		BigDecimal left = new BigDecimal(str(o.get("paidmoney"))).add(new BigDecimal(str(o.get("postage"))))
				.subtract(new BigDecimal(str(o.get("refundmoney"))));
		BigDecimal money = new BigDecimal(r.p("refundmoney").isEmpty() ? "0" : r.p("refundmoney"));
		if (back.isEmpty() || r.p("refundtxt").isEmpty() || money.signum() <= 0 || money.compareTo(left) > 0) {
			return shop(4, back.isEmpty() ? "请选择退款商品" : r.p("refundtxt").isEmpty() ? "请填写退款原因" : "退款金额不正确");
		}
		for (Map<String, Object> g : back) {
			g.put("refund", "6");
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		o.put("state", "6");
		o.put("refund", "6");
		o.put("refund_times", "1");
		o.put("refundmoney", money.setScale(2, RoundingMode.HALF_UP).toPlainString());
		o.put("refundtxt", r.p("refundtxt"));
		o.put("refundimgs", String.valueOf(r.files.size()));
		((List<Map<String, Object>>) o.computeIfAbsent("refundlist", k -> new ArrayList<>())).add(new LinkedHashMap<>(Map.of("dateline", now,
				"refundtxt", r.p("refundtxt"), "refund_state", "6", "rejectrefundtxt", "")));
		return shop(1, "退款申请已提交");
	}
}
