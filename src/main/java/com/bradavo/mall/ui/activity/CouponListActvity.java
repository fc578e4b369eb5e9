/*
 * Lists the user's vouchers page by page with pull-to-refresh and lets the user bind a new voucher
 * by typing its code. requestData posts the page number and merges the reply into listData, which
 * the adapter shows. requestActivate posts the entered code and puts any returned vouchers at the
 * top of the same list. Both close the screen when the result code is -20014. The title's right
 * button opens a web page showing the voucher rules.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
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
import com.bradavo.mall.widget.ClearEditText;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class CouponListActvity extends ParentFragmentActivity {
	private XListView xListView;
	private CouponListAdapter adapter;
	private ArrayList<CouponListProject> listData;
	/**
	 * Page 1 replaces listData on reply, pages above 1 append to it, and a failed load steps it
	 * back.
	 */
	private int page = 1;
	private View noDataLayout;
	private TextView noDataText;
	private ClearEditText edit;
	private TextView activateText;
	private String vouchercodeStr;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_coupon_list);

		listData = new ArrayList<CouponListProject>();
		initView();
		setData();
		requestData(true);
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("", -1, "我的优惠券",
				resources.getString(R.string.coupon_user_title), 0, "");

		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {

			@Override
			public void onClikRight() {
				intent = new Intent(context, WebWithTitleActivity.class);
				intent.putExtra("titleFlag", resources.getString(R.string.coupon_user_title));
				intent.putExtra("url", "http://shop.example/index.php/Rule/view/v/voucher_rule.html");
				startActivity(intent);
			}

			@Override
			public void onClikMiddle() {
			}

			@Override
			public void onClikLeft() {
			}
		});

		noDataLayout = findViewById(R.id.noData_layout);
		noDataText = (TextView) noDataLayout.findViewById(R.id.noData_text);
		noDataText.setText(resources.getString(R.string.nodata_text_noCoupon));

		edit = (ClearEditText) findViewById(R.id.coupon_list_edit);
		activateText = (TextView) findViewById(R.id.coupon_list_activate);

		xListView = (XListView) findViewById(R.id.coupon_list_xlistview);

		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				requestData(false);
			}

			@Override
			public void onLoadMore() {
				page++;
				requestData(false);
			}
		});

		activateText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only activateText registers this listener, so every click here is an activation attempt;
		// an empty code shows a toast and sends nothing.
		vouchercodeStr = edit.getText().toString();
		if (TextUtils.isEmpty(vouchercodeStr)) {
			TUtils.showToast(context, resources.getString(R.string.toast_noInput_vouchercode));
			return;
		}
		requestActivate(true);
	}

	@Override
	public void setData() {
		adapter = new CouponListAdapter(context, listData);
		xListView.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
		final boolean isRefresh;
		if (page == 1) {
			isRefresh = true;
		} else {
			isRefresh = false;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("p", String.valueOf(page));

		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Users&a=Voucher", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				CouponListData allData = gson.fromJson(result, CouponListData.class);

				if (allData != null && allData.getResultcode() == 1) {
					// Continues when the reply has vouchers or the list already holds some. A
					// refresh that returns none while five are shown still enters, clears the
					// five, then shows the no-data layout and the server's info.
					if ((allData.getVoucher_list() != null && allData.getVoucher_list().size() > 0)
							|| listData.size() != 0) {
						if (isRefresh) {
							listData.clear();
							adapter.notifyDataSetChanged();
						}
						noDataLayout.setVisibility(View.GONE);
						if (allData.getVoucher_list() != null && allData.getVoucher_list().size() != 0) {
							listData.addAll(allData.getVoucher_list());
							adapter.notifyDataSetChanged();
						} else {
							if (listData.size() == 0) {
								noDataLayout.setVisibility(View.VISIBLE);
							}
							TUtils.showToast(context, allData.getInfo());
						}
					} else {
						noDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// Undoes the load-more increment only above page 1, so page never drops below
					// 1 and the next pull retries the same page.
					if (!isRefresh && page > 1) {
						page--;
					}
					// This result code closes the screen instead of showing a message.
					if (allData != null && -20014 == (allData.getResultcode())) {
						finish();
					} else {
						if (listData.size() == 0) {
							noDataLayout.setVisibility(View.VISIBLE);
						}
						TUtils.showToast(context, allData != null ? allData.getInfo() : "呜呜~加载失败了~刷新试试");
					}
				}
				// Every success path reaches these calls, so both the refresh and load-more
				// indicators are stopped whatever the reply held.
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}

			@Override
			public void onFailure(HttpException arg0, String errMsg) {
				if (!isRefresh && page > 1) {
					page--;
				}
				xListView.stopRefresh();
				xListView.stopLoadMore();
			}
		});
	}

	private void requestActivate(boolean isShow) {
		RequestParams params = new RequestParams();
		// vouchercodeStr was read and checked for emptiness in onClick just before this call.
		params.addBodyParameter("vouchercode", vouchercodeStr);

		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Users&a=bindVoucher", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				CouponListData data = gson.fromJson(result, CouponListData.class);
				if (data != null && data.getResultcode() == 1) {
					if (data.getVoucher_list() != null && data.getVoucher_list().size() > 0) {
						noDataLayout.setVisibility(View.GONE);
						// Bound vouchers go in at index 0 so they appear above the paged ones;
						// page is left unchanged.
						listData.addAll(0, data.getVoucher_list());
						adapter.notifyDataSetChanged();
					}
				} else if (data != null && -20014 == (data.getResultcode())) {
					finish();
					return;
				}
				if (data != null) {
					TUtils.showToast(context, data.getInfo());
				}
				// The input is cleared after every reply except the closing result code, which
				// returns first.
				edit.setText("");
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}
		});
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
}
