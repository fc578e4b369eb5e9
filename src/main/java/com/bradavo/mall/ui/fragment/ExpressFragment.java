/*
 * List fragment for one type string passed through newInstance arguments: onCreate reads the type,
 * onCreateView builds an XListView with pull-to-refresh and load-more, and both gestures adjust
 * the page counter and then call requestData, which assembles newstype and p request parameters.
 */
package com.bradavo.mall.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.ExpressListViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.lidroid.xutils.http.RequestParams;

public class ExpressFragment extends ChildFragment {
	/**
	 * Null when the fragment was created without arguments.
	 */
	private String type;
	private View noDataLayout;
	private XListView xListView;
	private ExpressListViewAdapter adapter;	
	
	/**
	 * 1-based page number; refresh resets it to 1 and load-more increments it before each request,
	 * so the first load-more asks for page 2.
	 */
	private int page=1;

	/**
	 * Builds a fresh fragment; the type goes into arguments so it survives recreation, and
	 * onCreate reads it back.
	 */
	public ExpressFragment newInstance(String type){
		
		ExpressFragment fragment = new ExpressFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
   
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_express, null);
        // 初始化布局
        initView(view);
        setData();
		
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView(View view) {
		
		noDataLayout=view.findViewById(R.id.noData_layout);
		xListView=(XListView) view.findViewById(R.id.fragment_express_xlistview);
		
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				//刷新
				page=1;
				requestData(false);
			}

			@Override
			public void onLoadMore() {
				//加载更多
				page++;
				
				requestData(false);
			}
		});
	}

	@Override
	public void setData() {

		adapter=new ExpressListViewAdapter(context);
		xListView.setAdapter(adapter);
  		
	}
	
	@Override
	public void requestData(boolean isShowDialog) {
		
		if(page==1){
			
		}
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("newstype", type);
		// The page is sent as its decimal string, so page 3 becomes "3".
		params.addBodyParameter("p", String.valueOf(page));
	}

	@Override
	public void showFragment(Fragment fragment) {

	}


}
