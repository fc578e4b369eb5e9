package com.bradavo.mall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Application;

/**
 * {@code @Rule public StubServerRule server = new StubServerRule();} starts the server stand-in
 * (stubs/server) on 127.0.0.1:80 once per JVM and puts its state back to the data file's before
 * each test (see below). The server's classes are loaded by the system class loader, outside Robolectric's
 * sandboxes, so one server serves every test class; its state is read here as plain maps and lists.
 */
public class StubServerRule extends ExternalResource {

	/**
	 * Also lets the replies an earlier test left on their way land first, then logs both versions'
	 * saved users out (a late profile reply saves its user again).
	 */
	@Override
	protected void before() {
		call("start");
		quiet();
		call("reset");
		Application app = RuntimeEnvironment.getApplication();
		com.bradavo.mall.model.user.UserMode.getEntity(app).clearData(app);
		com.bradavo.mall.model.UserMode.getEntity(app).clearData(app);
	}

	/** Lets the replies still on their way land: runs the main looper until nothing came for 10 rounds of 5 ms (at most 300). */
	public void quiet() {
		ShadowLooper looper = shadowOf(getMainLooper());
		for (int still = 0, round = 0; still < 10 && round < 300; round++) {
			sleep();
			still = looper.isIdle() ? still + 1 : 0;
			for (int i = 0; i < 100 && !looper.isIdle(); i++) {
				looper.runOneTask();
			}
		}
	}

	/** The whole state: "users", "codes", "goods", "communities", ... */
	@SuppressWarnings("unchecked")
	public Map<String, Object> state() {
		return (Map<String, Object>) call("state");
	}

	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String key) {
		return (List<Map<String, Object>>) state().get(key);
	}

	/** The account of a phone number (UserId, Phone, password, token, addresses, ...), or null. */
	public Map<String, Object> user(String phone) {
		for (Map<String, Object> u : list("users")) {
			if (phone.equals(u.get("Phone"))) {
				return u;
			}
		}
		return null;
	}

	/** The SMS code last sent to the phone and not yet used. */
	public String smsCode(String phone) {
		return (String) ((Map<?, ?>) state().get("codes")).get(phone);
	}

	/** The text a web page (or file) at the URL holds, as the server stand-in answers it. */
	public String page(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(url, e);
		}
	}

	/** Idles the main looper until done (a reply came back from a background request), at most 10 s. */
	public void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within 10 s");
			}
			shadowOf(getMainLooper()).idle();
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Object call(String method) {
		try {
			Class<?> server = Class.forName("shopserver.StubServer", true, ClassLoader.getSystemClassLoader());
			return server.getMethod(method).invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("server stand-in: " + method, e);
		}
	}
}
