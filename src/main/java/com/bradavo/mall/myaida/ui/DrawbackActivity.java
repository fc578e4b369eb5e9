/*
 * Shows the user's orders that await receipt as a pull-to-refresh expandable list: each order from
 * the server is a group, and its goods become child rows with a header row before them and a
 * footer row after them. requestData, confirmReceipt, tuikuan and delete each post a parameter map
 * through ThinkHttRunnable with their own message code. mHandler hides the spinner and passes each
 * reply, by that code, to bindData or to a result method. mDataList is the shared state: bindData
 * replaces or extends it according to mPage, and the adapter and the child click listener read it
 * by group position.
 */
package com.bradavo.mall.myaida.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.myaida.ui.tuikuan.BackSelectGoodActivity;
import com.bradavo.mall.myaida.ui.tuikuan.TuiKuanUnit;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.bradavo.mall.widget.UiHelper.OnClickYesListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkUI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 待收货
 */
public class DrawbackActivity extends ThinkBaseActivity implements OnClickListener,
		OnRefreshListener2 {
	public static ArrayList<Activity> activityList = new ArrayList<Activity>();
	@ThinkBindingView(id = R.id.expandablelistview)
	private PullToRefreshExpandableListView mListView;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	/** 返回按钮 */
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	/** 标题显示 */
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	private DrawbackGroupAdapter mDrawbackGroupAdapter;
	private List<Map> mDataList;
	/**
	 * Page number sent as "p". Value 1 makes bindData replace mDataList; any higher value makes it
	 * append the returned orders.
	 */
	int mPage = 1;
	private ImageView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView uses the ThinkBindingView fields right after super.onCreate, so they must be
		// bound by the time it runs.
		setContentView(R.layout.activity_drawback);
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void onResume() {
		// Coming back from the detail, order or refund screens reloads from page 1, which replaces
		// the whole list rather than appending to it.
		mPage = 1;
		requestData();
		super.onResume();
	}

	private void initView() {
		mDataList = new ArrayList<Map>();
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setText("待收货");
		// 隐藏ExpandableListView默认的箭头图标
		mListView.mExpandableListView.setGroupIndicator(null);
		mListView.mExpandableListView
				.setOnGroupClickListener(new OnGroupClickListener() {
					// 点击当前组不能收回
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Consuming every group click keeps groups from collapsing; bindData
						// expands all of them after each load, so they stay open.
						return true;
					}
				});
		mDrawbackGroupAdapter = new DrawbackGroupAdapter();
		mListView.mExpandableListView.setAdapter(mDrawbackGroupAdapter);
		mListView.mExpandableListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Child rows map as follows: position 0 is the header, 1..size are goods
						// and size+1 is the footer. Only goods rows navigate, using goods index
						// childPosition - 1. With 3 goods the positions run 0..4, and tapping
						// position 2 opens goods index 1.
						@SuppressWarnings("unchecked")
						List<Map> childList = (List<Map>) mDataList
								.get(groupPosition).get("goods");
						if (childList != null
								&& childPosition != 0
								&& childPosition != childList.size() + 1) {
							Map communityMap = (Map) mDataList
									.get(groupPosition).get("communityshop");
							Intent mIntent = new Intent(parent.getContext(),
									CloudShopDetailActivity.class);
							mIntent.putExtra(
									"id_key",
									childList.get(childPosition - 1)
											.get("goodsID").toString());
							mIntent.putExtra("shopid_key", mDataList
									.get(groupPosition).get("communityshopID")
									.toString());
							// Concatenating with "" turns a missing community or name value into
							// the text "null" instead of throwing.
							mIntent.putExtra("community_key", ""
									+ communityMap.get("community"));
							mIntent.putExtra("shopname_key",
									"" + communityMap.get("name"));
							startActivity(mIntent);
						}
						return true;
					}
				});
		// Empty-state image; mHandler attaches it to the list's parent and makes it the list's
		// empty view on every reply.
		tv = new ImageView(this);
		tv.setImageResource(R.drawable.list_is_empty);
		tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		tv.setScaleType(ScaleType.CENTER);
		mListView.setOnRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
		}
	}

	/**
	 * Shows the spinner only if it is hidden, then requests order list op "2" for mPage. The reply
	 * arrives as message 2004 and goes to bindData.
	 */
	private void requestData() {
		if (mLoadingPB != null && !mLoadingPB.isShown())
			mLoadingPB.setVisibility(View.VISIBLE);
		Map mMap = new HashMap();
		mMap.put("m", "mobile");
		mMap.put("c", "users");
		mMap.put("a", "orders");
		mMap.put("uid", UserMode.getEntity(getBaseContext()).uid);
		mMap.put("op", "2");
		mMap.put("p", "" + mPage);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://shop.example/index.php",
				mMap, 1, 2);
		runnable.exec(mHandler, 2004);
	}

	/**
	 * 确认收货
	 * 
	 * @param order
	 */
	private void confirmReceipt(String order) {
		// Sends op "5" for one order id. The reply arrives as message 3002 and goes to
		// result_more.
		if (mLoadingPB != null && !mLoadingPB.isShown())
			mLoadingPB.setVisibility(View.VISIBLE);
		Map mMap = new HashMap();
		mMap.put("m", "mobile");
		mMap.put("c", "users");
		mMap.put("a", "orders");
		mMap.put("uid", UserMode.getEntity(getBaseContext()).uid);
		mMap.put("op", "5");
		mMap.put("id", order);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://shop.example/index.php",
				mMap, 1, 2);
		runnable.exec(mHandler, 3002);
	}

	/**
	 * 二级列表View
	 * 
	 * @param groupPosition
	 * @param childPosition
	 * @param parent
	 * @return
	 */
	private View initChildView(int groupPosition, int childPosition,
			ViewGroup parent) {
		// A new view is inflated on every call, because getChildView never passes convertView
		// here. Row type is chosen from childPosition against the goods count.
		final String order_id = mDataList.get(groupPosition).get("id")
				.toString();
		@SuppressWarnings("unchecked")
		List<Map> childList = (List<Map>) mDataList.get(groupPosition).get(
				"goods");
		final Map data = mDataList.get(groupPosition);
		final Map communit = (Map) mDataList.get(groupPosition).get(
				"communityshop");
		View view;
		// A null goods list gives zero rows through getChildrenCount. An empty list gives two
		// rows, and both land in the else branch as blank Views.
		if (childList != null && childList.size() > 0) {
			// The header takes the order number from the first goods entry's "num", not from the
			// order map. Tapping it opens OrderDescActivity with the order id and ordertype 2.
			if (childPosition == 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_pending_receipt_item_header, null);
				((TextView) ThinkUI.findViewById(view, R.id.order_textview))
						.setText(childList.get(childPosition).get("num") != null ? "订单号:"
								+ childList.get(childPosition).get("num")
										.toString()
								: "");
				((TextView) ThinkUI.findViewById(view, R.id.order_textview))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										DrawbackActivity.this,
										OrderDescActivity.class);
								intent.putExtra("orderid", order_id);
								intent.putExtra("ordertype", 2);
								startActivity(intent);
							}
						});
			} else if (childPosition < childList.size() + 1) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.adapter_unpay2, null);
				// When masterpic is missing, imgurl stays empty and only the fixed host prefix is
				// requested. Missing price, saleprice and number fall back to ￥0.00 and *0.
				String imgurl = "";
				if (childList.get(childPosition - 1).get("masterpic") != null)
					imgurl = childList.get(childPosition - 1).get("masterpic")
							.toString();
				imgurl = "http://shop.example" + imgurl;
				ImageLoader.getInstance().displayImage(imgurl,
						(ImageView) ThinkUI.findViewById(view, R.id.goodimg),
						Config.IMAGE_ORDER_OPTIONS);
				((TextView) ThinkUI.findViewById(view, R.id.goodsname)).setText(childList
						.get(childPosition - 1).get("goodsname") != null ? childList
						.get(childPosition - 1).get("goodsname").toString()
						: "");
				((TextView) ThinkUI.findViewById(view, R.id.saleprice))
						.setText(childList.get(childPosition - 1)
								.get("saleprice") != null ? "￥"
								+ childList.get(childPosition - 1)
										.get("saleprice").toString()
								: "￥0.00");
				((TextView) ThinkUI.findViewById(view, R.id.price)).setText(childList
						.get(childPosition - 1).get("price") != null ? "￥"
						+ childList.get(childPosition - 1).get("price")
								.toString() : "￥0.00");
				((TextView) ThinkUI.findViewById(view, R.id.number)).setText(childList
						.get(childPosition - 1).get("number") != null ? "*"
						+ childList.get(childPosition - 1).get("number")
								.toString() : "*0");
				// 商家店名
				((TextView) ThinkUI.findViewById(view, R.id.shopname)).setText(""
						+ (communit != null ? communit.get("name") : ""));
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.view_pending_receipt_item_footer, null);
				// Shows paidmoney plus postage using BigDecimal so decimal amounts add exactly;
				// for example 12.50 + 5.00 shows ￥17.50. Both fields must be present and numeric,
				// or toString or the constructor throws.
				BigDecimal bd = new BigDecimal(mDataList.get(groupPosition)
						.get("paidmoney").toString());
				BigDecimal bd1 = new BigDecimal(mDataList.get(groupPosition)
						.get("postage").toString());
				bd.add(bd1);
				((TextView) ThinkUI.findViewById(view, R.id.money_textview)).setText("￥"
						+ bd.add(bd1).toString());
				((TextView) ThinkUI.findViewById(view, R.id.delivery_state))
						.setText(TuiKuanUnit.getSendGoodsState(("" + (mDataList
								.get(groupPosition).get("issend") != null ? mDataList
								.get(groupPosition).get("issend").toString()
								: "")), "" + data.get("methods")));

				// Enables or disables the refund and confirm buttons in this footer from the
				// order's state fields.
				refund(view, groupPosition, data);
				// The dial icon gets a listener only when the order has a communityshop map; a
				// missing tel becomes an empty number.
				if (communit != null) {
					final String tel = communit.get("tel") != null ? communit
							.get("tel").toString() : "";
					((ImageView) ThinkUI.findViewById(view, R.id.dialer_imageview))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialerMerchant(tel);
								}
							});
				}
			}
		} else {
			view = new View(this);
		}
		return view;
	}

	/**
	 * 退款、确认收货按钮
	 * 
	 * @param groupPosition
	 * @param data
	 */
	private void refund(View view, int groupPosition, final Map data) {
		// Neither button is enabled unless is_refund is "1". Refund needs ispay 1, 3 or 5,
		// refund_times below 1 and issend 0 or 4. Confirm needs ispay 1 or 3 and issend 4.
		// Example: ispay "3", refund_times "0", issend "4" enables both; issend "0" enables refund
		// only.
		Button drawbackButton = (Button) ThinkUI.findViewById(view, R.id.drawback_button);
		Button gatheringButton = (Button) ThinkUI.findViewById(view, R.id.gathering_button);
		final String order_id = data.get("id").toString();
		final String payState = "" + data.get("ispay");
		final String isRefund = "" + data.get("is_refund");
		final String refundTimes = "" + data.get("refund_times");
		final String isSend = "" + data.get("issend");
		// parseInt runs only after the is_refund and ispay checks pass. It then needs refund_times
		// to be numeric; a missing key becomes "null" and throws.
		if (isRefund.equals("1")) {
			if ((payState.equals("1") || payState.equals("3") || payState
					.equals("5"))
					&& Integer.parseInt(refundTimes) < 1
					&& (isSend.equals("0") || isSend.equals("4"))) {
				drawbackButton.setEnabled(true);
			} else {
				drawbackButton.setEnabled(false);
			}
			if ((payState.equals("1") || payState.equals("3"))
					&& isSend.equals("4")) {
				gatheringButton.setEnabled(true);
			} else {
				gatheringButton.setEnabled(false);
			}
		} else {
			drawbackButton.setEnabled(false);
			gatheringButton.setEnabled(false);
		}
		// Listeners are attached whatever the state; a disabled button does not deliver clicks.
		// Refund passes the whole order map as JSON under "data".
		drawbackButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到退款页面
				Intent intent = new Intent(DrawbackActivity.this,
						BackSelectGoodActivity.class);
				String datas = ThinkJsonU.MapToJSON(data);
				intent.putExtra("data", datas);
				startActivity(intent);
			}
		});
		gatheringButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialerMerchantOK(order_id);
			}
		});

	}
	
	
	/**
	 * Only the Yes answer of the question dialog sends the confirm request for this order id.
	 */
	public void dialerMerchantOK(final String order_id) {
		
		UiHelper.showQuestionDialog_ex(DrawbackActivity.this, "确认收货", "您确认收货吗?",
				new OnClickYesListener() {
					@Override
					public void onClickYes() {
						confirmReceipt(order_id);
					}
				}, null);
	}

	/**
	 * 拨打商家电话
	 * 
	 * @param tel
	 */
	private void dialerMerchant(final String tel) {
		// ACTION_CALL dials straight away without the dialer screen, which needs the CALL_PHONE
		// permission; this dialog is the user's only chance to back out.
		UiHelper.showQuestionDialog_ex(DrawbackActivity.this, "联系商家", "确定要拨打商家电话"
				+ tel + "吗?", new OnClickYesListener() {
			@Override
			public void onClickYes() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ tel));
				startActivity(intent);
			}
		}, null);
	}

	/**
	 * The OK button sends whatever text was typed, empty included, as the refund reason. Cancel
	 * only closes the dialog.
	 */
	private void showRefund(final String order) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("申请退款");

		final EditText editText = new EditText(this);
		editText.setLines(10);
		editText.setHint("请输入退款原因");
		editText.setGravity(Gravity.TOP | Gravity.LEFT);
		editText.setPadding(20, 0, 20, 0);
		editText.setBackgroundResource(R.drawable.edittext_input_selector);
		editText.setHintTextColor(getResources().getColor(
				R.color.list_time_color));

		builder.setView(editText);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tuikuan(order, editText.getText().toString());
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 申请退款
	 * 
	 * @param order
	 * @param msg
	 */
	protected void tuikuan(String order, String msg) {
		if (mLoadingPB != null && !mLoadingPB.isShown())
			mLoadingPB.setVisibility(View.VISIBLE);
		Map mMap = new HashMap();
		mMap.put("m", "mobile");
		mMap.put("c", "users");
		mMap.put("a", "orders");
		mMap.put("uid", UserMode.getEntity(getBaseContext()).uid);
		mMap.put("op", "6");
		mMap.put("id", order);
		mMap.put("bak", msg);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://shop.example/index.php",
				mMap, 1, 2);
		runnable.exec(mHandler, 3003);
	}

	@SuppressWarnings("unchecked")
	protected void result_more(Object result) {
		if (result != null) {
			Map<String, Object> map = (Map<String, Object>) result;
			if (((String) map.get("resultcode").toString()).equals("1")) {
				mPage = 1;
				requestData();
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			} else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}

	@SuppressWarnings("unchecked")
	protected void result_more2(Object result) {
		if (result != null) {
			Map<String, Object> map = (Map<String, Object>) result;
			if (((String) map.get("resultcode").toString()).equals("1")) {// 申请退款返回
				requestData();
				Tools.showMsg(this, "您的退款申请已提交，请等待工作人员与您联系");
			} else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}

	/**
	 * 删除订单
	 * 
	 * @param orderId
	 *            订单ID
	 */
	private void delete(String orderId) {
		// 提示显示
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "orders");
		map.put("op", "3");
		map.put("id", orderId);
		map.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable runnbale = new ThinkHttRunnable("http://shop.example/index.php",
				map, 1, 2);
		runnbale.exec(mHandler, 3005);
	}

	/**
	 * 删除订单返回
	 */
	protected void result_dele(Object result) {
		// Unlike the other result handlers, this one trims resultcode before comparing it with
		// "1".
		if (result != null) {
			Map<String, Object> map = (Map<String, Object>) result;
			if (map.get("resultcode").toString().trim().equals("1")) {
				Tools.showMsg(this, "删除成功");
				mPage = 1;
				requestData();
			} else {
				String info = map.get("info").toString();
				Tools.showMsg(this, info);
			}
		} else {
			showNetErrorMsg();
		}
	}

	/**
	 * 二级列表adapter
	 * 
	 */
	class DrawbackGroupAdapter extends BaseExpandableListAdapter {

		/**
		 * Returns no object; row data is read straight from mDataList by position in initChildView
		 * instead.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View view = initChildView(groupPosition, childPosition, parent);
			return view;
		}

		@SuppressWarnings("unchecked")
		@Override
		public int getChildrenCount(int groupPosition) {
			List<Map> goods = (List<Map>) mDataList.get(groupPosition).get("goods");
			// Adds two rows, one for the header and one for the footer; for example 3 goods give 5
			// child rows.
			return goods != null ? goods.size() + 2 : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mDataList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mDataList != null ? mDataList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view;
			// Only the first group shows the R.layout.test view. Every later group gets a gray
			// TextView that acts as a separator between orders.
			if (groupPosition == 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.test, null);
			} else {
				view = new TextView(parent.getContext());
				view.setBackgroundColor(parent.getContext().getResources()
						.getColor(R.color.gray_bg));
			}
			return view;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	/**
	 * Every reply comes back here with its request's code in msg.what. The spinner is hidden
	 * before dispatch, whatever the outcome.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			handler(msg);
		}

		private void handler(Message msg) {
			// Removing and then re-adding tv keeps it attached to the list's parent exactly once,
			// however many replies arrive. The parent must be a ViewGroup that accepts addView.
			ViewGroup parent = (ViewGroup) mListView.getParent();
			parent.removeView(tv);
			if (tv.getParent() == null) {
				parent.addView(tv);
			}
			mListView.setEmptyView(tv);
			Object obj = msg.obj;
			switch (msg.what) {
			case 2004:
				bindData(obj);
				break;
			/** 确认收货 */
			case 3002:
				result_more(msg.obj);
				break;
			// 申请退款
			case 3003:
				result_more2(msg.obj);
				break;
			/** 删除 */
			case 3005:
				result_dele(msg.obj);
				break;
			}
		}

		// Handler 中绑定数据
		@SuppressWarnings("unchecked")
		private void bindData(Object data) {// 数据绑定
			// Ends the pull-to-refresh indicator first, so it stops for success, failure and error
			// codes alike.
			mListView.onRefreshComplete();
			List<Map> list;
			if (data != null) {
				Map resultmap = (Map) data;
				// Requires resultcode in the reply; any code other than "1" shows the server's
				// info as a toast and leaves the list untouched.
				if ("1".equals(resultmap.get("resultcode").toString())) {
					if (resultmap != null) {
						list = (List<Map>) resultmap.get("list");
						// On page 1 the returned list replaces everything. A null list empties the
						// adapter and returns early, so tv shows as the empty view.
						if (mPage == 1) {
							mDataList = list;
							if (mDataList == null) {
								mDrawbackGroupAdapter.notifyDataSetChanged();
								return;
							}
						} else {
							// On later pages a null list changes nothing; otherwise the new orders
							// are appended.
							if (list != null && mDataList == null)
								mDataList = list;
							else if (list != null)
								mDataList.addAll(list);
						}
						mDrawbackGroupAdapter.notifyDataSetChanged();
						// 默认展开所有二级列表
						for (int i = 0; i < mDrawbackGroupAdapter
								.getGroupCount(); i++)
							mListView.mExpandableListView.expandGroup(i);
					} else {
						showNetErrorMsg();
					}
				} else {
					TUtils.showToast(DrawbackActivity.this, ""
							+ resultmap.get("info"));
				}
			} else {
				showNetErrorMsg();
			}
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pulling down restarts from page 1 so bindData replaces the list.
		mPage = 1;
		requestData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Pulling up asks for the next page, which bindData appends to mDataList.
		mPage++;
		requestData();
	}

}
