/*
 * Lists unpaid orders as valid rows, then one separator row, then greyed expired rows. countValid
 * counts orders whose "ifTrueOrders" is "1" into mValidIndex, and getCount and getView split
 * positions by that count, so every method that replaces or extends the list recomputes it. Each
 * row, with its goods sub-rows from setView, is inflated fresh, and expired rows hide the check
 * box and footer and use list_time_color.
 */
package com.bradavo.mall.myaida.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.unit.ThinkUI;

import java.util.List;
import java.util.Map;

public class UnPayAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map> mList;
	View.OnClickListener mOnClickListener;
	CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
	private int mValidIndex;//有效订单数量，也是过期订单分隔行的位置
	
	public UnPayAdapter(Context c, List<Map> list) {
		mContext = c;
		mList = list;
		countValid();
	}

	public void setOnClickListener(View.OnClickListener l) {
		mOnClickListener = l;
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
		mOnCheckedChangeListener = l;
	}

	public void setList(List<Map> list) {
		this.mList = list;
		countValid();
	}

	public List<Map> getList() {
		return mList;
	}

	public void addList(List<Map> list) {
		if (list != null && mList != null)
			mList.addAll(list);
		countValid();
	}

	@Override
	public int getCount() {
		// Example: 5 orders with 3 valid gives 6 rows; when all 5 are valid no separator is added
		// and the count is 5.
		return mList != null ? (mList.size()==mValidIndex?mList.size():(mList.size()+1)) : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The first mValidIndex entries are treated as the valid ones, so rows come out right only
		// when valid orders lead the list. With 3 valid of 5, positions 0 to 2 show mList[0..2],
		// position 3 is the separator, and 4 and 5 show mList[3] and mList[4].
		if(position<mValidIndex){
			view = LayoutInflater.from(mContext).inflate( R.layout.adapter_unpay, null);
			Map<String, Object> map = mList.get(position);
			List<Map> goodslist = (List<Map>) map.get("goods");// 商品信息
			Button btn_fukuan = (Button) ThinkUI.findViewById(view, R.id.fukuan);
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.group);
			setView(llayout, goodslist, position);
			ThinkUI.Build(mContext, ImageLoader.getInstance(),Config.IMAGE_OPTIONS,
					view, map, mOnClickListener,mOnCheckedChangeListener, position);
			btn_fukuan.setText("付款");
			view.postInvalidate();
		}
		else if(position==mValidIndex){//过期标示
			view = LayoutInflater.from(mContext).inflate(R.layout.view_seperator,null);
		}
		else{
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_unpay, null);
			view.findViewById(R.id.check).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.footer_view).setVisibility(View.GONE);
		    ((Button)view.findViewById(R.id.num)).setTextColor(mContext.getResources().getColor(R.color.list_time_color));
		    ((TextView)view.findViewById(R.id.prefix_textview)).setTextColor(mContext.getResources().getColor(R.color.list_time_color));
			// Shifted by one to step over the separator; the shifted index is also passed to
			// setView, where it is at least mValidIndex and so triggers the expired styling.
			Map<String, Object> map = mList.get(position-1);
			List<Map> goodslist = (List<Map>) map.get("goods");// 商品信息
			LinearLayout llayout = (LinearLayout) view.findViewById(R.id.group);
			setView(llayout, goodslist, position-1);
			ThinkUI.Build(mContext, ImageLoader.getInstance(),Config.IMAGE_OPTIONS,
					view, map, mOnClickListener,mOnCheckedChangeListener, position-1);
			view.postInvalidate();
		}
		return view;
	}

	private void setView(LinearLayout llayout, List<Map> list, int position) {
		llayout.removeAllViews();
		int i = 0;
		if (list != null &&list.size()>0) {
			for (Map map : list) {
				View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_unpay2, null);
				if(position>=mValidIndex){
					//过期的订单需要设置字体颜色并去掉数量信息
					((TextView)view.findViewById(R.id.goodsname)).setTextColor(mContext.getResources().getColor(R.color.list_time_color));
					((TextView)view.findViewById(R.id.saleprice)).setTextColor(mContext.getResources().getColor(R.color.list_time_color));
					view.findViewById(R.id.number).setVisibility(View.GONE);
					view.findViewById(R.id.valid_textview).setVisibility(View.VISIBLE);
				}
				// Expired goods are tagged with the list index rather than the row position, e.g.
				// "3,0" for the goods shown on row 4.
				view.setTag(position + "," + i);
				view.setId(9000);// 标识
				view.setOnClickListener(mOnClickListener);
				i++;
				ThinkUI.Build(mContext, ImageLoader.getInstance(),Config.IMAGE_ORDER_OPTIONS, view, map);
				llayout.addView(view);
			}
		}
	}
	
	private void countValid(){
		int i=0;
	    if(mList!=null)
		 for(Map map:mList){
			// Every order needs a non-null "ifTrueOrders" value or counting throws
			// NullPointerException; a null list leaves mValidIndex at 0.
			if("1".equals(map.get("ifTrueOrders").toString()))
				i++;
		 }
	    mValidIndex=i;
	}
}
