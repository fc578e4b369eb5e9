/*
 * Builds a dialog for picking one of the payment types identified by integer codes 1 to 4,
 * preselecting the most recently saved code. create stores the application context in a static
 * field and uses the light Holo theme on API 14 and up. setTypes must follow it, because it
 * inflates the content, shows one radio button per offered code and wires OK and cancel. OK saves
 * the chosen code through Config and passes it to OnClickOkListener. A positive dismissExpired
 * makes onStart schedule an automatic dismiss, which onStop cancels.
 */
package com.bradavo.mall.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;

public class AlipayTypeDialog extends AlertDialog {

	private long dismissExpired;
	private Handler expiredHandler;
	/**
	 * Static, so all instances share whatever context the latest create call stored; setTypes and
	 * the OK handler read it.
	 */
	private static Context mContext;

	public AlipayTypeDialog(Context context) {
		super(context);
	}

	public AlipayTypeDialog(Context context, int theme) {
		super(context, theme);
	}

	public static AlipayTypeDialog create(Context context) {
		// Storing the application context rather than the caller's context keeps the static field
		// from holding an activity.
		mContext = context.getApplicationContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return new AlipayTypeDialog(context, THEME_HOLO_LIGHT);
		} else {
			return new AlipayTypeDialog(context);
		}
	}

	/**
	 * @return time in millis
	 */
	public long getDismissExpired() {
		return dismissExpired;
	}

	/**
	 * @param dismissExpired
	 *            time in millis
	 */
	public void setDismissExpired(long dismissExpired) {
		this.dismissExpired = dismissExpired;
	}

	public void setTypes(final int[] types, final OnClickOkListener listener) {
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_alipaytype, null);
		final RadioGroup rg = (RadioGroup) view.findViewById(R.id.dialog_alipay_rg);
		final RadioButton rb1 = (RadioButton) view.findViewById(R.id.dialog_alipay_type1);
		final RadioButton rb2 = (RadioButton) view.findViewById(R.id.dialog_alipay_type2);
		final RadioButton rb3 = (RadioButton) view.findViewById(R.id.dialog_alipay_type3);
		final RadioButton rb4 = (RadioButton) view.findViewById(R.id.dialog_alipay_type4);
		
		// Button 1 is never hidden by this method, so the fallback check below always has a
		// visible target; the others appear only when offered.
		rb1.setVisibility(View.VISIBLE);
		rb2.setVisibility(View.GONE);
		rb3.setVisibility(View.GONE);
		rb4.setVisibility(View.GONE);
		
		int type = Config.getRecentPayType(mContext);
		
		if (types != null && types.length > 0) {
			for (int i = 0; i < types.length; i++) {
				// Maps codes to buttons: 1 to type4, 2 to type1, 3 to type2 and 4 to type3; the OK
				// handler reverses this. Unknown codes are ignored.
				switch (types[i])
				{
				case 1:
					rb4.setVisibility(View.VISIBLE);
					if(type== 1)
						rg.check(R.id.dialog_alipay_type4);
					break;
				case 2:
					rb1.setVisibility(View.VISIBLE);
					if(type== 2)
						rg.check(R.id.dialog_alipay_type1);
					break;
				case 3:
					rb2.setVisibility(View.VISIBLE);
					if(type== 3)
						rg.check(R.id.dialog_alipay_type2);
					break;
				case 4:
					rb3.setVisibility(View.VISIBLE);
					if(type== 4)
						rg.check(R.id.dialog_alipay_type3);
					break;
				}
			}
		}

		// -1 means no button is checked, as when the saved code was not offered; the dialog then
		// defaults to button 1, which is code 2.
		if (rg.getCheckedRadioButtonId() == -1) {
			rg.check(R.id.dialog_alipay_type1);
		}

		TextView tvOk = (TextView) view.findViewById(R.id.dialog_ok);
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					// Starts at 2, so an unmatched id reports the same code as button 1.
					int index = 2;
					switch (rg.getCheckedRadioButtonId())
					{
					case R.id.dialog_alipay_type4:
						index = 1;
						break;
					case R.id.dialog_alipay_type1:
						 index = 2;
						break;
					case R.id.dialog_alipay_type2:
						index = 3;
						break;
					case R.id.dialog_alipay_type3:
						index = 4;
						break;		
					}
					// Saved before the callback, so the next dialog or AlipayWidget preselects
					// this code.
					Config.saveRecentPayType(mContext, index);
					listener.onClickOk(index);
				}
			}
		});

		TextView tvCancle = (TextView) view.findViewById(R.id.dialog_cancle);
		tvCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setView(view);
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A value of 0 or less turns the automatic dismiss off. For example, 5000 closes the
		// dialog five seconds after it starts unless it is closed earlier.
		if (dismissExpired > 0) {
			expiredHandler = new Handler();
			expiredHandler.postDelayed(new Runnable() {
				public void run() {
					if (isShowing()) {
						dismiss();
					}
				}
			}, dismissExpired);
		}
	}

	@Override
	protected void onStop() {
		if (expiredHandler != null) {
			// Removing pending callbacks stops a timed dismiss left from an earlier showing from
			// closing the dialog after it is shown again.
			expiredHandler.removeCallbacksAndMessages(null);
			expiredHandler = null;
		}
		super.onStop();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	public interface OnClickOkListener {
		void onClickOk(int type);
	}

}
