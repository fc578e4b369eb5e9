/*
 * Shows a paged, pull-to-refresh list of goods filtered by the type, new-user and product values
 * passed in the launching intent, and lets the user add an item to the cart straight from a row.
 * onCreate builds the views and the adapter before the first requestData call. requestData posts
 * the filter plus the current page and merges the JSON reply into listData, the list the adapter
 * renders. A row's buy button records its screen position in location and posts an add-to-cart
 * request. On success a fly-to-cart animation plays, and when it ends the server's cart count is
 * stored in the static Constants.shopcar_number and the badge is redrawn.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.constants.Constants;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.base.BaseAPPMode;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.home.HomeGoodsProject;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.support.xlistview.XListView;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.BodyListViewAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.utils.TbAnimation;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

public class BodyListActvity extends ParentFragmentActivity {
	private TextView mMessageNotify;// 购物车数量
	private XListView xListView;
	private BodyListViewAdapter adapter;
	private ArrayList<HomeGoodsProject> listData;
	/**
	 * Page number sent as "p". Page 1 means the next reply replaces the list, and higher values
	 * append. The refresh and load-more listeners set it before calling requestData, and a failed
	 * load-more steps it back.
	 */
	private int page = 1;
	private View noDataLayout;
	private String titleStr;

	private String typeId, isnewuser, productg;
	private ProgressBar progressBar;
	protected TbAnimation tbAnimation;
	/**
	 * Screen coordinates of the last tapped buy button. buyNum fills it, and the add-to-cart
	 * callback later reads it as the animation's start point.
	 */
	protected int[] location;
	private BaseAPPMode shopCarData;
	private ImageView animationImg;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_bodylist);
		// The title and the three filter values come from the launching intent; the filter values
		// are sent unchanged as request body parameters.
		titleStr = getIntent().getStringExtra("titleFlag");
		typeId = getIntent().getStringExtra("bodyTypeFlag");
		isnewuser = getIntent().getStringExtra("bodyIsNewUserFlag");
		productg = getIntent().getStringExtra("bodyProductgFlag");

		listData = new ArrayList<HomeGoodsProject>();
		tbAnimation = new TbAnimation(context);

		initView();
		setData();
		requestData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the badge on each resume, because the cart count is a static value that other
		// screens can change while this one is hidden.
		setCartNumData();
	}

	@Override
	public void initView() {
		mMessageNotify = (TextView) findViewById(R.id.message_notification);
		titleBackFragment = new TitleBackFragment().newInstance("", -1, titleStr, "", R.drawable.icon_search, "");

		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() {

			@Override
			public void onClikRight() {
				intent = new Intent(context, SearchActivity.class);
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
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		animationImg = (ImageView) findViewById(R.id.animationImg);

		xListView = (XListView) findViewById(R.id.bodylist_listview);
		xListView.setPullLoadEnable(true);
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

		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(context, GoodDetailActivity.class);
				// Positions are one ahead of listData, so position - 1 picks the item; the same
				// index supplies both the detail url and the goods id.
				intent.putExtra("url", listData.get(position - 1).getUrl());
				intent.putExtra("goodID", listData.get(position - 1).getId());
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_imageview:
			// Only a non-null entity that reports logged in reaches the cart; any other case opens
			// the login screen.
			if (UserMode.getEntity(context) == null || !UserMode.getEntity(context).userLogin()) {
				startActivity(new Intent(context, LoginActivity.class));
			} else {
				startActivity(new Intent(context, ShoppingCarActivity.class));
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void setData() {
		adapter = new BodyListViewAdapter(context, listData);
		adapter.setListener(new BodyListViewAdapter.BuyNumLintener() {

			@Override
			public void buyNum(View v, int position) {

				if (!UserMode.getEntity(context).userLogin()) {
					intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				} else {
					// Ignores taps while a previous fly animation is still running, so location is
					// not overwritten mid-flight and no second request is sent.
					if (tbAnimation.getIsAnimationFinish()) {
						location = new int[2];
						v.getLocationOnScreen(location);

						// Loads the item's main picture into the image that the animation will
						// move.
						bitmapHelp.display(animationImg, listData.get(position).getMasterpic());
						UpCartNum(false, listData.get(position).getId(), "1");
					}
				}
			}
		});
		xListView.setAdapter(adapter);
	}

	@Override
	public void requestData(boolean isShow) {
		final boolean isRefresh;
		// Captured once per request as a final flag, so the callback still knows whether this was
		// a page-1 load even if page changes before the reply arrives.
		if (page == 1) {
			isRefresh = true;
		} else {
			isRefresh = false;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("typeid", typeId);
		params.addBodyParameter("isnewuser", isnewuser);
		params.addBodyParameter("productg", productg);
		params.addBodyParameter("p", String.valueOf(page));

		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=GoodsList", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				HomeData allData = gson.fromJson(result, HomeData.class);

				if (allData == null || allData.getResultcode() != 1) {
					if (listData.size() == 0) {
						noDataLayout.setVisibility(View.VISIBLE);
					}
					TUtils.showToast(context, allData != null ? allData.getInfo() : "呜呜~加载失败了~刷新试试");
					// A failed load-more undoes the increment made in onLoadMore, so the next pull
					// asks for the same page again: if page 3 fails, page drops to 2 and the next
					// load-more requests 3.
					if (!isRefresh) {
						page--;
					}
					return;
				}
				// An empty reply shows the no-data layout only when nothing is listed yet; with
				// rows already shown it falls through and toasts the server's info instead.
				if ((allData.getGoods_list() == null || allData.getGoods_list().size() <= 0) && listData.size() == 0) {
					noDataLayout.setVisibility(View.VISIBLE);
					return;
				}

				if (isRefresh) {
					// Page 1 replaces the list, so the old rows are dropped before the new ones
					// are added.
					listData.clear();
					adapter.notifyDataSetChanged();
				}

				noDataLayout.setVisibility(View.GONE);
				if (allData.getGoods_list() != null && allData.getGoods_list().size() != 0) {
					listData.addAll(allData.getGoods_list());
					adapter.notifyDataSetChanged();
				} else {
					TUtils.showToast(context, allData.getInfo());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String errMsg) {
				xListView.stopRefresh();
				xListView.stopLoadMore();
				if (!isRefresh) {
					page--;
				}
			}
		});
	}

	/**
	 * 添加商品
	 * 
	 * @param mGoodID
	 * @param num
	 */
	private void UpCartNum(boolean isShow, String mGoodID, String num) {
		// Posts one add-to-cart request with the goods id, the quantity and the user's token; the
		// progress bar stays visible until either callback hides it.
		progressBar.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams();
		params.addBodyParameter("goodsid", mGoodID);
		params.addBodyParameter("token", UserMode.getEntity(context).getToken());
		params.addBodyParameter("num", num);

		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Goods&a=AddCart", params, isShow,
				new HttpHelp.HttpHelpCallBack() {

			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				shopCarData = gson.fromJson(result, HomeData.class);

				if (shopCarData != null && shopCarData.getResultcode() == 1) {
					tbAnimation.setAnimationListener(new TbAnimation.AnimationListener() {
						@Override
						public void onAnimationEnd() {
							// Runs only when the animation ends, so the badge changes as the image
							// lands; an empty count string stores 0.
							Constants.shopcar_number = shopCarData != null
									&& !TextUtils.isEmpty(shopCarData.getCount()) ? Integer.valueOf(shopCarData
									.getCount()) : 0;
							setCartNumData();
						}
					});
					// Starts the image centred above the tapped button and flies it to the
					// horizontal centre of the screen, 100dp above the bottom; a button at (200,
					// 800) with a 40x40 image starts at (180, 760).
					tbAnimation.startAnimation(animationImg, location[0] - animationImg.getWidth() / 2, location[1]
							- animationImg.getHeight(),
							TUtils.getScreenWidth((Activity) context) / 2 - animationImg.getWidth() / 2,
							TUtils.getScreenHeight((Activity) context) - animationImg.getHeight() / 2
									- TUtils.dipTopx(context, 100.0F));

				} else if (shopCarData != null) {
					TUtils.showToast(context, shopCarData.getInfo());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String errMsg) {
				progressBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void showFragment(Fragment fragment) {
	}

	private void setCartNumData() {
		// Counts below 1 hide the badge, but the text is still set and the scale animation still
		// runs.
		if (Constants.shopcar_number < 1) {
			mMessageNotify.setVisibility(View.GONE);
		} else {
			mMessageNotify.setVisibility(View.VISIBLE);
		}
		mMessageNotify.setText(String.valueOf(Constants.shopcar_number));
		TUtils.startAnimScale(context, mMessageNotify);
	}
}
