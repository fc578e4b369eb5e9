/*
 * Shows the signed-in user's messages as a list and lets the user delete one after confirming. On
 * creation it sets up the title bar and a ThinkAdapter, then gives the base list activity the
 * message request: module, controller and action parameters, plus the uid from UserMode.
 * onDateCallBack takes a response map and, for each row in place, fills icon, title, formatted
 * time and an empty delete field before calling freshListView. A delete tap records the row
 * position from the view's tag and asks for confirmation. It then sends the row's server id, and
 * the reply goes through mHandler as what 3001 to result_dele, which removes the row locally when
 * resultcode is "1".
 */
package com.bradavo.mall.myaida.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.bradavo.mall.base.ListBaseActivity;
import com.bradavo.mall.model.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.util.Tools;
import com.bradavo.mall.widget.UiHelper;
import com.teltenor.core.img.core.adapter.ThinkAdapter;
import com.teltenor.core.net.ThinkHttRunnable;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我爱大--消息页
 *
 */
public class MsgActivity extends ListBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private static final String TAG = MsgActivity.class.getSimpleName();
	/**
	 * Adapter position, as text, of the row to remove once the server confirms. It is set when
	 * delete is tapped and set again just before the reply is handled.
	 */
	private String mDeleteId;

    /**
     * Code 3001 is the one delete() passes to exec, so delete replies arrive here. The loading
     * view is hidden before the reply is read.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 3001:
            	findViewById(R.id.loading).setVisibility(View.GONE);
            	result_dele(msg.obj);
            	
            	break;
            }
            super.handleMessage(msg);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		setURL();
	}
	
	private void initView() {
		backImageView.setVisibility(View.VISIBLE);
		backImageView.setOnClickListener(this);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(R.string.title_msg);
		
		// The adapter starts with no data; rows arrive later through freshListView. Giving it this
		// activity as click listener lets delete buttons inside rows reach onClick.
		mThinkAdapter = new ThinkAdapter(this, R.layout.adapter_msg, null, null);
		mThinkAdapter.setOnClickListener(this);
		mListView.setAdapter(mThinkAdapter);
	}

	private void setURL() {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "mes");
		map.put("uid", UserMode.getEntity(this).uid);
        setListURL("http://mall.example/index.php", map, 2, "p");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left_imageview:
			this.finish();
			break;
		case R.id.delete:
			// The button's tag holds the row position as a string, which delete parses back with
			// Integer.parseInt. Because delete_index is never reassigned, the anonymous listener
			// below can capture it.
			String delete_index = v.getTag().toString();
			mDeleteId = delete_index;
			UiHelper.showQuestionDialog_ex(this, "提示", "您确定删除该消息么?", new UiHelper.OnClickYesListener() {
				@Override
				public void onClickYes() {
					delete(delete_index);
				}
			}, null);
			
			break;
		}
	}
	/**
	 * 删除
	 * @param delete_index
	 */
	protected void delete(String delete_index) {
		findViewById(R.id.loading).setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>(4);
        map.put("m", "mobile");
		map.put("c", "users");
		map.put("a", "mes");
		map.put("uid", UserMode.getEntity(this).uid);
		// The row is looked up by position when the request is built. Its "id" value is what the
		// server deletes. The map is kept final so the reply callback can find it again.
		final Map item = (Map)mThinkAdapter.getItem(Integer.parseInt(delete_index));
		map.put("id", item.get("id").toString());

		ThinkHttRunnable runnbale = new ThinkHttRunnable("http://mall.example/index.php", map, 1, 2);
		runnbale.exec(new Handler() {
			public void handleMessage(Message msg) {
				// Recomputes the position from where that same map now sits in the list. This way
				// the removal follows the list as it is when the reply arrives, not when the user
				// tapped.
				mDeleteId = String.valueOf(getmList().indexOf(item));
				// Calls mHandler's handleMessage directly on this callback's thread rather than
				// posting a new message.
				mHandler.handleMessage(msg);
			}
		}, 3001);
    
	}

	@Override
	public void onDateCallBack(Object result) {
		findViewById(R.id.loading).setVisibility(View.GONE);
		if(result!=null){
			Map m = (Map)result;
			// "1" means success. Any other code shows the server's "info" text instead.
			if(m.get("resultcode").toString().equals("1")){
				List<Map> list = (List<Map>)m.get("list");
				if(list!=null){
					for(Map map:list){
						// The numeric type picks the icon and title, e.g. type 3 gets the shipping
						// title. Unknown values such as 7 fall to the default branch.
						int type = Integer.parseInt(map.get("type").toString());
						String title = null;
						// "icon" holds a drawable resource id as text
						switch(type){
	                	case 1:
	                		map.put("icon", "2130837706");
	                		title = "系统消息";
	                		break;
	                	case 2:
	                		map.put("icon", "2130837708");
	                		title = "取件消息";
	                		break;
	                	case 3:
	                		map.put("icon", "2130837705");
	                		title = "发货消息";
	                		break;
	                	case 4:
	                		map.put("icon", "2130837710");
	                		title = "商品相关";
	                		break;
	                		
	                	case 5:
	                		map.put("icon", "2130837709");
	                		title = "拒绝退款消息";
	                		break;
	                	case 6:
	                		map.put("icon", "2130837709");
	                		title = "已退款消息";
	                		break;
	                	default:
	                		map.put("icon", "2130837706");
	                		title = "提示消息";
						}
						
						if(map.get("dateline")!=null){
							String time = map.get("dateline").toString();
							// dateline is in seconds and SimpleDateFormat takes milliseconds,
							// hence the ×1000. For example, "60" becomes 60000 ms, one minute
							// after the epoch, shown in the device's time zone.
							long l = Long.parseLong(time);
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String time1 = sdf.format(l*1000);
							
							map.put("time", time1);
						}else{
							// A row without a dateline still gets a "time" entry, two spaces.
							map.put("time", "  ");
						}
						
						map.put("delete", "");
						map.put("title", title);
					}
					freshListView(list);
				}
					
			}else{
				String info = m.get("info").toString();
				Tools.showMsg(this, info);
			}
		}else{
			showNetErrorMsg();
		}
	}
	
	/**
	 * 删除后返回结果
	 * @param result
	 */
	protected void result_dele(Object result) {
		if(result!=null){
			Map<String,Object> m = (Map)result;
			// The code is trimmed here, so " 1" also counts as success.
			if(m.get("resultcode").toString().trim().equals("1")){
				Tools.showMsg(this, "删除成功");
				deleteLocalData(mDeleteId);
			}else{
				String info = m.get("info").toString();
				Tools.showMsg(this, info);
			}
		}else{
			showNetErrorMsg();
		}
	}
	/**
	 * 删除缓存的数据
	 * @param deleteId
	 */
	private void deleteLocalData(String deleteId) {
		// Turns the stored position back into an index and takes that row's map. The map is
		// removed from the backing list by identity, then the adapter is told to redraw.
		Map map = (Map)mThinkAdapter.getItem(Integer.parseInt(deleteId));
		getmList().remove(map);
		mThinkAdapter.notifyDataSetChanged();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<Map> list = getmList();
		int type = Integer.parseInt(list.get(position).get("type").toString());
		switch(type){
		case 1:
			break;
		case 2:
			break;
		case 3:
			break;
		case 4:
			break;
		case 5:
			break;
		case 6:
			break;
		}
	}
}
