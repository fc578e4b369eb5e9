package com.bradavo.mall;

import java.util.Map;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.model.user.UserMode;
import com.google.gson.Gson;

/**
 * Logs a user of the server stand-in in as the NEW LoginActivity ends a login: a new token in the
 * server state, the user's profile saved as the NEW UserMode with that token (but no password, so
 * that MainActivity's auto login keeps this session). UserMode is a static singleton that outlives
 * a test: {@link StubServerRule} logs it out before the next.
 */
public final class TestUser {

	public static UserMode logIn(StubServerRule server, String phone) {
		Map<String, Object> u = server.user(phone);
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		Gson gson = GsonHelp.newInstance();
		UserMode user = gson.fromJson(gson.toJson(u), UserMode.class);
		user.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}
}
