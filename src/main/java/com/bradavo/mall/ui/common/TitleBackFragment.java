/*
 * Title-bar fragment that is set up through its own newInstance-style methods before it is
 * attached. onCreateView reads the stored icons, texts and background to fill the left, middle and
 * right areas. A side with neither an icon nor text is made INVISIBLE, so it keeps its layout
 * space. Clicks on the three areas go to an optional TitleOnClikListener; a left click also
 * finishes the host activity unless classic mode is on. Every setter must run before onCreateView,
 * because the values are read only there.
 */
package com.bradavo.mall.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;

/**
 * 说明:顶部标题栏 左(返回)、中(标题)、右(文字或图标)
 * 图标资源:-1 默认返回图标, 0 不显示
 */
public class TitleBackFragment extends Fragment implements View.OnClickListener {

	private String leftText = "";
	/**
	 * Left icon: -1 for the default back icon, 0 for none, any other value as a drawable resource.
	 */
	private int leftIcon = -1;
	private String title = "";
	private String rightText = "";
	/**
	 * Right icon: 0 means the right image is hidden. Any other value is used as a drawable
	 * resource.
	 */
	private int rightIcon = 0;
	/** 右键文字的背景 */
	private int rightBackground = 0;
	/** 经典标题:左键只回调监听,不自动关闭页面 */
	private boolean isClassic = false;

	private TitleOnClikListener listener;

	/**
	 * Despite the name, these setters change this instance and return it, so callers can write new
	 * TitleBackFragment().newInstance(...) and pass the result straight to addTitleFragment.
	 */
	public TitleBackFragment newInstance(String title, String rightText) {
		return newInstance("", -1, title, rightText, 0, "");
	}

	/**
	 * Sets both sides, the title and the right text. It does not reset isClassic or
	 * rightBackground, so values set earlier on this instance stay.
	 */
	public TitleBackFragment newInstance(String leftText, int leftIcon, String title,
			String rightText, int rightIcon, String tag) {
		this.leftText = leftText;
		this.leftIcon = leftIcon;
		this.title = title;
		this.rightText = rightText;
		this.rightIcon = rightIcon;
		return this;
	}

	/** 旧版参数次序：标题、右键文字、左图标（-1 为返回）、右图标（-1 为无）、右键文字背景、tag */
	public TitleBackFragment newInstance(String title, String rightText, int leftIcon,
			int rightIcon, int rightBackground, String tag) {
		// Maps the legacy convention to the current one: a right icon of -1 becomes 0, which hides
		// the right image. For example, ("Cart", "", -1, -1, 0, tag) gives a back arrow, no right
		// image and an empty right text, so the right area is hidden.
		this.rightBackground = rightBackground;
		return newInstance("", leftIcon, title, rightText, rightIcon == -1 ? 0 : rightIcon, tag);
	}

	/**
	 * isClassic is set before delegating because newInstance leaves it untouched. The result is a
	 * left click that only notifies the listener.
	 */
	public TitleBackFragment newClassicSimpleTitle(String title, String rightText) {
		isClassic = true;
		return newInstance(title, rightText);
	}

	public TitleBackFragment newClassicStandardTitle(int leftIcon, String title,
			String rightText, String tag) {
		isClassic = true;
		return newInstance("", leftIcon, title, rightText, 0, tag);
	}

	public void setTitleOnClikListener(TitleOnClikListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_title_back_fra_layout, container, false);
		View leftLayout = view.findViewById(R.id.title_left_layout);
		ImageView leftImg = (ImageView) view.findViewById(R.id.title_left_show);
		TextView leftTxt = (TextView) view.findViewById(R.id.title_left_text);
		TextView middleTxt = (TextView) view.findViewById(R.id.title_middle_show);
		View rightLayout = view.findViewById(R.id.title_right_layout);
		ImageView rightImg = (ImageView) view.findViewById(R.id.title_right_show);
		TextView rightTxt = (TextView) view.findViewById(R.id.title_right_text);

		// With -1 the built-in back drawable is used, with 0 the image is removed from layout, and
		// any other value is treated as a resource id.
		if (leftIcon == -1) {
			leftImg.setImageResource(R.drawable.back);
		} else if (leftIcon != 0) {
			leftImg.setImageResource(leftIcon);
		} else {
			leftImg.setVisibility(View.GONE);
		}
		leftTxt.setText(leftText);
		// The whole left area is hidden only when there is no icon and no text. The default -1
		// icon always keeps the area visible.
		if (leftIcon == 0 && TextUtils.isEmpty(leftText)) {
			leftLayout.setVisibility(View.INVISIBLE);
		}
		middleTxt.setText(title);
		if (rightIcon != 0) {
			rightImg.setImageResource(rightIcon);
		} else {
			rightImg.setVisibility(View.GONE);
		}
		rightTxt.setText(rightText);
		// rightBackground is set only through the legacy overload. When it is 0 the layout's own
		// background stays.
		if (rightBackground != 0) {
			rightTxt.setBackgroundResource(rightBackground);
		}
		// Same rule as the left side: the right area is hidden only when it has neither an icon
		// nor text. For example, rightIcon 0 with rightText "" hides it.
		if (rightIcon == 0 && TextUtils.isEmpty(rightText)) {
			rightLayout.setVisibility(View.INVISIBLE);
		}
		leftLayout.setOnClickListener(this);
		middleTxt.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.title_left_layout) {
			if (listener != null) {
				listener.onClikLeft();
			}
			// The listener runs before the activity finishes, so its callback still sees a live
			// activity. Classic titles never finish the activity themselves. getActivity is null
			// once the fragment is detached, and then nothing is finished.
			if (!isClassic && getActivity() != null) {
				getActivity().finish();
			}
		} else if (id == R.id.title_middle_show) {
			if (listener != null) {
				listener.onClikMiddle();
			}
		} else if (id == R.id.title_right_layout) {
			if (listener != null) {
				listener.onClikRight();
			}
		}
	}

	/**
	 * 标题点击回调
	 */
	public interface TitleOnClikListener {
		void onClikLeft();

		void onClikMiddle();

		void onClikRight();
	}

}
