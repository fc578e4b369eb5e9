/*
 * Lists the device's image albums and opens a detail picker for the album the user taps. The
 * album's index in the list goes to ChoiceImageDetailActivity as extra "position", and the request
 * code is 911. When that screen comes back with result code 911, this screen also sets result 911
 * and finishes, so both pickers close together. Albums are built once in initView from
 * AlbumHelper, and the row adapter reads that same list.
 */
package com.bradavo.mall.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavo.mall.model.image.ImageAlbum;
import com.bradavo.mall.ui.R;
import com.bradavo.mall.ui.adapter.SimpleBaseAdapter;
import com.bradavo.mall.ui.common.ParentFragmentActivity;
import com.bradavo.mall.ui.common.TitleBackFragment;
import com.bradavo.mall.utils.AlbumHelper;
import com.bradavo.mall.utils.AlbumShow;

import java.util.List;

/**
 * 手机相册列表:点击相册进入选图;选图完成(911)后一并返回
 */
public class ChoiceImageListActivity extends ParentFragmentActivity {

	/**
	 * Filled once in initView. AlbumAdapter keeps this exact list reference through
	 * SimpleBaseAdapter.
	 */
	private List<ImageAlbum> albums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choice_image_list);
		initView();
	}

	@Override
	public void initView() {
		titleBackFragment = new TitleBackFragment().newInstance(resources.getString(R.string.choice_image_title), "");
		addTitleFragment(titleBackFragment);
		// Must run before the adapter is created, because AlbumAdapter passes albums to its
		// superclass. If the order were swapped, the adapter would hold null and show zero rows.
		albums = AlbumHelper.getHelper().buildAlbums(context);
		ListView listView = (ListView) findViewById(R.id.qqPic_photolist_listview);
		listView.setAdapter(new AlbumAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				intent = new Intent(context, ChoiceImageDetailActivity.class);
				// Only the row index is passed on, not the album itself.
				intent.putExtra("position", position);
				startActivityForResult(intent, 911);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on the result code, not the request code. Any child that finishes with
		// result 911 ends this screen with 911 as well.
		if (resultCode == 911) {
			setResult(911);
			finish();
		}
	}

	@Override
	public void setData() {
	}

	@Override
	public void requestData(boolean isShow) {
	}

	@Override
	public void showFragment(Fragment fragment) {
	}

	private class AlbumAdapter extends SimpleBaseAdapter<ImageAlbum> {

		/**
		 * One AlbumShow per adapter, reused for every row.
		 */
		private AlbumShow albumShow = new AlbumShow();

		AlbumAdapter() {
			super(ChoiceImageListActivity.this, albums);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A layout is inflated only when the list has no recycled row to give. A recycled
				// row is rebound below with the current album.
				convertView = layoutInflater.inflate(R.layout.adapter_qqpic_photolist_list, null);
			}
			ImageAlbum album = datas.get(position);
			// The cover is the album's first image. buildAlbums creates an album only while adding
			// an image to it, so imageList always holds at least one item. Passing a null
			// thumbnail path makes AlbumShow decode the original image at a reduced size.
			albumShow.disPlayBitmap(c, (ImageView) convertView.findViewById(R.id.adapter_qqpic_photolist_icon),
					null, album.imageList.get(0).imagePath);
			((TextView) convertView.findViewById(R.id.adapter_qqpic_photolist_name))
					.setText(album.albumName + "(" + album.count + ")");
			return convertView;
		}
	}
}
