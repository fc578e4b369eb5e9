package shopserver;

import static shopserver.StubServer.shop;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's start calls: c=users a=getmessages (points rate, forced update, recommended and
 * open community shops, promotion) and c=index a=shengji (the latest version).
 */
class Messages {

	static void routes(Map<String, Route> r) {
		r.put("users/getmessages", Messages::getMessages);
		r.put("index/shengji", Messages::shengji);
	}

	/** The data file's "messages", the android update state, every open shop and the recommended ones. */
	@SuppressWarnings("unchecked")
	static Object getMessages(Req r) {
		Map<String, Object> out = shop(1, "成功");
		Map<String, Object> messages = StubServer.state.map("messages");
		out.putAll(messages);
		Map<String, Object> update = new LinkedHashMap<>();
		update.put("andriod", StubServer.state.map("app").get("android"));
		out.put("updateState", update);
		List<Map<String, Object>> shops = new ArrayList<>();
		List<Map<String, Object>> cshop = new ArrayList<>();
		for (Map<String, Object> community : StubServer.state.list("communities")) {
			for (Map<String, Object> s : (List<Map<String, Object>>) community.get("shops")) {
				Map<String, Object> shop = new LinkedHashMap<>();
				shop.put("id", s.get("id"));
				shop.put("name", s.get("name"));
				shop.put("community", community.get("id"));
				shop.put("ad", s.get("ad"));
				shop.put("area", community.get("area"));
				shops.add(shop);
				if (((List<Object>) messages.get("cshop")).contains(s.get("id"))) {
					cshop.add(shop);
				}
			}
		}
		out.put("shop", shops);
		out.put("cshop", cshop);
		return out;
	}

	/** The latest android version: version, name, descs, address. */
	@SuppressWarnings("unchecked")
	static Object shengji(Req r) {
		Map<String, Object> app = (Map<String, Object>) StubServer.state.map("app").get("android");
		Map<String, Object> v = new LinkedHashMap<>();
		v.put("version", app.get("version"));
		v.put("name", "新版本 " + app.get("version"));
		v.put("descs", app.get("reason"));
		v.put("address", app.get("url"));
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(v);
		Map<String, Object> out = shop(1, "成功");
		out.put("list", list);
		return out;
	}
}
