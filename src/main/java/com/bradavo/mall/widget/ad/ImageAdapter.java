/*
 * Feeds an endlessly scrolling image gallery. setList supplies a list of maps and the key that
 * holds each image URL. getView reuses or creates a full-size ImageView, wraps the position into
 * the list, and passes the URL to the shared image loader.
 */
package com.bradavo.mall.widget.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bradavo.mall.config.Config;
import com.teltenor.core.img.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter{
	protected ImageLoader imageLoader=ImageLoader.getInstance();//初始化imageloader类实例
	private Context mContext;//上下文
	private List<Map<String, Object>> mList;//图片数据集合
	private String mMark = "url";
	public ImageAdapter( Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// A non-empty list reports Integer.MAX_VALUE items so the gallery scrolls endlessly;
		// getView wraps positions back into the list.
		return mList==null||mList.isEmpty()?0:Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// No wrapping happens here, so any position at or past the list size returns null, even
		// though getCount reports far more items.
		return mList!=null&&position< mList.size()?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View layoutview, ViewGroup parent) {
		ImageView img = null;
		if(layoutview==null){
			img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
		}else{
			img =(ImageView)layoutview;
		}
		if(mList!=null){
			// For example, a 3-item list at position 7 uses entry 7 % 3 = 1.
			int i = position%mList.size();
			// Every map must hold a value under the mark key, or toString fails.
			String imgurl=mList.get(i).get(mMark).toString();
			imageLoader.displayImage(imgurl, img, Config.IMAGE_OPTIONS, null);
		}
		return img;
	}

	public void setList(List<Map<String, Object>> mList,String mark) {
		// Until this is called, getCount is 0 and the gallery shows nothing.
		mMark = mark;
		this.mList = mList;
	}
}
