/*
 * Shows product thumbnails as square views in a horizontal strip held by the scroll view's first
 * child, sized so that mShowCount (4) fit across. Items come from a TuijianImageAdapter; setList
 * pads the shared list to that count with default thumbnails and rebuilds the children, and each
 * rebuild appends a second copy of item 0 after the rest. While dragging, onTouchEvent moves
 * children between the two ends of the container, and on release checkForReset snaps to the
 * nearest item boundary. Tapping an item that has an id opens CloudShopDetailActivity with the
 * last shop from Config.
 */
package com.bradavo.mall.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.bradavo.mall.cloudshop.detail.ui.CloudShopDetailActivity;
import com.bradavo.mall.config.Config;
import com.bradavo.mall.model.Communicaty;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.ad.TuijianImageAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐商品/热卖商品
 * 
 */
public class THorizontalScrollView extends HorizontalScrollView implements
		android.view.View.OnClickListener {

	private TuijianImageAdapter mAdapter;

	/**
	 * mItemWidth is used as both the width and the height of every item.
	 */
	private int mShowCount, mItemWidth, mItemHeight;

	private int mScreenHeight, mScreenWidth, mItemCount;

	private ViewGroup mContainer;

	private float offsetX;
	private float downX;
	private Context context;
	
	private boolean flag = true;
	private String mScene = "1";
	private boolean mFinish = false;
	
	private List<Map> mList;

	public THorizontalScrollView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
		// Runs before each draw until the view has a nonzero measured width, then removes itself,
		// so the width is derived once; e.g. a width of 1080 with 5 dp as 15 px gives (1080 − 15)
		// / 4 = 266.
		viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				mScreenHeight = getMeasuredHeight();
				mScreenWidth = getMeasuredWidth();
				if (mScreenWidth != 0) {
					getViewTreeObserver().removeOnPreDrawListener(this);
					mItemWidth = (mScreenWidth-TUtils.dipTopx(context, 5)) / mShowCount;
					refresh();
				}
				return true;
			}
		});

		mAdapter = new TuijianImageAdapter(context);
		// onPreDraw reads this later, during drawing, so setting it after the listener is
		// registered is enough.
		mShowCount = 4;
	}

	/**
	 * Only swaps the adapter and count; call refresh to rebuild the children from it.
	 */
	public void setAdapter(TuijianImageAdapter adapter) {
		this.mAdapter = adapter;
		if (mAdapter != null)
			mItemCount = adapter.getCount();
	}

	public void setList(List<Map> list, String imgurlkey,String scene,Activity activity,boolean finish){
		mActivity = activity;
		mFinish = finish;
		this.mList = list;
		if(mList!=null){
			mItemCount = mList.size();
			int sizelen = mList.size();
		}
		// 不足显示数量时用默认图补齐
		if(mList!=null && mItemCount<mShowCount){
			// Pads the caller's own list object; e.g. 2 items get 2 default maps holding a
			// drawable resource id under imgurlkey and no id, so onClick ignores them.
			for (int i = 0; i < mShowCount-mItemCount; i++) {
				Map tmp = new HashMap();
				tmp.put(imgurlkey, R.drawable.item_defalut_thumbnails);
				mList.add(tmp);
			}
			mItemCount = mList.size();
		}
		mAdapter.setList(mList,imgurlkey);
		// Rebuilds at once, so the first child of this view must already be in place when setList
		// is called.
		refresh();
		mScene = scene;
	}
	
	@Override
	public void dispatchWindowFocusChanged(boolean hasFocus) {
		super.dispatchWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// On the first measure only, children are built with mScreenWidth / mShowCount;
		// mScreenWidth is 0 until the pre-draw listener runs, and its refresh then rebuilds them
		// with the real width.
		if (flag) {
			mContainer = (ViewGroup) getChildAt(0);
			mItemWidth = mScreenWidth / mShowCount;
			mContainer.removeAllViews();
			if (mAdapter.getCount() > 0) {
				for (int i = 0; i < mAdapter.getCount(); i++) {
					// 得到View
					addChildView(i);
				}
				// Appending item 0 again means 4 items give 5 children, the fifth showing item 0.
				addChildView(0);
			}
			flag = false;// 只在首次测量时填充子View
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void refresh() {
		mContainer = (ViewGroup) getChildAt(0);
		mContainer.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// 得到View
			addChildView(i);
		}
		addChildView(0);
	}

	private void addChildView(int i) {
		// Positions at or beyond the adapter count are skipped; the tag keeps the adapter position
		// for onClick and the moving helpers.
		if (mAdapter.getCount() > i) {
			View item = mAdapter.getView(i, null, null);
			// 设置item的宽高
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mItemWidth,
					mItemWidth);
			item.setLayoutParams(lp);
			item.setTag(i);
			item.setOnClickListener(this);
			// 将View加载到容器内
			mContainer.addView(item);
		}
	}

	private void addChildView(int i, int index) {
		Log.e("TAG", "addChild");
		if (mAdapter.getCount() > i) {
			// 得到View
			View item = mAdapter.getView(i, null, null);
			// 设置item的宽高
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mItemWidth,
					mItemWidth);
			item.setLayoutParams(lp);
			item.setTag(i);
			item.setOnClickListener(this);
			mContainer.addView(item, index);
		}
	}

	public boolean onTouchEvent(MotionEvent ev) {
		int what = ev.getAction();
		int scollX = getScrollX();
		int scollY = getScrollY();
		
		switch (what) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();

			break;
		case MotionEvent.ACTION_UP:
			// Release snaps to a boundary and returns true without passing the event to
			// HorizontalScrollView, so its own fling does not start.
			checkForReset();
			return true;
		case MotionEvent.ACTION_MOVE:
			System.out.println("y:" + scollY + "   x:" + scollX);
			// Positive when the finger has moved left since the down event.
			offsetX = downX - ev.getX();
			// 滚动到最左端时，在前面补一项
			if (scollX == 0) {
				addChildToFirst();

			}
			// 偏离第一项位置时，把第一项移到末尾
			if (Math.abs(scollX - mItemWidth) > mShowCount && Math.abs(scollX) <= mItemWidth) {
				break;
			}
			addChildToLast();
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	};

	// 往last中添加view
	private void addChildToLast() {
		Log.e("TAG", "addChildToLast");
		// Does nothing with fewer than mShowCount entries; otherwise appends a new view for the
		// position tagged on the second child, drops the first child and returns to scroll 0.
		if(mList.size()>=mShowCount){
		int pos = (Integer) mContainer.getChildAt(1).getTag();
		addChildView(pos);
		mContainer.removeViewAt(0);
		scrollTo(0, 0);
		}

	}

	// 往first中添加view
	private void addChildToFirst() {
		Log.e("TAG", "addChildToFirst");
		if(mList.size()>=mShowCount){
		// Takes the tag of child mItemCount − 1, inserts a view for it at the front and drops the
		// last child; scrolling to mItemWidth − mShowCount − 1, 261 for a width of 266, offsets
		// the one-item shift the insert causes.
		int pos = (Integer) mContainer.getChildAt(mItemCount - 1).getTag();
		addChildView(pos, 0);
		mContainer.removeViewAt(mContainer.getChildCount() - 1);

		scrollTo(mItemWidth - mShowCount - 1, 0);
		}
	}

	// 在滚动完成时，判断应该滚动到那一屏中
	private void checkForReset() {
		// Skipped until an item width is known, which also keeps the remainder from dividing by
		// zero.
		if (mItemWidth != 0) {

			// With mItemWidth 266 and scrollX 400, val is 134 ≥ 133, so it scrolls by 132 to land
			// on 532.
			int val = getScrollX() % mItemWidth;

			System.out.println("scollX:" + getScrollX() + "   mItemWidth:"
					+ mItemWidth + "   val:" + val);

			// 根据余数是否超过item的一半，决定滚动的方向和距离
			if (val >= mItemWidth / 2) {

				if (offsetX > 0) {
					smoothScrollBy(mItemWidth - val, 0);
				} else {
					smoothScrollBy(mItemWidth - val, 0);
				}
				System.out.println("to->width");
			} else {
				if (offsetX > 0) {
					// Below half an item it snaps back: scrollX 300 with width 266 gives val 34,
					// so it scrolls by −34 to land on 266.
					smoothScrollBy(val * -1, 0);
				} else {
					smoothScrollBy(val * -1, 0);
				}
				System.out.println("to->0");
			}
		}
	}

	public int getStatusHeight(Context context) {

		// Reads the internal status_bar_height dimension by reflection and returns -1 if any step
		// throws.
		int statusHeight = -1;
		try {
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height")
					.get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}

	// ==========================================================================================================
	private OnItemClickListener mListener;

	private Activity mActivity;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mListener = listener;
	}

	public static interface OnItemClickListener {
		/**
		 * 当单击一项时，执行此方法
		 * 
		 * @param position
		 *            该项的位置，从0开始
		 */
		public void onItemClick(int position, View view);
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position and indexes mList directly; padded default entries have
		// no id, so tapping them does nothing.
		int position = (Integer) v.getTag();
		Map map = mList.get(position);
		Communicaty comm = Config.getLastShop(context);
		if(map.get("id")!=null){
			String goodid = map.get("id").toString();
			Intent intent = new Intent(context, CloudShopDetailActivity.class);
			intent.putExtra("id_key", goodid);
			intent.putExtra("community_key", comm.getXiaoquId());
			intent.putExtra("shopname_key", comm.getName());
			intent.putExtra("shopid_key", comm.getId());
			intent.putExtra("tuijian_key", "1");
			context.startActivity(intent);
			// The host activity is finished only when setList got a non-null activity and finish
			// true; the item listener still runs afterwards.
			if(mActivity!=null&&mFinish){
				mActivity.finish();
			}
			if (mListener != null) {
				mListener.onItemClick(position, v);
			}
			
		}
	}

	public void onDestroy(){
		// Clears the same list object the caller passed to setList, then drops it; the touch and
		// click handlers read mList, so the view must not be used after this.
		if(mList!=null){
			mList.clear();
			mList = null;
		}
		if(mContainer!=null){
			mContainer.removeAllViews();
			mContainer.destroyDrawingCache();
		}
	}
}
