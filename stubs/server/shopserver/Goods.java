package shopserver;

import static shopserver.StubServer.shop;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The shop's goods and categories: the category grid, a category's (or the new users') goods,
 * search with hot words and hot goods, a goods page, and the cart's adding and count. The carts
 * are kept in the state under "carts": user id -> list of lines {goodsid, num} (strings), in the
 * order first added; a cart's count is the sum of its lines' numbers.
 */
class Goods {

	/** Goods (or articles) on one page of a list. */
	static final int PAGE = 10;
	/** Goods shown as hot on the search page. */
	static final int HOT = 4;

	static void routes(Map<String, Route> r) {
		r.put("category/categorylist", Goods::categoryList);
		r.put("goods/goodslist", Goods::goodsList);
		r.put("goods/goodssearch", Goods::goodsSearch);
		r.put("goods/addcart", Goods::addCart);
		r.put("goods/cartcount", Goods::cartCount);
		r.put("home/goods/view", Goods::view);
	}

	static State s() {
		return StubServer.state;
	}

	/** The categories of one product group ("productg"), at most "size" of them. */
	static Object categoryList(Req r) {
		List<Map<String, Object>> types = new ArrayList<>();
		for (Map<String, Object> c : s().list("categories")) {
			if (r.p("productg").equals(c.get("productg")) && types.size() < number(r.p("size"), PAGE)) {
				types.add(c);
			}
		}
		Map<String, Object> out = shop(1, types.isEmpty() ? "该分类暂无品类" : "成功");
		out.put("type_list", types);
		return out;
	}

	/** Page "p" of a category's goods ("typeid"; "0" or none: every category), or of the new users' goods (isnewuser "2"). */
	static Object goodsList(Req r) {
		List<Map<String, Object>> found = new ArrayList<>();
		String type = r.p("typeid");
		for (Map<String, Object> g : s().list("goods")) {
			if ((type.isEmpty() || type.equals("0") || type.equals(g.get("typeid")))
					&& (!r.p("isnewuser").equals("2") || "1".equals(g.get("newuser")))) {
				found.add(g);
			}
		}
		return page(found, r, "goods_list", "没有更多商品了");
	}

	/** With a keyword: page "p" of the goods whose name holds it; without: the hot words and the best sellers. */
	static Object goodsSearch(Req r) {
		String keyword = r.p("keyword").trim().toLowerCase(Locale.ROOT);
		if (keyword.isEmpty()) {
			List<Map<String, Object>> hot = new ArrayList<>(s().list("goods"));
			hot.sort(Comparator.comparingLong((Map<String, Object> g) -> number((String) g.get("sales_volume"), 0))
					.reversed());
			List<Map<String, Object>> words = new ArrayList<>();
			for (Object word : (List<?>) s().root.get("hotwords")) {
				Map<String, Object> w = new LinkedHashMap<>();
				w.put("title", word);
				words.add(w);
			}
			Map<String, Object> out = shop(1, "成功");
			out.put("goods_list", hot.subList(0, Math.min(HOT, hot.size())));
			out.put("ht_list", words);
			return out;
		}
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : s().list("goods")) {
			if (((String) g.get("name")).toLowerCase(Locale.ROOT).contains(keyword)) {
				found.add(g);
			}
		}
		return page(found, r, "goods_list", found.isEmpty() ? "没有找到相关商品" : "没有更多商品了");
	}

	/** One page ("p", from 1) of a list under the key; info tells when the page is empty. */
	static Map<String, Object> page(List<Map<String, Object>> all, Req r, String key, String none) {
		int from = Math.min(all.size(), (int) (Math.max(1, number(r.p("p"), 1)) - 1) * PAGE);
		List<Map<String, Object>> page = all.subList(from, Math.min(all.size(), from + PAGE));
		Map<String, Object> out = shop(1, page.isEmpty() ? none : "成功");
		out.put(key, new ArrayList<>(page));
		return out;
	}

	/** Adds "num" of the goods "goodsid" to the token's user's cart, within the stock; answers the new count. */
	static Object addCart(Req r) {
		Map<String, Object> u = s().user("token", r.p("token"));
		if (u == null) {
			return shop(-20014, "登录已失效，请重新登录");
		}
		Map<String, Object> g = State.find(s().list("goods"), "id", r.p("goodsid"));
		long num = number(r.p("num"), 0);
		if (g == null || num < 1) {
			return shop(0, g == null ? "商品不存在" : "数量不正确");
		}
		List<Map<String, Object>> cart = cart(u);
		Map<String, Object> line = State.find(cart, "goodsid", r.p("goodsid"));
		long had = line == null ? 0 : number((String) line.get("num"), 0);
		if (had + num > number((String) g.get("stock"), 0)) {
			return shop(0, "库存不足");
		}
		if (line == null) {
			line = new LinkedHashMap<>();
			line.put("goodsid", g.get("id"));
			cart.add(line);
		}
		line.put("num", String.valueOf(had + num));
		Map<String, Object> out = shop(1, "已加入购物车");
		out.put("count", String.valueOf(count(cart)));
		return out;
	}

	/** The number of goods in the token's user's cart ("0" with no user). */
	static Object cartCount(Req r) {
		Map<String, Object> u = s().user("token", r.p("token"));
		Map<String, Object> out = u == null ? shop(-20014, "登录已失效，请重新登录") : shop(1, "成功");
		out.put("count", String.valueOf(u == null ? 0 : count(cart(u))));
		return out;
	}

	/** The goods page the app shows in a web view ("id", or "goodsid" as articles link it). */
	static Object view(Req r) {
		Map<String, Object> g = State.find(s().list("goods"), "id", r.p("id").isEmpty() ? r.p("goodsid") : r.p("id"));
		if (g == null) {
			return "<html><body><p>商品不存在</p></body></html>";
		}
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + g.get("name")
				+ "</title></head><body><img src=\"" + g.get("masterpic") + "\" width=\"100%\"><h1>" + g.get("name")
				+ "</h1><p>" + g.get("spec") + " / " + g.get("company") + "</p><p>¥" + g.get("saleprice") + " <s>¥"
				+ g.get("price") + "</s></p><p>已售 " + g.get("sales_volume") + "</p></body></html>";
	}

	/** The user's cart lines (made when missing). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> cart(Map<String, Object> u) {
		return (List<Map<String, Object>>) s().map("carts").computeIfAbsent((String) u.get("UserId"),
				k -> new ArrayList<Map<String, Object>>());
	}

	static long count(List<Map<String, Object>> cart) {
		long n = 0;
		for (Map<String, Object> line : cart) {
			n += number((String) line.get("num"), 0);
		}
		return n;
	}

	static long number(String s, long otherwise) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}
