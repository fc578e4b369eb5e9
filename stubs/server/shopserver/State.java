package shopserver;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The server stand-in's state, all in plain maps and lists under one root: the data file's
 * categories, goods, communities (with their shops), news, coupons, areas, banners, app, users
 * (with password MD5, token and addresses), plus "codes" (the last SMS code sent to each phone)
 * and "installs" (install statistics received).
 */
public class State {

	final Map<String, Object> root;
	private final SecureRandom random = new SecureRandom();

	private State(Map<String, Object> root) {
		this.root = root;
		root.putIfAbsent("users", new ArrayList<>());
		root.put("codes", new LinkedHashMap<String, String>());
		root.put("installs", new ArrayList<>());
	}

	static State load(Path file) throws IOException {
		try (Reader in = Files.newBufferedReader(file)) {
			Map<String, Object> root = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
					.create().fromJson(in, new TypeToken<Map<String, Object>>() {}.getType());
			return new State(root);
		}
	}

	@SuppressWarnings("unchecked")
	List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) root.get(key);
	}

	@SuppressWarnings("unchecked")
	Map<String, Object> map(String key) {
		return (Map<String, Object>) root.get(key);
	}

	/** The first item of a list whose field equals value (never matches an empty value). */
	static Map<String, Object> find(List<Map<String, Object>> list, String field, String value) {
		if (value == null || value.isEmpty()) {
			return null;
		}
		for (Map<String, Object> item : list) {
			if (value.equals(String.valueOf(item.get(field)))) {
				return item;
			}
		}
		return null;
	}

	Map<String, Object> user(String field, String value) {
		return find(list("users"), field, value);
	}

	/** One more than the highest numeric id in the list. */
	static String nextId(List<Map<String, Object>> list, String field) {
		long max = 0;
		for (Map<String, Object> item : list) {
			max = Math.max(max, Long.parseLong(String.valueOf(item.get(field))));
		}
		return String.valueOf(max + 1);
	}

	String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** Keeps a new six-digit code for the phone and sends it (to the log, as an SMS gateway would). */
	String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		map("codes").put(phone, code);
		StubServer.log("SMS to " + phone + ": your code is " + code);
		return code;
	}

	/** True when the code is the one last sent to the phone; a code is good once. */
	boolean takeCode(String phone, String code) {
		boolean ok = !code.isEmpty() && code.equals(map("codes").get(phone));
		if (ok) {
			map("codes").remove(phone);
		}
		return ok;
	}
}
