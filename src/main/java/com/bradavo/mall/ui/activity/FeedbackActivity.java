/*
 * Collects a feedback message, a contact and optional pictures, then posts them in one request.
 * The picture grid's adapter callbacks open a popup that starts either an image picker (request
 * 911) or the camera (request 912). onActivityResult turns AlbumHelper's selection into compressed
 * paths in picListUpload, which the grid shows. Pressing submit checks that both text fields are
 * filled, then calls requestData. requestData sends the token, the text fields and one file part
 * per picture. A response with resultcode 1 closes the screen.
 */
package com.bradavo.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.bradavo.mall.constants.CacheData;
import com.bradavo.mall.http.HttpHelp;
import com.bradavo.mall.model.home.HomeData;
import com.bradavo.mall.model.user.UserMode;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.FeedBackGridViewAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.AlbumHelper;
import com.bradavo.mall.utils.BitmapCompress;
import com.bradavo.mall.utils.TUtils;
import com.bradavo.mall.widget.PopWindowPhoto;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.util.ArrayList;

/**意见反馈**/
public class FeedbackActivity extends ParentFragmentActivity {
	public TitleBackFragment titleBackFragment;
	private GridView gridView;
	private FeedBackGridViewAdapter adapter;
	private ArrayList<String> picListUpload = new ArrayList<String>();
	private EditText mContentEditText;
	private EditText mPhoneEditText;
	private PopWindowPhoto mPopWindow;
	private String path;
	private HomeData allData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Runs before setData because the grid list, deletions and results are all rebuilt from
		// AlbumHelper's selection.
		AlbumHelper.removeAllData();
		initView();
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			// The content is checked before the contact, and only one toast is shown. The request
			// is sent only when both fields are non-empty.
			if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
				TUtils.showToast(context, "反馈意见不能为空");
			} else if (TextUtils.isEmpty(mPhoneEditText.getText().toString())) {
				TUtils.showToast(context, "请输入联系方式");
			} else {
				requestData(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("意见反馈", "");
		addTitleFragment(titleBackFragment);
		Button mSubmitButton = (Button) findViewById(R.id.feedback_submit);
		mSubmitButton.setOnClickListener(this);
		mContentEditText = (EditText) findViewById(R.id.feedback_content);
		mPhoneEditText = (EditText) findViewById(R.id.feedback_phone);
		gridView = (GridView) findViewById(R.id.feedback_gridview);
		mPopWindow = new PopWindowPhoto(context, new PopWindowPhoto.PopPhotoCallBack() {

			@Override
			public void onPhoto() {
				Intent intent = new Intent(context, ChoiceImageListActivity.class);
				// 911 is the request code that onActivityResult handles for picker results.
				startActivityForResult(intent, 911);
			}

			@Override
			public void onCamera() {
				AlbumHelper.choiceCarmera((Activity) context, CacheData.IMAGES_CACHE, 912, false, 1);
			}
		});
	}

	@Override
	public void setData() {
		adapter = new FeedBackGridViewAdapter(context, picListUpload, 4);
		gridView.setAdapter(adapter);
		adapter.setAdapterCallBack(new FeedBackGridViewAdapter.AdapterCallBackListener() {

			@Override
			public void onClick(int position) {

				// The keyboard is hidden before the popup is shown below the grid.
				TUtils.showOrHideInput(context, mContentEditText, false);
				mPopWindow.showAsDropDown(gridView);
			}

			@Override
			public void onDelete(int position) {
				// position indexes AlbumHelper's selection, so that selection and picListUpload
				// are expected to be in the same order.
				AlbumHelper.removeSelectData(AlbumHelper.getSelectData().get(position));
				// The list is cleared and refilled in place so the adapter's reference to
				// picListUpload still matches.
				picListUpload.clear();
				picListUpload.addAll(AlbumHelper.getSelectData());
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void requestData(boolean isShow) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", UserMode.getEntity(context).getToken());
		params.addBodyParameter("msg", mContentEditText.getText().toString());
		params.addBodyParameter("contact", mPhoneEditText.getText().toString());
		for (int i = 0; i < picListUpload.size(); i++) {
			// Each picture becomes its own part named by index; with two pictures the parts are
			// files0 and files1.
			params.addBodyParameter("files" + i, new File(picListUpload.get(i)));
		}
		httpHelp.doPostRequest("http://shop.example/index.php?m=Mobile&c=Msg&a=msg", params, isShow, new HttpHelp.HttpHelpCallBack() {
			
			@Override
			public void onSuccess(String result) {
				System.out.println("result"+result);
				
				// A response that gson cannot parse is treated as a failed submit, and allData is
				// set to null so the checks below are skipped.
				try {
					allData = gson.fromJson(result, HomeData.class);
				} catch (RuntimeException e) {
					allData = null;
					TUtils.showToast(context, "提交失败");
				}
				
				if (allData != null) {
					// Only resultcode 1 counts as success; any other code shows the server's info
					// and keeps the form open.
					if (allData.getResultcode() == 1) {
						TUtils.showToast(context, "提交成功");
						FeedbackActivity.this.finish();
					} else {
						TUtils.showToast(context, allData.getInfo());
					}
				}
			}
			
			@Override
			public void onFailure(HttpException exception, String errMsg) {
			}
		});
	}

	@Override
	public void showFragment(Fragment fragment) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 911:
			// picListUpload is reassigned from the returned list, so setData builds a new adapter
			// around the current reference.
			picListUpload = BitmapCompress.CompressImageSizeList(AlbumHelper.getSelectData(), picListUpload, 200);// 返回一个压缩好的数据
			setData();
			break;
		case 912:
			path = AlbumHelper.getPath();
			// The path is added to the selection only when AlbumHelper reports the file exists.
			if (AlbumHelper.isHaveFile(path)) {
				AlbumHelper.putSelectData(path, null);
				picListUpload = BitmapCompress.CompressImageSizeList(AlbumHelper.getSelectData(), picListUpload, 200);// 返回一个压缩好的数据
				adapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
