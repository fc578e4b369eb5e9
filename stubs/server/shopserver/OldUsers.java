package shopserver;

import static shopserver.StubServer.shop;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The OLD app's accounts (c=users on api/mall/d.shop.example): log in by phone or member card
 * number and plain password, register with an SMS code, find and set a password, the address list.
 * The users are the account server's (a registered user can log in with either app); the OLD app's
 * fields (idacard, integral, areaid, shequid, session_id) sit on the same user. resultcode 1 = done.
 * A user's later calls carry uid and session_id (the app's common GET args).
 */
class OldUsers {

	static void routes(Map<String, Route> r) {
		r.put("users/login", OldUsers::login);
		r.put("users/reg", OldUsers::reg);
		r.put("users/getvcode", OldUsers::getVcode);
		r.put("users/getvcodestate", OldUsers::getVcodeState);
		r.put("users/find", OldUsers::find);
		r.put("users/editpass", OldUsers::editPass);
		r.put("users/addrs", OldUsers::addrs);
	}

	static State s() {
		return StubServer.state;
	}

	static String md5(String text) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	/** The user of the request's uid when its session_id is that user's, or null. */
	static Map<String, Object> session(Req r) {
		Map<String, Object> u = s().user("UserId", r.p("uid"));
		return u != null && !r.p("session_id").isEmpty() && r.p("session_id").equals(u.get("session_id")) ? u : null;
	}

	/** The user's data as the OLD app reads it after logging in. */
	static Map<String, Object> oldUser(Map<String, Object> u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("img", str(u.get("img")));
		m.put("uid", u.get("UserId"));
		m.put("idacard", str(u.get("idacard")));
		m.put("tele", u.get("Phone"));
		m.put("bianma", str(u.get("bianma")));
		m.put("integral", u.get("integral") == null ? "0" : str(u.get("integral")));
		m.put("areaid", str(u.get("areaid")));
		m.put("areaname", str(s().map("areas").get(str(u.get("areaid")))));
		m.put("shequid", str(u.get("shequid")));
		Map<String, Object> community = State.find(s().list("communities"), "id", str(u.get("shequid")));
		m.put("shequname", community == null ? "" : community.get("name"));
		m.put("otheraddrs", str(u.get("otheraddrs")));
		m.put("session_id", u.get("session_id"));
		return m;
	}

	/** By phone or member card number ("tele") and the plain password; starts a new session. */
	static Object login(Req r) throws Exception {
		Map<String, Object> u = s().user("Phone", r.p("tele"));
		if (u == null) {
			u = s().user("idacard", r.p("tele"));
		}
		if (u == null) {
			return shop(2, "该用户不存在");
		}
		if (!md5(r.p("password")).equalsIgnoreCase(str(u.get("password")))) {
			return shop(3, "密码错误");
		}
		u.put("session_id", s().newToken());
		Map<String, Object> out = shop(1, "登录成功");
		out.put("users", oldUser(u));
		return out;
	}

	/** A new user with a new member card number; the code must be the one sent to the phone. */
	static Object reg(Req r) throws Exception {
		String tele = r.p("tele");
		if (tele.isEmpty() || r.p("password").isEmpty()) {
			return shop(4, "请输入手机号码和密码");
		}
		if (s().user("Phone", tele) != null) {
			return shop(5, "该手机号已注册");
		}
		if (!s().takeCode(tele, r.p("vcode"))) {
			return shop(6, "验证码错误");
		}
		Map<String, Object> u = Account.newUser(tele, md5(r.p("password")));
		u.put("idacard", String.format("6001%06d", Long.parseLong(str(u.get("UserId")))));
		u.put("bianma", String.format("A%04d", Long.parseLong(str(u.get("UserId")))));
		u.put("integral", "0");
		return shop(1, "注册成功");
	}

	/** Sends a code: type 1 to a new phone (register), type 2 to a registered one (find password). */
	static Object getVcode(Req r) {
		boolean known = s().user("Phone", r.p("tele")) != null;
		if (r.p("tele").isEmpty()) {
			return shop(4, "请输入手机号码");
		}
		if ("1".equals(r.p("type")) && known) {
			return shop(5, "该手机号已注册");
		}
		if ("2".equals(r.p("type")) && !known) {
			return shop(2, "该手机号未注册");
		}
		s().sendCode(r.p("tele"));
		return shop(1, "验证码已发送");
	}

	/** The code sent to the phone and not yet used, for a phone that did not get the SMS: info "验证码:<code>". */
	static Object getVcodeState(Req r) {
		Object code = s().map("codes").get(r.p("tele"));
		return code == null ? shop(7, "没有发送中的验证码") : shop(1, "验证码:" + code);
	}

	/** The code proves the phone: answers the uid, whose password may then be set once by editpass. */
	static Object find(Req r) {
		Map<String, Object> u = s().user("Phone", r.p("tele"));
		if (u == null) {
			return shop(2, "该手机号未注册");
		}
		if (!s().takeCode(r.p("tele"), r.p("vcode"))) {
			return shop(6, "验证码错误");
		}
		u.put("found", "1");
		Map<String, Object> out = shop(1, "验证成功");
		out.put("uid", u.get("UserId"));
		return out;
	}

	/** Sets the password of the logged-in user, or of the user find has just proven. */
	static Object editPass(Req r) throws Exception {
		Map<String, Object> u = session(r);
		if (u == null) {
			u = s().user("UserId", r.p("uid"));
			if (u == null || !"1".equals(u.get("found"))) {
				return shop(8, "请先登录");
			}
		}
		if (r.p("password").isEmpty() || !r.p("password").equals(r.p("repassword"))) {
			return shop(9, "两次输入的密码不一致");
		}
		u.remove("found");
		u.put("password", md5(r.p("password")));
		return shop(1, "修改成功");
	}

	/** op=list: the user's addresses in the OLD shape; type 1 = the default one. op=add/edit/del: see OldAida. */
	@SuppressWarnings("unchecked")
	static Object addrs(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return shop(8, "请先登录");
		}
		if (!r.p("op").equals("list")) {
			return OldAida.editAddress(r, (List<Map<String, Object>>) u.get("addresses"));
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> a : (List<Map<String, Object>>) u.get("addresses")) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("id", a.get("addressId"));
			m.put("uid", u.get("UserId"));
			m.put("name", a.get("consignee"));
			m.put("tele", a.get("phone"));
			m.put("areaid", a.get("area"));
			m.put("area", str(s().map("areas").get(str(a.get("area")))));
			m.put("jiedao", str(a.get("jiedao")));
			m.put("shequid", str(a.get("shequid")));
			m.put("shequ", str(a.get("shequ")));
			m.put("addrs", a.get("address"));
			m.put("type", "1".equals(a.get("isDefault")) ? "1" : "0");
			list.add(m);
		}
		Map<String, Object> out = shop(1, "成功");
		out.put("list", list);
		return out;
	}
}
