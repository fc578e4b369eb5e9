/*
 * Detail screen for one milk product, whose id arrives in the launching intent. onCreate sends a
 * request for the product, and the Handler receives the reply under code 2004. The Handler hides
 * the spinner and passes the reply to initData, which fills the text views and the image banner
 * from the first list entry. initData then builds a Goods with constructGoods. Tapping the book
 * view opens OrderMilkActivity with that Goods, but only after a reply has set a non-empty id.
 */
package com.bradavo.mall.loveorder.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradavo.mall.model.Goods;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AdWidget;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MilkDetailActivity extends ThinkBaseActivity implements View.OnClickListener{
	
	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImage;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	private TextView mTitleTextView;
	@ThinkBindingView(id = R.id.ad)
	private AdWidget mOrderMilkAdWidget;
	@ThinkBindingView(id = R.id.love_order_milk_book_textview)
	private TextView mBookTextView;
	@ThinkBindingView(id = R.id.loading)
	private ProgressBar mLoadingPB;
	private Context mContext;
	/**
	 * Stays null until a successful reply has been parsed, so booking does nothing before then.
	 */
	private Goods mGoods;
	private String mGoodsId ;
	
	/**
	 * Created during field initialisation, so it is bound to the activity's main thread and its
	 * callbacks can touch views. It hides the spinner for any message, including ones it ignores.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if(mLoadingPB != null &&  mLoadingPB.isShown()){
				mLoadingPB.setVisibility(View.GONE);
			}
			switch (msg.what) {
			// This code must match the one passed to request.exec in getMilkData.
			case 2004:
				
				Object object = msg.obj;
				initData(msg, object);
				
				break;

			default:
				break;
			}
		}

		
	} ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_milk_info_detail);
		super.onCreate(savedInstanceState);
		// The same key carries the Goods object when this screen launches OrderMilkActivity.
		mGoodsId = getIntent().getStringExtra("order_milk_info_key");
		
		// The request starts before initView runs. The reply is applied later, through mHandler.
		getMilkData(mGoodsId);
		mContext = this;
		initView();

	}

	/**初始化界面*/
	private void initView() {

		View layout = (View) ThinkUI.findViewById(this,R.id.custom_title_bar_view);
		layout.setBackgroundColor(getResources().getColor(R.color.love_order_detail_title_bar_color));
		mBackImage.setVisibility(View.VISIBLE);
		mBackImage.setImageResource(R.drawable.white_back_selector);
		mBackImage.setOnClickListener(this);
		mTitleTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setTextColor(getResources().getColor(R.color.love_order_detail_title_text_color));
		mTitleTextView.setText(this.getString(R.string.cloud_shop_detail_title_name));
		mBookTextView.setOnClickListener(this);
		

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			finish();
			break;
	
		case R.id.love_order_milk_book_textview://点击订购
			// A Goods with an empty id also blocks booking.
			if(mGoods != null && mGoods.getId() != null && !mGoods.getId().equals("")){
				Intent  toOrderMilk = new Intent(this , OrderMilkActivity.class);
				toOrderMilk.putExtra("order_milk_info_key", mGoods);
				startActivity(toOrderMilk);
			}
			break;

		default:
			break;
		}
	
	}
	
	/** 获取奶品服务数据、商家数据*/
	private void getMilkData(String id) {
		
		if(mLoadingPB !=null && !mLoadingPB.isShown()){
			mLoadingPB.setVisibility(View.VISIBLE);
		}
		
		Map<String,String> paramMap = new HashMap<String, String>();
		paramMap.put("m", "mobile");
		paramMap.put("c", "dy");
		paramMap.put("a", "view");
		paramMap.put("id", id);
		paramMap.put("action", "goodsinfo");
		
		// A logged-in user with a non-empty uid sends that uid; everyone else sends "-1".
		if(UserMode.getEntity(this).UserLogin() && UserMode.getEntity(this).uid !=null && !UserMode.getEntity(this).uid.equals("")){
			paramMap.put("uid", UserMode.getEntity(this).uid);
		}else{
			paramMap.put("uid", "-1");
		}
		
		ThinkHttRunnable  request = new ThinkHttRunnable("http://mall.example/index.php", paramMap,  1, 2);
		request.exec(mHandler, 2004);

	}

	/**初始化网络请求获得的数据*/
	@SuppressWarnings("unchecked")
	private void initData(Message msg, Object object) {
		if (object != null) {
			// A reply with no "list" counts as an error, and its "info" text is shown before the
			// screen closes.
			List<Map> list = (List<Map>) ((Map) msg.obj).get("list");
			if (list == null) { // 请求错误
				Tools.showMsg(this, ((Map) msg.obj).get("info").toString());
				finish();
			} else if (!list.isEmpty()) { // 请求成功
				// Only the first entry is used.
				Map contentMap = list.get(0);
				((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_goodsname_textview)).setText(Tools.obj2String(contentMap.get("name")));
				((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_merchant_textview)).setText(Tools.obj2String(contentMap.get("gys")));
				((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_category_textview)).setText(Tools.obj2String(contentMap.get("gg")));
				((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_business_detail_goods_price_textview)).setText(
						getResources().getString(R.string.love_order_milk_list_price_prefix,contentMap.get("price") != null ? Double.parseDouble(contentMap.get("price").toString()) : 0.0));
				
				// This replaces the widget bound to R.id.ad with the one under this id, and
				// onDestroy later releases this replacement.
				mOrderMilkAdWidget = (AdWidget) findViewById(R.id.order_milk_info_detail_adwidget);
				mOrderMilkAdWidget.InitView(1);
				// The banner gets a single picture, built from the entry's "img" path joined to
				// the site prefix.
				List<Map<String, Object>> listPic = new ArrayList<Map<String,Object>>();
				Map<String, Object> orderMilkMap = new HashMap<String, Object>();
				orderMilkMap.put("url", "http://mall.example/" + contentMap.get("img"));
				listPic.add(orderMilkMap);
				mOrderMilkAdWidget.setData(listPic, "url");
				// With no description, the description title is made invisible. The view keeps its
				// place in the layout.
				if(contentMap.get("descs") != null && !"".equals(contentMap.get("descs"))){
					((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_title_textview)).setVisibility(View.VISIBLE);
					((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_goods_arg_textview)).setText(contentMap.get("descs").toString());
				}else{
					((TextView) ThinkUI.findViewById(this,R.id.order_milk_info_detail_title_textview)).setVisibility(View.INVISIBLE);
				}
				constructGoods(contentMap);
			}
		} else {
			// A null reply object, as opposed to a reply with no list, shows the inherited network
			// error message.
			showNetErrorMsg();
		}

	}

	/** 构造整个信息实体goods*/
	@SuppressWarnings("unchecked")
	private void constructGoods(Map itemMap) {
		mGoods = new Goods();
		// id, name, price, gys and lx are read with toString and no null check, so the entry must
		// contain them. price must also parse as a double.
		mGoods.setId(itemMap.get("id").toString());
		mGoods.setName(itemMap.get("name").toString());
		mGoods.setPrice(Double.parseDouble(itemMap.get("price").toString()));
		// For example, a gys of "A" and an lx of "B" give "A;B".
		mGoods.setGoodsArgs(itemMap.get("gys").toString() + ";" + itemMap.get("lx").toString());
		if(itemMap.get("imglist") != null){
			// An imglist that is not a List is ignored, and no picture paths are set.
			List<String> imgList = itemMap.get("imglist") instanceof List ? (List<String>)itemMap.get("imglist") : null;
			if(imgList != null){
				for(int i=0;i<imgList.size();i++){
					// The list is updated in place, so the reply map's own imglist entries also
					// gain the site prefix.
					imgList.set(i, "http://mall.example/" + imgList.get(i));
				}
				mGoods.setPicPath(imgList);
			}
		}

		mGoods.setGoodsInfo(itemMap.get("descs") != null ? itemMap.get("descs").toString() : "");
		mGoods.setMthumbimg("http://mall.example/" + (itemMap.get("img") != null ? itemMap.get("img").toString() : ""));
		mGoods.setNorm(itemMap.get("gg") != null ? itemMap.get("gg").toString() : "");
		// A missing nowtime becomes 0; when present, it must parse as a long.
		mGoods.setNowTime(itemMap.get("nowtime") != null ? Long.parseLong(itemMap.get("nowtime").toString()) : 0L);

	}

	@Override
	protected void onDestroy() {
		mOrderMilkAdWidget.onDestroy();
		super.onDestroy();
	}
	
	
}
