package com.bradavo.mall.pub.ui;

import android.widget.EditText;

import com.bradavo.mall.StubServerRule;
import com.bradavo.mall.ui.R;

import org.robolectric.Robolectric;

/**
 * Logs the OLD app in through pub.ui.LoginActivity, as its callers do; returns the screen (finished on
 * success). The OLD UserMode outlives the test: StubServerRule logs it out before the next.
 */
public final class OldLogin {

	public static LoginActivity as(StubServerRule server, String tele, String password) {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type((EditText) login.findViewById(R.id.username), tele);
		type((EditText) login.findViewById(R.id.password), password);
		login.findViewById(R.id.btn).performClick();
		server.idleUntil(() -> login.findViewById(R.id.btn).isEnabled() && login.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE);
		return login;
	}

	/** Types the text a key at a time, as the keyboard does (the OLD phone fields format while typing). */
	public static void type(EditText field, String text) {
		for (char c : text.toCharArray()) {
			field.append(String.valueOf(c));
		}
	}
}
