/*
 * Shows one article type as a paged list with pull-to-refresh and load-more. The type and isShow
 * flag come from the fragment arguments. onCreateView creates listData, binds the adapter to that
 * same list, and fires the first request. Refresh resets page to 1 and load-more increments it.
 * requestData posts the type and page, then either replaces or extends listData and stops both
 * list spinners. Tapping a row opens WebWithTitleActivity with that article's title and url.
 */
package com.bradavo.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.ifruit.IFruitData;
import com.bradavo.mall.model.ifruit.IFruitProject;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.WebWithTitleActivity;
import com.bradavo.mall.ui.adapter.IFruitListViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class IFruitListFragment extends ChildFragment{
    
    private IFruitListViewAdapter adapter;
    private XListView xListView;
    private ArrayList<IFruitProject> listData;
    private View noDataLayout;
    private boolean isShow = true;
    private String type = "13";
    private int page = 1;
    
     
    	/**
    	 * Called on any instance as a factory: it returns a new fragment, not this one. The values
    	 * travel in the arguments bundle so onCreate can read them back.
    	 */
    	public IFruitListFragment newInstance(String type,boolean isShow){  
    		IFruitListFragment fragment = new IFruitListFragment();
	        Bundle bundle = new Bundle();
	        bundle.putString("type", type);
	        bundle.putBoolean("isShow", isShow);
	        fragment.setArguments(bundle);
	        return fragment;
    	}
    	
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		Bundle bundle = getArguments();
    		// With no arguments, the defaults stay in place: type "13" and isShow true.
    		if(bundle != null){
    			type = bundle.getString("type");
    			isShow = bundle.getBoolean("isShow", true);
    		}
    	}
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_ifruit_list, null);
            // The list must exist before setData, because the adapter and every request share this
            // one list instance.
            listData = new ArrayList<IFruitProject>();
            initView(view);
            setData();
            requestData(isShow);
            return view;
        }

        @Override
        public void onClick(View arg0) {
        }

        @Override
        public void initView(View view) {
        	noDataLayout=view.findViewById(R.id.noData_layout);
        	xListView= (XListView)view.findViewById(R.id.fragment_ifruitlist_xlistview);
        	xListView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {
					// Setting page to 1 makes requestData treat the response as a refresh, so the
					// old rows are cleared on success.
					page = 1;
					requestData(false);
				}
				
				@Override
				public void onLoadMore() {
					// The page is raised before the request. onFailure lowers it again, so a
					// failed load-more does not skip a page.
					page += 1;
					requestData(false);
				}
			});
        	xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Rows are read one position back, so position n shows listData[n-1]. The
					// check ignores positions past the data.
					if (position - 1 < listData.size()) {
						intent = new Intent(context, WebWithTitleActivity.class);
						intent.putExtra("good_title", listData.get(position - 1).getTitle());
						intent.putExtra("url", listData.get(position - 1).getUrl());
						intent.putExtra("web_isShare", true);
						intent.putExtra("titleFlag", resources.getString(R.string.ifruit_detail_title));
						startActivityForResult(intent, 1000);
					}
				}
			});
        }

        @Override
        public void setData() {
        	adapter=new IFruitListViewAdapter(context,listData);
        	xListView.setAdapter(adapter);
        }

        @Override
        public void requestData(boolean isShow) {
        	// Captured when the request is sent, so later changes to page before the response
        	// arrives do not change how this response is merged.
        	final boolean isRefresh = page == 1;
    		RequestParams params=new RequestParams();
    		params.addBodyParameter("newstype",type);
    		params.addBodyParameter("p",String.valueOf(page));
    		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=News&a=NewsList", params,isShow, new HttpHelp.HttpHelpCallBack() {
    			
    			@Override
    			public void onSuccess(String info) {
    				IFruitData data=gson.fromJson(info, IFruitData.class);
    				if(data!=null&&data.getResultcode()==1){
    					// Proceeds when new items arrived or rows are already shown. For example,
    					// load-more on page 3 returning an empty list while 20 rows are shown
    					// keeps the rows and shows data.getInfo() as a toast. An empty first
    					// response with no rows shown shows the no-data layout.
    					if((data.getNews_list()!=null&&data.getNews_list().size()>0)||(listData.size()!=0)){
    						//执行数据加载的语句
    						if(isRefresh){
    							// Clears only on a refresh, so load-more appends to the existing
    							// rows.
    							listData.clear();
    						}
    						noDataLayout.setVisibility(View.GONE);
    						if(data.getNews_list()!=null&&data.getNews_list().size()!=0){
    							listData.addAll(data.getNews_list());
    							adapter.notifyDataSetChanged();
    						}else{
    							TUtils.showToast(context, data.getInfo());
    						}
    					}else{
    						//无数据界面
    						noDataLayout.setVisibility(View.VISIBLE);
    					}
    				}else{
    					// On a failed result, existing rows stay. The no-data layout appears only
    					// when nothing is shown, and the toast falls back to a fixed message when
    					// parsing gave null.
    					if(listData.size()==0){
    						noDataLayout.setVisibility(View.VISIBLE);
    					}
    					TUtils.showToast(context, data!=null?data.getInfo():"呜呜~加载失败了~刷新试试");
    				}
    				// Both spinners are stopped whichever branch ran, since only one of them was
    				// active.
    				xListView.stopLoadMore();
    				xListView.stopRefresh();
    			}
    			
    			@Override
    			public void onFailure(HttpException arg0, String arg1) {
    				// Rolls back the page raised by onLoadMore. For example, if page 2 fails, page
    				// returns to 1 and the next load-more asks for 2 again.
    				if(!isRefresh&&page>1){
    					page -= 1;
    				}
    				xListView.stopRefresh();
    				xListView.stopLoadMore();
    			}
    		});  
        }

		@Override
		public void showFragment(Fragment fragment) {
			
		}
    }
