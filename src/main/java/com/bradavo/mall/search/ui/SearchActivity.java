/*
 * Lets the user type a query or tap a past one. Each query is appended to the comma-joined
 * "search_keys" saved value and handed to SearchResultActivity as the "search" extra. onResume
 * rebuilds the history list from that value, newest first and capped at 20, or shows a centered
 * empty image when nothing is saved. The footer button and the clear_button click both empty the
 * saved value, drop the adapter and show that same empty image. The footer is attached in
 * initView, before onResume sets the first adapter.
 */
package com.bradavo.mall.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.search.adapter.SearchKeyAdapter;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends ThinkBaseActivity {
	@ThinkBindingView(id = R.id.search_edittext)
	private EditText mSearchEditText;

	@ThinkBindingView(id = R.id.search_button)
	private Button mSearchButton;

	@ThinkBindingView(id = R.id.list)
	private PullToRefreshListView mListView;
	/**
	 * Built in code rather than bound, and reused as the list's empty view whenever history is
	 * absent or cleared.
	 */
	private ImageView mEmptyImageView;

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;

	private SearchKeyAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search);
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		mEmptyImageView = new ImageView(this);
		mEmptyImageView.setImageResource(R.drawable.search_empty);
		mEmptyImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyImageView.setScaleType(ImageView.ScaleType.CENTER);
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false for other actions
				// leaves them to default handling.
				if (actionId==EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(SearchActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					goSearch();
					return true;
				}else{
					return false;
				}
			}
		});
		addFooter();
	}


	/**
	 * Dispatches by view id; ids not listed here do nothing.
	 */
	public void onClick(View v){
		switch (v.getId()) {
			case R.id.back_imageview:
				finish();
				break;
			case R.id.search_button://开始搜索
				goSearch();
				break;
			case R.id.clear_button://清除历史记录
				((TextView)ThinkUI.findViewById(this, R.id.histotry_textview)).setVisibility(View.GONE);
				((Button)ThinkUI.findViewById(this, R.id.clear_button)).setVisibility(View.GONE);
				//清空sharedPreference里保存的关键字
				ThinkStringU.save(this,"search_keys","");

				// Removing the adapter leaves the list empty so the empty view set below can show;
				// the list is stretched to fill the parent so the centered image has room.
				mListView.setAdapter(null);
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mListView.setLayoutParams(params);
				mListView.setEmptyView(mEmptyImageView);
				break;
			default:
				break;
		}
	}
	
	private void goSearch(){
		// Trimmed first, so a query of only spaces counts as empty and shows a prompt instead of
		// searching.
		String searchContent=mSearchEditText.getText().toString().trim();
		if(TextUtils.isEmpty(searchContent)){
			Tools.showMsg(this, "请输入搜索内容");
		}else{
			gotoResult(searchContent);
			mSearchEditText.getText().clear();
		}
	}


	
	@Override
	protected void onResume() {
		super.onResume();
		//1、获取到搜索过的关键字
		//2、把它转化成一个集合
		//3、根据项目需求实现，排重/或是倒序
		String saveString = ThinkStringU.getSaveValue(this, "search_keys");
		if(!TextUtils.isEmpty(saveString)){
			// Arrays.asList is backed by the split array, and the reverse works in place. Because
			// gotoResult appends new keys at the end, "a,b,c" becomes [c, b, a], newest first.
			String[] keys = saveString.split(",");
			List<String> keysList = Arrays.asList(keys);
			Collections.reverse(keysList);
			if (keysList.size()>20){
				// Taken after the reverse, so the 20 newest keys are kept. The saved value itself
				// is not trimmed.
				keysList = keysList.subList(0, 20);
			}
			//5、把集合中的数据，显示到页面上
			mAdapter = new SearchKeyAdapter(keysList);
			mListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			//6、处理点击事件，点击热词就进行搜索
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					// List positions are offset by one from adapter items, so position 1 maps to
					// item 0. The footer sits at count+1, where position-1 equals count, so
					// tapping it returns without searching.
					if (position - 1 >= mAdapter.getCount()) {
						return;
					}
					String searchContent=mAdapter.getItem(position - 1)+"";
					gotoResult(searchContent);
				}
			});
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(params);
			mListView.postInvalidate();
			mListView.requestLayout();
			
			//7、设置可见
			((TextView)ThinkUI.findViewById(this, R.id.histotry_textview)).setVisibility(View.VISIBLE);
			((Button)ThinkUI.findViewById(this, R.id.clear_button)).setVisibility(View.GONE);
			
			((LinearLayout)ThinkUI.findViewById(this, R.id.root_view)).requestLayout();
		}else{
			// With no saved keys, the list keeps its previous adapter and shows mEmptyImageView
			// when that adapter is empty or absent.
			ViewGroup.LayoutParams params = mListView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			mListView.setLayoutParams(params);
			mListView.setEmptyView(mEmptyImageView);
		}
	}
	
	
	/**
	 * Saves the query into history before opening results, so the next onResume lists it first.
	 */
	private void  gotoResult(String searchContent){
		//2、把结果存入到之前的搜索值当中
		String saveString = ThinkStringU.getSaveValue(this, "search_keys");
		// The deduplicated value becomes the existing list, and the query is appended after a
		// comma. For example, "milk" plus query "bread" saves "milk,bread". A query containing a
		// comma reads back as separate keys.
		saveString = Tools.stringDeduplication(saveString, searchContent);
		if(TextUtils.isEmpty(saveString)){
			saveString = searchContent;
		}else{
			saveString =saveString+","+searchContent;
		}
		
		mSearchEditText.setText("");
		//隐藏键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the button's window token, so this works even when the edit text has already lost
		// focus.
		imm.hideSoftInputFromWindow(mSearchButton.getWindowToken(), 0);


		//3、保存到sharedPreference里面
		ThinkStringU.save(this,"search_keys",saveString);


		//4、跳转到搜索结果的activity,并且传递条件给下一个页面
		Intent intent = new Intent(this,SearchResultActivity.class);
		intent.putExtra("search", searchContent);
		startActivity(intent);
		
	}
	
	private void addFooter() {
		LinearLayout footer=new LinearLayout(this);
		footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		footer.setBackgroundResource(R.color.white);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are in pixels, and setTextSize(16) is in scaled pixels.
		layoutParams.setMargins(0, 30, 0, 30);
		Button button = new Button(this);
		button.setText("清空历史记录");
		button.setPadding(30, 10, 30, 10);
		button.setTextColor(getResources().getColor(R.color.stress_text_color));
		button.setTextSize(16);
		button.setLayoutParams(layoutParams);
		button.setBackgroundResource(R.drawable.clear_search_keys_selector);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((TextView)ThinkUI.findViewById(SearchActivity.this, R.id.histotry_textview)).setVisibility(View.GONE);
				((Button)ThinkUI.findViewById(SearchActivity.this, R.id.clear_button)).setVisibility(View.GONE);
				//清空sharedPreference里保存的关键字
				ThinkStringU.save(SearchActivity.this,"search_keys","");
				
				mListView.setAdapter(null);
				ViewGroup.LayoutParams params = mListView.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mListView.setLayoutParams(params);
				mListView.setEmptyView(mEmptyImageView);				
			}
		});
		footer.addView(button);
		// The footer goes on the inner ListView of the pull-to-refresh wrapper and is selectable,
		// which is why onItemClick must skip its position.
		mListView.mListView.addFooterView(footer, null, true);
		mListView.mListView.setFooterDividersEnabled(false);
	}

}
