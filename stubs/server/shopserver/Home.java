package shopserver;

import static shopserver.StubServer.shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/** The shop's home page (c=Index a=Index): banners, the three promotions, the news headlines, the goods. */
class Home {

	/** Headlines on the home page. */
	static final int HEADLINES = 3;

	static void routes(Map<String, Route> r) {
		r.put("index/index", Home::index);
	}

	static Object index(Req r) {
		Map<String, Object> out = shop(1, "成功");
		out.put("banner_list", StubServer.state.list("banners"));
		out.put("tj_list", StubServer.state.list("promos"));
		List<Map<String, Object>> news = new ArrayList<>();
		for (Map<String, Object> n : News.newest().subList(0, Math.min(HEADLINES, StubServer.state.list("news").size()))) {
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
