/*
 * Lets the user create a new collection item or edit an existing one from a title, a description,
 * an optional voice file and a set of images. onCreate runs initData, then initView, then getData.
 * initData reads the intent extras and turns the edited item's image string into entries in the
 * base class's image lists; initView binds the category spinner and pre-fills the form. Every
 * network reply arrives in receiveSuccess, which routes on the NetUtil tag. A category reply fills
 * the spinner, an add or save reply finishes the activity, and an upload reply goes to the base
 * class. onClick checks the input and posts message 2, and handsUp builds and sends the multipart
 * request.
 */
package com.selbenor.guquan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.DES;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseRepeatActivity;
import com.selbenor.guquan.bean.ItemCategory;
import com.selbenor.guquan.bean.ItemForEdit;
import com.selbenor.guquan.util.JsonUtil;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加藏品或编辑藏品
 */
public class AddItemActivity extends BaseRepeatActivity implements NetReceiveDelegate {
	
	/**
	 * 标示是否正在获取数据
	 */
	private boolean isLoading = false;
	//艺术品编号
	private String ia_id;
	//藏品主分类下拉框
	private Spinner mainCategorySpinner;
	//主分类适配器
	private CategoryChooseAdapter categoryChooseAdapter;	
	//主分类
	private ArrayList<ItemCategory> itemCategories;
	//子分类
	private ArrayList<ItemCategory> subItemCategories;
	/**
	 * Filled from the selected main category's subcategories by onItemSelectedListener, sharing
	 * the subItemCategories list instance.
	 */
	private CategoryChooseAdapter subCategoryChooseAdapter;
	//新建或编辑
	private boolean edit = false;
	//编辑藏品时接收藏品对象信息
	private ItemForEdit itemForEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, because initView attaches categoryChooseAdapter and reads
		// showPaths, both created or filled here.
		initData();
		initView();
		// This dialog is closed by parseItemCategory on a parsed reply, or by receiveFail.
		showPrgressDialog(this, "获取藏品分类");
		getData();
	}
	
	/**
	 * 初始化视图
	 */
	@Override
	protected void initView(){
		super.initView();
		//发布或保存按钮
		Button sendButton = (Button)findViewById(R.id.btn_add);
		sendButton.setOnClickListener(this);
		
		LinearLayout categoryLayout = (LinearLayout) findViewById(R.id.ll_category);
		categoryLayout.setVisibility(View.VISIBLE);
		LinearLayout voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
		voiceLayout.setVisibility(View.GONE);
		
		mainCategorySpinner = (Spinner) findViewById(R.id.sp_main_category);
		// The adapter wraps itemCategories, which stays empty until parseItemCategory appends the
		// server's list and calls notifyDataSetChanged.
		mainCategorySpinner.setAdapter(categoryChooseAdapter);
		mainCategorySpinner.setOnItemSelectedListener(onItemSelectedListener);
		
		TextView titleTextView = (TextView)findViewById(R.id.tv_head_text);
		titleTextView.setText("添加藏品");
		if (edit){
			titleTextView.setText("编辑");
			sendButton.setText("保存");
			// When editing, the picture area is shown only if the item already had images, that
			// is, if initData added at least one entry to showPaths.
			if (showPaths.size() > 0){//显示图片区域
				picsShowAreaLayout.setVisibility(View.VISIBLE);
			} else {
				picsShowAreaLayout.setVisibility(View.GONE);
			}
		} else {
			titleTextView.setText("发表新帖");
			sendButton.setText("发表");
			picsShowAreaLayout.setVisibility(View.GONE);
		}
		appendImagesAdapter.notifyDataSetChanged();
		// Pre-fills the form from the edited item, turning a null title or description into an
		// empty string.
		if (itemForEdit != null){//编辑藏品
			titleEditText.setText(itemForEdit.getI_title() == null ? "": itemForEdit.getI_title());
			contentEditText.setText(itemForEdit.getI_desc() == null ? "" : itemForEdit.getI_desc());
		}
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void initData(){
		super.initData();
		
		//获取传入的值
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			ia_id = bundle.getString("ia_id");
			// edit defaults to false when the extra is absent, so a bundle without it opens the
			// add form.
			edit = bundle.getBoolean("edit", false);
			itemForEdit = (ItemForEdit) bundle.getSerializable("itemForEdit");			
		}
		String imgStr = "";
		if (itemForEdit != null){
			imgStr = itemForEdit.getI_images();
		}
		
		// imgStr is a semicolon-separated list of image paths. For example "a/b.jpg;c/d.jpg"
		// yields two entries, and imageName keeps the leading slash, giving "/b.jpg".
		if (imgStr != null && !"".equals(imgStr)){
			String[] pathes = imgStr.split(";");
			if (pathes != null){
				for(String imagePath : pathes){
					Map<String, String> imageProperty = new HashMap<String, String>();
					imageProperty.put("path", imagePath);
					// The "originalUrl" key marks an image that is already stored, so onClick does
					// not count it among the images to upload.
					imageProperty.put("originalUrl", "1");
					imageProperty.put("imageName", imagePath.substring(imagePath.lastIndexOf("/")));
					//编辑页添加图片
					list.add(imageProperty);
					//显示的图片
					showPaths.add(imagePath);
					//保存时提交的图片
					paths.add(imagePath);
				}
			}
		}
		
		//藏品主分类
		itemCategories = new ArrayList<ItemCategory>();
		// Each adapter holds a reference to the list passed in, not a copy, so a later addAll or
		// clear on these fields shows up after notifyDataSetChanged.
		categoryChooseAdapter = new CategoryChooseAdapter(itemCategories);
		//藏品子分类
		subItemCategories = new ArrayList<ItemCategory>();
		subCategoryChooseAdapter = new CategoryChooseAdapter(subItemCategories);
	}
	
	/**
	 * 获取接口数据
	 */
	private void getData(){
		// Nothing in this class resets isLoading, so each instance sends the category request at
		// most once.
		if (!isLoading){
			isLoading = true;			
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Item_Category);
			Map<String, String> params = new HashMap<String, String>();
			netUtil.itemCategory(params);
		}
	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {
		NetUtil netUtil = (NetUtil) delegate;
		// The category branch does not call dismissDialog here, because parseItemCategory closes
		// the dialog itself.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Item) {
			parseData(result);
			dismissDialog();
		}  else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Save_Item) {
			parseSaveData(result);
			dismissDialog();
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Item_Category) {
			parseItemCategory(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Common_Upload){
			// Image-upload replies are handled entirely by BaseRepeatActivity.
			super.receiveSuccess(delegate, result);
		}	
	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		// Any failure, whatever its tag, only closes the progress dialog; nothing is retried.
		dismissDialog();
	}

	/**
	 * 响应事件处理
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = contentEditText.getText().toString();
		String titleStr = titleEditText.getText().toString();
		// A title is required. After that, at least one of description text, a recorded voice path
		// or a shown image must be present.
		if (!"".equals(titleStr)) {
			if (!"".equals(content) || !"".equals(path) || !showPaths.isEmpty()) {
				// Counts the list entries that have no "originalUrl" key. For example, with two
				// images loaded for editing plus one newly picked image, uploadSize grows by 1.
				// The counter is added to, not reset, here.
				for (int i = 0; i < list.size(); i++) {
					String originalUrl;
					if (list.get(i).get("originalUrl") == null) {
						originalUrl = "0";
					} else {
						originalUrl = "1";
					}
					if (!originalUrl.equals("1")) {
						uploadSize++;
					}
				}
				// Posted only after uploadSize has been updated, so the base handler sees the
				// number of pending uploads.
				myhandler.sendEmptyMessage(2);
			} else {
				baseAlertDialog(this, "", "请填写有关藏品内容");
			}
		} else {
			baseAlertDialog(this, "", "请填写藏品名称");
		}
	}

	/**
	 * 解析添加艺术品
	 * @param result
	 */
	private void parseData(final String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Only status 0 counts as a failure here, and the server's info is shown. Any other
			// status is treated as success.
			if (status == 0) {
				showToast(info);
				return ;
			}
			//添加成功后跳转
			Intent intent = new Intent(this, AlbumItemListActivity.class);
			// The intent only carries RESULT_OK back to the caller; AlbumItemListActivity is not
			// started.
			setResult(RESULT_OK, intent);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析保存藏品
	 * @param result
	 */
	private void parseSaveData(final String result){
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			String info = jsonObject.getString("info");
			// Unlike parseData, only status 1 means success here; every other status shows the
			// server's info.
			if (status == 1){
				dismissDialog();
				//添加成功后跳转
				Intent intent = new Intent(this, ItemDetailActivity.class);
				setResult(RESULT_OK, intent);
				finish();				
			} else {
				dismissDialog();
				showToast(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 解析藏品分类
	 * @param result
	 */
	private void parseItemCategory(final String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				JSONObject dataObj = jsonObject.getJSONObject("data");
				String categoryStr = dataObj.getString("category");
				// A Gson TypeToken keeps the generic element type, so the "category" JSON text can
				// be read as List<ItemCategory>.
				Type type = new TypeToken<List<ItemCategory>>(){}.getType();
				List<ItemCategory> tempItemCategories = (List<ItemCategory>) JsonUtil.json2Any(categoryStr, type);
				// A null parse result leaves the current category list unchanged.
				if (tempItemCategories != null){
					itemCategories.addAll(tempItemCategories);
				}	
			}
			// Runs for any status that parsed, so the dialog closes and the spinner refreshes even
			// when the server reports failure.
			dismissDialog();
			categoryChooseAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * 艺术品类型选择适配器
	 */
	private class CategoryChooseAdapter extends BaseAdapter {
		
		private LayoutInflater layoutInflater;
		private ArrayList<ItemCategory> itemCategories;
		
		public CategoryChooseAdapter(ArrayList<ItemCategory> itemCategories) {
			this.itemCategories = itemCategories;
			layoutInflater = LayoutInflater.from(AddItemActivity.this);
		}
		
		@Override
		public int getCount() {
			return itemCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return itemCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the spinner supplies one and inflates the cell
			// layout only otherwise.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_item_spinnner_cell, null);
			}

			ItemCategory itemCategory = itemCategories.get(position);
			if (itemCategory != null) {
				TextView textView = (TextView) convertView.findViewById(R.id.tv_category_name);
				String categoryName = itemCategory.getIc_name();
				textView.setText(categoryName);
				// The row's tag holds the category id alongside the displayed name.
				textView.setTag(itemCategory.getIc_id());
			}

			return convertView;
		}

	}
	
	//艺术品类型选择监听器
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener(){
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Clearing first stops subcategories from an earlier selection from building up. A
			// category whose subcategory list is null leaves the list empty.
			subItemCategories.clear();
			ItemCategory itemCategory = itemCategories.get(position);
			List<ItemCategory> tempsubItemCategories = itemCategory.getIc_subcategory();
			if (tempsubItemCategories != null){
				subItemCategories.addAll(tempsubItemCategories);
			}
			subCategoryChooseAdapter.notifyDataSetChanged();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}	
	};

	@Override
	protected void handsUp() {
		// Builds the add or save request from the current form state once the base class calls
		// this hook.
		NetUtil netUtil = new NetUtil(AddItemActivity.this);
		netUtil.setDelegate(AddItemActivity.this);
		MultipartEntity multipartEntity = new MultipartEntity();
		
		String content = contentEditText.getText().toString();
		String titleStr = titleEditText.getText().toString();
		// 语音
		if (!path.equals("")) {
			File fileVoice = new File(path);
			FileBody fileBody = new FileBody(fileVoice);
			multipartEntity.addPart("voice", fileBody);
		}
		
		//保存已经有的图片
		StringBuffer stringBuffer = new StringBuffer();
		// Joins the image paths, each followed by ";". For example ["a", "b"] becomes "a;b;".
		int imageSize = paths.size();
		for(int i = 0; i < imageSize; i++){
			stringBuffer.append(paths.get(i) + ";");
		}
		//加密
		DES des = new DES();
		// The collection id is DES-encrypted before sending, while the category id, title and
		// description go in plain form.
		if (ia_id != null) {
			multipartEntity.addPart("ia_id", UploadUtil.getStringBody(des
					.encrypt(ia_id)));
		}

		// getSelectedItem returns the adapter's getItem value, an ItemCategory. It is null when
		// nothing is selected, for example while the category list is empty, and then no ic_id
		// part is sent.
		ItemCategory itemCategory = (ItemCategory) mainCategorySpinner.getSelectedItem();
		if (itemCategory != null) {
			multipartEntity.addPart("ic_id", UploadUtil.getStringBody(itemCategory.getIc_id()));
		}
		
		multipartEntity.addPart("desc", UploadUtil.getStringBody(content));		
		multipartEntity.addPart("title", UploadUtil.getStringBody(titleStr));
		multipartEntity.addPart("gqsession", UploadUtil.getStringBody(UserUtil.getMySession(this)));
		
		// Save and add use different endpoints and tags, and different field names for the image
		// list: "uploadedImageUrl" with the encrypted i_id for a save, "imageurls" for an add.
		if (edit) {
			netUtil.setTag(NetUtil.Net_Tag.Tag_Save_Item);//保存
			//上传已经有的图片
			multipartEntity.addPart("uploadedImageUrl", UploadUtil.getStringBody(stringBuffer.toString()));
			multipartEntity.addPart("i_id", UploadUtil.getStringBody(des.encrypt(itemForEdit.getI_id())));
			netUtil.saveItem(multipartEntity);
		} else {
			netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Item);//添加
			multipartEntity.addPart("imageurls", UploadUtil.getStringBody(stringBuffer.toString()));
			netUtil.addItem(multipartEntity);
		}
	}

}
