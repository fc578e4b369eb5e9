/*
 * Shows a short warning banner that fades out by itself. The constructor inflates the layout,
 * hides the container and loads a fade animation whose end listener sets the container to GONE.
 * Each call to show sets the text, picks a text size from the line count, makes the container
 * visible and restarts the fade.
 */
package com.bradavo.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**
 * 警告显示Widget
 */
public class WarningWidget extends LinearLayout{

	LinearLayout mLl;
	TextView mText;
	Animation mAnimation;
	
	public WarningWidget(Context context) {
		this(context,null);
	}
	
	public WarningWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_warning, this, true);
		mLl = (LinearLayout)findViewById(R.id.warning);
		mText = (TextView)findViewById(R.id.waring_text);
		mText.setTextSize(12);
		// INVISIBLE keeps the banner's space in the layout until the first show; after a fade it
		// becomes GONE.
		mLl.setVisibility(View.INVISIBLE);
		
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_1_to_0);
		mAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the fade finishes, so the banner stays hidden until show is called
				// again.
				mLl.setVisibility(View.GONE);
			}
		});
	}
	
	public void show(String text){
		
		mText.setText(text);
		
		// Text that wraps keeps the smaller size of 12. A single line is enlarged to 16.
		if(mText.getLineCount() > 1){
			mText.setTextSize(12);
		}else{
			mText.setTextSize(16);
		}
		
		mLl.setVisibility(View.VISIBLE);
		mLl.startAnimation(mAnimation);
	}
}
