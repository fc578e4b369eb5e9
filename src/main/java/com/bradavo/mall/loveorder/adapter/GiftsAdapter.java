/*
 * Shows a list of gifts, each with an image, name, bonus value, market price and a chosen
 * quantity, and lets the user raise or lower each quantity with two buttons. Each gift is a map in
 * mDataList, and its "amount" entry holds the current count. getView binds a row and gives both
 * buttons a listener tied to that row's position. The listener reads the count from the row's map,
 * changes it, and writes it back to the map. Increases are refused with a toast once the total
 * over all gifts, summed by countNum, reaches the cap passed to the constructor.
 */
package com.bradavo.mall.loveorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavo.mall.config.Config;
import com.bradavo.mall.ui.R;
import com.teltenor.core.img.core.ImageLoader;
import com.teltenor.core.unit.ThinkUI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 赠品列表适配器（名称、赠送值、市场参考价、数量）
 */
public class GiftsAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Keys read per gift: img, name, saleprice, price and amount; amount may be missing, empty, a
	 * numeric string or an Integer.
	 */
	private List<Map> mDataList = new ArrayList<Map>();
	private List<Integer > mAmountList = new ArrayList<Integer>();
	/**
	 * Upper limit on the sum of all gift quantities, checked before every increase.
	 */
	private int mNum;
	
	public GiftsAdapter(Context context,int num){
		this.mContext = context;
		this.mNum = num;
	}

	@Override
	public int getCount() {
		// setDataList(null) makes the list empty here instead of throwing.
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}
	
	public void setDataList(List<Map> dataList){
		// The list is kept by reference, so the amounts written by clicks can be seen by the
		// caller through its own list or getDataList.
		this.mDataList  = dataList;
	}
	public List<Map> getDataList(){
		return mDataList;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView==null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_gift, null);
		}
		
		// Pad the list so this position exists, keeping any stored entry;
		// counts are read back from mDataList, never from this list.
		while(mAmountList.size()<=position){
			mAmountList.add(0);
		}
		
		//图片
		ImageView c_img = (ImageView)ThinkUI.findViewById(convertView, R.id.img);
		//名称
		TextView sn = (TextView)ThinkUI.findViewById(convertView, R.id.name);
		//+(赠送值)元
		TextView saleprice = (TextView)ThinkUI.findViewById(convertView, R.id.saleprice);
		//市场参考价
		TextView price = (TextView)ThinkUI.findViewById(convertView, R.id.price);
		//显示数量
		TextView show = (TextView)ThinkUI.findViewById(convertView, R.id.show_amount_textview);
		
		ImageLoader.getInstance().displayImage("http://mall.example/"+mDataList.get(position).get("img"), c_img, Config.IMAGE_OPTIONS_ROUNDED);
		sn.setText(""+mDataList.get(position).get("name"));
		saleprice.setText("+"+mDataList.get(position).get("saleprice")+"元");
		price.setText("市场参考价：￥"+mDataList.get(position).get("price"));
		// A missing or empty amount shows as "0".
		show.setText((mDataList.get(position).get("amount")==null || mDataList.get(position).get("amount").equals("")) ? "0" : "" + mDataList.get(position).get("amount"));
		Button surplus = (Button)ThinkUI.findViewById(convertView, R.id.surplus_button);
		// A new listener is made on every bind so that a recycled row acts on its current
		// position. Both buttons share the listener type, which tells them apart by view id.
		surplus.setOnClickListener(new CustomOnClickListener(show,position));
		Button add = (Button)ThinkUI.findViewById(convertView, R.id.add_button);
		add.setOnClickListener(new CustomOnClickListener(show,position));
		
		return convertView;
	}
	
	class CustomOnClickListener implements View.OnClickListener{
		
		int flag;
		TextView show;
		int amount;
		
		public CustomOnClickListener(TextView show,int flag){
			this.show = show;
			this.flag = flag;
		}

		@Override
		public void onClick(View v){
			
			// The count is read again from the row's map on each click, so a value stored in the
			// field by an earlier click is never reused.
			amount = (mDataList.get(flag).get("amount")==null || mDataList.get(flag).get("amount").equals("")) ? 0 : Integer.parseInt(""+mDataList.get(flag).get("amount"));
			
			// The total is taken before this click's change and counts every row, this one
			// included.
			int allAmount = countNum();
			
			switch(v.getId()){
			
			case R.id.surplus_button:
				
				// The minus button stops at zero.
				if(amount>0){
					amount = amount-1;
					show.setText(amount+"");
					mDataList.get(flag).put("amount", amount);
					mAmountList.set(flag, amount);
				}
				
				break;
			
			case R.id.add_button:
				
				/*
				 * true： 未选满
				 * false：已经选满了
				 */
				if(allAmount<mNum){
					
					// With a cap of 5 and a total of 4, one more is allowed and the total becomes
					// 5. At a total of 5, the toast is shown instead.
					amount = amount+1;
					show.setText(amount+"");
					mDataList.get(flag).put("amount", amount);
					mAmountList.set(flag, amount);
					
				}else{
					Toast.makeText(mContext, mContext.getString(R.string.love_order_news_order_news_gift_hint), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
			
		}	
	}
	
	/*
	 * 计算已选赠品总数量
	 */
	private int countNum(){
		
		int allAmount = 0;
		
		for(int i=0;i<mDataList.size();i++){
			// Missing or empty amounts add 0.
			allAmount +=(mDataList.get(i).get("amount")==null || mDataList.get(i).get("amount").equals("")) ? 0 : Integer.parseInt(""+mDataList.get(i).get("amount"));
		}
		
		return allAmount;
	}

}
