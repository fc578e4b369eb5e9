package shopserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/** The shop's articles (the fruit guide): a type's list, newest first, and an article's page. */
class News {

	static void routes(Map<String, Route> r) {
		r.put("news/newslist", News::newsList);
		r.put("home/news/view", News::view);
		r.put("news/view", News::view);
	}

	/** The articles, newest first. */
	static List<Map<String, Object>> newest() {
		List<Map<String, Object>> all = new ArrayList<>(StubServer.state.list("news"));
		all.sort(Comparator.comparing((Map<String, Object> n) -> (String) n.get("publishtime")).reversed());
		return all;
	}

	/** Page "p" of the articles of type "newstype". */
	static Object newsList(Req r) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> n : newest()) {
			if (r.p("newstype").equals(n.get("newstype"))) {
				found.add(n);
			}
		}
		return Goods.page(found, r, "news_list", "没有更多文章了");
	}

	/** An article's page; an article about a goods links to that goods' page by "goodsid". */
	static Object view(Req r) {
		Map<String, Object> n = State.find(StubServer.state.list("news"), "id", r.p("id"));
		if (n == null) {
			return "<html><body><p>文章不存在</p></body></html>";
		}
		String link = n.get("goodsid") == null ? "" : "<p><a href=\"http://shop.example/index.php?m=Home&c=Goods&a=view&goodsid="
				+ n.get("goodsid") + "\">去看看</a></p>";
		return "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + n.get("title")
				+ "</title></head><body><h1>" + n.get("title") + "</h1><p>" + n.get("publishtime") + "</p><img src=\""
				+ n.get("path") + "\" width=\"100%\">" + link + "</body></html>";
	}
}
