package com.bradavo.mall;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * {@code @Rule public StubServerRule server = new StubServerRule();} starts the server stand-in
 * (stubs/server) on 127.0.0.1:80 once per JVM and puts its state back to the data file's before
 * each test. The server's classes are loaded by the system class loader, outside Robolectric's
 * sandboxes, so one server serves every test class; its state is read here as plain maps and lists.
 */
public class StubServerRule extends ExternalResource {

	@Override
	protected void before() {
		call("start");
		call("reset");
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

	/** Idles the main looper until done (a reply came back from a background request), at most 10 s. */
	public void idleUntil(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no answer within 10 s");
			}
			shadowOf(getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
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
