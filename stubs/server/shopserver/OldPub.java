package shopserver;

import static shopserver.StubServer.shop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's settings and public pages on d.mall.example / d.newsportal.example: the merchant's
 * login, its members' consumptions (record one, list them by date), feedback, the news tabs and the
 * goods search. Pictures are answered as paths the app puts behind its own host.
 */
class OldPub {

	static void routes(Map<String, Route> r) {
		r.put("merchant/login", OldPub::merchantLogin);
		r.put("merchant/sk", OldPub::consume);
		r.put("merchant/users", OldPub::consumptions);
		r.put("goods/usersfeedback", OldPub::feedback);
		r.put("news/index", OldPub::news);
		r.put("goods/goodsselect", OldPub::goodsSelect);
	}

	static State s() {
		return StubServer.state;
	}

	/** The path of a picture's URL without its scheme and host ("Uploads/goods/101.png"). */
	static String path(Object url) {
		return String.valueOf(url).replaceFirst("^https?://[^/]+/", "");
	}

	/** resultcode 30 and the merchant's account when the password (MD5 kept) matches. */
	static Object merchantLogin(Req r) throws Exception {
		Map<String, Object> m = State.find(s().list("merchants"), "username", r.p("username"));
		if (m == null || !OldUsers.md5(r.p("password")).equalsIgnoreCase(String.valueOf(m.get("password")))) {
			return shop(31, "用户名或密码错误");
		}
		Map<String, Object> account = new LinkedHashMap<>();
		for (String key : new String[] { "uid", "username", "merchantid", "merchant" }) {
			account.put(key, m.get(key));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(account);
		Map<String, Object> out = shop(30, "登录成功");
		out.put("list", list);
		return out;
	}

	/** Records a member's consumption at the merchant: card number, amount, time "yyyy-MM-dd HH:mm". */
	static Object consume(Req r) throws ParseException {
		if (State.find(s().list("merchants"), "merchantid", r.p("merchantid")) == null) {
			return shop(32, "商家不存在，请重新登录");
		}
		if (s().user("idacard", r.p("idacard")) == null) {
			return shop(33, "会员卡号不存在");
		}
		double money;
		try {
			money = Double.parseDouble(r.p("money"));
		} catch (NumberFormatException e) {
			money = 0;
		}
		if (money <= 0) {
			return shop(34, "消费金额不正确");
		}
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("merchantid", r.p("merchantid"));
		c.put("idacard", r.p("idacard"));
		c.put("money", String.format(Locale.ROOT, "%.2f", money));
		c.put("xftime", String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(r.p("xftime")).getTime() / 1000));
		s().list("consumptions").add(c);
		return shop(1, "消费记录已提交");
	}

	/** The merchant's consumptions, newest first, from starttime to endtime (days, both kept; "" = no bound). */
	static Object consumptions(Req r) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> c : s().list("consumptions")) {
			String date = day.format(new java.util.Date(Long.parseLong(String.valueOf(c.get("xftime"))) * 1000));
			if (r.p("merchantid").equals(c.get("merchantid")) && (r.p("starttime").isEmpty() || date.compareTo(r.p("starttime")) >= 0)
					&& (r.p("endtime").isEmpty() || date.compareTo(r.p("endtime")) <= 0)) {
				found.add(new LinkedHashMap<>(c));
			}
		}
		found.sort(Comparator.comparingLong((Map<String, Object> c) -> Long.parseLong(String.valueOf(c.get("xftime")))).reversed());
		return Goods.page(found, r, "list", found.isEmpty() ? "没有消费记录" : "没有更多记录了");
	}

	/** Keeps the feedback with the user and device; msg is the answer the app shows. */
	static Object feedback(Req r) {
		Map<String, Object> out = new LinkedHashMap<>();
		if (r.p("q").trim().isEmpty()) {
			out.put("msg", "请输入反馈内容");
			return out;
		}
		Map<String, Object> f = new LinkedHashMap<>();
		f.put("uid", r.p("uid"));
		f.put("devicenum", r.p("devicenum"));
		f.put("q", r.p("q").trim());
		s().list("feedback").add(f);
		out.put("msg", "提交成功，谢谢您的反馈");
		return out;
	}

	/** Page "p" of the news of a tab ("newstype" 2 to 5), newest first. */
	static Object news(Req r) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> n : News.newest()) {
			if (r.p("newstype").equals(n.get("newstype"))) {
				Map<String, Object> item = new LinkedHashMap<>(n);
				item.put("path", path(n.get("path")));
				found.add(item);
			}
		}
		return Goods.page(found, r, "list", "已无更多");
	}

	/** Goods whose name holds "goodsname", of the community shop chosen (all shops when none), paged. */
	@SuppressWarnings("unchecked")
	static Object goodsSelect(Req r) {
		String name = r.p("goodsname").trim().toLowerCase(Locale.ROOT);
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> community : s().list("communities")) {
			for (Map<String, Object> shop : (List<Map<String, Object>>) community.get("shops")) {
				if (!r.p("communityShopId").isEmpty() && !r.p("communityShopId").equals(shop.get("id"))) {
					continue;
				}
				for (Map<String, Object> g : s().list("goods")) {
					if (shop.get("id").equals(g.get("shopid")) && ((String) g.get("name")).toLowerCase(Locale.ROOT).contains(name)) {
						Map<String, Object> item = new LinkedHashMap<>();
						for (String key : new String[] { "id", "name", "price", "saleprice", "stock" }) {
							item.put(key, g.get(key));
						}
						item.put("masterpic", path(g.get("masterpic")));
						item.put("communityshopID", shop.get("id"));
						item.put("community", community.get("id"));
						item.put("communityshopName", shop.get("name"));
						found.add(item);
					}
				}
			}
		}
		return Goods.page(found, r, "list", found.isEmpty() ? "没有找到相关商品" : "没有更多商品了");
	}
}
