/*
 * Shows recommended goods as rounded images with short names and opens a detail screen when an
 * item is clicked. The constructor creates an image cache directory on the SD card and initialises
 * the shared image loader with an unlimited disc cache. setList replaces the data and the key that
 * holds each image URL. getView builds a fresh row for each position. onClick picks an item from
 * the index field, wrapped by the list size, and launches CloudShopDetailActivity if the item has
 * an id. onDestroy clears the loader's memory cache.
 */
package com.bradavo.mall.widget.ad;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TuijianImageAdapter extends BaseAdapter implements android.view.View.OnClickListener{
	protected ImageLoader imageLoader=ImageLoader.getInstance();//初始化imageloader类实例
	private Context mContext;//上下文
	private List<Map> mList; // 地址列表
	private String mMark = "url";
	private int index;

	public TuijianImageAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<Map>();
		// 使用SD卡缓存图片
		File cacheFileDir = new File("/sdcard/aida/Cache/imageCache");
		// mkdirs also creates any missing parent folders, so the whole cache path exists before
		// the disc cache uses it.
		if(!cacheFileDir.exists()){
			cacheFileDir.mkdirs();
		}
		// 初始化imageLoader图片加载器
		ImageLoaderConfiguration imageLoaderConfiguration = 
				new ImageLoaderConfiguration.Builder(
						mContext).discCache(new UnlimitedDiscCache(cacheFileDir)).build();
		imageLoader.init(imageLoaderConfiguration);
	}
	@Override
	public int getCount() {
		return mList==null?0:mList.size();
	}
	@Override
	public Object getItem(int position) {
		return mList!=null&&position< mList.size()?mList.get(position):null;
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View layoutview, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// A new row is inflated on every call, and the recycled layoutview is not used.
		View view = inflater.inflate(R.layout.adapter_tuijian, null);
		ImageView imageview = (ImageView)view.findViewById(R.id.tuijian);
		// Every map must hold a value under the mark key, or toString fails.
		String imgurl=mList.get(position).get(mMark).toString();
		TextView textView = (TextView) view.findViewById(R.id.name_textview);
		if(mList.get(position).get("name")!=null){
			// Names longer than 7 characters are cut to their first 7. For example, a 10-character
			// name shows characters 0 to 6.
			if(mList.get(position).get("name").toString().length() > 7){
				textView.setText(mList.get(position).get("name").toString().substring(0 , 7));
			}else{
				textView.setText(mList.get(position).get("name").toString());
			}
		}
		imageLoader.displayImage(imgurl, imageview, Config.IMAGE_OPTIONS_ROUNDED, null);

		if(mList.size() <= position){
			imageview.setImageResource(R.drawable.list_icon_default_holder);
		}
		return view;
	}

	public void setList(List<Map> mList,String mark) {
		mMark = mark;
		this.mList = mList;
	}

	public void onDestroy(){
		imageLoader.clearMemoryCache();
	}
	
	@Override
	public void onClick(View v) {
		Map map = mList.get(index % mList.size());
		Communicaty comm = Config.getLastShop(mContext);
		// Items without an id are ignored, and no screen is opened for them.
		if(map.get("id")!=null){
			String goodid = map.get("id").toString();
			Intent intent = new Intent(mContext , CloudShopDetailActivity.class);
			intent.putExtra("id_key" , goodid);
			// The community id, shop name and shop id come from the last shop that Config stored
			// for this context.
			intent.putExtra("community_key", comm.getXiaoquId());
			intent.putExtra("shopname_key",comm.getName());
			intent.putExtra("shopid_key", comm.getId());
			intent.putExtra("tuijian_key", "1");
			mContext.startActivity(intent);
		}
	}
}
