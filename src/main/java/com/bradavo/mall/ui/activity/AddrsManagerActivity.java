/*
 * Shows a two-pane pickup-point picker. The left list holds area types from the getmess endpoint,
 * and the right list holds the points of the selected type from getcommunitylist. After the area
 * types load, the first one is selected and its points are requested, and each fetched list is
 * cached in allItemFollowMap by area type. Tapping a point returns its addr and id with RESULT_OK.
 * A single-login callback finishes the screen with result -20014 and sets isShowLoginDilog so that
 * the next server tip is not toasted.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.addr.ItemAddrArea;
import com.bradavo.mall.model.addr.ItemAddrDetailArea;
import com.bradavo.mall.model.base.BaseResult;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.ItemAddrAreaAdapter;
import com.bradavo.mall.ui.adapter.ItemAddrDetailAreaAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 区域管理
 * 
 */
public class AddrsManagerActivity extends ParentFragmentActivity implements AdapterView.OnItemClickListener {

	private ListView lv_area;
	private XListView xlistview;
	private ItemAddrAreaAdapter areaAdapter;
	private ItemAddrDetailAreaAdapter detailAdapter;
	/**
	 * The currently selected area type, used as the request parameter and as the cache key.
	 */
	private String requestType;
	private ArrayList<ItemAddrDetailArea> detailAreaList = new ArrayList<ItemAddrDetailArea>();
	/**
	 * Cache keyed by area type. Empty lists are stored but treated as a miss on reselection, so
	 * they are fetched again.
	 */
	private HashMap<String, ArrayList<ItemAddrDetailArea>> allItemFollowMap = new HashMap<String, ArrayList<ItemAddrDetailArea>>();

	private boolean isShowLoginDilog = false;
	/**
	 * Ignores its argument: any single-login event sets result -20014, closes the screen, and arms
	 * the flag that suppresses one tip.
	 */
	private HttpHelp.HttpHelpCallBackWithSingleLogin mSingleLogin = new HttpHelp.HttpHelpCallBackWithSingleLogin() {

		@Override
		public void onSingleLogin(boolean isSingleLogin) {
			isShowLoginDilog = true;
			AddrsManagerActivity.this.setResult(-20014);
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrs_manager);
		initView();
		requestData(false);
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newClassicSimpleTitle("提货点", "");
		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {

			@Override
			public void onClikRight() {
			}

			@Override
			public void onClikMiddle() {
			}

			@Override
			public void onClikLeft() {
				AddrsManagerActivity.this.finish();
			}
		});

		lv_area = (ListView) findViewById(R.id.addr_lv_area);
		xlistview = (XListView) findViewById(R.id.addr_xlv_detailarea);
		xlistview.setPullRefreshEnable(false);
		xlistview.setPullLoadEnable(false);

		lv_area.setOnItemClickListener(this);
		xlistview.setOnItemClickListener(this);
	}

	@Override
	public void setData() {

	}

	@Override
	public void requestData(boolean isShow) {
		if (isShow) {
			TUtils.openPragressDialog(context, "加载中...");
		}
		RequestParams task = new RequestParams();
		httpHelp.doPostRequestwithSingleLogin("http://mall.example/index.php?m=Mobile&c=users&a=getmess", task, isShow, new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				BaseResult baseResult = gson.fromJson(result, BaseResult.class);
				// Here a result code of 1 means success.
				if (1 == baseResult.getResultcode()) {
					try {
						ArrayList<ItemAddrArea> items = ItemAddrArea.formList(result);
						areaAdapter = new ItemAddrAreaAdapter(context, items);
						lv_area.setAdapter(areaAdapter);

						// With no area types, no row is selected and the right pane gets no
						// adapter.
						if (items.isEmpty()) {
							return;
						}
						areaAdapter.setSelectItem(0);
						requestType = items.get(0).getType();
						requestAreaDetailData(true);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showSeverTips(baseResult.getInfo());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		}, mSingleLogin);
	}

	@Override
	public void showFragment(Fragment fragment) {

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (adapterView.getId()) {
		case R.id.addr_lv_area:
			areaAdapter.setSelectItem(position);

			TextView title = (TextView) view.findViewById(R.id.addr_txt_area);
			// The area type comes from the tag on the clicked row's addr_txt_area view.
			String tag = (String) title.getTag();
			requestType = tag;
			Log.i("Gson", requestType);

			ArrayList<ItemAddrDetailArea> arrayList_temp = allItemFollowMap.get(requestType);
			// A cached non-empty list is shown without a request, while a null or empty entry
			// triggers a new fetch with a progress dialog.
			if (arrayList_temp != null && arrayList_temp.size() > 0) {
				detailAreaList = arrayList_temp;
				detailAdapter = new ItemAddrDetailAreaAdapter(context, detailAreaList);
				xlistview.setAdapter(detailAdapter);
			} else {
				requestAreaDetailData(true);
			}
			break;

		case R.id.addr_xlv_detailarea:
			// The list position is one ahead of the data, so row 1 maps to detailAreaList index 0.
			Log.i("Gson", detailAreaList.get(position - 1).getAddr());
			ItemAddrDetailArea item = detailAreaList.get(position - 1);
			if (item != null) {
				Intent intent = new Intent(context, OrderConfirmActivity.class);
				intent.putExtra("addr", item.getAddr());
				intent.putExtra("id", item.getId());
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	private void requestAreaDetailData(boolean isShow) {
		if (isShow) {
			TUtils.openPragressDialog(context, "加载中...");
		}
		RequestParams params = new RequestParams();
		// Captures the type this request is for, so that a late response caches under the right
		// key. For example, if A is requested and the user taps B before it returns, A's list is
		// cached but B's pane is left alone.
		final String area = requestType;
		params.addBodyParameter("area", area);
		httpHelp.doPostRequest("http://mall.example/index.php?m=Mobile&c=Goods&a=getcommunitylist", params, isShow, new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				BaseResult baseResult = gson.fromJson(result, BaseResult.class);
				if (1 == baseResult.getResultcode()) {
					try {
						ArrayList<ItemAddrDetailArea> list = ItemAddrDetailArea.formList(result);
						allItemFollowMap.put(area, list);
						if (TextUtils.equals(area, requestType)) {
							detailAreaList = list;
							detailAdapter = new ItemAddrDetailAreaAdapter(context, detailAreaList);
							xlistview.setAdapter(detailAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showSeverTips(baseResult.getInfo());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
		});

	}
	
	/**
	 * If the single-login flag is set, one tip is skipped and the flag is cleared; otherwise the
	 * tip is toasted.
	 */
	private void showSeverTips(String tips){
		if (isShowLoginDilog) {
			isShowLoginDilog = false;
		}else{
			TUtils.showToast(context, tips);
		}
	}
}
