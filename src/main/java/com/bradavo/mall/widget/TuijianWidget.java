/*
 * Hosts a full-width MyGallery of product thumbnails on a light grey background, fed by a
 * TuijianImageAdapter. setList pads the shared list to three entries, hands it to the adapter and
 * moves the gallery to a large starting position. Gallery item clicks and onItemSelected both map
 * a position back into mList with a modulo and open CloudShopDetailActivity for entries that have
 * an id, finishing the host activity when asked.
 */
package com.bradavo.mall.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.ad.TuijianImageAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热销商品
 *
 */
public class TuijianWidget extends RelativeLayout implements   AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{
	private TuijianImageAdapter mAdapter;
	/**商品列表**/
	private List<Map> mList;
	private MyGallery mGallery;
	private Activity mActivity;
	private String mScene = "1";
	private boolean mFinish = false;
	
	public TuijianWidget(Context context,AttributeSet attrs) {
		super(context, attrs);
		InitView();
	}
	
	private void InitView(){
		mGallery = new MyGallery(getContext());
		//背景颜色  f1f1f1 灰色
		mGallery.setBackgroundColor(0xfff1f1f1);

		RelativeLayout.LayoutParams fulllayoutparams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		addView(mGallery, fulllayoutparams);
		
		mAdapter = new TuijianImageAdapter(getContext());
		
		mGallery.setAdapter(mAdapter);
		
		mGallery.setOnItemClickListener( new MyGallery.IOnItemClickListener() {
			
			@Override
			public void onItemClick(int position) {
				// Shifted by one against onItemSelected; e.g. position 5 with 3 items gives (5 +
				// 1) % 3 = 0.
				int index = (position+1) % mList.size();
				
				// Java's % keeps the sign, so position −3 gives −2, which this resets to 0.
				if(index<0){
					index = 0;
				}
				Map map = mList.get(index);
				Communicaty comm = Config.getLastShop(getContext());
				if(map.get("id")!=null){
					String goodid = map.get("id").toString();
					Intent intent = new Intent(getContext(), CloudShopDetailActivity.class);
					intent.putExtra("id_key", goodid);
					intent.putExtra("community_key", comm.getXiaoquId());
					intent.putExtra("shopname_key", comm.getName());
					intent.putExtra("shopid_key", comm.getId());
					// The scene last passed to setList, or "1" before any call.
					intent.putExtra("tuijian_key", mScene);
					getContext().startActivity(intent);
					if(mActivity!=null&&mFinish){
						mActivity.finish();
					}
					
				}
			}
		});
		 mGallery.setSpacing(2); 

	}
	@Override
	public void setBackgroundColor(int color) {
		// The colour goes to the gallery, which spans the full width; the widget's own background
		// is left as it is.
		mGallery.setBackgroundColor(color);
	}
	public void setList(List<Map> list,String imgurlkey,String scene,Activity activity,boolean finish){
		mActivity = activity;
		mFinish = finish;
		mList = list;
		// list must be non-null and is padded in place: with one entry buqi is 2, so two default
		// maps holding the drawable id under imgurlkey are appended.
		int length = mList.size();
		// 不足3项时用默认图补齐
		int buqi = 3-length;
		if(buqi>0){
			for (int i = 0; i < buqi; i++) {
				Map map = new HashMap();
				map.put(imgurlkey, R.drawable.item_defalut_thumbnails);
				mList.add(map);
			}
		}
		mAdapter.setList(mList,imgurlkey);
		// 1073741823 % 3 is 0, so with three entries the starting selection maps to the first item
		// in onItemSelected.
		mGallery.setSelection(1073741823);
		mAdapter.notifyDataSetChanged();
		mScene = scene;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	
	public void onDestroy(){
		
		if(mAdapter!=null){
			// Releases the adapter's resources and drops the activity, so later clicks cannot
			// finish it.
			mAdapter.onDestroy();
		}
		mActivity = null;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the detail screen just as a click does, but uses position % size with no offset.
		Map map = mList.get(position%mList.size());
		Communicaty comm = Config.getLastShop(getContext());
		if(map.get("id")!=null){
			String goodid = map.get("id").toString();
			Intent intent = new Intent(getContext(), CloudShopDetailActivity.class);
			intent.putExtra("id_key", goodid);
			intent.putExtra("community_key", comm.getXiaoquId());
			intent.putExtra("shopname_key", comm.getName());
			intent.putExtra("shopid_key", comm.getId());
			intent.putExtra("tuijian_key", mScene);
			getContext().startActivity(intent);
			if(mActivity!=null&&mFinish){
				mActivity.finish();
			}
			
		}
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}


}
