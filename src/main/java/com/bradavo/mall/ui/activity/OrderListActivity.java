/*
 * Lists the user's orders of one type, loaded page by page from a server, and lets the user open,
 * pay for, cancel or confirm receipt of an order. The intent's "type" extra picks the title and is
 * sent as "op" with each list request. The pull-to-refresh layout starts requestData, which on
 * success replaces the list and adapter with page 1, while the list's load-more callback bumps
 * page and requestMoreData appends. Row actions arrive through mEditListener; confirm and cancel
 * post "op" 6 or 5 and then reload page 1. A RESULT_OK from a child screen triggers the same
 * refresh.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bradavo.mall.widget.TCustomDialog;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.base.BaseResult;
import com.bradavo.mall.model.order.ItemOrderList;
import com.bradavo.mall.model.order.ItemShoppingCarGoods;
import com.bradavo.mall.model.order.OrderCheckPrice;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.ItemOrderListAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class OrderListActivity extends ParentFragmentActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Empty-state view, shown when page 1 comes back with no orders and hidden when orders arrive
	 * or a pull-refresh begins.
	 */
	private View v_noresult;

	private XListView listView;
	private ItemOrderListAdapter adapter;

	/**
	 * Reassigned by requestData to the freshly parsed first page and handed to the new adapter;
	 * requestMoreData appends to this same list and then notifies the adapter.
	 */
	private List<ItemOrderList> datas = new ArrayList<ItemOrderList>();
	
	/**
	 * 1-based page sent as "p": reset to 1 before every full reload, incremented before a
	 * load-more, and decremented again if that load-more fails so a retry asks for the same page.
	 */
	private int page = 1;
	/**
	 * Page size sent as "size"; a first page shorter than this turns load-more off, e.g. 12 orders
	 * against 20 means no second page is requested.
	 */
	private int defaultsize = 20;
	
	private PtrClassicFrameLayout ptrLayout;

	/**
	 * Kept as the raw intent string and parsed with Integer.parseInt in getTitleString and
	 * onItemClick, so a non-numeric value throws there.
	 */
	private String requestType; // 订单类型
	private static final int REQUESTDETAIL=1; //订单详情
	
	private TextView noDataText; // 没有数据时显示的字段
	private String mTitle; //标题栏
	
	/**
	 * Set by mSingleLogin as the screen closes; if showSeverTips runs while it is set, the toast
	 * is skipped once and the flag is cleared.
	 */
	private boolean isShowLoginDilog=false;  //是否显示Relogin提示
	
	/**
	 * Passed as the single-login callback to every request in this class; when HttpHelp invokes
	 * it, the screen finishes.
	 */
	private HttpHelp.HttpHelpCallBackWithSingleLogin mSingleLogin=new HttpHelp.HttpHelpCallBackWithSingleLogin() {
		
		@Override
		public void onSingleLogin(boolean isLogin) {
			isShowLoginDilog=true;
			finish();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		requestType=getIntent().getStringExtra("type");
		mTitle=getTitleString(requestType);
		initView();
		// The first load goes through the pull layout's autoRefresh after 150 ms rather than
		// calling requestData directly; autoRefresh leads to onRefreshBegin, which resets page and
		// requests.
		ptrLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ptrLayout.autoRefresh(true);
			}
		}, 150);
	}
	
	/**
	 * Reloads from page 1 the same way onCreate does; onRefreshBegin resets page again before
	 * requesting.
	 */
	private void refreshDate(){
		page=1;
		ptrLayout.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ptrLayout.autoRefresh(true);
			}
		}, 150);
	}
	
	/**
	 * Result of the last nature check, forwarded to the pay screen as the "jump" extra.
	 */
	private boolean isAllVitrueGoods=false;  // 是否全部为虚拟商品
	/**
	 * Returns true only if at least one item has nature 2 and none has nature 1, e.g. natures
	 * [2,2] give true, [1,2] false, and an empty list false; other values are ignored and a
	 * non-numeric nature makes parseInt throw.
	 */
	private boolean validateContainNatrueGoods(ArrayList<ItemShoppingCarGoods> lists){
		boolean iViture=false;
		boolean iNormal=false;
		// 1: 普通商品, 2: 虚拟商品
		for(int i=0;i<lists.size();i++){
			int type=Integer.parseInt(lists.get(i).getNature());
			if(type==1)
				iNormal=true;
			if(type==2)
				iViture=true;
		}
		
		if(iViture&&!iNormal) //只有虚拟商品
			return true;
		else
			return false;
	}
	
	
	/**
	 * A null or empty type, type 1 and any code not listed all yield the general order title; a
	 * non-empty non-numeric type throws NumberFormatException.
	 */
	private String getTitleString(String requestType){
		String title=getResources().getString(R.string.text_order);
		
		if(TextUtils.isEmpty(requestType))
			return title;
		
		int type=Integer.parseInt(requestType);
		switch(type){
		case 1:
			title=getResources().getString(R.string.text_order);
			break;
		case 7:
			title=getResources().getString(R.string.text_order_unpay);
			break;
		case 2:
			title=getResources().getString(R.string.text_order_undeliver);
			break;
		case 3:
			title=getResources().getString(R.string.text_order_unrecieve);
			break;
		case 4:
			title=getResources().getString(R.string.text_order_finish);
			break;
		default:
			break;
			
		}
		
		return title;
	}

	
	
	@Override
	public void initView() {
		// Title bar with only the left button active, which closes the screen.
		titleBackFragment = new TitleBackFragment().newClassicSimpleTitle(mTitle,
				"");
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
				finish();
			}
		});

		listView = (XListView) findViewById(R.id.orderlist_lv);
		// Pull-down is handled by the surrounding PtrClassicFrameLayout, so the list's own refresh
		// is off and its onRefresh below stays empty; the list only drives load-more.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true);
		v_noresult = findViewById(R.id.no_result);
		noDataText = (TextView) findViewById(R.id.noData_text);
		noDataText.setText(resources.getString(R.string.nodata_text_noOrder));
		
		ptrLayout = (PtrClassicFrameLayout) findViewById(R.id.orderlist_ptr);
		initPtr();
		
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
			}
			
			@Override
			public void onLoadMore() {
				// Incremented before the request so requestMoreData sends the next page; its
				// onFailure undoes this.
				page++;
				requestMoreData(false);	
			}
		});
		
		listView.setOnItemClickListener(this);
	}
	
	
	private void initPtr(){
		ptrLayout.setLastUpdateTimeRelateObject(this);
		// Horizontal drags do not start a pull, so sideways gestures on rows are not taken as
		// refresh.
		ptrLayout.disableWhenHorizontalMove(true);
		ptrLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// No progress dialog here because the pull header already shows progress; the
				// empty view is hidden until the response decides again.
				page=1;
				requestData(false);
				if(v_noresult.getVisibility()==View.VISIBLE)
					v_noresult.setVisibility(View.GONE);
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Checks listView rather than the content argument, so a pull starts only when the
				// list itself is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
		});
		
	}

	@Override
	public void setData() {

	}
	

	/**
	 * Out trade number returned by checkorder, forwarded to the pay screen as "no".
	 */
	private String trade_no;  //out_trade_no
	/**
	 * Request code for the pay screen; onActivityResult reacts only to the result code, not to
	 * which request it was.
	 */
	private static final int REQUEST_PAYSUCESS=4;
	/**
	 * 获取订单校验数据
	 */
	private void requestPayOrderData(boolean isShow,String orderid,final String paidMoney,final String title,final ArrayList<ItemShoppingCarGoods> lists){
		if(isShow)
			TUtils.openPragressDialog(context, "加载中...");
		
		RequestParams params=new RequestParams();
		params.addBodyParameter("out_trade_no", orderid);

		httpHelp.doPostRequestwithSingleLogin("http://shop.example/index.php?m=Mobile&c=orders&a=checkorder", params, isShow,
				new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				BaseResult baseResult=gson.fromJson(result, BaseResult.class);
				// The body is first read as BaseResult just for resultcode; only when it is 1 is
				// the same text parsed again as OrderCheckPrice.
				if(1==baseResult.getResultcode()){
					try {
						OrderCheckPrice item=OrderCheckPrice.formObject(result);
						trade_no=item.getOut_trade_no();
						
						isAllVitrueGoods=validateContainNatrueGoods(lists);
						
						Intent payintent = new Intent(context, OrderPayActivity.class);
						payintent.putExtra("total", paidMoney);
						payintent.putExtra("no", trade_no);
						payintent.putExtra("title", title);
						payintent.putExtra("jump",isAllVitrueGoods);
						// The pay screen gets the amount, trade number, title and the all-virtual
						// flag; a RESULT_OK back from it reloads this list.
						startActivityForResult(payintent, REQUEST_PAYSUCESS);
						
					} catch (JSONException e) {
						e.printStackTrace();
						TUtils.showToast(context, "数据解析失败");
					}
				}else{
					showSeverTips(baseResult.getInfo());
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				
			}
		}, mSingleLogin);
	}

	/**
	 * 确认收货
	 */
	private void requestRecieveData(boolean isShow,String type,String id){
		RequestParams params=new RequestParams();
		params.addBodyParameter("op", type);
		params.addBodyParameter("id", id);
		// Sends the current page and size alongside the action to the same orders endpoint as the
		// list; on success the info text is toasted and page 1 is reloaded with a progress dialog.
		params.addBodyParameter("p", ""+page);
		params.addBodyParameter("size", ""+defaultsize);

		httpHelp.doPostRequestwithSingleLogin("http://shop.example/index.php?m=Mobile&c=users&a=orders", params, isShow,
				new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				BaseAPPMode baseResult=gson.fromJson(result, BaseAPPMode.class);
				
				if(baseResult.getResultcode()==1){
					TUtils.showToast(context, baseResult.getInfo());
					page=1;
					requestData(true);
				}else{
					showSeverTips(baseResult.getInfo());
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				
			}
		},mSingleLogin);
	}
	
	
	/**
	 * 取消订单
	 */
	private void requestCancelData(boolean isShow,String type,String orderid){
		RequestParams params=new RequestParams();
		params.addBodyParameter("op", type);
		params.addBodyParameter("id", orderid);
		// Same shape as requestRecieveData, called with op 5 from the cancel dialog instead of 6.
		params.addBodyParameter("p", ""+page);
		params.addBodyParameter("size", ""+defaultsize);

		httpHelp.doPostRequestwithSingleLogin("http://shop.example/index.php?m=Mobile&c=users&a=orders", params, isShow,
				new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				
				Log.i("Gson", result);
				BaseAPPMode baseResult=gson.fromJson(result, BaseAPPMode.class);
				
				if(baseResult.getResultcode()==1){
					TUtils.showToast(context, baseResult.getInfo());
					page=1;
					requestData(true);
				}else{
					showSeverTips(baseResult.getInfo());
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				
			}
		},mSingleLogin);
	}
	

	@Override
	public void requestData(boolean isShow) {
		if(isShow)
			TUtils.openPragressDialog(context, "加载中...");
		
		RequestParams params=new RequestParams();
		// id is fixed at "0" here, whereas the receipt and cancel calls send a real order id with
		// op 6 or 5.
		params.addBodyParameter("op", requestType);
		params.addBodyParameter("id", "0");
		params.addBodyParameter("p", ""+page);
		params.addBodyParameter("size", ""+defaultsize);

		httpHelp.doPostRequestwithSingleLogin("http://shop.example/index.php?m=Mobile&c=users&a=orders", params, isShow,
				new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// Completed before parsing so the pull header closes whatever the response holds,
				// including errors and parse failures.
				ptrLayout.refreshComplete();
				BaseAPPMode baseResult=gson.fromJson(result, BaseAPPMode.class);
				
				if(baseResult.getResultcode()==1){
					try {
						// Replaces any earlier pages; a fresh adapter is built below on this list
						// each time.
						datas=ItemOrderList.formList(result);
						
						if(datas!=null&&!datas.isEmpty()){
							
							v_noresult.setVisibility(View.GONE);
							
							// With exactly 20 orders load-more stays on even if no more exist; the
							// next load-more then receives an empty page and only toasts the
							// server info.
							if(datas.size()<defaultsize)
								listView.setPullLoadEnable(false);
							else
								listView.setPullLoadEnable(true);
							
							adapter=new ItemOrderListAdapter(context, datas,requestType,mEditListener);
							listView.setAdapter(adapter);
						}else{
							// Dropping the adapter also makes onItemClick return early while the
							// list is empty.
							if(adapter!=null){
								adapter=null; 
								listView.setAdapter(null);
							}
							
							listView.setPullLoadEnable(false);
							v_noresult.setVisibility(View.VISIBLE);
						}
							
					} catch (JSONException e) {
						e.printStackTrace();
						TUtils.showToast(context, "数据解析失败");
					}
				}else{
					showSeverTips(baseResult.getInfo());
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				ptrLayout.refreshComplete();
			}
		},mSingleLogin);
	}
	

	private void requestMoreData(boolean isShow) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("op", requestType);
		params.addBodyParameter("id", "0");
		params.addBodyParameter("p", ""+page);
		params.addBodyParameter("size", ""+defaultsize);

		httpHelp.doPostRequestwithSingleLogin("http://shop.example/index.php?m=Mobile&c=users&a=orders", params, isShow,
				new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				// Stopped first so the footer resets on every successful response, whatever its
				// content.
				listView.stopLoadMore();
				
				BaseAPPMode baseResult=gson.fromJson(result, BaseAPPMode.class);
				
				if(baseResult.getResultcode()==1){
					try {
						ArrayList<ItemOrderList> items=ItemOrderList.formList(result);
						// An empty page is reported with the server's info text instead of being
						// appended.
						if(items==null||items.isEmpty())
							TUtils.showToast(context, baseResult.getInfo());
						else{
							// Appends to the list the current adapter was built on, then redraws
							// it.
							datas.addAll(items);
							adapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						TUtils.showToast(context, "数据解析失败");
					}
				}else{
					showSeverTips(baseResult.getInfo());
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
				// Steps page back so the next load-more asks for the same page again.
				page--;
				listView.stopLoadMore();
			}
		},mSingleLogin);
	}

	@Override
	public void showFragment(Fragment fragment) {

	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards taps before any data has loaded or after an empty reload cleared the adapter.
		if(adapter==null||adapter.getList()==null||adapter.getList().isEmpty())
			return;
		
		// 列表首项为下拉头部，位置需减一
		ItemOrderList item=(ItemOrderList) adapter.getList().get(position-1);
		
		if(item!=null){
			Intent intent=new Intent(context, OrderDetailActivity.class);
			
			intent.putExtra("item",item);
			intent.putParcelableArrayListExtra("cart",item.getCart_list());
			// The detail screen receives the order, its cart items and the numeric type; parseInt
			// throws if the type is not numeric.
			intent.putExtra("type",Integer.parseInt(requestType));
			startActivityForResult(intent,REQUESTDETAIL);
		}
	}
	
	/**
	 * Handed to each adapter built in requestData; confirm and cancel ask in a dialog before
	 * posting, while pay goes straight to the order check.
	 */
	private onConfirmListener mEditListener=new onConfirmListener() {
		
		public boolean onReciveGoods(final String orderid) {
			new TCustomDialog(context, null, getResources().getString(R.string.text_order_confirmrecieve),"取消","确定",true, new TCustomDialog.DialogListener() {
				
				@Override
				public void okClick(int position) {
					int type=6; // 确认收货
					requestRecieveData(true, ""+type, orderid);
				}
				
				@Override
				public void dissmissClick() {
				}

				@Override
				public void cancelClick() {
				}
			});
			return false;
		}
		
		@Override
		public boolean onCancleOrder(final String orderid) {
			new TCustomDialog(context, null, getResources().getString(R.string.tips_cancelorder),"取消","确定",true, new TCustomDialog.DialogListener() {
				
				@Override
				public void okClick(int position) {
					int type=5; // 取消订单
					requestCancelData(true, ""+type, orderid);
				}
				
				@Override
				public void dissmissClick() {
				}

				@Override
				public void cancelClick() {
				}
			});
			return false;
		}
		
		@Override
		public boolean onViewTransport(final String orderid) {
			
			return false;
		}
		
		@Override
		public boolean onPayOrder(final String orderid,final String paidMoney,final String title,final ArrayList<ItemShoppingCarGoods> lists) {
			requestPayOrderData(true, orderid,paidMoney,title,lists);
			return false;
		}
	};
	
	/**
	 * Toasts the server's message unless the single-login flag is set, in which case that one
	 * message is swallowed and the flag reset.
	 */
	private void showSeverTips(String tips){
		if(isShowLoginDilog)
			isShowLoginDilog=false;
		else
			TUtils.showToast(context, tips);
	}
	
	
	/**
	 * Row-level callbacks the adapter invokes; the ids passed back are the order ids posted to the
	 * server.
	 */
	public interface onConfirmListener{
		boolean onReciveGoods(String orderid);
		boolean onCancleOrder(String orderid);
		boolean onViewTransport(String id);
		boolean onPayOrder(String orderid,String paidMoney,String title,ArrayList<ItemShoppingCarGoods> lists);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any child returning RESULT_OK, whether detail or pay, reloads the list from page 1.
		if(resultCode==Activity.RESULT_OK)
			refreshDate();
		
		// A result code of -20014 from a child closes this list as well.
		if(resultCode==-20014)
			finish();
	}
}
