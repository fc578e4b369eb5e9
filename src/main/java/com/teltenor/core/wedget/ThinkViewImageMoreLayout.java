/*
 * Tiles one to four children inside the padding, but only when ThinkActionManager.getCopyRight()
 * returns true. onLayout derives a gap, then dispatches on the child count to a helper that lays
 * out each child directly. With zero or more than four children, no child is placed.
 */
package com.teltenor.core.wedget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltenor.core.base.ThinkActionManager;

/**
 * 通过该类实现特别的布局功能
 */
public class ThinkViewImageMoreLayout extends ViewGroup {

	
	private static final int FENW=40;
	 public ThinkViewImageMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if(ThinkActionManager.getCopyRight()){
			final int W=getWidth();
			final int H=getHeight();
			int sunchild=getChildCount();
			getPaddingLeft();
			getPaddingRight();
			final int pl=getPaddingLeft();
			final int pr=getPaddingRight();
			final int  pt=getPaddingTop();
			final int pb=getPaddingBottom();
			int fen;
			// The gap is half the left padding when that is nonzero, else one fortieth of the
			// width: W=400 with no padding gives fen=10.
			if(pl!=0){
				fen=pl/2;
			}else{
				fen=W/FENW;
			}
			switch (sunchild) {
			case 1:
				oneLayout(W, H,fen,pl,pr,pt,pb);
				break;
			case 2:
				twoLayout(W, H,fen,pl,pr,pt,pb);
				break;
			case 3:
				threeLayout(W, H,fen,pl,pr,pt,pb);
				break;
			case 4:
				foureLayout(W, H,fen,pl,pr,pt,pb);
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private void oneLayout(int w,int h,int fen,int pl,int pr,int pt,int pb){
		final View v=getChildAt(0);
		v.layout(pl, pt, w-pr, h-pb);
	}
	
	private void foureLayout(int w,int h,int fen,int pl,int pr,int pt,int pb){
		// This helper uses three columns separated by two gaps; with w=400, no side padding and
		// fen=10, itemw=(400-20)/3=126. Child 0 fills the left column at full height, child 1
		// spans the top half from the second column to the right edge, and children 2 and 3 split
		// the bottom half.
		final int itemw=(w-pl-pr-fen*2)/3;
		final int itemh=h-pt-pb;
		final int itemfenh=(itemh-fen)/2;
		for(int i=0;i<4;i++){
			int l=0,t=0,b=0,r=0;
			switch (i) {
			case 0:
				l=pl;
				t=pt;
				r=l+itemw;
				b=t+itemh;
				break;
			case 1:
				l=pl+itemw+fen;
				t=pt;
				r=w-pr;
				b=t+itemfenh;
				break;
				
			case 2:
				l=pl+itemw+fen;
				t=pt+itemfenh+fen;
				r=l+itemw;
				b=t+itemfenh;
				break;
			case 3:
				l=itemw*2+pl+fen*2;
				t=pt+itemfenh+fen;
				r=l+itemw;
				b=t+itemfenh;
				break;
			default:
				break;
			}
			getChildAt(i).layout(l, t, r, b);
		}
	}
	
	private void threeLayout(int w,int h,int fen,int pl,int pr,int pt,int pb){
		final int itemw=(w-pl-pr-fen*2)/3;
		final int itemh=h-pt-pb;
		
		for(int i=0;i<3;i++){
			View v=getChildAt(i);
			int l=fen*i+pl+itemw*i;
			int t=pt;
			int b=t+itemh;
			int r=l+itemw;
			v.layout(l, t, r, b);
		}
	}
	
	private void twoLayout(int w,int h,int fen,int pl,int pr,int pt,int pb){
		
		// With w=400 and fen=10, itemw=195, so the second child starts at 205.
		final int itemw=(w-pl-pr-fen)/2;
		final int itemh=h-pt-pb;
		for(int i=0;i<2;i++){
			View v=getChildAt(i);
			int l=fen*i+pl+itemw*i;
			int t=pt;
			int b=t+itemh;
			int r=l+itemw;
			v.layout(l, t, r, b);
		}
	}
}
