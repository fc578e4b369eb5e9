/*
 * Shows the signed-in user's code card, made of a code number and a code image, turned sideways as
 * a single bitmap. onCreate first asks Tools.createImage for a bitmap; if it gets one, that bitmap
 * is shown and no request is sent. Otherwise getMyAidaCode sends a request whose result reaches
 * mHandler under what 2001. The handler sets the number text and loads the image, and on load
 * completion setRotateImageView renders the card layout to a bitmap, rotates it, shows it in place
 * of the card and passes it to Tools.saveImage.
 */
package com.bradavo.mall.myaida.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.teltenor.core.img.core.listener.ImageLoadingListener;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.Map;

public class MyAidaCodeActivity extends ThinkBaseActivity {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.code_relativelayout)
	private RelativeLayout mCodeRL;
	@ThinkBindingView(id = R.id.code_imageview)
	private ImageView mCodeImageView;
	@ThinkBindingView(id = R.id.rotate_imageview)
	private ImageView mRotateImageView;
	@ThinkBindingView(id = R.id.code_textview)
	private TextView mCodeTextView;
	private ImageLoader mImageLoader;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;

	/**
	 * Every message hides the progress bar first, so the spinner goes away even when the activity
	 * is no longer shown (mUIShow false) or the response object is null.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			if (!mUIShow) {
				return;
			}
			if (msg.obj == null) {
				return;
			}

			switch (msg.what) {
			case 2001:
				Map<String, Object> codeMap = (Map<String, Object>) msg.obj;
				// The response map is expected to hold the "bianma" and "bianma_url" entries; the
				// text becomes "NO." followed by the bianma value.
				mCodeTextView.setText("NO."
						+ codeMap.get("bianma").toString());
				mImageLoader.displayImage(codeMap.get("bianma_url").toString(),
						mCodeImageView, Config.IMAGE_OPTIONS,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Rotation can only run once the real bitmap has arrived, which is
								// why it is called from the load-complete callback and not right
								// after displayImage.
								setRotateImageView(loadedImage);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_2code);
		super.onCreate(savedInstanceState);
		initView();

		// A non-null bitmap here skips the network request entirely and hides the unrotated card.
		Bitmap b = Tools.createImage(MyAidaCodeActivity.this);
		if (b != null) {
			mCodeRL.setVisibility(View.GONE);
			mRotateImageView.setVisibility(View.VISIBLE);
			mRotateImageView.setImageBitmap(b);
		} else {
			getMyAidaCode();
		}
	}

	private void initView() {
		mImageLoader = ImageLoader.getInstance();
		mBackImageView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(getString(R.string.user_center_my_aida_code));

		// These findViewById calls overwrite the annotation-bound fields with the same ids. The
		// code image is measured and laid out at its unspecified (natural) size here so its
		// drawing cache is ready before the activity's first layout pass.
		mCodeImageView = (ImageView) findViewById(R.id.code_imageview);
		mCodeImageView.setDrawingCacheEnabled(true);
		mCodeImageView.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mCodeImageView.layout(0, 0, mCodeImageView.getMeasuredWidth(),
				mCodeImageView.getMeasuredHeight());
		mCodeRL = (RelativeLayout) findViewById(R.id.code_relativelayout);
		mRotateImageView = (ImageView) findViewById(R.id.rotate_imageview);
		mCodeTextView = (TextView) findViewById(R.id.code_textview);
		// usertype "1" gets black text on one card background and "2" gets yellow text on another.
		// Any other value keeps the layout's default colour and background.
		if (UserMode.getEntity(getApplicationContext()).usertype.equals("1")) {
			mCodeTextView.setTextColor(getResources().getColor(
					R.color.my_aida_card_text_black));
			((RelativeLayout) ThinkUI.findViewById(this,
					R.id.content_relativelayout))
					.setBackgroundResource(R.drawable.card_common_user);
		} else if (UserMode.getEntity(getApplicationContext()).usertype
				.equals("2")) {
			((RelativeLayout) ThinkUI.findViewById(this,
					R.id.content_relativelayout))
					.setBackgroundResource(R.drawable.card_respect_user);
			mCodeTextView.setTextColor(getResources().getColor(
					R.color.my_aida_card_text_yellow));
		}
	}

	/**
	 * Sends the code request for the current uid. The result is delivered to mHandler with what
	 * 2001, and the handler is what hides the progress bar shown here.
	 */
	private void getMyAidaCode() {

		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> parms = new HashMap<String, String>();
		parms.put("m", "mobile");
		parms.put("c", "users");
		parms.put("a", "bianma");
		parms.put("uid", UserMode.getEntity(getApplicationContext()).uid);
		ThinkHttRunnable r = new ThinkHttRunnable("http://d.mall.example/index.php", parms,
				1, 2);
		r.exec(mHandler, 2001);

	}

	/**
	 * The parameter is the loaded code image, despite its name. The crop rectangle drops its
	 * bottom 50 pixels, so a 300×300 image becomes 300×250 before it is placed in the card.
	 */
	public void setRotateImageView(Bitmap bytes) {
		mCodeImageView.buildDrawingCache();
		Rect r = new Rect(0, 0, bytes.getWidth(), bytes.getHeight() - 50);
		mCodeImageView.setImageBitmap(Tools.cutBitmap(bytes, r, Bitmap.Config.ARGB_8888));
		mCodeRL.setDrawingCacheEnabled(true);
		// The card layout is measured and laid out by hand, at its unspecified size from (0,0), so
		// getDrawingCache returns a bitmap of the whole card right away.
		mCodeRL.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED));
		mCodeRL.layout(0, 0, mCodeRL.getMeasuredWidth(),
				mCodeRL.getMeasuredHeight());
		mCodeRL.buildDrawingCache();
		Bitmap bm = mCodeRL.getDrawingCache();

		Matrix matrix = new Matrix();
		// Rotating by 90° swaps the dimensions: a 400×600 card snapshot becomes a 600×400 bitmap.
		matrix.postRotate(90);
		int width = bm.getWidth();
		int height = bm.getHeight();
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, true);
		mCodeRL.setVisibility(View.GONE);
		mRotateImageView.setVisibility(View.VISIBLE);
		mRotateImageView.setImageBitmap(resizedBitmap);
		// The rotated bitmap is handed to Tools.saveImage after it has replaced the card on
		// screen.
		Tools.saveImage(resizedBitmap, MyAidaCodeActivity.this);
	}

	/**
	 * Returning true marks every touch event that reaches the activity as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return true;
	};
}
