/*
 * Shows and edits the logged-in user's profile. Basic fields come from the locally stored
 * UserMode, while position, degree and industry come from an extended-info request, and the degree
 * and industry option lists come from a separate request. Tapping a row opens a text-edit popup
 * (types 0 to 3) or a single-choice popup (sex, industry, degree), whose callbacks call
 * requestModifyData, which on success updates the label and either the stored UserMode or the
 * cached userInfo. Choices are kept as 1-based ids that equal list index plus one, and several
 * responses close the screen when the server returns -20014.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.base.BaseMode;
import com.bradavo.mall.model.user.ExtendInfo;
import com.bradavo.mall.model.user.ExtendMode;
import com.bradavo.mall.model.user.IndustryEducationInfo;
import com.bradavo.mall.model.user.UserInfo;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.PopWindowEdit;
import com.bradavo.mall.widget.PopWindowSelect;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class PersonInfoActivity extends ParentFragmentActivity implements View.OnClickListener{

	TextView mNickName;
	TextView mPhone;
	TextView mEmail;
	TextView mAddress;
	TextView mRealname;
	TextView mSex;
	TextView mDegree;
	TextView mJob;
	TextView mPosition;
	TextView mExit;
	RelativeLayout layout;
	PopWindowEdit mPopWindowEdit;
	PopWindowSelect mPopWindowSelect;
	
	/**
	 * Option lists for the select popup, where index i stands for id i+1; education and industry
	 * are filled by requestIEData, sexs by initData with two entries.
	 */
	ArrayList<String> education=new ArrayList<String>();
	ArrayList<String> industry=new ArrayList<String>();
	ArrayList<String> sexs=new ArrayList<String>();
	
	/**
	 * Current 1-based choice ids passed to the popup as the preselected value; they stay 0 until
	 * set, and str2Int can make the first two -1 when the server value is empty or not numeric.
	 */
	int educatSelect,industrySelect,sexSelect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personinfo);
		initView();
		initData();
		mPopWindowEdit=new PopWindowEdit(context);
		mPopWindowEdit.setOnPopButtonListener(mPopButtonCallBack);
		
		mPopWindowSelect=new PopWindowSelect(context);
		mPopWindowSelect.setOnPopButtonListener(mPopItemSelectCallBack);
		
		// Extended info is fetched on each creation; its response reaches setData, which fills
		// position, degree and industry.
		requestData(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume because the stored user can be cleared or its phone changed
		// while another activity was in front.
		if(!UserMode.getEntity(context).userLogin()){
			finish();
		}else{
			mPhone.setText(checkStrNull(UserMode.getEntity(context).getPhone()));
		}
	}

	LinearLayout mMore,mMoreContent;
	ImageView mArrowdown,mArrowUp;
	@Override
	public void initView() {
		layout=(RelativeLayout)findViewById(R.id.person);
		((ImageView)findViewById(R.id.title_left)).setOnClickListener(this);
		((TextView)findViewById(R.id.title_middle)).setText(R.string.person_title);
		mMore=(LinearLayout)findViewById(R.id.person_more);
		mArrowdown=(ImageView)findViewById(R.id.arrowdown);
		mArrowUp=(ImageView)findViewById(R.id.arrowup);
		mNickName=(TextView)findViewById(R.id.person_name);
		mPhone=(TextView)findViewById(R.id.person_phone);
		mEmail=(TextView)findViewById(R.id.person_email);
		mAddress=(TextView)findViewById(R.id.person_address);
		mRealname=(TextView)findViewById(R.id.person_realname);
		mSex=(TextView)findViewById(R.id.person_sex);
		mDegree=(TextView)findViewById(R.id.person_degree);
		mJob=(TextView)findViewById(R.id.person_industry);
		mPosition=(TextView)findViewById(R.id.person_job);
		mMoreContent=(LinearLayout)findViewById(R.id.person_morecontent);
		mExit=(TextView)findViewById(R.id.exit);
		
		// The more section starts collapsed; the toggle in onClick picks its direction from
		// isShown().
		mMoreContent.setVisibility(View.GONE);
		
		mNickName.setText(checkStrNull(UserMode.getEntity(context).getNickname()));
		mPhone.setText(checkStrNull(UserMode.getEntity(context).getPhone()));
		mEmail.setText(checkStrNull(UserMode.getEntity(context).getEmail()));
		mRealname.setText(checkStrNull(UserMode.getEntity(context).getName()));
		
		// Codes "1" and "2" map to labels and set sexSelect; any other non-empty code shows 其他 and
		// leaves sexSelect as it was, and an empty code shows the nodata string.
		if(!TextUtils.isEmpty(UserMode.getEntity(context).getSex())){
			if(UserMode.getEntity(context).getSex().equals("1")){//男性
				sexSelect=1;
				mSex.setText("男");
			}else if(UserMode.getEntity(context).getSex().equals("2")){//女性
				sexSelect=2;
				mSex.setText("女");
			}else{
				mSex.setText("其他");//其他
			}
		}else{
			mSex.setText(checkStrNull(UserMode.getEntity(context).getSex()));
		}
		
		// The show slide starts one full own height above and ends 1 pixel down; the hide slide
		// runs the reverse, and only it has the listener, so the content is hidden after the slide
		// ends rather than before.
		mAnimationTranShow=new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.ABSOLUTE, 1f);
		mAnimationTranShow.setDuration(300);
		mAnimationTranHide=new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 1f, Animation.RELATIVE_TO_SELF, -1f);
		mAnimationTranHide.setAnimationListener(mAnimationListener);
		mAnimationTranHide.setDuration(300);
		// Both rotations turn about the view center and end at 0 degrees, so whichever arrow
		// becomes visible settles into its resting orientation.
		mRotateAnimationDownToUp=new RotateAnimation(-180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationDownToUp.setDuration(250);
		mRotateAnimationUpToDown=new RotateAnimation(180f,0f,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationUpToDown.setDuration(250);
	}
	
	private void initData() {
		sexs.add("男");
		sexs.add("女");
		
		// Runs alongside requestData from onCreate, and either may answer first; setIEShown is
		// written to cope with both orders.
		requestIEData(false);
	}
	
	/**
	 * Cached extended info, null until requestData gets a response; the position edit and the
	 * modify callback read it.
	 */
	protected ExtendInfo userInfo;
	@Override
	public void setData(){
		if(userInfo==null){
			return;
		}
		if(userInfo.getData()==null){
			return;
		}
		
		ExtendMode infoData=userInfo.getData();
		mPosition.setText(checkStrNull(infoData.getPosition()));
		setIEShown(infoData);
	}
	
	/**
	 * With infoData it re-parses the ids from the server strings; with null, as called after the
	 * option lists load, it keeps the stored ids and only relabels. Example: degree "3" with four
	 * education entries shows education.get(2), but if the list is not loaded yet the raw "3" is
	 * shown until the second response relabels it.
	 */
	private void setIEShown(ExtendMode infoData) {
		if(infoData!=null){
			educatSelect=str2Int(infoData.getDegree());
			industrySelect=str2Int(infoData.getJob());
		}
		if(educatSelect>0&&education.size()>=educatSelect){
			mDegree.setText(education.get(educatSelect-1));
		}else{
			if(infoData!=null)
				mDegree.setText(checkStrNull(infoData.getDegree()));
		}
		if(industrySelect>0&&industry.size()>=industrySelect){
			mJob.setText(industry.get(industrySelect-1));
		}else{
			if(infoData!=null)
				mJob.setText(checkStrNull(infoData.getJob()));
		}
	}

	/**
	 * Element 0 of the server array is dropped, so result {a,b,c} gives [b,c] with b as id 1;
	 * arrays of length 0 or 1 leave the list empty, which keeps the matching popup from opening in
	 * onClick.
	 */
	private void setIEData(String[] result,ArrayList<String> list){
		list.clear();
		if(result!=null&&result.length>1){
			for (int i = 1; i < result.length; i++) {
				list.add(result[i]);
			}
		}
	}
	
	/**
	 * On result code "0" the stored user is cleared and the login screen replaces this one; any
	 * other code shows the server message, and network failures are ignored.
	 */
	private void requestExit(boolean isShow) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",UserMode.getEntity(context).getUserId());
		httpHelp.doPostRequest("http://203.0.113.1:8004/v1/ucenter/logout",params,isShow,new HttpHelp.HttpHelpCallBack(){
			@Override
			public void onSuccess(String result) {
				BaseMode info = gson.fromJson(result, BaseMode.class);
				if ("0".equals(info.getResultcode())) {
					if(UserMode.getEntity(context)!=null){
						UserMode.getEntity(context).clearData(context);
					}
					startActivity(new Intent().setClass(context, LoginActivity.class));
					finish();
				} else{
					TUtils.showToast(context, info.getDesp());
				}
			}
			@Override
			public void onFailure(HttpException exception, String errMsg) {
			}
		});
	}
	
	/**
	 * Sent without a uid; -20014 closes the screen, otherwise both lists are refilled and the
	 * degree and industry labels refreshed.
	 */
	private void requestIEData(boolean isShow) {//学历  行业统计
		RequestParams params=new RequestParams();
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=users&a=getmess",params,isShow,new HttpHelp.HttpHelpCallBack(){
			@Override
			public void onSuccess(String result) {
				IndustryEducationInfo info = gson.fromJson(result, IndustryEducationInfo.class);
				if(info!= null&&-20014==info.getResultcode()){
					finish();
				}else if(info!=null&&info.getUserAttrib()!=null){
					setIEData(info.getUserAttrib().getEducation(),education );
					setIEData(info.getUserAttrib().getIndustry(),industry );
					setIEShown(null);
				}
			}
			@Override
			public void onFailure(HttpException exception, String errMsg) {
			}
		});
	}
	
	/**
	 * type picks which label and store change on success: 0, 1, 2 and 4 are written to UserMode
	 * and saved, while 3, 5 and 6 only touch the cached userInfo; key is the form field name, and
	 * type 1 goes to its own email endpoint.
	 */
	public void requestModifyData(final int type,String key,final String value,boolean isShow) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",UserMode.getEntity(context).getUserId());
		params.addBodyParameter(key, value);
		String url="http://203.0.113.1:8004/v1/ucenter/updateInfo";
		if(type==1){//email
			url="http://203.0.113.1:8004/v1/ucenter/email";
		}
		httpHelp.doPostRequest(url,params,isShow,new HttpHelp.HttpHelpCallBack(){
			@Override
			public void onSuccess(String result) {
				BaseAPPMode info = gson.fromJson(result, BaseAPPMode.class);
				// This response model holds a numeric result code, unlike the string codes
				// compared elsewhere; 0 means success.
				if (info.getResultcode()==-20014) {
					finish();
				} else {
					if(info.getResultcode()!=0){
						TUtils.showToast(context, info.getInfo());
					}else{
						TUtils.showToast(context, "修改成功");
						UserMode u = UserMode.getEntity(context);
						switch (type) {
						case 0:
							mNickName.setText(value);
							u.setNickname(value);
							u.save(context, u);
							break;
						case 1:
							mEmail.setText(value);
							u.setEmail(value);
							u.save(context, u);
							break;
						case 2:
							mRealname.setText(value);
							u.setName(value);
							u.save(context, u);
							break;
						case 3:
							mPosition.setText(value);
							userInfo.getData().setPosition(value);
							break;
						case 4:
							// For types 4 to 6 the value is the id string built in onSelectItem,
							// so label index is id-1; value "2" gives sexs.get(1), 女.
							sexSelect=Integer.parseInt(value);
							mSex.setText(sexs.get(sexSelect-1));
							u.setSex(value);
							u.save(context, u);
							break;
						case 5:
							industrySelect=Integer.parseInt(value);
							mJob.setText(industry.get(industrySelect-1));
							if(userInfo!=null&&userInfo.getData()!=null)
								userInfo.getData().setJob(value);
							break;
						case 6:
							educatSelect=Integer.parseInt(value);
							mDegree.setText(education.get(educatSelect-1));
							if(userInfo!=null&&userInfo.getData()!=null)
								userInfo.getData().setDegree(value);
							break;

						default:
							break;
						}
					}
				} 
			}
			@Override
			public void onFailure(HttpException exception, String errMsg) {
			}
		});
	}
	
	/**
	 * Replaces the stored user with the server copy, then relabels the basic fields from what was
	 * saved.
	 */
	public void requestUserData(boolean isShow){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",UserMode.getEntity(context).getUserId());
		httpHelp.doPostRequest("http://203.0.113.1:8004/v1/ucenter/getInfo",params,isShow,new HttpHelp.HttpHelpCallBack(){
			@Override
			public void onSuccess(String result) {
				UserInfo info = gson.fromJson(result, UserInfo.class);
				if ("0".equals(info.getResultcode())&&info.getData()!=null) {
					UserMode u = UserMode.getEntity(context);
					// The token is carried over because the response object replaces the local one
					// whole.
					String token = u.getToken();
					u = info.getData();
					u.setToken(token);
					u.save(context, u);

					mNickName.setText(checkStrNull(UserMode.getEntity(context).getNickname()));
					mPhone.setText(checkStrNull(UserMode.getEntity(context).getPhone()));
					mEmail.setText(checkStrNull(UserMode.getEntity(context).getEmail()));
					mRealname.setText(checkStrNull(UserMode.getEntity(context).getName()));
					if(!TextUtils.isEmpty(UserMode.getEntity(context).getSex())){
						if(UserMode.getEntity(context).getSex().equals("1")){//男性
							sexSelect=1;
							mSex.setText("男");
						}else if(UserMode.getEntity(context).getSex().equals("2")){//女性
							sexSelect=2;
							mSex.setText("女");
						}else{
							mSex.setText("其他");//其他
						}
					}else{
						mSex.setText(checkStrNull(UserMode.getEntity(context).getSex()));
					}
				}
			}
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				
			}
		});
	}
	
	@Override
	public void requestData(boolean isShow) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid",UserMode.getEntity(context).getUserId());
		httpHelp.doPostRequest("http://203.0.113.1:8004/v1/ucenter/getExtendInfo",params,isShow,new HttpHelp.HttpHelpCallBack(){
			@Override
			public void onSuccess(String result) {
				userInfo = gson.fromJson(result, ExtendInfo.class);
				if (userInfo != null && "0".equals(userInfo.getResultcode())) {
					setData();
				}else if(userInfo != null && "-20014".equals(userInfo.getResultcode())){
					finish();
				}else if(userInfo != null){
					TUtils.showToast(context, userInfo.getDesp());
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		// Logs out locally only: clears the stored user and MainActivity state, then opens the
		// login screen.
		case R.id.exit:
			if(UserMode.getEntity(context)!=null){
				UserMode.getEntity(context).clearData(context);
			}
			MainActivity.clearData();
			startActivity(new Intent().setClass(context, LoginActivity.class));
			finish();
			break;
		case R.id.person_name:
			mPopWindowEdit.setTypeContent(0, UserMode.getEntity(context).getNickname());
			// Edit popups are anchored below the exit button; the type number tells onSure which
			// field to send.
			mPopWindowEdit.showAsDropDown(mExit);
			break;
		case R.id.person_phone:
			// Phone and address edits run in their own activities; their results are handled in
			// onActivityResult.
			startActivityForResult(new Intent().setClass(context, ModifyPhoneActivity.class),MODIFY_PHONE);
			break;
		case R.id.person_email:
			mPopWindowEdit.setTypeContent(1, UserMode.getEntity(context).getEmail());
			mPopWindowEdit.showAsDropDown(mExit);
			break;
		case R.id.person_address:
			startActivityForResult(new Intent().setClass(context, MyAddressActivity.class),MODIFY_ADRESS);
			break;
		case R.id.person_realname:
			mPopWindowEdit.setTypeContent(2, UserMode.getEntity(context).getName());
			mPopWindowEdit.showAsDropDown(mExit);
			break;
		case R.id.person_sex:
			if(sexs!=null&&sexs.size()>0){
				mPopWindowSelect.setTitleList(R.string.person_title_sex, sexSelect, sexs);
				mPopWindowSelect.showAsDropDown(mExit);
			}
			break;
		case R.id.person_degree:
			if(education!=null&&education.size()>0){
				mPopWindowSelect.setTitleList(R.string.person_title_degree, educatSelect, education);
				mPopWindowSelect.showAsDropDown(mExit);
			}
			break;
		case R.id.person_industry:
			if(industry!=null&&industry.size()>0){
				mPopWindowSelect.setTitleList(R.string.person_title_job, industrySelect, industry);
				mPopWindowSelect.showAsDropDown(mExit);
			}
			break;
		case R.id.person_job:
			// Position can be edited only once extended info has loaded; before that the tap does
			// nothing.
			if(userInfo==null||userInfo.getData()==null){
				
			}else{
				mPopWindowEdit.setTypeContent(3, userInfo.getData().getPosition());
				mPopWindowEdit.showAsDropDown(mExit);
			}
			break;
		case R.id.person_more:
			// Stops any slide still running and rewinds both rotations so each tap starts its
			// animations from the beginning.
			mAnimationTranHide.cancel();
			mAnimationTranShow.cancel();
			mRotateAnimationDownToUp.reset();
			mRotateAnimationUpToDown.reset();
			
			// Expanded: swap to the down arrow and slide the content up, with GONE applied by the
			// listener. Collapsed: swap to the up arrow, make the content visible and slide it
			// down.
			if(mMoreContent.isShown()){
				mArrowUp.setVisibility(View.GONE);
				mArrowdown.startAnimation(mRotateAnimationDownToUp);
				mArrowdown.setVisibility(View.VISIBLE);
				mMoreContent.startAnimation(mAnimationTranHide);
			}else{
				mArrowdown.setVisibility(View.GONE);
				mArrowUp.startAnimation(mRotateAnimationUpToDown);
				mArrowUp.setVisibility(View.VISIBLE);
				mMoreContent.startAnimation(mAnimationTranShow);
				mMoreContent.setVisibility(View.VISIBLE);
			}
		default:
			break;
		}
	}
	
	/**
	 * Null or empty text becomes the nodata string so a label is never blank.
	 */
	private String checkStrNull(String str){
		if(TextUtils.isEmpty(str)){
			return getString(R.string.nodata);
		}else{
			return str;
		}
	}
	
	/**
	 * Returns -1 for empty or non-numeric input, which fails the greater-than-zero test in
	 * setIEShown so the raw text is shown.
	 */
	private int str2Int(String param) {
		int num=-1;
		if (!TextUtils.isEmpty(param)) {
			try {
				num = Integer.parseInt(param);
			} catch (Exception e) {
			}
		}
		return num;
	}
	
	/**
	 * Request codes for the child activities, matched in onActivityResult.
	 */
	final int MODIFY_PHONE=1,MODIFY_PHONE_LOGIN=2,MODIFY_ADRESS=3;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A changed phone clears the stored user and forces a new login; if that login does not
		// return RESULT_OK, or a child returns -2, this screen closes too.
		switch (requestCode) {
		case MODIFY_PHONE:
			if(resultCode==RESULT_OK){
				mPhone.setText(UserMode.getEntity(context).getPhone());
				UserMode.getEntity(context).clearData(context);
				startActivityForResult(new Intent().setClass(context,LoginActivity.class),MODIFY_PHONE_LOGIN);
			}else if(resultCode==-2){
				finish();
			}
			break;
		case MODIFY_ADRESS:
			if(resultCode==-2){
				finish();
			}
			break;
		case MODIFY_PHONE_LOGIN:
			if(resultCode!=RESULT_OK){
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	Animation mAnimationTranShow,mAnimationTranHide,mRotateAnimationDownToUp,mRotateAnimationUpToDown;
	/**
	 * Only the hide slide and the rotations reach this listener's branches; it hides the content
	 * once the slide finishes.
	 */
	Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation arg0) {
		}
		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			if(animation==mAnimationTranHide){
				mMoreContent.setVisibility(View.GONE);
			}else if(animation==mRotateAnimationDownToUp){
				
			}else if(animation==mRotateAnimationUpToDown){
				
			}
		}
	};
	
	/**
	 * A request is sent only when the entered text differs from the current label; type selects
	 * the form key.
	 */
	PopWindowEdit.PopButtonCallBack mPopButtonCallBack=new PopWindowEdit.PopButtonCallBack() {
		@Override
		public void onSure(int type,String result) {
			switch (type) {
			case 0:
				if(!result.equals(mNickName.getText())){
					requestModifyData(0, "nickname", result, true);
				}
				break;
			case 1:
				if(!result.equals(mEmail.getText())){
					requestModifyData(1, "email", result, true);
				}
				break;
			case 2:
				if(!result.equals(mRealname.getText())){
					requestModifyData(2, "name", result, true);
				}
				break;
			case 3:
				if(!result.equals(mPosition.getText())){
					requestModifyData(3, "position", result, true);
				}
				break;
			default:
				break;
			}
		}
	};
	
	PopWindowSelect.PopItemSelectCallBack mPopItemSelectCallBack=new PopWindowSelect.PopItemSelectCallBack() {
		@Override
		public void onSelectItem(int title, int positon) {
			// position is 0-based, so id matches the stored 1-based choice; picking the second sex
			// entry gives position 1, id 2, sent as "2" under key sex, and nothing is sent when
			// the id equals the current choice.
			int id=positon+1;
			switch (title) {
			case R.string.person_title_job:
				if(positon<=industry.size()&&industrySelect!=id){
					requestModifyData(5, "job", ""+(id), true);
				}
				break;
			case R.string.person_title_degree:
				if(positon<=education.size()&&educatSelect!=id){
					requestModifyData(6, "degree", ""+(id), true);
				}
				break;
			case R.string.person_title_sex:
				if(positon<=sexs.size()&&sexSelect!=id){
					requestModifyData(4, "sex", ""+(id), true);
				}
				break;
			default:
				break;
			}
		}
	};
}
