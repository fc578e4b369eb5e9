/*
 * Shows a paged list of coupons the current order can use and hands the tapped one back to the
 * caller. onCreate reads the order amount and order id from the launching intent, binds the views,
 * attaches the adapter and loads the first page. Pull-to-refresh and load-more change the shared
 * page counter and then call requestData. The response callback clears or appends to listData,
 * which the adapter also holds, and shows or hides the empty-state layout. Tapping a coupon puts
 * its discount code, value and id into a result intent and finishes.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.coupon.CouponListData;
import com.bradavo.mall.model.coupon.CouponListProject;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.CouponListAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

/** 使用优惠卷列表 **/
public class CouponUseActvity extends ParentFragmentActivity {
	/**
	 * Page number sent as "p", starting at 1. When it is 1 the next response replaces the list;
	 * higher pages are appended. A failed later page is rolled back by one.
	 */
	private int page = 1;
	private CouponListAdapter adapter;
	private TextView noDataText;
	private XListView xListView;
	private View noDataLayout;
	/**
	 * The same instance is handed to the adapter in setData, so it is only ever cleared and
	 * refilled, never reassigned.
	 */
	private ArrayList<CouponListProject> listData;
	private String amountMoney,payOrderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_use_list);
		listData = new ArrayList<CouponListProject>();
		amountMoney = getIntent().getStringExtra("couponValue");
		payOrderId = getIntent().getStringExtra("goodOrderId");
		initView();
		setData();
		// Only this first load passes true to show progress; refresh and load-more pass false.
		requestData(true);
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("使用优惠券", "");
		addTitleFragment(titleBackFragment);
		noDataLayout = (View) findViewById(R.id.noData_layout);
		noDataText = (TextView) noDataLayout.findViewById(R.id.noData_text);
		noDataText.setText(resources.getString(R.string.nodata_text_noCouponUse));
		
		xListView = (XListView) findViewById(R.id.coupon_use_list_xlistview);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				requestData(false);
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request; both failure paths in requestData decrement it
				// again, so a failed page 3 returns the counter to 2.
				page++;
				requestData(false);
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(context, OrderConfirmActivity.class);
				// listData is indexed with position - 1, so list position 1 maps to the first
				// coupon.
				intent.putExtra("couponCode", listData.get(position - 1).getDiscount());
				intent.putExtra("couponValue", listData.get(position - 1).getDiscountmoney());
				intent.putExtra("couponID", listData.get(position - 1).getId());
				// The intent only carries the result back to the activity that started this
				// screen.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void setData() {
		adapter = new CouponListAdapter(context, listData);
		xListView.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
		// Captured when the request is sent because page may change before the callback runs. For
		// example, page 3 gives false, so the response is appended.
		final boolean isRefresh = page == 1 ? true : false;
		RequestParams params = new RequestParams();
		params.addBodyParameter("p", String.valueOf(page));
		params.addBodyParameter("amount", amountMoney);
		params.addBodyParameter("orderid", payOrderId);
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Users&a=UsableVoucher", params, isShow, new HttpHelp.HttpHelpCallBack() {
			@Override
			public void onSuccess(String result) {
				CouponListData allData = gson.fromJson(result, CouponListData.class);
				if (allData != null && allData.getResultcode() == 1) {// 获取到的数据不为空
																		// ,解析数据并显示
					if (allData.getVoucher_list() != null && allData.getVoucher_list().size() > 0 || listData.size() != 0) {// 返回数据不为空
						if (isRefresh) {
							listData.clear();
							adapter.notifyDataSetChanged();
						}
						// The empty layout is shown only when nothing is displayed and nothing new
						// arrived.
						noDataLayout.setVisibility(listData.size() == 0 && (allData.getVoucher_list() == null || allData.getVoucher_list().size() == 0) ? View.VISIBLE : View.GONE);
						if (allData.getVoucher_list() != null && allData.getVoucher_list().size() != 0) {
							listData.addAll(allData.getVoucher_list());
							adapter.notifyDataSetChanged();
						} else {
							TUtils.showToast(context, allData.getInfo());
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// A failed first page keeps page at 1; a failed later page undoes the
					// increment from onLoadMore.
					if (!isRefresh) {
						page--;
					}
					if (listData.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					TUtils.showToast(context, allData != null ? allData.getInfo() : "呜呜~加载失败了~刷新试试");
				}
				// Both are stopped because the callback cannot tell whether a refresh or a
				// load-more started the request.
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}

			@Override
			public void onFailure(HttpException exception, String errMsg) {
				if (!isRefresh) {
					page--;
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
