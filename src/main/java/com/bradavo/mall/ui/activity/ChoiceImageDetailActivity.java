/*
 * Shows one album's images, chosen by the "position" extra, in a grid where the user can select
 * images, and returns to the caller when done. The adapter reports each change in the selection
 * count through the TextSelectNumber callback, which keeps the OK label current. The selection
 * itself is read back from AlbumHelper.getSelectData(). The preview button opens ShowImageActivity
 * with that selected list, and OK finishes with result code 911 for the caller to check.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.AdapterChoiceImageDetail;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.AlbumHelper;

public class ChoiceImageDetailActivity extends ParentFragmentActivity {
	private GridView gridview;
	private TextView scanText, okText;
	private AdapterChoiceImageDetail adapter;

	private int positionItem = 0;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choice_image_detail);
		// Defaults to 0 when the extra is missing; the value is passed unchanged to the adapter.
		positionItem = getIntent().getIntExtra("position", 0);

		initView();
		setData();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance("手机相册", "");
		addTitleFragment(titleBackFragment);

		scanText = (TextView) findViewById(R.id.qqPic_photodetail_scan);
		okText = (TextView) findViewById(R.id.qqPic_photodetail_ok);
		gridview = (GridView) findViewById(R.id.qqPic_photodetail_gridview);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			}
		});

		scanText.setOnClickListener(this);
		okText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqPic_photodetail_scan:
			intent = new Intent(context, ShowImageActivity.class);
			intent.putStringArrayListExtra("imgList", AlbumHelper.getSelectData());
			startActivity(intent);
			// Replaces the default opening transition with this app's slide-in animation and gives
			// no exit animation for this screen.
			overridePendingTransition(R.anim.activity_anim_in, 0);
			break;
		case R.id.qqPic_photodetail_ok:
			setResult(911);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void setData() {
		adapter = new AdapterChoiceImageDetail(context, positionItem, 3, new AdapterChoiceImageDetail.TextSelectNumber() {

			@Override
			public void onSelect(int count) {
				// Appends the count in brackets after the OK text, so two selected images read
				// "(2)".
				okText.setText(resources.getString(R.string.choice_image_ok) + "(" + count + ")");
			}
		});
		// Caps selection at 3 images.
		adapter.setMaxSelectNumber(3);
		gridview.setAdapter(adapter);
		// Sets the label once before any selection callback, using the shared AlbumHelper
		// selection, so images picked earlier are counted on entry.
		okText.setText(resources.getString(R.string.choice_image_ok) + "(" + AlbumHelper.getSelectData().size() + ")");
	}

	@Override
	public void requestData(boolean isShow) {

	}

	@Override
	public void showFragment(Fragment fragment) {

	}
}
