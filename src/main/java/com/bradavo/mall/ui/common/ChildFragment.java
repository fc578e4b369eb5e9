/*
 * Base class for fragments: onCreate fills shared helpers (context, resources, Gson, HTTP and
 * image helpers) from the host activity, and subclasses supply initView, setData, requestData and
 * showFragment. The final helper methods change this fragment's own child fragments, each in a
 * single transaction.
 */
package com.bradavo.mall.ui.common;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bradavo.mall.http.BitmapHelp;
import com.bradavo.mall.http.GsonHelp;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.ui.R;
import com.google.gson.Gson;

/**
 * 说明:所有fragment的基类
 */
public abstract class ChildFragment extends Fragment implements View.OnClickListener {

	public Context context;
	public Resources resources;
	public Gson gson;
	public HttpHelp httpHelp;

	public BitmapHelp bitmapHelp;
	/**
	 * Stays null until setFragmentCallBackListener is called.
	 */
	public FragmentCallBack listenerFragment;
	public View view;
	public Intent intent;
	abstract public void setData();

	abstract public void initView(View view);

	abstract public void requestData(boolean isShowDialog);

	/**
	 * Does nothing by default; subclasses override it to reload on request.
	 */
	public void refreshData() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These fields are ready only after onCreate, so subclasses can use them from onCreateView
		// onward, which runs after onCreate.
		context = getActivity();
		resources = getActivity().getResources();
		gson = GsonHelp.newInstance();
		httpHelp = new HttpHelp(getActivity());
		bitmapHelp = BitmapHelp.newInstance(context);
	}

	public void setFragmentCallBackListener(FragmentCallBack listener) {
		this.listenerFragment = listener;
	}

	abstract public void showFragment(Fragment fragment);

	/**
	 * 添加顶部标题
	 * 
	 * @param fragment
	 */
	public final void addTitleFragment(Fragment fragment) {

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		// This fragment's layout must contain title_fragment_content; replace removes whatever
		// fragment is already there before adding the new one.
		transaction.replace(R.id.title_fragment_content, fragment);

		// commitAllowingStateLoss does not throw when called after state was saved, but the change
		// may then be lost if the fragment is restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 添加Fragment到指定布局当中
	 * 
	 * @param fragment
	 * @param view_id
	 */
	public final void addFragment(Fragment fragment, int view_id) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// add keeps any fragment already in view_id, so calling it twice stacks two fragments in
		// one container; addReplaceFragment clears the container first.
		transaction.add(view_id, fragment);
		transaction.commitAllowingStateLoss();
	}

	public final void addReplaceFragment(Fragment fragment, int view_id) {

		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		transaction.replace(view_id, fragment);

		transaction.commitAllowingStateLoss();
	}

	/**
	 * 删除Fragment
	 * 
	 * @param fragment
	 */
	public final void removeFragment(Fragment fragment) {
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.remove(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Fragment内部回调接口
	 */
	public interface FragmentCallBack {

		public void onFragmentClick(View view, int flag, int requestCode);

	}

}
