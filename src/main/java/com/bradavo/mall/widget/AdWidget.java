/*
 * Shows a looping image banner built from a list of maps, with a bottom row of position marks and,
 * in TYPE_TITLEANDMARK mode, a title line. InitView must run first, because it creates the
 * gallery, adapter, overlay row and Timer that the other methods use. setData rebuilds the marks
 * through InitAd, which places the gallery far into its position range so it can scroll either
 * way, then starts a task that advances the selection every four seconds on the UI thread. Each
 * selection, by swipe or by timer, is reduced by modulo to an ad index and drawn by showAd;
 * onDestroy stops the timer.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.widget.ad.ImageAdapter;
import com.teltenor.core.img.core.ImageLoader;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AdWidget extends RelativeLayout implements AdapterView.OnItemSelectedListener
{

	/**
	 * Overlay modes passed to InitView: TYPE_TITLEANDMARK puts a TextView at child 0 of the
	 * overlay row ahead of the marks, and TYPE_MARK keeps only marks.
	 */
	public final static int TYPE_TITLEANDMARK = 0;
	public final static int TYPE_MARK = 1;

	UGallery mGallery;
	LinearLayout mLinearLayout;
	TextView mTextView;
	ImageAdapter mAdapter;

	private AdapterView.OnItemClickListener mOnItemClickListener;
	private List<Map<String, Object>> mList;

	private static final int TITLE_TXT_SIZE = 6;
	private int mType = TYPE_TITLEANDMARK;
	
	private Timer mTimer;
	TimerTask mTimerTask;
	/**
	 * Raw gallery position rather than an ad index; it grows past the list size and is reduced
	 * with % wherever an ad is looked up.
	 */
	private int mIndex = 0;
	private int mSum = 0;
	
	private String URL_KEY="url";
	/**
	 * Map key that showAd reads the title from; the three-argument setData replaces it.
	 */
	private String TITLE_KEY="title";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public AdWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l)
	{
		mOnItemClickListener = l;
	}

	public void InitView(int type)
	{
		// 动态初始化一些组件
		Context context = getContext();

		// 广告区域
		RelativeLayout.LayoutParams fulllayoutparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.FILL_PARENT);
		mGallery = new UGallery(getContext());
		mGallery.setBackgroundColor(0xFFCACACA);

		// 广告数据填入
		mAdapter = new ImageAdapter(getContext());
		mAdapter.setList(mList,"url");
		mGallery.setAdapter(mAdapter);
		mGallery.setFadingEdgeLength(0);
		mGallery.setOnItemSelectedListener(this);
		addView(mGallery, fulllayoutparams);

		mLinearLayout = new LinearLayout(context);
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Semi-transparent black behind the title; the TYPE_MARK branch resets it to fully
		// transparent.
		mLinearLayout.setBackgroundColor(0x88000000);
		mLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLinearLayout.setPadding(10, 20, 10, 20);
		mType = type;
		switch (mType)
		{
		case TYPE_TITLEANDMARK:
			mTextView = new TextView(context);
			mTextView.setSingleLine();
			mTextView.setTextColor(0xFFFFFFFF);
			LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
			// Weight 1 gives the title the row's spare width, so the wrap_content marks added
			// later sit after it.
			tvLayoutParams.weight = 1;
			mLinearLayout.addView(mTextView, tvLayoutParams);
			break;
		case TYPE_MARK:
			mLinearLayout.setBackgroundColor(0x0);
			mLinearLayout.setPadding(30, 20, 30, 20);
			mLinearLayout.setGravity(Gravity.LEFT);
			break;
		}
		// 按钮布局
		RelativeLayout.LayoutParams mYuan = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
		        LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which pins the overlay row to the bottom, on top of the
		// gallery.
		mYuan.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		addView(mLinearLayout, mYuan);
		// Stays hidden until InitAd has added the marks.
		mLinearLayout.setVisibility(View.INVISIBLE);
		// The Timer is created only here, so StartTimer does nothing before InitView or after
		// onDestroy has nulled it.
		mTimer = new Timer();
	}
	
	public void setData(List<Map<String, Object>> list, String url_key)
	{
		URL_KEY = url_key;
		int sumchild = mLinearLayout.getChildCount();
		switch (mType)
		{
		case TYPE_TITLEANDMARK:
			// Removes every child after index 0 and keeps the title TextView. Each removal at
			// index 1 shifts the next child down, so sumchild - 1 removals clear the rest; a title
			// plus 3 marks takes three removals.
			for(int i=1;i<sumchild;i++)
				mLinearLayout.removeViewAt(1);
			break;
		case TYPE_MARK:
			mLinearLayout.removeAllViews();
			break;
		}
		mIndex = 0;
		// list must not be null here, because size() is called before InitAd's null check.
		mSum = list.size();
		InitAd(list,url_key);
		mGallery.setBackgroundColor(0xFFFFFFFF);
	}
	public void setData(List<Map<String, Object>> list, String url_key,String title_key)
	{
		URL_KEY = url_key;
		TITLE_KEY = title_key;
		int sumchild = mLinearLayout.getChildCount();
		switch (mType)
		{
		case TYPE_TITLEANDMARK:
			for(int i=1;i<sumchild;i++)
				mLinearLayout.removeViewAt(1);
			break;
		case TYPE_MARK:
			mLinearLayout.removeAllViews();
			break;
		}
		mSum = list.size();
		InitAd(list, url_key);

	}
	
	

	private void InitAd(List<Map<String, Object>> list, String url_key)
	{
		if (list != null)
		{
			mList = list;
			LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
			        LayoutParams.WRAP_CONTENT);
			markParams.rightMargin = 10;
			// 广告区域的标志位
			for (Map<String, Object> map : list)
			{
				// Adds one mark per ad in list order, so the mark at child j + offset belongs to
				// ad j in showAd.
				ImageView markImg = new ImageView(getContext());
				markImg.setImageResource(R.drawable.mark);
				mLinearLayout.addView(markImg, markParams);
			}
			mAdapter.setList(mList,url_key);
			mAdapter.notifyDataSetChanged();
			if (mList.size() > 0)
			{
				// 选中一个靠后且为列表长度整数倍的位置,以便循环滑动
				int length = mList.size();
				// The middle of the endless range, less its remainder: with 4 ads 1073741823 - 3 =
				// 1073741820, which maps to ad 0 and leaves room to move both ways whatever the
				// number of ads (twice MAX / length ran off the end with fewer than 4).
				int select = Integer.MAX_VALUE / 2;
				int mode = select % mList.size();
				if (mode != 0)
					select -= mode;
				mIndex = select;
				// mIndex is set before setSelection so the timer's next increment continues from
				// this position.
				mGallery.setSelection(select);
			}
			mGallery.setOnItemClickListener(mOnItemClickListener);
			if (mList.size() > 0)
				showAd(mList.get(0), 0);
			mLinearLayout.setVisibility(View.VISIBLE);
			// StartTimer cancels any earlier task, so repeated setData calls keep a single
			// four-second cycle.
			StartTimer();
		}
	}

	public List<Map<String, Object>> getList()
	{
		return mList;
	}

	public void moveNext()
	{
	}

	public void movePre()
	{
	}

	public int getIndex()
	{
		return mIndex;
	}
	
	public boolean isEnd()
	{
		return false;
	}

	private void showAd(Map<String, Object> map, int index)
	{
		// Offset of the first mark in the overlay row: 1 when the title TextView occupies child 0,
		// and 0 otherwise.
		int nowinde = 0;
		switch (mType)
		{
		case TYPE_TITLEANDMARK:
			Object obj = map.get(TITLE_KEY);
			if (obj != null)
			{
				String title = obj.toString();
				mTextView.setText(title);
			}
			nowinde = 1;
			break;
		case TYPE_MARK:
			nowinde = 0;
			break;
		}
		int sum = mLinearLayout.getChildCount();
		// Resets every mark to the plain image, then highlights the one at index + offset; in
		// title mode, ad 2 is child 3.
		for (int j = nowinde; j < sum; j++)
			((ImageView) mLinearLayout.getChildAt(j)).setImageResource(R.drawable.mark);
		((ImageView) mLinearLayout.getChildAt(index + nowinde)).setImageResource(R.drawable.mark_fouse);

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (mList != null)
		{
			mIndex = position;
			// Maps the endless position back to an ad: position 1073741825 with 4 ads gives
			// 1073741825 % 4 = 1.
			int index = position % mList.size();
			Map<String, Object> map = mList.get(index);
			showAd(map, index);
			// Sends an analytics event on each selection, including those the timer makes.
			StatService.onEvent(getContext(), "ClickAD", "ClickAD");
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

	public void StartTimer()
	{
		if(mTimer!=null)
		{
			if(mTimerTask!=null)
				mTimerTask.cancel();
			mTimerTask = new MyTimerTask();
			// First advance after 4000 ms, then one every 4000 ms.
			mTimer.schedule(mTimerTask, 4000, 4000);
		}
	}
	
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
		    // The TimerTask runs on the Timer's own thread. Posting to the gallery moves the
		    // increment and setSelection onto the UI thread that owns the view.
		    mGallery.post(new Runnable() {
	            @Override
	            public void run() {
	            	mIndex++;
	            	mGallery.setSelection(mIndex);
	            }
	        });
		}
	};
	
	public void onDestroy()
	{
		if(mTimer!=null)
		{
			if(mTimerTask!=null)
				mTimerTask.cancel();
			// Cancelling the Timer ends its thread. Nulling it turns later StartTimer and
			// onDestroy calls into no-ops, so the memory cache below is cleared once.
			mTimer.cancel();
			mTimer = null;

			imageLoader.clearMemoryCache();
		}
	}

}
