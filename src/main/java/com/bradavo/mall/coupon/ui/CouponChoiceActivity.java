/*
 * Lists vouchers usable for the orders named by the coupon_orderids_key extra and returns the one
 * the user picks. requestData asks for stateType 2 with the order numbers and current page.
 * mHandler merges each 2004 reply into listData, clearing it first when isRefresh was set by
 * pull-to-refresh or by onResume. Tapping an item finishes the screen with result code 2 and the
 * extras couponMoney and couponCode.
 */
package com.bradavo.mall.coupon.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.coupon.ui.adapter.CouponChoiceAdapter;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.model.coupon.CouponListData;
import com.bradavo.mall.model.coupon.CouponListObject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.support.xlistview.XListView;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 选择代金券
 *
 */
public class CouponChoiceActivity extends ParentFragmentActivity{

	private TitleBackFragment titleBackFragment;
	private XListView xListView;
	private ImageView noDataImg;
	
	private CouponChoiceAdapter adapter;
	private int page = 1;
	/**
	 * Lets onResume skip the reload on the first resume, since onCreate has already sent the first
	 * request with a dialog.
	 */
	private boolean isFirstInto = true;
	private boolean isRefresh = false;
	private ArrayList<CouponListObject> listData = new ArrayList<CouponListObject>();
	/**
	 * Sent as ordernum; getStringExtra returns null when the extra is absent.
	 */
	private String orderIds = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_choice);
		orderIds = getIntent().getStringExtra("coupon_orderids_key");
		initView();
		setData();
		requestData(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume after the first reloads page 1 and replaces the list, for example after
		// coming back from another screen.
		if(!isFirstInto){
			page = 1;
			isRefresh = true;
			requestData(false);
		}
		isFirstInto = false;
	}
	
	@Override
	public void initView() {
		titleBackFragment = (TitleBackFragment) new TitleBackFragment().newInstance("可使用代金券","");
		addTitleFragment(titleBackFragment);
		noDataImg = (ImageView) findViewById(R.id.coupon_choice_nodata);
		xListView = (XListView) findViewById(R.id.coupon_choice_xlistview);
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
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The position is reduced by one, so row 0 is treated as a header and the first
				// voucher is at position 1.
				CouponListObject obj = adapter.getItem(position -1);
				// A null item leaves the screen open.
				if(obj != null){
					Intent intent = new Intent();
					intent.putExtra("couponMoney", obj.getDenomination());
					intent.putExtra("couponCode", obj.getCode());
					// Uses result code 2 rather than RESULT_OK, so the caller must check for 2
					// before reading couponMoney and couponCode.
					setResult(2, intent);
					finish();
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void setData() {
		adapter = new CouponChoiceAdapter(context,listData);
		xListView.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
		if(isShow){
			TUtils.openPragressDialog(context, "加载中...");
		}
		Map<String, String> args = new HashMap<String, String>();
		args.put("m","mobile");
		args.put("c","Users");
		args.put("a","MyVoucher");
		args.put("ordernum",orderIds);
		args.put("p",String.valueOf(page));
		// stateType is fixed at 2, unlike the voucher list fragment, which takes its type from its
		// arguments.
		args.put("stateType","2");
		args.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable thr = new ThinkHttRunnable("http://mall-api.example/index.php", args, 1, 2);
		thr.exec(mHandler, 2004);
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String, Object>) msg.obj;
			switch (msg.what) {
			case 2004:
				CouponListData allData = null;
				try {
					// Any parse failure leaves allData null, and the reply is then handled as a
					// failed load.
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
						// Visible only when this reply is empty and the list is empty after the
						// optional clear.
						noDataImg.setVisibility((allData.getList() == null || allData.getList().size() == 0) && listData.size() == 0 ? View.VISIBLE : View.GONE);
						if (allData.getList() != null) {				
							listData.addAll(allData.getList());
							adapter.notifyDataSetChanged();	
						}else{
							TUtils.showToast(context,allData.getInfo());
						}
					}else{//无数据
						noDataImg.setVisibility(View.VISIBLE);
					}
				}else{//请求失败
					// A failed load-more steps page back, so page 2 failing returns to 1 and the
					// next load-more asks for 2 again.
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
			// Refresh and load-more states and the dialog are reset after any message.
			xListView.stopRefresh();
			xListView.stopLoadMore();
			TUtils.closePragressDialog();
		}
	};
}
