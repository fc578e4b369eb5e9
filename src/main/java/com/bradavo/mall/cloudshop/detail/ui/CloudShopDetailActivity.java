/*
 * Shows one goods item's detail page. onCreate wires the views and works out the shop and
 * community ids from the launching intent, falling back to the community saved on the device. Each
 * onResume then fetches the goods record, or first looks up the shop id from home data and fetches
 * afterwards. One main-thread handler routes every reply by its message code: the goods detail,
 * the shop lookup, the add-to-cart result and two recommendation lists. The detail reply fills the
 * views and builds mGoods, which the add-to-cart and buy buttons check for stock and expiry before
 * posting to the cart or opening the order screen.
 */
package com.bradavo.mall.cloudshop.detail.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.config.ServiceAPI;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.DeliveryMethod;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.net.CatEvent;
import com.bradavo.mall.net.NoticeServices;
import com.bradavo.mall.news.ui.NewsWebActivity;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.shoppingcart.ui.GoodsOrderActivity;
import com.bradavo.mall.shoppingcart.ui.ShoppingCartActivity;
import com.bradavo.mall.ui.MallUILApplication;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.StartActivity;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AdWidget;
import com.bradavo.mall.widget.THorizontalScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.event.ThinkEventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click listener itself, so one onClick switch serves the back, cart, add, buy and
 * label views.
 */
public class CloudShopDetailActivity extends ThinkBaseActivity implements View.OnClickListener {

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	
	@ThinkBindingView(id = R.id.title_bar_right_shopcart)
	private ImageView mShopcart;

	@ThinkBindingView(id = R.id.ad)
	private AdWidget mAd;
	
	@ThinkBindingView(id = R.id.add_shopping_cart_button)
	private Button mAddCarButton;
	
	@ThinkBindingView(id = R.id.buy_button)
	private Button mBuyButton;

	@ThinkBindingView(id = R.id.shop_delivery_coupon_textview)
	private TextView mCouponTextView;
	
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	
	@ThinkBindingView(id = R.id.look)
	private THorizontalScrollView mLook;
	
	@ThinkBindingView(id = R.id.buy)
	private THorizontalScrollView mBuy;
	
	@ThinkBindingView(id = R.id.goods_sign)
	private TextView mNewsLable;
	
	/**
	 * Sent as shopid in the detail request; when empty at resume, the page first resolves it
	 * through the home-data reply (code 3002).
	 */
	private String mShopId;
	private String mCommunityName;
	private String mCommunityId;
	/**
	 * Re-read from the intent on every resume and saved under lastgoodid each time.
	 */
	String mGoodId = null;
	/**
	 * A non-empty value flags the detail and cart requests with isrecommend 1 and is sent as
	 * sceneno; it is also passed to the order screen under key.
	 */
	String mScene="";
	/**
	 * Static pointer to the live page, set at the end of onCreate and cleared in onDestroy only
	 * while it still points here, so destroying an older page cannot clear a newer one.
	 */
	public static CloudShopDetailActivity instance=null;
	/**
	 * Only the first entry is used: its name feeds the promotion line, and its name and lines
	 * values go to the order screen.
	 */
	private List<Map> activityInfoList;
	/**
	 * Set to "1" when the reply's integralgoods flag is 1, which also hides add-to-cart; otherwise
	 * "0". The value is passed to the order screen.
	 */
	private String integralgoods="";
	/**
	 * Holds the reply's txt field, or null when it is absent.
	 */
	String GoodDesc =null;
	/**
	 * When non-empty, buying replaces the goods' community name and xiaoqu id with mSearchShopName
	 * and mXiaoQuId.
	 */
	private String mFromOrigin;
	private String mSearchShopName;
	/**
	 * Read from the same community_key extra as mCommunityId, but the saved-community fallback
	 * never overwrites it.
	 */
	private String mXiaoQuId;
	
	/** 当前显示商品对象 */
	private Goods mGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView uses the annotated view fields, so it runs only after the layout is set and
		// super.onCreate has returned.
		setContentView(R.layout.activity_cloud_shop_detail);
		super.onCreate(savedInstanceState);
		initView();
		getCommunityInfo();
		instance=this;
	}
	
	/**
	 * Takes shop id, community name and ids from intent extras. If the shop id is null or empty,
	 * or the name is still null, it loads the saved community and, on a successful parse,
	 * overwrites all three. The second check covers an intent that carries a shop id but no name.
	 */
	private void getCommunityInfo() {
		mShopId = getIntent().getStringExtra("shopid_key");
		mCommunityName = getIntent().getStringExtra("shopname_key");
		mCommunityId = getIntent().getStringExtra("community_key");
		mScene = getIntent().getStringExtra("tuijian_key");
		mXiaoQuId = getIntent().getStringExtra("community_key");
		
		if (!ThinkStringU.isEmpty(mScene))
		{
			ThinkLog.e("test", "发现推荐的数据来自场景："+mScene);
		}
		else
		{
			ThinkLog.e("test", "不是场景推荐");
		}
		if (mShopId==null||mShopId.equals(""))
		{
			
			// The saved community is a JSON string under savearea; JsonToObject reports whether it
			// filled the object, and a failed parse leaves the intent values untouched.
			String objectString = (String) ThinkSharedDataHelp.getData(this,
					"savearea", new String[] { "savearea" }).get(
							"savearea");
	    	
	    	Communicaty mCheckedCommunicaty = new Communicaty();
	    	Boolean isSuccess = ThinkJsonU.JsonToObject(objectString, mCheckedCommunicaty);
	    	
	    	if (isSuccess) {
	    		// 已成功获取本地所保存的小区信息
	    		mCommunityName = mCheckedCommunicaty.getName();
	    		mCommunityId = mCheckedCommunicaty.getXiaoquId();
	    		mShopId  = mCheckedCommunicaty.getId();
	    	}
		}
		
		if (mCommunityName==null)
		{
			String objectString = (String) ThinkSharedDataHelp.getData(this,
					"savearea", new String[] { "savearea" }).get(
							"savearea");
	    	
	    	Communicaty mCheckedCommunicaty = new Communicaty();
	    	Boolean isSuccess = ThinkJsonU.JsonToObject(objectString, mCheckedCommunicaty);
	    	
	    	if (isSuccess) {
	    		// 已成功获取本地所保存的小区信息
	    		mCommunityName = mCheckedCommunicaty.getName();
	    		mCommunityId = mCheckedCommunicaty.getXiaoquId();
	    		mShopId  = mCheckedCommunicaty.getId();
	    	}
		}
		ThinkLog.e("test", "mShopId："+mShopId+":mCommunityId:"+mCommunityId+":mCommunityName:"+mCommunityName);
	}

	/**
	 * Sets up the title bar, buttons, ad carousel and cart icon, then reads the goods id and
	 * search extras. Recommendations are fetched only when the show_recommend_key setting equals
	 * "1".
	 */
	private void initView() {
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setOnClickListener(this);
		mTitleTextView.setText(getString(R.string.cloud_shop_detail_title_name));
		mTitleTextView.setVisibility(View.VISIBLE);
		mAddCarButton.setOnClickListener(this);
		mBuyButton.setOnClickListener(this);
		mAd.InitView(1);
		mShopcart.setVisibility(View.VISIBLE);
		mShopcart.setOnClickListener(this);
		
		mGoodId = getIntent().getStringExtra("id_key");
		mFromOrigin = getIntent().getStringExtra("from_search_key");
		mSearchShopName = getIntent().getStringExtra("search_shopname_key");
		ThinkSharedDataHelp.saveString(this, "lastgoodid", mGoodId);
		if (ThinkSharedDataHelp.getString(this,"show_recommend_key").equals("1"))
		{
			getTuijian();
		}
		
	}
	/**
	 * Issues two requests with kinds "3" and "4"; their replies come back as codes 3003 and 3004
	 * and fill mLook and mBuy respectively.
	 */
	private void getTuijian()
	{
		ServiceAPI.getDaShuJuTuiJan(this, "3", mHandler,3003);
		ServiceAPI.getDaShuJuTuiJan(this, "4", mHandler,3004);
	}
	/**
	 * The goods id goes out both as id and as goodsid. uid is the logged-in user's id, or -1 when
	 * logged out or the id is empty. The reply reaches mHandler as code 9001.
	 */
	private void requestData(String id,String shopid)
	{
		if (null != mLoadingPB)
		{
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "V3Goods");
		map.put("m", "mobile");
		map.put("id", id);
		map.put("a","goodsinfo");
		map.put("shopid", shopid);   
		map.put("action", "goodsinfo");
		map.put("goodsid", id);
		map.put("platform", "android");
		if (UserMode.getEntity(this).UserLogin()&&UserMode.getEntity(this).uid !=null && !UserMode.getEntity(this).uid.equals(""))
		{
			map.put("uid", UserMode.getEntity(this).uid);
		}
		else
		{
			map.put("uid", "-1");
		}
		// With a scene, isrecommend is 1 and sceneno is the scene; without one, both are 0.
		if (!ThinkStringU.isEmpty(mScene)) {
			map.put("isrecommend", "1");
			map.put("sceneno", mScene);
		} else {
			map.put("isrecommend", "0");
			map.put("sceneno", "0");
		}
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://api.shop.example/index.php",
				map, 1, 2);

		runnable.exec(mHandler, 9001);
	}
	/**
	 * Created on the main thread, so every reply touches views safely here. Each message first
	 * hides the spinner; for codes 9001, 3002 and 2003 a null msg.obj is shown as a network error.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			// A missing or empty list map means the goods does not exist, so a toast is shown and
			// the page closes.
			case 9001:
				if (msg.obj != null) {
					Map map2 = (Map) msg.obj;
					Map listMap = (Map) map2.get("list");
					if (listMap != null && listMap.size() > 0) {
						if (listMap.get("NewsLable") != null) {
							mNewsLable.setText(listMap.get("NewsLable")
									.toString());
							mNewsLable.setVisibility(View.VISIBLE);
						}
						activityInfoList = (List<Map>) listMap
								.get("activityInfo");
						if (Tools.listIsEmpty(activityInfoList)) {
							mCouponTextView.setVisibility(View.GONE);
						} else {
							mCouponTextView.setText("促销活动："
									+ activityInfoList.get(0).get("name"));
							mCouponTextView.setVisibility(View.VISIBLE);
						}
						// Concatenating with an empty string turns a missing flag into "null", so
						// anything other than 1 gives "0".
						if ("1".equals(""+listMap.get("integralgoods")))
						{
							// 隐藏加入购物车按钮
							mAddCarButton.setVisibility(View.GONE);
							integralgoods="1";
						}
						else
						{
							integralgoods="0";
						}
						
						// Each picture with a non-empty path becomes a url entry. The carousel is
						// reset with the growing list after each addition, so it ends up showing
						// all valid pictures.
						List<Map> listMap2 = (List<Map>) listMap.get("picture");
						if (!Tools.listIsEmpty(listMap2)) {
							List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
							for (int i = 0; i < listMap2.size(); i++) {
								Map<String, Object> hashMap = new HashMap<String, Object>();
								if (listMap2.get(i).get("path") != null
										&& !listMap2.get(i).get("path")
												.equals("")) {
									hashMap.put(
											"url",
											"http://api.shop.example/"
													+ listMap2.get(i).get(
															"path"));
									datas.add(hashMap);
									mAd.setData(datas, "url");
								}
							}
						}
						((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_name_textview))
								.setText(listMap.get("name").toString());
						((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_discount_price_textview))
								.setText("￥"
										+ listMap.get("saleprice").toString());
						
						// Class "1" hides the past price and stock. Otherwise stock is shown
						// clamped at zero: "12" shows 12, while "-3", empty, "null" or missing all
						// show 0.
						if (listMap.get("class") != null && "1".equals(listMap.get("class").toString()))
						{
							((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_past_price_textview)).setVisibility(View.GONE);
							((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_stock_textview)).setVisibility(View.GONE);
						}
						else
						{
							if (listMap.get("stock") != null && !listMap.get("stock").equals("")
									&& !listMap.get("stock").equals("null"))
							{
								if ((Long.parseLong(listMap.get("stock").toString()))>0)
								{
									((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_stock_textview)).setText("库存 " +listMap.get("stock"));
								}else
								{
									((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_stock_textview)).setText("库存 " +"0");
								}
								
							}
							else
							{
								((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_stock_textview)).setText("库存 " +"0");
							}
							((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.goods_past_price_textview)).setText("￥"+listMap.get("price").toString());
						}
						((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.shop_address_suffix_textview)).setText("￥"+listMap.get("price").toString());
						((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.shop_address_suffix_textview)).setText(listMap.get("address")!=null?listMap.get("address").toString():"");
						GoodDesc =listMap.get("txt")!=null?listMap.get("txt").toString():null;
						((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.shop_introduce_textview)).setText(listMap.get("txt")!=null?listMap.get("txt").toString():"");
							List<Map> listmd = (List<Map>) listMap.get("methods");
							Object mian= listMap.get("mian");
							// The delivery text is built only when the methods list is non-empty;
							// is_trueCommunity "2" takes the plain-text branch using only the
							// first method's postage.
							String isVirtualGoods = listMap.get("is_trueCommunity").toString();
							if (!Tools.listIsEmpty(listmd)) {
								StringBuilder deliverySB = new StringBuilder();
								// 虚拟商品
								if (isVirtualGoods.equals("2"))
								{
									deliverySB.append("同城快递      ");
									deliverySB.append(new StringBuilder("邮费:每订单"
											+ (listmd.get(0).get("postage") != null ? listmd
													.get(0).get("postage")
													.toString() : 0) + "元")
											.toString());
									((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.shop_delivery_suffix_textview))
									.setText(deliverySB.toString());
								}
								// 非虚拟商品
								else
								{
									// Each method with a non-empty type adds one HTML line: type 3
									// and the fallback type always appear, type 2 only when mian
									// is non-empty. A missing postage prints as 0.
									for (int i = 0; i < listmd.size(); i++) {
										String type = listmd.get(i)
												.get("type").toString();
										if (!TextUtils.isEmpty(type)) {
											if (type.equals("3")) {
												deliverySB
														.append("同城快递&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
														.append(new StringBuilder(
																"邮费"
																		+ (listmd
																				.get(i)
																				.get("postage") != null ? listmd
																				.get(i)
																				.get("postage")
																				.toString()
																				: 0)
																		+ "元<br/>")
																.toString());
											} else if (type.equals("2")) {
												if (mian != null && !"".equals(mian))
					    						{
													deliverySB
													.append("免费送货&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
													.append(new StringBuilder(
															"邮费" + (listmd.get(i)
																	.get("postage") != null ? listmd
																	.get(i)
																	.get("postage")
																	.toString() : 0)+ "元(仅限本小区)<br/>")
													.toString());
					    						}
											} else {
												deliverySB
														.append("到店自提&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
														.append(new StringBuilder(
																"邮费"
																		+ (listmd
																				.get(i)
																				.get("postage") != null ? listmd
																				.get(i)
																				.get("postage")
																				.toString()
																				: 0)
																		+ "元<br/>")
																.toString());
											}

										}
									}
									// Cuts the last five characters, the trailing <br/>, before
									// rendering as HTML. For example, "...邮费5元<br/>" becomes
									// "...邮费5元". The length check skips a builder that stayed
									// empty, for example when the only method was type 2 without
									// mian.
									if (deliverySB.length() > 6) {
										((TextView) ThinkUI.findViewById(CloudShopDetailActivity.this, R.id.shop_delivery_suffix_textview))
												.setText(Html.fromHtml(deliverySB
														.substring(
																0,
																deliverySB
																		.length() - 5)));
									}
								}
							}
						
						// Rebuilt on every detail reply; the click handlers ignore taps until this
						// exists. The amount is always 1.
						mGoods = new Goods();
						mGoods.setVirtualComm(isVirtualGoods);
						mGoods.setName(listMap.get("name").toString());
						mGoods.setAmount("1");
						if (listMap.get("class")!=null)
						{
							mGoods.setClazz(listMap.get("class").toString());
						}
						if (listMap.get("masterpic") != null) {
							mGoods.setMthumbimg("http://api.shop.example/"
									+ listMap.get("masterpic").toString());
						}
						mGoods.setPrice(Double.parseDouble(listMap.get("saleprice").toString()));
						List<Map> listMaps = (List<Map>) listMap.get("methods");
						List<DeliveryMethod> mDeliveryList = new ArrayList<DeliveryMethod>();
						for (int i = 0; listMaps != null && i < listMaps.size(); i++) {
							DeliveryMethod mDelivery = new DeliveryMethod();
							mDelivery.setId(""+listMaps.get(i).get("id"));
							mDelivery.setGoodId(listMaps.get(i).get("goodsID").toString());
							mDelivery.setPostage(listMaps.get(i).get("postage") != null ? listMaps.get(i).get("postage").toString() : "0");
							mDelivery.setIsAdd(listMaps.get(i).get("isadd").toString());
							mDelivery.setType(listMaps.get(i).get("type").toString());
							// Same rule as the displayed text: a type 2 method is kept only when
							// mian is non-empty.
							if (!"2".equals(listMaps.get(i).get("type").toString()) || (mian != null && !"".equals(mian)))
	    					{
								mDeliveryList.add(mDelivery);
	    					}
						}
						mGoods.setDeliveryList(mDeliveryList);
						mGoods.setSupplierID(""+listMap.get("supplierID"));
						// The community id gets the shop id, while the xiaoqu id gets
						// mCommunityId.
						mGoods.setCommunityId(mShopId);
						mGoods.setId(listMap.get("id").toString());
						mGoods.setCommunityName(mCommunityName);
						mGoods.setFree(mian);
						mGoods.setBusinessAddress(listMap.get("address")!=null?listMap.get("address").toString():"");
						mGoods.setXiaoquId(mCommunityId);
						// time and etime default to 0, so when both are absent nowTime equals
						// expireTime and the expiry check in onClick passes.
						mGoods.setNowTime(listMap.get("time")!=null?Long.parseLong(listMap.get("time").toString()):0);
						mGoods.setExpireTime(listMap.get("etime")!=null?Long.parseLong(listMap.get("etime").toString()):0);

						mGoods.setNewsLable(listMap.get("NewsLable") != null ? listMap.get("NewsLable").toString() : "");
						mGoods.setNewsLableUrl(listMap.get("NewsLableUrl") != null ? listMap.get("NewsLableUrl").toString() : "");
						// String.valueOf turns a missing class into "null", so such goods still
						// get a stock. For class "1" the stock stays unset, and the click handlers
						// then skip the stock check.
						if (!"1".equals(String.valueOf(listMap.get("class")))) {
							if (listMap.get("stock") != null && !listMap.get("stock").equals("")
									&& !listMap.get("stock").equals("null")) {
								mGoods.setStock(listMap.get("stock").toString());
							} else {
								mGoods.setStock("0");
							}
						}
						mGoods.setGoodsType(listMap.get("salecircle").toString());
						
					}else
					{
						Tools.showMsg(CloudShopDetailActivity.this, "该商品不存在");
						finish();
					}
				} else {
					showNetErrorMsg();
				}
				break;
			// Reply to Config.getHomeData from onResume. Only resultcode 28 proceeds: the shop id
			// comes from the shop map, or empty if there is none, and the detail request is then
			// sent.
			case 3002:
				Object obj = msg.obj;
				if (obj != null) {
					Map map = (Map) obj;
					if (map.get("resultcode").toString().equals("28")) {
						Map shop = (Map) map.get("shop");
						if (shop != null) {
							mShopId = shop.get("id").toString();
						} else {
							mShopId = "";
						}
						requestData(mGoodId,mShopId);
					}
				}else{
					showNetErrorMsg();
				}
				break;
			// Add-to-cart reply. Trimmed resultcode 26 counts as success: a toast, a CatEvent on
			// the event bus, a notification reset and a stat event. Any other code shows the
			// server's info text.
			case 2003:
				if (msg.obj != null) {
					Map map = (Map) msg.obj;
					if (map.get("resultcode").toString().trim().equals("26")) {
						Tools.showMsg(CloudShopDetailActivity.this,
								"添加成功");
						ThinkEventBus.getDefault().post(new CatEvent());
						NoticeServices.setShowLocalNotification(0);
						StatService.onEvent(CloudShopDetailActivity.this, "AddToShopCart", "AddToShopCart");
					} else {
						Tools.showMsg(
								CloudShopDetailActivity.this,
								map.get("info").toString());
					}
				}else{
					showNetErrorMsg();
				}
				break;

			// Recommendation replies fill the two scroll views through Config.result_dsj with
			// their kinds "3" and "4".
			case 3003:
				Config.result_dsj(CloudShopDetailActivity.this, mLook, msg.obj, R.id.looklook, "3",true);
				break;
			case 3004:
				Config.result_dsj(CloudShopDetailActivity.this, mBuy, msg.obj, R.id.buybuy, "4",true);
				break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_bar_left_imageview:
			// When the page was launched with key "start", back reopens StartActivity before
			// finishing.
			String key = getIntent().getStringExtra("key");
			if (null != key&&key.equals("start")) 
			{
				Intent i = new Intent(this, StartActivity.class);
				startActivity(i);
			}
			finish();
			break;
		case R.id.title_bar_right_shopcart:
			// When shopcart_in is true the icon only finishes this page. Otherwise a logged-out
			// user goes to login, and a logged-in one opens the cart with isdetail set.
			if (!getIntent().getBooleanExtra("shopcart_in", false)) {
				if (!UserMode.getEntity(this).UserLogin()) {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
					return;
				}
				Intent intent2 = new Intent(this, ShoppingCartActivity.class);
				intent2.putExtra("isdetail", true);
				startActivity(intent2);
			} else {
				finish();
			}
			break;
		case R.id.add_shopping_cart_button:
			// Guards run in order: stock at or below zero, then nowTime after expireTime. For
			// example, time 1000 with etime 900 blocks the add. Only a logged-in user posts to the
			// cart; others go to login.
			if (mGoods != null) {
				if (null != mGoods.getStock())
				{
					if (Long.parseLong(mGoods.getStock())<=0)
					{
						Tools.showMsg(CloudShopDetailActivity.this, "当前商品库存为0，不能加入购物车");
						return;
					}
				}
				if (mGoods.getNowTime() > mGoods.getExpireTime())
				{
					Tools.showMsg(CloudShopDetailActivity.this, "当前商品库已过期，不能加入购物车");
					return;
				}
				if ((UserMode.getEntity(this).UserLogin())) {
					submitData();
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}
			}
			break;
		case R.id.buy_button:
			// Same stock and expiry guards as add-to-cart, then a logged-in user gets the order
			// screen with the scene, the integralgoods value and any first promotion's name and
			// lines.
			if (mGoods != null) {
				if (null != mGoods.getStock())
				{
					if (Integer.parseInt(mGoods.getStock())<=0)
					{
						Tools.showMsg(CloudShopDetailActivity.this, "当前商品库存为0，不能购买");
						return;
					}
				}
				if (mGoods.getNowTime() > mGoods.getExpireTime())
				{
					Tools.showMsg(CloudShopDetailActivity.this, "当前商品已过期，不能购买");
					return;
				}
				if ((UserMode.getEntity(this).UserLogin())) {
					Intent intent = new Intent(this, GoodsOrderActivity.class);
					ThinkLog.e("show", ThinkJsonU.ClassToJSon(mGoods));
					intent.putExtra("key", mScene);
					intent.putExtra("integralgoods", integralgoods);
					if (activityInfoList!=null&&activityInfoList.size()>0)
					{
						intent.putExtra("activityInfoName", activityInfoList.get(0).get("name").toString());
						intent.putExtra("activityInfoMoney", Float.valueOf(activityInfoList.get(0).get("lines").toString()));
					}
					// Coming from search, the community name and xiaoqu id on mGoods are replaced
					// just before it is passed to the order screen.
					if (!TextUtils.isEmpty(mFromOrigin)) {
						mGoods.setCommunityName(mSearchShopName);
						mGoods.setXiaoquId(mXiaoQuId);
					}
					intent.putExtra("goods", mGoods);
					StatService.onEvent(this, "DetailToOrderPage", "DetailToOrderPage");
					startActivity(intent);
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivity(i);
				}
			}
			break;
		case R.id.goods_sign:
			if (mGoods!=null&&!TextUtils.isEmpty(mGoods.getNewsLableUrl())) {
				String url = mGoods.getNewsLableUrl();
				if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
					url = "http://" + url;
				}
				Intent intent = new Intent(CloudShopDetailActivity.this,
						NewsWebActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				Bundle bundle = new Bundle();
        		bundle.putString("shopid_key",
						getIntent().getStringExtra("shopid_key"));
        		bundle.putString("community_key",
						getIntent().getStringExtra("community_key"));
        		bundle.putString("shopname_key", 
        				getIntent().getStringExtra("shopname_key"));
        		bundle.putString("url", url);
        		bundle.putString("title", mGoods.getNewsLable());
        		intent.putExtra("bundle", bundle);
        		
				startActivity(intent);
				// When opened from the web page (webIn), this page closes so the new web page
				// replaces it.
				if (getIntent().getBooleanExtra("webIn", false)) {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reloads on every resume, so returning from login or the cart refreshes stock and the
		// login-dependent uid.
		mGoodId = getIntent().getStringExtra("id_key");
		ThinkLog.e("trest", "id:" + mGoodId);
		// An empty shop id goes through the home-data request (code 3002), which sets the shop id
		// and then requests the detail.
		if (TextUtils.isEmpty(mShopId)) {
			Config.getHomeData("", mHandler);
		} else {
			requestData(mGoodId, mShopId);
		}
		ThinkSharedDataHelp.saveString(this, "lastgoodid", mGoodId);
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	/**
	 * Uses the shop id from the intent, or the last shop from Config when that extra is absent,
	 * and sends it both as a form field and in the query string. The reply arrives as code 2003.
	 */
	private void submitData() {
		if (null != mLoadingPB) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("uid", UserMode.getEntity(this).uid);
		Communicaty comm = Config.getLastShop(this);
		ThinkLog.e("test", ThinkJsonU.ClassToJSon(comm));
		String shopid = getIntent().getStringExtra("shopid_key");
		if (shopid == null) {
			shopid = comm.getId();
		}
		
		paramMap.put("communityshopID", shopid);
		paramMap.put("goodsID", mGoodId);
		paramMap.put("platform", "android");
		paramMap.put("a", "shoppingcart");
		paramMap.put("num", "1");
		
		String isrecommend ="0";
		if (!ThinkStringU.isEmpty(mScene))
		{
			isrecommend ="1";
		}
		ThinkHttRunnable runnable = new ThinkHttRunnable(
				"http://api.shop.example/index.php"
						+ "?m=mobile&c=goods&a=shoppingcart&action=shoppingcart&num=1&goodsid="
						+ mGoodId + "&session=" + MallUILApplication.getSession()+"&isrecommend="+isrecommend+"&sceneno="+mScene+"&communityshopID="+shopid, paramMap,
				2, 2);
		runnable.exec(mHandler, 2003);
	}
	
	/**
	 * Back with key "start" opens StartActivity and finishes this page; the event is still passed
	 * to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String key = getIntent().getStringExtra("key");
		if (keyCode == KeyEvent.KEYCODE_BACK && null != key&&key.equals("start")) 
		{
			Intent i = new Intent(this, StartActivity.class);
			startActivity(i);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	


	/**
	 * Releases the carousel and both recommendation views, and clears instance only if it still
	 * points to this page.
	 */
	@Override
	protected void onDestroy() {
		mAd.onDestroy();
		mLook.onDestroy();
		mBuy.onDestroy();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
}
