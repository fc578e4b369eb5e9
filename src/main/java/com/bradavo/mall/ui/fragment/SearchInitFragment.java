/*
 * Builds the initial search screen from one parameterless POST to the goods search endpoint,
 * showing a grid of hot-search titles as a header above a list of recommended goods. onCreateView
 * inflates both layouts, attaches the grid's view as the list header and fires the request.
 * onSuccess takes the goods list and each map's "title" into mResultList, then setData builds
 * fresh adapters. Tapping a title stacks a SearchResultFragment into the search_fragment
 * container, and tapping a goods row opens GoodDetailActivity.
 */
package com.bradavo.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.GoodDetailActivity;
import com.bradavo.mall.ui.adapter.HomeListViewAdapter;
import com.bradavo.mall.ui.adapter.HotSearchGridViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.widget.NoScrollGridView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchInitFragment extends ChildFragment {

	NoScrollGridView mGridView;
	ListView mBeforeListView;
	HomeData allData;
	HomeListViewAdapter mHotReconmendadapter;

	/**
	 * Starts empty so the list click guard has a size to check before any response. A response
	 * replaces the list rather than filling it.
	 */
	ArrayList<HomeGoodsProject> goodsArrayList = new ArrayList<HomeGoodsProject>();
	/**
	 * Null until the first successful response; its indexes match grid positions.
	 */
	ArrayList<String> mResultList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View heaView = inflater.inflate(R.layout.item_search_header, null);
		View view = inflater.inflate(R.layout.fragment_search_init, null);
		mGridView = (NoScrollGridView) heaView.findViewById(R.id.search_gridview);
		mGridView.setOnItemClickListener(new mGridOnItemListener());

		mBeforeListView = (ListView) view.findViewById(R.id.search_before_listview);
		// The header takes list position 0, shifting every goods row down by one, which the list
		// listener undoes.
		mBeforeListView.addHeaderView(heaView);
		mBeforeListView.setOnItemClickListener(new mListViewOnitemListener());
		System.out.println("初始化");
		requestData(true);
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView(View view) {
	}

	@Override
	public void setData() {
		// Each call makes new adapters, so the views show goodsArrayList and mResultList as they
		// are at that moment.
		mHotReconmendadapter = new HomeListViewAdapter(getActivity(), goodsArrayList, false);
		mBeforeListView.setAdapter(mHotReconmendadapter);
		HotSearchGridViewAdapter adapter = new HotSearchGridViewAdapter(getActivity(), mResultList);
		mGridView.setAdapter(adapter);

	}

	@Override
	public void requestData(boolean isShow) {
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=GoodsSearch", new RequestParams(), isShow,
				new HttpHelp.HttpHelpCallBack() {

					@Override
					public void onSuccess(String result) {
						System.out.println("result" + result);
						try {
							// A parse failure leaves allData as it was, null on first load. After
							// an earlier success, the old data is rendered again.
							allData = gson.fromJson(result, HomeData.class);
						} catch (RuntimeException e) {
						}

						if (allData != null) {
							goodsArrayList = allData.getGoods_list();
							ArrayList<LinkedHashMap<String, String>> resultMap = allData.getHt_list();
							mResultList = new ArrayList<>();
							// Only the "title" value of each map is kept, in list order:
							// [{title:a},{title:b}] becomes [a, b]. A map without the key adds
							// null.
							for (LinkedHashMap<String, String> hashMap : resultMap) {
								mResultList.add(hashMap.get("title"));
							}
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
		FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		// Using add rather than replace keeps this fragment underneath, and the back stack entry
		// lets Back return to it.
		mFragmentTransaction.add(R.id.search_fragment, fragment);
		mFragmentTransaction.addToBackStack(null);
		mFragmentTransaction.commit();
	}

	class mGridOnItemListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The grid has no header, so position indexes mResultList directly.
			SearchResultFragment searchResultFragment = new SearchResultFragment(mResultList.get(position));
			showFragment(searchResultFragment);
		}
	}

	class mListViewOnitemListener implements android.widget.AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position 0 is the header view
			if (position > 0 && position - 1 < goodsArrayList.size()) {
				Intent intent = new Intent(getActivity(), GoodDetailActivity.class);
				intent.putExtra("url", goodsArrayList.get(position - 1).getUrl());
				intent.putExtra("goodID", goodsArrayList.get(position - 1).getId());
				startActivity(intent);

			}
		}
	}
}
