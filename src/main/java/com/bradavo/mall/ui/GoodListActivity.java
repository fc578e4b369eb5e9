/*
 * Fetches a paged goods list from the shop endpoint in one of four modes picked by intent extras:
 * channel, all goods, flash sale or recommendations. It then reshapes each returned row for
 * ThinkAdapter. onCreate runs initIntent, then initView, then one loader; every loader fills a
 * query map and passes it to setListURL, and onDateCallBack rewrites the response before
 * freshListView. onResume reloads from page 1 when Config.fushlist is set. A row's btn1 builds a
 * Goods order for GoodsOrderActivity or sends a logged-out user to LoginActivity, and tapping a
 * row opens the detail screen.
 */
package com.bradavo.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.DeliveryMethod;
import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.shoppingcart.ui.GoodsOrderActivity;
import com.bradavo.mall.util.Tools;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.unit.ThinkStringU;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodListActivity extends ListBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = GoodListActivity.class.getSimpleName();
	
	ImageView tv;
	
	protected ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * 频道名字
	 */
	String mTypeName = "分类频道";
	
	/**
	 * 频道id
	 */
	String mChannelid = null;
	
	/**
	 * Shop id sent when no last shop is stored; initIntent replaces it with the stored shop's id.
	 */
	String mShopid = "2";
	
	/**
	 * 全部商品
	 */
	int mAll = 0;
	
	/**
	 * 猜你喜欢的flag
	 */
	private String mGuessFlag;
	
	/**
	 * Formats end times as month-day hour:minute; its input is in seconds, multiplied by 1000 to
	 * get milliseconds.
	 */
	SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private List<Map> mAdapterList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIntent();
		initView();
		// mGuessFlag is only read from the intent in mode 3, so other modes take getViewData.
		if(mGuessFlag!=null&&mGuessFlag.equals("1")){
			getTuijian();
		}else{
			getViewData();
		}
	}
	
	private void getViewData() {
		// Value 3 has no case here; guess mode loads through getTuijian.
		switch(mAll){
			case 0:
				getData();
				break;
			case 1:
				getAllData();
				break;
			case 2:
				getFengkuangData();
				break;
		}
	}
	
	@Override
	protected void onResume() {
		// Shared static flag: it is cleared first so one signal triggers one reload, and mPage
		// goes back to 1 so the list restarts from its first page.
		if(Config.fushlist){
			Config.fushlist = false;
			mPage=1;
			if(mGuessFlag!=null&&mGuessFlag.equals("1")){
				getTuijian();
			}else{
				getViewData();
			}
		}
		super.onResume();
	}
	
	/***
	 * 疯狂抢购
	 ***/
	private void getFengkuangData() {
		if(mLoadingPB!=null){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "V3Goods");
		map.put("m", "Mobile");
		map.put("a", "fengkuang");
		map.put("shopID", ""+mShopid); 
		setListURL("http://shop.example/index.php", map,2, "p");
	}

	/***
	 * 全部商品
	 ***/
	private void getAllData() {
		if(mLoadingPB!=null){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "V3Goods");
		map.put("m", "Mobile");
		map.put("a", "fengkuang");
		map.put("shopID", ""+mShopid); 
		// all=1 is the only field that differs from the flash-sale request in getFengkuangData.
		map.put("all", "1");
		setListURL("http://shop.example/index.php", map,2, "p");
	}
	
	/***
	 * 获取推荐商品
	 ***/
	
	private void getTuijian() {
		if(mLoadingPB!=null){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		// With no stored shop nothing is requested and the progress bar stays visible.
		Communicaty comm = Config.getLastShop(this);
		if(comm!=null){
			UserMode user = UserMode.getEntity(this);
			String lastgoodid = ThinkSharedDataHelp.getString(this, "lastgoodid");
			// Without a last viewed product, productId is sent as 0.
			if(ThinkStringU.isEmpty(lastgoodid)){
				lastgoodid="0";
			}
			Map map = new HashMap();
			map.put("a", "userrecommend");
			map.put("c", "index");
			map.put("m", "mobile");
			map.put("shopID", ""+comm.getId());
			map.put("uid", ""+user.uid);
			map.put("columnId", "2");
			map.put("productId", lastgoodid);
			map.put("isrecommend", "1");
			map.put("sceneno", "2");
			setListURL("http://shop.example/index.php", map,2, "p");
		}
	}
	
	private void initIntent() {
		// Mode codes: 0 channel, 1 all goods, 2 flash sale, 3 recommendations; a missing extra
		// means 0.
		mAll = getIntent().getIntExtra("all", 0);
		Communicaty comm = Config.getLastShop(this);
		if(comm!=null){
			mShopid = comm.getId();
		}
		String name =getIntent().getStringExtra("name");
		if(name!=null){
			mTypeName = name;
		}
		// Only mode 0 reads channelid and only mode 3 reads guss_key; other modes leave them null.
		switch(mAll){
			case 0:
				mChannelid = getIntent().getStringExtra("channelid");
				break;
			case 3:
				mGuessFlag = getIntent().getStringExtra("guss_key");
				break;
			
		}
	}

	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(mTypeName);
		mThinkAdapter = new ThinkAdapter(this, R.layout.adapter_goods_list, imageLoader, Config.IMAGE_OPTIONS_ROUNDED);
		mListView.setAdapter(mThinkAdapter);
		setOnClick(this, this);
		tv = new ImageView(this);
		tv.setImageResource(R.drawable.list_is_empty);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		tv.setScaleType(ImageView.ScaleType.CENTER);
	}
	
	public void getData(){
		if(mLoadingPB!=null){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("c", "V3Goods");
		map.put("m", "Mobile");
		map.put("a", "channelgoods");
		map.put("shopID", ""+mShopid);
		map.put("channelid", mChannelid);
		map.put("platform", "android");
		// uid is sent only for a logged-in user with a non-empty uid; otherwise it is -1.
		if(UserMode.getEntity(GoodListActivity.this).UserLogin()&&UserMode.getEntity(GoodListActivity.this).uid!=null&&!UserMode.getEntity(GoodListActivity.this).uid.equals("")){
			map.put("uid",UserMode.getEntity(GoodListActivity.this).uid);
		}else{
			map.put("uid","-1");
		}
		setListURL("http://shop.example/index.php", map,2, "p");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onDateCallBack(Object obj) {
		mListView.setEmptyView(tv);
		if(obj!=null){
			Map map = (Map)obj;
			List<Map> mAdapterList;
			// Recommendation responses carry rows under userrecommend, all others under list; a
			// missing key leaves mAdapterList null and skips the loop.
			if(mGuessFlag!=null&&mGuessFlag.equals("1")){
				mAdapterList = (List<Map>) map.get("userrecommend");
			}else{
				mAdapterList = (List<Map>) map.get("list");
			}
			if(mAdapterList!=null&&mAdapterList.size()>0){
				for (Map item:mAdapterList) {
					// Prefixed with one ￥ character, which buy strips again with substring(1):
					// 12.5 becomes ￥12.5 and parses back to 12.5.
					item.put("saleprice", "￥"+item.get("saleprice"));
					item.put("supplierID", item.get("supplierID")); //供应商ID
					String style = ThinkAdapter.getStyle("price","setVisibility");
					String style1 = ThinkAdapter.getStyle("stockzero","setVisibility");
					if(!"1".equals("2")){
						item.put(style, View.VISIBLE);
						
						item.put("price", "￥"+item.get("price"));
						// Stock turns into the display text 库存 N; the prefix is three characters,
						// so substring(3) recovers N here and in buy. A null stock gives 库存 0,
						// parses to 0 and shows the zero-stock marker; 库存 5 parses to 5 and hides
						// it.
						item.put("stock", "库存 "+(item.get("stock")==null?"0":item.get("stock").toString()));
						if(Long.parseLong(item.get("stock").toString().substring(3))<=0){
							item.put(style1, View.VISIBLE);
							item.put("stock", "库存 "+"0");
						}else{
							item.put(style1, View.GONE);
						}
					}else{
						item.put(style, View.INVISIBLE);
						item.put("price", " ");
						item.put("stock", ""+mDateFormat.format(Long.parseLong(item.get("etime").toString())*1000)+" 结束");
						item.put(style1, View.GONE);
					}
					item.put("btn1", " ");
					if(item.get("masterpic")!=null&&!item.get("masterpic").equals("")){
						// The relative image path is made absolute by prefixing the shop host; a
						// null or empty path is left as is.
						item.put("masterpic", "http://shop.example/"+item.get("masterpic"));
					}
				}
			}
			freshListView(mAdapterList);
		}else{
			// A null response is treated as a network failure.
			showNetErrorMsg();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_bar_left_imageview:
				finish();
				break;
			case R.id.btn1:
				buy(v);
				break;
		}
	}
	
	private void buy(View v) {
		if(UserMode.getEntity(this).UserLogin()){
			// The clicked button's tag holds its adapter position as an Integer.
			Map listMap = (Map) mThinkAdapter.getItem((Integer) v.getTag());
			// Compares the number after the three-character 库存 prefix set in onDateCallBack with
			// 0.
			if(!"0".equals(listMap.get("stock").toString().substring(3))){
				Goods mGoods = new Goods();
				mGoods.setName(listMap.get("name").toString()); //商品名称
				mGoods.setAmount("1");//商品数量
				// 判断是不是猜你喜欢，猜你喜欢不受分类限制
				if(mGuessFlag==null||mGuessFlag.equals("")){
					mGoods.setClazz(""+listMap.get("class"));//分类
				}
				if(listMap.get("masterpic")!=null){
					mGoods.setMthumbimg(listMap.get("masterpic").toString());//商品图
				}
				// substring(1) drops the ￥ added in onDateCallBack before parsing.
				mGoods.setPrice(Double.parseDouble(listMap.get("saleprice").toString().substring(1)));//商品价格
				List<DeliveryMethod> deliveryMethodList = new ArrayList<DeliveryMethod>();
				List<Map> deliveryListMap = (List<Map>) listMap.get("methods");
				// Delivery methods of type 2 are kept only when the row has a mian value; every
				// other type is kept.
				Object freeObject = listMap.get("mian");
				if(deliveryListMap!=null&&deliveryListMap.size()>0){
					for(int j=0;j<deliveryListMap.size();j++){
						DeliveryMethod deliveryMethod = new DeliveryMethod();
						deliveryMethod.setId(""+deliveryListMap.get(j).get("id"));
						deliveryMethod.setGoodId(deliveryListMap.get(j).get("goodsID").toString());
						deliveryMethod.setPostage(deliveryListMap.get(j).get("postage").toString());
						deliveryMethod.setIsAdd(deliveryListMap.get(j).get("isadd").toString());
						deliveryMethod.setType(deliveryListMap.get(j).get("type").toString());
						if("2".equals(deliveryListMap.get(j).get("type").toString())){
							if(freeObject!=null){
								deliveryMethodList.add(deliveryMethod);
							}
						}else{
							deliveryMethodList.add(deliveryMethod);
						}
					}
				}
				Communicaty communicaty = Config.getLastShop(this);
				mGoods.setDeliveryList(deliveryMethodList);
				mGoods.setSupplierID(listMap.get("supplierID").toString());
				// Set again below from the shop's address, so the order carries the shop address.
				mGoods.setBusinessAddress(""+listMap.get("address"));
				mGoods.setId(listMap.get("id").toString());
				mGoods.setCommunityId(communicaty.getId());
				mGoods.setCommunityName(communicaty.getName());
				// Stored as the bare number without the 库存 prefix.
				mGoods.setStock(listMap.get("stock").toString().substring(3));
				mGoods.setFree(freeObject);
				mGoods.setBusinessAddress(communicaty.getAddress());
				mGoods.setXiaoquId(communicaty.getXiaoquId());//所在小区
				mGoods.setGoodsType(listMap.get("salecircle").toString());
				Intent intent = new Intent(v.getContext(), GoodsOrderActivity.class);
				intent.putExtra("goods", mGoods);
				intent.putExtra("integralgoods", listMap.get("integralgoods").toString()); 
				startActivity(intent);
			}else{
				Tools.showMsg(this, "当前商品库存为0，不能购买");
			}
		}else{
			Intent intent2 = new Intent(this, LoginActivity.class);
			startActivity(intent2);
			return;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,long id) {
		// Positions are one ahead of getmList, so position 1 maps to the list's first item.
		Map good_map=(Map) getmList().get(index-1);
		Communicaty comm = Config.getLastShop(this);
		String goodid=good_map.get("id").toString();
		Intent intent=new Intent(this,CloudShopDetailActivity.class);
		intent.putExtra("id_key", goodid);
		intent.putExtra("community_key", comm.getXiaoquId());
		intent.putExtra("shopid_key", comm.getId());
		startActivity(intent);
	}

}
