/*
 * Binds each order map to an order row whose group container gets one inflated sub-row per entry
 * of the order's "goods" list, then hands the row, map, click listener and position to
 * ThinkUI.Build. The list is held by reference, and setList and addList do not call
 * notifyDataSetChanged, so the caller has to.
 */
package com.bradavo.mall.myaida.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.unit.ThinkUI;

import java.util.List;
import java.util.Map;

public class ComAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map> mList;
	View.OnClickListener mOnClickListener;
	public ComAdapter(Context c, List<Map> list) {
		mContext = c;
		mList = list;

	}
	
	public void setList(List<Map> list) {
		this.mList = list;
	}
	
	public List<Map> getList() {
		return mList;
	}
	public void addList(List<Map> list){
		// Appends only when both lists exist; with no current list the new entries are dropped.
		if(list!=null&&mList!=null)
		   mList.addAll(list);
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate( R.layout.adapter_ordercom, null);
		Map<String, Object> map = mList.get(position);
		List<Map> goodslist=(List<Map>) map.get("goods");//商品信息
		 LinearLayout   	llayout=(LinearLayout) convertView.findViewById(R.id.group);
		  setView(llayout, goodslist, position);
		ThinkUI.Build(mContext, ImageLoader.getInstance(), Config.IMAGE_OPTIONS,
				convertView, (Map<String, Object>) map, mOnClickListener, null,
				position);
		convertView.postInvalidate();
		return convertView;
	}

	private void setView(LinearLayout llayout,List<Map> list,int position){
		  // Clearing first matters because convertView is recycled: without it the goods rows of
		  // the previously shown order would stay and new ones would pile up beneath them.
		  llayout.removeAllViews();
		  int i=0;
		 if(list!=null){
		  for (Map<String, Object> map : list) {
			  View view = LayoutInflater.from(mContext).inflate(	R.layout.adapter_unpay2, null);
			  // The tag is "orderPosition,goodsIndex", e.g. "2,0" for the first goods of the third
			  // order, and every sub-row shares id 9000, giving the common click listener a way to
			  // tell these clicks apart.
			  view.setTag(position+","+i);
			  view.setId(9000);//标识
			  view.setOnClickListener(mOnClickListener);
			  i++;
			  ThinkUI.Build(mContext, ImageLoader.getInstance(),
						Config.IMAGE_ORDER_OPTIONS, view, map);

			  llayout.addView(view);
		
		  }
		 }
	}
	
}
