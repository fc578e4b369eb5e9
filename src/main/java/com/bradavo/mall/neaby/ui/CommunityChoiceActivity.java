/*
 * Lets the user choose a community, either a whole area or one community inside it, from a list
 * that is fetched over HTTP and shown in an expandable list. getRequestData posts the area query,
 * and mHandler receives the reply. The handler reshapes the list into mGroupList and attaches
 * CommunityAdapter, which reads mGroupList to draw the rows. mChoiceMap holds the current choice;
 * it is loaded from shared data in initView and used by the adapter to highlight rows. Clicking
 * group 0 or any child saves the choice as JSON under "nearby", sets result code 1 and closes the
 * screen.
 */
package com.bradavo.mall.neaby.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.ViewHolder;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityChoiceActivity extends ThinkBaseActivity implements  View.OnClickListener {
	
	@ThinkBindingView(id=R.id.title_bar_left_imageview)
	private ImageView mCancleImageView;
	
	@ThinkBindingView(id=R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	
	@ThinkBindingView(id=R.id.category_expandablelistview)
	private ExpandableListView mCategoryExpandableListView;
	
	
	@ThinkBindingView(id=R.id.loading)
 	private ProgressBar mLoadingPB;

	
	private CommunityAdapter mCommunityAdapter;
	
	/**
	 * Each group map carries "id", "name" and a "shequ" list of child maps. Once loaded, index 0
	 * is a synthetic "全部小区" group with id "0" and no "shequ" list.
	 */
	private List<Map> mGroupList;    //区域及其小区列表

	/**
	 * Uses the keys "areaid", "shequid" and "name". When both ids are "0" the choice is every
	 * community. The adapter compares these ids as strings to colour rows and label groups.
	 */
	private Map mChoiceMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_choose_communicaty);
		super.onCreate(savedInstanceState);
		initView();
		getRequestData();
	}

	private void initView(){
		mCancleImageView.setVisibility(View.VISIBLE);
		//设置标题
		mTitleTextView.setText("选择小区");
		mCancleImageView.setOnClickListener(this);
		//设置返回按钮
		mCancleImageView.setImageResource(R.drawable.button_cancle_selector);
		
		//设置ExpandableListView展开组的图标为null
		mCategoryExpandableListView.setGroupIndicator(null);
		//设置一级列表的点击事件
		mCategoryExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener(){

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view,
					int groupPosition, long id) {
					// Only the synthetic top group is handled here. It stores both ids as "0",
					// which the adapter treats as "all communities".
					if(groupPosition == 0){
						Map choiceMap = new HashMap();
						choiceMap.put("shequid", "0");
						choiceMap.put("areaid", "0");
						choiceMap.put("name", "全部小区");
						mChoiceMap = choiceMap;
						// Written to the same store and key that initView reads back for guests
						// and for callers that pass click="yes".
						String nearbyString = ThinkJsonU.MapToJSON(mChoiceMap);
						Map<String, String> shareparam = new HashMap<String, String>();
						shareparam.put("nearby", nearbyString);
						ThinkSharedDataHelp.saveData(parent.getContext(), "nearby", shareparam);
						//通知adapter更新数据
						mCommunityAdapter.notifyDataSetChanged();
						Intent intent = new Intent();
				        intent.putExtra("isClick", "yes");
				        // Result code 1 with isClick="yes" tells the caller a new choice was
				        // saved. The cancel button finishes without setting any result.
				        setResult(1,intent);
						CommunityChoiceActivity.this.finish();
					}
				// Returning false leaves the click to the list, so real area groups still expand
				// and collapse normally.
				return false;
			}
			
		});
		
		mCategoryExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				//如果超过一个组展开，则关闭已经展开的组，打造水风琴效果
				for (int i = 0; i < mCommunityAdapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						if(mCategoryExpandableListView.isGroupExpanded(groupPosition)){
							mCategoryExpandableListView.collapseGroup(i);
						}
					}
				}				
			}
			
		});
		
		//set child click listener
		mCategoryExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// Position 0 in every area's list is the inserted "all of this area" entry, whose
				// shequid is "0".
				mChoiceMap = (Map) mCommunityAdapter.getChild(groupPosition, childPosition);
				String nearbyString = ThinkJsonU.MapToJSON(mChoiceMap);
				Map<String, String> shareparam = new HashMap<String, String>();
				shareparam.put("nearby", nearbyString);
				ThinkSharedDataHelp.saveData(parent.getContext(), "nearby", shareparam);
				mCommunityAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
		        intent.putExtra("isClick", "yes");
		        setResult(1,intent);
				CommunityChoiceActivity.this.finish();
				// Returning true consumes the click, because the screen is already finishing.
				return true;
			}
			
		});
		//获取选择小区
		if (UserMode.getEntity(this).UserLogin()) {
			if (getIntent().getStringExtra("click") != null && getIntent().getStringExtra("click").equals("yes")) {
				Map returnMap = ThinkSharedDataHelp.getData(this, "nearby", new String[]{"nearby"});
				String resultString = (String) returnMap.get("nearby");
				mChoiceMap = (Map) ThinkAnalyze.AnalyzeResult(resultString);
			} else {
				Map returnMap = ThinkSharedDataHelp.getData(this, "person_nearby", new String[]{"person_nearby"});
				String resultString = (String) returnMap.get("person_nearby");
				mChoiceMap = (Map) ThinkAnalyze.AnalyzeResult(resultString);
			}
		} else {
			Map returnMap = ThinkSharedDataHelp.getData(this, "nearby", new String[]{"nearby"});
			String resultString = (String) returnMap.get("nearby");
			mChoiceMap = (Map) ThinkAnalyze.AnalyzeResult(resultString);
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, before the result is checked.
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			//小区列表请求的返回
			case 2004:
				Map<String, List<Map>> resultMap = (Map<String, List<Map>>)msg.obj;
				// A null result shows the network error and leaves the list without an adapter.
				if (resultMap != null) {
					mGroupList = resultMap.get("list");
					if (mGroupList != null  && mGroupList.size() > 0) {
						//每个区域的小区列表前插入该区域的“全部”项
						for (int i = 0; i < mGroupList.size(); i++) {
							Map allMap = new HashMap();
							allMap.put("shequid", "0");
							allMap.put("name", mGroupList.get(i).get("name"));
							// toString makes areaid a string, so it compares equal to the group id
							// string in getGroupView and to ids read back from storage.
							allMap.put("areaid", mGroupList.get(i).get("id").toString());
							((List) mGroupList.get(i).get("shequ")).add(0, allMap);
						}
						// Inserted after the loop so the loop never touches it. Because it has no
						// "shequ", getChildrenCount returns 0 for it.
						Map allMap = new HashMap();
						allMap.put("id", "0");
						allMap.put("name", "全部小区");
						mGroupList.add(0, allMap);
					}
					// The adapter is also created for an empty or null list; getGroupCount returns
					// 0 when mGroupList is null.
					mCommunityAdapter = new CommunityAdapter();
					//实列化adapter添加到expandablelistview
					mCategoryExpandableListView.setAdapter(mCommunityAdapter);
				} else {
					showNetErrorMsg();
				}
				
				break;
            default:
                break;
        	}
		
		}
		
	};
	
	private void getRequestData(){
		if (mLoadingPB != null && !mLoadingPB.isShown()) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		//保存需要提交的数据
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "merchant");
		paramMap.put("a", "area");
		paramMap.put("platform", "android");
		// The real uid is sent only for a logged-in user with a non-empty uid; every other case
		// sends "-1".
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")) {
			paramMap.put("uid", UserMode.getEntity(this).uid);
		} else {
			paramMap.put("uid", "-1");
		}
		ThinkHttRunnable query = new ThinkHttRunnable("http://server.example/index.php", paramMap, 1, 2);
		// The reply arrives in mHandler with what=2004, where the list is built.
		query.exec(mHandler, 2004);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			// Closing here skips setResult, so the caller receives no isClick flag.
			this.finish();
			break;

		default:
			break;
		}
	}
	
	class CommunityAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Reads from the reshaped mGroupList, so child index 0 is the area's "all" entry.
			List<Map> childList = (List<Map>) mGroupList.get(groupPosition).get("shequ");
			return childList.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView==null){

		        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_child, null);

		    }

			//显示二级列表
			TextView mCategoryChildTextView = (TextView) ViewHolder.get(convertView, R.id.category_choice_child_textview);
			mCategoryChildTextView.setText(((List<Map>) mGroupList.get(groupPosition).get("shequ")).get(childPosition).get("name").toString());
			// A row is highlighted only when both areaid and shequid match. For example, the
			// choice {areaid:"5", shequid:"0"} highlights only the first row of area 5.
			if (mChoiceMap != null
					&& mChoiceMap.get("areaid").equals(((Map) mCommunityAdapter.getChild(groupPosition, childPosition)).get("areaid"))
					&& mChoiceMap.get("shequid").equals(((Map) mCommunityAdapter.getChild(groupPosition, childPosition)).get("shequid"))) {
				mCategoryChildTextView.setTextColor(parent.getContext().getResources().getColor(R.color.stress_text_color)); 
			} else {
				mCategoryChildTextView.setTextColor(parent.getContext().getResources().getColor(R.color.small_text_color));
			}
		    return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// The synthetic group 0 has no "shequ" list, so it reports no children.
			if (((List<Map>) mGroupList.get(groupPosition).get("shequ")) != null) {
				return ((List<Map>) mGroupList.get(groupPosition).get("shequ")).size();
			} else {
				return 0;
			}
			
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroupList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroupList != null ? mGroupList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if(convertView==null){

		        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_groups, null);

		    }

			//显示一级列表
			TextView categoryGroupTitleTextView = (TextView) ViewHolder.get(convertView, R.id.category_group_textview);
			
			TextView choiceIndexTextView = (TextView) ViewHolder.get(convertView, R.id.category_group_choice_child_textview);
			
			categoryGroupTitleTextView.setText(mGroupList.get(groupPosition).get("name").toString());
			ImageView indicatorImageView = (ImageView) ViewHolder.get(convertView, R.id.navi_imageview);
			// Only the synthetic group has the string id "0", so only its arrow is hidden.
			if ("0".equals(mGroupList.get(groupPosition).get("id"))) {
				indicatorImageView.setVisibility(View.GONE);
			} else {
				indicatorImageView.setVisibility(View.VISIBLE);
			}
			if (isExpanded) {
				indicatorImageView.setImageResource(R.drawable.expand);
			} else {
				indicatorImageView.setImageResource(R.drawable.next_page);
			}
			// When the choice is "all communities", the side label is neither set nor hidden and
			// keeps the state of the recycled view.
			if (mChoiceMap != null && mChoiceMap.get("areaid").equals("0") && mChoiceMap.get("shequid").equals("0")) {
				//全部小区
			} else {
				// The group whose id equals the chosen areaid shows the chosen name beside its
				// title; the label is hidden on all other groups.
				if (mChoiceMap != null && mChoiceMap.get("areaid").equals(mGroupList.get(groupPosition).get("id").toString())) {
					choiceIndexTextView.setText(mChoiceMap.get("name").toString());
					choiceIndexTextView.setVisibility(View.VISIBLE);
				} else {
					choiceIndexTextView.setVisibility(View.GONE);
				}
			}
			
		    return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
}
