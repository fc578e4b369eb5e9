/*
 * Lets the user pick one option per milk category group and hands the picks back to the list
 * screen. onCreate sends a request whose reply reaches mCategoryHandler. The handler builds
 * parallel arrays of group titles and per-group child ids, with "全部" first, plus an id-to-name map
 * per title. Only then does it create the adapter, because the adapter's constructor reads those
 * arrays. Selection state lives in mOrderMilkMap and mOrderMilkIndexMap and is changed by the
 * child-click listener. On confirm that state is stored on the application, so a later visit
 * restores it.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.MallUILApplication;
import com.bradavo.mall.ui.R;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * 
 * @ClassName OrderMilkCategoryActivity
 * @Description 牛奶列表右上角的牛奶分类选择页面
 */
public class OrderMilkCategoryActivity extends ThinkBaseActivity implements View.OnClickListener {
	/**
	 * Raw groups from the reply. Each entry is read for a "title" and for a "value" list of maps
	 * that hold "id" and "name".
	 */
	private List<Map<String, Object>> mCategoryList;
	private ExpandableListView mCategoryExPandableListView;
	private MilkCategoryExpandableListAdapter mMilkCategoryExpandableListAdapter;
	/**
	 * Maps each group title to a map from child id to display name, so the adapter can show names
	 * while the selection is stored by id.
	 */
	private Map<String, Map<String,String>> mResponseMap;
	/**
	 * Row i holds group i's entries: index 0 is the literal "全部" and index j+1 is the id of the
	 * j-th option. A child position in the list is therefore also an index into this row.
	 */
	private String[][] mChildArray;
	/**
	 * Group titles in reply order. They share an index with the rows of mChildArray and are the
	 * keys of the three maps.
	 */
	private String[] mGroupsArray;
	/** ListView Item的点击监听用到的HashMap**/
	private Map<String, Integer> mOrderMilkIndexMap;
	/**
	 * For each group title, holds one flag per child position. The click listener keeps exactly
	 * one flag true per group, at the position that mOrderMilkIndexMap records for that title.
	 */
	private Map<String, Vector<Boolean>> mOrderMilkMap;
	

	/**Application**/
	private MallUILApplication mApplication;
	private Context mContext;
	
	//处理分类数据请求的返回结果
	private Handler mCategoryHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Only 2004, the what value passed to exec in getMilkCategory, is handled. A null
				// obj leaves the list without an adapter.
				switch (msg.what) {
				case 2004:
					if(msg.obj!=null){
						mCategoryList = (List<Map<String, Object>>) ((Map)msg.obj).get("list");
						List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
						List<List<Map<String, String>>> childs = new ArrayList<List<Map<String,String>>>();
						mChildArray = new String[mCategoryList.size()][];		// 数组的长度要和ArrayList的长度一致
						mGroupsArray =new  String[mCategoryList.size()];
						for (int i = 0; i < mCategoryList.size(); i++) {
							Map<String, String> groupMap =  new TreeMap<String, String>();
							groupMap.put("group", mCategoryList.get(i).get("title").toString());    //将组名设置到HashMap里
							mGroupsArray[i]=mCategoryList.get(i).get("title").toString();
							groups.add(groupMap);				//添加到组名ArrayList里
							List<Map<String, String>> contentList = (List)mCategoryList.get(i).get("value");
				            List<Map<String, String>> child = new ArrayList<Map<String, String>>();
				            String[] childarray = new String[contentList.size()+1];	//比ArrayList多一项“全部”
				            Map<String,String> responseKeyMap = new TreeMap<String, String>();
				            childarray[0] = "全部";
				            // Example: a group with options A (id 5) and B (id 9) gives childarray
				            // ["全部","5","9"] and responseKeyMap {5=A, 9=B}.
				            for(int j=0;j<contentList.size();j++){
				            	Map<String, String> contentMap = new HashMap<String, String>();
				            	contentMap.put("child", contentList.get(j).get("name").toString());
				            	child.add(contentMap);
				            	childarray[j+1] = contentList.get(j).get("id").toString();
				            	responseKeyMap.put(contentList.get(j).get("id").toString(), contentList.get(j).get("name").toString());
				            }
				            childs.add(child);
							mChildArray[i] = childarray;
							mResponseMap.put(mCategoryList.get(i).get("title").toString(), responseKeyMap);
						}
						// The adapter must be built here, after mGroupsArray and mChildArray are
						// filled, because its constructor sizes the selection vectors from them.
						mMilkCategoryExpandableListAdapter=new MilkCategoryExpandableListAdapter();
						mCategoryExPandableListView.setAdapter(mMilkCategoryExpandableListAdapter);
						mCategoryExPandableListView.setOnChildClickListener(new OnChildClickListenerImpl());
						
						// Every group is expanded so all options are visible without tapping a
						// header.
						for (int i = 0; i < mMilkCategoryExpandableListAdapter.getGroupCount(); i++){
							mCategoryExPandableListView.expandGroup(i);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_millk_category);
		initView();
		// Must exist before getMilkCategory runs, because the handler writes into it when the
		// reply arrives.
		mResponseMap = new TreeMap<String, Map<String,String>>();
		mContext=this;
		mApplication= (MallUILApplication) getApplication();
		getMilkCategory();
	}

	private void initView() {
		mCategoryExPandableListView = (ExpandableListView) findViewById(R.id.order_milk_category_expandablelistview);	
		mCategoryExPandableListView.setGroupIndicator(null);	//去掉ExpandableListView左边的箭头
		((TextView)ThinkUI.findViewById(this, R.id.category_confirm_textview)).setOnClickListener(this);	//确定按钮监听
		((TextView)ThinkUI.findViewById(this, R.id.catetory_cancle_textview)).setOnClickListener(this);	//取消按钮监听
	}
	
	private void getMilkCategory(){
		Map<String, String> paramMap=new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "dylx");		
		paramMap.put("platform", "android");
		// A logged-in user with a non-empty uid sends that uid. Everyone else is sent as uid -1.
		if(UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")){
			paramMap.put("uid", UserMode.getEntity(this).uid);
		}else{
			paramMap.put("uid", "-1");
		}
		// The reply is delivered to mCategoryHandler with what 2004.
		ThinkHttRunnable thRunnable=new ThinkHttRunnable("http://d.mall.example/index.php",paramMap,1,2);
		thRunnable.exec(mCategoryHandler, 2004);
	}
	
	
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.catetory_cancle_textview:
			finish();
			break;
		case R.id.category_confirm_textview:			
			StringBuilder sb = new StringBuilder();
			String category[]={"lx","gys"};
			ArrayList<String> list =new ArrayList<String>();
			// Walks the groups in order and adds each group's selected id to list, or an empty
			// string when "全部" is picked. The result has one entry per group, in group order,
			// which OrderMilkListActivity reads as lx and then gys. Example: picks 全部 and id 9
			// give ["", "9"]. If the reply has not arrived, mResponseMap is empty and list stays
			// empty.
			if(null!=mResponseMap&&mResponseMap.size()>0){
				for(int i=0;i<mGroupsArray.length;i++){
					sb.append("&").append(category[i]).append("=");
					String[] valuse= new String[mGroupsArray.length];
					for(int j=0;j<mOrderMilkMap.get(mGroupsArray[i]).size();j++){
						if(mOrderMilkMap.get(mGroupsArray[i]).elementAt(j).booleanValue()){
							if(mChildArray[i][j].equals("全部")){
								sb.append("");
								valuse[i]="";
								list.add("");
							}else{
								sb.append(mChildArray[i][j]);
								valuse[i]=mChildArray[i][j];
								list.add(mChildArray[i][j]);
							}
							
						}
					}
				}
			}	
			Intent listIntent = new Intent(this,OrderMilkListActivity.class);
			listIntent.putStringArrayListExtra("list", list);
			// Storing the maps on the application lets the adapter constructor restore these picks
			// the next time this screen opens.
			mApplication.setmOrderMilkMap(mOrderMilkMap);
			mApplication.setmOrderMilkIndexMap(mOrderMilkIndexMap);
			// Result code 100 is the value OrderMilkListActivity checks before it reloads with the
			// new filters.
			setResult(100,listIntent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/***************************** 数据适配器 *********************************/
	class MilkCategoryExpandableListAdapter extends BaseExpandableListAdapter {
		
		/*getChildView要显示的子项View,根据选中状态设置文字颜色*/
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given. Text color is set on both branches, so a
			// recycled row never keeps a stale highlight. The text is either "全部" or the name
			// looked up by id in mResponseMap.
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_milk_category_child, null);
			}
			//判断对应Group，Child位置是否被 选中
			Boolean nowstatus1=mOrderMilkMap.get(mGroupsArray[groupPosition]).elementAt(childPosition);
			if(nowstatus1){	//如果被选中，将TextView的显示颜色改变为选中颜色
				((TextView)ThinkUI.findViewById(convertView, R.id.order_milk_category_child_textview)).setTextColor(mContext.getResources().getColor(R.color.special_dialog_gridview_item_checked_color));
			}else{
				((TextView)ThinkUI.findViewById(convertView, R.id.order_milk_category_child_textview)).setTextColor(Color.BLACK);
			}
			((TextView)ThinkUI.findViewById(convertView, R.id.order_milk_category_child_textview)).setText(mChildArray[groupPosition][childPosition].equals("全部")?mChildArray[groupPosition][childPosition] : (String)mResponseMap.get(mGroupsArray[groupPosition]).get(mChildArray[groupPosition][childPosition]));	
			return convertView;
		}
		
		/*getGroupView要显示的父项View,主要是控制布局*/
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.order_milk_category_groups, null);
			}
			((TextView)ThinkUI.findViewById(convertView, R.id.order_milk_category_group_textview)).setText(mGroupsArray[groupPosition]);
			return convertView;
		}
				
				
		@Override
		public void notifyDataSetChanged() {	//数据发生改变时调用
			super.notifyDataSetChanged();
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {	//设置子项目可否被点击
			return true;
		}

		public Object getChild(int groupPosition, int childPosition) {
			String title = mChildArray[groupPosition][childPosition];
			// Returns the display name, not the id. "全部" is returned unchanged.
			String key = title.equals("全部")?mChildArray[groupPosition][childPosition] : mResponseMap.get(mGroupsArray[groupPosition]).get(mChildArray[groupPosition][childPosition]);
			return key;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			// The count includes the leading "全部" entry, so a group with n options has n+1
			// children.
			return mChildArray[groupPosition].length;
		}				

		public Object getGroup(int groupPosition) {
			return mGroupsArray[groupPosition];
		}

		public int getGroupCount() {
			return mGroupsArray.length;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean hasStableIds() {
			return true;
		}

		/**
		 * Reuses the maps saved by an earlier confirm when the application holds non-empty ones.
		 * Otherwise every group starts with position 0 ("全部") selected. For example, a row of 3
		 * entries gives the vector [true,false,false] with index 0.
		 */
		public MilkCategoryExpandableListAdapter() {
			if(null!=mApplication.getmOrderMilkIndexMap()&&mApplication.getmOrderMilkIndexMap().size()>0){
				mOrderMilkIndexMap=mApplication.getmOrderMilkIndexMap();
			}else{
				mOrderMilkIndexMap = new HashMap<String, Integer>();
				for(int j=0;j<mGroupsArray.length;j++){	//第一层循环不同的Key，不同的分组
					mOrderMilkIndexMap.put(mGroupsArray[j], 0);
				}
			}
			
			if(null!=mApplication.getmOrderMilkMap()&&mApplication.getmOrderMilkMap().size()>0){
				mOrderMilkMap=mApplication.getmOrderMilkMap();
			}else{
				mOrderMilkMap = new HashMap<String, Vector<Boolean>>();
				for(int i=0;i<mChildArray.length;i++){			//遍历分组
					Vector<Boolean> vector = new Vector<Boolean>();
					for(int j=0;j<mChildArray[i].length;j++){  //遍历分组下的子项
						if(j==0){
							vector.add(true);
						}else{
							vector.add(false);
						}
					}
					mOrderMilkMap.put(mGroupsArray[i], vector);
				}
			}
		}
	}
	
	/***************************** 自定义监听器的实现 *********************************/
	private class OnChildClickListenerImpl implements ExpandableListView.OnChildClickListener{
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, 
				int childPosition, long id) {
			// Scans every group and child to find the clicked one. If it differs from the group's
			// recorded index, the new flag is set, the old one is cleared and the index is
			// updated, which keeps one pick per group. Example: with index 0, a click on child 2
			// turns [true,false,false] into [false,false,true] with index 2. Clicking the current
			// pick changes nothing.
			int gourpsSum = mMilkCategoryExpandableListAdapter.getGroupCount();
			for(int i = 0; i < gourpsSum; i++){
				int childSum = mMilkCategoryExpandableListAdapter.getChildrenCount(i);
				for(int k=0; k<childSum; k++){
					if(i == groupPosition && childPosition == k){//判断是否是被点击的子项(由于可能会有多个子项单击事件)
						if(mOrderMilkIndexMap.get(mGroupsArray[i])!=childPosition){      //不是当前已选中的子项
							Vector<Boolean> vector=mOrderMilkMap.get(mGroupsArray[i]);
							vector.setElementAt(true, childPosition);    //设置所选的子项
							vector.setElementAt(false, mOrderMilkIndexMap.get(mGroupsArray[i]));        //将原选中的置为不选
							mOrderMilkMap.put(mGroupsArray[i], vector);
							mOrderMilkIndexMap.put(mGroupsArray[i], childPosition);
						}
					}
				}
				// Runs once per group inside the outer loop. Each call redraws the list so the
				// moved highlight color appears.
				mMilkCategoryExpandableListAdapter.notifyDataSetChanged();//数据改变时通知
			}
			// Returning true marks the click as handled.
			return true;
		}		
	}	
}
