/*
 * getImageList queries MediaStore once in initData and turns each row into a map holding the id,
 * name, size text and path. The adapter shows these by path and keeps the selected positions in
 * its state list. A grid tap toggles a position in that list and refreshes the grid, while the
 * visible check button in a cell only removes its own position. The complete button maps each
 * stored position back to its map in selection order, serializes them with JsonUtil and returns
 * RESULT_OK; the back button only calls finish.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This activity lists JPEG images from external storage (those of the album named in "album", when
 * given) in a grid for multi-select. On completion,
 * it returns the chosen entries as JSON under "images" to the class passed in "className".
 */
public class ImagesPickActivity extends BaseActivity {
	/**
	 * Target class of the result Intent, read from the className extra; stays null when there are
	 * no extras.
	 */
	private Class<?> currentClass;
	private ArrayList<Map<String, String>> list;
	private MultipleChoiceImageListAdapter multipleChoiceImageListAdapter;
	/**
	 * Keys of each image map; the path entry uses the literal key path.
	 */
	private String imageID = "imageID";
	private String imageName = "imageName";
	private String imageInfo = "imageInfo";
	private GridView imagesGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pics_selectors);
		initData();
		initView();
	}

	private void initData() {
		imageLoaderOption(R.drawable.tem_imges_default, -1);
		// 获取图片
		list = getImageList();
		// The adapter holds this same list, so positions stored in its state index straight into
		// list.
		multipleChoiceImageListAdapter = new MultipleChoiceImageListAdapter(list);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			currentClass = (Class<?>)bundle.getSerializable("className");
		}
	}

	private void initView() {
		imagesGridView = (GridView) findViewById(R.id.gv_pics);

		imagesGridView.setAdapter(multipleChoiceImageListAdapter);
		imagesGridView.setOnItemClickListener(onItemClickListener);

		Button btnBackButton = (Button) findViewById(R.id.btn_back);
		btnBackButton.setOnClickListener(onClickListener);

		Button completeButton = (Button) findViewById(R.id.btn_complete);
		completeButton.setOnClickListener(onClickListener);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MultipleChoiceImageListAdapter multipleChoiceImageListAdapter = (MultipleChoiceImageListAdapter) parent.getAdapter();
			List<Integer> stateList = multipleChoiceImageListAdapter.getCheckItems();
			// Checking contains first means a position is never added twice.
			if (stateList.contains(position)) {
				multipleChoiceImageListAdapter.setCheckItem(position, false);
			} else {
				multipleChoiceImageListAdapter.setCheckItem(position, true);
			}
			multipleChoiceImageListAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_complete:
				Intent intent = new Intent(ImagesPickActivity.this, currentClass);
				List<Map<String, String>> intentlist = new ArrayList<Map<String, String>>();
				// Positions are taken in the order they were selected, so the JSON array follows
				// click order, not grid order.
				for (int i = 0; i < multipleChoiceImageListAdapter.getCheckItems().size(); i++) {
					intentlist.add(list.get(multipleChoiceImageListAdapter.getCheckItems().get(i)));
				}
				intent.putExtra("images", JsonUtil.toJson(intentlist));
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	};

	// 从SD卡获取图片集
	private ArrayList<Map<String, String>> getImageList() {
		ArrayList<Map<String, String>> imageList = new ArrayList<Map<String, String>>();
		// 设置查询路径
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// 列名 id是图片唯一id信息，display_name 是实际下载时图片的名称,_data是图片的绝对路径，_size是图片的大小
		String[] projection = new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE };
		// 选择条件：查找jpg的图片
		String selection = MediaStore.Images.ImageColumns.MIME_TYPE + "=?";
		// 选择条件参数设置
		String[] selectionArg = new String[] { "image/jpeg" };
		// 只查找选中相册里的图片
		String album = getIntent().getStringExtra("album");
		// With an album extra the query also filters on the bucket display name, and the argument
		// array grows to match the two placeholders.
		if (album != null) {
			selection += " AND " + MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?";
			selectionArg = new String[] { "image/jpeg", album };
		}
		// 排序
		String sortOrder = MediaStore.Images.ImageColumns.DISPLAY_NAME;
		// 查询
		@SuppressWarnings("deprecation")
		Cursor mCursor = getContentResolver().query(uri, projection, selection, selectionArg, sortOrder);
		// 清空列表
		imageList.clear();
		// 查询成功
		if (mCursor != null) {
			// On an empty cursor moveToFirst leaves the position equal to the count of 0, so the
			// loop is skipped; moveToNext past the last row likewise sets the position to the
			// count, which ends the loop.
			mCursor.moveToFirst();// 将游标移到首行
			while (mCursor.getPosition() != mCursor.getCount()) {
				HashMap<String, String> imageMap = new HashMap<String, String>();
				// 获取列项的指针,id
				int _idIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
				// 获取列项的内容
				imageMap.put(imageID, mCursor.getString(_idIndex));

				// 获取列项的指针,图片名字
				int displayNameIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
				// 获取列项的值
				imageMap.put(imageName, mCursor.getString(displayNameIndex));

				// 获取列项的指针,图片大小
				int sizeIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE);
				// 将长整型装换成KB,获取列项的值 ,以文件大小信息做参数
				long imageSizeLong = mCursor.getLong(sizeIndex) / 1024;
				// Integer division truncates: 204800 bytes gives " 200KB" and 1023 bytes gives "
				// 0KB".
				imageMap.put(imageInfo, " " + imageSizeLong+"KB");

				// 获取列项的指针,图片路径
				int dataIndex = mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				// 获取列项的值

				String path = mCursor.getString(dataIndex);
				imageMap.put("path", path);

				imageList.add(imageMap);
				// Records the same path again in fileNames.
				fileNames.add(mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
				// 将游标移到下一行
				mCursor.moveToNext();
			}
			// 关闭游标
			mCursor.close();
			return imageList;
		}
		return imageList;
	}

	/**
	 * Initialized when the activity is constructed, so it already exists when onCreate calls
	 * getImageList even though it is declared after that method.
	 */
	private ArrayList<String> fileNames = new ArrayList<String>();

	/**
	 * 多选
	 */
	private class MultipleChoiceImageListAdapter extends BaseAdapter {
		LayoutInflater mInflater = LayoutInflater.from(ImagesPickActivity.this);
		private List<? extends Map<String, ?>> mList;

		/**
		 * Selected positions in the order they were checked.
		 */
		private List<Integer> state;

		public MultipleChoiceImageListAdapter(List<Map<String, String>> data) {
			this.mList = data;
			state = new ArrayList<Integer>();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the image map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCheckItem(int position, Boolean isChecked) {
			if (!isChecked) {
				// Integer.valueOf makes this remove the matching value, not the element at that
				// index; with state [5, 2], unchecking 2 leaves [5].
				state.remove(Integer.valueOf(position));
			}
			if (isChecked) {
				state.add(position);
			}
		}

		public List<Integer> getCheckItems() {
			return state;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_pic_selectors_cell, null);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTempStorage = new byte[100 * 1024];
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			
			// Loads the image from its file path with the inherited loader and options set up in
			// initData.
			imageLoader.displayImage("file://"+mList.get(position).get("path"), viewHolder.imageView, options);
			final Button btnCheckBox = (Button) convertView.findViewById(R.id.btn_check_box);
			// The check button doubles as the selected marker: it is shown only for positions in
			// state.
			if (state.contains(position)) {
				btnCheckBox.setVisibility(View.VISIBLE);
			} else {
				btnCheckBox.setVisibility(View.GONE);
			}
			btnCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides itself and drops the position without notifyDataSetChanged, since the
					// hidden button already matches the new state.
					btnCheckBox.setVisibility(View.GONE);
					setCheckItem(position, false);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}

	}
}
