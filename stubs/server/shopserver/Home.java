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
 * The shop's home page (c=Index a=Index): banners, the three promotions, the headlines (the newest
 * fruit guide articles, the types the app opens as such), the goods.
 */
class Home {

	/** Headlines on the home page and the article types they come from. */
	static final int HEADLINES = 3;
	static final List<String> GUIDE = Arrays.asList("13", "14");

	static void routes(Map<String, Route> r) {
		r.put("index/index", Home::index);
	}

	static Object index(Req r) {
		Map<String, Object> out = shop(1, "成功");
		out.put("banner_list", StubServer.state.list("banners"));
		out.put("tj_list", StubServer.state.list("promos"));
		List<Map<String, Object>> news = new ArrayList<>();
		for (Map<String, Object> n : News.newest()) {
			if (!GUIDE.contains(n.get("newstype")) || news.size() == HEADLINES) {
				continue;
			}
			Map<String, Object> headline = new LinkedHashMap<>();
			headline.put("title", n.get("title"));
			headline.put("url", n.get("url"));
			news.add(headline);
		}
		out.put("news_list", news);
		out.put("goods_list", StubServer.state.list("goods"));
		return out;
	}
}
