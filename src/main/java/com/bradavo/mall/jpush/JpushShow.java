/*
 * Shows the text passed in the launching intent's "msg" extra in a TCustomDialog under a fixed
 * notice title. The activity finishes itself when the dialog is confirmed, dismissed or cancelled.
 */
package com.bradavo.mall.jpush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bradavo.mall.widget.TCustomDialog;

public class JpushShow extends Activity {
	
	Context context ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		String dialogstr = getIntent().getStringExtra("msg");
		String dialogtitle = "温馨提示";
		new TCustomDialog(this, dialogtitle, dialogstr, null, null, false,
				new TCustomDialog.DialogListener() {

					@Override
					public void okClick(int position) {
						// Only the confirm path also calls overridePendingTransition(0, 0), which
						// closes without a transition animation.
						JpushShow.this.finish();
						((Activity) context).overridePendingTransition(0, 0);
					}

					@Override
					public void dissmissClick() {
						JpushShow.this.finish();
					}

					@Override
					public void cancelClick() {
						JpushShow.this.finish();

					}
				});
	}
	
	
}
