/*
 * Shows the goods list of one community shop under three tabs: discount, spree and presale. The
 * shop comes from the community saved under "savearea"; if none is saved, requestDefaultC fetches
 * one, mHandler saves it, and the list loads afterwards. setListUrl asks for one tab's goods, and
 * onDateCallBack rewrites each item map into display strings before the list is refreshed. Those
 * rewritten strings are later parsed back when an item's button builds a Goods for the order
 * screen, so the two methods must stay in step. Tapping the title opens a community picker, whose
 * result switches the shop and reloads the list.
 */
package com.bradavo.mall.cloudshop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.DeliveryMethod;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.shoppingcart.ui.GoodsOrderActivity;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkJsonU;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云店页面
 * 
 */
public class CloudShopActivity extends ListBaseActivity implements android.view.View.OnClickListener {
	/**
	 * Tab labels; the selected tab is drawn in stress_text_color and the others in
	 * list_title_color by setNavi.
	 */
	private TextView mDiscountTextView;
	private TextView mSpreeTextView;
	private TextView mPresaleTextView;

	private ImageView mDiscountImageView;
	private ImageView mSpreeImageView;
	private ImageView mSpresaleImageView;

	/**
	 * Id of the selected community, sent as "shopid" for the list request; while it is null, tab
	 * clicks change only the highlight.
	 */
	private String mChoiceCommunicaty;
	/**
	 * Copied from the chosen Communicaty and handed to the order and detail screens.
	 */
	private String xiaoquId;

	/**
	 * 优惠商品
	 */
	public static final int CLASS_DISCOUNT_FLAG = 0;
	/**
	 * 宣传福利
	 */
	public static final int CLASS_PREEE_FLAG = 1;
	/**
	 * 生鲜预售
	 */
	public static final int CLASS_PRESALE_FLAG = 2;

	/**
	 * 当前页面的种类
	 */
	private String mClass;

	/**
	 * Formats presale end times as month-day hour:minute in onDateCallBack.
	 */
	private SimpleDateFormat mDateFormat;

	/**
	 * Item maps of the most recent page; onDateCallBack rewrites them in place before they reach
	 * the adapter.
	 */
	private List<Map> mAdapterList;

	/**
	 * Rebuilt on each buy-button click and passed to GoodsOrderActivity.
	 */
	private Goods mGoods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getCommunity();
	}

	private void initView() {
		mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
		// The tab bar is inserted into root_view at index 1, so findViewById can reach its views
		// further down this method.
		View naviView = getLayoutInflater().inflate(R.layout.view_cloud_shop_navi, null);
		mDiscountTextView = (TextView) naviView.findViewById(R.id.cloud_shop_discount_goods_textview);
		mDiscountTextView.setTextColor(getResources().getColor(R.color.stress_text_color));

		mDiscountImageView = (ImageView) naviView.findViewById(R.id.cloud_shop_discount_goods_imageview);
		mDiscountImageView.setImageResource(R.color.stress_text_color);

		mDiscountTextView.setOnClickListener(this);

		mArrowImageView.setVisibility(View.VISIBLE);

		mSpreeTextView = (TextView) naviView.findViewById(R.id.cloud_shop_spree_textview);

		mSpreeImageView = (ImageView) naviView.findViewById(R.id.cloud_shop_spree_imageview);

		mSpreeTextView.setOnClickListener(this);

		mPresaleTextView = (TextView) naviView.findViewById(R.id.cloud_shop_presale_textview);

		mSpresaleImageView = (ImageView) naviView.findViewById(R.id.cloud_shop_presale_imageview);

		mPresaleTextView.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.root_view)).addView(naviView, 1);

		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		titleTextView.setText(getResources().getString(R.string.cloud_shop_title));
		titleTextView.setOnClickListener(this);

		// Each row uses item_cloud_shop, filled from the keys of the item maps.
		mThinkAdapter = new ThinkAdapter(this, R.layout.item_cloud_shop, imageLoader, Config.IMAGE_OPTIONS_ROUNDED);
		mListView.setAdapter(mThinkAdapter);

		// A missing or zero "class" extra falls back to 2, the discount tab; 1 is presale and 3 is
		// spree.
		int _class = getIntent().getIntExtra("class", 0);
		if (_class == 0) {
			_class = 2;
		}
		mClass = _class + "";

		// For any class outside 1 to 3, v stays null and no tab is clicked.
		switch (_class) {
		case 1:
			v = findViewById(R.id.cloud_shop_presale_textview);
			break;
		case 2:
			v = findViewById(R.id.cloud_shop_discount_goods_textview);
			break;
		case 3:
			v = findViewById(R.id.cloud_shop_spree_textview);
			break;
		}

		// After 500 ms the chosen tab is clicked, which sets mClass, resets mPage and loads that
		// tab if a community is already known.
		titleTextView.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (v != null)
					v.performClick();
			}
		}, 500);
		// The view's tag holds the adapter position of the row whose button was tapped.
		setOnClick(itemClickListener, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map listMap = (Map) mThinkAdapter.getItem((Integer) v.getTag());

				// Outside the presale tab, "stock" was rewritten in onDateCallBack as "库存 " plus the count, so
				// substring(3) strips that three-character prefix. For example, "库存 5" gives "5".
				// Presale items keep their raw count under "stocknum".
				String stock = listMap.get("stocknum") != null ? listMap.get("stocknum").toString() : listMap.get("stock").toString().substring(3);
				// Only non-presale items are blocked here; negative counts were already normalised
				// to "库存 0" in onDateCallBack.
				if (listMap.get("stocknum") == null && "0".equals(stock)) {
					Tools.showMsg(CloudShopActivity.this, "当前商品库存为0，不能购买");
					return;
				}

				// Each order starts with an amount of one.
				mGoods = new Goods();
				mGoods.setName(listMap.get("name").toString());
				mGoods.setAmount("1");
				mGoods.setClazz(listMap.get("class").toString());
				if (listMap.get("masterpic") != null) {
					mGoods.setMthumbimg(listMap.get("masterpic").toString());
				}

				// saleprice carries a one-character "￥" prefix from onDateCallBack, so "￥12.5"
				// yields 12.5.
				mGoods.setPrice(Double.parseDouble(listMap.get("saleprice").toString().substring(1)));
				// 解析 快递方式
				List<DeliveryMethod> deliveryMethodList = new ArrayList<DeliveryMethod>();
				List<Map> deliveryListMap = (List<Map>) listMap.get("methods");
				// "mian" is passed on as-is; a null or empty value means the type "2" delivery
				// method below is dropped.
				Object freeObject = listMap.get("mian");
				for (int j = 0; deliveryListMap != null && j < deliveryListMap.size(); j++) {
					DeliveryMethod deliveryMethod = new DeliveryMethod();

					deliveryMethod.setId(deliveryListMap.get(j).get("id").toString());
					deliveryMethod.setGoodId(deliveryListMap.get(j).get("goodsID").toString());
					deliveryMethod.setPostage(deliveryListMap.get(j).get("postage") != null ? deliveryListMap.get(j).get("postage").toString() : "0");
					deliveryMethod.setIsAdd(deliveryListMap.get(j).get("isadd").toString());
					deliveryMethod.setType(deliveryListMap.get(j).get("type").toString());

					// With "mian" empty, methods of type "2" are skipped and every other type is
					// kept.
					if ("2".equals(deliveryListMap.get(j).get("type").toString()) && (freeObject == null || "".equals(freeObject))) {
						continue;
					} else {
						deliveryMethodList.add(deliveryMethod);
					}

				}
				mGoods.setDeliveryList(deliveryMethodList);

				mGoods.setSupplierID(listMap.get("supplierID").toString());
				mGoods.setId(listMap.get("id").toString());
				mGoods.setCommunityId(mChoiceCommunicaty);
				// The title shows the community name once one is loaded; before that, it shows the
				// cloud_shop_title string.
				mGoods.setCommunityName(titleTextView.getText().toString());
				mGoods.setStock(stock);
				mGoods.setFree(freeObject);
				mGoods.setXiaoquId(xiaoquId);
				Intent intent = new Intent(v.getContext(), GoodsOrderActivity.class);
				intent.putExtra("goods", mGoods);
				startActivity(intent);

			}
		});

	}

	private void getCommunity() {
		String[] keys = { "savearea" };
		// The saved community is a JSON string written by mHandler or by other screens under the
		// same key.
		Map map = ThinkSharedDataHelp.getData(this, "savearea", keys);
		String objectString = (String) map.get("savearea");
		// An empty or missing entry, or one without an id, falls back to the server default.
		if (objectString == null || objectString.equals("")) {
			requestDefaultC();
		} else {
			Communicaty choiceCommunity = new Communicaty();
			Boolean isSuccess = ThinkJsonU.JsonToObject(objectString, choiceCommunity);
			// If the JSON does not parse, neither branch runs, so no community is set and no list
			// is requested.
			if (isSuccess) {
				if (choiceCommunity.getId() == null || choiceCommunity.getId().equals("")) {
					requestDefaultC();
				} else {
					mChoiceCommunicaty = choiceCommunity.getId();
					xiaoquId = choiceCommunity.getXiaoquId();
					titleTextView.setText(choiceCommunity.getName());
					setListUrl(mClass, mChoiceCommunicaty);
				}

			}
		}

	}

	/**
	 * 选择小区的onactivity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any result that carries a Communicaty under
		// "cloudshop_request_key" switches the shop.
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		Communicaty communicaty = (Communicaty) data.getSerializableExtra("cloudshop_request_key");

		if (communicaty == null) {
			return;
		}
		mChoiceCommunicaty = communicaty.getId();
		xiaoquId = communicaty.getXiaoquId();
		setListUrl(mClass, mChoiceCommunicaty);
		titleTextView.setText(communicaty.getName());

	}

	/**
	 * Asks the server for a default community shop; its reply arrives in mHandler as message 2004.
	 */
	private void requestDefaultC() {

		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "V3Goods");
		map.put("m", "mobile");
		map.put("a", "communityshop");
		map.put("state", "1");
		map.put("platform", "android");

		// Guests and logged-in users without a uid are sent as uid "-1"; setListUrl uses the same
		// rule.
		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}

		ThinkHttRunnable runable = new ThinkHttRunnable("http://mall.example/index.php", map, 1, 2);
		runable.exec(mHandler, 2004);

	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, including error replies.
			if (mLoadingPB != null && mLoadingPB.isShown()) {
				mLoadingPB.setVisibility(View.GONE);
			}

			switch (msg.what) {
			case 2004:
				if (msg.obj != null) {
					Map map = (Map) msg.obj;
					// Only resultcode "25" with a non-empty "list" map counts as success; any
					// other reply shows the network error.
					if (map.get("resultcode").equals("25")) {
						Map listMap = (Map) map.get("list");
						if (listMap != null && listMap.size() > 0) {
							mChoiceCommunicaty = listMap.get("id").toString();
							titleTextView.setText(listMap.get("name") + "");
							Communicaty communicaty = new Communicaty();
							communicaty.setId(listMap.get("id").toString());
							communicaty.setCommunicatyId(listMap.get("id").toString());
							communicaty.setName(listMap.get("name").toString());
							communicaty.setXiaoquId(listMap.get("community") == null ? "" : listMap.get("community").toString());
							xiaoquId = communicaty.getXiaoquId();

							// The default is saved so that the next getCommunity finds it and
							// skips this request.
							String svae_info = ThinkJsonU.ClassToJSon(communicaty);
							Map<String, String> map1 = new HashMap<String, String>(1);
							map1.put("savearea", svae_info);
							ThinkSharedDataHelp.saveData(CloudShopActivity.this, "savearea", map1);

							setListUrl(mClass, mChoiceCommunicaty);
						} else {
							showNetErrorMsg();
						}
					} else {
						showNetErrorMsg();
					}
				} else {

					showNetErrorMsg();
				}
				break;

			}
		};
	};

	/**
	 * Requests the first page for one class code ("1", "2" or "3") in one community shop; the
	 * results come back through onDateCallBack.
	 */
	private void setListUrl(String type, String shopId) {

		if (mLoadingPB != null) {
			mLoadingPB.setVisibility(View.VISIBLE);
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "goods");
		map.put("m", "mobile");
		map.put("class", type + "");
		map.put("a", "goodslist");
		map.put("shopid", shopId + "");
		map.put("platform", "android");

		if (UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid != null && !UserMode.getEntity(this).uid.equals("")) {
			map.put("uid", UserMode.getEntity(this).uid);
		} else {
			map.put("uid", "-1");
		}

		setListURL("http://mall.example/index.php", map, 2, "p");

	}

	/**
	 * Rewrites each item map into the strings the row layout shows, then refreshes the list; a
	 * null result shows the network error.
	 */
	@Override
	public void onDateCallBack(Object obj) {

		if (obj != null) {

			mAdapterList = (List<Map>) ((Map) obj).get("list");

			if (mAdapterList != null && mAdapterList.size() > 0) {

				String style = "";
				String style1 = "";

				for (Map item : mAdapterList) {

					// Every list item gets the "￥" prefix, which the buy-button handler strips
					// with substring(1).
					item.put("saleprice", "￥" + item.get("saleprice"));

					style = ThinkAdapter.getStyle("price", "setVisibility");
					style1 = ThinkAdapter.getStyle("stockzero", "setVisibility");

					// Non-presale rows show the original price and a stock label; presale rows
					// hide the price and show an end time instead.
					if (!mClass.equals("1")) {
						item.put(style, View.VISIBLE);
						item.put("price", "￥" + item.get("price"));
						// The prefix "库存 " is three characters, so substring(3) on the next line
						// recovers the count: "库存 7" gives 7.
						item.put("stock", "库存 " + (item.get("stock") != null ? item.get("stock").toString() : "0"));// 库存为0时显示提示
						// A count of zero or less shows the stockzero marker, and the label is
						// reset, so "库存 -2" becomes "库存 0".
						if (Integer.parseInt(item.get("stock").toString().substring(3)) <= 0) {
							item.put(style1, View.VISIBLE);

							item.put("stock", "库存 0");
						} else {
							item.put(style1, View.GONE);

						}

					} else {
						// INVISIBLE hides the price but keeps its space in the row.
						item.put(style, View.INVISIBLE);
						item.put("price", " ");
						// The raw count moves to "stocknum" because "stock" is reused for the
						// end-time text.
						item.put("stocknum", item.get("stock") != null ? item.get("stock").toString() : "0");
						// etime is read as seconds and scaled to milliseconds, giving text such as
						// "MM-dd HH:mm 结束".
						item.put("stock", mDateFormat.format(Long.parseLong(item.get("etime").toString()) * 1000) + " 结束");

						item.put(style1, View.GONE);
					}
					item.put("btn1", " ");

					// Relative picture paths are prefixed with the site root; empty ones are left
					// unchanged.
					if (item.get("masterpic") != null && !item.get("masterpic").equals("")) {

						item.put("masterpic", "http://mall.example/" + item.get("masterpic"));
					}
				}
			}

			freshListView(mAdapterList);
		} else {

			showNetErrorMsg();
		}
	}

	/**
	 * Each tab sets its class code and goes back to page one before setNavi reloads the list.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_shop_discount_goods_textview:
			mClass = "2";
			mPage = 1;
			setNavi(mClass);
			break;
		case R.id.cloud_shop_spree_textview:
			mClass = "3";
			mPage = 1;
			setNavi(mClass);
			break;
		case R.id.cloud_shop_presale_textview:
			mClass = "1";
			mPage = 1;
			setNavi(mClass);
			break;
		case R.id.btn1:
			showMsg("btn1");
			break;
		// The title opens the community picker, whose choice returns through onActivityResult.
		case R.id.title_bar_center_textview:
			Intent intent = new Intent(this, ChoiceCommunityActivity.class);
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	/**
	 * Set in initView to the tab for the launch class and clicked once by the delayed Runnable.
	 */
	View v = null;// 临时变量存放当前导航栏目

	/**
	 * Highlights the tab for the given class code and reloads the list; any code other than "1" or
	 * "2" is drawn as the spree tab.
	 */
	private void setNavi(String navi) {

		if (navi.equals("1")) {

			mDiscountImageView.setImageResource(R.color.gray_bg);
			mSpreeImageView.setImageResource(R.color.gray_bg);
			mSpresaleImageView.setImageResource(R.color.stress_text_color);

			mDiscountTextView.setTextColor(getResources().getColor(R.color.list_title_color));
			mSpreeTextView.setTextColor(getResources().getColor(R.color.list_title_color));
			mPresaleTextView.setTextColor(getResources().getColor(R.color.stress_text_color));
		} else if (navi.equals("2")) {

			mDiscountImageView.setImageResource(R.color.stress_text_color);
			mDiscountTextView.setTextColor(getResources().getColor(R.color.stress_text_color));
			mSpreeTextView.setTextColor(getResources().getColor(R.color.list_title_color));
			mPresaleTextView.setTextColor(getResources().getColor(R.color.list_title_color));

			mSpreeImageView.setImageResource(R.color.gray_bg);
			mSpresaleImageView.setImageResource(R.color.gray_bg);

		} else {
			mDiscountImageView.setImageResource(R.color.gray_bg);
			mSpreeImageView.setImageResource(R.color.stress_text_color);
			mSpresaleImageView.setImageResource(R.color.gray_bg);

			mDiscountTextView.setTextColor(getResources().getColor(R.color.list_title_color));
			mSpreeTextView.setTextColor(getResources().getColor(R.color.stress_text_color));
			mPresaleTextView.setTextColor(getResources().getColor(R.color.list_title_color));
		}
		// Before a community is known, only the highlight changes; the list loads later from
		// getCommunity or mHandler, using mClass.
		if (mChoiceCommunicaty != null) {
			setListUrl(navi, mChoiceCommunicaty);
		}
	}

	/**
	 * Opens the detail screen for a tapped row, passing the current community along with the item.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

			Intent intent = new Intent(CloudShopActivity.this, CloudShopDetailActivity.class);
			intent.putExtra("id_key", ((Map) arg0.getItemAtPosition(position)).get("id").toString());
			intent.putExtra("shopid_key", mChoiceCommunicaty);
			intent.putExtra("shopname_key", titleTextView.getText().toString());
			intent.putExtra("community_key", xiaoquId);

			// A missing "mian" is sent as an empty string.
			intent.putExtra("free_key", ((Map) arg0.getItemAtPosition(position)).get("mian") != null ? ((Map) arg0.getItemAtPosition(position)).get("mian").toString()
					: "");
			startActivity(intent);
		}

	};
}
