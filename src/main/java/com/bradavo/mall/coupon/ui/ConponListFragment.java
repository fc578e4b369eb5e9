/*
 * Shows the user's vouchers of one state type in a paged pull-to-refresh list, where the type
 * comes from the argument set by instance. Refresh resets page to 1 and sets isRefresh, while
 * load-more increments page. Both then call requestData, whose reply arrives in mHandler under
 * code 2004. The handler uses isRefresh to decide whether to clear listData before appending. It
 * also passes the used and unused counts to the hosting CouponMyActivity.
 */
package com.bradavo.mall.coupon.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.coupon.ui.adapter.CouponMyListAdapter;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.model.coupon.CouponListData;
import com.bradavo.mall.model.coupon.CouponListObject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.support.xlistview.XListView;
import com.google.gson.Gson;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 代金券列表
 *
 */
public class ConponListFragment extends ChildFragment{
	
	private XListView xListView;
	private CouponMyListAdapter adapter;
	private View noDataImg;
	/**
	 * Backing list shared with the adapter. It is changed in place and followed by
	 * notifyDataSetChanged, so the adapter keeps seeing the same list object.
	 */
	private ArrayList<CouponListObject> listData = new ArrayList<CouponListObject>();
	public Gson gson;
	private int page = 1;
	/**
	 * Set by each trigger before its request and read by the handler when a reply arrives, to
	 * decide whether the reply replaces the list or extends it.
	 */
	private boolean isRefresh = false;
	private int type = 1;
	
	/**
	 * Stores the position as the "type" argument, which onCreateView reads and requestData sends
	 * as stateType.
	 */
	public static ConponListFragment instance(int pisition){
		ConponListFragment ft = new ConponListFragment();
		Bundle arg = new Bundle();
		arg.putInt("type",pisition);
		ft.setArguments(arg);
		return ft;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_coupon_list, null);
		gson = new Gson();
		type = getArguments().getInt("type");
		xListView = (XListView) view.findViewById(R.id.coupon_my_xlistview);
		noDataImg = view.findViewById(R.id.noresult_rl);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				isRefresh = true;
				requestData(false);
			}
			@Override
			public void onLoadMore() {
				page ++;
				isRefresh = false;
				requestData(false);
			}
		});
		
		// The adapter must exist before the first reply, because the handler calls
		// notifyDataSetChanged on it.
		setData();
		requestData(true);
		return view;
	}

	/**
	 * Reloads from page 1 with the progress dialog shown; the list is cleared only when the reply
	 * arrives.
	 */
	public void refreshDate(){
		page = 1;
		isRefresh = true;
		requestData(true);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void setData() {
		adapter = new CouponMyListAdapter(context, listData);
		xListView.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
		if(isShow){
			TUtils.openPragressDialog(context, "加载中...");
		}
		Map<String,String> map = new HashMap<String, String>();
		map.put("m","mobile");
		map.put("c","Users");
		map.put("a","MyVoucher");
		// p is the 1-based page number; for example, after two load-mores it is 3.
		map.put("p",String.valueOf(page));
		map.put("uid",UserMode.getEntity(getActivity()).uid);
		map.put("stateType",type+"");
		
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://mall-api.example/index.php", map, 1, 2);
		runnable.exec(mHandler, 2004);
		
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings({"unchecked",})
			Map<String,Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 2004:
				CouponListData allData = null;
				String json = gson.toJson(map);
				try {
					allData = gson.fromJson(gson.toJson(map), CouponListData.class);
				} catch (Exception e) {
				}
				if(allData != null && allData.getResultcode() ==1){ 
					//结果不为空且请求成功
					if((allData.getList() != null && allData.getList().size() > 0) || listData.size() != 0){//首次进来有无数据
						if (isRefresh) {
							listData.clear();
							adapter.notifyDataSetChanged();
						}
						// Shown only when this reply is empty and the list is empty after the
						// optional clear. For example, a refresh that returns no items clears the
						// old rows and then shows the no-data view.
						noDataImg.setVisibility((allData.getList() == null || allData.getList().size() == 0) && listData.size() == 0 ? View.VISIBLE : View.GONE);
						if (allData.getList() != null) {				
							setTextCount(allData.getUserows(),allData.getNouserows());
							listData.addAll(allData.getList());
							adapter.notifyDataSetChanged();	
						}else{
							TUtils.showToast(context,allData.getInfo());
						}
					}else{//无数据
						noDataImg.setVisibility(View.VISIBLE);
					}
				}else{//请求失败
					// A failed load-more steps page back, so the next try asks for the same page.
					// For example, if page 3 fails it drops to 2, and the next load-more requests
					// 3 again.
					if(!isRefresh && page > 1){
						page--;
					}
					if(listData.size() == 0){
						noDataImg.setVisibility(View.VISIBLE);
					}
					TUtils.showToast(context,allData != null ? allData.getInfo():"呜呜~加载失败了~刷新试试");
				}
				break;
			}
			// After any message, the list's refresh and load-more states are stopped and the
			// progress dialog is closed.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			TUtils.closePragressDialog();
		}
		/**
		 * 统计数量显示
		 * @param userows
		 * @param nouserows
		 */
		private void setTextCount(String userows,String nouserows) {
			((CouponMyActivity)getActivity()).setCouponNum(userows,nouserows);
		}
	};

}
