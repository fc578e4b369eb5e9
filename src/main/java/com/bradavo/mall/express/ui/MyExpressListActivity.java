/*
 * Shows the user's parcel list page by page in a pull-to-refresh list. requestData sends the
 * current page number, and mHandler merges the reply into listData, which the adapter displays.
 * Pull-down resets to page 1 and replaces the list; pull-up asks for the next page and appends it.
 * Returning to the screen reloads from page 1. When the screen was opened from a push, the back
 * actions also open the start screen.
 */
package com.bradavo.mall.express.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.bradavo.mall.base.AdapterCallBackListener;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.express.ui.adapter.MyExpressListAdapter;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.model.express.ExpressListData;
import com.bradavo.mall.model.express.ExpressListObject;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.StartActivity;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.support.xlistview.XListView;
import com.teltenor.core.net.ThinkHttRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** @Description 我的快递列表 */
public class MyExpressListActivity extends ParentFragmentActivity
{	 
	private TitleBackFragment titleBackFragment;

	private ImageView noDataImg;
	private XListView xListview;
	private MyExpressListAdapter adapter;
	
	private ArrayList<ExpressListObject> listData = new ArrayList<ExpressListObject>();
	
	/**
	 * Page sent as "p". It starts at 1, rises on load-more and is stepped back when that load
	 * fails.
	 */
	private int page = 1;
	/**
	 * Lets onResume skip its reload on the first resume, since onCreate has already requested page
	 * 1.
	 */
	private boolean isFirstInto = true;
	/**
	 * True for a page-1 reload, so the next successful reply clears listData before adding rows.
	 * False for load-more, which appends instead.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Read from the "isPush" intent extra. When true, back via the title or the back key opens
	 * StartActivity.
	 */
	private boolean isPush = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_express_list);
		isPush = getIntent().getBooleanExtra("isPush", false);
		initView();
		// The adapter must exist before requestData, since the reply handler calls
		// notifyDataSetChanged on it.
		setData();
		requestData(true);
	}
	
	@Override
	public void initView() 
	{
		titleBackFragment = new TitleBackFragment().newInstance("我的快递","");
		addTitleFragment(titleBackFragment);
		titleBackFragment.setTitleOnClikListener(new TitleBackFragment.TitleOnClikListener() 
		{
			@Override
			public void onClikRight() {}
			@Override
			public void onClikMiddle() {}
			@Override
			public void onClikLeft() {
				if(isPush)
				{
					Intent intent = new Intent(context, StartActivity.class);
					startActivity(intent);			
				}
			}
		});
		noDataImg = (ImageView) findViewById(R.id.my_express_list_nodata);
		xListview = (XListView) findViewById(R.id.my_express_list_listview);
		xListview.setPullLoadEnable(true);
		xListview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
			}
		});
		xListview.setXListViewListener(new XListView.IXListViewListener() 
		{
			@Override
			public void onRefresh() 
			{
				page = 1;
				isRefresh = true;
				requestData(false);
			}
			@Override
			public void onLoadMore() 
			{
				++ page;
				isRefresh = false;
				requestData(false);
			}
		});
	}
	
	@Override
	public void setData() 
	{
		adapter = new MyExpressListAdapter(context, xListview, listData);
		adapter.setAdapterCallBackListener(new AdapterCallBackListener() 
		{
			@Override
			public void adapterCallBack(int viewId, int position) 
			{
				// The adapter reports a row by position, and the row is removed locally only; no
				// request is sent here.
				listData.remove(position);
				adapter.notifyDataSetChanged();
			}
		});
		xListview.setAdapter(adapter);
	}
	
	@Override
	public void requestData(boolean isShow)
	{
		if (isShow) 
		{
			TUtils.openPragressDialog(context, "加载中...");
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("m", "mobile");
		map.put("c", "Expressage");
		map.put("a", "GetExpressage");
		map.put("p", String.valueOf(page));
		map.put("uid", UserMode.getEntity(this).uid);
		ThinkHttRunnable run = new ThinkHttRunnable("http://mall.example/index.php", map, 1, 2);
		run.exec(mHandler, 2004);
	}
	
	Handler mHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			case 2004:
				ExpressListData allData = null;
				try 
				{
					allData = gson.fromJson(gson.toJson(msg.obj),ExpressListData.class);
				} catch (Exception e) {}
				if(allData != null && allData.getResultcode() == 1 )
				{
					// A null list with nothing loaded shows the empty image and leaves the list
					// unchanged, even on refresh.
					if (allData.getList() == null && listData.size() == 0) 
					{
						noDataImg.setVisibility(View.VISIBLE);
					} else 
					{
						if (isRefresh) 
						{
							listData.clear();
							adapter.notifyDataSetChanged();
						}
						// The empty image shows only when the reply has no rows and none remain
						// after any clear. For example, a refresh returning zero rows clears
						// listData and shows it.
						noDataImg.setVisibility((allData.getList() == null || allData.getList().size() == 0) && listData.size() == 0 ? View.VISIBLE : View.GONE);
						if(allData.getList() != null && allData.getList().size() != 0)
						{
							listData.addAll(allData.getList());
							adapter.notifyDataSetChanged();
						}
					}
				} else 
				{
					if(listData.size() == 0)
					{
						noDataImg.setVisibility(View.VISIBLE);
					}
					if (!isRefresh && page > 1)
					{
						// A failed load-more steps the page back. If page 3 fails, page returns to
						// 2, and the next pull-up asks for page 3 again.
						page--;
					}
					TUtils.showToast(context, allData != null ? allData.getInfo() : "呜呜~加载失败了~刷新试试");
				}
				// Both indicators are stopped on every 2004 reply, so neither keeps spinning after
				// success or failure.
				xListview.stopRefresh();
				xListview.stopLoadMore();
				break;
			}
			TUtils.closePragressDialog();
		}
	}; 
	
	@Override
	public void showFragment(Fragment fragment) {}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Skipped on the first resume; later resumes refresh from page 1 with the progress dialog.
		if (!isFirstInto) 
		{
			page = 1;
			isRefresh = true;
			requestData(true);
		}
		isFirstInto = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The start screen opens and this list finishes; the default back handling below still
		// runs afterwards.
		if (isPush && keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Intent intent = new Intent(context, StartActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
