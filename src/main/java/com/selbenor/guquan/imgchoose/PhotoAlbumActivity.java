/*
 * Lists the device's image albums with their image counts, then opens ImagesPickActivity for the
 * chosen album and passes its result back to this screen's caller. getAlbums runs once in onCreate
 * and fills the display strings and albumNames in the same order, so a clicked row's position is
 * also its index in albumNames.
 */
package com.selbenor.guquan.imgchoose;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selbenor.guquan.ImagesPickActivity;
import com.selbenor.guquan.R;
import com.selbenor.guquan.base.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册列表：选相册后打开该相册的图片多选（extra album；extra className原样转交），选好的图片（extra images）返回给调用的界面
 */
public class PhotoAlbumActivity extends BaseActivity {
	/** 列表中各相册的名称 */
	private List<String> albumNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_album);
		ListView listView = (ListView) findViewById(R.id.lv_album);
		// getAlbums must run before any row can be clicked, because it is what fills albumNames.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getAlbums()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoAlbumActivity.this, ImagesPickActivity.class);
				// The extra is forwarded exactly as this screen received it; this screen never
				// reads it.
				intent.putExtra("className", getIntent().getSerializableExtra("className"));
				intent.putExtra("album", albumNames.get(position));
				// The request code is not checked on return, since this screen starts only this
				// one activity for a result.
				startActivityForResult(intent, 1);
			}
		});
	}

	/** 手机中的相册：名称（图片数） */
	private List<String> getAlbums() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		// Returns one row per image with only its bucket name. There is no selection, so every
		// image counts.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor skips the loop, and the screen then shows an empty list.
		while (cursor != null && cursor.moveToNext()) {
			String name = cursor.getString(0);
			// For example, rows Camera, Camera, Screenshots give {Camera=2, Screenshots=1}. The
			// LinkedHashMap keeps the order in which each album was first seen.
			counts.put(name, counts.containsKey(name) ? counts.get(name) + 1 : 1);
		}
		if (cursor != null) {
			cursor.close();
		}
		List<String> albums = new ArrayList<String>();
		for (Map.Entry<String, Integer> album : counts.entrySet()) {
			albumNames.add(album.getKey());
			// Uses full-width parentheses, for example Camera（2）. This row has the same index as
			// the plain name stored just above.
			albums.add(album.getKey() + "（" + album.getValue() + "）");
		}
		return albums;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the album list open so another album can be chosen. A successful
		// pick is handed on unchanged and closes this screen.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
