/*
 * Home recommendation screen that shows an ad banner and three product image groups for the
 * currently selected shop. When Config.getNetWork is true, getData sends two requests whose
 * replies come back through mHandler: what 3004 goes to result_tj and fills the ad widget, and
 * what 3002 goes to result_goods and fills the groups. Otherwise the screen replays the last JSON
 * those two methods cached in shared data. The selected shop is stored as JSON under "savearea".
 * getLastArea reads it on create and on every focus gain, and result_goods rewrites it, so mShopid
 * stays in step with that stored value.
 */
package com.bradavo.mall.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.R;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.cloudshop.ui.ChoiceCommunityActivity;
import com.bradavo.mall.cloudshop.ui.CloudShopActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.express.ui.DeliveryActivity;
import com.bradavo.mall.loveorder.ui.LoveOrderActivity;
import com.bradavo.mall.loveorder.ui.MilkDetailActivity;
import com.bradavo.mall.loveorder.ui.OrderNewsActivity;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.neaby.ui.NearbyActivity;
import com.bradavo.mall.neaby.ui.NearbyDetailActivity;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.pub.ui.WebActivity;
import com.bradavo.mall.widget.AdWidget;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.wedget.ThinkViewImageMoreLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 概要：推荐
 */
public class RecommendActivity<T> extends ThinkBaseActivity implements
		PullToRefreshBase.OnRefreshListener, View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String TAG = RecommendActivity.class.getSimpleName();
	@ThinkBindingView(id = R.id.ad)
	AdWidget mAdWidget;
	@ThinkBindingView(id = R.id.scrollview)
	PullToRefreshScrollView mScrollView;
	@ThinkBindingView(id = R.id.tejia_group)
	ThinkViewImageMoreLayout mThinkViewImageMoreLayout;
	@ThinkBindingView(id = R.id.dalibao_group)
	ThinkViewImageMoreLayout mDalibaogroup;
	@ThinkBindingView(id = R.id.xinping_group)
	ThinkViewImageMoreLayout mXingPingGroup;

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	ImageView mLeftView;
	protected ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * Set to false on the first focus gain; no other code here reads it.
	 */
	boolean isfirst = true;
	/**
	 * 商铺id
	 */
	private String mShopid = null;
	/**
	 * 小区ID
	 */
	private String mXiaoquID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend);
		// initView dereferences the annotated view fields, so they must already hold their views
		// by the time it runs.
		super.onCreate(savedInstanceState);
		initView();
		// Runs after initView. If a saved area exists, mShopid is still null here, so the id
		// counts as changed and getData fires a second time.
		getLastArea();

	}

	/**
	 * Sends both requests; their replies can arrive in either order, since each is handled on its
	 * own what code.
	 */
	private void getData() {

		getHomeDate(mShopid);
		getAd();

	}

	@SuppressWarnings("unchecked")
	private void initView() {
		mTitleView.setText("示例社区>");
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
		mAdWidget.InitView(1);
		mAdWidget.setOnItemClickListener(this);
		mLeftView.setImageResource(R.drawable.mainicon);
		mLeftView.setVisibility(View.GONE);
		// The fallback below rebuilds the screen from the "lasttj"/"tj" and "last"/"last_goods"
		// entries that result_tj and result_goods write after each reply they handle.
		boolean isOK = Config.getNetWork(this);
		if (isOK) {
			getData();

		} else {

			Map<String, String> tj_map = ThinkSharedDataHelp.getData(
					this.getApplicationContext(), "lasttj",
					new String[] { "tj" });
			if (null != tj_map) {
				Object tj_obj = tj_map.get("tj");
				if (null != tj_obj) {
					String tj = tj_obj.toString();
					Map<String, Object> map1 = ThinkAnalyze.AnalyzeResult(tj);
					if (null != map1) {
						result_tj(map1);
					}
				}
			}
			Map<String, String> good_map = ThinkSharedDataHelp
					.getData(this.getApplicationContext(), "last",
							new String[] { "last_goods" });
			if (null != good_map) {
				Object good_obj = good_map.get("last_goods");
				if (null != good_obj) {
					String good = good_obj.toString();
					Map<String, Object> map2 = ThinkAnalyze.AnalyzeResult(good);
					if (null != map2) {
						result_goods(map2);
					}
				}
			}
		}

	}

	/**
	 * 概述：获取广告
	 */
	private void getAd() {

		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "index");
		map.put("a", "tj");
		map.put("otype", "1");
		map.put("platform", "Android");
		// The uid stays "-1" unless the user is logged in.
		String uid = "-1";
		boolean isLogin = UserMode.getEntity(this).UserLogin();
		if (isLogin) {
			uid = UserMode.getEntity(this).uid;
		}
		map.put("uid", uid);
		ThinkHttRunnable runnable = new ThinkHttRunnable(
				"http://d.shop.example/index.php", map, 1, 2);
		// The reply arrives in mHandler with what 3004, which routes it to result_tj.
		runnable.exec(mHandler, 3004);

	}

	@Override
	protected void onDestroy() {
		mAdWidget.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (isfirst && hasFocus) {

			isfirst = false;
		}

		if (hasFocus) {

			// Returning from ChoiceCommunityActivity gives the window focus again, which is how a
			// newly picked community gets loaded.
			getLastArea();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	public void getLastArea() {
		// 获取上次选择的小区地址
		Map<String, String> map = ThinkSharedDataHelp.getData(
				RecommendActivity.this, "savearea",
				new String[] { "savearea" });
		if (null != map) {
			Object obj = map.get("savearea");
			if (null != obj) {
				String area_info = obj.toString();
				if (!ThinkStringU.isEmpty(area_info)) {
					Communicaty comm = new Communicaty();
					boolean isOk = ThinkJsonU.JsonToObject(area_info, comm);
					if (isOk) {
						String shopid = comm.getId();
						// changed must be computed before mShopid is overwritten. With mShopid "5"
						// and a saved id "7", changed is true and getData runs; a second focus
						// with "7" saved fetches nothing.
						boolean changed = !shopid.equals(mShopid);
						mShopid = comm.getId();
						mXiaoquID = comm.getXiaoquId();
						ThinkLog.e(TAG, shopid + ":" + mShopid);
						if (changed) {
							mShopid = shopid;
							getData();
						}
						// The title is refreshed from the saved name even when the id is
						// unchanged.
						mTitleView.setText(comm.getName() + ">");
					}
				} else {
					ThinkLog.e(TAG, "area_info is null");
				}
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		this.getData();
	}

	@Override
	public void onClick(View v) {
		// The tejia_all, dalibao_all and xingping_all buttons pass the "class" values 2, 3 and 1,
		// the same keys result_goods uses to pick the tejia, dalibao and xinping lists.
		switch (v.getId()) {
		case R.id.top1: {
			Intent intent = new Intent(this, CloudShopActivity.class);
			startActivity(intent);

		}
			break;
		case R.id.top2: {
			Intent intent = new Intent(this, LoveOrderActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.top3: {
			Intent intent = new Intent(this, NearbyActivity.class);
			startActivity(intent);

		}
			break;
		case R.id.top4: {
			boolean isLogin = UserMode.getEntity(this).UserLogin();
			if (isLogin) {
				Intent intent = new Intent(this, DeliveryActivity.class);
				startActivity(intent);

			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.tejia_all: {
			Intent intent = new Intent(this, CloudShopActivity.class);
			intent.putExtra("class", 2);
			startActivity(intent);
		}
			break;
		case R.id.dalibao_all: {
			Intent intent = new Intent(this, CloudShopActivity.class);
			intent.putExtra("class", 3);
			startActivity(intent);
		}
			break;
		case R.id.xingping_all: {
			Intent intent = new Intent(this, CloudShopActivity.class);
			intent.putExtra("class", 1);
			startActivity(intent);
		}
			break;
		case R.id.title_bar_center_textview: {
			Intent intent = new Intent(this, ChoiceCommunityActivity.class);
			// The chooser is asked to store its pick under "savearea", which getLastArea reads
			// when this screen regains focus.
			intent.putExtra("savearea", true);
			startActivity(intent);
		}
			break;

		// 商品图片的 id
		case 2000: {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) v.getTag();
			String shequid = mShopid;
			String goodid = map.get("id").toString();
			Intent intent = new Intent(this, CloudShopDetailActivity.class);
			intent.putExtra("id_key", goodid);
			intent.putExtra("community_key", mXiaoquID);
			intent.putExtra("shopid_key", shequid);
			startActivity(intent);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 概述：网络响应
	 * 
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3002: {
				// Both replies end the pull-to-refresh state; whichever arrives first does so.
				mScrollView.onRefreshComplete();
				result_goods(msg.obj);
			}
				break;
			case 3004: {
				mScrollView.onRefreshComplete();
				result_tj(msg.obj);

			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		}
	};

	/**
	 * 获取首页热点数据
	 * 
	 * @param shopID
	 *            店铺id
	 */
	private void getHomeDate(String shopID) {

		Map<String, String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "goods");
		map.put("a", "topindex");
		map.put("class", "0");
		if (null != shopID) {
			map.put("shopID", shopID);
		}
		ThinkHttRunnable runnable = new ThinkHttRunnable(
				"http://d.shop.example/index.php", map, 1, 2);
		// The reply arrives in mHandler with what 3002, which routes it to result_goods.
		runnable.exec(mHandler, 3002);
	}

	@SuppressWarnings("unchecked")
	protected void result_tj(Object obj) {
		try {
			if (null != obj) {
				Map<String, Object> map = (Map<String, Object>) obj;
				String code = map.get("resultcode").toString().trim();
				// Only resultcode "50" is handled as ad data; any other code shows the reply's
				// "info" text.
				if (code.equals("50")) {
					/************************** 保存上一次请求的 ui ******************************/
					String shouye_tj = ThinkJsonU.MapToJSON(map);
					if (null != shouye_tj) {
						Map<String, String> save_tj = new HashMap<String, String>(
								1);
						save_tj.put("tj", shouye_tj);
						ThinkSharedDataHelp.saveData(this
								.getApplicationContext(), "lasttj", save_tj);
					}
					List<Map<String, Object>> list = (List<Map<String, Object>>) map
							.get("list");
					if (null != list) {
						for (Map<String, Object> maps : list) {
							String img_url = "http://d.shop.example"
									+ maps.get("path").toString();
							maps.put("path", img_url);
						}
						mAdWidget.setData(list, "path");
						mAdWidget
								.setBackgroundDrawable(new ColorDrawable(
										0x00ffffff));
					}

				} else {
					String info = map.get("info").toString();
					showMsg(info);
				}

			} else {
				showNetErrorMsg();
			}

		} catch (Exception e) {

		}

	}

	@SuppressWarnings("unchecked")
	protected void result_goods(Object obj) {

		if (null != obj) {
			Map<String, Object> map = (Map<String, Object>) obj;
			/************************** 保存上一次请求的ui ******************************/
			String shouye_goods = ThinkJsonU.MapToJSON(map);
			if (null != shouye_goods) {
				Map<String, String> save_goods = new HashMap<String, String>(1);
				save_goods.put("last_goods", shouye_goods);
				ThinkSharedDataHelp.saveData(this.getApplicationContext(),
						"last", save_goods);
			}
			if (null != map.get("resultcode")) {
				String code = map.get("resultcode").toString().trim();
				if (code.equals("28")) {// 店铺

					// Adopting the shop from the reply and saving it through saveCommunity means
					// the next getLastArea finds the same id and does not fetch again.
					mShopid = map.get("shopID").toString();
					Map comm = (Map) map.get("shop");
					Object community = comm.get("community");
					if (null != community) {
						mXiaoquID = community.toString();
					}

					String shop_name = ((Map) map.get("shop")).get("name")
							.toString();
					mTitleView.setText(shop_name + ">");

					Communicaty conn = new Communicaty();
					conn.setId(mShopid);
					conn.setName(shop_name);
					conn.setCommunicatyId(mXiaoquID);
					conn.setXiaoquId(mXiaoquID);
					saveCommunity(conn);

					Map maps = (Map) map.get("list");
					int index = 1;
					/*********************** 特价 ********************************/
					String tag = "";
					// Each group is cleared before it is rebuilt, so a refresh replaces images
					// instead of adding to them.
					List<Map> tesjia_list = (List<Map>) maps.get("2");
					mThinkViewImageMoreLayout.removeAllViews();
					if (null != tesjia_list) {
						int size = tesjia_list.size();
						// Keeps at most the first 4 items; removing from the end keeps the
						// remaining indices valid during the loop.
						if (size >= 4) {
							// 只保留前 4 个，从后往前删除
							for (int i = size - 1; i >= 4; i--) {
								tesjia_list.remove(i);
							}
						}
						// The item count picks which picture order every item shows. With 2 items
						// all use order "4", with 3 all use "3", and with 1 or 4 the tag is "-1",
						// meaning each item gets its own position.
						switch (tesjia_list.size()) {
						case 0:

							break;
						case 1:
							tag = "-1";
							break;
						case 2:
							tag = "4";
							break;
						case 3:
							tag = "3";
							break;
						case 4:
						case 5:
							tag = "-1";
							break;
						default:
							break;
						}
						for (Map tejia : tesjia_list) {
							ImageView imgview = new ImageView(this);
							imgview.setImageResource(R.drawable.default_img2);
							imgview
									.setId(2000);
							imgview.setTag(tejia);
							imgview.setBackgroundColor(0xffffffff);
							imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imgview.setOnClickListener(this);
							List<Map> pics = (List<Map>) tejia.get("toppic");
							if (null != pics) {
								if (null != pics) {
									for (Map pic : pics) {

										String order = pic.get("order")
												.toString();
										// In "-1" mode, the index starts at 1 and advances only
										// when a match is found, capped at 3. With 4 items, they
										// take pictures of order 1, 2, 3 and 3.
										if (tag.equals("-1")) {

											if (order
													.equals((index + "").trim())) {

												String img_url = "http://d.shop.example"
														+ pic.get("path")
																.toString();
												mLoader
														.displayImage(
																img_url,
																imgview,
																Config.WHITE_IMAGE_OPTIONS,
																null);

												if (++index > 3) {
													index = 3;
												}
												break;
											}
										} else {
											if (order.equals(tag)) {

												String img_url = "http://d.shop.example"
														+ pic.get("path")
																.toString();
												mLoader
														.displayImage(
																img_url,
																imgview,
																Config.WHITE_IMAGE_OPTIONS,
																null);
												break;
											}

										}
									}
								}

							}
							// An item with no matching picture is still added and keeps the
							// default_img2 placeholder.
							mThinkViewImageMoreLayout.addView(imgview);

						}
						mThinkViewImageMoreLayout.invalidate();
						mThinkViewImageMoreLayout
								.setBackgroundDrawable(new ColorDrawable(0));
					} else {
						mThinkViewImageMoreLayout
								.setBackgroundResource(R.drawable.default_img2);
					}

					/*********************** 打里包 ********************************/
					List<Map> dalibao_list = (List<Map>) maps.get("3");
					mDalibaogroup.removeAllViews();
					if (null != dalibao_list) {
						index = 0;
						tag = "3";
						for (Map dalibao : dalibao_list) {
							ImageView imgview = new ImageView(this);
							imgview.setImageResource(R.drawable.default_img2);
							imgview
									.setId(2000);
							imgview.setTag(dalibao);
							imgview.setBackgroundColor(0xffffffff);
							imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imgview.setOnClickListener(this);
							List<Map> pics = (List<Map>) dalibao.get("toppic");
							if (null != pics) {
								boolean isok = false;
								for (Map pic : pics) {
									String order = pic.get("order").toString();
									// Every picture whose order is "3" is passed to displayImage
									// on the same view, one after another.
									if (order.equals(tag)) {
										isok = true;
										String img_url = "http://d.shop.example"
												+ pic.get("path").toString();
										mLoader.displayImage(img_url, imgview,
												Config.WHITE_IMAGE_OPTIONS,
												null);
									}
								}
								// If no picture has order "3", the first picture is used; an empty
								// list leaves the placeholder.
								if (!isok && !pics.isEmpty()) {
									Map pic = pics.get(0);
									String img_url = "http://d.shop.example"
											+ pic.get("path").toString();
									ThinkLog.e("dalibao", img_url);
									mLoader.displayImage(img_url, imgview,
											Config.WHITE_IMAGE_OPTIONS, null);

								}
							}

							mDalibaogroup.addView(imgview);
							// Stops after the third view: index goes 1, 2, then 3, which is
							// greater than 2.
							if (++index > 2) {
								break;
							}
						}
						mDalibaogroup.invalidate();
						mDalibaogroup
								.setBackgroundDrawable(new ColorDrawable(0));
					} else {
						mDalibaogroup
								.setBackgroundResource(R.drawable.default_img2);
					}
					/*********************** 新品 ********************************/
					List<Map> xinping_list = (List<Map>) maps.get("1");
					mXingPingGroup.removeAllViews();
					if (null != xinping_list) {
						index = 0;
						tag = "4";
						for (Map xinping : xinping_list) {
							ImageView imgview = new ImageView(this);
							imgview.setBackgroundColor(0xffffffff);
							imgview.setScaleType(ImageView.ScaleType.FIT_CENTER);
							imgview.setImageResource(R.drawable.default_img2);
							imgview
									.setId(2000);
							imgview.setTag(xinping);
							imgview.setOnClickListener(this);
							List<Map> pics = (List<Map>) xinping.get("toppic");
							if (null != pics) {
								if (null != pics) {
									boolean isok = false;
									for (Map pic : pics) {

										String order = pic.get("order")
												.toString();
										// Same selection as dalibao, but with picture order "4".
										if (order.equals(tag)) {
											isok = true;
											String img_url = "http://d.shop.example"
													+ pic.get("path")
															.toString();
											mLoader.displayImage(img_url,
													imgview,
													Config.WHITE_IMAGE_OPTIONS,
													null);
										}

									}
									if (!isok && !pics.isEmpty()) {
										Map pic = pics.get(0);
										String img_url = "http://d.shop.example"
												+ pic.get("path").toString();
										mLoader.displayImage(img_url, imgview,
												Config.WHITE_IMAGE_OPTIONS,
												null);
									}
								}
							}

							mXingPingGroup.addView(imgview);
							// Stops after the second view.
							if (++index > 1) {
								break;
							}
						}
						// index is below 2 only when the list held fewer than two items, so the
						// placeholder background covers the empty part of the group.
						if (index < 2) {
							mXingPingGroup
									.setBackgroundResource(R.drawable.default_img2);
						} else {
							mXingPingGroup
									.setBackgroundDrawable(new ColorDrawable(0));
						}

						mXingPingGroup.invalidate();
						// The return skips the line below, which applies only when the xinping
						// list is missing.
						return;
					}
					mXingPingGroup
							.setBackgroundResource(R.drawable.default_img2);

				} else {
					String info = map.get("info").toString();
					showMsg(info);

				}

			}

		} else {

			showNetErrorMsg();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
		List<Map<String, Object>> list = mAdWidget.getList();
		// Positions past the end of the list wrap around: with 3 ads, position 7 maps to entry 1.
		index = index % list.size();
		Map<String, Object> map = mAdWidget.getList().get(index);
		if (null != map) {
			// Only otype values 1, 3, 4, 11 and 16 open a screen; a non-numeric value makes
			// parseInt throw.
			int type = Integer.parseInt(map.get("otype").toString());// 图片类型
			switch (type) {
			case 1:// 商品
			{
				String gooid = map.get("oid").toString();
				Intent intent = new Intent(this, CloudShopDetailActivity.class);
				intent.putExtra("id_key", gooid);
				// The same extras that the product-image clicks send to CloudShopDetailActivity.
				intent.putExtra("shopid_key", mShopid);
				intent.putExtra("community_key", mXiaoquID);
				startActivity(intent);
				break;
			}

			case 3: {
				Intent intent = new Intent(this, MilkDetailActivity.class);
				String gooid = map.get("oid").toString();
				intent.putExtra("order_milk_info_key", gooid);
				startActivity(intent);
				break;
			}
			case 4: {
				Intent intent = new Intent(this, OrderNewsActivity.class);
				startActivity(intent);
				break;
			}
			case 11: {
				String gooid = map.get("oid").toString();
				Intent intent = new Intent(this, NearbyDetailActivity.class);
				intent.putExtra("id", gooid);
				startActivity(intent);
			}
				break;
			case 16: {
				String url = map.get("url").toString();
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 概述：保存小区
	 * 
	 */
	private void saveCommunity(Communicaty communicaty) {
		// The community id goes into the user record, and the whole object goes as JSON under the
		// "savearea" key and file, the entry getLastArea parses.
		UserMode user = UserMode.getEntity(this);
		user.shequid = communicaty.getCommunicatyId();
		user.Save(this);
		String svae_info = ThinkJsonU.ClassToJSon(communicaty);
		Map<String, String> map = new HashMap<String, String>();
		map.put("savearea", svae_info);
		ThinkSharedDataHelp.saveData(this, "savearea", map);
	}

}
