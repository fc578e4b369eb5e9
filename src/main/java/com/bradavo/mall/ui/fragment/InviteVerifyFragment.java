/*
 * Shows an invite screen for the InviteCode passed to the constructor, where the code's Is_Change
 * value picks between a code-entry panel and an introduction panel that quotes the user's own
 * invitation code. Submitting a six-character code posts it with the user's token. A parsed
 * response with resultcode 1 switches to the introduction panel; any other result toasts the
 * server's info text. Every share target and the scan dialog get the same invitation URL, built
 * once in the constructor. onCreateView must call initView before either panel method, because
 * both use the view fields that initView fills.
 */
package com.bradavo.mall.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.invite.InviteCode;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.ShareUtil;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.ScanDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

/**
 * The suppression allows a fragment whose only constructor takes the InviteCode, with no
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class InviteVerifyFragment extends ChildFragment {
	
	LinearLayout mTopLinear;
	LinearLayout mBottomLinear;
	TextView mVerifySubmit;
	TextView mTopTextview;
	TextView mBottonTextview;
	
	EditText mVerifyEdit;
	/**
	 * mInitCode is the code given at construction and drives the panel choice, the shared link and
	 * the introduction text. mInviteCode holds the last parsed verification response and stays
	 * null until one parses.
	 */
	InviteCode mInitCode;
	InviteCode mInviteCode;
	
	
	/**
	 * Built per instance with the initial code's invitation code appended as a query parameter.
	 */
	String INVITE_FRIEND_URL ;

	public InviteVerifyFragment(InviteCode initcode){
		this.mInitCode = initcode ;
		// initcode is dereferenced at once, so a null argument throws here.
		INVITE_FRIEND_URL = "http://shop.example/index.php?m=Home&c=Rule&a=Invitation&InvitationCode="+initcode.getInvitationCode()+"&type=android" ;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_verify, null);
		initView(view);
		// "1" shows the entry panel and "2" the introduction. Any other value, null included,
		// leaves the panels as the layout defines them; the constant-first equals keeps null from
		// throwing.
		if("1".equals(mInitCode.getIs_Change())){
			topVisible();
		}else if("2".equals(mInitCode.getIs_Change())){
			topGone();
			// The template, the colour black and the initial invitation code go to getFormatString
			// to build the introduction text.
			mBottonTextview.setText(TUtils.getFormatString(resources.getString(R.string.invite_introduce), resources.getColor(R.color.black), mInitCode.getInvitationCode(), context));
		}
		return view;
	}
	
	/**
	 * topVisible and topGone mirror each other: the top text and top row show together while the
	 * bottom row hides, or the reverse.
	 */
	private void topVisible(){
		mTopTextview.setVisibility(View.VISIBLE);
		mTopLinear.setVisibility(View.VISIBLE);
		mBottomLinear.setVisibility(View.GONE);
	}
	
	private void topGone(){
		mTopTextview.setVisibility(View.GONE);
		mTopLinear.setVisibility(View.GONE);
		mBottomLinear.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		ShareUtil shareUtil =  ShareUtil.getInstance(context);
		switch (v.getId()) {
		case R.id.invite_verify_submit: // 提交验证
			// Checks run in order: empty first, then any length other than exactly 6. For example,
			// "12345" fails the second check and sends no request.
			if (TextUtils.isEmpty(mVerifyEdit.getText())) {
				TUtils.showToast(context, "请输入验证码");
			}else if(mVerifyEdit.getText().length() != 6){
				TUtils.showToast(context, "验证码长度为6位");
			}else {
				requestData(true);
			}
			break;
		case R.id.invite_wchatmoment: // 微信朋友圈
			// The share cases differ only in the platform NAME constant; title, text and link are
			// identical.
			shareUtil.showShare(getActivity(), WechatMoments.NAME, true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					INVITE_FRIEND_URL);
			break;
		case R.id.invite_wchat://微信好友
			shareUtil.showShare(getActivity(), Wechat.NAME, true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					INVITE_FRIEND_URL);
			break;
		case R.id.qq_zone://QQ空间
			shareUtil.showShare(getActivity(), QZone.NAME, true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					INVITE_FRIEND_URL);
			break;
		case R.id.invite_qq://QQ好友
			shareUtil.showShare(getActivity(), QQ.NAME, true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					INVITE_FRIEND_URL);
			break;
		case R.id.invite_scan:// 扫描二维码
			new ScanDialog(context, INVITE_FRIEND_URL);
		
			break;
		default:
			break;
		}
	}

	@Override
	public void initView(View view) {
		mBottomLinear = (LinearLayout) view.findViewById(R.id.invite_verify_linear);
		mVerifyEdit = (EditText) view.findViewById(R.id.invite_verify_edit);
		mVerifySubmit = (TextView) view.findViewById(R.id.invite_verify_submit);
		mTopLinear = (LinearLayout) view.findViewById(R.id.invite_verify_top_linear);
		mTopTextview = (TextView) view.findViewById(R.id.invite_top_textview);
		// Every id that onClick handles is given this fragment as its listener here.
		mVerifySubmit.setOnClickListener(this);
		mBottonTextview = (TextView) view.findViewById(R.id.invite_botton_textview);
		
		TextView qqZone = (TextView) view.findViewById(R.id.qq_zone);//QQ空间
		qqZone.setOnClickListener(this);
		TextView wchat = (TextView) view.findViewById(R.id.invite_wchat);//微信好友
		wchat.setOnClickListener(this);
		TextView wchatmoment = (TextView) view.findViewById(R.id.invite_wchatmoment);//微信朋友圈
		wchatmoment.setOnClickListener(this);
		TextView qq = (TextView) view.findViewById(R.id.invite_qq);//QQ
		qq.setOnClickListener(this);
		TextView scan = (TextView) view.findViewById(R.id.invite_scan);//扫描二维码
		scan.setOnClickListener(this);
	}

	@Override
	public void setData() {
		// On resultcode 1 the introduction quotes mInitCode's code, not the code the user typed.
		if(mInviteCode.getResultcode() == 1){
			topGone();
			mBottonTextview.setText(TUtils.getFormatString(resources.getString(R.string.invite_introduce), resources.getColor(R.color.black), mInitCode.getInvitationCode(), context));
		}else{
			TUtils.showToast(context, mInviteCode.getInfo());
		}

	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		// Posts the stored token and the typed code, and passes isShow through to HttpHelp.
		params.addBodyParameter("token", UserMode.getEntity(getActivity()).getToken());
		params.addBodyParameter("InvitationCode", mVerifyEdit.getText().toString());
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Users&a=InvitationChange", params, isShow, new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				System.out.println(result);
				try {
					// A parse failure resets mInviteCode to null and toasts, so setData never
					// renders an earlier response. A null from gson also skips setData.
					mInviteCode = gson.fromJson(result, InviteCode.class);
				} catch (RuntimeException e) {
					mInviteCode = null;
					TUtils.showToast(context, "数据解析失败");
				}
				if(mInviteCode != null){
					setData();
				}
			}

			@Override
			public void onFailure(HttpException exception, String errMsg) {

			}
		});
	}

	@Override
	public void showFragment(Fragment fragment) {

	}

}
