/*
 * Shows the user's invitation code with an introduction text, and offers to share an invite link.
 * Share targets are WeChat moments, WeChat, QZone and QQ, plus a scan dialog, a rules page, and
 * copying the code by long press. The InviteCode arrives through the constructor instead of
 * arguments, which is why ValidFragment is suppressed. The invite URL is built from it once, and
 * every share action reuses that URL. initView must run before setData, because setData fills the
 * views that initView looks up.
 */
package com.bradavo.mall.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.model.invite.InviteCode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.WebWithTitleActivity;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.ShareUtil;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.ScanDialog;

@SuppressLint("ValidFragment")
public class InviteFriendsFragment extends ChildFragment {

	TextView mInviteCodeTextView;
	LinearLayout mContent;
	TextView mIntroduceTextView;
	private TextView mTextView;
	InviteCode mInviteCode;

	/**
	 * Built in the constructor from the invitation code with "&type=android" appended. It is fixed
	 * for the life of the fragment.
	 */
	String INVITE_FRIEND_URL;

	@SuppressLint("ValidFragment")
	public InviteFriendsFragment(InviteCode inviteCode) {
		mInviteCode = inviteCode;
		INVITE_FRIEND_URL = "http://shop.example/index.php?m=Home&c=Rule&a=Invitation&InvitationCode="
				+ inviteCode.getInvitationCode() + "&type=android";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_invite_friend, null);
		initView(view);
		setData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * One handler serves the five views registered in initView, dispatching by view id. The four
	 * share calls pass the same text as both title and content, the same URL, and true, and differ
	 * only in platform name.
	 */
	@Override
	public void onClick(View v) {
		ShareUtil shareUtil = ShareUtil.getInstance(context);
		switch (v.getId()) {
		case R.id.invite_wchatmoment:
			shareUtil.showShare(
					getActivity(),
					WechatMoments.NAME,
					true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					INVITE_FRIEND_URL);
			break;

		case R.id.invite_wchat:
			shareUtil.showShare(getActivity(), Wechat.NAME,
					true, "果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~", INVITE_FRIEND_URL);
			break;

		case R.id.qq_zone:
			shareUtil.showShare(getActivity(), QZone.NAME, true,
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~", INVITE_FRIEND_URL);
			break;

		case R.id.invite_qq:
			shareUtil.showShare(getActivity(), QQ.NAME,
					true, "果粉们！输入邀请码，额外赠i币，购物享抵扣哦~",
					"果粉们！输入邀请码，额外赠i币，购物享抵扣哦~", INVITE_FRIEND_URL);
			break;

		case R.id.invite_scan:
			// The scan dialog is given the same invite URL as the share targets.
			ScanDialog scanDialog = new ScanDialog(context, INVITE_FRIEND_URL);
			break;
		}
	}

	@Override
	public void initView(View view) {

		TextView qqZone = (TextView) view.findViewById(R.id.qq_zone);
		qqZone.setOnClickListener(this);

		TextView wchat = (TextView) view.findViewById(R.id.invite_wchat);
		wchat.setOnClickListener(this);

		TextView wchatmoment = (TextView) view
				.findViewById(R.id.invite_wchatmoment);
		wchatmoment.setOnClickListener(this);

		TextView qq = (TextView) view.findViewById(R.id.invite_qq);
		qq.setOnClickListener(this);

		TextView scan = (TextView) view.findViewById(R.id.invite_scan);
		scan.setOnClickListener(this);

		mInviteCodeTextView = (TextView) view.findViewById(R.id.invite_code);
		mIntroduceTextView = (TextView) view.findViewById(R.id.invite_introduce);
		mContent = (LinearLayout) view.findViewById(R.id.invite_friend_content);
		mTextView = (TextView) view.findViewById(R.id.invitefriend_txt_view);
		// Opens a fixed rules page with a fixed title, independent of the invitation code.
		mTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InviteFriendsFragment.this.context,WebWithTitleActivity.class);
				intent.putExtra("url", "http://shop.example/index.php?m=Home&c=Rule&a=view&v=4");
				intent.putExtra("titleFlag", "邀请好友规则");
				startActivity(intent);
			}
		});
	}

	@Override
	public void setData() {
		// Shows the content area and fills it from mInviteCode, so the constructor argument must
		// not be null.
		mContent.setVisibility(View.VISIBLE);
		mInviteCodeTextView
		.setText(mInviteCode.getInvitationCode());
		// The introduction string resource, a black color and the code are passed to
		// TUtils.getFormatString to build the introduction text.
		mIntroduceTextView.setText(TUtils.getFormatString(resources
				.getString(R.string.usercenter_invite_introduce), resources
				.getColor(R.color.black), mInviteCode.getInvitationCode(),
				context));
		// The listener keeps the code string it is given here, not a reference to mInviteCode.
		mInviteCodeTextView.setOnLongClickListener(new myLongClickListener(mInviteCode.getInvitationCode()));
	}

	class myLongClickListener implements View.OnLongClickListener{
		String copyString;
		private myLongClickListener(String copyString){
			this.copyString = copyString;
		}
		@Override
		public boolean onLongClick(View v) {
			// Shows a dialog with the code and a copy button, and only okClick copies the code to
			// the clipboard. Returning false reports the long press as not consumed.
			TCustomDialog dialogUtil = new TCustomDialog(getActivity(),"",copyString,"","复制",true,new TCustomDialog.DialogListener(){
				@Override
				public void okClick(int position) {
					TUtils.copyText(copyString, getActivity());
				}

				@Override
				public void dissmissClick() {
				}

				@Override
				public void cancelClick() {
				}

			});
			return false;
		}
	}
	@Override
	public void requestData(boolean isShow) {
	}

	@Override
	public void showFragment(Fragment fragment) {
	}
}
