/*
 * Shows paged search results for one keyword, with pull-to-refresh from PtrClassicFrameLayout and
 * load-more from XListView. The keyword travels through fragment arguments so onCreateView can
 * reread it. The view then auto-refreshes, and the refresh handler resets page to 1, clears
 * goodsArrayList and requests. Load-more increments page and requests again, and every non-empty
 * page is appended to the shared list behind a single adapter. An empty page turns off load-more
 * and either toasts the server's info or, when nothing has loaded yet, shows the no-result frame.
 */
package com.bradavo.mall.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.GoodDetailActivity;
import com.bradavo.mall.ui.adapter.SearchResultListViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class SearchResultFragment extends ChildFragment {

	private PtrClassicFrameLayout ptrLayout;
	private XListView listView;
	private TextView noDataText;
	
	/**
	 * Page number sent as "p". Starts at 0, but refresh sets it to 1 before the first request.
	 */
	int page;
	int defaultsize = 20;
	
	FrameLayout mFrameLayoutNoResult;
	SearchResultListViewAdapter adapter;
	
	/**
	 * The adapter shares this one instance. Refresh clears it and load-more appends to it, but
	 * nothing replaces it, so notifyDataSetChanged sees every change.
	 */
	ArrayList<HomeGoodsProject> goodsArrayList = new ArrayList<HomeGoodsProject>();
	
	String searchString;
	
	/**
	 * The framework uses this constructor when recreating the fragment; the keyword then comes
	 * only from the arguments.
	 */
	public SearchResultFragment() {
	}

	public SearchResultFragment(String string){
		this.searchString = string;
		// Keeping the keyword in arguments lets onCreateView recover it after recreation, where it
		// overwrites the field.
		Bundle arguments = new Bundle();
		arguments.putString("searchString", string);
		setArguments(arguments);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		searchString = getArguments().getString("searchString");
		View view = inflater.inflate(R.layout.fragment_search_result, null);
		initView(view);
		initPtr();
		ptrLayout.autoRefresh();
		return view;
	}
	
	private void initPtr(){
		ptrLayout.setLastUpdateTimeRelateObject(this);
		ptrLayout.disableWhenHorizontalMove(true);
		ptrLayout.setEnabledNextPtrAtOnce(true);
		// The list's own pull-refresh is off because the Ptr layout handles refresh; the list only
		// loads more.
		listView.setPullRefreshEnable(false);  		// 设置加载更多
		listView.setPullLoadEnable(true); 
		
		/********************listview加载的监听器*****************/
		listView.setXListViewListener(new XListView.IXListViewListener() {
				
			@Override
			public void onRefresh() {		
			}
				
			@Override
			public void onLoadMore() {		
				// After a refresh page is 1, so the first load-more sends p=2. isShow is false, so
				// no progress dialog opens.
				page = page + 1;
				requestData(false);
			}
		});
		
		/************listview下拉刷新监听器****************/
		ptrLayout.setPtrHandler(new PtrHandler() {
					
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				// Clearing and then calling setData empties the visible list before the request.
				// Load-more is re-enabled because an earlier empty page may have turned it off.
				goodsArrayList.clear();
				setData();
				listView.setPullLoadEnable(true);
				requestData(true);
			}
					
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh starts only when the content can be pulled down, as PtrDefaultHandler
				// decides.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initView(View view) {
		listView = (XListView) view.findViewById(R.id.shoppingcar_lv);
		listView.setOnItemClickListener(new mListViewOnitemListener());
		ptrLayout = (PtrClassicFrameLayout) view.findViewById(R.id.shopcar_ptr);
		mFrameLayoutNoResult = (FrameLayout) view.findViewById(R.id.no_result);
		noDataText = (TextView) view.findViewById(R.id.noData_text);
		
		noDataText.setText(resources.getString(R.string.nodata_text_noSearch));
	}

	@Override
	public void setData() {
		// The first call creates the adapter over goodsArrayList; later calls only notify it.
		if(adapter == null){
			adapter = new SearchResultListViewAdapter(context, goodsArrayList);
			listView.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void requestData(boolean isShow) {
		if(isShow){
			// With isShow true a progress dialog opens here, and isShow also goes to HttpHelp.
			TUtils.openPragressDialog(context, "加载中...");
		}
		
		// The refresh header is closed as soon as the request starts, not when the response
		// arrives.
		ptrLayout.refreshComplete();

		RequestParams params = new RequestParams();
		params.addBodyParameter("keyword", searchString);
		params.addBodyParameter("p", page+"");
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=GoodsSearch", params, isShow, new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// The load-more footer stops on every success, including when parsing fails.
				listView.stopLoadMore();
				HomeData allData = null;
				try {
					allData = gson.fromJson(result, HomeData.class);
				} catch (RuntimeException e) {
				}
				if (allData == null) {
					return;
				}
				String tipsString = allData.getInfo();
				if (allData.getResultcode() == 1) {
					// On resultcode 1 an empty page ends paging. For example, an empty page after
					// 40 items toasts the info text, while an empty first page shows the no-result
					// frame.
					if (allData == null || allData.getGoods_list().isEmpty()) {
						listView.setPullLoadEnable(false);
						if (goodsArrayList.size() > 0) {
							TUtils.showToast(context, tipsString );
						}else{
							mFrameLayoutNoResult.setVisibility(View.VISIBLE);
						}	
					} else {
						// A non-empty page hides the no-result frame, and its goods are added to
						// the end of the list.
						mFrameLayoutNoResult.setVisibility(View.GONE);
						goodsArrayList.addAll(allData.getGoods_list());
						setData();
					}
				} else {
					// Any other resultcode toasts the info text and leaves the list as it is.
					TUtils.showToast(context, tipsString);
				}

			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				// A failure stops both loaders and shows no message.
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		});
	}

	@Override
	public void showFragment(Fragment fragment) {
		
		
	}
	
	class mListViewOnitemListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Subtracts one from the position to get the goodsArrayList index: position 1 opens
			// item 0.
			Intent intent = new Intent(getActivity(),
					GoodDetailActivity.class);
			intent.putExtra("url", goodsArrayList.get(
					position - 1).getUrl());
			intent.putExtra("goodID",
					goodsArrayList.get(position - 1).getId());
			startActivity(intent);
		}
	}
}
