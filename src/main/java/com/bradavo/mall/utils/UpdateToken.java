/*
 * Posts a token refresh through HttpHelp and maps the reply onto one of three callback methods. A
 * parsed reply with resultcode 1 calls onUpdateSuccess, any other parsed reply calls
 * onUpdateError, and a transport failure calls onUpdateFailure with the error and message. A reply
 * that parses to null reaches no callback, and a null listener makes every path silent.
 */
package com.bradavo.mall.utils;

import android.content.Context;

import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.http.UrlHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

public class UpdateToken {

	Context mContext;
	UpdateTokenCallBack listen;

	public UpdateToken(Context context, UpdateTokenCallBack listen) {
		this.mContext = context;
		this.listen = listen;
	}

	public void requestData(boolean showDialog, String token) {
		// The token goes into the URL built by UrlHelp, the request body carries no parameters,
		// and showDialog is passed through to HttpHelp.
		new HttpHelp(mContext).doPostRequest(
				UrlHelp.getUpdateTokenUrl(token), new RequestParams(),
				showDialog, new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String string) {
						BaseAPPMode updateTokneAPPMode = GsonHelp
								.newInstance().fromJson(string,
										BaseAPPMode.class);
						if (updateTokneAPPMode != null
								&& updateTokneAPPMode
										.getResultcode() == 1) {
							if (listen != null) {
								listen.onUpdateSuccess();
							}
						} else if (updateTokneAPPMode != null) {
							if (listen != null) {
								listen.onUpdateError();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (listen != null) {
							listen.onUpdateFailure(error, msg);
						}
					}
				});
	}

	public interface UpdateTokenCallBack {

		/**
		 * 更新token成功
		 */
		public void onUpdateSuccess();

		/**
		 * 更新token返对不上
		 */
		public void onUpdateError();

		public void onUpdateFailure(HttpException error, String msg);

	}
}
