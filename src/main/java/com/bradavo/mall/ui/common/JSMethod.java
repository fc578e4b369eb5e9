/*
 * Exposes clickOnInviteFriend to JavaScript in a WebView and forwards each call to the registered
 * listener.
 */
package com.bradavo.mall.ui.common;

import android.webkit.JavascriptInterface;

/**
 * JAVASCRIPT交互类
 */
public class JSMethod {
	
	//JS方法
	public static final String JS_INVITE_FRIEND = "JSInviteFriend";
	
	private JSCallBackListener listener;
	public void setOnJSCallBackListener(JSCallBackListener listener){
		this.listener=listener;
	}
	/**
	 * 邀请好友
	 */
	@JavascriptInterface  
	public void clickOnInviteFriend(){
		
		// Calls made before a listener is set are dropped; the listener runs on WebView's bridge
		// thread.
		if(null!=listener){
			listener.onJSClick();
		}
	}
	
	/**
	 * JS交互回调
	 */
	public interface JSCallBackListener{
		public void onJSClick();
	}
}
