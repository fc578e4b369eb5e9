/*
 * Lists the last selected shop's goods categories, each as a title, an all image and a strip of
 * goods thumbnails. getData requests the youxuanclass action and hands the result to mHandler
 * under code 3004. The handler ends the pull-to-refresh and passes the body to result_body, which
 * rebuilds the rows, and pulling down repeats getData. onClick routes by view id: a category's all
 * image opens GoodListActivity for that channel, the right title image opens all goods, the
 * guess-favourite panel opens recommendations in mode 3, and a thumbnail opens the product detail
 * screen.
 */
package com.bradavo.mall.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.util.Tools;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.core.wedget.ThinkViewImageMoreLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodTypeActivity extends ThinkBaseActivity implements
		View.OnClickListener ,PullToRefreshBase.OnRefreshListener{
	@ThinkBindingView(id=R.id.myscrollview)
	PullToRefreshScrollView mScrollView;

	@ThinkBindingView(id = R.id.title_bar_left_imageview)
	private ImageView mBackImageView;
	protected ImageLoader mLoader = ImageLoader.getInstance();

	@ThinkBindingView(id = R.id.title_bar_center_textview)
	TextView mTitleView;

	@ThinkBindingView(id = R.id.itemGroup)
	LinearLayout mLinearLayout;

	@ThinkBindingView(id = R.id.title_bar_right_imageview)
	private ImageView mShowAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_goodtype);
		super.onCreate(savedInstanceState);
		initView();
		getData();
	}

	private void initView() {
		mTitleView.setText("爱     购");
		mTitleView.setVisibility(View.VISIBLE);
		mBackImageView.setVisibility(View.VISIBLE);
		mBackImageView.setImageResource(R.drawable.white_back_selector);
		mBackImageView.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);

		// The all-goods title button is shown and wired only when the showall extra is 1.
		int isshow = getIntent().getIntExtra("showall", 0);
		if (isshow == 1) {
			mShowAll.setVisibility(View.VISIBLE);
			mShowAll.setImageResource(R.drawable.allgoods);
			mShowAll.setOnClickListener(this);
		}
		findViewById(R.id.guess_favorite_ll).setOnClickListener(this);
		// The guess-favourite panel shows only when show_recommend_key is 1 and the user is logged
		// in; any other combination hides it.
		if(ThinkSharedDataHelp.getString(this, "show_recommend_key").equals("1")){
			if(UserMode.getEntity(this).UserLogin()){
				findViewById(R.id.guess_favorite_ll).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.guess_favorite_ll).setVisibility(View.GONE);
			}
		}else{
			findViewById(R.id.guess_favorite_ll).setVisibility(View.GONE);
		}
	}

	private void getData() {
		Communicaty comm = Config.getLastShop(this);
		if(comm!=null){
			Map<String, String> map = new HashMap<String, String>();
			map.put("a", "youxuanclass");
			map.put("c", "V3Goods");
			map.put("m", "Mobile");
			map.put("shopID", ""+comm.getId());
			ThinkHttRunnable runnable = new ThinkHttRunnable(
					"http://shop.example/index.php", map, 1, 2);
			// 3004 is the what-code mHandler matches to deliver this response.
			runnable.exec(mHandler, 3004);
		}else{
			Tools.showMsg(this, "社区店信息为空");
		}
		
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// While mUIShow is false every message is dropped, including the refresh-complete
			// call.
			if (mUIShow) {
				switch (msg.what) {
					case 3004:
						mScrollView.onRefreshComplete();
						result_body(msg.obj);
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		}
	};
	/**
	 * Last loaded category list; the tags on each row's all image are positions in it.
	 */
	List<Map> mList;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.all:
				// The tag is the category's position in mList, so clicks resolve against the most
				// recently loaded list.
				int index = Integer.parseInt(v.getTag().toString());
				Map pingdao = mList.get(index);
				String name = pingdao.get("name").toString();
				String channelid = pingdao.get("id").toString();
				Intent intent = new Intent(this, GoodListActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("channelid", channelid);
				startActivity(intent);
				break;
			case R.id.title_bar_left_imageview:
				finish();
				break;
			case R.id.title_bar_right_imageview:
				Intent mIntent = new Intent(this, GoodListActivity.class);
				mIntent.putExtra("all", 1);
				mIntent.putExtra("name", "全部商品");
				startActivity(mIntent);
				break;
			case R.id.guess_favorite_ll:
				Intent intent2 = new Intent(this, GoodListActivity.class);
				intent2.putExtra("name", "猜您喜欢");
				intent2.putExtra("guss_key", "1");
				intent2.putExtra("all", 3);
				startActivity(intent2);
				break;
			// 2000 is the id result_body gives every goods thumbnail; its tag holds that goods
			// map.
			case 2000:
				Map map = (Map) v.getTag();
				Communicaty comm = Config.getLastShop(this);
				String goodid=map.get("goodsid").toString();
				Intent intent1=new Intent(this,CloudShopDetailActivity.class);
				intent1.putExtra("id_key", goodid);
				intent1.putExtra("community_key", comm.getCommunity());
	    		intent1.putExtra("shopname_key", comm.getName());
	    		intent1.putExtra("shopid_key", comm.getId());
				startActivity(intent1);
				break;
		}
	}

	protected void result_body(Object obj) {
		if (obj != null) {
			Map map = (Map) obj;
			// Result code 23 marks success; any other code shows the info text.
			if (map.get("resultcode").toString().equals("23")) {
				// Old rows are removed so a refresh replaces the categories rather than appending
				// to them.
				mLinearLayout.removeAllViews();
				mList = (List<Map>) map.get("list");

				// index counts every category, including those without goods that get no row, so
				// tags stay aligned with mList: with [A without goods, B], B's all image gets tag
				// 1.
				int index = 0;
				for (Map item : mList) {
					if(item.get("goods")!=null){
						View view = LayoutInflater.from(this).inflate(
								R.layout.layout_goodtype, null);
						((TextView) ThinkUI.findViewById(view, R.id.name))
								.setText(item.get("name").toString());
						((ImageView) ThinkUI.findViewById(view, R.id.all))
								.setTag(index);
						((ImageView) ThinkUI.findViewById(view, R.id.all))
								.setOnClickListener(this);
						List<Map> goods = (List<Map>) item.get("goods");
						ThinkViewImageMoreLayout layout = (ThinkViewImageMoreLayout) view
								.findViewById(R.id.dalibao_group);
						layout.removeAllViews();
						// One thumbnail per goods entry, added before its image loads so the
						// default picture shows meanwhile.
						for (Map good : goods) {
							ImageView imgview = new ImageView(this);
							imgview.setImageResource(R.drawable.default_img2);
							imgview.setId(2000);
							imgview.setTag(good);
							imgview.setBackgroundColor(Color.WHITE);
							imgview.setScaleType(ImageView.ScaleType.FIT_XY);
							imgview.setOnClickListener(this);
							layout.addView(imgview);	
							if(good.get("path")!=null){
								// Only the first path entry is shown, prefixed with the shop host;
								// without a path the default image stays.
								Map goodinfo = ((List<Map>) good.get("path")).get(0);
								String imgurl = "http://shop.example"+ goodinfo.get("path").toString();
								mLoader.displayImage(imgurl, imgview, Config.WHITE_IMAGE_OPTIONS,null);
							}
						}

						mLinearLayout.addView(view);
					}
					index++;
				}
			} else {
				Tools.showMsg(this, map.get("info").toString());
			}
		} else {
			// A null response is treated as a network failure.
			showNetErrorMsg();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getData();
	}
	
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
}
