/*
 * Fetches data for the android platform as soon as the screen opens and renders the URL it returns
 * as a 400 by 400 QR code image. requestData parses the reply into updateBase. Only an integer
 * resultcode of 1 leads to setData, and any other parsed code shows the server's info text.
 */
package com.bradavo.mall.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.user.UpdateBase;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * 描述：扫码结果界面
 */
public class ScanResultActivity extends ParentFragmentActivity{
	ImageView codeImageView;
	UpdateBase updateBase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_result);
		initView();
		requestData(true);
	}

	@Override
	public void showFragment(Fragment fragment) {
		
	}

	@Override
	public void initView() {
		codeImageView = (ImageView) findViewById(R.id.code_image);
	}

	@Override
	public void setData() {
	    // Requires updateBase and its data to be set; it is called only from the success branch of
	    // requestData.
	    Bitmap bitMap = TUtils.createQRImage(updateBase.getData().getUrl(), 400, 400);
	    codeImageView.setImageBitmap(bitMap);
	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", "android");
		httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Index&a=updateState",
				params, isShow, new HttpHelp.HttpHelpCallBack() {
					@Override
					public void onSuccess(String result) {
						// Gson signals malformed JSON with runtime exceptions, so a bad body shows
						// a parse-failure toast and returns instead of crashing.
						try {
							updateBase = gson.fromJson(result,
									UpdateBase.class);
						} catch (RuntimeException e) {
							e.printStackTrace();
							TUtils.showToast(context, "数据解析失败");
							return;
						}
						if (updateBase != null
								&& updateBase.getResultcode()==1) {
						    setData();
						} else if (updateBase != null) {
						    TUtils.showToast(context, updateBase
								.getInfo());
						}
					}

					@Override
					public void onFailure(HttpException error,
							String errorMsg) {
						// Every transport failure shows the same fixed network-check toast;
						// errorMsg is not shown.
						TUtils.showToast(context, "请检查网络连接");
					}
				});
		
	}

}
