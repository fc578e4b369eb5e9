package shopserver;

import static shopserver.StubServer.shop;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/** The shop's c=Index calls: taking up an account token, the app's update info, install statistics. */
class Index {

	static final String[] INSTALL = { "updateversion", "downloadversion", "upatechannel", "downloadchannel" };

	static void routes(Map<String, Route> r) {
		r.put("index/updatetoken", Index::updateToken);
		r.put("index/updatestate", Index::updateState);
		r.put("index/common", Index::common);
	}

	/**
	 * The shop takes the token the account server gave at login (in the query: the form's token is
	 * the app's old one) as the user's session.
	 */
	static Object updateToken(Req r) {
		Matcher query = Pattern.compile("(?:^|&)token=([^&]*)").matcher(String.valueOf(r.ex.getRequestURI().getRawQuery()));
		Map<String, Object> u = StubServer.state.user("token", query.find() ? query.group(1) : "");
		return u == null ? shop(-20014, "登录已失效，请重新登录") : shop(1, "欢迎 " + u.get("Phone"));
	}

	/** The latest app for the platform in "type", with its download url. */
	static Object updateState(Req r) {
		Object app = StubServer.state.map("app").get(r.p("type").toLowerCase());
		if (app == null) {
			return shop(0, "没有该平台的版本");
		}
		Map<String, Object> out = shop(1, "成功");
		out.put("data", app);
		return out;
	}

	/** Records an install/update (the version and channel fields sent). */
	static Object common(Req r) {
		Map<String, Object> install = new LinkedHashMap<>();
		for (String key : INSTALL) {
			install.put(key, r.p(key));
		}
		StubServer.state.list("installs").add(install);
		return shop(1, "已记录 " + StubServer.state.list("installs").size());
	}
}
