package shopserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's community shops and their goods: the home page of a shop (flash sale = the goods
 * sold below their price, one block per category), the shops by area, a channel's / the flash
 * sale's / every goods, the category overview, a goods' detail, "guess you like", the ads
 * (c=index a=tj), adding to the cart and the home icons' zip. A community shop sells the goods of
 * every shop of its community; replies carry the string result codes the OLD screens compare
 * ("28" home, "25" default shop, "23" categories, "50" ads, "26" added to cart) and picture paths
 * relative to the host the screen puts before them.
 */
class OldShop {

	/** The flash sale block (fk) of the home page. */
	static final String FK_ID = "1";
	static final String FK_NAME = "限时抢购";
	/** End time (s) of goods that name none. */
	static final String NO_END = "1924905600";
	static final String[] ICON_DIRS = { "1080", "720", "640", "480", "320" };
	static final String[] ICONS = { "top1", "top2", "top4", "top5", "top6" };

	static void routes(Map<String, Route> r) {
		r.put("v3goods/index", OldShop::home);
		r.put("v3goods/communityshop", OldShop::communityShop);
		r.put("v3goods/channelgoods", OldShop::channelGoods);
		r.put("v3goods/fengkuang", OldShop::fengkuang);
		r.put("v3goods/youxuanclass", OldShop::youxuanClass);
		r.put("v3goods/goodsinfo", OldShop::goodsInfo);
		r.put("index/userrecommend", OldShop::userRecommend);
		r.put("index/tj", OldShop::tj);
		r.put("goods/shoppingcart", OldShop::shoppingCart);
		// c=goods a=goodslist is the NEW category list too: a request naming the OLD "class" gets the OLD list
		Route goodsList = r.get("goods/goodslist");
		r.put("goods/goodslist", q -> q.params.containsKey("class") ? classGoods(q) : goodsList.handle(q));
	}

	static State s() {
		return StubServer.state;
	}

	static Map<String, Object> old(String code, String info) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("resultcode", code);
		m.put("info", info);
		return m;
	}

	/** The path of a picture's url without its host ("Uploads/goods/101.png"). */
	static String rel(Object url) {
		return String.valueOf(url).replaceFirst("^https?://[^/]+/", "");
	}

	/** The community shop (id, name, community, ad, area, mian), or null. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> shop(String id) {
		for (Map<String, Object> c : s().list("communities")) {
			for (Map<String, Object> shop : (List<Map<String, Object>>) c.get("shops")) {
				if (shop.get("id").equals(id)) {
					Map<String, Object> out = new LinkedHashMap<>();
					out.put("id", shop.get("id"));
					out.put("name", shop.get("name"));
					out.put("community", c.get("id"));
					out.put("ad", shop.get("ad"));
					out.put("area", c.get("area"));
					if (shop.get("mian") != null) {
						out.put("mian", shop.get("mian"));
					}
					return out;
				}
			}
		}
		return null;
	}

	/** The shop of the id, or when none is known by it (a client with no shop chosen yet) the first recommended one (messages.cshop). */
	static Map<String, Object> shopOrDefault(String id) {
		Map<String, Object> shop = shop(id);
		return shop != null ? shop : shop(String.valueOf(((List<?>) s().map("messages").get("cshop")).get(0)));
	}

	/** The goods the shop sells: those of every shop of its community. */
	static List<Map<String, Object>> goodsOf(Map<String, Object> shop) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : s().list("goods")) {
			Map<String, Object> from = shop((String) g.get("shopid"));
			if (from != null && from.get("community").equals(shop.get("community"))) {
				out.add(g);
			}
		}
		return out;
	}

	static boolean onSale(Map<String, Object> g) {
		return Double.parseDouble((String) g.get("saleprice")) < Double.parseDouble((String) g.get("price"));
	}

	static String field(Map<String, Object> g, String key, String otherwise) {
		return g.get(key) == null ? otherwise : String.valueOf(g.get(key));
	}

	/** A goods as the OLD lists read it. */
	static Map<String, Object> row(Map<String, Object> g) {
		Map<String, Object> shop = shop((String) g.get("shopid"));
		Map<String, Object> out = new LinkedHashMap<>();
		for (String key : new String[] { "id", "name", "saleprice", "price", "stock" }) {
			out.put(key, g.get(key));
		}
		out.put("masterpic", rel(g.get("masterpic")));
		out.put("class", field(g, "class", "2"));
		out.put("supplierID", g.get("shopid"));
		List<Map<String, Object>> methods = new ArrayList<>();
		for (Map<String, Object> d : s().list("delivery")) {
			Map<String, Object> m = new LinkedHashMap<>(d);
			m.put("id", g.get("id") + "" + d.get("type"));
			m.put("goodsID", g.get("id"));
			methods.add(m);
		}
		out.put("methods", methods);
		if (shop.get("mian") != null) {
			out.put("mian", shop.get("mian"));
		}
		out.put("address", shop.get("ad"));
		out.put("salecircle", field(g, "salecircle", "1"));
		out.put("integralgoods", field(g, "integralgoods", "0"));
		out.put("etime", field(g, "etime", NO_END));
		return out;
	}

	static List<Map<String, Object>> rows(List<Map<String, Object>> goods) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> g : goods) {
			out.add(row(g));
		}
		return out;
	}

	/** A goods' picture as the home blocks read it: goodsid, path[{order, path}] (path from "/"). */
	static Map<String, Object> picture(Map<String, Object> g) {
		Map<String, Object> path = new LinkedHashMap<>();
		path.put("order", "1");
		path.put("path", "/" + rel(g.get("masterpic")));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("goodsid", g.get("id"));
		out.put("path", List.of(path));
		return out;
	}

	/** The categories with the shop's goods in them: {id, name, goods[pictures]}; goods left out when none. */
	static List<Map<String, Object>> blocks(List<Map<String, Object>> goods) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> c : s().list("categories")) {
			Map<String, Object> block = new LinkedHashMap<>();
			block.put("id", c.get("id"));
			block.put("name", c.get("typename"));
			List<Map<String, Object>> pics = new ArrayList<>();
			for (Map<String, Object> g : goods) {
				if (c.get("id").equals(g.get("typeid"))) {
					pics.add(picture(g));
				}
			}
			if (!pics.isEmpty()) {
				block.put("goods", pics);
			}
			out.add(block);
		}
		return out;
	}

	/** The home page of shop "shopID" (unknown: the default shop): the flash sale, the category blocks, the shop. */
	static Object home(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopID"));
		List<Map<String, Object>> goods = goodsOf(shop);
		Map<String, Object> fk = new LinkedHashMap<>();
		fk.put("id", FK_ID);
		fk.put("name", FK_NAME);
		List<Map<String, Object>> sale = new ArrayList<>();
		for (Map<String, Object> g : goods) {
			if (onSale(g)) {
				sale.add(picture(g));
			}
		}
		fk.put("goods", sale);
		List<Map<String, Object>> pd = new ArrayList<>();
		for (Map<String, Object> block : blocks(goods)) {
			if (block.get("goods") != null) {
				pd.add(block);
			}
		}
		Map<String, Object> list = new LinkedHashMap<>();
		list.put("fk", List.of(fk));
		list.put("pd", pd);
		Map<String, Object> out = old("28", "成功");
		out.put("list", list);
		out.put("shop", shop);
		return out;
	}

	/** With state=1 the default shop (list{id, name, community}); else the areas with their shops. */
	@SuppressWarnings("unchecked")
	static Object communityShop(Req r) {
		if (r.p("state").equals("1")) {
			Map<String, Object> out = old("25", "成功");
			out.put("list", shopOrDefault(""));
			return out;
		}
		Map<String, Map<String, Object>> areas = new LinkedHashMap<>();
		for (Map<String, Object> c : s().list("communities")) {
			Map<String, Object> area = areas.computeIfAbsent((String) c.get("area"), code -> {
				Map<String, Object> a = new LinkedHashMap<>();
				a.put("id", code);
				a.put("name", s().map("areas").get(code));
				a.put("communityshop", new ArrayList<Map<String, Object>>());
				return a;
			});
			for (Map<String, Object> shop : (List<Map<String, Object>>) c.get("shops")) {
				((List<Map<String, Object>>) area.get("communityshop")).add(shop((String) shop.get("id")));
			}
		}
		Map<String, Object> out = old("1", "成功");
		out.put("list", new ArrayList<>(areas.values()));
		return out;
	}

	/** Page "p" of the goods. */
	static Object list(Req r, List<Map<String, Object>> goods, String none) {
		Map<String, Object> out = Goods.page(rows(goods), r, "list", none);
		out.put("resultcode", "1");
		return out;
	}

	/** Page "p" of the shop's goods of channel (category) "channelid". */
	static Object channelGoods(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopID"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : goodsOf(shop)) {
			if (r.p("channelid").equals(g.get("typeid"))) {
				found.add(g);
			}
		}
		return list(r, found, "没有更多商品了");
	}

	/** Page "p" of the shop's flash sale, or with all=1 of every goods of the shop. */
	static Object fengkuang(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopID"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : goodsOf(shop)) {
			if (r.p("all").equals("1") || onSale(g)) {
				found.add(g);
			}
		}
		return list(r, found, "没有更多商品了");
	}

	/** Page "p" of shop "shopid"'s goods of tab "class" (1 presale, 2 discount, 3 spree; a goods naming none is 2). */
	static Object classGoods(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopid"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : goodsOf(shop)) {
			if (r.p("class").equals(field(g, "class", "2"))) {
				found.add(g);
			}
		}
		return list(r, found, "没有更多商品了");
	}

	/** Every category, with the shop's goods of it (categories without goods have none). */
	static Object youxuanClass(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopID"));
		Map<String, Object> out = old("23", "成功");
		out.put("list", blocks(goodsOf(shop)));
		return out;
	}

	/** One goods ("id") as the detail reads it; an unknown one gives an empty list. */
	static Object goodsInfo(Req r) {
		Map<String, Object> g = State.find(s().list("goods"), "id", r.p("id").isEmpty() ? r.p("goodsid") : r.p("id"));
		Map<String, Object> out = old(g == null ? "0" : "1", g == null ? "该商品不存在" : "成功");
		if (g == null) {
			out.put("list", new LinkedHashMap<>());
			return out;
		}
		Map<String, Object> info = row(g);
		Map<String, Object> pic = new LinkedHashMap<>();
		pic.put("path", info.get("masterpic"));
		info.put("picture", List.of(pic));
		info.put("txt", g.get("spec") + " / " + g.get("company"));
		List<Map<String, Object>> activity = new ArrayList<>();
		for (Object a : (List<?>) s().map("messages").get("activityInfo")) {
			Map<String, Object> item = new LinkedHashMap<>();
			item.put("name", ((Map<?, ?>) a).get("name"));
			item.put("lines", ((Map<?, ?>) a).get("lines"));
			activity.add(item);
		}
		info.put("activityInfo", activity);
		Map<String, Object> news = State.find(s().list("news"), "goodsid", (String) g.get("id"));
		if (news != null) {
			info.put("NewsLable", news.get("title"));
			info.put("NewsLableUrl", news.get("url"));
		}
		info.put("is_trueCommunity", field(g, "is_trueCommunity", "1"));
		info.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		out.put("list", info);
		return out;
	}

	/**
	 * Guess you like: the shop's goods but the last seen one ("productId"), those of its category
	 * first, then the best sellers; page "p".
	 */
	static Object userRecommend(Req r) {
		Map<String, Object> shop = shopOrDefault(r.p("shopID"));
		Map<String, Object> seen = State.find(s().list("goods"), "id", r.p("productId"));
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> g : goodsOf(shop)) {
			if (g != seen) {
				found.add(g);
			}
		}
		Comparator<Map<String, Object>> near = Comparator
				.comparing((Map<String, Object> g) -> seen == null || !seen.get("typeid").equals(g.get("typeid")));
		found.sort(near.thenComparing(g -> -Goods.number((String) g.get("sales_volume"), 0)));
		Map<String, Object> out = Goods.page(rows(found), r, "userrecommend", "没有推荐商品");
		out.put("resultcode", "1");
		return out;
	}

	/**
	 * The ads of place "otype": 1 the home carousel (the banners: a goods' (otype 1) or a page's
	 * (16)), 11 the nearby merchants with an ad (otype 11, oid the merchant).
	 */
	static Object tj(Req r) {
		List<Map<String, Object>> ads = new ArrayList<>();
		if (r.p("otype").equals("1")) {
			for (Map<String, Object> b : s().list("banners")) {
				Map<String, Object> ad = new LinkedHashMap<>();
				ad.put("path", "/" + rel(b.get("path")));
				ad.put("otype", "0".equals(b.get("oid")) ? "16" : "1");
				ad.put("oid", b.get("oid"));
				ad.put("url", b.get("url"));
				ad.put("title", b.get("title"));
				ads.add(ad);
			}
		} else if (r.p("otype").equals("11")) {
			for (Map<String, Object> m : s().list("localMerchants")) {
				if (m.get("ad") != null) {
					Map<String, Object> ad = new LinkedHashMap<>();
					ad.put("path", m.get("ad"));
					ad.put("otype", "11");
					ad.put("oid", m.get("id"));
					ads.add(ad);
				}
			}
		}
		Map<String, Object> out = old("50", ads.isEmpty() ? "暂无广告" : "成功");
		out.put("list", ads);
		return out;
	}

	/**
	 * action=shoppingcart with goodsID: adds "num" of it (bought at shop communityshopID) to user
	 * "uid"'s cart, within the stock; the cart is the one the NEW cart keeps (state "carts").
	 */
	static Object shoppingCart(Req r) {
		String id = r.p("goodsID").isEmpty() ? r.p("goodsid") : r.p("goodsID");
		if (!r.p("action").equals("shoppingcart") || id.isEmpty()) {
			return null;
		}
		Map<String, Object> u = s().user("UserId", r.p("uid"));
		if (u == null) {
			return old("0", "请先登录");
		}
		Map<String, Object> g = State.find(s().list("goods"), "id", id);
		long num = Goods.number(r.p("num"), 0);
		if (g == null || num < 1) {
			return old("0", g == null ? "商品不存在" : "数量不正确");
		}
		List<Map<String, Object>> cart = Goods.cart(u);
		Map<String, Object> line = State.find(cart, "goodsid", id);
		long had = line == null ? 0 : Goods.number((String) line.get("num"), 0);
		if (had + num > Goods.number((String) g.get("stock"), 0)) {
			return old("0", "库存不足");
		}
		if (line == null) {
			line = new LinkedHashMap<>();
			line.put("goodsid", id);
			line.put("shopid", r.p("communityshopID"));
			cart.add(line);
		}
		line.put("num", String.valueOf(had + num));
		return old("26", "添加成功");
	}

	/**
	 * The home icons of the set ".../homeicon/<name>.zip" when name is the current set
	 * (messages.home_icon_path): a folder per screen width, each with top1/2/4/5/6.png.
	 */
	static Object iconZip(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1, path.length() - ".zip".length());
		if (!path.contains("/homeicon/") || !name.equalsIgnoreCase(String.valueOf(s().map("messages").get("home_icon_path")))) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String dir : ICON_DIRS) {
				for (String icon : ICONS) {
					zip.putNextEntry(new ZipEntry(dir + "/" + icon + ".png"));
					zip.write(StubServer.png(name + "/" + icon));
					zip.closeEntry();
				}
			}
		}
		return bytes.toByteArray();
	}
}
