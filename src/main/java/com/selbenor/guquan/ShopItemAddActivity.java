/*
 * Screen for adding or editing a shop item: it collects name, description, price, category and a
 * grid of images, then uploads newly picked images one at a time before sending the item data.
 * save validates the fields and starts the first upload. Each upload response, via receiveSuccess
 * and parseMainPicCallBack or via receiveFail, posts message 0 to Myhandler, which polls the next
 * queued image or, when the queue is empty, calls saveItemData. imagesList holds the grid,
 * uploadImagesList the pending uploads, imageurls and uploadedUrls the server URLs and thumb the
 * main-image URL. In edit mode the fields are prefilled from the Item extra, and existing images
 * are marked not new.
 */
package com.selbenor.guquan;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbenor.guquan.appUtil.AppUtil;
import com.selbenor.guquan.appUtil.BitmapUtil;
import com.selbenor.guquan.appUtil.NetReceiveDelegate;
import com.selbenor.guquan.appUtil.NetUtil;
import com.selbenor.guquan.appUtil.UploadUtil;
import com.selbenor.guquan.appUtil.UserUtil;
import com.selbenor.guquan.base.BaseActivity;
import com.selbenor.guquan.bean.AddShopItemImage;
import com.selbenor.guquan.bean.Item;
import com.selbenor.guquan.bean.ShopItemCategory;
import com.selbenor.guquan.util.JsonUtil;
import com.selbenor.guquan.widget.MyGridView;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each NetUtil created here sets this activity as its delegate, and the tag set on it decides how
 * the response is handled.
 */
public class ShopItemAddActivity extends BaseActivity implements NetReceiveDelegate {
	/**
	 * 商家编号
	 */
	private String be_id;

	/**
	 * 商品分类编号
	 */
	private String icc_id;

	/**
	 * 上传的图片list
	 */
	private List<AddShopItemImage> imagesList;

	/**
	 * 已经上传成功的url
	 */
	private List<String> imageurls;

	/**
	 * Wraps the same imagesList instance, so changes to that list appear in the grid after
	 * notifyDataSetChanged.
	 */
	private ItemImagesAdapter itemImagesAdapter;

	/**
	 * 添加的商品照片
	 */
	private MyGridView myGridView;

	/**
	 * 商品名称
	 */
	private EditText shopNameEditText;

	/**
	 * 商品描述
	 */
	private EditText descEditText;

	/**
	 * 商品价格
	 */
	private EditText priceEditText;

	/**
	 * 选择的图片
	 */
	private String filePath;

	/**
	 * 商品分类
	 */
	private TextView categoryTextView;

	/**
	 * 图片输出流
	 */
	private ByteArrayOutputStream byteArrayOutputStream;

	/**
	 * 标记当前第几张图片标记为主图
	 */
	private int mainPicPosition = 0;

	/**
	 * 发送消息使用
	 */
	private Myhandler myhandler = new Myhandler();

	/**
	 * 编辑的商品
	 */
	private Item commodityForEdit;

	/**
	 * 记录编辑时的图片路径
	 */
	private String i_images;

	/**
	 * 是否是编辑
	 */
	private boolean isEdit = false;

	/**
	 * 已经上传的图片
	 */
	private int hasUpload = 0;

	/**
	 * 是否有主图
	 */
	private boolean hasMain = false;

	/**
	 * 总共数量
	 */
	private int totalCount = 0;

	/**
	 * 待上传的图片列表
	 */
	private LinkedList<AddShopItemImage> uploadImagesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_manage_shop_item);

		// initData must run first because initView binds the adapter it creates and reads isEdit
		// and commodityForEdit.
		initData();
		initView();
	}

	private void initData() {

		imagesList = new ArrayList<AddShopItemImage>();
		uploadImagesList = new LinkedList<AddShopItemImage>();

		itemImagesAdapter = new ItemImagesAdapter(imagesList);

		// Missing be_id or icc_id extras become empty strings.
		be_id = getIntent().getExtras().getString("be_id") == null ? "" : getIntent().getExtras().getString("be_id");
		icc_id = getIntent().getExtras().getString("icc_id") == null ? "" : getIntent().getExtras().getString("icc_id");
		imageurls = new ArrayList<String>();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			commodityForEdit = (Item) bundle.getSerializable("commodity");
			// isEdit stays false when the extra is absent.
			isEdit = bundle.getBoolean("isEdit", isEdit);
		}
	}

	private void initView() {
		// These loader options are used in getView for images that already live on the server.
		imageLoaderOption(R.drawable.default_icon, -1);

		myGridView = (MyGridView) findViewById(R.id.gv_item_images);
		myGridView.setAdapter(itemImagesAdapter);
		myGridView.setOnItemClickListener(onItemClickListener);

		shopNameEditText = (EditText) findViewById(R.id.et_item_name);
		descEditText = (EditText) findViewById(R.id.et_item_desc);
		priceEditText = (EditText) findViewById(R.id.et_price);
		categoryTextView = (TextView) findViewById(R.id.tv_item_category_name);

		// Must exist before save or any upload callback reaches the progress dialog.
		uploadShowCase = new UploadShowCase();

		if (isEdit) {
			((TextView) findViewById(R.id.tv_title)).setText("编辑商品");
			shopNameEditText.setText(commodityForEdit.getI_title() == null ? "" : commodityForEdit.getI_title());
			descEditText.setText(commodityForEdit.getI_desc() == null ? "" : commodityForEdit.getI_desc());
			priceEditText.setText(commodityForEdit.getI_price() == null ? "" : commodityForEdit.getI_price());
			categoryTextView.setText(commodityForEdit.getIcc_name() == null ? "" : commodityForEdit.getIcc_name());
			// The item's own category replaces the intent extra, so save sends it unless another
			// one is picked (request 200).
			icc_id = commodityForEdit.getIcc_id();
			i_images = commodityForEdit.getI_images() == null ? "" : commodityForEdit.getI_images();
			String i_thumb = commodityForEdit.getI_thumb() == null ? "" : commodityForEdit.getI_thumb();
			// i_images is a semicolon-separated list; split drops trailing empties and the check
			// below skips inner ones, so "a;;b;" yields two images, a and b.
			String[] images = i_images.split(";");
			for (int i = 0; i < images.length; i++) {
				String currentUrl = images[i];
				if (!"".equals(currentUrl)) {
					AddShopItemImage addShopItemImage = new AddShopItemImage();
					addShopItemImage.setImageUrl(currentUrl);
					// Not-new images are shown through imageLoader, never queued for upload, and
					// in edit mode are sent back in uploadedImageUrl.
					addShopItemImage.setNew(false);
					// The entry equal to i_thumb becomes the main picture; getView then copies its
					// URL into thumb, so save passes the main-image check without a new choice.
					if (i_thumb.equals(currentUrl)) {
						addShopItemImage.setMainPic(true);
					} else {
						addShopItemImage.setMainPic(false);
					}
					imagesList.add(addShopItemImage);
				}
			}
			itemImagesAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void receiveSuccess(NetReceiveDelegate delegate, String result) {

		try {
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		NetUtil netUtil = (NetUtil) delegate;
		// The tag set when the request was built tells responses apart; for uploads the params
		// object carries the image's main-picture flag.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Upload_Main_Pic) {
			boolean isMainPic = (Boolean) (netUtil.getParamsObject());
			parseMainPicCallBack(result, isMainPic);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Add_Commodity) {
			parseAddCommodity(result);
		} else if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Edit_Commodity) {
			parseAddCommodity(result);
		}

	}

	@Override
	public void receiveFail(NetReceiveDelegate delegate, String message) {
		try {
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		NetUtil netUtil = (NetUtil) delegate;
		// A failed upload still posts message 0, so the queue moves on and that image gets no URL
		// in imageurls; failures of the add or edit request are not acted on.
		if (netUtil.getTag() == NetUtil.Net_Tag.Tag_Upload_Main_Pic) {
			myhandler.sendEmptyMessage(0);
		}

	}

	private void parseAddCommodity(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			// Status 1 returns RESULT_OK to the caller and closes the screen; any other status
			// shows the server's info text as a toast.
			if (status == 1) {
				Intent intent = new Intent(ShopItemAddActivity.this, ShopItemActivity.class);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				String info = jsonObject.getString("info");
				showToast(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseMainPicCallBack(String result, boolean isMainPic) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int status = jsonObject.getInt("status");
			if (status == 1) {
				JSONObject data = jsonObject.getJSONObject("data");
				String url = data.getString("imagepath");
				// The flag sent with the upload decides whether the returned URL becomes the
				// item's thumb.
				if (isMainPic) {
					thumb = url;
				}

				imageurls.add(url);
				hasUpload++;
				// Integer percentage of successful uploads, e.g. 2 of 3 gives 2*100/3 = 66; the
				// zero check avoids division by zero.
				int progress = totalCount == 0 ? 0 : hasUpload * 100 / totalCount;
				uploadShowCase.updateprogress(progress, hasUpload, totalCount);
				// Links the image object to its URL so that removing the image from the grid can
				// also drop the URL from imageurls.
				uploadedUrls.put(uploadingImage, url);
				myhandler.sendEmptyMessage(0);
			} else {
				// A non-1 status still advances the queue, skipping that image.
				myhandler.sendEmptyMessage(0);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * URL of the main image sent as "thumb": set from an upload response for a new main image,
	 * from getView for an existing one, and cleared when the main image is removed.
	 */
	private String thumb;

	/**
	 * Image whose upload is in flight; parseMainPicCallBack records its URL under this key.
	 */
	private AddShopItemImage uploadingImage;

	/**
	 * Holds URLs only for images whose upload succeeded.
	 */
	private Map<AddShopItemImage, String> uploadedUrls = new HashMap<AddShopItemImage, String>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == RESULT_OK) {

			// Request 1 is one photo at filePath, 3 a JSON list of picked images, 200 a category
			// choice.
			switch (requestCode) {
				case 1:
					AddShopItemImage addShopItemImage = new AddShopItemImage();
					// filePath was stored when the picker was started, so this result needs
					// nothing from data.
					addShopItemImage.setImageUrl(filePath);
					addShopItemImage.setMainPic(false);
					addShopItemImage.setNew(true);

					imagesList.add(addShopItemImage);
					uploadImagesList.add(addShopItemImage);
					itemImagesAdapter.notifyDataSetChanged();

					break;

				case 3:
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// "images" is a JSON array of objects with a "path" key; each becomes a
						// new, non-main image queued for upload.
						String imgStr = bundle.getString("images");
						Type type = new TypeToken<List<Map<String, String>>>() {
						}.getType();
						List<Map<String, String>> imgList = (List<Map<String, String>>) JsonUtil.json2Any(imgStr, type);
						for (Map<String, String> map : imgList) {
							String path = map.get("path");
							AddShopItemImage addShopItemImage1 = new AddShopItemImage();
							addShopItemImage1.setImageUrl(path);
							addShopItemImage1.setMainPic(false);
							addShopItemImage1.setNew(true);

							imagesList.add(addShopItemImage1);
							uploadImagesList.add(addShopItemImage1);
						}
					}

					itemImagesAdapter.notifyDataSetChanged();

					break;

				case 200:
					if (data == null) {
						break;
					}

					Bundle categoryBundle = data.getExtras();
					if (categoryBundle != null) {
						ShopItemCategory shopItemCategory = (ShopItemCategory) categoryBundle.getSerializable("shopItemCategory");

						String icc_name = shopItemCategory.getIcc_name() == null ? "" : shopItemCategory.getIcc_name();
						// saveItemData sends this icc_id, and the shown name satisfies save's
						// category check.
						icc_id = shopItemCategory.getIcc_id();
						categoryTextView.setText(icc_name);
					}

					break;
				default:
					break;
			}

		}

	}

	/**
	 * 保存
	 * 
	 * @param view
	 */
	public void save(View view) {
		// Checks run in this order and the first empty field shows a dialog and stops the save.
		if (TextUtils.isEmpty(shopNameEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写商品名称");
			return;
		}
		if (TextUtils.isEmpty(descEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写商品描述");
			return;
		}
		if (TextUtils.isEmpty(priceEditText.getText())) {
			baseAlertDialog(this, "提醒", "请填写商品价格");
			return;
		}
		if (TextUtils.isEmpty(categoryTextView.getText())) {
			baseAlertDialog(this, "提醒", "请选择商品分类");
			return;
		}

		// Passes if thumb already holds a main URL or a main picture was chosen in the grid; a
		// chosen but still unuploaded main image gets its URL during the upload run.
		if (TextUtils.isEmpty(thumb == null ? "" : thumb) && !hasMain) {
			baseAlertDialog(this, "提醒", "请选择一张图作为主图");
			return;
		}

		if (!uploadImagesList.isEmpty()) { // 需要上传图片
			// totalCount is the queue size before polling, e.g. 3 queued images give a total of 3;
			// only the first upload starts here, the rest are chained through Myhandler.
			totalCount = uploadImagesList.size();
			AddShopItemImage addShopItemImage = uploadImagesList.poll();
			uploadingImage = addShopItemImage;
			String url = addShopItemImage.getImageUrl() == null ? "" : addShopItemImage.getImageUrl();
			if (!"".equals(url)) {
				ByteArrayOutputStream byteArrayOutputStream = BitmapUtil.bitmap2Bao(url);
				ByteArrayBody byteArrayBody = new ByteArrayBody(byteArrayOutputStream.toByteArray(), System.currentTimeMillis() + "_android_upload.jpg");
				NetUtil netUtil = new NetUtil(this);
				netUtil.setDelegate(this);
				netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Main_Pic);
				// The main-picture state is passed along and read back in receiveSuccess to decide
				// whether the returned URL becomes thumb.
				boolean isNew = addShopItemImage.isMainPic();
				netUtil.setParamsObject(isNew);
				MultipartEntity multipartEntity = new MultipartEntity();
				multipartEntity.addPart("img", byteArrayBody);
				// The dialog is shown once here; handler-started uploads reuse it and it is
				// removed when the queue is empty.
				uploadShowCase.showProgressBar();
				netUtil.UploadImage(multipartEntity);
			}
		} else {
			saveItemData();
		}

	}

	/**
	 * start select shop category activity
	 * 
	 * @param view
	 */
	public void selectCategoryActivity(View view) {
		Intent intent = new Intent(ShopItemAddActivity.this, ShopItemCategoryActivity.class);
		intent.putExtra("be_id", be_id);
		startActivityForResult(intent, 200);
	}

	private void saveItemData() {
		String title = shopNameEditText.getText().toString();
		String des = descEditText.getText().toString();
		String price = priceEditText.getText().toString();
		// Edit sends a Tag_Edit_Commodity request with i_id and the kept old images; add sends
		// Tag_Add_Commodity without them.
		if (isEdit) {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Edit_Commodity);
			Map<String, String> params = new HashMap<String, String>();
			StringBuffer stringBuffer = new StringBuffer();

			// Uploaded URLs are joined with ';' and no trailing separator, e.g. [u1, u2] gives
			// "u1;u2".
			if (!imageurls.isEmpty()) {
				for (int i = 0; i < imageurls.size(); i++) {
					if (i == imageurls.size() - 1) {
						stringBuffer.append(imageurls.get(i));
					} else {
						stringBuffer.append(imageurls.get(i) + ";");
					}
				}
			}

			StringBuffer originalBuffer = new StringBuffer();
			// Existing images still in the grid are listed each with a trailing ';', e.g. "a;b;",
			// telling the server which old images remain.
			for (int i = 0; i < imagesList.size(); i++) {
				AddShopItemImage addShopItemImage = imagesList.get(i);
				if (!addShopItemImage.isNew()) {
					originalBuffer.append(imagesList.get(i).getImageUrl() + ";");
				}
			}
			String uploadedStr = originalBuffer.toString();

			// Session and description are URL-encoded; title and price go as typed.
			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("be_id", be_id);
			// i_id names the item to update and is sent only in the edit branch.
			params.put("i_id", commodityForEdit.getI_id());
			params.put("icc_id", icc_id);
			params.put("title", title);
			params.put("describe", URLEncoder.encode(des));
			params.put("price", price);
			params.put("thumb", thumb);
			params.put("imageurls", stringBuffer.toString());
			params.put("uploadedImageUrl", uploadedStr);
			netUtil.editCommodity(params);
		} else {
			NetUtil netUtil = new NetUtil(this);
			netUtil.setDelegate(this);
			netUtil.setTag(NetUtil.Net_Tag.Tag_Add_Commodity);
			Map<String, String> params = new HashMap<String, String>();
			StringBuffer stringBuffer = new StringBuffer();

			if (!imageurls.isEmpty()) {
				for (int i = 0; i < imageurls.size(); i++) {
					if (i == imageurls.size() - 1) {
						stringBuffer.append(imageurls.get(i));
					} else {
						stringBuffer.append(imageurls.get(i) + ";");
					}
				}
			}

			params.put("gqsession", URLEncoder.encode(UserUtil.getMySession(this)));
			params.put("be_id", be_id);
			params.put("icc_id", icc_id);
			params.put("title", title);
			params.put("describe", URLEncoder.encode(des));
			params.put("price", price);
			params.put("thumb", thumb);
			params.put("imageurls", stringBuffer.toString());
			netUtil.addCommondity(params);
		}
	}

	@Override
	public void back(View view) {
		finish();
	}

	/**
	 * Shows one cell per image plus a trailing add cell.
	 */
	private class ItemImagesAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = LayoutInflater.from(ShopItemAddActivity.this);
		private List<AddShopItemImage> imagesList;

		public ItemImagesAdapter(List<AddShopItemImage> imagesList) {
			this.imagesList = imagesList;
		}

		@Override
		public int getCount() {
			// The extra cell is the add button, e.g. 2 images give 3 cells with position 2 as the
			// add cell.
			return imagesList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no data item.
			if (position == imagesList.size()) {
				return null;
			} else {
				return imagesList.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;

			System.out.println("getview" + position);
			if (position == imagesList.size()) {
				view = layoutInflater.inflate(R.layout.item_shopitem_add_default_icon, null);

				Button button = (Button) view.findViewById(R.id.btn_add);
				// The shared onClickListener starts the image picker for this button.
				button.setOnClickListener(onClickListener);
			} else {
				view = layoutInflater.inflate(R.layout.item_shop_item_add_pic, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
				Button closeButton = (Button) view.findViewById(R.id.btn_close);
				// The position is kept as the tag so the close handler knows which index to
				// remove.
				closeButton.setTag(position);
				closeButton.setOnClickListener(onClickListener);

				TextView textView = (TextView) view.findViewById(R.id.tv_main_pic_tip);

				AddShopItemImage addShopItemImage = imagesList.get(position);
				if (addShopItemImage != null) {
					String imageStr = addShopItemImage.getImageUrl() == null ? "" : addShopItemImage.getImageUrl();
					boolean isMainPic = addShopItemImage.isMainPic();
					boolean isNew = addShopItemImage.isNew();
					if (!"".equals(imageStr)) {
						// New images are decoded from the local file at 90dp square; existing ones
						// are loaded by URL through imageLoader.
						if (isNew) {
							Bitmap bitmap = BitmapUtil.path2Bitmap(imageStr, AppUtil.dip2px(ShopItemAddActivity.this, 90.0F), AppUtil.dip2px(ShopItemAddActivity.this, 90.0F));
							imageView.setImageBitmap(bitmap);
						} else {
							imageLoader.displayImage(imageStr, imageView, options);
						}
						if (!isMainPic) {
							textView.setText("设为主图");
						} else {
							textView.setText("主图");
							if (!isNew) {
								// An existing main image's URL is copied into thumb while
								// rendering; a new main image only gets thumb after its upload.
								thumb = imageStr;
							}
						}
					}
				}
			}

			return view;
		}
	}

	/**
	 * Message 0 means the previous upload finished, successfully or not, and the next one should
	 * start.
	 */
	private class Myhandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 0:
					// poll removes the head; null means the queue is empty, so the dialog is
					// closed and the item data is sent.
					AddShopItemImage addShopItemImage = uploadImagesList.poll();
					uploadingImage = addShopItemImage;
					if (addShopItemImage != null) {
						String url = addShopItemImage.getImageUrl() == null ? "" : addShopItemImage.getImageUrl();
						byteArrayOutputStream = BitmapUtil.bitmap2Bao(url);
						ByteArrayBody byteArrayBody = new ByteArrayBody(byteArrayOutputStream.toByteArray(), System.currentTimeMillis() + "_android_upload.jpg");
						NetUtil netUtil = new NetUtil(ShopItemAddActivity.this);
						netUtil.setDelegate(ShopItemAddActivity.this);
						netUtil.setTag(NetUtil.Net_Tag.Tag_Upload_Main_Pic);
						// Same main-picture flag as in save, read back in receiveSuccess.
						boolean isNew = addShopItemImage.isMainPic();
						netUtil.setParamsObject(isNew);
						MultipartEntity multipartEntity = new MultipartEntity();
						multipartEntity.addPart("img", byteArrayBody);
						netUtil.UploadImage(multipartEntity);

					} else {
						uploadShowCase.removeProgressBar();
						saveItemData();
					}
					break;

				default:
					break;
			}
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btn_add:
					// Keeps the path returned for the picked photo, used by onActivityResult
					// request 1.
					filePath = UploadUtil.upload(ShopItemAddActivity.this);
					break;

				case R.id.btn_close:
					// The tag is the index in imagesList set in getView. The removed image is
					// also taken out of the upload queue, and any URL already uploaded for it
					// is dropped from the save list.
					int postion = (Integer) (v.getTag());
					AddShopItemImage removed = imagesList.remove(postion);
					uploadImagesList.remove(removed);
					String uploadedUrl = uploadedUrls.remove(removed);
					if (uploadedUrl != null) {
						imageurls.remove(uploadedUrl);
					}
					// Removing the main image clears thumb and hasMain, so save asks for a new
					// main image.
					if (removed.isMainPic()) {
						thumb = null;
						hasMain = false;
					}
					itemImagesAdapter.notifyDataSetChanged();
					break;

				default:
					break;
			}

		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tapping the add cell as an item does nothing here; its own button handles that.
			if (position == parent.getAdapter().getCount() - 1) { // 加号是最后一个
				return;
			}

			// Only one image is main at a time: every flag is cleared, then the tapped one is set
			// and the grid redraws.
			for (AddShopItemImage image : imagesList) {
				image.setMainPic(false);
			}
			mainPicPosition = position;
			imagesList.get(position).setMainPic(true);
			hasMain = true;
			itemImagesAdapter.notifyDataSetChanged();
		}
	};

	private UploadShowCase uploadShowCase;

	/**
	 * One progress view is inflated once and reused by every dialog this class shows.
	 */
	private class UploadShowCase {
		private LayoutInflater layoutInflater = LayoutInflater.from(ShopItemAddActivity.this);
		private View view = layoutInflater.inflate(R.layout.inflate_upload_progress_show, null);
		private ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_upload_bar);
		private TextView tipTextView = (TextView) view.findViewById(R.id.tv_upload_desc);
		private AlertDialog alertDialog;

		private void showProgressBar() {
			WindowManager.LayoutParams p = new WindowManager.LayoutParams();
			p.width = AppUtil.getSreenWidth(ShopItemAddActivity.this);
			p.height = AppUtil.getScreenHeight(ShopItemAddActivity.this);
			alertDialog = new AlertDialog.Builder(ShopItemAddActivity.this).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();
			// A view can have only one parent, so it is detached from the previous dialog before
			// reuse.
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			window.setContentView(view);
		}

		private void updateprogress(int progress, int current, int totalCount) {
			progressBar.setProgress(progress);
			// Shows successful uploads over the total, e.g. "2/3".
			tipTextView.setText("正在上传第" + current + "/" + totalCount + "张图片");
		}

		private void removeProgressBar() {
			// Guards the case where the dialog was never shown.
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		}
	}
}
