/*
 * Shows the logged-in user's profile: name, birthday, sex and header image from the saved
 * UserMode, then extra details fetched from the server. initView fills the locally known fields
 * once, and onResume refreshes the email and calls requestNetData on every resume. The reply comes
 * back to mHandler as message 2004 and bindDataToWidget fills occupation, income, both interest
 * grids and the remote header image. The right title-bar button opens FixUserInfoActivity, and the
 * reload on the next resume picks up its changes.
 */
package com.bradavo.mall.myaida.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.adapter.AvocationAdapter;
import com.bradavo.mall.myaida.ui.adapter.InterestsAdapter;
import com.bradavo.mall.ui.R;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends ThinkBaseActivity implements View.OnClickListener{
	
	@ThinkBindingView(id=R.id.title_bar_right_imageview)
	private ImageView mEditUserInfoImageView;
	@ThinkBindingView(id=R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	
	@ThinkBindingView(id=R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	
	@ThinkBindingView(id=R.id.loading)
	private ProgressBar mLoadingPB;
	@ThinkBindingView(id=R.id.user_header_imageview)
	private ImageView mHeaderImageView;
	@ThinkBindingView(id=R.id.interests_gridview)
	private GridView mInterestsGridView;
	@ThinkBindingView(id=R.id.avocation_gridview)
	private GridView mAvocationGridView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and initView dereferences the annotated fields
		// right after.
		setContentView(R.layout.activity_user_info);
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mEditUserInfoImageView.setVisibility(View.VISIBLE);
		mEditUserInfoImageView.setImageResource(R.drawable.edit_userinfo_selector);
		mEditUserInfoImageView.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.user_info_title);
		mAvocationGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mInterestsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		((TextView)ThinkUI.findViewById(this, R.id.nick_suffix_textview)).setText(UserMode.getEntity(this).nick);
		((TextView)ThinkUI.findViewById(this, R.id.birthday_suffix_textview)).setText(UserMode.getEntity(this).birthday);
		// Sex "1" selects the female header and icon; any other value, including null, falls back
		// to the male ones, and the header is replaced later by the server image.
		if ("1".equals(UserMode.getEntity(this).sex)) {
			((ImageView)ThinkUI.findViewById(this, R.id.user_header_imageview)).setImageResource(R.drawable.female_defalut_header);
			((ImageView)ThinkUI.findViewById(this, R.id.sex_imageview)).setImageResource(R.drawable.female);
		}
		else {
			((ImageView)ThinkUI.findViewById(this, R.id.sex_imageview)).setImageResource(R.drawable.male);
			((ImageView)ThinkUI.findViewById(this, R.id.user_header_imageview)).setImageResource(R.drawable.male_defalut_header);
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.title_bar_left_imageview:
			finish();
			break;
		case R.id.title_bar_right_imageview:
			Intent intent = new Intent(this,FixUserInfoActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The loading bar is hidden for every reply; only message 2004 is bound to the
			// widgets.
			if(mLoadingPB!=null && mLoadingPB.isShown())
			mLoadingPB.setVisibility(View.GONE);
			
			switch(msg.what){
			case 2004:
				bindDataToWidget(msg);
				break;
			}
		}
	};
	
	/**
	 * Called from onResume, so the profile is fetched again each time the screen comes back into
	 * view.
	 */
	private void requestNetData(){
		if(mLoadingPB!=null){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String,String> params = new HashMap<String, String>();
		params.put("m", "mobile");
		params.put("c", "users");
		params.put("a", "userinfo");
		params.put("userid", UserMode.getEntity(this).uid);
		ThinkHttRunnable hr = new ThinkHttRunnable("http://d.shop.example/index.php", params, 1, 2);
		hr.exec(mHandler, 2004);
	}
	
	@SuppressWarnings("unchecked")
	private void bindDataToWidget(Message msg){
		Object object = msg.obj;
		if(object!=null){
			Map<String,Object> map = (Map<String, Object>) object;
			// Only resultcode "1" updates the widgets; any other code leaves the screen unchanged
			// without a message.
			String code = map.get("resultcode").toString();
			if("1".equals(code)){
				Map<String,Object> usersMap = (Map<String, Object>) map.get("users");
				// Each detail field is a list of maps; occupation and income show only the "v"
				// value of the first element.
				List<Map<String,String>> occupationList = (List<Map<String, String>>) usersMap.get("occupation");
				List<Map<String,String>> incomeList = (List<Map<String, String>>) usersMap.get("income");
				List<Map<String,String>> interestsList = (List<Map<String, String>>) usersMap.get("interests");
				List<Map<String,String>> goodsInterestsList = (List<Map<String, String>>) usersMap.get("goods_interest_types");
				// The occupation label and value are revealed only when a non-null first value
				// exists, so they stay in their layout state otherwise.
				if(occupationList!=null && occupationList.size()>0){
					Object occupation = occupationList.get(0).get("v");
					if(occupation!=null){
						((TextView)ThinkUI.findViewById(this, R.id.profession_preffix_textview)).setVisibility(View.VISIBLE);
						((TextView)ThinkUI.findViewById(this, R.id.profession_suffix_textview)).setVisibility(View.VISIBLE);
						((TextView)ThinkUI.findViewById(this, R.id.profession_suffix_textview)).setText(occupation.toString());
					}
				}
				
				if(incomeList!=null && incomeList.size()>0){
					Object income = incomeList.get(0).get("v");
					if(income!=null){
						((TextView)ThinkUI.findViewById(this, R.id.income_preffix_textview)).setVisibility(View.VISIBLE);
						((TextView)ThinkUI.findViewById(this, R.id.income_suffix_textview)).setVisibility(View.VISIBLE);
						((TextView)ThinkUI.findViewById(this, R.id.income_suffix_textview)).setText(income.toString());
					}
				}
				
				// An empty or missing interests list hides both the label and the grid instead of
				// showing an empty grid.
				if(interestsList!=null && interestsList.size()>0){
					((TextView)ThinkUI.findViewById(this, R.id.interest_preffix_textview)).setVisibility(View.VISIBLE);
					mInterestsGridView.setVisibility(View.VISIBLE);
					InterestsAdapter adapter = new InterestsAdapter(interestsList);
					mInterestsGridView.setAdapter(adapter);
				}else{
					((TextView)ThinkUI.findViewById(this, R.id.interest_preffix_textview)).setVisibility(View.GONE);
					mInterestsGridView.setVisibility(View.GONE);
				}
				
				if(goodsInterestsList!=null && goodsInterestsList.size()>0){
					((TextView)ThinkUI.findViewById(this, R.id.avocation_preffix_textview)).setVisibility(View.VISIBLE);
					mAvocationGridView.setVisibility(View.VISIBLE);
					AvocationAdapter adapter = new AvocationAdapter(goodsInterestsList);
					mAvocationGridView.setAdapter(adapter);
				}else{
					((TextView)ThinkUI.findViewById(this, R.id.avocation_preffix_textview)).setVisibility(View.GONE);
					mAvocationGridView.setVisibility(View.GONE);
				}
				// The same "users" object is read again as a string map to take the relative "img"
				// path, which is appended to the site root to build the header URL.
				Map<String,String> userMap = (Map<String, String>) map.get("users");
				ImageLoader.getInstance().displayImage("http://d.shop.example/" + userMap.get("img"), mHeaderImageView);
			}
		}else{
			showNetErrorMsg();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((TextView)ThinkUI.findViewById(this, R.id.email_suffix_textview)).setText(UserMode.getEntity(this).email);
		requestNetData();
	}
}
