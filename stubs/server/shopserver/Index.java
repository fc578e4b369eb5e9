package shopserver;

import static shopserver.StubServer.shop;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/** The shop's c=Index calls: taking up an account token, the app's update info and package, install statistics. */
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

	/** The package at the path of a platform's download url: a zip naming its version, or null. */
	@SuppressWarnings("unchecked")
	static Object apk(String path) throws IOException {
		for (Object app : StubServer.state.map("app").values()) {
			Map<String, Object> a = (Map<String, Object>) app;
			if (path.equalsIgnoreCase(URI.create((String) a.get("url")).getPath())) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
					zip.putNextEntry(new ZipEntry("version.txt"));
					zip.write(String.valueOf(a.get("version")).getBytes(StandardCharsets.UTF_8));
				}
				return bytes.toByteArray();
			}
		}
		return null;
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
