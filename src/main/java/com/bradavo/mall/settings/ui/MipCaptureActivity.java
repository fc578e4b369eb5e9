/*
 * Turns camera preview frames into a scanned card number. onResume opens the camera and registers
 * this activity for frames. onPreviewFrame passes each frame's luminance to the zxing reader, and
 * the first successful decode sends its text to SweepResultActivity and closes this screen. The
 * camera exists only while the activity is resumed, because onPause releases it. The surface
 * callbacks attach the preview whenever the surface is ready.
 */
package com.bradavo.mall.settings.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.config.Constant;
import com.bradavo.mall.ui.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;

/**
 * 商户扫描会员卡：相机预览帧交给 zxing 识别，识别出的卡号交给 SweepResultActivity（extra result）
 */
@SuppressWarnings("deprecation")
public class MipCaptureActivity extends ThinkBaseActivity implements Camera.PreviewCallback,
		SurfaceHolder.Callback, View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;

	private Camera mCamera;
	/**
	 * Set once a frame decodes, so frames still arriving before finish takes effect cannot open a
	 * second result screen.
	 */
	private boolean mDecoded = false;
	/**
	 * One reader is reused for every frame and reset after each attempt, so no state carries from
	 * one frame to the next.
	 */
	private final MultiFormatReader mReader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
		super.onCreate(savedInstanceState);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.settings_business_sweep);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Camera.open returns null on a device without a back-facing camera, hence the check
		// below.
		mCamera = Camera.open();
		if (mCamera != null) {
			mCamera.setPreviewCallback(this);
			SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
			// The surface may still exist from before the pause, and then surfaceCreated does not
			// fire again, so the display is attached here.
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				surfaceCreated(holder);
			}
			mCamera.startPreview();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// Frame delivery stops before the camera is released. Nulling the field makes a later
			// surfaceCreated skip it.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				// Only attaches when a camera is open. If the surface appears first, onResume
				// attaches it later.
				mCamera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** 每一帧预览（YUV）：识别出卡号后打开刷卡结果页 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecoded || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The whole frame is used with no crop. For a 640x480 preview, the first 307200 bytes, the
		// luminance plane, are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// decodeWithState throws when no code is found, so reaching this line means a code was
			// read.
			mDecoded = true;
			handleDecode(result.getText());
		} catch (Exception e) {
			// 本帧中没有可识别的码
		} finally {
			// Runs after both hits and misses, so the next frame starts from a clean reader.
			mReader.reset();
		}
	}

	private void handleDecode(String cardNumber) {
		Intent intent = new Intent(this, SweepResultActivity.class);
		intent.putExtra(Constant.SWEEP_CARD_RESULT_KEY, cardNumber);
		startActivity(intent);
		// The capture screen closes, and onPause then releases the camera.
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_bar_left_imageview) {
			finish();
		}
	}
}
