package shopserver;

import static shopserver.StubServer.shop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The NEW cart page: c=Goods a=CartList (page "p" of "size" lines), UpCartNum (a line's new
 * number, at least 1 and within the stock) and DelCart (the lines of the comma-joined "goodsid").
 * The lines are the ones Goods keeps under "carts"; each is shown with its goods' name, prices,
 * picture and nature ("1" normal goods, "2" points goods; normal when the goods has none) and
 * promottg (promotion goods take no coupon; "0" when the goods has none).
 */
class Cart {

	static void routes(Map<String, Route> r) {
		r.put("goods/cartlist", Cart::cartList);
		r.put("goods/upcartnum", Cart::upCartNum);
		r.put("goods/delcart", Cart::delCart);
	}

	static Map<String, Object> expired() {
		return shop(-20014, "登录已失效，请重新登录");
	}

	static Object cartList(Req r) {
		Map<String, Object> u = Orders.user(r);
		if (u == null) {
			return expired();
		}
		List<Map<String, Object>> lines = new ArrayList<>();
		for (Map<String, Object> line : Goods.cart(u)) {
			lines.add(line((String) line.get("goodsid"), (String) line.get("num")));
		}
		int size = (int) Goods.number(r.p("size"), 20);
		int from = Math.min(lines.size(), (int) (Math.max(1, Goods.number(r.p("p"), 1)) - 1) * size);
		Map<String, Object> out = shop(1, from < lines.size() ? "成功" : "购物车里没有更多商品了");
		out.put("cart_list", new ArrayList<>(lines.subList(from, Math.min(lines.size(), from + size))));
		return out;
	}

	/** A cart line as the app shows it and sends it back to price an order. */
	static Map<String, Object> line(String goodsid, String num) {
		Map<String, Object> g = State.find(StubServer.state.list("goods"), "id", goodsid);
		Map<String, Object> line = new LinkedHashMap<>();
		line.put("goodid", goodsid);
		line.put("name", g.get("name"));
		line.put("nature", g.getOrDefault("nature", "1"));
		line.put("promottg", g.getOrDefault("promottg", "0"));
		line.put("price", g.get("price"));
		line.put("saleprice", g.get("saleprice"));
		line.put("spec", g.get("spec"));
		line.put("company", g.get("company"));
		line.put("num", num);
		line.put("masterpic", g.get("masterpic"));
		line.put("url", g.get("url"));
		return line;
	}

	static Object upCartNum(Req r) {
		Map<String, Object> u = Orders.user(r);
		if (u == null) {
			return expired();
		}
		Map<String, Object> line = State.find(Goods.cart(u), "goodsid", r.p("goodsid"));
		Map<String, Object> g = State.find(StubServer.state.list("goods"), "id", r.p("goodsid"));
		long num = Goods.number(r.p("num"), 0);
		if (line == null || g == null) {
			return shop(0, "购物车里没有这件商品");
		}
		if (num < 1) {
			return shop(0, "数量不能少于1");
		}
		if (num > Goods.number((String) g.get("stock"), 0)) {
			return shop(0, "库存不足");
		}
		line.put("num", String.valueOf(num));
		Map<String, Object> out = shop(1, "成功");
		out.put("count", String.valueOf(Goods.count(Goods.cart(u))));
		return out;
	}

	static Object delCart(Req r) {
		Map<String, Object> u = Orders.user(r);
		if (u == null) {
			return expired();
		}
		List<String> ids = Arrays.asList(r.p("goodsid").split(","));
		List<Map<String, Object>> cart = Goods.cart(u);
		if (!cart.removeIf(line -> ids.contains(line.get("goodsid")))) {
			return shop(0, "购物车里没有这些商品");
		}
		Map<String, Object> out = shop(1, "删除成功");
		out.put("count", String.valueOf(Goods.count(cart)));
		return out;
	}
}
