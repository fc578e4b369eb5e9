package shopserver;

import static shopserver.StubServer.ucenter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import shopserver.StubServer.Req;
import shopserver.StubServer.Route;

/**
 * The account server (ucenter): users, their passwords (MD5 sent by the app), SMS codes, tokens,
 * profile and addresses. Answers: resultcode "0" = done; -20014 = no valid session (uid + token).
 */
class Account {

	static final String EXISTS = "-10001", NO_USER = "-10002", BAD_CODE = "-10003", BAD_PASS = "-10004",
			MISSING = "-10005", NO_ADDRESS = "-10006", SESSION = "-20014";
	/** The user's fields the app reads into its UserMode. */
	static final String[] PROFILE = { "UserId", "Account", "Nickname", "Name", "Phone", "Email", "Sex", "CreateTime",
			"Status" };
	/** updateInfo's fields and the user's keys they set. */
	static final String[][] INFO = { { "nickname", "Nickname" }, { "name", "Name" }, { "sex", "Sex" },
			{ "position", "position" }, { "job", "job" }, { "degree", "degree" } };
	static final String[] ADDRESS = { "consignee", "phone", "country", "province", "city", "area", "address", "zip" };

	static void routes(Map<String, Route> r) {
		r.put("ucenter/captcha", Account::captcha);
		r.put("ucenter/validcaptcha", Account::validCaptcha);
		r.put("ucenter/isphoneexists", Account::isPhoneExists);
		r.put("ucenter/register", Account::register);
		r.put("ucenter/login", Account::login);
		r.put("ucenter/logout", Account::logout);
		r.put("ucenter/resetpass", Account::resetPass);
		r.put("ucenter/phone", Account::phone);
		r.put("ucenter/getinfo", Account::getInfo);
		r.put("ucenter/getextendinfo", Account::getExtendInfo);
		r.put("ucenter/updateinfo", Account::updateInfo);
		r.put("ucenter/email", Account::email);
		r.put("ucenter/address", Account::address);
		r.put("ucenter/getaddresslist", Account::getAddressList);
		r.put("ucenter/getaddressdefault", Account::getAddressDefault);
	}

	static State s() {
		return StubServer.state;
	}

	/** The user the request's uid and token belong to, or null. */
	static Map<String, Object> session(Req r) {
		Map<String, Object> u = s().user("UserId", r.p("uid"));
		return u != null && !r.p("token").isEmpty() && r.p("token").equals(u.get("token")) ? u : null;
	}

	static Map<String, Object> expired() {
		return ucenter(SESSION, "登录已失效，请重新登录");
	}

	/** A new token for the user, answered with the user's profile. */
	static Map<String, Object> signIn(Map<String, Object> u, String desp) {
		u.put("token", s().newToken());
		Map<String, Object> out = ucenter("0", desp);
		out.put("token", u.get("token"));
		out.put("data", profile(u));
		return out;
	}

	static Map<String, Object> profile(Map<String, Object> u) {
		Map<String, Object> data = new LinkedHashMap<>();
		for (String key : PROFILE) {
			data.put(key, u.get(key));
		}
		return data;
	}

	static Object captcha(Req r) {
		if (r.p("phone").isEmpty()) {
			return ucenter(MISSING, "请输入手机号码");
		}
		s().sendCode(r.p("phone"));
		return ucenter("0", "验证码已发送");
	}

	static Object validCaptcha(Req r) {
		return s().takeCode(r.p("phone"), r.p("captcha")) ? ucenter("0", "验证通过") : ucenter(BAD_CODE, "验证码错误");
	}

	static Object isPhoneExists(Req r) {
		return s().user("Phone", r.p("phone")) == null ? ucenter("0", "该手机号未注册") : ucenter(EXISTS, "该手机号已注册");
	}

	static Object register(Req r) {
		String phone = r.p("phone");
		if (phone.isEmpty() || r.p("password").isEmpty()) {
			return ucenter(MISSING, "请输入手机号码和密码");
		}
		if (s().user("Phone", phone) != null) {
			return ucenter(EXISTS, "该手机号已注册");
		}
		if (!s().takeCode(phone, r.p("captcha"))) {
			return ucenter(BAD_CODE, "验证码错误");
		}
		return signIn(newUser(phone, r.p("password")), "注册成功");
	}

	/** Adds a user with the phone and the password's MD5; the OLD app's register adds users here too. */
	static Map<String, Object> newUser(String phone, String password) {
		Map<String, Object> u = new LinkedHashMap<>();
		u.put("UserId", State.nextId(s().list("users"), "UserId"));
		u.put("Account", phone);
		for (String key : new String[] { "Nickname", "Name", "Email", "Sex", "position", "job", "degree" }) {
			u.put(key, "");
		}
		u.put("Phone", phone);
		u.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		u.put("Status", "1");
		u.put("password", password);
		u.put("addresses", new ArrayList<Map<String, Object>>());
		s().list("users").add(u);
		return u;
	}

	/** By password, or by the SMS code when the password is empty. */
	static Object login(Req r) {
		Map<String, Object> u = s().user("Phone", r.p("phone"));
		if (u == null) {
			return ucenter(NO_USER, "该手机号未注册");
		}
		if (r.p("password").isEmpty()) {
			if (!s().takeCode(r.p("phone"), r.p("captcha"))) {
				return ucenter(BAD_CODE, "验证码错误");
			}
		} else if (!r.p("password").equalsIgnoreCase(String.valueOf(u.get("password")))) {
			return ucenter(BAD_PASS, "密码错误");
		}
		return signIn(u, "登录成功");
	}

	static Object logout(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		u.put("token", "");
		return ucenter("0", "已退出登录");
	}

	static Object resetPass(Req r) {
		Map<String, Object> u = s().user("Phone", r.p("phone"));
		if (u == null) {
			return ucenter(NO_USER, "该手机号未注册");
		}
		if (r.p("password").isEmpty()) {
			return ucenter(MISSING, "请输入新密码");
		}
		if (!s().takeCode(r.p("phone"), r.p("captcha"))) {
			return ucenter(BAD_CODE, "验证码错误");
		}
		u.put("password", r.p("password"));
		return ucenter("0", "密码已重置");
	}

	/** Moves the account to a new phone, proven by the code sent to it; answers a new token. */
	static Object phone(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		if (s().user("Phone", r.p("phone")) != null) {
			return ucenter(EXISTS, "该手机号已注册");
		}
		if (!s().takeCode(r.p("phone"), r.p("captcha"))) {
			return ucenter(BAD_CODE, "验证码错误");
		}
		u.put("Phone", r.p("phone"));
		u.put("token", s().newToken());
		Map<String, Object> out = ucenter("0", "手机号码已更换");
		out.put("token", u.get("token"));
		return out;
	}

	static Object getInfo(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		Map<String, Object> out = ucenter("0", "成功");
		out.put("data", profile(u));
		return out;
	}

	static Object getExtendInfo(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		Map<String, Object> data = new LinkedHashMap<>();
		for (String key : new String[] { "position", "job", "degree" }) {
			data.put(key, u.get(key));
		}
		Map<String, Object> out = ucenter("0", "成功");
		out.put("data", data);
		return out;
	}

	static Object updateInfo(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		boolean changed = false;
		for (String[] field : INFO) {
			if (r.params.containsKey(field[0])) {
				u.put(field[1], r.p(field[0]));
				changed = true;
			}
		}
		return changed ? ucenter("0", "修改成功") : ucenter(MISSING, "没有要修改的资料");
	}

	static Object email(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		if (r.p("email").isEmpty()) {
			return ucenter(MISSING, "请输入邮箱");
		}
		u.put("Email", r.p("email"));
		return ucenter("0", "修改成功");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> addresses(Map<String, Object> u) {
		return (List<Map<String, Object>>) u.get("addresses");
	}

	/** Adds an address, or edits the one address_id names; "default" 1 makes it the only default. */
	static Object address(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		List<Map<String, Object>> list = addresses(u);
		Map<String, Object> a;
		if (!r.p("address_id").isEmpty()) {
			a = State.find(list, "addressId", r.p("address_id"));
			if (a == null) {
				return ucenter(NO_ADDRESS, "地址不存在");
			}
		} else {
			a = new LinkedHashMap<>();
			a.put("addressId", State.nextId(list, "addressId"));
			list.add(a);
		}
		for (String key : ADDRESS) {
			a.put(key, r.p(key));
		}
		String isDefault = "1".equals(r.p("default")) ? "1" : "0";
		if (isDefault.equals("1")) {
			for (Map<String, Object> other : list) {
				other.put("isDefault", "0");
			}
		}
		a.put("isDefault", isDefault);
		return ucenter("0", "保存成功");
	}

	static Object getAddressList(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		Map<String, Object> out = ucenter("0", "成功");
		out.put("data", addresses(u));
		return out;
	}

	/** The default address; no data when the user has none. */
	static Object getAddressDefault(Req r) {
		Map<String, Object> u = session(r);
		if (u == null) {
			return expired();
		}
		Map<String, Object> out = ucenter("0", "成功");
		out.put("data", State.find(addresses(u), "isDefault", "1"));
		return out;
	}
}
