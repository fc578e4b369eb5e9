/*
 * Reads the device's images from MediaStore and groups them into albums by bucket display name. It
 * keeps a process-wide ordered map of selected image paths and starts the camera with a file path
 * it remembers. buildAlbums marks each image as selected if its path is in that map, so selection
 * made on one screen shows up when albums are rebuilt. getPath returns what the last choiceCarmera
 * call stored, so it must be called after the camera returns.
 */
package com.bradavo.mall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bradavo.mall.model.image.ImageAlbum;
import com.bradavo.mall.model.image.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 说明:读取手机相册,保存已选图片,调用相机拍照
 */
public class AlbumHelper {

	/**
	 * Created lazily on first getHelper call. Selection state is static and does not depend on
	 * this instance.
	 */
	private static AlbumHelper helper;

	/** 已选图片:路径 -> 图片 */
	private static LinkedHashMap<String, ImageItem> selectData = new LinkedHashMap<String, ImageItem>();

	/** 最近一次拍照的保存路径 */
	private static String cameraPath;

	public static AlbumHelper getHelper() {
		if (helper == null) {
			helper = new AlbumHelper();
		}
		return helper;
	}

	/**
	 * 按目录分组列出手机中的图片
	 */
	public List<ImageAlbum> buildAlbums(Context context) {
		// Insertion-ordered, so albums come back in the order their first image appears in the
		// cursor.
		LinkedHashMap<String, ImageAlbum> albums = new LinkedHashMap<String, ImageAlbum>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor yields an empty album list.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Selection comes from the static map, keyed by file path.
				item.isSelect = selectData.containsKey(item.imagePath);
				String name = cursor.getString(2);
				ImageAlbum album = albums.get(name);
				if (album == null) {
					album = new ImageAlbum();
					album.albumName = name;
					album.imageList = new ArrayList<ImageItem>();
					// An album is created only while adding its first image, so every returned
					// album has at least one image and count of at least 1.
					albums.put(name, album);
				}
				album.imageList.add(item);
				album.count = album.imageList.size();
			}
			cursor.close();
		}
		// Returns a new list of the albums in first-seen order.
		return new ArrayList<ImageAlbum>(albums.values());
	}

	public static ArrayList<String> getSelectData() {
		// Returns a copy, so callers can change it without affecting the selection map.
		return new ArrayList<String>(selectData.keySet());
	}

	public static void putSelectData(String path, ImageItem item) {
		selectData.put(path, item);
	}

	public static void removeSelectData(String path) {
		selectData.remove(path);
	}

	public static void removeAllData() {
		selectData.clear();
	}

	/**
	 * 拍照,照片存入dir目录,结果回到requestCode
	 */
	public static void choiceCarmera(Activity activity, String dir, int requestCode,
			boolean isCrop, int number) {
		File folder = new File(dir);
		folder.mkdirs();
		// The file name is the current time in milliseconds. The path is kept in a static field so
		// onActivityResult can read it back with getPath, since the camera returns no path itself.
		cameraPath = new File(folder, System.currentTimeMillis() + ".jpg").getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getPath() {
		return cameraPath;
	}

	public static boolean isHaveFile(String path) {
		// Checks, for example, whether the camera actually wrote the file at getPath. A null path
		// gives false.
		return path != null && new File(path).exists();
	}
}
