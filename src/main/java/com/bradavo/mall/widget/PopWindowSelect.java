/*
 * Shows a bottom-anchored popup with a title and a single-choice list of strings, highlights the
 * current choice and reports the tapped row. setTitleList must be called before showing. It sets
 * the title from a string resource id, stores the 1-based current index, fills or refreshes the
 * inner SelectAdapter, and sizes the ListView to its rows, capped at two thirds of the display
 * height. A row tap stores the new 1-based index, passes the title id and the 0-based position to
 * PopItemSelectCallBack so one instance can serve several fields, and then slides the popup out.
 */
package com.bradavo.mall.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.SimpleBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PopWindowSelect implements PopupWindow.OnDismissListener, View.OnClickListener {

	private TextView viewBg;
	private LinearLayout layout;
	private PopupWindow popupWindow;

	private ListView list;
	private PopItemSelectCallBack listener;
	
	private Context context;
	private TextView mTitle;
	
	/**
	 * String resource id of the current title, echoed back in onSelectItem so the caller can tell
	 * which field was being chosen.
	 */
	private int titleId;
    /**
     * 1-based index of the highlighted row; getView compares it with position + 1, so -1 or 0
     * highlights nothing.
     */
    private int seleceIndex = -1;//从1开始
    /**
     * listView的最大高度
     */
    private int listMaxHeight;
    /**
     * Created by the first non-empty setTitleList and reused afterwards; the item click listener
     * relies on it already existing.
     */
    SelectAdapter mAdapter;
	public interface PopItemSelectCallBack {
		public void onSelectItem(int id, int position);
	}

	public PopWindowSelect(Context mContext) {
		this.context = mContext;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_select, null);

		viewBg = (TextView) view.findViewById(R.id.pop_chocie_pic_bg);
		mTitle = (TextView) view.findViewById(R.id.pop_title);
		layout = (LinearLayout) view.findViewById(R.id.pop);
		
		list = (ListView) view.findViewById(R.id.pop_select);

		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setOnDismissListener(this);

		viewBg.setOnClickListener(this);
		list.setOnItemClickListener(mOnItemClickListener);
		
		// The context must be an Activity or this cast throws; for a display 1920 px tall the list
		// cap is 1920 * 2 / 3 = 1280 px.
		listMaxHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;
	}
	
	public void setOnPopButtonListener(PopItemSelectCallBack callBack) {
		this.listener = callBack;
	}
	
	public void setTitleList(int id, int position, ArrayList<String> _list){
		
		this.titleId = id;
		// A null or empty list changes only titleId, so the previous title, rows and highlight
		// stay as they were.
		if(_list != null){
			if(_list.size() != 0){
				mTitle.setText(context.getResources().getString(id));
				// position is stored as given, so callers pass it 1-based: 3 highlights the third
				// row.
				this.seleceIndex = position;
				if(mAdapter == null){
					mAdapter = new SelectAdapter(context, _list);
					list.setAdapter(mAdapter);
				}else{
					mAdapter.refreshDatas(_list);
				}
				
				// The height is recomputed after every data change so the list grows or shrinks
				// with the row count.
				setListViewHeightBasedOnChildren();
			}
		}
	}
	
	/**
	 * 动态计算listview的高度
	 */
	private void setListViewHeightBasedOnChildren() {
		// 获取ListView对应的Adapter
	    SelectAdapter listAdapter = (SelectAdapter) list.getAdapter(); 
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int totalHeight = 0;
	    // Each row is inflated fresh and measured with an unspecified size, and the heights are
	    // summed. For 5 rows of 120 px the total is 600, which is below a 1280 cap and is used as
	    // is; 20 such rows give 2400, so the height is capped at 1280 and the list scrolls.
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        View listItem = listAdapter.getView(i, null, list);
	        listItem.measure(0, 0);  // 计算子项View 的宽高
	        totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
	    }
	    ViewGroup.LayoutParams params = list.getLayoutParams();

	    if(totalHeight <= listMaxHeight){
	    	params.height = totalHeight;
	    }else{
	    	params.height = listMaxHeight;
	    }

	    list.setLayoutParams(params);
	}

	// 下方弹出
	public void showAsDropDown(View view) {
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		popupWindow.update();
		TranslateAnimation animationTran = new TranslateAnimation(
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		animationTran.setDuration(250);
		
		AlphaAnimation animationAlpha = new AlphaAnimation(0, 1);
		animationAlpha.setDuration(250);
		viewBg.startAnimation(animationAlpha);

		layout.startAnimation(animationTran);
	}

	@SuppressLint("NewApi")
	public void dissmiss() {
		TranslateAnimation animationTran = new TranslateAnimation(0f, 0f, 0f, layout.getHeight());
		animationTran.setDuration(250);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				popupWindow.dismiss();
			}
		}, 250);
		AlphaAnimation animationAlpha = new AlphaAnimation(1, 0);
		animationAlpha.setDuration(250);
		viewBg.startAnimation(animationAlpha);
		layout.startAnimation(animationTran);
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public void onClick(View v) {
		// Only the background view is registered with this listener, so any other id is ignored.
		switch (v.getId()) {
		case R.id.pop_chocie_pic_bg:
			dissmiss();
			break;
		default:break;
		}
	}
	
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Stored 1-based to match getView; notifyDataSetChanged redraws the new highlight
			// while the exit animation runs.
			seleceIndex = position + 1;
			mAdapter.notifyDataSetChanged();
            if(listener != null){
            	listener.onSelectItem(titleId, position);
            }
			dissmiss();
		}
	};
	
	/*****************************************************************************************
	 *                                                    内部类
	 ****************************************************************************************/
	public class SelectAdapter extends SimpleBaseAdapter<String>{
		
		public SelectAdapter(Context c, List<String> datas) {
			super(c, datas);
		}

		public List<String> getData(){
			return datas;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call and convertView is not reused, so the
			// enabled state is always set on a fresh view.
			View view = layoutInflater.inflate(R.layout.pop_select_item, null);
			
			TextView name = (TextView) view.findViewById(R.id.item_name);
			name.setText(datas.get(position));
			// Only the row at seleceIndex - 1 is enabled; the enabled state is what sets the
			// current choice apart from the other rows.
			if(position == seleceIndex - 1){
				name.setEnabled(true);
			}else{
				name.setEnabled(false);
			}
			return view;
		}
	}
}
