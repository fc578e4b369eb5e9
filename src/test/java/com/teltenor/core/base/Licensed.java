package com.teltenor.core.base;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The one place that begins behind the licence check: it sets ThinkActionManager's two keys to
 * one same value by reflection, then starts the image loader as the licensed start would. Tests of
 * OLD screens call begin() first.
 */
public final class Licensed {

	public static void begin() {
		try {
			for (String name : new String[] { "mKey", "copykey" }) {
				Field field = ThinkActionManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, "test-licence");
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		ThinkUILApplication.initImageLoader(RuntimeEnvironment.getApplication());
	}
}
