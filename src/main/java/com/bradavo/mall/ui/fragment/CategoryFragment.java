/*
 * Shows a category screen: a left menu chooses a product group and a right grid lists that group's
 * types, loaded by a POST request and cached per menu position as the raw JSON response.
 * onCreateView runs initView, requestData and setData in that order; a menu tap updates
 * clickPosition and productg and requests again, a grid tap opens BodyListActvity for the chosen
 * type, and the title's right button opens SearchActivity.
 */
package com.bradavo.mall.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.category.CategoryData;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.activity.BodyListActvity;
import com.bradavo.mall.ui.activity.SearchActivity;
import com.bradavo.mall.ui.adapter.CategoryGridViewAdapter;
import com.bradavo.mall.ui.adapter.CategoryMenuListViewAdapter;
import com.bradavo.mall.ui.common.ChildFragment;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.HashMap;

/**
 * 品类
 */
public class CategoryFragment extends ChildFragment {
	private CategoryMenuListViewAdapter adapterListMenu;
	private CategoryGridViewAdapter adapterGrid;
	private ListView listViewMenu;
	private GridView gridView;
	/**
	 * Menu row last tapped; it keys the cache and lets responses detect that they are stale.
	 */
	private int clickPosition=0;
	/**
	 * Product group sent as the productg parameter and passed on to BodyListActvity; starts at "0"
	 * for the first menu row.
	 */
	private String productg="0";
	private TitleBackFragment titleBackFragment;

	/**
	 * Maps a menu position (boxed Integer) to the JSON of a successful response that had at least
	 * one type; empty results and failures are not stored, so they are fetched again next time.
	 */
	private HashMap<Object,String> cacheAllData;
	private View noDataLayout;
	private TextView noDataText;
	private boolean isFirst=true;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_category, container,
                false);
        // Created before requestData runs, because requestData reads it straight away.
        cacheAllData=new HashMap<Object, String>();
        // 初始化布局
        initView(view);
        requestData(true);
        setData();
		
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initView(View view) {
		// Cleared here, so refreshData reloads only after the view has been built.
		isFirst=false;
		titleBackFragment = new TitleBackFragment().newInstance("", 0, "品类", "",
				R.drawable.icon_search, "");
		addTitleFragment(titleBackFragment);
		// 右边按钮响应(搜索按钮)
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {

			@Override
			public void onClikRight() {
				// 搜索
				intent = new Intent(context, SearchActivity.class);
				startActivityForResult(intent, 1000);
			}

			@Override
			public void onClikMiddle() {
			}

			@Override
			public void onClikLeft() {
			}
		});
		
		listViewMenu = (ListView) view.findViewById(R.id.category_listview_menu);
		gridView=(GridView)view.findViewById(R.id.category_gridview);
		noDataLayout = view.findViewById(R.id.noData_layout);
		noDataText = (TextView) noDataLayout.findViewById(R.id.noData_text);
		noDataText.setText(resources.getString(R.string.nodata_text_noCategory));
		
		listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 点击左侧菜单listview
				adapterListMenu.setClickPosition(position);
				clickPosition=position;
			 	// Rows 0 to 2 map to groups "0" to "2"; any other row keeps the previous productg
			 	// while clickPosition still changes.
			 	switch (clickPosition) {
				case 0:
					productg="0";
					break;
				case 1:
					productg="1";
					break;
				case 2:
					productg="2";
					break;
				default:
					break;
				}		
				
				requestData(false);
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击右侧grid
				intent=new Intent(context,BodyListActvity.class);
		    	// The grid item's type name becomes the title, its id the type, and the new-user
		    	// flag is fixed at "0".
		    	intent.putExtra("titleFlag", adapterGrid.getItem(position).getTypename());
		    	intent.putExtra("bodyTypeFlag", adapterGrid.getItem(position).getId());
		    	intent.putExtra("bodyIsNewUserFlag", "0");
		    	intent.putExtra("bodyProductgFlag", productg);
		    	startActivityForResult(intent,1000);
			}
		});
	}

	@Override
	public void setData() {

        adapterListMenu = new CategoryMenuListViewAdapter(context);
        listViewMenu.setAdapter(adapterListMenu);

	}
	
	@Override
	public void requestData(boolean isShowDialog) {

			//判断是否有缓存
			if(!TextUtils.isEmpty(cacheAllData.get(clickPosition))){
				
				String allProRespData=cacheAllData.get(clickPosition);
				CategoryData allData=gson.fromJson(allProRespData, CategoryData.class);
				adapterGrid=new CategoryGridViewAdapter(context, allData.getType_list());
				gridView.setAdapter(adapterGrid);
			  	gridView.setVisibility(View.VISIBLE);
			  	noDataLayout.setVisibility(View.GONE);
			}else {
				//联网
				RequestParams params=new RequestParams();
				params.addBodyParameter("productg", productg);
				params.addBodyParameter("size","100");
				// Captured so the callback can tell whether the user tapped another row while the
				// request was in flight.
				final int requestPosition=clickPosition;
				httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Category&a=CategoryList", params,isShowDialog, new HttpHelp.HttpHelpCallBack() {
					
					@Override
					public void onSuccess(String result) {
						//成功
						if(requestPosition!=clickPosition){
							return;
						}
						CategoryData allData=gson.fromJson(result, CategoryData.class);
						// A null response object, a null list or an empty list all show the
						// no-data layout instead of the grid.
						if(null!=allData){
							if(null!=allData.getType_list()){
								if(allData.getType_list().size()>0){
									// 缓存商品
									cacheAllData.put(clickPosition, result);
				
									// 显示商品
									noDataLayout.setVisibility(View.GONE);
									adapterGrid = new CategoryGridViewAdapter(context, allData.getType_list());
									gridView.setAdapter(adapterGrid);
									gridView.setVisibility(View.VISIBLE);
								}else {
									gridView.setVisibility(View.GONE);
									noDataLayout.setVisibility(View.VISIBLE);
								}
							}else {
								gridView.setVisibility(View.GONE);
								noDataLayout.setVisibility(View.VISIBLE);
							}
						}else {
							gridView.setVisibility(View.GONE);
							noDataLayout.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onFailure(HttpException exception, String errMsg) {
						//失败
						gridView.setVisibility(View.GONE);
						noDataLayout.setVisibility(View.VISIBLE);
					}
				});
			}

	}

	@Override
	public void showFragment(Fragment fragment) {

	}


	@Override
	public void refreshData() {
		// Once the view exists, a refresh shows the dialog; with a cached entry for the current
		// row it just rebuilds the grid from the cache.
		if (!isFirst) {
			requestData(true);
		}
	}
	

}
