/*
 * Drives the shop's home screen: it loads the ad banner, the fengkuang section, the category rows
 * and the personal recommendations, and sends taps to the other screens. Requests go out through
 * Config, ServiceAPI and a ThinkHttRunnable. Each one answers on mHandler with a message code, and
 * the handler passes the map to the matching result_* method. Successful banner and goods replies
 * are saved as JSON in shared data. When there is no network, intView replays them through the
 * same result methods. The current shop is kept in mShopid and in the saved "savearea" JSON. A
 * change of shop, a pull to refresh, the first window focus or the 20-minute timer each trigger
 * getData. Top icons come from a zip named by the server. They are unpacked into the cache dir and
 * chosen by screen width.
 */
package com.bradavo.mall.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.R;
import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.cloudshop.ui.ChoiceCommunityActivity;
import com.bradavo.mall.cloudshop.ui.CloudShopActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.config.ServiceAPI;
import com.bradavo.mall.coupon.ui.CouponMyActivity;
import com.bradavo.mall.express.ui.MyExpressListActivity;
import com.bradavo.mall.jpush.JpushUtils;
import com.bradavo.mall.loveorder.ui.LoveOrderActivity;
import com.bradavo.mall.loveorder.ui.MilkDetailActivity;
import com.bradavo.mall.loveorder.ui.OrderNewsActivity;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.neaby.ui.NearbyDetailActivity;
import com.bradavo.mall.net.ActivityResultEvent;
import com.bradavo.mall.net.BackEvent;
import com.bradavo.mall.net.ExitEvent;
import com.bradavo.mall.news.ui.NewsActivity;
import com.bradavo.mall.pub.ui.LoginActivity;
import com.bradavo.mall.pub.ui.WebActivity;
import com.bradavo.mall.search.ui.SearchActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.AdWidget;
import com.bradavo.mall.widget.THorizontalScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.teltenor.core.android.ui.annotation.ThinkBindingView;
import com.teltenor.core.base.ThinkBaseActivity;
import com.teltenor.core.file.ThinkSharedDataHelp;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.net.ThinkAnalyze;
import com.teltenor.core.net.ThinkHttRunnable;
import com.teltenor.core.net.observer.Observer;
import com.teltenor.core.unit.ThinkImageTools;
import com.teltenor.core.unit.ThinkJsonU;
import com.teltenor.core.unit.ThinkLog;
import com.teltenor.core.unit.ThinkStringU;
import com.teltenor.core.unit.ThinkUI;
import com.teltenor.core.wedget.BadgeView;
import com.teltenor.core.wedget.ThinkViewImageMoreLayout;
import com.teltenor.event.BaseEvent;
import com.teltenor.event.ThinkEventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for pull-to-refresh, taps, banner item taps and the download Observer
 * callback; Update receives the icon download progress codes.
 */
public class RecommendActivity2 extends ThinkBaseActivity implements PullToRefreshBase.OnRefreshListener, View.OnClickListener ,AdapterView.OnItemClickListener,Observer{

	private static final String TAG = RecommendActivity2.class.getName();
	/**
	 * Time of the last back press; two presses less than 2000 ms apart are needed to exit.
	 */
	private long mExitTime;
	protected ImageLoader mLoader = ImageLoader.getInstance();
	/**
	 * True until the first window focus; that focus runs a full getData, and later focus gains
	 * only refresh the recommendation, user info and area.
	 */
	boolean isfirst = true;
	/**
	 * Null until getLastArea reads a saved shop or saveComment adopts the server's shop;
	 * saveComment acts only while this is still null.
	 */
	private String mShopid = null;
	private String mXiaoquID = null;
	private String mShequName = null;
	@ThinkBindingView(id = R.id.title_bar_center_textview)
	 TextView mTitleView;
	@ThinkBindingView(id = R.id.title_bar_right_imageview)
	ImageView mSearchView;
	@ThinkBindingView(id = R.id.scrollview)
	PullToRefreshScrollView mScrollView;
	@ThinkBindingView(id = R.id.itemGroup)
	LinearLayout mItemGroup;
	@ThinkBindingView(id = R.id.ad)
	AdWidget mAdWidget;
	@ThinkBindingView(id = R.id.fengkuang)
	ThinkViewImageMoreLayout mFengkuang;
	@ThinkBindingView(id = R.id.fengkuang_title)
	TextView mFengkuang_title;
	@ThinkBindingView(id = R.id.qianggou_group)
	LinearLayout mQiangGouGroup;
	@ThinkBindingView(id = R.id.tuijian)
	THorizontalScrollView mTuijianWidget;
	/**
	 * When true, tag() returns an empty string, so icons are read from the cache dir root instead
	 * of a width folder.
	 */
	boolean dug = false;
	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setAllowTouchFinish(false);

		setContentView(R.layout.activity_recommend2);
		super.onCreate(savedInstanceState);
		
		intView();
		// With mShopid still null, any saved shop counts as a change here, so this triggers
		// getData straight away.
		getLastArea();
		result_goods(null);
		// Message 3009 runs showTopIcon one second later, giving the window time to get its
		// metrics and views.
		mHandler.sendEmptyMessageDelayed(3009, 1000);

		ThinkEventBus.getDefault().register(this);
		mTimer = new Timer();
		// refresh the home data every 20 minutes
		mTimer.schedule(timerTask,1200000L,1200000L);
		ThinkSharedDataHelp.saveString(this, "time_key",System.currentTimeMillis()+"");
		// The push alias is the logged-in user's phone number; logged-out users get no alias.
		if(UserMode.getEntity(this).UserLogin()){
			JpushUtils.newInstance(this).setAlias(UserMode.getEntity(this).tele);
		}
	}
	/**
	 * Unzips "<disk dir><home_icon_path>.zip" into the cache dir, then loads five top icons from
	 * the width folder chosen by tag(). Any failure, including a missing zip, is only logged, and
	 * the buttons keep their layout images.
	 */
	private void showTopIcon(){
		String icon_path_name = ThinkSharedDataHelp.getString(this, "home_icon_path");
		ThinkLog.e("path", "showTopIcon:"+icon_path_name);
		String zip_file_path = ThinkStringU.getDiskDir(this)+icon_path_name+".zip";
		ThinkLog.e("path", zip_file_path);
		try {
				Tools.UnZipFolder(zip_file_path, getCacheDir()+"");
			File[] fs = getCacheDir().listFiles();
			for(File file:fs){
				ThinkLog.e("file", file.getAbsolutePath());
			}
			String tsg = tag();
			showIcon(getCacheDir()+tsg+"/top1.png", R.id.top1);
			showIcon(getCacheDir()+tsg+"/top2.png", R.id.top2);
			showIcon(getCacheDir()+tsg+"/top4.png", R.id.top4);
			showIcon(getCacheDir()+tsg+"/top5.png", R.id.top5);
			showIcon(getCacheDir()+tsg+"/top6.png", R.id.top6);
		} catch (IOException e) {
			ThinkLog.e("IOException", "IOException top1");
			e.printStackTrace();
		}catch (Exception e) {
			ThinkLog.e("IOException", "Exception top1");
			e.printStackTrace();
		}
	}
	/**
	 * Picks the largest bucket not above the screen width: 800 px gives "/720", 1080 px or more
	 * gives "/1080", and under 320 px gives "" (the cache root).
	 */
	private String tag() {
		String s = "";
		if(dug) return s;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int w = mDisplayMetrics.widthPixels;
		if(w>=1080){
			s = "/1080";
		}else if(w>=720){
			s = "/720";
		}else if(w>=640){
			s = "/640";
		}else if(w>=480){
			s = "/480";
		}else if(w>=320){
			s = "/320";
		}
		return s;
	}
	/**
	 * Skips quietly, with only a log, when the file is missing or won't decode; the target view
	 * must be an ImageButton.
	 */
	private void showIcon(String pache,int id) {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int w = mDisplayMetrics.widthPixels;
		int h = mDisplayMetrics.heightPixels;
		ThinkLog.e("path", pache);
		File f = new File(pache);
		if(f.exists()){
			Bitmap bp = BitmapFactory.decodeFile(pache);
			if(bp!=null){
				// The size is scaled to twice the screen-to-reference ratio (1080 by 1920),
				// multiplying before dividing so integer maths keeps precision. A 100x100 icon on
				// a 720x1280 screen gives 100*720*4/2/1080 = 133 and 100*1280*4/2/1920 = 133.
				bp = ThinkImageTools.zoomBitmap(bp, bp.getWidth()*w*4/2/1080, bp.getHeight()*h*4/2/1920);
				((ImageButton)ThinkUI.findViewById(this, id)).setImageBitmap(bp);
			}else{
				ThinkLog.e("path no", "no bitmap find:"+pache);
			}
		}else{
			ThinkLog.e("path no", "no find:"+pache);
		}
	}
	/**
	 * Sets up the title, listeners and banner, and runs the arrow animation only when the
	 * "animation_key" extra is "1".
	 */
	private void intView() {
		mTitleView.setText("邻里商城");
		mTitleView.setVisibility(View.VISIBLE);
		mTitleView.setOnClickListener(this);
		mScrollView.setOnRefreshListener(this);
		mAdWidget.InitView(1);
		mAdWidget.setOnItemClickListener(this);
		mNaviImageView.setVisibility(View.VISIBLE);
		String isAnimationFlag = getIntent().getStringExtra("animation_key");
		if("1".equals(isAnimationFlag)){
		    startScaleAnimation(mNaviImageView);
		}
		mSearchView.setImageResource(R.drawable.search_selector);
		mSearchView.setOnClickListener(this);
		mSearchView.setVisibility(View.VISIBLE);
		// Offline only: the saved "lasttj" and "lastlist" JSON is parsed and passed to result_tj
		// and result_goods exactly as a live reply would be.
		if(!Config.getNetWork(this)){
			Map<String, String> tj_map = ThinkSharedDataHelp.getData(getApplicationContext(), "lasttj", new String[]{"tj"});
			if(tj_map!=null){
				Object tj_obj = tj_map.get("tj");
				if(tj_obj!=null){
					String tj = tj_obj.toString();
					Map<String, Object> map1 = ThinkAnalyze.AnalyzeResult(tj);
					if(map1!=null) result_tj(map1);
				}
			}
			Map<String, String> good_list = ThinkSharedDataHelp.getData(getApplicationContext(), "lastlist", new String[]{"good_list"});
			if(good_list!=null){
				Object goods_obj = good_list.get("good_list");
				if(goods_obj!=null){
					String goods = goods_obj.toString();
					Map<String, Object> map1 = ThinkAnalyze.AnalyzeResult(goods);
					result_goods(map1);
				}
			}
		}
	}
	private Timer mTimer;
	/**
	 * Both the 20-minute delay and the period are 1,200,000 ms; the task is stopped by
	 * mTimer.cancel in onDestroy.
	 */
	TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getData();
				}
			});
		}
	};
	/**
	 * Reloads everything for mShopid. The home goods, the banner (reply 3004) and the user info
	 * all answer on mHandler. The recommendation is fetched only when "show_recommend_key" is "1".
	 */
	private void getData() {
		Config.getHomeData(this.mShopid,this.mHandler);
		getAd();
		if(ThinkSharedDataHelp.getString(this, "show_recommend_key").equals("1")){
			getTuijianAP();
		}
		getUserinfo();
	}
	private void getUserinfo() {
		if(UserMode.getEntity(this).UserLogin()){
			Config.getUserInfo(mHandler);
		}

	}
	/**
	 * Logged-out users get the recommendation group hidden instead of a request.
	 */
	private void getTuijianAP() {
		if(UserMode.getEntity(this).UserLogin()){
			getTuijian();
		}else{
			findViewById(R.id.tuijian_group).setVisibility(View.GONE);
		}
	}
	/**
	 * The "lastgoodid" value last sent. Starting at "" means the first call sends unless the
	 * stored value is also "".
	 */
	String mLastgoodid = "";
	/**
	 * Requests recommendations (reply 3005) only when the stored "lastgoodid" has changed since
	 * the last request, so repeated focus gains don't refetch.
	 */
	private void getTuijian(){
		String lastgoodid = ThinkSharedDataHelp.getString(this, "lastgoodid");
		if(!mLastgoodid.equals(lastgoodid)){
			mLastgoodid = lastgoodid;
			ServiceAPI.getDaShuJuTuiJan(this,"1",mHandler,3005);
		}
	}
	@ThinkBindingView(id = R.id.arrow_imageview)
	private ImageView mNaviImageView;
	/**
	 * Reads the saved community JSON, updates the community id, name and title, and calls getData
	 * only when the shop id differs from mShopid. It runs on create, on ActivityResultEvent and on
	 * later focus gains.
	 */
	public void getLastArea(){
		Map<String,String> map = ThinkSharedDataHelp.getData(this, "savearea", new String[]{"savearea"});
		if(map!=null){
			Object obj = map.get("savearea");
			if(obj!=null){
				String area_info = obj.toString();
				if(!ThinkStringU.isEmpty(area_info)){
					Communicaty comm = new Communicaty();
					ThinkLog.e("test", area_info);
					if(ThinkJsonU.JsonToObject(area_info, comm)){
						String shopid = comm.getId();
						mXiaoquID = comm.getCommunity();
						mShequName = comm.getName();
						ThinkLog.e(TAG,"社区店:"+comm.getName());
						if(!shopid.equals(mShopid)){
							mShopid = shopid;
							getData();
						}
						mTitleView.setText(comm.getName());
					}
				}else{
					ThinkLog.e(TAG,"area_info is null");
				}
			}
		}
	}
	/**
	 * A resultcode of "1" means success; the users map is then copied field by field into the
	 * UserMode singleton and saved.
	 */
	protected void login_result(Object obj) {
		if(obj!=null){
			@SuppressWarnings("unchecked")
			Map<String,Object> map = (Map<String,Object>)obj;
			if(map.get("resultcode").toString().equals("1")){
				StatService.onEvent(this, "login id", "login");
				@SuppressWarnings("unchecked")
				Map<String,Object> users = (Map<String,Object>)map.get("users");
				if(users!=null){
					UserMode mode = UserMode.getEntity(this);
					mode.avatar = Tools.obj2String(users.get("img"));
					mode.uid = users.get("uid")+"";
					mode.idacard = Tools.obj2String(users.get("idacard"));
					String tele = Tools.obj2String(users.get("tele"));
					if(ThinkStringU.isEmpty(tele))
						tele = "点击绑定手机";
					mode.tele = tele;
					mode.bianma = Tools.obj2String(users.get("bianma"));
					mode.integral = Tools.obj2String(users.get("integral"));
					mode.areaid = Tools.obj2String(users.get("areaid"));
					mode.shequid = Tools.obj2String(users.get("shequid"));
					mode.areaname = Tools.obj2String(users.get("areaname"));
					mode.shequname = Tools.obj2String(users.get("shequname"));
					mode.otheraddrs = Tools.obj2String(users.get("otheraddrs"));
					// The express badge is only touched when the reply carries fastmail_count;
					// otherwise its current state is left as it is.
					if(users.get("fastmail_count")!=null){
						mode.fastmail_count = Tools.obj2String(users.get("fastmail_count"));
						String fastmail_count = Tools.obj2String(users.get("fastmail_count"));
						expressShowIcon(fastmail_count);
					}
					mode.birthday = Tools.obj2String(users.get("birthday"));
					mode.email = Tools.obj2String(users.get("email"));
					mode.sex = Tools.obj2String(users.get("sex"));
					mode.Save(this);
				}
			}
		}
	}
	/**
	 * Keeps a single badge on top4, found again by the fixed id 80003. An empty count or "0" hides
	 * it. Otherwise the badge is created once with a 10 dp size and margins, or an existing one is
	 * made visible again.
	 */
	private void expressShowIcon(String fastmail_count) {
		if(ThinkStringU.isEmpty(fastmail_count)||fastmail_count.equals("0")){
			BadgeView badge = (BadgeView) findViewById(80003);
			if(badge!=null) badge.setVisibility(View.GONE);
			return;
		}
		BadgeView badge = (BadgeView) findViewById(80003);
		if(badge==null){
			badge = new BadgeView(this, (View) findViewById(R.id.top4));
			badge.setBackgroundResource(R.drawable.home_circle);
			badge.setId(80003);
			badge.setBadgePosition(2);
			badge.show();
			FrameLayout.LayoutParams params  = (FrameLayout.LayoutParams) badge.getLayoutParams();
			params.topMargin = TUtils.dipTopx(this, 18);
			params.rightMargin = TUtils.dipTopx(this, 10);
			params.width = TUtils.dipTopx(this, 10);
			params.height = TUtils.dipTopx(this, 10);
			badge.postInvalidate();
		}else{
			badge.setBackgroundResource(R.drawable.home_circle);
			badge.setVisibility(View.VISIBLE);
		}
	}
	@SuppressWarnings("unchecked")
	protected void result_tj(Object msg) {
		try {
			if(msg!=null){
				Map<String,Object> map = (Map<String, Object>) msg;
				if(map.get("resultcode").toString().trim().equals("50")){
					// The JSON is built before the loop below rewrites "path", so the cache keeps
					// relative paths and a replay from intView gets the prefix only once.
					String shouye_tj = ThinkJsonU.MapToJSON(map);
					if(shouye_tj!=null){
						Map<String,String> save_tj = new HashMap<String, String>(1);
						save_tj.put("tj", shouye_tj);
						ThinkSharedDataHelp.saveData(getApplicationContext(), "lasttj", save_tj);
					}
					List<Map<String,Object>> list = (List<Map<String, Object>>)map.get("list");
					if(list!=null){
						// Each banner item's "path" is prefixed with the image host in place, so
						// the widget receives full URLs under the "path" key.
						for(Map maps:list){
							String img_url = "http://d.mall.example"+maps.get("path").toString();
							maps.put("path", img_url);
						}
						mAdWidget.setData(list,"path");
						// 0xffffff has a zero alpha byte, so this background is fully transparent.
						mAdWidget.setBackgroundDrawable(new ColorDrawable(0xffffff));
					}
				}
			}
		}catch (Exception e) {}
	}
	@SuppressWarnings("unchecked")
	protected void result_goods(Object msg) {
        if(msg!=null){
        	mItemGroup.removeAllViews();
			Map<String,Object> map = (Map<String, Object>) msg;
			if(map.get("resultcode").toString().equals("28")){
				String shouye_good = ThinkJsonU.MapToJSON(map);
				if(shouye_good!=null){
					Map<String,String> save_good = new HashMap<String, String>(1);
					save_good.put("good_list", shouye_good);
					ThinkSharedDataHelp.saveData(getApplicationContext(), "lastlist", save_good);
				}
				Map<String,Object> mapList = (Map<String, Object>) map.get("list");
				// The fengkuang section is the first entry of list.fk. Its map is kept as the tag
				// of fengkuang_all so onClick can read its name and id.
				Map<String,Object> tj = (Map<String, Object>) ((List<Map<String,Object>>)mapList.get("fk")).get(0);
				mFengkuang_title.setText(tj.get("name").toString());
				((ImageView)ThinkUI.findViewById(this, R.id.fengkuang_all)).setTag(tj);
				List<Map> goodlist = (List<Map>)tj.get("goods");
				showFkView(goodlist);
				List<Map> fenglei = (List<Map>)mapList.get("pd");
				showTypeView(fenglei);
				// The shop map may become the current shop through saveComment when none is chosen
				// yet.
				Map shop = (Map<String,Object>)map.get("shop");
				saveComment(shop);
			}
        }
	}
	/**
	 * Category list kept so a tap on a row's "all" button can look up its entry by index.
	 */
	List<Map> mFengLei,mFengKuang;
	/**
	 * Builds one row per category that has goods, with at most five product images each. Each
	 * image uses the first entry of the good's "path" list.
	 */
	private void showTypeView(List<Map> goodlist) {
		if(goodlist!=null){
			mFengLei = goodlist;
			mItemGroup.removeAllViews();
			// index counts every entry, including those skipped for having no goods, so the tag
			// still matches the position in mFengLei.
			int index = 0;
			for(Map item:goodlist){
				if(item.get("goods")!=null){
					View view = LayoutInflater.from(this).inflate(R.layout.layout_goodtype, null);
					((TextView) ThinkUI.findViewById(view, R.id.name)).setText(item.get("name").toString());
					((ImageView) ThinkUI.findViewById(view, R.id.all)).setTag(index);
					((ImageView) ThinkUI.findViewById(view, R.id.all)).setOnClickListener(this);
					List<Map> tj = (List<Map>)item.get("goods");
					ThinkViewImageMoreLayout layout = (ThinkViewImageMoreLayout)view.findViewById(R.id.dalibao_group);
					layout.removeAllViews();
					int tag = 0;
					for(Map good:tj){
						// tag is checked before it grows, so goods one to five are added and the
						// sixth finds tag at 5 and stops.
						if (tag > 4)// 只取5张图
							break;
						tag++;
						ImageView imgview = new ImageView(this);
						imgview.setImageResource(R.drawable.default_img2);
						// All product images share id 2000, so onClick handles them in one case
						// and reads the good map from the tag.
						imgview.setId(2000);
						imgview.setTag(good);
						imgview.setBackgroundColor(0xffffffff);
						imgview.setScaleType(ScaleType.FIT_XY);
						imgview.setOnClickListener(this);
						layout.addView(imgview);
						if(good.get("path") != null){
							Map goodinfo = (Map) ((List<Map>)good.get("path")).get(0);
							String imgurl = "http://d.mall.example" + goodinfo.get("path").toString();
							mLoader.displayImage(imgurl, imgview,Config.IMAGE_OPTIONS, null);
						}
					}
					mItemGroup.addView(view);
				}
				index++;
			}
		}
	}
	/**
	 * Shows at most four fengkuang images; a null list hides the whole group instead.
	 */
	@SuppressLint("NewApi") private void showFkView(List<Map> goodlist) {
		mFengkuang.removeAllViews();
		if(goodlist!=null){
			mQiangGouGroup.setVisibility(View.VISIBLE);
			int i = 1;
			int length = goodlist.size();
			// length is capped at 4 and picks which image variant each good wants through its
			// "order" field.
			length = length>4?4:length;
			for(Map map:goodlist){
				if(i<=4){
					ImageView imgview = new ImageView(this);
					imgview.setImageResource(R.drawable.default_img2);
					imgview.setId(2000);
					imgview.setTag(map);
					imgview.setBackgroundColor(0xffffffff);
					imgview.setScaleType(ScaleType.FIT_XY);
					imgview.setOnClickListener(this);
					String tag = "3";
					// With four or more goods, the orders are "1", "2", "3", "3". With three, all
					// are "3". With two, all are "4". With one, the default "3" is kept.
					switch(length){
					    case 4:
					    	switch(i){
					    	    case 1:tag="1";break;
					    	    case 2:tag="2";break;
					    	    case 3:tag="3";break;
					    	    case 4:tag="3";break;
					    	}
					    	break;
					    case 3:tag="3";break;
					    case 2:tag="4";break;
					}
					String imagepath = null;
					List<Map> listpath = (List<Map>)map.get("path");
					if(listpath!=null){
						// The last path entry whose order matches wins; with no match, the first
						// entry's path is used.
						for(Map item:listpath){
							String order = item.get("order").toString();
							if(order.equals(tag)){
								imagepath = item.get("path").toString();
							}
						}
						if(imagepath==null){
							imagepath = listpath.get(0).get("path").toString();
						}
					}
					String imgurl = "http://d.mall.example" + imagepath;
					mLoader.displayImage(imgurl, imgview,Config.IMAGE_OPTIONS, null);
					mFengkuang.addView(imgview);
					i++;
				}else{
					break;
				}
			}
		}else {
			mQiangGouGroup.setVisibility(View.GONE);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index,long arg3) {
		List<Map<String,Object>> list = mAdWidget.getList();
		int i = index%list.size();
		Map map = (Map)mAdWidget.getList().get(i);
		if(map!=null){
			int type = Integer.parseInt(map.get("otype").toString());
			switch(type){
               case 1://商品
            	   StatService.onEvent(this, "AdToItemDetail", "AdToItemDetail");
 	    	   	  String gooid = map.get("oid").toString();
 	    	   	  // intent and gooid are declared in this case, but the switch body is one scope,
 	    	   	  // so the later cases assign them before use.
 	    	   	  Intent intent = new Intent(this, CloudShopDetailActivity.class);
 	    	   		intent.putExtra("id_key", gooid);
 	    			intent.putExtra("shopid_key",mShopid);
 	    			intent.putExtra("community_key", mXiaoquID);
 	    			intent.putExtra("shopname_key", mShequName);
 	    		this.startActivity(intent);
            	break;
               case 3://商品详情
            	   intent = new Intent(this, MilkDetailActivity.class);
            	   gooid = map.get("oid").toString();
            	   intent.putExtra("order_milk_info_key",gooid);
            	   startActivity(intent);
               break;
               case 4:
            	   intent = new Intent(this, OrderNewsActivity.class);
            	   startActivity(intent);
            	break;
               case 11://活动详情
            	gooid = map.get("oid").toString();
            	intent = new Intent(this, NearbyDetailActivity.class);
         		intent.putExtra("id", gooid);
         		this.startActivity(intent);
               break;
               case 16://web网页
            	   String url = map.get("url").toString();
            	   // The session id is joined with "&" only when "?" appears after the first
            	   // character. "a?x=1" gets "&session_id=", while "a" gets "?session_id=".
            	   if(url.indexOf("?")>0){
            		   url += "&session_id="+UserMode.getEntity(this).session;
            	   }else{
            		   url += "?session_id="+UserMode.getEntity(this).session;
            	   }
            	   intent = new Intent(this, WebActivity.class);
            	   intent.putExtra("shopid_key", mShopid);
	   	   		   intent.putExtra("community_key", mXiaoquID);
	   	   		   intent.putExtra("shopname_key", mShequName);
               	   intent.putExtra("url", url);
               	   intent.putExtra("title", ""+map.get("title"));
               	   startActivity(intent);
               break;
			}
		}
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case 2000:
			  // Product images carry their good map as a tag. The shop name and id come from
			  // Config.getLastShop, while the community comes from mXiaoquID.
			  Map good_map = (Map)view.getTag();
			  Communicaty comm = Config.getLastShop(this);
			  String goodid = good_map.get("goodsid").toString();
	  		  Intent intent = new Intent(this, CloudShopDetailActivity.class);
		   		intent.putExtra("id_key", goodid);
		 		intent.putExtra("community_key", mXiaoquID);
		 		intent.putExtra("shopname_key", comm.getName());
		 		intent.putExtra("shopid_key", comm.getId());
	  		  startActivity(intent);
		   break;
		  case R.id.all:
			  // The tag is the category's index in mFengLei, set in showTypeView.
			  int type = Integer.parseInt(view.getTag().toString());
			  Map fenglei = mFengLei.get(type);
			  String name = fenglei.get("name").toString();
			  String channelid = fenglei.get("id").toString();
			  intent = new Intent(this, GoodListActivity.class);
			  intent.putExtra("name", name);
			  intent.putExtra("channelid", channelid);
			  startActivity(intent);
		  break;
		  case R.id.top1:
			  intent = new Intent(this, GoodTypeActivity.class);
			  intent.putExtra("showall", 1);
			  startActivity(intent);
		  break;
		  case R.id.top2:
			  intent = new Intent(this, LoveOrderActivity.class);
	    	  startActivity(intent);
		  break;
		  case R.id.top4:
			  // The express list and the coupons both need a logged-in user; otherwise the login
			  // screen opens.
			  if(UserMode.getEntity(this).UserLogin()){
				  intent = new Intent(this, MyExpressListActivity.class);
		    	  startActivity(intent);
			  }else{
				  intent = new Intent(this, LoginActivity.class);
		    	  startActivity(intent);
			  }
		  break;
		  case R.id.tejia_all:
			  intent = new Intent(this, CloudShopActivity.class);
   	 		  intent.putExtra("class",2);
   	 		  startActivity(intent);
		  break;
		  case R.id.top5://新闻
				intent = new Intent(this, NewsActivity.class);
				intent.putExtra("shopid_key",mShopid);
				intent.putExtra("community_key", mXiaoquID);
				intent.putExtra("shopname_key", mShequName);
				startActivity(intent);
		  break;
		  case R.id.top6:
			  if(UserMode.getEntity(this).UserLogin()){
			  	 intent = new Intent(this, CouponMyActivity.class);
				 startActivity(intent);
			  }else{
				  intent = new Intent(this, LoginActivity.class);
		    	  startActivity(intent);
			  }
		  break;
		 case R.id.fengkuang_all:
		  		Map fk_map = (Map)view.getTag();
		  		String name2 = fk_map.get("name").toString();
				String channelid2 = fk_map.get("id").toString();
				intent = new Intent(this, GoodListActivity.class);
				intent.putExtra("all", 2);
				intent.putExtra("name", name2);
				intent.putExtra("channelid", channelid2);
				startActivity(intent);
		   break;
		  case R.id.title_bar_center_textview:
			 intent = new Intent(this, ChoiceCommunityActivity.class);
			 intent.putExtra("savearea", true);
			 // Started from the parent activity with request code 1, so the result goes there.
			 // This screen sees the new area through getLastArea on ActivityResultEvent or on the
			 // next focus gain.
			 getParent().startActivityForResult(intent, 1);
		  break;
		  case R.id.title_bar_right_imageview:
              intent = new Intent(this, SearchActivity.class);
              startActivity(intent);
		  break;
		}
	}
	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		getData();
	}
	/**
	 * Requests the banner list with uid "-1" for logged-out users; the reply comes back as message
	 * 3004 and goes to result_tj.
	 */
	private void getAd() {
		Map<String,String> map = new HashMap<String, String>(4);
		map.put("m", "mobile");
		map.put("c", "index");
		map.put("a", "tj");
		map.put("otype", "1");
		map.put("platform", "Android");
		String uid = "-1";
		if(UserMode.getEntity(this).UserLogin()){
			uid = UserMode.getEntity(this).uid;
		}
		map.put("uid", uid);
		ThinkHttRunnable runnable = new ThinkHttRunnable("http://d.mall.example/index.php", map,1,2);
		runnable.exec(mHandler, 3004);
	}
	/**
	 * Event bus callback, registered in onCreate and unregistered in onDestroy. BackEvent
	 * refetches the public info; ActivityResultEvent rereads the saved area.
	 */
	public void onEventMainThread(BaseEvent event){
		if(event instanceof BackEvent){
			Config.getPublicInfo(mHandler);
		}else if(event instanceof ActivityResultEvent){
			getLastArea();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			  case 2000:
				  Config.getPublicInfo(mHandler);
			  break;
			  case 3009:
				  showTopIcon();
			  break;
			  case 3000:
				  result_pub(msg.obj);
			  break;
			  case 3003:
				  login_result(msg.obj);
			  break;
			  case 3002:
				  mScrollView.onRefreshComplete();
				  result_goods(msg.obj);
			  break;
			  case 3004:
				  mScrollView.onRefreshComplete();
				  result_tj(msg.obj);
			  break;
			  case 3005:
				     Config.result_dsj(RecommendActivity2.this,mTuijianWidget,msg.obj,R.id.tuijian_group,"1",false);
			  break;
			}
			super.handleMessage(msg);
		}
		
	};
	@SuppressWarnings("unchecked")
	private void saveComment(Map map) {
		if(map!=null){
			Object name = map.get("name");
			if(name!=null&&mShopid==null){
				mTitleView.setText(name.toString());
				mShopid = map.get("id").toString();
				Communicaty conn =new Communicaty();
				conn.setId(map.get("id")+"");
				conn.setName(map.get("name")+"");
				conn.setCommunicatyId(map.get("community")+"");
				conn.setXiaoquId(map.get("community")+"");
				conn.setAddress(map.get("ad")+"");
				saveCommunity(conn);
			}
		}
	}
	/**
	 * Cancelling the timer stops timerTask from calling getData on a destroyed activity, and
	 * unregistering stops bus events.
	 */
	@Override
	protected void onDestroy() {
		mAdWidget.onDestroy();
		mTimer.cancel();
		ThinkEventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			if(this.isfirst){
				getData();
				this.isfirst = false;
			}else{
				if(!UserMode.getEntity(this).UserLogin()){
					findViewById(R.id.tuijian_group).setVisibility(View.GONE);
				}else{
					getTuijianAP();
					getUserinfo();
				}
				getLastArea();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	/**
	 * Stores the community id on the user and saves the community JSON under "savearea", the same
	 * key getLastArea reads.
	 */
	private void saveCommunity(Communicaty communicaty) {
		UserMode user = UserMode.getEntity(this);
		user.shequid = communicaty.getCommunicatyId();
		user.Save(this);
		String svae_info = ThinkJsonU.ClassToJSon(communicaty);
		ThinkLog.e("saveCommunity", svae_info);
		Map<String,String> map = new HashMap<String, String>();
		map.put("savearea", svae_info);
		ThinkSharedDataHelp.saveData(this, "savearea", map);
	}
	private void startScaleAnimation(View view){
		// Grows from zero to twice the size around the view's centre. A repeat count of 10 gives
		// 11 runs of 1000 ms, about 11 s in all.
		ScaleAnimation currentAnimation = new ScaleAnimation(0.0f, 2.0f, 0.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		view.setAnimation(currentAnimation);
			currentAnimation.setRepeatCount(10);
		currentAnimation.setDuration(1000);
		currentAnimation.start();
	}
	@SuppressWarnings("unchecked")
	protected void result_pub(Object msg){
		if(msg!=null){
			Map<String,Object> map = (Map<String, Object>) msg;
			Map<String,Object> money = (Map<String, Object>) map.get("scoretomoney");
			Map<String,String> money_number = new HashMap<String, String>();
			money_number.put("scoreKey", money.get("1").toString());
			money_number.put("moneyKey", money.get("2").toString());
			ThinkSharedDataHelp.saveData(RecommendActivity2.this, "money_number", money_number);
			Map<String,String> up= (Map<String, String>) ((Map<String,Object>) map.get("updateState")).get("andriod");
			String reason = up.get("reason");
			//是否升级
			String forceupdate = up.get("forceupdate");
			String lowestversion = up.get("lowestversion");
			Map<String,String> up_map= new HashMap<String, String>();
			up_map.put("reason", reason);
			up_map.put("forceupdate", forceupdate);
			up_map.put("lowestversion",lowestversion);
			up_map.put("url",up.get("url"));
			if(map.get("home_icon_path")!=null){
				String home_icon_path = map.get("home_icon_path").toString();
				// String.valueOf turns a missing saved value into "null", so the comparison never
				// runs on null.
				String olde_icon_path = new StringBuilder(String.valueOf(ThinkSharedDataHelp.getString(this, "home_icon_path"))).toString();
				if(!home_icon_path.equals(olde_icon_path)){
					ThinkSharedDataHelp.saveString(this, "home_icon_path", home_icon_path);
					Config.startdown(this, home_icon_path,mHandler,this);
				}
			}
		}else{
			ThinkLog.e(TAG, "find getpublicmessage is null");
			mHandler.sendEmptyMessageDelayed(2000, 1000);
		}
	} 
	@Override
	public void Update(final int tag, String msg) {
		switch(tag){
		  case 3001:
			  	runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mHandler.sendEmptyMessageDelayed(3009, 1000);
					}
				});
		  break;
		  case 3002:
			  runOnUiThread(new Runnable() {
				@Override
				public void run() {
					
				}
			});
		 break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the hint. A press at 0 ms
			// shows it, a second at 1500 ms exits, and one at 2500 ms shows the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Tools.showMsg(this,getString(R.string.exit_app_toast_hint));
				mExitTime = System.currentTimeMillis();
			} else {
				// Before the process exits, other screens are told through ExitEvent and
				// "start_key" is saved as "1".
				ThinkEventBus.getDefault().post(new ExitEvent());
				ThinkSharedDataHelp.saveString(this, "start_key", "1");
				finish();
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
