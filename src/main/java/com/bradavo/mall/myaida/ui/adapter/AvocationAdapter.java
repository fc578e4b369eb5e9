/*
 * Shows one image per entry of a list of string maps, picking one of the seven drawables in
 * resouces from the number stored under key "k"; entries are read straight from the list passed to
 * the constructor.
 */
package com.bradavo.mall.myaida.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradavo.mall.ui.R;

import java.util.List;
import java.util.Map;

public class AvocationAdapter extends BaseAdapter{

	  private List<Map<String,String>> mDataList;
	  /**
	   * Indexed 0 to 6; getView reaches these through a fixed mapping from "k", not by k minus
	   * one.
	   */
	  private int[] resouces=new int[]{R.drawable.avocation1,R.drawable.avocation2,R.drawable.avocation3,R.drawable.avocation4,R.drawable.avocation5,R.drawable.avocation6,R.drawable.avocation7};
	  public AvocationAdapter(List<Map<String,String>> list) {
		    mDataList = list;
	  }
	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new ImageView(parent.getContext());
		// A null or empty "k" skips the switch and sets no image; a non-numeric value makes
		// parseInt throw NumberFormatException.
		Object obj = mDataList.get(position).get("k");
		if(obj!=null&&!obj.equals("")){
			int i=Integer.parseInt(obj.toString());
			// Example: "k" = "3" selects resouces[1] (avocation2) and "1" selects resouces[4];
			// values outside 1 to 7 fall to default and set nothing.
			switch(i){
			case 1:
				 ((ImageView)convertView).setImageResource(resouces[4]);
				 
			   break;
			case 2:
				 ((ImageView)convertView).setImageResource(resouces[3]);
				 
				 break;
			case 3:
				 ((ImageView)convertView).setImageResource(resouces[1]);
				 
				 break;
			case 4:
				 ((ImageView)convertView).setImageResource(resouces[0]);
				 
				 break;
			case 5:
				 ((ImageView)convertView).setImageResource(resouces[2]);
				 
				 break;
			case 6:
				 ((ImageView)convertView).setImageResource(resouces[5]);
				 
				 break;
			case 7:
				 ((ImageView)convertView).setImageResource(resouces[6]);
				 
				 break;
		 default:
			 break;
			}
	  }
		return convertView;
	}	

	
}
